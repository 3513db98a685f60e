/*
 * Holds a row and column used to place positioned controls. getPosition turns it into an x/y
 * Position, and getRC turns it into a "row,column" string.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.util.Position;

public class WFPosition
{
	private int m_row = -1;
	private int m_column = -1;

	private WFPosition()
	{
		// prevent default constructor
	}

	public WFPosition( final int a_row, final int a_column )
	{
		m_row = a_row;
		m_column = a_column;
	}

	private int getX()
	{
		return m_column;
	}

	private int getY()
	{
		return m_row;
	}

	public int getRow()
	{
		return m_row;
	}

	public int getColumn()
	{
		return m_column;
	}

	final String getRC()
	{
		return String.valueOf( m_row ) + "," + String.valueOf( m_column );
	}

	/**
	 * Column maps to x and row to y, so new WFPosition(3, 5) gives x 5, y 3 and getRC returns
	 * "3,5".
	 */
	final Position getPosition()
	{
		return Position.createXY( getX(), getY() );
	}
}
