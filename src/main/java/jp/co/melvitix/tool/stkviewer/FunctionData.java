package jp.co.melvitix.tool.stkviewer;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;

//-----------------------------------------------------------------------------
//  クラス :
//      FunctionData
//      １つの関数のデータを保管するクラス
//      各関数のデータは、標準出力ファイル
//      (*****.PRN)から読み取った関数のデータより生成される
//-----------------------------------------------------------------------------
public final class FunctionData implements Serializable, Cloneable {

    // 関数のストレージクラス(PRNファイルのCC欄)
    public static final char STORAGE_CLASS_STATIC       = 'S';  // スタティック関数
    public static final char STORAGE_CLASS_GLOBAL       = 'G';  // グローバル関数
    public static final char STORAGE_CLASS_INDIRECT     = 'O';  // 同期インダイレクト
    public static final char STORAGE_CLASS_INLINE       = 'I';  // インライン関数

    // 関数の型(PRNファイルの型欄)
    public static final char TYPE_OF_FUNCTION_NORMAL    =   'N';    // 通常関数
    public static final char TYPE_OF_FUNCTION_INDIRECT  =   'I';    // 非同期インダイレクト
    public static final char TYPE_OF_FUNCTION_RECURSIVE =   'R';    // リカーシブ関数
    public static final char TYPE_OF_FUNCTION_UNKNOWN   =   'U';    // 型不明

    // pragma section
    public static final String SPECIAL          =   "SPECIAL";
    public static final String INTCALL          =   "INTCALL";
    public static final String JSRW             =   "JSRW";
    public static final String JSRA             =   "JSRA";
    public static final String LOADDT           =   "LOADDT";
    public static final String M1FUNCTION       =   "M1FUNCTION";
    public static final String MX1FUNCTION      =   "MX1FUNCTION";
    public static final String M0FUNCTION       =   "M0FUNCTION";
    public static final String MX0FUNCTION      =   "MX0FUNCTION";
    public static final String INLINE           =   "INLINE";
    public static final String INTERRUPT        =   "INTERRUPT";
    public static final String PARAMETER        =   "PARAMETER";
    public static final String HANDLER          =   "HANDLER";
    /**
     * getPragmaTitle returns this text unchanged for bit 22, so the bracketed note becomes part of
     * the title.
     */
    public static final String TASK             =   "TASK (Necessary to add the context storage area also.)";
    public static final String MRPARAMETER      =   "MRPARAMETER";
    public static final String MRCALL           =   "MRCALL";
    public static final String NORMAL           =   "Normal Functions";


    // 名前分離文字
    private static final String NAME_SEPARATOR = "#";
    // 空文字
    private static final String NOTHING = "";

    /*----------------------------------
        各関数の保管データ
      ---------------------------------- */

    // 関数名
    private String functionName         = "";
    // アセンブラレベルの関数名(BL_XXXXXX等)
    private String labelName            = "";
    // ソースファイル名  *****.S
    private String sourceFile           = "";
    // モジュール名(プラグマが指定されていない関数のみ) *****.x80
    private String moduleInfo           = "";
    // ストレージクラス(STATIC関数、グローバル関数、インダイレクト関数、インライン関数)
    public char storageClass           = STORAGE_CLASS_GLOBAL;
    // 定義された行番号
    private int lineNo                  = 0;
    // 関数のローカルなスタックサイズ
    private int stackSize               = 0;
    // 関数の型(非同期インダイレクト関数、リカーシブ関数、通常関数、型不明)
    private char functionType          = TYPE_OF_FUNCTION_NORMAL;
    // 関数のプラグマ情報(ビットごとのフラグ)
    public int pragma               = 0x00000000; // pragma Section
    // ネストレベル
    public String nestLevel            = null; // Nest Level
    // 保留フラグ(関数の型が通常関数以外になると立つ)
    private boolean pendingFlag = false;
    // データ変化フラグ
    private boolean modifiedFlag = false;

