package com.calravio.webtop.client;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * The ConnectingHorizontalLayoutManager lays out components horizontally. Components that are not instances of one of the connecting classes, and the
 * last component, get extra padding after them.
 */
public class ConnectingHorizontalLayoutManager implements LayoutManager2 {
    private static final int DEFAULT_NUM_PIXELS_X_PADDING = 2;

    // Cache of the container this LayoutManager is laying out.
    private Container target;

    // Padding between each component
    private int padding;

    //
    // The following are transient data recalculated by checkRequests().
    // Although it is possible to track the changes and be a little bit faster,
    // the stateless model benefits from being easy to maintain and debug.
    //
    private transient ConnectingHorizontalSizeRequirements[] xChildren;
    private transient ConnectingHorizontalSizeRequirements[] yChildren;
    private transient ConnectingHorizontalSizeRequirements xTotal;
    private transient ConnectingHorizontalSizeRequirements yTotal;

    // This is how we connect labels / values
    private Class<?>[] connectingClasses;

    /**
     * Constructor
     * 
     * @param target -
     *        The container to layout
     * @param connectingClasses -
     *        classes that need to be connected
     */
    public ConnectingHorizontalLayoutManager(Container target, Class<?>[] connectingClasses) {
        this.target = target;
        this.padding = DEFAULT_NUM_PIXELS_X_PADDING;
        this.connectingClasses = connectingClasses;
    }

    /**
     * Constructor
     * 
     * @param target -
     *        The container to layout
     * @param padding -
     *        pixels to allocate between components
     */
    public ConnectingHorizontalLayoutManager(Container target, int padding, Class<?>[] connectingClasses) {
        this.target = target;
        this.padding = padding;
        this.connectingClasses = connectingClasses;
    }

    /**
     * Constructor (no connections)
     * 
     * @param target -
     *        The container to layout
     * @param padding -
     *        pixels to allocate between components
     */
    public ConnectingHorizontalLayoutManager(Container target, int padding) {
        this.target = target;
        this.padding = padding;
        this.connectingClasses = new Class[0];
    }

    /**
     * Returns the container that uses this layout.
     * 
     * @return Container reference.
     */
    public final Container getTarget() {
        return target;
    }

    /**
     * Clearing the cached requirements forces checkRequests to rebuild them on the next size or
     * layout call.
     */
    public synchronized void invalidateLayout(Container targetContainer) {
        checkContainer(targetContainer);
        xChildren = null;
        yChildren = null;
        xTotal = null;
        yTotal = null;
    }

    /**
     * Invalidates the layout of the component's parent.
     * 
     * @param name -
     *        not used
     * @param comp -
     *        the component being added
     */
    public void addLayoutComponent(String name, Component comp) {
        // The component's parent must be this layout's target, or checkContainer throws an
        // AWTError.
        invalidateLayout(comp.getParent());
    }

    /**
     * Invalidates the layout of the component's parent.
     * 
     * @param comp
     *        the component to be removed
     */
    public void removeLayoutComponent(Component comp) {
        invalidateLayout(comp.getParent());
    }

