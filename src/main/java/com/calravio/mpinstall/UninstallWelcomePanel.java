package com.calravio.mpinstall;

import com.installshield.product.wizardbeans.WelcomePanel;
import com.installshield.wizard.WizardBeanEvent;

/**
 * The UninstallWelcomePanel has two responsibilities
 * - setting a silent install indication
 * - show the currently installed version in the user message
 */
public class UninstallWelcomePanel extends WelcomePanel
{
	// holds version info read from the VERSION.txt file
	// and also displayed on the uninstall welcome panel
	private String m_installedVersion = null;
	private static String m_buildNumber;

	public UninstallWelcomePanel()
	{
	}

	/**
	 * Set silent mode
	 */
	public void execute(WizardBeanEvent wizardbeanevent)
	{
		// Silent is set to true when the panel executes, after entered has set it to false.
		getServices().setValue("silent", "true");
	}

	/**
	 * Set <b>non</b> silent mode
	 * 
	 * Clears the silent flag when the panel is entered and shows
	 * the installed version.
	 *
	 */
	public boolean entered(WizardBeanEvent wizardbeanevent)
	{
		getServices().setValue("silent", "false");
		deriveInstalledVersion();
		setVersionNumberInWelcomePanel();
		return super.entered(wizardbeanevent);
	}

	/**
	 * Read the VERSION.txt file for version information
	 * This file is always located relative to the install location.
	 */
	private void deriveInstalledVersion()
	{
		// The file is read only once per panel instance. If the read fails, it is tried again on
		// the next entry.
		if (m_installedVersion == null)
		{
			String instloc = resolveString("$P(absoluteInstallLocation)");
			String versionFN = instloc + "/tomcat/webapps/webtop/VERSION.txt";
			// determine the version/build of the installed SSA Webtop
			String installLocForVersionFile = InstallUtils.fixFileName(versionFN);
			IniFileReader iniFileReader = IniFileReader.getReader(installLocForVersionFile);
			if (iniFileReader != null)
			{
				m_installedVersion = iniFileReader.getSectionItemValue("Version info", "Version");
				// m_buildNumber is static, so it is shared by all instances and holds the last
				// value read.
				m_buildNumber = iniFileReader.getSectionItemValue("Build info", "BuildNumber");
				// If the Version item is missing, the result starts with the text "null".
				m_installedVersion += " build " + m_buildNumber;
			}
		}
	}

	/**
	 * Display the installed version in the welcome text
	 */
	private void setVersionNumberInWelcomePanel()
	{
		// If VERSION.txt could not be read, this shows "SSA Webtop null".
		String strmessage = "SSA Webtop " + m_installedVersion;
		// The version text goes inside the $L argument list, so a comma in it would split that
		// argument.
		setText("$L(com.installshield.product.i18n.ProductResources, UninstallWelcomePanel.message, "
			+ "$P(displayName), $P(displayName)," + strmessage + ", $P(vendor), "
			+ "$P(vendorWebsite))");
	}

}
