/*
 * Shows a modal dialog that lists every named function in the parent viewer's function table as a
 * checkbox labelled "source, function, label[, line]". A box is pre-checked when the viewer's
 * current function already has that entry among its related functions. On OK, the current
 * function's related list is cleared and rebuilt by splitting each checked label back into its
 * four keys and looking each one up in the table. The current function is then put into or taken
 * out of the viewer's indirect-call map, depending on whether anything was checked. Cancel and
 * closing the window only dispose the dialog.
 */
package jp.co.melvitix.tool.stkviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 間接呼び出しする関数選択ダイアログクラス
 */
public class SelectFunctionDialog extends JDialog {

	/**
	 * Set once by addNotify so the inset adjustment runs a single time even if the peer is created
	 * again.
	 */
	boolean fComponentsAdjusted = false;

    private StkViewer stkViewer = null;
    /**
     * Indexed in step with the function table array; entries skipped for having no name stay null.
     */
    private JCheckBox functionNames[] = null;
    private FunctionData currentFuncData = null;
    private int funcNum = 0;

	//{{DECLARE_CONTROLS
	JPanel JPanel1 = new JPanel();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	//}}

	public SelectFunctionDialog() {
		// The cast picks the Frame constructor; with no owner, the viewer fields stay null and
		// only the buttons are shown.
		this((Frame)null);
	}

	public SelectFunctionDialog(Frame parent) {
		super(parent);
		//{{INIT_CONTROLS
		setModal(true);
		getContentPane().setLayout(new BorderLayout(0, 0));
		setSize(430,270);
		setVisible(false);
		JPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		getContentPane().add("South", JPanel1);
		okButton.setText("    OK    ");
		okButton.setActionCommand("    OK    ");
		JPanel1.add(okButton);
		cancelButton.setText("CANCEL");
		cancelButton.setActionCommand("CANCEL");
		JPanel1.add(cancelButton);
		//}}

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow(this);
		this.addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		//}}

        this.setTitle("Select Functions Dialog");

        // Centres the dialog on its owner, e.g. an 800x600 owner at (0,0) and a 430x270 dialog
        // give (185,165); setVisible(true) later moves it to (50,50) anyway.
        Rectangle parentRect = this.getParent().getBounds();
        Dimension dialogSize = this.getSize();
        this.setLocation(parentRect.x + ( parentRect.width - dialogSize.width ) / 2,
                        parentRect.y + ( parentRect.height - dialogSize.height ) / 2);

        // A null owner casts to null, and the constructor returns before building the function
        // list.
        this.stkViewer = (StkViewer)parent;
        if ( stkViewer == null ) {
            return;
        }
        currentFuncData = stkViewer.getCurrentFunction();
        Object funcObj[] = this.stkViewer.functionTable.getFunctionArray();
        if ( funcObj == null ) {
            return;
        }

        Box box = new Box(BoxLayout.Y_AXIS);
        funcNum = funcObj.length;
        functionNames = new JCheckBox[funcNum];
        for ( int i = 0; i < funcNum; ++i ) {
            FunctionData funcData = (FunctionData)funcObj[i];
            String funcName = funcData.getFunctionName();
            String labelName = funcData.getLabelName();
            // Entries with neither a function nor a label name get no checkbox, leaving a null
            // slot.
            if ( funcName.equals("") && labelName.equals("") ) {
                continue;
            }
            String srcFname = funcData.getSourceFile();
            int lineNo = funcData.getLineNo();
            String strLineNo;
            // A zero line number adds no fourth field, so the OK handler reads the line only when
            // a fourth token exists.
            if ( lineNo == 0 ) {
                strLineNo = "";
            }
            else {
                strLineNo = new StringBuffer(", ").append(Integer.toString(lineNo)).toString();
            }
            // E.g. "main.c, foo, _foo, 12"; the same comma layout is parsed back in
            // okButton_actionPerformed, and String.valueOf turns a null source into "null".
            functionNames[i] = new JCheckBox(new StringBuffer(String.valueOf(srcFname)).append(", ")
                                                                       .append(funcName)
                                                                       .append(", ")
                                                                       .append(labelName)
                                                                       .append(strLineNo)
                                                                       .toString());
            // A non-null lookup means this entry is already related to the current function.
            if ( currentFuncData.getRelatedFunctions(funcName, labelName, srcFname, lineNo) != null ) {
                functionNames[i].setSelected(true);
            }
            box.add(functionNames[i]);
        }

        JScrollPane scrollPane = new JScrollPane(box);
        this.getContentPane().add("Center", scrollPane);
	}

