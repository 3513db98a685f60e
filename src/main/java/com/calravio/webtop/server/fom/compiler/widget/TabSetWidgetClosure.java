/*
 * Declares a package-private class with no fields, constructors beyond the default, or methods.
 */
package com.calravio.webtop.server.fom.compiler.widget;

class TabSetWidgetClosure
{
}
