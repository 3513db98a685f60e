package com.branerix.webui.server.security;

import com.branerix.security.CertPrincipal;
import com.branerix.security.CertWrapper;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.PrintStream;

import org.apache.log4j.Logger;

/**
 * Utility class for handling Tomcat's server.xml and keystore file.
 *
 *
 * @see KeystoreFactory
 */
public class TomcatConfigBuilder {
    private static final Logger LOG = Logger.getLogger(Store.class);

   /**
    * Searches for information of Tomcat certificate and returns it in an array.
    * @return string array containing Country, State or province, Locality, Organization, Organizational Unit, Common Name, Valid from, Valid to
    */
    public static String[] getConfiguration() {
        // Stays null when the keystore cannot be read, so callers must handle a null result as
        // well as arrays of length 8 or 1.
        String []values = null;
        try {
            // A null stream keeps the constructor silent. Its RuntimeException for a missing
            // server.xml is not a KeystoreException, so it propagates to the caller.
            final TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null); // read values from existing server.xml
            tomcatConfig.getFilenameAndPassword();
            Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());

            // read certificate
            Store.EntryDetail entryDetail = store.readKey();
            if (entryDetail.isNotEmpty()) {
                CertWrapper certificate = entryDetail.getCertificate();
                final CertPrincipal subject = certificate.getSubject();
                values = new String[8];
                values[0] = subject.getCountry();
                values[1] = subject.getState();
                values[2] = subject.getLocality();
                values[3] = subject.getOrganization();
                values[4] = subject.getOrganizationUnit();
                values[5] = subject.getCommonName();
                values[6] = certificate.getNotBefore();
                values[7] = certificate.getNotAfter();
            } else {
                // A one-element array holding only the alias marks a store without a certificate,
                // as opposed to the eight-field layout above.
                values = new String[1];
                values[0] = store.getAlias();
            }
        } catch (KeystoreException e) {
            LOG.error("getConfiguration(): failed to get certificate details", e);
            // ignore if certificate information not found
        }

        return values;
    }

   /**
    * Creates a certificate in the store and sets the certificate information in server.xml file
    * @param httpsPort - https port
    * @param confValues - string array containing certificate information
    * @return - true if certificate or server.xml have been successfully updated or false otherwise
    *
    */
    public static boolean setConfiguration(PrintStream printStream, String httpsPort, String []confValues) {

       if (!writePermission()){
            printStream.println();
            printStream.println("  ERROR: It's not possible to write in the keystore directory.");
            return false;
        }

        try {
            final TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(printStream); // read values from existing server.xml
            tomcatConfig.getFilenameAndPassword();
            // Empty means server.xml has no secure connector or no keystoreFile attribute. The
            // default lands in the keystores folder that writePermission just probed, e.g.
            // <config>/keystores/myhost_tomcat.jks.
            if("".equals(tomcatConfig.getKeystoreFilename())){
                tomcatConfig.setKeystoreFilename(WebtopUtils.getWebtopConfigPath() + "keystores" + File.separator + HostUtil.getLocalHostName() + "_tomcat.jks");
            }
            if("".equals(tomcatConfig.getKeystorePassword())){
                // Fallback password. It is written into the connector by setHttpsConfiguration, so
                // Tomcat and the store agree.
                tomcatConfig.setKeystorePassword("changeit");
            }
            Store store = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());
            store.setPrintStream(printStream);

            String https_c = "";
            String https_s = "";
            String https_l = "";
            String https_o = "";
            String https_ou = "";

            // A null array builds a certificate with empty subject fields. Otherwise at least five
            // entries are needed, in the order getConfiguration returns them: country, state,
            // locality, organization, unit.
            if (confValues != null) {
                https_c = confValues[0];
                https_s = confValues[1];
                https_l = confValues[2];
                https_o = confValues[3];
                https_ou = confValues[4];
            }

            // Argument order is the reverse of the array order: unit first, country last.
            store.build(https_ou, https_o, https_l, https_s, https_c, null);

            // write https configuration into server.xml and backup the current server.xml
            if (!tomcatConfig.setHttpsConfiguration(printStream, httpsPort)) {
                return false; // Server.xml file cannot be updated
            }

            HostUtil.promptRestart(printStream);

            return true;
        } catch (Exception e) {
            printStream.println("   Error creating keystore: " + e.getMessage());

            return false;
        }
    }


    /*
     * Check if write operation is available in the folder $WEBTOP/config/keystores
     */
    public static boolean writePermission() {

        // The probe file is created and then deleted. The result is only whether the delete
        // succeeded, which holds even if the file already existed.
        String filename = "emptyFile.txt";
        File sample = new File(WebtopUtils.getWebtopConfigPath() +
                "keystores" + File.separator , filename);
        try {
            sample.createNewFile();

            return sample.delete();
        } catch (Exception e) {
            LOG.error("writePermission(): failed to get folder permission. Exception: " + e.getMessage());
            return false;
        }
    }

}
