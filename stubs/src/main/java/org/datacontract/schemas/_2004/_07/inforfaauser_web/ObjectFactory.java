// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.datacontract.schemas._2004._07.inforfaauser_web;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Wraps the values of an Application as XML elements.
 */
public class ObjectFactory
{
    private static final String NAMESPACE = "http://schemas.datacontract.org/2004/07/InforFAAUser.Web";

    private static JAXBElement<String> create(String a_name, String a_value)
    {
        return new JAXBElement<String>(new QName(NAMESPACE, a_name), String.class, Application.class, a_value);
    }

    public JAXBElement<String> createApplicationApplicationType(String a_value) { return create("ApplicationType", a_value); }
    public JAXBElement<String> createApplicationDescription(String a_value) { return create("Description", a_value); }
    public JAXBElement<String> createApplicationEncryptionCertificatePublicKey(String a_value) { return create("EncryptionCertificatePublicKey", a_value); }
    public JAXBElement<String> createApplicationName(String a_value) { return create("Name", a_value); }
    public JAXBElement<String> createApplicationRelyingPartyIdentifier(String a_value) { return create("RelyingPartyIdentifier", a_value); }
    public JAXBElement<String> createApplicationSPNameQualifier(String a_value) { return create("SPNameQualifier", a_value); }
    public JAXBElement<String> createApplicationURL(String a_value) { return create("URL", a_value); }
}
