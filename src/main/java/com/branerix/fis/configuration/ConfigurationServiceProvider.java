/*
 * Base class for clients of the configuration SOAP service. The constructor stores the service
 * address and asks the service for its version at once, so construction fails unless the major
 * part matches and the minor part is at least the subclass's minimum. Each later call builds a new
 * port from the address plus "?wsdl", with WS-Addressing enabled and required. Subclasses supply
 * the version limits.
 */
package com.branerix.fis.configuration;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.AddressingFeature;

import org.tempuri.ConfigurationService;
import org.tempuri.IConfigurationService;
import org.tempuri.IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage;

public abstract class ConfigurationServiceProvider {
	private String m_serviceUrl;

	public ConfigurationServiceProvider(String a_serviceUrl)
			throws WebserviceException {
		m_serviceUrl = a_serviceUrl;
		// This runs inside the constructor, so the subclass's getMajorVersion and
		// getMinimalMinorVersion are called before the subclass constructor body runs, and they
		// must not rely on subclass instance fields.
		checkVersion();
	}

	private void checkVersion() throws WebserviceException {
		try {
			String version = this.getService().getVersion();
			String[] versionParts = version.split("\\.");
			if (versionParts != null && versionParts.length > 1) {
				String majorVersion = versionParts[0];
				String minorVersion = versionParts[1];

				// With limits 2 and 1: "2.3" passes, while "3.0" and "2.0" throw. A version with
				// no dot, such as "2", goes to the else branch instead.
				if (Integer.valueOf(majorVersion).intValue() != getMajorVersion()	|| Integer.valueOf(minorVersion).intValue() < getMinimalMinorVersion()) {
					throw new WebserviceException("Could not handle version. Version returned by webservice "+ version + ". Minimal version is " + getMajorVersion()+ "." + getMinimalMinorVersion() + ".");
				}
			} else {
				throw new WebserviceException("Could not handle version. Version returned by webservice "+ version);
			}

		} catch (IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage error) {
			throw new WebserviceException("Could not determine webservice version.",error);
		} catch (WebserviceException error) {
			throw error;
		} catch (Throwable error) {
			// Any other failure, such as Integer.valueOf rejecting a non-numeric part or a null
			// version, is reported as a probable version mismatch.
			throw new WebserviceException("An error occurred. IFS Webservice is probably wrong version. Minimal version is " + getMajorVersion()+ "." + getMinimalMinorVersion() + ".",error);
		}
	}

	protected IConfigurationService getService() throws WebserviceException {
		return getService(m_serviceUrl);
	}
	
	protected IConfigurationService getService(String a_urlString) throws WebserviceException {
		QName serviceQName = new QName("http://tempuri.org/","ConfigurationService");

		try {
			URL url = new URL(a_urlString + "?wsdl");

			ConfigurationService configWebService = new ConfigurationService(url, serviceQName);

			IConfigurationService _service = configWebService.getWSHttpBindingIConfigurationService(new WebServiceFeature[] { new AddressingFeature(true, true) });

			return _service;

		} catch (MalformedURLException e) {
			throw new WebserviceException("Could not find WSDL file on IFS Server.", e);
		}
	}
	
		
	public abstract int getMajorVersion();
	
	public abstract int getMinimalMinorVersion();
}
