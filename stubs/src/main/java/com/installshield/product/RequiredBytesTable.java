// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product;

import java.util.Hashtable;

/**
 * Disk space an action needs, per location.
 */
public class RequiredBytesTable
{
	private Hashtable m_bytes = new Hashtable();

	public void addBytes(String a_location, long a_bytes)
	{
		Long before = (Long) m_bytes.get(a_location);
		m_bytes.put(a_location, Long.valueOf(a_bytes + (before == null ? 0L : before.longValue())));
	}
}
