/*
 * Turns one Edit into a configured DHTML data widget and passes it to a form builder. compile
 * stores the edit, the label flag and the builder in fields. It then creates the widget, whose
 * acceptEditCompiler calls back into the visit method for that widget's class. Most visit methods
 * first copy the shared settings through visitDHTMLSimpleDataWidget, then add type-specific ones.
 * They then call a builder method with the edit's top data source and its own data source. The
 * visit methods work only after compile has set the fields, and each compile call overwrites them.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.fom.DataSource;
import com.calravio.webtop.server.fom.DataSourceStorage;
import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.Edit;
import com.calravio.webtop.server.fom.ISetType;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Size;

import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Compiles to XEdit and company. This model constitutes Edit* objects, but
 * also other kinds of controls such as radio buttons and pictures.
 */
public class DHTMLEditCompiler implements IDHTMLDataWidgetVisitor {
	/**
	 * State for the current compile call, read by every visit and helper method; each compile
	 * replaces all four values.
	 */
	private Edit m_edit;
	private boolean m_showLabel;
	private IDHTMLFormBuilder m_builder;
	private DHTMLSimpleDataWidget m_dataWidget;

	/**
	 * Used only to trace radio button values at debug level.
	 */
	private static Category log = Category.getInstance(DHTMLEditCompiler.class);
	
	
	/**
	 * @see IDHTMLDataWidgetVisitor#visitEditField(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLEditField)
	 */
	public void visitEditField(DHTMLEditField a_editField) {
		visitDHTMLSimpleDataWidget(a_editField);

		// These flags feed DHTMLEditField.getType, where read-only takes precedence over browse,
		// then password, then numeric.
		a_editField.setShowBrowseButton(getShowBrowseButton());
		a_editField.setShowAsPassword(m_edit.getShowAsPassword());
		a_editField.setGroupId(getGroupId());
		a_editField.setShowAsLabel(m_edit.showAsLabel());
        a_editField.setNumeric(m_edit.isNumeric());

		// The builder receives the fully configured widget, the top data source storage as data
		// source, and the edit's own data source as column.
		m_builder.buildEditField(getDataSourceID(), getColumnID(), a_editField);
	}


	/**
	 * @see IDHTMLDataWidgetVisitor#visitTextArea(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLTextArea)
	 */
	public void visitTextArea(DHTMLTextArea a_textArea) {
		visitDHTMLSimpleDataWidget(a_textArea);
		a_textArea.setGroupId(getGroupId());
		m_builder.buildTextArea(getDataSourceID(), getColumnID(), a_textArea);		
	}

	
	/**
	 * @see IDHTMLDataWidgetVisitor#visitDateField(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLDateField)
	 */
	public void visitDateField(DHTMLDateField a_dateField) {
		visitDHTMLSimpleDataWidget(a_dateField);
        a_dateField.setGroupId(getGroupId());
		a_dateField.setShowBrowseButton(getShowBrowseButton());
		
		m_builder.buildDateField(getDataSourceID(), getColumnID(), a_dateField);
	}

	
	/**
	 * @see IDHTMLDataWidgetVisitor#visitTimeField(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLTimeField)
	 */
	public void visitTimeField(DHTMLTimeField a_timeField) {
		visitDHTMLSimpleDataWidget(a_timeField);
		a_timeField.setGroupId(getGroupId());
	
		// A clock of AFTER or BEFORE selects the AMPM format; any other clock value falls back to
		// HOUR.
		ClockType timeFormat = m_edit.getClock();
		
		if (timeFormat.equals(ClockType.AFTER) || timeFormat.equals(ClockType.BEFORE))
			a_timeField.setClockFormat(DHTMLTimeField.ClockFormat.AMPM);
		else 
			a_timeField.setClockFormat(DHTMLTimeField.ClockFormat.HOUR);
		
		a_timeField.setLongTimeFormat(m_edit.hasLongTimeFormat());
				
		m_builder.buildTimeField(getDataSourceID(), getColumnID(), a_timeField);
	}

	
	/**
	 * @see IDHTMLDataWidgetVisitor#visitListBox(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLListBox)
	 */
	public void visitListBox(DHTMLListBox a_listBox) {
		visitDHTMLSimpleDataWidget(a_listBox);
		
		DataType dataType = m_edit.getDataSource().getDataType();
		
		// The message is built only when contracts are on and the domain is not a set; otherwise
		// Contract.check gets null. The ISetType casts below rely on this domain.
		Contract.check(!Contract.isOff() && !dataType.isSet()
				? "Listbox requires a domain that represents a Set" : null);
		
		a_listBox.setValues(((ISetType) dataType).getValues());
		a_listBox.setMultiSelect(((ISetType) dataType).isMultiSelect());
		a_listBox.setGroupId(getGroupId());
		m_builder.buildListBox(getDataSourceID(), getColumnID(), a_listBox);
	}


