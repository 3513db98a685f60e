/*
 * Toolbar button on CommandButton that reports an icon id for its command and shows a checked
 * state through its border.
 */
package com.calravio.webtop.client;

import com.calravio.laf.IIconId;
import com.calravio.laf.IconIdHelper;
import com.calravio.webtop.client.widgets.CommandButton;

import javax.swing.BorderFactory;

public class CommonUIToolBarButton extends CommandButton implements IIconId, ICheckableButton
{
	public CommonUIToolBarButton(Command command, int maxLabelWidth)
	{
		super(command, maxLabelWidth);
	}
	
	public String getIconId()
	{
		Command command = getCommand();
		
		// Returns an id only when a command exists and does not use its own icon; otherwise null.
		if (command != null && !command.isUseCommandIcon())
			return IconIdHelper.getIconId(command);
		
		return null;
	}
	
	/**
	 * Checked draws a lowered bevel; unchecked restores the inherited UNCHECKED_BORDER.
	 */
	public void setChecked(boolean p_checked) {
	    if(p_checked) {
	        setBorder(BorderFactory.createLoweredBevelBorder());
	    } else{
	        setBorder(UNCHECKED_BORDER);
	    }
	}
}
