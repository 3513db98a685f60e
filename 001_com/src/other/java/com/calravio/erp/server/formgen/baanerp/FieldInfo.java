package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.LabelSet;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFDataType;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFFieldAlignment;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the parental class of all field types.  It contains general methods
 * to deal with all field types equal.  It has <b>no</b> knowledge of the
 * actual field types, it hides implementation details of concrete subclasses
 * allowing newly added / removed types to be added with (almost) no effects
 * on the rest of the generator.<br>
 * It also provides the basic interface to retrieve information on a field,
 * some information is known by its parent (a "Field" is contained
 * by a "FIELDS" XML node). The idea is to gather in this class all neccessary
 * information 'under one roof'. Therefore it's given a direct reference to its
 * parent <code>FieldCollection</code> which has a reference to its parent
 * FormInfo, leading to all information we need exclusively.
 */
abstract class FieldInfo extends Representation implements IFieldInfo, Cloneable {
	private final static String ECHO_FIELD_TAG = "ECHO_FIELD";
	private final static String PROGRAM_TAG = "PROGRAM";
	private final static String ELEMENT_TAG = "ELEMENT";
	private final static String MANDATORY_INPUT_TAG = "MANDATORY_INPUT";

	private final static String NO = "ttyeno.no";
	private final static String YES = "ttyeno.yes";
	private final static String ZERO = "0";
	private final static String MANDATORY_ATTR = "MANDATORY";
	private final static String INITIAL_VALUE_TAG = "INITIAL_VALUE";
	private final static String EMPTY_STRING = "";
	private final static String ZOOM_TAG = "ZOOM";
	private final static String FIELD_LABELS_TAG = "FIELD_LABELS";
	private final static String FIELDS_TAG = "FIELDS";
	private final static String FIELD_NAME_TAG = "FIELD_NAME";
	private final static String DOMAIN_SEGMENTS_TAG = "DOMAIN_SEGMENTS";
	final static String[] FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH = { FIELDS_TAG, FIELD_NAME_TAG, DOMAIN_SEGMENTS_TAG };

	/**
	 * Separator used on WFSource Ids in case of several table entries
	 * contributing a value for the same field.<br>
	 * For example <code>amount$:3</code>
	 */
	private final static String ELEMENT_SEPARATOR = ":";

	/**
	 * Type containing info reading from "Field type" node in a segment. This
	 * tells whether the field is an input or display one (display values are not
	 * editable on online forms).
	 */
	static class FieldType extends BaanEnumeratedType {
		static final FieldType DISPLAY = new FieldType("display");
		static final FieldType INPUT = new FieldType("input");
		static final FieldType DISPLAY_ON_DEMAND = new FieldType("display.alone");
		static final FieldType INPUT_ON_DEMAND = new FieldType("input.alone");

		// Technical component
		static final BaanEnumeratedType.BaanInfo info = new BaanEnumeratedType.BaanInfo(FieldType.class,
				"ttadv.typf");

		private FieldType(String a_constantName) {
			super(a_constantName);
		}

	}

	/**
	 * Method to be implemented by any concrete instance to set the internal (in
	 * the case of the segment set to static) attribute.<br>
	 * Putting the implementation to skip for static FormInfo's not concerned
	 * about ControlType.
	 * 
	 * @param a_fieldNode
	 *          the XML node "FIELD" in the case of <code>StaticFormInfo</code>
	 *          or "ROW" in the case of <code>DynamicFormInfo</code>.
	 */
	abstract void setControlType(Element a_fieldNode);

	abstract void readCheckboxTrueValue(Element a_fieldNode);

	/**
	 * Convenient method even though a DynamicFormInfo instance could go through
	 * its FieldInfo's, call this method on it, and then add the method to its
	 * segment instance. In this case, the need for a method to return this
	 * structure would disappear. The thing is that a DynamicFormInfo instance
	 * needs other things than WFColumn / WFEdit's. It needs its FieldInfo
	 * objects to combine XML datasources into XP-EM datasources and thus, this
	 * method would be used in very few places.
	 * 
	 * @return a WFEdit corresponding to the field
	 */
	abstract WFEdit addEdit(IWFControlFactory a_GuiGenerator);

	/**
	 * Same comment as for FormInfo.addEdit.
	 * 
	 * @return a WFColumn corresponding to the field + and add it to the
	 *         corresponding DynamicFormInfo. DynamicFormInfo's need additional
	 *         data from a FieldInfo object to be handled.
	 */
	abstract WFEdit addColumn(IWFControlFactory a_GuiGenerator);

