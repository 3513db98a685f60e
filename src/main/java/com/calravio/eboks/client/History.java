/*
 * Bounded back/forward list of string items, each paired with an extra info object. m_current is
 * the active index and m_size the end of the reachable entries, so adding after going back drops
 * the forward entries. Once more than m_max + 1 entries exist, the oldest is removed.
 */
package com.calravio.eboks.client;

import com.calravio.webtop.client.utils.ArrayableVector;

import java.util.Enumeration;
import java.util.Vector;

public class History
{
	private ArrayableVector m_history = new ArrayableVector();

	private ArrayableVector m_extraInfos = new ArrayableVector();

	private int m_current = -1;

	private int m_size = 0;

	private int m_max;

	public History(int a_max)
	{
		m_max = a_max;
	}

	public void setItem(String a_item, Object a_extraInfo)
	{
		m_current++;
		m_size = m_current + 1;
		m_history.setElementAt(a_item, m_current);
		m_extraInfos.setElementAt(a_extraInfo, m_current);

		// With m_max 2, a fourth item makes m_size 4; the oldest entry goes, leaving m_current 2
		// and m_size 3.
		if (m_size > m_max + 1)
		{
			m_history.removeElementAt(0);
			m_extraInfos.removeElementAt(0);
			m_current--;
			m_size--;
		}
	}

	/**
	 * True when moving back a_number still lands on index 0 or above: with m_current 2, a number
	 * of 2 passes and 3 fails.
	 */
	public boolean hasHistory(int a_number)
	{
		return m_current - a_number + 1 > 0;
	}

	public boolean hasHistory()
	{
		return hasHistory(1);
	}

	public boolean hasFuture(int a_number)
	{
		return m_current + a_number < m_size;
	}

	public boolean hasFuture()
	{
		return hasFuture(1);
	}

	public void back(int a_number)
	{
		if (hasHistory(a_number))
		{
			m_current -= a_number;
		}
	}

	public void back()
	{
		back(1);
	}

	public void forward(int a_number)
	{
		if (hasFuture(a_number))
		{
			m_current += a_number;
		}
	}

	public void forward()
	{
		forward(1);
	}

	public String getActiveItem()
	{
		if (m_current == -1)
		{
			return null;
		}

		return (String) m_history.getElementAt(m_current);
	}

	public Object getActiveExtraInfo()
	{
		if (m_current == -1)
		{
			return null;
		}

		return m_extraInfos.getElementAt(m_current);
	}

	/**
	 * Returns earlier items newest first, at most a_number of them; a number of zero or less never
	 * matches the size check, so all earlier items come back.
	 */
	public Enumeration getHistory(int a_number)
	{
		Vector history = new Vector();
		for (int i = m_current - 1; i >= 0; i--)
		{
			history.addElement(m_history.getElementAt(i));
			if (history.size() == a_number)
			{
				break;
			}
		}
		return history.elements();
	}

	public Enumeration getFuture(int a_number)
	{
		Vector future = new Vector();
		for (int i = m_current + 1; i < m_size; i++)
		{
			future.addElement(m_history.getElementAt(i));
			if (future.size() == a_number)
			{
				break;
			}
		}
		return future.elements();
	}
}