	/**
	 * @see com.calravio.webtop.server.fom.compiler.dhtml.IDHTMLDataWidgetVisitor#visitListBoxForString(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLListBoxForString)
	 */
	public void visitListBoxForString(DHTMLListBoxForString a_listBox) {
		visitDHTMLSimpleDataWidget(a_listBox);
		a_listBox.setGroupId(getGroupId());
		m_builder.buildListBoxForString(getDataSourceID(), getColumnID(), a_listBox);
	}	

	
	/**
	 * @see IDHTMLDataWidgetVisitor#visitRadioGroup(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLRadioGroup)
	 */
	public void visitRadioGroup(DHTMLRadioGroup a_radioGroup) {	
		// Radio groups skip the shared widget settings and take only the label, parent dependency
		// and group id; this method calls no builder method.
		a_radioGroup.setLabel(getLabel());
		a_radioGroup.setParentDependency(getParentDependency());
		a_radioGroup.setGroupId(getGroupId());
	}

	
	/**
	 * @see IDHTMLDataWidgetVisitor#visitRadioButton(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLRadioButton)
	 */
	public void visitRadioButton(DHTMLRadioButton a_radioButton) {	
		a_radioButton.setLabel(getLabel());
		a_radioButton.setReadOnly(getReadOnly());
		a_radioButton.setHidden(isHidden());
		a_radioButton.setGroupId(getGroupId());
		
		//The edit object tells the value of the radio button 
		//we now construct the value for the RadioButton from the value of the corresponding edit object
		String radioButtonValue = m_edit.getValue();
		Iterator iter;
		Value value = null;
		DataType dataType = m_edit.getDataSource().getDataType();
		
		// If no set value matches the edit's value, or the set is empty, value stays null.
		iter = ((ISetType) dataType).getValues().iterator();
		while (iter.hasNext()) {
			Value candidate = (Value) iter.next();
			if (candidate.getValue().equals(radioButtonValue)) {
				value = candidate;
				break;
			}
		}
		
		Contract.check(!Contract.isOff() && !dataType.isSet()
				? "RadioButton requires a domain that represents a Set" : null);
		
		// Raised only when contracts are on and no set member matched the edit's value.
		Contract.check(!Contract.isOff() && value == null
				? "expected a value " + radioButtonValue + " in enumerated set " + dataType : null);
		
		a_radioButton.setValue(value); //we now have a value object for this radio button with its text, description
		
		if(log.isDebugEnabled()) {
			log.debug("RadioButton Label: " + m_edit.getLabel() + " \tValue: " + value.getValue() + " \tDescription: " + value.getDescription());
		}
		
		m_builder.buildRadioButton(getDataSourceID(), getColumnID(), a_radioButton);
	}


	/**
	 * @see IDHTMLDataWidgetVisitor#visitCheckBox(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLCheckBox)
	 */
	public void visitCheckBox(DHTMLCheckBox a_checkBox) {
		// Unlike the other visits, the domain checks and set lookups here run before the shared
		// settings are copied.
		DataType dataType = m_edit.getDataSource().getDataType();
		
		Contract.check(!Contract.isOff() && !dataType.isSet()
				? "Checkbox requires a domain that represents a Set" : null);

		// The set must hold members typed truevalue and falsevalue; their value strings and
		// descriptions become the checked and unchecked states of the box.
		String trueValue = ((ISetType) dataType).getValueOfType("truevalue").getValue();
		String falseValue = ((ISetType) dataType).getValueOfType("falsevalue").getValue();
		String trueValueDesc = ((ISetType) dataType).getValueOfType("truevalue").getDescription();
		String falseValueDesc = ((ISetType) dataType).getValueOfType("falsevalue").getDescription();
		
		Contract.check(!Contract.isOff() && trueValue == null
				? "expected a value with type truevalue in  enumerated set " + dataType : null);
				
		Contract.check(!Contract.isOff() && falseValue == null
				? "expected a  value with type falsevalue in enumerated set " + dataType : null);
				
		Contract.check(!Contract.isOff() && trueValueDesc == null
				? "expected a description with type truevalue in  enumerated set " + dataType : null);
				
		Contract.check(!Contract.isOff() && falseValueDesc == null
				? "expected a  description with type falsevalue in enumerated set " + dataType : null);

		visitDHTMLSimpleDataWidget(a_checkBox);
		a_checkBox.setValues(trueValue, trueValueDesc, falseValue, falseValueDesc);
		a_checkBox.setGroupId(getGroupId());
		a_checkBox.setAsLabel(m_edit.showAsLabel());
		
		m_builder.buildCheckBox(getDataSourceID(), getColumnID(), a_checkBox);
	}


