package com.calravio.webtop.client;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * CommonUI common layout helper implements the whole
 * LayoutManager2 interface.  It is implemented to adjust padding 
 * between certain component classes
 */
public class ConnectingHorizontalLayoutManager implements LayoutManager2 {
    /**
     * Gap in pixels used by the constructor without a padding argument.
     */
    private static final int DEFAULT_NUM_PIXELS_X_PADDING = 2;

    /**  
	 * The container that's managed by this LayoutManager
	 */
	private Container target;
	
	/**
	 * The amount of horizontal padding between components
	 */
	private int padding;

	/**
	 * Children requests, recreated when invalid
	 */
	private transient ConnectingHorizontalSizeRequirements[] xChildren;
	/**
	 * Indexed like the target's children; null marks the cache as stale.
	 */
	private transient ConnectingHorizontalSizeRequirements[] yChildren;

	/**
	 * Overall requests, recreated when invalid
	 */
	private transient ConnectingHorizontalSizeRequirements xTotal;
	private transient ConnectingHorizontalSizeRequirements yTotal;

	/**
	 * The classes of which components should have no padding between them
	 */
	private Class<?>[] connectingClasses;
	
	/**
	 * Creates a ConnectingHorizontalLayoutManager 
	 * @param container the container which needs to be laid out
	 * @param connectingClasses classes that should have no padding between them
	 */
	public ConnectingHorizontalLayoutManager(Container container, Class<?>[] connectingClasses) {
		this.target = container;
		padding = DEFAULT_NUM_PIXELS_X_PADDING;
		this.connectingClasses = connectingClasses;
	}

	/**
	 * Creates a ConnectingHorizontalLayoutManager 
	 * @param container the container which needs to be laid out
	 * @param padding default horizontal padding between non connecting classes
	 * @param connectingClasses classes that should have no padding between them
	 */
	public ConnectingHorizontalLayoutManager(Container container, int padding, Class<?>[] connectingClasses) {
		this.target = container;
		this.padding = padding;
		this.connectingClasses = connectingClasses;
	}
	
	/**
	 * Creates a ConnectingHorizontalLayoutManager 
	 * @param container the container which needs to be laid out
	 * @param padding default horizontal padding between non connecting classes
	 */
	public ConnectingHorizontalLayoutManager(Container container, int padding) {
		this.target = container;
		this.padding = padding;
		// With no connecting classes, every component is followed by padding.
		this.connectingClasses = new Class<?>[0];
	}
	
	/**
	 * Returns the container that's specified in the layout manager constructor
	 * @return the container which was specified in the layout manager constructor
	 */
	public final Container getTarget() {
		return target;
	}

	/**
	 * Recreate the cached layout information.
	 *   
	 * @param container the container which needs to be laid out
	 */  
	public synchronized void invalidateLayout(Container container) {
		// Throws AWTError for any container other than the one given at construction, so one
		// manager serves exactly one container.
		checkContainer(container);
		xChildren = null;
		yChildren = null;
		xTotal = null;
		yTotal = null;
	}
	
	/**
	 * Invalidates the cached layout when a component is added
	 * @param name the component's constraints
	 * @param comp the component which needs to be laid out
	 */
	public void addLayoutComponent(String name, Component comp) {
		// Validates through invalidateLayout, so comp's parent must be the managed container here
		// or AWTError is thrown.
		invalidateLayout(comp.getParent());
	}
	
	/**
	 * Removes the specified component from the layout manager
	 * @param comp the component which needs to be laid out
	 */
	public void removeLayoutComponent(Component comp) {
		invalidateLayout(comp.getParent());
	}

	/**
	 * Adds the specified component with the specified constraints
     * to the layout manager
     * @param comp the component which needs to be laid out
     * @param cons describes the component's constraints
	 */
	public void addLayoutComponent(Component comp, Object cons) {
		invalidateLayout(comp.getParent());
	}

