// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

/**
 * The user interface of a wizard panel (AWT or console).
 */
public interface WizardPanelImpl
{
	void initialize(WizardBeanEvent a_event);
}
