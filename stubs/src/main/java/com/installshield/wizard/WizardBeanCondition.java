// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

/**
 * A condition attached to a wizard bean; the host runs the bean only while it is true.
 */
public abstract class WizardBeanCondition
{
	private WizardBean m_bean;

	public void setWizardBean(WizardBean a_bean)
	{
		m_bean = a_bean;
	}

	public WizardBean getWizardBean()
	{
		return m_bean;
	}

	public abstract boolean evaluateTrueCondition();
}
