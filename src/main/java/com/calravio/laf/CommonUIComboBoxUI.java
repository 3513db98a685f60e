package com.calravio.laf;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class CommonUIComboBoxUI extends SSAComboBoxUI
{
	CommonUIComboBoxUI(JComponent a_component)
	{
		super ( a_component );
	}

	public static ComponentUI createUI(JComponent a_component)
	{
		return new CommonUIComboBoxUI (a_component);
	}
	
    /**
     * Creates the arrow button without a painted border and without focus.
     * @return A reference to an ArrowButton object.
     */
    protected JButton createArrowButton()
    {
        JButton button = new ArrowButton();
        button.setBorderPainted ( false );
        // The zero border together with setBorderPainted(false) keeps the arrow at exactly
        // ARROW_DIMENSION.
        button.setBorder (ZERO_BORDER);
        button.setFocusable(false);
        // ARROW_DIMENSION.width is also used by getInsets, so the two stay in step.
        button.setPreferredSize ( ARROW_DIMENSION );
        return button;
    }
    
    /**
     * Returns layout insets for the receiving component.  
     * In case of bidi mode it adds an extra space to 
     * the left to accommodate the arrow button.
     * 
     * @return an insets object containing the insets of the combo box.
     */
    protected Insets getInsets()
    {
        Insets insets = null;
        
        // Custom insets apply only under SSALookAndFeel; in any other look and feel the superclass
        // insets are used.
        if(UIManager.getLookAndFeel() instanceof SSALookAndFeel)
        {        
            int arrowButtonWidth = ARROW_DIMENSION.width;
            
            //if bidi language set arrow button to the left.
            if ( isInBidiMode() )
                insets = new Insets ( 0 , arrowButtonWidth , 0 , 2);
            else
                insets = new Insets ( 0 , 2 , 0 , 0);
        }//for all other L&F.
        else
            insets = super.getInsets();

        return insets;
    }
}
