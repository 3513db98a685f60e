package com.calravio.webtop.client;

/**
 * Possible type of FormCommands
 * This type is mostly used with FormCommand in order to distinguish
 * the type when delivering the FormCommand to the other modules 
 *
 */
public enum FormCommandTypeEnum {
	/**
	 * Marks a command delivered for the menu.
	 */
	MENU_FORM_COMMAND,
	TOOLBAR_FORM_COMMAND
}
