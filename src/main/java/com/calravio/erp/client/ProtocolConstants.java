package com.calravio.erp.client;

/**
 *
 * Interface to define constant elements, attributes and values to describe the
 * object model sent from the backend.
 *
 *
 */
public interface ProtocolConstants
{

  /*
   * the following constants are used as attribute names inside the XML documents.
   */

  /**
   * accelerator key
   */
  public static final String ATTR_ACCKEY = "ACC";

  /**
   * alignment of an element
   */
  public static final String ATTR_ALIGN = "ALIGN";

  /**
   * the smart client type
   */
  public static final String ATTR_SMART = "SMART";

  /**
   * allowed descriptions - example: for fields it is "CASE"
   */
  public static final String ATTR_CASE = "CASE";

  /**
   * used in TAB_SPECIFIC sessions to set the column of a field
   */
  public static final String ATTR_COLUMN = "COL";

  /**
   * the number of columns in a TAB_SPECIFIC session
   */
  public static final String ATTR_COLUMNCOUNT = "COLS";

  /**
   * wildcard characters - example: for fields applies "DASH"
   */
  public static final String ATTR_DASH = "DASH";

  /**
   * boolean element.
   */
  public static final String ATTR_DEFAULT = "DEFAULT";

  /**
   * category of an element
   */
  public static final String ATTR_CATEGORY = "CATEGORY";

  /**
   * boolean element
   */
  public static final String ATTR_CATDEFAULT = "CATDEFAULT";

  /**
   * description of a category
   */
  public static final String ATTR_CATDESC = "CATDESC";

  /**
   * each element has a description
   */
  public static final String ATTR_DESC = "DESC";

  /**
   * group of elements
   */
  public static final String ATTR_GROUP = "GRP";

  /**
   * if a field is mandatory or not (Y or N values)
   */
  public static final String ATTR_MANDATORY = "MANDATORY";

  /**
   * maximum length of fields
   */
  public static final String ATTR_MAXLENGTH = "MAXLEN";

  /**
   * display length of fields
   */
  public static final String ATTR_DISPLAYLENGTH = "DISPLAYLEN";

  /**
   * boolean elements
   */
  public static final String ATTR_MULTISELECT = "MUSEL";

  /**
   * used in TAB_SPECIFIC fields
   */
  public static final String ATTR_NAME = "NAME";

  /**
   * used at the Standard Attribute
   */
  public static final String ATTR_TOOLTIP = "TOOLTIP";
  
  /**
   * used at the Standard Attribute
   */
  public static final String ATTR_VISIBLE = "VISIBLE";

  /**
   * used in TAB SPECIFIC sessions for labels, groups and buttons
   */
  public static final String ATTR_OWNER = "OWNER";

  /**
   * used in TAB_SPECIFIC sessions to set the row of a field
   */
  public static final String ATTR_ROW = "ROW";

  /**
   * the number of rows in a TAB_SPECIFIC session
   */
  public static final String ATTR_ROWCOUNT = "ROWS";

  /**
   * Attribute name carrying a number of seconds.
   */
  public static final String ATTR_SECONDS = "SECONDS";

  /**
   * a field can have a shortcut key defined
   */
  public static final String ATTR_SHORTCUTKEY = "SHORT";

  /**
   * used at the attribute SPECIFIC in WEBTOP the TAB_SPECIFIC session
   */
  public static final String ATTR_SHOW_AS_LABEL = "ASLABEL";

  /**
   * Show property - this is the way you can indicate to the 
   * webtop that you want the menu enabled in a particular 
   * session without having to send a tree.
   */
  public static final String ATTR_SHOW = "SHOW";

  /**
   * session ID of a tab
   */
  public static final String ATTR_SID = "SID";

  /**
   * session title
   */
  public static final String ATTR_TITLE = "TITLE";

  /**
   * basic type of the field
   */
  public static final String ATTR_TYPE = "TYPE";

