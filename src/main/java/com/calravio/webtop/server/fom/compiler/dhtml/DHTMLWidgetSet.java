/*
 * Collects widgets in add order and, alongside, each distinct concrete widget class once.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of a form, with the classes that occur among them.
 */
public class DHTMLWidgetSet
{
    private final List<DHTMLWidget> m_widgets = new ArrayList<DHTMLWidget>();

    private final List<Class<DHTMLWidget>> m_widgetTypes = new ArrayList<Class<DHTMLWidget>>();

    public void add(DHTMLWidget a_widget)
    {
        m_widgets.add(a_widget);
        // Class equality means two widgets of the same class add one type entry, kept in
        // first-seen order; the widget list keeps every add, duplicates included.
        if (!m_widgetTypes.contains(a_widget.getClass()))
            m_widgetTypes.add((Class<DHTMLWidget>)a_widget.getClass());
    }

    public List<DHTMLWidget> getWidgets()
    {
        // Returns the list itself, so callers see later adds.
        return m_widgets;
    }

    public List<Class<DHTMLWidget>> getTypes()
    {
        return m_widgetTypes;
    }
}
