/*
 * Event object that carries a diagram element and its context element, keeps both as given, and
 * hands them back typed as Object.
 */
package com.calravio.dem.client.processviewer.event;

import com.calravio.dem.client.spods.sElement;

import java.util.EventObject;

/**
 *	DiagramEvent
 */
public class DiagramEvent extends EventObject
{
    private sElement m_diagram;
	private sElement m_context;

    
	public DiagramEvent(Object source, sElement diag, sElement cont)
	{
		super(source);
		m_diagram = diag;
		m_context = cont;
	}

	/**
	 * Returns the stored sElement as Object, so callers cast it back.
	 */
	public Object getDiagramElement()
	{
		return	m_diagram;
	}

	public Object getContext()
	{
		return	m_context;
	}
}
