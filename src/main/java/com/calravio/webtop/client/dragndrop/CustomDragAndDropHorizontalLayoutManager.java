package com.calravio.webtop.client.dragndrop;

import com.calravio.webtop.client.ICallbackNotifyExecutor;
import com.calravio.webtop.client.ITextIdentifyableButton;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 
 * The purpose of this layout is to re-order horizontal components, but unlike JToolBar, we want to keep all the components on the same line.
 * Furthermore, unlike JToolBar, the components will not wrap if they cannot fit into the available space in the container. Instead we will be
 * shrinking them so that they fit.
 *
 * When the available width is smaller than the preferred width, the width taken by components that cannot be shrunken is subtracted
 * from the available width, and the shrinkable (text button) components are shrunk by the percentage needed to fit into the rest.
 *
 */
public class CustomDragAndDropHorizontalLayoutManager<T extends Component> implements LayoutManager2, ContainerListener {

	/** Constant for the ellipses at the end of cropped text */
	private static final String TEXT_CROP_POSTFIX = "..";
	/** Stores all of the objects in the specified container, in their layout-order.  */
	private final List<Component> m_componentList =  new ArrayList<Component>();

	/**
	 * These cached sizes are written only by setSizes. The minimum and maximum size methods read
	 * them without recomputing, so they reflect the last setSizes call.
	 */
	private int m_minWidth = 0;
	private int m_minHeight = 0;
	private int m_preferredWidth = 0;
	private int m_preferredHeight = 0;

	/** The displayed container. */
    private final Container m_target;

    /** The count used to update drop spot IDs */
    private  int m_dropSpotCounter;

    /** DragSource for implementing drag and drop behaviour */
    private final DragSource m_dsSource;

    /** Method called by the drag and drop mechanism to notify when the object moves. */
    private final DragListener<T> m_dragListener;

	/** Used for notifying the user when we drag and drop successfully. */
    private final ICallbackNotifyExecutor m_callbackNotifier;

    /** Base Id for all drop spots. */
    private final String m_testId;

    /**
	 * Creates a layout manager that places components in a single row.
     * @param target the container to manage the layout for
     * @param dropSpotKey base Id for all drop spots used in junit tests.
	 */
	public CustomDragAndDropHorizontalLayoutManager( Container target, final String dropSpotKey) {
		this(target, null, dropSpotKey);
	}

	/**
	 * Creates a layout manager that places components in a single row, specifying the callback notifier.
     * @param target the container to manage the layout for
     * @param callbackNotifier callback notifier, use null to specify no notifier.
     * @param dropSpotKey base Id for all drop spots used in junit tests.
	 */
	public CustomDragAndDropHorizontalLayoutManager( final Container target, final ICallbackNotifyExecutor callbackNotifier, final String dropSpotKey) {
        // The list always alternates drop spot, component, drop spot, ending with a drop spot. It
        // starts with a leading drop spot so that a list holding n components holds n + 1 spots.
        m_target = target;
        // Drop spot positions are 1-based. Spot k sits just before component k, and the last spot
        // sits after the last component.
        m_dropSpotCounter = 1;
   		DropSpot dropSpot = addDropSpot(target);
   		m_componentList.add(dropSpot);
   		m_dsSource = new DragSource();
   		m_dragListener = new DragListener<T>();
		m_callbackNotifier = callbackNotifier;
		m_testId = dropSpotKey;
		// This listener lets components removed from the target also drop out of the list,
		// together with their drop spots.
		target.addContainerListener(this);
	}

