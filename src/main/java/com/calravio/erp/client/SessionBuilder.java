/*
 * Turns the server's XML reply into Session objects. build walks the top-level children, passes
 * each SESSION element to parseSession and collects ERROR text in a SessionList. parseSession
 * copies the element's attributes onto a new Session, applying defaults and text-to-flag rules,
 * then dispatches each child by tag name to a helper that fills that Session, stores the raw child
 * on it, or calls the Backend or framework at once. The helpers are static and share nothing but
 * the Session being filled, so children take effect in document order. Published messages are also
 * converted to JSON with org.json.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.NewWebUIInfo;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is abstract, so it cannot be instantiated and callers go through
 * build.
 */
public abstract class SessionBuilder
{
	
	/* ***** elements ***** */
	public static String ELT_SESSION		= "SESSION";
	/**
	 * Tag names of recognised elements. Most are matched with equals, so their case must agree
	 * exactly with the XML; a few, such as WORKBOOK, FORM, SEARCH, NEWWEBUI, OPEN_URL and
	 * FILE_SHOW, are matched ignoring case.
	 */
	private static String ELT_FORM			= "FORM";
	private static String ELT_SEARCH		= "SEARCH";
	private static String ELT_TUPLES		= "TUPLES";
    private static String ELT_SETFOCUS          = "SETFOCUS";
	private static String ELT_COMMANDS		= "COMMANDS";
	private static String ELT_SORTS			= "SORTS";
	private static String ELT_FILTERS		= "FILTERS";
	private static String ELT_TEXTS			= "TEXTS";
	private static String ELT_TOOLBAR		= "TOOLBAR";
	/**
	 * MENU and MENUS differ: MENU becomes a message with options through parseMenu, while each
	 * child of MENUS becomes a command through parseMenus.
	 */
	private static String ELT_MENU			= "MENU";
	private static String ELT_MENUS			= "MENUS";
	private static String ELT_OPTION		= "OPTION";
	private static String ELT_INPUT			= "INPUT";		// in a sense: "message"
	private static String ELT_ERROR			= "ERROR";
	private static String ELT_MESSAGES		= "MESSAGES";
	private static String ELT_MESSAGE		= "MESSAGE";
	private static String ELT_AUTOSUGGEST		= "AUTOSUGGEST";
	private static String ELT_CHOOSECOLOR	= "CHOOSECOLOR";
	private static String ELT_PROGRESS		= "PROGRESS";
    private static String ELT_TABS			= "TABS";
	private static String ELT_GROUPS		= "GROUPS";
	private static String ELT_KEY			= "KEY";
	private static String ELT_SATELLITES		= "SATELLITES";
	private static String ELT_PLUGIN		= "PLUGIN";
    // elements for non interrupting messages
    private static String ELT_NI_MESSAGES      = "NONINTERUPTINGMESSAGES";
    private static String ELT_SENDTOCOMMANDS	= "SENDTOCOMMANDS";
	private static String ELT_CHANGECOMPANY      = "CHANGECOMPANY";
	private static String ELT_CHANGEDATALANGUAGE      = "CHANGEDATALANG";
	private static String ELT_CHOOSEDATE    = "CHOOSEDATE";
	private static String ELT_CHANGEACTIVITY      = "CHANGEACTIVITY";
    private static String ELT_FILE_SHOW = "FILE_SHOW";
	private static String ELT_GBFCOMMANDS= "GBFCOMMANDS";
	private static String ELT_ACTIONS= "ACTIONS";
	/**
	 * SELECTED as an element stores the selected node raw; the SELECTED attribute read on list
	 * items in parseFields is a separate literal.
	 */
	private static String ELT_SELECTED= "SELECTED";
	private static String ELT_NODES= "NODES";
    private static String ELT_ICONSETS= "ICONSETS";
	private static String ELT_FIELDS= "FIELDS";
	private static String ELT_TEXTCOMMANDS= "TEXTCOMMANDS";
	private static String ELT_TEXT= "TEXT";
	private static String ELT_WEBUI       = "NEWWEBUI";
	private static String ELT_APPSTART    = "APPSTART";
	private static String ELT_FILE_COPY    = "FILE_COPY";
	/**
	 * FILE is both a session child that triggers parseFileAction and the child that parseFileShow
	 * looks up inside FILE_SHOW.
	 */
	private static String ELT_FILE    = "FILE";
	private static String ELT_CLIENT_DIRECTORY    = "CLIENT_DIRECTORY";
	private static String ELT_FILE_DIALOG = "FILE_DIALOG";
	private static String ELT_REQUEST = "REQUEST";
	private static String ELT_WORKBOOK = "WORKBOOK";
	private static String ELT_STATUS = "STATUS";
	private static String ELT_COPY_TEXT = "COPY_TEXT";
	private static String ELT_COPY_VALUE = "COPY_VALUE";
	private static String ELT_WORKFLOW = "WORKFLOW";
	private static String ELT_FORMATCONDITIONS    = "FORMATCONDITIONS";
	private static String ELT_FORMATCONDITION    = "FORMATCONDITION";
	private static String ELT_REPORTPARAMETERS = "REPORTPARAMETERS";
	/**
	 * Mixed case and matched with equals, so only this exact spelling reaches parseDsMessages.
	 */
	private static String ELT_DS_MESSAGES		= "DsMessages";
    private static String ELT_SHOWHELP = "SHOWHELP";
	private static String ELT_MOVE_FOCUS = "MOVEFOCUS";
	private static String ELT_DROPFROM = "DROPFROM";
	/**
	 * Used as a child tag inside DROPFROM; the same text also names the CODE attribute through
	 * ATTR_CODE.
	 */
	private static String ELT_CODE = "CODE";
    /**
     * OPEN_URL holds URL and DIALOG children; parseBrowserStart matches URL with equals and DIALOG
     * ignoring case.
     */
    private static String ELT_BROWSERSTART = "OPEN_URL";
    private static String ELT_BROWS_URL = "URL";
    private static String ELT_BROWS_DIALOG = "DIALOG";
    /**
     * WEB and BACKEND carry only attributes, which parseSession copies into the session's
     * ExternalDeskInfo.
     */
    private static String ELT_EXTDASH_WEB = "WEB";
    private static String ELT_EXTDASH_BACKEND = "BACKEND";
    /**
     * CMDACK passes its ID attribute and its raw content to ExternalDeskInfo as the acknowledged
     * command and its result.
     */
    private static String ELT_CMDACK = "CMDACK";
    private static String ELT_RBHP = "RBHP";

    /**
     * Elements for messages published to the client: each PUBLISHMESSAGE becomes a JSON payload
     * plus its TYPE, and REGISTERMESSAGETYPE registers a type by its TYPE attribute.
     */
    private final static String ELT_PUBLISHMESSAGES   = "PUBLISHMESSAGES";
    private final static String ELT_PUBLISHMESSAGE   = "PUBLISHMESSAGE";
    private final static String ELT_REGISTERMESSAGETYPE   = "REGISTERMESSAGETYPE";

    /**
     * An attribute whose mere presence on an element, whatever its value, makes
     * convertChildrenToArray wrap that element's JSON object in an array.
     */
    private final static String ATTR_INFOR_CONTEXT_ARRAY = "INFOR_CONTEXT_ARRAY";

	/* ***** attributes ***** */
	public static String ATTR_ID				= "ID";
	private static String ATTR_SUBSTID		= "SUBSTID";
	private static String ATTR_CODE			= "CODE";	
	private static String ATTR_PRIMARY		= "PRIMARY";
	private static String ATTR_MODE			= "MODE";
	private static String ATTR_TOPLINES		= "TOPLINES";
	/**
	 * The same TYPE text is also exposed as ATTR_ACTIONTYPE; both names read one attribute, and
	 * the element it sits on decides its meaning.
	 */
	private static String ATTR_TYPE			= "TYPE";
	private static String ATTR_STATE		= "STATE";
	private static String ATTR_BROWSESTATE	= "BROWSESTATE";
	private static String ATTR_RUNNING		= "RUNNING";
	private static String ATTR_LABEL		= "LABEL";
	private static String ATTR_LABEL2		= "LABEL2";
	private static String ATTR_LABEL3		= "LABEL3";
	private static String ATTR_LABELSTYLE	= "LABELSTYLE";
	private static String ATTR_DATE			= "DATE";
	private static String ATTR_ACTIVE		= "ACTIVE";
	private static String ATTR_NUMBER		= "NUMBER";
	/**
	 * Read on TUPLES as the number of frozen tuples.
	 */
	private static String ATTR_FREEZED		= "FREEZED";
	private static String ATTR_PARENT		= "PARENT";
	private static String ATTR_ICON			= "ICON";
    private static String ATTR_INITIALHIDDEN        = "INITIALHIDDEN";
	private static String ATTR_MENUVISIBILITY		= "MENUVISIBILITY";
	private static String ATTR_DEFAULTCOMMAND		= "DEFAULTCOMMAND";
	private static String ATTR_MAXFORMTABS		= "MAXFORMTABS";
		
	private static String ATTR_BAR			= "BAR";
	private static String ATTR_VALUE		= "VALUE";
	private static String ATTR_BUTTON		= "BUTTON";
	private static String ATTR_TITLE		= "TITLE";
	private static String ATTR_TEXT			= "TEXT";
	/**
	 * CF on a field sets its code feature; AUTOSUGGEST=Y on the same field later passes "A" to the
	 * same setter.
	 */
	private static String ATTR_CF			= "CF";
	private static String ATTR_REPORTURL		= "REPORTURL";
	private static String ATTR_REPORTHTMLFILE		= "REPORTHTMLFILE";
	private static String ATTR_REPORTBMLFILE		= "REPORTBMLFILE";
	private static String ATTR_REPORTTITLE		= "REPORTTITLE";
    private static String ATTR_OUTPUT       		= "OUTPUT";
	private static String ATTR_ADDMODE		= "ADDMODE";
	private static String ATTR_SELECTMODE		= "SELECT_MODE";
	private static String ATTR_COMPANY		= "COMPANY";
	/**
	 * HIDDEN_VALUES and DISABLED_VALUES are passed raw to a field's enum mask and enum state; they
	 * are unrelated to HIDDEN, which hides the whole session.
	 */
	private static String ATTR_HIDDEN		= "HIDDEN_VALUES";
	private static String ATTR_DISABLED		= "DISABLED_VALUES";
	private static String ATTR_SEVERITY		= "SEVERITY";
	private static String ATTR_HASHELP		= "HASHELP";
	private static String ATTR_REMEMBER		= "REMEMBER";
    private static String ATTR_MOVEFOCUS    = "MOVEFOCUS";
    private static String ATTR_NONINTERRUPTING    = "NONINTERRUPTING";
	/**
	 * GRID is passed raw to Field.setMoveToGrid.
	 */
	private static String ATTR_GRID			= "GRID";
	private static String ATTR_INDEX		= "INDEX";
	private static String ATTR_OLDID = "OLDID";
	private static String ATTR_STARTCOMMAND = "STARTCOMMAND";
	private static String ATTR_SID = "SID";
	
