package com.branerix.fis.configuration;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;
import org.tempuri.IConfigurationService;
import org.tempuri.IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage;
import org.tempuri.IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage;
import org.tempuri.IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage;

/**
 * Registers a web UI as an application on the configuration service and reads back its relying
 * party identifier. The application name is "WebUI_" plus the host of the given URL, so every URL
 * on one host maps to the same application. createApplication adds or replaces that application,
 * then looks the identifier up by name. It accepts service major version 2 with a minor version of
 * at least 1.
 */
public class WebUIConfigurationServiceProvider extends ConfigurationServiceProvider {

	private static final String NAME_WEBUI = "WebUI_";
	private static final String TYPE_LN = "LN";
	/**
	 * checkVersion reads these limits during superclass construction. Because they are static,
	 * they are already set at that point.
	 */
	private static int COMPATIBLE_MAJOR_VERSION = 2;
	private static int MINIMAL_MINOR_VERSION = 1;
	
	public WebUIConfigurationServiceProvider(String a_serviceUrl)throws WebserviceException {
		super(a_serviceUrl);
	}

	public String getIDP() throws WebserviceException {
		try {
			return this.getService().getIDPXMLContent(true);
		} catch (IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage error) {
			throw new WebserviceException("Could not get IDP file from IFS server", error);
		}
	}
	
	public String createApplication(String urlString) throws WebserviceException, MalformedURLException {
		String environmentName = getEnvironmentName(urlString);

		String type = TYPE_LN;
		String description = "Web UI" + " (" + environmentName + ")";
		// The public key and relying party identifier are sent empty. The identifier this method
		// returns is whatever the server holds for the application after the add.
		String encryptionCertificatePublicKey = "";
		String name = NAME_WEBUI + environmentName;
		String sPNameQualifier = name;
		String relyingPartyIdentifier = "";
		ApplicationFactory appFactory = new ApplicationFactory();
		Application app = appFactory.createApplication(
				type, 
				description, 
				encryptionCertificatePublicKey, 
				name, 
				relyingPartyIdentifier,
				sPNameQualifier,
				urlString);
		
		// Put the app in the server.
		IConfigurationService configurationService = this.getService();
		try {
			configurationService.addOrReplaceApplication(app);
		} catch (IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage error) {
			throw new WebserviceException("Failed to add Application to IFS server.",error);
		}
		
		// Look up the relying party identifier the server holds for the added app.
		return getRelyingPartyId(name);
	}

	private String getEnvironmentName(String a_urlString)
			throws MalformedURLException {
		URL url = new URL(a_urlString);
		
		// getHost drops the scheme, port and path. A malformed URL throws MalformedURLException
		// before anything is sent to the server.
		String environmentName = url.getHost();
		return environmentName;
	}

	public String getRelyingPartyIdByUrl(String a_urlString) throws WebserviceException, MalformedURLException {
		String applicationName = NAME_WEBUI + getEnvironmentName(a_urlString);
		
		return getRelyingPartyId(applicationName);
	}

	private String getRelyingPartyId(String applicationName)
			throws WebserviceException {
		// The result is an empty string, not null, when no application has the name.
		String relyingPartyIdentifier = "";
		// A null URL means only the name match below can succeed.
		Application app = getExistingApplication(applicationName,null);
		if(app!=null){
			relyingPartyIdentifier = app.getRelyingPartyIdentifier().getValue();
		}
		return relyingPartyIdentifier;
	}

	private Application getExistingApplication(String applicationName, String applicationUrl)
			throws WebserviceException {
		Application foundApplication = null;
		try {
			IConfigurationService service = this.getService();
			ArrayOfApplication applications = service.getApplications();
			// Each call fetches the full list from the server and stops at the first match in list
			// order. The name is compared ignoring case, and the URL is compared exactly against
			// the relying party identifier.
			for (Iterator iterator = applications.getApplication().iterator(); iterator.hasNext();) {
				Application existingApp = (Application) iterator.next();
				if (applicationName!=null && applicationName.equalsIgnoreCase(existingApp.getName().getValue())){
					foundApplication = existingApp;
					break;
				}
				if(applicationUrl !=null && existingApp.getRelyingPartyIdentifier().getValue().equals(applicationUrl)){
					foundApplication = existingApp;
					break;
				}
			}
		} catch (IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage error) {
			throw new WebserviceException("Could not get existing applications from IFS server, to determine relying party identifier.", error);
		}
		return foundApplication;
	}
	
	@Override
	public int getMajorVersion() {
		return COMPATIBLE_MAJOR_VERSION;
	}

	@Override
	public int getMinimalMinorVersion() {
		return MINIMAL_MINOR_VERSION;
	}
	
}
