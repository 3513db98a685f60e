package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.init.Webtop;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * This is the document implementation for the editor of auto complete
 * combo box. We first do the autocompletion and highlight (select) the
 * next characters to be completed.
 */
public class AutoCompleteComboDocument extends PlainDocument
{
    private JComboBox m_comboBox;
    private XComboBox m_xComboBox;
    private ComboBoxModel m_model;
    private JTextComponent m_editor;
    private boolean m_hidePopupOnFocusLoss;
    private boolean m_restrictValues;


    /**
     * Sets this document on the editor of the combo box
     *
     *@param a_comboBox the XComboBox whose editor uses this document
     *@param a_restrictValues true to only allow values from the list
     */
    public AutoCompleteComboDocument(XComboBox a_comboBox, boolean a_restrictValues)
    {
        // Builds the editor's document: it makes the combo editable and installs this document on
        // the editor, replacing the editor's own document.
        m_xComboBox = a_comboBox;
        // The XComboBox's main component must be a JComboBox, and its editor component a
        // JTextComponent, or these casts throw.
        m_comboBox = (JComboBox)a_comboBox.m_mainComponent;
        m_restrictValues = a_restrictValues;
        m_comboBox.setEditable(true);
        m_model = m_comboBox.getModel();
        m_editor = (JTextComponent)m_comboBox.getEditor().getEditorComponent();
        m_editor.setDocument(this);

        // The popup is hidden explicitly on focus loss only under Java 1.5
        m_hidePopupOnFocusLoss = System.getProperty("java.version").startsWith("1.5");

        m_editor.addFocusListener( new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // Highlighting from 0 selects the whole text, so any partial completion selection
                // is widened to the full value.
                highlightCompletedText(0);
                if (m_hidePopupOnFocusLoss)
                {
                    m_comboBox.setPopupVisible(false);
                }
            }
        });

        m_editor.addKeyListener( new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    highlightCompletedText(0);
                }
            }
        });

        // JTextComponent.setText goes through remove and insertString of this document, so the
        // initial selection is autocompleted like typed input.
        Object selected = m_comboBox.getSelectedItem();
        if (selected != null)
        {
            m_editor.setText(selected.toString());
        }

    }


    // override to show the popup after a removal
    public void remove(int offs, int length) throws BadLocationException
    {
        // Zero-length removals return before the bounds check, so they never open the popup.
        if (length == 0)
        {
            return;
        }

        if (offs < 0 || offs > getLength() || length < 0 || offs + length > getLength())
        {
            throw new BadLocationException("Invalid parameters.", offs);
        }

        // In GUI test mode, or while the combo is not shown, the popup stays hidden; the text is still removed.
        if (!Webtop.inGuiTestMode() && m_comboBox.isShowing())
        {
            m_comboBox.setPopupVisible(true);
        }
        super.remove(offs, length);
    }

    /**
     * This method is called when characters are inserted into the document.
     * We autocomplete the resulting text, and highlight the
     * next suggested characters if any.
     * <p/>
     * If the user types, the modelportion of the document will be updated
     * as they type. If we find the typed in value in the model, we will
     * set the item selected as opposed to having a null selected value, this
     * allows applications to respond to the user keystrokes, and not after they
     * move to another field oor other similar focus scenarios
     *
     *@param         offs - The location in the document to insert the string >= 0
     *@param         text - The string to use as the insert
     *@param         attributes - The attributes to use for the inserted text.
     *@exception     javax.swing.text.BadLocationException is thrown with an invalid parameter
     */
    public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
    {
        if (text == null || text.length() == 0)
        {
            return;
        }

        if (offs < 0 || offs > getLength())
        {
            throw new BadLocationException("Invalid offset - must be >= 0 and <= " + getLength(), offs);
        }

        // The text as it would read after the insert, e.g. "Nw" with "e" inserted at offset 1
        // gives "New".
        String currentText = getText(0, getLength());
        String beforeOffset = currentText.substring(0, offs);
        String afterOffset = currentText.substring(offs, currentText.length());
        String futureText = beforeOffset + text + afterOffset;

        // The lookup is a case-insensitive prefix match that tries the selected item first.
        Object item = lookupItem(futureText);
        String itemString = (item == null) ? "" : item.toString();

        // Only unrestricted combos ask the XComboBox for a value; if the model still has no match,
        // the typed or returned text is kept as is.
        if (item == null && ! m_restrictValues)
        {
            // The user may have typed something from a lookup list that is not yet available in this
            // combo box. We will not know about it unless we ask the facade...

            // See if the facade can tell us what we should insert as the auto-complete value...
            String autoCompleteValue = m_xComboBox.getAutoCompleteValue(futureText);
            futureText = (autoCompleteValue == null)? futureText : autoCompleteValue;
            item = lookupItem(futureText);
            itemString = (item == null) ? futureText : item.toString();
        }
        if (item != null)
        {
            m_comboBox.setSelectedItem(item);
        }
        else
        {
            // If client wants to restrict the values to the list, we will not
            // allow the new value to be set,
            if (m_restrictValues)
            {
                item = m_comboBox.getSelectedItem();
                // Shifts offs back by the inserted length, so the highlight start computed below,
                // offs + text.length(), falls back on the original offset.
                offs -= text.length();
            }
            else
            {
                // Clears the selection so that no list item stays selected while free text is
                // shown, then reports the typed text to the XComboBox.
                m_comboBox.setSelectedIndex(-1);
                m_xComboBox.newItemBeingTyped(itemString);
            }
        }

        // The whole document is replaced with the matched item's full text, so the item's case
        // wins: typing "ne" with "New York" in the list shows "New York".
        setText(itemString);

        // highlight the completed part that follows the inserted string
        if (itemString.equals(text) && offs == 0 && item != null)
        {
            // The inserted text is the entire item at offset 0, as when the whole value is set at
            // once; everything is selected and no popup is opened.
            highlightCompletedText(0);
        }
        else
        {
            // Selects the suggested rest after the typed characters so further typing overwrites
            // it: "Ne" plus "w" at offset 2 against "New York" selects " York".
            highlightCompletedText(offs + text.length());
            if (!Webtop.inGuiTestMode())
            {
                m_comboBox.setPopupVisible(true);
            }
        }


    }


    /**
     * Selects the text from the given position to the end of the document
     *
     *@param         start the position where the selection begins
     */
    private void highlightCompletedText(int start)
    {
        // The caret goes to the end first, then moves back to start, so the range from start to
        // the end ends up selected.
        m_editor.setCaretPosition(getLength());
        m_editor.moveCaretPosition(start);
    }


    /**
     * Finds the item of the model that starts with the given pattern,
     * checking the selected item first.
     *
     *@param pattern the string to lookup inside of the model
     *@return the matching item, or null if none matches
     */
    private Object lookupItem(String pattern)
    {
        // Check the selected item first
        Object selectedItem = m_model.getSelectedItem();
        // Keeping a still-matching selection stops the choice jumping to an earlier list entry
        // that shares the prefix.
        if (selectedItem != null && startsWithIgnoreCase(selectedItem.toString(), pattern))
        {
            return selectedItem;
        }
        else
        {
            // Iterate over the model
            int n = m_model.getSize();
            // Returns the first match in model order; null elements are skipped.
            for (int i = 0; i < n; i++)
            {
                Object currentItem = m_model.getElementAt(i);
                if (currentItem != null && startsWithIgnoreCase(currentItem.toString(), pattern))
                {
                    return currentItem;
                }
            }
        }
        return null;
    }


    /**
     * Convenience method for comparing strings
     *
     *@param         text the full string
     *@param         prefix the string to match at the beginning of text
     *@return        true on matching
     */
    private boolean startsWithIgnoreCase(String text, String prefix)
    {
        // An empty prefix matches any text, so an empty pattern returns the selected item or the
        // first non-null item.
        return text.toUpperCase().startsWith(prefix.toUpperCase());
    }


    /**
     * Update the text related objects of this document
     *
     *@param         text the new value of the text field of this doc
     *@exception     javax.swing.text.BadLocationException thrown on parm failure
     */
    private void setText(String text) throws BadLocationException
    {
        // Calls the superclass directly, bypassing the overrides above, so replacing the text
        // neither autocompletes again nor opens the popup.
        super.remove(0, getLength());
        super.insertString(0, text, null);
    }

}
