/*
 * Menu button whose inherited id names both its icon and the filter operator it currently applies.
 * createFilterOptions fills it with one item per operator the framework lists for a field type.
 * filterField switches the operator and asks the parent FilterSplitButton to reapply the filter.
 */
package com.calravio.webtop.client;

import com.calravio.laf.CommonUIFilterItemUI;
import com.calravio.laf.IIconId;
import com.calravio.laf.ux3.Ux3FilterItemUI;
import com.calravio.laf.ux3.Ux3LookAndFeel;

import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.UIManager;

public class IconFilterButton extends IconMenuButton implements IIconId {
	private String operator_id = "";
	protected Framework framework;
	protected JMenuBar JMenubarParent;
	
	/**
	 * Leaves framework and the parent menu bar null, so createFilterOptions and filterField need
	 * the other constructor.
	 */
	public IconFilterButton(String id, String testId)
	{
		super(id, testId);
	}
	
    public IconFilterButton(Framework a_framework, String defaultIconAndOperator, JMenuBar a_parent)
    {
    	super(defaultIconAndOperator, "");
    	this.id = defaultIconAndOperator;
    	operator_id = defaultIconAndOperator;
    	framework = a_framework;
    	JMenubarParent = a_parent;
    	setOpaque(false);
    }
    
    /**
     * UIManager looks up this button's UI delegate under this key.
     */
    public String getUIClassID()
	{
		return "IconFilterButtonUI";
	}    
    
    public String getActualOperator()
    {
    	return operator_id;
    }
    
    public void changeIconAndOperator(String op_id)
    {
    	operator_id = op_id;
    	id = op_id;
    }

    public void filterField(String op_id)
    {
    	changeIconAndOperator(op_id);
    	// The menu bar passed at construction must be a FilterSplitButton, or this cast throws
    	// ClassCastException.
    	FilterSplitButton parent = (FilterSplitButton)JMenubarParent;
    	parent.applyFilterOnOperatorChange(operator_id);
    }
    
    public void createFilterOptions(String fieldType)
    {
    	int size = 0;
    	Vector<String> operators = framework.getfilterOperators(fieldType);
    	
    	size = operators.size();
    	for(int i=0; i < size; i++)
    	{
    		String opDes = framework.getOperatorDescription(operators.get(i));
    		// The item class follows the current look and feel, and each item receives this
    		// button.
    		if (UIManager.getLookAndFeel() instanceof Ux3LookAndFeel)
    		{
    			add(new Ux3FilterItemUI(operators.get(i), opDes, this));
    		}
    		else
    		{
    			add(new CommonUIFilterItemUI(operators.get(i), opDes, this));
    		}
    	}
    }
}
