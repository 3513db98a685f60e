/*
 * Turns a menu action event into an argument table and passes it to the subclass's doAction.
 */
package com.calravio.webtop.client.toplevelmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

public abstract class AbstractTopLevelAction implements ActionListener
{
	public void actionPerformed(ActionEvent e)
	{
		Hashtable arguments = new Hashtable();
		// With Ctrl held, floating=true is added; otherwise doAction gets an empty table.
		if ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0)
		{
			arguments.put("floating", "true");
		}
		doAction(arguments);
	}
	
	abstract public void doAction(Hashtable arguments);
}