	private static String ATTR_NAME = "NAME";
	private static String ATTR_PUBLIC = "PUBLIC";
	private static String ATTR_SUFFIX = "SUFFIX";
	private static String ATTR_MANDATORY = "MANDATORY";
	private static String ATTR_FORMVRC      = "FORMVRC";
	private static String ATTR_SESSIONVRC      = "SESSIONVRC";
	private final static String ATTR_FORMDATE  = "FORMDATE";
	private final static String ATTR_ALLOWPERSONALIZATION   = "ALLOWPERSONALIZATION";
	/**
	 * QFLOWSTATE on a command is stored lower-cased.
	 */
	private final static String ATTR_QFLOWSTATE   = "QFLOWSTATE";
    private static String ATTR_SENSLABEL = "SENSLABEL";
    private static String ATTR_SENSBGCOLOR = "SENSBGCOLOR";
    private static String ATTR_SENSFGCOLOR = "SENSFGCOLOR";
	private static String ATTR_COLOR = "COLOR";
	private static String ATTR_AUTOSUGGEST = "AUTOSUGGEST";
    private static String ATTR_ATTACHMENTS = "ALLOWATTACHMENTS";
    private static String ATTR_HASATTACHMENT = "HASATTACHMENT";
    private static String ATTR_WARNINGICON = "ALLOWWARNINGICON";
    private static String ATTR_HASWARNING = "WARNINGICON";
    /**
     * Same text as ATTR_COLOR: on a tuple it is the conditional formatting colour, on CHOOSECOLOR
     * the value passed to setColorChooser.
     */
    private static String ATTR_TUPLECOLOR = "COLOR";
    /**
     * Field-level colours use BCKCOLOR and FORCOLOR and are passed as raw strings, unlike the
     * session's sensitivity colours, which are parsed as ints.
     */
    private static String ATTR_FIELDBACKGROUNDCOLOR = "BCKCOLOR";
    private static String ATTR_FIELDFOREGROUNDCOLOR = "FORCOLOR";
	private static String ATTR_CORELLI_INDEX      = "CORINDEX";
	private static String ATTR_DATALANGUAGE      = "DATALANG";
	private static String ATTR_DRAGDROP     = "DRAGDROP";
	private static String ATTR_GUID = "GUID";
	private static String ATTR_REFRESHTIMEOUT = "REFRESH";

	/**
	 * Public attribute names; APPSTART, FILE_COPY, FILE_DIALOG and FILE read several of them here.
	 */
	public static String ATTR_COMMANDLINE = "COMMANDLINE";
	public static String ATTR_WAIT = "WAIT";
	public static String ATTR_DIRECTION = "DIRECTION";
	public static String ATTR_LOCALFILE = "LOCALFILE";
	public static String ATTR_REMOTEFILE = "REMOTEFILE";
	public static String ATTR_TEXTMODE = "TEXTMODE";
	public static String ATTR_REMOVE = "REMOVE";
	public static String ATTR_READONLY = "READONLY";
	public static String ATTR_MULTISELECT = "MULTISELECT";
	public static String ATTR_DEFAULTNAME = "DEFAULTNAME";
	public static String ATTR_DIRECTORY = "DIRECTORY";
	public static String ATTR_FILTER = "FILTER";
	public static String ATTR_ACTION = "ACTION";
	public static String ATTR_ACTIONTYPE = "TYPE";
	public static String ATTR_DLGTITLE = "TITLE";
	public static String ATTR_SIZE = "SIZE";
	public static String ATTR_CANCEL = "CANCEL";
	public static String ATTR_VERB = "VERB";
	public static String ATTR_NOANSWER = "NOANSWER";
	public static String ATTR_FUNCTION = "FUNCTION";
	public static String ATTR_CALLTYPE = "CALLTYPE";
	public static String ATTR_NEXTACTION = "NEXTACTION";
	public static String ATTR_CALLBACK = "CALLBACK";
	public static String ATTR_LOCK = "LOCK";
	/**
	 * Same text as ATTR_NAME.
	 */
	public static String ATTR_FILENAME = "NAME";
	public static String ATTR_OVERWRITE = "OVERWRITE";
	public static String ATTR_CALLID = "CALLID";
	public static String ATTR_RETURNVALUE = "CALLRETURNVALUE";
	
	
	private static String ATTR_CUSTOMIZED = "CUSTOMIZED";
	private static String ATTR_ORDERCUSTOMIZED = "ORDERCUSTOMIZED";
	private static String ATTR_PASSWORD		= "PASSWORD";
	private static String ATTR_MSG			= "MSG";
	/**
	 * Same text as ATTR_FILTER: on a field element it goes to setFilterAllowed, on FILE_DIALOG it
	 * is the file filter.
	 */
	private static String ATTR_FILTERALLOWED	= "FILTER";
	/**
	 * SORTONHEADER drives two field settings: its raw value goes to setSortingAllowed, and the
	 * value DESC also sets a descending direction.
	 */
	private static String ATTR_SORTINGALLOWED	= "SORTONHEADER";
	private static String ATTR_DESC			= "DESC";
	private static String ATTR_DEFAULTBUTTON		= "DEFAULTBUTTON";
	private static String ATTR_WIDTH		= "WIDTH";
	private static String ATTR_HEIGHT		= "HEIGHT";
	private static String ATTR_POSX		= "POSX";
	private static String ATTR_POSY		= "POSY";
	private static String ATTR_MAXIMIZED		= "MAXIMIZED";
	private static String ATTR_RESIZED		= "RESIZED";
	private static String ATTR_WORKFLOW			= "WORKFLOW";
	/**
	 * HIDDEN hides the whole session; do not confuse it with ATTR_HIDDEN, whose text is
	 * HIDDEN_VALUES.
	 */
	private static String ATTR_HIDESESSION			= "HIDDEN";
	private static String ATTR_SCROLLABLE		= "SCROLLABLE";
	private static String ATTR_SCROLLMIN		= "SCROLLMIN";
	private static String ATTR_SCROLLMAX		= "SCROLLMAX";
	private static String ATTR_SCROLLVALUE		= "SCROLLVALUE";
	private static String ATTR_SCROLLDISABLED		= "SCROLLDISABLED";
	private static String ATTR_CHECKED		= "CHECKED";
	private static String ATTR_RADIO		= "RADIO";
	private static String ATTR_CURRENCY		= "CURRENCY";
	private static String ATTR_NCRS		= "NCRS";
	private static String ATTR_NCRS_STATUS		= "NCRSSTATUS";
	
	/**
	 * A value, not an attribute name: the STATE given to the tuple built from a KEY element.
	 */
	private static String VALUE_DESELECT     = "DESELECT";
	private static String ATTR_ENUMVALUE = "ENUMVALUE";
	private static String ATTR_ENUMDESC = "ENUMDESC";
	private static String ATTR_HOMEPAGEREFRESH = "HOMEPAGEREFRESH";
    private static String ATTR_LEVEL = "LEVEL";
    private static String ATTR_ENABLED = "ENABLED";
    private static String ATTR_CPSID = "CPSID";
    private static String ATTR_MENUBAR = "MENUBAR";
    private static String ATTR_TOOLBAR = "TOOLBAR";
    private static String ATTR_STATUSBAR = "STATUSBAR";
    private static String ATTR_DRAG = "DRAG";
	private static String ATTR_HIDE_SEARCH = "HIDESEARCH";
		
	/**
	 * NEWWEBUI attributes. COMPANY has the same text as ATTR_COMPANY, and the model company uses a
	 * dotted name that is read as a single attribute.
	 */
	private static String ATTR_UI_COMPANY = "COMPANY";
	private static String ATTR_UI_CM_COMPANY = "EM.MODEL.COMPANY";
	private static String ATTR_UI_MODEL = "MODEL";
	private static String ATTR_UI_OPTIMPHASE= "OPTIMIZATION.PHASE";
    static private String ATTR_UI_VERSION = "VERSION";
    static private String ATTR_UI_USER = "USER";
    static private String ATTR_UI_LANGUAGE = "LANGUAGE";

    /**
     * OPEN_URL reads MODE and TITLE, and its DIALOG child reads TITLE and MESSAGE.
     */
    private static String ATTR_BROWS_MODE = "MODE";
    private static String ATTR_DIAL_TITLE = "TITLE";
    private static String ATTR_DIAL_MESSAGE = "MESSAGE";

    /**
     * URL is read on both WEB and BACKEND, TICKET only on BACKEND, and CONID and QUERY only on
     * WEB.
     */
    private static String ATTR_EXTDASH_URL = "URL";
    private static String ATTR_EXTDASH_TICKET = "TICKET";
    private static String ATTR_EXTDASH_CONID = "CONID";
    private static String ATTR_EXTDASH_QUERY = "QUERY";
	private static String ATTR_FLOAT = "FLOAT";
	private static String ATTR_MIME = "MIME";
	/**
	 * NEWWINDOW is read on SESSION for reports and on the FILE child of FILE_SHOW, where it is
	 * required.
	 */
	private static String ATTR_NEWWINDOW = "NEWWINDOW";

	/**
	 * Parse a <code>XMLElement</code> and fill <code>Session</code> data objects.
	 * 
	 * @param backend The backend the sessions belong to.
	 * @param xml XML Input to parse.
	 * @return A list of sessions.
	 */
	public static SessionList build(Backend backend, XMLElement xml)
	{
		// Top-level children are either SESSION or ERROR. Anything else is traced as a warning and
		// skipped, and an empty input returns an empty list.
		Enumeration<XMLElement> sessionlist = xml.enumerateChildren();
		// An element with no children yields an empty list straight away; the loop below would
		// give the same result.
		if (!sessionlist.hasMoreElements()) return new SessionList();
		
		SessionList list = new SessionList();
		
		while (sessionlist.hasMoreElements())
		{
			XMLElement sessionelt = sessionlist.nextElement();
			String name = sessionelt.getName();
			// Tag names are compared case-sensitively, so a lower-case session or error element
			// only produces a warning. An exception thrown while parsing any session escapes
			// build, and no list is returned.
			if (name.equals(ELT_SESSION))
				list.addSession(parseSession(backend, sessionelt));
			else if (name.equals(ELT_ERROR))
				list.addGenericError(sessionelt.getContentTrimmed());
			else 
			{
				warning("Unknown element <" + name + ">");
			}
		}
		return list;
	}
	