	/**
	 * Add a drop spot to the parameter container. When we use the invisible panel for testing
	 * these will have a test id also to facilitate junit testing
	 * @param targetComp container to add the drop spot to.
	 * @return the newly created dropspot.
	 */
	private DropSpot addDropSpot( Container targetComp) {
		// A spot's position is fixed when it is created. It is the counter value at that moment,
		// and the name uses the same number: DropSpot1, DropSpot2, and so on.
		DropSpot dropSpot = new DropSpot(m_dropSpotCounter, m_testId);
   		dropSpot.setName("DropSpot" + m_dropSpotCounter);
   		m_dropSpotCounter++;
   		// Adding to a container calls back into addLayoutComponent(Component, Object). The
   		// DropSpot check there is what stops this from adding spot after spot.
   		targetComp.add(dropSpot);
   		return dropSpot;
	}

    /**
     * @return the Component to which this object does layout.
     */
    public final Container getTarget() {
        return m_target;
    }

    /**
     * @param layoutManagerPosition this is the position as if there were no drop spots between the components.
     * This  method converts this to the actual position of the component in the component list.
     * @return the actual position of the component in the component list.
     */
    private int convertRealCompPosition(int layoutManagerPosition){
        // Layout position 1 is list index 1 and position 3 is index 5, skipping the drop spots at
        // even indexes.
        return (layoutManagerPosition * 2) - 1; // every second entry in the layout manager is a layoutspot.
    }

    /**
     * Recalculates the sizes of the parent's components.
     * @param name the string representing the name of the constraint to be added.
     * @param comp the component to be added.
     */
    public void addLayoutComponent(final String name, final Component comp) {
        // This overload does not put the component into the ordering list. Only the (Component,
        // Object) overload does that.
        setSizes(comp.getParent());
    }

    /**
     * Recalculates the sizes of the parent's components.
     * @param comp the component to be removed.
     */
    public void removeLayoutComponent(final Component comp) {
        setSizes(comp.getParent());
    }

    private void initialiseComponentList(){
    	// The counter restarts at 1 because this runs only once componentRemoved has emptied the
    	// list, so the numbering begins again from the start.
    	m_dropSpotCounter = 1;
   		DropSpot dropSpot = addDropSpot(m_target);
   		m_componentList.add(dropSpot);
    }

    /**
     * Adds the specified component to the layout followed by a new drop spot, and registers
     * the drag listener on it. Drop spots themselves are ignored; the constraints are not used.
     * @param comp the component to be added.
     * @param constraints not used.
     *
     */
    public void addLayoutComponent(final Component comp, final Object constraints) {
    	if (!(comp instanceof DropSpot)) {
    		// The list is empty after its last component is removed, so the leading drop spot is
    		// recreated first to keep the alternation.
    		if (m_componentList.size() == 0) {
    			initialiseComponentList();
    		}
    		m_componentList.add(comp);
    		addListenerToLeaves(comp);
	   		// Each component is followed by a new drop spot; componentRemoved later takes the
	   		// last spot out along with it.
	   		DropSpot dropSpot = addDropSpot(comp.getParent());
	   		m_componentList.add(dropSpot);
    	}
    }

    /**
     * Registers the drag gesture listener on every leaf component of the given component.
     * @param component the component to register the listener on
     */
    private void addListenerToLeaves(final Component component){
    	    // Recognizers go only on leaves and on empty containers. A drag therefore reports the
    	    // innermost component, and DragListener walks up from there to the laid-out component.
    	    if (component instanceof Container) {
        		Container container = (Container)component;
        		if (container.getComponentCount() > 0) {
        			for (int i = 0; i < container.getComponentCount(); i++) {
        				addListenerToLeaves(container.getComponent(i));
        			}
        		}
        		else {
    	    		m_dsSource.createDefaultDragGestureRecognizer(container, DnDConstants.ACTION_MOVE, m_dragListener);
        		}
    	    }
    	    else {
        		m_dsSource.createDefaultDragGestureRecognizer(component, DnDConstants.ACTION_MOVE, m_dragListener);
    	    }
    }

    /**
     * Set the drag and drop behaviour so that we cannot drag and drop anymore, we are stuck in the current layout position.
     */
    public void noDragDrop() {
        m_dragListener.noDragDrop();
    }

