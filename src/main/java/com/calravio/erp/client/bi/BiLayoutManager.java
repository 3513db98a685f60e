/*
 * Abstract base for layout managers. It keeps per-component size and position overrides in two
 * tables, plus flags that tell subclasses whether to compute width and height or use fixed values.
 * The getters return copies and default to zero, so callers can change the result without touching
 * the stored entries.
 */
package com.calravio.erp.client.bi;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.Hashtable;

import javax.swing.JComponent;

public abstract class BiLayoutManager implements LayoutManager {
	private Hashtable m_compDims = new Hashtable();
	private Hashtable m_compPosition = new Hashtable();
	protected boolean m_compute_width = true;
	protected boolean m_compute_height = true;
	protected int m_set_width;
	protected int m_set_height;

	BiLayoutManager() {}

	/**
	 * The fixed width is stored only when compute is false; switching computing back on keeps the
	 * old value.
	 */
	public void setComputeWidth(boolean compute, int width) {
		m_compute_width = compute;
		if(!m_compute_width) {
			m_set_width = width;
		}
	}
	public void setComputeHeight(boolean compute, int height) {
		m_compute_height = compute;
		if(!m_compute_height) {
			m_set_height = height;
		}
	}
	public void setCompDimension(JComponent component, Dimension compSize) {
		m_compDims.put(component, compSize);
	}
	public Dimension getCompDimension(Component component) {
		Dimension compDim = null;
		compDim = (Dimension)m_compDims.get(component);
		if (compDim == null) compDim = new Dimension(0,0);
			else compDim = new Dimension(compDim);
		return compDim;
	}
	/**
	 * Zero fields fall back to the component's preferred size: a stored size of 120 by 0 with a
	 * preferred size of 80 by 24 gives 120 by 24.
	 */
	protected Dimension getCompSize(Component component) {
		Dimension compDim = getCompDimension(component);
		if (compDim.width == 0 || compDim.height == 0) {
			Dimension defSize = component.getPreferredSize();
			if (compDim.width == 0) compDim.width = defSize.width;
			if (compDim.height == 0) compDim.height = defSize.height;
		}
		return compDim;
	}
	public void setCompPosition(JComponent component, Point position) {
		m_compPosition.put(component, position);
	}
	public Point getCompPosition(JComponent component) {
		Point compPosition = null;
		compPosition = (Point)m_compPosition.get(component);
		if (compPosition == null) compPosition = new Point(0,0);
			else compPosition = new Point(compPosition);
		return compPosition;
	}
}
