package com.calravio.webtop.client;

import com.calravio.laf.CommonUIFilterItemUI;
import com.calravio.laf.IIconId;

import java.util.Vector;

import javax.swing.JMenuBar;

/**
 * Menu button of a filter split button used to choose the filter operator
 */
public class IconFilterButton extends IconMenuButton implements IIconId 
{
	/* the currently selected filter operator */
	private String operator_id = "";
	
	/**
	 * Source of the operator list and operator descriptions per column.
	 */
	protected Framework framework;
	/**
	 * Must be a FilterSplitButton; filterField casts it without a check.
	 */
	protected JMenuBar JMenubarParent;
	
	
	public IconFilterButton(String id, String actionCommand)
	{
		super(id, actionCommand);
	}
	
	
/**
 * creates a new IconFilterButton used in the right split menu part which used to choose the filter operator
 * @param framework
 * @param defaultFilterIcon
 * @param jMenuBar
 */
	public IconFilterButton(Framework framework, String defaultFilterIcon, JMenuBar jMenuBar)
	{
		super(defaultFilterIcon, "");
		// The icon id and the operator are kept equal, so the shown icon always matches the
		// current operator.
		this.id=defaultFilterIcon;
		this.operator_id = defaultFilterIcon;
		this.framework = framework;		
		JMenubarParent = jMenuBar;
		setOpaque(false);
	}


	public String getUIClassID()
	{
		return "IconFilterButtonUI";
	}
/**
 * returns the real operator of a button
 * @return operator_id 
 */
	public String getActualOperator(){
		return this.operator_id ;
	}
	
	public void changeIconAndOperator(String operator){
		this.operator_id = operator;
		this.id = operator;
	}

	/**
	 * Called when an operator item is picked; it updates the icon before the parent split button
	 * reapplies the filter with the new operator.
	 */
	public void filterField(String nextMenuItem) {
		//change the filter operator icon
		this.changeIconAndOperator(nextMenuItem);
		
		// apply the filter with the new operator
		((FilterSplitButton)this.JMenubarParent).applyFilterOnOperatorChange(this.operator_id);		
	}		
	
	/**
	 * adds a menu item for each filter operator available for the given column
	 * @param column
	 */
	public void createFilterOptions(String column) {
		// create the new items for the choosen filter by column name
		Vector operator_list = this.framework.getfilterOperators(column);

		int s = operator_list.size();
		String operatorName;

		// Each item keeps the raw operator id for filtering and shows its description as the
		// label.
		for (int i = 0; i < s; i++) {
			operatorName = framework.getOperatorDescription((String) operator_list.get(i));
			this.add(new CommonUIFilterItemUI((String) operator_list.get(i), operatorName, this));
		}		 
	}
}
