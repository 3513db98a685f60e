/*
 * Turns one Edit control into a configured widget and hands it to an IFormBuilder. compile stores
 * the edit, the label flag and the builder in fields, creates a SimpleDataWidget from the edit and
 * passes this compiler to the widget's acceptEditCompiler, which leads into one of the visit
 * methods. Most visit methods first copy the shared settings through visitSimpleDataWidget, then
 * add type-specific ones, then call the matching build method with the top data source and the
 * edit's own data source. The visit methods read the fields, so compile must set them first.
 */
package com.calravio.webtop.server.fom.compiler;

import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceStorage;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.fom.compiler.widget.CheckBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.ComboBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.DateWidget;
import com.calravio.webtop.server.fom.compiler.widget.EditWidget;
import com.calravio.webtop.server.fom.compiler.widget.IDataWidgetVisitor;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxForStringWidget;
import com.calravio.webtop.server.fom.compiler.widget.ListBoxWidget;
import com.calravio.webtop.server.fom.compiler.widget.PictureWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioButtonWidget;
import com.calravio.webtop.server.fom.compiler.widget.RadioGroupWidget;
import com.calravio.webtop.server.fom.compiler.widget.SimpleDataWidget;
import com.calravio.webtop.server.fom.compiler.widget.TextAreaWidget;
import com.calravio.webtop.server.fom.compiler.widget.TimeWidget;
import com.calravio.webtop.server.fom.compiler.widget.Widget;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Size;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * The fields hold the state of the current compile call and are overwritten by each call, so one
 * instance handles one edit at a time.
 */
public class EditCompiler implements IDataWidgetVisitor {
	private Edit m_edit;
	private boolean m_showLabel;
	private IFormBuilder m_builder;
	private SimpleDataWidget m_dataWidget;
	private static Logger LOG = Logger.getLogger(EditCompiler.class);

	@Override
	public void visitEditField(EditWidget a_editField) {
		visitSimpleDataWidget(a_editField);
		a_editField.setShowBrowseButton(getShowBrowseButton());
		a_editField.setShowAsPassword(m_edit.getShowAsPassword());
		a_editField.setGroupId(getGroupId());

		a_editField.setShowAsLabel(m_edit.showAsLabel());
		a_editField.setNumeric(m_edit.isNumeric());

		m_builder.buildEditField(getDataSourceID(), getColumnID(), a_editField);
	}

	@Override
	public void visitTextArea(TextAreaWidget a_textArea) {
		visitSimpleDataWidget(a_textArea);
		a_textArea.setGroupId(getGroupId());
		m_builder.buildTextArea(getDataSourceID(), getColumnID(), a_textArea);
	}

	@Override
	public void visitDateField(DateWidget a_dateField) {
		visitSimpleDataWidget(a_dateField);
		a_dateField.setGroupId(getGroupId());
		a_dateField.setShowBrowseButton(getShowBrowseButton());

		m_builder.buildDateField(getDataSourceID(), getColumnID(), a_dateField);
	}

	@Override
	public void visitTimeField(TimeWidget a_timeField) {
		visitSimpleDataWidget(a_timeField);
		a_timeField.setGroupId(getGroupId());

		// assume default to be Hour unless explicitly AfterHour or BeforeHour
		ClockType timeFormat = m_edit.getClock();
		// equals is called on the clock value, so getClock must return non-null; AFTER or BEFORE
		// gives AMPM, any other value gives HOUR.
		if (timeFormat.equals(ClockType.AFTER) || timeFormat.equals(ClockType.BEFORE))
			a_timeField.setClockFormat(TimeWidget.ClockFormat.AMPM);
		else
			// Hour or any other type
			a_timeField.setClockFormat(TimeWidget.ClockFormat.HOUR);

		a_timeField.setLongTimeFormat(m_edit.hasLongTimeFormat());
		m_builder.buildTimeField(getDataSourceID(), getColumnID(), a_timeField);
	}

	@Override
	public void visitListBox(ListBoxWidget a_listBox) {
		visitSimpleDataWidget(a_listBox);

		// assert (domain is a Set)
		DataType dataType = m_edit.getDataSource().getDataType();
		// The message is built only when contracts are on and the domain is not a set; otherwise
		// null is passed. The casts below need the domain to be an ISetType.
		Contract.check(!Contract.isOff() && !dataType.isSet() ? "Listbox requires a domain that represents a Set" : null);

		a_listBox.setValues(((ISetType) dataType).getValues());
		a_listBox.setMultiSelect(((ISetType) dataType).isMultiSelect());
		a_listBox.setGroupId(getGroupId());
		m_builder.buildListBox(getDataSourceID(), getColumnID(), a_listBox);
	}

