/*
 * Defines the fixed strings of the Webtop-Server protocol as constants: attribute names, XML
 * element names, form IDs, flag and type values, and the element and attribute names of the
 * advanced search filter. Every field of an interface is implicitly public, static and final, so
 * any class can read them through the interface or by implementing it. Each is a compile-time
 * String constant, so the Java compiler copies its value into the classes that use it, and a
 * changed value takes effect there only after those classes are recompiled. Several values are
 * shared by more than one constant, so a string alone does not tell which role it plays.
 */
package com.calravio.erp.client;

/* 
 * This is the interface to store all the constants defined in the Webtop-Server Protocol. 
 */
public interface IProtcolConstants
{
	/* Constants defined for the attributes of the XML Elements. */ 
	public String	ATTR_ACCKEY						= "ACC";
	/**
	 * Most attribute names are short codes that differ from the constant names, for example
	 * ATTR_GROUP is "GRP" and ATTR_MULTISELECT is "MUSEL", so the value, not the constant name, is
	 * what appears in the XML.
	 */
	public String	ATTR_ALIGN						= "ALIGN";
	public String	ATTR_SMART						= "SMART";
	public String	ATTR_CASE						= "CASE";
	public String	ATTR_COLUMN						= "COL";
	public String	ATTR_COLUMNCOUNT				= "COLS";
	public String	ATTR_DASH						= "DASH";
	public String	ATTR_DEFAULT                    = "DEFAULT";
	public String	ATTR_CATEGORY			        = "CATEGORY";
	public String	ATTR_CATDEFAULT	                = "CATDEFAULT";
	public String	ATTR_CATDESC		            = "CATDESC";
	public String	ATTR_DESC			            = "DESC";
	public String	ATTR_GROUP			            = "GRP";
	public String	ATTR_MANDATORY                  = "MANDATORY";
	public String	ATTR_MAXLENGTH		            = "MAXLEN";
	//Display size separate from maxlen
	public String	ATTR_DISPLAYLENGTH		            = "DISPLAYLEN";
	public String	ATTR_MULTISELECT		        = "MUSEL";
	public String	ATTR_NAME			            = "NAME";
	public String	ATTR_TOOLTIP		            = "TOOLTIP";
	public String	ATTR_VISIBLE		            = "VISIBLE";
	public String	ATTR_OWNER			            = "OWNER";
	public String	ATTR_ROW			            = "ROW";
	public String	ATTR_ROWCOUNT		            = "ROWS";
	public String	ATTR_SECONDS		            = "SECONDS";
	public String	ATTR_SHORTCUTKEY	            = "SHORT";
	public String	ATTR_SHOW_AS_LABEL				= "ASLABEL";
	public String	ATTR_SHOW			            = "SHOW";
	public String	ATTR_SID			            = "SID";
	public String	ATTR_TITLE			            = "TITLE";
	/**
	 * ATTR_TYPE has the same value "TYPE" as ATTR_FILTER_FIELDTYPE below, and ATTR_DESC shares
	 * "DESC" with ATTR_FILTER_OP_DESC, so the filter constants name the same attribute strings
	 * when they appear on filter elements.
	 */
	public String	ATTR_TYPE			            = "TYPE";
	public String 	ATTR_VALUE						= "VALUE";
	/**
	 * ATTR_VERTICAL and VAL_SPLIT_V both hold "VERTICAL", one used as an attribute name and the
	 * other as an attribute value.
	 */
	public String 	ATTR_VERTICAL					= "VERTICAL";
	public String 	ATTR_WIDTH						= "WIDTH";
	public String 	ATTR_CHILD						= "CHILD";
	public String	ATTR_INITIALHIDDEN				= "IH";
	public String	ATTR_ORIENTATION				= "ORIENTATION";
	public String	ATTR_DIVIDER					= "DIVIDER";
	public String 	ATTR_CPSID						= "CPSID";
	public String	ATTR_CDF						= "CDF";
	public String	ATTR_HASCDF						= "HASCDF";
	public String	ATTR_CDFGROUP					= "CDFGROUP";
	public String	ATTR_VISIGRP					= "VISIGRP";
	public String	ATTR_PARENTGRP					= "PARENTGRP";
	public String   ATTR_PIXEL_WIDTH				= "PIXELWIDTH";
	public String   ATTR_PIXEL_HEIGHT				= "PIXELHEIGHT";
	public String   ATTR_PERSONALIZABLE				= "ALLOWPERSONALIZATION";
	public String   ATTR_POSITION					= "POSITION";
	public String   ATTR_MNAME						= "MNAME";
	public String   ATTR_CNAME						= "CNAME";
	public String   ATTR_DTYPE						= "DTYPE";	
	public String	ATTR_CTYPE						= "CTYPE";
	public String   ATTR_SPLIT						= "SPLIT";
	public String   ATTR_SHORTDESC					= "SHORTDESC";
	public String   ATTR_COMMANDALIAS				= "COMMANDALIAS";
	public String   ATTR_CHECKED					= "CHECKED";
	public String   ATTR_RADIO						= "RADIO";
	/**
	 * ATTR_COMMAND holds "COMMAND", the same string as ELMNT_COMMAND, and ATTR_FILTER holds
	 * "FILTER" like ELEMNT_FILTER; which constant applies depends on whether the string is read as
	 * an element or an attribute name.
	 */
	public String   ATTR_COMMAND					= "COMMAND";
	public String 	ATTR_FILTER						= "FILTER";
	public String   ATTR_MENUDEFAULT				= "MENUDEFAULT";	
	public String   ATTR_QFLOW                      = "QFLOW";
	
