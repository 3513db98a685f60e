/*
 * Lists the widget kinds, including date, password and numeric-edit variants.
 */
package com.calravio.webtop.server.fom.compiler.widget.type;

public enum WidgetType 
{
	  EDIT
	, SHOW
	, BROWSE
	, DATE
	, PASSWORD
	, BROWSE_DATE
    , SHOW_DATE
    , SHOW_DATE_UTC
    , NUMERIC_EDIT
}
