/*
 * Creates Store objects for the keystores the server uses: the Tomcat HTTPS keystore at a
 * caller-given path and password, the local JKS store, and PKCS12 stores for remote hosts. The
 * local and remote stores live under a keystores folder in the webtop configuration path and are
 * named after their host.
 */
package com.branerix.webui.server.security;

import com.branerix.security.KeyStoreType;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.util.Locale;

public class KeystoreFactory {
    private static final String keystoreDirectory = WebtopUtils.getWebtopConfigPath() + "keystores" + File.separator;

    static {
        // Creates the keystores folder once, when the class loads, so that later saves of host
        // stores have a folder to write into.
        final File dir = new File(keystoreDirectory);
        dir.mkdirs();
    }

    public static Store getTomcatKeystore(String filename, String password) {
        // The host name is fully qualified and lower-cased with the default locale, and that
        // becomes the expected alias and common name. The five-argument Store constructor is used
        // so that the host is not qualified a second time.
        return new Store(HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()).toLowerCase(Locale.getDefault()), filename, password, KeyStoreType.JKS, "tomcat");
    }
    
	public static Store getLocalKeystore() {
        return getKeystore(HostUtil.getLocalHostName(), KeyStoreType.JKS, "Web UI");
    }

	public static Store getRemoteKeystore(String remoteHost) {
		return getKeystore(remoteHost, KeyStoreType.PKCS12, "ERP LN");
    }

    /**
     * Builds the file name from host name and type, for example host erp1 with PKCS12 gives the
     * keystores folder plus erp1.p12. These stores get the default password through the
     * four-argument constructor, and any other store type throws IllegalArgumentException.
     */
    static Store getKeystore(final String hostname, final KeyStoreType storeType, final String displayName) {
        Store store = null;
        switch (storeType) {
            case PKCS12:
                store = new Store(hostname, keystoreDirectory + hostname + ".p12", KeyStoreType.PKCS12, displayName);
                break;
            case JKS:
                store = new Store(hostname, keystoreDirectory + hostname + ".jks", KeyStoreType.JKS, displayName);
                break;
            default:
                throw new IllegalArgumentException(storeType.toString());
        }
        return store;
    }
}
