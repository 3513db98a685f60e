package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Extends a box layout to take a weight value as the constraint between
 * components.
 */
public class WeightedBoxLayout implements LayoutManager2 {

	/**
	 * Constant to indicate that no weight is associated with the component a
	 * constraint. When laying out content components with weights that change
	 * when hidden or displayed.
	 */
	public static final String FIXED = "FIXED"; //$NON-NLS-1$

	/**
	 * constant to indicate that the components associated with this weight
	 * should receive the tension caused by weights.
	 */
	public static final String ALLOCATE_SPACE = "ALLOCATE SPACE"; //$NON-NLS-1$

	private int minWidth = 0;

	private int minHeight = 0;

	private int preferredWidth = 0;

	private int preferredHeight = 0;

	/**
	 * Holds the String constraint given for each component. Components added without a constraint
	 * have no entry and are treated as neither FIXED nor ALLOCATE_SPACE.
	 */
	private HashMap<Component, String> contraintMap = new HashMap<Component, String>();

	private Container target;

	private int padding;

	/**
	 * 
	 * @see Container setLayout()
	 * @param target
	 *            parent container to layout for
	 * @param padding
	 *            separation between the components and the edge of this
	 *            container.
	 */
	public WeightedBoxLayout(Container target, int padding) {
		super();
		this.target = target;
		this.padding = padding;
	}

	/**
	 * 
	 * @param target
	 *            the target container for this layout.
	 */
	public WeightedBoxLayout(Container target) {
		super();
		this.target = target;
		this.padding = 0;
	}

	/**
	 * 
	 * @return the Parent container.
	 */
	public final Container getTarget() {
		return target;
	}

	public void addLayoutComponent(String name, Component comp) {
		// Adding a component by name stores no constraint; it only refreshes the cached sizes from
		// the component's parent.
		setSizes(comp.getParent());
	}

	public void removeLayoutComponent(Component comp) {
		setSizes(comp.getParent());
	}

