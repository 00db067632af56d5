package jp.co.melvitix.tool.stkviewer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * スタック容量情報を算出するための解析コマンドを実行するクラス
 */
public class StkDataExchange extends Thread{

    private static final String STRING_CLASSPATH = "java.class.path";   // クラスパスのプロパティ名
    private static final String STRING_STK       = "stk";               // stkコマンド名
    private static final String STRING_NOTHING   = "";

    private String     project = null;      // プロジェクト名
    private String     workingDir = null;   // カレントディレクトリ
    private String     loadModule = null;   // ロードモジュールファイル
    private boolean    versionDisp = false; // バージョン情報取得モードフラグ

    private int        ret = 0;             // リターンコード

    /**
     * Slot 0 holds the executable set by the constructor, and slot 1 holds the argument set by
     * run.
     */
    private String   []command = new String[]{"",""}; // コマンドライン

    private FunctionData [] recursiveFunc; // 再帰的実行関数情報
    private FunctionData [] indirectFunc; // 間接呼び出しを行う関数情報
    private FunctionData [] unknownFunc; // 呼び出し先不明関数情報

    private StringBuffer stdoutBuff;
    private StringBuffer erroutBuff;

    /**
     * Starts true, so isNormalEnd reports true until run has decided otherwise.
     */
    private boolean normalEndFlag = true;

    boolean running = true;

    /**
     * コンストラクタ
     */
    StkDataExchange() {
        // クラスパスを取得
        String classPath = System.getProperty(STRING_CLASSPATH);
        // The class path is split on ";", e.g. "C:\tool\stkviewer.jar;..." gives the base
        // "C:\tool\", so "C:\tool\stk.exe" and then "C:\tool\stk" are tried before falling back to
        // plain "stk" for the system path search.
        StringTokenizer st = new StringTokenizer(classPath,";");
        if ( st.hasMoreTokens() ) {
            String workASPath = st.nextToken();
            String basePath;
            if ( workASPath.endsWith(File.separator) ) {
                basePath = workASPath;
            }
            else {
                // With no separator in the entry, lastIndexOf gives -1 and the base becomes empty,
                // so both files are probed relative to the current directory.
                int endIndex = workASPath.lastIndexOf(File.separator);
                basePath = workASPath.substring(0,endIndex+1);
            }
            // stkコマンド(拡張子exeを含む)のファイル名を生成する
            StringBuffer stkfileBuff = new StringBuffer(basePath).append(STRING_STK).append(".exe");
            File f = new File(stkfileBuff.toString());
            // ファイルが存在する場合、そのまま実行
            if ( f.exists() ) {
                command[0] = new StringBuffer(basePath).append(STRING_STK).append(".exe").toString();
            }
            // 存在しない時は、拡張子なしのファイルの確認をする
            else {
                f = new File(new StringBuffer(basePath).append(STRING_STK).toString());
                // 存在する時は、そのまま実行
                if ( f.exists() ) {
                    command[0] = new StringBuffer(basePath).append(STRING_STK).toString();
                }
                else {
                    // どちらのファイルも見つからない場合は、デフォルトの名前で定義する
                    command[0] = STRING_STK;
                }
            }
        }
        else {
            command[0] = STRING_STK;
        }
    }

    /**
     * エラーメッセージ情報を取得するためのメソッド
     * @return エラーメッセージ情報
     */
    public String getErrout() {
        // Null until run sets the buffer, either from the command's error stream or from an
        // exception's text.
        String strErrout = null;
        if ( this.erroutBuff!=null ) {
            strErrout = this.erroutBuff.toString();
        }
        return strErrout;
    }

    /**
     * リターンコードの情報を取得するためのメソッド
     * @return リターンコード
     */
    public int getReturnCode() {
        // Stays 0 unless the process was started and waited for.
        return ret;
    }

    /**
     * 標準出力の情報を取得するためのメソッド
     * @return 標準出力の情報
     */
    public String getStdout() {
        // Stays null when run returns before launching the command, e.g. when the .stc file cannot
        // be written.
        String strStdout = null;
        if ( this.stdoutBuff!=null ) {
            strStdout = this.stdoutBuff.toString();
        }
        return strStdout;
    }

