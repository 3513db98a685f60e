/*
 * A set of representation type constants, kept as a list of Integer that may hold several types
 * and also duplicates.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

class RepresentationType
{
	static final int DETAILS = 1;
	static final int OVERVIEW = 2;
	static final int ZOOM = 3;
	static final int SATELLITE = 4;

	/**
	 * Adding appends without checking, so the same type can appear twice.
	 */
	private List m_representationTypes = new ArrayList();

	static RepresentationType create(int a_representationTypeConstant)
	{
		RepresentationType result = new RepresentationType();
		result.addRepresentationType(a_representationTypeConstant);

		return result;
	}

	final void addRepresentationType(int type)
	{
		m_representationTypes.add(new Integer(type));
	}

	final void removeRepresentationType(int a_type)
	{
		// Removes only the first match, so a type that was added twice is still present once.
		for(int i = 0; i < m_representationTypes.size(); i++)
		{
			if(((Integer)m_representationTypes.get(i)).intValue() == a_type)
			{
				m_representationTypes.remove(i);
				break;
			}
		}
	}
	//-----------------------------------------------------------------------------
    // Check Representation type
    final boolean hasRepresentationType(int representationType)
    {
    	Iterator e = m_representationTypes.iterator();
    	while (e.hasNext())
    	{
    		if(((Integer)e.next()).equals(new Integer(representationType)))
    			return true;
    	}

        return false;
    }
    
	final boolean hasRepresentationType(RepresentationType representationTypes)
	{
		// True if the two sets share any type: {OVERVIEW, ZOOM} checked against {ZOOM} gives true,
		// and an empty argument gives false.
		Iterator iter = representationTypes.getTypes().iterator();
		while(iter.hasNext())
		{
			Integer type = (Integer)iter.next();
			
			if(m_representationTypes.contains(type))
			{				
				return true;
			}
		}
		
		return false;
	}

	private Collection getTypes()
	{
		return m_representationTypes;
	}
}
