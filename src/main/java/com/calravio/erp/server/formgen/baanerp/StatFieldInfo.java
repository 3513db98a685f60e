/*
 * Reads a static field definition from an XML DOM node and turns it into webtop edit controls.
 * readAllFieldInfo must run before any build method, because it fills the state they use: field
 * length, screen row and column, control type, checkbox true value and whether the field is shown
 * as overview or detail. Detail builders create positioned edits through addEdit, while overview
 * and zoom builders create unpositioned grid columns through addColumn. Both paths share
 * setEditProperties for input, browse, password and label settings, and the zoom variants then
 * force read-only, no-browse controls.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.ControlType;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;
import com.calravio.webtop.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class StatFieldInfo extends FieldInfo implements IFieldInfo
{
    //Constants for parsing the field definition
    private final static String ID_ATTR = "ID";
    private final static String FIELD_LENGTH_TAG = "FIELD_LENGTH";
    private final static String MULTI_OCCURENCE_TAG = "MULTI_OCCURENCE";
    private final static String YESNO_DOMAIN = "tcyesno";
	private static final String CHECKBOX = "checkbox";
	private static final String TYPE_ATTR = "TYPE";
	private static final String FIELD_LABELS_TAG = "FIELD_LABELS";
	
	/******************************************************************************************************************
	 * 
	 * 		Constructors
	 * 
	 ******************************************************************************************************************/
	StatFieldInfo(SessionDefinition a_sessDef)
	{
		super(a_sessDef);
	}

	//parsing methods
	@Override
  void readAllFieldInfo(Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException
	{
        // Precondition: no dynamic node may be passed; the message is produced only when contracts
        // are on and the node is non-null.
        Contract.require(!Contract.isOff() && a_fieldDynamicNode != null
            ? "No FieldDynamicNode should be passed to FieldInfo" : null);
        
		super.readAllFieldInfo(a_fieldNode);
		
        try
		{
			// A non-numeric FIELD_LENGTH raises NumberFormatException, which leaves m_fieldLength
			// at -1; getColumnSize later uses that value as the column width.
			m_fieldLength = Integer.parseInt(Util.getDataValueOf((Element)a_fieldNode, FIELD_LENGTH_TAG));
		} catch (NumberFormatException nfe)
		{
			m_fieldLength = -1;
		}

        // Must follow super.readAllFieldInfo, which supplies the domain info checked here, and
        // must precede setControlType, which reads the domain type; a no-data domain stops parsing
        // with FormParseException.
        checkDomainValidity();
        // Screen positions are parsed without a catch, so a non-numeric row or column propagates
        // NumberFormatException to the caller.
        setPosition((Element)a_fieldNode);
        setControlType((Element)a_fieldNode);
        
        //read checkbox-info
        if (isCheckbox())
        {
	        readCheckboxTrueValue((Element)a_fieldNode);
	        readCheckboxTypes();
    	}
        
		//judge inline/pointdown
		boolean isMultiOccurrence = Util.getERPEngineBoolean((Element)a_fieldNode, MULTI_OCCURENCE_TAG);
		// Multi-occurrence fields get the overview representation and all others the detail
		// representation; exactly one of the two is added per call.
		if (isMultiOccurrence)
			addRepresentation(Representation.OVERVIEW);
		else
			addRepresentation(Representation.DETAIL);
	}
	
	@Override
	public IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		// Display-mode read-only handling is skipped here when the form has overview fields, so on
		// such forms only the input mode from setEditProperties applies.
		WFEdit wfEdit = addEdit(a_wfControlFactory);	//creates and adds the edit to the form
		wfEdit.setBrowseMode(this.getWFBrowseMode());
		if (!getMyFormInfo().hasOverviewFields())
			setWFInputModeForSessionType(wfEdit);
		return wfEdit;
	}

	@Override
	public IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		WFEdit wfEdit = addEdit(a_wfControlFactory);
		// The position is recomputed from the form offset, replacing the one addEdit chose, which
		// for a static non-detail field was based on the first grid row.
		int formOffset = getMyFormInfo().getFormOffset();
			wfEdit.setPosition(getPosition(formOffset));
		wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
		wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
		return wfEdit;
	}

	@Override
	public IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		WFEdit wfEdit = addColumn(a_wfControlFactory);	//creates and adds the wfdatagridcolumn
		wfEdit.setBrowseMode(getWFBrowseMode());
		setWFInputModeForSessionType(wfEdit);
		return wfEdit;
	}

	@Override
	public IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		WFEdit wfEdit = addColumn(a_wfControlFactory);	//creates and adds the wfdatagridcolumn
		wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
		wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
		return wfEdit;
	}
	
 

	//*****************************************************************************
	//
	//       Protected methods
	//
	//*****************************************************************************

	@Override
  final WFEdit addEdit(IWFControlFactory a_wfControlFactory)
	{
		// Detail fields and non-static forms count rows from the form offset; static non-detail
		// fields count from the first grid row, which needs the form info to be a StaticFormInfo.
		int formOffset = 0;
		if (isDetailField() || !isStatic())
			formOffset = getMyFormInfo().getFormOffset();
		else
			formOffset = ((StaticFormInfo)getMyFormInfo()).getFirstGridRow();

		// The factory both creates the edit and adds it to its container, so each call adds one
		// more control.
		WFEdit wfEdit =  a_wfControlFactory.creaddWFEdit(
				getWFEditType(),
				getPosition(formOffset),
				getSize(),
				getMaxLength(),
				getWFDataSource());
		setEditProperties(wfEdit);

		wfEdit.setDisplayMode(getWFDisplayMode());

		wfEdit.setFieldAlignment(getWFFieldAlignmentForCommonEdit());

		wfEdit.setRightAligned(this.isRightAligned());

		return wfEdit;
	}

	@Override
  final WFEdit addColumn(IWFControlFactory a_wfControlFactory)
	{
		// Grid columns take no position, only a size, which comes from getColumnSize.
		WFEdit wfEdit = a_wfControlFactory.creaddWFEdit(
				getWFEditType(),
				getColumnSize(),
				getMaxLength(),
				getWFDataSource());
		setEditProperties(wfEdit);
		
		wfEdit.setDisplayMode(WFEdit.DisplayMode.VISIBLE);
		wfEdit.setFieldAlignment(getWFFieldAlignmentForColumn());
		return wfEdit;
	}

	private void setEditProperties(WFEdit a_wfEdit)
	{
		a_wfEdit.setInputMode(getWFInputMode());
		a_wfEdit.setBrowseMode(getWFBrowseMode());
		a_wfEdit.setPasswordType(getPasswordMode());
		
		// For a checkbox with a detail label, the width grows by the label length; for example,
		// display length 1 and label "Active" give a size of 7.
		if (this.isCheckbox())
		{
			String label = this.getDetailLabelForEdit();
			if (label != null)
			{
				a_wfEdit.setLabel(label, PositionType.BEFORE.toString());
				a_wfEdit.setSize(new WFSize(this.getDomainInfo().getDisplayLength()+label.length()));
			}
		}
	    // Runs after the checkbox branch, so in overview or zoom the overview label replaces any
	    // checkbox label set above.
	    if (inOverview() || inZoom())
    		a_wfEdit.setLabel(getOverviewLabel(),PositionType.BEFORE.toString());
   }

	/*****************************************************************************
	*
	*       Input mode handling for the session type
	* 
	*****************************************************************************/
	/** setWFInputModeForSessionType
	 * Baan can have a session in "Display Mode"; in that case the field's inputmode
	 * is set to WFEdit.InputMode.READ_ONLY.
	 * 
	 * For Corelli and Baan IV this is only done when the form has no
	 * "file.open" standard command.
	 * 
	 * @param a_wfEdit the WFEdit to be fiddled with
	 */
	@Override
	void setWFInputModeForSessionType(WFEdit a_wfEdit)
	{
		// Display sessions make the edit read-only, except on Corelli or Baan IV when the form has
		// a "file.open" standard command; other session types leave the input mode unchanged.
		if (SessionType.DISPLAY.equals(this.getSessionType()))
		{
			if (this.isCorelliOrBaanIV())
			{
				//If no command, the edit is to be disabled.
				if (!getMyFormInfo().getStandardCommandCollection().hasStandardCommand("file.open"))
					a_wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
			} else
				a_wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
		}
	}

	/*****************************************************************************
	 *
	 *       Member methods
	 *
	 *****************************************************************************/
	@Override
	final void setControlType(Element a_fieldElement)
	{
		/*
		 a field is shown as checkbox when the DATA of its FIELD_LABELS element
		 has TYPE="checkbox"; e.g.:
		 -----------------------
		 <FIELD_LABELS>
		 <DATA ID="1" LANGUAGE="ENG" TYPE="checkbox"/>
		 </FIELD_LABELS>
		 -----------------------
		 enumerated and set domains become listboxes, all others editboxes.
		 */
		String dataType = Util.getAttrValueOf(a_fieldElement, FIELD_LABELS_TAG, TYPE_ATTR);
		// The checkbox check comes first, so a checkbox-labelled field on an enumerated or set
		// domain still becomes a checkbox rather than a listbox.
		if (CHECKBOX.equals(dataType))
		{
			setControlType(ControlType.CHECKBOX);
		} else if (DomainType.DT_ENUMERATED.equals(this.getDomainInfo()._domainType) || DomainType.DT_SET.equals(this.getDomainInfo()._domainType))
			setControlType(ControlType.LISTBOX);
		else
			setControlType(ControlType.EDITBOX);
	}
	
	@Override
  final void readCheckboxTrueValue(Element a_fieldElement)
	{
		// An empty or absent ID leaves the checkbox true value unchanged; a non-numeric ID throws
		// NumberFormatException.
		String trueValue=Util.getAttrValueOf(a_fieldElement, FIELD_LABELS_TAG, ID_ATTR);
		if (StringUtil.notEmpty(trueValue))
	        setCheckboxTrueValue(Integer.parseInt(trueValue));
	}
  
	private void setPosition(Element a_fieldElement)
	{
		m_field_column = Integer.parseInt(Util.getDataValueOf(a_fieldElement, "COLUMN_SCREEN_POSITION"));
		m_field_row = Integer.parseInt(Util.getDataValueOf(a_fieldElement, "ROW_SCREEN_POSITION"));
	}

	final int getPositionColumn()
	{
		return m_field_column;
	}
	final int getPositionRow()
	{
		return m_field_row;
	}
	final int getPositionRightColumn()
	{
		// The right edge is the left column plus the domain display length; for example, column 20
		// with display length 8 gives 28.
		return this.m_field_column + super.getDomainInfo().getDisplayLength();
	}
	final WFPosition getPosition(int a_formOffset)
	{
		// Only the row is shifted by the offset; for example, row 12 with offset 2 gives row 10,
		// and the column is kept.
		return new WFPosition(getPositionRow()-a_formOffset, getPositionColumn());
	}

	private void checkDomainValidity() throws FormParseException
	{
		if (DomainType.DT_NODATA.equals(this.getDomainInfo()._domainType) )
			throw new FormParseException("No domain specified for field \"" + this.getName() + "\". Please adjust session.");
	}

	boolean isRightAligned()
	{
		return m_isright_aligned;
	}
	void setRightAligned(boolean rightAligned)
	{
		this.m_isright_aligned = rightAligned;
	}

	final WFSize getColumnSize()
	{
		String domainName = getDomainInfo().getDomainName();
		// For Baan IV yes/no domains the width is the display length but at least 4, so a display
		// length of 3 gives width 4; all other fields use the parsed field length with the
		// inherited height.
		if (this.isBaanIV() && domainName != null && YESNO_DOMAIN.equals(domainName))
		{
			final int width = Math.max(getDomainInfo().getDisplayLength(), 4);
			return new WFSize(width);
		}
		return new WFSize(m_fieldLength, super.getSize().getHeight());
	}

	/*****************************************************************************
	 *
	 *       Member attributes
	 *
	 *****************************************************************************/
	private int m_field_column;
	private int m_field_row;


	private boolean m_isright_aligned;
	/**
	 * Holds -1 when FIELD_LENGTH could not be parsed.
	 */
	private int m_fieldLength;
}
