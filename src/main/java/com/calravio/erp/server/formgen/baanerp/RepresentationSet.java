/*
 * Wraps an EnumSet of Representation values, so each value is held at most once and iteration
 * follows the enum's declaration order.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;

import java.util.EnumSet;
import java.util.Iterator;

class RepresentationSet implements Iterable<Representation>, IRepresentationSet
{
	private EnumSet<Representation> m_representations;
	
	RepresentationSet()
	{
		m_representations = EnumSet.noneOf(Representation.class);
	}
	
	RepresentationSet(Representation representation)
	{
		// Creates the empty set first; without it addRepresentation would act on a null field.
		this();
		addRepresentation(representation);
	}
	
	public final void addRepresentation(Representation representation)
	{
		m_representations.add(representation);
	}
	
	/**
	 * Removing a value that is not present leaves the set unchanged.
	 */
	public final void removeRepresentation(Representation representation)
	{
		m_representations.remove(representation);
	}
	
	public final boolean hasRepresentation(Representation representation)
	{
		return m_representations.contains(representation);
	}

	public Iterator<Representation> iterator()
	{
		return m_representations.iterator();
	}
}
