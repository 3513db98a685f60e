/*
 * Turns text holding one or more encoded certificates into CertWrapper objects. getCertificates
 * tries a PKCS#7 certificate path decoder first and the plain X.509 decoder second. It returns the
 * result of the first decoder whose read succeeds, even if that result holds no certificates, or
 * an empty list when both fail. Each decoder keeps what read parsed for its own getCertificates,
 * so read must come first on the same instance.
 */
package com.branerix.security;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class PemUtils {
    private PemUtils() {
        //Hide constructor for utility class
    }

    public static List<CertWrapper> getCertificates(String pem) {
    	// New decoders are created on each call, so no parsed state carries over between calls.
    	PemDecoder[] decoders = {
        		new Pkcs7Decoder(),
        		new DefaultDecoder()
        };
        boolean success = false;
        for (PemDecoder decoder: decoders) {
        	success = decoder.read(pem);
            if (success) {
                return decoder.getCertificates();
            }
        }
        return Collections.emptyList();
    }

    private static interface PemDecoder {
    	boolean read(String pem);
    	List<CertWrapper> getCertificates();
    }

    private static abstract class BasicDecoder implements PemDecoder {
		private Collection<?> m_certificates;

		public boolean read(String pem) {
            boolean success = false;
            InputStream inStream = null;
            try {
                // A null input is read as zero bytes rather than throwing.
                inStream = new ByteArrayInputStream((pem == null) ? new byte[0] : pem.getBytes("UTF-8"));
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                m_certificates = buildCertificates(cf, inStream);
                // Only a parse that completes without an exception counts as success; parse errors
                // are swallowed and reported as false.
                success = true;
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                // Ignore exceptions
            } finally {
                IOUtils.closeQuietly(inStream);
            }
            return success;
        }

    	public List<CertWrapper> getCertificates() {
        	List<CertWrapper> result = new ArrayList<>();
        	for (Object certificate : m_certificates) {
                // Each parsed entry is cast to Certificate and re-parsed by the CertWrapper
                // constructor.
                result.add(new CertWrapper((Certificate)certificate));
        	}
            return result;
		}

    	abstract Collection<?> buildCertificates(CertificateFactory cf, InputStream inStream) throws GeneralSecurityException;
    }

    private static class Pkcs7Decoder extends BasicDecoder {
		@Override
		Collection<?> buildCertificates(CertificateFactory cf, InputStream inStream) throws CertificateException {
            // Reads the input as a PKCS#7 certificate path and keeps the path's order.
            return cf.generateCertPath(inStream, "PKCS7").getCertificates();
		}
    }

    private static class DefaultDecoder extends BasicDecoder {
		@Override
		Collection<?> buildCertificates(CertificateFactory cf, InputStream inStream) throws CertificateException {
            // Accepts any number of certificates, one after another in the stream.
            return cf.generateCertificates(inStream);
		}
    }
}
