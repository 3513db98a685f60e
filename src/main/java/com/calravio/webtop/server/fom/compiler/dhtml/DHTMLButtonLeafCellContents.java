/*
 * Table cell contents for a single command that turns a Button or DashboardButton into a DHTML
 * widget for the cell's builder. build dispatches through the command's accept, which calls back
 * visitButton or visitDashboardButton. The cell reports an approximate width from the shortest
 * label and a height from the command's size. It also adds label, action, bind and size attributes
 * to the XML produced by the parent class.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.BaseCommand;
import com.calravio.webtop.server.fom.Button;
import com.calravio.webtop.server.fom.DashboardButton;
import com.calravio.webtop.server.fom.IButtonVisitor;
import com.calravio.webtop.server.fom.compiler.tables.ApproximateWidth;
import com.calravio.webtop.server.fom.compiler.tables.IWidth;

import org.jdom.Element;

/**
 * Ensures that 'alternative' Buttons are correctly turned into 
 * JavaScript
 */
public class DHTMLButtonLeafCellContents 
extends DHTMLLeafCellContents 
implements IButtonVisitor
{
	/**
	 * Kept as a BaseCommand so that it can both accept an IButtonVisitor and supply labels, size
	 * and the bind id.
	 */
	private final BaseCommand m_command;
	
	public DHTMLButtonLeafCellContents(BaseCommand a_command)
	{
		super(a_command);
		m_command = a_command;
	}

	// Overrides DHTMLLeafCellContents
	void build()
	{
		// Double dispatch: the command's own type picks which visit method runs.
		m_command.accept(this);
	}
	
	public void visitButton(Button a_button)
	{
		DHTMLButton button = new DHTMLButton();
		button.setLabels(a_button.getLabels());
		button.setActionID(a_button.getActionID());
		button.setBindObject(a_button.getBindObjectId());
		button.setShowOnSyncronizedlMenuBar(a_button.isShowOnDetails());
		getBuilder().buildButton(button);
	}

	public void visitDashboardButton(DashboardButton a_button)
	{
		DHTMLDashboardButton dhtmlButton = new DHTMLDashboardButton(
											a_button.getLabels(),
											a_button.getActionID());
		
		dhtmlButton.setParentDependency(a_button.getParentDependency());		
		// The FOM type index is shifted up by one, so index 0 is stored as 1.
		dhtmlButton.setType(a_button.getType().index() + 1);

		// Dashboard buttons go to buildDashboardButton together with their data source, rather
		// than to buildButton.
		getBuilder().buildDashboardButton(dhtmlButton, a_button.getDataSource());
	}

	/**
	 * The width of a button is equal to the length of the
	 * shortest label.
	 * @return width
	 */
	public IWidth getContentsWidth()
	{
		// With labels {"Save", "OK"}: at i=0, j becomes 4; at i=1, j becomes min(2, 4) = 2, so the
		// width is 2. Null labels give a width of 0.
		String[] labels = m_command.getLabels();
		int j = 0;
		if(labels != null)
		{
			// use shortest label, not longest label
			for(int i = 0; i < labels.length; i++)
			{
				if (j == 0)
					j = labels[0].length();
				else
					j = Math.min(labels[i].length(), j);
			}
		}
		return new ApproximateWidth(j);
	}

	public IWidth getContentsHeight()
	{
		// A command whose size has no height counts as one unit high.
		return new ApproximateWidth(
				m_command.getSize().hasHeight() ? m_command.getSize().getHeight() : 1);
	}
	
	public Element toXML()
	{
	    Element parentElement = super.toXML();
	    parentElement.setAttribute("label", m_command.getLabel());
	    parentElement.setAttribute("actionid", m_command.getActionID());
	    if (m_command.getBindObjectId() != null)
	    {
	    	parentElement.setAttribute("bindid", m_command.getBindObjectId());
	    }
        // Width and height are computed again here with the same methods the layout uses, so the
        // XML matches them.
        parentElement.setAttribute("width", String.valueOf(getContentsWidth().getValue()));
        parentElement.setAttribute("height", String.valueOf(getContentsHeight().getValue()));
	    return parentElement;
	}

}
