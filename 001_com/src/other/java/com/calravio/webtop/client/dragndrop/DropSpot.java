package com.calravio.webtop.client.dragndrop;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JPanel;

/**
 * This creates a small "spot" on a GUI. When you drop something on it, it'll 
 * tell you the point (index) where it was dropped.
 */
public class DropSpot extends JPanel {
	
	/** Width of the component */
	private static final int PREFERRED_WIDTH = 2;
	
	/** The data flavor we'll be looking for */
	private static final DataFlavor DATA_FLAVOR = new DataFlavor(Integer.class, Integer.class.toString());

	/** The component's name depends on our position... */
	private static final String NAME_PREFIX = "_DropSpot_";
	
	/** position of this drop spot within its container */
	private int position;
	
	/** the test id used as the name prefix */
	private String testId;
	
	/**
	 * Each spot registers its own drop listener for Integer data, the flavor DragListener sends.
	 */
	public DropSpot(int position, String testId ) {
		this.position = position;
		this.setOpaque(false);
		new DropTargetIntegerListener(this, DATA_FLAVOR);
		this.testId = testId;
	}
	
	public int getPosition() {
		return this.position;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension dim =  super.getPreferredSize();
		// Keeps the layout's height but forces a 2-pixel width, so spots sit as thin gaps between
		// components.
		dim.setSize(PREFERRED_WIDTH, dim.height);
		return dim;
			
	}
	
	@Override
	public String getName() {
		// Built from the test id and position, e.g. "abc" and 3 give "abc_DropSpot_3".
		return this.testId + NAME_PREFIX + this.position;
	}

}
