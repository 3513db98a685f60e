package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.DataType;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.util.StringUtil;

import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jdom.filter.Filter;

/**
 * Abstract class that defines elements contained within a model item.
 */
public abstract class ModelItemType {
  /** Textual constants */
  private static final String TAG_REQUIRED = "required";
  private static final String TAG_LENGTH = "length";

  /** A Set of the names of all types. */
  private static final Set<String> s_typeNames = ModelItemTypeFactory.getModelItemTypeNames();

  /** Has this item been marked 'required' */
  private boolean m_required = false;
  /** Maximum length allowed for this item */
  private int m_length;

  /** Constructor */
  ModelItemType(Element a_element) throws FOMParseException {
    // With no length child, or an empty one, the length stays 0.
    String lengthText = a_element.getChildText(TAG_LENGTH);
    if (StringUtil.notEmpty(lengthText)) {
      try {
        // Any integer is accepted, including negative values.
        setLength(Integer.parseInt(lengthText));
      } catch (NumberFormatException e) {
        throw new FOMParseException(FOMParseException.Cause.NON_NUMERIC, TAG_LENGTH);
      }
    }
    // Absent or non-"true" text means not required.
    m_required = Boolean.parseBoolean(a_element.getChildText(TAG_REQUIRED));
  }

  /** Is the item required? */
  final boolean isRequired() {
    return m_required;
  }

  /** Setter */
  final void setRequired(boolean a_required) {
    m_required = a_required;
  }

  /** Get allowed length */
  final int getLength() {
    return m_length;
  }

  /** Set allowed length */
  final void setLength(int a_length) {
    m_length = a_length;
  }

  /**
   * Factory method to generate a {@link ModelItemType} from the single datatype element contained in the given item element. 
   * @param a_itemElement The item element which must contain exactly one datatype element.
   * @return The appropriate datatype
   * @throws FOMParseException If the item cannot be parsed
   */
  static ModelItemType getModelItemType(Element a_itemElement) throws FOMParseException {
    // Only direct children whose names are registered type names count; other children such as id
    // or readonly are ignored.
    List<Element> content = a_itemElement.getContent(new Filter() {
      public boolean matches(Object a_object) {
        if (a_object instanceof Element)
          return s_typeNames.contains(((Element) a_object).getName()); else 
          return false;
      }
    });
    // An item with no datatype element is an error.
    if (content.size() < 1)
      throw new FOMParseException(FOMParseException.Cause.REQUIRED_ELEMENT, "requires a datatype element");

    // Two datatype elements, even of the same type, are rejected rather than picking one.
    if (content.size() > 1)
      throw new FOMParseException(FOMParseException.Cause.REQUIRED_ELEMENT, "only one datatype element allowed");

    Element modelItemTypeElement = content.get(0);
    // The name was matched against the factory keys above, so the factory lookup cannot return
    // null here.
    return ModelItemTypeFactory.createModelItemType(modelItemTypeElement);
  }

  /**
   * Returns the {@link DataType DataType} that backs up this type. 
   */
  abstract DataType getDataType4fom();

  /**
   * Is this datatype numeric? 
   */
  abstract boolean isNumeric();
}
