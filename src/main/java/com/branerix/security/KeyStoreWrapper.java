/*
 * Binds a KeyStore to its password and to the alias of its key pair entry. This gives CertUtils
 * the key pair's certificate, private key and trusted entries, and lets it replace the key pair's
 * chain or add trusted certificates. One password serves both the private key entry and the store
 * written by persist, and the private key is read once and cached.
 */
package com.branerix.security;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class KeyStoreWrapper {
	private final KeyStore m_keyStore;
	private final char[] m_password;
	private final String m_keypairAlias;
	private PrivateKey m_privateKey;

	public KeyStoreWrapper(KeyStore keyStore, String password, String keypairAlias) {
		m_keyStore = keyStore;
		m_password = password.toCharArray();
		m_keypairAlias = keypairAlias;
	}

	public boolean matchPublicKey(CertWrapper certificate) throws GeneralSecurityException {
		List<CertWrapper> result = new ArrayList<>();
		Certificate[] chain = m_keyStore.getCertificateChain(m_keypairAlias);
		for (int i = 0; i < chain.length; i++) {
			result.add(new CertWrapper(chain[i]));
		}
		// The comparison uses result in stored order, where index 0 is the key entry's own
		// certificate.
		CertUtils.orderChain(result);
		return result.get(0).matchPublicKey(certificate);
	}

	public void persist(OutputStream output) throws GeneralSecurityException, IOException {
		m_keyStore.store(output, m_password);
	}

    void updateKeyPair(List<CertWrapper> imported) throws GeneralSecurityException {
        // The key must be read before deleteEntry removes it. It is then stored again under the
        // same alias and password with the imported chain.
        PrivateKey key = getPrivateKey();
        m_keyStore.deleteEntry(m_keypairAlias );
        m_keyStore.setKeyEntry(m_keypairAlias, key, m_password, CertWrapper.toArray(imported));
    }
    
    List<CertWrapper> getAllCertificates() throws GeneralSecurityException {
		List<CertWrapper> certificates = new ArrayList<>();
		for (Enumeration<String> aliases = m_keyStore.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			// Only trusted certificate entries are returned; the chains of key entries are
			// skipped.
			if (m_keyStore.isCertificateEntry(alias)) {
				certificates.add(new CertWrapper(m_keyStore.getCertificate(alias)));
			}
		}
		return certificates;
	}

    PrivateKey getPrivateKey() throws GeneralSecurityException {
        if (m_privateKey == null) {
            m_privateKey = (PrivateKey)m_keyStore.getKey(m_keypairAlias, m_password);
        }
        return m_privateKey;
    }

	CertWrapper getKeyPairCertificate() throws GeneralSecurityException {
		return new CertWrapper(m_keyStore.getCertificate(m_keypairAlias));
	}

    void setCertificateEntry(String alias, CertWrapper certificate) throws GeneralSecurityException {
        // Removing first means that any entry already under this alias, key entries included, is
        // replaced.
        if (m_keyStore.containsAlias(alias)) {
            m_keyStore.deleteEntry(alias);
        }
        m_keyStore.setCertificateEntry(alias, certificate.getX509Certificate());
    }
}
