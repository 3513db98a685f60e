/*
 * Turns a form's comma-separated flag string into a set of standard commands and then builds them
 * in a fixed slot order. initialize parses the flags into m_standardCommands. In that array the
 * slot index comes from the static order list and the value is the command number, and the session
 * checks decide which enabled commands are kept. setOKCancelContinueButtons,
 * setContinueLabelArray, setDefaultButton and mergeStandardCommandCollection then adjust the
 * button flags, labels and default button. buildStandardCommands reads all of this state to create
 * the commands in a standard command area, ending with help info and close.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.WFCommand;
import com.calravio.webtop.server.webtopform.WFCommandArea;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Command numbers are 1-based positions in the form's flag string, and the number 0 stands for no
 * command throughout this class.
 */
class StandardCommandCollection extends InfoObject
{
	public static final String VIEW_FILTER_CMD = "view.filter";
	public static final String WINDOW_GET_DEFAULTS_CMD = "window.get_defaults";
	public static final String WINDOW_SAVE_DEFAULTS_CMD = "window.save_defaults";
	public static final String EDIT_TEXT_CMD = "edit.text";
	public static final String FILE_CONTINUE_CMD = "file.continue";
	public static final String FILE_CLOSE_CMD = "file.close";
	public static final String FILE_SAVE_AND_CLOSE_CMD = "file.save_and_close";
	public static final String VIEW_REFRESH_RATE_CMD = "view.refresh_rate";
	public static final String FILE_BROWSE_CMD = "file.browse";
	public static final String TOOLS_MAKE_JOB_CMD = "tools.make_job";
	public static final String FILE_PRINT_CMD = "file.print";
	public static final String FILE_OPEN_CMD = "file.open";
	public static final String VIEW_SORTBY_CMD = "view.sortby";
	public static final String EDIT_DELETE_CMD = "edit.delete";
	public static final String FILE_REVERT_CMD = "file.revert";
	public static final String EDIT_DUPLICATE_CMD = "edit.duplicate";
	public static final String FILE_SAVE_CMD = "file.save";
	public static final String FILE_NEW_CMD = "file.new";
	public static final String TOOLS_ROTATE_CURRENCY_CMD = "tools.rotate_currency";
	public static final String FILE_OPEN_READONLY_CMD = "file.open_readonly";
	public static final String VIEW_REFRESH_CMD = "view.refresh";
	public static final String EDIT_FIND_CMD = "edit.find";
	public static final String GROUP_LAST_CMD = "group.last";
	public static final String GROUP_PREVIOUS_CMD = "group.previous";
	public static final String GROUP_NEXT_CMD = "group.next";
	public static final String GROUP_FIRST_CMD = "group.first";
	public static final String GROUP_NEW_CMD = "group.new";
	public static final String ASK_HELPINFO_CMD = "ask.helpinfo";

	/**
	 * Matched with endsWith against the DEFAULT_BUTTON value in setOKCancelContinueButtons, tested
	 * in the order ok, cancel, do.
	 */
	private static final String DO_POSTFIX = "do";
	private static final String CANCEL_POSTFIX = "cancel";
	private static final String OK_POSTFIX = "ok";

	/**
	 * A button tag counts as set only when its text equals this exactly, case included.
	 */
	private static final String TRUE = "TRUE";

	private static final String DEFAULT_BUTTON_TAG = "DEFAULT_BUTTON";
	private static final String CONTINUE_BUTTON_TAG = "CONTINUE_BUTTON";
	private static final String CANCEL_BUTTON_TAG = "CANCEL_BUTTON";
	private static final String OK_BUTTON_TAG = "OK_BUTTON";

	/**
	 * Flag entry that enables a command; any other entry, including an empty one, leaves it off.
	 */
	private static final String ENABLED = "1";

	/**
	 * These numbers are also positions in the flag string, so 21 means the 21st comma-separated
	 * entry.
	 */
	private static final Integer FILE_OPEN_VALUE = 21;
	private static final Integer FILE_BROWSE_VALUE = 34;
	private static final Integer FILE_SAVE_AND_CLOSE_VALUE = 36;
	private static final Integer FILE_CONTINUE_VALUE = 38;
	private static final Integer FILE_CLOSE_VALUE = 37;
	private static final Integer  ASK_HELPINFO_VALUE= 60;
	/**
	 * OK, Cancel and Continue are aliases of save-and-close (36), close (37) and continue (38), so
	 * the force-button and default-button logic acts on those commands.
	 */
	private static final Integer OK_VALUE = FILE_SAVE_AND_CLOSE_VALUE;
	private static final Integer CANCEL_VALUE = FILE_CLOSE_VALUE;
	private static final Integer CONTINUE_VALUE = FILE_CONTINUE_VALUE;


