package com.calravio.webtop.server.fom.parser.model;

import com.calravio.webtop.server.fom.parser.FOMParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/** 
 * Factory to handle the creation of ModelItemTypes.
 * Contains a mapping of names to ModelItemTypes.
 */
public class ModelItemTypeFactory {

  /** 
   * Interface that defines the factory method
   * @see ModelItemTypeFactory
   */
  private interface TypeFactory {
   /**
    * Each factory receives the datatype element itself, whose name selects the type.
    */
   ModelItemType createType(Element a_element) throws FOMParseException;
  }
  
  /** 
   * Mapping of name to factory. 
   * To add a new type to this factory just add an entry into here. 
   */
  private static Map<String, TypeFactory> s_types = new HashMap<String, TypeFactory>();
  static {
    // The keys must equal the names the type constructors check, or the constructor rejects the
    // element with WRONG_ELEMENT.
    s_types.put("string" , new TypeFactory() { public ModelItemType createType(Element a_element) throws FOMParseException { return new StringModelItemType(a_element); }});
    s_types.put("integer", new TypeFactory() { public ModelItemType createType(Element a_element) throws FOMParseException { return new IntegerModelItemType(a_element); }});
    s_types.put("float"  , new TypeFactory() { public ModelItemType createType(Element a_element) throws FOMParseException { return new FloatModelItemType(a_element); }});
    s_types.put("enum"   , new TypeFactory() { public ModelItemType createType(Element a_element) throws FOMParseException { return new EnumModelItemType(a_element); }});
    s_types.put("utc"    , new TypeFactory() { public ModelItemType createType(Element a_element) throws FOMParseException { return new UTCModelItemType(a_element); }});
    s_types.put("date"   , new TypeFactory() { public ModelItemType createType(Element a_element) throws FOMParseException { return new DateModelItemType(a_element); }});
  }
  
  /** Get a reference to the set of names */
  private static final Set<String> s_modelItemTypeNames = s_types.keySet();
  
  /** 
   * Factory method 
   * @param a_modelItemPartElement JDOM element that contains the model item datatype.
   * @return A ModelItemType depending on the Element's type. 
   */
  static ModelItemType createModelItemType(Element a_modelItemPartElement)
      throws FOMParseException {
    // An unregistered name gives a null factory and a NullPointerException; callers pass only
    // names taken from the key set.
    return s_types.get(a_modelItemPartElement.getName()).createType(a_modelItemPartElement);
  }

  /** Getter for the set of names */
  static final Set<String> getModelItemTypeNames() {
    return s_modelItemTypeNames;
  }
}
