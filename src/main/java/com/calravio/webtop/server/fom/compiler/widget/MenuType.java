/*
 * Enumerated menu kinds built on EnumeratedType: six constants, each named after its field, plus
 * an info object built from this class. The protected constructor lets only this package and
 * subclasses create further values.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.util.EnumeratedType;

public class MenuType extends EnumeratedType {

    public static final MenuType PRINT = new MenuType("PRINT");
    public static final MenuType SPECIFIC = new MenuType("SPECIFIC");
    public static final MenuType TABSPECIFIC = new MenuType("TABSPECIFIC");
    public static final MenuType TABPRINT = new MenuType("TABPRINT");
    public static final MenuType SESSIONBUTTONBAR = new MenuType("SESSIONBUTTONBAR");
    public static final MenuType SUBMENU = new MenuType("SUBMENU");
    public static final Info info = new Info(MenuType.class);

    protected MenuType(String a_valueName) {
        super(a_valueName);
    }
}
