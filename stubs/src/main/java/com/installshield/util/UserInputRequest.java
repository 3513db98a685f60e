// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.util;

/**
 * A question for the user with the answers to choose from; the host fills in the response.
 */
public class UserInputRequest
{
	private String m_title;
	private String m_message;
	private int m_type;
	private String[] m_options;
	private String m_default;
	private Object m_response;

	public UserInputRequest(String a_title, String a_message, int a_type, String[] a_options, String a_default)
	{
		m_title = a_title;
		m_message = a_message;
		m_type = a_type;
		m_options = a_options;
		m_default = a_default;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getMessage()
	{
		return m_message;
	}

	public String[] getOptions()
	{
		return m_options;
	}

	public String getDefault()
	{
		return m_default;
	}

	public Object getResponse()
	{
		return m_response;
	}

	public void setResponse(Object a_response)
	{
		m_response = a_response;
	}
}