	/**
	 * A number absent from this map is never put into a slot, even when its flag is enabled.
	 */
	private static Map<Integer, String> m_validStandardCommands = new HashMap<Integer, String>( 50, 1.0f );
	/**
	 * Subset that is still allowed when isBaanIV() holds and the session's window type is a modal
	 * dialog.
	 */
	private static Map<Integer, String> m_validModalDialogCommands = new HashMap<Integer, String>( 25, 1.0f );
	/**
	 * The list index is the slot, and it differs from number order; for example, 20 (view.sortby)
	 * takes slot 5. The list's size fixes the length of every instance's slot array, which keeps
	 * the slots of two instances aligned for merging.
	 */
	private static List<Integer> m_standardCommandOrder = new ArrayList<Integer>( 50 );
	/**
	 * One entry per slot, holding a command number or null when the slot is empty.
	 */
	private Integer[] m_standardCommands;
	private String[] m_continueLabelArray = null;
	private boolean m_showOKAsButton = false;
	private boolean m_showCancelAsButton = false;
	private boolean m_showContinueAsButton = false;
	/**
	 * 0 means no default. Merging and setDefaultButton fill it only while it is still 0.
	 */
	private Integer m_defaultButtonNumber = new Integer( 0 );

	static
	{
		m_validStandardCommands.put( new Integer( 1 ), GROUP_NEW_CMD );
		m_validStandardCommands.put( new Integer( 2 ), GROUP_FIRST_CMD );
		m_validStandardCommands.put( new Integer( 3 ), GROUP_NEXT_CMD );
		m_validStandardCommands.put( new Integer( 4 ), GROUP_PREVIOUS_CMD );
		m_validStandardCommands.put( new Integer( 5 ), GROUP_LAST_CMD );
		m_validStandardCommands.put( new Integer( 6 ), EDIT_FIND_CMD );
		m_validStandardCommands.put( new Integer( 7 ), VIEW_REFRESH_CMD );
		m_validStandardCommands.put( new Integer( 10 ), FILE_OPEN_READONLY_CMD );
		m_validStandardCommands.put( new Integer( 12 ), TOOLS_ROTATE_CURRENCY_CMD );
		m_validStandardCommands.put( new Integer( 14 ), FILE_NEW_CMD );
		m_validStandardCommands.put( new Integer( 15 ), FILE_SAVE_CMD );
		m_validStandardCommands.put( new Integer( 16 ), EDIT_DUPLICATE_CMD );
		m_validStandardCommands.put( new Integer( 17 ), FILE_REVERT_CMD );
		m_validStandardCommands.put( new Integer( 18 ), EDIT_DELETE_CMD );
		m_validStandardCommands.put( new Integer( 20 ), VIEW_SORTBY_CMD );
		m_validStandardCommands.put( FILE_OPEN_VALUE, FILE_OPEN_CMD );
		m_validStandardCommands.put( new Integer( 23 ), FILE_PRINT_CMD );
		m_validStandardCommands.put( new Integer( 24 ), TOOLS_MAKE_JOB_CMD );
		m_validStandardCommands.put( FILE_BROWSE_VALUE, FILE_BROWSE_CMD );
		m_validStandardCommands.put( new Integer( 35 ), VIEW_REFRESH_RATE_CMD );
		m_validStandardCommands.put( FILE_SAVE_AND_CLOSE_VALUE, FILE_SAVE_AND_CLOSE_CMD );
		m_validStandardCommands.put( FILE_CLOSE_VALUE, FILE_CLOSE_CMD );
		m_validStandardCommands.put( FILE_CONTINUE_VALUE, FILE_CONTINUE_CMD );
		m_validStandardCommands.put( new Integer( 39 ), EDIT_TEXT_CMD );
		m_validStandardCommands.put( new Integer( 43 ), WINDOW_SAVE_DEFAULTS_CMD );
		m_validStandardCommands.put( new Integer( 44 ), WINDOW_GET_DEFAULTS_CMD );
		m_validStandardCommands.put( new Integer( 46 ), VIEW_FILTER_CMD );
		m_validStandardCommands.put( new Integer( 60 ), ASK_HELPINFO_CMD );


		// slot order of the commands; numbers without a valid command only reserve a slot
		m_standardCommandOrder.add( new Integer( 1 ) ); // group.new
		m_standardCommandOrder.add( new Integer( 2 ) ); // group.first
		m_standardCommandOrder.add( new Integer( 3 ) ); // group.next
		m_standardCommandOrder.add( new Integer( 4 ) ); // group.previous
		m_standardCommandOrder.add( new Integer( 5 ) ); // group.last
		m_standardCommandOrder.add( new Integer( 20 ) ); // view.sortby
		m_standardCommandOrder.add( new Integer( 6 ) ); // edit.find
		m_standardCommandOrder.add( new Integer( 46 ) ); // view.filter
		m_standardCommandOrder.add( new Integer( 7 ) ); // view.refresh
		m_standardCommandOrder.add( new Integer( 8 ) );
		m_standardCommandOrder.add( new Integer( 9 ) );
		m_standardCommandOrder.add( new Integer( 10 ) ); // file.open_readonly
		m_standardCommandOrder.add( new Integer( 11 ) );
		m_standardCommandOrder.add( new Integer( 13 ) );
		m_standardCommandOrder.add( new Integer( 14 ) ); // file.new
		m_standardCommandOrder.add( new Integer( 15 ) ); // file.save
		m_standardCommandOrder.add( new Integer( 16 ) ); // edit.duplicate
		m_standardCommandOrder.add( new Integer( 17 ) ); // file.revert
		m_standardCommandOrder.add( new Integer( 18 ) ); // edit.delete
		m_standardCommandOrder.add( new Integer( 19 ) );
		m_standardCommandOrder.add( FILE_OPEN_VALUE ); // file.open
		m_standardCommandOrder.add( new Integer( 22 ) );
		m_standardCommandOrder.add( new Integer( 23 ) ); // file.print
		m_standardCommandOrder.add( new Integer( 25 ) );
		m_standardCommandOrder.add( new Integer( 26 ) );
		m_standardCommandOrder.add( new Integer( 27 ) );
		m_standardCommandOrder.add( new Integer( 28 ) );
		m_standardCommandOrder.add( new Integer( 29 ) );
		m_standardCommandOrder.add( new Integer( 30 ) );
		m_standardCommandOrder.add( new Integer( 31 ) );
		m_standardCommandOrder.add( new Integer( 32 ) );
		m_standardCommandOrder.add( new Integer( 33 ) );
		m_standardCommandOrder.add( FILE_BROWSE_VALUE ); // file.browse
		m_standardCommandOrder.add( new Integer( 35 ) ); // view.refresh_rate
		m_standardCommandOrder.add( FILE_SAVE_AND_CLOSE_VALUE ); // file.save_and_close
		m_standardCommandOrder.add( FILE_CLOSE_VALUE ); // file.close
		m_standardCommandOrder.add( FILE_CONTINUE_VALUE ); // file.continue
		m_standardCommandOrder.add( new Integer( 39 ) ); // edit.text
		m_standardCommandOrder.add( new Integer( 12 ) ); // tools.rotate_currency
		m_standardCommandOrder.add( new Integer( 40 ) );
		m_standardCommandOrder.add( new Integer( 41 ) );
		m_standardCommandOrder.add( new Integer( 42 ) );
		m_standardCommandOrder.add( new Integer( 43 ) ); // window.save_defaults
		m_standardCommandOrder.add( new Integer( 44 ) ); // window.get_defaults
		m_standardCommandOrder.add( new Integer( 24 ) ); // tools.make_job
		m_standardCommandOrder.add( new Integer( 45 ) );
		m_standardCommandOrder.add( new Integer( 47 ) );
		m_standardCommandOrder.add( new Integer( 60 ) ); // ask.helpinfo
	}

