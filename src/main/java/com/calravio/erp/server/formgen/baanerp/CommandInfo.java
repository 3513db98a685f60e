package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.LabelSet;
import com.calravio.webtop.server.webtopform.WFBaseCommandGroup;
import com.calravio.webtop.server.webtopform.WFCommand;
import com.calravio.webtop.server.webtopform.WFCommandGroup;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.util.StringUtil;

import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Defines Command fields located in the Menu Fields Info repeating group or
 * command[id] elements.
 *
 * The command infos stored in the command collection may now be built
 * into a command architecture.  Each command is checked for its bind type and all the bind 
 * type information are built under MenuBar or MenuCommand node accordingly. 
 *
 */
abstract class CommandInfo extends InfoObject {

	/**
	 * Tags, label contexts and fixed strings used to read and build commands.
	 */
	
	private static final String ENUMERATE					= "enumerate";
	/**
	 * Label context name used to read the shortcut description.
	 */
	private static final String SHORTCUT_KEY_LABEL			= "SHORTCUT_KEY";
	/**
	 * Prefix for shortcuts written as a caret followed by one letter or digit.
	 */
	private static final String CTRL_SHIFT					= "Ctrl+Shift+";
	/**
	 * Shortcut indicator 0 maps to this key.
	 */
	private static final String CTRL_F10	        		= "Ctrl+F10";
	/**
	 * Shortcut indicators 1 to 9 are appended to this prefix.
	 */
	private static final String CTRL_F		        		= "Ctrl+F";
	private static final String SHORTCUT_TAG		        = "SHORTCUT";
	private static final String EMPTY_STRING        	    = "";
	private static final String ELLIPSES    		        = "...";
	private static final String DESCRIPTION	                = "description";
	private static final String MENU_DESCRIPTION            = "menu description";
	private static final String LONG_COMMAND_LABEL			= "form command (long)";
	private static final String SHORT_COMMAND_LABEL			= "form command (short)";
	/**
	 * Shown when a menu group has no label of any kind.
	 */
	private static final String EMPTY_LABEL     		    = "[Empty]";
	/**
	 * Prepended to the call object to form the command string handed to Webtop.
	 */
	private static final String COMMAND_PREFIX		        = "form:";
	private static final String SHOW_ON_BROWSE_LIST_TAG	    = "SHOW_ON_BROWSE_LIST";
	private static final String PARENT_MENU_TAG			    = "PARENT_MENU";
	private static final String SEPARATOR_TAG		        = "SEPARATOR";
	private static final String SORT_SEQUENCE_TAG	        = "SORT_SEQUENCE";
	private static final String BIND_TYPE_TAG				= "BIND_TYPE";
	private static final String GROUP_FIELD_NUMBER_TAG	    = "GROUP_FIELD_NUMBER";
	private static final String LABEL_TAG					= "LABEL";
	private static final String ELLIPSES_TAG                = "ADD_ELLIPSES_TO_LABEL";
	private static final String SESSION_FUNCTION_BUSINESSOBJECT_TAG = "SESSION_FUNCTION_BUSINESSOBJECT";
	private static final String ACTIVATE_TAG        	    = "ACTIVATE_A";
	private static final String ID_TAG   					= "ID";
	
	/** The command collection of which this command information piece is part. */
	private CommandCollection m_collection;
	/** The menu collection if this command is an ActivationType.MENU. */
	private MenuCollection m_menuCollection;
	/** The internal unique ID number for this command */
	private int m_id;
	/** Field for the short and long command label */
    private LabelSet m_labelSet = new LabelSet();
	/** Bind Type of Command represented as an Enumeration */
	private BindType m_bindType;
	/** The actual action technology activation type */
	private ActivationType m_activationType;
	/** For types of form and report the number of the form or report field
	 * to which it is to be bound. */
	private int m_bindObject;
	/** For types of function, session, form and report,
	 * define a function, session, form or report ID as required to make binding. */
	private String m_callObject;
	/** The command that this new command is kind of a child of */
	private int m_parentID;
	/** Holds the sequence number of type int with the command */
	private int m_seqNo;
	/** True if the command is surrounded by separators */
	private boolean m_hasSeparator;
	/** Whether to show as a button on a form or not */
	private boolean m_showAsButton = false;
	/** Whether to add ... at the end of a menu label */
	private boolean m_addEllipsesToLabel = false;
	/** Keyboard shortcut to invoke the command. */
	private String m_shortcutKey = EMPTY_STRING;
	/** Shortcut description for menu item. */
	private String m_shortcutKeyDesc = EMPTY_STRING;
	/** Whether this command is the default button. */
	private boolean m_isDefaultButton = false;
	/** The record number on which the command data is to be found. */	 		
	private int m_recordnumber = 0;

