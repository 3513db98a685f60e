/*
 * Wraps an X509Certificate, obtained by re-parsing any Certificate's encoding, and supplies the
 * checks the import code relies on: name-based issuer and subject tests, key and serial
 * comparison, signature verification and a short text print-out. Subject and issuer are decoded
 * into CertPrincipal objects on first use and cached. createTrust pairs a certificate with its
 * issuer from a candidate list, and toArray turns a list back into the array form that KeyStore
 * takes.
 */
package com.branerix.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * Shell class for Java X509Certificate's.
 */
public class CertWrapper {
    /**
     * A single long date-and-time format in the default locale, shared by every instance.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    private final X509Certificate m_x509certificate;
	private CertPrincipal m_subject;
	private CertPrincipal m_issuer;

    public CertWrapper(Certificate certificate) {
		try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
	        // Round-tripping through the X.509 factory yields an X509Certificate from any
	        // Certificate. A failure to encode or parse becomes an IllegalArgumentException.
	        ByteArrayInputStream stream = new ByteArrayInputStream(certificate.getEncoded());
	        m_x509certificate = (X509Certificate)factory.generateCertificate(stream);
		} catch (CertificateException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getSubjectCommonName() {
		return getSubject().getCommonName();
	}

	public String getIssuerCommonName() {
		return getIssuer().getCommonName();
	}

	public X509Certificate getX509Certificate() {
		return m_x509certificate;
	}
	
	public boolean isRootIssuer() {
		// Compares names only, with no signature check, so any certificate whose issuer DN equals
		// its subject DN counts as a root.
		return (m_x509certificate.getIssuerDN().equals(m_x509certificate.getSubjectDN()));
	}
	
	public boolean isIssuedBy(CertWrapper other) {
		// Name-only link: true when this certificate's issuer DN equals the other's subject DN.
		return (m_x509certificate.getIssuerDN().equals(other.m_x509certificate.getSubjectDN()));
	}

	public boolean matchSubject(CertWrapper other) {
        return m_x509certificate.getSubjectX500Principal().equals(other.m_x509certificate.getSubjectX500Principal());
    }

	public boolean matchSerialNumber(CertWrapper other) {
		boolean match = false;
		if (other != null) {
			// A null other gives false instead of an exception, and the same holds in
			// matchPublicKey.
			match = (m_x509certificate.getSerialNumber().equals(other.m_x509certificate.getSerialNumber()));
		}
		return match;
	}

	public PublicKey getPublicKey() {
        return m_x509certificate.getPublicKey();
    }

	public boolean matchPublicKey(CertWrapper other) {
		boolean match = false;
		if (other != null) {
			match = (m_x509certificate.getPublicKey().equals(other.m_x509certificate.getPublicKey()));
		}
		return match;
	}

	public String getNotBefore() {
		return printDate(m_x509certificate.getNotBefore());
	}

	public String getNotAfter() {
		return printDate(m_x509certificate.getNotAfter());
	}

	public CertPrincipal getSubject() {
		try {
			// Decoded once and cached. If building the holder fails, the error is swallowed, null
			// is returned and the next call tries again.
			if (m_subject == null) {
				m_subject = CertPrincipal.getInstance(new JcaX509CertificateHolder(m_x509certificate).getSubject());
			}
		} catch (GeneralSecurityException e) {
			//Ignore
        }
		return m_subject;
	}

	public CertPrincipal getIssuer() {
		try {
			if (m_issuer == null) {
				m_issuer = CertPrincipal.getInstance(new JcaX509CertificateHolder(m_x509certificate).getIssuer());
			}
		} catch (GeneralSecurityException e) {
			//Ignore
        }
		return m_issuer;
	}

	/**
	 * Example: subject CN "web" issued by CN "root" gives "web (root)". A self-signed certificate,
	 * or one whose issuer CN is null, gives just "web".
	 */
	public String getAlias() {
		String subject = getSubjectCommonName();
		if (subject == null) {
			return "";
		} else {
			String issuer = getIssuerCommonName(); 
			if (isSelfSigned() || issuer == null) {
				return subject;
			} else {
				return MessageFormat.format("{0} ({1})", subject, issuer);
			}
		}
	}
	
	/**
	 * Uses X500Principal equality, unlike isRootIssuer, which compares the older DN objects.
	 */
	private boolean isSelfSigned() {
        return m_x509certificate.getSubjectX500Principal().equals(m_x509certificate.getIssuerX500Principal());
	}

	public List<CertWrapper> createTrust(List<CertWrapper> certificates) {
		List<CertWrapper> trust = new ArrayList<>();
		for (CertWrapper certificate: certificates) {
			// The candidate must both be named as issuer and have a key that verifies this
			// certificate's signature. The first such candidate ends the search with [this,
			// issuer], and no match gives an empty list. Only one link is found, not a path to a
			// root.
			if (isIssuedBy(certificate) && isSignedBy(certificate)) {
				trust.add(this);
				trust.add(certificate);
				break;
			}
		}
		return trust;
	}
	
	private static String printDate(Date date) {
		if (date != null) {
			return DATE_FORMAT.format(date);
		}
		return "";
	}

	public void print(Writer writer) throws IOException {
		writer.append("Subject    : ").append(getSubject().toString()).append('\n');
		writer.append("Issuer     : ").append(getIssuer().toString()).append('\n');
		writer.append("Valid From : ").append(getNotBefore()).append('\n');
		writer.append("Valid Until: ").append(getNotAfter()).append('\n');
	}
	
	/**
	 * List order is kept, and KeyStore treats index 0 as the certificate of the key entry.
	 */
	static X509Certificate[] toArray(List<CertWrapper> certificates) {
		X509Certificate[] asArray = new X509Certificate[certificates.size()];
		int next = 0;
		for (CertWrapper certificate: certificates) {
			asArray[next++] = certificate.m_x509certificate;
		}
		return asArray;
	}

	private boolean isSignedBy(CertWrapper other) {
		boolean signedBy = false;
		try {
			// verify throws when the signature does not check out. A wrong key or bad signature
			// yields false, while other failures, such as a missing algorithm or provider, are
			// raised as IllegalArgumentException.
			m_x509certificate.verify(other.m_x509certificate.getPublicKey());
			signedBy = true;
		} catch (InvalidKeyException | SignatureException e) {
			//Ignore
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
		return signedBy;
	}
}