	/* Constants defined for the XML Element Names. */
	public String	ELMNT_BROWSE		            = "BROWSE";
	public String	ELMNT_CHECKBOX		            = "CHECKBOX";
	/**
	 * ELMNT_CHECKED and ELMNT_UNCHECKED use the short values "CHK" and "UNCHK", not the words in
	 * their names.
	 */
	public String	ELMNT_CHECKED		            = "CHK";
	public String	ELMNT_COMBOBOX		            = "COMBOBOX";
	public String	ELMNT_COMMAND		            = "COMMAND";
	public String   ELMNT_TEXTBUTTON				= "TEXTBUTTON";
	public String	ELMNT_DBUTTON		            = "DBUTTON";
	public String	ELMNT_FLDBUTTON		            = "FLDBUTTON";
	public String	ELMNT_GRID			            = "GRID";
	public String	ELMNT_GROUP			            = "GROUP";
	public String	ELMNT_IMAGE			            = "IMAGE";
	public String	ELMNT_INPUT			            = "INPUT";
	public String	ELMNT_ITEM			            = "ITEM";
	public String	ELMNT_LABEL			            = "LABEL";
	public String	ELMNT_LAYOUT		            = "LAYOUT";
	public String	ELMNT_LISTBOX		            = "LISTBOX";
	public String	ELMNT_IMAGELISTBOX	            = "IMGLISTBOX";
	public String	ELMNT_MENUBAR		            = "MENUBAR";
	public String	ELMNT_ICONBAR		            = "ICONBAR";
	public String	ELMNT_CMDPOOL		            = "CMDPOOL";
	public String 	ELMNT_MENUPOOL		            = "MENUPOOL";
	public String	ELMNT_MODEL			            = "MODEL";
	public String	ELMNT_OPTIONSET		            = "OPTIONSET";
	public String	ELMNT_OUTPUT		            = "OUTPUT";
	public String	ELMNT_PAGE			            = "PAGE";
	public String	ELMNT_PRINT			            = "PRINT";
	public String	ELMNT_COMMANDICON	            = "COMMANDICON";
	public String	ELMNT_PAGELABEL		            = "PAGELABEL";
	public String	ELMNT_SATELLITE		            = "SATELLITE";
	public String	ELMNT_SECRET		            = "SECRET";
	public String	ELMNT_SEPARATOR		            = "SEPARATOR";
	public String	ELMNT_SPECIFIC		            = "SPECIFIC";
	public String	ELMNT_STANDARD		            = "STANDARD";
	public String	ELMNT_STITLE		            = "STITLE";
	public String	ELMNT_UNCHECKED		            = "UNCHK";
	public String	ELMNT_VIEW			            = "VIEW";
	public String	ELMNT_CPSCHILD					= "CPSCHILD";
	public String	ELMNT_SPLITPANE		            = "SPLITPANE";
	public String	ELMNT_TAB_SPECIFIC	            = "TAB_SPECIFIC";
	public String	ELMNT_REFCMD		            = "REFCMD";
	public String	ELMNT_REFMENU		            = "REFMENU";
	public String	ELMNT_MENU			            = "MENU";
	public String	ELMNT_GRIDBUTTON                = "GRIDBUTTON";
	public String	ELMNT_FILTERBUTTON              = "FILTERBUTTON";
	public String	ELMNT_SELECTBUTTON				= "SELECTBUTTON";
	public String	ELMNT_CONTEXT_MENU				= "CONTEXT_MENU";
	/* Constants defined for the IDs of some of the forms. */
	public String	ID_PRINT			            = "PRINT";
	public String   ID_SESSIONBUTTONBAR             = "SESSIONBUTTONBAR";	
	/**
	 * ID_SPECIFIC has the same value as ELMNT_SPECIFIC, just as ID_PRINT above equals ELMNT_PRINT,
	 * so a form ID and an element name can hold the same string.
	 */
	public String   ID_SPECIFIC						= "SPECIFIC";
	/**
	 * ID_TABSPECIFIC starts with a colon and has no underscore, so it never equals
	 * ELMNT_TAB_SPECIFIC ("TAB_SPECIFIC"), and the two cannot be swapped.
	 */
	public String   ID_TABSPECIFIC					= ":TABSPECIFIC";