    /** The Constructor call for CommandInfo.
     *  @param a_sessDef The SessionDefinition to which this CommandInfo belongs
     */
    CommandInfo(SessionDefinition a_sessDef) {
        // Set first because reading the command asks the session definition for the Baan version
        // and XFE version.
        setSessDefReference( a_sessDef );
    }

	/**
	 * Entry point that fills every field from one command element.
	 */
	final void initialize(Node a_commandNode)
	{
		// reads the command info.
		readOneCommandInfo( a_commandNode );
	}

	/**
	 * Read one of the command elements and fill the CommandInfo data
	 * @param a_node is the element node to be read for information
	 */
	void readOneCommandInfo(Node a_node) {

		//Setting ID
		m_id = Integer.parseInt( Util.getDataValueOf((Element) a_node, ID_TAG));

		//Setting activation type
		String activationType = Util.getDataValueOf((Element) a_node, ACTIVATE_TAG);
		// The raw Baan value is mapped to one of the ActivationType constants.
		m_activationType = (ActivationType) ActivationType.info.baanValue(activationType);

		if( ActivationType.MENU.equals( m_activationType ) )
		{
			// Baan IV has no menu collections, so menu commands there are treated as plain
			// functions.
			if( getSessDefReference().isBaanIV() )
			{
				m_activationType = ActivationType.FUNCTION;
			}
			else
			{
				// Only this branch sets m_menuCollection; every other command leaves it null.
				m_menuCollection = getSessDefReference().createMenuCollection( a_node );
			}
		}

		// Setting the calling object
		m_callObject = Util.getDataValueOf((Element) a_node, SESSION_FUNCTION_BUSINESSOBJECT_TAG);

		//Whether to add ellipses to the label
		m_addEllipsesToLabel = Util.getERPEngineBoolean((Element) a_node, ELLIPSES_TAG);

		//Setting the command text (short & long label and menu label)
		Util.readLabelsInto( m_labelSet, Util.getChildNode(a_node, LABEL_TAG), false );

		//Setting the bind object
		m_bindObject = Integer.parseInt(Util.getDataValueOf((Element) a_node, GROUP_FIELD_NUMBER_TAG));

		//Setting the bind type
		String bindType = Util.getDataValueOf((Element) a_node, BIND_TYPE_TAG);
		// Bind type decides later which builder the subclass accepts, through
		// validForCurrentBindType.
		setBindType((BindType) BindType.info.baanValue(bindType));

		// Setting the command sequence number
		m_seqNo = Integer.parseInt(Util.getDataValueOf((Element) a_node, SORT_SEQUENCE_TAG));

		// Read as an ERP engine boolean, not a Java boolean string.
		m_hasSeparator = Util.getERPEngineBoolean((Element) a_node, SEPARATOR_TAG);

		// Setting the parent command id
		String parentIDAsString = Util.getDataValueOf((Element) a_node, PARENT_MENU_TAG);

		// A missing parent is stored as 0, which hasParent reads as no parent.
		m_parentID = StringUtil.notEmpty( parentIDAsString ) ? Integer.parseInt( parentIDAsString ) : 0;

		m_showAsButton = Util.getERPEngineBoolean((Element) a_node, SHOW_ON_BROWSE_LIST_TAG);
		
		// Must run last among reads; it also uses the XFE version from the session info.
		setShortcutKey( (Element) a_node );
	}

