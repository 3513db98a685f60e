// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product.wizardbeans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;

/**
 * The first page of the wizard; its text is shown resolved when the panel is entered.
 */
public class WelcomePanel extends WizardPanel
{
	private String m_text = "";

	public String getText()
	{
		return m_text;
	}

	public void setText(String a_text)
	{
		m_text = a_text;
	}

	public boolean entered(WizardBeanEvent a_event)
	{
		if (a_event.getUserInterface() != null)
			a_event.getUserInterface().getTTY().printLine(resolveString(m_text));
		return super.entered(a_event);
	}
}
