// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizardx.panels;

import java.awt.Insets;

/**
 * Place of a component in a UserInputPanelLayout: 1 caption above, 2 a whole row,
 * 4 caption beside, 3 the value beside that caption.
 */
public class UserInputPanelConstraints
{
	Insets m_insets;
	int m_kind;

	public UserInputPanelConstraints(Insets a_insets, int a_kind)
	{
		m_insets = a_insets;
		m_kind = a_kind;
	}
}