	public SelectFunctionDialog(String title) {
		this();
		setTitle(title);
	}

    static class SymWindow extends WindowAdapter {
    	private final SelectFunctionDialog adaptee;
    	SymWindow(SelectFunctionDialog adaptee) {
    		this.adaptee = adaptee;
    	}
    	/**
    	 * Reacts only to the closing of the dialog it wraps.
    	 */
    	public void windowClosing(WindowEvent e) {
    		if ( e.getSource() == adaptee ) {
                adaptee.SelectFunctionDialog_WindowClosing(e);
            }
    	}
    }

    void SelectFunctionDialog_WindowClosing(WindowEvent e) {
        dispose();
    }

    /**
     * The size is read before super.addNotify, then grown by the frame insets, e.g. 430x270 with
     * insets of 23 top and 4 on each other side becomes 438x297, and each content component is
     * shifted by the left and top insets.
     */
    public void addNotify() {
        Dimension size = getSize();
        super.addNotify();
        if ( fComponentsAdjusted ) {
            return;
        }
        Insets insets = getInsets();
        setSize( insets.left + insets.right + size.width,
                 insets.top + insets.bottom + size.height);
        Component components[] = getContentPane().getComponents();
        for ( int i = 0; i < components.length; i++ ) {
            Point point = components[i].getLocation();
            point.translate( insets.left, insets.top );
            components[i].setLocation(point);
        }
        fComponentsAdjusted = true;
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if ( object == okButton ) {
                okButton_actionPerformed(event);
            }
            else if ( object == cancelButton ) {
                cancelButton_actionPerformed(event);
            }
        }
    }

    void cancelButton_actionPerformed(ActionEvent event) {
        dispose();
    }

    public static void main(String args[]) {
        (new SelectFunctionDialog()).setVisible(true);
    }

    /**
     * With no viewer there is no current function to update, so the dialog just closes.
     */
    void okButton_actionPerformed(ActionEvent event) {
        if ( stkViewer == null ) {
            dispose();
            return;
        }
        // Clearing first means unchecked boxes drop out instead of staying from an earlier choice.
        currentFuncData.clearRelatedFunctions();
        boolean existIndirect = false;
        for ( int i = 0; i < this.funcNum; ++i ) {
            if ( this.functionNames[i] == null ) {
                continue;
            }
            if ( this.functionNames[i].isSelected() ) {
                // Splits the label on commas and trims the space after each one, e.g. "main.c,
                // foo, _foo, 12" gives main.c, foo, _foo and 12; a fourth token exists only when
                // the line was non-zero.
                StringTokenizer st = new StringTokenizer(this.functionNames[i].getText(),",");
                String srcFname = st.nextToken().trim();
                String funcName = st.nextToken().trim();
                String labelName = st.nextToken().trim();
                int lineNo = 0;
                if ( st.hasMoreTokens() ) {
                    lineNo = Integer.parseInt(st.nextToken().trim());
                }
                FunctionData relatedFunc = this.stkViewer.functionTable.getFunctionData(
                                                funcName, labelName, srcFname, lineNo);
                currentFuncData.setRelatedFunctions(relatedFunc);
                existIndirect = true;
            }
        }

        // The map uses the current function as both key and value; it holds it only while at least
        // one related function is checked.
        HashMap map = this.stkViewer.getIndirectFunc();
        if ( existIndirect ) {
            map.put(this.currentFuncData, this.currentFuncData);
        }
        else {
            if ( map.containsKey(currentFuncData) ) {
                map.remove(currentFuncData);
            }
        }

        dispose();
    }

    /*
     * 表示する場合は位置を(50, 50)に設定する
     * @see java.awt.Component#setVisible(boolean)
     */
    public void setVisible(final boolean b) {
        // Showing the dialog always moves it to (50,50), overriding the centring done in the
        // constructor.
        if ( b ) {
            setLocation( 50, 50 );
        }
        super.setVisible(b);
    }
}
