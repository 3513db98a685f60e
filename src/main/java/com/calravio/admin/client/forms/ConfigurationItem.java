/*
 * Base for a keyed configuration entry with an optional label. Subclasses supply the component and
 * handle its value and editability. The two add methods place the label and the component in a
 * panel, using a Rectangle of column, row, width and height as the constraint.
 */
package com.calravio.admin.client.forms;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class ConfigurationItem {
  private final String m_key;
  private final JLabel m_label;
    
  ConfigurationItem(String key, JLabel label) {
    m_key = key;
    m_label = label;
  }
    
  abstract void setValue(String value);
  
  abstract String getValue();
  
  abstract JComponent getComponent();
  
  abstract boolean isEditable();
  
  abstract void setEditable(boolean editable);
  
  String getKey() {
    return m_key;
  }
  
  void addLabel(JPanel panel, int row) {
    if(m_label != null) {
      // Label at column 1, ten units wide and one row high.
      panel.add(m_label, new Rectangle(1, row, 10, 1));
    }
    //if there is no label do not display anything
  }
  
  void addComponent(JPanel content, int column, int row) {
    // Default size is 30 by 1; ConfigurationText replaces this with its own sizing.
    Rectangle rectangle = new Rectangle(column, row, 30, 1);
    content.add(getComponent(), rectangle);
  }

}