	/**
	 * Reads all relevant FieldInfo, from parsing a WFFieldInfo Node. In a first
	 * stage we create a new FieldInfo object for each WFFieldInfo node. In a
	 * second stage, we want to change some characteriscs of the StaticFieldInfo
	 * object by interpreting the DynamicFieldInfo node. Thus, this method allows
	 * 'explicit interface' rather then the implicit one of the constructor
	 * 
	 * @param a_fieldCollection
	 *          the collection this field belongs to
	 * @param a_staticFieldNode
	 *          a WFFieldInfo node to be parse or re-parsed for this instance
	 * @param a_dynFieldNode
	 *          dynamic representation of the field
	 */
	final void initialize(FieldCollection a_fieldCollection, Node a_staticFieldNode, Node a_dynFieldNode)
			throws FormParseException {
		/*
		 * The field collection has to be set before reading, since setLabelSet
		 * uses it.
		 */
		m_myFieldCollection = a_fieldCollection;
		// readAllFieldInfo runs before checkForBlankOption because the blank-option test reads the
		// display info and the control type, which are set while reading.
		readAllFieldInfo(a_staticFieldNode, a_dynFieldNode);
		checkForBlankOption();
	}

	/**
	 * Enumerated fields that are neither checkbox nor radiobutton and are mandatory neither for
	 * the field nor for the table get a blank option, so that no value can be left chosen.
	 */
	private void checkForBlankOption() {
		if (DomainType.DT_ENUMERATED.equals(m_displayInfo._domainType) && !isCheckbox() && !isRadiobutton()
				&& !isMandatoryForField() && !isMandatoryForTable()) {
			getDomainInfo().setEnumWithBlankOption(true);
		}
	}

	/**
	 * This method is to be called from the first step of the initialization
	 * explained above, with a "FIELDS" node or "ROW" node. It prepares the
	 * FieldInfo, even if its concrete type isn't recognized yet, such that for
	 * Dynamic Forms, the mapping between different types (ex : returned by FCD
	 * and real life data type) can be done.
	 * 
	 * @param a_fieldNode
	 *          the XML node "FIELD" or "ROW".
	 */
	void readAllFieldInfo(Node a_fieldNode) throws FormParseException {
		// The node is cast to Element below, so a non-Element node fails with a
		// ClassCastException.
		Contract.require(!Contract.isOff() && a_fieldNode == null ? "No FieldNode passed to FieldInfo" : null);
		readOneField((Element) a_fieldNode);
		// DisplayInfo is built after readOneField, so code called from readOneField must not use
		// getDomainInfo or getControlType, which would see a null display info.
		m_displayInfo = new DisplayInfo((Element) a_fieldNode);
	}

	/**
	 * Reads the properties pointed by the XML node passed into this object.
	 * 
	 * @param a_fieldElement
	 *          a XML element pointing to the node "FIELDS"
	 */
	private void readOneField(Element a_fieldElement) throws FormParseException {
		Contract.require(!Contract.isOff() && a_fieldElement == null ? "Argument should not be null" : null);
		// The check expects a "FIELDS" element, although the javadoc of readAllFieldInfo also
		// names "ROW".
		Contract.require(!Contract.isOff() && !FIELDS_TAG.equals(a_fieldElement.getNodeName()) ? "An element named "
				+ FIELDS_TAG + " should be passed to this method" : null);
		// The order matters: setMandatory may throw FormParseException with getName() in its
		// message, so setName must run first, and setLabelSet needs the field collection set by
		// initialize.
		setSerialNumber(a_fieldElement);
		setName(a_fieldElement);
		setFieldType(a_fieldElement);
		setSequenceMode(a_fieldElement);
		setMandatory(a_fieldElement);
		setElementNumber(a_fieldElement);
		setEcho(a_fieldElement);
		setBrowseType(a_fieldElement);
		setLabelSet((Element) Util.getChildNode(a_fieldElement, FIELD_LABELS_TAG));
		setZoomSession(a_fieldElement);
	}

	/**
	 * Method to be override by concrete implementations.
	 * 
	 * @param a_staticFieldNode
	 *          a static representation of a FieldInfo (=WFFieldInfo node)
	 * @param a_dynFieldNode -
	 *          dynamic representation of a FieldInfo (=DynamicFieldNode)
	 * @throws FormParseException
	 */
	abstract void readAllFieldInfo(Node a_staticFieldNode, Node a_dynFieldNode) throws FormParseException;