    /**
     * Invalidates the layout of the component's parent; the constraints are not used.
     * 
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        invalidateLayout(comp.getParent());
    }

    /**
     * Returns the preferred dimensions for this layout given the components in the specified target container.
     * 
     * @param targetContainer
     *        the container which needs to be laid out
     * @return the dimensions to lay out the subcomponents of the specified container
     * @see Container
     * @see #minimumLayoutSize
     * @see #maximumLayoutSize
     */
    public Dimension preferredLayoutSize(Container targetContainer) {
        Dimension size;
        synchronized (this) {
            checkContainer(targetContainer);
            checkRequests();
            size = new Dimension(xTotal.preferred, yTotal.preferred);
        }
        Insets insets = targetContainer.getInsets();
        // Widening to long and clamping keeps a huge size plus insets from overflowing past
        // Integer.MAX_VALUE.
        size.width = (int) Math.min((long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
        size.height = (int) Math.min((long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
        return size;
    }

    /**
     * Returns the minimum dimensions for this layout given the components in the specified target container.
     * 
     * @param targetContainer
     *        the container which needs to be laid out
     * @return the dimensions to lay out the subcomponents of the specified container
     * @see Container
     * @see #preferredLayoutSize
     * @see #maximumLayoutSize
     */
    public Dimension minimumLayoutSize(Container targetContainer) {
        Dimension size;
        synchronized (this) {
            checkContainer(targetContainer);
            checkRequests();
            size = new Dimension(xTotal.minimum, yTotal.minimum);
        }
        Insets insets = targetContainer.getInsets();
        size.width = (int) Math.min((long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
        size.height = (int) Math.min((long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
        return size;
    }

    /**
     * Returns the maximum dimensions for this layout given the components in the specified target container.
     * 
     * @param targetContainer
     *        the container which needs to be laid out
     * @return the dimensions to lay out the subcomponents of the specified container
     * @see Container
     * @see #minimumLayoutSize
     * @see #preferredLayoutSize
     */
    public Dimension maximumLayoutSize(Container targetContainer) {
        Dimension size;
        synchronized (this) {
            checkContainer(targetContainer);
            checkRequests();
            size = new Dimension(xTotal.maximum, yTotal.maximum);
        }
        Insets insets = targetContainer.getInsets();
        size.width = (int) Math.min((long) size.width + insets.left + insets.right, Integer.MAX_VALUE);
        size.height = (int) Math.min((long) size.height + insets.top + insets.bottom, Integer.MAX_VALUE);
        return size;
    }

    /**
     * Returns the alignment along the X axis for the container.
     * 
     * @param targetContainer
     *        container that needs to be laid out
     * @return the alignment >= 0.0f && <= 1.0f
     */
    public synchronized float getLayoutAlignmentX(Container targetContainer) {
        checkContainer(targetContainer);
        checkRequests();
        return xTotal.alignment;
    }

    /**
     * Returns the alignment along the Y axis for the container.
     * 
     * @param targetContainer
     *        container that needs to be laid out
     * @return the alignment >= 0.0f && <= 1.0f
     */
    public synchronized float getLayoutAlignmentY(Container targetContainer) {
        checkContainer(targetContainer);
        checkRequests();
        return yTotal.alignment;
    }

    /**
     * Called by the AWT when the specified container needs to be laid out.
     * 
     * @param targetContainer
     *        container to lay out
     * @exception AWTError
     *            if the target isn't the container specified to the constructor of this layout
     */
    public void layoutContainer(Container targetContainer) {
        checkContainer(targetContainer);
        int nChildren = targetContainer.getComponentCount();
        int[] xOffsets = new int[nChildren];
        int[] xSpans = new int[nChildren];
        int[] yOffsets = new int[nChildren];
        int[] ySpans = new int[nChildren];

        // This defeats the standard layout manager rules...but how else can we get the layout manager
        // to work?
        targetContainer.setSize(Math.max(targetContainer.getSize().width, preferredLayoutSize(targetContainer).width), targetContainer.getSize().height);

        Dimension alloc = targetContainer.getSize();
        Insets in = targetContainer.getInsets();
        // The allocated area excludes the insets; children are offset by the left and top insets
        // when placed.
        alloc.width -= in.left + in.right;
        alloc.height -= in.top + in.bottom;

        // determine the child placements
        synchronized (this) {
            checkRequests();
            // Horizontal tiling gets the padding and connecting classes so gaps are placed only
            // after non-connecting components and the last one.
            ConnectingHorizontalSizeRequirements.calculateTiledPositions(alloc.width, xTotal, xChildren, xOffsets, xSpans, true, targetContainer, padding,
                    connectingClasses);
            ConnectingHorizontalSizeRequirements.calculateAlignedPositions(alloc.height, yTotal, yChildren, yOffsets, ySpans);

        }

        for (int i = 0; i < nChildren; i++) {
            Component c = targetContainer.getComponent(i);
            // Offsets are summed as long and clamped to Integer.MAX_VALUE so the position cannot
            // wrap to a negative value.
            c.setBounds((int) Math.min((long) in.left + (long) xOffsets[i], Integer.MAX_VALUE), (int) Math.min((long) in.top + (long) yOffsets[i],
                    Integer.MAX_VALUE), xSpans[i], ySpans[i]);
            // The last child is given the same bounds again, so this branch changes nothing.
            if (i == (nChildren - 1)) {
                c.setBounds((int) Math.min((long) in.left + (long) xOffsets[i], Integer.MAX_VALUE), (int) Math.min((long) in.top + (long) yOffsets[i],
                        Integer.MAX_VALUE), xSpans[i], ySpans[i]);
            }
        }
    }

    /**
     * Throws an AWTError if the targetContainer passed in doesn't match the target container we've cached.
     */
    void checkContainer(Container targetContainer) {
        // Each instance serves exactly one container, the one passed to the constructor.
        if (this.target != targetContainer) {
            throw new AWTError("BoxLayout can't be shared");
        }
    }

    /**
     * Check the requests and do the initialization of the class.
     */
    protected void checkRequests() {
        // Requirements are rebuilt only after invalidateLayout has cleared them; otherwise the
        // cached values are reused.
        if (xChildren == null || yChildren == null) {
            int n = target.getComponentCount();
            xChildren = new ConnectingHorizontalSizeRequirements[n];
            yChildren = new ConnectingHorizontalSizeRequirements[n];
            for (int i = 0; i < n; i++) {
                Component c = target.getComponent(i);
                // Hidden components take zero size but keep their slot, so array indexes still
                // match component indexes.
                if (!c.isVisible()) {
                    xChildren[i] = new ConnectingHorizontalSizeRequirements(0, 0, 0, c.getAlignmentX(), c.getClass());
                    yChildren[i] = new ConnectingHorizontalSizeRequirements(0, 0, 0, c.getAlignmentY(), c.getClass());
                } else {
                    Dimension min = c.getMinimumSize();
                    Dimension typ = c.getPreferredSize();
                    Dimension max = c.getMaximumSize();
                    xChildren[i] = new ConnectingHorizontalSizeRequirements(min.width, typ.width, max.width, c.getAlignmentX(), c.getClass());
                    yChildren[i] = new ConnectingHorizontalSizeRequirements(min.height, typ.height, max.height, c.getAlignmentY(), c.getClass());
                }
            }
            xTotal = ConnectingHorizontalSizeRequirements.getTiledSizeRequirements(xChildren);
            yTotal = ConnectingHorizontalSizeRequirements.getAlignedSizeRequirements(yChildren);

            // Increase the xTotal preferred size, so that we can add the connectors
            xTotal.preferred += calculateExtraXPadding();
            xTotal.maximum += calculateExtraXPadding();
        }
    }

    /**
     * Calculate the amount of padding required to add to the width of this layout manager: the padding is counted for every component that is not of a
     * connecting class, and for the last component.
     * 
     * @return the extra x padding necessary to fit the connectors.
     */
    private int calculateExtraXPadding() {
        // Example: padding 2 and components label, value, label where only value is not connecting
        // gives 2 for value plus 2 for the last one, 4 in all.
        int nChildren = target.getComponentCount();
        int addtionalXPadding = 0;

        for (int i = 0; i < nChildren; i++) {
            Component c = target.getComponent(i);
            if (!isObjectInstanceOfAConnectingClass(c.getClass(), connectingClasses) || i == (nChildren - 1)) {
                addtionalXPadding += padding;
            }
        }
        return addtionalXPadding;
    }

    /**
     * calculates whether the object instance is of one of the connecting classes
     * 
     * @param classObject -
     *        the class instance to check
     * @param connectingClasses -
     *        an array of classes that require connecting
     * @return true if the class instance is a member of one of the connecting classes
     */
    public static boolean isObjectInstanceOfAConnectingClass(Class<?> classObject, Class<?>[] connectingClasses) {
        for (int i = 0; i < connectingClasses.length; i++) {
            // Matching compares class names through toString, so only the exact class counts and
            // subclasses do not match.
            if (classObject.toString().equals(connectingClasses[i].toString()))
                return true;
        }
        return false;
    }

}