  /**
   * is used at elements OUTPUT and the standard attribute in the object tree
   */
  public static final String ATTR_VALUE = "VALUE";

  /**
   * session is split horizontal or vertical
   */
  public static final String ATTR_VERTICAL = "VERTICAL";

  /**
   * the width of an element, counts the number of characters
   */
  public static final String ATTR_WIDTH = "WIDTH";

  /**
   * Attribute marking child elements.
   */
  public static final String ATTR_CHILD = "CHILD";

  /**
   * only for tab sessions a tab can be initially hidden or not
   */
  public static final String ATTR_INITIALHIDDEN = "IH";

  /*
   * the following constants are used for the attribute values inside the XML DOM used to build screen objects.
   */

  /**
   * used at elements group - set the alignment of components in a group
   */
  public static final String ATTR_ORIENTATION = "ORIENTATION";

  /**
   * Attribute for a split pane divider.
   */
  public static final String ATTR_DIVIDER = "DIVIDER";

  /**
   * Attribute naming a CPS session id, paired with ELMNT_CPSCHILD.
   */
  public static final String ATTR_CPSID = "CPSID";

  /**
   * CDF attribute; HASCDF and CDFGROUP below relate to the same feature.
   */
  public static final String ATTR_CDF = "CDF";

  public static final String ATTR_HASCDF = "HASCDF";

  public static final String ATTR_CDFGROUP = "CDFGROUP";

  /**
   * Attribute naming a visibility group; PARENTGRP names the enclosing group.
   */
  public static final String ATTR_VISIGRP = "VISIGRP";

  public static final String ATTR_PARENTGRP = "PARENTGRP";

  /**
   * Sizes in pixels, unlike ATTR_WIDTH which counts characters.
   */
  public static final String ATTR_PIXEL_WIDTH = "PIXELWIDTH";

  public static final String ATTR_PIXEL_HEIGHT = "PIXELHEIGHT";

  /**
   * Attribute name differs from the constant name: the wire value is ALLOWPERSONALIZATION.
   */
  public static final String ATTR_PERSONALIZABLE = "ALLOWPERSONALIZATION";
  
  public static final String ATTR_POSITION = "POSITION";

  /**
   * method name
   */
  public static final String ATTR_MNAME = "MNAME";

  /**
   * class name
   */
  public static final String ATTR_CNAME = "CNAME";

  /**
   * reference short description attribute id 
   */
  public static final String ATTR_SHORTDESC = "SHORTDESC";

  /**
   * the data type of the result (can be user defined, ie DATE_DB8) 
   */
  public static final String ATTR_DTYPE = "DTYPE";

  /**
   * the cast type of the result (always the basic type - ie DATE) 
   */
  public static final String ATTR_CTYPE = "CTYPE";

  /**
   * field delimiter for names in a TAB_SPECIFIC session 
   */
  public static final String ATTR_SPLIT = "SPLIT";
  
  /**
   * if a menubutton display the command name 
   */
  public static final String ATTR_COMMANDALIAS = "COMMANDALIAS";
  
  /**
   * if a menu-entry is checked.
   */
  public static final String ATTR_CHECKED = "CHECKED";
  
  /**
   * if a menu-entry is a radio-item.
   */
  public static final String ATTR_RADIO = "RADIO";
    
  /**
   * Same wire string as ELMNT_COMMAND; the two are told apart only by being attribute versus
   * element.
   */
  public static final String ATTR_COMMAND = "COMMAND";
  
  /**
   * Same wire string as ELEMNT_FILTER.
   */
  public static final String ATTR_FILTER = "FILTER";
  
  public static final String ATTR_MENUDEFAULT = "MENUDEFAULT";
  
  /**
   * Attribute name QFLOW as sent by the backend.
   */
  public static final String ATTR_QFLOW = "QFLOW";
  
  /**
   * Attribute name PIXELS, distinct from PIXELWIDTH and PIXELHEIGHT.
   */
  public static final String ATTR_PIXELS = "PIXELS";
  
