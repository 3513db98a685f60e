/*
 * Wraps each BoxLayout layout, sizing and bookkeeping call in a try block that discards any
 * Exception, so a failure inside BoxLayout leaves the container unchanged instead of propagating.
 * Size queries then fall back to a 0x0 Dimension and alignment queries fall back to 0.0f. Every
 * override except removeLayoutComponent is synchronized on the layout instance.
 */
package com.calravio.webtop.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BoxLayout;

/**
 * Fixes undocumented exceptions thrown from BoxLayout.
 */
public class FixedBoxLayout extends BoxLayout
{
	public FixedBoxLayout(Container target, int axis)
	{
		super(target, axis);
	}

	public synchronized void addLayoutComponent(Component comp, Object constraints)
	{
		try
		{
			// Constraints are cast to String and passed on as the component name. A non-String
			// constraint raises ClassCastException, which the catch below discards, so the call
			// then does nothing.
			super.addLayoutComponent((String) constraints, comp);
		}
		catch (Exception e)
		{
		}
	}

	public synchronized void addLayoutComponent(String name, Component comp)
	{
		try
		{
			super.addLayoutComponent(name, comp);
		}
		catch (Exception e)
		{
		}
	}

	public synchronized void layoutContainer(Container target)
	{
		try
		{
			super.layoutContainer(target);
		}
		catch (Exception e)
		{
		}
	}

	public synchronized Dimension preferredLayoutSize(Container target)
	{
		try
		{
			return super.preferredLayoutSize(target);
		}
		catch (Exception e)
		{
		}
		// Reached only when the superclass threw, so callers see a zero-size preferred extent.
		return new Dimension(0, 0);
	}

	public synchronized Dimension minimumLayoutSize(Container target)
	{
		try
		{
			return super.minimumLayoutSize(target);
		}
		catch (Exception e)
		{
		}
		return new Dimension(0, 0);
	}

	public synchronized Dimension maximumLayoutSize(Container target)
	{
		try
		{
			return super.maximumLayoutSize(target);
		}
		catch (Exception e)
		{
		}
		return new Dimension(0, 0);
	}

	public synchronized float getLayoutAlignmentX(Container target)
	{
		try
		{
			return super.getLayoutAlignmentX(target);
		}
		catch (Exception e)
		{
		}
		return 0.0f;
	}

	public synchronized float getLayoutAlignmentY(Container target)
	{
		try
		{
			return super.getLayoutAlignmentY(target);
		}
		catch (Exception e)
		{
		}
		return 0.0f;
	}

	public synchronized void invalidateLayout(Container target)
	{
		try
		{
			super.invalidateLayout(target);
		}
		catch (Exception e)
		{
		}
	}

	public void removeLayoutComponent(Component comp)
	{
		try
		{
			super.removeLayoutComponent(comp);
		}
		catch (Exception e)
		{
		}
	}
}
