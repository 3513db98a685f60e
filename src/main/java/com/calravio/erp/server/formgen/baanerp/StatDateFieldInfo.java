package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.AMPMFormatType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.ArrayList;
import java.util.List;

class StatDateFieldInfo extends StatFieldInfo implements IFieldInfo
{	
	/******************************************************************************************************************
	 * 
	 * 		Constructors
	 * 
	 ******************************************************************************************************************/
	
	StatDateFieldInfo(SessionDefinition a_sessDef)
	{
		super(a_sessDef);
	}
	
    //buildXXXField 
	/** buildOneDetailField
	 * Method to construct/add Date WFEdits to a container.
	 * 
	 * If date is UTC, creates the date and time WFEdits of this field,
	 * the time edit placed after the date edit.
	 * 
	 * If date is not UTC, only one date WFEdit is created.
	 * 
	 * @param a_wfControlFactory the parent container 
	 * @return the last created WFEdit, or the passed in container if none was created
	 * @throws FormParseException if the field has no domain information
	 */
	@Override
	public final IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		// A UTC field can give a date edit, a time edit or both, depending on which parts the
		// domain displays; a plain date field gives exactly one date edit.
		if (isUTC())
		{
			List<WFEdit> dateTimeEdits = buildDateTimeEdits(a_wfControlFactory);

			if (dateTimeEdits != null)
			{
				WFPosition position = getPosition(getMyFormInfo().getFormOffset());
				final int size = dateTimeEdits.size();
				for (int i = 0; i < size; i++)
				{
					WFEdit dateTimeEdit = dateTimeEdits.get(i);
					dateTimeEdit.setBrowseMode(getWFBrowseMode());
					dateTimeEdit.setPosition(position);
					// Each later edit starts where the previous one ends, so a date edit followed
					// by a time edit sit side by side on the same row.
					position = reposition(position);
					// Only the first edit keeps its label, so a date and time pair shows one label
					// and not two.
					if (i > 0)
					{
						// only the first edit keeps its label
						dateTimeEdit.resetLabel();
					}

					// overiviewfields don't need their input chars set
					// because they will be set in the buildOneOveriewField mehtod
					if (!getMyFormInfo().hasOverviewFields())
						setWFInputModeForSessionType(dateTimeEdit);
					lastWFControlFactory = dateTimeEdit;
				}
			}
		} else if (isDate())
		{
			WFEdit wfEdit = buildDateEdit(a_wfControlFactory);
			wfEdit.setBrowseMode(getWFBrowseMode());
			if (!getMyFormInfo().hasOverviewFields())
				setWFInputModeForSessionType(wfEdit);
			lastWFControlFactory = wfEdit;
		} else
		{
			// The field is neither UTC nor a plain date, so either the domain has no data, which
			// is a parse error, or the domain type is one this class does not handle.
			if (domainNoData())
				throw new FormParseException("No domain information found for field " + this.getName());
			else
				Contract.unreachable("Unspecified Date type: " + this.getDomainInfo()._domainType);
		}
		// If no part is displayed, the list is empty and the passed-in factory is returned
		// unchanged.
		return lastWFControlFactory;
	}

	@Override
	public final IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory) throws FormParseException 
	{		 
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (isUTC())
		{
			// Grid columns have no screen position, so unlike the detail build nothing is
			// repositioned here.
			List<WFEdit> dateTimeEdits = buildDateTimeColumns(a_wfControlFactory);

			if (dateTimeEdits != null)
			{
				final int size = dateTimeEdits.size();
				for (int i = 0; i < size; i++)
				{
					WFEdit dateTimeEdit = dateTimeEdits.get(i);
					dateTimeEdit.setBrowseMode(getWFBrowseMode());
					if (i > 0)
					{
						// only the first edit keeps its label
						dateTimeEdit.resetLabel();
					}
					// The overview build always applies the session-type input mode, because
					// detail builds skip it whenever overview fields exist.
					setWFInputModeForSessionType(dateTimeEdit);
					lastWFControlFactory = dateTimeEdit;
				}
			}
		} else if (isDate())
		{
			WFEdit wfEdit = buildDateColumn(a_wfControlFactory);
			wfEdit.setBrowseMode(getWFBrowseMode());
			setWFInputModeForSessionType(wfEdit);
			lastWFControlFactory = wfEdit;
		} else
		{
			if (domainNoData())
				throw new FormParseException("No domain information found for field " + this.getName());
			else
				Contract.unreachable("Unspecified Date type");
		}

		return lastWFControlFactory;
	}

	@Override
	public final IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (isUTC())
		{
			List<WFEdit> dateTimeEdits = buildDateTimeEdits(a_wfControlFactory);

			if (dateTimeEdits != null)
			{
				final int size = dateTimeEdits.size();
				WFPosition position = getPosition(getMyFormInfo().getFormOffset());
				for (int i = 0; i < size; i++)
				{
					WFEdit dateTimeEdit = dateTimeEdits.get(i);
					dateTimeEdit.setPosition(position);
					// Zoom detail edits are always read-only and non-browsable, whatever the
					// session type.
					dateTimeEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
					dateTimeEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
					position = reposition(position);
					if (i > 0)
					{
						// only the first edit keeps its label
						dateTimeEdit.resetLabel();
					}
					lastWFControlFactory = dateTimeEdit;
				}
			}
		} else if (isDate())
		{
			WFEdit wfEdit = buildDateEdit(a_wfControlFactory);
			wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
			wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
			lastWFControlFactory = wfEdit;
		} else
		{
			// This checks the domain type directly; the other build methods call domainNoData()
			// for the same test.
			if (DomainType.DT_NODATA.equals(this.getDomainInfo()._domainType))
				throw new FormParseException("No domain information found for field " + this.getName());
			else
				Contract.unreachable("Unspecified Date type");
		}
		return lastWFControlFactory;
	}

	@Override
	public final IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory) throws FormParseException
	{
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (isUTC())
		{
			List<WFEdit> dateTimeEdits = buildDateTimeColumns(a_wfControlFactory);

			if (dateTimeEdits != null)
			{
				final int size = dateTimeEdits.size();
				for (int i = 0; i < size; i++)
				{
					WFEdit dateTimeEdit = dateTimeEdits.get(i);
					dateTimeEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
					dateTimeEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
					if (i > 0)
					{
						// only the first edit keeps its label
						dateTimeEdit.resetLabel();
					}
					lastWFControlFactory = dateTimeEdit;
				}
			}
		} else if (isDate())
		{
			WFEdit wfEdit = buildDateColumn(a_wfControlFactory);
			wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
			wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
			lastWFControlFactory = wfEdit;
		} else
		{
			if (domainNoData())
				throw new FormParseException("No domain information found for field " + this.getName());
			else
				Contract.unreachable("Unspecified Date type");
		}
		return lastWFControlFactory;
	}

	/*****************************************************************************
	*
	*       Private methods
	*
	*****************************************************************************/

	private WFPosition reposition(WFPosition a_position)
	{
		// The next column is this column plus the width of the part just placed: the date length
		// when the order is date then time, otherwise the time length. For example, a column of 10
		// with a date length of 8 gives 18.
		final int row = a_position.getRow();
		int column = a_position.getColumn();
		if (this.getDomainInfo().orderIsDateTime())
			column += this.getDomainInfo().getDateLength();
		else
			column += this.getDomainInfo().getTimeLength();
		return new WFPosition(row, column);
	}
	
	/** Method giving all time/date editboxes to be created by this Date Field.
	 *	Order is important!!
	*	It is DateEdit followed by TimeEdit !!!
	*
	*	Parts that are not displayed are left out of the list.
	*/
	private List<WFEdit> buildDateTimeEdits(IWFControlFactory a_wfControlFactory)
	{
		// The capacity of 2 matches the at most one date and one time part; the date goes first,
		// so callers that keep only the first label keep the date's label.
		List<WFEdit> dateTimeVector = new ArrayList<WFEdit>(2);
		addToDateTimeVector(dateTimeVector, buildDateEdit(a_wfControlFactory));
		addToDateTimeVector(dateTimeVector, buildTimeEdit(a_wfControlFactory));
		return dateTimeVector;
	}
	
	/** Method giving all time/date columns to be created by this Date Field.
	*	Order is important!!
	*	It is DateColumn followed by TimeColumn !!!
	*
	*	Parts that are not displayed are left out of the list.
	*/
	private List<WFEdit> buildDateTimeColumns(IWFControlFactory a_wfControlFactory)
	{
		List<WFEdit> dateTimeVector = new ArrayList<WFEdit>(2);
		addToDateTimeVector(dateTimeVector, buildDateColumn(a_wfControlFactory));
		addToDateTimeVector(dateTimeVector, buildTimeColumn(a_wfControlFactory));
		return dateTimeVector;
	}
	
	private void addToDateTimeVector(List<WFEdit> a_dateTimeVector, WFEdit a_wfEdit)
	{
		// Null parts, which are not displayed, are skipped, and the list never grows past two
		// entries.
		if (a_wfEdit != null && a_dateTimeVector.size() < 2)
			a_dateTimeVector.add(a_wfEdit);
	}

	/** Method giving the date editbox to be shown by this Date Field. Could be null.
	*/
	private WFEdit buildDateEdit(IWFControlFactory a_wfControlFactory)
	{
		WFEdit wfEdit = null;
		if (this.getDomainInfo().hasDateDisplay())
		{
			// The source id must be set before addEdit, because addEdit reads the data source
			// through getSourceId().
			setSourceIdForDate();
			wfEdit = this.addEdit(a_wfControlFactory);	//creates and adds the edit to the form
			setDateProperties(wfEdit);
		}
		return wfEdit;
	}
	/** Method giving the date editbox to be shown by this Date Field. Could be null.
	*/
	private WFEdit buildDateColumn(IWFControlFactory a_wfControlFactory)
	{
		WFEdit wfEditColumn = null;
		if (this.getDomainInfo().hasDateDisplay())
		{
			setSourceIdForDate();
			wfEditColumn = this.addColumn(a_wfControlFactory);	//creates and adds the wfdatagridcolumn to the form
			setDateProperties(wfEditColumn);
		}
		return wfEditColumn;
	}

	private void setDateProperties(WFEdit a_wfEdit)
	{
		// The size and maximum length both come from the date length, so the box is exactly as
		// wide as the date it can hold.
		a_wfEdit.setSize(new WFSize(this.getDomainInfo().getDateLength()));
		a_wfEdit.setMaxLength(this.getDomainInfo().getDateLength());
		a_wfEdit.setType(WFEdit.Type.DATEBOX);
	}

	/** Method giving the time editbox to be shown by this Date Field. Could be null.	
	*/
	private WFEdit buildTimeEdit(IWFControlFactory a_wfControlFactory)
	{
		WFEdit wfEdit = null;
		if (this.getDomainInfo().hasTimeDisplay())
		{
			setSourceIdForTime();
			wfEdit = this.addEdit(a_wfControlFactory);	//creates and adds the edit to the form
			setTimeProperties(wfEdit);
		}
		return wfEdit;
	}
	/** Method giving the time editbox to be shown by this Date Field. Could be null.	
	*/
	private WFEdit buildTimeColumn(IWFControlFactory a_wfControlFactory)
	{
		WFEdit wfEdit = null;
		if (this.getDomainInfo().hasTimeDisplay())
		{
			setSourceIdForTime();
			wfEdit = this.addColumn(a_wfControlFactory);	//creates and adds the wfdatagridcolumn to the form
			setTimeProperties(wfEdit);
		}
		return wfEdit;
	}

	private void setTimeProperties(WFEdit a_wfEdit)
	{
		BaanDomainInfo domainType = getDomainInfo();
		a_wfEdit.setSize(new WFSize(domainType.getTimeLength()));
		a_wfEdit.setMaxLength(domainType.getTimeLength());
		// A clock type is set only when the domain uses an AM/PM format; its name is looked up
		// through the clock type's value table.
		if (AMPMFormatType.NO != domainType.getAMPMFormat())
			a_wfEdit.setClock((WFEdit.WFClockType)WFEdit.WFClockType.info.value(domainType.getAMPMFormat().toString().toLowerCase()));
		a_wfEdit.setLongTimeFormat(domainType.hasLongTimeFormat());
		// Corelli and Baan IV time edits keep their default type instead of TIMEBOX.
		if (!this.isCorelliOrBaanIV())
			a_wfEdit.setType(WFEdit.Type.TIMEBOX);
	}

	private void setSourceIdForDate()
	{
		// m_sourceId is overwritten on every build, so the date and time parts each get their own
		// id just before their control is created.
		m_sourceId = super.getSourceId();
		//add an extension to the sourceid if needed
		if (isUTC() && isCorelliOrBaanIV())
			m_sourceId = Util.addExtentionToSourceId(m_sourceId, ".date");
	}

	private void setSourceIdForTime()
	{
		// A time part gets the ".time" suffix on Corelli and Baan IV, or when the domain holds
		// both a date and a time. This keeps its id apart from the date part's id.
		m_sourceId = super.getSourceId();
		//add an extension to the sourceid if needed
		if (isUTC() && ((isCorelliOrBaanIV() || this.getDomainInfo().bothDateAndTime())))
			m_sourceId = Util.addExtentionToSourceId(m_sourceId, ".time");
	}

	/*****************************************************************************
	*
	*       package methods
	*
	*****************************************************************************/

	@Override
	final String getSourceId()
	{
		// The source id must have been set by setSourceIdForDate or setSourceIdForTime before it
		// is read; this contract only fires when contracts are switched on.
		Contract.require(!Contract.isOff() && m_sourceId == null ? "SourceId should be set" : null);
		return m_sourceId;
	}
	
	
    /*****************************************************************************
    *
    *       Member Fields
    *
    *****************************************************************************/
    private String m_sourceId;
}