	/**
	 * Decodes ControlType of this field to its WF type.
	 * 
	 * @return null if no field type can be retrieved
	 */
	WFEdit.Type getWFEditType() {
		WFEdit.Type result = null;

		ControlType type = getControlType();
		if (type != null) {
			// UNDEFINED is treated as an edit box, matching getControlType, which also widens both
			// to TEXTAREA for heights above 1.
			if (ControlType.EDITBOX.equals(type) || ControlType.UNDEFINED.equals(type)) {
				result = WFEdit.Type.EDITBOX;
			} else if (ControlType.TEXTAREA.equals(type)) {
				result = WFEdit.Type.TEXTAREA;
			} else if (ControlType.CHECKBOX.equals(type)) {
				result = WFEdit.Type.CHECKBOX;
			} else if (ControlType.COMBOBOX.equals(type)) {
				result = WFEdit.Type.COMBOBOX;
			} else if (ControlType.LABELONLY.equals(type)) {
				result = WFEdit.Type.LABELONLY;
			} else if (ControlType.LISTBOX.equals(type)) {
				result = WFEdit.Type.LISTBOX;
			} else if (ControlType.LISTBOX_STRING.equals(type)) {
				result = WFEdit.Type.LISTBOX_STRING;
			} else if (ControlType.OPTIONSET.equals(type)) {
				result = WFEdit.Type.RADIOBUTTON;
			} else if (ControlType.PICTURE.equals(type)) {
				result = WFEdit.Type.PICTURE;
			}
		}

		// Any control type not listed above, or a null control type, leaves result null and breaks
		// this contract when contracts are on.
		Contract.require(!Contract.isOff() && result == null ? "Unknown type of Edit" : null);

		return result;
	}

	/**
	 * Sets the program's global serial number, from a XML Element.
	 * 
	 * @param a_fieldsNode
	 *          a XML element pointing to a "FIELDS"
	 */
	private void setSerialNumber(Element a_fieldsNode) {
		// A missing or non-numeric SERIAL_NUMBER makes Integer.parseInt throw
		// NumberFormatException, which is not a FormParseException.
		m_serialNumber = Integer.parseInt(Util.getDataValueOf(a_fieldsNode, "SERIAL_NUMBER"));
	}

	/**
	 * Getter method to get the program's global serial number
	 * 
	 * @return the program's global serial number
	 */
	final int getSerialNumber() {
		return m_serialNumber;
	}

	/**
	 * Sets the name of this field from a XML node passed in; '$' characters
	 * are replaced by '_'.
	 * 
	 * @param a_fieldsNode
	 *          a segment <code>Element</code> pointing to a field
	 */
	private void setName(Element a_fieldsNode) {
		m_name = Util.getDataValueOf(a_fieldsNode, FIELD_NAME_TAG);
		// For example "amount$" becomes "amount_"; names without '$' are kept as they are.
		if (m_name.indexOf("$") >= 0) {
			int length = m_name.length();
			StringBuffer fieldName = new StringBuffer(length);
			for (int i = 0; i < length; i++) {
				char ch = m_name.charAt(i);
				if (ch == '$')
					fieldName.append('_');
				else
					fieldName.append(ch);
			}
			m_name = fieldName.toString();
		}
	}

	/**
	 * Gets field name.
	 * 
	 * @return field name, may not be <code>null </code>
	 */
	final String getName() {
		return m_name;
	}

	/**
	 * Sets type of field (display / input, possibly hidden).
	 * 
	 * @param a_fieldsNode
	 *          the node element containing FIELD_TYPE.
	 */
	private void setFieldType(Element a_fieldsNode) {
		String fieldType = Util.getDataValueOf(a_fieldsNode, "FIELD_TYPE");
		// baanValue maps the FIELD_TYPE text of the form dump to one of the four FieldType
		// constants.
		m_fieldType = (FieldType) FieldType.info.baanValue(fieldType);
	}

	/**
	 * Retrieves the sequence mode of this field
	 * 
	 * @return Baan sequence mode as obtained from the Baan FCD file.
	 */
	final int getSequenceMode() {
		return m_seqMode;
	}

	/**
	 * Sets the sequence mode of this field
	 */
	final void setSequenceMode(int a_mode) {
		m_seqMode = a_mode;
	}

	/**
	 * Test whether the field has the given sequence mode.
	 * 
	 * @param a_seqMode
	 *          intended sequence mode to test the field against
	 * @return true if its the case
	 */
	final boolean hasSequenceMode(int a_seqMode) {
		return m_seqMode == a_seqMode;
	}

	/**
	 * Reads the sequence mode for this field from the static node.
	 * 
	 * @param a_fieldsNode
	 *          the Node containing the SEQUENCE_MODE tag
	 */
	private void setSequenceMode(Element a_fieldsNode) {
		m_seqMode = Integer.parseInt(Util.getDataValueOf(a_fieldsNode, "SEQUENCE_MODE"));
	}

