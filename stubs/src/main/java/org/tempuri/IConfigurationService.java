// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.tempuri;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ArrayOfApplication;

/**
 * The operations of the configuration service.
 */
public interface IConfigurationService
{
    /**
     * No JAX-WS annotations here, unlike a generated interface.
     */
    String getVersion() throws IConfigurationServiceGetVersionSoapExceptionFaultFaultMessage;

    String getIDPXMLContent(Boolean a_includeCertificates) throws IConfigurationServiceGetIDPXMLContentSoapExceptionFaultFaultMessage;

    void addOrReplaceApplication(Application a_application) throws IConfigurationServiceAddOrReplaceApplicationSoapExceptionFaultFaultMessage;

    ArrayOfApplication getApplications() throws IConfigurationServiceGetApplicationsSoapExceptionFaultFaultMessage;
}
