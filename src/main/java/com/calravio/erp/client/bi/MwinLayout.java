/*
 * Arranges a container's children in five regions, like a border layout in which each side can
 * hold several stacked components. addLayoutComponent files each component into a per-region
 * Vector according to an Integer constraint. It puts the component first instead of last when the
 * INSERT bit is set, and records its region in a reverse map that removeLayoutComponent uses.
 * layoutContainer takes space from the container in a fixed order (north, south, west, east),
 * gives the center what is left, and reports that remaining size to the single resize listener.
 * preferredLayoutSize sums the same preferred sizes.
 */
package com.calravio.erp.client.bi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MwinLayout implements LayoutManager2 {

    public final  static int NORTH       = 0;
    public final  static int SOUTH       = 1;
    public final  static int WEST        = 2;
    public final  static int EAST        = 3;
    public final  static int CENTER      = 4;
    public final  static int NUM_REGIONS = 5;
    /**
     * Flag bit ORed onto a region constant; it lies above every region value (0 to 4), so masking
     * it off leaves the region unchanged.
     */
    public final  static int INSERT      = 16;

    /**
     * One Vector per region, indexed by the region constants; the order inside a Vector is the
     * stacking order layoutContainer uses.
     */
    private Vector[] m_regions;
    /**
     * Maps each added component to its region Integer with the INSERT bit already cleared, so
     * removal can find the right Vector.
     */
    private Hashtable m_components;

    /**
     * Only one listener is held; addResizeListener replaces any earlier one.
     */
    private IResizeListener m_resizeListener = null;

    public MwinLayout() {
        m_regions = new Vector[NUM_REGIONS];

        for(int i = 0; i < NUM_REGIONS; i++) {
            m_regions[i] = new Vector();
        }

        m_components = new Hashtable();
    }

    public void addResizeListener(IResizeListener r) {
        m_resizeListener = r;
    }

    // Add a component to this layout. Depending on the object passed
    // in the constraint, the component is added to a particular
    // region. 
    public void addLayoutComponent(String name, Component c) {
        // The name string is passed on as the constraints object, so it meets the same Integer
        // check as the two-argument overload.
        addLayoutComponent(c, name);
    }

    public void addLayoutComponent(Component c, Object constraints) {
        int new_constraints = 0;

        if(!(constraints instanceof Integer))
            throw new IllegalArgumentException("Illegal constraints object class");

        new_constraints = ((Integer) constraints).intValue();

        boolean insert_component = false;

        // Example: 16 | WEST is 18; the bit test succeeds, the mask leaves 2, and the component is
        // later put first in the WEST Vector.
        if((new_constraints & INSERT) == INSERT) {
            insert_component = true;
            new_constraints &= ~INSERT;
        }

        if(new_constraints < 0 || new_constraints >= NUM_REGIONS)
            throw new IllegalArgumentException("Illegal constraints value");

        // Only components already in CENTER are counted, so a second CENTER add is rejected
        // whether or not INSERT was given; both layout methods read only the first CENTER element.
        if(new_constraints == CENTER &&
           !m_regions[new_constraints].isEmpty()) {
            throw new IllegalArgumentException("Only one CENTER component " + 
                                               "allowed");
                                              
        }

        if(insert_component) {
            m_regions[new_constraints].insertElementAt(c, 0);
        } else {
            m_regions[new_constraints].addElement(c);
        }

        // Adding the same component twice puts it into a region Vector twice but keeps one map
        // entry, holding the latest region.
        m_components.put(c, new Integer(new_constraints));
    }

    // Remove a component from this layout.
    public void removeLayoutComponent(Component c) {
        // A component that was never added, or was already removed, has no map entry and raises
        // IllegalArgumentException instead of being ignored.
        Integer constraints = (Integer) m_components.get(c);
        int value = -1;

        if(constraints != null) {
            value = constraints.intValue();
        } else {
            throw new IllegalArgumentException("Illegal component object");
        }
        
        m_regions[value].removeElement(c);
        m_components.remove(c);
    }

    public Dimension minimumLayoutSize(Container target) {
        // Minimum size equals preferred size, so this layout reports no room to shrink.
        return preferredLayoutSize(target);
    }

    // Compute the preferred size for this layout.
    public Dimension preferredLayoutSize(Container target) {
        // North and south heights stack vertically and west and east widths add horizontally; the
        // center adds to both, and hidden components count as zero. Example: north 30 high, south
        // 20, west 50 wide, east 60, a 290 by 250 center and zero insets give 400 by 300.
        Dimension preferredDimensions = new Dimension(0, 0);
        
        // Get Height For North and South Components
        Enumeration north = m_regions[NORTH].elements();
        
        while (north.hasMoreElements()) {
            Component c = (Component) north.nextElement();
            
            if (c.isVisible()) {
                Dimension compSize = c.getPreferredSize();
                preferredDimensions.height += compSize.height;
            }
        }
        
        Enumeration south = m_regions[SOUTH].elements();
        
        while (south.hasMoreElements()) {
            Component c = (Component) south.nextElement();
            
            if (c.isVisible()) {
                Dimension compSize = c.getPreferredSize();
                preferredDimensions.height += compSize.height;
            }
        }

        // Get Width for West and East Components
        Enumeration west = m_regions[WEST].elements();
        
        while (west.hasMoreElements()) {
            Component c = (Component) west.nextElement();
            
            if (c.isVisible()) {
                Dimension compSize = c.getPreferredSize();
                preferredDimensions.width += compSize.width;
            }
        }
        
        Enumeration east = m_regions[EAST].elements();
        
        while (east.hasMoreElements()) {
            Component c = (Component) east.nextElement();
            
            if (c.isVisible()) {
                Dimension compSize = c.getPreferredSize();
                preferredDimensions.width += compSize.width;
            }
        }

        // Get Center Dimension
        Vector centerVector = m_regions[CENTER];
        Component c = null;

        if (centerVector.size() > 0) {
            c = (Component) centerVector.firstElement();
        }
        
        if (c != null && c.isVisible()) {
            Dimension compSize = c.getPreferredSize();
            preferredDimensions.width += compSize.width;
            preferredDimensions.height += compSize.height;
        }
        
        // Get Insets so that it can be calculate into pref dims
        Insets insets = target.getInsets();
        preferredDimensions.width += insets.left + insets.right;
        preferredDimensions.height += insets.top + insets.bottom;
        
        return preferredDimensions; 
    }

    // Perform the layout calculations based on the constraints of this
    // layout.
    public void layoutContainer(Container target) {
        // The bounds give the container's size, and the insets shrink the free rectangle held in
        // top, bottom, left and right, which each pass narrows in turn.
        Insets insets = target.getInsets();
        Rectangle targetBounds = target.getBounds();

        int top = insets.top;
        int bottom = targetBounds.height - insets.bottom;
        int left = insets.left;
        int right = targetBounds.width - insets.right;

        // North Pass
        Enumeration north = m_regions[NORTH].elements();

        // North components span the full width at their preferred heights from the top down, and
        // each one moves top below itself.
        while(north.hasMoreElements()) {
            Component c = (Component) north.nextElement();
            if(c.isVisible()) {
                Dimension dim = c.getPreferredSize();
                c.setBounds(left, top, right - left, dim.height);
                top += dim.height;
            }
        }

        // South Pass
        Enumeration south = m_regions[SOUTH].elements();

        // South components are placed upward from the bottom, so the first one in the Vector is
        // the lowest.
        while(south.hasMoreElements()) {
            Component c = (Component) south.nextElement();
            if(c.isVisible()) {
                Dimension dim = c.getPreferredSize();
                c.setBounds(left, bottom - dim.height, right - left, 
                            dim.height);
                bottom -= dim.height;
            }
        }

        // West Pass
        Enumeration west = m_regions[WEST].elements();

        // West and east components take the height left between north and south, which is why they
        // are placed after those passes.
        while(west.hasMoreElements()) {
            Component c = (Component) west.nextElement();
            if(c.isVisible()) {
                Dimension dim = c.getPreferredSize();
                c.setBounds(left, top, dim.width, bottom- top);
                left += dim.width;
            }
        }

        // East Pass
        Enumeration east = m_regions[EAST].elements();

        while(east.hasMoreElements()) {
            Component c = (Component) east.nextElement();
            if(c.isVisible()) {
                Dimension dim = c.getPreferredSize();
                c.setBounds(right - dim.width, top, dim.width, bottom - top);
                right -= dim.width;
            }
        }

        // Centre Pass
        Vector centerVector = m_regions[CENTER];
        // Example: a 400 by 300 container with zero insets, north 30 high, south 20 high, west 50
        // wide and east 60 wide gives the center the bounds (50, 30, 290, 250). Nothing clamps the
        // free rectangle, so oversized sides can leave it with a negative width or height.
        Component c = null;

        if (centerVector.size() > 0) {
            c = (Component) centerVector.firstElement();
        }

        if(c != null && c.isVisible()) {
            c.setBounds(left, top, right - left, bottom - top);
        }
        
        // The listener receives the center rectangle's size even when there is no center component
        // or it is hidden.
        if (m_resizeListener != null) {
            m_resizeListener.sizeChanged(new Dimension(right - left, bottom - top));
        }
    }

    public Dimension maximumLayoutSize(Container target) {
       // A fixed maximum, the same for every target.
       return new Dimension(1000,1000);
    }

    public float getLayoutAlignmentX(Container target) { return 0.0f; }

    public float getLayoutAlignmentY(Container target) { return 0.0f; }

    /**
     * Nothing is cached between calls, so there is nothing to discard.
     */
    public void invalidateLayout(Container target) { }
}
