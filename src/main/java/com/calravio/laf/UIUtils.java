/*
 * Static helpers for toolbar buttons and popup menus: they measure a button's width from its icon,
 * text and padding, and pick a popup's left margin from the kinds of items it holds.
 */
package com.calravio.laf;

import com.calravio.webtop.client.CommonUIPrintFlowMenuItem;
import com.calravio.webtop.client.IToolbarItem;
import com.calravio.webtop.util.StringUtil;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class UIUtils {
	
	/*
	 * Side padding of a button, applied on each side
	 */
    private static final int BUTTON_SIDE_PADDING = 8;
	
	/*
	 * Larger left margin of menu items
	 */
	 private static final int ITEM_BIGGER_LEFT_MARGIN = 20;
	
	/*
	 * Smaller left margin of menu items
	 */
	 private static final int ITEM_SMALLER_LEFT_MARGIN = 10;
	
	 /*
	 * Left margin of menu items when an item has an icon
	 */
	 private static final int ICON_ITEM_LEFT_MARGIN = 25;    

    //Prevent instantiation
    private UIUtils() {
    }

    public static int getLabelWidth(String labelString, FontMetrics fontMetrics) {
        return fontMetrics.stringWidth(labelString);
    }

    public static boolean isButtonWithText(Component component) {
        boolean withText = false;
        withText = (component instanceof AbstractButton)&&
        (component != null && StringUtil.notEmpty(((AbstractButton) component).getText()));
        return withText;
    }
    
    /**
     * Casts without checking, so callers need an AbstractButton first, for example confirmed with
     * isButtonWithText; a 16-pixel icon and 40-pixel text give 16 + 40 + 2*8 = 72.
     */
    public static int calcButtonWidth(Component component) {
    	AbstractButton button = (AbstractButton)component;

        int iconWidth = (button.getIcon() != null) ? button.getIcon().getIconWidth() : 0;
        int textWidth = getLabelWidth(button.getText(), button.getFontMetrics(button.getFont()));
        int width = iconWidth + textWidth + ( 2 * BUTTON_SIDE_PADDING);
        return width;
    }
    
    /**
     * Scans children in order, and the first JMenuItem that matches decides: a default print-flow
     * item or a toolbar item gives 20, an item with an icon gives 25. Other components are
     * skipped, and an empty popup or one with no match gives 10.
     */
    public static int checkItemsInPopup(JPopupMenu popup){
    	Component[] comps = popup.getComponents();
    	for (int i = 0, size = comps.length; i < size; i++){
    		if (comps[i] instanceof JMenuItem) {
    			if(isPrintFlowAndDefault((JMenuItem) comps[i]) || comps[i] instanceof IToolbarItem)
    				return ITEM_BIGGER_LEFT_MARGIN;
    			else if(((JMenuItem) comps[i]).getIcon() != null){
    				return ICON_ITEM_LEFT_MARGIN;
    			}
    		}
    	}    	
    	return ITEM_SMALLER_LEFT_MARGIN;
    }
    public static boolean isPrintFlowAndDefault (JMenuItem menuItem) {
     return (menuItem instanceof CommonUIPrintFlowMenuItem && ((CommonUIPrintFlowMenuItem)menuItem).isDefaultCommand());
    }
    
    public static int getBiggerMargin() {
		return ITEM_BIGGER_LEFT_MARGIN;
	}
    
    public static int getSmallerMargin() {
		return ITEM_SMALLER_LEFT_MARGIN;
	}
}
