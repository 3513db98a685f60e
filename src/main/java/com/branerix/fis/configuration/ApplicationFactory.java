/*
 * Builds a service Application object from seven plain strings, wrapping each through a new
 * ObjectFactory before passing it to the matching setter; nothing is validated, so null or empty
 * strings go through as given.
 */
package com.branerix.fis.configuration;

import org.datacontract.schemas._2004._07.inforfaauser_web.Application;
import org.datacontract.schemas._2004._07.inforfaauser_web.ObjectFactory;

public class ApplicationFactory {

	public Application createApplication(
			String aType,
			String aDescription,
			String aEncryptionCertificatePublicKey,
			String aName, 
			String aRelyingPartyIdentifier,
			String aSpNameQualifier,
			String aUrl){
		ObjectFactory factory = new ObjectFactory();
		
		Application _app = new Application();
		
		// Each setter takes the factory-wrapped element, not the raw string, and readers later get
		// the string back through getValue().
		_app.setApplicationType(factory.createApplicationApplicationType(aType));
		_app.setDescription(factory.createApplicationDescription(aDescription));
		_app.setEncryptionCertificatePublicKey(factory.createApplicationEncryptionCertificatePublicKey(aEncryptionCertificatePublicKey));
		_app.setName(factory.createApplicationName(aName));
         _app.setRelyingPartyIdentifier(factory.createApplicationRelyingPartyIdentifier(aRelyingPartyIdentifier));
         _app.setSPNameQualifier(factory.createApplicationSPNameQualifier(aSpNameQualifier));
         _app.setURL(factory.createApplicationURL(aUrl));
		
		
		return _app;
	}
	
}
