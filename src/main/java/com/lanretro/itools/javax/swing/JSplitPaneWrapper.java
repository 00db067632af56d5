package com.lanretro.itools.javax.swing;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * The JSplitPane class wrapper which handles addImpl() differently.
 *
 * When a component is added without constraints, the components created by
 * the default constructor are treated as empty slots, so the new component
 * replaces the default left component first and then the default right one.
 */
public class JSplitPaneWrapper extends javax.swing.JSplitPane {

    // default left component
    protected Component m_DefaultLeftComponent      = null;
    // default right component
    protected Component m_DefaultRightComponent     = null;

    /**
     * The default JSplitPane constructor installs its own left and right components; they are
     * remembered here so addImpl can treat them as empty slots.
     */
    public JSplitPaneWrapper(){
        super();
        m_DefaultLeftComponent      = getLeftComponent();
        m_DefaultRightComponent     = getRightComponent();
    }

    protected void addImpl(Component comp, Object constraints, int i){
        if (null == constraints){
            Component cLeft = getLeftComponent();
            Component cRight = getRightComponent();
            // Left is filled first; when both slots hold other components, constraints stay null
            // and the superclass decides.
            if ((null == cLeft) || (cLeft == m_DefaultLeftComponent)){
                constraints = JSplitPane.LEFT;
            }
            else if ((null == cRight) || (cRight == m_DefaultRightComponent)){
                constraints = JSplitPane.RIGHT;
            }
        }
        super.addImpl(comp, constraints, i);
    }
}
