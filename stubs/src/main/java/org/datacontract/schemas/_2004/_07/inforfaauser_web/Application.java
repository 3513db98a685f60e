// Stand-in for the generated client of the sign-in configuration web service (IFS), which cannot be had.
package org.datacontract.schemas._2004._07.inforfaauser_web;

import javax.xml.bind.JAXBElement;

/**
 * An application (relying party) known to the configuration service.
 */
public class Application
{
    private JAXBElement<String> m_applicationType;
    private JAXBElement<String> m_description;
    private JAXBElement<String> m_encryptionCertificatePublicKey;
    private JAXBElement<String> m_name;
    private JAXBElement<String> m_relyingPartyIdentifier;
    private JAXBElement<String> m_spNameQualifier;
    private JAXBElement<String> m_url;

    public JAXBElement<String> getApplicationType() { return m_applicationType; }
    public void setApplicationType(JAXBElement<String> a_value) { m_applicationType = a_value; }
    public JAXBElement<String> getDescription() { return m_description; }
    public void setDescription(JAXBElement<String> a_value) { m_description = a_value; }
    public JAXBElement<String> getEncryptionCertificatePublicKey() { return m_encryptionCertificatePublicKey; }
    public void setEncryptionCertificatePublicKey(JAXBElement<String> a_value) { m_encryptionCertificatePublicKey = a_value; }
    public JAXBElement<String> getName() { return m_name; }
    public void setName(JAXBElement<String> a_value) { m_name = a_value; }
    public JAXBElement<String> getRelyingPartyIdentifier() { return m_relyingPartyIdentifier; }
    public void setRelyingPartyIdentifier(JAXBElement<String> a_value) { m_relyingPartyIdentifier = a_value; }
    public JAXBElement<String> getSPNameQualifier() { return m_spNameQualifier; }
    public void setSPNameQualifier(JAXBElement<String> a_value) { m_spNameQualifier = a_value; }
    public JAXBElement<String> getURL() { return m_url; }
    public void setURL(JAXBElement<String> a_value) { m_url = a_value; }
}
