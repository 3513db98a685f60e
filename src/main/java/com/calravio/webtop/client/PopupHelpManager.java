/*
 * Maps Swing components to a help id and version pair and opens help for the nearest registered
 * component. Both lookups start at the given component and climb its parents while they are
 * JComponents, so a registered container covers its children unless a child has its own entry.
 */
package com.calravio.webtop.client;

import java.util.Hashtable;

import javax.swing.JComponent;

public class PopupHelpManager
{
	Hashtable m_helpIds = new Hashtable();
	JComponent m_insideComponent;
	private Framework m_framework;

	public PopupHelpManager(Framework a_fw)
	{
		m_framework = a_fw;
	}

	public void registerComponent(JComponent a_component, String a_helpId, String a_version)
	{
		m_helpIds.put(a_component, new String[] { a_helpId, a_version });
	}

	public void unregisterComponent(JComponent a_component)
	{
		if (m_helpIds.containsKey(a_component))
			m_helpIds.remove(a_component);
	}

	public void removePopupHelpIds()
	{
		m_helpIds.clear();
	}

	/**
	 * Returns false when neither a_component nor any JComponent ancestor is registered; a null
	 * argument also returns false.
	 */
	public boolean hasPopupHelp(JComponent a_component)
	{
		JComponent component = a_component;
		while (component != null && m_helpIds.get(component) == null)
		{
			if (component.getParent() instanceof JComponent)
				component = (JComponent) component.getParent();
			else
				component = null;
		}
		return component != null;
	}

	public boolean showPopupHelp(JComponent a_component)
	{
		JComponent component = a_component;
		while (component != null && m_helpIds.get(component) == null)
		{
			if (component.getParent() instanceof JComponent)
				component = (JComponent) component.getParent();
			else
				component = null;
		}
		if (component != null)
		{
			String[] helpId = (String[])
				m_helpIds.get(component);
			// The provider hands the framework the stored {helpId, version} pair of the nearest
			// registered component.
			m_framework.onHelp(new IPopupHelpProvider()
			{
				public String[] getHelpId()
				{
					return helpId;
				}
			});
		}
		return component != null;
	}
}
