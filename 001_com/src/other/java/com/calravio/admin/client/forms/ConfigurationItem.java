package com.calravio.admin.client.forms;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 * Pairs a key with its label and edit component; the key is matched with equals by
 * ConfigurationCollection.
 */
class ConfigurationItem {

	private final String key;
	private final JLabel label;
	private final JTextComponent edit;

	/**
	 * Creates a Configuration Item consisting of a label and
	 * a Field which might contain a value
	 * 
	 * @param key	identification (or database name)
	 * @param label the label to display
	 * @param edit the field
	 */
	public ConfigurationItem(String key, JLabel label, JTextComponent edit) {
		super();
		this.key = key;
		this.label = label;
		this.edit = edit;
	}

	/**
	 * @return the key of this item
	 */
	String getKey() {
		return key;
	}

	/**
	 * @return Returns the edit.
	 */
	JTextComponent getEdit() {
		return edit;
	}

	/**
	 * @return Returns the label.
	 */
	JLabel getLabel() {
		return label;
	}

	/**
	 * @return Returns the field's value.
	 */
	String getValue() {
		return edit.getText();
	}

	/**
	 * @return the width of this item
	 */
	int getWidth() {
		// Only JTextField and JTextArea are expected; any other JTextComponent makes the cast
		// throw ClassCastException.
		if (edit instanceof JTextField) {
			return ((JTextField)edit).getColumns();
		}
		else {
			return ((JTextArea)edit).getColumns();
		}
	}

	
	/**
	 * @return true if the field is editable
	 */
	boolean isEditable() {
		return edit.isEditable();
	}
	
	/**
	 * Sets a DocumentFilter forcing values to lowercase
	 */
	void setLowerCaseFilter() {
		((AbstractDocument)edit.getDocument()).setDocumentFilter(new LowerCaseFilter());
	}
	
	/**
	 * Lowercases text on every insert and replace, so typed, pasted and setText values all end up
	 * lowercase.
	 */
	private static class LowerCaseFilter extends DocumentFilter {
		public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
			// A null string here would throw NullPointerException; only replace handles null.
			fb.insertString(offset, string.toLowerCase(), attr);
		}
		
		public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
			// setText(null) passes a null replacement text
			fb.replace(offset, length, string == null ? null : string.toLowerCase(), attr);
		}
	}

}
