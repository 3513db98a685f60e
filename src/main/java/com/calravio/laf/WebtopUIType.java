/*
 * Classifies the UI style in use and gives each style an ordered list of icon directories, most
 * specific first; getIconPath returns the first entry, or an empty string when the list is empty.
 */
package com.calravio.laf;

import com.calravio.laf.ux3.Ux3LookAndFeel;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.Component;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public enum WebtopUIType
{
	HomepageUI("laf/icons/commonui_black/", "laf/icons/commonui/", "laf/icons/"),
	CommonUI("laf/icons/commonui/", "laf/icons/"),
	ClassicUI("laf/icons/");
	
	private final String m_iconPath;
	private String[] m_iconPathHierarchy;
	
	private WebtopUIType(String ... iconPathHierarchy)
	{
		m_iconPathHierarchy = iconPathHierarchy;
		m_iconPath = iconPathHierarchy.length > 0 ? iconPathHierarchy[0] : "";
	}
	
	public String getIconPath()
	{
		return m_iconPath;
	}
	
	public static WebtopUIType getTypeOf(Component component)
	{
		// Without a Webtop, the current look-and-feel decides. With one, HomepageUI is chosen when
		// common UI is on and system property rbhpdev is true, or when it is a web-part applet and
		// rbhpskin is true; otherwise common UI gives CommonUI, else ClassicUI.
		Webtop webtop = WebtopFinder.find(component);
		if(webtop==null)
		{
			LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
			if(lookAndFeel instanceof CommonUILookAndFeel
					|| lookAndFeel instanceof Ux3LookAndFeel)
			{
				return CommonUI;
			}
			else
				return ClassicUI;
		}
		else
		{
			if(webtop.inCommonUI() && Boolean.parseBoolean(System.getProperty("rbhpdev", "false")))
				return HomepageUI;
			if(webtop.isWebPartApplet() && Boolean.parseBoolean(System.getProperty("rbhpskin", "false")))
				return HomepageUI;
			else if(webtop.inCommonUI())
				return CommonUI;
			else
				return ClassicUI;
		}
	}

	public static WebtopUIType getDefaultType() {
		return WebtopUIType.ClassicUI;
	}

	public String[] getIconPathHierarchy()
	{
		return m_iconPathHierarchy;
	}
}
