package jp.co.melvitix.tool.stkviewer;

import com.lanretro.itools.javax.swing.JSplitPaneWrapper;
import com.lanretro.itools.javax.swing.JToolBarSeparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main window of the viewer. It runs the stack command on a load module, reads the resulting
 * "*.stk" file into a function tree and three tables, and lets the user enter sizes for unknown
 * and recursive functions, which Calc passes back to the command. The constructor reads the static
 * projectName, workingDir and loadModule, so main sets them before creating the window.
 */
public class StkViewer extends JFrame {
  //-------------------------------------------------------------------------//
  // Define
  //-------------------------------------------------------------------------//
  boolean frameSizeAdjusted = false;

  /** Stack project name */
  public static String projectName;

  /** Working directory */
  public static String workingDir;

  /** Absolute file */
  public static String loadModule;

  /** The extention of stackproject file */
  public final String EXTENTION_OF_STACK_PROJECT = ".stj";

  /**
   * Only lines starting with this tag are read as function records. Reading stops at the first
   * line with any other tag.
   */
  private final String FUNC = "FUNC"; 

  File stkProjFilePath = null; // *.stj file name

  private String newLine = System.getProperty("line.separator");
  public final String COPYRIGHT = "Copyright 2000 EXAMPLE VENDOR INC."
                            + newLine + "AND EXAMPLE TOOLS LTD."
                            + newLine + "All Rights Reserved.";
  public final String VERSION = "Stk Viewer V.1.00.01";

  /** Version string reported by the stack command */
  public String stkVersion = null;

  /** File separator */
  String fileSeparator = null;


  /** A FunctionTable object */
  FunctionTable functionTable = null;

  /**
   * Symbolic resource of functions which takes recursive calls.
   * key   : FunctionData object itself
   * value : key
   */
  private HashMap recursiveFunc = new HashMap();

  /**
   * Symbolic resource of jump-functions.
   * key   : FunctionData object itself
   * value : key
   */
  private HashMap indirectFunc = new HashMap();

  /**
   * Symbolic resource of functions which their stack size are
   * unknown.<p>
   * key   : FunctionData object itself
   * value : key
   */
  private HashMap unknownFunc = new HashMap();

  /** Function currently selected */
  private FunctionData currentFuncData = null;

  private boolean expandEventFlag = true;

  /** Status of calculating */
  private boolean calcFlag = false;

  /** Icon indicated the function's size is resolved */
  private Icon solvedIcon = new DrawIcon(Color.green);

  /** Icon indicated the function's size is unresolved */
  private Icon pendingIcon = new DrawIcon(Color.red);

  /** Icon indicated pragma-name or number */
  private Icon titleIcon = new DrawIcon(Color.blue);

  //-------------------------------------------------------------------------//
  // Swing controls
  //-------------------------------------------------------------------------//
  JPanel JPanel2 = new JPanel();
  JToolBar JToolBar1 = new JToolBar();
  JButton openButton = new JButton();
  JButton saveButton = new JButton();
  JToolBarSeparator JToolBarSeparator1 = new JToolBarSeparator();
  JButton cutButton = new JButton();
  JButton copyButton = new JButton();
  JButton pasteButton = new JButton();
  JToolBarSeparator JToolBarSeparator2 = new JToolBarSeparator();
  JButton calcButton = new JButton();
  JButton resetButton = new JButton();
  JToolBarSeparator JToolBarSeparator3 = new JToolBarSeparator();
  JButton aboutButton = new JButton();
  JPanel JPanel1 = new JPanel();
  JSplitPaneWrapper JSplitPaneWrapper1 = new JSplitPaneWrapper();
  JSplitPaneWrapper JSplitPaneWrapper2 = new JSplitPaneWrapper();
  JScrollPane JScrollPane1 = new JScrollPane();
  JTree functionTree = new JTree();
  JPanel JPanel3 = new JPanel();
  JPanel JPanel4 = new JPanel();
  JLabel JLabel3 = new JLabel();
  JLabel functionNameLabel = new JLabel();
  JPanel JPanel5 = new JPanel();
  JLabel JLabel4 = new JLabel();
  JLabel filePathLabel = new JLabel();
  JPanel JPanel6 = new JPanel();
  JLabel JLabel6 = new JLabel();
  JLabel typeLabel = new JLabel();
  JPanel JPanel7 = new JPanel();
  JLabel JLabel7 = new JLabel();
  JTextField sizeText = new JTextField();
  JLabel taskMessageLabel = new JLabel();
  JLabel JLabel5 = new JLabel();
  JButton selectFilesButton = new JButton();
  JTabbedPane JTabbedPane1 = new JTabbedPane();
  JScrollPane JScrollPane2 = new JScrollPane();
  JTable unknownTable = new JTable();
  JScrollPane JScrollPane3 = new JScrollPane();
  JTable recTable = new JTable();
  JScrollPane JScrollPane4 = new JScrollPane();
  JTable indirectTable = new JTable();
  JMenuBar JMenuBar1 = new JMenuBar();
  JMenu fileMenu = new JMenu();
  JMenuItem openItem = new JMenuItem();
  JMenuItem saveItem = new JMenuItem();
  JSeparator JSeparator1 = new JSeparator();
  JMenuItem exitItem = new JMenuItem();
  JMenu editMenu = new JMenu();
  JMenuItem cutItem = new JMenuItem();
  JMenuItem copyItem = new JMenuItem();
  JMenuItem pasteItem = new JMenuItem();
  JMenu actionMenu = new JMenu();
  JMenuItem calcItem = new JMenuItem();
  JMenuItem resetItem = new JMenuItem();
  JMenu helpMenu = new JMenu();
  JMenuItem aboutItem = new JMenuItem();

  /** Used for executing the stack command */
  StkDataExchange stkCommand = null;

  /** Table model for unresolved-function */
  private TableModel unknownTableModel = new PendingTableModel(this);

  /** Table model for recursive-function */
  private TableModel recTableModel = new PendingTableModel(this);

  /** Table model for indirect-function */
  private TableModel indirectTableModel = new PendingTableModel(this);

  public ErrorMessageDialog errorMessageDialog = new ErrorMessageDialog(this);

  private DefaultTreeSelectionModel treeSelModel = new DefaultTreeSelectionModel();

  /** Render the function tree */
  private FunctionTreeCellRenderer functionTreeCellRenderer
                               = new FunctionTreeCellRenderer(this);

  /** Symbolic constant for String-type */
  private final String STRING_COMMA = ",";
  private final String STRING_NOTHING = "";

  /** Format for nesting level */
  private final String NEST_LEVEL_DELIMITER = "-";

  /** Label of main-function */
  private final String STRING_MAIN = "main";

  /** Titles of result tables */
  private final String[] headerNames = {
      " ",
    "Function Name",
    "Label",
    "Source File",
    "Line No."
  };

