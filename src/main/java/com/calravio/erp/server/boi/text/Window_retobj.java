/*
 * Carries what TextFieldManager.Window reads back: the window function's int return value plus the
 * start column, start row and column and row counts from its out parameters.
 */
package com.calravio.erp.server.boi.text;

public class Window_retobj
{
	/**
	 * Return value of the window function; all five fields stay 0 until TextFieldManager sets
	 * them.
	 */
	private int			m_boi_text_window;
	private int			m_numberColumn;
	private int			m_numberRow;
	private int			m_startColumn;
	private int			m_startRow;

	public int getBoi_text_window()
	{
		return(m_boi_text_window);
	}

	public int getNumberColumn()
	{
		return(m_numberColumn);
	}

	public int getNumberRow()
	{
		return(m_numberRow);
	}

	public int getStartColumn()
	{
		return(m_startColumn);
	}

	public int getStartRow()
	{
		return(m_startRow);
	}

	public void setBoi_text_window(int a_returnValue)
	{
		m_boi_text_window = a_returnValue;
	}

	public void setNumberColumn(int a_numberColumn)
	{
		m_numberColumn = a_numberColumn;
	}

	public void setNumberRow(int a_numberRow)
	{
		m_numberRow = a_numberRow;
	}

	public void setStartColumn(int a_startColumn)
	{
		m_startColumn = a_startColumn;
	}

	public void setStartRow(int a_startRow)
	{
		m_startRow = a_startRow;
	}

}