  /** attribute used to tag fixed columns (frozen columns).
   */
  public static final String ATTR_FREEZED = "FREEZED";
  
  /*
   * the following constants are used as names for elements inside the XML documents.
   */
  public static final String ELMNT_BROWSE = "BROWSE";
  /**
   * Element names below must match the backend's XML exactly, including abbreviations such as CHK
   * and UNCHK.
   */
  public static final String ELMNT_CHART = "CHART";
  public static final String ELMNT_CHECKBOX = "CHECKBOX";
  /**
   * Checked and unchecked states use short names CHK and UNCHK rather than the words.
   */
  public static final String ELMNT_CHECKED = "CHK";
  public static final String ELMNT_COMBOBOX = "COMBOBOX";
  public static final String ELMNT_COMMAND = "COMMAND";
  public static final String ELMNT_TEXTBUTTON = "TEXTBUTTON";
  /**
   * Element name DBUTTON as sent by the backend.
   */
  public static final String ELMNT_DBUTTON = "DBUTTON";
  public static final String ELMNT_FLDBUTTON= "FLDBUTTON";
  public static final String ELMNT_GRID = "GRID";
  public static final String ELMNT_GROUP = "GROUP";
  public static final String ELMNT_IMAGE = "IMAGE";
  public static final String ELMNT_INPUT = "INPUT";
  public static final String ELMNT_ITEM = "ITEM";
  public static final String ELMNT_LABEL = "LABEL";
  public static final String ELMNT_LAYOUT = "LAYOUT";
  public static final String ELMNT_LISTBOX = "LISTBOX";
  /**
   * Wire name is IMGLISTBOX, not IMAGELISTBOX.
   */
  public static final String ELMNT_IMAGELISTBOX = "IMGLISTBOX";
  public static final String ELMNT_MENUBAR = "MENUBAR";
  public static final String ELMNT_ICONBAR = "ICONBAR";
  public static final String ELMNT_CMDPOOL = "CMDPOOL";
  public static final String ELMNT_MENUPOOL = "MENUPOOL";  
  public static final String ELMNT_MODEL = "MODEL";
  public static final String ELMNT_OPTIONSET = "OPTIONSET";
  public static final String ELMNT_OUTPUT = "OUTPUT";
  public static final String ELMNT_PAGE = "PAGE";
  /**
   * Same string as ID_PRINT; one names an element, the other a document.
   */
  public static final String ELMNT_PRINT = "PRINT";
  public static final String ELMNT_COMMANDICON = "COMMANDICON";
  public static final String ELMNT_PAGELABEL = "PAGELABEL";
  public static final String ELMNT_SATELLITE = "SATELLITE";
  public static final String ELMNT_SECRET = "SECRET";
  public static final String ELMNT_SEPARATOR = "SEPARATOR";
  /**
   * Same string as ID_SPECIFIC; one names an element, the other a document.
   */
  public static final String ELMNT_SPECIFIC = "SPECIFIC";
  public static final String ELMNT_STANDARD = "STANDARD";
  public static final String ELMNT_STITLE = "STITLE";
  public static final String ELMNT_UNCHECKED = "UNCHK";
  public static final String ELMNT_VIEW = "VIEW";
  public static final String ELMNT_CPSCHILD = "CPSCHILD";
  public static final String ELMNT_SPLITPANE = "SPLITPANE";
  /**
   * TAB_SPECIFIC sessions use ATTR_ROW, ATTR_COLUMN, ATTR_ROWCOUNT, ATTR_COLUMNCOUNT and
   * ATTR_SPLIT.
   */
  public static final String ELMNT_TAB_SPECIFIC = "TAB_SPECIFIC";
  public static final String ELMNT_REFCMD = "REFCMD";
  public static final String ELMNT_REFMENU = "REFMENU";
  public static final String ELMNT_MENU = "MENU";
  
  // elements for grid buttons/field-based buttons
  public static final String ELMNT_GRIDBUTTON = "GRIDBUTTON";
  