  /**
   * The stack command is started first and joined only after the whole window is built, so
   * building the UI overlaps with the command run.
   */
  public StkViewer() {
    // This constructor invokes the stack command to create a stack-info file
    // refering to a module file at startup time.

    fileSeparator = File.separator;  // Set file separator

    // Stays true only when a load module was given. With none, no command runs, stkCommand stays
    // null and makeFunctionData shows a "Not Specified." tree.
    boolean stkRan = true;

    if (loadModule == null) {
      stkRan = false;
    }
    else {
      // Specify a project name to a module file name without an extension.
      if (projectName == null) {
        // The project name is the text between the last separator and the last dot. "/work/prog.x"
        // gives start 5, term 10 and "prog". With no separator, start is -1 and the name starts at
        // index 0. Without a dot after the last separator, substring throws and main exits with
        // status 1.
        int start = loadModule.lastIndexOf(fileSeparator);
        int term = loadModule.lastIndexOf(".");
        projectName = loadModule.substring(start + 1, term);
      }

      // Specify a working directory to a module file name.
      if (workingDir == null) {
        // "/work/prog.x" gives "/work". A name without a separator falls back to the current
        // directory of the JVM.
        int end = loadModule.lastIndexOf(fileSeparator);
        workingDir = (end < 0) ? System.getProperty("user.dir")
                               : loadModule.substring(0, end);
      }

      stkCommand = new StkDataExchange();
      stkCommand.setLoadModFile(projectName, loadModule, workingDir);
      stkCommand.setFunctionData(null, null, null);
      stkCommand.start();

      // The default target offered by the save dialog is <workingDir>/<projectName>.stj.
      stkProjFilePath = new File(workingDir + fileSeparator
                                + projectName + EXTENTION_OF_STACK_PROJECT);
    }

    setJMenuBar(JMenuBar1);
    setTitle("Stk Viewer");
    // Closing the window does nothing by itself; SymWindow routes it to exitApplication, which
    // asks first.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout(0,0));
    // This is the content size. addNotify grows the frame by the insets and the menu bar once the
    // peer exists.
    setSize(750,550);
    setVisible(false);
    JPanel2.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    getContentPane().add("North", JPanel2);
    JToolBar1.setAlignmentY(0.222222F);
    JPanel2.add(JToolBar1);
    openButton.setDefaultCapable(false);
    openButton.setToolTipText("Open an absolute module file and  user settings file");
    openButton.setMnemonic(KeyEvent.VK_O);
    JToolBar1.add(openButton);
    saveButton.setDefaultCapable(false);
    saveButton.setToolTipText("Save the user settings file");
    saveButton.setMnemonic(KeyEvent.VK_S);
    JToolBar1.add(saveButton);
    JToolBar1.add(JToolBarSeparator1);
    cutButton.setDefaultCapable(false);
    cutButton.setToolTipText("Cut the selection and put it on the Clipboard");
    cutButton.setMnemonic(KeyEvent.VK_T);
    cutButton.setEnabled(false);
    JToolBar1.add(cutButton);
    copyButton.setDefaultCapable(false);
    copyButton.setToolTipText("Copy the selection and put it on the Clipboard");
    copyButton.setMnemonic(KeyEvent.VK_C);
    JToolBar1.add(copyButton);
    pasteButton.setDefaultCapable(false);
    pasteButton.setToolTipText("Insert Clipboard contents");
    pasteButton.setMnemonic(KeyEvent.VK_P);
    pasteButton.setEnabled(false);
    JToolBar1.add(pasteButton);
    JToolBar1.add(JToolBarSeparator2);
    calcButton.setDefaultCapable(false);
    calcButton.setToolTipText("Estimate stack sizes with user settings");
    calcButton.setText("Calc");
    calcButton.setActionCommand("Calc");
    JToolBar1.add(calcButton);
    resetButton.setDefaultCapable(false);
    resetButton.setToolTipText("Clear all of the function settings and estimate stack sizes again");
    resetButton.setText("Reset");
    resetButton.setActionCommand("Reset");
    JToolBar1.add(resetButton);
    JToolBar1.add(JToolBarSeparator3);
    aboutButton.setDefaultCapable(false);
    aboutButton.setToolTipText("Display program information, version number and copyright");
    aboutButton.setMnemonic(KeyEvent.VK_A);
    JToolBar1.add(aboutButton);
    JPanel1.setLayout(new BorderLayout(0,0));
    getContentPane().add("Center", JPanel1);
    JSplitPaneWrapper1.setOneTouchExpandable(true);
    JSplitPaneWrapper1.setOrientation(JSplitPane.VERTICAL_SPLIT);
    JPanel1.add("Center", JSplitPaneWrapper1);
    JSplitPaneWrapper2.setOneTouchExpandable(true);
    JSplitPaneWrapper1.add(JSplitPaneWrapper2);
    JSplitPaneWrapper2.setBounds(1,1,748,365);
    JScrollPane1.setOpaque(true);
    JSplitPaneWrapper2.add(JScrollPane1);
    JScrollPane1.setBounds(1,1,81,363);
    functionTree.setShowsRootHandles(true);
    functionTree.setAutoscrolls(true);
    JScrollPane1.getViewport().add(functionTree);
    functionTree.setBounds(0,0,78,360);
    JPanel3.setLayout(null);
    JSplitPaneWrapper2.add(JPanel3);
    JPanel3.setBounds(92,1,655,363);
    JPanel4.setAlignmentY(0.466667F);
    JPanel4.setLayout(new BoxLayout(JPanel4, BoxLayout.X_AXIS));
    JPanel3.add(JPanel4);
    JPanel4.setBounds(27,28,600,27);
    JLabel3.setText("Function Name : ");
    JPanel4.add(JLabel3);
    JPanel4.add(functionNameLabel);
    JPanel5.setAlignmentY(0.466667F);
    JPanel5.setLayout(new BoxLayout(JPanel5, BoxLayout.X_AXIS));
    JPanel3.add(JPanel5);
    JPanel5.setBounds(27,75,600,27);
    JLabel4.setText("File : ");
    JPanel5.add(JLabel4);
    JPanel5.add(filePathLabel);
    JPanel6.setAlignmentY(0.466667F);
    JPanel6.setLayout(new BoxLayout(JPanel6, BoxLayout.X_AXIS));
    JPanel3.add(JPanel6);
    JPanel6.setBounds(27,122,600,27);
    JLabel6.setText("Type : ");
    JPanel6.add(JLabel6);
    JPanel6.add(typeLabel);
    JPanel7.setLayout(new BoxLayout(JPanel7, BoxLayout.X_AXIS));
    JPanel3.add(JPanel7);
    JPanel7.setBounds(27,169,272,27);
    JLabel7.setText("Size : ");
    JPanel7.add(JLabel7);
    sizeText.setEditable(false);
    sizeText.setHorizontalAlignment(SwingConstants.RIGHT);
    JPanel7.add(sizeText);
    sizeText.setFont(new Font("MonoSpaced", Font.PLAIN, 12));
    JPanel7.add(taskMessageLabel);
    JLabel5.setText(" Bytes");
    JPanel7.add(JLabel5);
    selectFilesButton.setToolTipText("Select Files Called Indirectly From This.");
    selectFilesButton.setText("Select Files...");
    selectFilesButton.setActionCommand("Select Files...");
    selectFilesButton.setEnabled(false);
    JPanel3.add(selectFilesButton);
    selectFilesButton.setBounds(27,218,154,25);
    JTabbedPane1.setTabPlacement(SwingConstants.BOTTOM);
    JSplitPaneWrapper1.add(JTabbedPane1);
    JTabbedPane1.setBounds(1,376,748,132);
    JScrollPane2.setOpaque(true);
    JTabbedPane1.add(JScrollPane2);
    JScrollPane2.setBounds(2,2,743,102);
    JScrollPane2.setVisible(false);
    unknownTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    unknownTable.setShowVerticalLines(false);
    JScrollPane2.getViewport().add(unknownTable);
    unknownTable.setBounds(0,0,0,0);
    JScrollPane3.setOpaque(true);
    JTabbedPane1.add(JScrollPane3);
    JScrollPane3.setBounds(2,2,743,102);
    JScrollPane3.setVisible(false);
    recTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    recTable.setShowVerticalLines(false);
    JScrollPane3.getViewport().add(recTable);
    recTable.setBounds(0,0,0,0);
    JScrollPane4.setOpaque(true);
    JTabbedPane1.add(JScrollPane4);
    JScrollPane4.setBounds(2,2,743,102);
    JScrollPane4.setVisible(false);
    indirectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    indirectTable.setShowVerticalLines(false);
    JScrollPane4.getViewport().add(indirectTable);
    indirectTable.setBounds(0,0,0,0);
    JTabbedPane1.setSelectedComponent(JScrollPane2);
    JTabbedPane1.setSelectedIndex(0);
    JTabbedPane1.setTitleAt(0,"Unknown");
    JTabbedPane1.setTitleAt(1,"Recursive");
    JTabbedPane1.setTitleAt(2,"Indirect");
    fileMenu.setText("File");
    fileMenu.setActionCommand("File");
    fileMenu.setMnemonic(KeyEvent.VK_F);
    JMenuBar1.add(fileMenu);
    openItem.setText("Open...");
    openItem.setActionCommand("Open...");
    openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
    openItem.setMnemonic(KeyEvent.VK_O);
    fileMenu.add(openItem);
    saveItem.setText("Save...");
    saveItem.setActionCommand("Save");
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
    saveItem.setMnemonic(KeyEvent.VK_S);
    fileMenu.add(saveItem);
    fileMenu.add(JSeparator1);
    exitItem.setText("Exit");
    exitItem.setActionCommand("Exit");
    exitItem.setMnemonic(KeyEvent.VK_X);
    fileMenu.add(exitItem);
    editMenu.setText("Edit");
    editMenu.setActionCommand("Edit");
    editMenu.setMnemonic(KeyEvent.VK_E);
    JMenuBar1.add(editMenu);
    cutItem.setEnabled(false);
    cutItem.setText("Cut");
    cutItem.setActionCommand("Cut");
    cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false));
    cutItem.setMnemonic(KeyEvent.VK_T);
    editMenu.add(cutItem);
    copyItem.setText("Copy");
    copyItem.setActionCommand("Copy");
    copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false));
    copyItem.setMnemonic(KeyEvent.VK_C);
    editMenu.add(copyItem);
    pasteItem.setEnabled(false);
    pasteItem.setText("Paste");
    pasteItem.setActionCommand("Paste");
    pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false));
    pasteItem.setMnemonic(KeyEvent.VK_P);
    editMenu.add(pasteItem);
    actionMenu.setText("Action");
    actionMenu.setActionCommand("Action");
    JMenuBar1.add(actionMenu);
    calcItem.setText("Calc");
    calcItem.setActionCommand("Calc");
    actionMenu.add(calcItem);
    resetItem.setText("Reset");
    resetItem.setActionCommand("Reset");
    actionMenu.add(resetItem);
    helpMenu.setText("Help");
    helpMenu.setActionCommand("Help");
    helpMenu.setMnemonic(KeyEvent.VK_H);
    JMenuBar1.add(helpMenu);
    aboutItem.setText("About...");
    aboutItem.setActionCommand("About...");
    aboutItem.setMnemonic(KeyEvent.VK_A);
    helpMenu.add(aboutItem);

    // Register the listeners.
    SymWindow aSymWindow = new SymWindow(this);
    this.addWindowListener(aSymWindow);
    SymAction lSymAction = new SymAction();
    openItem.addActionListener(lSymAction);
    saveItem.addActionListener(lSymAction);
    exitItem.addActionListener(lSymAction);
    aboutItem.addActionListener(lSymAction);
    openButton.addActionListener(lSymAction);
    saveButton.addActionListener(lSymAction);
    aboutButton.addActionListener(lSymAction);
    SymTreeSelection lSymTreeSelection = new SymTreeSelection();
    functionTree.addTreeSelectionListener(lSymTreeSelection);
    SymMouse lSymMouse = new SymMouse(this);
    unknownTable.addMouseListener(lSymMouse);
    recTable.addMouseListener(lSymMouse);
    indirectTable.addMouseListener(lSymMouse);
    calcButton.addActionListener(lSymAction);
    calcItem.addActionListener(lSymAction);
    resetButton.addActionListener(lSymAction);
    resetItem.addActionListener(lSymAction);
    cutButton.addActionListener(lSymAction);
    copyButton.addActionListener(lSymAction);
    pasteButton.addActionListener(lSymAction);
    cutItem.addActionListener(lSymAction);
    copyItem.addActionListener(lSymAction);
    pasteItem.addActionListener(lSymAction);
    selectFilesButton.addActionListener(lSymAction);


    // Set the loading picture.
    openButton.setIcon(new ImageIcon(getClass().getResource("/images/open.gif")));

    // Set the file-writing picture.
    saveButton.setIcon(new ImageIcon(getClass().getResource("/images/save.gif")));

    // Set the cut picture.
    cutButton.setIcon(new ImageIcon(getClass().getResource("/images/cut.gif")));

    // Set the copy picture.
    copyButton.setIcon(new ImageIcon(getClass().getResource("/images/copy.gif")));

    // Set the paste picture.
    pasteButton.setIcon(new ImageIcon(getClass().getResource("/images/paste.gif")));

    // Set the about picture.
    aboutButton.setIcon(new ImageIcon(getClass().getResource("/images/about.gif")));

    // Allow any set of nodes to be selected.
    treeSelModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    // Apply to UI.
    functionTree.setSelectionModel(treeSelModel);

    // Set the location of the divider.
    JSplitPaneWrapper2.setDividerLocation(400);
    JSplitPaneWrapper1.setDividerLocation(365);

    boolean stkDataSettingResult = true;

    if (stkRan) {
      try {
        // The window is still hidden here; the tree is filled only after the command ends. An
        // interrupt is ignored and the result is checked as it is.
        stkCommand.join();
      } catch (InterruptedException e) {}

      // A failed run shows the command's error output, and the tree is built without reading the
      // ".stk" file.
      if (stkCommand.isNormalEnd() == false) {
        errorMessageDialog.show(errorMessageDialog.STK_UTILITY_FAILED, stkCommand.getErrout());
        stkDataSettingResult = false;
      }
    }

    // Make tree elements from the "*.stk" file.
    makeFunctionData(stkDataSettingResult);
  } // end of StkViewer()

  public StkViewer(String sTitle) {
    this();
    setTitle(sTitle);
  }

  class SymWindow extends java.awt.event.WindowAdapter {
    StkViewer  adaptee = null;
    SymWindow(StkViewer adaptee) {
      this.adaptee = adaptee;
    }
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == adaptee) {
        adaptee.StkViewer_windowClosing(event);
      }
    }

    public void windowOpened(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == adaptee) {
        adaptee.StkViewer_windowOpened(event);
      }
    }
  }

  void StkViewer_windowClosing(java.awt.event.WindowEvent event) {
    StkViewer_windowClosing_Interaction1(event);
  }

  void StkViewer_windowClosing_Interaction1(java.awt.event.WindowEvent event) {
    try {
      exitApplication();
    } catch (Exception e) {}
  }

  void StkViewer_windowOpened(java.awt.event.WindowEvent event) {
    functionTree.requestFocus();
  }

  /**
   * The three chains are independent, but every source is a distinct component, so at most one
   * handler runs per event.
   */
  class SymAction implements java.awt.event.ActionListener{
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == openItem) {
        openItem_actionPerformed(event);
      }
      else if (object == saveItem) {
        saveItem_actionPerformed(event);
      }
      else if (object == exitItem) {
        exitItem_actionPerformed(event);
      }
      else if (object == aboutItem) {
        aboutItem_actionPerformed(event);
      }
      else if (object == openButton) {
        openButton_actionPerformed(event);
      }
      else if (object == saveButton) {
        saveButton_actionPerformed(event);
      }
      else if (object == aboutButton) {
        aboutButton_actionPerformed(event);
      }

      if(object == calcButton) {
        calcButton_actionPerformed(event);
      }
      else if(object == calcItem) {
        calcItem_actionPerformed(event);
      }
      else if(object == resetButton) {
        resetButton_actionPerformed(event);
      }
      else if(object == resetItem) {
        resetItem_actionPerformed(event);
      }
      else if(object == cutButton) {
        cutButton_actionPerformed(event);
      }
      else if (object == copyButton) {
        copyButton_actionPerformed(event);
      }
      else if (object == pasteButton) {
        pasteButton_actionPerformed(event);
      }
      else if(object == cutItem) {
        cutItem_actionPerformed(event);
      }
      else if ( object == copyItem) {
        copyItem_actionPerformed(event);
      }
      else if ( object == pasteItem) {
        pasteItem_actionPerformed(event);
      }

      if(object == selectFilesButton){
        selectFilesButton_actionPerformed(event);
      }
    }
  }

  /**
   * Runs the stack command in version mode and waits, so stkVersion holds its standard output
   * before the About dialog is created.
   */
  void aboutButton_actionPerformed(java.awt.event.ActionEvent event) {
    stkCommand = new StkDataExchange();
    stkCommand.versionDispModeOn();
    stkCommand.start();

    try {
      stkCommand.join();
    } catch (InterruptedException e) {}

    stkVersion = stkCommand.getStdout();

    aboutButton_actionPerformed_Interaction1(event);
  }

  void aboutButton_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
    try {
      Dialog AboutBox = new JAboutDialog(this);
      AboutBox.setModal(true);
      AboutBox.show();
    } catch (Exception e) {}
  }

  /**
   * Same sequence as aboutButton_actionPerformed.
   */
  void aboutItem_actionPerformed(java.awt.event.ActionEvent event) {
    stkCommand = new StkDataExchange();
    stkCommand.versionDispModeOn();
    stkCommand.start();

    try {
      stkCommand.join();
    } catch (InterruptedException e) {}

    stkVersion = stkCommand.getStdout();

    aboutItem_actionPerformed_Interaction1(event);
  }

  void aboutItem_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
    try {
        Dialog AboutBox = new JAboutDialog(this);
        AboutBox.setModal(true);
        AboutBox.show();
    } catch (Exception e) {}
  }

  /**
   * Called when the frame's peer is created; only then are the insets known.
   */
  public void addNotify() {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize();

    super.addNotify();

    // The size is adjusted on the first call only, so creating the peer again does not grow the
    // frame twice.
    if (frameSizeAdjusted) {
      return;
    }

    frameSizeAdjusted = true;

    // Adjust size of frame according to the insets and menu bar
    JComponent menuBar = getRootPane().getJMenuBar();
    int menuBarHeight = 0;

    if (menuBar != null) {
      menuBarHeight = menuBar.getPreferredSize().height;
    }
    Insets insets = getInsets();
    // Example: content 750 x 550, insets of 30 at the top and 4 on the other sides, and a menu bar
    // 20 high give a 758 x 604 frame.
    setSize(insets.left + insets.right + size.width,
      insets.top + insets.bottom + size.height + menuBarHeight);
  }

  class SymTreeSelection implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent event) {
      Object object = event.getSource();
      if (object == functionTree) {
        functionTree_valueChanged(event);
      }
    }
  }

  void copyButton_actionPerformed(java.awt.event.ActionEvent event) {
    sizeText.requestFocus();
    sizeText.copy();
  }

  void copyItem_actionPerformed(java.awt.event.ActionEvent event) {
    sizeText.copy();
  }

  void cutButton_actionPerformed(java.awt.event.ActionEvent event) {
    sizeText.requestFocus();
    sizeText.cut();
  }

  void cutItem_actionPerformed(java.awt.event.ActionEvent event) {
    sizeText.cut();
  }

  /**
   * Answering No or closing the dialog leaves the window open. Exceptions are swallowed, so a
   * failure here also leaves it open.
   */
  void exitApplication() {
    try {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      toolkit.beep();

      int nResult = JOptionPane.showConfirmDialog(
          this,
          "Do you really want to exit?",
          "Stk Viewer - Exit",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);

      if (nResult == JOptionPane.YES_OPTION) {
        this.setVisible(false);
        this.dispose();
        System.exit(0);
      }
    } catch (Exception e) {}
  }

  void exitItem_actionPerformed(java.awt.event.ActionEvent event) {
    exitItem_actionPerformed_Interaction1(event);
  }

  void exitItem_actionPerformed_Interaction1(java.awt.event.ActionEvent event) {
    try {
      exitApplication();
    } catch (Exception e) {}
  }

  class SymMouse extends java.awt.event.MouseAdapter {
    StkViewer  adaptee = null;
    SymMouse(StkViewer adaptee) {
      this.adaptee = adaptee;
    }

    public void mouseClicked(java.awt.event.MouseEvent event) {
      Object object = event.getSource();
      if (object == adaptee.unknownTable) {
        adaptee.unknownTable_mouseClicked(event);
      }
      else if (object == adaptee.recTable) {
        adaptee.recTable_mouseClicked(event);
      }
      else if (object == adaptee.indirectTable) {
        adaptee.indirectTable_mouseClicked(event);
      }
    }
  }

  /**
   * Called for every selection change, removals included. With discontiguous selection, the event
   * path is the first changed path.
   */
  void functionTree_valueChanged(TreeSelectionEvent event) {
    // Runs before currentFuncData is replaced below, so a size typed in sizeText goes to the
    // function that was shown.
    setEnteredStkSize();

    TreePath path = event.getPath();

    if (path == null) {
      return;
    }

    DefaultMutableTreeNode dmtNode
                         = (DefaultMutableTreeNode)path.getLastPathComponent();
    Object object = dmtNode.getUserObject();

    // Title nodes hold Strings and leave the current function and the info area unchanged. For a
    // function node, the node's object only serves as the lookup key into functionTable.
    if (object instanceof FunctionData) {
      FunctionData selectedNode = (FunctionData)object;
      FunctionData copiedData = functionTable.getFunctionData(
                                              selectedNode.getFunctionName(),
                                              selectedNode.getLabelName(),
                                              selectedNode.getSourceFile(),
                                              selectedNode.getLineNo());

      // Write the information for the user to understand what label the
      // function has.
      writeLabelsOfFunc(copiedData);
      currentFuncData = copiedData;
    }
  }

  /**
   * Return the function currently selected.
   */
  public FunctionData getCurrentFunction() {
    return currentFuncData;
  }

  /**
   * Return symbolic resource of functions which is called indirectlly.
   * key   : FunctionData itself
   * value : key
   *
   */
  public HashMap getIndirectFunc() {
    return indirectFunc;
  }

  /** Cut a comma from each element of the function info result. */
  private String getRealToken(StringTokenizer st) {
    // Reads one comma-terminated field from a tokenizer that also returns the delimiters, starting
    // at the beginning of a field. An empty field shows up as the comma itself, which also counts
    // as that field's terminator. A non-empty field is followed by its comma, which is consumed
    // here. Example: for "a,,b," three calls give "a", "" and "b". A missing field makes nextToken
    // throw NoSuchElementException.
    String buffer = st.nextToken();

    // ",","" is a blank token, so we shall differentiate from a comma.
    if (buffer.equals(STRING_COMMA)) {
      buffer = STRING_NOTHING;
    }
    else {
      st.nextToken();
    }

    return buffer;
  }

  /**
   * If a tree node was selected, clearing it fires functionTree_valueChanged before the lines
   * below. setEnteredStkSize must still run before currentFuncData takes the clicked row.
   */
  void indirectTable_mouseClicked(java.awt.event.MouseEvent event) {
    // Cancel the selected indicator
    functionTree.removeSelectionPath(functionTree.getSelectionPath());

    // Determine the entered stk size if any.
    setEnteredStkSize();

    // Write the information for the user to understand what label the
    // function has.
    currentFuncData = displayFuncData(indirectTable);
  }

  /**
   * Recalculate the stack size according to the user's knowledge.
   */
  private void invokeStkCmd() {
    // Recalculates with the user settings. The three maps are kept, unlike in reloadStkData, so
    // entered sizes survive and go to the command.
    stkCommand = new StkDataExchange();
    stkCommand.setLoadModFile(projectName,
                              loadModule,
                              workingDir);

    // Collect the "unknown function" settings.
    FunctionData[] unknownFuncArray = null;
    // An empty map is passed as null rather than as an empty array.
    if (unknownFunc.size() > 0) {
      Object[] objects = unknownFunc.values().toArray();
      int num = objects.length;
      unknownFuncArray = new FunctionData[num];
      for (int i = 0; i < num; i++) {
        unknownFuncArray[i] = (FunctionData)objects[i];
      }
    }

    // Collect the "recursive function" settings.
    FunctionData[] recursiveFuncArray = null;
    if (recursiveFunc.size() > 0) {
      Object[] objects = recursiveFunc.values().toArray();
      int num = objects.length;
      recursiveFuncArray = new FunctionData[num];
      for (int i = 0; i < num; i++) {
        recursiveFuncArray[i] = (FunctionData)objects[i];
      }
    }

    // Collect the "indirect function" settings.
    FunctionData[] indirectFuncArray = null;
    if (indirectFunc.size() > 0) {
      Object[] objects = indirectFunc.values().toArray();
      int num = objects.length;
      indirectFuncArray = new FunctionData[num];
      for (int i = 0; i < num; i++) {
        indirectFuncArray[i] = (FunctionData)objects[i];
      }
    }

    stkCommand.setFunctionData(unknownFuncArray,
                               recursiveFuncArray,
                               indirectFuncArray);
    stkCommand.start();

    // Initialize the Tabs.
    currentFuncData = null;
    // The new models stay detached from the tables until makeFunctionData attaches them.
    unknownTableModel = new PendingTableModel(this);
    recTableModel = new PendingTableModel(this);
    indirectTableModel = new PendingTableModel(this);

    // Clear all of the label of the function information area.
    writeLabelsOfFunc(null);

    // Waits until the command has written the new ".stk" file.
    try {
      stkCommand.join();
    } catch (InterruptedException e) {}

    boolean stkDataSettingResult = true;

    if (stkCommand.isNormalEnd() == false) {
      errorMessageDialog.show(errorMessageDialog.STK_UTILITY_FAILED, stkCommand.getErrout());
      stkDataSettingResult = false;
    }

    // Reconstruct the tree after calculation.
    calcFlag = true;
    // The calcFlag set around this call makes makeFunctionData keep the current functionTable and
    // its entries instead of building a new one.
    makeFunctionData(stkDataSettingResult);
    calcFlag = false;
  }

  /**
   * Options are -prj <name>, -dir <dir> and -x <module>; unknown arguments are skipped. An option
   * given as the last argument has no value, and the resulting index error ends the program with
   * status 1 through the catch below.
   */
  public static void main(String args[]) {
    try {
      // Use the system look and feel.
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception e) { }

      // initialize the parameters
      for (int i = 0; i < args.length; i++) {
        if (args[i].equals("-prj")) {
          i++;
          projectName = args[i];
        }
        else if (args[i].equals("-dir")) {
          // Double quotes act as delimiters and the last token is kept, so "C:\work" in quotes
          // gives C:\work. A value made only of quotes leaves the field as it was.
          StringTokenizer aCmd_Param = new StringTokenizer(args[++i], "\"");
          while (aCmd_Param.hasMoreTokens()) {
            workingDir = aCmd_Param.nextToken();
          }
        }
        else if (args[i].equals("-x")) {
          // Because double quation marks are counted as a token,
          // they are cut out.
          StringTokenizer aCmd_Param = new StringTokenizer(args[++i], "\"");
          while (aCmd_Param.hasMoreTokens()) {
            loadModule = aCmd_Param.nextToken();
          }
        }
      }

      // Construction runs the stack command and waits for it before the window is shown.
      StkViewer aStkViewer = new StkViewer();
      aStkViewer.setVisible(true);
    } catch (Throwable t) {
      t.printStackTrace();
      //Ensure cleanup
      System.exit(1);
    }
  } // end of main()

  /**
   * Make an data tree from a specified "*.stk" file.
   * @param   stkDataSettingResult  Error-handling flag on invoking STK command.
   */
  private void makeFunctionData(boolean stkDataSettingResult) {
    // Construct an tree model.
    DefaultMutableTreeNode topNode;
    // Rebuilds the tree and refills the three tables. Without a stack command there is nothing to
    // read, so only a "Not Specified." root shows and only user settings fill the tables.
    if (stkCommand == null) {
      topNode = new DefaultMutableTreeNode("Not Specified.");
      stkDataSettingResult = false;
    }
    else {
      topNode
          = new DefaultMutableTreeNode(
              projectName + " (" + workingDir + ")");
    }
    DefaultTreeModel functionTreeModel = new DefaultTreeModel(topNode);
    functionTree.setModel(functionTreeModel);
    functionTree.setCellRenderer(functionTreeCellRenderer);
    functionTree.requestFocus();

    // Remember the node of the main-function directly under its pragma node.
    DefaultMutableTreeNode remNode = null;

    // Icons of pending function
    DrawIcon pendingIcon = new DrawIcon(Color.red);

    // Icon of resolved function
    DrawIcon solvedIcon = new DrawIcon(Color.green);
    DrawIcon statusIcon = solvedIcon;

    // labels objects for following process.
    String pragmaTitle;
    FunctionData funcData;
    DefaultMutableTreeNode childNode;
    // With false, because the command failed or none ran, the file is not read and the tree keeps
    // just its root.
    if (stkDataSettingResult) {
      BufferedReader in = null;
      try {
        final int MAX_PRAGMA_NUM = 33;
        DefaultMutableTreeNode[] pragmaNode
            = new DefaultMutableTreeNode[MAX_PRAGMA_NUM];
        DefaultMutableTreeNode upperNode = null;
        Arrays.fill(pragmaNode, null);

        String targetFile = workingDir + fileSeparator
                          + projectName + ".stk"; 

        // Regard *.stk as an input stream.
        File file = new File(targetFile);
        in = new BufferedReader(new FileReader(file));

        // A fresh table is made on first load and on reset. During Calc the existing table is
        // kept, so entries found again below are reused instead of duplicated. The initial
        // capacity is the file length divided by 30; 30,000 bytes give 1,000.
        if (calcFlag == false) {
          int capacity = (int)file.length() / 30;
          functionTable = new FunctionTable(capacity);
        }

        // Read a line.
        String line;
        String storageClass;
        String moduleInfo;
        String pragma;
        String sizeStr;
        String labelName;
        String funcName;
        String sourceFile;
        String nestLevel;
        boolean mainUnderFlag;
        int pragmaNum;
        int lineNo;
        int size;
        char funcType;
        // Records must come in tree order: each nested record follows its parent, and a top-level
        // record starts a new subtree.
        while ((line = in.readLine()) != null) {
          mainUnderFlag = false;
          funcName = null;
          labelName = null;
          sourceFile = null;

          // Separate the line into fields.
          StringTokenizer st = new StringTokenizer(line, STRING_COMMA, true);
          // An empty line has no token, so nextToken throws and the file is reported as invalid.
          if (FUNC.equals(st.nextToken())) {
            //Comma
            st.nextToken();
            funcName = getRealToken(st);

            labelName = getRealToken(st);

            sourceFile = getRealToken(st);

            moduleInfo = getRealToken(st);

            storageClass = getRealToken(st);

            lineNo = Integer.parseInt(getRealToken(st));

            sizeStr = getRealToken(st);

            pragma = getRealToken(st);
            pragmaNum = Integer.parseInt(pragma);

            // Get type of function
            funcType = getRealToken(st).charAt(0);

            // The nest level is the last field and has no trailing comma, so it is read without
            // getRealToken.
            nestLevel = st.nextToken();

            // Set data of FunctionData object.
            // Initialize the line number unless the function is indirect.
            if (funcType != FunctionData.TYPE_OF_FUNCTION_INDIRECT) {
              lineNo = 0;
            }
            // Store the function in the table.
            funcData = functionTable.getFunctionData(funcName,
                                                     labelName,
                                                     sourceFile,
                                                     lineNo);
            if (funcData == null) {
              funcData = new FunctionData(funcName,
                                          labelName,
                                          sourceFile,
                                          lineNo);
              functionTable.addFunctionData(funcData);
            }
            // Keep the type already known if this record is a normal one.
            else if (funcType == FunctionData.TYPE_OF_FUNCTION_NORMAL) {
              // A normal record does not override a type set by an earlier record of the same
              // function; one first listed as unknown stays unknown. The tables below follow the
              // kept type.
              funcType = funcData.getFunctionType();
            }

            funcData.setFunctionType(funcType);
            funcData.setModuleInfo(moduleInfo);
            funcData.pragma = pragmaNum;
            funcData.storageClass = storageClass.charAt(0);

            // An empty size leaves the stored size as it is.
            if (! sizeStr.equals("")) {
              size = Integer.parseInt(sizeStr);
              funcData.setStackSize(size);
            }

            // Set the nest-lever of the function.
            funcData.nestLevel = nestLevel;


            // Choose the icon of the function:
            //   1. Successfully-resolved function icon.
            //   2. Unresolved function icon.
            if ( (funcData.isPending() == true)
                && (funcData.isModified() == false) ) {
              // Red only while the function is pending and the user has not changed it.
              statusIcon = pendingIcon;
            }
            else {
              statusIcon = solvedIcon;
            }

            // Separate the function into each tables.
            if (funcType == FunctionData.TYPE_OF_FUNCTION_UNKNOWN) {
              ((PendingTableModel)unknownTableModel).add(
                    statusIcon,
                    funcName,
                    labelName,
                    sourceFile,
                    lineNo);
            } else if (funcType == FunctionData.TYPE_OF_FUNCTION_RECURSIVE) {
              ((PendingTableModel)recTableModel).add(
                    statusIcon,
                    funcName,
                    labelName,
                    sourceFile,
                    lineNo);
            } else if (funcType == FunctionData.TYPE_OF_FUNCTION_INDIRECT) {
              ((PendingTableModel)indirectTableModel).add(
                    statusIcon,
                    funcName,
                    labelName,
                    sourceFile,
                    lineNo);
            }

            // Create node tree.
            StringTokenizer stNestLevel = new StringTokenizer(nestLevel,
                                                              NEST_LEVEL_DELIMITER);
            // The nest level is a "-"-separated list, and its token count is the depth; "1-2-3"
            // has depth 3.
            int depth = stNestLevel.countTokens();

            DefaultMutableTreeNode baseNode;
            int childNo;
            if (depth == 1) {
              // A top-level function is put under the node of its pragma.
              pragmaNum = funcData.getPragmaNumber() + 1;
              // Check if the node added.
              if (pragmaNode[pragmaNum] == null) {
                pragmaTitle = funcData.getPragmaTitle();
                baseNode = new DefaultMutableTreeNode(pragmaTitle);
                topNode.add(baseNode);

                // Index the node.
                pragmaNode[pragmaNum] = baseNode;

                functionTree.expandPath(
                    new TreePath(baseNode.getPath()));
              }
              else {
                baseNode = pragmaNode[pragmaNum];
              }

              // Indicate the task context-size.
              if (pragmaNum == 23) {
                // The shifted index is compared here, so this matches getPragmaNumber() equal to
                // 22.
                funcData.taskNotice = " + Context Size";
              }

              upperNode = baseNode;

              if ( (pragmaNum == 0)
                  && (funcName.equals(STRING_MAIN)) ) {
                mainUnderFlag = true;
              }
            }
            else {
              // Start from the last function under the current pragma node
              // and skip the first token.
              baseNode = (DefaultMutableTreeNode)
                         upperNode.getLastChild();
              stNestLevel.nextToken();
              depth--;
            }

            // Descend to the parent node.
            while (depth > 1) {
              // Each middle token is a 1-based child index. Example "1-2-3": start at the last
              // top-level function, take its 2nd child and add the new node under it. The last
              // token is not read. An index past the existing children throws, and the file is
              // reported as invalid.
              childNo = Integer.parseInt(stNestLevel.nextToken());
              depth--;

              baseNode = (DefaultMutableTreeNode)
                        baseNode.getChildAt(childNo - 1);
            }

            // Nodes hold the FunctionData itself, which the renderer reads on every paint.
            childNode = new DefaultMutableTreeNode(funcData);
            baseNode.add(childNode);


            // Remember the node of the main-function.
            if (mainUnderFlag == true) {
              remNode = childNode;
            }
          }
          else {
            // Stop reading at the first record which is not a function.
            break;
          }
        }
        in.close();
      } catch (FileNotFoundException fe) {
        // FileNotFoundException is caught before its superclass IOException, and OutOfMemoryError
        // before Error, so each gets its own message. Nodes added before a failing record stay in
        // the tree.
        errorMessageDialog.show(errorMessageDialog.FILE_NOT_FOUND);
      } catch (IOException ioe) {
        errorMessageDialog.show(errorMessageDialog.INTERNAL_ERROR);
      } catch (Exception e) {
        errorMessageDialog.show(errorMessageDialog.INVALID_STK_FILE);
      } catch (OutOfMemoryError e1) {
        // If there is no remaining memory, run the garbage collection.
        System.gc();
        // After running out of memory the project is dropped; clearStkData rebuilds an empty tree
        // by itself.
        errorMessageDialog.show(errorMessageDialog.OUT_OF_MEMORY);
        // Clear all of the elements of the variables.
        clearStkData();
      } catch (Error err) {  // if JVM has big trouble
        System.gc();
        errorMessageDialog.show(errorMessageDialog.OUT_OF_MEMORY);
        clearStkData();
      } finally {
        // Release the file even if reading failed.
        try {
          if (in != null) {
            in.close();
          }
        } catch (IOException e) { }
      }
    }

    // Update the JTree UI.
    functionTreeModel.reload();

    if ( remNode != null ) {
      TreePath tposition = new TreePath(remNode.getPath());

      // Enable displaying initially.
      functionTree.scrollPathToVisible(tposition);
      // Selecting the node fires functionTree_valueChanged, so main's details show in the info
      // area after each load.
      functionTree.setSelectionPath(tposition);
    }

    // Set up unknown-function table.
    int totalNum;
    Object[] objects;
    // Functions with user settings are listed again after the file pass. Rows already added from
    // the file are skipped by PendingTableModel.add, so such a function keeps the row and icon
    // from the file. Only settings for functions no longer in the file add rows here.
    if (unknownFunc.size() > 0) {
      objects = unknownFunc.values().toArray();
      totalNum = objects.length;
      for (int i = 0; i < totalNum; i++) {
        funcData = (FunctionData)objects[i];

        if ( (funcData.isPending() == true)
            && (funcData.isModified() == false) ) {
          statusIcon = pendingIcon;
        }
        else {
          statusIcon = solvedIcon;
        }
        ((PendingTableModel)unknownTableModel).add(
            statusIcon,
            funcData.getFunctionName(),
            funcData.getLabelName(),
            funcData.getSourceFile(),
            funcData.getLineNo());
      }
    }
    // setModel rebuilds the column model from the table model, so the renderer and widths below
    // must be set again after every setModel. The cast relies on JTable's default column model.
    unknownTable.setModel(unknownTableModel);
    DefaultTableColumnModel columnModel
        = (DefaultTableColumnModel)unknownTable.getColumnModel();

    // Collect columns to change features.
    TableColumn column0 = columnModel.getColumn(0);
    TableColumn column1 = columnModel.getColumn(1);
    TableColumn column2 = columnModel.getColumn(2);
    TableColumn column3 = columnModel.getColumn(3);
    TableColumn column4 = columnModel.getColumn(4);

    // Column 0 holds the DrawIcon status icon.
    column0.setCellRenderer(new ResolvedCellRenderer(this));

    unknownTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    unknownTable.setShowVerticalLines(false);
    unknownTable.setBounds(0,0,740,0);

    // Set the each column's width.
    column0.setPreferredWidth(20);
    column1.setPreferredWidth(150);
    column2.setPreferredWidth(150);
    column3.setPreferredWidth(300);
    column4.setPreferredWidth(50);
    unknownTable.repaint();

    // Set up recursive-function table.
    int num;
    if (recursiveFunc.size() > 0) {
      objects = recursiveFunc.values().toArray();
      num = objects.length;
      for (int i = 0; i < num; i++) {
        funcData = (FunctionData)objects[i];

        if ( (funcData.isPending() == true)
            && (funcData.isModified() == false) ) {
          statusIcon = pendingIcon;
        }
        else {
          statusIcon = solvedIcon;
        }

        ((PendingTableModel)recTableModel).add(
            statusIcon,
            funcData.getFunctionName(),
            funcData.getLabelName(),
            funcData.getSourceFile(),
            funcData.getLineNo());
      }
    }
    // Same column setup as the unknown table.
    recTable.setModel(recTableModel);
    DefaultTableColumnModel recColumnModel
        = (DefaultTableColumnModel)recTable.getColumnModel();

    // Collect columns to change features.
    TableColumn recColumn0 = recColumnModel.getColumn(0);
    TableColumn recColumn1 = recColumnModel.getColumn(1);
    TableColumn recColumn2 = recColumnModel.getColumn(2);
    TableColumn recColumn3 = recColumnModel.getColumn(3);
    TableColumn recColumn4 = recColumnModel.getColumn(4);

    // Create the renderer.
    recColumn0.setCellRenderer(new ResolvedCellRenderer(this));

    // Set the column's data.
    recTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    recTable.setShowVerticalLines(false);
    recTable.setBounds(0,0,740,0);

    // Set the each column's width.
    recColumn0.setPreferredWidth(20);
    recColumn1.setPreferredWidth(150);
    recColumn2.setPreferredWidth(150);
    recColumn3.setPreferredWidth(300);
    recColumn4.setPreferredWidth(50);
    recTable.repaint();

    // Set up indirect-function table.
    if (indirectFunc.size() > 0) {
      objects = indirectFunc.values().toArray();
      num = objects.length;
      for (int i = 0; i < num; i++) {
        funcData = (FunctionData)objects[i];

        if ( (funcData.isPending() == true)
            && (funcData.isModified() == false) ) {
          statusIcon = pendingIcon;
        }
        else {
          statusIcon = solvedIcon;
        }

        ((PendingTableModel)indirectTableModel).add(
            statusIcon,
            funcData.getFunctionName(),
            funcData.getLabelName(),
            funcData.getSourceFile(),
            funcData.getLineNo());
      }
    }
    // Same column setup as the unknown table.
    indirectTable.setModel(indirectTableModel);
    DefaultTableColumnModel indirectColumnModel
        = (DefaultTableColumnModel)indirectTable.getColumnModel();

    // Collect columns to change features.
    TableColumn indirectColumn0 = indirectColumnModel.getColumn(0);
    TableColumn indirectColumn1 = indirectColumnModel.getColumn(1);
    TableColumn indirectColumn2 = indirectColumnModel.getColumn(2);
    TableColumn indirectColumn3 = indirectColumnModel.getColumn(3);
    TableColumn indirectColumn4 = indirectColumnModel.getColumn(4);

    indirectColumn0.setCellRenderer(new ResolvedCellRenderer(this));

    indirectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    indirectTable.setShowVerticalLines(false);
    indirectTable.setBounds(0,0,740,0);


    // Set the each column's width.
    indirectColumn0.setPreferredWidth(20);
    indirectColumn1.setPreferredWidth(150);
    indirectColumn2.setPreferredWidth(150);
    indirectColumn3.setPreferredWidth(300);
    indirectColumn4.setPreferredWidth(50);
    indirectTable.repaint();
  } // end of makeFunctionData()

  /**
   * When the table is selected, write the function label names to
   * the function info area.
   * @param tFuncTable  JTable object of targeted table.
   * @return  FunctionData object of the selected row, or the current
   *          function if no row has been selected.
   */
  private FunctionData displayFuncData(JTable tFuncTable) {
    // Check if any row has been selected.
    int row = tFuncTable.getSelectedRow();
    // With no row selected, the current function stays as it was.
    if (row < 0) {
      return currentFuncData;
    }

    // Write the information
    PendingTableModel ptm = (PendingTableModel)tFuncTable.getModel();
    String funcName = (String)ptm.getValueAt(row, 1);
    String labelName = (String)ptm.getValueAt(row, 2);
    String sourceFile = (String)ptm.getValueAt(row, 3);

    String lineNo = (String)ptm.getValueAt(row, 4);
    int realLineNo;
    if (lineNo.equals("")) {
      realLineNo = 0;
    }
    else {
      realLineNo = Integer.parseInt(lineNo);
    }
    FunctionData copiedData = functionTable.getFunctionData(funcName,
                                                            labelName,
                                                            sourceFile,
                                                            realLineNo);
    // Write the information for the user to understand what label the
    // function has.
    writeLabelsOfFunc(copiedData);

    return copiedData;
  }

  /**
   * Reflect from the inputted size to object, then order applying stack size
   * to the informations of the node.
   * This method has to order applying stack sizes before the function
   * expressed on the target node selecting the other nodes.
   */
  private void setEnteredStkSize() {
    // Writes the size shown in sizeText into currentFuncData. This must run before currentFuncData
    // changes, so every handler that switches function, saves or recalculates calls it first.
    int newStkSize;

    // If the size is not editable, this method will be stopped.
    if (sizeText.isEditable() == false) {
      // Only unknown and recursive functions make sizeText editable, so no other type is changed
      // here.
      return;
    }

    if (currentFuncData == null) {
      return;
    }

    // Check the inputted stack size.
    try {
      String enteredSize = sizeText.getText();
      // An empty field counts as size 0.
      if ( (enteredSize.equals(STRING_NOTHING))
          || (enteredSize == null) ) {
        newStkSize = 0;
      }
      else {
        newStkSize = Integer.parseInt(enteredSize);
      }
    } catch (NumberFormatException e) {
      // For input that is not a number, the dialog shows and the function keeps its size.
      errorMessageDialog.show(errorMessageDialog.INVALID_STACK_SIZE);
      return;
    }

    // If the inputted stack size equals to current one, in this status
    // information will not be updated.
    if (currentFuncData.getStackSize() == newStkSize) {
      // An unchanged size neither marks the function nor adds it to a map.
      return;
    }

    currentFuncData.specifyStackSize(newStkSize);

    // Store the changed information to the global variables.
    char cType = currentFuncData.getFunctionType();
    // The maps are keyed by the object itself, so storing it again leaves one entry. They feed the
    // next stack command run and the project file.
    if (cType == FunctionData.TYPE_OF_FUNCTION_UNKNOWN) {
      unknownFunc.put(currentFuncData, currentFuncData);
    }
    else if (cType == FunctionData.TYPE_OF_FUNCTION_RECURSIVE) {
      recursiveFunc.put(currentFuncData, currentFuncData);
    }
  }

  //============================
  //
  // @description: This method is a save menu of the bar menu and will be
  //   called, when the saving button was pushed.
  //
  //============================
  void saveItem_actionPerformed(java.awt.event.ActionEvent event) {
    // The pending edit is applied before the settings are written.
    setEnteredStkSize();
    saveUserSettings();
  }

  /**
   * Asks for a target until the user picks a new file, confirms overwriting or cancels.
   */
  private void saveUserSettings() {
    // For file save dialog
    JFileChooser fileSave = null;

    File file = null;
    do {  // Check if the specified file exists.
      fileSave = new JFileChooser();
      // The chooser's default filter is removed, so only the project filter is offered.
      fileSave.removeChoosableFileFilter(fileSave.getFileFilter());
      fileSave.setFileFilter(
          new StkFileFilter(
              this, "stj", "Stack Project File(*.stj)"));
      // Each round starts again from the last saved path.
      fileSave.setSelectedFile(stkProjFilePath);

      // Display and wait for user selection.
      if (fileSave.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) {
        return;
      }

      file = fileSave.getSelectedFile();

      if (file == null) {
        // If the user did not specify a file, it will compel the function
        // returned.
        return;
      }

      // Append extension if the file has not the same extension.
      String fileStr = file.getName();
      // The extension is appended before the existence check; "prog" becomes "prog.stj", and that
      // name is checked.
      if (fileStr.endsWith(EXTENTION_OF_STACK_PROJECT) == false) {
        file = new File(file.getAbsolutePath()
                        + EXTENTION_OF_STACK_PROJECT);
      }

      if (file.exists() != true) {
        break;
      }

      String[] message = new String[2];
      message[0] = " Stk Viewer: The file is already exist.";
      message[1] = "Do you really overwrite?";
      if (JOptionPane.showConfirmDialog(
              this,
              message,
              "Confirmation",
              JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        break;
      }
    } while (true);
    // The default path changes here, before writing, even if the write then fails.
    stkProjFilePath = file;

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      // Everything goes into one stream, so an object referenced from several of these fields is
      // restored as one shared instance. openUserSettings reads them back in this same order.
      ObjectOutputStream oos
          = new ObjectOutputStream(new BufferedOutputStream(fos));

      // Store all of FunctionData objects to the tables.
      oos.writeObject(functionTable);
      oos.writeObject(unknownFunc);
      oos.writeObject(recursiveFunc);
      oos.writeObject(indirectFunc);
      oos.writeObject(loadModule);
      oos.writeObject(workingDir);
      oos.writeObject(projectName);
      oos.close();
    } catch (InvalidClassException ie) {
      errorMessageDialog.show(errorMessageDialog.INVALID_FILE_SPECIFICATION);
    } catch (NotSerializableException ne) {
      errorMessageDialog.show(errorMessageDialog.INVALID_FILE_SPECIFICATION);
    } catch (IOException ioe) {
      errorMessageDialog.show(errorMessageDialog.INVALID_FILE_SPECIFICATION);
    } catch (Exception e) {
      errorMessageDialog.show(errorMessageDialog.INVALID_FILE_SPECIFICATION);
    } finally {
      // Release the file even if writing failed.
      try {
        // fos is also closed here after oos.close above; a second close has no effect.
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) { }
    }
  }

  //============================
  //
  // @description: This method is an open menu of the bar menu and will be
  //   called, when the load button was pushed.
  //
  //============================
  void openItem_actionPerformed(java.awt.event.ActionEvent event) {
    openUserSettings();
  }

  void openButton_actionPerformed(java.awt.event.ActionEvent event) {
    openUserSettings();
  }

  /**
   * A ".stj" file restores saved settings and recalculates. Any other file is taken as a load
   * module and processed from scratch.
   */
  private void openUserSettings() {
    JFileChooser fileOpen = new JFileChooser();

    // Restoration flag based on success loading file.
    // true        : Done loading file.
    // false       : Could not load file.
    boolean loadFlag = false;
    fileOpen.removeChoosableFileFilter(fileOpen.getFileFilter());
    fileOpen.setFileFilter(
        new StkFileFilter(this, "stj", "Stack Project File(*.stj)"));
    fileOpen.addChoosableFileFilter(
        new StkFileFilter(this, "x*", "Absolute Module File(*.x*)"));
    // Starts in the current directory when no module is loaded yet.
    if (loadModule == null) {
      fileOpen.setSelectedFile(
          new File(System.getProperty("user.dir")));
    }
    else {
      fileOpen.setSelectedFile(new File(loadModule));
    }
    int status = fileOpen.showOpenDialog(this);
    if (status == JFileChooser.CANCEL_OPTION) {
      return;
    }

    File file = fileOpen.getSelectedFile();
    if (file == null) {
      // If the user did not specify a file, it will compel the function
      // returned.
      return;
    }

    // Check if the extension of the file is ".stj" or not.
    String fileName = file.getName();
    String filePath = file.getAbsolutePath();
    // An exact, case-sensitive test for ".stj".
    if (fileName.endsWith(EXTENTION_OF_STACK_PROJECT)) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
        // The objects must be read in exactly the order saveUserSettings writes them.
        ObjectInputStream ois
            = new ObjectInputStream(new BufferedInputStream(fis)) {
              // Every class named in the stream is checked before it is loaded. Anything outside
              // isProjectFileClass stops reading with InvalidClassException, which the catch below
              // reports.
              protected Class resolveClass(ObjectStreamClass desc)
                  throws IOException, ClassNotFoundException {
                if (!isProjectFileClass(desc.getName())) {
                  throw new InvalidClassException(
                      desc.getName(), "Unexpected class in project file");
                }
                return super.resolveClass(desc);
              }
            };

        // Restore all of FunctionData objects to the tables.
        functionTable = (FunctionTable)ois.readObject();
        unknownFunc = (HashMap)ois.readObject();
        recursiveFunc = (HashMap)ois.readObject();
        indirectFunc = (HashMap)ois.readObject();
        loadModule = (String)ois.readObject();
        workingDir = (String)ois.readObject();
        projectName = (String)ois.readObject();

        ois.close();
        loadFlag = true;
      } catch (Exception e) {
        errorMessageDialog.show(errorMessageDialog.INVALID_FILE_SPECIFICATION);
        loadFlag = false;
        return;
      } finally {
        // Release the file even if reading failed.
        try {
          if (fis != null) {
            fis.close();
          }
        } catch (IOException e) { }
      }

      // Reflect these objects to GUI.
      if (loadFlag == true) {
        // Recomputes with the restored settings; loadModule, workingDir and projectName now come
        // from the file.
        invokeStkCmd();
      }
    }
    // Open "x" or other files.
    else {
      // if the selected file does not exist, it will display a dialog.
      if (file.exists() == false) {
        errorMessageDialog.show(errorMessageDialog.FILE_NOT_FOUND, fileName);
        return;
      }
      // The module's folder becomes the working directory, and its name without the last extension
      // the project name; "prog.x" gives "prog". A name without a dot makes substring throw.
      // reloadStkData then discards all user settings.
      loadModule = filePath;

      // Set the path of the selected file as working directory.
      workingDir = loadModule.substring(
                            0, loadModule.lastIndexOf(File.separator));

      // Eliminate the other parts of the text except file name
      // from the selected file.
      projectName = fileName.substring(
                            0, fileName.lastIndexOf("."));

      // Reflect these objects to GUI.
      reloadStkData();
    }
  }

  /**
   * Return true if the class may appear in a stack project file, that is
   * a class of this tool's package or of java.lang or java.util.
   */
  private static boolean isProjectFileClass(String className) {
    // Array descriptors are reduced to their element type first; "[[Ljava.lang.String;" becomes
    // "java.lang.String". The package must match exactly, so subpackages such as
    // java.util.concurrent are rejected, and so are classes in the default package.
    String name = className;
    if (name.startsWith("[")) {
      while (name.startsWith("[")) {
        name = name.substring(1);
      }
      // A single letter left after the brackets is a primitive element type, as in "[I", and is
      // accepted.
      if (name.length() == 1) {
        return true;
      }
      if (name.startsWith("L") && name.endsWith(";")) {
        name = name.substring(1, name.length() - 1);
      }
    }
    int dot = name.lastIndexOf('.');
    String pkg = (dot < 0) ? "" : name.substring(0, dot);
    String own = StkViewer.class.getName();
    int ownDot = own.lastIndexOf('.');
    String ownPkg = (ownDot < 0) ? "" : own.substring(0, ownDot);
    return pkg.equals(ownPkg) || pkg.equals("java.lang")
        || pkg.equals("java.util");
  }

  //============================
  //
  // @description: This method is a paste menu of the bar menu and will be
  //   called, when the paste button was pushed.
  //
  //============================
  void pasteButton_actionPerformed(java.awt.event.ActionEvent event) {
    sizeText.requestFocus();
    sizeText.paste();
  }

  void pasteItem_actionPerformed(java.awt.event.ActionEvent event) {
    sizeText.paste();
  }

  void recTable_mouseClicked(java.awt.event.MouseEvent event) {
    // Cancel the selected indicator
    functionTree.removeSelectionPath(functionTree.getSelectionPath());
    // Determine the entered stk size if any.
    setEnteredStkSize();

    // Write the information for the user to understand what label the
    // function has.
    currentFuncData = displayFuncData(recTable);
  }

  /**
   * Reload project informations in a specified "*.x*" file and
   * a specified "*.stk" file.
   */
  private void reloadStkData() {
    // Execute the stack command to make a stack-info file for the absolute file.
    stkCommand = new StkDataExchange();
    // Starts over from the load module: user settings are discarded, a new FunctionTable is built
    // and the save path is reset. The command starts first, so the resets below overlap with its
    // run.
    stkCommand.setLoadModFile(projectName,
                              loadModule,
                              workingDir);
    stkCommand.setFunctionData(null, null, null);
    stkCommand.start();

    // Reset all of the hash maps which store functions.
    unknownFunc = new HashMap();
    recursiveFunc = new HashMap();
    indirectFunc = new HashMap();

    // Initialize the Tabs.
    currentFuncData = null;
    unknownTableModel = new PendingTableModel(this);
    recTableModel = new PendingTableModel(this);
    indirectTableModel = new PendingTableModel(this);

    // Clear all of the label on the GUI screen.
    writeLabelsOfFunc(null);
    // Cleared so that makeFunctionData builds a new FunctionTable.
    calcFlag = false;                    // Clear the calculating flag

    // Set default save-file-path.
    stkProjFilePath
        = new File (
            workingDir + fileSeparator + projectName
            + EXTENTION_OF_STACK_PROJECT);

    try {
      stkCommand.join();
    } catch (InterruptedException e) {
      // It does nothing.
    }

    boolean stkDataSettingResult = true;
    if (stkCommand.isNormalEnd() == false) {
      errorMessageDialog.show(errorMessageDialog.STK_UTILITY_FAILED, stkCommand.getErrout());
      stkDataSettingResult = false;
    }


    // Reconstruct the tree.
    makeFunctionData(stkDataSettingResult);

  } // end of reloadStkData()

  //============================
  //
  // @description: This method is a reset button of the bar menu and
  //   will be called, when the reset button was pushed.
  //
  //============================
  void resetButton_actionPerformed(java.awt.event.ActionEvent event){
    // Without a load module there is nothing to run again.
    if (loadModule != null) {
      reloadStkData();
    }
  }

  void resetItem_actionPerformed(java.awt.event.ActionEvent event){
    if (loadModule != null) {
      reloadStkData();
    }
  }

  void saveButton_actionPerformed(java.awt.event.ActionEvent event) {
    setEnteredStkSize();
    saveUserSettings();
  }

  void selectFilesButton_actionPerformed(java.awt.event.ActionEvent event){
    try {
      Dialog SelectFunctionBox = new SelectFunctionDialog(this);
      SelectFunctionBox.setModal(true);
      SelectFunctionBox.show();
    } catch (Exception e) {}
  }

  //============================
  //
  // @description: This method is an calculation button of the bar menu
  //   and will be called, when the calculation button was pushed.
  //
  //============================
  void calcButton_actionPerformed(java.awt.event.ActionEvent event) {
    // The entered size is applied even when no module is loaded.
    setEnteredStkSize();   // Determine the entered stk size, if any, firstly.

    // Begin calculation.
    if (loadModule != null) {
      invokeStkCmd();
    }
  }

  void calcItem_actionPerformed(java.awt.event.ActionEvent event){
    setEnteredStkSize();   // Save an entered stack size if any.

    // Begin calculation
    if (loadModule != null) {
      invokeStkCmd();
    }
  }

  void unknownTable_mouseClicked(java.awt.event.MouseEvent event) {
    // Cancel the selected indicator.
    functionTree.removeSelectionPath(functionTree.getSelectionPath());

    // Determine the entered stk size, if any.
    setEnteredStkSize();

    // Write the information for the user to understand what label the
    // function has.
    currentFuncData = displayFuncData(unknownTable);
  }

  /**
   * Write the function labels to the label area.
   *
   * @param tData    FunctionData object or null.
   */
  private void writeLabelsOfFunc(FunctionData tData) {
    if (tData == null) {
      functionNameLabel.setText(STRING_NOTHING);
      filePathLabel.setText(STRING_NOTHING);
      typeLabel.setText(STRING_NOTHING);
      sizeText.setText(STRING_NOTHING);
      sizeText.setEditable(false);
      taskMessageLabel.setText(STRING_NOTHING);
      cutButton.setEnabled(false);
      cutItem.setEnabled(false);
      pasteButton.setEnabled(false);
      pasteItem.setEnabled(false);
      selectFilesButton.setEnabled(false);
    }
    else{
      functionNameLabel.setText(tData.getFunctionName());
      filePathLabel.setText(tData.getSourceFile());
      char cType = tData.getFunctionType();
      sizeText.setText(Integer.toString((tData.getStackSize())));
      taskMessageLabel.setText(tData.taskNotice);
      if (cType == FunctionData.TYPE_OF_FUNCTION_NORMAL) {
        typeLabel.setText("Normal");
        sizeText.setEditable(false);
        cutButton.setEnabled(false);
        cutItem.setEnabled(false);
        pasteButton.setEnabled(false);
        pasteItem.setEnabled(false);
        selectFilesButton.setEnabled(false);
      }
      else if (cType == FunctionData.TYPE_OF_FUNCTION_UNKNOWN) {
        typeLabel.setText("Unknown");
        sizeText.setEditable(true);
        cutButton.setEnabled(true);
        cutItem.setEnabled(true);
        pasteButton.setEnabled(true);
        pasteItem.setEnabled(true);
        selectFilesButton.setEnabled(false);
      }
      else if (cType == FunctionData.TYPE_OF_FUNCTION_RECURSIVE) {
        typeLabel.setText("Recursive");
        sizeText.setEditable(true);
        cutButton.setEnabled(true);
        cutItem.setEnabled(true);
        pasteButton.setEnabled(true);
        pasteItem.setEnabled(true);
        selectFilesButton.setEnabled(false);
      }
      else if (cType == FunctionData.TYPE_OF_FUNCTION_INDIRECT) {
        typeLabel.setText("Indirect");
        sizeText.setEditable(false);
        cutButton.setEnabled(false);
        cutItem.setEnabled(false);
        pasteButton.setEnabled(false);
        pasteItem.setEnabled(false);
        selectFilesButton.setEnabled(true);
      }
    } // end of else
  }

  /** Clears the stack-infos, if it occurs critical problems. */
  private void clearStkData() {
    // With stkCommand null, makeFunctionData at the end shows only the "Not Specified." root and
    // reads nothing. loadModule is not cleared.
    stkCommand = null;

    // Reset all hash tables which stores functions data.
    unknownFunc   = new HashMap();
    recursiveFunc = new HashMap();
    indirectFunc  = new HashMap();

    // Clear label objects.
    currentFuncData = null;
    unknownTableModel = new PendingTableModel(this);
    recTableModel = new PendingTableModel(this);
    indirectTableModel = new PendingTableModel(this);
    functionNameLabel.setText(STRING_NOTHING);
    sizeText.setText(STRING_NOTHING);
    filePathLabel.setText(STRING_NOTHING);
    typeLabel.setText(STRING_NOTHING);
    taskMessageLabel.setText(STRING_NOTHING);

    // Clear the project settings.
    workingDir = null;
    projectName = null;
    stkProjFilePath = null;

    // Clear some flag properties used by tool.
    calcFlag = false;

    System.gc();

    // Initialize the function tree on the GUI.
    makeFunctionData(false);
  }

  /**
   * File filter for the stack project file or the absolute module file.
   */
  static class StkFileFilter extends FileFilter {
    private final StkViewer viewer;
    String extension = null;
    String description = null;

    /** True if the filter accepts "*.x*" files */
    boolean xFileFlag = false;

    /**
     * An extension starting with "x" switches accept to the module test.
     */
    StkFileFilter(StkViewer viewer, String extension, String description) {
      this.viewer = viewer;
      this.extension = extension;
      if (extension.startsWith("x")) {
        xFileFlag = true;
      }
      this.description = description;
    }

    /**
     * Directories always pass so the user can navigate. Names are lowercased first. The module
     * filter takes any name containing ".x", such as "prog.x" or "a.xyz.c". The project filter
     * takes names ending with the extension, so "FOO.STJ" is shown too.
     */
    public boolean accept(File file) {
      if (file.isDirectory()) {
        return true;
      }
      String fileName = file.getName().toLowerCase();
      if (xFileFlag) {
        if (fileName.lastIndexOf(".x") != -1) {
          return true;
        }
      }
      else if (fileName.endsWith(extension)) {
        return true;
      }
      return false;
    }

    public String getDescription() {
      return description;
    }
  }

  /**
   * Renderer of the function tree.
   */
  private static class FunctionTreeCellRenderer
      extends JLabel implements TreeCellRenderer {
    private final StkViewer viewer;

    FunctionTreeCellRenderer(StkViewer viewer) {
      this.viewer = viewer;
    }

    /**
     * One label paints every node, so opacity and background are set on each call. Focus (cyan)
     * wins over selection (light gray), and a node that is neither is drawn transparent.
     */
    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {
      if (selected) {
        setOpaque(true);
        setBackground(Color.lightGray);
      }
      if (hasFocus) {
        setOpaque(true);
        setBackground(Color.cyan);
      }
      else if (!selected) {
        setOpaque(false);
      }

      // Every node is a DefaultMutableTreeNode built in makeFunctionData. Strings are title nodes;
      // everything else is a FunctionData.
      Object userObject = ((DefaultMutableTreeNode)value).getUserObject();

      // Title nodes such as the project or pragma names.
      if (userObject instanceof String) {
        setIcon(viewer.titleIcon);
        setText(userObject.toString());
        return this;
      }

      FunctionData funcData = (FunctionData)userObject;
      // Same icon rule as in the tables.
      if ( (funcData.isPending() == true)
          && (funcData.isModified() == false) ) {
        setIcon(viewer.pendingIcon);
      }
      else {
        setIcon(viewer.solvedIcon);
      }
      setText(funcData.getFunctionName() + " (" + funcData.getLabelName()
              + ") " + " [" + funcData.getSourceFile() + "] : "
              + Integer.toString(funcData.getStackSize()) + " bytes");
      return this;
    }
  }

  /**
   * Renderer of the table.
   * It controls showing pending mark and so on.
   */
  static class ResolvedCellRenderer
      extends DefaultTableCellRenderer {
    private final StkViewer viewer;
    ResolvedCellRenderer(StkViewer viewer) {
      this.viewer = viewer;
    }

    /**
     * Return this renderer showing the icon of the cell.
     */
    public Component getTableCellRendererComponent(
        JTable table,
        Object obj,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {
      // Used only for column 0, whose values are DrawIcon objects.
      setIcon((DrawIcon)obj);
      setForeground(Color.lightGray);

      return this;
    }
  }

  /**
   * Class for drawing an original icon colored if created.
   */
  private class DrawIcon implements Icon {
    private final static int width = 10;
    private final static int height = 10;
    private Color color = Color.red;

    public DrawIcon(Color c) {
      color = c;
    }

    public int getIconHeight(){
      return height;
    }

    public int getIconWidth(){
      return width;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(color);
      // The shape follows the color: the blue title icon is a square, all others are circles.
      if (color.equals(Color.blue)) {
        g.fillRect(x, y, width, height);
      }
      else {
        g.fillOval(x, y, width, height);
      }
    }
  }

  /**
   * Table model for the pending functions.
   */
  private static class PendingTableModel extends AbstractTableModel {
    private final StkViewer viewer;

    /** Rows of the table, each one is an Object[5] */
    Vector functionTableData;

    /** Keys of the rows already added */
    HashMap nameMap;

    /**
     * Rows are Object[5] in header order: icon, function name, label, source file, and line number
     * as text.
     */
    PendingTableModel(StkViewer viewer) {
      this.viewer = viewer;
      functionTableData = new Vector();
      nameMap = new HashMap();
    }

    public void add(DrawIcon icon, String funcName, String labelName,
                    String sourceFile, int lineNo) {
      String lineNoStr;
      if (lineNo == 0) {
        lineNoStr = "";
      }
      else {
        lineNoStr = Integer.toString(lineNo);
      }

      // Skip the function already added.
      String key = funcName + labelName + sourceFile + lineNoStr;
      // A row is added once per concatenated key, and the first add keeps its icon. Each key is
      // stored as its own value, so containsValue finds it.
      if (nameMap.containsValue(key)) {
        return;
      }

      Object[] rowData = new Object[5];
      rowData[0] = icon;
      rowData[1] = funcName;
      rowData[2] = labelName;
      rowData[3] = sourceFile;
      rowData[4] = lineNoStr;
      functionTableData.add(rowData);
      nameMap.put(key, key);
    }

    public Class getColumnClass(int column) {
      return getValueAt(0, column).getClass();
    }

    public int getColumnCount() {
      return viewer.headerNames.length;
    }

    public String getColumnName(int column) {
      return viewer.headerNames[column];
    }

    public int getRowCount() {
      return functionTableData.size();
    }

    public Object getValueAt(int row, int column) {
      return ((Object[])functionTableData.get(row))[column];
    }

    public void setValueAt(Object value, int row, int column) {
      if (row < getRowCount()) {
        Object[] rowData = (Object[])functionTableData.get(row);
        rowData[column] = value;
        functionTableData.set(row, rowData);
      }
      else {
        // A row index at or past the end appends one row at the end, not at that index, with only
        // the given column set and the others null.
        Object[] rowData = new Object[5];
        rowData[column] = value;
        functionTableData.add(rowData);
      }
    }
  }
}
