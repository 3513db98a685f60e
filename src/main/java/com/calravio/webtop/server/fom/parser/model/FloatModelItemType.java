package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.FloatType;
import com.calravio.webtop.server.fom.parser.FOMParseException;

import org.jdom.Element;

/**
 * Float {@link ModelItemType ModelItemType} that contains a {@link FloatType FloatType}
 */
public class FloatModelItemType extends ModelItemType {
  
  private FloatType m_floatType;

  /** 
   * Constructor that creates a FloatModelItemType from the a_dataTypeElement JDOM element.
   */
  FloatModelItemType(Element a_dataTypeElement) throws FOMParseException {
    // Length and required are parsed by the base constructor before the element name is checked.
    super(a_dataTypeElement);
    if (!"float".equals(a_dataTypeElement.getName()))
      throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "element name: " + a_dataTypeElement.getName());

    m_floatType = new FloatType();
    // With no length child the max length is 0.
    m_floatType.setMaxLength(getLength());
    m_floatType.setMandatory(isRequired());
  }

  /**
   * Returns this's {@link FloatType FloatType}
   */
  DataType getDataType4fom() {
    return m_floatType;
  }

  /**
   * This is numeric. 
   */
  boolean isNumeric() { return true; }
}
