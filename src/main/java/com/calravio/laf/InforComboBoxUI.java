/*
 * Combo box UI that keeps SSAComboBoxUI's behaviour but supplies an arrow button that has no
 * painted border, cannot take focus, and uses ARROW_DIMENSION as its preferred size.
 */
package com.calravio.laf;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class InforComboBoxUI extends SSAComboBoxUI
{
   InforComboBoxUI(JComponent a_component)
   {
        super(a_component);
   }

   public static ComponentUI createUI(JComponent a_component) 
    {
        return new InforComboBoxUI(a_component);
    }

   protected JButton createArrowButton() {
       JButton button = new ArrowButton();
       button.setBorderPainted(false);
       button.setBorder(ZERO_BORDER);
       button.setFocusable(false);
       button.setPreferredSize(ARROW_DIMENSION);
       return button;
   }

   }