	/**
	 * Build the command tree beneath the parent Webtop Object.
	 *
	 * @param a_wfCommandGroup the parent object to build the command tree under
	 * @return the WFBaseCommandGroup instance that the fields will be placed under
	 */
	final WFBaseCommandGroup buildCommandTreeUnder(WFBaseCommandGroup a_wfCommandGroup) {
		// Null is returned for commands with a parent, because their parent group builds them.
		WFBaseCommandGroup wfCommandGroup = null;

		if (ActivationType.MENU.equals(m_activationType)) {
			// Menu commands take their items from the menu collection.
			wfCommandGroup = buildCorelliCommandTreeUnder(a_wfCommandGroup);
	    }
		else if (ActivationType.SUBMENU.equals(m_activationType)) {
			// Submenu commands gather their children from the surrounding command collection.
			wfCommandGroup = buildRegerCommandTreeUnder(a_wfCommandGroup);
	    }
	    // the check whether the command has parent has to be done to know whether the command
	    // should be built on the main or thru its group command instead
	    else if (!this.hasParent())
	    	wfCommandGroup = buildCommandUnder(a_wfCommandGroup);

		return wfCommandGroup;
    }

	/**
	 * For menu fields, the command is one or more submenu fields of the menu that has been
	 * called for execution.
	 *
	 * We maintain the Webtop command group hierarchy here up to 2 levels deep.
	 */
	private WFBaseCommandGroup buildCorelliCommandTreeUnder(WFBaseCommandGroup a_wfCommandGroup)
    {
		// Items go straight into the caller's group unless a new group is made below.
		WFBaseCommandGroup wfCommandGroup = a_wfCommandGroup;
		
		// We only process menu type commands here.
		Contract.require( !Contract.isOff() && !ActivationType.MENU.equals( m_activationType )
				? "activation type should be 'menu', but is '"+m_activationType+"'" : null );
		// The contract checks are skipped when contracts are off; a null menu collection would
		// then throw on the next line.
		Contract.require( !Contract.isOff() && m_menuCollection == null
				? "expect MENU_FIELDS element to be set" : null );
		
		// If menu has more than one command to show and is not a print command, wrap them in a menu group.
		// Else, add the commands directly.
		if( m_menuCollection.getMenuInfo().size() > 1 && !BindType.PRINT.equals( getBindType() ) )
		{
			// A single item or a print command stays in the caller's group without a wrapper.
			wfCommandGroup = a_wfCommandGroup.creaddWFCommandGroup(
					retrieveMenuLabel(), getCallObject(), showCommandOnMenubarOfDetails() );
			
			// Explicitly add separator.
			if ( hasSeparator() )
				((WFCommandGroup)wfCommandGroup).addSeparator();
		}
		
		for( Iterator iter = m_menuCollection.getMenuInfo().iterator(); iter.hasNext(); )
		{
			MenuInfo menuField = (MenuInfo) iter.next();

			String[] menuFieldLabelArray = menuField.getLabelArray();
			
			// Menu items with no short or long label are not built.
			if ( menuFieldLabelArray.length > 0 ) {
				WFCommand wfCommand = wfCommandGroup.creaddWFCommand( menuFieldLabelArray,
						COMMAND_PREFIX + menuField.getSessionCode(), showCommandOnMenubarOfDetails() );
				// Print commands in a zoom session show as buttons.
				if ( BindType.PRINT.equals( getBindType() ) && inZoom() )
					wfCommand.setButtonMode( WFCommand.ButtonMode.BUTTON );
			}
		}
		
		return wfCommandGroup;
	}

