package com.calravio.admin.client.forms;

import com.calravio.webtop.client.communication.Response;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

/**
 * Object used for storing Configuration items
 */
class ConfigurationCollection implements Iterator<ConfigurationItem> {

	private static final int DEFAULT_WIDTH = 20;
	private static final int EXTENDED_WIDTH = 40;
	private static final Color BG_READONLY = new Color(0xF0,0xF0,0xF0);

	/**
	 * @return a new instance of this class
	 */
	public static ConfigurationCollection getInstance() {
		return new ConfigurationCollection();
	}

	private final List<ConfigurationItem> items = new ArrayList<ConfigurationItem>();
	/**
	 * Index of the next item to return; reset to 0 by hasNext once it reaches the end, so a new
	 * iteration can start without a new iterator.
	 */
	private int current;

	/**
	 * Returns false and rewinds the iteration once all items have been visited
	 */
	public boolean hasNext() {
		boolean bn = true;
		// Rewinding here means a loop that stops early leaves current mid-list, and the next
		// iteration resumes from there instead of the start.
		if (current == items.size()) {
			current = 0;
			bn = false;
		}
		return bn;
	}

	public ConfigurationItem next() {
		// No bounds check: calling next after the end, without hasNext, throws
		// IndexOutOfBoundsException from the list.
		return items.get(current++);
	}

	public void remove() {
		// Items cannot be removed through the iterator; the list only grows.
		throw new IllegalStateException();
	}

	/**
	 * Adds a label and a Field to this Configuration Collection
	 * 
	 * @param key the key (variable name) to identify the field
	 * @param labelText the name of the Field
	 * @return the Configuration Item
	 */
	public ConfigurationItem addField(String key, String labelText) {
		return addField(key, labelText, DEFAULT_WIDTH);
	}

	public ConfigurationItem addAreaField(String key, String labelText) {
		JTextArea area = new JTextArea();
		area.setColumns(DEFAULT_WIDTH);
		ConfigurationItem ci = new ConfigurationItem(key, new JLabel(labelText), area);
		items.add(ci);
		return ci;
	}

	/**
	 * Adds a field with a specified width to this Configuration Collection
	 * 
	 * @param key the key
	 * @param labelText the string with the name
	 * @param columns the width
	 * @return the Configuration Item
	 */
	public ConfigurationItem addField(String key, String labelText, int columns) {
		// Items are kept in insertion order, so the order of add calls sets the order in which
		// items are visited.
		ConfigurationItem ci = new ConfigurationItem(key, new JLabel(labelText), new JTextField(columns));
		items.add(ci);
		return ci;
	}

	/**
	 * Adds a field which is formatted using a MaskFormatter
	 * to this Configuration Collection
	 * 
	 * @param key the key
	 * @param labelText the string with the name
	 * @param columns the width
	 * @param formatter the Mask formatter
	 */
	public void addField(String key, String labelText, int columns, MaskFormatter formatter) {
		// The formatter restricts what the user can type; columns only sets the preferred width.
		JTextField field = new JFormattedTextField(formatter);
		field.setColumns(columns);
		ConfigurationItem ci = new ConfigurationItem(key, new JLabel(labelText), field);
		items.add(ci);
	}

	/**
	 * Adds a password-field with a label to this Configuration Collection
	 * 
	 * @param key the key (variable name) to identify the field
	 * @param labelText the name of the Field
	 */
	public void addPassword(String key, String labelText) {
		ConfigurationItem ci = new ConfigurationItem(key, new JLabel(labelText), new JPasswordField(DEFAULT_WIDTH));
		items.add(ci);
	}

	/**
	 * Adds a readonly value to this Configuration Collection
	 * 
	 * @param key the key
	 * @param labelText the label
	 */
	public void addReadonly(String key, String labelText) {
		// Readonly values use the wider column count (40 instead of 20) and the same grey
		// background that setEditable uses.
		JTextField field = new JTextField(EXTENDED_WIDTH);
		field.setEditable(false);
		field.setBackground(BG_READONLY);
		ConfigurationItem ci = new ConfigurationItem(key, new JLabel(labelText), field);
		items.add(ci);
	}

	/**
	 * Sets the value of a field and updates it
	 * 
	 * @param key identifier for the Field
	 * @param value the value
	 */
	public void setValue(String key, String value) {
		// Every item with a matching key is updated, not just the first; duplicate keys all
		// receive the value.
		for (ConfigurationItem item : items) {
			if (item.getKey().equals(key)) {
				JTextComponent edit = item.getEdit();
				// A null value clears the field.
				edit.setText(value);
				if (edit instanceof JTextArea) {
					((JTextArea)edit).setRows(((JTextArea)edit).getLineCount());
				}
			}
		} 
	}

	/**
	 * Sets the given Field to editable or not
	 *  
	 * @param key identifier for the Field
	 * @param editable set to editable when true
	 */
	public void setEditable(String key, boolean editable) {
		for (ConfigurationItem item : items) {
			if (item.getKey().equals(key)) {
				item.getEdit().setEditable(editable);
				// The background is switched together with the editable flag so readonly fields
				// look grey and editable ones white.
				item.getEdit().setBackground(editable ? Color.WHITE : BG_READONLY);
			}
		} 
	}

	/**
	 * Returns the first item with the key, or null if none matches.
	 */
	public ConfigurationItem getItem(String key) {
		for (ConfigurationItem item : items) {
			if (item.getKey().equals(key)) {
				return item;
			}
		} 
		return null;
	}

	/**
	 * Updates the Field identified with key from the response get(key)
	 * 
	 * @param response the response
	 * @param key identifier of the Field
	 * @param makeReadOnly set the field readonly when the response contains a value for it
	 */
	public void updateFromResponse(Response response, String key, boolean makeReadOnly) {
		String arg = response.getArg(key);
		// When makeReadOnly is set, a field becomes readonly only if the response holds a value
		// for it; a missing value leaves it editable so the user can fill it in.
		if (makeReadOnly)
			setEditable(key, arg == null);
		setValue(key, arg);
	}

	/**
	 * @return if the collection is readonly
	 */
	public boolean isReadonly() {
		// An empty collection counts as readonly; one editable item makes the whole collection
		// editable.
		boolean readonly = true;
		for (ConfigurationItem item : items) {
			if (item.isEditable())
				readonly = false;
		}
		return readonly;
	}

}
