// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product.wizardbeans;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.service.ServiceException;

/**
 * Asks for the install folder; on exit the product's installLocation is set to it.
 */
public class DestinationPanel extends WizardPanel
{
	private String m_destination = "$P(absoluteInstallLocation)";
	private String m_destinationCaption = "Install \"$P(displayName)\" to:";
	private String m_browseCaption = "B&rowse...";

	public String getDestination()
	{
		return m_destination;
	}

	public void setDestination(String a_destination)
	{
		m_destination = a_destination;
	}

	public String getDestinationCaption()
	{
		return m_destinationCaption;
	}

	public String getBrowseCaption()
	{
		return m_browseCaption;
	}

	public void build(WizardBuilderSupport a_support)
	{
		super.build(a_support);
		a_support.putRequiredService("fileService");
		a_support.putRequiredService("productService");
	}

	public void exited(WizardBeanEvent a_event)
	{
		try
		{
			ProductService productService = (ProductService) getService("productService");
			productService.setProductBeanProperty("/product.xml", null, "installLocation", resolveString(m_destination));
		}
		catch (ServiceException se)
		{
			logEvent(this, "err", se);
		}
	}
}