    // 随伴実行関数一覧
    private HashMap relatedFuncs = null;

    public String taskNotice = "";

    /**
     * FunctionDataクラスのデフォルトコンストラクタ
     */
    public FunctionData() {
    }

    /**
     * FunctionDataクラスのコンストラクタ
     */
    public FunctionData(String functionName,
                        String labelName,
                        String sourceFile,
                        int lineNo) {

        this.functionName   = functionName;             // 関数名
        this.labelName      = labelName;                // ラベル名
        this.sourceFile     = sourceFile;               // ソースファイル名
        this.lineNo         = lineNo;                   // 行番号

    }

    // 値の代入(ハッシュ表のキーとしてだけ使う)
    protected void assign(String functionName, String labelName, String sourceFile, int lineNo) {
        // Changes the fields that equals and hashCode use, so call it only on an object that is
        // not stored in a map. One such object can then be reused as a lookup key instead of
        // allocating a new one per search, as FunctionTable.getFunctionData does with its
        // tmpFuncData.
        this.functionName   = functionName;
        this.labelName      = labelName;
        this.sourceFile     = sourceFile;
        this.lineNo         = lineNo;
    }

    //------------------------------------------------------------------------
    //      public void clearRelatedFunctions()
    //      関数の非同期インダイレクトの関数一覧のハッシュ表を
    //      クリアし、変化フラグを下げるメソッド
    //------------------------------------------------------------------------
    public void clearRelatedFunctions() {

        // ハッシュ表を初期化
        relatedFuncs.clear();
        // フラグを下げる
        modifiedFlag = false;

    }

    /**
     * FunctionDataクラスに対して、他メソドの修飾子を満たすためのメソッドであり、
     * このクラスでは何の作用もない。
     */
    // 対象外
    public Object clone() throws CloneNotSupportedException {
        return null;
    }


    public boolean equals(Object object) {
        String o1, o2;
        o1 =   sourceFile+NAME_SEPARATOR
             + functionName+NAME_SEPARATOR
             + labelName+NAME_SEPARATOR
             + Integer.toString(lineNo);
        // A null or non-FunctionData argument fails instanceof and returns false.
        if (object instanceof FunctionData) {
            FunctionData fInfo = (FunctionData) object;
            o2 = fInfo.getSourceFile()+NAME_SEPARATOR
               + fInfo.getFunctionName()+NAME_SEPARATOR
               + fInfo.getLabelName()+NAME_SEPARATOR
               + Integer.toString(fInfo.getLineNo());
               return o1.equals(o2);
        } else {
            return false;
        }
    }  // end of equals

    //------------------------------------------------------------------------
    //      public FunctionData[] getAllRelatedFunctions()
    //      関数の非同期インダイレクトの関数一覧の配列を返す
    //      一覧が空の場合はnullを返す
    //------------------------------------------------------------------------
    /**
     * このファンクションデータの関連ファンクションデータ一覧を返すメソッド
     * @return このファンクションデータの関連ファンクションデータ一覧
     */
    public FunctionData[] getAllRelatedFunctions() {
        // An empty map gives null rather than an empty array, so callers must check for null. The
        // map itself exists only after setFunctionType has set the indirect type.
        if (relatedFuncs.isEmpty()) return null;
        // The order of the result follows HashMap iteration, not the order in which the functions
        // were added.
        Object[] fObj = relatedFuncs.values().toArray();
        int length = fObj.length;
        FunctionData[] fData = new FunctionData[ length];
        for (int i = 0; i < length; ++i) {
            fData[i] = (FunctionData) fObj[ i];
        }
        return fData;
    }  // end of getAllRelatedFunctions

    /**
     * 関数名を返すメソッド
     * @return 関数名
     */
    public String getFunctionName() {
        return functionName;
    }  // end of getFunctionName

    /**
     * 関数の型を返すメソッド
     * @return 関数の型
     */
    public char getFunctionType() {
        return functionType;
    }  // end of getFunctionType

