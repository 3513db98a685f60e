package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.DateType;
import com.calravio.webtop.server.fom.parser.FOMParseException;

import org.jdom.Element;

/**
 * UTC {@link ModelItemType ModelItemType} that contains a {@link DateType DateType}.
 */
public class UTCModelItemType extends ModelItemType {

  /** 
   * DateType 
   */
  private final DateType m_dateType;
  
  /**
   * Includes time?
   */
  private final boolean m_isTime;

  /** 
   * Constructor that creates a UTCModelItemType from the a_dataTypeElement JDOM element.
   * @param a_dataTypeElement
   * @throws FOMParseException
   */
  UTCModelItemType(Element a_dataTypeElement) throws FOMParseException {
    super(a_dataTypeElement);
    if (!"utc".equals(a_dataTypeElement.getName()))
      throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "element name: " + a_dataTypeElement.getName());

    m_dateType = new DateType();
    m_dateType.setMaxLength(getLength());
    m_dateType.setMandatory(isRequired());
    // This is what marks it apart from the date type, which shares the DateType class.
    m_dateType.setIsUTC(true);
    // Kept in a field as well so isTime can report it without going through the DateType.
    m_isTime = Boolean.parseBoolean(a_dataTypeElement.getChildText("time"));
    m_dateType.setIsTime(m_isTime);
  }

  /**
   * Returns this's {@link DateType DateType}
   */
  DataType getDataType4fom() {
    return m_dateType;
  }

  /**
   * Not numeric 
   */
  boolean isNumeric() { return false; }

  /** Getter */
  public final boolean isTime() { return m_isTime; }
}
