/*
 * Holds one menu entry read from a MENU_FIELD node: its session code plus the labels found under
 * its LABEL child, with the session code itself standing in as the label when none are given.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.LabelSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MenuInfo extends InfoObject {
  private static final String LABEL_TAG        = "LABEL";
  private static final String SESSION_CODE_TAG = "SESSION_CODE";

  private String   m_sessionCode    = "";
  private LabelSet m_sessionLabelSet = new LabelSet();
 
  MenuInfo() {}
  
  // Init the menu info object by reading from XML file
  final void initialize(SessionDefinition s, Node segmentElement) {
    setSessDefReference(s);
    readOneMenuInfo(segmentElement);
  }  

  private void readOneMenuInfo(Node n) {
    // The cast requires the node to be an Element, otherwise a ClassCastException is thrown.
    m_sessionCode = Util.getDataValueOf((Element)n, SESSION_CODE_TAG);
    
    Node labelsElements = Util.getChildNode(n, LABEL_TAG);
    Util.readLabelsInto(m_sessionLabelSet, labelsElements);
    
    // If there is no label specifed, use session code as session label
    if (!m_sessionLabelSet.hasLabels()) {
      // The fallback is stored under the key description with the code's own length, so a
      // five-character code yields one five-character label.
      m_sessionLabelSet.add("description", m_sessionCode, m_sessionCode.length(), 1);
    }
  }
  
  final String getSessionCode() {
    return m_sessionCode;
  }
 
  final String[] getLabelArray() {
    return m_sessionLabelSet.getLabels();
  }
}