	/**
	 * Reads the element number; values below 1 are treated as 1.
	 */
	private void setElementNumber(Element a_fieldNode) {
		String elementNumber = Util.getDataValueOf(a_fieldNode, ELEMENT_TAG);
		// For example "0" or "-2" is stored as "1", so hasElementExtension is false and the source
		// id is left unextended; a non-numeric value throws NumberFormatException.
		if (Integer.parseInt(elementNumber) < 1) {
			m_elementNumber = "1";
		} else {
			m_elementNumber = elementNumber;
		}
	}

	/**
	 * To be used to extend the WFSource ID in case of multiple table entries with
	 * the same field. For example, we would have : <code>amount.bom$:3</code>
	 */
	final String getElementExtension() {
		return ELEMENT_SEPARATOR + m_elementNumber;
	}

	private void setEcho(Element a_fieldsNode) {
		m_echoField = Util.getERPEngineBoolean(a_fieldsNode, ECHO_FIELD_TAG);
	}

	/**
	 * Sets the CONTROL_TYPE for the specified field.
	 * 
	 * @param a_controlType
	 *          field control type.
	 */
	final void setControlType(ControlType a_controlType) {
		m_controlType = a_controlType;
	}

	/**
	 * Gets CONTROL_TYPE for the specified field. In some cases, like a
	 * description field having a height of 2 and an EditBox CONTROL_TYPE, the
	 * EditBox should be 'changed'
	 * 
	 * @return field control type
	 */
	final ControlType getControlType() {
		// A one-line edit control on a domain taller than one line is shown as a text area;
		// m_controlType itself is left unchanged.
		if ((ControlType.EDITBOX.equals(m_controlType) || ControlType.UNDEFINED.equals(m_controlType))
				&& (getDomainInfo().getDisplayHeight() > 1)) {
			return ControlType.TEXTAREA;
		}
		return m_controlType;
	}

	/**
	 * Convenience method to test if radiobutton.
	 * 
	 * @return true if radiobutton.
	 */
	final boolean isRadiobutton() {
		return (ControlType.OPTIONSET.equals(getControlType()));
	}

	/**
	 * Convenience method to test if checkbox.
	 * 
	 * @return true if checkbox.
	 */
	final boolean isCheckbox() {
		return (ControlType.CHECKBOX.equals(getControlType()));
	}

	final boolean isLabelOnly() {
		return (ControlType.LABELONLY.equals(getControlType()));
	}

	final void setCheckboxTrueValue(int a_trueValue) {
		m_checkBoxTrueValue = a_trueValue;
	}

	/**
	 * Gets the "true" value of a Checkbox to be used in the EM and for Checkbox
	 * Edit Only presentations.
	 * 
	 * @return EM value linked with the "true".
	 */
	final int getCheckboxTrueValue() {
		return m_checkBoxTrueValue;
	}

	/**
	 * Gets Browse Type of field
	 * 
	 * @return browse type
	 */
	final BrowseType getBrowseType() {
		return m_browse;
	}

	/**
	 * Forces set of BrowseType, for internal Baan routing only.
	 * 
	 * @param a_browseType
	 *          value the browse type should be set to.
	 */
	final void setBrowseType(BrowseType a_browseType) {
		m_browse = a_browseType;
	}

	/**
	 * Set BrowseType of field, reading the informations from the parent node.
	 * Maps the BrowseType returned in Baan to our associated values.
	 * 
	 * @param a_fieldsNode
	 *          getting type out of this node, pointing directly to a field's
	 *          properties.
	 */
	final void setBrowseType(Element a_fieldsNode) {
		String browseData = Util.getDataValueOf(a_fieldsNode, ZOOM_TAG);
		Contract.require(!Contract.isOff() && browseData == null ? "The " + ZOOM_TAG
				+ " element in the form dump should contain a value, returned null instead" : null);
		Contract.require(!Contract.isOff() && EMPTY_STRING.equals(browseData) ? "The " + ZOOM_TAG
				+ " element in the form dump should contain a value, returned empty instead" : null);
		// The contracts above reject a null or empty ZOOM value before it is mapped.
		m_browse = (BrowseType) (BrowseType.info.baanValue(browseData));
	}

	/**
	 * Tells whether or not the field has a browse action.
	 * 
	 * @return true if browse type is not <code>NONE</code>.
	 */
	final boolean hasBrowse() {
		return !BrowseType.NONE.equals(m_browse);
	}

