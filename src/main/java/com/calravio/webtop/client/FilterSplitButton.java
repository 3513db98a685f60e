package com.calravio.webtop.client;

import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XWidget;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A SplitButton that appears as a filter button to the left of the column fields in the filter grid.
 * It contains an IconFilterButton. 
 */
public class FilterSplitButton extends SplitButton implements Clickable
{    
    private AbstractFormWidget form; // the form that is filtering the grid
    private AbstractDatasource dataSource; // the data source of the form that is filtering the grid
    private XWidget associatedField; // the edit field associated with the column
    private String colName; // the column name that maps the field 
    private int fieldType; // the field type on which the filter is created
    
    /**
     * Values of fieldType; only these two trigger value updates in applyFilterOnOperatorChange.
     */
    public static final int EDIT = 1; // The edit field gets values key by key as the user types
    public static final int LISTBOX = 3; // The listbox gets values as the user selects its values

    private final IconFilterButton m_filterMenu;

    public FilterSplitButton(Framework a_framework, int a_type, AbstractFormWidget a_form, AbstractDatasource a_datasource, String a_colName)
    {
        this.form = a_form;
        this.dataSource = a_datasource;
        this.colName = a_colName;
        this.fieldType = a_type;
        
        setOpaque(false);

        final String type = a_datasource.getColumn(a_colName).getType();
        
        m_filterMenu = new IconFilterButton(a_framework, getDefaultOperator(type), this);
        m_filterMenu.createFilterOptions(type);

        add(m_filterMenu);
        
        // Row -2 selects the field the filter buttons register on; this and
        // applyFilterOnOperatorChange use the same row.
        AbstractDatasource.Field datasourceField = dataSource.getField(-2, colName);
        datasourceField.addFilterButton(this);
        
		// Remove <F10> from the InputMap
		this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F10"), "none");
    }

    // Sets the associated edit field
    public void setAssociatedField(XWidget field)
    {
    	this.associatedField = field;
    }
    
    // This function returns 'S' for string fields or EQUALS ('E') for any other field as the default operator
    public String getDefaultOperator (String type)
    {
    	// Unknown or non-string types fall back to "E"; a null type throws.
    	String defaultOperator = "E";
    	
    	if (type.equals("string"))
    	{
    		defaultOperator = "S";
    	}
    	
    	return defaultOperator;
    }

    // This function changes the button icon when the operator has changed and applies the filter if needed
    public void applyFilterOnOperatorChange(String op_id)
    {
    	AbstractDatasource.Field datasourceField = dataSource.getField(-2, colName);
        // Updates every filter button registered on the field, so all show the new operator.
        datasourceField.changeIconAndOperatorFilterButtons(op_id);

    	// NULL and NNULL clear the value and apply; any other operator applies only when a value
    	// is present.
    	if (shouldApplyFilter(datasourceField, op_id))
    	{	
	    	if (fieldType == EDIT)
	        {
	    		// call to the method that updates datasourceValue and fires a callback to apply the filter
	    		XEdit field = (XEdit)associatedField;
	    		field.updateDatasourceWithValue(true); 
	    	}
	    	else if (fieldType == LISTBOX)
	    	{
	    		// update the datasource with the field value and fire a callback to apply the filter
	    		XListBox field = (XListBox)associatedField;
	            Object selectedObject = field.getSelectedItem();
	            // A missing value is sent as an empty string, so listeners never receive null.
	            if (selectedObject != null && selectedObject instanceof XListItem)
	            {
		            XListItem item = (XListItem)selectedObject;
		            String value = item.getValue();
		            if (value == null)
		            {
		            	value = "";
		            }
	        		field.getWidgetListener().valueChanged(value, item.getText(), false, null);
		    		field.datasourceValueChanged(value);
	            }
	    	}
	    	
	        // Otherwise the field is updated and the filter waits for an explicit apply.
	        if (form.isDirectFilteringWanted())
	        {
	            dataSource.applyFilter();
	        }
    	}
    }
     
    /*
     * NULL and NNULL operators don't use values in the search criteria for filtering the grid.
     * Then it is needed to remove the search criteria for these operators and apply the filter.
     */
    private boolean shouldApplyFilter(AbstractDatasource.Field field, String operator)
    {
    	// Clears the value first, so these operators filter with no value.
    	if (operator.equals("NULL") || operator.equals("NNULL"))
    	{
    		field.setValue("");
    		
    		return true;
    	}
    	else if (field.getValue().equals(""))
    	{
    		return false;
    	}
    	
    	return true;
    }

	// Returns the IconFilterButton component that is part of this SplitButton
	public IconFilterButton getIconFilterButton()
	{
		IconFilterButton iconFilterButton =  null;
		int numeroComponentes = this.getComponentCount();
		for (int i = 0 ; i<numeroComponentes ; i++)
		{
			Component comp = this.getComponent(i);
			if (comp instanceof IconFilterButton)
			{
				iconFilterButton =  (IconFilterButton) comp;
				break;
			}
		}
		return iconFilterButton;
	}

    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        // Height is fixed to match text fields so the button lines up with the column editor.
        size.height = Framework.TEXTFIELD_HEIGHT;
        return size;
    }

    public void doClick()
    {
        m_filterMenu.doClick();
    }
}
