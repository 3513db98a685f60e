package com.branerix.webui.server.security;

import java.io.PrintStream;

/**
 * Operations a setup step needs to check, build and fill a host keystore.
 */
public interface KeystoreInterface {
    /**
     * Read the key
     *
     * @return the alias and certificate that was read from the keystore.
     *         Returns a NULL_ALIAS ("") if it cannot read the key.
     * @throws KeystoreException
     */
    Store.EntryDetail readKey() throws KeystoreException;

    /**
     * (Re)builds the keystore
     * @throws KeystoreException
     */
    void build() throws KeystoreException;

    /**
     * Whether the keystore is valid
     */
	boolean isValid();

    boolean exists();

    void setPassword(String keystore_password);

    String getPassword();

    /**
     * Changing the suffix changes the alias the store looks for and builds.
     */
    void setSuffix(String suffix);

    /**
     * May delete matching entries with a different serial number as a side effect.
     */
    boolean hasCertificate(Store.EntryDetail expectedKey) throws KeystoreException;

    void setCertificateEntry(Store.EntryDetail expectedKey) throws KeystoreException;

    String getPath();

    void setPrintStream(PrintStream printStream);
}
