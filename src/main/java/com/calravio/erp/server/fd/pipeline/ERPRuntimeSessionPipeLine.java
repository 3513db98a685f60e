package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.FormDefinitionDocument;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.lang.Contract;

import org.apache.log4j.Category;
import org.w3c.dom.Node;

/**
 * <p>
 * A custom implementation of the SessionPipeLine class. This implementation is used
 * for generating online sessions. Note that a session is in fact a Java class file.
 * The class files are needed in Webtop Server to create User Interface. The creation
 * is done in the following steps:
 * <nl>
 *   <li>generate a session definition document.</li>
 *   <li>generate a Java source document.</li>
 *   <li>compile the generated document and compute the effective target filename.
 *   The package where the generated class belongs to, determines which directory 
 *      is used for the file.
 *      </li>
 *  </nl>
 * </p>
 * <p>
 * For each session there is a session descriptor file. This file determines the user
 * interface for the session. This class uses a sessiondescriptor file to generate 
 * Java code.
 * <p/>
 * @see com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties
 */
public class ERPRuntimeSessionPipeLine extends SessionPipeLine implements 
	IRuntimeSessionPipeLine
{
    private static final Category LOG = Category.getInstance(ERPRuntimeSessionPipeLine.class);

    private final Connection m_connection;
    
    /**
     * Constructor. All directories (<code>String</code> parameters)
     * have to exist: they are not created if they don't exist.
     * @param connection connection to the ERP backend
     * @param tempDir the directory to write temporay files to, e.g. "$WEBTOP/temp"
     * @param cacheDir the directory to write the cache to, e.g. "$WEBTOP/formcache"
     * @param logDir the log directory
     *
     * @see com.calravio.erp.server.connection.Connection
     */
    public ERPRuntimeSessionPipeLine(Connection connection, 
    	String tempDir, String cacheDir, String logDir)
    {
    	super("erp.jar", tempDir, cacheDir, logDir);
        
    	m_connection = connection;
        
        /*
        * Log connection info if debugging is enabled
        */
        ConnectionData data = connection.getConnectionData();
        
        StringBuffer msg = new StringBuffer(256);
        msg.append("Connection: ").append(data.getUser()).append("@");
        msg.append(data.getBackend());
        msg.append("  TempDir: ").append(tempDir);
        msg.append("  CacheDir: ").append(cacheDir);
        
        LOG.debug(msg.toString());
    }

    	
	/**
	 * Retrieves the XFE dump for the session described by <code>sessionProperties</code>,
	 * generates Java source code for its session mode and compiles it to a Java class file
	 * for use in the framework.
	 * @throws com.calravio.webtop.server.fd.pipeline.ExecutionException if an XFEExecutionException 
	 * or a GeneratorException occurred
	 */
    public void convert(ISessionProperties sessionProperties)
    {
    	String sessionId = null;
    	String sessionMode = null;
    	String language = null;
    	// These values are only read when debug is enabled, so the cast to ERPSessionProperties
    	// happens only then. Otherwise the messages print nulls, but they are not logged anyway.
    	if (LOG.isDebugEnabled()){
            ERPSessionProperties erpProperties = (ERPSessionProperties) sessionProperties;
        	sessionId = erpProperties.getSessionId(); 
        	sessionMode = erpProperties.getSessionMode(); 
        	language = erpProperties.getLanguage();
    	}
        LOG.debug("Start conversion for "+ sessionId + " in " + sessionMode + " mode in language " + language);
        
        FormDefinitionDocument definitionDoc = retrieveFormDefinitionDocument(sessionProperties);
		JavaSourceDocument sourceDoc = generateJavaSourceDocument(sessionProperties,definitionDoc);
        getJavaClassGenerator().compile(sourceDoc);
        LOG.debug("Finished conversion for  "+ sessionId + " in " + sessionMode + " mode in language " + language);
   	}
    
	/**
	 * Create the Java Source Document for this form
	 * @param sessionProperties
	 * @param definitionDoc
	 * @return the generated JavaSourcedocument
	 */    
    private JavaSourceDocument generateJavaSourceDocument(ISessionProperties sessionProperties, FormDefinitionDocument definitionDoc) {
		JavaSourceDocument sourceDoc = null;
		if (LOG.isDebugEnabled()) {
			String sessionMode = sessionProperties.getSessionMode();
			LOG.debug("Starting to generate regular session "
					+ sessionProperties.getSessionId() + (sessionMode==null?"":sessionMode));
		}
//		 check backendversion for generators
        String backendVersion = ((XFEDocument)definitionDoc).getBackendVersion();
		ERPJavaSourceGenerator sourceGenerator = new ERPJavaSourceGenerator();
		Form form = ERPJavaSourceGenerator.createForm((XFEDocument) definitionDoc, (ERPSessionProperties) sessionProperties);
		/**
		 * Only test for controlstypes for non iv
		 */
		if 	(!"BaanIV".equals(backendVersion)){
			if (form == null) {
				throw ExecutionException.createGeneratorException(
					"No Form object created for " + sessionProperties.getSessionId(),
					null,
					false);
			}
			if (!form.getControlsTypes().contains(sessionProperties.getSessionMode())) {
				throw ExecutionException.createGeneratorException(
					"Control type not present in Form object of " + sessionProperties.getSessionId(),
					null,
					false);
			}
		}
		sourceDoc = sourceGenerator.generateDocument(form, sessionProperties, getIntermediateDir());
        return sourceDoc;  
	}

    /**
     * Checks through an <code>OnlineSessionChecker</code> whether the session is up to date.
     * @return <code>boolean</code> true if the session is up to date
     */
    public boolean isUpToDate(ISessionProperties properties)
    {
        if (LOG.isDebugEnabled())
        	LOG.debug("Comparing date for "+ properties.getSessionId() + " in " + properties.getSessionMode() + " mode in language " + properties.getLanguage());
    	// Each check builds a new OnlineSessionChecker, so no state is kept between calls. The
    	// properties must be ERPSessionProperties.
    	return new OnlineSessionChecker(m_connection,this).isUpToDate((ERPSessionProperties)properties);
    }    
		
    /**
     * Retrieves an XFE from the specified connection.
     * @param properties session properties which specify which XFE dump
     * to retrieve
     * @return the document holding the retrieved XFE
     * @throws ExecutionException in case the XFEDump could not be retrieved
     */
    private FormDefinitionDocument retrieveFormDefinitionDocument(ISessionProperties properties) throws ExecutionException
    {
    	ERPSessionProperties erpProperties = (ERPSessionProperties)properties;
        // Contract.require receives a message only when contracts are on and no language is set.
        // In every other case it receives null.
        Contract.require(!Contract.isOff() && erpProperties.getLanguage() == null ? "Language required !" : null);
        try {
            OnlineFormRetriever onlineFormRetriever = new OnlineFormRetriever(m_connection);
            Node xfeDoc = onlineFormRetriever.getFormDefinition(erpProperties);
            XFEDocument xfe = new XFEDocument(xfeDoc);
            // The form date from the backend is stored so later up-to-date checks can compare
            // against it.
            xfe.setDefinitionLastModified(onlineFormRetriever.getFormDate(erpProperties));
            return xfe;
        } catch (BaanDLLCallException e) {
            // Only DLL-call failures are wrapped here; any other exception passes through
            // unchanged.
            throw ExecutionException.createXFEException("Could not retrieve XFE dump through DLL call " + erpProperties.getSessionId(), e, false);
        }
    }    

	

	/*
	 * Contract: class will always be found, no security manager complications
	 */
	 static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	 }

}
