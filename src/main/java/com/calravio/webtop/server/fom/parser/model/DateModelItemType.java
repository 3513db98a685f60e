package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.DateType;
import com.calravio.webtop.server.fom.parser.FOMParseException;

import org.jdom.Element;

/**
 * Date {@link ModelItemType ModelItemType} that contains a {@link DateType DateType}.
 */
public class DateModelItemType extends ModelItemType {

  /**
   * DateType 
   */
  private DateType m_dateType;

  /** 
   * Constructor that creates a DateModelItemType from the a_dataTypeElement JDOM element.
   * @param a_dataTypeElement
   * @throws FOMParseException
   */
  DateModelItemType(Element a_dataTypeElement) throws FOMParseException {
    // The base constructor runs first and reads length and required, so the name check below only
    // fails after those child elements have been parsed.
    super(a_dataTypeElement);
    if (!"date".equals(a_dataTypeElement.getName()))
      throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "element name: " + a_dataTypeElement.getName());

    m_dateType = new DateType();
    m_dateType.setMaxLength(getLength());
    m_dateType.setMandatory(isRequired());
    // Same DateType as the utc type, but marked local rather than UTC.
    m_dateType.setIsUTC(false);
    // A missing or non-"true" time child gives false, as Boolean.parseBoolean treats null and any
    // other text as false.
    m_dateType.setIsTime(Boolean.parseBoolean(a_dataTypeElement.getChildText("time")));
  }

  /**
   * Returns this's {@link DateType DateType}
   */
  DataType getDataType4fom() { return m_dateType; }

  /**
   * Not numeric 
   */
  boolean isNumeric() { return false; }
}
