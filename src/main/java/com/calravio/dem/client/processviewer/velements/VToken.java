/*
 * Diagram element typed via the "token" name lookup; clicks use inherited handling.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sElement;

public class VToken extends VDiagElement {

	public VToken() {
		super(sElement.name2type("token"));
	}
	
	public void onClick(){
		super.onClick();
	}
	
	/**
	 * Empty body, so double clicks on this element do nothing.
	 */
	public void onDoubleClick(){
	}
}
