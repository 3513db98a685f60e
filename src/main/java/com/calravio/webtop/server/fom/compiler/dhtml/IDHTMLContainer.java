/*
 * A widget holding others, with a link up to its parent container.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import java.util.List;

/**
 * A widget that holds other widgets.
 */
public interface IDHTMLContainer
{
    void addWidget(DHTMLWidget a_widget);

    void removeWidget(DHTMLWidget a_widget);

    List<DHTMLWidget> getWidgets();

    /**
     * Adds its widgets to a DHTMLWidgetSet, which records the widgets and their classes.
     */
    void addAllWidgetsTo(DHTMLWidgetSet a_widgetSet);

    int getNumberOfWidgets();

    IDHTMLContainer getParentContainer();
}
