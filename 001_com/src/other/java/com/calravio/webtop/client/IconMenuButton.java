/*
 * A text-less JMenu keyed by an id that getIconId and getId both return. The UI delegate is looked
 * up as IconMenuButtonUI, and the action command is stored as the test id.
 */
package com.calravio.webtop.client;

import com.calravio.laf.IIconId;

import javax.swing.JMenu;

public class IconMenuButton extends JMenu implements IIconId
{
	protected String id;
	protected String testId;

	public IconMenuButton(String id, String actionCommand)
	{
		super("");
		this.id = id;
		this.testId = actionCommand;
		setOpaque(false);
	}

	public String getUIClassID()
	{
		return "IconMenuButtonUI";
	}

	public String getIconId()
	{
		return id;
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getTestId() 
	{
		return this.testId;
	}
}