    /**
     * 関数のラベル名を返すメソッド
     * @return 関数のラベル名
     */
    public String getLabelName() {
        return labelName;
    }  // end of getLabelName

    /**
     * 関数の行番号を返すメソッド
     * @return 関数の行番号
     */
    public int getLineNo() {
        return lineNo;
    }  // end of getLineNo

    /**
     * モジュール名を返すメソッド
     * @return モジュール名
     */
    public String getModuleInfo() {
        return moduleInfo;
    }  // end of getModuleInfo

    /**
     * プラグマの値を返すメソッド
     * プラグマのビット31～16のうち、立っている最上位のビット番号を返す
     * @return プラグマの値(該当するビットがなければ-1)
     */
    public int getPragmaNumber() {
        BigInteger biNum = BigInteger.valueOf(pragma);
        
        int answer = -1;
        int i;
        for (i = 31; i >= 16; --i) {
            if (biNum.testBit( i)) {
                answer = i;
                break;
            }
        }
        // 特例措置
        // 20, 21 は HANDLER(19) と同じとする
        if ((answer == 20) || (answer == 21)) {
            answer = 19;
        }
        return answer;
        
    }  // end of getPragmaNumber
    
    /**
     * プラグマのタイトルを返すメソッド
     * @return プラグマのタイトル
     */
    public String getPragmaTitle() {
        if (pragma == 0) {
            return NORMAL;
        }
        // The title comes from the highest set bit only, so a function with both INLINE (16) and
        // INTERRUPT (17) reports INTERRUPT. A result of -1 and any bit number without a case fall
        // to the default.
        switch(getPragmaNumber()) {
            case 0:
                return SPECIAL;
            case 1:
                return INTCALL;
            case 2:
                return JSRW;
            case 3:
                return JSRA;
            case 8:
                return LOADDT;
            case 9:
                return M1FUNCTION;
            case 10:
                return MX1FUNCTION;
            case 11:
                return M0FUNCTION;
            case 12:
                return MX0FUNCTION;
            case 16:
                return INLINE;
            case 17:
                return INTERRUPT;
            case 18:
                return PARAMETER;

            case 19:
            case 20:
            case 21:
                return HANDLER;
            case 22:
                return TASK;
            case 23:
                return MRPARAMETER;
            case 24:
                return MRCALL;
            default:
                return NORMAL;  // Unknown
        }
    } // end of getPragmaTitle
    
    /**
     *  非同期インダイレクト関数に対して、逐次実行される各関数を返すメソッド
     *
     *  該当する関数がなければ、NULLを返す
     *
     *  引数は、それぞれ、
     *  関数名、ラベル名、ソースファイル名、定義行番号
     *  である
     */ 
    public FunctionData getRelatedFunctions(String functionName,
                                   String labelName,
                                   String sourceFile,
                                   int lineNo) {
        // A temporary record with the four identity fields finds the stored entry because the
        // lookup uses only equals and hashCode; null comes back when no match is stored.
        FunctionData tmpdata = new FunctionData(functionName, labelName, 
                                                sourceFile, lineNo);
        return (FunctionData) relatedFuncs.get(tmpdata);
    } // end of getRelatedFunctions
    
    /**
     * ソースファイル名を返すメソッド
     * @return ソースファイル名
     */
    public String getSourceFile() {
        return sourceFile;
    }  // end of getSourceFile
    
    /**
     * この関数のスタックサイズを返すメソッド
     * @return この関数のスタックサイズ
     */
    public int getStackSize() {
        return stackSize;
    }  // end of getStackSize

    /**
     * Hashes the same joined string that equals compares, so equal records always share a hash
     * code, as HashMap requires.
     */
    public int hashCode() {
        StringBuffer buf = new StringBuffer();
        buf.append( sourceFile);
        buf.append( NAME_SEPARATOR);
        buf.append( functionName);
        buf.append( NAME_SEPARATOR);
        buf.append( labelName);
        buf.append( NAME_SEPARATOR);
        buf.append( Integer.toString( lineNo));
        return buf.toString().hashCode();
    }
    