    /**
     * 正常終了したか
     * @return true:正常終了、false:異常終了
     */
    public boolean isNormalEnd() {
        return this.normalEndFlag;
    }

    /**
     * Runnableクラスの実装メソッド
     */
    public void run() {
        // stkコマンドの引数を作成する
        String stcFilename = new StringBuffer(String.valueOf(this.workingDir))
                                    .append(File.separator)
                                    .append(this.project)
                                    .append(".stc")
                                    .toString();
        // The file path is directory, separator, project and ".stc", e.g. "C:\work" and "prj" give
        // "C:\work\prj.stc"; in version mode no file is written.
        if ( this.versionDisp ) {
            command[1] = STRING_NOTHING;
        }
        else {
            // stc(stack command)ファイルを作成する
            BufferedWriter writer = null;
            try {
                // FileWriter replaces any existing .stc file from an earlier run.
                writer = new BufferedWriter(new FileWriter(stcFilename));
                writer.write(this.loadModule);
                writer.newLine();
                if ( unknownFunc != null ) {
                    int len = unknownFunc.length;
                    for ( int i = 0; i < len; ++i ) {
                        // Each unknown or recursive line has seven comma-separated fields:
                        // function name, label, source file, module info, storage class, line
                        // number and stack size.
                        writer.write(new StringBuffer("-unknown=").append(unknownFunc[i].getFunctionName()).append(",")
                                .append(unknownFunc[i].getLabelName()).append(",")
                                .append(unknownFunc[i].getSourceFile()).append(",")
                                .append(unknownFunc[i].getModuleInfo()).append(",")
                                .append(String.valueOf(unknownFunc[i].storageClass)).append(",")
                                .append(Integer.toString(unknownFunc[i].getLineNo())).append(",")
                                .append(Integer.toString(unknownFunc[i].getStackSize())).toString());
                        writer.newLine();
                    }
                }
                if ( recursiveFunc != null ) {
                    int len = recursiveFunc.length;
                    for ( int i = 0; i < len; ++i ) {
                        writer.write(new StringBuffer("-recursive=").append(recursiveFunc[i].getFunctionName()).append(",")
                                                               .append(recursiveFunc[i].getLabelName()).append(",")
                                                               .append(recursiveFunc[i].getSourceFile()).append(",")
                                                               .append(recursiveFunc[i].getModuleInfo()).append(",")
                                                               .append(String.valueOf(recursiveFunc[i].storageClass)).append(",")
                                                               .append(Integer.toString(recursiveFunc[i].getLineNo())).append(",")
                                                               .append(Integer.toString(recursiveFunc[i].getStackSize())).toString());
                        writer.newLine();
                    }
                }
                // Writes one -indirect line per related function, taking the name, label and
                // storage class from the related function but the source file, module info and
                // line from the calling function, with no stack size field.
                if ( indirectFunc != null ) {
                    int len = indirectFunc.length;
                    for ( int i = 0; i < len; ++i ) {
                        FunctionData funcData = indirectFunc[i];
                        String srcFname = funcData.getSourceFile();
                        String modInfo = funcData.getModuleInfo();
                        String strLineNo = String.valueOf(funcData.getLineNo());

                        FunctionData [] relatedFunc = funcData.getAllRelatedFunctions();
                        if ( relatedFunc != null ) {
                            int funcNum = relatedFunc.length;
                            for ( int j = 0; j < funcNum; ++j ) {
                                writer.write(new StringBuffer("-indirect=").append(relatedFunc[j].getFunctionName()).append(",")
                                                                       .append(relatedFunc[j].getLabelName()).append(",")
                                                                       .append(srcFname).append(",")
                                                                       .append(modInfo).append(",")
                                                                       .append(String.valueOf(relatedFunc[j].storageClass)).append(",")
                                                                       .append(strLineNo).toString());
                                writer.newLine();
                            }
                        }
                    }
                }
                writer.flush();
                // Closing again in finally has no effect on an already closed BufferedWriter, but
                // it still closes the file when a write throws.
                writer.close();
            }
            catch (IOException ioe) {
                // 作成できない時はコマンドを実行せず異常終了とする
                this.normalEndFlag = false;
                // A failed write skips the command entirely, so getStdout stays null and getErrout
                // returns the exception text.
                this.erroutBuff = new StringBuffer(ioe.toString());
                return;
            }
            finally {
                try {
                    if ( writer != null ) {
                        writer.close();
                    }
                }
                catch (IOException ioe) {
                }
            }
            // The .stc path is passed as the command's only argument, prefixed with "@".
            command[1] = new StringBuffer("@").append(stcFilename).toString();
        }

        // コマンドを実行する
        try {
            // The array form runs the executable directly with the two slots as program and
            // argument, without a shell.
            Process p = Runtime.getRuntime().exec(command);
            this.setPriority(this.getPriority()+1);
            this.stdoutBuff = new StringBuffer();
            this.erroutBuff = new StringBuffer();
            String line;
            // 標準ストリームを取り込む
            BufferedReader stdout = new BufferedReader(new InputStreamReader(p.getInputStream()));
            final BufferedReader errout = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // 標準エラー出力は別スレッドで同時に取り込む(パイプが一杯になってコマンドが止まらないように)
            Thread erroutReader = new Thread() {
                public void run() {
                    String line;
                    try {
                        while ( true ) {
                            line = errout.readLine();
                            if ( line==null ) {
                                break;
                            }
                            // Appends from this helper thread; StringBuffer is synchronized, and
                            // the main thread reads it only after join.
                            erroutBuff.append(new StringBuffer(line).append("\n").toString());
                        }
                    }
                    catch ( IOException e ) {
                    }
                    finally {
                        // 読み終えたら(例外時も)閉じる
                        try {
                            errout.close();
                        }
                        catch ( IOException e ) {
                        }
                    }
                }
            };
            erroutReader.start();
            try {
                // Reads until end of stream; an IOException just ends collection with what was
                // read so far.
                while ( true ) {
                    line = stdout.readLine();
                    if ( line==null ) {
                        break;
                    }
                    this.stdoutBuff.append(new StringBuffer(line).append("\n").toString());
                }
            }
            catch ( IOException e ) {
            }
            stdout.close();
            // Joining before the check ensures that all error lines are in erroutBuff when it is
            // tested.
            erroutReader.join();
            ret = p.waitFor();
            // Any error output counts as failure even with exit code 0, e.g. one warning line on
            // standard error gives isNormalEnd false.
            if ( this.erroutBuff.length()<=0 && ret==0 ) {
                this.normalEndFlag = true;
            }
            else {
                this.normalEndFlag = false;
            }
            errout.close();
        }
        catch (Exception e) {
            // 起動できない・待機が中断された時は異常終了とする
            this.normalEndFlag = false;
            // A launch failure, an invalid priority or an interrupted wait replaces any error text
            // with the exception's text; standard output gathered so far is kept.
            this.erroutBuff = new StringBuffer(e.toString());
        }
    }

