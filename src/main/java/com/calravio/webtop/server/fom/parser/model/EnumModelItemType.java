package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.EnumeratedSet;
import com.calravio.webtop.server.fom.Value;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.filter.Filter;

/**
 * Enum {@link ModelItemType ModelItemType} that contains an {@link EnumeratedSet EnumeratedSet}.
 */
public class EnumModelItemType extends ModelItemType {
  
  /** 
   * Local enumerated type  
   */
  private EnumeratedSet m_enumeratedType;

  /** 
   * Is the list multi-select? 
   */
  private boolean m_multiselect;

  /** 
   * Enum item class 
   */
  public static class Item {
    /** 
     * value of the item  
     */
    private int m_value;
    /** 
     * its label 
     */
    private String m_label;
    /** 
     * and its type 
     */
    private String m_type;
    /** 
     * Standard constructor
     * @param a_value 
     * @param a_label
     */
    private Item(int a_value, String a_label) {
      // The type is not a constructor argument; it stays null unless setType is called.
      m_value = a_value;
      m_label = a_label;
    }
    /** Getter for value  */
    final int getValue() { return m_value; }
    /** Getter for label  */
    final String getLabel() { return m_label; }
    /** Getter for type  */
    final String getType() { return m_type; }
    /** Setter for type  */
    final void setType(String a_type) { m_type = a_type; }
    /** 
     * Get an instance of back-end {@link Value Value}. 
     */
    private Value getValueInstance() {
      // The numeric value is passed on as its decimal text, so 7 becomes "7".
      Value value = new Value(String.valueOf(m_value), m_label);
      // An empty type is never set on the Value, so no type and an empty type look the same
      // downstream.
      if (StringUtil.notEmpty(m_type)) value.setType(m_type);

      return value;
    }
  }
  
  /**
   * List of enum items 
   */
  private List<Item> m_items = new ArrayList<Item>();

  /** 
   * Constructor that creates an EnumModelItemType from the a_dataTypeElement JDOM element.
   */
  EnumModelItemType(Element a_dataTypeElement) throws FOMParseException {
    super(a_dataTypeElement);
    if (!"enum".equals(a_dataTypeElement.getName()))
      throw new FOMParseException(FOMParseException.Cause.WRONG_ELEMENT, "element name: " + a_dataTypeElement.getName());
    
    // The flag is read before the set is built because the set copies it; absent or non-"true"
    // text means single select.
    m_multiselect = Boolean.parseBoolean(a_dataTypeElement.getChildText("multiselect"));
    m_enumeratedType = new EnumeratedSet();
    m_enumeratedType.setMaxLength(getLength());
    m_enumeratedType.setMultiSelect(m_multiselect);
    m_enumeratedType.setMandatory(isRequired());

    // Only direct item children are matched; text, comments and other element names are skipped.
    List<Element> itemElements = a_dataTypeElement.getContent(new Filter() {
      public boolean matches(Object a_object) {
        if (a_object instanceof Element)
          return "item".equals(((Element) a_object).getName()); else
          return false;
      }
    });
    for (Element element : itemElements) {
      // A missing or non-numeric value child throws NumberFormatException out of the constructor,
      // not a FOMParseException. A missing label is passed on as null.
      Item item = new Item(Integer.parseInt(element.getChildText("value")), element.getChildText("label"));
      String itemTypeText = element.getChildText("type");
      if (StringUtil.notEmpty(itemTypeText)) item.setType(itemTypeText);
      // Items keep document order both in this list and in the set, and duplicate values are not
      // rejected here.
      m_items.add(item);
      m_enumeratedType.addValue(item.getValueInstance());
    }
  }

  /**
   * Returns this's {@link EnumeratedSet EnumeratedSet}
   */
  DataType getDataType4fom() {
    return m_enumeratedType;
  }

  /**
   * Not numeric 
   */
  boolean isNumeric() { return false; }
}
