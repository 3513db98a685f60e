/*
 * Button that builds a new popup menu on each click from the label and action pairs given to
 * setMenu and shows it below itself. Choosing an item passes that entry's action string to the
 * data source's invokeCommand.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A Drop Down button that can have a list of commands.
 */
public class DropDownListButton extends JButton implements ActionListener
{
	private AbstractDatasource m_dataSource;
	private Iterable<String[]> m_labelsAndActions;
	
	public DropDownListButton(AbstractDatasource ds)
	{
		m_dataSource = ds;
		addActionListener(this);
	}
	
	public void setMenu(Iterable<String[]> labelsAndActions)
	{
		m_labelsAndActions = labelsAndActions;
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		JPopupMenu menu = new JPopupMenu();

		// Each array holds the command at index 0 and the label at index 1. setMenu must have been
		// called before the first click.
		for (final String[] labelAndAction : m_labelsAndActions)
		{
			JMenuItem item = new JMenuItem();
			item.setText(labelAndAction[1]);
			menu.add(item);
			
			final String command = labelAndAction[0];
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ev) {
					m_dataSource.invokeCommand(command);
				}
			});
		}

		menu.show(this, 0, getHeight());
	}
}