    /**
     * 間接呼び出しデータを設定するためのメソッド
     * @param unknownFunc  呼び出し先不明関数
     * @param recursiveFunc 再帰的に実行される関数
     * @param indirectFunc 呼び出す可能性のある関数
     */
    public void setFunctionData(FunctionData [] unknownFunc, FunctionData [] recursiveFunc, FunctionData [] indirectFunc) {
        // The arrays are kept as given and read only when run writes the .stc file; a null array
        // writes no lines of that kind.
        this.unknownFunc = unknownFunc;
        this.recursiveFunc = recursiveFunc;
        this.indirectFunc = indirectFunc;
    }

    /**
     * プロジェクト情報を設定するためのメソッド
     * @param project プロジェクト名
     * @param loadModule ロードモジュールファイル名
     * @param workingDir カレントディレクトリ
     */
    public void setLoadModFile(String project, String loadModule, String workingDir) {
        this.project = project;
        this.loadModule = loadModule;
        this.workingDir = workingDir;
        // Clears version mode, so calling this after versionDispModeOn makes run build and pass
        // the .stc file again.
        this.versionDisp = false;
    }

    /**
     * バージョン情報取得モードを有効にするメソッド
     */
    public void versionDispModeOn() {
        // In this mode run writes no file and passes an empty second argument to the command.
        this.versionDisp = true;
    }
}