	@Override
	public void visitListBoxForString(ListBoxForStringWidget a_listBox) {
		visitSimpleDataWidget(a_listBox);
		a_listBox.setGroupId(getGroupId());
		m_builder.buildListBoxForString(getDataSourceID(), getColumnID(), a_listBox);
	}

	@Override
	public void visitRadioGroup(RadioGroupWidget a_radioGroup) {
		a_radioGroup.setLabel(getLabel());

		a_radioGroup.setParentDependency(getParentDependency());

		a_radioGroup.setGroupId(getGroupId());
	}

	@Override
	public void visitRadioButton(RadioButtonWidget a_radioButton) {
		a_radioButton.setLabel(getLabel());
		a_radioButton.setReadOnly(getReadOnly());

		a_radioButton.setHidden(isHidden());
		
		a_radioButton.setGroupId(getGroupId());
		
		String radioButtonValue = m_edit.getValue();
		DataType dataType = m_edit.getDataSource().getDataType();

		// Find the radioButtonValue's corresponding description
		// Logic : iterate through values in set, finding the Value with
		// matching value; return corresponding Value
		Value value = null;
		// If no value matches, or the set is empty, value stays null.
		Iterator<Value> iter = ((ISetType) dataType).getValues().iterator();
		// Linear search over the set; on duplicate values the first match wins, and an empty set
		// or no match leaves value null.
		while (iter.hasNext()) {
			Value candidate = iter.next();
			if (candidate.getValue().equals(radioButtonValue)) {
				value = candidate;
				break;
			}
		}

		Contract.check(!Contract.isOff() && !dataType.isSet() ? ("RadioButton requires a domain that represents a Set") : null);
		// The message names both the wanted value and the set, to show which enumeration lacked
		// the button's value.
		Contract.check(!Contract.isOff() && value == null ? ("expected a value " + radioButtonValue + " in enumerated set " + dataType) : null);

		a_radioButton.setValue(value);
		if (LOG.isDebugEnabled()) {
			LOG.debug("RadioButton Label: " + m_edit.getLabel() + " " + "\tValue: " + value.getValue()
					+ " " + "\tDescription: " + value.getDescription());
		}
		m_builder.buildRadioButton(getDataSourceID(), getColumnID(), a_radioButton);
	}

	@Override
	public void visitCheckBox(CheckBoxWidget a_checkBox) {
		DataType dataType = m_edit.getDataSource().getDataType();
		Contract.check(!Contract.isOff() && !dataType.isSet() ? "Checkbox requires a domain that represents a Set" : null);
		// The true and false entries are found by their type tags "truevalue" and "falsevalue",
		// each looked up once for its value and once for its description.
		String trueValue = ((ISetType) dataType).getValueOfType("truevalue").getValue();
		String falseValue = ((ISetType) dataType).getValueOfType("falsevalue").getValue();
		String trueValueDesc = ((ISetType) dataType).getValueOfType("truevalue").getDescription();
		String falseValueDesc = ((ISetType) dataType).getValueOfType("falsevalue").getDescription();

		Contract.check(!Contract.isOff() && trueValue == null ? ("expected a value with type truevalue in  enumerated set " + dataType) : null);
		Contract.check(!Contract.isOff() && falseValue == null ? ("expected a  value with type falsevalue in enumerated set " + dataType) : null);
		Contract.check(!Contract.isOff() && trueValueDesc == null ? ("expected a description with type truevalue in  enumerated set " + dataType) : null);
		Contract.check(!Contract.isOff() && falseValueDesc == null ? ("expected a  description with type falsevalue in enumerated set " + dataType) : null);

		// Shared settings are applied only after the four strings have been read and checked.
		visitSimpleDataWidget(a_checkBox);
		a_checkBox.setValues(trueValue, trueValueDesc, falseValue, falseValueDesc);
		a_checkBox.setGroupId(getGroupId());
		a_checkBox.setAsLabel(m_edit.showAsLabel());
		m_builder.buildCheckBox(getDataSourceID(), getColumnID(), a_checkBox);
	}

