package com.calravio.erp.client;

import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.NewWebUIInfo;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds information of an "application session" as contained in generic Aurora format.
 */
public class Session
    {
	/**
     * Constants for characteristics part 1
     */
    public static final int DEFAULT = -1;
    public static final int MODAL = 0;
    public static final int MODELESS = 1;
    public static final int CLOSED = 2;

    /**
     * Constants for characteristics part 2
     */
    public static final int PRIMARY = 0;
    public static final int SECONDARY = 1;
    public static final int COMBINED = 2;
    public static final int PLCM_GANTT = 3;
    public static final int PLCM_SCHEDULE = 4;
    public static final int PLCM_AllTYPES = 5;

    public static final int MENU_NONE = 0;
    public static final int MENU_DETAIL = 1;
    public static final int MENU_OVERVIEW = 2;
    public static final int MENU_COMBINED = 3;
    public static final int MENU_MMT_CONTROLLER = 4;
    public static final int MENU_MMT_SATELLITE = 5;

    //Tuple state constants
    private static final int SELECTED = 0;
    private static final int DESELECTED = 1;
    private static final int EMPTY = 2;
    private static final int CURRENTSTATE = 3;

    protected static Map<String,Integer> s_fieldstates = null;

    private String m_code;
    private String m_id;
    private String m_sid = "0";
    private String m_parentID;
    private String m_substID;		// if not null, this session substitutes this session-id
    private String m_substByID;		// if not null, this session is substituted by this session-id

    private boolean m_showStacked = false;	// determines if this session will be shown stacked in other application

    private String m_oldID;
    private boolean m_active = false;
    private boolean m_allowPersonalizations = true;
    private String m_index = "";
    private boolean m_moveFocus = true;
    private boolean m_moveFocusToFirstField = false;
    private boolean m_nonInterrupting = true;
    private ArrayList<String> m_errors;

    private String m_typeAsString = "";
    private int m_type;
    private String m_modeAsString = "";
    private SessionMode m_mode = SessionMode.UNDEFINED;
    private String m_stateAsString = "";
    private int m_state = MODELESS;
    private String m_toplines = null;
    private String m_company; // session's company
    private String m_insertMode;
    private String m_selectMode;

    private String m_defaultCommand;	// current default command-id
    private int m_maxFormTabs = -1;		// Max supported formtabs

    private String m_reportURL;			// WebReport
    private String m_reportHtmlFile;
    private String m_reportBmlFile;
    private String m_reportTitle;		// report title if specified
    private String m_reportBmlFileOutputFormat;
    private boolean m_reportInNewWindow = false;	// ReportInNewWindow Embedded webreport

    private boolean m_running = false;  // specifies if application is running

    private List<Tuple> m_tuples = new ArrayList<Tuple>();		  // session's tuples
    private int m_noFrozenTuples = 0;	// number of frozen tuples
    private boolean m_tuplesProcessed = false;

    private List<Command> m_commands = new ArrayList<Command>(); // session's commands

    private List<Command> m_menus = new ArrayList<Command>(); // session's commands

    private List<SendToCommand> m_sendToCommands = new ArrayList<SendToCommand>();

    private List<Sort> m_sorts = new ArrayList<Sort>();			  // session's sorts
    private List<Filter> m_filters = new ArrayList<Filter>();		  // session's filters
    private boolean m_updateFilters= false;						  //defines if the filters are changed or not
    private List<FormatCondition> m_formatConditions;			  // session's format conditions
    private List<Text> m_texts = new ArrayList<Text>();			  // session's texts
    private List<Icon> m_icons = new ArrayList<Icon>();

    private List<Message> m_messages = new ArrayList<Message>();  // session's messages

    private List<String> m_nonInterruptingMessages = new ArrayList<String>();
    private String m_nonInterruptingMessageHeader = "";

    private List<Tab> m_tabs = new ArrayList<Tab>();			  // session's tabs

    private List<Group> m_groups = new ArrayList<Group>();		  // session's groups
    private Map<Integer, Group> m_groupsByID = new HashMap<Integer, Group>(); // session's groups by id

    private List<Satellite> m_satellites = new ArrayList<Satellite>();

    private Menu m_menu;
    private Input m_input;
    private Progress m_progress;
    private FileCopy m_fileCopy;
    private AppStart m_appStart;
    private BrowserStart m_browserStart;
    private FileAction m_fileAction;
    private String m_clientDirectoryId;
    private FileOpenDlg m_fileOpenDlg;
    private RequestAction m_requestAction;
    private XMLElement m_workbook = null;
    private Map<String,String> m_visibleFields = new HashMap<String,String>();
    private Map<String,String> m_visibleColumns = new HashMap<String,String>();

    private String m_startCommand;

    private XMLElement m_gbfCommandsElt;  // cache session's gbf-commands XMLElement
    private XMLElement m_nodesElt;        // cache session's nodes XMLElement
    private XMLElement m_actionsElt;      // cache session's actions XMLElement
    private XMLElement m_selectedNodeElt; // cache session's selected-node XMLElement
    private XMLElement m_iconsetsElt;      // cache session's iconsets XMLElement

    private String m_title;				  // session's titles
    private XMLElement m_fieldsElt;		  // cache session's fields XMLElement
    private XMLElement m_pdlgCommandsElt; // cache session's pdlg commands XMLElement
    private XMLElement m_textCommandsElt; // cache session's text commands XMLElement
    private XMLElement m_textElt;		  // cache session's text XMLElement
    private String m_setFocusTuple;		  // cache session's focus tuple
    private String m_setFocusField;

    private boolean m_orderCustomized = false; 	// is the filter sorted field ordered
    private boolean m_customized = false; 	// is this session customized

    private String[] m_statusMessage; // prefix, infix and postfix strings
    private String m_ncrsStatus;
    private String m_copyText; // text to copy to clipboard on startup

    private boolean m_workflowControlled = false; //is this session controlled by workflow?
    private boolean m_hideSession = false; //should this session be hidden?
    private XMLElement m_workflowCallResult = null; //workflow result containing call parameters

    private int m_refreshTimeOut = -1; //automatically refresh session after this amount of seconds

    private XMLElement m_sessionElement = null; //the current original session element, used for restore functionality

    private boolean m_resized = false;
    private String m_width;
    private String m_height;
    private String m_posx;
    private String m_posy;
    private boolean m_maximized = false;
    private boolean m_scrollable = false;
    private int m_scrollmin = -1;
    private int m_scrollmax = -1;
    private int m_scrollvalue = -1;
    private Boolean m_scrolldisabled;

    private boolean m_ncrs = false;		//NCRS enabled?

    protected Session[] m_tabSessions;

    //PLM-VRC
    private String m_sessionVRC;
    private String m_formVRC;
    private long m_formDate = -1;

    private String m_sensitivityLabel;
    private int m_sensitivityLabelForeground;
    private int m_sensitivityLabelBackground;
    private String m_color;
    private String m_date;

    private boolean m_allowAttachments;
    private boolean m_allowWarningIcon;

    private String m_corelliIndex;
    private String m_datalanguage;

    private String m_initialCode;
    protected DockingManager m_initialDockingManager;
    protected AbstractFormWidget m_initialFormToBeReplaced;

    private SessionList m_pendingSessionList;
    private boolean m_pendingSessionListCalled = false;

    private boolean m_homePageRefresh;
    private XMLElement m_reportParameterElement;

    private boolean m_startedOnBackend = false;

    private boolean m_dragDropSupport = false;

    private boolean m_multiSelect = false;

    private XMLElement m_erpFormElement;

    private XMLElement m_searchElement;

    private boolean m_hideSearch = false;

    private String m_dsMessages;

    private XMLElement m_autoSuggest;
    private String m_cpsId;

    private boolean m_menuBarVisible = true;
    private boolean m_toolBarVisible = true;
    private boolean m_statusBarVisible = true;

    private boolean m_dragEnabled = false;

    private List<String> m_dropFroms = new ArrayList<String>();

    private NewWebUIInfo m_webui;

    private Framework m_framework;

    private ExternalDeskInfo m_externalDeskInfo;

    private Hashtable<String,String> m_startViewValues = null;

    private ArrayList<OutGoingMessage> m_outgoingMessages;
    private List<String> m_registeredMessageTypes;

    private boolean m_primary;

    private boolean m_floatSession = false;

    private ShowFile m_showFile;
    private String m_treePath;
    /**
     * Constructor.
     *
     * @param framework
     * @param code
     * @param id
     * @param mode
     * @param state
     * @param parentID
     */
    public Session(Framework framework, String code, String id, String mode, String state, String parentID)
        {
    	m_framework = framework;
        m_code = code;
        m_id = id;

        m_parentID = parentID;

        // The state table is filled lazily by the first Session constructed. State.convert and
        // Field.setBrowseState look names up in it. Its numbers match State's codes: 1 enabled, 2
        // disabled, 3 readonly, 4 hidden.
        if (s_fieldstates==null)
            {
            s_fieldstates = new HashMap<String,Integer>();
            s_fieldstates.put("ENABLED",new Integer(1));
            s_fieldstates.put("DISABLED", new Integer(2));
            s_fieldstates.put("HIDDEN", new Integer(4));
            s_fieldstates.put("READONLY", new Integer(3));
            }

        // The mode is set before the state. setType reads m_mode, so any later setType call sees
        // the mode given here.
        setMode(mode);
        convertState(state);
        }

    public Framework getFramework()
    	{
    	return m_framework;
    	}


    public final boolean isStartedOnBackend()
        {
        // A session counts as started on the backend if this was set explicitly. It also counts if
        // it has a session code and was not marked primary through setPrimary.
        return (m_startedOnBackend || ((m_code!=null) && (m_primary==false)));
        }

    public final void setIsStartedOnBackend(boolean started)
        {
        m_startedOnBackend = started;
        }

    /**
     * Returns the session ID.
     *
     * @return session ID
     */
    public final String getID()
        {
        return m_id;
        }

    /**
     * Returns the original session ID before a session index switch.
     *
     * @return original session ID or null
     * @see Session#setIndexSwitch
     */
    public final String getOldID()
        {
        return m_oldID;
        }

    public final void setOldID(String oldID)
        {
        m_oldID = oldID;
        }

    /**
	 * Set the value for substID.
	 *
     * @param substID The substID to set.
     */
    public final void setSubstID(String substID)
    	{
        m_substID = substID;
    	}

    /**
     * Returns the session ID or null.
     *
     * @return session ID or null
     * @see Session#setSubstID
     */
    public final String getSubstID()
        {
        return m_substID;
        }


    /**
     * Does this session substitute another session?.
     *
     * @return true if substituted
     */
    public final boolean substitutesAnotherSession()
        {
        return (m_substID!=null);
        }


    /**
     * Clear the substituted session-id to force a full-refresh of this interimform.
     *
     */
    public final void clearSubstID()
        {
        m_substID=null;
        }


    /**
     * Set the session-id by which this session is substituted.
     *
     * @param substByID The substByID to set.
     */
    public final void setSubstitutedBy(String substByID)
    	{
        m_substByID = substByID;
    	}

    /**
     * Is this session substituted by another interimform?.
     *
     * @return true if substituted
     */
    public final boolean isSubstitutedByAnotherSession()
        {
        return (m_substByID!=null);
        }

    /**
	 * Set the value for sid.
	 *
     * @param id The sid to set.
     */
    public final void setSatelliteID(String id)
    	{
        m_sid = id;
    	}

    /**
     * Returns the SatelliteID.
     *
     * @return Satellite ID
     */
    public final String getSatelliteID()
        {
        return m_sid;
        }

    /**
     * Check if session is controller from satellites.
     *
     * @return true if controller
     */
    public final boolean isController()
        {
        // The satellite id defaults to "0", which marks a controller. Any other id makes the
        // session a satellite, so exactly one of isController and isSatellite is true.
        return (m_sid.equals("0"));
        }

    /**
     * Check if session is satelite from controller.
     *
     * @return true if satellite
     */
    public final boolean isSatellite()
        {
        return (!m_sid.equals("0"));
        }

    public boolean isCompositeController()
    	{
    	return getMode().equals(SessionMode.CPS_FORM) || getMode().equals(SessionMode.CPS_FORM_SMALL);
    	}

    public boolean isCompositeChild()
    	{
    	// Any value other than exactly "0" counts as a composite child, including a cpsId that was
    	// never set (null).
    	if(!"0".equals(this.getCpsId()))
    		return true;
    	else return false;
      	}

    public boolean isExternalDesk()
    	{
    	return getMode().equals(SessionMode.EXT_DESK);
    	}

    /**
     * Set the session to be active.
     *
     * active string should be equal to "TRUE" to be set
     *
     * @param active
     */
    public final void setActive(String active)
        {
        // Only enables the flag. Any value other than "TRUE" leaves the current value, so a
        // session once active stays active.
        if (active.equalsIgnoreCase("TRUE"))
            m_active = true;
        }

    /**
     * Set the allow personalization value for the session.
     *
     * @param allowPersonalizations
     */
    public final void setAllowPersonalization(boolean allowPersonalizations)
    	{
        m_allowPersonalizations = allowPersonalizations;
    	}

    /**
     * get the allow personalization value for the session.
     *
     * @return true if personalization is allowed
     */
    public final boolean isAllowPersonalization()
    	{
        return m_allowPersonalizations;
    	}


    /**
     * Is the session set active.
     *
     * @return true if session was specified as "TRUE"
     */
    public final boolean isActive()
        {
        return m_active;
        }

    /**
     * Set if this session should show stacked.
     * This affects systemmenu behaviour.
     *
     * @param showStacked
     */
    public final void setShowStacked(boolean showStacked)
        {
        m_showStacked = showStacked;
        }

    /**
     * Should this session be "stacked" in other application?
     *
     * @return true if session should show stacked
     */
    public final boolean getShowStacked()
        {
        return m_showStacked;
        }

    /**
     * Returns the id of the parent session (or the startcommand for primary sessions).
     *
     * @return id of parent or startcommand
     */
    public final String getParentID()
        {
        return m_parentID;
        }

    /**
	 * Set the value for parentID.
	 *
     * @param parentID The parentID to set.
     */
    public final void setParentID(String parentID)
    	{
        m_parentID = parentID;
    	}

    /**
     * Is this session a child session? (or a primary session).
     *
     * @return true if this session has a parent
     */
    public final boolean hasParent()
        {
        return (m_parentID!=null);
        }

    /**
     * Determines if this is a "Program" session, a session represented by a session code.
     *
     * @return true if this session has a session code
     */
    public final boolean hasCode()
        {
        return (m_code!=null);
        }

    /**
     * Returns the session code or null if none was specified.
     *
     * @return the session code or null
     * @see Session#hasCode
     */
    public final String getCode()
        {
        return m_code;
        }

    /**
     * Set the session code.
     *
     * @param code
     */
    public final void setCode(String code)
        {
        m_code = code;
        }

    /**
     * Returns the session mode (overview, detail, satellite, zoom, etc.).
     *
     * @return session mode
     */
    public final String getModeAsString()
        {
        return m_modeAsString;
        }

    /**
     * Returns the session mode (overview, detail, satellite, zoom, etc.).
     *
     * @return session mode
     */
    public final SessionMode getMode()
        {
        return m_mode;
        }

    /**
     * Returns the session state (modal, modeless, closed).
     *
     * @return the session state
     */
    public final String getStateAsString()
        {
        return m_stateAsString;
        }

    /**
     * Returns the session state (modal, modeless, closed) as defined by constant variables.
     *
     * @return the session state
     */
    public final int getState()
        {
        return m_state;
        }

    /**
     * Return the type as it was specified in XML.
     *
     * @return session type
     */
    public final String getTypeAsString()
        {
        return m_typeAsString;
        }

    /**
     * Return the type as defined by the constant variables.
     *
     * @return session type
     */
    public final int getType()
        {
        return m_type;
        }

    /**
     * Converts the XML-formatted characteristic parts to a int-value.
     *
     * @param type
     */
    public final void setType(String type)
        {
        // The raw string is stored even when it is empty or "UNKNOWN". Only null leaves the
        // previous string in place.
        if (type!=null)
            m_typeAsString = type;

        // The mapping depends on m_mode, so setMode must run before setType. Null, empty and
        // "UNKNOWN" fall through to the mode-based defaults below.
        if (type!=null && !type.equals("") && !type.equals("UNKNOWN"))
            {
            if (type.equalsIgnoreCase("PRIMARY"))
                m_type = 0;
		    else
                if (type.equalsIgnoreCase("SECONDARY"))
		            m_type = 1;
		        else
                    if (type.equalsIgnoreCase("COMBINED"))
			            m_type = 2;
                    else
                        if (m_mode.equals(SessionMode.PLCM_FORM))
                            {
                            if (type.equalsIgnoreCase("GANTT"))
                                m_type = 3;
                            else
                                if (type.equalsIgnoreCase("SCHEDULE"))
                                    m_type = 4;
                                else
                                    if (type.equalsIgnoreCase("ALL"))
                                        m_type = 5;
                            }
                        else
                            if (m_mode.equals(SessionMode.CHAR_FORM))
                                {
                                m_type = 0;
                                }
                            else
                                {
                                throw new RuntimeException("Unknown Baan ERP session type: "+type);
                                }
            }
        else
            {
            // Defaults when no type is given: a zoom form is SECONDARY, an undefined mode is
            // DEFAULT (-1), and every other mode is PRIMARY.
            switch (m_mode)
                {
                case ZOOM_FORM:
                    m_type = SECONDARY;
                    break;

                case TEXT_FORM:
                    m_type = PRIMARY;
                    break;

                case UNDEFINED:
                    m_type = DEFAULT;
                    break;

                default:
                    m_type = PRIMARY;
                }
            }
        }

    /**
     * Returns the "toplines", the hidden, top line(s) for the current level.
     */
    public final String getToplines()
        {
        return m_toplines;
        }

    /**
     * Sets the "toplines", the hidden, top line(s) for the current level.
     *
     * @param toplines the toplines, null means empty
     */
    public final void setToplines(String toplines)
        {
        // Null is ignored, so a previously set toplines value survives an update that carries
        // none.
        if (toplines!=null)
            m_toplines = toplines;
        }

    /**
     * Sets the "old" session ID, the new session ID and the index of
     * a session that was restarted with a new index.
     *
     * @param oldID
     * @param newID
     * @param index
     */
    public final void setIndexSwitch(String oldID, String newID, String index)
        {
        m_oldID = oldID;
        m_id = newID;
        m_index = index;
        }

    /**
     * Returns if this session was "restarted" with a new index.
     *
     * @return true if session was restarted with a new index
     * @see Session#setIndexSwitch
     */
    public final boolean isRestartedWithNewIndex()
        {
        // m_index starts as "" and not null, so this reduces to whether an old id was set. That
        // includes setOldID called alone without an index switch.
        return ((m_oldID!=null) && (m_index!=null));
        }

    /**
     * Returns the new index of this session.
     *
     * @return index or empty string if none
     */
    public final String getIndex()
        {
        // Never returns null, because a null index passed to setIndexSwitch is reported as "".
        return (m_index==null) ? "" : m_index;
        }

    /**
	 * Set the value for moveFocus.
	 *
     * @param focus The moveFocus to set.
     */
    public final void setMoveFocus(String focus)
    	{
        // Only the string "FALSE", in any case, disables focus moving. Null and every other value
        // enable it.
        if(focus!=null&&focus.equalsIgnoreCase("FALSE"))
            m_moveFocus = false;
        else m_moveFocus = true;
    	}

    /**
	 * Set the value for nonInterrupting.
	 *
     * @param identifier the nonInterrupting value
     */
    public final void setNonInterrupting(String identifier)
    	{
    	// Boolean.parseBoolean returns true only for "true" in any case. Null and anything else
    	// give false, which overrides the default of true.
    	m_nonInterrupting = Boolean.parseBoolean(identifier);
    	}

    /**
	 * get the value for nonInterrupting.
	 *
     * @return the nonInterrupting value
     */
    public final Boolean getNonInterrupting()
    	{
    	return m_nonInterrupting;
    	}

    /**
     * Check if we can move the userinterface focus.
     *
     * @return true if when this session is closed, we can move the focus.
     */
    public final boolean canMoveFocus()
        {
        return m_moveFocus;
        }


	/**
	 * Set the value for moveFocusToFirstField.
	 *
     * @param focustofirstfield - flag indicating if the focus should be moved to the first field of the interimform.
     */
	public void setMoveFocusToFirstField( boolean focustofirstfield )
		{
		m_moveFocusToFirstField = focustofirstfield;
		}


	/**
	 * Check if we need to move the userinterface focus to the first field of the interimform.
	 * Returns false unless it was set.
	 *
	 * @return true if when this session is closed, we can move the focus to the first field of the interimform.
	 */
	public boolean moveFocusToFirstField()
		{
		return m_moveFocusToFirstField;
		}


    /**
     * Add an error for the current session.
     *
     * @param error
     */
    public final void addError(String error)
        {
        // The list is created on the first error, so getErrors returns null until an error is
        // added.
        if (m_errors==null)
            m_errors = new ArrayList<String>();

        m_errors.add(error);
        }

    /**
     * Returns all the errors which occured for the current command.
     *
     * @return list with error(s) or null
     */
    public final List<String> getErrors()
        {
        return m_errors;
        }

    /**
     * Are there any errors for the current session?
     *
     * @return true if errors were added
     */
    public final boolean hasErrors()
        {
        return ((m_errors != null) && (m_errors.size()>=0));
        }



    /**
     * Does this session represent a PDLG-mode baanform?
     *
     * @return true if PDLG-mode
     */
    public final boolean isModePDLG()
        {
        return m_modeAsString.equalsIgnoreCase("PDLG");
        }

    /**
     * Does this session represent a combined top baanform?
     *
     * @return true if combined topform
     */
    public final boolean isModeCombinedTop()
        {
        return m_modeAsString.equalsIgnoreCase("COMTOP");
        }

    /**
     * Is this a modal session?.
     *
     * @return true if session is modal
     */
    public final boolean isModal()
        {
        return (m_state==MODAL);
        }

    /**
     * Is this session closed?.
     *
     * @return true if session is closed
     */
    public final boolean isClosed()
        {
        return (m_state==CLOSED);
        }

    /**
     * This is a non closed 4GL form (usually an "interimform"), but
     * this session was not submitted yet, it was started at the frontend.
     *
     * @return true if session was started as 4GL and is not closed
     */
    public final boolean isStartedAs4GL()
        {
        // True for a non-closed, non-hidden session that either has a session code or is a
        // satellite. Satellites count even without a code.
        return (((m_code!=null) || (isSatellite())) && (m_state!=CLOSED) && !this.getHideSession() );
        }

    /**
     * Is this session a 4GL specific session, does it originate from the backend.
     *
     * @return true if 4GL specific session type
     */
    public boolean isBaan4SpecificSession()
	    {
		SessionMode mode=getMode();
		return ((mode==SessionMode.FOURGL_FORM) || (mode==SessionMode.COMBINED_TOP) || (mode == SessionMode.COMBINED_BOTTOM));
	    }

    /**
     * Does this session have a totalline.
     *
     * @return always false
     */
    public final boolean hasTotalLine()
        {
        return false;

        }

    /**
     * Returns the amount of tuples of the session.
     *
     * @return the amount of the tuples
     */
    public final int getTupleCount()
        {
        return m_tuples.size();
        }

    /**
     * Returns the amount of empty tuples of the session.
     *
     * @return the amount of the tuples
     */
    public final int getEmptyTupleCount()
        {
        int emptycount = 0;

        // Counts every tuple in the EMPTY state. The order of the walk does not affect the result.
        for (int i=m_tuples.size()-1; i>=0; i--)
            {
            Tuple t = m_tuples.get(i);

            if (t.isEmpty())
                emptycount++;
            }

        return emptycount;
        }

    /**
     * Returns if this session has a total-tuple
     *
     * @return true if a tuple with number -1 exists
     */
    public final boolean hasTotalTuple()
        {
        return (getTupleByNumber(-1)!=null);
        }

    /**
	 * Set the noFrozenTuples.
	 *
     * @param val The noFrozenTuples to set.
     */
    public final void setNoFrozenTuples(int val)
    	{
        m_noFrozenTuples = val;
    	}

    /**
     * Get the noFrozenTuples.
     *
     * @return noFrozenTuples The noFrozenTuples.
     */
    public final int getNoFrozenTuples()
    	{
        return m_noFrozenTuples;
    	}

    /**
     * Returns a certain tuple.
     *
     * @param number the tuple index
     *
     * @return the tuple or null if the index is past the end
     */
    public final Tuple getTuple(int number)
        {
        // The parameter is a list position, not a tuple number. getTupleByNumber searches by the
        // number carried in each tuple, which can be -1 for the total tuple.
        if (number<m_tuples.size())
            return m_tuples.get(number);
        else
            return null;
        }

    /**
     * Returns a certain tuple.
     *
     * @param number the tuple number (-1=total)
     *
     * @return the tuple or null if tuple does not exist
     */
    public final Tuple getTupleByNumber(int number)
        {
        Iterator<Tuple> i = m_tuples.iterator();

        while(i.hasNext())
            {
            Tuple t = i.next();

            if (t.getNumber()==number)
                return t;
            }

        return null;
        }

    /**
	 * Sets the tuples processed status.
     */
    public final void setTuples2Processed()
    	{
        m_tuplesProcessed = true;
    	}

    /**
	 * Resets the tuples processed status.
     */
    public final void resetTuples2Processed()
    	{
        m_tuplesProcessed = false;
    	}

     /**
     * Gets the tuples processed status
     *
     * @return true if tuples are processed
     */
    public final boolean tuplesProcessed()
    	{
        return m_tuplesProcessed;
    	}

    /**
     * Returns the amount of commands in the current session.
     *
     * @return the amount of the commands
     */
    public final int getCommandCount()
        {
        return m_commands.size();
        }

    /**
     * Returns the amount of menus in the current session.
     *
     * @return the amount of the commands
     */
    public final int getMenuCount()
        {
        return m_menus.size();
        }

    /**
     * Returns a certain command.
     *
     * @param i the command index
     *
     * @return the command
     */
    public final Command getCommand(int i)
        {
        return m_commands.get(i);
        }

    /**
     * Returns a certain menu command.
     *
     * @param i the command index
     *
     * @return the command
     */
    public final Command getMenu(int i)
        {
        return m_menus.get(i);
        }

    /**
     * Returns a certain command.
     *
     * @param id the command ID
     *
     * @return the command or null of command does not exist
     */
    public final Command getCommand(String id)
        {
        Iterator<Command> i = m_commands.iterator();

        while(i.hasNext())
            {
            Command c = i.next();

            if (id.equals(c.getID()))
                return c;
            }

        return null;
        }

    /**
     * Does this session have this command.
     *
     * @param id command ID
     *
     * @return true if command exist in this session
     */
    public final boolean hasCommand(String id)
        {
        return (getCommand(id)!=null);
        }

    /**
     * Returns the amount of send-to commands in the current session.
     *
     * @return the amount of the commands
     */
    public final int getSendToCommandCount()
        {
        return m_sendToCommands.size();
        }

    /**
     * Returns a certain send-to command.
     *
     * @param i the command index
     *
     * @return the command
     */
    public final SendToCommand getSendToCommand(int i)
        {
        return m_sendToCommands.get(i);
        }

    /**
     * Returns the amount of sorts in the current session.
     *
     * @return the amount of the sorts
     */
    public final int getSortCount()
        {
        return m_sorts.size();
        }

    /**
     * Returns a certain sort.
     *
     * @param i the sort index
     *
     * @return the sort
     */
    public final Sort getSort(int i)
        {
        return m_sorts.get(i);
        }

    /**
     * Returns the amount of filters in the current session.
     *
     * @return the amount of the filters
     */
    public final int getFilterCount()
        {
        return m_filters.size();
        }

    /**
     * Returns a certain filter.
     *
     * @param i the filter index
     *
     * @return the filter
     */
    public final Filter getFilter(int i)
        {
        return m_filters.get(i);
        }

    /**
     * Returns the boolean corresponding to filtersUpdate.
     *
     * @return the boolean
     */
    public final boolean getFiltersUpdate()
        {
        return m_updateFilters;
        }

    /**
     * Returns the amount of texts in the current session.
     *
     * @return the amount of the texts
     */
    public final int getTextCount()
        {
        return m_texts.size();
        }

    /**
     * Returns a certain text.
     *
     * @param i the text index
     *
     * @return the text
     */
    public final Text getText(int i)
        {
        return m_texts.get(i);
        }

    /**
     * Returns a certain icon.
     *
     * @param i the icon index
     *
     * @return the icon
     */
    public final Icon getIcon(int i)
        {
        return m_icons.get(i);
        }

    /**
     * Returns the number of icons in the current session.
     *
     * @return the number of icons
     */
    public final int getIconCount()
        {
        return m_icons.size();
        }

    /**
	 * Set the maxFormTabs.
	 *
     * @param val The maxFormTabs to set.
     */
    public final void setMaxFormTabs(int val)
    	{
        m_maxFormTabs = val;
    	}

    /**
     * Get the maxFormTabs.
     *
     * @return maxFormTabs The maxFormTabs.
     */
    public final int getMaxFormTabs()
    	{
        return m_maxFormTabs;
    	}

    /**
	 * Returns the default command id, this could be null.
	 *
     * @return the default command-id
     */
    public final String getDefaultCommand()
    	{
        return m_defaultCommand;
    	}

    /**
     * Is a default command set.
     *
     * @return true if default command is set
     */
    public final boolean hasDefaultCommand()
    	{
        return (m_defaultCommand!=null);
    	}

    /**
	 * Set the default command-id.
	 *
     * @param defaultCommand The command-id
     */
    public final void setDefaultCommand(String defaultCommand)
    	{
        m_defaultCommand = defaultCommand;
    	}

    /**
     * The allowAttachments indicates if the associated baanform
     * supports attachments or not.
     *
     * @param allowAttachments
     */
    public void setAllowAttachments(boolean allowAttachments)
    	{
        m_allowAttachments = allowAttachments;
    	}

    /**
     * The allowAttachments indicates if the associated baanform
     * supports attachments or not. The method will determine if
     * it is is set or not.
     *
     * @return true if allowAttachments attribute was set
     */
    public boolean allowAttachments()
    	{
        return m_allowAttachments;
    	}

    /**
     * The allowWarningIcon indicates if the associated baanform
     * supports the warning icon or not.
     *
     * @param allowWarningIcon
     */
    public void setAllowWarningIcon(boolean allowWarningIcon)
    	{
        m_allowWarningIcon = allowWarningIcon;
    	}

    /**
     * The allowWarningIcon indicates if the associated baanform
     * supports the warning icon or not. The method will determine if
     * it is is set or not.
     *
     * @return true if allowWarningIcon attribute was set
     */
    public boolean allowWarningIcon()
    	{
        return m_allowWarningIcon;
    	}

    /**
	 * get the report service url.
	 *
     * @see Session#hasReportURL
     * @return the report service url
     */
    public final String getReportURL()
        {
        return m_reportURL;
        }

    /**
	 * Set the report service URL.
	 *
     * @param reportURL The report service url
     */
    public final void setReportURL(String reportURL)
        {
        m_reportURL = reportURL;
        }

    /**
     * Does this session have a report service URL.
     *
     * @return true if session has a report service URL
     */
    public final boolean hasReportURL()
        {
        return (m_reportURL!=null);
        }

    /**
	 * get the Web report html file location.
	 *
     * @return the report html file location or null
     */
    public final String getReportHtmlFile()
        {
        return m_reportHtmlFile;
        }

    /**
	 * get the Web report bml file location.
	 *
     * @return the report bml file location or null
     */
    public final String getReportBmlFile()
        {
        return m_reportBmlFile;
        }

    /**
	 * set the Web Report html file URL.
	 *
     * @param reportHtmlFile The report html file
     */
    public final void setReportHtmlFile(String reportHtmlFile)
        {
        m_reportHtmlFile = reportHtmlFile;
        }

    /**
	 * set the Web Report bml file URL.
	 *
     * @param reportBmlFile The report bml file
     */
    public final void setReportBmlFile(String reportBmlFile)
        {
        m_reportBmlFile = reportBmlFile;
        }

    /**
	 * set the Web Report bml output format.
	 *
     * @param format The report output format
     */
    public final void setReportBmlOutputFormat(String format)
        {
        m_reportBmlFileOutputFormat = format;
        }

    /**
	 * set the Web Report in a new window.
	 * @param inNewWindow
     */
    public final void setReportInNewWindow(boolean inNewWindow)
    	{
    	this.m_reportInNewWindow = inNewWindow;
    	}

    /**
	 * set the Web Report title if specified
	 *
     * @param reportTitle The report title
     */
    public final void setReportTitle(String reportTitle)
    	{
    	m_reportTitle = reportTitle;
    	}


	/**
	 * get the report title, if specified
	 * @return the report title or null
	 */
	public String getReportTitle()
		{
		return m_reportTitle;
		}


	/**
     * Does this session have a report html file.
     *
     * @return true if session has a report html file
     */
    public final boolean hasReportHtmlFile()
        {
        return (m_reportHtmlFile!=null);
        }

    /**
     * Does this session have a report bml file.
     *
     * @return true if session has a report bml file
     */
    public final boolean hasReportBmlFile()
        {
        return (m_reportBmlFile!=null);
        }

    /**
     * Gets report bml output format.
     *
     * @return HTML if output format was not specified, or specified output format
     */
    public final String getReportBmlOutputFormat()
        {
        // An unset output format is reported as "HTML".
        if (m_reportBmlFileOutputFormat==null)
        	return "HTML";
	    else
        	return m_reportBmlFileOutputFormat;
        }

    /**
     * Does this session create its report in a new window
     *
     * @return report in new window
     */
    public final boolean getReportInNewWindow()
    	{
	    return m_reportInNewWindow;
    	}

    /**
     * Sets the 'running' status.
     *
     * @param status "TRUE" if running
     */
    public final void setRunning(String status)
        {
        // This match is case-sensitive, unlike most flags in this class. "true" in lower case
        // leaves the session not running.
        m_running = ("TRUE".equals(status)) ? true : false;
        }

    /**
     * Returns true if session is running.
     *
     * @return true if running
     */
    public final boolean isRunning()
        {
        return m_running;
        }

    /**
	 * Set the value for menu.
	 *
     * @param menu The menu to set.
     */
    public final void setMenu(Menu menu)
    	{
        m_menu = menu;
    	}

    /**
     * Returns menu data.
     *
     * @return menu data or null if no menu data exists
     */
    public final Menu getMenu()
        {
        return m_menu;
        }

    /**
     * Does this session have menu data?
     *
     * @return true if session has menu data
     */
    public final boolean hasMenu()
        {
        return (m_menu!=null);
        }

    /**
	 * Set the value for input.
	 *
     * @param input The input to set.
     */
    public final void setInput(Input input)
    	{
        m_input = input;
    	}

    /**
     * Returns input data.
     *
     * @return input data or null if no input data exists
     */
    public final Input getInput()
        {
        return m_input;
        }

    /**
     * Does this session have input data?
     *
     * @return true if session has input data
     */
    public final boolean hasInput()
        {
        return (m_input!=null);
        }

    /**
	 * Set the value for progress.
	 *
     * @param progress The progress to set.
     */
    public final void setProgress(Progress progress)
    	{
        m_progress = progress;
    	}

    /**
     * Returns progress data.
     *
     * @return progress data or null if no progress data exists
     */
    public final Progress getProgress()
        {
        return m_progress;
        }

    /**
     * Does this session have progress data?
     *
     * @return true if session has progress data
     */
    public final boolean hasProgress()
        {
        return (m_progress!=null);
        }

    /**
     * Does this session have a pvrc code
     *
     * @return true if session has both PVRC and formVRC
     */
    public final boolean hasPVRC()
        {
        // Both the form VRC and the session VRC must be present.
        return (!(m_formVRC == null) && !(m_sessionVRC == null));
        }

    /**
     * Does this session have a FileCopy structure?
     *
     * @return true if session has FileCopy data
     */
    public final boolean hasFileCopy()
        {
        return (m_fileCopy!=null);
        }

    /**
	 * Set the value for fileCopy.
	 *
     * @param fileCopy The fileCopy to set.
     */
    public final void setFileCopy(FileCopy fileCopy)
    	{
        m_fileCopy = fileCopy;
    	}

    /**
     * Returns FileCopy data.
     *
     * @return FileCopy data or null if no FileCopy data exists
     */
    public final FileCopy getFileCopy()
        {
        return m_fileCopy;
        }

    /**
     * Does this session have an AppStart structure?
     *
     * @return true if session has AppStart data
     */
    public final boolean hasAppStart()
        {
        return (m_appStart!=null);
        }

    /**
	 * Set the value for appStart.
	 *
     * @param appStart The appStart to set.
     */
    public final void setAppStart(AppStart appStart)
    	{
        m_appStart = appStart;
    	}

    /**
     * Returns AppStart data.
     *
     * @return AppStart data or null if no AppStart data exists
     */
    public final AppStart getAppStart()
        {
        return m_appStart;
        }

    /**
     * Does this session have a BrowserStart structure?
     *
     * @return true if session has BrowserStart data
     */
    public final boolean hasBrowserStart()
        {
        return (m_browserStart!=null);
        }

    /**
	 * Set the value for browserStart.
	 *
     * @param browserStart The browserStart to set.
     */
    public final void setBrowserStart(BrowserStart browserStart)
    	{
        m_browserStart = browserStart;
    	}

    /**
     * Returns BrowserStart data.
     *
     * @return BrowserStart data or null if no BrowserStart data exists
     */
    public final BrowserStart getBrowserStart()
        {
        return m_browserStart;
        }

    /**
     * Does this session have a ClientDirectory/File action structure?
     *
     * @return true if session has FileAction data
     */
    public final boolean hasFileAction()
        {
        return (m_fileAction!=null);
        }

    /**
	 * Set the value for fileAction.
	 *
     * @param fileAction The fileAction to set.
     */
    public final void setFileAction(FileAction fileAction)
    	{
        m_fileAction = fileAction;
    	}

    /**
     * Returns Client Directory/File data.
     *
     * @return ClientDirectory/File data or null if no FileAction data exists
     */
    public final FileAction getFileAction()
        {
        return m_fileAction;
        }

    public final boolean hasClientDirectoryAction()
        {
        // An empty directory id counts the same as none.
        return (m_clientDirectoryId!=null && !m_clientDirectoryId.equals(""));
        }

    /**
     * Returns Client Directory id
     *
     * @return Client Directory identifier or null
     */
    public final String getClientDirectoryId()
    	{
        return m_clientDirectoryId;
    	}

    /**
	 * Set the value for clientDirectoryId.
	 *
     * @param clientDirectoryId Client directory identifier to set.
     */
    public final void setClientDirectoryId(String clientDirectoryId)
        {
        m_clientDirectoryId = clientDirectoryId;
        }

    /**
     * Does this session have a FileOpenDlg designation ?
     *
     * @return true if session has the information for a FileOpenDlg window
     */
    public final boolean hasFileOpenDlg()
        {
        return (m_fileOpenDlg!=null);
        }

    /**
	 * Set the value for fileOpenDlg.
	 *
     * @param fileOpenDlg The fileOpenDlg designation to set.
     */
    public final void setFileOpenDlg(FileOpenDlg fileOpenDlg)
    	{
        m_fileOpenDlg = fileOpenDlg;
    	}

    /**
     * Returns Open dialog data.
     *
     * @return Dialog data or null if no FileOpenDlg data exists
     */
    public final FileOpenDlg getFileOpenDlg()
        {
        return m_fileOpenDlg;
        }

    /**
     * Does this session have a workbook element designation ?
     *
     * @return true if session has the workbook element information for a session's call operation
     */
    public final boolean hasWorkbook()
        {
        return (m_workbook!=null);
        }

    /**
	 * Set the value for workbook.
	 *
     * @param workbookElt The workbook element to set.
     */
    public final void setWorkbook(XMLElement workbookElt)
    	{
        m_workbook = workbookElt;
    	}

    /**
     * Returns Workbook data.
     *
     * @return Workbook data or null if no workbook data exists
     */
    public final XMLElement getWorkbook()
        {
        return m_workbook;
        }

    /**
     * Does this session have a Request Action designation ?
     *
     * @return true if session has a request action
     */
    public final boolean hasRequestAction()
        {
        return (m_requestAction!=null);
        }

    /**
	 * Set the value for requestAction.
	 *
     * @param requestAction The requestAction designation to set.
     */
    public final void setRequestAction(RequestAction requestAction)
    	{
        m_requestAction = requestAction;
    	}

    /**
     * Returns the request action.
     *
     * @return request action or null if no request action exists
     */
    public final RequestAction getRequestAction()
        {
        return m_requestAction;
        }

    /**
	 * Set insertmode of session.
	 *
     * @param mode The mode to set.
     */
    public final void setInsertMode(String mode)
    	{
        this.m_insertMode = mode;
    	}

    /**
     * Has the session's insertmode attribute been set.
     */
    public final boolean isInsertModeChanged()
        {
        return (m_insertMode!=null);
        }

    /**
     * Is this session currently in insertmode.
     */
    public final boolean isInInsertMode()
        {
        return "TRUE".equalsIgnoreCase(m_insertMode);
        }

    /**
	 * Set session's selectmode.
	 *
     * @param mode The mode to set.
     */
    public final void setSelectMode(String mode)
    	{
        this.m_selectMode = mode;
    	}

    /**
     * Has the session's selectmode attribute been set.
     */
    public final boolean isSelectModeChanged()
        {
        return (m_selectMode!=null);
        }

    /**
     * Is this session currently in selectmode.
     */
    public final boolean isInSelectMode()
        {
        return "TRUE".equalsIgnoreCase(m_selectMode);
        }

    /**
     * Is the field visible in tuple 1 or grid.
     */
    public final boolean isFieldVisible(String fieldname)
        {
        return (m_visibleFields.get(fieldname)!=null);
        }

    /**
     * Is the column visible in tuple 1 or grid.
     */
    public final boolean isColumnVisible(String fieldname)
        {
        return (m_visibleColumns.get(fieldname)!=null);
        }

    /**
     * Is the group visible.
     */
    public final boolean isGroupVisible(Integer groupid)
        {
        // Group ids with no registered group count as visible. Only a registered group in the
        // hidden state (4) is reported invisible.
        return ((m_groupsByID.get(groupid)==null) || (m_groupsByID.get(groupid)).isVisible());
        }


    /**
     * Does this session have a field (in specified tuple) or not.
     *
     * @param tupleNumber the tuple number or -1 for total tuple
     * @param name the field name
     *
     * @return true if field exists, else false
     */
    public final boolean hasField(int tupleNumber, String name)
        {
        // Looks the tuple up by its number (-1 for the total tuple). A missing tuple gives false
        // rather than an exception.
        Tuple tuple = getTupleByNumber(tupleNumber);

        if (tuple==null)
            return false;
        else
            return (tuple.getFieldByName(name)!=null);
        }

    /**
     * Returns the field object.
     *
     * @param tupleNumber the tuple index
     * @param name the field name
     *
     * @return the field object or null if not found
     */
    public final Session.Field getField(int tupleNumber, String name)
        {
        // Looks the tuple up by list position through getTuple. hasField instead looks it up by
        // tuple number, so the two agree only when position and number coincide.
        Tuple tuple = getTuple(tupleNumber);

        if (tuple==null)
            return null;
        else
            return tuple.getFieldByName(name);
        }

    /**
	 * Set the value for company.
	 *
     * @param company The company to set.
     */
    public final void setCompany(String company)
    	{
        m_company = company;
    	}

    /**
     * Returns the company of the session.
     *
     * @return company data or null if session has not set a company
     */
    public final String getCompany()
        {
        return m_company;
        }

    /**
     * Does this session have a company specified or not.
     *
     * @return true if company exists, else false
     */
    public final boolean hasCompany()
        {
        return (m_company!=null);
        }

    /**
	 * Set the value for datalanguage.
	 *
     * @param language The datalanguage to set.
     */
    public final void setDatalanguage(String language)
        {
        m_datalanguage = language;
    	}

    /**
     * Returns the datalanguage of the session.
     *
     * @return datalanguage data or null if session has not set a datalanguage
     */
    public final String getDatalanguage()
        {
        return m_datalanguage;
        }

    /**
     * Does this session have a datalanguage specified or not.
     *
     * @return true if datalanguage exists, else false
     */
    public final boolean hasDatalanguage()
        {
        return (m_datalanguage !=null);
        }


    /**
     * Add this command for this session.
     *
     * @param command
     */
    public final void addCommand(Session.Command command)
        {
        m_commands.add(command);
        }

    /**
     * Add this menu command for this session.
     *
     * @param command
     */
    public final void addMenu(Session.Command command)
        {
        m_menus.add(command);
        }

    /**
     * Add this send-to command for this session.
     *
     * @param command
     */
    public final void addSendToCommand(Session.SendToCommand command)
        {
        m_sendToCommands.add(command);
        }

    /**
     * Add this tuple for this session.
     *
     *
     * @param t
     */
    public final void addTuple(Session.Tuple t)
        {
        m_tuples.add(t);
        }

    /**
     * Add this sort for this session.
     *
     *
     * @param sort
     */
    public final void addSort(Session.Sort sort)
        {
        m_sorts.add(sort);
        }

    /**
     * Add this filter for this session.
     *
     *
     * @param filter
     */
    public final void addFilter(Session.Filter filter)
        {
        m_filters.add(filter);
        }

	/**
	 *
	 * add a format-condition
	 */
	public final void addFormatCondition(FormatCondition fc)
	    {
	    // The list is created on the first add, so getFormatConditions returns null until then.
	    if (m_formatConditions==null)
	        m_formatConditions = new ArrayList<FormatCondition>();
	    m_formatConditions.add(fc);
	    }

	/**
	 *
	 * get format-conditions
	 */
	public final List<FormatCondition> getFormatConditions()
	    {
	    return m_formatConditions;
	    }

    /**
     * Set the updateFilters's value for this session.
     *
     * @param update
     */
    public final void setFiltersUpdate(boolean update)
        {
        m_updateFilters = update;
        }

    /**
     * Add this text for this session.
     *
     *
     * @param text
     */
    public final void addText(Session.Text text)
        {
        m_texts.add(text);
        }

    /**
     * Add this icon for this session.
     *
     *
     * @param icon
     */
    public final void addIcon(Session.Icon icon)
        {
        m_icons.add(icon);
        }


    /**
     * Returns the amount of messages in this session.
     *
     * @return the amount of the message
     */
    public final int getMessageCount()
        {
        return m_messages.size();
        }

    /**
     * Add this message.
     *
     * @param message
     */
    public final void addMessage(Session.Message message)
        {
        m_messages.add(message);
        }

    /**
     * The session messages.
     *
     * @return a <code>List</code> of <code>Message</code> objects
     */
    public final List<Message> getMessages()
        {
        return m_messages;
        }

   /**
    * Adds the header of the non interrupting message boxes.
    *
    * @param header the message
    */
   public final void addNonInterruptingMessageHeader(String header)
   	{
   	m_nonInterruptingMessageHeader = header;
   	}

    /**
     * Add a non interrupting message.
     *
     * @param message the message
     */
    public final void addNonInterruptingMessage(String message)
    	{
    	m_nonInterruptingMessages.add(message);
    	}

    /**
    * Returns the amount of any non interrupting messages in this session.
    *
    * @return the amount of non interrupting messages
    */
   public final int getNonInterruptingMessageCount()
       {
       return m_nonInterruptingMessages.size();
       }

    /**
     * The non interrupting messages.
     *
     * @return a <code>List</code> of message strings
     */
     public final List<String> getNonInterruptingMessages()
        {
        return m_nonInterruptingMessages;
        }
     /**
     * the header for the non interrupting messages.
     *
     * @return the header
     */
    public final String getNonInterruptingMessageHeader()
    	{
    	return m_nonInterruptingMessageHeader;
    	}

	public final void setAutoSuggest(XMLElement autoSuggestElt)
		{
		m_autoSuggest = autoSuggestElt;
		}

	public final XMLElement getAutoSuggest()
		{
		return m_autoSuggest;
		}

	public final boolean hasAutoSuggest()
			{
			return m_autoSuggest != null;
			}

    /**
     * Returns the amount of tabs in this session.
     *
     * @return the amount of the tab
     */
    public final int getTabCount()
        {
        return m_tabs.size();
        }

    /**
     * Get the tab with this index.
     *
     * @return the tab
     */
    public final Session.Tab getTab(int index)
        {
        return m_tabs.get(index);
        }

    /**
     * Add this tab.
     *
     * @param tab
     */
    public final void addTab(Session.Tab tab)
        {
        m_tabs.add(tab);
        }

    /**
     * Returns the amount of groups in this session.
     *
     * @return the amount of the group
     */
    public final int getGroupCount()
        {
        return m_groups.size();
        }

    /**
     * Get the group with this index.
     *
     * @return the group
     */
    public final Session.Group getGroup(int index)
        {
        return m_groups.get(index);
        }

    /**
     * Add this Group.
     *
     * @param group
     */
    public final void addGroup(Session.Group group)
        {
        m_groups.add(group);

        // Groups are also indexed by id. A later group with the same id replaces the earlier one
        // in the index, while both stay in the list.
        m_groupsByID.put(group.getID(),group);
        }

    /**
     * Returns if group has label.
     *
     * @return true if group has label
     */
    public final boolean hasGroupLabel(Integer groupid)
    	{
    	return (getGroupLabel(groupid)!=null);
    	}

    /**
     * Get group label.
     *
     * @return group label or null if no such group
     */
    public final String getGroupLabel(Integer groupid)
     	{
    	Group group = m_groupsByID.get(groupid);

    	return (group!=null) ? group.getLabel() : null;
    	}

	public final void addSatellite(Session.Satellite satelliteInfo)
		{
		m_satellites.add(satelliteInfo);
		}

	public final int getSatelliteCount()
		{
		return m_satellites.size();
		}

	public final Session.Satellite getSatellite(int index)
		{
		return m_satellites.get(index);
		}

    /**
     * Returns the start command for this session.
     *
     * @return the start command or null
     */
    public final String getStartCommand()
        {
        return m_startCommand;
        }

    /**
     * Set the start command for this session.
     *
     * @param command the startcommand
     */
    public final void setStartCommand(String command)
        {
        m_startCommand = command;
        }

    /**
     * Returns the entire GBF commands element.
     *
     * @return the GBF commands or null
     */
    public final XMLElement getGBFCommands()
        {
        return m_gbfCommandsElt;
        }

    /**
     * Sets the entire GBF commands element.
     *
     * @param elt the gbf commands elt or null
     */
    public final void setGBFCommands(XMLElement elt)
        {
        m_gbfCommandsElt = elt;
        }

    /**
     * Returns the entire Nodes element.
     *
     * @return the Nodes or null
     */
    public final XMLElement getNodes()
        {
        return m_nodesElt;
        }

    /**
     * Sets the entire Nodes element.
     *
     * @param elt the mmt nodes elt or null
     */
    public final void setNodes(XMLElement elt)
        {
        m_nodesElt = elt;
        }

    /**
     * Returns the entire Actions element.
     *
     * @return the Actions or null
     */
    public final XMLElement getActions()
        {
        return m_actionsElt;
        }

    /**
     * Sets the entire Actions element.
     *
     * @param elt the mmt actions elt or null
     */
    public final void setActions(XMLElement elt)
        {
        m_actionsElt = elt;
        }

    /**
     * Returns the entire SelectedNode element.
     *
     * @return the SelectedNode or null
     */
    public final XMLElement getSelectedNode()
        {
        return m_selectedNodeElt;
        }

    /**
     * Sets the entire SelectedNode element.
     *
     * @param elt the mmt SelectedNode elt or null
     */
    public final void setSelectedNode(XMLElement elt)
        {
        m_selectedNodeElt = elt;
        }

    /**
     * Returns the entire Iconsets element.
     *
     * @return the Iconsets or null
     */
    public final XMLElement getIconsets()
        {
        return m_iconsetsElt;
        }

    /**
     * Sets the entire Iconsets element.
     *
     * @param elt the mmt Iconsets elt or null
     */
    public final void setIconsets(XMLElement elt)
        {
        m_iconsetsElt = elt;
        }

     /**
     * Sets this session's title.
     *
     * @param title the session title or null
     */
    public final void setTitle(String title)
        {
        m_title = title;
        }

    /**
     * Returns this session's title.
     *
     * @return the session title or null
     */
    public final String getTitle()
        {
        return m_title;
        }

    /**
     * Does this session has a title?
     *
     * @return true if session has a title
     */
    public final boolean hasTitle()
        {
        return (m_title!=null);
        }

    /**
     * Returns the entire fields element.
     *
     * @return the fields or null
     */
    public final XMLElement getFields()
        {
        return m_fieldsElt;
        }

    /**
     * Sets the entire fields element.
     *
     * @param elt the fields or null
     */
    public final void setFields(XMLElement elt)
        {
        m_fieldsElt = elt;
        }

    /**
     * Returns the entire pdlg-commands element.
     *
     * @return the commands or null
     */
    public final XMLElement getPDLGCommands()
        {
        return m_pdlgCommandsElt;
        }

    /**
     * Sets the entire pdlg-commands element.
     *
     * @param elt the commands or null
     */
    public final void setPDLGCommands(XMLElement elt)
        {
        m_pdlgCommandsElt = elt;
        }

    /**
     * Sets the session's optimum focus.
     *
     * @param tuplenr the tuple with focus or null
     * @param field name of the field with focus or null
     */
    public final void setSetFocus(String tuplenr, String field)
        {
        m_setFocusTuple = tuplenr;
        m_setFocusField = field;
        }

    /**
     * Returns the entire text-commands element.
     *
     * @return the commands or null
     */
    public final XMLElement getTextCommands()
        {
        return m_textCommandsElt;
        }

    /**
     * Sets the entire text-commands element.
     *
     * @param elt the commands or null
     */
    public final void setTextCommands(XMLElement elt)
        {
        m_textCommandsElt = elt;
        }

    /**
     * Returns the entire text element.
     *
     * @return the text or null
     */
    public final XMLElement getText()
        {
        return m_textElt;
        }

    /**
     * Sets the entire text element.
     *
     * @param elt the text or null
     */
    public final void setText(XMLElement elt)
        {
        m_textElt = elt;
        }

    /**
     * A text session can have a title.
     *
     * @return true if a title exist
     */
    public boolean hasTextTitle()
        {
        // Requires setText to have been called with an element; there is no null guard on
        // m_textElt. An empty TITLE attribute counts as no title.
        String title = (String)m_textElt.getAttribute("TITLE");

        return (title!=null) && (!"".equals(title));
        }

    /**
     * Returns the title of this text session.
     *
     * @see Session#hasTextTitle
     */
    public String getTextTitle()
        {
        return (String)m_textElt.getAttribute("TITLE");
        }

    /**
     * Has this session an optimum focus set?
     *
     * @return true if both fieldname and tuplenr have been set
     */
    public final boolean hasSetFocus()
        {
        // Both the tuple number and the field name must be set. Either one alone counts as no
        // focus.
        if ((m_setFocusField==null) || (m_setFocusTuple==null))
            return false;
        else
            return true;
        }

    /**
     * Returns the tuple with the focus if not null.
     *
     * @return tuplenr or null
     */
    public String getSetFocusTupleNO()
        {
        return m_setFocusTuple;
        }

    /**
     * Returns the field with the focus if not null.
     *
     * @return field name or null
     */
    public String getSetFocusFieldName()
        {
        return m_setFocusField;
        }

    /**
     * Converts the XML-formatted characteristic parts to a int-value.
     *
     * @param mode
     */
    public final void setMode(String mode)
        {
        // Null, empty and "UNKNOWN" all reset the mode to UNDEFINED with an empty mode string. Any
        // other unrecognised value throws a RuntimeException.
        if (mode!=null && !mode.equals("") && !mode.equals("UNKNOWN"))
            {
            if (mode.equalsIgnoreCase("overview"))
                m_mode = SessionMode.OVERVIEW_FORM;
            else
                if (mode.equalsIgnoreCase("satellite"))
                    m_mode = SessionMode.SATELLITE_FORM;
                else
                    if (mode.equalsIgnoreCase("detail"))
                    m_mode = SessionMode.DETAIL_FORM;
                else
                    if (mode.equalsIgnoreCase("zoom"))
                    m_mode = SessionMode.ZOOM_FORM;
                else
                    if (mode.equalsIgnoreCase("text"))
                    m_mode = SessionMode.TEXT_FORM;
                else
                    if (mode.equalsIgnoreCase("gbf"))
                        m_mode = SessionMode.GBF_FORM;
                else
                    if (mode.equalsIgnoreCase("gbf_small"))
                        m_mode = SessionMode.GBF_FORM_SMALL;
                else
                    if (mode.equalsIgnoreCase("mmt"))
                        m_mode = SessionMode.MMT_FORM;
                else
                    if (mode.equalsIgnoreCase("pdlg"))
                        m_mode = SessionMode.PDLG_FORM;
                else
                    if (mode.equalsIgnoreCase("comtop"))
                        m_mode = SessionMode.COMBINED_TOP;
                else
                    if (mode.equalsIgnoreCase("combot"))
                        m_mode = SessionMode.COMBINED_BOTTOM;
                else
                    if (mode.equalsIgnoreCase("4gl"))
                        m_mode = SessionMode.FOURGL_FORM;
                else
                    if (mode.equalsIgnoreCase("plcm"))
                        m_mode = SessionMode.PLCM_FORM;
                else
                    if (mode.equalsIgnoreCase("char"))
                        m_mode = SessionMode.CHAR_FORM;
		  		else if (mode.equalsIgnoreCase("cps"))
		  				 	 		m_mode = SessionMode.CPS_FORM;
		  		else if (mode.equalsIgnoreCase("cps_small"))
		  				 	 		m_mode = SessionMode.CPS_FORM_SMALL;
		  		else
		  			if( mode.equalsIgnoreCase("extdesk") )
		  				m_mode = SessionMode.EXT_DESK;
		  		else
		  			if( mode.equalsIgnoreCase( "vwr" ) )
		  				m_mode = SessionMode.VWR;
                else
                    {
                    throw new RuntimeException("Unknown Baan ERP session mode: "+mode);
                    }

            // The mode string is kept exactly as passed, in its original case. isModePDLG and
            // isModeCombinedTop compare it without regard to case.
            m_modeAsString = mode;
            }
        else
            {
            m_modeAsString = "";
            m_mode = SessionMode.UNDEFINED;
            }
        }

    /**
     * Converts the XML-formatted characteristic parts to a int-value.
     *
     * @param state
     */
    public final void convertState(String state)
        {
        // Null leaves both the string and the int state untouched. An unrecognised string is
        // stored as text, but the int state keeps its previous value, which starts as MODELESS.
        // The match is exact and case-sensitive.
        if (state!=null)
            {
            m_stateAsString = state;

            if (state.equals("MODAL"))
                m_state = MODAL;
            else
                if (state.equals("MODELESS"))
	                m_state = MODELESS;
		        else
                    if (state.equals("CLOSED"))
			            m_state = CLOSED;
            }
        }

    public void setOrderCustomized(boolean val)
        {
        m_orderCustomized = val;
        }

    public boolean orderCustomized()
        {
        return m_orderCustomized;
        }

    public void setCustomized(boolean val)
        {
        m_customized = val;
        }

    public boolean customized()
        {
        return m_customized;
        }

    /**
     * No form is created for hidden sessions, for sessions without a mode string, or once
     * handlePendingSessionList has run.
     */
    public boolean mustCreateFormFor()
        {
    	// not all sessions should create forms
        return (
        		!m_hideSession &&
        		(!getModeAsString().equals("")) &&
        		(!m_pendingSessionListCalled)
        		);
        }

    public boolean shouldFloatSession()
        {
        return m_floatSession;
        }

    public void floatSession()
        {
        m_floatSession = true;
        }

    public boolean hasStatusMessage()
        {
        return m_statusMessage!=null;
        }

    public void setStatusMessage(String[] message)
        {
        m_statusMessage = message;
        }

    public String[] getStatusMessage()
        {
        return m_statusMessage;
        }

    public void setNCRSStatus(String status)
        {
        m_ncrsStatus = status;
        }

    public String getNCRSStatus()
        {
        return m_ncrsStatus;
        }

    public boolean hasCopyText()
        {
        return m_copyText!=null;
        }

    public void setCopyText(String text)
        {
        m_copyText = text;
        }

    public String getCopyText()
        {
        return m_copyText;
        }

    public void setPrimary(boolean primary)
        {
        m_primary = primary;
        }

    public boolean isStartedByFrontend()
        {
        // True for sessions without a code that already have a defined mode, for CHAR mode
        // sessions, and for sessions marked primary.
        boolean started_by_backend_init_state = (m_code==null) && (!m_mode.equals(SessionMode.UNDEFINED));
        boolean started_by_backend_charform = m_mode.equals(SessionMode.CHAR_FORM);
        // Any one of the three conditions is enough.
        return started_by_backend_init_state || started_by_backend_charform || m_primary;
        }

    public int getMenuType()
        {
        // The checks run in order of precedence. A SECONDARY type suppresses the menu before the
        // COMBINED type or satellite status is looked at. Only after those does the mode decide.
        if (m_type == SECONDARY)
            return MENU_NONE;

        if (m_type == COMBINED)
            return MENU_COMBINED;

        if (isSatellite())
            return MENU_MMT_SATELLITE;

        // The combined top, combined bottom and 4GL modes share the overview menu. Every mode not
        // listed gets no menu.
        switch(m_mode)
            {
            case OVERVIEW_FORM:
                return MENU_OVERVIEW;

            case DETAIL_FORM:
                return MENU_DETAIL;

            case MMT_FORM:
                return MENU_MMT_CONTROLLER;

            case COMBINED_TOP:
            case COMBINED_BOTTOM:
            case FOURGL_FORM:
                return MENU_OVERVIEW;

            default:
                return MENU_NONE;
            }
        }

    public Hashtable toNameValuePairs()
        {
        // The table holds the session itself under "session", plus its string attributes. Keys
        // whose source string is empty are left out, so readers must allow for missing keys.
        Hashtable<String,Object> mmttable2 = new Hashtable<String,Object>();

        mmttable2.put("session",this);
        mmttable2.put("index",getIndex());

        if (!m_modeAsString.equals(""))
           	{
            mmttable2.put("mode",m_modeAsString);
	        }

        if (!m_typeAsString.equals(""))
           	{
            mmttable2.put("type",m_typeAsString);
	        }

        if (!m_stateAsString.equals(""))
           	{
            mmttable2.put("state",m_stateAsString);
	        }

        if (m_toplines!=null)
           	{
            mmttable2.put("toplines",m_toplines);
	        }

        mmttable2.put("pid",getID());
        mmttable2.put("satelliteID",getSatelliteID());

        String parent = getParentID();

    	// The parent is reported only if the backend still knows it as an application. Otherwise
    	// the backend's active session is used as parent, and only if the session has a parent at
    	// all.
    	Backend be = (Backend)getFramework().getBackend("erp");
        if ((hasParent()) && (be.getERPApplication(parent)!=null))
            {
            mmttable2.put("parent",parent);
            }
        else
            {
            String activeSession = be.getActiveSessionID();

            if ((hasParent()) && (be.getERPApplication(activeSession)!=null))
                {
                mmttable2.put("parent",activeSession);
                }
            }

        mmttable2.put("tuplecount",new Integer(getTupleCount()));

        // This has a side effect: a session with no mode is switched to a real mode here. Two or
        // more tuples give OVERVIEW and fewer give DETAIL. For example, 3 tuples give OVERVIEW and
        // 1 tuple gives DETAIL. The chosen mode is then also written to the table.
        if (m_modeAsString==null || m_modeAsString.equals(""))
           	{
           	if (getTupleCount()>=2)
           	    setMode("OVERVIEW");
           	else
		        setMode("DETAIL");

            mmttable2.put("mode",m_modeAsString);
	        }

	    if (StringUtil.notEmpty(m_treePath))
	        mmttable2.put("treepath",m_treePath);

        return mmttable2;
        }

    /**
     * A workflow call result has been stored.
     *
     * @return if a workflow result exists this will return true
     */
    public boolean workflowCallResult()
        {
        return (m_workflowCallResult!=null);
        }

    /**
     * Set a new boolean value to indicate if this session is controlled by workflow.
     * @param workflowControlled  true or false
     */
    public void setWorkflowControlled(boolean workflowControlled)
        {
        m_workflowControlled = workflowControlled;
        }

    public boolean getWorkflowControlled()
        {
        return m_workflowControlled;
        }

    /**
     * Special value which will indicate that this session should not be displayed.
     */
    public void setHideSession(boolean hideSession)
        {
        m_hideSession = hideSession;
        }

    /**
     * Returns whether session is hidden or not.
     */
    public boolean getHideSession()
	    {
        return m_hideSession;
        }

    /**
     * A session that has done a workflow call has a result which will hold all the call parameters.
     *
     * @param elt
     */
    public void storeWorkflowCallResult(XMLElement elt)
	    {
        m_workflowCallResult = elt;
        }

    /**
     * In case session was controlled by a workflow, then there should be a workflow call result.
     *
     * @return the workflow call result
     */
    public XMLElement getWorkflowCallResult()
        {
        return m_workflowCallResult;
        }

    /**
     * Store the fact that this session was resized by the user.
     *
     * @param resized
     */
    public final void setResized(boolean resized)
    	{
    	m_resized = resized;
    	}

    /**
     * Was this session resized?
     *
     * @return true if resized, otherwise false
     */
    public final boolean isResized()
        {
        return m_resized;
        }

    /**
     * Set the width of a resized session.
     *
     * @param w
     */
    public final void setWidth(String w)
    	{
    	m_width = w;
    	}

    /**
     * Get width of a resized session.
     *
     * @return the width or null
     */
    public final String getWidth()
    	{
    	return m_width;
    	}

    /**
     * Does this resized session have a width?
     *
     * @return true if a width was set
     */
    public final boolean hasWidth()
    	{
    	return m_width!=null;
    	}

    /**
     * Set the height of a resized session.
     *
     * @param h
     */
    public final void setHeight(String h)
    	{
    	m_height = h;
    	}

    /**
     * get height of a resized session.
     *
     * @return the height or null
     */
    public final String getHeight()
    	{
    	return m_height;
    	}

    /**
     * Does this resized session have a height?
     *
     * @return true if a height was set
     */
    public final boolean hasHeight()
    	{
    	return m_height!=null;
    	}

    /**
     * Set the x position of a resized session.
     *
     * @param x
     */
    public final void setPosX(String x)
    	{
    	m_posx = x;
    	}

    /**
     * Get the x position of a resized session.
     *
     * @return the x position or null
     */
    public final String getPosX()
    	{
    	return m_posx;
    	}

    /**
     * Does this resized session have a x position?
     *
     * @return true if this session has a x-position
     */
    public final boolean hasPosX()
    	{
    	return m_posx!=null;
    	}

    /**
     * Set the y position of a resized session.
     *
     * @param y
     */
    public final void setPosY(String y)
    	{
    	m_posy = y;
    	}

    /**
     * Get the y position of a resized session.
     *
     * @return the y position or null
     */
    public final String getPosY()
    	{
    	return m_posy;
    	}

    /**
     * Does this resized session have a y position?
     *
     * @return true if this session has a y-position
     */
    public final boolean hasPosY()
    	{
    	return m_posy!=null;
    	}

    /**
     * Set whether the session is maximized.
     *
     * @param m
     */
    public final void setMaximized(boolean m)
        {
        m_maximized = m;
        }

    /**
     * Check if the session is currently maximized.
     *
     * @return true if the session is maximized, otherwise false
     */
    public final boolean isMaximized()
        {
        return m_maximized;
        }

    /**
     * Set whether the session is scrollable.
     *
     * @param scrollable
     */
    public final void setScrollable(boolean scrollable)
        {
        m_scrollable = scrollable;
        }

    /**
     * Check if the session can be scrolled.
     *
     * @return true if the session is scrollable, otherwise false
     */
    public final boolean isScrollable()
        {
        return m_scrollable;
        }

    /**
     * Set minimal value for session scrolling.
     *
     * @param m
     */
    public final void setScrollMin(int m)
        {
        m_scrollmin = m;
        }

    /**
     * Get minimal value for session scrolling. Should be used with hasScrollMin().
     *
     * @return the minimal scroll value
     */
    public final int getScrollMin()
        {
        return m_scrollmin;
        }

    /**
     * Has a minimal value for session scrolling.
     *
     * @return true if the session has a min. scroll value.
     */
    public final boolean hasScrollMin()
        {
        // -1 is the "not set" marker for min, max and value. That means -1 itself cannot be stored
        // as a real scroll position.
        return m_scrollmin != -1;
        }

    /**
     * Set maximal value for session scrolling.
     *
     * @param m
     */
    public final void setScrollMax(int m)
        {
        m_scrollmax = m;
        }

    /**
     * Get maximal value for session scrolling. Should be used with hasScrollMax().
     *
     * @return the maximal scroll value
     */
    public final int getScrollMax()
        {
        return m_scrollmax;
        }

    /**
     * Has a maximal value for session scrolling.
     *
     * @return true if the session has a max. scroll value.
     */
    public final boolean hasScrollMax()
        {
        return m_scrollmax != -1;
        }

    /**
     * Set initial value for session scrolling.
     *
     * @param m
     */
    public final void setScrollValue(int m)
        {
        m_scrollvalue = m;
        }

    /**
     * Get initial value for session scrolling. Should be used with hasScrollValue().
     *
     * @return the initial scroll value
     */
    public final int getScrollValue()
        {
        return m_scrollvalue;
        }

    /**
     * Has an initial value for session scrolling.
     *
     * @return true if the session has an initial scroll value.
     */
    public final boolean hasScrollValue()
        {
        return m_scrollvalue != -1;
        }

    /**
     * Set whether scrolling must be disabled.
     *
     * @param m
     */
    public final void setScrollDisabled(boolean m)
        {
        m_scrolldisabled = m;
        }

    /**
     * Get scrollbar disabled property.
     *
     * @return true if scrolling is disabled.
     */
    public final boolean isScrollDisabled()
        {
        // Auto-unboxing throws NullPointerException while the flag was never set. Call
        // hasScrollDisabled() first.
        return m_scrolldisabled;
        }

    /**
     * Check if the scroll disabled property was set.
     *
     * @return true if the scroll disabled property was set.
     */
    public final boolean hasScrollDisabled()
        {
        return m_scrolldisabled != null;
        }

    /**
     * Store the XML of this session in order for restore.
     *
     * @param elt
     */
    public void setSessionElement(XMLElement elt)
        {
        m_sessionElement = elt;
        }

    /**
     * Get the currently stored session's element for restore.
     *
     * @return the session element or null
     */
    public XMLElement getSessionElement()
        {
        return m_sessionElement;
        }

    public boolean supportsNCRS()
        {
        return m_ncrs;
        }

    public void setNCRS(boolean ncrs)
        {
        m_ncrs = ncrs;
        }

    /**
     * Returns the PVRC of the currently visible form.
     *
     * @return  The PVRC of the currently visible form
     */
    public String getFormVRC()
    	{
	    return m_formVRC;
    	}

    public void setFormVRC( String value )
    	{
    	m_formVRC = value;
    	}

    /**
     * Returns the checksum PVRC for the overall session
     *
     *
     * @return  The session PVRC
     */
    public String getSessionVRC()
    	{
    	return m_sessionVRC;
    	}

    public void setSessionVRC( String svrc )
    	{
    	m_sessionVRC = svrc;
    	}

    /**
     * Returns the date of the currently visible form.
     *
     * @return  The date of the currently visible form
     */
    public long getFormDate()
    	{
    	return m_formDate;
    	}

    public void setFormDate( long value )
    	{
    	m_formDate = value;
    	}


	public String getSensitivityLabel()
		{
		return m_sensitivityLabel;
		}


	public void setSensitivityLabel( String value )
		{
		m_sensitivityLabel = value;
		}

	public int getSensitivityLabelForegroundColor()
		{
		return m_sensitivityLabelForeground;
		}


	public void setSensitivityLabelForeground( int value )
		{
		m_sensitivityLabelForeground = value;
		}

	public int getSensitivityLabelBackgroundColor()
		{
		return m_sensitivityLabelBackground;
		}


	public void setSensitivityLabelBackground( int value )
		{
		m_sensitivityLabelBackground = value;
		}

	/**
	 * set the colorChooser value
	 *
	 * @param label
	 */
	public void setColorChooser(String label)
		{
		this.m_color = label;
		}

	/**
	 * get the colorChooser
	 *
	 * @return the colorChooser value or null
	 */
	public String getColorChooser()
		{
		return this.m_color;
		}

	/**
	 * Determines if the session has a colorChooser field
	 *
	 * @return true if session has colorChooser field
	 */
	public boolean hasColorChooser()
		{
		return (m_color!=null);
		}

	/**
	 * Set the dateChooser label
	 *
	 * @param label
	 */
	public void setDateChooser(String label)
		{
		this.m_date = label;
		}

	/**
	 * get the dateChooser
	 *
	 * @return the dateChooser value or null
	 */
	public String getDateChooser()
		{
		return this.m_date;
		}

	/**
	 * Determines if the session has a dateChooser field
	 *
	 * @return true if session has dateChooser field
	 */
	public boolean hasDateChooser()
		{
		return (m_date!=null);
		}

    /**
     * Determines if session has homepage refresh information
     */
    public boolean hasHomePageRefresh()
        {
        // This flag only reports whether refresh information was set for the homepage.
        return (m_homePageRefresh);
        }

    /**
     * Set or Unset refresh information for the homepage
     */
    public void setHomePageRefresh(boolean homePageRefresh)
        {
        m_homePageRefresh = homePageRefresh;
        }

    /**
     * Determines if session has refresh information for parameterized reports
     */
    public boolean hasReportRefresh()
        {
        return (m_reportParameterElement!=null);
        }

    /**
     * Returns the report parameter element
     */
    public XMLElement getReportRefresh()
        {
        return m_reportParameterElement;
        }

    /**
     * Sets the report parameter element
     */
    public void setReportRefresh(XMLElement elt)
        {
        m_reportParameterElement = elt;
        }


	/**
	 * @return Returns the m_dragDropSupport.
	 */
	public boolean supportsDragDrop()
		{
		return m_dragDropSupport;
		}


	/**
	 * @param support The m_dragDropSupport to set.
	 */
	public void setDragDropSupport(boolean support)
		{
		m_dragDropSupport = support;
		}

	/**
	 * @return Returns the m_multiSelect.
	 */
	public boolean isMultiSelect()
		{
		return m_multiSelect;
		}

	/**
	 * @param multiSelect The m_multiSelect to set.
	 */
	public void setMultiSelect(boolean multiSelect)
		{
		m_multiSelect = multiSelect;
		}

	protected void setPendingSessionList(SessionList pendingSessionList)
		{
		m_pendingSessionList=pendingSessionList;
		}

	/**
	 * if an sl was received before the progress of this session, then this will be handled now.
	 * Because cps sub-sessions may not hold any forms, we use
	 * pendingsession as a indicative that this session was opened by a cps-sessionlist
	 */
	public void handlePendingSessionList()
	    {
	    try
	        {
	        // Set first so that mustCreateFormFor() returns false from here on, whether or not a
	        // pending list exists. A session opened through a composite session list may hold no
	        // form of its own.
	        m_pendingSessionListCalled = true;

        	// Pending lists are handled by the erp backend's session manager. With no pending
        	// list, the only effect of this method is the flag set above.
        	if (m_pendingSessionList!=null)
            	{
            	Backend backend = (Backend)m_framework.getBackend("erp");
            	backend.getSessionManager().handleSessionList(m_pendingSessionList);
            	}
	        }
	    finally
	        {
	        // Done in finally, so the pending list is dropped even when handling it throws. It is
	        // never handled twice.
	        m_pendingSessionList=null; //Release
	        }
	    }

	public void setCpsId (String cps){
		m_cpsId = cps;
		// "0" marks a session that is not part of a composite. Any other value relabels the mode
		// string as "CPSCHILD". m_mode itself is not changed, so getMode() still returns the
		// earlier mode.
		if (m_cpsId.equals("0") == true)
		{
			return; //do nothing
		}
		else
		{
			m_modeAsString = "CPSCHILD";
		}

	}

	/**
	 * Returns the composite session id
	 * @return the composite session id or null
	 */
	public String getCpsId()
		{
		return m_cpsId;
		}

	/**
	 * @param menuBarVisible The m_menuBarVisible to set.
	 */
	public void setMenuBarIsVisible(boolean menuBarVisible)
		{
		m_menuBarVisible = menuBarVisible;
		}

	public boolean isMenuBarVisible()
		{
		return m_menuBarVisible;
		}

	/**
	 * @param toolBarVisible The m_toolBarVisible to set.
	 */
	public void setToolBarIsVisible(boolean toolBarVisible)
		{
		m_toolBarVisible = toolBarVisible;
		}

	public boolean isToolBarVisible()
		{
		return m_toolBarVisible;
		}

	/**
	 * @param statusBarVisible The m_statusBarVisible to set.
	 */
	public void setStatusBarIsVisible(boolean statusBarVisible)
		{
		m_statusBarVisible = statusBarVisible;
		}

	public boolean isStatusBarVisible()
		{
		return m_statusBarVisible;
		}

	/**
	 * @param dragEnabled The flag SESSION/@CANDRAG to set.
	 */
	public void setDragEnabled(boolean dragEnabled)
		{
		m_dragEnabled = dragEnabled;
		}


	public boolean isDragEnabled()
		{
		return m_dragEnabled;
		}

	/**
	 * @param dropFroms The drop sources to set.
	 */
	public void setDropFroms(List<String> dropFroms)
		{
		// The list is stored as given, so later changes by the caller are visible here. Null
		// replaces the initial empty list.
		m_dropFroms = dropFroms;
		}

	/**
	 * @return the drop sources
	 */
	public List<String> getDropFroms()
		{
		return m_dropFroms;
		}


	public String getCorelliIndex()
	    {
	    return m_corelliIndex;
	    }

	public void setCorelliIndex(String index)
        {
        m_corelliIndex = index;
        }


	/**
	 * @param dsMessages The DSMESSAGES attribute to set.
	 */
	public void setDsMessages(String dsMessages)
		{
		m_dsMessages = dsMessages;
		}

	/**
	 * @return String The DSMESSAGES attribute.
	 */
	public String getDsMessages()
		{
		return m_dsMessages;
		}

	final public XMLElement getErpFormElement() {
		return m_erpFormElement;
	}

	final void setErpFormElement(XMLElement erpFormElement) {
		m_erpFormElement = erpFormElement;
	}

	final boolean hasErpFormElement(){
		return null != m_erpFormElement;
	}

	/**
	 * Will look into the element or its child element LAYOUT to find the
	 * element that holds the CMDPOOL element - that if exists - holds
	 * the application commands
	 * @return XMLElement
	 */
	public XMLElement getElementContainingIconBar() {

		XMLElement elementContainingIconBar = null;

		// Only a form element with children is searched. When both the element and its LAYOUT
		// child hold a CMDPOOL, the LAYOUT element wins because it is checked last. Without
		// either, null is returned.
		if (this.hasErpFormElement() && this.getErpFormElement().getChildren().size() > 0){
			if (this.getErpFormElement().getElement("CMDPOOL") != null){
				elementContainingIconBar = this.getErpFormElement();
			}
			if (this.getErpFormElement().getElement("LAYOUT") != null) {
				XMLElement layoutElement = this.getErpFormElement().getElement("LAYOUT");
				if (layoutElement.getElement("CMDPOOL") != null) {
					elementContainingIconBar = layoutElement;
				}
			}
		}

		return elementContainingIconBar;
	}

	final XMLElement getSearchElement() {
		return m_searchElement;
	}

	final void setSearchElement(XMLElement searchElement) {
		m_searchElement = searchElement;
	}

	final boolean hasSearchElement(){
		return null != m_searchElement;
	}

    final boolean hideSeach() {
        return m_hideSearch;
    }

    final void setHideSearch(boolean hide) {
        m_hideSearch = hide;
    }

    /**
     * Returns the session auto refresh time out, default is -1
     * @return int the session's automatic refresh time out in seconds
     */
    public int getRefreshTimeOut() {
        return m_refreshTimeOut;
    }

    /**
     * Set the session's automatic refresh time out
     * @param timeOut
     */
    public void setRefreshTimeOut(int timeOut) {
        m_refreshTimeOut = timeOut;
    }

    /**
     * Set the session's automatic refresh time out
     * @param timeOut
     */
    public void setRefreshTimeOut(String timeOut) {
        // Null and empty strings keep the current timeout. Any other text must parse as an int, or
        // Integer.valueOf throws NumberFormatException.
        if ((timeOut != null) && !("".equals(timeOut))) {
            m_refreshTimeOut = Integer.valueOf(timeOut).intValue();
        }
    }

    /**
     * Set this session's new webui information.
     *
     * @param webui
     */
    public void setNewWebuiInfo(NewWebUIInfo webui) {
        m_webui = webui;
    }

    /**
     * Get this session's new webui information.
     *
     * @return the new webui information or null
     */
    public NewWebUIInfo getNewWebuiInfo() {
        return m_webui;
    }

    /**
     * Checks if the session has a new webui information.
     *
     * @return true if new webui information was set
     */
    public boolean hasNewWebuiInfo() {
        return (m_webui != null);
    }

	/**
	 * get the session's initial code
	 *
	 * @return initialCode String, the initial application code
	 */
	public String getInitialCode()
		{
		return this.m_initialCode;
		}

	/**
	 * set the session's initial code
	 *
	 * @param initialCode String, the initial application code
	 */
	public void setInitialCode(String initialCode)
		{
		this.m_initialCode = initialCode;
		}


	public void setExternalDeskInfo(ExternalDeskInfo eli)
	    {
	    m_externalDeskInfo = eli;
	    }

	public ExternalDeskInfo getExternalDeskInfo()
	    {
	    return m_externalDeskInfo;
	    }

  /**
   *
   *  if the session has "started view" values from STARTVIEW
   *
   * @return hasStartViewValues
   */
  public final boolean hasStartViewValues(){
    return (m_startViewValues != null);
  }

  /**
   * Sets the start view values
   * @param startViewValues <code>Hashtable<String,String></code>
	 */
	public void setStartViewValues(Hashtable<String,String> startViewValues){
		m_startViewValues = startViewValues;
	}

  /**
   * Gets the "start view" startViewValues
	 * @return <code>Hashtable<String,String></code>
	 */
	public Hashtable<String,String> getStartViewValues(){
    return m_startViewValues;
  }

    public void addOutgoingMessage(String type, String data)
        {
        // Created on the first message. hasOutGoingMessages checks both null and empty, so callers
        // can test it before reading the list.
        if (m_outgoingMessages==null)
            m_outgoingMessages = new ArrayList<OutGoingMessage>();

        OutGoingMessage msg = new OutGoingMessage(type,data);
        m_outgoingMessages.add(msg);
        }

    public boolean hasOutGoingMessages()
        {
        return (m_outgoingMessages!=null && !m_outgoingMessages.isEmpty());
        }

    public ArrayList<OutGoingMessage> getOutGoingMessages()
        {
        return m_outgoingMessages;
        }

    public void addRegisteredMessageType(String msgtype)
        {
        getRegisteredMessageTypes().add(msgtype);
        }

    private List<String> getRegisteredMessageTypes()
        {
        // Created on first access, so the iterator getter never returns null and never fails on an
        // unset list.
        if (m_registeredMessageTypes==null)
            m_registeredMessageTypes = new ArrayList<String>();

        return m_registeredMessageTypes;
        }

    public boolean hasRegisteredMessageTypes()
        {
        return (m_registeredMessageTypes!=null && !m_registeredMessageTypes.isEmpty());
        }

    public Iterator<String> getRegisteredMessageTypeIterator()
        {
        return getRegisteredMessageTypes().iterator();
        }

    public boolean hasFileToShow()
        {
        return (m_showFile!=null);
    	}

    public void setFileToShow(ShowFile sfile)
    	{
        m_showFile = sfile;
    	}

    public ShowFile getFileToShow()
        {
        return m_showFile;
        }


	public String getTreePath()
		{
		return m_treePath;
		}


	public void setTreePath(String treePath)
		{
		m_treePath = treePath;
		}


    /** ===============================================================================================
     * AppStart Structure
     * ===============================================================================================
     */
    public class AppStart
        {
        private String m_command;
        private boolean m_wait;
        private boolean m_noAnswerRequired;
        private String m_verb;

        /**
         * The wait and no-answer flags arrive as strings and are turned into booleans here.
         */
        public AppStart(String command, String wait, String noAnswer, String verb)
            {
            m_command = command;
            // Both flags are true only for "TRUE" in any case. A missing no-answer flag therefore
            // means an answer is required.
            m_wait = "TRUE".equalsIgnoreCase(wait);
            m_noAnswerRequired = "TRUE".equalsIgnoreCase(noAnswer);
            m_verb = verb;
            }

        public String getCommand()
            {
            return m_command;
            }
        public boolean isWait()
            {
            return m_wait;
            }
        public boolean isAnswerRequired()
            {
            return !m_noAnswerRequired;
            }
        public String getVerb()
            {
            return m_verb;
            }
        }

    /** ===============================================================================================
     * BrowserStart Structure
     * ===============================================================================================
     */
    public class BrowserStart
        {
        private String url;
        private long mode;
        private Dialog dialog;
        private String m_title;

        public void setUrl(String url)
            {
            this.url = url;
            }
        public void setMode(long mode)
            {
            this.mode = mode;
            }
        public String getUrl()
            {
            return this.url;
            }
        public long getMode()
            {
            return mode;
            }

        public void setTitle(String title)
        	{
        	m_title = title;
        	}

        public String getTitle()
	        {
        	// Falls back to the URL when no title, or an empty one, was set.
        	if ((m_title==null) || m_title.equals(""))
        	    return getUrl();
	        else
            	return m_title;
            }

		public void createDialog(String text, String title)
		    {
		    Dialog d = new Dialog();
		    d.setMessage(text);
		    d.setTitle(title);
		    dialog = d;
		    }

		public Dialog getDialog()
		    {
		    return dialog;
		    }

		public class Dialog
				{
				private String message;
				private String title;
				public String getMessage()
				    {
				    return message;
				    }
				public void setMessage(String message)
				    {
				    this.message = message;
				    }
				public String getTitle()
				    {
				    return title;
				    }
				public void setTitle(String title)
				    {
				    this.title = title;
				    }
				}
        }


    /** ===============================================================================================
     * Field Structure.
     * ===============================================================================================
     */
    public class Field extends State
        {
        private String m_name;
        private String m_value;
        private final String m_label;
        private final String m_label2;
        private final String m_label3;
        private String m_labelStyle;
        private String m_date = null;
        private String m_enumMask;
        private String m_enumState;
        private String m_enumValue;
        private String m_enumDesc;
        private boolean m_moveToGrid=false;
        private short m_codeFeature =-1;
        private String m_filterAllowed;
        private String m_sortingAllowed;
        private boolean m_sortDirectionDescending;
        private List<String> m_listValues = new ArrayList<String>();
        private int m_width =-1;
        private Boolean m_mandatory;
        private String m_conditionalFormattingBackgroundColorValue;
        private String m_conditionalFormattingForegroundColorValue;
        private List<String> m_conditionalFormattingDescription = new ArrayList<String>();
        private int m_browseState = 1;
        private boolean m_password = false;

        public Field(String name, String value, String state, String label, String label2, String label3, String labelStyle, String date)
            {
            super(state);

            m_name = name;
            m_label = label;
            m_label2 = label2;
            m_label3 = label3;
            m_labelStyle = labelStyle;
            m_date = date;

            // Trailing blanks are cut from any value that has a non-blank character, for example
            // "AB  " becomes "AB". Null and all-blank values are kept exactly as received, so an
            // all-blank value keeps its length.
            if (value != null && !value.trim().equals(""))
                {
                while (value.endsWith(" "))
                    {
                    value = value.substring(0,value.length()-1);
                    }
                m_value = value;
                }
            else
                {
                m_value = value;
                }


            }

        public final void setEnumMask(String str)
            {
            m_enumMask = str;
            }

        public final String getEnumMask()
            {
            return m_enumMask;
            }

        public final boolean hasEnumMask()
            {
            return (m_enumMask!=null);
            }

        public final void setEnumState(String str)
            {
            m_enumState = str;
            }

        public final String getEnumState()
            {
            return m_enumState;
            }

        public final boolean hasEnumState()
            {
            return (m_enumState!=null);
            }

        public void setEnumValue(String str)
            {
            m_enumValue = str;
            }

        public String getEnumValue()
            {
            return m_enumValue;
            }

        public boolean hasEnumValue()
            {
            return (m_enumValue!=null);
            }

        public void setEnumDesc(String str)
            {
            m_enumDesc = str;
            }

        public String getEnumDesc()
            {
            return m_enumDesc;
            }

        public boolean hasEnumDesc()
            {
            return (m_enumDesc!=null);
            }

        public final boolean hasCodeFeature()
            {
            return m_codeFeature != -1;
            }

        public final void setMoveToGrid(String val)
            {
            m_moveToGrid = "TRUE".equalsIgnoreCase(val);
            }

        public final boolean getMoveToGrid()
            {
            return m_moveToGrid;
            }

        public final void setPassword(String val)
            {
            // Only "YES" marks a password field, unlike the "TRUE" used by the other flags here.
            m_password = "YES".equalsIgnoreCase(val);
            }

        /**
         * The letters B, R, U, F and A map to 0 through 4. Matching ignores case. An unknown
         * letter leaves the previous code, and -1 means none.
         */
        public final void setCodeFeature(String featurecode)
            {
            if (featurecode.equalsIgnoreCase("B"))
                m_codeFeature = 0;
            else if (featurecode.equalsIgnoreCase("R"))
                m_codeFeature = 1;
            else if (featurecode.equalsIgnoreCase("U"))
                m_codeFeature = 2;
            else if (featurecode.equalsIgnoreCase("F"))
                m_codeFeature = 3;
            else if (featurecode.equalsIgnoreCase("A"))
                m_codeFeature = 4;
            }

        public final short getCodeFeature()
            {
            return m_codeFeature;
            }

        public final void setFilterAllowed(String filterAllowed)
            {
            m_filterAllowed = filterAllowed;
            }

        public final boolean isFilterAllowed()
            {
            // Only "NO", in any case, forbids filtering. Null and all other values allow it. The
            // same rule holds for sorting below.
            return !"NO".equalsIgnoreCase(m_filterAllowed);
            }

        public final boolean hasFilterAllowed()
            {
            return (m_filterAllowed!=null);
            }

        public final void setSortingAllowed(String sortingAllowed)
            {
            m_sortingAllowed = sortingAllowed;
            }

        public final boolean isSortingAllowed()
            {
            return !"NO".equalsIgnoreCase(m_sortingAllowed);
            }

        public final boolean hasSortingAllowed()
            {
            return (m_sortingAllowed!=null);
            }

        public final void setSortDirection(boolean descending)
            {
            m_sortDirectionDescending = descending;
            }

        public final boolean isSortDirectionDescending()
            {
            return m_sortDirectionDescending;
            }

        public final void setWidth(int width)
            {
            m_width = width;
            }

        public final int getWidth()
            {
            return m_width;
            }

        public final boolean hasWidth()
            {
            return m_width != -1;
            }

        public final void setMandatory(boolean mand)
            {
            m_mandatory = mand;
            }

        public boolean isMandatory()
            {
            // Auto-unboxing throws NullPointerException while mandatory was never set. Check
            // hasMandatory() first.
            return m_mandatory;
            }

        public boolean isPassword()
            {
            return m_password;
            }

        public boolean hasMandatory()
            {
            return m_mandatory!=null;
            }

        public final String getName()
            {
            return m_name;
            }

        /**
         * A listbox field counts as having a value whenever one is set, even if that value is an
         * empty string. For other fields, an empty string counts as no value.
         */
        public final boolean hasValue()
            {
            // in case of a field with states (listbox),
            // hasvalue is true if this field has a current state
            if (hasListValues())
                return m_value!=null;
            else
                return (m_value!=null) && (m_value.length()>0);
            }

        public final String getValue()
            {
            return m_value;
            }

        public final void setValue(String value)
            {
            m_value = value;
            }

        public final String getLabel()
            {
            return m_label;
            }

        public final String getLabelStyle()
            {
            return m_labelStyle;
            }

        public final boolean hasLabel()
            {
            return (m_label!=null);
            }

        public final boolean hasLabel2()
            {
            return (m_label2!=null);
            }

        public final boolean hasLabel3()
            {
            return (m_label3!=null);
            }

        public final String getDate()
            {
            return m_date;
            }

        /**
         * Adds a list value in case it has states = listbox;
         * a selected value becomes the field value
         */
        public final void addListValue(String value, boolean selected)
            {
            // Options are added in arrival order. Each selected option overwrites the field value,
            // so the last selected one wins.
            m_listValues.add(value);
            if (selected)
                m_value = value;
            }

        /**
         * Return all fieldvalues in case it has states = listbox
         */
        public final List<String> getListValues()
            {
            return m_listValues;
            }

        /**
         * Determines if it has states = listbox
         */
        public final boolean hasListValues()
            {
            return m_listValues.size()>0;
            }

        /**
           Sets the formatting foreground color
        **/
        public void setConditionalFormattingForegroundColor( String foregroundValue )
            {
            m_conditionalFormattingForegroundColorValue = foregroundValue;
        }

        public String getConditionalFormattingForegroundColorValue()
        	{
        	return m_conditionalFormattingForegroundColorValue;
        }

        /**
         * Sets the formatting background color
         **/
        public void setConditionalFormattingBackgroundColor( String backgroundValue )
        	{
        	m_conditionalFormattingBackgroundColorValue = backgroundValue;
        }
        /**
         * Returns the formatting background color
         **/
        public String getConditionalFormattingBackgroundColorValue()
        	{
        	return m_conditionalFormattingBackgroundColorValue;
        	}


        /**
         * Duplicate descriptions are dropped here. Tuple's own description list keeps duplicates.
         */
        public void setConditionalFormattingDescription( String value )
        	{
        	if (!m_conditionalFormattingDescription.contains(value))
    	    	{
        	    m_conditionalFormattingDescription.add(value);
        		}
        }

        public List<String> getConditionalFormattingDescription(){
        	return m_conditionalFormattingDescription;
        }

        public final boolean hasConditionalFormattingDescription()
            {
            return ( ( m_conditionalFormattingDescription != null ) && ( m_conditionalFormattingDescription.size() > 0 ) );
            }

        final String getLabel2()
            {
            return m_label2;
            }

        final String getLabel3()
            {
            return m_label3;
        }

        /**
         * Null resets the state to 5, "not set". An unknown name keeps the previous state, whose
         * initial value is 1 (enabled). hasBrowseState is false only for 5.
         */
        public final void setBrowseState(String state)
            {
            if( state == null )
                m_browseState = 5;
            else {
                Integer val = s_fieldstates.get(state);

                if( val != null ) {
                    m_browseState = val.intValue();
                }
            }

         }

        public int getBrowseState()
        	{
        	return m_browseState;
        	}

        public boolean hasBrowseState()
        	{
        	return m_browseState != 5;
        	}
        }

    /** ===============================================================================================
     * Commands.
     * ===============================================================================================
     */
    public class Command extends State
        {
        private String m_id;
        private boolean m_formCommand = false;
        private boolean m_checked = false;
        private boolean m_radioed = false;
        private boolean m_menuVisible = true;
        private String m_label=null;
        private String m_printFlowstate=null;
        private boolean m_isCmdCheck = false;

        public Command(String id, String state, String type)
            {
            super(state);
            m_id = id;
            convertType(type);
            }

        public final String getID()
            {
            // Form commands are reported with a "form:" prefix, so a form command and a standard
            // command with the same raw id stay distinct in lookups.
            return m_formCommand ? ("form:"+m_id) : m_id;
            }

        public String getLabel()
            {
            return m_label;
            }

        public boolean hasLabel()
            {
            return (m_label != null);
            }

        public void setLabel(String label)
            {
            m_label = label;
            }

        public final boolean isFormCommand()
            {
            return m_formCommand;
            }

        final void convertType(String type)
            {
            // Only the exact value "FORM" makes a form command. Null, "STANDARD" and every other
            // value give a standard command.
            if (type==null)
                m_formCommand = false;
            else
                if (type.equals("FORM"))
                    m_formCommand = true;
                else
                    if (type.equals("STANDARD"))
                	m_formCommand = false;
                else
                    m_formCommand = false;
            }

        public void setChecked(boolean val)
            {
            m_checked = val;
            }

        public boolean isChecked()
            {
            return m_checked;
            }

        public void setRadioed(boolean val)
            {
            m_radioed = val;
            }

        public boolean isRadioed()
            {
            return m_radioed;
            }

        public void hideMenu()
            {
            m_menuVisible = false;
            }

        public boolean isMenuVisible()
            {
            return m_menuVisible;
            }

        public String getQFlowState()
	        {
    	    return m_printFlowstate;
        	}

    	public void setQFlowState(String state)
        	{
        	m_printFlowstate=state;
        	}

    	public boolean isCheckCommand()
            {
            return m_isCmdCheck;
            }

    	public void setIsCheckCommand(boolean check)
                {
                m_isCmdCheck=check;
                }
        }

    /** ===============================================================================================
     * Send-to-Commands.
     * ===============================================================================================
     */
    public class SendToCommand
        {
        private String m_label;
        private String m_id;

        public SendToCommand(String label, String id)
            {
            m_label = label;
            m_id = id;
            }

        public final String getLabel()
            {
            return m_label;
            }

        public final String getID()
            {
            return m_id;
            }
        }

    /** ===============================================================================================
     * Sorts.
     * ===============================================================================================
     */
    public class Sort
        {
        private String m_label;
        private String m_id;
        private boolean m_active = false;

        public Sort(String label, String id)
            {
            m_label = label;
            m_id = id;
            }

        public Sort(String label, String id, String active)
            {
            m_label = label;
            m_id = id;

            convertActive(active);
            }

        public final String getLabel()
            {
            return m_label;
            }

        public final String getID()
            {
            return m_id;
            }

        public final boolean isActive()
            {
            return m_active;
            }

        public final void convertActive(String status)
            {
            // Case-sensitive: only "TRUE" activates the sort.
            m_active = "TRUE".equals(status) ? true : false;
            }
        }

    /** ===============================================================================================
     * Filter.
     * ===============================================================================================
     */
    public class Filter
        {
        private String m_name;
        private boolean m_active = false;
        private boolean m_public = false;
        private String m_suffix;
        private List<FilterExpression> m_expressions = new ArrayList<FilterExpression>();

        public Filter(String name)
            {
            m_name = name;
            }

        public Filter(String name, String active)
            {
            m_name = name;
            convertActive(active);
            }

        public Filter(String name, String active, String suffix)
            {
            // Only filters created with a suffix are public.
            this(name,active);

            m_public = true;
            m_suffix = suffix;
            }

        public final String getName()
            {
            return m_name;
            }

        public final boolean isActive()
            {
            return m_active;
            }

        public final boolean isPublic()
            {
            return m_public;
            }

        public final String getSuffix()
            {
            return m_suffix;
            }

        public final void addExpression(String field, String operator, String value)
            {
            FilterExpression exp = new FilterExpression(field,operator,value);
            m_expressions.add(exp);
            }

        public final void addExpression(String field, String operator, String value, boolean exclude)
            {
            FilterExpression exp = new FilterExpression(field,operator,value,exclude);
            m_expressions.add(exp);
            }

        public final List<FilterExpression> getExpressions()
            {
            // Callers get a read-only view; expressions can be added only through addExpression.
            return Collections.unmodifiableList(m_expressions);
            }

        private final void convertActive(String status)
            {
            // Case-sensitive: only "TRUE" activates the filter.
            m_active = "TRUE".equals(status) ? true : false;
            }

        }

    /** ===============================================================================================
     * Format-Condition.
     * ===============================================================================================
     */
    public class FormatCondition
        {

    	private final String m_description;
        private final String m_level;
        private final boolean m_active2;
        private final String m_id;

        FormatCondition( String desc, String level, boolean active )
            {
            m_description = desc;
            m_level = level;
            // The id joins level and description with a dot, for example level "1" and description
            // "Late" give "1.Late". Two conditions with the same pair share an id.
            m_id = m_level + "." + m_description;
            m_active2 = active;
        }

 		public final boolean isActive()
            {
            return m_active2;
            }

 		public final String getDescription()
            {
            return m_description;
            }

 		public final String getLevel()
            {
            return m_level;
        	}


        public final String getId()
            {
            return m_id;
            }



   }

    /** ===============================================================================================
     * Texts.
     * ===============================================================================================
     */
    public class Text
        {
        private String m_label;
        private String m_id;

        public Text(String label, String id)
            {
            m_label = label;
            m_id = id;
            }

        public final String getLabel()
            {
            return m_label;
            }

        public final String getID()
            {
            return m_id;
            }
        }

    /** ===============================================================================================
     * Tabs.
     * ===============================================================================================
     */
    public class Tab
        {
        private int m_number;
        private boolean m_active;
        private String m_state;

        public Tab(int number, String active, String state)
            {
            m_number = number;
            // Only "TRUE", in any case, makes the tab active.
            m_active = "TRUE".equalsIgnoreCase(active);

            if (state != null)
                m_state = state;
            }

        public boolean isDisabled()
        	{
        	  // A tab with no state is enabled. Only the exact string "DISABLED" disables it.
        	  return this.m_state != null ? this.m_state.equals("DISABLED"): false;
         	}

        public final int getNumber()
            {
            return m_number;
            }

        public final boolean isActive()
            {
            return m_active;
            }
        }

    /** ===============================================================================================
     * Groups.
     * ===============================================================================================
     */
    public class Group extends State
        {
        private Integer m_id;
        private String m_label;

        public Group(String id, String state, String label)
            {
            super(state);

            // The id string must parse as an integer, or the constructor throws
            // NumberFormatException.
            m_id = new Integer(id);
            m_label = label;
            }

        public final Integer getID()
            {
            return m_id;
            }

        public final boolean hasLabel()
            {
            return m_label != null;
            }

        public final String getLabel()
            {
            return m_label;
            }
        }

    /** ===============================================================================================
     * Icons.
     * ===============================================================================================
     */
    public class Icon extends Command
        {
    	private String m_path;
        private String m_label;
        private boolean m_initialHidden;
        private String m_iconBinary;

        public Icon(String label, String id, String path, String state, String initialhidden,
        		String iconBinary)
            {
            // The "form:" prefix is put into the id itself, and the type is passed as null. getID
            // therefore returns "form:" plus id once, without adding a second prefix.
            super("form:"+id,state,null);

            m_label = label;
            m_path = path;
            // Case-sensitive: only "TRUE" marks the icon as initially hidden.
            m_initialHidden = "TRUE".equals(initialhidden);
            m_iconBinary = iconBinary;
            }

        public final String getLabel()
            {
            return m_label;
            }

        public final String getPath()
        	{
        	return m_path;
        	}

        public final boolean wasInitialHidden()
        	{
            return m_initialHidden;
            }

        public String getIconBinary() {
        	return m_iconBinary;
        }
        }

    /** ===============================================================================================
     * Tuples.
     * ===============================================================================================
     */
    public class Tuple
        {
        private static final String NO = "NO";
        private int m_number;
        /**
         * Tuples built with only a number start in the current state, not empty or selected.
         */
        private int m_state = CURRENTSTATE;
        private String m_hasAttachment=null;
		private static final String DESELECT_STATE = "DESELECT";
        private static final String SELECT_STATE = "SELECT";
        private static final String EMPTY_STATE = "EMPTY";
        private List<Field> m_fields = new ArrayList<Field>();
        private String m_conditionalFormattingColor;
        private List<String> m_conditionalFormattingDescription = new ArrayList<String>();
        private Boolean m_hasWarning;

        public Tuple(int number)
            {
            m_number = number;
            }

        public Tuple(int number, String state)
            {
            m_number = number;

            convertState(state);
            }

        public Tuple(int number, String state, String attachment) {
            this(number, state);
            m_hasAttachment = attachment;
        }


        public final int getNumber()
            {
            return m_number;
            }

        public final boolean isEmpty()
            {
            return (m_state==EMPTY);
            }

        public final boolean isSelected()
            {
            return (m_state==SELECTED);
            }

        public final boolean isDeSelected()
            {
            return (m_state==DESELECTED);
            }

        public final boolean isCurrentState()
            {
            return (m_state==CURRENTSTATE);
            }

        public final String hasAttachment() {
            return (m_hasAttachment);
        }

        public final Boolean hasWarning() {
            return (m_hasWarning);
        }

        /**
         * Null clears the flag back to "unknown". Any other value is true only for "TRUE" in any
         * case.
         */
        public final void setWarning(String warn) {
            if(warn == null){
                m_hasWarning = null;
            } else {
                m_hasWarning = "TRUE".equalsIgnoreCase(warn);
            }
        }

        /**
         * Only tuple 1 feeds the session's visibility maps, and hidden fields (state 4) are
         * skipped. A field moved to the grid still counts as a visible column but not as a visible
         * field. Every field is stored in the tuple regardless.
         */
        public final void addField(Session.Field field)
            {
            // non-hidden fields of the first tuple are registered as visible
            if (field.getState() != 4)
                {
                if (m_number==1)
                    {
                    if (!field.getMoveToGrid())
                        m_visibleFields.put(field.getName(),field.getName());

                    m_visibleColumns.put(field.getName(),field.getName());
                    }
                }

            m_fields.add(field);
            }

        public final int getFieldCount()
            {
            return m_fields.size();
            }

        public final Field getField(int index)
            {
            return m_fields.get(index);
            }

        public final Field getFieldByName(String name)
            {
            Iterator<Field> i = m_fields.iterator();

            while(i.hasNext())
                {
                Field f = i.next();

                // Null entries in the field list are skipped rather than matched. The first field
                // with the name wins.
                if (f==null)
                    continue;

                if (name.equals(f.getName()))
                    return f;
                }

            return null;
            }

        public final void convertState(String state)
            {
            // Null means the current state. An unknown string leaves the state as it was, and the
            // match is case-sensitive.
            if (state == null)
                m_state = CURRENTSTATE;
            else if (SELECT_STATE.equals(state))
                m_state = SELECTED;
            else if (DESELECT_STATE.equals(state))
                m_state = DESELECTED;
            else if (EMPTY_STATE.equals(state))
                m_state = EMPTY;
            }

        final void setConditionalFormattingColorValue( String value )
            {
            m_conditionalFormattingColor = value;
        }

        public String getConditionalFormattingColorValue(){
        	return m_conditionalFormattingColor;
        }

        public void setConditionalFormattingDescription( String value )
        	{
        	m_conditionalFormattingDescription.add(value);
        }

        public List<String> getConditionalFormattingDescription()
    		{
    		return m_conditionalFormattingDescription;
    		}


        }

    /** ===============================================================================================
    * Messages.
    * ===============================================================================================
    */
   public class Message
       {
       private String m_code;
       private String m_severity;
       private String m_text;
       private boolean m_hasHelp;
       private String m_remember=null;

       public Message(String code, String severity, String text, boolean hasHelp)
           {
           m_code = code;
           m_severity = severity;
           m_text = text;
           m_hasHelp = hasHelp;
           }

       public Message(String code, String severity, String text, boolean hasHelp,String remember)
    	   {
    	   this(code,severity,text, hasHelp);
    	   m_remember=remember;
           }

       public final String getCode()
           {
           return m_code;
           }

       public final boolean hasCode()
           {
           return (m_code!=null);
           }

       public final String getSeverity()
           {
           return m_severity;
           }

       public final boolean hasSeverity()
           {
           return (m_severity!=null);
           }

       public final String getText()
           {
           return m_text;
           }

       public final boolean hasHelp()
           {
           return m_hasHelp;
           }

       public final boolean hasRemember()
	       {
    	   return (m_remember!=null);
           }

       public final String getRememberDesc()
           {
           return m_remember;
           }
       }

    /** ===============================================================================================
     * Inputs.
     * ===============================================================================================
     */
    public class Input
        {
        private Session.Message m_message;
        private List<Session.Option> _options = new ArrayList<Session.Option>();

        public Input(Session.Message message)
            {
            m_message = message;
            }

        public final Session.Message getMessage()
            {
            return m_message;
            }

        public final int getOptionCount()
            {
            return _options.size();
            }

        public final Session.Option getOption(int i)
            {
            return _options.get(i);
            }

        public final void addOption(Session.Option option)
            {
            _options.add(option);
            }
        }

    /** ===============================================================================================
     * MENUs.
     * ===============================================================================================
     */
    public class Menu
        {
        private String m_message;
        private List<Option> _options = new ArrayList<Option>();

        public Menu()
            {
            }

        public Menu(String message)
            {
            m_message = message;
	    }

        public boolean hasMessage()
            {
            return (m_message!=null);
            }

        public final String getMessage()
            {
            return m_message;
            }

        public final int getOptionCount()
            {
            return _options.size();
            }

        public final Session.Option getOption(int i)
            {
            return _options.get(i);
            }

        public final void addOption(Session.Option option)
            {
            _options.add(option);
            }
        }

    /** ===============================================================================================
     * Progressbars.
     * ===============================================================================================
     */
    public class Progress
        {
        private String m_state;
        private String m_value;
        private String m_bar;
        private String m_button;
        private String m_title;
        private List<Option> m_messages = new ArrayList<Option>();

        public Progress(String state, String value, String bar, String button, String title)
            {
            m_state = state;
            m_value = value;
            m_bar = bar;
            m_button = button;
            m_title =title;
            }

        public final String getState()
            {
            return m_state;
            }

        public final String getValue()
            {
            return m_value;
            }

        public final String getBar()
            {
            return m_bar;
            }

        public final String getButton()
            {
            return m_button;
            }

        public final String getTitle()
            {
            return m_title;
            }

        public final int getMessageCount()
            {
            return m_messages.size();
            }

        public final void addMessage(Session.Option message)
            {
            m_messages.add(message);
            }

        public final Session.Option getMessage(int i)
            {
            return m_messages.get(i);
            }
        }

    /** ===============================================================================================
     * Options.
     * ===============================================================================================
     */
    public class Option
        {
        private String m_label;
        private String m_id;
        private boolean m_default = false;

        public Option(String label, String id)
            {
            m_label = label;
            m_id = id;
            }

        public final String getLabel()
            {
            return m_label;
            }

        public final String getID()
            {
            return m_id;
            }

        public final void setAsDefault()
            {
            m_default = true;
            }

        public final boolean isDefaultOption()
            {
            return m_default;
            }
        }

    /** ===============================================================================================
     * Satellites.
     * ===============================================================================================
     */
    public class Satellite extends State
        {
        private String m_sid;
        private boolean m_active=false;

        public Satellite(String sid,String state)
	        {
            super(state);

            m_sid = sid;
            }

        public String getSID()
            {
            return m_sid;
            }

        public final void setActive(boolean active)
            {
            m_active = active;
            }

        public final boolean isActive()
            {
            return m_active;
            }

        public final boolean isCurrent()
            {
            // True only while the state is 5, the "not set" value of State.
            return m_state==5;
            }
        }

    /** ===============================================================================================
     * FileCopy Structure
     * ===============================================================================================
     */
    public class FileCopy
        {
        private String m_direction;	// From,To,Preselect
        private String m_title;
        private String m_remoteFile;
        private boolean m_textmode;
        private boolean m_readonly;
        private boolean m_remove;
        private String m_localFile;	//current localFile
        private Long m_size;
        private boolean m_showCancel;

        public FileCopy(String direction, String title, String remotefile, String textmode, String readonly, String remove, String localfile, String size, String showCancel)
            {
            m_direction = direction;
            // A null title becomes "", so getTitle never returns null.
            m_title = (title==null) ? "" : title;
            m_remoteFile = remotefile;
            m_textmode = "TRUE".equalsIgnoreCase(textmode);
            m_readonly = "TRUE".equalsIgnoreCase(readonly);
            m_remove = "TRUE".equalsIgnoreCase(remove);
            m_localFile=localfile;
            // A missing size becomes 0. A non-numeric size throws NumberFormatException.
            m_size=size!=null?new Long(size):new Long(0);
            m_showCancel = "TRUE".equalsIgnoreCase(showCancel);

            }

        public String getDirection()
            {
            return m_direction;
            }

        public String getTitle()
            {
            return m_title;
            }

        public String getLocalFile()
            {
            return m_localFile;
            }

        public boolean isReadonly()
            {
            return m_readonly;
            }

        public String getRemoteFile()
            {
            return m_remoteFile;
            }

        public Long getSize()
            {
            return m_size;
            }

        public boolean isTextmode()
            {
            return m_textmode;
            }

        public boolean isRemove()
            {
            return m_remove;
            }

        public boolean isShowCancel()
            {
            return m_showCancel;
            }
        }


    /** ===============================================================================================
     * FileOpenDlg Structure
     * ===============================================================================================
     */
    public class FileOpenDlg
        {
        private boolean m_multiselect;
        private String m_openMode;
        private String m_defaultName;
        private String m_defaultDir;
        private String m_filter;

        public FileOpenDlg(String multiselect, String openMode, String defaultName,
                           String defaultDir, String filter)
            {
            //if not null, return true only if attribute value is TRUE
            m_multiselect = "TRUE".equalsIgnoreCase(multiselect);
            m_openMode = openMode;
            m_defaultName = defaultName;
            m_defaultDir = defaultDir;
            m_filter = filter;
            }

        public boolean isMultiSelect()
            {
            return m_multiselect;
            }
        public String getOpenMode()
            {
            return m_openMode;
            }
        public String getDefaultName()
            {
            return m_defaultName;
            }
        public String getDefaultDir()
            {
            return m_defaultDir;
            }
        public String getFilter()
            {
            return m_filter;
            }
        }


    /** ===============================================================================================
     * FileAction Structure
     * ===============================================================================================
     */
    public class FileAction
        {
        private String m_action;
        private String m_localfile;
        private String m_type;

        public FileAction(String action, String localfile, String type)
            {
            m_action = action;
            m_localfile = localfile;
            m_type = type;
            }

        public String geAction()
            {
            return m_action;
            }
        public String getLocalFile()
            {
            return m_localfile;
            }
        public String getType()
            {
            return m_type;
            }
        }


    /** ===============================================================================================
     * Request Action Structure
     * ===============================================================================================
     */
    public class RequestAction
        {
        private String m_action;

        public RequestAction(String action)
            {
            m_action = action;
            }


        public String getAction()
            {
            return m_action;
            }
        }

	/** ===============================================================================================
     * ShowFile Structure.
     * ===============================================================================================
     */
	public class ShowFile
		{
		private String m_fileSource;
		private boolean m_newWindow;
		private String m_title;
		private String m_mimeType;

		public String getFileSource()
		    {
		    return m_fileSource;
		    }
		public void setFileSource(String m_fileSource)
		    {
		    this.m_fileSource = m_fileSource;
		    }
		public boolean isNewWindow()
		    {
		    return m_newWindow;
		    }
		public void setNewWindow(boolean window)
		    {
		    m_newWindow = window;
		    }
		public String getTitle()
		    {
		    return m_title;
		    }
		public void setTitle(String title)
		    {
		    m_title = title;
		    }
		public String getMimeType()
		    {
		    return m_mimeType;
		    }
		public void setMimeType(String type)
		    {
		    m_mimeType = type;
		    }
		}

    /** ===============================================================================================
     * Status and State Processing as used by Field, Group and Tuple
     * ===============================================================================================
     */
    public class State
        {
        // 1=enabled, 2=disabled, 3=readonly, 4=hidden, 5=not set
        protected int m_state = 5;

        public State(String state)
        	{
            // Null leaves the state at 5, "not set". Names missing from the shared table also keep
            // the current state.
            if (state!=null)
            	convert(state);
        	}

        public final boolean isEnabled()
            {
            return (m_state==1);
            }

        public final boolean isVisible()
            {
            return (m_state!=4);
            }

        public final int getState()
	        {
            return m_state;
            }

        public final void convert(String state)
            {
            // Null resets to 5 here, unlike the constructor, which leaves the state untouched.
            if (state==null)
            	{
                m_state = 5;

                return;
            	}

            Integer val = s_fieldstates.get(state);

            if( val != null )
                {
                m_state = val.intValue();
                }
            }
        }

    public class OutGoingMessage
        {
        private String type;
        private String data;

        public OutGoingMessage(String t, String d)
            {
            type = t;
            data = d;
            }

        public String getType()
            {
            return type;
            }

        public void setType(String t)
            {
            type = t;
            }

        public String getData()
            {
            return data;
            }

        public void setData(String d)
            {
            data = d;
            }
        }
    }
