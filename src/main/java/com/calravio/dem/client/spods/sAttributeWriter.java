/*
 * Writes each attribute through the writable context and skips keys already recorded in the key
 * table, which a caller may pass in so several writers share it.
 */
package com.calravio.dem.client.spods;

import java.util.Hashtable;

public class 	sAttributeWriter	extends sAttributeFunction
{
	private sWritableContext m_wctxt;
	private Hashtable m_keys;

	public sAttributeWriter(sWritableContext aWctxt)
	{
		m_wctxt = aWctxt;
		m_keys = new Hashtable();
	}

	public sAttributeWriter(sWritableContext aWctxt, Hashtable k)
	{
		m_wctxt = aWctxt;
		m_keys = k;
	}

	public boolean test(sAttribute attr)
	{
		// Don't do anything if this attribute has already been seen:
		return(m_keys.size() == 0 || !m_keys.contains(attr.getKey()));
	}

	public void process(sAttribute attr)
	{
		Object key = attr.getKey();
		// Hashtable.contains searches values, so each key is stored as its own value to make this
		// check and test() find it.
		if(!m_keys.contains(key))
			m_keys.put(key, key);
		attr.write(m_wctxt);
	}
}
