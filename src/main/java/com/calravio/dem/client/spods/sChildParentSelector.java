/*
 * Marks an element when any of its direct members is already a key in the marker table.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class sChildParentSelector extends sSelector
{
	public sChildParentSelector(Hashtable table)
	{
		super(table);
	}

	public boolean shouldMark(sElement elem)
	{
    // An element with no members is never marked.
    for(int t = elem.getNMembers()-1; t >= 0; t--)
    {
      if(getMarker().containsKey(elem.getMember(t)))
        return(true);
    }

    return(false);
  }
}