	void setLabelSet(Element a_fieldLabelsNode) {

		// The label set is created only once, so calling this again adds labels to the same set
		// instead of replacing it.
		if (m_labelSet == null)
			m_labelSet = new LabelSet();
		// Static forms pass their first grid header row so that the labels are read relative to
		// it.
		if (m_myFieldCollection.getCurrentFormInfoReference() instanceof StaticFormInfo) {
			int firstHeaderRow = ((StaticFormInfo) m_myFieldCollection.getCurrentFormInfoReference())
					.getFirstGridHeaderRow();

			Util.readLabelsInto(m_labelSet, a_fieldLabelsNode, firstHeaderRow);
		} else {
			Util.readLabelsInto(m_labelSet, a_fieldLabelsNode);
		}
	}

	final boolean hasLabelSet() {
		return (m_labelSet != null && m_labelSet.hasLabels());
	}

	/**
	 * Returns the detail label: the "so description" label, falling back to the
	 * "description" label.
	 * 
	 * @return the detail label used for the specified field, null if empty
	 */
	final String getDetailLabel() {
		// Throws a NullPointerException if setLabelSet was never called, because m_labelSet is
		// still null.
		String label = m_labelSet.getLabelWithContext("so description");
		if (label == null) {
			label = m_labelSet.getLabelWithContext("description");
		}

		// An empty label is returned as null, so callers only need to test for null.
		if (EMPTY_STRING.equals(label)) {
			return null;
		} else {
			return label;
		}
	}

	/**
	 * The detail description is appended with a ':' if it finishes with a letter
	 * or a digit, except for checkboxes.
	 * 
	 * @return the detail label used for the edit of the specified field
	 */
	final String getDetailLabelForEdit() {
		String label = getDetailLabel();
		if (label != null) {
			// The label is never empty here, so charAt(length - 1) is in range. For example
			// "Amount" becomes "Amount:", while "Amount?" stays as it is.
			char lastChar = label.charAt(label.length() - 1);
			if (Character.isLetterOrDigit(lastChar) && !isCheckbox()) {
				return label + ":";
			} else {
				return label;
			}
		}
		return null;
	}

	final void setZoomSession(Element a_fieldsNode) {
		m_zoomSession = Util.getDataValueOf(a_fieldsNode, PROGRAM_TAG);
	}

	final String getZoomSession() {
		return m_zoomSession;
	}

	/**
	 * To be used to retrieve the reference FormInfo
	 * 
	 * @return the FormInfo
	 */
	final FormInfo getMyFormInfo() {
		Contract.require(!Contract.isOff() && m_myFieldCollection == null ? "FieldInfo object hasn't been properly initialized"
				: null);
		return getMyFieldCollection().getCurrentFormInfoReference();
	}

	final FieldCollection getMyFieldCollection() {
		Contract.require(!Contract.isOff() && m_myFieldCollection == null ? "FieldInfo object hasn't been properly initialized"
				: null);
		return m_myFieldCollection;
	}

	/**
	 * Accessor method to the DisplayInfo, retrieve it the generic way without
	 * casting.
	 * 
	 * @return the DisplayInfo of this field.
	 */
	final DisplayInfo getDomainInfo() {
		return m_displayInfo;
	}

	/**
	 * Adds a representation type to the field.
	 * 
	 * @param type
	 *          the new representation to add.
	 */
	final void addRepresentationType(int type) {
		m_representationType.addRepresentationType(type);
	}

	/**
	 * Resets the representation of this field.
	 */
	final void resetRepresentationType() {
		m_representationType = new RepresentationType();
	}

	/**
	 * Removes a representation type from the field.
	 * 
	 * @param type
	 *          unwanted type, to be forbidden for the field.
	 */
	final void removeRepresentationType(int type) {
		m_representationType.removeRepresentationType(type);
	}

	/**
	 * Test used to include or ignore a field into a certain session.
	 * 
	 * @param type
	 *          isolated RepresentationType to test against
	 */
	@Override
	final boolean hasRepresentationType(int type) {
		return m_representationType.hasRepresentationType(type);
	}

	/**
	 * Test used to include or ignore a field into a certain session.
	 * 
	 * @param type
	 *          superset of type combinations to test for. We may ask for detail
	 *          session field using a RepresentationType containing a detail and
	 *          overview field.
	 */
	@Override
	final boolean hasRepresentationType(RepresentationType type) {
		return m_representationType.hasRepresentationType(type);
	}

	private void setMandatory(Element a_fieldsNode) throws FormParseException {
		// The table-level flag comes from the MANDATORY attribute of the INITIAL_VALUE child; a
		// missing child makes the cast or getNodeName fail.
		setMandatoryForTable((Element) Util.getChildNode(a_fieldsNode, INITIAL_VALUE_TAG));
		setMandatoryForField(a_fieldsNode);
	}

	private void setMandatoryForField(Element a_fieldsNode) {
		m_mandatoryForField = Util.getERPEngineBoolean(a_fieldsNode, MANDATORY_INPUT_TAG);
	}

