/*
 * Shared resource path prefixes, one per icon set the look-and-feel loads from.
 */
package com.calravio.laf;

interface UIGlobalConstants {
    public String CLASSICUI_ICON_PATH  	   = "laf/icons/";
    public String COMMONUI_ICON_PATH 	   = "laf/icons/commonui/";
    public String COMMONUI_BLACK_ICON_PATH = "laf/icons/commonui_black/";
}
