package jp.co.melvitix.tool.stkviewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * About dialog class.
 */
public class JAboutDialog extends JDialog
{
     /**
      * Set after addNotify has applied the insets, so a later addNotify, for example after the
      * dialog is disposed and shown again, does not enlarge and shift everything a second time.
      */
     boolean fComponentsAdjusted = false;

     /** Constructor. */
     public JAboutDialog( Frame owner)
     {
          super( owner);
		  setResizable(false);
          setTitle ("Stk Viewer - About");
          setModal (true);
          getContentPane().setLayout(null);
          setSize(479,283);
          okButton.setText("OK");
          okButton.setActionCommand("OK");
          okButton.setOpaque(false);
          okButton.setMnemonic((int)'O');
          getContentPane().add(okButton);
          okButton.setBounds(214,219,51,25);
          JScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
          JScrollPane1.setOpaque(true);
          getContentPane().add(JScrollPane1);
          JScrollPane1.setBounds(85,4,373,99);
          viewerVerText.setEditable(false);
          viewerVerText.setWrapStyleWord(true);
          viewerVerText.setLineWrap(true);
          // Each text area sits in its scroll pane's viewport; with horizontal scrolling off and
          // line wrap on, long texts wrap and scroll only vertically.
          JScrollPane1.getViewport().add(viewerVerText);
          viewerVerText.setBounds(0,0,370,96);
          JScrollPane2.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
          JScrollPane2.setOpaque(true);
          getContentPane().add(JScrollPane2);
          JScrollPane2.setBounds(85,110,373,99);
          stkVerText.setEditable(false);
          stkVerText.setWrapStyleWord(true);
          stkVerText.setLineWrap(true);
          JScrollPane2.getViewport().add(stkVerText);
          stkVerText.setBounds(0,0,370,96);
          JLabel1.setText("Stk Viewer :");
          getContentPane().add(JLabel1);
          JLabel1.setBounds(11,4,70,21);
          JLabel2.setText("Stk Utility :");
          getContentPane().add(JLabel2);
          JLabel2.setBounds(11,110,70,21);

          SymWindow aSymWindow = new SymWindow( this);
          this.addWindowListener(aSymWindow);

          SymAction lSymAction = new SymAction();
          okButton.addActionListener(lSymAction);

          // Stk Viewerのバージョンを代入
          String newLn = System.getProperty("line.separator");
          // Casts the owner to StkViewer, so any other Frame throws ClassCastException here.
          viewerVerText.setText(
                ((StkViewer)owner).VERSION+newLn
               +((StkViewer)owner).COPYRIGHT);
          // Stk Utilityのバージョンを代入
          stkVerText.setText(
               ((StkViewer)owner).stkVersion);

          // ダイアログをオーナーの中心に
          Rectangle parentBounds = this.getParent().getBounds();
          // Centres the dialog using integer division. With the owner at (100, 50) and sized 800
          // by 600, x = 100 + (800 - 479) / 2 = 260 and y = 50 + (600 - 283) / 2 = 208.
          Dimension dialogSize = getSize();
          this.setLocation( parentBounds.x
                          + (parentBounds.width - dialogSize.width)/2,
                            parentBounds.y
                          + (parentBounds.height - dialogSize.height)/2);

     }

     public void addNotify ()
     {
          // Record the size of the window prior to calling parents addNotify.
          Dimension size = getSize ();

          // The size was read before this call because the insets are only known once the peer
          // exists. With insets of 4 left and right, 23 top and 4 bottom, the 479 by 283 dialog
          // becomes 487 by 310, and the OK button moves from (214, 219) to (218, 242).
          super.addNotify();

          if (fComponentsAdjusted)
               return;

          // Adjust components according to the insets
          setSize (getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
          Component components[] = getContentPane().getComponents ();
          Point origin;
          for (int i = 0; i < components.length; i++)
          {
               origin = components[i].getLocation ();
               origin.translate (getInsets().left, getInsets().top);
               components[i].setLocation(origin);
          }
          fComponentsAdjusted = true;
     }

     /**
      * Close the dialog if the dialog's close button is pressed.
      */
     void jAboutDialog_windowClosing(WindowEvent event)
     {
          jAboutDialog_windowClosing_Interaction1( event );
     }

     /**
      * The interaction when jAboutDialog.windowClosing is called.
      */
     void jAboutDialog_windowClosing_Interaction1(WindowEvent event)
     {
          // Hides rather than disposes, so the components and their layout remain for the next
          // time the dialog is shown.
          try {
               // Hide the dialog.
               this.setVisible(false);
          }
          catch (Exception e) {
          }
     }

     /**
      * Window adapter for the about dialog.
      */
     static class SymWindow extends java.awt.event.WindowAdapter
     {
          // The about dialog.
          private final JAboutDialog adaptee;

          /**
           * Constructor.
           */
          SymWindow( JAboutDialog adaptee)
          {
               this.adaptee = adaptee;
          }

          /**
           * When the about dialog is closed.
           */
          public void windowClosing(WindowEvent event)
          {
               // Reacts only to closing events from the dialog this adapter was built for.
               if (event.getSource() == adaptee)
                    adaptee.jAboutDialog_windowClosing( event );
          }
     }

     /**
      * Adapter for actions of the about dialog.
      */
     class SymAction implements java.awt.event.ActionListener
     {
          /**
           * This listener is an inner class so it can compare the event source with the dialog's
           * okButton field.
           */
          public void actionPerformed(ActionEvent event)
          {
               Object obj = event.getSource();
               if (obj == okButton)
                    okButton_actionPerformed(event);
          }
     }


     /**
      * The [OK] button is pressed.
      */
     void okButton_actionPerformed(ActionEvent event)
     {
          okButton_actionPerformed_Interaction1(event);
     }

     /**
      * The interaction when okButton.actionPerformed is called.
      */
     void okButton_actionPerformed_Interaction1(ActionEvent event)
     {
          try {
               this.setVisible(false);
          }
          catch (Exception e) {
          }
     }

    public void setVisible(boolean b) {
        // Re-centres on every show, since the owner may have moved or resized since the
        // constructor ran.
        if (b) {
          // ダイアログをオーナーの中心に
          Rectangle parentBounds = this.getParent().getBounds();
          Dimension dialogSize = getSize();
          this.setLocation( parentBounds.x
                          + (parentBounds.width - dialogSize.width)/2,
                            parentBounds.y
                          + (parentBounds.height - dialogSize.height)/2);                        
        }
        // Because the dialog is modal, showing it blocks the caller until one of the closing paths
        // hides it.
        super.setVisible(b);
    }
    
    //-------------------
    // components
    //-------------------
     JButton okButton = new JButton();
     /**
      * These field initialisers run right after the JDialog constructor returns and before the
      * constructor body. The components therefore exist when the constructor configures them, even
      * though they are declared last.
      */
     JScrollPane JScrollPane1 = new JScrollPane();
     JTextArea viewerVerText = new JTextArea();
     JScrollPane JScrollPane2 = new JScrollPane();
     JTextArea stkVerText = new JTextArea();
     JLabel JLabel1 = new JLabel();
     JLabel JLabel2 = new JLabel();
     
}
