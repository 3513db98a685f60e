/*
 * Holds a list of form commands plus one default command; the default is kept separately and need
 * not be in the list.
 */
package com.calravio.webtop.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommandSet {
	FormCommand defaultCommand;
	List<FormCommand> commands = new ArrayList<FormCommand>();
	
	public FormCommand getDefaultCommand() {
		return defaultCommand;
	}
	public void setDefaultCommand(FormCommand defaultCommand) {
		this.defaultCommand = defaultCommand;
	}
	public List<FormCommand> getCommands() {
		return commands;
	}
	/**
	 * Keeps the caller's list itself, so later changes by either side are shared; the Collection
	 * overload below copies instead.
	 */
	public void setCommands(ArrayList<FormCommand> commands) {
		this.commands = commands;
	}
	public void setCommands(Collection commands) {
		this.commands = new ArrayList<FormCommand>(commands);
	}
	public void addCommands(Collection<FormCommand> commands) {
		this.commands.addAll(commands);
	}
	public void addCommands(FormCommand[] commands) {
		for(FormCommand command :commands){
			this.commands.add(command);
		}
	}

}
