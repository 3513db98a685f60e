package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.IntegerType;
import com.calravio.webtop.server.fom.parser.FOMParseException;

import org.jdom.Element;

/**
 * Integer {@link ModelItemType ModelItemType} that contains an {@link IntegerType IntegerType}
 */
public class IntegerModelItemType extends ModelItemType {
  
  private IntegerType m_integerType;

  /** 
   * Constructor that creates a IntegerModelItemType from the a_dataTypeElement JDOM element.
   */
  IntegerModelItemType(Element a_dataTypeElement) throws FOMParseException {
    // Length and required are parsed by the base constructor before the element name is checked.
    super(a_dataTypeElement);
    if (!"integer".equals(a_dataTypeElement.getName()))
      throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "element name: " + a_dataTypeElement.getName());

    m_integerType = new IntegerType();
    // With no length child the max length is 0.
    m_integerType.setMaxLength(getLength());
    m_integerType.setMandatory(isRequired());
  }

  /**
   * Returns this's {@link IntegerType IntegerType}
   */
  DataType getDataType4fom() { return m_integerType; }

  /**
   * This is numeric. 
   */
  boolean isNumeric() { return true; }
}
