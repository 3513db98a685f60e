// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

public class WizardBeanEvent
{
	private WizardUI m_ui;

	public WizardBeanEvent(WizardUI a_ui)
	{
		m_ui = a_ui;
	}

	public WizardUI getUserInterface()
	{
		return m_ui;
	}
}
