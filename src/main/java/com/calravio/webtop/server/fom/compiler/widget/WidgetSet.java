/*
 * Collects widgets in the order they are added, duplicates included, and also records their
 * distinct runtime classes in the order they are first seen.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import java.util.ArrayList;
import java.util.List;

public class WidgetSet
{
	private final List<Widget>                  m_widgets     = new ArrayList<Widget>();
	private final List<Class<? extends Widget>> m_widgetTypes = new ArrayList<Class<? extends Widget>>();
	
	public void add(Widget a_widget)
	{
		m_widgets.add(a_widget);
		// Uses the exact runtime class, so a subclass and its parent count as two types.
		Class<? extends Widget> a_widgetClass = a_widget.getClass();
		if(! m_widgetTypes.contains(a_widgetClass))
		{
			m_widgetTypes.add(a_widgetClass);
		}
	}
	
	public List<Widget> getWidgets()
	{
		return m_widgets;
	}
	
	public List<Class<? extends Widget>> getTypes()
	{
		return m_widgetTypes;
	}
}