	/**
	 * Extract all informations from a <code>SESSION</code> XML element
	 * and store them in a new session object.
	 * 
	 * @param backend The backend in which this session takes place.
	 * @param sessionelt The <code>SESSION</code> XML element.
	 * @return The session data object.
	 */
	private static final Session parseSession(Backend backend, XMLElement sessionelt)
	{
		// CODE may be absent; it is trimmed only when present.
		String attrCode  = (String)sessionelt.getAttribute(ATTR_CODE);
		// PRIMARY becomes true only for the text TRUE in any case; an absent or other value leaves
		// it false.
		boolean attrPrimary = false;
		if ((String)sessionelt.getAttribute(ATTR_PRIMARY) != null)
		{
			if ("TRUE".equalsIgnoreCase((String)sessionelt.getAttribute(ATTR_PRIMARY)))
				attrPrimary = true;
		}

		// These reads return null when absent; ID, MODE, STATE and PARENT go to the constructor,
		// and the rest go to setters below.
		String attrId = (String)sessionelt.getAttribute(ATTR_ID);
		String attrSubstId = (String)sessionelt.getAttribute(ATTR_SUBSTID);
		String attrMode = (String)sessionelt.getAttribute(ATTR_MODE);
		String attrState = (String)sessionelt.getAttribute(ATTR_STATE);
		String attrType = (String)sessionelt.getAttribute(ATTR_TYPE);
		String attrTopLines = (String)sessionelt.getAttribute(ATTR_TOPLINES);
		String attrParent = (String)sessionelt.getAttribute(ATTR_PARENT);
		String attrRunning = (String)sessionelt.getAttribute(ATTR_RUNNING);

		String attrDefaultCommand = (String)sessionelt.getAttribute(ATTR_DEFAULTCOMMAND);
		// MAXFORMTABS defaults to "-1". A value that is present but not numeric throws at parseInt
		// below and aborts the session.
		String attrMaxFormTabs = (String)sessionelt.getAttribute(ATTR_MAXFORMTABS, "-1");
		
		
		// Report attributes are passed on as read; only NEWWINDOW is turned into a flag.
		String attrReportURL = (String)sessionelt.getAttribute(ATTR_REPORTURL);
		String attrReportHtmlFile = (String)sessionelt.getAttribute(ATTR_REPORTHTMLFILE);
		String attrReportBmlFile = (String)sessionelt.getAttribute(ATTR_REPORTBMLFILE);
		String attrReportTitle = (String)sessionelt.getAttribute(ATTR_REPORTTITLE);
        String attrReportOutputFormat = (String)sessionelt.getAttribute(ATTR_OUTPUT);
		String attrDisplayStyle = (String)sessionelt.getAttribute(ATTR_NEWWINDOW);
		
		
		String attrAddMode = (String)sessionelt.getAttribute(ATTR_ADDMODE);
		String attrSelectMode = (String)sessionelt.getAttribute(ATTR_SELECTMODE);
		String attrCompany = (String)sessionelt.getAttribute(ATTR_COMPANY);
		String attrIndex = (String)sessionelt.getAttribute(ATTR_INDEX);

		String attrTitle = (String)sessionelt.getAttribute(ATTR_TITLE);

		String attrStartCommand = (String)sessionelt.getAttribute(ATTR_STARTCOMMAND);
		// Defaults used when absent: SID and CPSID "0"; ACTIVE, WORKFLOW, HIDDEN,
		// ALLOWATTACHMENTS, ALLOWWARNINGICON and DRAG "FALSE"; ALLOWPERSONALIZATION and the three
		// bar flags "TRUE"; CUSTOMIZED "NO". Attributes read without a default stay null.
		String attrSID = (String)sessionelt.getAttribute(ATTR_SID,"0");
		String attrActive = (String) sessionelt.getAttribute(ATTR_ACTIVE,"FALSE");
		String attrPersonalization = (String) sessionelt.getAttribute(ATTR_ALLOWPERSONALIZATION,"TRUE");
		String attrCustomized = (String) sessionelt.getAttribute(ATTR_CUSTOMIZED,"NO");
		String attrWorkflow = (String)sessionelt.getAttribute(ATTR_WORKFLOW,"FALSE");
		String attrHidden = (String)sessionelt.getAttribute(ATTR_HIDESESSION,"FALSE");
		// Size and position stay strings; Session receives them unparsed, including null.
		String attrWidth = (String)sessionelt.getAttribute(ATTR_WIDTH);
		String attrHeight = (String)sessionelt.getAttribute(ATTR_HEIGHT);
		String attrPosX = (String)sessionelt.getAttribute(ATTR_POSX);
		String attrPosY = (String)sessionelt.getAttribute(ATTR_POSY);
		String attrMaximized = (String)sessionelt.getAttribute(ATTR_MAXIMIZED);
		String attrScrollable = (String)sessionelt.getAttribute(ATTR_SCROLLABLE);
		String attrNCRS = (String)sessionelt.getAttribute(ATTR_NCRS);
		String attrFormVRC = (String) sessionelt.getAttribute(ATTR_FORMVRC);
		String attrSessionVRC = (String) sessionelt.getAttribute(ATTR_SESSIONVRC);
        // The sensitivity colours are read as strings here and parsed only when present.
        String attrCorelliIndex = (String)sessionelt.getAttribute(ATTR_CORELLI_INDEX);
        String attrFormDate  = (String) sessionelt.getAttribute(ATTR_FORMDATE);
        String sensitivityLabel = (String) sessionelt.getAttribute(ATTR_SENSLABEL);
        String sensitivityLabelBackground = (String) sessionelt.getAttribute(ATTR_SENSBGCOLOR);
        String sensitivityLabelForeground = (String) sessionelt.getAttribute(ATTR_SENSFGCOLOR);
		String allowAttachments = (String) sessionelt.getAttribute(ATTR_ATTACHMENTS,"FALSE");
		String allowWarningIcon = (String) sessionelt.getAttribute(ATTR_WARNINGICON,"FALSE");
        String attrDataLanguage  = (String)sessionelt.getAttribute(ATTR_DATALANGUAGE);
        String attrHomePageRefresh = (String)sessionelt.getAttribute(ATTR_HOMEPAGEREFRESH);
        String attrDragDrop = (String)sessionelt.getAttribute(ATTR_DRAGDROP);
        String attrMultiSelect = (String)sessionelt.getAttribute(ATTR_MULTISELECT);
		String attrRefreshTimeOut = (String)sessionelt.getAttribute(ATTR_REFRESHTIMEOUT);
		String attrCPSID = (String) sessionelt.getAttribute(ATTR_CPSID, "0");
		// The bars default to TRUE, so they stay visible unless the attribute carries another
		// value, such as FALSE or an empty string.
		String menubar = (String) sessionelt.getAttribute(ATTR_MENUBAR, "TRUE");
		String toolbar = (String) sessionelt.getAttribute(ATTR_TOOLBAR, "TRUE");
		String statusbar = (String) sessionelt.getAttribute(ATTR_STATUSBAR, "TRUE");
		String draggable = (String) sessionelt.getAttribute(ATTR_DRAG, "FALSE");
		// HIDESEARCH has no default; null compares unequal to Y and leaves the flag false.
		String hidesearch = (String) sessionelt.getAttribute(ATTR_HIDE_SEARCH);
		String floatOnCreate = (String) sessionelt.getAttribute(ATTR_FLOAT);

		// Only CODE is trimmed before construction; ID, MODE and the other constructor arguments
		// are passed as read.
		if (attrCode != null)
			attrCode = attrCode.trim();
			
		// Session needs the backend's framework; the remaining attributes are applied through
		// setters in the order below.
		Session session = new Session(backend.getFramework(), attrCode, attrId, attrMode, attrState, attrParent);
		session.setPrimary(attrPrimary);
		session.setSubstID(attrSubstId);
		session.setDefaultCommand( attrDefaultCommand );
		// For example MAXFORMTABS="5" stores 5, and an absent attribute stores -1.
		session.setMaxFormTabs(Integer.parseInt(attrMaxFormTabs));
		
		session.setReportURL(attrReportURL);
		session.setReportHtmlFile(attrReportHtmlFile);
		session.setReportBmlFile(attrReportBmlFile);
		session.setReportTitle(attrReportTitle);
        session.setReportBmlOutputFormat(attrReportOutputFormat);
        // An absent NEWWINDOW compares unequal, so the report opens in a new window only when the
        // value is TRUE in any case.
        session.setReportInNewWindow("TRUE".equalsIgnoreCase(attrDisplayStyle));
		
		// RUNNING, ADDMODE, SELECT_MODE, COMPANY and DATALANG are stored as raw strings; their
		// meaning is left to Session.
		session.setRunning(attrRunning);
		session.setInsertMode(attrAddMode);
		session.setSelectMode(attrSelectMode);
		session.setCompany(attrCompany);
        session.setDatalanguage(attrDataLanguage);
		
		session.setType(attrType);
		session.setToplines(attrTopLines);
		
		session.setTitle( attrTitle );
		
		session.setStartCommand( attrStartCommand );
		session.setSatelliteID( attrSID );
		// ACTIVE stays a string here, defaulting to FALSE, while most other flags are turned into
		// booleans.
		session.setActive( attrActive );
		// Boolean.valueOf accepts "true" in any case, so any other value disables personalization.
		// The default is "TRUE".
		session.setAllowPersonalization(Boolean.valueOf(attrPersonalization));
		// CUSTOMIZED expects YES rather than TRUE; with the default NO it is false.
		session.setCustomized( "YES".equalsIgnoreCase(attrCustomized) );
		session.setWorkflowControlled( "TRUE".equalsIgnoreCase(attrWorkflow) );
		session.setHideSession( "TRUE".equalsIgnoreCase(attrHidden) );
		session.setWidth(attrWidth);
		session.setHeight(attrHeight);
		session.setPosX(attrPosX);
		session.setPosY(attrPosY);
		// MAXIMIZED, SCROLLABLE and NCRS have no defaults; for null, equalsIgnoreCase returns
		// false.
		session.setMaximized("TRUE".equalsIgnoreCase(attrMaximized));
		session.setScrollable("TRUE".equalsIgnoreCase(attrScrollable));	
		session.setNCRS("TRUE".equalsIgnoreCase(attrNCRS));	
		// The VRC values are trimmed, so surrounding whitespace from the XML is dropped; null
		// passes through.
		session.setSessionVRC(attrSessionVRC != null? attrSessionVRC.trim():null);
		session.setFormVRC(attrFormVRC != null? attrFormVRC.trim():null);
		// An unparsable FORMDATE is stored as -1. An absent one leaves the form date unset.
		if (attrFormDate != null)
		{
		    try {
		    // A FORMDATE of -1 and an unparsable one therefore end up identical.
		    session.setFormDate(Long.parseLong(attrFormDate));
		    }catch (NumberFormatException nfe)
		    {
		        session.setFormDate(-1L);
		    }
		}
		
		session.setSensitivityLabel(sensitivityLabel);
		
		// The sensitivity colours are parsed as decimal ints, and a non-numeric value throws.
		if(sensitivityLabelBackground != null){
			// For example SENSBGCOLOR="255" passes 255, while a hexadecimal form such as "0xFF"
			// throws NumberFormatException out of parseSession.
			session.setSensitivityLabelBackground(Integer.parseInt(sensitivityLabelBackground));
		}
			
		if(sensitivityLabelForeground != null){
			session.setSensitivityLabelForeground(Integer.parseInt(sensitivityLabelForeground));
		}
		// ALLOWATTACHMENTS and ALLOWWARNINGICON default to FALSE; the per-tuple flags are read
		// later in parseTuples.
		session.setAllowAttachments("TRUE".equalsIgnoreCase(allowAttachments));
		session.setAllowWarningIcon("TRUE".equalsIgnoreCase(allowWarningIcon));
        session.setCorelliIndex( attrCorelliIndex );
        session.setDragDropSupport("TRUE".equalsIgnoreCase(attrDragDrop));
        session.setMultiSelect("TRUE".equalsIgnoreCase(attrMultiSelect));
		// CPSID is stored as a string, "0" when absent.
		session.setCpsId(attrCPSID);
		
		session.setMenuBarIsVisible("TRUE".equalsIgnoreCase(menubar));
		session.setToolBarIsVisible("TRUE".equalsIgnoreCase(toolbar));
		session.setStatusBarIsVisible("TRUE".equalsIgnoreCase(statusbar));
		// DRAG defaults to FALSE; DRAGDROP above has no default and is a separate flag.
		session.setDragEnabled("TRUE".equalsIgnoreCase(draggable));
		
		// An index switch needs INDEX; OLDID is read only in that case and may be null.
		if( attrIndex != null )	
			session.setIndexSwitch( (String)sessionelt.getAttribute(ATTR_OLDID), attrId, attrIndex);
			 
		// The raw element is kept for modes "plcm" (any case) and when MODE is absent, for parsing
		// later on. Other modes do not keep it.
		if (attrMode != null && attrMode.equalsIgnoreCase("plcm"))
		{ // store the session element here for later parsing
		   
			session.setSessionElement(sessionelt);
		}
		
		// This check is separate from the one above; the two conditions cannot both hold, so the
		// element is stored at most once.
		if (attrMode == null)
		{
			session.setSessionElement(sessionelt);
		}

		// HOMEPAGEREFRESH is compared case-sensitively, unlike most flags here, so only "TRUE"
		// enables it. HIDESEARCH must be exactly "Y".
		session.setHomePageRefresh( "TRUE".equals(attrHomePageRefresh) );
		// REFRESH is passed as a raw string, null when absent.
		session.setRefreshTimeOut( attrRefreshTimeOut);
		session.setHideSearch( "Y".equals(hidesearch) );
		
		// ExternalDeskInfo is created before the children are parsed because the WEB, BACKEND and
		// CMDACK children write into it.
		session.setExternalDeskInfo(new ExternalDeskInfo(backend.getFramework()));
		// Must stay after setCompany above, because the company is copied from the session rather
		// than from the attribute.
		session.getExternalDeskInfo().setCompany(session.getCompany());
		// The tracing flag is sampled once, at parse time.
		session.getExternalDeskInfo().setTracingEnabled(Tracer.getInstance().isEnabled());
		// The font comes from the backend's framework, the same framework passed to the Session
		// constructor.
		session.getExternalDeskInfo().setFont(backend.getFramework().getFont());
		
		// FLOAT is compared case-sensitively, and the session floats before its children are
		// parsed.
		if("TRUE".equals(floatOnCreate)){
			session.floatSession();
		}
		
		// Each child is dispatched by the first branch whose name matches. A child that matches no
		// branch is skipped without a warning, unlike unknown top-level elements in build.
		Enumeration<XMLElement> children = sessionelt.enumerateChildren();
		while (children.hasMoreElements())
		{
			XMLElement elt = children.nextElement();
			String name = elt.getName();
			// TUPLES and KEY both add tuples to the session; the KEY tuple is numbered 0.
			if (name.equals(ELT_TUPLES))
			{
				parseTuples(session, elt);
			}
			else if (name.equals(ELT_KEY))
			{
				parseKey(session, elt);
			}
			else if (name.equals(ELT_COMMANDS))
			{
				// In PDLG mode the COMMANDS element is stored raw instead of being parsed into
				// Command objects.
				if( session.isModePDLG() )
                    session.setPDLGCommands(elt);
				else
					parseCommands(session, elt);
				
			} 
			else if (name.equals(ELT_MENUS))
			{
				// MENUS becomes Command objects added through addMenu, not addCommand.
				parseMenus(session, elt);
			} 
			else if (name.equals(ELT_SENDTOCOMMANDS))
			{
				parseSendToCommands(session, elt);
			}
			else if (name.equals(ELT_SORTS))
			{
				parseSorts(session, elt);
			}
			else if (name.equals(ELT_FILTERS))
			{
				parseFilters(session, elt);
			}
			else if (name.equals(ELT_TEXTS))
			{
				parseTexts(session, elt);
			}
			else if (name.equals(ELT_TOOLBAR))
			{
				parseToolbar(session, elt);
			}
			else if (name.equals(ELT_INPUT))
			{
				// INPUT and MENU are each passed to a setter, built from at most one MESSAGE and
				// any OPTION children.
				parseInput(session, elt);
			}
			else if (name.equals(ELT_MENU))
			{
				parseMenu(session, elt);
			}
			else if (name.equals(ELT_SETFOCUS))
			{
				parseSetFocus(session, elt);
			}
			else if (name.equals(ELT_ERROR))
			{
				// A session-level ERROR goes to the session through addError, while a top-level
				// ERROR in build becomes a generic error on the list.
				parseError(session, elt);
			}
			else if (name.equals(ELT_PROGRESS))
			{
				parseProgress(session, elt);
			}
			else if (name.equals(ELT_TABS))
			{
				parseTabs(session, elt);
			}
			else if (name.equals(ELT_GROUPS))
			{
				parseGroups(session, elt);
			}
			else if (name.equals(ELT_GBFCOMMANDS)) // GBF
			{
				// GBFCOMMANDS, NODES, ACTIONS, SELECTED, ICONSETS, FIELDS, TEXTCOMMANDS, TEXT and
				// AUTOSUGGEST are stored on the session as raw elements rather than parsed here.
				session.setGBFCommands(elt);
			}
			else if (name.equals(ELT_NODES)) 
			{
				session.setNodes(elt);
			}
			else if (name.equals(ELT_ACTIONS)) 
			{
				session.setActions(elt);
			}
			else if (name.equals(ELT_SELECTED)) 
			{
				session.setSelectedNode(elt);
			}
            else if (name.equals(ELT_ICONSETS)) 
            {
                session.setIconsets(elt);
            }
			else if (name.equals(ELT_FIELDS)) 
			{
				session.setFields(elt);
			}
			else if (name.equals(ELT_TEXTCOMMANDS))
			{
				session.setTextCommands(elt);
			}
			else if (name.equals(ELT_TEXT))
			{
				session.setText(elt);
			}
			else if (name.equals(ELT_MESSAGES))
			{
				// MESSAGES also sets the session's focus and non-interrupting options from its own
				// attributes before the messages are read.
				parseMessages(session, elt);
			}
			else if (name.equals(ELT_AUTOSUGGEST))
			{
				session.setAutoSuggest(elt);
			}
			else if (name.equals(ELT_CHOOSECOLOR))
			{
				parseChooseColor(session, elt);
			}
			else if (name.equals(ELT_SATELLITES))
			{
				// SATELLITES adds one Satellite per child, keyed by SID.
				parseSatellites(session, elt);
			}
			else if (name.equals(ELT_PLUGIN))
			{
			    // The backend is passed where parsePlugin expects an IShowCompanyListener, so
			    // Backend must be assignable to that type for this call to compile.
			    parsePlugin(backend,session, elt);
			}
			else if (name.equals(ELT_APPSTART))
            {
                // APPSTART, FILE_COPY, FILE_DIALOG, FILE, CLIENT_DIRECTORY and REQUEST each build
                // one client-side action object and hand it to a setter on the session.
                parseAppStart( session, elt );
            }
			else if (name.equals(ELT_FILE_COPY))
            {
                parseFileCopy( session, elt );
            }
			else if (name.equals(ELT_FILE_DIALOG))
			{
				parseOpenFileDialog( session, elt );
			}
			else if (name.equals(ELT_FILE))
			{
				parseFileAction( session, elt );
			}
			else if (name.equals(ELT_CLIENT_DIRECTORY))
			{
				parseClientDirectoryAction( session, elt );
			}
			else if (name.equals(ELT_REQUEST))
			{
				parseRequestAction( session, elt );
			}
			else if (name.equalsIgnoreCase(ELT_WORKBOOK))
			{
				// WORKBOOK is matched ignoring case and stored raw.
				parseWorkbook( session, elt );
			}
			else if (name.equals(ELT_NI_MESSAGES))
			{
				// Matched with equals, so the tag must be spelled exactly as in the constant.
				parseNonInterruptingMessages( session, elt );
			}
			else if (name.equals(ELT_STATUS))
			{
				parseStatusMessage( session, elt );
			}
			else if (name.equals(ELT_CHANGECOMPANY))
			{
				// CHANGECOMPANY, CHANGEDATALANG and CHANGEACTIVITY act on the backend at once,
				// while the session is still being parsed, rather than being stored on the
				// session.
				parseChangeCompany( backend, elt );
			}
			else if (name.equals(ELT_CHANGEDATALANGUAGE))
			{
				parseChangeDatalanguage( backend, elt );
			}
			else if (name.equals(ELT_CHANGEACTIVITY))
			{
				parseChangeActivity( backend, elt );
			}
			else if (name.equals(ELT_COPY_TEXT))
			{
				parseCopyText( session, elt );
			}
			else if (name.equals(ELT_WORKFLOW))
			{
				parseWorkflow( session, elt );
			}
            else if (name.equals(ELT_FORMATCONDITIONS))
            {
                // FORMATCONDITIONS adds session-wide conditions; FORMATCONDITION children of
                // tuples and fields are handled inside parseTuples and parseFields.
                parseFormatConditions(session, elt);
            }
            else if (name.equals(ELT_REPORTPARAMETERS))
            {
                // REPORTPARAMETERS is stored raw through setReportRefresh.
                session.setReportRefresh(elt);
            }            
            else if (name.equals(ELT_CHOOSEDATE))
			{
				// CHOOSEDATE stores its DATE as a string, "0" when absent.
				parseChooseDate(session, elt);
			}
            else if ( name.equals(ELT_DS_MESSAGES) )
            {
            	parseDsMessages( session, elt );
            }
            else if ( name.equals(ELT_SHOWHELP) )
            {
                // SHOWHELP calls the framework's help handler during parsing, before later
                // children are read.
                parseShowHelp(session, elt);
            }
            else if (name.equalsIgnoreCase(ELT_FORM))
            {
            	// FORM and SEARCH are matched ignoring case and kept as raw elements.
            	session.setErpFormElement(elt);
            }
            else if (name.equalsIgnoreCase(ELT_SEARCH))
            {
            	session.setSearchElement(elt);
            }
            else if (name.equalsIgnoreCase(ELT_MOVE_FOCUS))
            {
            	// DIR is read by its literal name. Only the exact value FIRST sets the flag; any
            	// other value leaves it untouched, and nothing here clears it.
            	Object dir = elt.getAttribute("DIR");
            	if("FIRST".equals(dir))
            	{
            		session.setMoveFocusToFirstField(true);
            	}
            }
            else if (name.equalsIgnoreCase(ELT_DROPFROM))
            {
            	// DROPFROM collects the content of its CODE children.
            	parseDropFrom(session,elt);
            }
			else if (name.equalsIgnoreCase(ELT_WEBUI))
			{
				parseWebui( session, elt );
			} 
            else if (name.equalsIgnoreCase(ELT_BROWSERSTART))
            {
                parseBrowserStart(session, elt);
            }
            else if (name.equalsIgnoreCase(ELT_EXTDASH_WEB)) 
            {
				// These setters receive null for any absent attribute; ExternalDeskInfo was
				// created above, so it is never null at this point.
				session.getExternalDeskInfo().setWebUrl((String)elt.getAttribute(ATTR_EXTDASH_URL));
				session.getExternalDeskInfo().setConId((String)elt.getAttribute(ATTR_EXTDASH_CONID));
				session.getExternalDeskInfo().setQuery((String)elt.getAttribute(ATTR_EXTDASH_QUERY));
            }
            else if (name.equalsIgnoreCase(ELT_EXTDASH_BACKEND)) 
            {
				// BACKEND fills the backend URL and ticket; a second WEB or BACKEND child calls
				// the same setters again.
				session.getExternalDeskInfo().setBackendUrl((String)elt.getAttribute(ATTR_EXTDASH_URL));
				session.getExternalDeskInfo().setBackendTicket((String)elt.getAttribute(ATTR_EXTDASH_TICKET));
            }
            else if (name.equalsIgnoreCase(ELT_CMDACK)) 
            {
            	// The result is the raw, untrimmed content of CMDACK.
            	session.getExternalDeskInfo().setAckCommand((String)elt.getAttribute(ATTR_ID));
            	session.getExternalDeskInfo().setAckResult(elt.getContent());
            }
            else if (name.equalsIgnoreCase(ELT_RBHP))
            {
            	// RBHP children become start view values keyed by tag name.
            	parseShowView(session, elt);
            }
            else if (name.equalsIgnoreCase(ELT_PUBLISHMESSAGES))
            {
                // PUBLISHMESSAGES holds several messages, each handed to parsePublishMessage; a
                // single PUBLISHMESSAGE may also appear directly.
                parsePublishMessages(session,elt);
            }
            else if (name.equalsIgnoreCase(ELT_PUBLISHMESSAGE))
            {
               parsePublishMessage(session,elt);
            }
            else if (name.equalsIgnoreCase(ELT_REGISTERMESSAGETYPE))
            {
               // REGISTERMESSAGETYPE registers only its TYPE attribute.
               parseRegisterMessageType(session,elt);
            }
            else if (name.equalsIgnoreCase(ELT_FILE_SHOW))
			{
			    parseFileShow(session, elt);
			}
        }
		
		// Returned fully populated; build adds it to the SessionList.
		return session;
	}
    