	/**
	 * For submenu fields, the command is a group of other command fields.  Most of these commands
	 * will have a parent id matching to the submenu fields command id.  If there are multiple
	 * commands on that parent page it will be displayed as a group of commands.
	 */
	private WFCommandGroup buildRegerCommandTreeUnder(WFBaseCommandGroup a_wfCommandGroup) {
		// Stays null when no command names this one as its parent, and no group is created.
		WFCommandGroup wfCommandGroup = null;

		Collection commands = m_collection.getCommandInfo();

		if (containsCommands(commands)) {
			// The group is created only once a child is known to exist, so empty submenus never
			// appear.
			wfCommandGroup = a_wfCommandGroup.creaddWFCommandGroup(retrieveMenuLabel(), getCallObject(), showCommandOnMenubarOfDetails());
			if (showAsButtonConditional())
				wfCommandGroup.setButton();
			
			if (hasSeparator())
				wfCommandGroup.addSeparator();

			for (Iterator i = commands.iterator(); i.hasNext();) {
				CommandInfo commandInfo = (CommandInfo) i.next();
				// Children are matched by parent id against this command's id.
				if (commandInfo.getParentId() == this.getId()) {
					// BUSINESS_METHOD, FUNCTION and SESSION commands are built as plain commands,
					// the others as command trees
					ActivationType activationType=commandInfo.getActivationType();
					if(ActivationType.BUSINESS_METHOD.equals(activationType)||
							ActivationType.FUNCTION.equals(activationType)||
							ActivationType.SESSION.equals(activationType)){
						commandInfo.buildCommandUnder(wfCommandGroup);
					}
					else{
						// Nested submenus recurse, giving arbitrary depth.
						commandInfo.buildCommandTreeUnder(wfCommandGroup);
					}
				}
			}
		}

		return wfCommandGroup;
	}

	/**
	 * True when at least one command in the collection has this command as parent.
	 */
	private boolean containsCommands(Collection a_collection) {
		int id = this.getId();

		for (Iterator i = a_collection.iterator(); i.hasNext();) {
			CommandInfo commandInfo = (CommandInfo) i.next();

			if (commandInfo.getParentId() == id)
				return true;
		}
		return false;
	}

	// retrieve the menu cascade label text
	private String retrieveMenuLabel() {
		// Falls back from menu label to long label to short label, then to a fixed placeholder.
		String label = getMenuLabel();

		if (label == null) label = getLongLabel();
		if (label == null) label = getShortLabel();
		if (label == null) label = EMPTY_LABEL;

		return label;
	}

	/**
	 *  Builds the command under the given group, taking the Bind Type
	 *  into consideration.
	 *
	 * @param a_wfCommandGroup the parent object to build the command under
	 * @return the WFBaseCommandGroup instance that the fields will be placed under
	 *
	 */
	final WFBaseCommandGroup buildCommandUnder(WFBaseCommandGroup a_wfCommandGroup)
    {
        // Commands not valid for the subclass's bind rules are skipped, yet the given group is
        // still returned.
        if( validForCurrentBindType() )
        {
        	 String[] labelArray = getLabelArray();

        	 // A command with no label is not built.
        	 if ( labelArray.length > 0 )
        	 {
        		WFCommand wfCommand = a_wfCommandGroup.creaddWFCommand( labelArray, COMMAND_PREFIX + getCallObject(),showCommandOnMenubarOfDetails());
        		// Keeps the Webtop order equal to the sort order used by the collection.
        		wfCommand.setSeqNo(getComposedSequenceNumber());
        		
        		if ( hasShortcutKey() )
					wfCommand.setShortcutKey( getShortcutKey() );
				
				// The default button setting takes precedence over the conditional button mode.
				if ( isDefaultButton() )
					wfCommand.setButtonMode( WFCommand.ButtonMode.DEFAULT_BUTTON );
				else if ( showAsButtonConditional() )
				    wfCommand.setButtonMode( WFCommand.ButtonMode.BUTTON );

				if ( hasSeparator() )
					wfCommand.addSeparator();
        	}
        }

        return a_wfCommandGroup;
	}
	
	/**
	 * Build command under the given group.
	 *
	 * @param a_group Group to build command under
	 * @param a_fieldNumber Field number
	 * @param a_label Label for command
	 */
	abstract void buildFieldCommandUnder(WFGroup a_group, int a_fieldNumber, String a_label);
	
