// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

import com.installshield.util.TTYDisplay;
import com.installshield.util.UserInputRequest;

/**
 * Console user interface of the wizard: messages are printed, questions are asked on the TTY
 * (end of input takes the default answer).
 */
public class WizardUI
{
	private Wizard m_wizard;
	private TTYDisplay m_tty;
	private boolean m_stopped = false;

	public WizardUI(Wizard a_wizard, TTYDisplay a_tty)
	{
		m_wizard = a_wizard;
		m_tty = a_tty;
	}

	public Wizard getWizard()
	{
		return m_wizard;
	}

	public TTYDisplay getTTY()
	{
		return m_tty;
	}

	public void displayUserMessage(String a_title, String a_message, int a_type)
	{
		m_tty.printLine(a_title + ": " + a_message);
	}

	public void setStopped(boolean a_stopped)
	{
		m_stopped = a_stopped;
	}

	public boolean isStopped()
	{
		return m_stopped;
	}

	public void userInputRequested(UserInputRequest a_request)
	{
		m_tty.printLine(a_request.getTitle());
		m_tty.printLine(a_request.getMessage());
		String[] options = a_request.getOptions();
		int defaultIndex = 1;
		for (int i = 0; i < options.length; i++)
		{
			m_tty.printLine((i + 1) + ". " + options[i]);
			if (options[i].equals(a_request.getDefault()))
				defaultIndex = i + 1;
		}
		int answer = m_tty.promptInt("Enter a number", defaultIndex, 1, options.length);
		a_request.setResponse(options[answer - 1]);
	}
}
