package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.processviewer.vcomponents.vComponent;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sType;
import com.calravio.dem.client.spods.sValue;

/** This is an element related to changes in the Process Viewer */

public class VElement extends sElement implements vCommonKeys {
	/** The visual component of this element */
	public com.calravio.dem.client.processviewer.vcomponents.vComponent m_comp;

        /** The maximum x coordinate in the diagram */
        public static int s_maxX = 0;

        /** The maximum y coordinate in the diagram */
        public static int s_maxY = 0;

      	/**
      	 * Shape and flag values are compared with these as strings.
      	 */
      	public static final sValue s_zeroVal = new sValue("0");
      	public static final sValue s_oneVal = new sValue("1");
      	public static final sValue s_twoVal = new sValue("2");
      	public static final sValue s_fourVal = new sValue("4");
      	public static final sValue s_sixVal = new sValue("6");
      	public static final sValue s_sevenVal = new sValue("7");
      	public static final sValue s_nineVal = new sValue("9");

	/**
	 * Shared scratch value overwritten by most getters; read it right after assigning.
	 */
	public sValue m_tmpval;
	
	/** This creates the literal sElement object */
	public VElement() {
	}

	/** This creates a logical parent to this object with
	 *  any passed values from another object
	 */
	public VElement(sElement aSelem) {
           super(aSelem);
	}

	/** This creates a VElement based upon a certain type
	 */
	public VElement(sType atype) {
           super(atype);
	}

	/** This is overloaded by children - it specifies the method
	 *  is to transcribe the information to the vComponent non-beans
	 */
	public void syncToGraph() {
	}

	/** This accesses the visible component for this a sort
	 *  of act as an Iterator to simplify the use of the tree
	 *  @return A vComponent
	 */
	public vComponent getComponent() {

		return(m_comp);
	}

	/** This sets the visible component for this a sort
	 *  of act as an Iterator to simplify the use of the tree
	 *  @param comp A vComponent
	 */
	public void setComponent(vComponent comp) {
		this.m_comp = comp;
	}

	/**
     * This finds the member of the following type in this object
     * or, failing that, in its chain of post fallbacks
     * @param index Which one to return
     * @param aType The ElementType to return
     * @return A particular node from the tree.
     */
	public sElement getMember(int index, sType aType) {
	   sElement base = this;
	   sElement hit = null;

		// Search this element first, then each post fallback in turn until a match.
		if ((hit = super.getMember(index, aType)) == null) {
		   while (base.getPostFallback() != null) {
			   base = base.getPostFallback();
			   if ((hit = base.getMember(index, aType)) != null) {

				   return(hit);
			   }
		   }
	   }
	   return(hit);
	}

        /** This is used to put something as clicked, outside of what external sources
         *  desire an object to be seen as
         */
        public void onClick() {
                // Requires a component; clicking never clears a selection.
                if (m_comp.isSelectable() && !m_comp.isSelected()) {
                        m_comp.setSelected(true);
                }
        }

        /** This is used to put something as double clicked, outside of what external
         *  sources desire an object to be seen as
         */
       	public void onDoubleClick() {
	}
}
