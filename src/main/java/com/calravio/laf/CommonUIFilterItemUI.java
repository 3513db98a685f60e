/*
 * Menu entry for one filter operator. Its label is the operator description, and its icon name is
 * built from the operator id. Choosing the entry hands that id to the owning filter button.
 */
package com.calravio.laf;

import com.calravio.webtop.client.IconFilterButton;
import com.calravio.webtop.client.utils.ResourceFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class CommonUIFilterItemUI extends JMenuItem implements ActionListener
{
	protected JMenu jMenuParent;
	protected String operatorId;
	protected String operatorDesc;
	public CommonUIFilterItemUI(String a_operatorId,
		String a_operatorDesc,
		JMenu a_container)
	{
		super( a_operatorDesc,
		ResourceFactory.makeIcon("laf/icons/commonui/icn_filterRowOperator_"+a_operatorId+"_enabled.png"));
		
		operatorId = a_operatorId;
		operatorDesc = a_operatorDesc;
		jMenuParent = a_container;
		
		addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The container given at construction must be an IconFilterButton, or this cast fails when
		// the item is chosen.
		IconFilterButton parent = (IconFilterButton)jMenuParent;

		parent.filterField(operatorId);
	}
}
