package com.calravio.laf;

import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.Component;

import javax.swing.UIManager;

/**
 * Webtop UI's which currently supported
 */
public enum WebtopUIType {
	/**
	 * Blackground UI in Home Page
	 */
	HomepageUI("laf/icons/commonui_black/", "laf/icons/commonui/", "laf/icons/"),
	
	/**
	 * Common UI
	 */
	CommonUI("laf/icons/commonui/", "laf/icons/"),
	
	/**
	 * Classic UI
	 */
	ClassicUI("laf/icons/");
	
	private final String m_iconPath;
	private String[] m_iconPathHierarchy; 
	
	WebtopUIType(String...iconPathHierarchy) {
		m_iconPathHierarchy = iconPathHierarchy;
		// With no paths given, the icon path is the empty string. Otherwise it is the first and
		// most specific entry.
		m_iconPath = iconPathHierarchy.length > 0 ? iconPathHierarchy[0] : "";
	}
	
	public String getIconPath() {
		return m_iconPath;
	}
	
	/**
	 * Find current UI type for a component 
	 * @param component The component, not necessary to be a proxyJApplet
	 * @return UI type
	 */
	public static WebtopUIType getTypeOf(Component component) {
		Webtop webtop = WebtopFinder.find(component);
		
		// With no Webtop found, the type is taken from the look and feel name alone, so the home
		// page type is never returned in that case.
		if (webtop == null) {
			if ("CommonUI".equals(UIManager.getLookAndFeel().getName()))
				return CommonUI;
			return ClassicUI;
		}
		
		// The system properties are checked before the plain Common UI check, so when either one
		// is set it turns the matching Webtop into the home page type.
		if (webtop.inCommonUI() 
			&& Boolean.parseBoolean(System.getProperty("rbhpdev", "false")))
			return HomepageUI;
		
		if (webtop.isWebPartApplet() 
			&& Boolean.parseBoolean(System.getProperty("rbhpskin", "false")))
			return HomepageUI;
			
		if (webtop.inCommonUI())
			return CommonUI;
		
		return ClassicUI;
	}
	
	public static WebtopUIType getDefaultType() {
		return ClassicUI;
	}

	public String[] getIconPathHierarchy()
	{
		// Returns the array that is stored in the enum itself, so changing it changes the lookup
		// order for every caller.
		return m_iconPathHierarchy;
	}
}
