package com.calravio.webtop.server.fom.type;

// This class is used to indicate the type of Grouping alignment.
public enum GroupAlignment
{
	/**
	 * The int codes are explicit so reordering the constants does not change what intValue
	 * returns.
	 */
	FIRST(1), ALL(2), NONE(3);

	private final int m_value;

	GroupAlignment(int a_value)
	{
		m_value = a_value;
	}

	public int intValue()
	{
		return m_value;
	}
}
