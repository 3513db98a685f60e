/*
 * Collects the menu entries of a session: initialize looks for a MENU_FIELDS child of the given
 * node and builds one MenuInfo per MENU_FIELD element beneath it, in document order, each sharing
 * the session definition stored by the constructor.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class MenuCollection extends InfoObject {
  private static final String MENU_FIELD_TAG  = "MENU_FIELD";
  private static final String MENU_FIELDS_TAG = "MENU_FIELDS";
  
  private Vector m_menuInfoSet = new Vector();
  
  MenuCollection(SessionDefinition s)  {
    setSessDefReference(s);
  }
  
  // Initialize the menu info set
  final void initialize(Node rootNode) {
    readAllMenuInfo(rootNode);
  }
  
  // Read all menu information
  private void readAllMenuInfo(Node rootNode) {
    // With no MENU_FIELDS child nothing is added and size stays 0.
    Node menuElement = Util.getChildNode(rootNode, MENU_FIELDS_TAG);
    
    if (menuElement != null) {
      NodeList menus = ((Element)menuElement).getElementsByTagName(MENU_FIELD_TAG);
      int menuSize = menus.getLength();
      
      // Go through each menu instance in the collection
      for (int i = 0; i < menuSize; i++) {
        addMenuInfo(newMenuInfo(menus.item(i)));
      }
    }
  }
 
  private MenuInfo newMenuInfo(Node n) {
    MenuInfo menuInfo = new MenuInfo();
    menuInfo.initialize(getSessDefReference(), n);
    return menuInfo;
  }
  
  /**
   * Returns the internal vector itself, so callers share and can alter its contents.
   */
  final Vector getMenuInfo() {
    return m_menuInfoSet;
  }
  
  final int size() {
    return m_menuInfoSet.size();
  }
  
  private void addMenuInfo(MenuInfo i) {
    m_menuInfoSet.addElement(i);
  }
}
