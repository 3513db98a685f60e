// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product;

import com.installshield.product.actions.UninstallerArchive;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The product: its properties (absoluteInstallLocation is the absolute form of installLocation),
 * its actions in install order and the uninstaller archive, kept in
 * <install>/_uninst/uninstall.inf between the install and the uninstall.
 */
public class ProductTree
{
	private WizardServices m_services;
	private Hashtable m_properties = new Hashtable();
	private Vector m_actions = new Vector();
	private UninstallerArchive m_uninstallerArchive = new UninstallerArchive();

	public ProductTree(WizardServices a_services)
	{
		m_services = a_services;
	}

	public WizardServices getServices()
	{
		return m_services;
	}

	public Object getProperty(String a_name)
	{
		if (a_name.equals("absoluteInstallLocation"))
			return new File(m_services.resolveString((String) m_properties.get("installLocation"))).getAbsolutePath();
		return m_properties.get(a_name);
	}

	public void setProperty(String a_name, Object a_value)
	{
		m_properties.put(a_name, a_value);
	}

	public void addAction(ProductAction a_action)
	{
		a_action.setProductTree(this);
		m_actions.addElement(a_action);
	}

	public UninstallerArchive getUninstallerArchive()
	{
		return m_uninstallerArchive;
	}

	public String getInstallLocation(ProductAction a_action)
	{
		return (String) getProperty("absoluteInstallLocation");
	}

	private File getUninstallFile()
	{
		return new File(getInstallLocation(null), "_uninst/uninstall.inf");
	}

	/**
	 * Runs the actions in order (replace when a_replace is set) and writes the uninstaller archive.
	 */
	public void install(ProductActionSupport a_support, boolean a_replace) throws IOException
	{
		for (int i = 0; i < m_actions.size(); i++)
		{
			ProductAction action = (ProductAction) m_actions.elementAt(i);
			if (a_replace)
				action.replace(action, a_support);
			else
				action.install(a_support);
		}
		File uninstallFile = getUninstallFile();
		m_uninstallerArchive.putInstalledFile(uninstallFile.getParent());
		m_uninstallerArchive.putInstalledFile(uninstallFile.getPath());
		m_uninstallerArchive.save(uninstallFile);
	}

	/**
	 * Reads the uninstaller archive, runs the actions' uninstall in reverse order and removes
	 * what the archive lists.
	 */
	public void uninstall(ProductActionSupport a_support) throws IOException
	{
		m_uninstallerArchive.load(getUninstallFile());
		for (int i = m_actions.size() - 1; i >= 0; i--)
			((ProductAction) m_actions.elementAt(i)).uninstall(a_support);
		m_uninstallerArchive.removeInstalledFiles();
	}
}
