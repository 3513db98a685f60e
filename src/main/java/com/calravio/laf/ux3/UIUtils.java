/*
 * Static helpers for sizing Swing menu and toolbar parts. They work out a button's pixel width
 * from its icon, text and padding, and choose a left margin for a popup menu's items by scanning
 * what the popup holds.
 */
package com.calravio.laf.ux3;

import com.calravio.webtop.client.CommonUIPrintFlowMenuItem;
import com.calravio.webtop.client.IToolbarItem;
import com.calravio.webtop.client.toplevelmenu.NavigationCheckBoxMenuItem;
import com.calravio.webtop.util.StringUtil;

import java.awt.Component;
import java.awt.FontMetrics;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class UIUtils {
    private static final int BUTTON_SIDE_PADDING = 8;
    private static final int ITEM_BIGGER_LEFT_MARGIN = 20;
    private static final int ITEM_SMALLER_LEFT_MARGIN = 10;
    private static final int ICON_ITEM_LEFT_MARGIN = 25;
    
    private UIUtils() {}
    
    /**
     * Width of given string with given font metrics
     */
    public static int getLabelWidth(String label, final FontMetrics fontMetrics) {
        return fontMetrics.stringWidth(label);
    }

    /**
     * True if the component is a button with non-empty text
     */
    public static boolean isButtonWithText(Component component) {
        return  component instanceof AbstractButton && 
                component != null && 
                StringUtil.notEmpty(((AbstractButton) component).getText());
    }
    
    /**
     * The component must be an AbstractButton, or the cast throws ClassCastException. For example,
     * a 16-pixel icon and 40-pixel text give 16 + 40 + 8 + 8 = 72.
     */
    public static int calcButtonWidth(Component c) {
        AbstractButton b = (AbstractButton) c;
        
        // A button without an icon adds nothing for it.
        int iconWidth = b.getIcon() != null ? b.getIcon().getIconWidth() : 0;
        int textWidth = getLabelWidth(b.getText(), b.getFontMetrics(b.getFont()));
        int width = iconWidth + textWidth + BUTTON_SIDE_PADDING + BUTTON_SIDE_PADDING;
        return width;
    }
    
    
    public static int checkItemsInPopup(JPopupMenu popup){
        
        Component comps[] = popup.getComponents();
        int size = comps.length;
        // Components are checked in their popup order, and the first match wins. An icon item
        // placed before a toolbar item gives 25, not 20.
        for (int i = 0; i < size; i++) {
            
            if(comps[i] instanceof JMenuItem){
                if (isPrintFlowAndDefault((JMenuItem)comps[i])
                		|| comps[i] instanceof IToolbarItem
                        || comps[i] instanceof NavigationCheckBoxMenuItem){
                    return ITEM_BIGGER_LEFT_MARGIN;
                }
                
                // Only reached when the item is none of the three kinds above.
                if (((JMenuItem)comps[i]).getIcon() != null)
                    return ICON_ITEM_LEFT_MARGIN;
            }
            
        }
        // Reached for an empty popup, or when no menu item matches either test.
        return ITEM_SMALLER_LEFT_MARGIN;
    }
    
    public static boolean isPrintFlowAndDefault(JMenuItem menuItem){  
        // The cast runs only once instanceof has held.
        return menuItem instanceof CommonUIPrintFlowMenuItem
            && ((CommonUIPrintFlowMenuItem) menuItem).isDefaultCommand();
    }
    
    public static int getBiggerMargin(){  
        return ITEM_BIGGER_LEFT_MARGIN;
    }
    
    public static int getSmallerMargin(){  
        return ITEM_SMALLER_LEFT_MARGIN;
    }
    
}
