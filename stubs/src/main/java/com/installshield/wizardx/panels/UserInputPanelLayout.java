// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizardx.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Lays the fields out in rows: a caption beside (4) shares its row with the value after it (3);
 * every other component takes a whole row.
 */
public class UserInputPanelLayout implements LayoutManager2
{
	private Hashtable m_constraints = new Hashtable();

	public void addLayoutComponent(Component a_comp, Object a_constraints)
	{
		if (a_constraints instanceof UserInputPanelConstraints)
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
		return layout(a_parent, false);
	}

	public Dimension minimumLayoutSize(Container a_parent)
	{
		return layout(a_parent, false);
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
		layout(a_parent, true);
	}

	private Dimension layout(Container a_parent, boolean a_apply)
	{
		Insets outer = a_parent.getInsets();
		int width = a_parent.getWidth() - outer.left - outer.right;
		int y = outer.top, preferredWidth = 0;
		for (int i = 0; i < a_parent.getComponentCount(); i++)
		{
			Component comp = a_parent.getComponent(i);
			Insets in = insets(comp);
			Dimension size = comp.getPreferredSize();
			int rowHeight = size.height + in.top + in.bottom;
			int rowWidth = size.width + in.left + in.right;
			if (kind(comp) == 4 && i + 1 < a_parent.getComponentCount() && kind(a_parent.getComponent(i + 1)) == 3)
			{
				Component value = a_parent.getComponent(++i);
				Insets valueIn = insets(value);
				Dimension valueSize = value.getPreferredSize();
				int captionWidth = size.width + in.left + in.right;
				if (a_apply)
				{
					comp.setBounds(outer.left + in.left, y + in.top, size.width, size.height);
					value.setBounds(outer.left + captionWidth + valueIn.left, y + valueIn.top,
						Math.max(0, width - captionWidth - valueIn.left - valueIn.right), valueSize.height);
				}
				rowHeight = Math.max(rowHeight, valueSize.height + valueIn.top + valueIn.bottom);
				rowWidth = captionWidth + valueSize.width + valueIn.left + valueIn.right;
			}
			else if (a_apply)
			{
				comp.setBounds(outer.left + in.left, y + in.top, Math.max(0, width - in.left - in.right), size.height);
			}
			y += rowHeight;
			preferredWidth = Math.max(preferredWidth, rowWidth);
		}
		return new Dimension(preferredWidth + outer.left + outer.right, y + outer.bottom);
	}

	private int kind(Component a_comp)
	{
		UserInputPanelConstraints c = (UserInputPanelConstraints) m_constraints.get(a_comp);
		return c == null ? 2 : c.m_kind;
	}

	private Insets insets(Component a_comp)
	{
		UserInputPanelConstraints c = (UserInputPanelConstraints) m_constraints.get(a_comp);
		return c == null ? new Insets(0, 0, 0, 0) : c.m_insets;
	}
}