    /**
     *
     * @param movedObject this is the component that has been moved
     * @return the position in the layout of the moved object.
     */
    private int getObjectPosition(Component movedObject) {
        int position = -1;
        // Counting starts at 1 and skips drop spots, matching the positions used by move. The
        // result is -1 when the component is not found.
        int i = 1;
       	for (final Component child : m_componentList) {
            // do not count dropspots for position, these are only left-overs that have not been cleaned up yet.
            // components that are to be moved do not have associated dropspots, so this check is valid and safe.
		   	if (child instanceof DropSpot) {
		   		continue;
		   	}
		   	else if (child.equals(movedObject)) {
		   		position = i;
		   		break;
		   	}
		   	i++;
	    }
		return position;
	}

    /**
     * If the layout manager used by a container contains state that is dependent
     * on the target component's state, the layout manager should override
     * this method.
     * @param targetContainer the component which needs to be relayed out
    */
    public synchronized void invalidateLayout(final Container targetContainer) {
    }

    /**
     * Reset the size of any text components on the parent container.
     * If we allow buttons to shink, then the button text may need to
     * be increased in size again.  e.g. if we remove or hide button components.
     * @param parent the parent container which we are laying out and contains the text buttons to be resized
     */
    private void resetSizeOfTextComponents(final Container parent) {
        final int numComps = parent.getComponentCount();
        for (int i = 0; i < numComps; i++) {
            final Component c = parent.getComponent(i);
			if (c instanceof ITextIdentifyableButton) {
				ITextIdentifyableButton textIdentifyableButton = (ITextIdentifyableButton)c;
				if (textIdentifyableButton.isTextButton()) {
					textIdentifyableButton.setShortenedText(textIdentifyableButton.getText());
				}
			}
        }
    }

    /**
    * Calculates the preferred and minimum sizes of the given container and shrinks its text buttons if required.
    * @param   parent   the component being laid out
    */
    private void setSizes(final Container parent) {
 		// Text is restored first so the preferred widths below are measured from full text, not
 		// from earlier shortened text.
 		resetSizeOfTextComponents(parent);
        final Dimension alloc = parent.getSize();
       	// This compares against the previous call's preferred width, which is recomputed only in
       	// the loop below. The very first call sees 0 and never shrinks.
       	boolean isButtonShrinkingRequired = alloc.width < m_preferredWidth;
       	BigDecimal shrinkPercentage = new BigDecimal(0.0);
       	if (isButtonShrinkingRequired) {
       		shrinkPercentage = getTrueShrinkablePercentageRequired(alloc.width, m_preferredWidth);
        }
        Dimension d = null;
        m_preferredWidth = 0;
        final int numComps = parent.getComponentCount();
        // Walks the container's children in container order, drop spots included.
        for (int i = 0; i < numComps; i++) {
            final Component c = parent.getComponent(i);
            if (c.isVisible()) {
            	d = c.getPreferredSize();
                // The preferred width is the sum of the visible children's widths.
                m_preferredWidth += d.width;
                // The preferred height is never reset, so it keeps the tallest height seen since
                // this manager was created.
                m_preferredHeight = Math.max(m_preferredHeight, d.height);
                // The minimum width is the widest single minimum, not a sum. The minimum height
                // always equals the preferred height.
                m_minWidth = Math.max(c.getMinimumSize().width, m_minWidth);
                m_minHeight = m_preferredHeight;
                resizeButtonText(c, isButtonShrinkingRequired, shrinkPercentage);
            }
        }
    }

