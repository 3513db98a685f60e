/*
 * Makes the LN backend's login-daemon keystore and the local Web UI keystore each hold the other's
 * certificate. configure opens a BAANLOGIN connection and uses remote DLL functions to check
 * permissions and to fetch the backend keystore's path and password. It copies that keystore to a
 * local file, makes sure the Web UI keystore exists, and cross-adds the certificates. Finally it
 * uploads the backend keystore and registers it with setCurrentKeyStore. The open connection and
 * the remote path sit in fields between these steps, so the steps must run in this order. Each
 * public entry point that connects closes the connection in its finally block.
 */
package com.branerix.erp.server;

import com.branerix.security.CertWrapper;
import com.branerix.webui.server.backend.ErpEnvironment;
import com.branerix.webui.server.security.KeystoreException;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.KeystoreInterface;
import com.branerix.webui.server.security.Store;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.FileTransferServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Configure the SSL key/trustore of the LN backend and the Web client.
 */
public class BackendSslSecurityBuilder {

    private static final Logger LOG = Logger
            .getLogger(BackendSslSecurityBuilder.class);

    private final PrintStream printStream;
    private final ErpEnvironment environment;
    private final Credentials credentials;
    private final KeystoreInterface erplnKeystore;
    private final KeystoreInterface webuiKeystore;
    private final String hostname;

    // Filled during processing
    private Connection connection;
    /**
     * Set by retrieveRemoteKeystore. sendKeystore writes back to this same remote path.
     */
    private String remoteKeystorePath;

    public BackendSslSecurityBuilder(ErpEnvironment environment) {
        this(environment, null);
    }

    /**
     * PASSWORD is stored Base64-encoded in the environment and decoded with the default charset.
     * USERNAME may carry a domain prefix, which Credentials splits off. A null stream falls back
     * to System.out, and both keystores print to the same stream.
     */
    public BackendSslSecurityBuilder(ErpEnvironment environment,
                  PrintStream printStream) {
        this.environment = environment;
        hostname = environment.get("HOST");
        credentials = new Credentials(
                environment.get("USERNAME"),
                new String(Base64.decodeBase64(
                        environment.get("PASSWORD"))));
        erplnKeystore = KeystoreFactory.getRemoteKeystore(hostname);
        webuiKeystore = KeystoreFactory.getLocalKeystore();
        this.printStream = (printStream == null) ?
                new PrintStream(System.out) : printStream;
        erplnKeystore.setPrintStream(this.printStream);
        webuiKeystore.setPrintStream(this.printStream);
    }

    public void configure() {
        // Both suffixes are set before any keystore is read: the backend's comes from the
        // environment PORT, the Web UI's from the Login https.port property.
        erplnKeystore.setSuffix(environment.get("PORT"));
        webuiKeystore.setSuffix(WebtopProperties.getInstance().getProperty("Login", "https.port"));
        try {
            // Each step depends on the one before it: the connection feeds the DLL calls, the
            // retrieved path and password feed the local copy, and both keystores must be loaded
            // before certificates are exchanged and sent.
            connectErpln();
            checkPermissions();
            retrieveRemoteKeystore(true);
            retrieveLocalKeystore();
            checkCertificates();
            sendKeystore();
            printStream.println("*********************************************************************************************************************");
            printStream.println("IMPORTANT! Restart the 'BaanLogin' daemon on " +
                    StringEscapeUtils.escapeHtml(hostname) +
                    " to activate the changed keystore!");
            printStream.println("*********************************************************************************************************************");
            HostUtil.promptRestart(printStream);
        } catch (Exception e) {
            LOG.error("configure() fails", e);
            printStream.println("\n - Failure to configure key/truststores for backend " +
                    StringEscapeUtils.escapeHtml(hostname));
            String message = e.getMessage();
            if (StringUtils.isNotBlank(message)) {
                printStream.println("   Error: " + message + "\n");
            }
            e.printStackTrace(printStream);
        } finally {
            // Closes the connection only if connectErpln stored it. Resetting the field to null
            // keeps a later call from reusing a closed connection.
            if (connection != null && connection.isOpen()) {
                printStream.println(" - Closing LN connection.");
                connection.close();
                connection = null;
                printStream.println("   OK\n");
            }
        }
    }

    /**
     * Gets the certificate information of the backend ERP LN system.
     * @return The certificate of the backend keystore.
     * @throws Exception if an error occurs.
     */
    public CertWrapper viewErplnCertificate() throws Exception {
        // Only the Web UI keystore is left untouched here. Passing false means a missing or empty
        // backend keystore is not built, and then readKey works on whatever the local file holds.
        // Unlike configure, errors are rethrown.
        erplnKeystore.setSuffix(environment.get("PORT"));
        try {
            connectErpln();
            checkPermissions();
            retrieveRemoteKeystore(false);
            return erplnKeystore.readKey().getCertificate();
        } catch (Exception e) {
            LOG.error("viewErplnKeyDetail() fails: " + e);
            throw e;
        } finally {
            if (connection != null && connection.isOpen()) {
                connection.close();
                connection = null;
            }
        }
    }

