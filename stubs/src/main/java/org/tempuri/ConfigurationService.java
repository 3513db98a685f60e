// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
// The service itself is not rebuilt: every operation answers with its fault.
package org.tempuri;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceFeature;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;

/**
 * The configuration service at a WSDL address.
 */
public class ConfigurationService
{
    private final String m_unavailable;

    /**
     * Unlike a generated JAX-WS service, this neither extends javax.xml.ws.Service nor reads the
     * WSDL; it only composes the fault message.
     */
    public ConfigurationService(URL a_wsdlLocation, QName a_serviceName)
    {
        m_unavailable = "The configuration service " + a_serviceName + " at " + a_wsdlLocation + " is not available in this build";
    }

    /**
     * a_features is ignored, and no SOAP request is ever sent.
     */
    public IConfigurationService getWSHttpBindingIConfigurationService(WebServiceFeature... a_features)
    {
        return new IConfigurationService()
        {
            public String getVersion() throws IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage
            {
                throw new IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage(m_unavailable);
            }

            public String getIDPXMLContent(Boolean a_includeCertificates) throws IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage
            {
                throw new IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage(m_unavailable);
            }

            public void addOrReplaceApplication(Application a_application) throws IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage
            {
                throw new IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage(m_unavailable);
            }

            public ArrayOfApplication getApplications() throws IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage
            {
                throw new IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage(m_unavailable);
            }
        };
    }
}
