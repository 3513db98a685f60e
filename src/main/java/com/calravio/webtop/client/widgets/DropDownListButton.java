/*
 * A button that builds a fresh popup menu on every click from the entries given to setMenu and
 * shows it just below itself. Picking an entry sends that entry's command string to the data
 * source.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DropDownListButton extends JButton implements ActionListener {

	private AbstractDatasource m_dataSource;
	private Iterable<String[]> m_labelsAndActions; // array of {command, menu item label}
	
	public DropDownListButton(AbstractDatasource dataSource) {
		m_dataSource = dataSource;
		addActionListener(this);
	}

	public void setMenu(Iterable<String[]> labelsAndActions) {
		m_labelsAndActions = labelsAndActions;		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		JPopupMenu popup = new JPopupMenu();
		
		// setMenu must be called before the first click, and the menu shows whatever the iterable
		// yields at click time.
		for (String[] item : m_labelsAndActions) {
			JMenuItem popupItem = new JMenuItem();
			popupItem.setText(item[1]);
			popup.add(popupItem);
			
			// Copying the command into a final local gives each item's listener its own command.
			final String command = item[0];
			popupItem.addActionListener(
					new ActionListener() {
						
						@Override
						public void actionPerformed(ActionEvent e) {
							m_dataSource.invokeCommand(command);
						}
					});
		}
		
		// The position (0, getHeight()) puts the popup's top-left corner at the button's
		// bottom-left corner.
		popup.show(this, 0, getHeight());
	}
}
