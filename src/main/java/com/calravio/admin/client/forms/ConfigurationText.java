/*
 * Configuration item backed by a labelled text component: a field, a password field, a formatted
 * field or a text area. setEditable also switches the background between white and the shared
 * read-only grey. A text area resizes its rows to its line count on each setValue and is laid out
 * inside a scroll pane. setLowerCaseFilter can make all typed or pasted text lower case.
 */
package com.calravio.admin.client.forms;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

/**
 *  Text Component
 */
class ConfigurationText extends ConfigurationItem {

  private final JTextComponent m_textComponent;

  ConfigurationText(String key, String label, JTextComponent textComponent) {
    super(key, new JLabel(label));
    m_textComponent = textComponent;
  }

  void setValue(String value) {
    m_textComponent.setText(value);
    // For example, a three-line value sets the area to three rows.
    if (m_textComponent instanceof JTextArea)
    	((JTextArea)m_textComponent).setRows(((JTextArea)m_textComponent).getLineCount());
  }

  String getValue() {
    return m_textComponent.getText();
  }

  void setEditable(boolean editable) {
    m_textComponent.setEditable(editable);
    m_textComponent.setBackground(editable ? Color.WHITE : ConfigurationCollection.BG_READONLY);
  }

  boolean isEditable() {
    return m_textComponent.isEditable();
  }

  void addComponent(JPanel content, int column, int row) {
    Rectangle rectangle = new Rectangle(column, row, 30, 1);
    JComponent theComponent = getComponent();
    if (theComponent instanceof JTextArea) {
      theComponent = new JScrollPane(m_textComponent);
      // Size is the area's columns by its lines plus three. For example, 20 columns with 3 lines
      // gives 20 by 6. Any component that is not a text area is cast to JTextField.
      rectangle.setSize(((JTextArea)m_textComponent).getColumns(), ((JTextArea)m_textComponent).getLineCount()+3);
    }
    else rectangle.setSize( ((JTextField)m_textComponent).getColumns(), 1);
    // The border goes on the scroll pane for areas and on the field itself otherwise.
    theComponent.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    content.add(theComponent, rectangle);
  }

  JComponent getComponent() {
    return m_textComponent;
  }

  /**
   * Requires the document to be an AbstractDocument, otherwise the cast throws ClassCastException.
   */
  void setLowerCaseFilter() {
    ((AbstractDocument) m_textComponent.getDocument()).setDocumentFilter(
        new LowerCaseFilter());
  }

  //A DocumentFilter that converts entered text to lowercase
  private static class LowerCaseFilter extends DocumentFilter {
    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attr)
        throws BadLocationException {
      // Inserted text is stored in lower case; offsets stay valid because only the case changes.
      fb.insertString(offset, text.toLowerCase(), attr);
    }

    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
        throws BadLocationException {
      // A null replacement means removal only, so it is passed on as null.
      fb.replace(offset, length, text == null ? null : text.toLowerCase(), attrs);
    }
  }
}
