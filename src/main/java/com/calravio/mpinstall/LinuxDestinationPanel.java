/*
 * Installation-directory panel. The first time it is entered, it swaps a default location
 * containing "Program Files" for a fixed path. On Unix-like systems it refuses to leave while the
 * location contains a space. build declares productService as required, so the getService call in
 * queryEnter can find it.
 */
package com.calravio.mpinstall;

import com.installshield.product.service.product.ProductService;
import com.installshield.product.wizardbeans.DestinationPanel;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

public class LinuxDestinationPanel extends DestinationPanel
{
	/**
	 * Makes the patch run once per panel, so a location the user typed is not overwritten when
	 * they come back.
	 */
	private boolean m_windowsPathPatched;
	
	public LinuxDestinationPanel()
	{
		m_windowsPathPatched = false;
	}

	public void build(WizardBuilderSupport support)
	{
		super.build(support);
		support.putRequiredService("productService");
	}
	
	public boolean queryEnter(WizardBeanEvent event)
	{
		// default installation dir might contain "Program Files", which must not be used
		// => patch it here
		if (!m_windowsPathPatched)
		{
			try
			{
				ProductService productService = (ProductService) getService( "productService" );
				String installDir = (String)productService.getProductBeanProperty("/product.xml", null, "absoluteInstallLocation");
				// Uses > 0, so a match at index 0 is ignored; "C:\Program Files\X" matches at 3
				// and is replaced.
				if (installDir.indexOf("Program Files") > 0)
				{
					productService.setProductBeanProperty("/product.xml", null, "installLocation", "C:\\SSAWebtop");
				}
			}
			catch ( ServiceException e )
			{
				logEvent(this, "ERROR", e);
			}
			// Set even after a ServiceException, so a failed patch is not retried.
			m_windowsPathPatched = true;
		}
		
		return super.queryEnter(event);
	}

	public boolean queryExit(WizardBeanEvent event)
	{
		// On Windows the location is accepted without checks.
		if (File.separatorChar == '/') 
		{
			// Unix-like file system
			exited(event);
			String absoluteInstallLocation = resolveString("$P(absoluteInstallLocation)");
			if (absoluteInstallLocation.indexOf (' ') >= 0)
			{
				// Returning false keeps the wizard on this panel until the path has no spaces.
				event.getUserInterface().displayUserMessage("Invalid destination directory", "On Linux, destination directory cannot contain spaces. Please re-enter.", 4);
				return false;
			}
			System.out.println("Installing Webtop in " + absoluteInstallLocation);
		}
		return true;
	}
}