    //------------------------------------------------------------------------
    //      public boolean isModified()
    //      インダイレクト関数関連のデータが変化した場合のテスト用メソッド
    //------------------------------------------------------------------------
    /**
     * 変化したかを返すフラグ
     * @return 変化したか
     */
    public boolean isModified() {
        // Raised by setRelatedFunctions and by a nonzero specifyStackSize; lowered by
        // clearRelatedFunctions and by specifyStackSize(0).
        return modifiedFlag;
    }  // end of isModified
    
    /**
     * 保留中の関数かどうか
     * @return 保留フラグ
     */
    public boolean isPending() {
        // Stays true once setFunctionType has raised it; nothing in this class lowers it again.
        return pendingFlag;
    }  // end of isPending
    
    /**
     * この関数の型をセットするメソッド
     * @param cType 型
     */
    public void setFunctionType(char cType) {
        functionType = cType;
        // Any type other than 'N' raises the pending flag, and setting 'N' later does not lower
        // it.
        if (functionType != FunctionData.TYPE_OF_FUNCTION_NORMAL) {
            pendingFlag = true;
        }
        // 非同期インダイレクトの場合は、ハッシュ表の新規作成を起動
        if (functionType == FunctionData.TYPE_OF_FUNCTION_INDIRECT) {
            // The map is created only once, so calling this again with the indirect type keeps the
            // functions already added.
            if (relatedFuncs == null) {
                // The initial capacity is 10, and the HashMap grows past it as entries are added.
                relatedFuncs = new HashMap(10);
            }
        }
    }  // end of setFunctionType

    /**
     * モジュール名をセットするメソッド
     * @param mInfo モジュール名
     */
    public void setModuleInfo(String mInfo) {
        moduleInfo = mInfo;
    }  // end of setModuleInfo

    /**
     * この関数に関する同期/非同期インダイレクト関数を追加し、
     * 変化フラグを立てるメソッド
     */
    public void setRelatedFunctions(FunctionData funcData) {
        // Key and value are the same object, so adding a record equal to one already stored
        // replaces it and each identity appears once.
        relatedFuncs.put(funcData, funcData);
        modifiedFlag = true;
    }  // end of setRelatedFunction
    
    /**
     * この関数のフレームサイズをセットするメソッド
     *  @param stackSize スタックサイズ
     */
    public void setStackSize(int stackSize) {
        // Unlike specifyStackSize, this leaves the modified flag untouched.
        this.stackSize = stackSize;
    }  // end of setStackSize
    
    /**
     * STK ユーティリティからスタックサイズを受け取ったときに
     * 引数のサイズをセットし、変化フラグも適当なものに変える
     */
    public void specifyStackSize(int stackSize) {
        this.stackSize = stackSize;
        // The flag is overwritten, not combined: specifyStackSize(0) lowers it even after
        // setRelatedFunctions raised it, and a size such as 24 raises it.
        modifiedFlag = (stackSize != 0);
    } // end of specifyStackSize
    
    /**
     * 関数名、ラベル名、ソースファイル名、行数のフォーマットタイプで
     * 自分の情報を返すメソッド
     * 一応 hashCode, equalsを満たすものと同じ内容になる
     * @return 情報
     */
    public String toString()
    {
        // Returns exactly the string that equals and hashCode are built from, such as
        // "a.S#main#BL_1#12".
        StringBuffer buf = new StringBuffer();
        buf.append( sourceFile);
        buf.append( NAME_SEPARATOR);
        buf.append( functionName);
        buf.append( NAME_SEPARATOR);
        buf.append( labelName);
        buf.append( NAME_SEPARATOR);
        buf.append( Integer.toString( lineNo));
        return buf.toString();
    }
}
