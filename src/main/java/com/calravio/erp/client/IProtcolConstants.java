package com.calravio.erp.client;

/**
 * Names of the XML elements, attributes and attribute values used in the client protocol. The
 * strings are part of the wire format, so changing one breaks whatever reads or writes that name;
 * only the constant names are free to change.
 */
public interface IProtcolConstants
{

	/**
	 * Attribute names sit in the same string space as element names, so one text can serve as
	 * both, as "COMMAND" and "FILTER" do.
	 */
	public final static String ATTR_ACCKEY   		= "ACC"; // value is a char
	public final static String ATTR_ALIGN   		= "ALIGN"; // value is null->left, center, right
	public final static String ATTR_SMART   		= "SMART"; // value is string
	public final static String ATTR_CASE			= "CASE"; // value is "U", "L", "M"
	public final static String ATTR_COLUMN 			= "COL";  // value is integer
	public final static String ATTR_COLUMNCOUNT		= "COLS"; // value is integer
	public final static String ATTR_DASH			= "DASH"; // value is true or false
	public final static String ATTR_DEFAULT 		= "DEFAULT"; // value is true or false // In menu bar, denotes menu button to show when clicking on parent.
	public final static String ATTR_CATEGORY		= "CATEGORY";
	public final static String ATTR_CATDEFAULT		= "CATDEFAULT";
	public final static String ATTR_CATDESC			= "CATDESC";
	public final static String ATTR_DESC   			= "DESC"; // value is string
	public final static String ATTR_GROUP   		= "GRP"; // value is string
	/**
	 * Mandatory flag, written with VAL_TRUE and VAL_FALSE ("Y" and "N").
	 */
	public final static String ATTR_MANDATORY   	= "MANDATORY"; // Mandatory Field = Y/N
	public final static String ATTR_MAXLENGTH		= "MAXLEN";
	public final static String ATTR_DISPLAYLENGTH	= "DISPLAYLEN";     
	public final static String ATTR_MULTISELECT		= "MUSEL";
	public final static String ATTR_NAME    		= "NAME"; // value is empty
	public final static String ATTR_TOOLTIP    		= "TOOLTIP"; // value is string 
	/**
	 * The value is compared to the "Y"/"N" literals, not to "true" or "false".
	 */
	public final static String ATTR_VISIBLE    		= "VISIBLE"; // value is boolean
	public final static String ATTR_OWNER   		= "OWNER";
	public final static String ATTR_ROW 			= "ROW";
	public final static String ATTR_ROWCOUNT 		= "ROWS";
	public final static String ATTR_SECONDS			= "SECONDS";
	public final static String ATTR_SHORTCUTKEY		= "SHORT";
	public final static String ATTR_SHOW_AS_LABEL	= "ASLABEL";
	public final static String ATTR_SHOW    		= "SHOW";
	/**
	 * SID and CPSID are separate attributes, so an element may carry both a SID and a cube SID.
	 */
	public final static String ATTR_SID    			= "SID"; // value is integer
	public final static String ATTR_TITLE   		= "TITLE"; // value is string
	
	/**
	 * The same text "TYPE" is also ATTR_FILTER_FIELDTYPE, so a TYPE attribute means different
	 * things on filter elements and on form fields.
	 */
	public final static String ATTR_TYPE    		= "TYPE";
	public final static String ATTR_VALUE   		= "VALUE";
	
	public final static String ATTR_VERTICAL		= "VERTICAL"; // value is Y/N
	public final static String ATTR_WIDTH   		= "WIDTH";
	public final static String ATTR_CHILD 			= "CHILD";  // Used in Grid, says if this column represents a child object, it's value is true or false. 
	public final static String ATTR_INITIALHIDDEN	= "IH";
	
	public final static String ATTR_ORIENTATION		= "ORIENTATION";
	public final static String ATTR_DIVIDER			= "DIVIDER";
	
	public final static String ATTR_CPSID			= "CPSID"; 		// CPSID = Tree is Cube Sid
	/**
	 * Value is VAL_TRUE or VAL_FALSE.
	 */
	public final static String ATTR_CDF				= "CDF";		// should I show CDF? = Y/N (Y - if attached to a cube and is the most refined level of tree)
	public final static String ATTR_HASCDF			= "HASCDF";	    // does this element have CDF & Cube attached? = (Y - if attached to a Cube)
	
