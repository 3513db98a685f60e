/*
 * Immutable holder of one filter condition: a field, an operand and a value, with a flag telling
 * whether the value is a date, which is false unless the four-argument constructor sets it.
 */
package com.calravio.erp.client;

public final class FilterExpression {

  private String m_field;
  private String m_operand;
  private String m_value;
  private boolean m_date = false;

  public FilterExpression(String field, String operand, String value) {
    super();
    m_field = field;
    m_operand = operand;
    m_value = value;
  }
  
  public FilterExpression(String field, String operand, String value, boolean date) {
	  this(field, operand,value);
	  m_date = date;
  }

  public final String getField() {
    return m_field;
  }

  public final String getOperand() {
    return m_operand;
  }

  public final String getValue() {
    return m_value;
  }
  
  public final boolean isValueADate() {
	  return m_date;
  }
}
