/*
 * Builds WebTop controls for a date or UTC date/time field in four layouts: detail edits,
 * read-only detail edits inside a zoom, grid columns for the overview, and read-only grid columns
 * for a zoom. A plain date yields one control, while a UTC value yields a date part, a time part
 * or both, ordered by the domain's orderIsDateTime. The field m_sourceId is shared state that is
 * overwritten immediately before each addEdit or addColumn call, and getSourceId returns whatever
 * was set last. Each build method returns the last control it created so that the caller can
 * continue from it.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.AMPMFormatType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Vector;

class DynDateFieldInfo extends DynFieldInfo implements IFieldInfo {
	
	private static final String EMPTY_STRING					= "";
	
	/**
	 * Source id for the control being built; it is null until a build step or getSourceId sets it.
	 */
	private String m_sourceId;

	DynDateFieldInfo(SessionDefinition a_sessDef) {
		super(a_sessDef);
	}

	/**
	 * Label-only fields get a single label; otherwise the edit or edits are built and labelled, a
	 * field command is appended, and the first edit is stored in WFMap for this field.
	 */
	@Override
	final public IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (matchesRepresentation()) {
			if (isLabelOnly()) {
				String label = EMPTY_STRING;
				// A field with a child field that lacks its own label shows the edit-style label
				// here.
				if (hasChildFieldWithoutLabel()) {
					label = getDetailLabelForEdit();
				} else {
					label = (getDetailLabel() == null) ? EMPTY_STRING : getDetailLabel();
				}
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			} else {	// not label only
				WFEdit firstWFEdit = null;
				WFEdit secondWFEdit = null;
				if (isUTC()) {
					firstWFEdit = buildFirstDateTimeElement(a_wfControlFactory);
					if (firstWFEdit != null) {
						firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());
						lastWFControlFactory = firstWFEdit;
					}
					// With both parts, the second is built using the first edit as its factory,
					// made dependent on that edit and on this field's serial number, and left
					// unlabelled so that only the first part carries the label.
					if (getDomainInfo().bothDateAndTime()) {
						firstWFEdit.setChildFieldBehind(true);
						secondWFEdit = buildSecondDateTimeElement(firstWFEdit);
						if (secondWFEdit != null) {
							secondWFEdit.setLabel(null, getLabelPosition().toString());
							secondWFEdit.setParentDependency(getSerialNumber());
							secondWFEdit.setDependsOn(firstWFEdit);
							lastWFControlFactory = secondWFEdit;
						}
					}
				} else if (isDate()) {
					firstWFEdit = addDateBlockForField(a_wfControlFactory);
					firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());
					lastWFControlFactory = firstWFEdit;
				} else {
					Contract.unreachable("Unspecified Date type");
				}
				// The field command follows the last edit built, so it comes after the second part
				// when both parts exist.
				if (secondWFEdit != null) {
					IWFControlFactory fieldCommand = addFieldCommand(secondWFEdit);
					if (fieldCommand != null) {
						lastWFControlFactory = fieldCommand;
					}
				} else if (firstWFEdit != null) {
					IWFControlFactory fieldCommand = addFieldCommand(firstWFEdit);
					if (fieldCommand != null) {
						lastWFControlFactory = fieldCommand;
					}
				}
				if (firstWFEdit != null) {
					// Only the first edit is stored in WFMap for this field, even when a second
					// part exists.
					WFMap.getInstance().put(this, firstWFEdit);
				}
			}	// end not label only
		}
		return lastWFControlFactory;
	}

	/**
	 * Same structure as buildOneDetailField, but every edit is read-only with browsing off, no
	 * field command is added, and the second part's label is reset rather than set to null.
	 */
	@Override
	final public IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (matchesRepresentation()) {
			if (isLabelOnly()) {
				String label = EMPTY_STRING;
				if (hasChildFieldWithoutLabel()) {
					label = getDetailLabelForEdit();
				} else {
					label = (getDetailLabel() == null) ? EMPTY_STRING : getDetailLabel();
				}
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			} else {	// not label only
				WFEdit firstWFEdit = null;
				WFEdit secondWFEdit = null;
				if (isUTC()) {
					firstWFEdit = buildFirstDateTimeElement(a_wfControlFactory);
					if (firstWFEdit != null) {
						firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());
						firstWFEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
						firstWFEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
						lastWFControlFactory = firstWFEdit;
					}
					if (getDomainInfo().bothDateAndTime()) {
						firstWFEdit.setChildFieldBehind(true);
						secondWFEdit = buildSecondDateTimeElement(firstWFEdit);
						if (secondWFEdit != null) {
							secondWFEdit.resetLabel();
							secondWFEdit.setParentDependency(getSerialNumber());
							secondWFEdit.setDependsOn(firstWFEdit);
							secondWFEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
							secondWFEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
							lastWFControlFactory = secondWFEdit;
						}
					}
				} else if (isDate()) {
					firstWFEdit = addDateBlockForField(a_wfControlFactory);
					firstWFEdit.setLabel(getDetailLabelForEdit(), getLabelPosition().toString());
					firstWFEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
					firstWFEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
					lastWFControlFactory = firstWFEdit;
				} else {
					Contract.unreachable("Unspecified Date type");
				}
				if (firstWFEdit != null) {
					WFMap.getInstance().put(this, firstWFEdit);
				}
			}	// end not label only
		}
		return lastWFControlFactory;
	}

	
	/**
	 * Grid layout: each part becomes its own column, and all columns are built from the same
	 * a_wfControlFactory rather than chained one from another.
	 */
	@Override
	final public IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
		if (matchesRepresentation()) {
			if (isLabelOnly()) {
				String label = (getDetailLabel() == null) ? EMPTY_STRING : getDetailLabel();
				lastWFControlFactory = addLabel(label, a_wfControlFactory);
			}
			else { // not label only
				if (isUTC()) {
					Vector dateTimeEdits = buildDateTimeFieldsForGrid(a_wfControlFactory);
					if (dateTimeEdits != null) {
						WFEdit dateTimeEdit = null;
						int size = dateTimeEdits.size();
		
						for (int i = 0; i < size; i++) {
							dateTimeEdit = (WFEdit)dateTimeEdits.elementAt(i);
							// Every column first gets the overview label, and columns after the
							// first then have it reset, so only the leading column shows the
							// heading.
							dateTimeEdit.setLabel(getOverviewLabel(),getLabelPosition().toString());
							if (i > 0)
								dateTimeEdit.resetLabel();
							addHiddenForColumnsInView(dateTimeEdit);
							setWFInputModeForSessionType(dateTimeEdit);
							lastWFControlFactory = dateTimeEdit;
						}	// end for
					}	// end if (dateTimeEdits is not null)
				}
				else if (isDate()) {
					WFEdit wfEdit = addDateBlockForColumn(a_wfControlFactory);
					wfEdit.setLabel(getOverviewLabel(),getLabelPosition().toString());
					addHiddenForColumnsInView(wfEdit);
					setWFInputModeForSessionType(wfEdit);
					lastWFControlFactory = wfEdit;
				}
				else {
					Contract.unreachable("Unspecified Date type");
				}

			}	// end not label only
		}
		return lastWFControlFactory;
	}

	/**
	 * Read-only, no-browse version of buildOneOverviewField; unlike that method, it does not apply
	 * a session-type input mode.
	 */
	@Override
	final public IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory) {
		IWFControlFactory lastWFControlFactory = a_wfControlFactory;
			if (matchesRepresentation()) {
				if (isLabelOnly()) {
					String label = (getDetailLabel() == null) ? EMPTY_STRING : getDetailLabel();
					lastWFControlFactory = addLabel(label, a_wfControlFactory);
				} else {	// not label only
					if (isUTC()) {
						Vector dateTimeEdits = buildDateTimeFieldsForGrid(a_wfControlFactory);
						if (dateTimeEdits != null) {
							WFEdit dateTimeEdit = null;
							int size = dateTimeEdits.size();
							for (int i = 0; i < size; i++) {
								dateTimeEdit = (WFEdit)dateTimeEdits.elementAt(i);
								dateTimeEdit.setLabel(getOverviewLabel(),getLabelPosition().toString());
								dateTimeEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
								dateTimeEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
								if (i > 0)
									dateTimeEdit.resetLabel();
								addHiddenForColumnsInView(dateTimeEdit);
								lastWFControlFactory = dateTimeEdit;
							}
						}
					} else if (isDate()) {
						WFEdit wfEdit = addDateBlockForColumn(a_wfControlFactory);
						wfEdit.setLabel(getOverviewLabel(),getLabelPosition().toString());
						wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
						wfEdit.setBrowseMode(WFEdit.BrowseMode.NOBROWSE);
						addHiddenForColumnsInView(wfEdit);
						lastWFControlFactory = wfEdit;
					} else {
						Contract.unreachable("Unspecified Date type");
					}
				}	// end not label only
			}

		return lastWFControlFactory;
	}

	/**
	 * Builds the date column before the time column whatever the display order, then places them
	 * in the vector by orderIsDateTime. It returns null when neither part is displayed, so callers
	 * add nothing. Because of this build order, m_sourceId ends on the time value whenever a time
	 * part exists.
	 */
	private Vector buildDateTimeFieldsForGrid(IWFControlFactory a_wfControlFactory) {
		Vector vector = null;

		WFEdit wfDateEdit = buildDateColumn(a_wfControlFactory);
		WFEdit wfTimeEdit = buildTimeColumn(a_wfControlFactory);

		if ((wfDateEdit != null) || (wfTimeEdit != null)) {
			vector = new Vector(2);
			if (getDomainInfo().orderIsDateTime()) {
				if (wfDateEdit != null)
					vector.addElement(wfDateEdit);
				if (wfTimeEdit != null)
					vector.addElement(wfTimeEdit);
			} else {
				if (wfTimeEdit != null)
					vector.addElement(wfTimeEdit);
				if (wfDateEdit != null)
					vector.addElement(wfDateEdit);
			}
		} 

		return vector;
	}

	/**
	 * A plain date uses the field name as its source id, not the inherited source id used for UTC
	 * parts.
	 */
	private WFEdit addDateBlockForField(IWFControlFactory a_wfControlFactory) {
		m_sourceId = this.getName();
		WFEdit wfEdit = addEdit(a_wfControlFactory);
		addDateProperties(wfEdit);
		return wfEdit;	
	}

	private WFEdit addDateBlockForColumn(IWFControlFactory a_wfControlFactory) {
		m_sourceId = this.getName();
		WFEdit wfEdit = addColumn(a_wfControlFactory);
		addDateProperties(wfEdit);
		return wfEdit;	
	}

	private WFEdit buildDateField(IWFControlFactory a_wfControlFactory) {
		WFEdit wfEdit = null;
		if (getDomainInfo().hasDateDisplay()) {
			setSourceIdForDate();
			wfEdit = addEdit(a_wfControlFactory);
			addDateProperties(wfEdit);
		}
		return wfEdit;	
	}

	private WFEdit buildDateColumn(IWFControlFactory a_wfControlFactory) {
		WFEdit wfEdit = null;
		if (getDomainInfo().hasDateDisplay()) {
			setSourceIdForDate();
			wfEdit = addColumn(a_wfControlFactory);
			addDateProperties(wfEdit);
		}
		return wfEdit;	
	}

	/**
	 * Size and maximum length both come from the domain's date length.
	 */
	private void addDateProperties(WFEdit a_wfEdit) {
		a_wfEdit.setType(WFEdit.Type.DATEBOX);
		a_wfEdit.setSize(new WFSize(getDomainInfo().getDateLength()));
		a_wfEdit.setMaxLength(getDomainInfo().getDateLength());
	}

	private WFEdit buildTimeField(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
		if (getDomainInfo().hasTimeDisplay()) {
			setSourceIdForTime();
			result = addEdit(a_wfControlFactory);
			addTimeProperties(result);
		}
		return result;	
	}

	private WFEdit buildTimeColumn(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
		if (getDomainInfo().hasTimeDisplay()) {
			setSourceIdForTime();
			result = addColumn(a_wfControlFactory);
			addTimeProperties(result);
		}
		return result;	
	}

	/**
	 * Only the TIMEBOX type depends on the backend check; size, maximum length, clock and
	 * long-time format are set for every time control.
	 */
	private void addTimeProperties(WFEdit a_wfEdit) {
		if(!this.getSessDefReference().getSessionInfo().isBackendCorelli())
			a_wfEdit.setType(WFEdit.Type.TIMEBOX);
			BaanDomainInfo domainInfo = getDomainInfo();
			a_wfEdit.setSize(new WFSize(domainInfo.getTimeLength()));
			a_wfEdit.setMaxLength(domainInfo.getTimeLength());
			AMPMFormatType timeFormat = domainInfo.getAMPMFormat();
			// An AM/PM format other than NO is mapped to a clock type by looking up its lowercased
			// name.
			if (!AMPMFormatType.NO.equals(timeFormat))
				a_wfEdit.setClock((WFEdit.WFClockType)WFEdit.WFClockType.info.value(timeFormat.toString().toLowerCase()));
			a_wfEdit.setLongTimeFormat(domainInfo.hasLongTimeFormat());
	}

	/**
	 * Get the Source Identifier for the WebTop control.
	 * Falls back to the field's own source identifier
	 * when none has been set for a date or time part.
	 */
	@Override
	final String getSourceId() {
		if (m_sourceId == null)
			m_sourceId = super.getSourceId();
		// A message is passed only when contracts are enabled and no source id was found;
		// otherwise null is passed.
		Contract.require((!Contract.isOff()) && (m_sourceId == null) ? "SourceId should be set":null);
		return m_sourceId;
	}

	/**
	 * Builds the part that comes first in display order. If that part is not displayed, the other
	 * part is built instead, so a UTC field that shows only the time still gets a first edit.
	 */
	private WFEdit buildFirstDateTimeElement(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
		if (getDomainInfo().orderIsDateTime()) {
			result = buildDateField(a_wfControlFactory);
			if (result == null)
				result = buildTimeField(a_wfControlFactory);
		} else {
			result = buildTimeField(a_wfControlFactory);
			if (result == null)
				result = buildDateField(a_wfControlFactory);
		}
		return result;
	}

	/**
	 * Builds the part that comes second in display order; both callers reach it only when
	 * bothDateAndTime holds.
	 */
	private WFEdit buildSecondDateTimeElement(IWFControlFactory a_wfControlFactory) {
		WFEdit result = null;
		if (getDomainInfo().orderIsDateTime())
			result = buildTimeField(a_wfControlFactory);
		else
			result = buildDateField(a_wfControlFactory);
		return result;	
	}

	/**
	 * A date part gets the ".date" extension only for a UTC field on a Corelli backend; otherwise
	 * it keeps the inherited source id.
	 */
	private void setSourceIdForDate() {
		m_sourceId = super.getSourceId();
		if (isUTC() && isCorelli())
			m_sourceId = Util.addExtentionToSourceId(m_sourceId, ".date");
	}

	/**
	 * A time part gets ".time" for a UTC field on Corelli, or whenever the domain shows both date
	 * and time. So with both parts on a non-Corelli backend, the time part carries the extension
	 * and the date part does not.
	 */
	private void setSourceIdForTime() {
		m_sourceId = super.getSourceId();
		if (isUTC() && (isCorelli() || getDomainInfo().bothDateAndTime()) )
			m_sourceId = Util.addExtentionToSourceId(m_sourceId, ".time");
	}


}