	final boolean isMandatoryForField() {
		return m_mandatoryForField;
	}

	private void setMandatoryForTable(Element a_initValueElement) throws FormParseException {
		Contract.require(!Contract.isOff() && !INITIAL_VALUE_TAG.equals(a_initValueElement.getNodeName()) ? "Wrong element passed to setMandatory"
				: null);
		String yesNo = a_initValueElement.getAttribute(MANDATORY_ATTR);
		m_mandatoryForTable = testMandatoryForTable(yesNo);
	}

	final boolean isMandatoryForTable() {
		return m_mandatoryForTable;
	}

	private boolean testMandatoryForTable(String a_string) throws FormParseException {
		Contract.require(!Contract.isOff() && a_string == null ? "A null argument is not allowed for this method"
				: null);
		// The index of each string in this array has to match the constants below: yes=0, no=1,
		// empty=2, zero=3.
		final String mandatoryStrings[] = { YES, NO, EMPTY_STRING, ZERO };
		final int yes = 0;
		final int no = 1;
		final int empty = 2;
		final int zero = 3;

		boolean result = false;

		// -1 marks a value not found in the list and falls through to the default case.
		int mandatoryValue = -1;
		for (int i = 0; i < mandatoryStrings.length; i++) {
			if (a_string.equals(mandatoryStrings[i])) {
				mandatoryValue = i;
				break;
			}
		}

		switch (mandatoryValue) {
		case yes:
			result = true;
			break;
		case no:
		case empty:
		case zero:
			result = false;
			break;
		default:
			// Any other MANDATORY value, for example "1", stops the parse of the form.
			throw new FormParseException("The parsing of this form went wrong on field: " + getName()
					+ "  Please report this to your support organization");
		};
		return result;
	}

	/**
	 * @return true if field specified as an echo field
	 */
	private boolean isEchoField() {
		return m_echoField;
	}

