package com.calravio.erp.client.commands;

import com.calravio.erp.client.TextHandler;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

/**
 * Command that replays a prepared text request and decides whether its text is shown as an error.
 */
public class TextCommand extends ERPHandlerFormCommand
{
    private Request m_request = null;

	private TextHandler m_hander;

    public TextCommand(Request request, String label, TextHandler handler)
    {
        super(label);
        m_request = request;
        m_hander=handler;
    }

    public Request getRequest(Framework framework)
    {
        return m_request;
    }

	/**
	 * Returns false only for a "txt.exit" request whose text has a character above code 126; every
	 * other request, including one with no text, shows the error.
	 */
	public boolean showError()
	{
		String text = m_request.getArg("text");
		String command_ID = m_request.getArg("textCommandId");

		// an exit text containing non-printable characters suppresses the error
		if (text != null && "txt.exit".equals(command_ID))
		{
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				// if we have a character in the text that is non-printable, return false.
				if (chars[i] > 126)
					return false;
			}
		}
		return true;
	}

	public void handleError()
	{
		// Assumes the "text" argument is present; a null text throws here.
		String text = m_request.getArg("text");
		// Convert typographic quotes and bullets to plain ASCII equivalents.
		text=text.replace('\u201C','"');
		text=text.replace('\u2018','\'');
		text=text.replace('\u201D','"');
		text=text.replace('\u2019','\'');
		text=text.replace('\u2022','-');

		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			// if we have a character in the text that is non-printable, replace it with a question mark.
			if (chars[i] > 126)
				chars[i] = '?';
		}
		m_request.setArg("text", new String(chars));
		// The handler receives this command with the cleaned text already stored in the request.
		m_hander.handleRequest(this);
	}

}