	/**
	 * Resizes the text on the button to suit the button size, if we are dealing with text buttons,
	 * otherwise we are just resizing the button according to how much we have to shrink the
	 * size to suit the parent dimension.
	 * @param c button to be resized
	 * @param isButtonShrinkingRequired true if the button needs to shrink to fit the layout.
	 * @param shrinkPercentage the tru percentage required to shrink the buttons so that they fit the layout size.
	 * @return the new-sized dimension of the button
	 */
	private Dimension resizeButtonText(final Component c,
			final boolean isButtonShrinkingRequired,
			final BigDecimal shrinkPercentage) {
    	 Dimension d = c.getPreferredSize();
     	// Only text buttons shrink. Other components keep their preferred size.
     	if (c instanceof ITextIdentifyableButton && isShrinkableComponent(c) ) {
  			ITextIdentifyableButton textButton = (ITextIdentifyableButton)c;
  			if (isButtonShrinkingRequired) {
      			d = getHorizonalShrunkDimension(c.getPreferredSize(), shrinkPercentage);
      			// The text is cut to the pixel budget the button reports for its shrunk width.
      			String shortenedText = getShortenedText(textButton.getText(), textButton.getMaxTextPixels(d.width),  textButton.getFontMetrics(textButton.getFont()));
      			textButton.setShortenedText(shortenedText);
      			// When the text is cut, the full text moves to the tooltip. The tooltip is cleared
      			// again once shrinking is no longer needed.
      			if (textButton.isShrinkingToolTipRequired()) {
      				textButton.setToolTipText(textButton.getText());
      			}
      			c.setSize(d);
  			}
  			else {
  				if (textButton.isShrinkingToolTipRequired()) {
  					textButton.setToolTipText(null);
  				}
  			}
     	}
		return d;
	}


	/**
     * Calculates the preferred size of the given container.
     * @param   parent   the component being laid out
     */
    public Dimension preferredLayoutSize(final Container parent) {
		Dimension dim = new Dimension(0, 0);
		// Refreshes the cached sizes before they are read.
		setSizes(parent);
		final Insets insets = parent.getInsets();
		dim.width = m_preferredWidth + insets.left + insets.right;
        dim.height = m_preferredHeight + insets.top + insets.bottom;
        return dim;
    }

    /**
     * determines the minimum size of the <code>parent</code> container
     * using this layout manager
     * @param parent  the container in which to do the layout
     * @return  the minimum dimension for the container parameter
     */
    public Dimension minimumLayoutSize(final Container parent) {
        final Dimension dim = new Dimension(0, 0);
        final Insets insets = parent.getInsets();
		dim.width = m_minWidth + insets.left + insets.right;
        dim.height = m_minHeight + insets.top + insets.bottom;
        return dim;
    }

    /**
     * Lays out the given container in this layout.
     * @param   parent   the component being laid out
     * @see #minimumLayoutSize
     */
    public void layoutContainer(final Container parent) {
        // Restores the alternating order before laying out. This throws a RuntimeException if the
        // spot and component counts disagree.
        reshuffleDropSpots(parent);
        final Insets insets = parent.getInsets();
        int x = 0;
        int y = insets.top;
		// Refreshed here so the shrink test below uses the current preferred width.
		setSizes(parent);

        final Dimension alloc = parent.getSize();
       	boolean isButtonShrinkingRequired = alloc.width < m_preferredWidth;
       	BigDecimal shrinkPercentage = new BigDecimal(0.0);
       	if (isButtonShrinkingRequired) {
       		shrinkPercentage = getTrueShrinkablePercentageRequired(alloc.width, m_preferredWidth);
        }
        // Bounds follow the list order, not the container order. This is what makes a reordering
        // visible.
        for (int i = 0; i < m_componentList.size(); i++) {
            final Component managerComp = m_componentList.get(i);
            // Every list entry must still be a child of the target, because a missing one comes
            // back null.
            final Component c = getTargetsComponent(m_target, managerComp);
            if (c.isVisible()) {
                final Dimension d = resizeButtonText(c, isButtonShrinkingRequired, shrinkPercentage);
                final int width = d.width;
                // Every component gets the full row height.
                final int height = Math.max(m_preferredHeight, d.height);
                // Right to left mirrors x. In a 500-wide parent, the first 100-wide component
                // lands at 400.
                final int horpos = (parent.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) ?
                            (parent.getWidth() - width - x) : x;
                c.setBounds(horpos, y, width, height);
                x += width;
            }
        }
		if (parent != null && parent.getParent() != null) {
			//We need to refresh the painting of the parent contianers in order for the change in size of the components to be reflected on the
			//screen.
			parent.getParent().repaint();
		}
    }

