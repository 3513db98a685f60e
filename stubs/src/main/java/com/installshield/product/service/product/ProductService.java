// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product.service.product;

import com.installshield.product.ProductTree;
import com.installshield.wizard.service.ServiceException;

/**
 * Reads and writes the properties of the product's beans; only the root bean (id null) is kept.
 */
public class ProductService
{
	private ProductTree m_productTree;

	public ProductService(ProductTree a_productTree)
	{
		m_productTree = a_productTree;
	}

	/**
	 * This stub ignores a_productUrl and always uses its one tree; the host reads the product the
	 * URL names.
	 */
	public Object getProductBeanProperty(String a_productUrl, String a_beanId, String a_property) throws ServiceException
	{
		checkBean(a_beanId);
		return m_productTree.getProperty(a_property);
	}

	public void setProductBeanProperty(String a_productUrl, String a_beanId, String a_property, Object a_value) throws ServiceException
	{
		checkBean(a_beanId);
		m_productTree.setProperty(a_property, a_value);
	}

	private static void checkBean(String a_beanId) throws ServiceException
	{
		if (a_beanId != null)
			throw new ServiceException("No such product bean: " + a_beanId);
	}
}
