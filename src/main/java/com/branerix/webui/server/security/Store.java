/*
 * Manages one keystore file for one host. It finds the private-key entry whose certificate names
 * that host, generates a new key store when none matches, and maintains trusted-certificate
 * entries. The expected entry is kept in keyEntry: the alias is the host or host_suffix, and the
 * common name is the host. readKey and isValid compare the file against that entry, and build
 * regenerates only when isValid fails. isValid, hasCertificate and build leave the loaded KeyStore
 * in a field that setCertificateEntry and save write from, so one of them must run first. Progress
 * messages go to a settable print stream.
 */
package com.branerix.webui.server.security;

import com.branerix.security.CertWrapper;
import com.branerix.security.KeyStoreFactory;
import com.branerix.security.KeyStoreType;
import com.branerix.webui.server.util.FileUtils;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class Store implements KeystoreInterface {
	/**
	 * Text looked for in IOException messages to detect that the Java cryptography policy forbids
	 * the key size. When it is found, the error is replaced by the install hint below.
	 */
	private static final String ILLEGAL_KEY_SIZE_MESSAGE = "Illegal key size";

	private static final String UNLIMITED_STRENGTH_POLICY_FILES_NEEDED =
           "Please download and install the 'Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files'." +
            "\nRefer to http://www.oracle.com/technetwork/java/javase/downloads/index.html";
	
    private static final Logger LOG = Logger.getLogger(Store.class);
    private static final String SEPARATOR = "_";
    /**
     * Password used for the per-host stores created through the four-argument constructor.
     */
    private static final String DEFAULT_PASSWORD = "changeit";

    /**
     * Pairs an alias with a subject common name, and optionally the certificate. It describes both
     * the expected entry and an entry actually read from a file.
     */
    public static class EntryDetail {
        private final String m_alias;
        private final String m_subjectCommonName;
        private final CertWrapper m_certificate;

        public EntryDetail(String alias, CertWrapper certificate) {
            this(alias, certificate, certificate.getSubjectCommonName());
        }

        /**
         * Matches when both common names are equal ignoring case. Otherwise it matches when any
         * address of this name equals the address of the other name; for example, CN "web" and
         * expected "web.example.com" match if both resolve to the same IP. An unresolvable name
         * means no match. Each check may perform DNS lookups.
         */
        public boolean includes(EntryDetail expectedKey) {
            boolean found;
            final String thisHost = getCommonName();
            final String otherHost = expectedKey.getCommonName();
            found = thisHost.equalsIgnoreCase(otherHost);
            if (!found) {
                try {
                    final InetAddress[] theseAddresses = InetAddress.getAllByName(thisHost);
                    // All addresses are taken for this name but only the first for the other, so
                    // the comparison is not symmetric.
                    final InetAddress otherAddress = InetAddress.getByName(otherHost);
                    for (InetAddress thisAddress : theseAddresses) {
                        if (thisAddress.equals(otherAddress)) {
                            found = true;
                            break;
                        }
                    }
                } catch (UnknownHostException e) {
                    found = false;
                }
            }
            return found;
        }

        /**
         * Used for expected entries that carry no certificate; getCertificate returns null for
         * these.
         */
        public EntryDetail(String alias, String commonName) {
            this(alias, null, commonName);
        }

        @Override
        public String toString() {
            return "[alias=" + m_alias + ", Subject-CN=" + m_subjectCommonName + "]";
        }

        public String getCommonName() {
            return m_subjectCommonName;
        }

        public String getAlias() {
            return m_alias;
        }

        private EntryDetail(String alias, CertWrapper certificate, String commonName) {
            m_alias = alias;
            m_subjectCommonName = commonName;
            m_certificate = certificate;
        }

        public CertWrapper getCertificate() {
            return m_certificate;
        }

        /**
         * False only when both alias and common name are empty, as in NULL_ALIAS. This is how
         * callers detect that readKey found nothing.
         */
        public boolean isNotEmpty() {
            final boolean empty = StringUtil.isEmpty(m_alias) && StringUtil.isEmpty(m_subjectCommonName);
            return !empty;
        }
    }

    /**
     * Marker returned by readKey when no matching key entry exists.
     */
    private static final EntryDetail NULL_ALIAS = new EntryDetail("", "");

    /**
     * Subject fields used by the no-argument build when it generates a key pair.
     */
    private static final String SELF_O = "O";
    private static final String SELF_OU = "OU";
    private static final String SELF_L = "L";
    private static final String SELF_S = "ST";
    private static final String SELF_C = "NL";
    private static final String SELF_EMAIL = null;

    private final String hostname;
    private final String filename;
    private final String displayName;
    private final KeyStoreType keystoreType;
    /**
     * Last store loaded by isValid or hasCertificate, or generated by build; it is null before any
     * of these run.
     */
    private KeyStore keyStore;
    private String password;
    /**
     * Expected entry, set by updateAlias. readKey replaces it with the matching entry from the
     * file, so later builds reuse the alias actually stored there.
     */
    private EntryDetail keyEntry = NULL_ALIAS;
    private String suffix;

    private PrintStream printStream = System.out;

    Store(final String hostname, final String filename, final KeyStoreType keyStoreType, String displayName) {
        // Fully qualifies the given host name and uses the default password.
        this(HostUtil.getFullyQualifiedHostName(hostname), filename, DEFAULT_PASSWORD, keyStoreType, displayName);
    }

    Store(final String fqHostname, final String filename, String password, final KeyStoreType keyStoreType, String displayName) {
        this.hostname = fqHostname;
        this.filename = filename;
        this.keystoreType = keyStoreType;
        this.password = password;
        this.displayName = displayName;
        // Computes the initial expected entry: alias and common name are both the host.
        setSuffix("");
    }

    public String getPath() {
        return filename;
    }

    public String getPassword() {
        return password;
    }

    public KeyStore getKeystore() {
        return keyStore;
    }

    public String getAlias() {
        return keyEntry.getAlias();
    }

    /**
     * Read the key
     *
     * @return the alias and certificate that was read from the keystore.
     *         Returns a NULL_ALIAS ("") if it cannot read the key.
     * @throws KeystoreException
     */
    public EntryDetail readKey() throws KeystoreException {
        // Walks the aliases in the store's own order and skips certificate-only entries. For each
        // key entry it tests every certificate in its chain against keyEntry with includes. The
        // first match is returned and also stored in keyEntry; for example, alias " host.a.b "
        // whose certificate names host.a.b becomes keyEntry with alias "host.a.b".
        EntryDetail entry = NULL_ALIAS;
        // Opens a fresh copy from disk into a local variable rather than the field. The result is
        // null when the file is missing or cannot be loaded.
        final KeyStore keyStore = open();
        if (keyStore == null) {
            LOG.info("readKey(): failure to open KS " + displayName);
        } else {
            final Enumeration<String> e;
            try {
                e = keyStore.aliases();
                boolean found = false;
                while (e.hasMoreElements() && !found) {
                    final String alias = e.nextElement();
                    if (keyStore.isKeyEntry(alias)) {
                        Certificate[] allCertificates = keyStore.getCertificateChain(alias);
                        if (allCertificates == null) {
                            LOG.info("readKey(): no certificates in KS " + displayName + " for alias " + alias);
                        } else {
                            for (final Certificate tempCert : allCertificates) {
                                final CertWrapper certificate = new CertWrapper(tempCert);
                                entry = new EntryDetail(alias.trim(), certificate);
                                if (entry.includes(keyEntry)) {
                                    LOG.info("readKey() returns key entry " + entry + " for KS " + displayName);
                                    found = true;
                                    keyEntry = entry;
                                    break;
                                } else {
                                    LOG.debug("readKey(): skipped " + entry + " for KS " + displayName);
                                }
                            }
                        }
                    } else {
                        LOG.debug("readKey(): skipped non-key entry with alias " + alias + " in KS " + displayName);
                    }
                }
                if (!found) {
                    LOG.info("readKey(): nothing found for " + keyEntry);
                    // Reset is needed because entry still holds the last certificate examined even
                    // when it did not match.
                    entry = NULL_ALIAS;
                }
            } catch (KeyStoreException e1) {
                LOG.error("readKey() fails for KS " + displayName, e1);
                throw new KeystoreException(e1);
            }
        }
        return entry;
    }

    /**
     * Checks only that the file is present, not that it can be opened with the password.
     */
    public boolean exists() {
        final File file = new File(filename);
        return file.exists();
    }

	/**
	 * Whether the keystore is valid
	 */
	public boolean isValid() {
		// Loads the file into the field, replacing any earlier store, then readKey reads the file
		// again. The store counts as valid only if a matching key entry is found. Exceptions,
		// including the key-size hint thrown by open, are logged and turned into false.
		boolean isValid = false;
		try {
            keyStore = open();
			if (keyStore == null) {
				LOG.info("isValid() returns false (Failure to open KS " + displayName + ")");
			} else {
				final EntryDetail readKey = readKey();
				if (readKey.isNotEmpty()) {
					isValid = true;
					LOG.info("isValid() returns true (" + keyEntry + " found in KS " + displayName + ")");
				} else {
					LOG.info("isValid() returns false (" + keyEntry + " not found in KS " + displayName + ")");
				}
			}
		} catch (KeystoreException e) {
			isValid = false;
			LOG.error("isValid() returns false (Exception opening KS " + displayName + ": " + e + ")");
		}
		return isValid;
	}

    public void build(final String https_ou, final String https_o, final String https_l, final String https_s, final String https_c, final String https_email)
			throws KeystoreException {
		// A valid store is left untouched; otherwise a new key store replaces the file, and save
		// backs up the old file first.
		boolean doGenerate = true;
		if (isValid()) {
			doGenerate = false;
			printStream.println("   Existing keystore " + displayName + " contains the correct Common Name and alias");
			LOG.info("build() skipped creating KS " + displayName);
		}
		if (doGenerate) {
            try {
                // The alias and common name come from keyEntry, so call setSuffix before build to
                // control the generated alias.
                keyStore = KeyStoreFactory.createNew(keyEntry.getAlias(), password, keystoreType, keyEntry.getCommonName(), https_ou, https_o, https_l, https_s, https_c);
                save();
				LOG.info("build() created KS " + displayName + ", file " + filename);
				printStream.println("   Generated keystore " + displayName + ", file: " + filename);
			} catch (GeneralSecurityException e) {
				LOG.error("build() failed for KS " + displayName, e);
				throw new KeystoreException(e);
			}
		}
	}

    public void build() throws KeystoreException {
        // Generates with the built-in subject fields above.
        build(SELF_OU, SELF_O, SELF_L, SELF_S, SELF_C, SELF_EMAIL);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Recomputes the expected entry. For example, host a.b.c with suffix "2" gives alias a.b.c_2
     * and common name a.b.c, while an empty suffix gives alias a.b.c.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
        updateAlias();
    }

	/**
	 * Examines only trusted-certificate entries. An entry whose subject matches and whose serial
	 * number also matches ends the search with true. A subject match with the wrong serial number
	 * is deleted, and scanning goes on. If anything was deleted the file is saved, even when the
	 * result is false. expected must carry a certificate.
	 */
	public boolean hasCertificate(final EntryDetail expected) throws KeystoreException {
		boolean foundIt = false;
		boolean change = false;
        keyStore = open();
		if (keyStore == null) {
			LOG.info("hasCertificate() returns false (Failure to open KS " + displayName + ")");
			return false;
		}
		try {
			final CertWrapper other = expected.getCertificate();
			final Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				final String alias = aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					final CertWrapper entry = new CertWrapper(keyStore.getCertificate(alias));
					if (other.matchSubject(entry)) {
						if (other.matchSerialNumber(entry)) {
							printStream.println("   Keystore " + displayName + " contains an entry with the correct common name and serial number");
							foundIt = true;
							break;
						} else {
							printStream.println("   Keystore " + displayName + " contains an entry with the correct common name but with the wrong serial number. Entry will be deleted.");
							keyStore.deleteEntry(alias);
							change = true;
						}
					}
				}
			}
		} catch (KeyStoreException e) {
			LOG.error("hasCertificate() failed for KS " + displayName + " and " + expected, e);
			throw new KeystoreException(e);
		}
		if (change) {
            save();
		}
		return foundIt;
	}

	public void setCertificateEntry(final EntryDetail entry) throws KeystoreException {
		try {
            // Adds or replaces the trusted entry under the given alias in the loaded field. Run
            // hasCertificate, isValid or build first, since this does not open the file.
            keyStore.setCertificateEntry(entry.getAlias(), entry.getCertificate().getX509Certificate());
            save();
			LOG.info("setCertificate() done for KS " + displayName + " with " + entry);
		} catch (GeneralSecurityException e) {
			LOG.error("setCertificate() failed for KS " + displayName + " with " + entry, e);
			throw new KeystoreException(e);
		}
	}

    public void setPrintStream(PrintStream printStream) {
        this.printStream = printStream;
    }

    /**
     * Returns null when the file is missing or fails to load, and logs the reason. Only the
     * key-size policy error escapes, as an exception carrying the install hint.
     */
    private KeyStore open() throws KeystoreException {
        KeyStore result = null;

        final File file = new File(filename);
        if (file.exists()) {
            try {
                result = KeyStoreFactory.createFrom(file, password, keystoreType);
			} catch (FileNotFoundException e) {
				// Keystore doesn't exist - not a problem
			} catch (IOException e) {
				// Unable to open - looks like it is corrupted, or the password was wrong. Either way, we cannot use it.
				final String message = e.getMessage();
				// The message may be null, so it is checked before searching it.
				if (message != null && message.contains(ILLEGAL_KEY_SIZE_MESSAGE)) {
					throw new KeystoreException(UNLIMITED_STRENGTH_POLICY_FILES_NEEDED);
				}
				LOG.error("Error reading keystore from file " + filename, e);
			} catch (GeneralSecurityException e) {
				LOG.error("Error reading keystore from file " + filename, e);
			}
		}
		return result;
	}

    private void updateAlias() {
        if (StringUtil.notEmpty(suffix)) {
            // The suffix is appended to the alias only; the common name stays the bare host.
            keyEntry = new EntryDetail(hostname + SEPARATOR + suffix, hostname);
        } else {
            keyEntry = new EntryDetail(hostname, hostname);
        }
    }
    
    /**
     * Backs up the existing file, then overwrites it with the field's contents, protected by the
     * current password. setPassword before save therefore changes the password of the file. The
     * stream is closed in finally even when writing fails.
     */
    private void save() throws KeystoreException {
		FileOutputStream output = null;

		try {
			FileUtils.createBackup(new File(filename), printStream);
            output = new FileOutputStream(filename);
			keyStore.store(output, password.toCharArray());
		} catch (IOException e) {
			String message = e.getMessage();
			if (message.contains(ILLEGAL_KEY_SIZE_MESSAGE)) {
				throw new KeystoreException(UNLIMITED_STRENGTH_POLICY_FILES_NEEDED);
			} else {
				throw new KeystoreException(e);
			}

		} catch (GeneralSecurityException e) {
            throw new KeystoreException(e);
		} finally {
			IOUtils.closeQuietly(output);
		}
	}

}
