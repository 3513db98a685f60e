// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.service;

import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.UserInputRequest;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Values, services, dialogs and the resolution of $W(bean.property), $P(productProperty) and
 * $L(bundle, key, args...) in strings.
 */
public class WizardServices
{
	private static final Pattern VARIABLE = Pattern.compile("\\$([WPL])\\(([^()]*)\\)");

	private Wizard m_wizard;
	private Hashtable m_values = new Hashtable();
	private Hashtable m_services = new Hashtable();

	public WizardServices(Wizard a_wizard)
	{
		m_wizard = a_wizard;
	}

	public Object getValue(String a_name)
	{
		return m_values.get(a_name);
	}

	public void setValue(String a_name, Object a_value)
	{
		if (a_value == null)
			m_values.remove(a_name);
		else
			m_values.put(a_name, a_value);
	}

	public void putService(String a_name, Object a_service)
	{
		m_services.put(a_name, a_service);
	}

	public Object getService(String a_name) throws ServiceException
	{
		Object service = m_services.get(a_name);
		if (service == null)
			throw new ServiceException("No such service: " + a_name);
		return service;
	}

	/**
	 * Innermost variables are resolved first, so a variable may stand in the arguments of $L.
	 * An unknown bean, property or product property resolves to an empty string.
	 */
	public String resolveString(String a_text)
	{
		if (a_text == null)
			return null;
		Matcher matcher = VARIABLE.matcher(a_text);
		while (matcher.find())
		{
			String arg = matcher.group(2).trim();
			String value;
			if (matcher.group(1).equals("W"))
				value = resolveBeanProperty(arg);
			else if (matcher.group(1).equals("P"))
				value = resolveProductProperty(arg);
			else
				value = resolveLocalized(arg);
			a_text = a_text.substring(0, matcher.start()) + value + a_text.substring(matcher.end());
			matcher = VARIABLE.matcher(a_text);
		}
		return a_text;
	}

	private String resolveBeanProperty(String a_reference)
	{
		int dot = a_reference.indexOf('.');
		WizardBean bean = dot < 0 ? null : m_wizard.getBean(a_reference.substring(0, dot));
		Object value = bean == null ? null : bean.getProperty(a_reference.substring(dot + 1));
		return value == null ? "" : value.toString();
	}

	private String resolveProductProperty(String a_property)
	{
		try
		{
			Object value = ((ProductService) getService("productService")).getProductBeanProperty("/product.xml", null, a_property);
			return value == null ? "" : value.toString();
		}
		catch (ServiceException se)
		{
			return "";
		}
	}

	private String resolveLocalized(String a_arguments)
	{
		StringTokenizer tokens = new StringTokenizer(a_arguments, ",");
		String bundle = tokens.nextToken().trim();
		String key = tokens.hasMoreTokens() ? tokens.nextToken().trim() : "";
		String[] args = new String[tokens.countTokens()];
		for (int i = 0; i < args.length; i++)
			args[i] = tokens.nextToken().trim();
		return LocalizedStringResolver.resolve(bundle, key, args);
	}

	/**
	 * Asks the user to pick one of the options; a wizard without a user interface takes the
	 * default.
	 */
	public Object getUserInput(String a_title, String a_message, Object[] a_options, Object a_default) throws ServiceException
	{
		String[] options = new String[a_options.length];
		for (int i = 0; i < options.length; i++)
			options[i] = String.valueOf(a_options[i]);
		return userInputRequested(new UserInputRequest(a_title, a_message, 2, options, String.valueOf(a_default))).getResponse();
	}

	public UserInputRequest userInputRequested(UserInputRequest a_request) throws ServiceException
	{
		if (m_wizard.getUI() == null)
			a_request.setResponse(a_request.getDefault());
		else
			m_wizard.getUI().userInputRequested(a_request);
		return a_request;
	}
}
