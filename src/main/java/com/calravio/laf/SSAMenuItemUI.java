/*
 * Swing menu-item UI delegate that shows a hand cursor while installed and picks the check icon at
 * paint time. Selected check-box items get a fixed check image and selected radio items get a
 * shared radio icon. Unselected items of both kinds get no icon. installUI clears the inherited
 * icon for plain items, paintMenuItem swaps the icon argument before handing off to
 * BasicMenuItemUI, and uninstallUI restores the default cursor.
 */
package com.calravio.laf;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Implements custom menuItem rendering for the SSA L&F
 */
public class SSAMenuItemUI extends BasicMenuItemUI
{
	/**
	 * Loaded once when the class initialises and shared by every delegate instance.
	 */
	private final static ImageIcon m_checkIcon = ResourceFactory.makeIcon("webtop/client/icons/check.png");
	/**
         * Factory Constructor
         * 
         * @param component --
         *            the component to be handled by this uI delegate
         */
        public static ComponentUI createUI(JComponent component)
        {
            // Each component gets its own delegate, so the checkIcon cleared in installUI belongs
            // to one item only.
            return new SSAMenuItemUI();
        }

        public void installUI(JComponent uiComponent)
        {
        	super.installUI(uiComponent);
        	
	        uiComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        	// Plain items drop the check icon that super.installUI set up, while check-box and
        	// radio items keep it.
        	if (!(uiComponent instanceof JCheckBoxMenuItem) &&
            	!(uiComponent instanceof JRadioButtonMenuItem))

            	checkIcon = null;
        }
    
        protected
        void paintMenuItem(Graphics g,
                      JComponent c,
                      Icon checkIcon,
                       Icon arrowIcon,
                       Color background,
                       Color foreground,
                       int defaultTextIconGap)
        {
            // The checkIcon parameter shadows the field, so only this call's argument changes.
            // Other component types pass the argument through unchanged.
            if(c instanceof JCheckBoxMenuItem){
        		if(!((JCheckBoxMenuItem)c).isSelected())
	                	checkIcon = null;
	        	else
        		    	checkIcon = m_checkIcon;
                } else if (c instanceof JRadioButtonMenuItem){
        		if(!((JRadioButtonMenuItem)c).isSelected())
	                	checkIcon = null;
	        	else
        		    	checkIcon = Command.s_radioIcon;
        	}
            
            super.paintMenuItem(g,
                                c,
                                checkIcon,
                                arrowIcon,
                                background,
                                foreground,
                                defaultTextIconGap);
        }
        
        /**
         * Uninstall the UI.
         */
        public void uninstallUI(JComponent c)
        {
            super.uninstallUI(c);
            // Undoes the hand cursor set in installUI.
            c.setCursor(Cursor.getDefaultCursor());
        }
        
}
