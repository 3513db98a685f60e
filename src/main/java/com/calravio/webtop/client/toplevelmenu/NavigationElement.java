package com.calravio.webtop.client.toplevelmenu;

/**
 * NavigationElement is a dummy interface used to denote a component that supports navigation keys
 * as an element in a Menu (JMenuItem, JMenu, etc)
 */
public interface NavigationElement
{
};
