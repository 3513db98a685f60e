/*
 * Ordered list of configuration items, each pairing a key with a text component or a checkbox,
 * filled through the add methods. The list also serves as its own iterator. hasNext resets the
 * position when it reaches the end, so the items can be looped again, but only after a loop runs
 * to completion. Lookups by key scan the list in order. setValue and setEditable change every item
 * with a matching key, while getItem returns the first.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

class ConfigurationCollection implements Iterator<ConfigurationItem> {
  
  /**
   * Column counts for ordinary fields and for read-only fields.
   */
  private static final int DEFAULT_WIDTH = 20;
  private static final int EXTENDED_WIDTH = 40;
  /**
   * Grey background for read-only text, shared with ConfigurationText.setEditable.
   */
  public static final Color BG_READONLY = new Color(240,240,240);
  
  private final List<ConfigurationItem> items = new ArrayList<ConfigurationItem>();
  private int current;
  
  public static ConfigurationCollection getInstance() {
    return new ConfigurationCollection();
  }
  
  public boolean hasNext() {
    boolean hasNext = true;
    // Reaching the end resets the position to zero. A loop that stops early leaves it mid-list, so
    // the next loop resumes from there.
    if(current == items.size()) {
      hasNext = false;
      current = 0;//reset
    }
    return hasNext;
  }

  public ConfigurationItem next() {
    // Calling next past the end throws IndexOutOfBoundsException from the list.
    return items.get(current++);
  }

  public void remove() {
    throw new IllegalStateException();//you cannot remove me
  }
  
  public ConfigurationText addField(String key, String label) {
    return addField(key, label, DEFAULT_WIDTH);
  }
  
  /**
   * Unlike addField, the created item is not returned.
   */
  public void addAreaField(String key, String label) {
  	JTextArea editItem = JTextComponentCreator.createTextArea();
    editItem.setColumns(DEFAULT_WIDTH);
    ConfigurationItem item = new ConfigurationText(key, label, editItem);
    items.add(item);    
  }
  
  public ConfigurationText addField(String key, String label, int columnCount) {
    ConfigurationText item = new ConfigurationText(key, label, JTextComponentCreator.createTextField(columnCount));
    items.add(item);
    return item;
  }
  
  /**
   * The mask decides which characters the field accepts.
   */
  public void addField(String key, String label, int columnCount, MaskFormatter formatter) {
    JTextField field = new JFormattedTextField(formatter);
    field.setColumns(columnCount);
    items.add(new ConfigurationText(key, label, field));
  }
  
  public void addPassword(String key, String label) {
    items.add(new ConfigurationText(key, label, new JPasswordField(DEFAULT_WIDTH)));
  }
  
  /**
   * Read-only, 40 columns wide, with the grey background set directly.
   */
  public void addReadonly(String key, String label) {
    JTextField field = JTextComponentCreator.createTextField(EXTENDED_WIDTH);
    field.setEditable(false);
    field.setBackground(BG_READONLY);
    items.add(new ConfigurationText(key, label, field));
  }
  
  public void addCheckbox(String key, String label) {
    items.add(new ConfigurationButton(key, label));
  }  
  
  public void setValue(String key, String value) {
    for(ConfigurationItem item : items) {
      if(item.getKey().equals(key)) {
        item.setValue(value);
      }
    }    
  }
  
  public void setEditable(String key, boolean editable) {
    for(ConfigurationItem item : items) {
      if(item.getKey().equals(key)) {
        item.setEditable(editable);
      }
    }    
  }

  public ConfigurationItem getItem(String key) {
    for(ConfigurationItem item : items) {
      if(item.getKey().equals(key)) {
        return item;
      }
    }
    return null;
  }
  
  /**
   * With updateEditability set, a key present in the response locks its field read-only, and an
   * absent key leaves it editable. For example, "port"="25" gives read-only "25", while a missing
   * "port" gives an editable field set to null.
   */
  public void updateFromResponse(Response response, String key, boolean updateEditability) {
    String value = response.getArg(key);
    if (updateEditability) { 
      setEditable(key, value == null); 
    }
    setValue(key, value);
  }
  
  /**
   * True only when no item is editable, so an empty collection is read-only and any checkbox makes
   * it false.
   */
  public boolean isReadonly() {
    boolean readonly = true;
    for(ConfigurationItem item : items) {
      if(item.isEditable()) {
        readonly = false;
        break;
      }
    }
    return readonly;
  }
}