	/**
	 * Determines the preferred layout size of the container
     * @param target the container which needs to be laid out
     * @return the dimension object that specifies how much space the caller should allocate
	 */
	public Dimension preferredLayoutSize(Container target) {
		Dimension size;
		// Totals are read under the lock so invalidateLayout cannot clear them mid-read. Insets
		// are added outside it.
		synchronized(this) {
			checkContainer(target);
			checkRequests();
			size = new Dimension(xTotal.preferred, yTotal.preferred);
		}
		Insets insets = target.getInsets();
		// Long arithmetic clamps to Integer.MAX_VALUE, so adding insets to a maximal width cannot
		// wrap to a negative value.
		size.width = (int) Math.min((long) size.width + (long) insets.left + (long) insets.right, Integer.MAX_VALUE);
		size.height = (int) Math.min((long) size.height + (long) insets.top + (long) insets.bottom, Integer.MAX_VALUE);
		return size;
	}

	/**
	 * Determines the minimum layout size of the container
     * @param target the container which needs to be laid out
     * @return the dimension object that specifies how much space the caller should allocate
	 */
	public Dimension minimumLayoutSize(Container target) {
		Dimension size;
		synchronized(this) {
			checkContainer(target);
			checkRequests();
			size = new Dimension(xTotal.minimum, yTotal.minimum);
		}
		Insets insets = target.getInsets();
		size.width = (int) Math.min((long) size.width + (long) insets.left + (long) insets.right, Integer.MAX_VALUE);
		size.height = (int) Math.min((long) size.height + (long) insets.top + (long) insets.bottom, Integer.MAX_VALUE);
		return size;
	}

	/**
	 * Determines the maximum layout size of the container
     * @param target the container which needs to be laid out
     * @return the dimension object that specifies how much space the caller should allocate
	 */
	public Dimension maximumLayoutSize(Container target) {
		Dimension size;
		synchronized(this) {
			checkContainer(target);
			checkRequests();
			size = new Dimension(xTotal.maximum, yTotal.maximum);
		}
		Insets insets = target.getInsets();
		size.width = (int) Math.min((long) size.width + (long) insets.left + (long) insets.right, Integer.MAX_VALUE);
		size.height = (int) Math.min((long) size.height + (long) insets.top + (long) insets.bottom, Integer.MAX_VALUE);
		return size;
	}

	/**
	 * Determines the x alignment in the container
     * @param target the container which needs to be laid out
	 */
	public synchronized float getLayoutAlignmentX(Container target) {
		checkContainer(target);
		checkRequests();
		return xTotal.alignment;
	}

	/**
	 * Determines the y alignment in the container
     * @param target the container which needs to be laid out
	 */
	public synchronized float getLayoutAlignmentY(Container target) {
		checkContainer(target);
		checkRequests();
		return yTotal.alignment;
	}

	/**
	 * Lays out the container
     * @param target the container which needs to be laid out
	 */
	public void layoutContainer(Container target) {
		checkContainer(target);
		int nChildren = target.getComponentCount();
 		int [] xOffsets = new int[nChildren];
		int [] xSpans   = new int[nChildren];
		int [] yOffsets = new int[nChildren];
		int [] ySpans   = new int[nChildren];
		
		// Widens the container to at least its preferred width, which holds the padding, before
		// allocating, so the tiled children receive the padded width.
		target.setSize(Math.max(target.getSize().width, preferredLayoutSize(target).width), target.getSize().height);
		
		// Resolve axis requirements
		Dimension alloc = target.getSize();
		Insets in = target.getInsets();
		alloc.width -= in.left + in.right;
		alloc.height -= in.top + in.bottom;

		// Nothing chould change between the following two
		// checkRequests and calculateAlignedPositions - don't
		// even think about calling something that might 
		// force invalidateLayout to be called!
		// Don't add things here.
		synchronized(this) {
			checkRequests();
			// Only the x axis receives padding and connecting classes for placing gaps; the y axis
			// is aligned without them.
			ConnectingHorizontalSizeRequirements.calculateTiledPositions(alloc.width, xTotal, xChildren, xOffsets, xSpans, true, target, padding, connectingClasses);			
			ConnectingHorizontalSizeRequirements.calculateAlignedPositions(alloc.height, yTotal, yChildren, yOffsets, ySpans);
		}
		
		// ... now add stuff here.
		for (int i = 0; i < nChildren; i++) {
			Component c = target.getComponent(i);
      		// Offsets are clamped against overflow; spans are passed through unchanged.
      		c.setBounds((int) Math.min((long) in.left + (long) xOffsets[i], Integer.MAX_VALUE),
				    (int) Math.min((long) in.top + (long) yOffsets[i], Integer.MAX_VALUE),
				    xSpans[i], ySpans[i]);
      		// force last bounds
            if(i == nChildren - 1) {
                c.setBounds((int) Math.min((long)in.left + (long)xOffsets[i], Integer.MAX_VALUE),  
                    (int) Math.min((long)in.top + (long)yOffsets[i], Integer.MAX_VALUE),  
                    xSpans[i], ySpans[i]);  
            }
		}
	}