  /**
   * Filter and select buttons belong with the grid buttons above.
   */
  public static final String ELMNT_FILTERBUTTON = "FILTERBUTTON";
  public static final String ELMNT_SELECTBUTTON = "SELECTBUTTON";
  
  // elements for context menu
  public static final String ELMNT_CONTEXT_MENU = "CONTEXT_MENU";

  /*
   * the following constants are used to identify certain documents
   */

  /** used to identify generic session resources*/
  public static final String ID_SPECIFIC = "SPECIFIC";

  /** used to identify generic session resources*/
  public static final String ID_SESSIONBUTTONBAR = "SESSIONBUTTONBAR";

  /** used to identify generic session print documents*/
  public static final String ID_PRINT = "PRINT";

  /** used to identify tab specific print resources*/
  public static final String ID_TABPRINT = ":TABPRINT";

  /** used to identify tab specific resources*/
  public static final String ID_TABSPECIFIC = ":TABSPECIFIC";

  /** used to identify tab specific toolbar resources*/
  public static final String ID_TABTOOLBAR = ":TABTOOLBAR";

  /*
   * the following constants are used as values inside the XML documents
   */

  /**
   * used to indicate fields aligned LEFT
   */
  public static final String VAL_ALIGN_LEFT = "LEFT";

  /**
   * boolean attribute values
   */
  public static final String VAL_FALSE = "N";

  /**
   * boolean attribute values
   */
  public static final String VAL_TRUE = "Y";

  /**
   * field type date
   */
  public static final String VAL_TYPE_DATE = "DATE";

  /**
   * field type date in UTC format (milliseconds since the beginning of Jan 1st 1970
   */
  public static final String VAL_TYPE_DATE_UTC = "DATE_UTC";

  /**
   * field type numeric
   */
  public static final String VAL_TYPE_NUMERIC = "NUMERIC";

  /**
   * field type for password fields
   */
  public static final String VAL_TYPE_PASSWORD = "PASSWORD";

  /**
   * field type string
   */
  public static final String VAL_TYPE_STRING = "STRING";

  /**
   * field type text - can allow line breaks
   */
  public static final String VAL_TYPE_TEXT = "TEXT";

  /**
   * field type time
   */
  public static final String VAL_TYPE_TIME = "TIME";

  /**
   * possible values for the SPLIT property in TAB_SPECIFIC sessions
   */
  public static final String VAL_SPLIT_H = "HORIZONTAL";

  /**
   * possible values for the SPLIT property in TAB_SPECIFIC sessions
   */
  public static final String VAL_SPLIT_V = "VERTICAL";
  
  
  /**
   * Element name BASIC.
   */
  public static final String ELMNT_BASIC = "BASIC";
  
  /**
   * Element name for the search toolbar.
   */
  public static final String ELMNT_SEARCHTOOLBAR = "SEARCHTOOLBAR";

  /**
   * BUTTONBAR contains BUTTON elements.
   */
  public static final String ELMNT_BUTTONBAR = "BUTTONBAR";
  public static final String ELMNT_BUTTON = "BUTTON";
  
  /** Filter management specific attributes */
  public static final String ELEMNT_FILTER_USERINFO = "USERINFO";
  /**
   * Filter elements reuse short attribute names: DESC and TYPE as in ATTR_DESC and ATTR_TYPE, and
   * O for an operator.
   */
  public static final String ELEMNT_FILTER = "FILTER";
  public static final String ELEMNT_FILTER_OPERATORS = "OPERATORS";
  public static final String ELEMNT_FILTER_FIELDTYPE = "FIELDTYPE";
  /**
   * An operator element is named only O.
   */
  public static final String ELEMNT_FILTER_OPERATOR = "O";
  public static final String ATTR_FILTER_OP_DESC = "DESC";
  /**
   * Each operator carries an ID and a DESC.
   */
  public static final String ATTR_FILTER_OP_ID = "ID";
  public static final String ATTR_FILTER_FIELDTYPE = "TYPE";
  
}
