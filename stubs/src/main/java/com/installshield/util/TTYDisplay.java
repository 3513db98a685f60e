// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Console of the wizard. An empty answer, or the end of the input, takes the default.
 */
public class TTYDisplay
{
	private BufferedReader m_in;
	private PrintStream m_out;

	public TTYDisplay(InputStream a_in, PrintStream a_out)
	{
		m_in = new BufferedReader(new InputStreamReader(a_in));
		m_out = a_out;
	}

	public void printLine()
	{
		m_out.println();
	}

	public void printLine(String a_text)
	{
		m_out.println(a_text);
	}

	public String prompt(String a_prompt)
	{
		return prompt(a_prompt, "");
	}

	public String prompt(String a_prompt, String a_default)
	{
		m_out.print(a_default.length() > 0 ? a_prompt + " [" + a_default + "] " : a_prompt + " ");
		m_out.flush();
		String line = readLine();
		return line == null || line.length() == 0 ? a_default : line;
	}

	public String promptPassword(String a_prompt)
	{
		if (System.console() != null)
			return new String(System.console().readPassword("%s ", a_prompt));
		return prompt(a_prompt);
	}

	/**
	 * Asks again until the answer is a number from a_min to a_max.
	 */
	public int promptInt(String a_prompt, int a_default, int a_min, int a_max)
	{
		while (true)
		{
			String answer = prompt(a_prompt, String.valueOf(a_default));
			try
			{
				int value = Integer.parseInt(answer.trim());
				if (value >= a_min && value <= a_max)
					return value;
			}
			catch (NumberFormatException nfe)
			{
			}
			m_out.println("Enter a number from " + a_min + " to " + a_max + ".");
		}
	}

	public boolean isAccessibilityEnabled()
	{
		return Boolean.getBoolean("is.accessibility");
	}

	private String readLine()
	{
		try
		{
			return m_in.readLine();
		}
		catch (IOException ioe)
		{
			return null;
		}
	}
}
