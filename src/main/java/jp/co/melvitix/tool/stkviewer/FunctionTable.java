package jp.co.melvitix.tool.stkviewer;

import java.io.Serializable;
import java.util.HashMap;

//-----------------------------------------------------------------------------
//  クラス   :
//      FunctionTable
//      全 FunctionData Class の管理掲示板のクラス
//-----------------------------------------------------------------------------
public class FunctionTable implements Serializable, Cloneable {

    // バージョン
    public final String VERSION= "1.00";
    
    // 表保管データ
    private HashMap funcTable =null;

    // 表の中から呼び出すときに使う一時のデータ
    private FunctionData tmpFuncData = new FunctionData();

    /* ***************************************
            コンストラクタ
     **************************************** */

    /**
     * FunctionTableのコンストラクタ
     */
    public FunctionTable() {

    }  // end of FunctionTable

    /**
     * FunctionTableのコンストラクタ
     * @param size 大きさ
     */
    public FunctionTable(int size) {
        // Only this constructor creates funcTable; the no-argument constructor leaves it null, and
        // add and get both need it.
        funcTable = new HashMap(size);
    }

    //     新データの登録
    /**
     * 新データを登録するメソッド
     * @param functionData 新ファンクションデータ
     */
    public void addFunctionData(FunctionData functionData) {
        // Stored under itself, so an entry with the same source file, names and line number
        // replaces the earlier one.
        funcTable.put(functionData, functionData);
    }

    /**
     * FunctionTableクラスに対して、他メソドの修飾子を満たすためのメソッドであり、
     * このクラスでは何の作用もない。
     * @return null
     */
    // 対象外
    public java.lang.Object clone() throws java.lang.CloneNotSupportedException {
        return null;
    }

    //     表の中の関数一覧の取得
    /**
     * このファンクションテーブルにある全ての関数一覧を返却するメソッド
     * @return ファンクションテーブルにある全ての関数一覧
     */
    public Object[] getFunctionArray() {
        // An empty table gives null, not an empty array.
        if (funcTable.isEmpty()) return null;
        return funcTable.values().toArray();
    }  // end of getFunctionArray

    //     関数一覧から FunctionData を取得するメソッド
    /**
     * このファンクションテーブルから情報を取り出す
     * @return 情報(存在しない場合NULL)
     */
    public FunctionData getFunctionData(String functionName, String labelName,
            String sourceFile, int lineNo) {
        // One shared key object is refilled for every lookup, so lookups on one table must not run
        // at the same time.
        tmpFuncData.assign(functionName, labelName, sourceFile, lineNo);
        return (FunctionData) funcTable.get(tmpFuncData);
    }  // end of getFunctionData

}