    /**
     * Gets the certificate information of the Web UI keystore.
     * @return The certificate of the Web UI keystore.
     * @throws Exception if an error occurs.
     */
    public CertWrapper viewWebUiCertificate() throws Exception {
        try {
            return webuiKeystore.readKey().getCertificate();
        } catch (Exception e) {
            LOG.error("viewWebUiKeyDetail() fails: " + e);
            throw e;
        }
    }

    /**
     * The local variable shadows the field, which is assigned only after connect succeeds. If
     * connecting fails, the finally blocks therefore see no connection to close. A non-numeric
     * PORT throws NumberFormatException.
     */
    private void connectErpln() throws Exception {
        Connection connection = null;
        try {
            printStream.println(" - Creating connection with backend " +
                    environment.get("HOST"));
            connection = ConnectionManager.createConnection(ConnectionMethod.BAANLOGIN);
            connection.setBSE(environment.get("BSE"));
            connection.setBshellName(environment.get("BSHELL"));
            connection.setCommand(environment.get("COMMAND"));
            connection.setBackend(environment.get("HOST"));
            connection.setPort(Integer.parseInt(environment.get("PORT")));
            connection.setUser(credentials.getUsername());
            connection.setPassword(credentials.getPassword());
            connection.setBaanIV(false);
            connection.connect();
            printStream.println("   OK\n");
            LOG.info("getConnection() done for " + environment.getName());
        } catch (BaanConnectionException bce) {
            // Only the message of the connection exception is kept. Its cause is not attached.
            throw new RuntimeException("Could not connect to backend: " + bce.getMessage());
        }
        this.connection = connection;
    }

    /**
     * Sends the daemon directory plus the impersonation user, domain and password as inout strings
     * of up to 256 characters. The shared error parameter takes the second position in this call.
     */
    private void checkPermissions() throws Exception {

        new DllCallInvoker() {
            @Override
            public BaanDLLCall createDllCall(Parameter errorMesg) {
                printStream.println(" - Check permissions on LN system");
                final String directory = environment.get("DIRECTORY");
                final Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
                loginDaemonDir.setValue(directory);
                loginDaemonDir.setType("string");
                loginDaemonDir.setStringLength(256);

                final Parameter impersUser = new Parameter("impersUser", "inout");
                impersUser.setType("string");
                impersUser.setValue(credentials.getUsername());
                impersUser.setStringLength(256);

                final Parameter impersDomain = new Parameter("impersDomain", "inout");
                impersDomain.setType("string");
                impersDomain.setValue(credentials.getDomain());
                impersDomain.setStringLength(256);

                final Parameter impersPw = new Parameter("impersPw", "inout");
                impersPw.setType("string");
                impersPw.setValue(credentials.getPassword());
                impersPw.setStringLength(256);

                LOG.info("createDllCall(): checkPermissions; dir=" + directory);
                return connection.createDLLCall("ottdlladfs",
                     "checkPermissions", "void",
                     new Parameter[] {loginDaemonDir, errorMesg, impersUser, impersDomain, impersPw});
            }
        }.invokeDllCall(printStream);
    }

    /**
     * Each use is a one-shot anonymous subclass. createDllCall builds the call around the shared
     * errorMesg out-parameter, and invokeDllCall configures that parameter, executes the call and
     * reports the result.
     */
    private abstract static class DllCallInvoker {

        private final Parameter errorMesg = new Parameter("errorMesg", "out");

        public abstract BaanDLLCall createDllCall(Parameter errorMessage) throws IOException;

        public void invokeDllCall(PrintStream printStream) throws Exception {
            try {
                errorMesg.setType("string");
                errorMesg.setStringLength(256);
                createDllCall(errorMesg).execute();
                printStream.println("   OK\n");
            } catch (Exception e) {
                LOG.error("invokeDllCall(): " + e);
                // The backend's error text is printed, when present, before the original exception
                // is rethrown.
                String errorText = errorMesg.getStringValue();
                if (StringUtil.notEmpty(errorText)) {
                    printStream.println(errorText);
                }
                throw e;
            }

            // Throw error if dll call didn't throw an exception but still reported an error.
            String errorText = errorMesg.getStringValue();
            // Non-empty error text counts as failure even when execute returned normally.
            if (StringUtil.notEmpty(errorText)) {
                throw new RuntimeException(errorText);
            }
        }
    }