	static
	{
		m_validModalDialogCommands.put( new Integer( 6 ), EDIT_FIND_CMD );
		m_validModalDialogCommands.put( new Integer( 7 ), VIEW_REFRESH_CMD );
		m_validModalDialogCommands.put( new Integer( 10 ), FILE_OPEN_READONLY_CMD );
		m_validModalDialogCommands.put( new Integer( 12 ), TOOLS_ROTATE_CURRENCY_CMD );
		m_validModalDialogCommands.put( new Integer( 18 ), EDIT_DELETE_CMD );
		m_validModalDialogCommands.put( FILE_OPEN_VALUE, FILE_OPEN_CMD );
		m_validModalDialogCommands.put( new Integer( 23 ), FILE_PRINT_CMD );
		m_validModalDialogCommands.put( new Integer( 24 ), TOOLS_MAKE_JOB_CMD );
		m_validModalDialogCommands.put( FILE_BROWSE_VALUE, FILE_BROWSE_CMD );
		m_validModalDialogCommands.put( FILE_SAVE_AND_CLOSE_VALUE, FILE_SAVE_AND_CLOSE_CMD );
		m_validModalDialogCommands.put( FILE_CLOSE_VALUE, FILE_CLOSE_CMD );
		m_validModalDialogCommands.put( FILE_CONTINUE_VALUE, FILE_CONTINUE_CMD );
		m_validModalDialogCommands.put( new Integer( 43 ), WINDOW_SAVE_DEFAULTS_CMD );
		m_validModalDialogCommands.put( new Integer( 44 ), WINDOW_GET_DEFAULTS_CMD );
		m_validModalDialogCommands.put( new Integer( 46 ), VIEW_FILTER_CMD );
		m_validModalDialogCommands.put( new Integer( 60 ), ASK_HELPINFO_CMD );
	}

