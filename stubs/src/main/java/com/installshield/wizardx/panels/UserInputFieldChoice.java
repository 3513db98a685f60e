// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizardx.panels;

/**
 * One choice of a list field: the text shown and the value $W(bean.field) gives when it is selected.
 */
public class UserInputFieldChoice
{
	private String m_displayName;
	private String m_value;

	public UserInputFieldChoice(String a_displayName, String a_value)
	{
		m_displayName = a_displayName;
		m_value = a_value;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public String getValue()
	{
		return m_value;
	}
}
