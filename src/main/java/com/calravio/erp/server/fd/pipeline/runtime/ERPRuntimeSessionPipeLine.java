/*
 * Compiles a session's form definition, fetched over the backend connection, into Java classes,
 * and reports whether an earlier compiled result is still current. convert first copies the
 * backend form date onto the session properties through RuntimeSessionChecker. It then fetches the
 * form definition as an XML node through OnlineFormRetriever, builds a Form from it, generates a
 * Java source document and passes that document to the class generator inherited from
 * SessionPipeLine. isUpToDate compares the cached class file date with the backend form date. The
 * connection is the only per-instance state and is shared by every backend call; incoming
 * ISessionProperties are cast to ERPSessionProperties, so any other implementation fails with a
 * ClassCastException.
 */
package com.calravio.erp.server.fd.pipeline.runtime;

import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.fd.pipeline.ERPJavaSourceGenerator;
import com.calravio.erp.server.fd.pipeline.ERPJavaSourceGenerator4POC;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.JavaClassGenerator;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.parser.FOMParseException;
import com.calravio.webtop.server.lang.Contract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class ERPRuntimeSessionPipeLine extends SessionPipeLine implements IRuntimeSessionPipeLine {
    private static final List<String> s_pocFileNames = new ArrayList<String>();
    /**
     * Jar name handed to the SessionPipeLine constructor as its first argument.
     */
    private static final String BACKEND_JAR = "erp.jar";
    private static final Logger LOG = Logger.getLogger(ERPRuntimeSessionPipeLine.class);
    /**
     * Fixed for the lifetime of the pipeline and used both for form date lookups and for fetching
     * the form definition.
     */
    private final Connection m_connection;

    static {
        s_pocFileNames.add("teeve0502m000detail");
    }

    public ERPRuntimeSessionPipeLine(Connection a_connection,
                                     String an_intermediateDir,
                                     String a_classCacheDir,
                                     String a_baseClassPath) {
        super(BACKEND_JAR, an_intermediateDir, a_classCacheDir, a_baseClassPath);
        m_connection = a_connection;
        // The connection data is read for logging even when debug is off, so a null connection
        // fails here with a NullPointerException.
        ConnectionData connectionData = a_connection.getConnectionData();
        LOG.debug("Connection: " + connectionData.getUser() + "@" + connectionData.getBackend() + "  TempDir: " +
                  an_intermediateDir + "  CacheDir: " + a_classCacheDir);
    }

    @Override
    public void convert(ISessionProperties a_sessionProperties) {
    	// These three values are filled in only when debug logging is on, so with debug off the
    	// log strings are built from nulls but never written.
    	String sessionId=null,mode=null,language=null;
        if (LOG.isDebugEnabled()) {
            ERPSessionProperties properties =
                (ERPSessionProperties)a_sessionProperties;
            sessionId = properties.getSessionId();
            mode = properties.getSessionMode();
            language = properties.getLanguage();
        }
        LOG.debug("Start conversion for " + sessionId + " in " + mode + 
                  " mode in language " + language);
        
        // Forcing the lastModified date of the ISessionProperty to be the same as the one in the backend
        RuntimeSessionChecker.updateBackendFormDate(m_connection,
                                                    (ERPSessionProperties)a_sessionProperties);
        
        JavaSourceDocument sourceDocument = null;
        
            if (sourceDocument == null){
                // The fetch requires the language to be set on the properties.
                FormDefinitionDocument formDefinitionDocument =
                    retrieveFormDefinitionDocument(a_sessionProperties);
                sourceDocument =
                        generateJavaSourceDocument((ERPSessionProperties)a_sessionProperties,
                                                   formDefinitionDocument);
            }    
        // Compilation is left to the generator supplied by the base class.
        JavaClassGenerator javaClassGenerator = getJavaClassGenerator();

        // Any exception thrown by compile ends the call here, so the finished message below is
        // logged only when compilation succeeds.
        javaClassGenerator.compile(sourceDocument);
        LOG.debug("Finished conversion for  " + sessionId + " in " + mode + 
                  " mode in language " + language);
    }

    /**
     * Builds the Form from the session properties alone, with no form definition document. It
     * returns null when no Form can be created, wraps a FOMParseException in a generator
     * exception, and rejects a Form whose control types do not include the session mode.
     */
    private JavaSourceDocument generateJavaSourceDocument4POC(ERPSessionProperties a_sessionProperties) {
        if (LOG.isDebugEnabled()) {
            String mode = a_sessionProperties.getSessionMode();
            if (mode == null)
                mode = "";

            LOG.debug("Starting to generate regular session " +
                      a_sessionProperties.getSessionId() + mode);
        }

        Form form = null;
        try {
            form = ERPJavaSourceGenerator4POC.createForm(a_sessionProperties);
            if (form == null)
                return null;
        } catch (FOMParseException e) {
            throw ExecutionException.createGeneratorException("Failed to create Form object for " +
                                                              a_sessionProperties.getSessionId(), e,
                                                              false);
        }

        if (!form.getControlsTypes().contains(a_sessionProperties.getSessionMode())) {
            throw ExecutionException.createGeneratorException("Control type not present in Form object of " +
                                                              a_sessionProperties.getSessionId(),
                                                              null, false);
        }
        return ERPJavaSourceGenerator.generateDocument(form, a_sessionProperties,
                                                       getIntermediateDir());

    }

    /**
     * Builds the Form from the fetched definition, which must be an XFEDocument. For one specific
     * backend version string, both checks below are skipped, so a null Form or a Form without the
     * requested mode goes straight to generateDocument.
     */
    private JavaSourceDocument generateJavaSourceDocument(ERPSessionProperties a_sessionProperties,
                                                          FormDefinitionDocument a_fdDocument) {
        if (LOG.isDebugEnabled()) {
            String mode = a_sessionProperties.getSessionMode();
            if (mode == null)
                mode = "";
            LOG.debug("Starting to generate regular session " +
                      a_sessionProperties.getSessionId() + mode);
        }
        String backendVersion = ((XFEDocument)a_fdDocument).getBackendVersion();
        Form form 
                = ERPJavaSourceGenerator.createForm((XFEDocument)a_fdDocument, a_sessionProperties);
        // For every other backend version, a missing Form is an error.
        if (!"BaanIV".equals(backendVersion) && form == null) {
            throw ExecutionException.createGeneratorException("No Form object created for " +
                                                              a_sessionProperties.getSessionId(),
                                                              null, false);
        }
        // The null check above must come first: for every version except the special one it
        // guarantees that form is non-null before getControlsTypes is called.
        if (!"BaanIV".equals(backendVersion) && 
            !form.getControlsTypes().contains(a_sessionProperties.getSessionMode())) {
            throw ExecutionException.createGeneratorException("Control type not present in Form object of " +
                                                              a_sessionProperties.getSessionId(),
                                                              null, false);
        }
        return ERPJavaSourceGenerator.generateDocument(form, a_sessionProperties,
                                                       getIntermediateDir());

    }

    @Override
    public boolean isUpToDate(ISessionProperties a_sessionProperties) {
        if (LOG.isDebugEnabled())
            LOG.debug("Comparing date for " + a_sessionProperties.getSessionId() + " in " +
                      a_sessionProperties.getSessionMode() + " mode in language " +
                      a_sessionProperties.getLanguage());

        boolean result = false;
        try {
            // An IOException raised while reading the dates is rethrown as a generator exception
            // that names the session.
            result =
                    RuntimeSessionChecker.isUpToDate(m_connection, getClassCacheDir(),
                                                     (ERPSessionProperties)a_sessionProperties);
        } catch (IOException e) {
            throw ExecutionException.createGeneratorException("Failed to check validity of " +
                                                              a_sessionProperties.getSessionId(), e,
                                                              false);
        }
        return result;
    }

    /**
     * Wraps the raw node returned by the backend call in an XFEDocument; the session properties
     * are cast to ERPSessionProperties first.
     */
    private FormDefinitionDocument retrieveFormDefinitionDocument(ISessionProperties a_sessionProperties) throws ExecutionException {
        ERPSessionProperties sessionProperties = (ERPSessionProperties)a_sessionProperties;
        Contract.require(!Contract.isOff() && sessionProperties.getLanguage() == null ? "Language required !" :
                      null);
        Node xfeNode = OnlineFormRetriever.getFormDefinition(m_connection, sessionProperties);
        XFEDocument xfeDocument = new XFEDocument(xfeNode);
        return xfeDocument;
    }
    
   
    

}
