/*
 * Exchanges self-signed certificates between a backend host's keystore and the local keystore, so
 * that each store trusts the other's key. The constructor reads the host and credentials from the
 * environment, and both keystores share one print stream for progress output. configure() runs a
 * fixed sequence of steps: connect, check permissions, download (or build) the remote keystore,
 * load (or build) the local one, cross-import certificates, then upload the remote keystore back
 * to the backend. The remote steps share the connection and remoteKeystorePath fields, so they
 * depend on earlier steps having set them. They go through DllCallInvoker, which turns a non-empty
 * error out-parameter into an exception.
 */
package com.branerix.erp.server;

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
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 *          Sets up the exchange of self-signed SSL certificates
 *          for the encrypted communication between the backend and the WebUI server.
 *  <p/>
 *          The main methods are:
 *          {@link #configure()} - performs full cycle for configuring the automated keystore setup between the defined backend and WebUI server.
 *          {@link #viewErplnCertificate()} - read and return the certificate from the backend.
 *          {@link #viewWebUiCertificate()} - read and return the certificate from the local WebUI keystore.
 */
public class BackendSslSecurityBuilder {
    /**
     * Logger instance
     */
    private static final Logger LOG = Logger.getLogger(BackendSslSecurityBuilder.class);

    /**
     * Backend environment (name, host, port, credentials, etc.) being targeted for the setup
     */
    private final ErpEnvironment environment;

    /**
     * Built from USERNAME, which may carry a domain prefix, and from the Base64-decoded PASSWORD.
     */
    private final Credentials credentials;

    /**
     * Keystore of the ERP LN backend
     */
    private final KeystoreInterface erplnKeystore;

    /**
     * Local WebUI keystore
     */
    private final KeystoreInterface webuiKeystore;

    /**
     * Backend server host name
     */
    private final String hostname;
    /**
     * Assigned only by connectErpln after connect() succeeds. Every remote step reads it, so
     * connectErpln must run first. The public methods close it and reset it to null in their
     * finally blocks.
     */
    private Connection connection;
    /**
     * Never null after construction, and handed to both keystores so all progress lines go to one
     * stream.
     */
    private final PrintStream printStream;
    /**
     * Set by retrieveRemoteKeystore from the backend's reply and reused by sendKeystore, so the
     * upload goes back to the same backend path; sendKeystore therefore must follow
     * retrieveRemoteKeystore.
     */
    private String remoteKeystorePath;

    /**
     * Constructor
     *
     * @param environment BackendEnvironment
     */
    public BackendSslSecurityBuilder(ErpEnvironment environment) {
        // A null stream makes the other constructor fall back to standard output.
        this(environment, null);
    }

    /**
     * Only HOST, USERNAME and PASSWORD are read here; PORT, DIRECTORY, BSE and the other settings
     * are read each time a method needs them.
     */
    public BackendSslSecurityBuilder(ErpEnvironment environment, PrintStream printStream) {
    	
        this.environment = environment;
        this.hostname = environment.get("HOST");
        // PASSWORD is stored Base64-encoded and decoded here with the platform default charset,
        // e.g. "c2VjcmV0" becomes "secret".
        this.credentials = new Credentials(environment.get("USERNAME"), new String(Base64.decodeBase64(environment.get("PASSWORD"))));

        // The remote keystore object is chosen per host name, while the local one does not depend
        // on the environment.
        this.erplnKeystore = KeystoreFactory.getRemoteKeystore(hostname);
        this.webuiKeystore = KeystoreFactory.getLocalKeystore();

        // A caller-supplied stream is used as is; otherwise System.out is wrapped.
        this.printStream = printStream == null ? new PrintStream(System.out) : printStream;
        this.erplnKeystore.setPrintStream(this.printStream);
        this.webuiKeystore.setPrintStream(this.printStream);
    }

    /**
     * Setup procedure of exchanging the certificates between the backend keystore and the local store
     */
    public void configure() {
        // Set suffixes for the erpln and webui
        erplnKeystore.setSuffix(environment.get("PORT"));
        // Each keystore gets a port-based suffix: the backend's PORT for the remote one and the
        // https.port property of the Login section for the local one.
        webuiKeystore.setSuffix(WebtopProperties.getInstance().getProperty("Login", "https.port"));

        try {
            // The connection must exist before any backend call below can be created.
            this.connectErpln();
            this.checkPermissions();

            // true makes a missing or empty backend keystore get built locally, so the next steps
            // have a key to read and a file to upload.
            this.retrieveRemoteKeystore(true);
            this.retrieveLocalKeystore();

            // Both keystores are loaded by now, which readKey inside this step relies on.
            this.checkCertificates();

            // Writes the locally modified copy back to remoteKeystorePath and tells the backend to
            // use it.
            this.sendKeystore();

            printStream.println("*********************************************************************************************************************");
            printStream.println("IMPORTANT! Restart the 'BaanLogin' daemon on " + hostname + " to activate the changed keystore!");
            printStream.println("*********************************************************************************************************************");
            HostUtil.promptRestart(printStream);
        } catch (Exception err) {
            LOG.error("configure() fails: " + err);
            printStream.println("\n - Failure to configure key/truststores for backend " + hostname);
            err.printStackTrace(printStream);
        } finally {
            // connection is still null when connectErpln failed before assigning it, hence the
            // null check.
            if(connection != null && connection.isOpen()) {
                printStream.println(" - Closing ERP LN connection.");
                connection.close();
                connection = null;
                printStream.println("   OK\n");
            }
        }
    }

    /**
     * Reads the certificate from the backend keystore; no new keystore is built if the backend has none.
     * @return certificate of the backend keystore
     * @throws Exception JavaException
     */
    public X509Certificate viewErplnCertificate() throws Exception {
        // Set suffixes for the erpln
        erplnKeystore.setSuffix(environment.get("PORT"));

        try {
            this.connectErpln();
            this.checkPermissions();

            // false means a missing backend keystore is reported rather than created, so viewing
            // never builds a new keystore.
            this.retrieveRemoteKeystore(false);
            return erplnKeystore.readKey().getCertificate();

        } catch (Exception err) {
            LOG.error("viewErplnKeyDetail() fails: " + err);
            printStream.println("\n - Failed to view the details of key/truststores for backend " + hostname);
            err.printStackTrace(printStream);
            // Unlike configure(), the error is rethrown after printing so the caller learns of the
            // failure.
            throw err;
        } finally {
            if(connection != null && connection.isOpen()) {
                printStream.println(" - Closing ERP LN connection.");
                connection.close();
                connection = null;
                printStream.println("   OK\n");
            }
        }
    }

    /**
     * Reads only the local keystore and opens no backend connection; no suffix is set here, so the
     * keystore uses whatever suffix it already has.
     */
    public X509Certificate viewWebUiCertificate() throws Exception {
        try {

            return webuiKeystore.readKey().getCertificate();

        } catch (Exception err) {
            LOG.error("viewWebUiKeyDetail() fails: " + err);
            printStream.println("\n - Failed to view the details of key/truststores for local WebUI ");
            err.printStackTrace(printStream);
            throw err;
        }
    }

    /**
     * Create of the Baan connection
     */
    private void connectErpln() throws Exception {
        // This local variable shadows the field, which is assigned only after connect() returns,
        // so a failed attempt leaves the field unchanged.
        Connection connection;
        try {
            printStream.println(" - Creating Baan connection with backend " + environment.get("HOST"));

            connection = ConnectionManager.createConnection(ConnectionMethod.BAANLOGIN);
            connection.setBSE(environment.get("BSE"));
            connection.setBshellName(environment.get("BSHELL"));
            connection.setCommand   (environment.get("COMMAND"));
            connection.setBackend   (environment.get("HOST"));
            // A missing or non-numeric PORT throws NumberFormatException, which the generic catch
            // below logs and rethrows.
            connection.setPort      (Integer.parseInt(environment.get("PORT")));
            connection.setUser(credentials.getUsername());
            connection.setPassword(credentials.getPassword());
            connection.setBaanIV(false);
            connection.connect();

            printStream.println("   OK\n");
            LOG.info("getConnection() done for " + environment.getName());
        } catch(BaanConnectionException err) {
            StringBuilder message = new StringBuilder("Error. Connection to the environment could not be established.\n");
            // reason 2: authentication failed
            if (err.getReason() == 2) {
                message.append("Wrong username or password.");
            } else{
                message.append("Use diagnostics to test Baan environment settings.");
            }
            throw new RuntimeException(message.toString());
        } catch (Exception err) {
            LOG.error("getConnection() for " + environment.getName() + " : " + err);
            err.printStackTrace(printStream);
            throw err;
        }
        this.connection = connection;
    }

    /**
     * The check of permissions between BaanLogin daemon on the backend server and the actual WebUI server
     * @throws Exception
     */
    private void checkPermissions() throws Exception {
        // The anonymous subclass only builds the call; the invoker supplies the error parameter,
        // executes the call and maps errors.
        new DllCallInvoker() {

            @Override
            public BaanDLLCall createDllCall(Parameter errorMess) {
                printStream.println(" - Check permissions on ERP LN system");

                String DIRECTORY = environment.get("DIRECTORY");

                Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
                loginDaemonDir.setValue(DIRECTORY);
                loginDaemonDir.setType("string");
                loginDaemonDir.setStringLength(256);

                // The user, domain and password go to the backend as inout parameters. The domain
                // is empty when USERNAME had no backslash.
                Parameter impersonationUser = new Parameter("impersUser", "inout");
                impersonationUser.setType("string");
                impersonationUser.setValue(credentials.getUsername());
                impersonationUser.setStringLength(256);

                Parameter impersonationDomain = new Parameter("impersDomain", "inout");
                impersonationDomain.setType("string");
                impersonationDomain.setValue(credentials.getDomain());
                impersonationDomain.setStringLength(256);

                Parameter impersonationPassword = new Parameter("impersPw", "inout");
                impersonationPassword.setType("string");
                impersonationPassword.setValue(credentials.getPassword());
                impersonationPassword.setStringLength(256);

                LOG.info("createDllCall(): checkPermissions; dir=" + DIRECTORY);

                // Parameters are positional and must match the backend function's signature; here
                // the error parameter comes second, while the other calls pass it last.
                return connection.createDLLCall( "ottdlladfs", "checkPermissions", "void",
                                                                          new Parameter[] {loginDaemonDir, errorMess, impersonationUser, impersonationDomain, impersonationPassword});
            }
        }.invokeDllCall(printStream);

    }

    /**
     * <p/>
     *   1) get ERP LN keystore file from the backend server and place it locally
     *   2) check if the loaded file is blank - perform keystore creation in this case (only if buildIfEmpty is set to true)
     * @param buildIfEmpty
     * @throws Exception
     */
    private void retrieveRemoteKeystore(final boolean buildIfEmpty) throws Exception {
        printStream.println(" - Getting ERP LN keystore from the ERP LN system.");

        // get ERP LN keystore file and password from the ERP LN system
        Parameter keyStoreFile = new Parameter("filename", "out");
        keyStoreFile.setType("string");
        keyStoreFile.setStringLength(256);
        Parameter keyStorePwd = new Parameter("keyStorePwd", "out");
        keyStorePwd.setType("string");
        keyStorePwd.setStringLength(256);

        new DllCallInvoker() {

            @Override
            public BaanDLLCall createDllCall(Parameter errorMess) {
                Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
                loginDaemonDir.setValue(environment.get("DIRECTORY"));
                loginDaemonDir.setType("string");
                loginDaemonDir.setStringLength(256);

                LOG.info("createDllCall(): getCurrentKeyStore");
                return connection.createDLLCall( "ottdlladfs", "getCurrentKeyStore", "void",
                                                                        new Parameter[] {loginDaemonDir, keyStoreFile, keyStorePwd, errorMess});
            }
        }.invokeDllCall(printStream);

        // A path on the backend host, read only after invokeDllCall has executed the call.
        remoteKeystorePath = keyStoreFile.getStringValue();

        String password = keyStorePwd.getStringValue();
        // A null or empty backend password falls back to the fixed default "changeit", which is
        // then also sent back by sendKeystore.
        if(StringUtil.isEmpty(password)) {
            password = "changeit";
            LOG.info("retrieveRemoteKeystore: password set to default");
        } else {
            LOG.info("retrieveRemoteKeystore: password retrieved");
        }
        erplnKeystore.setPassword(password);

		  // Copies the backend file into the local file at erplnKeystore.getPath(); the returned
		  // byte count tells whether anything arrived.
		  long fileSize = FileTransferServlet.read(connection.openForRead(remoteKeystorePath, false), new FileOutputStream(new File(erplnKeystore.getPath())));
        // Zero bytes copied, or no local file afterwards, both count as "no keystore".
        if (fileSize == 0 || !erplnKeystore.exists()) {
            LOG.info("retrieveRemoteKeystore(): keystore not found or empty;");
            if (buildIfEmpty) {
                // The new keystore is created at the local path, and sendKeystore later uploads it
                // to the backend.
                erplnKeystore.build();
                LOG.info("retrieveRemoteKeystore(): created new one");
            }
        }
    }

    /**
     * Initialize local WebUI store
     *
     * @throws KeystoreException JavaException
     */
    private void retrieveLocalKeystore() throws KeystoreException {
        printStream.println(" - Getting Web UI keystore.");

        // An existing valid local keystore is reused, so its key and certificate survive repeated
        // runs.
        if (!webuiKeystore.isValid()) {
            webuiKeystore.build();
        }

        printStream.println("   OK\n");
    }

    /**
     * Identifies the certificates located locally and at backend and imports them to the stores
     */
    private void checkCertificates() throws KeystoreException {
        printStream.println(" - Checking self-signed certificates in keystores.");

        // Each store's own key entry is read before either store is changed, so neither read sees
        // the other store's newly imported entry.
        Store.EntryDetail erplnCertificateDetail = erplnKeystore.readKey();
        Store.EntryDetail webuiCertificateDetail = webuiKeystore.readKey();
        // The hasCertificate checks keep repeated runs from adding the same certificate twice.
        if (!erplnKeystore.hasCertificate(webuiCertificateDetail)) {
            erplnKeystore.setCertificateEntry(webuiCertificateDetail);
        }
        if (!webuiKeystore.hasCertificate(erplnCertificateDetail)) {
            webuiKeystore.setCertificateEntry(erplnCertificateDetail);
        }

        printStream.println("   OK\n");
    }

    /**
     * Sending the new keystore to the backend by dll call to the setCurrentKeyStore connector
     */
    private void sendKeystore() throws Exception {
       new DllCallInvoker() {
            @Override
            public BaanDLLCall createDllCall(Parameter errorMess) throws IOException {
                printStream.println(" - Sending ERP LN keystore to the ERP LN system.");
                // The file content is written before the setCurrentKeyStore call is built, so the
                // backend already holds the new file at remoteKeystorePath when told to use it.
                OutputStream outputStream = connection.openForWrite(remoteKeystorePath, false);
                FileTransferServlet.read(new FileInputStream(new File(erplnKeystore.getPath())), outputStream);

                Parameter loginDaemonDir = new Parameter("loginDaemonDir", "in");
                loginDaemonDir.setValue(environment.get("DIRECTORY"));
                loginDaemonDir.setType("string");
                loginDaemonDir.setStringLength(256);

                Parameter keyStoreFile = new Parameter("filename", "in");
                keyStoreFile.setType("string");
                keyStoreFile.setStringLength(256);
                keyStoreFile.setValue(remoteKeystorePath);

                Parameter keyStorePwd = new Parameter("keyStorePwd", "in");
                keyStorePwd.setType("string");
                keyStorePwd.setStringLength(256);
                // This is either the password returned by the backend or the default set in
                // retrieveRemoteKeystore.
                keyStorePwd.setValue(erplnKeystore.getPassword());

                LOG.info("createDllCall(): setCurrentKeyStore");
                return connection.createDLLCall("ottdlladfs", "setCurrentKeyStore", "void",
                                                                new Parameter[] {loginDaemonDir, keyStoreFile, keyStorePwd, errorMess});
            }
        }.invokeDllCall(printStream);
    }

    /**
     * A template for one backend call. A subclass builds the call around the supplied error
     * parameter, and invokeDllCall executes it and converts errors. Each instance owns its own
     * error parameter, so every step creates a fresh instance.
     */
    private static abstract class DllCallInvoker {
        private final Parameter errorMesg = new Parameter("errorMesg", "out");

        public abstract BaanDLLCall createDllCall(Parameter errorMesg) throws IOException;


        public void invokeDllCall(PrintStream printStream) throws Exception {
            try {
                // Type and length are set before createDllCall so the parameter is fully
                // configured when it is placed in the call.
                errorMesg.setType("string");
                errorMesg.setStringLength(256);

                createDllCall(errorMesg).execute();
                printStream.println("   OK\n");
            } catch (Exception err) {
                LOG.error("invokeDllCall(): " + err);
                // On an exception, any message the backend already wrote is printed before the
                // original exception is rethrown.
                String errMessage = errorMesg.getStringValue();
                if(StringUtil.notEmpty(errMessage)) {
                    printStream.println(errMessage);
                }
                throw err;
            }

            // A call that returns normally can still report failure: a non-empty error message
            // becomes a RuntimeException, which aborts the calling step.
            String errMessage = errorMesg.getStringValue();
            if(StringUtil.notEmpty(errMessage)) {
                throw new RuntimeException(errMessage);
            }
        }

    }

    /**
     * Holds the login split into domain and user name, plus the decoded password, for the
     * connection and the permission check.
     */
    private static class Credentials {
        private final String domain;
        private final String username;
        private final String password;

        public Credentials(final String userString, final String password) {
            // Splits at the first backslash only: "CORP\jdoe" gives domain "CORP" and user "jdoe",
            // while "jdoe" gives domain "" and user "jdoe". A null userString throws
            // NullPointerException here.
            final int backslashIndex = userString.indexOf('\\');

            if (backslashIndex >= 0) {
                domain = userString.substring(0, backslashIndex);
                username = userString.substring(backslashIndex + 1);
            } else {
                domain = "";
                username = userString;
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