	/**
	 * The session reference must be set before initialize, because addStandardCommandFoundAt reads
	 * the window type through it.
	 */
	StandardCommandCollection( SessionDefinition a_sessDef )
	{
		setSessDefReference( a_sessDef );
		m_standardCommands = new Integer[ m_standardCommandOrder.size() ];
	}

	/**
	 * Must run before hasStandardCommand, removeStandardCommand or setDefaultButton, which only
	 * see what is already in the slots.
	 */
	final void initialize( Node a_formNode )
	{
		readAllStandardCommands( a_formNode );
	}

	private void readAllStandardCommands( Node a_node )
	{
		// Entry i maps to command i + 1, so "0,0,1" enables only command 3 (group.next).
		List<String> optionActive = StringUtil.split( Util.getNodeDataValue( a_node ), ',' );

		int size = optionActive.size();
		for ( int i = 0; i < size; ++i )
		{
			String optionActiveElement = optionActive.get( i );
			if ( ENABLED.equals( optionActiveElement ) )
			{
				addStandardCommandFoundAt( i );
			}
		}
	}

	// valid standardcommand is put in place
	final void buildStandardCommands( IWFContainerFactory a_wfContainerFactory )
	{
		WFCommand aCommand = null;
		// Walking the slots in index order makes the commands appear in the static slot order
		// rather than in number order.
		WFCommandArea wfCommandArea =
			a_wfContainerFactory.creaddWFCommandArea( WFCommandArea.AreaType.STANDARD );

		for ( int i = 0; i < m_standardCommands.length; i++ )
		{
			if ( m_standardCommands[i] != null )
			{
				// Reset per slot so the mode settings below never touch a command created for an
				// earlier slot.
				aCommand = null;
				Integer commandNumber = m_standardCommands[i];
				if ( isValidStandardCommand( commandNumber ) )
				{
					// Close and help info are skipped here because both are always appended after
					// the loop, which places them last.
					if (
							( !FILE_CLOSE_VALUE.equals( commandNumber ) )
							&& (!ASK_HELPINFO_VALUE.equals(commandNumber))
					)
					{
						WFCommand.ButtonMode buttonMode = WFCommand.ButtonMode.BUTTON;
						String[] labels = null;
						// Only continue receives custom labels; every other command gets null
						// labels.
						if ( FILE_CONTINUE_VALUE.equals( commandNumber ) )
						{
							labels = m_continueLabelArray;
						}
						String commandId =
							m_validStandardCommands.get( commandNumber );
						aCommand = wfCommandArea.creaddWFCommand( labels, commandId, buttonMode,
								true );
					}
					if ( aCommand != null )
					{
						// Because && binds tighter than ||, each flag is paired only with its own
						// command number.
						if ( m_showOKAsButton && OK_VALUE.equals( commandNumber )
								|| m_showCancelAsButton && CANCEL_VALUE.equals( commandNumber )
								|| m_showContinueAsButton
								&& CONTINUE_VALUE.equals( commandNumber ) )
						{
							aCommand.setButtonMode( WFCommand.ButtonMode.FORCE_BUTTON );
						}
						// Applied after FORCE_BUTTON so that default mode wins when both
						// conditions hold.
						if ( m_defaultButtonNumber.equals( commandNumber ) )
						{
							aCommand.setButtonMode( WFCommand.ButtonMode.DEFAULT_BUTTON );
						}
					}
				}
			}
		}
		// Added even when help info was not enabled in the flag string.
		wfCommandArea.creaddWFCommand(null, ASK_HELPINFO_CMD, WFCommand.ButtonMode.BUTTON, true);
		// Close is likewise always created, but its modes are only adjusted when file.close sits
		// in a slot; Cancel shares close's number 37, which is why the cancel flag and default are
		// checked here.
		WFCommand closeCommand =
			wfCommandArea.creaddWFCommand(null, FILE_CLOSE_CMD, WFCommand.ButtonMode.BUTTON, true);
		if ( hasStandardCommand( FILE_CLOSE_CMD ) )
		{
			if ( m_showCancelAsButton )
			{
				closeCommand.setButtonMode( WFCommand.ButtonMode.FORCE_BUTTON );
			}
			if ( m_defaultButtonNumber.equals( CANCEL_VALUE ) )
			{
				closeCommand.setButtonMode( WFCommand.ButtonMode.DEFAULT_BUTTON );
			}
		}

	}

