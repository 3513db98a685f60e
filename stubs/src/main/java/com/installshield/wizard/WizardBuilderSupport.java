// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

import java.io.IOException;
import java.util.Vector;

/**
 * Collects the classes and services the beans name while the wizard is built.
 */
public class WizardBuilderSupport
{
	private Vector m_classes = new Vector();
	private Vector m_services = new Vector();

	/**
	 * Fails when the class file cannot be found, as it could not be packaged then.
	 */
	public void putClass(String a_className) throws IOException
	{
		if (getClass().getClassLoader().getResource(a_className.replace('.', '/') + ".class") == null)
			throw new IOException("Class not found: " + a_className);
		if (!m_classes.contains(a_className))
			m_classes.addElement(a_className);
	}

	public void putRequiredService(String a_serviceName)
	{
		if (!m_services.contains(a_serviceName))
			m_services.addElement(a_serviceName);
	}

	public void logEvent(Object a_source, String a_level, Object a_content)
	{
		System.err.println("[" + a_level + "] " + a_source.getClass().getName() + ": " + a_content);
	}
}
