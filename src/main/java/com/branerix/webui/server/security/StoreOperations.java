/*
 * Performs operations on the Tomcat HTTPS keystore: creating a certificate signing request,
 * importing a signed CA reply, and importing a trusted certificate. Each one reads the keystore
 * path and password from the Tomcat HTTPS configuration and loads the store through getKeyStore.
 * Problems are appended as text to the caller's writer, not thrown; only failures writing to that
 * writer escape as IOException. The two imports back up the file before overwriting it and report
 * whether they wrote it.
 */
package com.branerix.webui.server.security;

import com.branerix.security.CertUtils;
import com.branerix.security.KeyStoreWrapper;
import com.branerix.webui.server.util.FileUtils;
import com.branerix.webui.server.util.StringUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.security.GeneralSecurityException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class StoreOperations {

	private static final Logger LOG = Logger.getLogger(Store.class);

	/**
	 * Returns the request text, or an empty string when the keystore is unusable or creation
	 * fails. In those cases the reason is appended to writer.
	 */
	public static String generateCSR(final Writer writer) throws IOException {
		final Writer csr = new StringWriter();
		final TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
		tomcatConfig.getFilenameAndPassword();

        // A null result means getKeyStore has already written the reason to writer.
        final KeyStoreWrapper keyStore = getKeyStore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword(), writer);
        if (keyStore != null) {
            try {
                CertUtils.createCSR(keyStore, csr);
                LOG.info("CSR generated");
            } catch (GeneralSecurityException e) {
                writer.append("Failure to generate Certificate Signing Request: " + e.getMessage());
                LOG.error("generateCSR() fails for file " + StringUtils.logSanitize(tomcatConfig.getKeystoreFilename()), e);
            }
		}
		return csr.toString();
	}

	/**
	 * Import our signed CA Reply into the tomcat keystore and persist it
	 *
	 * @param caReply
	 *            Signed CA Reply from a CA provider
	 * @return whether the caReply was imported successfully
	 * @throws IOException
	 */
	public static boolean importCAReply(final Writer writer, String caReply) throws IOException {
		// The file is overwritten only when CertUtils reports that the reply was accepted. A
		// rejected reply returns false and leaves the file unchanged.
		boolean success = false;
		final TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
		tomcatConfig.getFilenameAndPassword();
		final String filename = tomcatConfig.getKeystoreFilename();
        final KeyStoreWrapper keyStore = getKeyStore(filename, tomcatConfig.getKeystorePassword(), writer);
        if (keyStore != null) {
            OutputStream output = null;
            try {
                if (CertUtils.importCaReply(keyStore, caReply, writer)) {
                    // The backup is taken just before overwriting, so a failed persist still
                    // leaves the previous content in the backup.
                    FileUtils.createBackup(filename, writer);
                    output = new FileOutputStream(filename);
                    keyStore.persist(output);
                    success = true;
                }
            } catch (GeneralSecurityException | IOException e) {
                writer.append("\nError while processing the CA Reply: " + e.getMessage());
                LOG.error("importCAReply() fails for file " + StringUtils.logSanitize(filename), e);
            } finally {
                IOUtils.closeQuietly(output);
            }
        }
        return success;
	}

	public static boolean importTrustedCert(final Writer writer, String trustedCert) throws IOException {
		// Same flow as importCAReply, but it adds a trusted certificate instead of installing a
		// reply for the server key.
		boolean success = false;
		final TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
		tomcatConfig.getFilenameAndPassword();
		final String filename = tomcatConfig.getKeystoreFilename();
        final KeyStoreWrapper keyStore = getKeyStore(filename, tomcatConfig.getKeystorePassword(), writer);
        if (keyStore != null) {
            OutputStream output = null;
            try {
                // False from the import means nothing is written and no backup is taken.
                if (CertUtils.importTrustedCertificate(keyStore, trustedCert, writer)) {
                    FileUtils.createBackup(filename, writer);
                    output = new FileOutputStream(filename);
                    keyStore.persist(output);
                    success = true;
                }
            } catch (GeneralSecurityException | IOException e) {
                writer.append("\nError while processing the Trusted Certificate: " + e.getMessage());
                LOG.error("importTrustedCert() fails for file " + StringUtils.logSanitize(filename), e);
            } finally {
                IOUtils.closeQuietly(output);
            }
        }
        return success;
    }

    /**
     * Returns null, with a message on diagnostics, when the filename is empty or the store holds
     * no key entry for the lower-cased fully qualified local host name. The wrapper uses the
     * KeyStore and alias that isValid left behind: isValid loads the field, and its readKey call
     * sets the alias found in the file. That is why isValid must run before getKeystore and
     * getAlias.
     */
    private static KeyStoreWrapper getKeyStore(String filename, String password, Writer diagnostics) throws IOException {
        KeyStoreWrapper keyStore = null;
        if (StringUtil.notEmpty(filename)) {
           final Store httpsKeystore = KeystoreFactory.getTomcatKeystore(filename, password);
            if (httpsKeystore.isValid()) {
                keyStore = new KeyStoreWrapper(httpsKeystore.getKeystore(), password, httpsKeystore.getAlias());
            } else {
				diagnostics.append( "HTTPS keystore is not valid");
			}
		} else {
			diagnostics.append( "HTTPS keystore not found in server.xml");
		}
        return keyStore;
	}
}
