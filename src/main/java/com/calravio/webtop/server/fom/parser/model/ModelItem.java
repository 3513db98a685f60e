package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.util.StringUtil;

import org.jdom.Element;

/**
 * ModelItem 
 */
public class ModelItem {

  private String m_id;

  private String m_browseSession;

  private boolean m_readOnly = false;

  private ModelItemType m_modelItemType;

  private PropertyView m_propertyView;

  /** 
   * Constructor that creates a ModelItem from the a_itemElement JDOM element.
   */
  ModelItem(Element a_itemElement) throws FOMParseException {
    m_id = a_itemElement.getChildText("id");
    // Both an absent and an empty id are rejected.
    if (StringUtil.isEmpty(m_id))
      throw new FOMParseException(FOMParseException.Cause.REQUIRED_ELEMENT, "requires element \"id\"");

    m_readOnly = Boolean.parseBoolean(a_itemElement.getChildText("readonly"));
    m_browseSession = a_itemElement.getChildText("browse");
    // Throws if the item has no datatype child or more than one, so the type is never null on this
    // path.
    m_modelItemType = ModelItemType.getModelItemType(a_itemElement);
    m_propertyView = new PropertyView();
    m_propertyView.setId(m_id);
    m_propertyView.setReadOnly(m_readOnly);
    // An empty browse child is treated as none.
    if (StringUtil.notEmpty(m_browseSession)) m_propertyView.setBrowseSession(m_browseSession);
    if (m_modelItemType != null)
      m_propertyView.setDataType(m_modelItemType.getDataType4fom());
  }

  /**
   * Constructor for dynamically created ModelItems. 
   * @param a_id The id of this item
   * @param a_modelItemType The type of this item
   */
  ModelItem(String a_id, ModelItemType a_modelItemType) {
    // Items built this way have no property view, so getPropertyView4fom returns null for them,
    // and browse session and read-only keep their defaults.
    m_id = a_id;
    m_modelItemType = a_modelItemType;
  }

  /** Getter */
  final String getBrowseSession() {
    return m_browseSession;
  }

  /** Getter */
  final boolean isReadOnly() {
    return m_readOnly;
  }

  /** Getter */
  final String getId() {
    return m_id;
  }

  /** Getter */
  public final PropertyView getPropertyView4fom() {
    return m_propertyView;
  }

  /** Does this item represent a numeric datatype? */
  public final boolean isNumeric() {
    // Throws NullPointerException if the item was built with a null type.
    return m_modelItemType.isNumeric();
  }

  public final ModelItemType getType() { return m_modelItemType; }
}