    /**
     * Shrink the dimension so that it fits within the available space in the parent layout
     * @param preferredSize original preferred size.
     * @param shrinkPercentage percentage to shrink the component
     * @return resized dimension.
     */
    private Dimension getHorizonalShrunkDimension(final Dimension preferredSize,
			final BigDecimal shrinkPercentage) {
    	BigDecimal newWidth = new BigDecimal(preferredSize.width);
    	// The new width is width x (1 - p). A width of 120 with p = 0.25 gives 90. intValue
    	// truncates, so 120 x (1 - 0.3333333333) gives 80.
    	newWidth = newWidth.subtract(shrinkPercentage.multiply(new BigDecimal(preferredSize.width)));
     	// Changes the given Dimension in place and returns it.
     	preferredSize.setSize(newWidth.intValue(), preferredSize.height);
		return preferredSize;
	}

    /**
     * Shortens the text of a button when the text is too long.
     * @param originalText the full text
     * @param maxNumPixels the maximum width of the text in pixels
     * @param fontMetrics the metrics of the font the text is drawn with
     * @return the text cut to fit, followed by the crop postfix if it was cut
     */
    private String getShortenedText(final String originalText, final int maxNumPixels,
			final FontMetrics fontMetrics) {
		StringBuffer currrentString = new StringBuffer();
		int currentLength = 0;
		int i = 0;
		// Characters are taken greedily while the running pixel width stays within the budget.
		while(i < originalText.length() && currentLength + fontMetrics.charWidth(originalText.charAt(i)) <= maxNumPixels) {
			currrentString.append(originalText.charAt(i));
			currentLength += fontMetrics.charWidth(originalText.charAt(i));
			i++;
		}
		// ".." is appended only when text was cut, and it is not counted in the budget. The result
		// can be wider than maxNumPixels, and a budget too small for the first character yields
		// just "..".
		if (originalText.length() > currrentString.toString().length()) {
			currrentString.append(TEXT_CROP_POSTFIX);
		}
		return currrentString.toString();
	}

	/**
     * Interrogates the component to see if it is shrinkable.
     * @param c component in question
     * @return true if shrinkable.
     */
    private boolean isShrinkableComponent(final Component c) {
    	boolean isShrinkable = false;
    	if (c instanceof ITextIdentifyableButton) {
    		ITextIdentifyableButton textIdentifyableButton = (ITextIdentifyableButton)c;
			if (textIdentifyableButton.isTextButton()) {
				isShrinkable = true;
			}
    	}
    	return isShrinkable;
	}

