/*
 * Opens existing key stores from files and builds new ones holding a fresh 2048-bit RSA key pair
 * with a self-signed certificate valid for ten years. The static block makes sure BouncyCastle is
 * registered as provider "BC" before any method runs, because certificate signing, conversion and
 * PKCS12 stores ask for it by name. createKeyStore chooses the implementation for both paths, and
 * generateCertificate uses CertPrincipal to turn the name fields into the certificate's subject.
 */
package com.branerix.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class KeyStoreFactory {
    private static final int SELF_VALIDITY_YEARS = 10;
	private static final String BC_PROVIDER = "BC";

	static {
		// Registers BouncyCastle only when no provider named "BC" exists, so an installed instance
		// is reused rather than added twice.
		Provider bcProv = Security.getProvider(BC_PROVIDER);
		if (bcProv == null) {
			bcProv = new BouncyCastleProvider();
			Security.addProvider(bcProv);
		}
	}


	public static KeyStore createFrom(File file, String password, KeyStoreType keystoreType) throws IOException, GeneralSecurityException {
		KeyStore result = null;
		InputStream input = null;
		try {
		    input = new FileInputStream(file);
	        KeyStore keyStore = createKeyStore(keystoreType);
	        // The password must be non-null. The stream is closed in every case, and because load
	        // either succeeds or throws, a returned store is never null.
	        keyStore.load(input, password.toCharArray());
	        result = keyStore;
		} finally {
			IOUtils.closeQuietly(input);
		}
		return result;
	}
	
	public static KeyStore createNew(String alias, String password, KeyStoreType type, String commonName, String organizationUnit, String organization, String locality, String state, String country) throws GeneralSecurityException {
		KeyStore result = null;
		try {
	        KeyStore keyStore = createKeyStore(type);
	        // Loading with a null stream initialises an empty store, and KeyStore refuses entries
	        // until load has been called.
	        keyStore.load(null, null);
	        
	        KeyPair keyPair = generateKeyPair();
	        X509Certificate certificate = generateCertificate(commonName, organizationUnit, organization, locality, state, country, SELF_VALIDITY_YEARS, keyPair);
	        // The store password also protects the private key entry, whose chain is just the
	        // self-signed certificate.
	        keyStore.setKeyEntry(alias, keyPair.getPrivate(), password.toCharArray(), new X509Certificate[] {certificate});
	        result = keyStore;
		} catch (OperatorException | IOException e) {
			throw new GeneralSecurityException(e);
		}
		return result;
	}
	
	private static BigInteger getSerial() {
        // The serial number is the current time in whole seconds; for example, 1700000000123 ms
        // gives 1700000000.
        return new BigInteger(Long.toString(System.currentTimeMillis() / 1000));
    }

    private static KeyStore createKeyStore(KeyStoreType type) throws KeyStoreException {
        KeyStore keyStore = null;
        // PKCS12 prefers the BC implementation and falls back to the platform default when BC
        // cannot be found. JKS always uses the default, and an unknown type still raises
        // KeyStoreException.
        if (type == KeyStoreType.PKCS12) {
			try {
				keyStore = KeyStore.getInstance(type.name(), BC_PROVIDER);
			} catch (NoSuchProviderException e) {
				//Fallback on default implementation
			}
		}
        if (keyStore == null) {
			keyStore = KeyStore.getInstance(type.name());
		}
        return keyStore;
    }
	
	private static KeyPair generateKeyPair() throws GeneralSecurityException {
	    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
	    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
	    // Keys are 2048-bit RSA, seeded from a SHA1PRNG SecureRandom.
	    generator.initialize(2048, random);
	    return generator.generateKeyPair();
	}
	
	private static X509Certificate generateCertificate(String commonName, String organizationUnit, String organization, String locality, String state, String country, int validityYears, KeyPair keyPair) throws OperatorException, GeneralSecurityException {
	    CertPrincipal subject = new CertPrincipal();
	    subject.setCommonName(commonName);
	    subject.setOrganization(organization);
	    subject.setOrganizationUnit(organizationUnit);
	    subject.setLocality(locality);
	    subject.setState(state);
	    subject.setCountry(country);
	    Calendar validFrom = Calendar.getInstance();
	    validFrom.setTime(new Date(System.currentTimeMillis()));
	    Calendar validTo  = Calendar.getInstance();
	    validTo.setTime(validFrom.getTime());
	    // The end is the start plus validityYears calendar years in the default time zone.
	    validTo.add(Calendar.YEAR, validityYears);

	    X509Certificate certificate = null;
        // Subject and issuer are the same name, which makes the certificate self-signed; blank
        // name fields are left out by CertPrincipal.
        X509v3CertificateBuilder certificateBuilder =
            new JcaX509v3CertificateBuilder(
                    subject.getX500Name(), 
                    getSerial(), 
                    validFrom.getTime(),
                    validTo.getTime(),
                    subject.getX500Name(), 
                    keyPair.getPublic());
        // Signed with the new pair's own private key through BC, then converted from the
        // BouncyCastle holder into a JCA X509Certificate.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC_PROVIDER).build(keyPair.getPrivate());
        certificate = new JcaX509CertificateConverter().setProvider(BC_PROVIDER).getCertificate(certificateBuilder.build(signer));
        return certificate;
	}


	private KeyStoreFactory() {
		//Prevent instantiation
	}
}