    /**
     * The out-parameters are declared outside the anonymous subclass so their values can be read
     * after the call completes.
     */
    private void retrieveRemoteKeystore(boolean createNewWhenEmpty) throws Exception {
        printStream.println(" - Getting keystore from the LN system.");

        final Parameter fileName = new Parameter("filename", "out");
        fileName.setType("string");
        fileName.setStringLength(256);

        final Parameter keyStorePwd = new Parameter("keyStorePwd", "out");
        keyStorePwd.setType("string");
        keyStorePwd.setStringLength(256);

        new DllCallInvoker() {
            @Override
            public BaanDLLCall createDllCall(Parameter errorMessage) {
                final Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
                loginDaemonDir.setValue(environment.get("DIRECTORY"));
                loginDaemonDir.setType("string");
                loginDaemonDir.setStringLength(256);

                LOG.info("createDllCall(): getCurrentKeyStore");
                return connection.createDLLCall("ottdlladfs",
                     "getCurrentKeyStore", "void",
                     new Parameter[] {loginDaemonDir, fileName, keyStorePwd, errorMessage});
            }
        }.invokeDllCall(printStream);

        // Retrieve the remote keystore.
        remoteKeystorePath = fileName.getStringValue();
        String password = keyStorePwd.getStringValue();
        // An empty password from the backend is replaced by a fixed default before the local copy
        // is opened.
        if (StringUtil.isEmpty(password)) {
            password = "changeit";
            LOG.info("retrieveRemoteKeystore: password reset");
        }
        erplnKeystore.setPassword(password);

        // Copies the remote file to the local keystore path. When nothing was copied or no local
        // keystore exists, a new one is built only if createNewWhenEmpty is true.
        long nBytes = FileTransferServlet.read(
                connection.openForRead(remoteKeystorePath, false),
                new FileOutputStream(new File(erplnKeystore.getPath())));
        if (nBytes == 0 || !erplnKeystore.exists()) {
            LOG.info("retrieveRemoteKeystore(): keystore not found or empty;");
            if (createNewWhenEmpty) {
                erplnKeystore.build();
                LOG.info("retrieveRemoteKeystore(): created new one");
            }
        }
    }

    private void retrieveLocalKeystore() throws KeystoreException {
        printStream.println(" - Getting Web UI keystore.");
        // A new Web UI keystore is built only when the existing one is not valid.
        if (!webuiKeystore.isValid()) {
            webuiKeystore.build();
        }
        printStream.println("   OK\n");
    }

    /**
     * Each store receives the other's key entry as a trusted certificate. The hasCertificate
     * checks keep repeated runs from adding the same certificate twice.
     */
    private void checkCertificates() throws KeystoreException {
        printStream.println(" - Checking self-signed certificates in keystores.");
        Store.EntryDetail erplnKey = erplnKeystore.readKey();
        Store.EntryDetail webuiKey = webuiKeystore.readKey();
        if (!erplnKeystore.hasCertificate(webuiKey)) {
            erplnKeystore.setCertificateEntry(webuiKey);
        }
        if (!webuiKeystore.hasCertificate(erplnKey)) {
            webuiKeystore.setCertificateEntry(erplnKey);
        }
        printStream.println("   OK\n");
    }

    /**
     * The local keystore file is uploaded inside createDllCall, before execute runs. The file is
     * therefore already on the backend when setCurrentKeyStore is called with the same path and
     * the keystore's current password.
     */
    private void sendKeystore() throws Exception {

        new DllCallInvoker() {
            @Override
            public BaanDLLCall createDllCall(Parameter errorMesg) throws IOException {
                printStream.println(" - Sending keystore to the LN system.");
                OutputStream os =
                        connection.openForWrite(remoteKeystorePath, false);
                FileInputStream fis = new FileInputStream(
                        new File(erplnKeystore.getPath()));
                FileTransferServlet.read(fis, os);

                final Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
                loginDaemonDir.setValue(environment.get("DIRECTORY"));
                loginDaemonDir.setType("string");
                loginDaemonDir.setStringLength(256);

                final Parameter fileName = new Parameter("filename", "in");
                fileName.setType("string");
                fileName.setStringLength(256);
                fileName.setValue(remoteKeystorePath);

                final Parameter keyStorePwd = new Parameter("keyStorePwd", "in");
                keyStorePwd.setType("string");
                keyStorePwd.setStringLength(256);
                keyStorePwd.setValue(erplnKeystore.getPassword());

                LOG.info("createDllCall(): setCurrentKeyStore");
                return connection.createDLLCall("ottdlladfs",
                     "setCurrentKeyStore", "void",
                     new Parameter[] {loginDaemonDir, fileName, keyStorePwd, errorMesg});
            }
        }.invokeDllCall(printStream);
    }

    private static class Credentials {

        private final String domain;
        private final String username;
        private final String password;

        public Credentials(String username, String password) {
            int separatorPosition = username.indexOf('\\');
            if (separatorPosition >= 0) {
                domain = username.substring(0, separatorPosition);
                this.username = username.substring(separatorPosition + 1);
            } else {
                domain = "";
                this.username = username;
            }
            this.password = password;
        }

        String getUsername() {
            return username;
        }

        String getPassword() {
            return password;
        }

        String getDomain() {
            return domain;
        }
    }

}
