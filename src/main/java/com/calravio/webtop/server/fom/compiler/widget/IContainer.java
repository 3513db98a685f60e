package com.calravio.webtop.server.fom.compiler.widget;

import java.util.List;

/**
 * Represents a container object which has container for widgets. Besides the
 * IWidget interface it also has containment relationship to other IContainers.
 * IContainer is there for less strict than IWidget when it comes to
 * containership and IWidget contains more fields and methods which for, say, a
 * TabsWidget implementation, is useless.
 */
public interface IContainer {
    /**
     * Add a widget to this container
     * @param a_widget
     */
    void addWidget(Widget a_widget);

    /**
     * Remove a widget from this container
     * @param a_widget
     */
    void removeWidget(Widget a_widget);

    /**
     * Return a list of all widget to be added to this container
     * @return
     */
    List<Widget> getWidgets();

    /**
     * Add (recursively) all widgets to a visitor
     * @param a_widgetSet
     */
    void addAllWidgetsTo(WidgetSet a_widgetSet);

    /**
     * Return the number of widgets in this container
     * @return
     */
    int getNumberOfWidgets();

    /**
     * Return the parent of this container This is used to keep track of tabbed
     * groups inside groups inside a tab group
     * @return
     */
    IContainer getParentContainer();
}