	/**
	 * Throws an AWTError if the layout manager is shared amoung multiple containers
     * @param target the container which needs to be laid out
	 */
 	void checkContainer(Container target) {
		if (this.target != target) {
			throw new AWTError("BoxLayout can't be shared");
		}
	}

	/**
	 * Checks the status on each of the children
	 */
	protected void checkRequests() {
		// Rebuilds only after invalidation. Invisible children get zero minimum, preferred and
		// maximum on both axes, but keep their class for gap decisions.
		if ((xChildren == null) || (yChildren == null)) {
			// The requests have been invalidated... recalculate 
			// the request information.
			int n = target.getComponentCount();
			xChildren = new ConnectingHorizontalSizeRequirements[n];
			yChildren = new ConnectingHorizontalSizeRequirements[n];
			for (int i = 0; i < n; i++) {
				Component c = target.getComponent(i);
				if (! c.isVisible()) {
					xChildren[i] = new ConnectingHorizontalSizeRequirements(0,0,0, c.getAlignmentX(), c.getClass());
					yChildren[i] = new ConnectingHorizontalSizeRequirements(0,0,0, c.getAlignmentY(), c.getClass());
					continue;
				}
				
				Dimension min = c.getMinimumSize();
				Dimension typ = c.getPreferredSize();
				Dimension max = c.getMaximumSize();
				xChildren[i] = new ConnectingHorizontalSizeRequirements(min.width, typ.width, max.width, c.getAlignmentX(), c.getClass());
				yChildren[i] = new ConnectingHorizontalSizeRequirements(min.height, typ.height, max.height, c.getAlignmentY(), c.getClass());
			}
			xTotal = ConnectingHorizontalSizeRequirements.getTiledSizeRequirements(xChildren);
			yTotal = ConnectingHorizontalSizeRequirements.getAlignedSizeRequirements(yChildren);
			
			// Padding widens only the preferred and maximum widths; the minimum stays the bare
			// tiled sum.
			xTotal.preferred += calculateExtraXPadding();
			xTotal.maximum += calculateExtraXPadding();

		}
	}
	
	private int calculateExtraXPadding() {
		int nChildren = target.getComponentCount();
		int extra = 0;
		for (int i = 0; i < nChildren; i++)
		{
			 // Adds one gap per non-connecting component, plus one after the last component even
			 // if it is connecting. With padding 2: [connecting, plain, connecting] gives 2 + 2 =
			 // 4, and [connecting, connecting, plain] gives 2.
			 if (!isObjectInstanceOfAConnectingClass(target.getComponent(i).getClass(), connectingClasses) || (i == nChildren -1)) {
				//add blank column for the right side of the attach border
				extra += padding;
			}
		}
		
		return extra;
	}
	
	/**
	 * Matches class names exactly, so subclasses of a connecting class do not count. Classes with
	 * the same name from different loaders do.
	 */
	public static boolean isObjectInstanceOfAConnectingClass(Class<?> class1, Class<?>[] connectingClasses) {
		for (int i = 0; i < connectingClasses.length; i++)
		{
			if (class1.toString().equals(connectingClasses[i].toString())) {
				return true;
			}
		}
		return false;
	}
}