	final void setCollection(CommandCollection a_collection ) {
		m_collection = a_collection;
	}

	// Public Access Methods
	final int getId() {
		return m_id;
	}

	/**
	 * Yields no entries, one label, or the short then long label when they differ; equal labels
	 * give one entry.
	 */
	final String[] getLabelArray() {
		String shortLabel = getShortLabel();
		String longLabel = getLongLabel();

		if (shortLabel == null && longLabel == null) return new String[0];

		String[] result = new String[1];

		if ( shortLabel != null )
			result[0] = shortLabel;
		
		if ( longLabel != null && !longLabel.equals( shortLabel ) ) {
			if ( shortLabel == null ) {
				result[0] = longLabel;
			} else {
				result = new String[] { shortLabel, longLabel };
			}
		}

		return result;
	}

	final String getShortLabel() {
		return getLabelWithContext(SHORT_COMMAND_LABEL);
	}

	final String getLongLabel() {
		return getLabelWithContext(LONG_COMMAND_LABEL);
	}

	final String getMenuLabel() {
		return getLabelWithContext(MENU_DESCRIPTION);
	}

	/**
	 * A missing context falls back to the plain description label.
	 */
	private String getLabelWithContext(String a_context )
    {
		String label = null;

		if ( hasLabelSet() )
		{
			if (m_labelSet.hasLabelWithContext(a_context)) {
			    label = m_labelSet.getLabelWithContext(a_context);
			}
			else {
			    label = m_labelSet.getLabelWithContext(DESCRIPTION);
			}
		}

		// Ellipses are added to whichever label was found, including the fallback.
		return ( label != null ) ? label + addEllipses() : null;
    }

	// Returns true if there are labels with at least one non-empty label in the label set
	final boolean hasLabelSet() {
		return m_labelSet != null && m_labelSet.hasLabels();
	}

	private String addEllipses() {
		if (m_addEllipsesToLabel)
			return ELLIPSES;
		else
			return EMPTY_STRING;
	}

	final BindType getBindType() {
		return m_bindType;
	}

	final void setBindType(BindType a_bindType) {
		m_bindType = a_bindType;
	}

	final ActivationType getActivationType() {
		return m_activationType;
	}

	final String getCallObject() {
		return m_callObject;
	}

	final int getBindObject() {
		return m_bindObject;
	}

	/**
	 * Composes the sequence number from the sort sequence, the record number
	 * and the id.
	 *
	 * @return The composed sequence number.
	 */
	int getComposedSequenceNumber()
	{
		// For seqNo 3, record 2 and id 7 this gives 300207; record numbers of 1000 or ids of 100
		// and over overlap the next field.
		return ( m_seqNo * 100000 ) + ( m_recordnumber * 100 ) + ( m_id );
	}

	/**
	 * Whether or not the command has a separator around it or not
	 *
	 * @return true if there is a separator around it, false otherwise
	 */
	final boolean hasSeparator() {
		return m_hasSeparator;
	}

	/**
	 * Find out if the command has a parent command or not
	 *
	 * @return true if the command has a parent, false if parent id == 0.
	 */
	final boolean hasParent() {
		// Parent id 0 means no parent.
		return m_parentID != 0;
	}

	/**
	 * Check if the parent command shows as a button
	 *
	 * @return true if the parent command shows as a button
	 */
	final boolean hasParentWithButton() {

		// A parent id not present in the collection gives null and would throw here.
		return (this.hasParent() ? this.getParentCommandInfo().showAsButton() : false);
	}

	/**
	 * @return the parent command info id which has been read from the xml
	 */
	final int getParentId() {
		return m_parentID;
	}

