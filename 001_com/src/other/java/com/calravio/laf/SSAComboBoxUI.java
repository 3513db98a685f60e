/*
 * Combo box delegate that, under SSALookAndFeel, pins the preferred height to 20, adds a 2-pixel
 * left inset and uses its own layout. The layout gives child 0 a 14-pixel-wide strip at one edge
 * and child 1 the remaining width, mirrored when the enclosing webtop framework reports bidi mode.
 * Bidi mode is looked up through the component passed to createUI, so each combo box gets its own
 * delegate instance.
 */
package com.calravio.laf;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.WebtopFinder;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * SSAComboBoxUI provides the UI delegate for 
 * the ComboBox component.
 */
public class SSAComboBoxUI extends BasicComboBoxUI
{
	
	protected final static EmptyBorder ZERO_BORDER = new EmptyBorder (0,0,0,0);
	/**
	 * The width is the strip given to child 0; the height 20 is the preferred height and the
	 * height of children 0 and 1.
	 */
	protected static final Dimension ARROW_DIMENSION = new Dimension(14,20);
	
	private final JComponent m_component;
	
	/**
	 * Instantiates a new SSA combo box ui.
	 */
	SSAComboBoxUI (JComponent a_component)
	{
		m_component = a_component;
	}
	
	/**
	 * Creates the ui.
	 *
	 * @param a_comp the comp
	 * @return the component ui
	 */
	public static ComponentUI createUI(JComponent a_comp) {
		return new SSAComboBoxUI(a_comp);
	}
	
	@Override
	protected Insets getInsets()
	{
		if (UIManager.getLookAndFeel() instanceof SSALookAndFeel)
			return new Insets(0, 2, 0, 0);
		else
			return super.getInsets();
	}
	
	@Override
	public Dimension getPreferredSize(JComponent comp) 
	{
		if (UIManager.getLookAndFeel() instanceof SSALookAndFeel)
			return new Dimension(super.getPreferredSize(comp).width, ARROW_DIMENSION.height);
		else
			return super.getPreferredSize(comp);
	}
	
	@Override
	protected LayoutManager createLayoutManager() {
		return new LayoutManager() {
			public void addLayoutComponent(String name, Component comp) {
			}
			public void removeLayoutComponent(Component comp) {
			}
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(parent.getPreferredSize().width,ARROW_DIMENSION.height);
			}
			public Dimension minimumLayoutSize(Container parent) {
				return preferredLayoutSize(parent);
			}
			// Example, width 100 without bidi: child 1 gets (0,0,86,20), child 0 (86,0,14,20) and
			// a third child (4,3,82,14); in bidi mode child 0 moves to (0,0,14,20), child 1 to
			// (14,0,86,20) and the third child to (18,3,82,14).
			public void layoutContainer(Container parent) {
				final int dimension = ARROW_DIMENSION.width;
				final int height = ARROW_DIMENSION.height;
				// Children 0 and 1 must exist; only the third one is checked for.
				if (isInBidiMode())
				{
					parent.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
					parent.getComponent(1).setBounds(dimension, 0, parent.getWidth() - dimension, height);
					parent.getComponent(0).setBounds(0, 0, dimension, height);
					if (parent.getComponentCount() > 2)
						parent.getComponent(2).setBounds(dimension + 4, 3, parent.getWidth() - (dimension + 4), dimension);	
				}
				else 
				{
					parent.getComponent(1).setBounds(0, 0, parent.getWidth() - dimension, height);
					parent.getComponent(0).setBounds(parent.getWidth() - dimension, 0, dimension, height);
					if (parent.getComponentCount() > 2)
						parent.getComponent(2).setBounds(4, 3, parent.getWidth() - (dimension + 4), dimension);					
				}
			}
		};
	}

	/**
	 * False when no Webtop is found for the component or it has no framework, so such combo boxes
	 * lay out left to right.
	 */
	boolean isInBidiMode()
	{
		final Webtop webtop = WebtopFinder.find (m_component);
		final Framework framework = webtop != null ? webtop.getFramework () : null;
		return framework != null && framework.isInBidiMode();
	}
}
