/*
 * Builds the list of static labels for one form from its parsed XML by walking two fixed paths
 * under FORM/CHILDREN. Each FIELDS element below the special-labels element and each TEXT element
 * below the layout texts element becomes a StaticLabelInfo. The session definition's factory
 * methods create these, and they are appended to a single Vector in that order.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class LabelCollection extends InfoObject {
  private static final String FORM_TAG                 = "FORM";
  private static final String CHILDREN_TAG             = "CHILDREN";
  private static final String FORM_LAYOUTS_TAG         = "FORM_LAYOUTS";
  private static final String TEXTS_TAG                = "TEXTS";
  private static final String FORM_SPECIALS_TAG        = "FORM_SPECIALS";
  private static final String FORM_SPECIAL_LABELS_TAG  = "FORM_SPECIAL_LABELS";
  private static final String[] FORM_CHILDREN_FORM_LAYOUTS_TEXTS_PATH       = {FORM_TAG, CHILDREN_TAG, FORM_LAYOUTS_TAG, TEXTS_TAG};
  private static final String[] FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_LABELS_PATH       = {FORM_TAG, CHILDREN_TAG, FORM_SPECIALS_TAG, FORM_SPECIAL_LABELS_TAG};
  private static final String TEXT_TAG                 = "TEXT";
  private static final String FIELDS_TAG               = "FIELDS";
  
  private Vector m_vectorStaticLabel = new Vector();
  
  LabelCollection() {}
  
  // Init the label collection by reading from XML file
  final void initialize(SessionDefinition s, Node rootNode) throws FormParseException {
    // Must come before the walk, because newStaticLabel and newTextAsLabel both fetch the session
    // definition through getSessDefReference.
    setSessDefReference(s);
    getAllStaticLabels(rootNode);
  }  
  
  private void getAllStaticLabels(Node rootNode) throws FormParseException {
    // Jump into the 'FORM_SPECIAL_LABELS' tag...
    Element specialLabelsElement = (Element)Util.matchPath(rootNode, FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_LABELS_PATH);
    Element textsElement         = (Element)Util.matchPath(rootNode, FORM_CHILDREN_FORM_LAYOUTS_TEXTS_PATH);

    // Special labels are read first, so they precede text labels in the result;
    // getElementsByTagName matches FIELDS at any depth below the element, not only direct
    // children.
    if (specialLabelsElement != null) {
      NodeList labels = specialLabelsElement.getElementsByTagName(FIELDS_TAG);
      
      // Go through each label instance in the collection
      int labelSize = labels.getLength();
      // Replaces the vector rather than clearing it, sized to the match count, so anything added
      // earlier is dropped; text labels below are then appended past that capacity.
      m_vectorStaticLabel = new Vector(labelSize);
      for (int i = 0; i < labelSize; i++) {
        addStaticLabelInfo(newStaticLabel(labels.item(i)));
      }
    }
    
    // Runs even when the special-labels path is absent, in which case text labels go into the
    // initial empty vector.
    if (textsElement != null) {
      NodeList labels = textsElement.getElementsByTagName(TEXT_TAG);
      
      // Go through each label instance in the collection
      int labelSize = labels.getLength();
      for (int i = 0; i < labelSize; i++) {
        addStaticLabelInfo(newTextAsLabel(labels.item(i)));
      }
    }
  } 
  
  final StaticLabelInfo newStaticLabel(Node n) throws FormParseException {
    return getSessDefReference().asStatic().createStaticLabelInfo(n);
  }
  
  final StaticLabelInfo newTextAsLabel(Node n) throws FormParseException {
    return getSessDefReference().asStatic().createTextAsLabel(n);
  }
  
  /**
   * Returns the live vector, not a copy, so changes made by a caller show up in this collection.
   */
  final Vector getStaticLabel() {
    return m_vectorStaticLabel;
  }
  
  final void addStaticLabelInfo(StaticLabelInfo staticLabelInfo) {
    m_vectorStaticLabel.addElement(staticLabelInfo);
  }
}
