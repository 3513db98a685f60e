// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

/**
 * A wizard page. The host asks queryEnter, calls entered, and leaves through queryExit and exited.
 */
public class WizardPanel extends WizardBean
{
	private WizardPanelImpl m_impl;

	public WizardPanelImpl getWizardPanelImpl()
	{
		return m_impl;
	}

	public void setWizardPanelImpl(WizardPanelImpl a_impl)
	{
		m_impl = a_impl;
	}

	public boolean queryEnter(WizardBeanEvent a_event)
	{
		return true;
	}

	public boolean entered(WizardBeanEvent a_event)
	{
		return true;
	}

	public boolean queryExit(WizardBeanEvent a_event)
	{
		return true;
	}

	public void exited(WizardBeanEvent a_event)
	{
	}
}
