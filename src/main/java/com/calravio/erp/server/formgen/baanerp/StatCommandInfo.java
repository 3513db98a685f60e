/*
 * Reads a stat command's XML node and adds an optional button placement and a record number to
 * what CommandInfo reads. It also builds that command as a form button inside a group.
 * readOneCommandInfo fills the button fields only when a BIND_TYPE/BUTTON path exists, and
 * buildFieldCommandUnder and the position and size getters then parse those strings, shifting the
 * row by the caller's form offset.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.WFCommand;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;
import com.calravio.webtop.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class StatCommandInfo extends CommandInfo
{
	private static final String HEIGHT_TAG = "HEIGHT";
	private static final String LENGTH_OF_SPECIAL_TAG = "LENGTH_OF_SPECIAL";
	private static final String COLUMN_SCREEN_POSITION_TAG = "COLUMN_SCREEN_POSITION";
	private static final String ROW_SCREEN_POSITION_TAG = "ROW_SCREEN_POSITION";
	private static final String BIND_TYPE_TAG = "BIND_TYPE";
	private static final String BUTTON_TAG = "BUTTON";
	/**
	 * Path descended from the command node to reach the button element.
	 */
	private static final String BIND_TYPE_BUTTON_PATH[] = new String[]{ BIND_TYPE_TAG, BUTTON_TAG };

	/**
	 * Raw strings taken from the XML; the row stays null without a button node, and
	 * buildFieldCommandUnder relies on that to skip the button.
	 */
	private String m_buttonRow = null;
	private String m_buttonColumn = null;
	private String m_buttonSize = null;
	private String m_buttonHeigth = null;

	private boolean m_showAsButton = false;

	StatCommandInfo( SessionDefinition a_sessDef )
	{
		super( a_sessDef );
	}

	@Override
	final void readOneCommandInfo( Node a_commandNode )
	{
		super.readOneCommandInfo( a_commandNode );

		// The bind type and button fields are set only when this path exists; otherwise they keep
		// their earlier values.
		Node buttonNode = Util.descendTag( a_commandNode, BIND_TYPE_BUTTON_PATH );
		if ( buttonNode != null )
		{
			String bindType = Util.getDataValueOf( ( Element ) a_commandNode, BIND_TYPE_TAG );
			setBindType( ( BindType ) BindType.info.baanValue( bindType ) );
			m_buttonRow = Util.getDataValueOf( ( Element ) buttonNode, ROW_SCREEN_POSITION_TAG );
			m_buttonColumn =
				Util.getDataValueOf( ( Element ) buttonNode, COLUMN_SCREEN_POSITION_TAG );
			m_buttonSize =
				Util.getDataValueOf( ( Element ) buttonNode, LENGTH_OF_SPECIAL_TAG );
			m_buttonHeigth =
				Util.getDataValueOf( ( Element ) buttonNode, HEIGHT_TAG );
			// The message is non-null only when contracts are on and the field came back null.
			Contract.ensure( !Contract.isOff() && m_buttonRow == null ? "button row should have been set"
					: null );
			Contract.ensure( !Contract.isOff() && m_buttonColumn == null ? "button column should have been set"
					: null );
			Contract.ensure( !Contract.isOff() && m_buttonSize == null ? "button size should have been set"
					: null );
			Contract.ensure( !Contract.isOff() && m_buttonHeigth == null ? "button height should have been set"
					: null );
		}
		// Read for every command; a missing or non-numeric RECORD attribute makes parseInt throw
		// NumberFormatException.
		setRecordnumber( Integer.parseInt( ( ( Element ) a_commandNode ).getAttribute("RECORD").trim() ));
	}

	@Override
	final void buildFieldCommandUnder( WFGroup a_wfGroup, int a_formOffset, String a_bindObject )
	{
		if ( m_buttonRow != null )
		{
			// The command id is "form:" followed by the call object, and the position comes from
			// getPosition with the same offset.
			WFCommand wfCommand =
					a_wfGroup.creaddWFCommand( new String[] { getShortLabel() },
							"form:" + getCallObject(), a_bindObject,
							getPosition( a_formOffset ) );
			wfCommand.setSize( getButtonSize() );
		}
	}

	@Override
	final boolean showAsButtonConditional()
	{
		// In isBaanIV() sessions only the flag from setShowAsButton counts. Otherwise a zoom shows
		// a button for the PRINT bind type or when showAsButton() holds, and a detail shows one
		// only when showAsButton() holds.
		if ( getSessDefReference().isBaanIV() )
		{
			return m_showAsButton;
		}

		return inZoom() && ( BindType.PRINT.equals( getBindType() ) || showAsButton() )
		|| inDetail() && showAsButton();
	}

	public void setShowAsButton(boolean showAsButton)
	{
		m_showAsButton = showAsButton;
	}

	final String getButtonPosition()
	{
		Contract.require( !Contract.isOff() && m_buttonRow == null ? "button row should have been set"
				: null );
		Contract.require( !Contract.isOff() && m_buttonColumn == null ? "button column should have been set"
				: null );
		return m_buttonRow + "," + m_buttonColumn;
	}

	final WFSize getButtonSize()
	{
		Contract.require( !Contract.isOff() && m_buttonSize == null ? "button size should have been set"
				: null );
		return new WFSize( Integer.parseInt( m_buttonSize ) );
	}

	final String getButtonHeigth()
	{
		Contract.require( !Contract.isOff() && m_buttonHeigth == null ? "button heigth should have been set"
				: null );
		return m_buttonHeigth;
	}

	final String getPositionInfo( int a_formOffset )
	{
		Contract.require( !Contract.isOff() && m_buttonRow == null ? "button row should have been set"
				: null );
		Contract.require( !Contract.isOff() && m_buttonColumn == null ? "button column should have been set"
				: null );
		// For example, row "12", column "5" and offset 2 give "10,5".
		return ( String.valueOf( Integer.parseInt( m_buttonRow ) - a_formOffset ) + ","
				+ m_buttonColumn );
	}

	final WFPosition getPosition( int a_formOffset )
	{
		int row = Integer.parseInt( m_buttonRow ) - a_formOffset;
		int column = Integer.parseInt( m_buttonColumn );
		return new WFPosition( row, column );
	}

	@Override
	final boolean showCommandOnMenubarOfDetails()
	{
		return false;
	}

	@Override
	boolean validForCurrentRepresentation()
	{
		return true;
	}

	@Override
	boolean validForCurrentBindType()
	{
		BindType bindType = getBindType();
		// Any other bind type, including null, makes the command invalid.
		return BindType.PRINT.equals( bindType )
				|| BindType.FORM.equals( bindType )
				|| BindType.GROUP.equals( bindType )
				|| BindType.PRINT_GROUP.equals( bindType );
	}

	final int getButtonRow()
	{
		// Returns -1 for a null or empty row, so callers can detect a missing button without
		// parsing.
		if ( !StringUtil.isEmpty(m_buttonRow) )
		{
			return Integer.parseInt( m_buttonRow );
		}
		else
		{
			return -1;
		}
	}

	final int getButtonColumn()
	{
		if ( !StringUtil.isEmpty(m_buttonColumn) )

		{
			return Integer.parseInt( m_buttonColumn );
		}
		else
		{
			return -1;
		}
	}

}
