/*
 * Takes the key pair held by a KeyStoreWrapper through a signing cycle: createCSR writes a PEM
 * PKCS#10 request for it, importCaReply installs the signed chain that comes back, and
 * importTrustedCertificate adds single trusted certificates. The import methods parse PEM through
 * PemUtils, report each outcome as text on the given Writer and return whether the store changed.
 * Changes stay in the in-memory KeyStore until KeyStoreWrapper.persist writes it.
 */
package com.branerix.security;

import java.io.IOException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CertUtils {
	public static void createCSR(KeyStoreWrapper store, Writer output) throws GeneralSecurityException {
		// Closing the PEM writer in finally flushes the request and also closes the caller's
		// Writer, whether or not signing succeeded.
		JcaPEMWriter pemWriter = new JcaPEMWriter(output);
		try {
			CertWrapper certificate = store.getKeyPairCertificate();
			// The request is signed with the stored private key as SHA256withRSA, so the key pair
			// must be RSA.
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(store.getPrivateKey());
			// Subject and public key come from the key pair's current certificate. The subject
			// passes through CertPrincipal, so only CN, OU, O, L, ST and C reach the request.
			PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(certificate.getSubject().getX500Name(), certificate.getPublicKey());
			PKCS10CertificationRequest request = builder.build(signer);
			pemWriter.writeObject(request);
		} catch (OperatorCreationException | IOException e) {
			throw new GeneralSecurityException(e);
		} finally {
			IOUtils.closeQuietly(pemWriter);
		}
	}

	public static boolean importCaReply(KeyStoreWrapper keyStore, String caReply, Writer writer) throws GeneralSecurityException, IOException {
        boolean success = false;
		List<CertWrapper> imported = orderChain(PemUtils.getCertificates(caReply));
        if (!imported.isEmpty()) {
        	// After ordering, index 0 is the leaf, and the reply is accepted only if that leaf
        	// carries the key pair's public key.
        	if (keyStore.matchPublicKey(imported.get(0))) {
        		CertWrapper root = imported.get(imported.size() - 1);
        		// A reply of two or more certificates becomes the new chain in ordered form. A
        		// single certificate is completed from the store's trusted entries, which gives a
        		// chain of exactly two.
        		if (imported.size() > 1) {
                    writer.append("The following root certificate was found:\n");
                    root.print(writer);
                    keyStore.updateKeyPair(imported);
                    success = true;
                    writer.append("\nCA Reply successfully imported");
                } else {
            		List<CertWrapper> trustChain = imported.get(0).createTrust(keyStore.getAllCertificates());
            		if (!trustChain.isEmpty()) {
                        writer.append("The following root certificate was found:\n");
                        trustChain.get(trustChain.size() - 1).print(writer);
            			keyStore.updateKeyPair(trustChain);
                        success = true;
                        writer.append("\nCA Reply successfully imported");
            		} else {
                        writer.append("Error: could not establish trust for the CA Reply");
            		}
                }
        	} else {
                writer.append("Error: public keys of Key Pair and CA Reply do not match");
        	}
        } else {
            writer.append("Error: certificate(s) not found");
        }
        return success;
	}

	public static boolean importTrustedCertificate(KeyStoreWrapper keyStore, String trustedCert, Writer writer) throws GeneralSecurityException, IOException {
        boolean success = false;
        List<CertWrapper> imported = PemUtils.getCertificates(trustedCert);
        if (imported.size() == 1) {
            CertWrapper certificate = imported.get(0);
            writer.append("The following Trusted Certificate was found:\n");
            certificate.print(writer);
            // The alias comes from getAlias, so subject CN "Web" issued by CN "Root" is stored as
            // "web (root)", replacing any entry already under that alias.
            keyStore.setCertificateEntry(certificate.getAlias().toLowerCase(), certificate);
            success = true;
            writer.append("\nTrusted Certificate successfully imported");
        } else if (imported.isEmpty()) {
            writer.append("Error: certificate not found");
        } else {
            writer.append("Error: more than one certificate found");
        }
        return success;
	}

	/**
	 * Collects the self-issued certificates, keeping the last one seen as the start, then
	 * repeatedly appends another certificate issued by the one added last, and finally reverses
	 * the list. Example: input [leaf, root, mid] builds sorted [root, mid, leaf] and returns
	 * [leaf, mid, root]. A certificate that is neither self-issued nor reached from the start is
	 * left out.
	 */
	static List<CertWrapper> orderChain(List<CertWrapper> certificates) {
		List<CertWrapper> sorted = new ArrayList<>();

		CertWrapper issuer = null;
		for (CertWrapper certificate: certificates) {
			if (certificate.isRootIssuer()) {
				issuer = certificate;
				sorted.add(issuer);
			}
		}
		if (issuer != null) {
			boolean workToDo;
			do {
				workToDo = false;
				for (CertWrapper certificate: certificates) {
					if (certificate.isIssuedBy(issuer) && certificate != issuer) {
						issuer = certificate;
						sorted.add(issuer);
						workToDo = true;
						break;
					}
				}
			} while (workToDo);
		} else {
			// When no certificate is self-issued, the input list itself is returned in its
			// original order.
			return certificates;
		}

		List<CertWrapper> chain = new ArrayList<>();
		for (int last = sorted.size() - 1; last >= 0; --last) {
			chain.add(sorted.get(last));
		}
		return chain;
	}
}