	/**
	 * @param a_mainTableName
	 *          table to be checked
	 * @return true if field is a part of the table specified
	 */
	private boolean isMainTableField(String a_mainTableName) {
		Contract.require(!Contract.isOff() && a_mainTableName == null ? "A null argument is not allowed for this method"
				: null);
		boolean result = false;
		int dotIndex = m_name.indexOf('.');

		// dotIndex > 0 requires at least one character before the dot, so ".x" and a name without
		// a dot are not main-table fields. For example "tdsls.amount" belongs to table "tdsls".
		if (dotIndex > 0) {
			String tableNameInFieldName = m_name.substring(0, dotIndex);
			if (tableNameInFieldName.equals(a_mainTableName)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Get the size of the field.
	 * 
	 * @return a fixed size of 2 for a checkbox without labels, otherwise the
	 *         display length and height of the domain
	 */
	final WFSize getSize() {

		if (isCheckbox() && !hasLabelSet()) {
			// A checkbox without labels is given a fixed width of 2.
			return new WFSize(2);
		} else {
			return new WFSize(getDomainInfo().getDisplayLength(), getDomainInfo().getDisplayHeight());
		}
	}

	/**
	 * Get the maximum length of the field for a normal field.
	 * 
	 * @return maximum length of the field
	 */
	final int getMaxLength() {

		int maxLength = getDomainInfo().getMaxInputLength();
		// A maximum input length of 0 falls back to the display width, except for checkboxes,
		// which keep 0.
		if (!isCheckbox() && maxLength == 0) {
			maxLength = getSize().getWidth();
		}
		return maxLength;
	}

	/**
	 * Get the overview label of the field: the "mo description" label, falling
	 * back to the "description" label.
	 * 
	 * @return the fields overview's label.
	 */
	final String getOverviewLabel() {
		String label = m_labelSet.getLabelWithContext("mo description");

		if (label == null) {
			label = m_labelSet.getLabelWithContext("description");
		}
		return label;
	}

	/**
	 * The SourceID is only extended for element numbers above 1.
	 * 
	 * @return modified Source ID for Expand Flow to get correct XML Datasource.
	 */
	String getSourceId() {
		String fieldName = getName();
		if (hasElementExtension()) {
			// For example, with element "3" the name is extended with ":3", as in "amount:3".
			fieldName = Util.addExtentionToSourceId(fieldName, getElementExtension());
		}
		return fieldName;
	}

	final boolean hasElementExtension() {
		return (Integer.parseInt(m_elementNumber) > 1);
	}

	/**
	 * Get info about whether the field should be input or display only
	 * 
	 * @return InputMode for the field
	 */
	final WFEdit.InputMode getWFInputMode() {
		WFEdit.InputMode result = WFEdit.InputMode.READ_WRITE;

		if (FieldType.DISPLAY.equals(m_fieldType) || FieldType.DISPLAY_ON_DEMAND.equals(m_fieldType)) {
			result = WFEdit.InputMode.READ_ONLY;
		}
		return result;
	}

	/**
	 * Get info about whether the field is [DisplayMode.VISIBLE|
	 * DisplayMode.HIDDEN].
	 * 
	 * @return DisplayMode for the field
	 */
	final WFEdit.DisplayMode getWFDisplayMode() {
		WFEdit.DisplayMode result = WFEdit.DisplayMode.VISIBLE;

		if (FieldType.DISPLAY_ON_DEMAND.equals(m_fieldType) || FieldType.INPUT_ON_DEMAND.equals(m_fieldType)) {
			result = WFEdit.DisplayMode.HIDDEN;
		}
		return result;
	}

	/**
	 * @return browse mode for the field
	 */
	final WFEdit.BrowseMode getWFBrowseMode() {
		WFEdit.BrowseMode result = WFEdit.BrowseMode.NOBROWSE;
		if (hasBrowse()) {
			result = WFEdit.BrowseMode.BROWSE;
		}
		return result;
	};

	final WFEdit.PasswordMode getPasswordMode() {
		WFEdit.PasswordMode result = WFEdit.PasswordMode.NOPASSWORD;
		// A field that is not an echo field is generated as a password field.
		if (!isEchoField()) {
			result = WFEdit.PasswordMode.PASSWORD;
		}
		return result;
	}

	/**
	 * Used to generate WFDataSource's.
	 * 
	 * @return WFDataSource instance corresponding to the field.
	 */
	final WFDataSource getWFDataSource() {
		WFDataSource wfDataSource = new WFDataSource(getSourceId(), getWFDataType());
		if (isMainTableField(getSessDefReference().getSessionInfo().getMainTableName()) && hasLabelSet()) {
			wfDataSource.setLabel(getDetailLabel());
		}
		if (hasBrowse()) {
			wfDataSource.setZoomSession(getZoomSession());
		}
		return wfDataSource;
	}

	/**
	 * Called by getWFDataSource() to generate WFDataType
	 * 
	 * @return WFDataType for specified field.
	 */
	final WFDataType getWFDataType() {
		BaanDomainInfo domainInfo = getDomainInfo();
		WFDataType result = domainInfo.getWFDataType();

		// A null data type is only allowed for no-data domains; text domains, set domains outside
		// Corelli or Baan IV, and any other domain stop at a contract.
		if (result == null) {
			/*
			 * We shouldn't have any text fields in the generated forms.
			 */
			if (DomainType.DT_TEXT.equals(m_displayInfo._domainType)) {
				Contract.unreachable("A field with a Text domain should not appear here");
			}

			/*
			 * The #set datatype is only accepted for Corelli / Baan IV.
			 */
			else if (DomainType.DT_SET.equals(m_displayInfo._domainType) && !isCorelliOrBaanIV()) {
				Contract.unreachable("The Set datatype is not supported anymore. Please modify the domain of field "
						+ getName());
			}

			/*
			 * The domain is that of a User Arbitrary Field. No data type shall be
			 * assigned to it.
			 */
			else if (DomainType.DT_NODATA.equals(m_displayInfo._domainType)) {
				result = null;
			} else
				Contract.unreachable("Invalid datatype specified for " + getName());
		} else {
			// The data source is mandatory if either the field or the table marks it so.
			result.setMandatory(m_mandatoryForField || m_mandatoryForTable);
		}
		return result;
	}

	/**
	 * Get the field alignment FIELD_ALIGNMENT_TYPE for the specified field.
	 * 
	 * @return field alignment type
	 */
	final FieldAlignmentType getFieldAlignment() {
		return getDomainInfo().getFieldAlignment();
	}

	/**
	 * Convenience method to test if UTC Date
	 * 
	 * @return true if the domain of the field is of type DT_UTCDATE
	 */
	final boolean isUTC() {
		return (DomainType.DT_UTCDATE.equals(m_displayInfo._domainType));
	}

	/**
	 * @return true if the field handles a 'traditional' date
	 */
	final boolean isDate() {
		return (DomainType.DT_DATE.equals(m_displayInfo._domainType));
	}

	/**
	 * @return true if the domain of the field is of type DT_NODATA. This kind of
	 *         domain is used for the 'User Arbitrary Fields'.
	 */
	final boolean domainNoData() {
		return DomainType.DT_NODATA.equals(m_displayInfo._domainType);
	}

	/**
	 * Convenience method to set WFEdit InputMode based on the SessionType.
	 * @param a_wfEdit
	 *          the target edit.
	 */
	void setWFInputModeForSessionType(WFEdit a_wfEdit) {
		// For DisplaySession set all Edits to READ_ONLY.
		if (SessionType.DISPLAY.equals(getSessionType())) {
			a_wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
		}
	}

	/**
	 * Indicates, if this field has to be shown in an overview session (search
	 * result).
	 */
	final boolean isOverviewField() {
		// The representation type codes are 2 for overview, 1 for detail and 3 for zoom.
		return hasRepresentationType(2);
	}

	/**
	 * Indicates, if this field has to be shown in a detail session (view result).
	 */
	final boolean isDetailField() {
		return hasRepresentationType(1);
	}

	/**
	 * Indicates, if this field has to be shown in a zoom session (browse result).
	 */
	final boolean isZoomField() {
		return hasRepresentationType(3);
	}

	/**
	 * Convenience method, marks each enumeration value of the checkbox as its
	 * true or false value, for the edit to be generated with the 2 true and
	 * false values.
	 */
	final void readCheckboxTypes() throws FormParseException {
		BaanDomainInfo domainInfo = getDomainInfo();
		List<Integer> enumerationValues = domainInfo.getEnumerationValues();
		if (enumerationValues != null) {
			for (Iterator<Integer> enumIter = enumerationValues.iterator(); enumIter.hasNext();) {
				int enumValue = enumIter.next();
				String typeValue = "falsevalue";
				// Every enumeration value other than the checkbox true value (1 by default) is
				// marked as a false value.
				if (enumValue == getCheckboxTrueValue()) {
					typeValue = "truevalue";
				}
				domainInfo.setEnumType(typeValue, enumValue);
			}
		}
	}

	/**
	 * Turns a display or input field into its hidden variant.
	 */
	final void setHidden() {
		// Fields that are already hidden are left unchanged.
		if (FieldType.DISPLAY.equals(m_fieldType)) {
			m_fieldType = FieldType.DISPLAY_ON_DEMAND;
		} else if (FieldType.INPUT.equals(m_fieldType)) {
			m_fieldType = FieldType.INPUT_ON_DEMAND;
		}
	}

	@Override
	protected final Object clone() {
		try {
			// The copy is shallow: the clone shares the label set, the display info, the
			// representation type and the field collection with this field.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// If cloning fails, the caller gets null.
			return null;
		}
	}

	/**
	 * Numeric fields are always aligned to the right in a column; otherwise the
	 * field alignment is mapped to its WF value.
	 * 
	 * @return proper mapping of alignment
	 */
	WFFieldAlignment getWFFieldAlignmentForColumn() {
		// Numeric columns are right-aligned even when an alignment is set; common edits use right
		// alignment only when no alignment is set.
		if (isNumeric()) {
			return WFFieldAlignment.RIGHT;
		}
		return (WFFieldAlignment) WFFieldAlignment.info.value(getFieldAlignment().toString());
	}

	/**
	 * @return true if the field is numeric.
	 */
	protected boolean isNumeric() {
		return getDomainInfo().isNumeric();
	}

	/**
	 * If the field has the default alignment and is numeric, it is aligned to
	 * the right; otherwise the field alignment is mapped to its WF value.
	 * 
	 * @return proper mapping of alignment
	 */
	WFFieldAlignment getWFFieldAlignmentForCommonEdit() {

		if (hasDefaultFieldAlignment() && isNumeric()) {
			return WFFieldAlignment.RIGHT;
		}
		return (WFFieldAlignment) WFFieldAlignment.info.value(getFieldAlignment().toString());
	}

	/**
	 * @return true if the specified field has not been set by any field alignment
	 *         in FCD
	 */
	private boolean hasDefaultFieldAlignment() {
		return FieldAlignmentType.NONE.equals(getFieldAlignment());
	}

	final FieldType getFieldType() {
		return m_fieldType;
	}

	private int m_serialNumber;
	private String m_name;

	private int m_seqMode;
	private LabelSet m_labelSet;
	private String m_elementNumber;

	private BrowseType m_browse = BrowseType.NONE;

	private DisplayInfo m_displayInfo;

	private boolean m_echoField;
	private String m_zoomSession = EMPTY_STRING;
	private boolean m_mandatoryForTable = false;
	private boolean m_mandatoryForField = false;

	/**
	 * Edit control type (Radiobutton or Checkbox)
	 */
	private ControlType m_controlType = null;
	private int m_checkBoxTrueValue = 1;

	/**
	 * Determines update flags and rights
	 */
	private FieldType m_fieldType;

	private RepresentationType m_representationType = new RepresentationType();
	private FieldCollection m_myFieldCollection = null;
}
