/*
 * Adds one selection flag to the request built by the parent command, under an argument named by
 * the command ID itself.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class FormFilterCommand extends ERPFormCommand
{
	private boolean isSelected = false;

	public FormFilterCommand(String sessionID, String commandID, boolean isSelected)
	{
		super(sessionID, commandID);
		this.isSelected = isSelected;
	}
	public Request getRequest(Framework fw)
	{
		Request req = super.getRequest(fw);
		// The argument key is the command ID and the value is "1" when selected, "0" otherwise.
		req.setArg(getCommandID(), isSelectedToString(isSelected));

		return req;
	}
	private static String isSelectedToString(boolean isSelected)
	{
	    return isSelected ? "1" : "0";
	}
}