    /**
     * Applies the settings of the TUPLES element to the session, then turns each child into a
     * Tuple with its fields and adds it in document order.
     */
    private static final void parseTuples(Session session, XMLElement elt)
    { // should be no other type of child... code reflects it, anyway...
        String attrFreezed = (String) elt.getAttribute(ATTR_FREEZED);
        if (attrFreezed != null)
        {
            // FREEZED, the scroll values and WIDTH are parsed as ints when present and throw when
            // they are not numeric.
            session.setNoFrozenTuples(Integer.parseInt(attrFreezed));
        }
        String attrResized = (String) elt.getAttribute(ATTR_RESIZED);
        // RESIZED, and each scroll attribute below, is applied only when present, so an absent one
        // does not call its setter at all.
        if ( attrResized != null )
        	session.setResized("TRUE".equalsIgnoreCase(attrResized));
        
        String attrScrollMin = (String)elt.getAttribute(ATTR_SCROLLMIN);
        String attrScrollMax = (String)elt.getAttribute(ATTR_SCROLLMAX);
        String attrScrollValue = (String)elt.getAttribute(ATTR_SCROLLVALUE);
        String attrScrollDisabled = (String)elt.getAttribute(ATTR_SCROLLDISABLED);
        
        if ( attrScrollMin != null )
        	session.setScrollMin(Integer.parseInt(attrScrollMin));
        if ( attrScrollMax != null )
        	session.setScrollMax(Integer.parseInt(attrScrollMax));
        if ( attrScrollValue != null )
        	session.setScrollValue(Integer.parseInt(attrScrollValue));
        if ( attrScrollDisabled != null )
        	session.setScrollDisabled("TRUE".equalsIgnoreCase(attrScrollDisabled));
        
        // Makes sure the ORDERCUSTOMIZED flag is taken once per TUPLES element. NUMBER is compared
        // as text, so "01" does not count as tuple 1.
        boolean orderCustomizedSet = false;
        Enumeration<XMLElement> tupleList = elt.enumerateChildren();
        while (tupleList.hasMoreElements())
        {
            XMLElement tupleelt = tupleList.nextElement();
            // NUMBER is read as text first, so the ORDERCUSTOMIZED check can compare it before
            // parseInt runs.
            String tupleNumber     = (String) tupleelt.getAttribute(ATTR_NUMBER);
            String tupleState      = (String) tupleelt.getAttribute(ATTR_STATE);
            // HASATTACHMENT, WARNINGICON and COLOR pass to the Tuple as raw strings, null when
            // absent.
            String hasAttachment   = (String) tupleelt.getAttribute(ATTR_HASATTACHMENT);
            String hasWarningIcon  = (String) tupleelt.getAttribute(ATTR_HASWARNING);
            String conditionalFormattingColorValue = (String) tupleelt.getAttribute(ATTR_TUPLECOLOR);
            
            // Only the first tuple numbered "1" sets the ORDERCUSTOMIZED flag. If no tuple has
            // number 1, the session flag is never set by this element.
            if (!orderCustomizedSet && "1".equals(tupleNumber))
            {
            	// The ORDERCUSTOMIZED flag is taken from the tuple with number 1.
            	String orderCustomized      = (String) tupleelt.getAttribute(ATTR_ORDERCUSTOMIZED);
            	orderCustomizedSet = true;
            	session.setOrderCustomized("YES".equalsIgnoreCase(orderCustomized));
            }
            
            // NUMBER is required here. A missing or non-numeric value throws NumberFormatException
            // and aborts parsing the whole session.
            Session.Tuple tuple = session.new Tuple(Integer.parseInt(tupleNumber), tupleState, hasAttachment);
            tuple.setWarning(hasWarningIcon);
            tuple.setConditionalFormattingColorValue(conditionalFormattingColorValue);
            
            // Only FORMATCONDITION children set the tuple's formatting description; with several,
            // each passes its trimmed text in order.
            if (tupleelt.countChildren() > 0)
            {
                Vector<XMLElement> children = tupleelt.getChildren();
                
                for(XMLElement child : children)
                {
                    
                    if(child.getName().equals(ELT_FORMATCONDITION))
                    {
                        tuple.setConditionalFormattingDescription(child.getContentTrimmed());
                    }
                }
            }
            
            // parseFields reads every child of the tuple element as a field, with the tag name as
            // the field name.
            parseFields(session, tuple, tupleelt);
            // The tuple is added only after its fields are filled.
            session.addTuple(tuple);
        }
    }
	
