/*
 * Copies each processed attribute's key and value into the target element given at construction.
 */
package com.calravio.dem.client.spods;

public class sAttributeCopier extends sAttributeFunction
{
	private sElement m_target;

	public sAttributeCopier(sElement elem)
	{
		m_target = elem;
	}

	public void process(sAttribute attr)
	{
		m_target.setValue(attr.getKey(),attr.getValue());
	}

protected sElement getTarget(){return(m_target);}
}