	private static boolean isValidStandardCommand( Integer a_standardCommandNumber )
	{
		return m_validStandardCommands.containsKey( a_standardCommandNumber );
	}

	private static boolean isValidModalDialogCommand( Integer a_standardCommandNumber )
	{
		return m_validModalDialogCommands.containsKey( a_standardCommandNumber );
	}

	/**
	 * Slot numbers start at 1, so a result of 0 means the name is not held.
	 */
	final boolean hasStandardCommand( String a_standardCommandName )
	{
		return getStandardCommandNumber( a_standardCommandName ).intValue() != 0;
	}

	/**
	 * Clears every slot holding that number, not just the first one found.
	 */
	final void removeStandardCommand( String a_standardCommandName )
	{
		Integer standardCommandId = getStandardCommandNumber( a_standardCommandName );
		if ( standardCommandId.intValue() != 0 )
		{
			for ( int i = 0; i < m_standardCommands.length; i++ )
			{
				if ( m_standardCommands[i] != null
						&& m_standardCommands[i].equals( standardCommandId ) )
				{
					m_standardCommands[i] = null;
				}
			}
		}
	}

	/**
	 * Returns the number in the first slot whose identifier equals the name, or 0 when none
	 * matches, including when the name is unknown.
	 */
	private Integer getStandardCommandNumber( String a_standardCommandName )
	{
		for ( int i = 0; i < m_standardCommands.length; i++ )
		{
			Integer commandNumber = m_standardCommands[i];
			if ( commandNumber != null )
			{
				String command = m_validStandardCommands.get( commandNumber );
				if ( command != null )
				{
					if ( command.equals( a_standardCommandName ) )
					{
						return commandNumber;
					}
				}
			}
		}
		return new Integer( 0 );
	}

	/**
	 * i is the 0-based flag position. For example, i = 20 gives 21 (file.open) in slot 20. Numbers
	 * missing from the order list, such as 48, give index -1 and are dropped. Numbers that only
	 * reserve a slot, such as 8, fail the validity check.
	 */
	private void addStandardCommandFoundAt( int i )
	{
		Integer commandNumber = new Integer( i + 1 );
		int index = m_standardCommandOrder.indexOf( commandNumber );
		if ( index >= 0 )
		{
			if ( isValidStandardCommand( commandNumber ) )
			{
				// Continue, browse and open depend only on isCorelliOrBaanIV(); the modal-dialog
				// filter below never applies to them.
				if (
					( commandNumber.equals( FILE_CONTINUE_VALUE ) )
					|| ( commandNumber.equals( FILE_BROWSE_VALUE ) )
					|| ( commandNumber.equals( FILE_OPEN_VALUE ) )
				)
				{
					if ( isCorelliOrBaanIV() )
					{
						m_standardCommands[index] = commandNumber;
					}
				}
				else
				{
					// For isBaanIV() sessions with a modal dialog window, only the modal subset is
					// kept; for example, group.new (1) is dropped while edit.find (6) stays.
					if ( isBaanIV()
							&& WindowType.MODAL_DIALOG.equals( getSessDefReference()
									.getSessionInfo().getWindowType() ) )
					{
						if ( isValidModalDialogCommand( commandNumber ) )
						{
							m_standardCommands[index] = commandNumber;
						}
					}
					else
					{
						m_standardCommands[index] = commandNumber;
					}
				}
			}
		}
	}

