/*
 * Exercises StkViewer end to end on the Swing event thread. Each test loads the module text in
 * MODULE through the stk program on the PATH. It then presses the viewer's own buttons and menu
 * items through Dialogs.run and checks the tree, the detail labels, the three tables and the icon
 * colours. The viewer's static projectName, workingDir and loadModule are shared across tests, so
 * they are cleared before each test, and every frame is disposed after it. The helpers find tree
 * nodes by function name, so they need a viewer whose tree has been built.
 */
package jp.co.melvitix.tool.stkviewer;

import static jp.co.melvitix.tool.stkviewer.Dialogs.choose;
import static jp.co.melvitix.tool.stkviewer.Dialogs.click;
import static jp.co.melvitix.tool.stkviewer.Dialogs.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the viewer, each through its own controls, with the `stk`
 * stand-in of stubs/ on the PATH.
 */
public class StkViewerTest {

    static final String MODULE =
          "main,_main,main.c,t.x30,G,10,16,0,init dispatch fact read_sensor\n"
        + "init,_init,init.c,t.x30,G,5,8,0,\n"
        + "dispatch,_dispatch,dispatch.c,t.x30,G,20,12,0,*\n"
        + "on_start,_on_start,handlers.c,t.x30,G,8,24,0,init\n"
        + "fact,_fact,math.c,t.x30,S,12,10,0,fact\n"
        + "read_sensor,_read_sensor,sensor.c,t.x30,G,40,,0,\n"
        + "timer_isr,_timer_isr,isr.c,t.x30,G,15,20,131072,read_sensor\n"
        + "worker_task,_worker_task,task.c,t.x30,G,22,32,4194304,dispatch\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File module;
    StkViewer viewer;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a viewer, so a value left by an earlier test would change which
        // module the next viewer loads.
        StkViewer.projectName = null;
        StkViewer.workingDir = null;
        StkViewer.loadModule = null;
        // The name t.x30 gives the project name t that the tree's root shows.
        module = write("t.x30", MODULE);
    }

    @After
    public void tearDown() throws Exception {
        // Frame.getFrames also finds frames left by a failing test, and each one is disposed on
        // the event thread.
        for (Frame frame : Frame.getFrames()) {
            run(frame::dispose);
        }
    }

    File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Starts the viewer as main() does after reading -x. */
    void start(File moduleFile) throws Exception {
        // Construction alone runs stk on loadModule, as stkFailureShowsUtilityMessage shows, so
        // loadModule is set before the constructor.
        StkViewer.loadModule = moduleFile.getPath();
        run(() -> {
            viewer = new StkViewer();
            viewer.setVisible(true);
        });
    }

    DefaultMutableTreeNode node(String name) {
        // Preorder walk, so a function shown under several callers is found at its first place; a
        // name not in the tree gives null, and func then throws NullPointerException.
        Enumeration e = ((DefaultMutableTreeNode) viewer.functionTree.getModel().getRoot()).preorderEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            Object o = n.getUserObject();
            if (o instanceof FunctionData && ((FunctionData) o).getFunctionName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    FunctionData func(String name) {
        return (FunctionData) node(name).getUserObject();
    }

    int size(String name) {
        return func(name).getStackSize();
    }

    void select(String name) throws Exception {
        // setSelectionPath notifies the tree's selection listeners as a user's click would.
        run(() -> viewer.functionTree.setSelectionPath(new TreePath(node(name).getPath())));
    }

    void clickRow(JTable table, int row) throws Exception {
        run(() -> {
            table.setRowSelectionInterval(row, row);
            // The row is selected first and then a single click at (5,5) is dispatched, so a
            // listener that reads the selected row on a click sees this row.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
    }

    void type(String text) throws Exception {
        // Only sets the text; the size takes effect when a later action such as calc reads it.
        run(() -> viewer.sizeText.setText(text));
    }

    String shown() {
        // Joins the name, file, type and size, the editable flag of the size field and the task
        // message with |, so one assertion covers the whole detail pane.
        return viewer.functionNameLabel.getText() + "|" + viewer.filePathLabel.getText() + "|"
            + viewer.typeLabel.getText() + "|" + viewer.sizeText.getText() + "|" + viewer.sizeText.isEditable()
            + "|" + viewer.taskMessageLabel.getText();
    }

    String rows(JTable table) {
        String all = "";
        for (int row = 0; row < table.getRowCount(); row++) {
            // Only columns 1 and 4 are read; an empty cell shows as nothing between the comma and
            // the semicolon, as for read_sensor.
            all += table.getValueAt(row, 1) + "," + table.getValueAt(row, 4) + ";";
        }
        return all;
    }

    /** The colour of the tree icon of that function, from the renderer that the tree paints with. */
    Color iconColor(String name) throws Exception {
        Color[] color = new Color[1];
        run(() -> {
            // Rendered unselected, as a leaf without focus, so the colour follows the function's
            // state rather than the selection.
            JLabel label = (JLabel) viewer.functionTree.getCellRenderer().getTreeCellRendererComponent(
                viewer.functionTree, node(name), false, false, true, 0, false);
            Icon icon = label.getIcon();
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
            icon.paintIcon(label, image.getGraphics(), 0, 0);
            // The icon is painted into an RGB image and pixel (5,5) is sampled, so the icon must
            // be at least 6 pixels in each direction.
            color[0] = new Color(image.getRGB(5, 5));
        });
        return color[0];
    }

    /** True while this process holds the file open. */
    static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd is a symbolic link to a file this process holds open. It is
        // compared with the canonical path, so a file reached through a link, such as full.stj to
        // /dev/full, is matched by its target.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (Files.isSymbolicLink(fd.toPath())
                    && Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startWithModuleShowsTreeSizesAndTables() throws Exception {
        // Started through main with -x, as from the command line; main returns no viewer, so the
        // viewer is then picked from the showing frames.
        run(() -> StkViewer.main(new String[] {"-x", module.getPath()}));
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof StkViewer && frame.isShowing()) {
                viewer = (StkViewer) frame;
            }
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) viewer.functionTree.getModel().getRoot();
        assertEquals("t (" + folder.getRoot().getPath() + ")", root.getUserObject());
        assertEquals("Normal Functions", root.getChildAt(0).toString());
        assertEquals("INTERRUPT", root.getChildAt(1).toString());
        assertEquals(FunctionData.TASK, root.getChildAt(2).toString());
        // A frame of 16 plus dispatch's 12, the largest callee; fact and read_sensor have no size
        // yet and add nothing.
        assertEquals(28, size("main"));
        assertEquals(44, size("worker_task"));
        // A node's text carries the function name after its first #.
        assertEquals("timer_isr", ((DefaultMutableTreeNode) root.getChildAt(1).getChildAt(0)).getUserObject().toString().split("#")[1]);
        assertEquals("read_sensor", node("timer_isr").getChildAt(0).toString().split("#")[1]);
        // The first function is selected on start; main is Normal, so the size field is read-only.
        assertEquals(node("main"), viewer.functionTree.getSelectionPath().getLastPathComponent());
        assertEquals("main|main.c|Normal|28|false|", shown());
        // read_sensor's empty frame makes it the only unknown, fact calling itself makes it the
        // only recursive one, and dispatch's * callee makes it the only indirect one.
        assertEquals("read_sensor,;", rows(viewer.unknownTable));
        assertEquals("fact,;", rows(viewer.recTable));
        assertEquals("dispatch,20;", rows(viewer.indirectTable));
        // Red marks a function whose size must still be given, green one that needs nothing.
        assertEquals(Color.red, iconColor("read_sensor"));
        assertEquals(Color.green, iconColor("main"));

        // a module named without its directory is taken from the current one
        File plain = new File(System.getProperty("user.dir"), "plainname.x30");
        // The copy goes into the working directory and the viewer gets a bare name, so the root
        // shows the directory the viewer resolved.
        Files.copy(module.toPath(), plain.toPath());
        try {
            // Cleared as in setUp, so the second start has only the bare name to go on.
            StkViewer.projectName = null;
            StkViewer.workingDir = null;
            start(new File(plain.getName()));
            assertEquals("plainname (" + plain.getParent() + ")", viewer.functionTree.getModel().getRoot().toString());
            assertEquals(28, size("main"));
        } finally {
            // The viewer writes .stc and .stk files beside the module, so all three are removed
            // from the working directory even when an assertion fails.
            for (String end : new String[] {".x30", ".stc", ".stk"}) {
                new File(plain.getParent(), "plainname" + end).delete();
            }
        }
    }

    @Test
    public void startWithoutModuleSaysNotSpecified() throws Exception {
        // loadModule is null, so no stk run happens, and since no answers are given, any dialog
        // would fail the run.
        run(() -> viewer = new StkViewer());
        assertEquals("Not Specified.", viewer.functionTree.getModel().getRoot().toString());
        assertEquals(0, viewer.functionTree.getModel().getChildCount(viewer.functionTree.getModel().getRoot()));
    }

    @Test
    public void openModuleMakesNewTreeAndMissingFileIsNotFound() throws Exception {
        run(() -> viewer = new StkViewer());
        File other = write("other.x30", "solo,_solo,solo.c,other.x30,G,1,4,0,\n");
        // Opening an .x30 file replaces the whole tree with the new module's tree.
        run(() -> viewer.openButton.doClick(), choose(other));
        assertEquals("other (" + folder.getRoot().getPath() + ")", viewer.functionTree.getModel().getRoot().toString());
        assertEquals(4, size("solo"));
        // Two dialogs come in order: the chooser, whose text is texts 0, and then the message,
        // texts 1.
        List<String> texts = run(() -> viewer.openItem.doClick(),
                                 choose(new File(folder.getRoot(), "missing.x30")), click("OK"));
        assertTrue(texts.get(1), texts.get(1).contains("missing.x30 is not found."));
        // The failed open keeps the module that was loaded.
        assertEquals(4, size("solo"));
    }

    @Test
    public void saveWritesStjAndAsksBeforeOverwriting() throws Exception {
        start(module);
        File stj = new File(folder.getRoot(), "settings.stj");
        // A name without an extension is saved with .stj added, and a new file needs only the
        // chooser.
        List<String> texts = run(() -> viewer.saveButton.doClick(), choose(new File(folder.getRoot(), "settings")));
        assertEquals(1, texts.size());
        assertTrue(stj.length() > 0);
        // An existing file brings a second dialog before anything is written.
        texts = run(() -> viewer.saveItem.doClick(), choose(stj), click("OK"));
        assertTrue(texts.get(1), texts.get(1).contains("The file is already exist."));
        // An unwritable path in a missing directory ends in a message rather than an exception.
        texts = run(() -> viewer.saveButton.doClick(), choose(new File(folder.getRoot(), "missing/s.stj")), click("OK"));
        assertTrue(texts.get(1), texts.get(1).contains("File is not specified."));
        // the disk is full: the failed file is not left open
        File full = new File(folder.getRoot(), "full.stj");
        // Every write to /dev/full fails for lack of space. The link already exists, so three
        // dialogs come in turn: the chooser, the overwrite question and then the error.
        Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
        texts = run(() -> viewer.saveButton.doClick(), choose(full), click("OK"), click("OK"));
        assertTrue(texts.get(2), texts.get(2).contains("File is not specified."));
        // The stream of the failed save must be closed even though writing to it threw.
        assertFalse(isOpen(full));
    }

    @Test
    public void openStjRestoresSettingsAndRecalculates() throws Exception {
        start(module);
        File stj = new File(folder.getRoot(), "t.stj");
        // read_sensor gets a size of 6 through the table, the settings are saved, and then a reset
        // makes the reopened .stj the only source of that 6.
        clickRow(viewer.unknownTable, 0);
        type("6");
        run(() -> viewer.saveButton.doClick(), choose(stj));
        run(() -> viewer.resetButton.doClick());
        // After the reset timer_isr is back to 20 + 0; reopening the settings gives 20 + 6 = 26,
        // so opening an .stj also recalculates.
        assertEquals(20, size("timer_isr"));
        run(() -> viewer.openButton.doClick(), choose(stj));
        assertEquals(6, size("read_sensor"));
        assertEquals(26, size("timer_isr"));
        assertEquals(Color.green, iconColor("read_sensor"));
    }

    @Test
    public void openStjWithForeignClassIsRefused() throws Exception {
        start(module);
        File stj = new File(folder.getRoot(), "bad.stj");
        // A valid FunctionTable is followed by a map of File objects. The viewer is expected to
        // refuse the file, close it and keep the current sizes.
        HashMap map = new HashMap();
        map.put(new File("x"), new File("x"));
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(stj));
        oos.writeObject(new FunctionTable(1));
        oos.writeObject(map);
        oos.close();
        List<String> texts = run(() -> viewer.openItem.doClick(), choose(stj), click("OK"));
        assertTrue(texts.get(1), texts.get(1).contains("File is not specified."));
        assertFalse(isOpen(stj));
        assertEquals(28, size("main"));
    }

    @Test
    public void selectInTreeShowsFunctionAndEditableSize() throws Exception {
        start(module);
        select("worker_task");
        // worker_task sits under TASK in the tree but is typed Normal here; the task message adds
        // the context note.
        assertEquals("worker_task|task.c|Normal|44|false| + Context Size", shown());
        select("read_sensor");
        // Unknown and recursive functions show size 0 in an editable field, and paste is enabled
        // for them.
        assertEquals("read_sensor|sensor.c|Unknown|0|true|", shown());
        assertTrue(viewer.pasteButton.isEnabled());
        select("fact");
        assertEquals("fact|math.c|Recursive|0|true|", shown());
        select("dispatch");
        assertEquals("dispatch|dispatch.c|Indirect|12|false|", shown());
        assertTrue(viewer.selectFilesButton.isEnabled());
        // Rendered as selected, the label is opaque.
        run(() -> assertTrue(((JLabel) viewer.functionTree.getCellRenderer().getTreeCellRendererComponent(
            viewer.functionTree, node("dispatch"), true, false, true, 0, false)).isOpaque()));
    }

    @Test
    public void clickTableRowShowsFunction() throws Exception {
        start(module);
        clickRow(viewer.unknownTable, 0);
        // Clicking a table row shows the function without selecting it in the tree.
        assertNull(viewer.functionTree.getSelectionPath());
        assertEquals("read_sensor|sensor.c|Unknown|0|true|", shown());
        clickRow(viewer.recTable, 0);
        assertEquals("fact|math.c|Recursive|0|true|", shown());
        clickRow(viewer.indirectTable, 0);
        assertEquals("dispatch|dispatch.c|Indirect|12|false|", shown());
    }

    @Test
    public void calcAddsTypedSizesToCallers() throws Exception {
        start(module);
        select("read_sensor");
        type("6");
        run(() -> viewer.calcButton.doClick());
        // 20 + 6: the typed size reaches read_sensor's caller.
        assertEquals(26, size("timer_isr"));
        assertEquals(Color.green, iconColor("read_sensor"));
        assertEquals(Color.red, iconColor("fact"));
        clickRow(viewer.recTable, 0);
        type("40");
        run(() -> viewer.calcItem.doClick());
        assertEquals(40, size("fact"));
        // With fact at 40, main becomes 16 + 40 = 56, since fact now outweighs dispatch's 12 and
        // read_sensor's 6.
        assertEquals(56, size("main"));
        assertEquals(Color.green, iconColor("fact"));
        select("read_sensor");
        type("x4");
        // x4 is not a number: calc shows one message and keeps the earlier 6.
        List<String> texts = run(() -> viewer.calcButton.doClick(), click("OK"));
        assertTrue(texts.get(0), texts.get(0).contains("Invalid Stack Size."));
        assertEquals(6, size("read_sensor"));
    }

    @Test
    public void selectFilesAddsIndirectTargets() throws Exception {
        start(module);
        select("dispatch");
        run(() -> viewer.selectFilesButton.doClick(), dialog -> {
            // The checkbox is found by its text and ticked, and OK is pressed, all within one
            // answer to one dialog.
            Dialogs.find(dialog, JCheckBox.class, "on_start").setSelected(true);
            click("OK").accept(dialog);
        });
        run(() -> viewer.calcButton.doClick());
        // on_start is 24 + 8 for init = 32, so dispatch becomes 12 + 32 = 44 and main 16 + 44 =
        // 60.
        assertEquals(44, size("dispatch"));
        assertEquals(60, size("main"));
        assertEquals("on_start", node("dispatch").getChildAt(0).toString().split("#")[1]);
        assertEquals("init", node("dispatch").getChildAt(0).getChildAt(0).toString().split("#")[1]);
        select("dispatch");
        run(() -> viewer.selectFilesButton.doClick(), dialog -> {
            // Reopening the dialog shows the earlier choice ticked; unticking the only target
            // empties the indirect list, and dispatch falls back to its own 12.
            assertTrue(Dialogs.find(dialog, JCheckBox.class, "on_start").isSelected());
            Dialogs.find(dialog, JCheckBox.class, "on_start").setSelected(false);
            click("OK").accept(dialog);
        });
        assertTrue(viewer.getIndirectFunc().isEmpty());
        run(() -> viewer.calcButton.doClick());
        assertEquals(12, size("dispatch"));
    }

    @Test
    public void resetDropsSettings() throws Exception {
        start(module);
        select("read_sensor");
        type("6");
        run(() -> viewer.calcButton.doClick());
        // Reset drops the given 6: timer_isr returns to 20 and read_sensor turns red again.
        run(() -> viewer.resetButton.doClick());
        assertEquals(20, size("timer_isr"));
        assertEquals(Color.red, iconColor("read_sensor"));
        select("read_sensor");
        type("7");
        // 7 is typed but never calculated before the reset from the menu, so it is never applied.
        select("main");
        run(() -> viewer.resetItem.doClick());
        run(() -> viewer.calcButton.doClick());
        assertEquals(20, size("timer_isr"));
    }

    @Test
    public void cutCopyPasteOnSizeField() throws Exception {
        start(module);
        select("read_sensor");
        type("123");
        run(() -> {
            // Copy takes the whole 123 before cut empties the field, so paste restores it.
            viewer.sizeText.selectAll();
            viewer.copyButton.doClick();
            viewer.cutButton.doClick();
        });
        assertEquals("", viewer.sizeText.getText());
        run(() -> viewer.pasteButton.doClick());
        assertEquals("123", viewer.sizeText.getText());
        run(() -> {
            // Cutting the first character leaves 23; copying all of it puts 23 on the clipboard;
            // pasting at caret 2 appends it, giving 2323.
            viewer.sizeText.select(0, 1);
            viewer.cutItem.doClick();
            viewer.sizeText.selectAll();
            viewer.copyItem.doClick();
            viewer.sizeText.setCaretPosition(2);
            viewer.pasteItem.doClick();
        });
        assertEquals("2323", viewer.sizeText.getText());
    }

    @Test
    public void aboutShowsVersions() throws Exception {
        start(module);
        List<String> texts = run(() -> viewer.aboutItem.doClick(), click("OK"));
        // The about box holds the viewer's own version and the version line that stk prints.
        assertTrue(texts.get(0), texts.get(0).contains("Stk Viewer V.1.00.01"));
        assertTrue(texts.get(0), texts.get(0).contains("Copyright 2000 EXAMPLE VENDOR INC."));
        assertTrue(texts.get(0), texts.get(0).contains("STK Utility stand-in V.1.00"));
        texts = run(() -> viewer.aboutButton.doClick(), click("OK"));
        assertTrue(texts.get(0), texts.get(0).contains("STK Utility stand-in V.1.00"));
    }

    @Test
    public void exitAsksAndNoKeepsWindow() throws Exception {
        start(module);
        // Answering No keeps the window; the same question comes from the menu and from closing
        // the window.
        List<String> texts = run(() -> viewer.exitItem.doClick(), click("No"));
        assertTrue(texts.get(0), texts.get(0).contains("Do you really want to exit?"));
        assertTrue(viewer.isShowing());
        texts = run(() -> viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING)), click("No"));
        assertTrue(texts.get(0), texts.get(0).contains("Do you really want to exit?"));
        assertTrue(viewer.isShowing());
    }

    /**
     * The limit bounds the whole test in case the viewer blocks while stk fills its error output.
     */
    @Test(timeout = 60000)
    public void stkFailureShowsUtilityMessage() throws Exception {
        // The module does not exist, so stk fails during construction, and the message names the
        // file.
        StkViewer.loadModule = new File(folder.getRoot(), "missing.x30").getPath();
        List<String> texts = run(() -> viewer = new StkViewer(), click("OK"));
        assertTrue(texts.get(0), texts.get(0).contains("STK Utility failed."));
        assertTrue(texts.get(0), texts.get(0).contains("missing.x30"));
        // A failed run leaves the tree empty.
        assertEquals(0, viewer.functionTree.getModel().getChildCount(viewer.functionTree.getModel().getRoot()));

        // stk writes more to its error output than the pipe holds
        StringBuilder callees = new StringBuilder();
        // 20000 callees make a line of about 129,000 characters; with sixteen as the frame the
        // line can't be parsed, and stk repeats the whole line in its error message.
        for (int i = 0; i < 20000; i++) {
            callees.append(" f").append(i);
        }
        File big = write("big.x30", "main,_main,main.c,big.x30,G,10,sixteen,0," + callees + "\n");
        texts = run(() -> viewer.openItem.doClick(), choose(big), click("OK"));
        assertTrue(texts.get(1), texts.get(1).contains("STK Utility failed."));
        assertTrue(texts.get(1), texts.get(1).contains("cannot parse"));

        // the stk beside the jar can't be run: the .stk of the last run is not shown as this run's
        run(() -> viewer.openButton.doClick(), choose(module));
        assertEquals(28, size("main"));
        File bin = folder.newFolder("bin");
        write("bin/stk", "not a program\n");
        String classPath = System.getProperty("java.class.path");
        try {
            // With java.class.path naming a jar in bin, the viewer runs bin/stk, which is a plain
            // text file and cannot be executed.
            System.setProperty("java.class.path", new File(bin, "stkviewer.jar").getPath());
            texts = run(() -> viewer.resetButton.doClick(), click("OK"));
            assertTrue(texts.get(0), texts.get(0).contains("STK Utility failed."));
            assertTrue(texts.get(0), texts.get(0).contains("Cannot run program"));
            // The tree is emptied rather than rebuilt from the t.stk left by the earlier run.
            assertEquals(0, viewer.functionTree.getModel().getChildCount(viewer.functionTree.getModel().getRoot()));

            // the .stk holds a field that is not a number: the file is not left open
            write("bin/stk", "#!/bin/sh\nstc=${1#@}\necho FUNC,main,_main,main.c,t.x30,G,0,many,0,N,1 > ${stc%.stc}.stk\n")
                .setExecutable(true);
            // The script strips the @, turns t.stc into t.stk and writes a line whose size field
            // holds many instead of a number.
            texts = run(() -> viewer.resetButton.doClick(), click("OK"));
            assertTrue(texts.get(0), texts.get(0).contains("Invalid STK File."));
            assertFalse(isOpen(new File(folder.getRoot(), "t.stk")));
        } finally {
            // Restored even on failure, so later tests find stk on the PATH again.
            System.setProperty("java.class.path", classPath);
        }

        // the .stc can't be written: stk is not run on what it holds
        File stc = new File(folder.getRoot(), "t.stc");
        stc.delete();
        // Every write to /dev/full fails, so writing the .stc fails before stk is run, and the
        // system's own error text is shown.
        Files.createSymbolicLink(stc.toPath(), new File("/dev/full").toPath());
        texts = run(() -> viewer.resetButton.doClick(), click("OK"));
        assertTrue(texts.get(0), texts.get(0).contains("No space left on device"));
        assertFalse(isOpen(stc));
    }

    @Test
    public void selectFunctionDialogOpensOnItsOwn() throws Exception {
        // Run on its own through its main; the dialog's text holds CANCEL, and OK ends it.
        List<String> texts = run(() -> SelectFunctionDialog.main(new String[0]), click("OK"));
        assertTrue(texts.get(0), texts.get(0).contains("CANCEL"));
    }

    @Test
    public void fileFiltersAcceptTheirFiles() {
        // The second argument is the extension; x* matches any extension starting with x in either
        // case, and a directory is accepted too.
        StkViewer.StkFileFilter stj = new StkViewer.StkFileFilter(null, "stj", "");
        StkViewer.StkFileFilter x = new StkViewer.StkFileFilter(null, "x*", "");
        assertTrue(stj.accept(new File("a.stj")));
        assertFalse(stj.accept(new File("a.x30")));
        assertTrue(x.accept(new File("a.X30")));
        assertFalse(x.accept(new File("a.stj")));
        assertTrue(x.accept(new File(System.getProperty("java.io.tmpdir"))));
    }
}
