/*
 * Registry of commands keyed by string id in a Hashtable; adding an id already present replaces
 * its command, and looking up an unknown id returns null.
 */
package com.calravio.webtop.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class Commands {
	private Hashtable m_commands = new Hashtable();
  
	public void addCommand(String a_id, Command a_command) {
		m_commands.put(a_id, a_command);
	}
	  
	public Command getCommand(String a_id) {
		return (Command) m_commands.get(a_id);
	}

	public Enumeration getCommands() {
		return m_commands.elements();
	}
	
	/**
	 * Lists each id with its command, in the Hashtable's unspecified iteration order.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Commands values :\n");
		Object key;
		Object value;
		for(Iterator it = m_commands.keySet().iterator() ; it.hasNext() ;){
			key = it.next();
			value = m_commands.get(key);
			sb.append("key = "+key+" value = "+value+"\n");
		}
		return sb.toString();
	}
}