	/* Constants defined for the value of flag the customization. */
	public String   VAL_ALIGN_LEFT			        = "LEFT";
	/**
	 * Boolean flags are encoded as the strings "Y" and "N", so Boolean.parseBoolean would read
	 * both of them as false.
	 */
	public String   VAL_FALSE                       = "N";
	public String   VAL_TRUE                        = "Y";
	/**
	 * DATE and DATE_UTC are separate type values; a prefix test such as startsWith("DATE") would
	 * match both of them.
	 */
	public String   VAL_TYPE_DATE                   = "DATE";
	public String   VAL_TYPE_DATE_UTC               = "DATE_UTC";
	public String   VAL_TYPE_NUMERIC                = "NUMERIC";
	public String   VAL_TYPE_PASSWORD               = "PASSWORD";
	public String   VAL_TYPE_STRING                 = "STRING";
	public String   VAL_TYPE_TEXT                   = "TEXT";
	public String   VAL_TYPE_TIME                   = "TIME";
	public String   VAL_SPLIT_H						= "HORIZONTAL";
	public String   VAL_SPLIT_V						= "VERTICAL";
	
	/**
	 * These four are element names even though they follow the flag values, so they belong with
	 * the ELMNT_ constants above.
	 */
	public String	ELMNT_BASIC						= "BASIC";
	public String 	ELMNT_SEARCHTOOLBAR				= "SEARCHTOOLBAR";
	public String 	ELMNT_BUTTONBAR					= "BUTTONBAR";
	public String	ELMNT_BUTTON					= "BUTTON";
	
	/* Constants defined for the XML Element Names and Attribute Names-- specfic to the advance search filter. */
	public String	ELEMNT_FILTER_USERINFO				= "USERINFO";
	public String	ELEMNT_FILTER						= "FILTER";
	public String	ELEMNT_FILTER_OPERATORS				= "OPERATORS";
	public String	ELEMNT_FILTER_FIELDTYPE				= "FIELDTYPE";
	/**
	 * The operator element's name is the single letter "O", while its attributes reuse the strings
	 * "DESC" and "ID".
	 */
	public String	ELEMNT_FILTER_OPERATOR				= "O";
	public String	ATTR_FILTER_OP_DESC					= "DESC";
	public String	ATTR_FILTER_OP_ID					= "ID";
	public String	ATTR_FILTER_FIELDTYPE				= "TYPE";
	
}