	/**
	 * Find the parent command in the collection.
	 *
	 * @return the parent command info of this command
	 */
	private CommandInfo getParentCommandInfo() {
		// Linear search; returns the first command with the matching id.
		for (Iterator i =  m_collection.getCommandInfo().iterator(); i.hasNext();) {
			CommandInfo commandInfo = (CommandInfo) i.next();
			if (commandInfo.getId() == this.getParentId())
				return commandInfo;
		}
		// Null when no command has the parent id.
		return null;
	}

	/**
	 * Whether to show button or not
	 *
	 * @return true if show as button going on the details toolbar, false otherwise
	 */
	final boolean showAsButton() {
		return m_showAsButton;
	}

	/**
	 * @return the window type of the session
	 */
	WindowType getWindowType() {
		return getSessDefReference().getSessionInfo().getWindowType();
	}
	
	abstract boolean showCommandOnMenubarOfDetails();
	
	abstract boolean showAsButtonConditional();

	abstract boolean validForCurrentRepresentation();

	abstract boolean validForCurrentBindType();
	

	/**
	 * Accepted forms are one digit, mapping to Ctrl+F1 to Ctrl+F10, or a caret plus an uppercase
	 * letter or digit, mapping to Ctrl+Shift+.
	 */
	private void setShortcutKey( Element a_commandElement ) {
        //Shortcuts need an XFE version of 63 or higher.
        String xfeVersion = getSessDefReference().getSessionInfo().getXFEVersion();
        boolean xfe63OrHigher = false;
        
        try{
            // A non-numeric or missing version counts as lower than 63, so no shortcut is kept.
            xfe63OrHigher = Integer.parseInt(xfeVersion) >= 63;
        }catch(NumberFormatException nfe){
        }
        
		String keyIndicator = Util.getDataValueOf( a_commandElement, SHORTCUT_TAG );

		if( keyIndicator.length() == 1 )
		{
            // 1 through 9
			if( keyIndicator.charAt(0) >= '1' && keyIndicator.charAt(0) <= '9' )
                m_shortcutKey = CTRL_F + keyIndicator;
            // 0
            else if( keyIndicator.charAt(0) == '0' )
                m_shortcutKey = CTRL_F10;
		}
		else if( keyIndicator.length() == 2
             && keyIndicator.charAt(0) == '^'
             && (
                 (keyIndicator.charAt(1) >= 'A' && keyIndicator.charAt(1) <= 'Z')
                 || (keyIndicator.charAt(1) >= '0' && keyIndicator.charAt(1) <= '9')
                 )
            )
		{
			// E.g. "^S" gives "Ctrl+Shift+S".
			m_shortcutKey = CTRL_SHIFT + keyIndicator.substring(1);
		}
		else
		{
			m_shortcutKey = EMPTY_STRING;
		}

		// shortcuts need an XFE version of 63 or higher.
		if ( !xfe63OrHigher )
			m_shortcutKey = EMPTY_STRING;

		// The description falls back to the key itself when no label exists, which is empty below
		// version 63.
		String shortcutKeyDesc = Util.readLabelWithContext( a_commandElement, SHORTCUT_KEY_LABEL, ENUMERATE );
		if( EMPTY_STRING.equals( shortcutKeyDesc ) )
		{
			m_shortcutKeyDesc = m_shortcutKey;
		}
		else
		{
			// Now we take care of the percent sign.
			m_shortcutKeyDesc = Util.processPercentSign( shortcutKeyDesc );
		}
	}
	final String getShortcutKey() {
		return m_shortcutKey;
	}
	final boolean hasShortcutKey()
	{
		return StringUtil.notEmpty( m_shortcutKey );
	}
	final String getShortcutKeyDesc() {
		return m_shortcutKeyDesc;
	}

	final boolean isDefaultButton()
	{
		return m_isDefaultButton;
	}

	final void setDefaultButton( boolean a_isDefaultButton )
	{
		m_isDefaultButton = a_isDefaultButton;
	}

	int getRecordnumber() {
		return m_recordnumber;
	}
	void setRecordnumber(int a_recordnumber) {
		m_recordnumber = a_recordnumber;
	}
	int getSeqNo(){
		return m_seqNo;
	}
}
