/*
 * Pairs a FormCommand with a FormCommandTypeEnum value in one mutable holder. The constructor sets
 * both, and each setter replaces one of them.
 */
package com.calravio.webtop.client;

/**
 * This is a container class to deliver command 
 *
 */
public class FormCommandTypeContainer {
	/**
	 * Values are stored as given and not checked here, so either field may hold null.
	 */
	private FormCommandTypeEnum type;
	private FormCommand formCommand;
	
	/**
	 * 
	 * @param type
	 * @param formCommand
	 */
	public FormCommandTypeContainer(FormCommandTypeEnum type, FormCommand formCommand)
	{
		this.type = type;
		this.formCommand = formCommand;
	}
	
	public void setType(FormCommandTypeEnum type) {
		this.type = type;
	}
	public FormCommandTypeEnum getType() {
		return type;
	}
	public void setFormCommand(FormCommand formCommand) {
		this.formCommand = formCommand;
	}
	public FormCommand getFormCommand() {
		return formCommand;
	}	
}