	/**
	 * Only String constraints are accepted; a null constraint is allowed and anything else throws.
	 * Adding the same component again replaces its earlier constraint.
	 */
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof String) {

			contraintMap.put(comp, (String) constraints);
		} else if (constraints != null) {
			throw new IllegalArgumentException(
					"This class does not support non String constraints"); //$NON-NLS-1$
		}
	}

	public synchronized void invalidateLayout(Container targetContainer) {

	}

	/**
	 * Surface method to determine the size of the parent. this is where the
	 * heavy calculation takes place.
	 * 
	 * @param parent
	 *            target container for layout.
	 */
	private void setSizes(Container parent) {
		// These cached fields are also read by minimumLayoutSize and maximumLayoutSize without
		// recomputing, so those methods reflect whichever call last ran setSizes.
		preferredHeight = 0;
		preferredWidth = 0;
		minHeight = 0;
		minWidth = 0;
		int nComps = parent.getComponentCount();
		Component c;
		Dimension d = null;
		// Determine the preferred and minimum height and width.
		for (int i = 0; i < nComps; i++) {
			c = parent.getComponent(i);
			// Hidden components add nothing to the cached preferred or minimum sizes.
			if (c.isVisible()) {
				d = c.getPreferredSize();
				// Height is the hieght of the highest component
				// width is the summ of each components width
				if (i > 0) {
					preferredWidth += d.width;
				} else {
					preferredWidth = d.width;
				}
				preferredHeight = Math.max(preferredHeight, d.height);
				minWidth = Math.max(c.getMinimumSize().width, minWidth);
				// The minimum height follows the tallest preferred height seen so far.
				minHeight = preferredHeight;

			}
		}
		Insets insets = target.getInsets();
		// subtract the the padding and insets from the calculated sizes.
		preferredHeight -= insets.top - insets.bottom - (this.padding * 2);
		minWidth -= insets.left - insets.right - (this.padding * 2);
		minHeight -= insets.top - insets.bottom - (this.padding * 2);

	}

	/**
	 * Get the preferred size of the container.
	 * 
	 * @param parent
	 *            the target container for layout.
	 * @see LayoutManager2
	 * 
	 * @return a java.awt.Dimension representing the preferred size of the
	 *         container.
	 */
	public Dimension preferredLayoutSize(Container parent) {

		Dimension dim = new Dimension(0, 0);
		setSizes(parent);
		// Always add the container's insets!
		Insets insets = parent.getInsets();

		dim.width = preferredWidth + insets.left + insets.right;
		dim.height = preferredHeight + insets.top + insets.bottom;

		return dim;
	}

	/**
	 * This method returns the minimum size, based on the last computed
	 * minimum sizes plus the container's insets.
	 * 
	 * @param parent
	 *            the target parent container.
	 * @return the minimum size of the layout.
	 */
	public Dimension minimumLayoutSize(final Container parent) {
		Dimension dim = new Dimension(0, 0);
		Insets insets = parent.getInsets();
		// Uses the cached values from the last setSizes call. Before any such call, this is only
		// the insets.
		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;
		return dim;

	}

	/**
	 * @see LayoutManager2
	 * @param parent
	 *            the target container for layout.
	 */
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		// the x and y represent the location of the component being set.
		int x = this.padding; // add the padding
		int y = insets.top + this.padding;

		// Initialize the preferred sizes and the minimums
		setSizes(parent);
		// target is the parent container.
		Dimension alloc = target.getSize();
		// Available width is taken from the target container's size, not from the parent argument.
		int avail = alloc.width;

		int pref = 0;

		// This sum counts only visible components, like the sizes computed by setSizes.
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				pref += c.getPreferredSize().width;
			}
		}

		// the number of components that we can share the extra space among.
		int numComponentsToShareSpace = 0;
		// the number of visible components that may be shrunk.
		int numComponentsToShrink = 0;

		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			String contraintString = contraintMap.get(c);
			if (c.isVisible() && contraintString != null
					&& contraintString.equals(ALLOCATE_SPACE)) {
				numComponentsToShareSpace++;

			}
			if (c.isVisible() && contraintString != null
					&& !contraintString.equals(FIXED)) {
				numComponentsToShrink++;
			}
		}

		// For example, avail 500, pref 380 and padding 10 give 500 - 380 - 20 = 100 spare pixels.
		int spareSpace = avail - pref - (this.padding * 2);

		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			String contraintString = contraintMap.get(c);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();

				// default to the preferred width.
				int width = d.width;

				// The space is positive.
				if (spareSpace > 0) {
					// if this component was declared ALLOCATE_SPACE then
					// add its share of the extra space.
					if (contraintString != null
							&& contraintString.equals(ALLOCATE_SPACE)) {
						// This runs only for an ALLOCATE_SPACE component, so the count is at least
						// 1. Integer division drops the remainder: 100 spare among 3 components
						// gives 33 each, leaving 1 pixel unused.
						width += spareSpace / numComponentsToShareSpace;

					}
				} else // negative
				{
					// components declared as fixed do not get shriked.
					if (contraintString != null
							&& !contraintString.equals(FIXED)) {
						// Only components with a non-null constraint other than FIXED are
						// narrowed. Components with no constraint keep their preferred width.
						width -= (Math.abs(spareSpace / numComponentsToShrink));
					}

				}
				// Every visible component is at least as tall as the tallest visible preferred
				// height.
				int height = Math.max(preferredHeight, d.height);
				int horpos = x;
				// Check to see if we are doing right to left or left to right.
				if (parent.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
					int availWidth = parent.getWidth();
					// In right-to-left orientation, the running x offset is mirrored from the
					// parent's right edge.
					horpos = availWidth - width - x;
				}
				c.setBounds(horpos, y, width, height);
				c.setSize(new Dimension(width, height));
				// The next visible component starts where this one ends; hidden components take no
				// space.
				x += width;
			}
		}

		if (parent != null && parent.getParent() != null)
			parent.getParent().repaint();
	}

	public String toString() {
		return getClass().getName();
	}

	public float getLayoutAlignmentX(Container targetComp) {
		// This refreshes the cached sizes as a side effect; the alignment returned is always 0.
		setSizes(targetComp);

		return 0.0f;
	}

	public float getLayoutAlignmentY(Container targetComp) {
		setSizes(targetComp);

		return 0.0f;
	}

	public java.awt.Dimension maximumLayoutSize(Container targetComp) {
		// Returns the last cached preferred size, with no insets added.
		return new Dimension(preferredWidth, preferredHeight);
	}

}