	/**
	 * KEY carries fields directly as children, so they are read the same way as a tuple's.
	 */
	private static final void parseKey(Session session, XMLElement elt)
	{
		// A KEY element becomes tuple number 0 with the DESELECT state, added alongside the
		// regular tuples.
		Session.Tuple tuple = session.new Tuple(0, VALUE_DESELECT);
		parseFields(session, tuple, elt);
		session.addTuple(tuple);
	}
	
	/**
	 * Builds one Field per child, with the tag name as the field name, the text as the value, and
	 * attributes for state, the three labels, label style and date. Each field is added to the
	 * tuple and may then receive list values.
	 */
	private static final void parseFields(Session session, Session.Tuple tuple, XMLElement tupleelt)
	{
		Enumeration<XMLElement> fieldList = tupleelt.enumerateChildren();
		while (fieldList.hasMoreElements())
		{
			XMLElement fieldelt = fieldList.nextElement();
			String fieldname  = fieldelt.getName();
			// A trailing '$' in a field name is replaced by '_'; for example "AMOUNT$" becomes
			// "AMOUNT_".
			if (fieldname.endsWith("$")) {
				fieldname = fieldname.substring(0, fieldname.length()-1)+"_";
			}
			// The value is the untrimmed content, so whitespace inside the field element is kept.
			Session.Field field = session.new Field(
				  fieldname
				, fieldelt.getContent()
				, (String) fieldelt.getAttribute(ATTR_STATE)
				, (String) fieldelt.getAttribute(ATTR_LABEL)
				, (String) fieldelt.getAttribute(ATTR_LABEL2)
				, (String) fieldelt.getAttribute(ATTR_LABEL3)
				, (String)fieldelt.getAttribute(ATTR_LABELSTYLE)
				, (String)fieldelt.getAttribute(ATTR_DATE)
				);
	            // These attributes are passed raw, null when absent, to the matching setters.
	            field.setEnumMask((String)fieldelt.getAttribute(ATTR_HIDDEN));
	            field.setEnumState((String)fieldelt.getAttribute(ATTR_DISABLED));
	            field.setMoveToGrid((String)fieldelt.getAttribute(ATTR_GRID));
	            field.setPassword((String)fieldelt.getAttribute(ATTR_PASSWORD));
	            field.setEnumValue((String) fieldelt.getAttribute(ATTR_ENUMVALUE));
	            field.setEnumDesc((String) fieldelt.getAttribute(ATTR_ENUMDESC));
				field.setConditionalFormattingForegroundColor((String)fieldelt.getAttribute(ATTR_FIELDFOREGROUNDCOLOR));
				field.setConditionalFormattingBackgroundColor((String)fieldelt.getAttribute(ATTR_FIELDBACKGROUNDCOLOR));
				field.setBrowseState((String) fieldelt.getAttribute(ATTR_BROWSESTATE));
	            
	            // FILTER is applied only when present, whereas SORTONHEADER is passed even when
	            // null.
	            String attrFilterAllowed = (String) fieldelt.getAttribute(ATTR_FILTERALLOWED);
	            if(attrFilterAllowed!= null)
	                field.setFilterAllowed(attrFilterAllowed);
	            
	            field.setSortingAllowed((String) fieldelt.getAttribute(ATTR_SORTINGALLOWED));
	            // The sort direction comes from the same SORTONHEADER attribute: the value "DESC"
	            // means descending, and any other value, including null, means not descending.
	            field.setSortDirection(
	            		"DESC".equals((String) fieldelt.getAttribute(ATTR_SORTINGALLOWED)));
	            
	            String attrWidth = (String) fieldelt.getAttribute(ATTR_WIDTH);
	            if(attrWidth!= null)
	            {
	                // WIDTH is parsed as a decimal int; for example WIDTH="120" gives 120.
	                field.setWidth(Integer.parseInt(attrWidth));
	            }
	            String attrCodeFeature = (String) fieldelt.getAttribute(ATTR_CF);
	            if(attrCodeFeature!= null)
	            {
	                field.setCodeFeature(attrCodeFeature);
	            }
	            
	            // MANDATORY is applied only when present and compared case-sensitively, so "true"
	            // in lower case sets the field as not mandatory.
	            String value = (String) fieldelt.getAttribute(ATTR_MANDATORY); 
	            if (value != null)
	                field.setMandatory("TRUE".equals(value));
	            
	            // AUTOSUGGEST=Y marks the field with the autosuggest code feature.
	            value = (String) fieldelt.getAttribute(ATTR_AUTOSUGGEST); 
	            // This runs after CF, so when both are present the last value passed to
	            // setCodeFeature is "A".
	            if (value != null && value.equals("Y")) {
	            	field.setCodeFeature("A");
	            }
	
				if (fieldelt.countChildren() > 0)
				{
					Vector<XMLElement> children = fieldelt.getChildren();
					for(XMLElement child : children)
					{
						if(child.getName().equals(ELT_FORMATCONDITION))
						{
							field.setConditionalFormattingDescription(child.getContentTrimmed());
						}
					}
				}
	            
				// The field is added before its list values are read, so the list is filled on the
				// object the tuple already holds.
				tuple.addField(field);
	            
				// The first child of the field is taken as the list container and its children
				// become list values. This runs even when that first child is a FORMATCONDITION,
				// whose children would then be read as list values.
				if (fieldelt.countChildren() > 0)
				{ // list values
					XMLElement listelt = (XMLElement) fieldelt.enumerateChildren().nextElement();
					Enumeration<XMLElement> valuelist = listelt.enumerateChildren();
					while (valuelist.hasMoreElements())
					{
						XMLElement xmlListItem = valuelist.nextElement();
						// Each list item gives its trimmed text and a selected flag that is true
						// only when SELECTED is exactly YES.
						field.addListValue(xmlListItem.getContentTrimmed(), 
							"YES".equals(xmlListItem.getAttribute("SELECTED")));
					}
				}
		}
	}

	/**
	 * Turns each child into a Command from its ID, STATE and TYPE, then applies the check, radio,
	 * visibility, label and flow options.
	 */
	private static final void parseCommands(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> commandlist = elt.enumerateChildren();
		while (commandlist.hasMoreElements())
		{
			XMLElement commandelt = commandlist.nextElement();
			Session.Command command = session.new Command(
						  (String) commandelt.getAttribute(ATTR_ID)
						, (String) commandelt.getAttribute(ATTR_STATE)
						, (String) commandelt.getAttribute(ATTR_TYPE)
						);
			String value = (String) commandelt.getAttribute(ATTR_CHECKED);
			// A CHECKED attribute with any value, including "FALSE", marks the command as a check
			// command. Only "TRUE" in any case sets it as checked.
			if( value != null )
			{
				command.setIsCheckCommand(true);
			}
			if("TRUE".equalsIgnoreCase(value))
			{
				command.setChecked(true);
			}
			// RADIO is set only for TRUE in any case; unlike CHECKED, it has no separate flag for
			// mere presence.
			value = (String) commandelt.getAttribute(ATTR_RADIO);
			if("TRUE".equalsIgnoreCase(value))
			{
				command.setRadioed(true);
			}			
			// MENUVISIBILITY hides the menu entry only for the exact value HIDDEN.
			value = (String) commandelt.getAttribute(ATTR_MENUVISIBILITY);
			if("HIDDEN".equals(value))
			{
				command.hideMenu();
			}
			// LABEL is applied only when present.
			value = (String) commandelt.getAttribute(ATTR_LABEL);
			if(value!=null)
			{
				command.setLabel(value);
			}
			value = (String) commandelt.getAttribute(ATTR_QFLOWSTATE);
			if(value!=null)
			{
				// The QFLOWSTATE value is lower-cased before it is stored.
				command.setQFlowState(value.toLowerCase());
			}
			// Commands are added in document order.
			session.addCommand(command);
		}
	}
	
