/*
 * Drives Swing code from a test thread. run posts a job to the event thread and waits for each
 * modal dialog the job shows, records that dialog's text and applies the next answer to it. It
 * then waits for the job to end and rethrows anything the job threw as an AssertionError. click
 * and choose build answers that locate a control through find, and text flattens labels, buttons
 * and text fields into one string. Answers are used in the order the dialogs appear, one per
 * dialog.
 */
package jp.co.melvitix.tool.stkviewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: runs a job on the event thread as a user's action would, and
 * answers in turn the modal dialogs that it shows.
 */
final class Dialogs {

    /** Runs the job, answers its dialogs and returns the text of each one. */
    @SafeVarargs
    static List<String> run(Runnable job, Consumer<Window>... answers) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] thrown = new Throwable[1];
        // Posted rather than waited for, since the job blocks inside its modal dialogs and this
        // thread must stay free to answer them.
        SwingUtilities.invokeLater(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        List<String> texts = new ArrayList<>();
        for (Consumer<Window> answer : answers) {
            Window dialog = null;
            // Polls every 50 ms; await turns true once the job ends, which stops the search and
            // leaves dialog null.
            while (dialog == null && !done.await(50, TimeUnit.MILLISECONDS)) {
                dialog = showing();
            }
            if (dialog == null) {
                throw new AssertionError("no dialog was shown after " + texts);
            }
            Window shown = dialog;
            // A modal dialog keeps the event thread pumping while the job waits in it, so this
            // runs and returns.
            SwingUtilities.invokeAndWait(() -> {
                texts.add(text(shown));
                try {
                    answer.accept(shown);
                } catch (RuntimeException | Error e) {
                    // Disposing lets the job's blocked call return; the error then reaches the
                    // caller wrapped by invokeAndWait.
                    shown.dispose();
                    throw e;
                }
            });
        }
        // A job still running after 30 s has opened a dialog with no answer; that dialog is
        // disposed so the event thread is free again.
        if (!done.await(30, TimeUnit.SECONDS)) {
            Window left = showing();
            String text = left == null ? "" : text(left);
            if (left != null) {
                SwingUtilities.invokeAndWait(left::dispose);
            }
            throw new AssertionError("the job did not end; dialog left: " + text);
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
        return texts;
    }

    /** The answer that presses the button of that text. */
    static Consumer<Window> click(String button) {
        // With no match, find gives null and doClick throws NullPointerException, which leads run
        // to dispose the dialog.
        return dialog -> find(dialog, AbstractButton.class, button).doClick();
    }

    /** The answer that picks the file in a file chooser. */
    static Consumer<Window> choose(File file) {
        return dialog -> {
            JFileChooser chooser = find(dialog, JFileChooser.class, null);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        };
    }

    /** The first component of that type whose text holds the given one (any, for null). */
    static <T> T find(Container container, Class<T> type, String text) {
        // Depth first: a matching container wins before its children are searched, and text is
        // compared after trimming.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text(c).trim().contains(text))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Window showing() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                return w;
            }
        }
        return null;
    }

    private static String text(Component c) {
        if (c instanceof JLabel) {
            return String.valueOf(((JLabel) c).getText());
        }
        if (c instanceof AbstractButton) {
            return String.valueOf(((AbstractButton) c).getText());
        }
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        StringBuilder all = new StringBuilder();
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                // Other containers join their children's texts, each followed by a newline; any
                // other component gives an empty string.
                all.append(text(child)).append('\n');
            }
        }
        return all.toString();
    }
}