    /**
     * Calculate the proportion of the Shrinkable Components required to shrink for them
     * to fit inside the layout of this component.
     * ( calculation is horizontal)
     * @param totalAvaliableSpace the available width
     * @param preferredSpace the preferred width
     * @return the fraction by which the shrinkable components must shrink
     */
    private BigDecimal getTrueShrinkablePercentageRequired(final int totalAvaliableSpace, final int preferredSpace) {
    	BigDecimal unshrinkableSpace = new BigDecimal("0.0");
    	BigDecimal shrinkableSpaceCurrentSize = new BigDecimal("0.0");
      	BigDecimal realPercentage = new BigDecimal("0.0");
       	// Drop spots and non-text components count as unshrinkable.
       	for (int i = 0; i < m_componentList.size(); i++) {
            final Component comp = m_componentList.get(i);
            if (!comp.isVisible()) {
                continue;
            }
    		if (comp instanceof ITextIdentifyableButton) {
				ITextIdentifyableButton textIdentifyableButton = (ITextIdentifyableButton)comp;
				if (textIdentifyableButton.isTextButton()) {
    	    		shrinkableSpaceCurrentSize = shrinkableSpaceCurrentSize.add(new BigDecimal(comp.getPreferredSize().width));
				}
    			else {
    				unshrinkableSpace = unshrinkableSpace.add(new BigDecimal(comp.getPreferredSize().width));
    			}
    		}
			else {
				unshrinkableSpace = unshrinkableSpace.add(new BigDecimal(comp.getPreferredSize().width));
			}
    	}
    	// With 300 available, 100 unshrinkable and 250 shrinkable, 200 is allowed and p = 1 -
    	// 200/250 = 0.2. p goes above 1 when the unshrinkable width alone exceeds the available
    	// width.
    	BigDecimal totalSpaceAllowed = new BigDecimal(totalAvaliableSpace).subtract(unshrinkableSpace);
		// With no text buttons the result stays 0, meaning no shrinking.
		if (shrinkableSpaceCurrentSize.compareTo(new BigDecimal("0.0")) != 0) { //sanity check to avoid divide by 0!!
			realPercentage = new BigDecimal("1.0").subtract(totalSpaceAllowed.divide(shrinkableSpaceCurrentSize, 10, RoundingMode.HALF_UP));
		}
		return realPercentage;
    }

    /**
     * Gets the component from the target container that corresponds with the layout manager.
     * @param targetContainer print the container
     * @param layoutsComponent layout manager component.
     * @return target container component
     */
    private Component getTargetsComponent(final Container targetContainer, final Component layoutsComponent) {
    	for (int i = 0; i < targetContainer.getComponentCount(); i++) {
    		final Component targetComp = targetContainer.getComponent(i);
            // Matches by equality. Returns null when the component is no longer in the container.
            if (layoutsComponent.equals(targetComp)) {
                return targetComp;
            }
    	}
    	return null;
	}

    /**
     * Reorders the component list so that a drop spot lies before, between and after the components.
     * @param targetContainer - print container
     */
    private void reshuffleDropSpots(final Container targetContainer) {
    	List<DropSpot> dropSpots = new ArrayList<DropSpot>();
    	List<Component> nonDropSpots = new ArrayList<Component>();
    	for (final Component comp : m_componentList){
        	if (comp instanceof DropSpot) {
        		dropSpots.add((DropSpot)comp);
        	}
        	else {
        		nonDropSpots.add(comp);
        	}
    	}
    	// The list is emptied in place because the field is final.
    	Iterator<Component> i = m_componentList.iterator();
    	while (i.hasNext()) {
    		i.next();
    		i.remove();
    	}
    	if (dropSpots.size() > 0){ //the first drop spot goes before all components
	    	m_componentList.add(dropSpots.get(0));
	    	dropSpots.remove(0);
    	}
    	// After the leading spot is taken out, there must be exactly one spot per component.
    	if (dropSpots.size() == nonDropSpots.size()){ //consistency check, note that we may not be able to use this in the case of groups, since they may contain >1 dropspot.
	    	// The spots keep their existing relative order. Spot k therefore stays in slot k, and
	    	// a drop spot's fixed position keeps naming the same gap.
	    	for (int i1 = 0; i1 < dropSpots.size(); i1++) {
	    		m_componentList.add(nonDropSpots.get(i1));
	    		m_componentList.add(dropSpots.get(i1));
	    	}
    	}
    	else {
    		throw new RuntimeException ("Drop spots in drag and drop out of sync with component. number of Drop spots = " + dropSpots.size() + " number of components = " + nonDropSpots.size());
    	}
	}