	/**
	 * @see IDHTMLDataWidgetVisitor#visitPicture(com.calravio.webtop.server.fom.compiler.dhtml.DHTMLPicture)
	 */
	public void visitPicture(DHTMLPicture a_picture) {
		a_picture.setLabel(getLabel());
		a_picture.setParentDependency(getParentDependency());
		a_picture.setGroupId(getGroupId());
		m_builder.buildPicture(getDataSourceID(), getColumnID(), a_picture);
	}


	/**
	 * Requires the edit to have a data source, because every builder call derives its data source
	 * and column from it. The fields are assigned before acceptEditCompiler because the visit it
	 * triggers reads them.
	 */
	public void compile(Edit a_edit, boolean a_showLabel,
			IDHTMLFormBuilder a_builder) {
		Contract.require(!Contract.isOff() && a_edit.getDataSource() == null
				? "edit\tcontrol\t" + a_edit + " should have a data source" : null);
		m_edit = a_edit;
		m_showLabel = a_showLabel;
		m_builder = a_builder;
		m_dataWidget = DHTMLSimpleDataWidget.createDataWidget(a_edit);
		m_dataWidget.setDerivedFrom(a_edit);
		// Double dispatch: the widget's accept method calls the visit method for its own class;
		// for example, DHTMLEditField calls visitEditField.
		m_dataWidget.acceptEditCompiler(this);
	}
	

	/**
	 * Copies the settings shared by simple data widgets. Callers run it first so that their
	 * type-specific setters come afterwards.
	 */
	private void visitDHTMLSimpleDataWidget(DHTMLSimpleDataWidget a_simpleWidget) {
		a_simpleWidget.setSerialNumber(getSerialNumber());
		a_simpleWidget.setLabel(m_showLabel ? m_edit.getLabel() : null);
		a_simpleWidget.setControlType(m_edit.getControlType());
		a_simpleWidget.setReadOnly(getReadOnly());
		a_simpleWidget.setHidden(isHidden());
		a_simpleWidget.setMaxLength(getMaxLength());
		a_simpleWidget.setSize(getSize());
		a_simpleWidget.setPartOfGridHeader(m_edit.getPartOfGridHeader());
		a_simpleWidget.setParentDependency(getParentDependency());
		a_simpleWidget.setFieldAlignment(m_edit.getFieldAlignment());//Field alignment..
		a_simpleWidget.setInitialHidden(m_edit.isInitialHidden());//Field initial Hidden..
		// Alignment is set only for right-aligned edits; otherwise the widget keeps the alignment
		// it already has.
		if (m_edit.isRightAligned()) {
			a_simpleWidget.setAligment(DHTMLWidget.RIGHT_ALIGNED);
		}

	}


	/**
	 * The top data source of the edit's own data source, which getColumnID returns.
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

	/**
	 * Read-only if either the edit or its data source is read-only; a null data source leaves only
	 * the edit's flag, because && stops before the call.
	 */
	private boolean getReadOnly() {
		return m_edit.getReadOnly() 
			|| m_edit.getDataSource() != null
				&& m_edit.getDataSource().getReadOnly();
	}


	private boolean isHidden() {
		return m_edit.isHidden();
	}

	
	private int getMaxLength() {
		return m_edit.getMaxLength();
	}


	/**
	 * Defaults to one row and a width equal to the max length; an explicit size overrides each
	 * dimension only when that dimension is present. Example: a max length of 20 and a size with
	 * height 5 but no width gives width 20 and height 5.
	 */
	private Size getSize() {
		int height = 1;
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


	private int getSerialNumber() {
		return m_edit.getSerialNumber();
	}
    
    private String getGroupId() {
        return m_edit.getGroupId();
    }
}
