/*
 * Configuration item backed by a checkbox that stores its state as the text "true" or "false". It
 * has no label, and it is always editable.
 */
package com.calravio.admin.client.forms;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

class ConfigurationButton extends ConfigurationItem {
  
  private final AbstractButton m_button;

  public ConfigurationButton(String key, String label) {
    super(key, null);
    m_button = new JCheckBox(label);
  }

  void setValue(String value) {
    // Any value other than "true", ignoring case, including null, leaves the box unchecked.
    m_button.setSelected(Boolean.parseBoolean(value));
  }

  String getValue() {
    return Boolean.toString(m_button.isSelected());
  }

  void setEditable(boolean editable) {
    //always editable
  }
  
  boolean isEditable() {
    return true;
  }
  
  JComponent getComponent() {
    return m_button;
  }
}