    /**
     * @param oldPosition the old  position of the component to be moved
     * @param newObjectPosition the new location of the component to be moved
     */
   public void move(final int oldPosition, final int newObjectPosition) {
	   // A position of -1 means it could not be determined, and the move is then ignored.
	   if (oldPosition != -1 && newObjectPosition != -1) {
           final Component comp = m_componentList.get(convertRealCompPosition(oldPosition));
           // Removing the component leaves two drop spots next to each other. The reshuffle in
           // layoutContainer restores the alternation.
           m_componentList.remove(comp);
           if (!(comp instanceof DropSpot)) {
        	   // With components A B C, moving A to position 2 removes A and inserts it at index
        	   // 3. The reshuffle then gives B A C.
        	   m_componentList.add(convertRealCompPosition(newObjectPosition), comp);
           }
           // Lays out first and notifies afterwards, so the callback sees the new order.
           layoutContainer(comp.getParent());
           if (m_callbackNotifier != null) {
        	   m_callbackNotifier.executeCallback();
           }
	   }
   }

   /**
    * Make sure all the layout of all the children is saved by the client
    */
   public void saveComponentOrder() {
	   layoutContainer(m_target);
       if (m_callbackNotifier != null) {
    	   m_callbackNotifier.executeCallback();
       }
   }

    /**
     * @return the list of components (excluding dropspots) that this layout lays out, in layout order.
     */
    public List<Component> getComponentList(){
        // Returns a new list, so changing it does not reorder the layout.
        final List<Component> arrayList = new ArrayList<Component>();
        for (final Component comp : m_componentList) {
            if (!(comp instanceof DropSpot)) {
                arrayList.add(comp);
            }
        }
        return arrayList;
    }

	/**
	 * @param comp the laid out component
	 * @return the position of the component, not counting drop spots, or -1 if it is not found.
	 */
	public int getLocation(Component comp) {
		return getObjectPosition(comp);
	}

	public String toString() {
	    return this.getClass().getName();
	}

    //implementation of layoutManager2 interface
	public float getLayoutAlignmentX(Container targetComp) {
		// Called for the side effect of refreshing the cached sizes. 0 means left and top
		// alignment.
		setSizes(targetComp);
		return 0;
	}

	public float getLayoutAlignmentY(Container targetComp) {
		setSizes(targetComp);
		return 0;
	}

	public Dimension maximumLayoutSize(Container targetComp) {
		// The cached preferred size, without insets.
		return new Dimension(m_preferredWidth, m_preferredHeight);
	}

	public void componentAdded(ContainerEvent event) {
	}

	/**
	 * If a component is removed from this container, then we must remove the equivalent dropspot from the layout manager,
	 * if there is one. The component will be removed ultimately from the container anyway.
	 * If there is only one dropspot left, delete it as well.
	 */
	public void componentRemoved(ContainerEvent event) {
		Component comp = event.getChild();
		if (!(comp instanceof DropSpot)) {
			// Once the component is removed, the last drop spot goes with it, so the spots left
			// keep positions 1 to n + 1 in list order.
			int index = m_componentList.indexOf(comp);
			if (index != -1) {
				m_componentList.remove(index);
			}
			if (index != -1 && index < m_componentList.size()) {
				Component dropSpot = m_componentList.remove(m_componentList.size() - 1);
				m_dropSpotCounter--;
				reshuffleDropSpots(m_target);
				if (dropSpot != null) {
					// Removing the spot from the target calls this method again with a DropSpot.
					// That call skips the block above and only reaches the check below.
					m_target.remove(dropSpot);
				}
			}
		}
		// When only the leading spot is left, it goes too. The list becomes empty and the next
		// added component rebuilds it with the counter reset.
		if (m_componentList.size() == 1 && m_componentList.get(0) instanceof DropSpot) {
			Component lastComp = m_componentList.get(0);
			m_componentList.remove(lastComp);
			for (Component nextComp: m_target.getComponents()) {
				// The spot is removed from the target only if it is still a child.
				if (nextComp.equals(lastComp)) {
					m_target.remove(lastComp);
				}
			}
		}
	}
}
