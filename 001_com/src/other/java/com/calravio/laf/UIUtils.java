/*
 * Static helpers for button widths and for choosing a left margin for popup menu items.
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

	private static final  int BUTTON_SIDE_PADDING = 8;

	private final static int ITEM_BIGGER_LEFT_MARGIN = 20; 	
	private final static int ITEM_SMALLER_LEFT_MARGIN = 10; 	
	private final static int ICON_ITEM_LEFT_MARGIN = 25;
	
	private UIUtils(){}
	
	
	public static int getLabelWidth( String text, FontMetrics fontMetricObj )
    {
        int strTotalLength;
       
        strTotalLength = fontMetricObj.stringWidth( text );
        return strTotalLength;
    }

	
	public static boolean isButtonWithText(Component childComp)
	{
		return childComp!=null && 
			   childComp instanceof AbstractButton &&
			   StringUtil.notEmpty( ((AbstractButton)childComp).getText() );
	}	

	/**
	 * The caller must pass an AbstractButton, as checked by isButtonWithText. For example, a
	 * 16-pixel icon and 40-pixel text give 16 + 40 + 2 * 8 = 72.
	 */
	public static int calcButtonWidth(Component childComp)
	{
		AbstractButton b = (AbstractButton) childComp;
		
		return (b.getIcon()!=null?b.getIcon().getIconWidth():0) +
		   getLabelWidth( b.getText(), b.getFontMetrics(b.getFont()) ) + 2*BUTTON_SIDE_PADDING;		   
	}

	public static int getBiggerMargin()
	{
		return ITEM_BIGGER_LEFT_MARGIN;
	}
	
	public static int getSmallerMargin()
	{
		return ITEM_SMALLER_LEFT_MARGIN;
	}	
	
	/**
	 * Items are scanned in order and the first match decides. A default print-flow item or a menu
	 * item that is also an IToolbarItem gives 20, and an item with an icon gives 25. So an icon
	 * item placed before a print-flow item yields 25. Non-menu components are skipped, and an
	 * empty popup gives 10.
	 */
	public static int checkItemsInPopup(JPopupMenu popupToolBar)
	{
		Component[] itemsArray = popupToolBar.getComponents();
		
		int mySize = itemsArray.length;
		
		for (int i=0; i<mySize; i++)
		{
			if (itemsArray[i] instanceof JMenuItem)
			{
				if (isPrintFlowAndDefault((JMenuItem)itemsArray[i]))
				{
					return ITEM_BIGGER_LEFT_MARGIN;
				}
				else
				{
				// to make sure the margin is also bigger for Toolbar items in popup
				if (itemsArray[i] instanceof IToolbarItem)
					return ITEM_BIGGER_LEFT_MARGIN;

				
				if (((JMenuItem)itemsArray[i]).getIcon() != null)
				{
					return(ICON_ITEM_LEFT_MARGIN);
				}
				}		
				
					
			}
		}
		
		return ITEM_SMALLER_LEFT_MARGIN;

	}
	
	
	
	public static boolean isPrintFlowAndDefault(JMenuItem pixieItem)
	{
		if ( pixieItem instanceof CommonUIPrintFlowMenuItem)
		{
			return ( ((CommonUIPrintFlowMenuItem)pixieItem).isDefaultPrintCommand() );
		}
	
		return false;
	}	
	
}
