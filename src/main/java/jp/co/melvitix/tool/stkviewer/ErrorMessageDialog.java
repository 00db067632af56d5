/*
 * Builds and shows the error, warning and confirmation texts of the viewer by message number.
 * makeMessage picks the text lines for a number and, as a side effect, stores the dialog title and
 * message type in instance fields. show then reads those fields when it opens a standard message
 * dialog over the StkViewer given to the constructor. The getMessage overloads only forward to
 * makeMessage, so a caller that shows the texts itself must read the title and type after that
 * call. Unknown numbers fall back to the internal-error text.
 */
package jp.co.melvitix.tool.stkviewer;

import java.awt.Insets;

import javax.swing.JOptionPane;

public class ErrorMessageDialog extends JOptionPane {

    // 親フレーム
    private StkViewer stkViewer = null;

    // メッセージの種類
    private int messageType = JOptionPane.ERROR_MESSAGE;

    // ダイアログタイトル
    private final String TITLE_ERROR             = "Error";
    private final String TITLE_WARNING           = "Warning";
    private final String TITLE_CONFIRM           = "Confirmation";

    // エラーメッセージのダイアログタイトル
    private String title = TITLE_ERROR;

    // メッセージ番号オフセット
    private final int ERROR_NO   = 0;
    private final int WARNING_NO = 500;
    private final int MESSAGE_NO = 1000;

// ERROR MESSAGE

    // 致命的な内部エラーが発生
    public final int INTERNAL_ERROR = ERROR_NO + 0;
    // ファイルがない
    public final int FILE_NOT_FOUND = ERROR_NO + 1;
    // STK ユーティリティが失敗した
    public final int STK_UTILITY_FAILED = ERROR_NO + 2;
    // ファイル指定が正しくない
    public final int INVALID_FILE_SPECIFICATION = ERROR_NO + 3;
    // スタックサイズの文字列が不正
    public final int INVALID_STACK_SIZE = ERROR_NO + 4;
    // 不正なSTKファイルが指定された
    public final int INVALID_STK_FILE = ERROR_NO + 5;
    // メモリ不足
    public final int OUT_OF_MEMORY = ERROR_NO + 6;

// WARNING MESSAGE
    // プラグマが二重に指定されている
    public final int PRAGMA_DOUBLE_SPECIFIED = WARNING_NO + 7;

    /**
     * ErrorMessageDialog のコンストラクタ。
     */
    public ErrorMessageDialog() {

        // メッセージの種類の設定
        setMessageType(JOptionPane.ERROR_MESSAGE);

        // レイアウトお任せモード
        setLayout(null);

        // ウィンドウサイズの設定
        Insets insets = getInsets();
        // The pane is sized to 430 by 270 pixels inside its insets, and with a null layout no
        // layout manager recomputes that size.
        this.setSize( insets.left+insets.right+430,
                      insets.top+insets.bottom+270);

    }

    /**
     * ErrorMessageDialog のコンストラクタ。
     */
    public ErrorMessageDialog(StkViewer stkViewer) {
        // Runs the no-argument constructor first, so the message type, layout and size are set
        // before the parent is stored.
        this();
        this.stkViewer = stkViewer;
    }

    /**
     * メッセージの取得
     */
    public String[] getMessage(int messageNo) {
        return makeMessage(messageNo, null);
    }

    /**
     * メッセージの取得
     */
    public String[] getMessage(int messageNo, String optMessage) {
        return makeMessage(messageNo, optMessage);
    }

    /**
     * メッセージの生成
     */
    public String[] makeMessage(int messageNo, String optMessage) {
        String[] msgText;
        // Both prefixes are built on every call: errors use the Error No. form, and the one
        // warning uses Message No., so 507 gives "Message No.507".
        String number = "Error No."+messageNo;
        String messageNumber = "Message No."+messageNo;
        switch(messageNo) {
            case INTERNAL_ERROR:
                msgText = new String[2];
                msgText[0] = number+" Stk Viewer: Internal Error";
                msgText[1] = "Contact to Example Corp.";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case STK_UTILITY_FAILED:
                msgText = new String[2];
                msgText[0] = number+" Stk Viewer: STK Utility failed.";
                // The caller's extra text becomes the whole second line unchanged, and a null
                // value leaves this element null.
                msgText[1] = optMessage;
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case FILE_NOT_FOUND:
                msgText = new String[2];
                // The extra text goes into both lines. For example, "a.stk" gives "Error No.1 Stk
                // Viewer: a.stk is not found." and "Confirm a.stk.", and a null extra text prints
                // the word null.
                msgText[0] = number+" Stk Viewer: "+optMessage+" is not found.";
                msgText[1] = "Confirm "+optMessage+".";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case INVALID_FILE_SPECIFICATION:
                msgText = new String[1];
                msgText[0] = number+" Stk Viewer: File is not specified.";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case INVALID_STACK_SIZE:
                msgText = new String[2];
                msgText[0] = number+" Stk Viewer: Invalid Stack Size.";
                msgText[1] = "Stack size is a decimal number.";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case INVALID_STK_FILE:
                msgText = new String[2];
                msgText[0] = number+" Stk Viewer: Invalid STK File.";
                msgText[1] = "Stk Viewer has gotten an invalid Stk file.";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case OUT_OF_MEMORY:
                msgText = new String[1];
                msgText[0] = number+" Stk Viewer: Out of memory.";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
            case PRAGMA_DOUBLE_SPECIFIED:
                msgText = new String[1];
                msgText[0] = messageNumber+" Stk Viewer: Pragma is specified double.";
                // 確認のタイトルに変更
                title = TITLE_CONFIRM;
                // This shows a question icon under the Confirmation title, but show still uses
                // showMessageDialog, which offers only an OK button.
                messageType = JOptionPane.QUESTION_MESSAGE;
                break;
            // Any other number reuses the internal-error text but keeps its own number in the
            // prefix, so 42 gives "Error No.42 Stk Viewer: Internal Error".
            default:
                msgText = new String[2];
                msgText[0] = number+" Stk Viewer: Internal Error";
                msgText[1] = "Contact to Example Corp.";
                title = TITLE_ERROR;
                messageType = JOptionPane.ERROR_MESSAGE;
                break;
        }

        return msgText;
    }

    /**
     * メッセージの表示
     */
    public void show(int messageNo) {
        // Forwards with a null extra text, so only the numbers whose texts do not use it read
        // correctly.
        show(messageNo, null);
    }

    /**
     * メッセージの表示
     */
    public void show(int messageNo, String optMessage) {
        // getMessage must run first, because it sets the title and messageType fields that the
        // next line passes to the dialog.
        String[] msgText = getMessage(messageNo, optMessage);
        // The dialog is centred on stkViewer; after the no-argument constructor this is null, and
        // Swing falls back to a default frame.
        JOptionPane.showMessageDialog(stkViewer, msgText, title, messageType);

    }

}
