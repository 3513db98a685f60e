/*
 * Set data type made of a list of values, with an optional inner data type kept by a Typable
 * helper it delegates to. Values can be looked up by their type or by their value string, each by
 * a linear scan that returns the first match or null, and toXML writes the base attributes, one
 * child per value in insertion order, and a multiselect flag.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class EnumeratedSet extends DataType implements ITypable, ISetType {
	public void accept(IDataTypeVisitor a_dataTypeVisitor) {
		a_dataTypeVisitor.visitEnumeratedSet(this);
	}
	
	public boolean isSet() {
		return true;
	}

	// attributes
	private final Typable m_typable = new Typable(this);
	private final List<Value> m_values = new ArrayList<Value>();
	private boolean m_multiSelect = false;

	// associations
	public void setDataType(DataType dataType) {
		m_typable.setDataType(dataType);
	}
	
	public DataType getDataType() {
		return m_typable.getDataType();
	}	
	
	/**
	 * Only values with a non-null type are checked: a second value whose type matches an existing
	 * one yields the message passed to Contract.require, while values with a null type may repeat
	 * freely.
	 */
	public void addValue(Value a_value) {
		// correctness check
		Contract.require(!Contract.isOff() && a_value.getType() != null && 
						 getValueOfType(a_value.getType()) != null
			             ? "at most one value with type " 
		                 +a_value.getType()+" is allowed" : null);
		m_values.add(a_value);
	}
	
	public List<Value> getValues() {
		return m_values;
	}
	
	public Value getValueOfType(String a_type) {
		final Iterator<Value> iter = getValues().iterator();
		while (iter.hasNext()) {
			final Value value = iter.next();
			if (value.getType() != null && value.getType().equals(a_type))
				return value;
		}
		return null;
	}
	
	public Value getValue(String a_value)
	{
		final Iterator iter = getValues().iterator();
		while(iter.hasNext())
		{
			final Value value = (Value)iter.next();
			if(value.getValue() != null && value.getValue().equals(a_value))
				return value;
		}
		return null;
	}
	
	Element toXML() {
		Element element = super.toXML();
		for (int i = 0; i < m_values.size(); i++) {
			Value value = m_values.get(i);
			element.addContent(value.toXML());
		}
		element.setAttribute("multiselect", String.valueOf(m_multiSelect));
		return element;
	}
	
	public boolean isMultiSelect() {
		return m_multiSelect;
	}

	public void setMultiSelect(boolean select) {
		this.m_multiSelect = select;
	}
}
