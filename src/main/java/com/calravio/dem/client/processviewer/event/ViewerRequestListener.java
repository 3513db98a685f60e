/*
 * Callback contract with one request method for each kind of content, such as images, text,
 * constraints or webpages, and each receives a ViewerRequestEvent.
 */
package com.calravio.dem.client.processviewer.event;

import java.util.EventListener;

public interface ViewerRequestListener extends EventListener
{

	public void imageRequested( ViewerRequestEvent e );
	public void categoryRequested( ViewerRequestEvent e);
	public void alternativesRequested (ViewerRequestEvent e);
	public void diagramRequested( ViewerRequestEvent e );

	public void textRequested( ViewerRequestEvent e );
	public void constraintsRequested( ViewerRequestEvent e );
	public void multimediaRequested( ViewerRequestEvent e );
	public void webpageRequested (ViewerRequestEvent e);

	/**
	 * Display requests for list items and children, apart from the content requests above.
	 */
	public void listItemDisplayRequested (ViewerRequestEvent e);
	public void childDisplay(ViewerRequestEvent e);


}
