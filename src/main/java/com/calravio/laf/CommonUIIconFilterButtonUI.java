/*
 * Filter-button variant of the icon menu button UI. Its images come from a fixed path,
 * btn_<id>_<state>.png, instead of a search of the UI type's icon hierarchy. The default state
 * uses the "enabled" image.
 */
package com.calravio.laf;

import com.calravio.webtop.client.IconMenuButton;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class CommonUIIconFilterButtonUI extends CommonUIIconMenuButtonUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new CommonUIIconFilterButtonUI();
	}
	
	/**
	 * @overrides CommonUIIconMenuButtonUI.getDefaultImage
	 */  
	protected Image getDefaultImage(IconMenuButton menuButton )
	{
		return getImage(menuButton, "enabled");
	}
	
	/**
	 * @overrides CommonUIIconMenuButtonUI.getImage
	 */  
	protected Image getImage(IconMenuButton menuButton, String end)
	{
		String id = menuButton.getIconId();
		// Unlike the parent class, this keeps the id in its original case.
		return ResourceFactory.makeIcon("laf/icons/commonui/btn_"+id+"_"+end+".png").getImage();
	}
	
}
