// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product;

import com.installshield.wizard.service.WizardServices;

/**
 * An install step of the product; the host calls install on a new install, replace on an
 * update and uninstall when the product is removed.
 */
public class ProductAction
{
	private ProductTree m_productTree;

	void setProductTree(ProductTree a_productTree)
	{
		m_productTree = a_productTree;
	}

	public ProductTree getProductTree()
	{
		return m_productTree;
	}

	public WizardServices getServices()
	{
		return m_productTree.getServices();
	}

	public String resolveString(String a_text)
	{
		return getServices().resolveString(a_text);
	}

	public void install(ProductActionSupport a_support)
	{
	}

	public void replace(ProductAction a_installed, ProductActionSupport a_support)
	{
	}

	public void uninstall(ProductActionSupport a_support)
	{
	}
}