	// CDF Groups clubs together account category codes labels. Example: Asset; BS Overhead; Cost of Goods Sold; etc.
	public final static String ATTR_CDFGROUP		= "CDFGROUP";
	
	// Interested only on Account Category Group Code values that show-up in a defined account set.
	public final static String ATTR_VISIGRP			= "VISIGRP"; 
	/**
	 * Used together with VISIGRP to pick out category groups by parent.
	 */
	public final static String ATTR_PARENTGRP		= "PARENTGRP";
	
	// Page size hints. These can be used by applications to specify good default sizes for their dialogs.
	public final static String ATTR_PIXEL_WIDTH		= "PIXELWIDTH";
	/**
	 * These are hints only; a dialog can still be resized past them.
	 */
	public final static String ATTR_PIXEL_HEIGHT	= "PIXELHEIGHT";
	
	public final static String ATTR_PERSONALIZABLE = "ALLOWPERSONALIZATION";
	public final static String ATTR_POSITION = "POSITION";
	public final static String ATTR_MNAME				= "MNAME";
	public final static String ATTR_CNAME				= "CNAME";
	public final static String ATTR_DTYPE				= "DTYPE";
	public final static String ATTR_CTYPE				= "CTYPE";
	
	public final static String ATTR_SPLIT   = "SPLIT";
	
	public final static String ATTR_SHORTDESC		= "SHORTDESC";
	
	public final static String ATTR_COMMANDALIAS	=	"COMMANDALIAS";
	public static final String ATTR_CHECKED = "CHECKED";
	public static final String ATTR_RADIO = "RADIO";
	public static final String ATTR_COMMAND = "COMMAND";
	public static final String ATTR_FILTER = "FILTER";
	public static final String ATTR_MENUDEFAULT = "MENUDEFAULT";
	public static final String ATTR_QFLOW = "QFLOW";
	
	
	// XML ELEMENTS
	public final static String ELMNT_BROWSE   		= "BROWSE"; 
	public final static String ELMNT_CHECKBOX 		= "CHECKBOX"; 
	/**
	 * "CHK" and "UNCHK" are short element names, unlike ATTR_CHECKED, which is the full word.
	 */
	public final static String ELMNT_CHECKED  		= "CHK"; 
	public final static String ELMNT_COMBOBOX 		= "COMBOBOX"; 
	/**
	 * Same text as ATTR_COMMAND; the parser tells them apart only by whether it is reading an
	 * element or an attribute.
	 */
	public final static String ELMNT_COMMAND  		= "COMMAND";
	public final static String ELMNT_TEXTBUTTON  		= "TEXTBUTTON";
	public final static String ELMNT_DBUTTON  		= "DBUTTON";
	public final static String ELMNT_FLDBUTTON 		= "FLDBUTTON";
	public final static String ELMNT_GRID     		= "GRID";
	public final static String ELMNT_GROUP    		= "GROUP";
	public final static String ELMNT_IMAGE    		= "IMAGE"; 
	public final static String ELMNT_INPUT    		= "INPUT"; 
	public final static String ELMNT_ITEM     		= "ITEM"; 
	public final static String ELMNT_LABEL    		= "LABEL"; 
	public final static String ELMNT_LAYOUT   		= "LAYOUT"; 
	public final static String ELMNT_LISTBOX  		= "LISTBOX"; 
	public final static String ELMNT_IMAGELISTBOX	= "IMGLISTBOX"; 
	public final static String ELMNT_MENUBAR   		= "MENUBAR";
	public final static String ELMNT_ICONBAR   		= "ICONBAR";
	public final static String ELMNT_CMDPOOL  		= "CMDPOOL";
	public final static String ELMNT_MENUPOOL 		= "MENUPOOL";
	public final static String ELMNT_MODEL    		= "MODEL"; 
	public final static String ELMNT_OPTIONSET		= "OPTIONSET";
	public final static String ELMNT_OUTPUT   		= "OUTPUT"; 
	public final static String ELMNT_PAGE     		= "PAGE"; 
	public final static String ELMNT_PRINT    		= "PRINT";
	public final static String ELMNT_COMMANDICON    = "COMMANDICON";
	public final static String ELMNT_PAGELABEL		= "PAGELABEL";
	public final static String ELMNT_SATELLITE 		= "SATELLITE";
	public final static String ELMNT_SECRET    		= "SECRET"; 
	public final static String ELMNT_SEPARATOR 		= "SEPARATOR"; 
	/**
	 * Same text as ID_SPECIFIC, so a SPECIFIC element and the SPECIFIC id match on the same
	 * string.
	 */
	public final static String ELMNT_SPECIFIC  		= "SPECIFIC";
	public final static String ELMNT_STANDARD  		= "STANDARD";
	public final static String ELMNT_STITLE    		= "STITLE";
	public final static String ELMNT_UNCHECKED 		= "UNCHK";
	public final static String ELMNT_VIEW      		= "VIEW";
	
