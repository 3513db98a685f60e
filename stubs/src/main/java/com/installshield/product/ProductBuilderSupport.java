// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product;

import java.io.IOException;
import java.util.Vector;

/**
 * Collects the packages the product actions need in the built installer.
 */
public class ProductBuilderSupport
{
	private Vector m_packages = new Vector();

	/**
	 * Fails when no class of the package can be found, as it could not be packaged then.
	 */
	public void putPackage(String a_packageName) throws IOException
	{
		if (getClass().getClassLoader().getResource(a_packageName.replace('.', '/')) == null)
			throw new IOException("Package not found: " + a_packageName);
		if (!m_packages.contains(a_packageName))
			m_packages.addElement(a_packageName);
	}
}
