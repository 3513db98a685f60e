/*
 * Represents a divider line, horizontal by default, with an optional label. It has no children, so
 * adding it to a widget set adds only the line itself.
 */
package com.calravio.webtop.server.fom.compiler.widget;

public class LineWidget extends Widget {

    private String m_label;
    private boolean m_isVertical = false;

    public LineWidget() {

    }

    public void setLabel(String a_label) {
        m_label = a_label;
    }

    public String getLabel() {
        return m_label;
    }

    public boolean hasLabel() {
        return m_label != null;
    }

    public boolean isVertical() {
        return m_isVertical;
    }

    public void setIsVertical(boolean a_vertical) {
        m_isVertical = a_vertical;
    }

    public void addAllWidgetsTo(WidgetSet a_widgetSet) {
        a_widgetSet.add(this);
    }

}
