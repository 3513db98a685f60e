// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;

/**
 * A numbered list of options on the console. A single choice takes the number picked; a multiple
 * choice toggles the number picked until 0 is entered.
 */
public class ConsoleChoice
{
	private String[] m_options = new String[0];
	private boolean[] m_selected = new boolean[0];
	private boolean m_multiSelect = false;

	public void setMultiSelect(boolean a_multiSelect)
	{
		m_multiSelect = a_multiSelect;
	}

	public String[] getOptions()
	{
		return m_options;
	}

	public void setOptions(String[] a_options)
	{
		m_options = a_options;
		m_selected = new boolean[a_options.length];
	}

	public boolean isSelected(int a_index)
	{
		return m_selected[a_index];
	}

	public void setSelected(int a_index, boolean a_selected)
	{
		m_selected[a_index] = a_selected;
	}

	public void consoleInteraction(TTYDisplay a_tty)
	{
		while (true)
		{
			int current = 1;
			for (int i = 0; i < m_options.length; i++)
			{
				a_tty.printLine((i + 1) + ". [" + (m_selected[i] ? "X" : " ") + "] " + m_options[i]);
				if (m_selected[i])
					current = i + 1;
			}
			if (!m_multiSelect)
			{
				int pick = a_tty.promptInt("Enter the number of your choice", current, 1, m_options.length);
				for (int i = 0; i < m_options.length; i++)
					m_selected[i] = (i == pick - 1);
				return;
			}
			int pick = a_tty.promptInt("Enter a number to select or deselect it, 0 when done", 0, 0, m_options.length);
			if (pick == 0)
				return;
			m_selected[pick - 1] = !m_selected[pick - 1];
		}
	}
}