	/**
	 * Each child becomes a Command whose id comes from NAME and whose type is fixed as STANDARD;
	 * no other attributes are read.
	 */
	private static final void parseMenus(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement menuelt = list.nextElement();
			Session.Command command = session.new Command(
						  (String) menuelt.getAttribute(ATTR_NAME)
						, (String) menuelt.getAttribute(ATTR_STATE)
						, "STANDARD" //TODO: use constants!
						);
			session.addMenu(command);
		}
	}
	
	/**
	 * Each child becomes a SendToCommand from its untrimmed content and its ID.
	 */
	private static final void parseSendToCommands(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement menuelt = list.nextElement();
			Session.SendToCommand command = session.new SendToCommand(
						  menuelt.getContent()
						, (String) menuelt.getAttribute(ATTR_ID)
						);
			session.addSendToCommand(command);
		}
	}

	
	/**
	 * Each sort gets its trimmed content, its ID and ACTIVE as a raw string.
	 */
	private static final void parseSorts(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement sortelt = list.nextElement();
			Session.Sort sort = session.new Sort(
						  sortelt.getContentTrimmed()
						, (String) sortelt.getAttribute(ATTR_ID)
						, (String) sortelt.getAttribute(ATTR_ACTIVE)
						);
			session.addSort(sort);
		}
	}
	
	private static final void parseFilters(Session session, XMLElement elt)
	{
		// NAMESUPDATE defaults to "NO" when it is absent.
		String filtersUpdate= (String) elt.getAttribute("NAMESUPDATE", "NO");
		
		// Only YES in any case sets the flag; the default NO and any other value clear it.
		session.setFiltersUpdate("YES".equalsIgnoreCase(filtersUpdate));
		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement filterelt = list.nextElement();
			// NAME and ACTIVE are passed raw; PUBLIC decides which constructor is used.
			String name = (String) filterelt.getAttribute(ATTR_NAME);
			String active = (String) filterelt.getAttribute(ATTR_ACTIVE);
			Session.Filter filter;
			// Only filters marked PUBLIC=TRUE carry a suffix.
			if("TRUE".equalsIgnoreCase((String) filterelt.getAttribute(ATTR_PUBLIC)))
			{
				String suffix = (String) filterelt.getAttribute(ATTR_SUFFIX);
				filter = session.new Filter(name, active, suffix);
			}
			else
			{
				filter = session.new Filter(name, active);
			}
			
			// Each child of a filter is one expression: the tag names the field, OPERAND gives the
			// comparison, and VALUE or DATE gives the operand value. For example an AMOUNT child
			// with OPERAND="GT" and VALUE="100" adds field AMOUNT, operand GT, value 100. Unlike
			// in parseFields, a trailing '$' in the tag is kept.
			Enumeration<XMLElement> expressions = filterelt.enumerateChildren();
			while(expressions.hasMoreElements())
			{
				XMLElement expression = expressions.nextElement();
				
				String field = expression.getName();
				String operand = (String)expression.getAttribute("OPERAND");
				
				String value = (String)expression.getAttribute(ATTR_VALUE);
				String date = (String)expression.getAttribute(ATTR_DATE);
				// A DATE attribute takes precedence over VALUE, and the expression is then flagged
				// as a date.
				if(date == null)
				{
					filter.addExpression(field, operand, value);
				}
				else filter.addExpression(field, operand, date, true);
			}
			// The filter is added after all its expressions.
			session.addFilter(filter);
		}
	}

	/**
	 * Each child becomes a Text from its trimmed content and its ID.
	 */
	private static final void parseTexts(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement txtelt = list.nextElement();
			String name = txtelt.getContentTrimmed();
			String id = (String) txtelt.getAttribute(ATTR_ID);
			Session.Text text = session.new Text(name, id);
			session.addText(text);
		}
	}

	/**
	 * Each child becomes an Icon from LABEL, ID, ICON, STATE, INITIALHIDDEN and its untrimmed
	 * content, all passed as raw strings.
	 */
	private static final void parseToolbar(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement icoelt = list.nextElement();
			String label = (String) icoelt.getAttribute(ATTR_LABEL);
			String id = (String) icoelt.getAttribute(ATTR_ID);
			String icon = (String) icoelt.getAttribute(ATTR_ICON);
			String state = (String) icoelt.getAttribute(ATTR_STATE);
			String initialhidden = (String) icoelt.getAttribute(ATTR_INITIALHIDDEN);
			String content = icoelt.getContent();
			Session.Icon icon2 = session.new Icon(label, id, icon, state, initialhidden, content);
			session.addIcon(icon2);
		}
	}

	private static final void parseInput(Session session, XMLElement elt)
	{
		Enumeration<XMLElement> list = elt.enumerateChildren();
		
		// Placeholder message used when INPUT contains no MESSAGE child, so an Input always
		// carries a message.
		Session.Message message = session.new Message("", "info", "Untitled message", false);
		
		while (list.hasMoreElements())
		{
			XMLElement messageelt = list.nextElement();
			if (messageelt.getName().equals(ELT_MESSAGE))
			{
				// HASHELP is true only for exactly TRUE. The MESSAGE content is taken untrimmed,
				// unlike MESSAGES children, which are trimmed.
				String code = (String) messageelt.getAttribute(ATTR_CODE);
				String severity = (String) messageelt.getAttribute(ATTR_SEVERITY);
				String msg = messageelt.getContent();
				String hashelp = (String) messageelt.getAttribute(ATTR_HASHELP);
				boolean bhashelp = false;
				if (hashelp != null)
					bhashelp = hashelp.equals("TRUE");
				String remember = (String) messageelt.getAttribute(ATTR_REMEMBER);
				// This constructor also takes REMEMBER, which the placeholder and MESSAGES entries
				// do not receive.
				message = session.new Message(code, severity, msg, bhashelp, remember);
				// <INPUT> element may contain only one <MESSAGE> element
				break;
			}
		}
		
		// Children are enumerated a second time so that OPTION elements are collected no matter
		// where they sit relative to the MESSAGE.
		Session.Input input = session.new Input(message);
		list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement optionelt = list.nextElement();
			if (optionelt.getName().equals(ELT_OPTION))
			{
				// The option label is the trimmed content, and its ID is the option id.
				String name = optionelt.getContentTrimmed();
				String id = (String) optionelt.getAttribute(ATTR_ID);
				String defaultbutton = (String) optionelt.getAttribute(ATTR_DEFAULTBUTTON);
				Session.Option option = session.new Option(name, id);
				// Only the presence of DEFAULTBUTTON matters; its value is ignored.
				if (defaultbutton != null)
					option.setAsDefault();
				input.addOption(option);
			}
		}
		// The Input is set once, after both passes.
		session.setInput(input);
	}

	private static final void parseMenu(Session session, XMLElement elt)
	{
		// Stays null when MENU has no MESSAGE child, unlike parseInput, which falls back to a
		// placeholder.
		String msg = null;
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement messageelt = list.nextElement();
			if (messageelt.getName().equals(ELT_MESSAGE))
			{
				msg = messageelt.getContent();
				// <MENU> element may contain only one <MESSAGE> element
				break;
			}
		}
		
		Session.Menu menu = session.new Menu(msg);
		list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement optionelt = list.nextElement();
			if (optionelt.getName().equals(ELT_OPTION))
			{
				String name = optionelt.getContentTrimmed();
				String id = (String) optionelt.getAttribute(ATTR_ID);
				// Options here are built from trimmed content and ID; DEFAULTBUTTON is not read
				// for menus.
				menu.addOption(session.new Option(name, id));
			}
		}
		session.setMenu(menu);
	}

	private static final void parseSetFocus(Session session, XMLElement elt)
	{
		// An empty SETFOCUS clears the focus target by using empty strings rather than null.
		if (elt.countChildren() == 0){
			session.setSetFocus("", "");
			return;
		}
		// Only the first tuple and its first field are used. A tuple with no children makes
		// firstElement throw NoSuchElementException, assuming getChildren returns a Vector; in
		// that case the null check below is never reached.
		XMLElement tuple = (XMLElement) elt.getChildren().firstElement();
		XMLElement fieldValue = (XMLElement) tuple.getChildren().firstElement();
        // For example a first child with NUMBER="3" whose first child is a QTY element sets the
        // focus to "3" and "QTY"; NUMBER is passed as a string and may be null.
        if ( fieldValue!= null)
		    session.setSetFocus(
			    (String) tuple.getAttribute(ATTR_NUMBER)
		   	,   fieldValue.getName()
		   	);
	}
	
	/**
	 * Builds one Progress from VALUE, STATE, BAR, BUTTON and TITLE, all raw strings, and adds one
	 * Option per child.
	 */
	private static final void parseProgress(Session session, XMLElement elt)
	{
		String value = (String) elt.getAttribute(ATTR_VALUE);
		String state = (String) elt.getAttribute(ATTR_STATE);
		String bar		= (String) elt.getAttribute(ATTR_BAR);
		String buttons	= (String) elt.getAttribute(ATTR_BUTTON);
		String title	= (String) elt.getAttribute(ATTR_TITLE);
		
		Session.Progress progress = session.new Progress(state, value, bar, buttons, title);
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement messageelt = list.nextElement();
			String name	= (String) messageelt.getAttribute(ATTR_ID);
			String msg	= (String) messageelt.getAttribute(ATTR_TEXT);
			// The Option takes TEXT first and ID second, the same text-then-id order used for
			// dialog options.
			progress.addMessage(session.new Option(msg, name));
		}
		session.setProgress(progress);
	}
	
	private static final void parseError(Session session, XMLElement elt)
	{
		// The content is stored untrimmed.
		session.addError(elt.getContent());
	}
	
	private static final void parseMessages(Session session, XMLElement elt)
	{
		// Both values are kept as strings, defaulting to "true" and "false".
		String moveFocus = (String) elt.getAttribute(ATTR_MOVEFOCUS, "true"); //default: true
		String nonInterrupting = (String) elt.getAttribute(ATTR_NONINTERRUPTING, "false"); //default: false
		session.setMoveFocus(moveFocus);
		session.setNonInterrupting(nonInterrupting);
		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement messageelt = list.nextElement();
			String code	= (String) messageelt.getAttribute(ATTR_CODE);
			String severity	= (String) messageelt.getAttribute(ATTR_SEVERITY);
			// Message text is trimmed here, and HASHELP must be exactly TRUE.
			String msg		= messageelt.getContentTrimmed();
			String hashelp	= (String) messageelt.getAttribute(ATTR_HASHELP);
			boolean bhashelp = false;
			if (hashelp != null)
				bhashelp = hashelp.equals("TRUE");
			
			// Every child is treated as a message, whatever its tag name.
			session.addMessage(session.new Message(code, severity, msg, bhashelp));
		}
	}
	
    private static final void parseChooseColor(Session session, XMLElement elt)
    {
        // COLOR is passed as a string, not parsed, and is "0" when absent.
        String color = (String) elt.getAttribute(ATTR_COLOR,"0");
        session.setColorChooser(color);
    }
	
    private static final void parseChooseDate(Session session, XMLElement elt)
    {
        String date = (String) elt.getAttribute(ATTR_DATE,"0");
        session.setDateChooser(date);
    }
    
	private static final void parseDsMessages(Session session, XMLElement elt)
	{
		// The raw, untrimmed content is stored.
		String msg = elt.getContent();
		session.setDsMessages(msg);
	}
    
    private static final void parseShowHelp(Session session, XMLElement elt)
    {
        String showhelp = (String) elt.getAttribute("ID");
        String version = (String) elt.getAttribute("VERSION");
		// Help is shown immediately through the framework, using the ID and VERSION attributes
		// read by literal name, with false and null fixed for the last two arguments.
		session.getFramework().onHelp(showhelp, version, false, null);	
	}
    
    private static final void parseNonInterruptingMessages(Session session, XMLElement elt)
	{
    	// The header is added even when no message follows, and it is null when TITLE is absent.
    	session.addNonInterruptingMessageHeader((String) elt.getAttribute(ATTR_TITLE));
		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement niMsgElmt = list.nextElement();
			// Only children named message, in any case, are added, each with its untrimmed
			// content.
			if ("message".equalsIgnoreCase(niMsgElmt.getName())) 
			{
				String msg		= niMsgElmt.getContent();
				session.addNonInterruptingMessage(msg);
			}
		}
	}
    
    private static final void parseTabs(Session session, XMLElement elt)
    {		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement tabelt = list.nextElement();
			// For example NUMBER="2" adds tab 2; ACTIVE and STATE stay raw strings.
			String name = (String) tabelt.getAttribute(ATTR_NUMBER);
			String active = (String) tabelt.getAttribute(ATTR_ACTIVE);
			String state = (String) tabelt.getAttribute(ATTR_STATE);
			// NUMBER is required and must be numeric.
			session.addTab(session.new Tab(Integer.parseInt(name), active, state));
		}
    }
    
    private static final void parseGroups(Session session, XMLElement elt)
    {		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement groupelt = list.nextElement();
			String id = (String) groupelt.getAttribute(ATTR_ID);
			String state = (String) groupelt.getAttribute(ATTR_STATE);
            String label = (String) groupelt.getAttribute(ATTR_LABEL);
			// ID, STATE and LABEL are passed raw, null when absent.
			session.addGroup(session.new Group(id, state, label));
		}
    }
    
    private static final void parseSatellites(Session session, XMLElement elt)
    {		
        boolean active;
        
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement tabelt = list.nextElement();
			String sid = (String) tabelt.getAttribute(ATTR_SID);
			String state = (String) tabelt.getAttribute(ATTR_STATE);
            // ACTIVE is true only for TRUE in any case; the variable is reassigned for every
            // child.
            active = "TRUE".equalsIgnoreCase((String) tabelt.getAttribute(ATTR_ACTIVE));
            Session.Satellite sat = session.new Satellite(sid, state);
            sat.setActive(active);
			session.addSatellite(sat);
		}
    }

	private static final void parseStatusMessage(Session session, XMLElement elt)
	{			
		String message = (String)elt.getAttribute(ATTR_MSG);
		String confmode = (String)elt.getAttribute(ATTR_MODE);
		String currency = (String)elt.getAttribute(ATTR_CURRENCY);
		
		// NCRSSTATUS is passed to the session even when it is null.
		String ncrsStatus = (String)elt.getAttribute(ATTR_NCRS_STATUS);
		

		
		// The three slots are message, MODE and CURRENCY, each left null when its attribute is
		// absent.
		String[] statusMessage = new String[3];
		//  populate the statusMessage array with available informations, default value is null
		statusMessage[0] = statusMessage[1] = statusMessage[2] = null;

		
		if(message != null){ 
			statusMessage[0] = message;
		}
		
		if(confmode != null) statusMessage[1] = confmode;
		if(currency != null) statusMessage[2] = currency;
		
		session.setNCRSStatus(ncrsStatus);
		
		
		// For example MSG="Saved" with CURRENCY="EUR" and no MODE stores {"Saved", null, "EUR"}.
		session.setStatusMessage(statusMessage);
		
	}
	
	private static final void parseCopyText(Session session, XMLElement elt)
	{			
		// Children other than COPY_VALUE, which is matched ignoring case, are skipped; with none,
		// the copy text is an empty string.
		StringBuilder text = new StringBuilder();
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while (list.hasMoreElements())
		{
			XMLElement str = list.nextElement();
			if(str.getName().equalsIgnoreCase(ELT_COPY_VALUE))
			{
				// Each COPY_VALUE adds its VALUE followed by a newline, so the result ends with
				// "\n". A missing VALUE appends "null".
				text.append((String)str.getAttribute(ATTR_VALUE)).append("\n");
			}
		}	
		// For example two COPY_VALUE children with VALUE a and b give "a\nb\n".
		session.setCopyText(text.toString());		
	}
	
	private static final void parseWorkflow(Session session, XMLElement elt) {
		
		// The element is stored raw as a workflow call result.
		session.storeWorkflowCallResult(elt);
	}
	
	/**
	 * The PLUGIN element is accepted so that it is not silently mistaken for something else, but
	 * it has no effect.
	 */
	private static final void parsePlugin(IShowCompanyListener listener, Session session, XMLElement elt)
	{
		// plugin elements are ignored
	}
    
    private static final void parseAppStart( Session session, XMLElement elt )
    {
        String commandLine = (String) elt.getAttribute( ATTR_COMMANDLINE );
        String wait = (String) elt.getAttribute( ATTR_WAIT );
        String noDialg = (String) elt.getAttribute( ATTR_NOANSWER );
        String verb = (String) elt.getAttribute( ATTR_VERB );
        // COMMANDLINE, WAIT, NOANSWER and VERB pass unparsed to a new AppStart, null when absent.
        session.setAppStart( session.new AppStart( commandLine, wait, noDialg, verb) );
    }
    
    private static final void parseBrowserStart( Session session, XMLElement elt )
    {
        // A BrowserStart is created and set for every OPEN_URL, even one with no URL child.
        Session.BrowserStart url = session.new BrowserStart();
        String mode = (String) elt.getAttribute( ATTR_BROWS_MODE );
        // MODE must be a decimal long when present; a non-numeric value throws
        // NumberFormatException.
        if (mode != null && !mode.isEmpty())
            url.setMode(Long.valueOf(mode));
        // TITLE is read from OPEN_URL itself; the DIALOG child has its own TITLE.
        url.setTitle((String) elt.getAttribute(ATTR_TITLE));
        Enumeration<XMLElement> childEnum = elt.enumerateChildren();
        while (childEnum.hasMoreElements()) {
        	XMLElement child = childEnum.nextElement();
        	// With several URL children, setUrl is called once for each and the last one comes
        	// last; the URL content is untrimmed.
        	if (ELT_BROWS_URL.equals(child.getName())) {
        		url.setUrl(child.getContent());
        	}else if (ELT_BROWS_DIALOG.equalsIgnoreCase(child.getName())) 
        	{
        		String title = (String) child.getAttribute(ATTR_DIAL_TITLE);
        		String message = (String) child.getAttribute(ATTR_DIAL_MESSAGE);
        		
        		// The dialog receives the message before the title, the reverse of the order in
        		// which they are read.
        		url.createDialog(message, title);
        	}
        }
        session.setBrowserStart( url );
    }
    
    private static final void parseShowView( Session session, XMLElement elt )
    {
    	// A new Hashtable is filled for each RBHP element and handed over whole.
    	Hashtable<String, String> values = new Hashtable<String, String>(); 
        Enumeration<XMLElement> childEnum = elt.enumerateChildren();
        while (childEnum.hasMoreElements()) 
        {
        	XMLElement child = childEnum.nextElement();
        	// Keys get the "rbhp." prefix; for example a child <X> is stored as "rbhp.X".
        	// Duplicate names overwrite earlier ones, and Hashtable rejects null content.
        	values.put("rbhp." + child.getName(), child.getContent());
        }
        session.setStartViewValues(values);
    }
    
    
    private static final void parseFileCopy( Session session, XMLElement elt )
    {
        Session.FileCopy fileCopy;
        String direction = (String) elt.getAttribute(ATTR_DIRECTION);
        String dlgTitle = (String) elt.getAttribute(ATTR_DLGTITLE);
        String cancel = (String) elt.getAttribute(ATTR_CANCEL);
        // A FILE_COPY with no child element is ignored and the session's file copy is left
        // untouched. Only the first child is read.
        if (elt.countChildren() > 0)
        {
            // The attributes below come from the first child, while DIRECTION, TITLE and CANCEL
            // come from FILE_COPY itself.
            XMLElement fileelt = (XMLElement) elt.getChildren().firstElement();
            String remoteFile = (String) fileelt.getAttribute(ATTR_REMOTEFILE);
            String textMode = (String) fileelt.getAttribute(ATTR_TEXTMODE);
            String readOnly = (String) fileelt.getAttribute(ATTR_READONLY);
            String remove = (String) fileelt.getAttribute(ATTR_REMOVE);
            String localFile = (String) fileelt.getAttribute(ATTR_LOCALFILE);
            String size = (String) fileelt.getAttribute(ATTR_SIZE);
            
            // All nine values pass unparsed, null when absent.
            fileCopy = session.new FileCopy(direction, dlgTitle, remoteFile, textMode, readOnly, remove, localFile, size, cancel);
            session.setFileCopy( fileCopy );
        }
    }
    
	private static final void parseOpenFileDialog( Session session, XMLElement elt )
	{
		Session.FileOpenDlg fileOpenDlg;
		
		String type = (String) elt.getAttribute(ATTR_TYPE);
		String multiSelect = (String) elt.getAttribute(ATTR_MULTISELECT);
		String defaultName = (String) elt.getAttribute(ATTR_DEFAULTNAME);
		String directory = (String) elt.getAttribute(ATTR_DIRECTORY);
		String filter = (String) elt.getAttribute(ATTR_FILTER);
		
		// The constructor takes MULTISELECT before TYPE, unlike the order in which they are read;
		// all values stay raw strings.
		fileOpenDlg = session.new FileOpenDlg(multiSelect, type, defaultName, directory, filter);
		session.setFileOpenDlg(fileOpenDlg);
	}
	
    
    private static final void parseFileAction( Session session, XMLElement elt )
    {
        Session.FileAction fileAction;
        String action = (String) elt.getAttribute(ATTR_ACTION);
        String localFile = (String) elt.getAttribute(ATTR_LOCALFILE);
        String actionType = (String) elt.getAttribute(ATTR_TYPE);
        // ACTION, LOCALFILE and TYPE pass unparsed, null when absent.
        fileAction = session.new FileAction(action, localFile, actionType); 
        session.setFileAction( fileAction );
    }
	
    private static final void parseClientDirectoryAction( Session session, XMLElement elt )
    {
        // Only the ID attribute is stored, null when absent.
        String clientDirectoryId = (String) elt.getAttribute(ATTR_ID);
        session.setClientDirectoryId( clientDirectoryId );
    }
    
    private static void parseRequestAction( Session session, XMLElement elt )
    {
        Session.RequestAction requestAction;
        String action = (String) elt.getAttribute(ATTR_ACTION);
        // Only ACTION is read.
        requestAction = session.new RequestAction(action);
        session.setRequestAction(requestAction);
    }
    
	private static void parseWorkbook(Session session, XMLElement elt) 
	{
		// The element is stored raw.
		session.setWorkbook(elt);
	}
    
	/**
	 * If there is no DEF child the backend receives empty strings. With several DEF children the
	 * last one wins. A DEF child without the attributes passes null.
	 */
	private static void parseChangeCompany( Backend backend, XMLElement elt )
	{
		String company = "";
		String description = "";
		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while( list.hasMoreElements() )
		{
			XMLElement companyelt = list.nextElement();
			// DEF is matched ignoring case, and other children are skipped.
			if( "DEF".equalsIgnoreCase( companyelt.getName() ) )
			{				
				company = (String)companyelt.getAttribute(ATTR_ID);
				description = (String)companyelt.getAttribute(ATTR_DESC);
			}
		}
		
		// The backend is called during parsing, before the later children of the session are read.
		backend.changeCompany(company, description);
	}
	
	private static void parseChangeDatalanguage( Backend backend, XMLElement elt )
	{
		// Same rules as parseChangeCompany: empty strings without a DEF child, the last DEF wins,
		// and absent attributes give null.
		String datalanguage = "";
		String description = "";
		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while( list.hasMoreElements() )
		{
			XMLElement datalangelt = list.nextElement();
			if( "DEF".equalsIgnoreCase( datalangelt.getName() ) )
			{				
				datalanguage = (String)datalangelt.getAttribute(ATTR_ID);
				description = (String)datalangelt.getAttribute(ATTR_DESC);
			}
		}
		
		backend.changeDatalanguage(datalanguage, description);
	}
	
	/**
	 * With several DEF children the last GUID wins. Without a DEF child the GUID is an empty
	 * string.
	 */
	private static void parseChangeActivity( Backend backend, XMLElement elt )
	{
		String guid = "";
		
		Enumeration<XMLElement> list = elt.enumerateChildren();
		while( list.hasMoreElements() )
		{
			XMLElement actelt = list.nextElement();
			if( "DEF".equalsIgnoreCase( actelt.getName() ) )
			{				
				guid = (String)actelt.getAttribute(ATTR_GUID);
			}
		}
		
		// Called immediately, before the rest of the session's children are parsed.
		backend.changeActivity(guid);
	}
	
    private static final void parseFormatConditions(Session session, XMLElement elt)
    {
        // Every child is treated as a condition, whatever its tag name.
        Vector<XMLElement> list = elt.getChildren();
        for(XMLElement child : list)
        {
            String description = (String)child.getAttribute(ATTR_DESC);
            String level = (String)child.getAttribute(ATTR_LEVEL);
            // ENABLED is required on every condition; a missing attribute throws
            // NullPointerException.
            boolean enabled = ((String)child.getAttribute(ATTR_ENABLED)).equalsIgnoreCase("true");
            // For example ENABLED="True" gives an enabled condition; DESC and LEVEL stay raw
            // strings.
            session.addFormatCondition(session.new FormatCondition(description, level, enabled));
        }
    }
    
	private static final void parseDropFrom(Session session, XMLElement elt)
	{
		List<XMLElement> list = elt.getChildren();
		if(list != null)
		{
			List<String> froms = new ArrayList<String>();
			for(XMLElement child : list)
			{
				if(child.getName().equalsIgnoreCase(ELT_CODE))
				{
					// CODE is matched ignoring case and its content is taken untrimmed; other
					// children are skipped.
					froms.add(child.getContent());
				}
			}
			// setDropFroms is called even when no CODE child matched, and then receives an empty
			// list.
			session.setDropFroms(froms);
		} 
		
	}
	
	private static final void parseWebui(Session session, XMLElement elt)
	{
		// A new NewWebUIInfo is built for each NEWWEBUI element, with the ERP menu switched off
		// before the attributes are copied in.
		NewWebUIInfo newWebuiInfo = new NewWebUIInfo();
		newWebuiInfo.setShowErpMenu(false);
		//Fill all info in the newWebuiInfo.
		String company = (String) elt.getAttribute(ATTR_UI_COMPANY);
        String cmCompany = (String) elt.getAttribute(ATTR_UI_CM_COMPANY);
        String language = (String) elt.getAttribute(ATTR_UI_LANGUAGE);
        String model = (String) elt.getAttribute(ATTR_UI_MODEL);
        String optimPhase = (String) elt.getAttribute(ATTR_UI_OPTIMPHASE);
        String user = (String) elt.getAttribute(ATTR_UI_USER);
        String version = (String) elt.getAttribute(ATTR_UI_VERSION);

		
		newWebuiInfo.setCompany(company);
		newWebuiInfo.setCmCompany(cmCompany);
		newWebuiInfo.setLanguage(language);
		newWebuiInfo.setModel(model);
		newWebuiInfo.setOptimizationPhase(optimPhase);
		newWebuiInfo.setUser(user);
		newWebuiInfo.setVersion(version);
		
		
		// All seven values are passed raw, null when absent.
		session.setNewWebuiInfo( newWebuiInfo );
	}
	
    private final static void parsePublishMessages( Session session, XMLElement elt )
    {
        // A raw Iterator, so each item is cast back to XMLElement.
        Iterator messages = elt.getChildren().iterator();
        while( messages.hasNext() )
        {
            XMLElement message = (XMLElement)messages.next();
            // Each child, whatever its tag, is converted as a single message.
            parsePublishMessage( session, message );
        }
    }
    
    private final static void parsePublishMessage( Session session, XMLElement elt )
    {
        // TYPE is read with getStringAttribute and passed alongside the JSON.
        String type = elt.getStringAttribute(ATTR_TYPE);
        String message = convertXmlToJSON(elt);
        // The message is null when JSON conversion failed.
        session.addOutgoingMessage( type, message );
    }
    
    /**
     * Serialises the element, converts it with org.json.XML and returns only the content under
     * PUBLISHMESSAGE, without its TYPE attribute. Returns null when conversion fails, and that
     * null is passed on to addOutgoingMessage unchanged.
     */
    private static String convertXmlToJSON(XMLElement elt)
    {
        String str = elt.toString(false);
        
        try
        {
            // org.json.XML turns attributes and child elements into keys of one object and a
            // repeated child tag into an array, but a single child into a plain object; the marker
            // handled in postProcessJSON changes that last case.
            JSONObject json = org.json.XML.toJSONObject(str);
            // Throws JSONException when the root is not PUBLISHMESSAGE, so a message parsed
            // through this path must be named PUBLISHMESSAGE even when it arrives inside
            // PUBLISHMESSAGES.
            json = json.getJSONObject(ELT_PUBLISHMESSAGE);
            // TYPE is sent separately as the message type, so it is dropped from the payload.
            json.remove(ATTR_TYPE);
            postProcessJSON(json);
            // The result is compact JSON text, as JSONObject.toString produces it without
            // indentation.
            return json.toString();
        }
        catch(JSONException je)
        {
            // The failure is only traced; the caller still receives null and passes it on.
            warning("Unable to convert XML to JSON: " + je.getMessage());
            return null;
        }
    }
    
    private static void postProcessJSON(JSONObject json)
    {
        // Starts from the PUBLISHMESSAGE content, so that object itself is never wrapped, and a
        // marker attribute placed on PUBLISHMESSAGE stays in the output as an ordinary key.
        convertChildrenToArray(json);
    }
    /**
    * Walks the JSON object structure and wraps every child JSONObject that carries
    * the INFOR_CONTEXT_ARRAY marker into a JSONArray, removing the marker.
    * @param json
    */
    private static void convertChildrenToArray(JSONObject json)
    {
        // Walks every key and, where a child object carries the INFOR_CONTEXT_ARRAY marker,
        // replaces it in place with a one-element JSONArray holding that object. The replaced
        // object is the same instance, so recursing into grandChild afterwards still reaches its
        // contents.
        Iterator iterator = json.keys();
        while(iterator.hasNext())
        {
            // org.json keys are strings, so this check only filters; opt returns null for a
            // missing key.
            Object child = iterator.next();
            if(child instanceof String)
            {
                String name = (String)child;
                // For example a LIST child carrying the marker with one child A holding x first
                // arrives as "LIST": {"A":"x", marker} and leaves as "LIST": [{"A":"x"}].
                Object grandChild = json.opt(name);
                // The marker is removed from the object before it is wrapped, so the published
                // JSON never carries it. A child that had the marker ends up as [ {...} ] even
                // when only one element was present, which XML-to-JSON conversion would otherwise
                // turn into a plain object.
                if(removeForceArrayIndicator(grandChild))
                {
                    try
                    {
                        // Putting a value under a key that already exists replaces it without
                        // adding a key, so the key iterator is not disturbed.
                        json.put(name, new JSONArray().put(grandChild));
                    } 
                    catch (JSONException e) 
                    {
                        /*can not happen */
                    }
                }
                if(grandChild instanceof JSONObject)
                {
                    convertChildrenToArray((JSONObject)grandChild);
                }
                else if(grandChild instanceof JSONArray)
                {
                    convertChildrenToArray((JSONArray)grandChild);
                }
            }
        }
    }
    
    /**
     * Removes the marker as a side effect and reports whether it was present; values that are not
     * JSONObjects return false and are left alone.
     */
    private static boolean removeForceArrayIndicator(Object jsonValue)
    {
        return (jsonValue instanceof JSONObject) 
            && ((JSONObject)jsonValue).remove(ATTR_INFOR_CONTEXT_ARRAY) != null;
    }
    
    /**
     * Array items only have their marker stripped and are never wrapped again, because they are
     * already inside an array.
     */
    private static void convertChildrenToArray(JSONArray array)
    {
        for(int i = 0; i < array.length(); i++)
        {
            Object item = array.opt(i);
            // The result is ignored here, since only the removal matters.
            removeForceArrayIndicator(item);
            if(item instanceof JSONObject)
            {
                convertChildrenToArray((JSONObject)item);
            }
            else if(item instanceof JSONArray)
            {
                convertChildrenToArray((JSONArray)item);
            }
        }
    }
    
    private final static void  parseRegisterMessageType( Session session, XMLElement elt )
    {
        // Only TYPE is read, through getStringAttribute.
        session.addRegisteredMessageType(elt.getStringAttribute(ATTR_TYPE));
    }
    
    private final static void  parseFileShow( Session session, XMLElement elt )
    {
    	// getElement looks up the FILE child; MIME, REMOTEFILE and TITLE may come back null and
    	// are set as they are.
    	XMLElement file = elt.getElement(ELT_FILE);
    	Session.ShowFile fileShow = session.new ShowFile();
		fileShow.setMimeType((String) file.getAttribute(ATTR_MIME));
		String fileSource = (String) file.getAttribute(ATTR_REMOTEFILE);
		fileShow.setFileSource(fileSource);
		// The FILE child and its NEWWINDOW attribute are required, and either one missing throws
		// NullPointerException.
		boolean newWindow = ((String) file.getAttribute(ATTR_NEWWINDOW)).equalsIgnoreCase("TRUE");
		fileShow.setNewWindow(newWindow);
		fileShow.setTitle((String) file.getAttribute(ATTR_TITLE));
    	
		// The ShowFile is set once, after all its fields are filled.
		session.setFileToShow(fileShow);
    }
    

    
	/**
	 * Warnings go through the Tracer, so they are visible only when tracing records them.
	 */
	private final static void warning(String message)
	{
		// Warnings differ from plain traces only by the "WARNING: " prefix.
		trace("WARNING: " + message);
	}
	
	private final static void trace(String message)
	{
		// Every trace goes to the single Tracer instance.
		Tracer.getInstance().trace(message);
	}
    
}
