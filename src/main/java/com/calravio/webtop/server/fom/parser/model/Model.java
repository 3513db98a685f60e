package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.DataSources;
import com.calravio.webtop.server.fom.Location;
import com.calravio.webtop.server.fom.PropertyView;
import com.calravio.webtop.server.fom.SelectedView;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Model.
 * <p>A model is a data-view into the back-end server and it provides views into other foms.</p>
 */
public class Model {

  /** The data source */
  private DataSources m_dataSources = new DataSources();
  
  /** Map of ModelItems contained in this model*/
  private Map<String, ModelItem> m_modelItemMap;
  
  /** 
   * Constructor that creates a model from the JDOM a_modelElement element. 
   * @param a_modelElement The model element
   * @param a_defaultId Use this if the model element does not have an id 
   */
  public Model(Element a_modelElement, String a_defaultId) throws FOMParseException {
    // An id child that is present but empty is kept and beats the default; only an absent one
    // falls back.
    String id = a_modelElement.getChildText("id");
    id = (id != null) ? id : a_defaultId;
    if (id == null) 
      throw new FOMParseException(FOMParseException.Cause.REQUIRED_ELEMENT, "requires element \"id\"");
    
    BackendStorage backendStorage = new BackendStorage(id);
    
    // Set its location
    String typeText = a_modelElement.getChildText("type");
    // The type text must match a Location.Type constant name exactly, else valueOf throws
    // IllegalArgumentException; empty or absent text gives BaanERP.
    Location.Type type = (StringUtil.notEmpty(typeText)) ? Location.Type.valueOf(typeText) : Location.Type.BaanERP;
    boolean focusEvents = Boolean.parseBoolean(a_modelElement.getChildText("focusevents"));
    Location location = new Location(type, focusEvents, id);
    backendStorage.setLocation(location);
    
    // Create the "selected" view
    SelectedView selectedView = new SelectedView(id + ".selected");
    backendStorage.addDependent(selectedView);

    // Add property views for each item.
    m_modelItemMap = addPropertyViews(a_modelElement, selectedView);
    // The storage is added to the data sources only after every item parses, so a bad item leaves
    // no storage behind.
    m_dataSources.add(backendStorage);
  }
  
  /** 
   * Does the work of creating and adding the property view views to the model.
   * @param a_modelElement
   * @param a_selectedView
   * @return Map of ModelItems indexed by their Id.
   * @throws FOMParseException
   */
  private Map<String, ModelItem> addPropertyViews(Element a_modelElement, SelectedView a_selectedView)
      throws FOMParseException {
    // Items with the same id overwrite earlier ones in the map, but the earlier property view
    // stays a dependent of the selected view.
    Map<String, ModelItem> modelItemMap = new HashMap<String, ModelItem>();
    List<Element> itemElements = a_modelElement.getChildren("item");    
    for (Element itemElement : itemElements) {
      ModelItem modelItem = new ModelItem(itemElement);
      
      PropertyView propertyView = modelItem.getPropertyView4fom();
      propertyView.setSource(a_selectedView);
      a_selectedView.addDependent(propertyView);
      
      modelItemMap.put(modelItem.getId(), modelItem);
    }
    return modelItemMap;
  }

  /** Getter */
  public final DataSources getDataSources4fom() { return m_dataSources; }

  /** 
   * Get items from the map
   * @param a_id id of the item to retrieve
   */
  public final ModelItem getModelItem(String a_id) {
    // Returns null for an unknown id.
    return m_modelItemMap.get(a_id);
  }
}