	@Override
	public void visitPicture(PictureWidget a_picture) {
		a_picture.setLabel(getLabel());
		a_picture.setParentDependency(getParentDependency());
		a_picture.setGroupId(getGroupId());

		m_builder.buildPicture(getDataSourceID(), getColumnID(), a_picture);

	}

	/**
	 * The edit must have a data source; it is dereferenced for the top data source and column by
	 * every build call.
	 */
	public void compile(Edit a_edit, boolean a_showLabel, IFormBuilder a_builder) {
		Contract.require(!Contract.isOff() && a_edit.getDataSource() == null ? ("edit\tcontrol\t" + a_edit
				+ " should have a data source") : null);

		// Fields are set before acceptEditCompiler because the visit methods it reaches read them.
		m_edit = a_edit;
		m_showLabel = a_showLabel;
		m_builder = a_builder;
		m_dataWidget = SimpleDataWidget.createDataWidget(a_edit);
		m_dataWidget.setDerivedFrom(a_edit);
		m_dataWidget.acceptEditCompiler(this);
	}

	/**
	 * Copies the settings common to all simple data widgets; the label is null when labels are
	 * off.
	 */
	private void visitSimpleDataWidget(SimpleDataWidget a_simpleWidget) {
		a_simpleWidget.setSerialNumber(getSerialNumber());
		
		a_simpleWidget.setLabel(m_showLabel ? m_edit.getLabel() : null);
		a_simpleWidget.setControlType(m_edit.getControlType());
		a_simpleWidget.setReadOnly(getReadOnly());

		a_simpleWidget.setHidden(isHidden());

		a_simpleWidget.setMaxLength(getMaxLength());
		a_simpleWidget.setSize(getSize());

		a_simpleWidget.setPartOfGridHeader(m_edit.getPartOfGridHeader());

		a_simpleWidget.setParentDependency(getParentDependency());

		a_simpleWidget.setFieldAlignment(m_edit.getFieldAlignment());
		
		a_simpleWidget.setInitialHidden(m_edit.isInitialHidden());
		// Alignment is set only for right alignment; otherwise the widget keeps whatever it
		// already has.
		if (m_edit.isRightAligned()) {
			a_simpleWidget.setAligment(Widget.RIGHT_ALIGNED);
		}
	}

	/**
	 * The top data source identifies the storage, while getColumnID gives the edit's own data
	 * source within it.
	 */
	private DataSourceStorage getDataSourceID() {
		return m_edit.getDataSource().getTopDataSource();
	}

	private DataSource getColumnID() {
		return m_edit.getDataSource();
	}

	private String getLabel() {
		return m_showLabel ? m_edit.getLabel() : null;
	}

	private boolean getReadOnly() {
		// Read-only if either the edit or its data source is read-only; the null check lets an
		// edit without a data source depend on its own flag alone.
		return m_edit.getReadOnly() || (m_edit.getDataSource() != null && m_edit.getDataSource().getReadOnly());
	}

	private boolean isHidden() {
		return m_edit.isHidden();
	}

	private int getMaxLength() {
		return m_edit.getMaxLength();
	}

	private Size getSize() {
		// Example: max length 20 and a size with height 3 but no width gives 20 wide by 3 high;
		// with no size at all it gives 20 by 1.
		int height = 1;
		// width defaults to the max length unless an explicit size is given
		int width = getMaxLength();
		if (m_edit.hasSize()) {
			if (m_edit.getSize().hasHeight())
				height = m_edit.getSize().getHeight();
			if (m_edit.getSize().hasWidth())
				width = m_edit.getSize().getWidth();
		}
		return Size.create(width, height);
	}

	private boolean getShowBrowseButton() {
		return m_edit.getShowBrowseButton();
	}

	private int getParentDependency() {
		return m_edit.getParentDependency();
	}
	
	private int getSerialNumber(){
		return m_edit.getSerialNumber();
	}
	
	private String getGroupId(){
		return m_edit.getGroupId();
	}

	@Override
	public void visitComboBox(ComboBoxWidget a_comboBox) {
		visitSimpleDataWidget(a_comboBox);
		a_comboBox.setGroupId(getGroupId());
		m_builder.buildComboBox(getDataSourceID(), getColumnID(), a_comboBox);
	}

}
