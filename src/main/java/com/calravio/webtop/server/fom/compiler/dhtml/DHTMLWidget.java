/*
 * Abstract base for a generated DHTML widget. It holds the layout state that every widget shares:
 * its container, the control or group it was built from, an alignment, a position rectangle and a
 * grid flag. Subclasses supply visitor dispatch through accept and add their own widgets to a set
 * through addAllWidgetsTo. Alignment is stored as one of three int constants.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.util.Rectangle;

public abstract class DHTMLWidget {
	public static int LEFT_ALIGNED = 0;
	public static int CENTER_ALIGNED = 1;

	public static int RIGHT_ALIGNED = 2;

	private IDHTMLContainer m_container;
	private ControlOrGroup m_derivedFrom = null;

	private int m_aligment = LEFT_ALIGNED;
	private Rectangle m_position;
	private boolean m_inGrid = false;


	public void setDerivedFrom(ControlOrGroup derivation) {
		m_derivedFrom = derivation; 
	}

	public ControlOrGroup getDerivedFrom() {
		return m_derivedFrom; 
	}

	/**
	 * Compares by reference, so an equal but distinct object does not match; a null argument
	 * matches only while no derivation has been set.
	 */
	public boolean derivedFrom(ControlOrGroup group) {
		return group == getDerivedFrom();
	}
	public abstract void accept(IDHTMLWidgetVisitor visitor) throws DHTMLException;

	public void setContainer(IDHTMLContainer container) {
		m_container = container;
	}

	public IDHTMLContainer getContainer() {
		return m_container;
	}
	
	public void setPosition(Rectangle position) {
		m_position = position;
	}
	
	public Rectangle getPosition() {
		return m_position;
	}
	
	public void setInGrid(boolean inGrid) {
		m_inGrid = inGrid;
	}
	
	public boolean getInGrid() {
		return m_inGrid;
	}

	/**
	 * Abstract function to add all widgets derived from the FOM Widget itself.
	 */
	public abstract void addAllWidgetsTo(DHTMLWidgetSet widgets);
	
	public boolean isRightAligned() { return m_aligment == RIGHT_ALIGNED; }
	/**
	 * Switches only between right and left, so passing false also clears a centered alignment,
	 * which only the package-level setter can assign.
	 */
	public void setRightAligned(boolean isRightAligned) { 
		if(isRightAligned) 
			m_aligment = RIGHT_ALIGNED;
		else 
			m_aligment = LEFT_ALIGNED;
	} 

	final int getAligment() {
		return m_aligment;
	}

	final void setAligment(int aligment) {
		m_aligment = aligment;
		
	}

}
