package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.util.Size;

public class WFSize
{
	private Size m_size;

	/**
	 * Leaves m_size null, so the getters would fail if this constructor were ever used.
	 */
	private WFSize()
	{
		// prevent default constructor
	}

	public WFSize( final int a_width )
	{
		// assume only width is provided (height is always 1)
		m_size = Size.create( a_width, 1 );
	}

	public WFSize( final int a_width, final int a_height )
	{
		m_size = Size.create( a_width, a_height );

	}

	public int getHeight()
	{
		return m_size.getHeight();
	}

	public int getWidth()
	{
		return m_size.getWidth();
	}

	final Size getSize()
	{
		return m_size;
	}
}
