package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.ArrayableVector;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 *	This is a ComboBox widget that inherits from XListBox.
 *	
 *	This widget serves as a combobox. It allows the user to select a 
 *	list item in a dropdown list. 
 *
 */
public class XComboBox extends XListBox {
    private boolean m_restrictValues;
    
	/**
	 *	Constructor
	 *
	 */
	public XComboBox(Framework a_fw, ArrayableVector<XListItem> a_listItemsVector, int a_size,
            int a_type, String a_fieldName, boolean a_restrictValues) {
        // Passes false to the parent as the fifth argument, the same as the other constructor; the
        // list items and size go through unchanged.
        super(a_fw, a_listItemsVector, a_size, a_type, false, a_fieldName);
        
        // Must be set before setEditPossibilities, because the autocomplete document is built with
        // this flag.
        m_restrictValues = a_restrictValues;
        
        setEditPossibilities(a_type);
        
        ((JComboBox)m_mainComponent).setPreferredSize(getCalculatedMinimumSize());
        ((JComboBox)m_mainComponent).setOpaque(false);
    }

    /**
	 * Constructor
	 */
    public XComboBox(Framework a_fw, XListItem[] a_listItems, int a_size,
            int a_type, String a_fieldName, boolean a_restrictValues) {
        super(a_fw, a_listItems, a_size, a_type, false, a_fieldName);
        m_restrictValues = a_restrictValues;
        
        setEditPossibilities(a_type);
        
        ((JComboBox) m_mainComponent).setPreferredSize(getCalculatedMinimumSize());
        ((JComboBox) m_mainComponent).setOpaque(false);
    }

    private void setEditPossibilities(int a_type)
    {
        // Type 1 is the autocomplete combo: the combo itself is editable but not focusable, so
        // focus and typing go to its text editor, whose document does the completion.
        if (a_type == 1)  // If it's an autocomplete combo then...
        {
	        //...make uneditable except by typing into the text part of the combobox
	        ((JComboBox)m_mainComponent).setEditable(true);
	        ((JComboBox)m_mainComponent).setFocusable(false);
	        JTextComponent
	        textfield = (JTextComponent) (((JComboBox)m_mainComponent).getEditor().getEditorComponent());
	        textfield.setFocusable(true);
	        // Replacing the editor's document means typed text passes through
	        // AutoCompleteComboDocument, which is given this widget and the restrict flag.
	        textfield.setDocument(new AutoCompleteComboDocument(this, m_restrictValues));
	    }
    }
    
    @Override
    public void setReadOnly(boolean readonly)
    {
    	// The parent may change focusability, so for type 1 the combo is set back to unfocusable
    	// and its editor to focusable afterwards.
    	super.setReadOnly(readonly);
    	
    	//if we are a combo box that has autocomplete functionality, we must determine which component to give focus to instead. 
    	if(getType() == 1)
    	{
	        //...make uneditable except by typing into the text part of the combobox
	        ((JComboBox)m_mainComponent).setFocusable(false);

	        //set the child component (the combobox text area) to the focusable one.
	        JTextComponent
	        textfield = (JTextComponent) (((JComboBox)m_mainComponent).getEditor().getEditorComponent());
	        textfield.setFocusable(true);
    	}
    }
    
    @Override
    public String getValue()
    {
        // Returns the selected item's value; a free-typed entry counts only when values are not
        // restricted, otherwise null. With no model or no selection the result is null.
        String value = null;
        XListItem item = null;
        Object itemObject = null;
        
        if (m_listModel != null)
        {
          itemObject = m_listModel.getSelectedItem();

          if (itemObject instanceof XListItem)
          {
        	  item = (XListItem) itemObject;
          }

          if (item != null)
          {
        	  value = item.getValue();
          }
          else if (!m_restrictValues && itemObject != null)
          {
            // A non-XListItem selection is text typed into the editor, so its string is the value.
            value = itemObject.toString();
          }
        }
        return value;
    }

    @Override
    public XListItem getSelectedItem()
    {
        // Null when there is no model or the selection is free-typed text rather than an
        // XListItem.
        Object itemObject = null;
        XListItem item = null;
        
        if (m_listModel != null) {
            itemObject = m_listModel.getSelectedItem();
        }

        if (itemObject instanceof XListItem) {
            item = (XListItem) itemObject;
        }

        return item;
    }
    
    /**
     * Always null here.
     */
    protected String getAutoCompleteValue(String value)
    {
        return null;
    }
    
    @Override
    public void datasourceValueChanged(String a_newValue)
    {
      // Set for the whole update so that handlers reacting to the selection change can tell it
      // came from the datasource; it is cleared at the end on every normal path.
      m_inDataSourceChange = true;
      
      // Type 2 keeps the parent's handling; other types are handled here.
      if (getType() == 2)
      {
        super.datasourceValueChanged(a_newValue);
      }
      else
      {
        // A null value leaves the current selection unchanged.
        if (a_newValue != null)
        {
          XListItem listItem = lookupListItemByValue(a_newValue);

          m_currentSelectedItem = listItem;
          
          m_listModel.setSelectedItem(listItem);

          // If the saved value of an autocomplete combobox is not among the list items,
          // add it to the listbox and select the added item
          if (getType() == 1 && m_currentSelectedItem == null)
          {
            // An unknown saved value on an autocomplete combo is added at position 0 as an item
            // whose value and text are both that string, then selected, so the value is not lost.
            listItem = new XListItem(a_newValue, a_newValue);
            m_listItems.insertElementAt(listItem,0);
            setListItems(m_listItems);
            m_currentSelectedItem = listItem;
            m_listModel.setSelectedItem(listItem);
          }
        }
      }
      m_inDataSourceChange = false;
    }

    /**
     * Looks up a list item by value; failing that, looks through the listbox items
     * for one whose text is equal to the value. If so return it.
     * @param a_value the value or text to look for
     * @return the matching list item, or null
     */
    @Override
    public XListItem lookupListItemByValue(String a_value)
    {
      // Falls back to matching display text, so a value typed or saved as text still finds its
      // item; the first match wins.
      XListItem listItem = super.lookupListItemByValue(a_value);
      if(listItem == null && m_listItems != null)
      {
        int size = m_listItems.getSize();
        for (int i = 0; i < size; i++)
        {
          XListItem item = m_listItems.getElementAt(i);
          if (item != null && item.getText() != null && item.getText().equals(a_value))
          {
            listItem = item;
            break;
          }
        }
      }
      
      return listItem;
    }
    
    public String getSelectedItemText()
    {
        // text typed into an editable combo is its selection until the list takes it
        Object selected = m_listModel.getSelectedItem();
        if (selected == null && ((JComboBox)m_mainComponent).isEditable())
            selected = ((JComboBox)m_mainComponent).getEditor().getItem();
        return selected.toString();
    }


    /**
     * a virtual method that gets called while user is typing into a
     * combo-box. Does nothing here.
     * @param a_newTextSofar what the user has typed so far
     */
    public void newItemBeingTyped(String a_newTextSofar)
    {
    }
}
