/*
 * Callback contract with two methods, one for selection and one for an action, each receiving a
 * ViewerElementEvent.
 */
package com.calravio.dem.client.processviewer.event;

import java.util.EventListener;

public interface ViewerElementListener extends EventListener
{

	public void elementSelected( ViewerElementEvent e );
	public void elementActionPerformed (ViewerElementEvent e);
}