	public final static String ELMNT_CPSCHILD		= "CPSCHILD";
	public final static String ELMNT_SPLITPANE	    = "SPLITPANE";	
	public final static String ELMNT_TAB_SPECIFIC	= "TAB_SPECIFIC";
	
	public final static String ELMNT_REFCMD			= "REFCMD";
	public final static String ELMNT_REFMENU			= "REFMENU";
	public final static String ELMNT_MENU			= "MENU";
	public final static String ELMNT_GRIDBUTTON = "GRIDBUTTON";
	public final static String ELMNT_FILTERBUTTON = "FILTERBUTTON";
	public final static String ELMNT_CONTEXT_MENU = "CONTEXT_MENU";
	
	// ID
	public final static String ID_PRINT         = "PRINT";
	public final static String ID_SESSIONBUTTONBAR	= "SESSIONBUTTONBAR";
	public final static String ID_SPECIFIC = "SPECIFIC";
	/**
	 * The leading colon is part of the id and must be kept when this is compared or joined to
	 * other ids.
	 */
	public final static String ID_TABSPECIFIC  = ":TABSPECIFIC";
	
	// ATTR-VALUE
	public final static String VAL_ALIGN_LEFT   = "LEFT";
	/**
	 * Boolean attribute values on the wire are "Y" and "N".
	 */
	public final static String VAL_FALSE  			= "N";
	public final static String VAL_TRUE   			= "Y";
	public final static String VAL_TYPE_DATE		= "DATE";
	/**
	 * A separate type from DATE, so a UTC date is not handled like a local date.
	 */
	public final static String VAL_TYPE_DATE_UTC	= "DATE_UTC";
	public final static String VAL_TYPE_NUMERIC 	= "NUMERIC"; 
	public final static String VAL_TYPE_PASSWORD 	= "PASSWORD"; 
	public final static String VAL_TYPE_STRING    	= "STRING"; 
	public final static String VAL_TYPE_TEXT  		= "TEXT"; 
	public final static String VAL_TYPE_TIME   		= "TIME"; 
	public final static String VAL_SPLIT_H 			= "HORIZONTAL";
	public final static String VAL_SPLIT_V 			= "VERTICAL";
		
	// XML ELEMENTS -- Basic
	public final static String ELMNT_BASIC         = "BASIC";
	public final static String ELMNT_SEARCHTOOLBAR = "SEARCHTOOLBAR";
	public final static String ELMNT_BUTTONBAR	   = "BUTTONBAR";
	public final static String ELMNT_BUTTON	 = "BUTTON";
	
	//Filter Constants
	public final static String ELEMNT_FILTER_USERINFO = "USERINFO";
	/**
	 * Same text as ATTR_FILTER.
	 */
	public final static String ELEMNT_FILTER = "FILTER";      
	public final static String ELEMNT_FILTER_OPERATORS = "OPERATORS";
	public final static String ELEMNT_FILTER_FIELDTYPE = "FIELDTYPE";
	/**
	 * Single-letter name for an operator entry; it is used inside OPERATORS.
	 */
	public final static String ELEMNT_FILTER_OPERATOR = "O";
	/**
	 * Same text as ATTR_DESC, so a DESC attribute on an operator holds the operator description.
	 */
	public final static String ATTR_FILTER_OP_DESC = "DESC";
	public final static String ATTR_FILTER_OP_ID = "ID";
	public final static String ATTR_FILTER_FIELDTYPE = "TYPE";
	
}
