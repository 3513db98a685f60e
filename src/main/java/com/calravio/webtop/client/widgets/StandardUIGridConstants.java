/*
 * Holds constants for grid layout and highlighting; as interface fields they are implicitly
 * public, static and final, so implementers and other classes read them directly.
 */
package com.calravio.webtop.client.widgets;

public interface StandardUIGridConstants {
	// pixels
	final static int LEFT_COLUMN_WIDTH = 16;
	// pixels
	final static int HEADER_HORIZONAL_PADDING = 0;
	final static String GRID_HIGHLIGHT_COLOUR_CODE = "textHighlight";
	
	// pixels
	final static int LEFT_COLUMN_INCREMENT = 11; 	
}
