package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.StringType;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.util.StringUtil;

import org.jdom.Element;

/**
 * String {@link ModelItemType ModelItemType} that
 * contains a {@link StringType StringType}.
 */
public class StringModelItemType extends ModelItemType {


  /** 
   * String type 
   */
  private StringType m_stringType;

  /** 
   * Casing allowed on input string. 
   */
  private StringType.Case m_case = StringType.Case.NOCASE;

  /** 
   * Is the text multibyte?  
   */
  private boolean m_multibyte = false;

  /** 
   * Constructor that creates a StringModelItemType from the a_dataTypeElement JDOM element.
   * @param a_dataTypeElement JDOM Element that contains the string model item data.
   * @throws FOMParseException
   */
  StringModelItemType(Element a_dataTypeElement) throws FOMParseException {
    super(a_dataTypeElement);
    
    if (!"string".equals(a_dataTypeElement.getName()))
      throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "element name: " + a_dataTypeElement.getName());

    // Case
    String caseText = a_dataTypeElement.getChildText("case");
    // Only "upper" and "lower" change the case, and the match is case sensitive; any other text
    // keeps NOCASE.
    if (StringUtil.notEmpty(caseText)) {
      if ("upper".equals(caseText)) m_case = StringType.Case.UPPER;
      else if ("lower".equals(caseText)) m_case = StringType.Case.LOWER;
    }

    // Is this multibyte
    m_multibyte = Boolean.parseBoolean(a_dataTypeElement.getChildText("multibyte"));
    
    // Case and length go into the constructor, while multibyte and mandatory are set after it.
    m_stringType = new StringType(m_case, getLength());
    m_stringType.setMultiByte(m_multibyte);
    m_stringType.setMandatory(isRequired());
  }

  /**
   * Returns this's {@link StringType StringType}
   */
  DataType getDataType4fom() {
    return m_stringType;
  }

  /**
   * Not numeric. 
   */
  boolean isNumeric() { return false; }
}
