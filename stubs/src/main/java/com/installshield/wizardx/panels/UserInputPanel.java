// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

/**
 * A page of input fields. $W(beanId.fieldName) gives a field's value, and the fields' validators
 * run when the user leaves the page.
 */
public class UserInputPanel extends WizardPanel
{
	private UserInputField[] m_fields = new UserInputField[0];
	private boolean m_validateFieldsOnExit = true;

	public UserInputField[] getFields()
	{
		return m_fields;
	}

	public void setFields(UserInputField[] a_fields)
	{
		m_fields = a_fields;
	}

	public void setValidateFieldsOnExit(boolean a_validate)
	{
		m_validateFieldsOnExit = a_validate;
	}

	public int getFieldSpacing()
	{
		return 6;
	}

	/**
	 * Null when the wizard has no file service.
	 */
	public FileService getFileService()
	{
		try
		{
			return (FileService) getService("fileService");
		}
		catch (ServiceException se)
		{
			logEvent(this, "err", se);
			return null;
		}
	}

	public boolean validateField(UserInputField a_field)
	{
		UserInputFieldValidator[] validators = a_field.getValidators();
		for (int i = 0; i < validators.length; i++)
		{
			validators[i].initialize(a_field, this, getWizard().getUI());
			if (!validators[i].validate())
				return false;
		}
		return true;
	}

	public boolean queryExit(WizardBeanEvent a_event)
	{
		for (int i = 0; m_validateFieldsOnExit && i < m_fields.length; i++)
		{
			if (!validateField(m_fields[i]))
				return false;
		}
		return true;
	}

	public Object getProperty(String a_name)
	{
		for (int i = 0; i < m_fields.length; i++)
		{
			if (m_fields[i].getName().equals(a_name))
				return m_fields[i].getResolvedValue();
		}
		return super.getProperty(a_name);
	}
}