	final void setContinueLabelArray( String[] a_labelArray )
	{
		m_continueLabelArray = a_labelArray;
	}

	/**
	 * The three flags only ever switch on; a missing child or any text other than TRUE leaves them
	 * as they were. A DEFAULT_BUTTON value matching none of the suffixes keeps the current
	 * default.
	 */
	final void setOKCancelContinueButtons( Node ocdbElement )
	{
		Element okButton = ( Element ) Util.getChildNode( ocdbElement, OK_BUTTON_TAG );
		if ( okButton != null )
		{
			if ( TRUE.equals( Util.getNodeDataValue( okButton ) ) )
			{
				m_showOKAsButton = true;
			}
		}
		Element cancelButton = ( Element ) Util.getChildNode( ocdbElement, CANCEL_BUTTON_TAG );
		if ( cancelButton != null )
		{
			if ( TRUE.equals( Util.getNodeDataValue( cancelButton ) ) )
			{
				m_showCancelAsButton = true;
			}
		}
		Element continueButton = ( Element ) Util.getChildNode( ocdbElement, CONTINUE_BUTTON_TAG );
		if ( continueButton != null )
		{
			if ( TRUE.equals( Util.getNodeDataValue( continueButton ) ) )
			{
				m_showContinueAsButton = true;
			}
		}
		String defaultButtonType = Util.getDataValueOf( ( Element ) ocdbElement, DEFAULT_BUTTON_TAG );
		// The ok suffix is tested first, so a value ending in ok always selects 36.
		if ( defaultButtonType.endsWith( OK_POSTFIX ) )
		{
			m_defaultButtonNumber = OK_VALUE;
		}
		else if ( defaultButtonType.endsWith( CANCEL_POSTFIX ) )
		{
			m_defaultButtonNumber = CANCEL_VALUE;
		}
		else if ( defaultButtonType.endsWith( DO_POSTFIX ) )
		{
			m_defaultButtonNumber = CONTINUE_VALUE;
		}
	}

	/**
	 * These private getters are read by mergeStandardCommandCollection on the other instance.
	 */
	private Integer[] getStandardCommands()
	{
		return m_standardCommands;
	}

	private String[] getContinueLabelArray()
	{
		return m_continueLabelArray;
	}

	private boolean getShowOKAsButton()
	{
		return m_showOKAsButton;
	}

	private boolean getShowCancelAsButton()
	{
		return m_showCancelAsButton;
	}

	private boolean getShowContinueAsButton()
	{
		return m_showContinueAsButton;
	}

	private Integer getDefaultButtonNumber()
	{
		return m_defaultButtonNumber;
	}

	/**
	 * The slots align by index because every array has the order list's size. This instance's
	 * slots win, and only its empty slots take the other's number. The flags are ORed, while the
	 * labels and default are copied only when unset here. For example, if slot 5 here is null and
	 * holds 20 in the other, it becomes 20.
	 */
	void mergeStandardCommandCollection( StandardCommandCollection a_collection )
	{
		Integer[] standardCommandCollectionToMerge = a_collection.getStandardCommands();
		for ( int i = 0; i < m_standardCommands.length; i++ )
		{
			if (
					( m_standardCommands[i] == null )
					&& ( standardCommandCollectionToMerge[i] != null )
			)
			{
				m_standardCommands[i] = standardCommandCollectionToMerge[i];
			}
		}
		if ( !m_showOKAsButton )
		{
			m_showOKAsButton = a_collection.getShowOKAsButton();
		}
		if ( !m_showCancelAsButton )
		{
			m_showCancelAsButton = a_collection.getShowCancelAsButton();
		}
		if ( !m_showContinueAsButton )
		{
			m_showContinueAsButton = a_collection.getShowContinueAsButton();
		}
		if ( m_continueLabelArray == null )
		{
			m_continueLabelArray = a_collection.getContinueLabelArray();
		}
		if ( m_defaultButtonNumber.equals( new Integer( 0 ) ) )
		{
			m_defaultButtonNumber = a_collection.getDefaultButtonNumber();
		}
	}

	/**
	 * Acts only while no default is set, and resolves the name through the current slots. A
	 * command not held therefore leaves the default at 0, and a later call can still set it.
	 */
	public void setDefaultButton( String a_standardCommandName )
	{
		if ( m_defaultButtonNumber.equals( new Integer( 0 ) ) )
		{
			m_defaultButtonNumber = getStandardCommandNumber( a_standardCommandName );
		}
	}
}
