/*
 * Builds spinner arrow buttons that show the ux3 up and down images with hover variants, and
 * removes the editor's border. Layout and value stepping still come from the basic spinner UI.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class Ux3SpinnerUI extends BasicSpinnerUI
{
		public static ComponentUI createUI (JComponent c)
	   {
	   	  return new Ux3SpinnerUI();
	   }
	   public void installUI(JComponent c) {
	   	  super.installUI(c);
	   }
	   protected Component createPreviousButton() {
	   	  // The previous button gets the down-arrow images. The pressed state reuses the hover
	   	  // image, and the disabled state reuses the normal image.
	   	  JButton button=new JButton();
	   	  button.setRolloverEnabled(true);
	      button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/spindown.png"));
		    button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/spindown_hover.png"));
		    button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/spindown_hover.png"));
		    button.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/spindown.png"));
		    button.setText("");
	   	  // Kept out of focus so that clicking an arrow leaves keyboard focus in the editor.
	   	  button.setFocusable(false);
	   	  // The inherited listeners carry the value stepping, so without this call the button
	   	  // would show but never change the value.
	   	  installPreviousButtonListeners(button);
		    return button;
	   }
	   protected Component createNextButton() {
	   	  // Mirror of the previous button with the up-arrow images, wired to the next-value
	   	  // listeners.
	   	  JButton button=new JButton();
	   	  button.setRolloverEnabled(true);
	      button.setIcon(ResourceFactory.makeIcon("laf/ux3/icons/spinup.png"));
		    button.setRolloverIcon(ResourceFactory.makeIcon("laf/ux3/icons/spinup_hover.png"));
		    button.setPressedIcon(ResourceFactory.makeIcon("laf/ux3/icons/spinup_hover.png"));
		    button.setDisabledIcon(ResourceFactory.makeIcon("laf/ux3/icons/spinup.png"));
		    button.setText("");
	   	  button.setFocusable(false);
	   	  installNextButtonListeners(button);
		    return button;
	   }
	   
	   
	   protected JComponent createEditor() {
	   	  JComponent c=super.createEditor(); 
	   	  // The editor created by the basic UI loses its border here, so it sits borderless inside
	   	  // the spinner.
	   	  c.setBorder(null);
	   	  return c;
	   }
	   
	   public void paint(Graphics a_g, JComponent a_c) {
	   	  super.paint(a_g, a_c);
	   }
	   
		 
}
