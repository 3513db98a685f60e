// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;
import com.installshield.wizard.WizardUI;

/**
 * Console page of a wizard panel: the host calls initialize once, then interact each time the
 * page is shown.
 */
public class DefaultConsoleWizardPanelImpl implements WizardPanelImpl
{
	private WizardPanel m_panel;
	private boolean m_initialized = false;

	public void setPanel(WizardPanel a_panel)
	{
		m_panel = a_panel;
	}

	public WizardPanel getPanel()
	{
		return m_panel;
	}

	public WizardUI getUI()
	{
		return m_panel.getWizard().getUI();
	}

	public String resolveString(String a_text)
	{
		return m_panel.resolveString(a_text);
	}

	public void initialize(WizardBeanEvent a_event)
	{
		m_initialized = true;
	}

	/**
	 * Returns false when the user stopped the wizard on this page.
	 */
	public boolean interact(WizardBeanEvent a_event)
	{
		if (!m_initialized)
			initialize(a_event);
		getUI().setStopped(false);
		consoleInteraction(getUI().getTTY());
		return !getUI().isStopped();
	}

	protected void consoleInteraction(TTYDisplay a_tty)
	{
		a_tty.printLine();
	}
}
