// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Puts the components one below the other at their preferred height, a_gap pixels apart; a
 * component without constraints is left aligned.
 */
public class ColumnLayout implements LayoutManager2
{
	private int m_gap;
	private Hashtable m_constraints = new Hashtable();

	public ColumnLayout()
	{
		this(0);
	}

	public ColumnLayout(int a_gap)
	{
		m_gap = a_gap;
	}

	public void addLayoutComponent(Component a_comp, Object a_constraints)
	{
		if (a_constraints instanceof ColumnConstraints)
			m_constraints.put(a_comp, a_constraints);
	}

	public void addLayoutComponent(String a_name, Component a_comp)
	{
	}

	public void removeLayoutComponent(Component a_comp)
	{
		m_constraints.remove(a_comp);
	}

	public Dimension preferredLayoutSize(Container a_parent)
	{
		Insets insets = a_parent.getInsets();
		int width = 0, height = 0;
		for (int i = 0; i < a_parent.getComponentCount(); i++)
		{
			Dimension size = a_parent.getComponent(i).getPreferredSize();
			width = Math.max(width, size.width);
			height += size.height + (i > 0 ? m_gap : 0);
		}
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container a_parent)
	{
		return preferredLayoutSize(a_parent);
	}

	public Dimension maximumLayoutSize(Container a_target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container a_target)
	{
		return 0f;
	}

	public float getLayoutAlignmentY(Container a_target)
	{
		return 0f;
	}

	public void invalidateLayout(Container a_target)
	{
	}

	public void layoutContainer(Container a_parent)
	{
		Insets insets = a_parent.getInsets();
		int width = a_parent.getWidth() - insets.left - insets.right;
		int y = insets.top;
		for (int i = 0; i < a_parent.getComponentCount(); i++)
		{
			Component comp = a_parent.getComponent(i);
			Dimension size = comp.getPreferredSize();
			ColumnConstraints c = (ColumnConstraints) m_constraints.get(comp);
			int align = c == null ? ColumnConstraints.LEFT : c.m_align;
			int w = align == ColumnConstraints.FILL ? width : Math.min(size.width, width);
			int x = insets.left + (align == ColumnConstraints.RIGHT ? width - w : 0);
			comp.setBounds(x, y, w, size.height);
			y += size.height + m_gap;
		}
	}
}
