/*
 * Holds what TextFieldManager.Write returns: the function's int return value and the text number
 * read from its out parameter.
 */
package com.calravio.erp.server.boi.text;

public class Write_retobj
{
	private int					m_boi_text_write;
	private int					m_textNumber;

	public int getBoi_text_write()
	{
		return(m_boi_text_write);
	}

	public int getTextNumber()
	{
		return(m_textNumber);
	}

	public void setBoi_text_write(int a_returnValue)
	{
		m_boi_text_write = a_returnValue;
	}

	public void setTextNumber(int a_textNumber)
	{
		m_textNumber = a_textNumber;
	}

}
