// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.lang.reflect.Method;

/**
 * A part of the wizard, known by its bean id; $W(beanId.property) reads its properties.
 */
public class WizardBean implements WizardBuilder
{
	private Wizard m_wizard;
	private String m_beanId;

	public void setWizard(Wizard a_wizard, String a_beanId)
	{
		m_wizard = a_wizard;
		m_beanId = a_beanId;
	}

	public Wizard getWizard()
	{
		return m_wizard;
	}

	public String getBeanId()
	{
		return m_beanId;
	}

	public WizardServices getServices()
	{
		return m_wizard.getServices();
	}

	public Object getService(String a_name) throws ServiceException
	{
		return getServices().getService(a_name);
	}

	public String resolveString(String a_text)
	{
		return getServices().resolveString(a_text);
	}

	public void logEvent(Object a_source, String a_level, Object a_content)
	{
		m_wizard.logEvent(a_source, a_level, a_content);
	}

	/**
	 * A plain bean needs nothing beyond its own class.
	 */
	public void build(WizardBuilderSupport a_support)
	{
	}

	/**
	 * Reads a property through its getter; null when there is none.
	 */
	public Object getProperty(String a_name)
	{
		try
		{
			Method getter = getClass().getMethod("get" + Character.toUpperCase(a_name.charAt(0)) + a_name.substring(1), new Class[0]);
			return getter.invoke(this, new Object[0]);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
