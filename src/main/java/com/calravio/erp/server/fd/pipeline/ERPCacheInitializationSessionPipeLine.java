package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.IClassNameBuilder;
import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.util.PipelineUtil;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXException;

/**
 * <p>
 * A custom implementation of the SessionPipeLine class. This implementation is used
 * for generating offline sessions. Note that a session is in fact a Java class file.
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
 * </p>
 * @see com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties
 */
public class ERPCacheInitializationSessionPipeLine extends SessionPipeLine
{
    private static final Category LOG = Category.getInstance(ERPCacheInitializationSessionPipeLine.class);
    private static final String NAMESPACE = "com.calravio.javaforms";
    private static final int DEFAULT_TOPLINES = 3;
    private final File m_xfeWorkingDirFile;
    private final String m_hostname;
    private final String m_language;
    private final String m_bse;
    private final String m_packComb;
    
		/**
		 * Constructor. All directories (<code>String</code> parameters)
		 * have to exist: they are not created if they don't exist.
		 * @param xfeWorkingDir directory (absolute path) to the intermediate files, 
		 * e.g. "$WEBTOP/xfwork"
		 * @param tempDir the directory to write temporay files to, e.g. "$WEBTOP/temp"
		 * @param outputDir the directory to write the jar-file to.
		 * @param logDir the log directory
		 */
    public ERPCacheInitializationSessionPipeLine(String xfeWorkingDir, String tempDir, String outputDir, 
    	String logDir, String hostname, String bse, String language, String packComb)
    {
    	// Every session generated here goes into "erp.jar" under the output directory.
    	super("erp.jar", tempDir, outputDir, logDir);
        m_hostname = hostname;
        m_bse = bse;
        m_language = language;
        m_packComb = packComb;
        m_xfeWorkingDirFile = new File(xfeWorkingDir);
    }

    /**
     * Always returns false.
     * @see com.calravio.webtop.server.fd.pipeline.SessionPipeLine#isUpToDate(ISessionProperties)
     */
    public boolean isUpToDate(ISessionProperties sessionProperties){
    	// Offline generation never checks whether a session is current, so every session is
    	// regenerated on every run.
    	return false;
    }
    
		/**
		 * Converts an <code>XFEDocument</code> uniquely identified by its <code>sessionFileName</code>
		 * to a Java class file for use in the framework.
		 * <p/>
		 * If the form under conversion has more than one session mode implemented (by overriding
		 * <code>getControlsTypes</code>, all session modes are compiled.
		 * @throws com.calravio.webtop.server.fd.pipeline.ExecutionException if an XFEExecutionException 
		 * or a GeneratorException occurred
		 */
    public void convert(String sessionFileName) throws com.calravio.webtop.server.fd.pipeline.ExecutionException, IOException, SAXException {
    		LOG.debug("Start conversion for " + sessionFileName + " in language " + m_language);

    		// A null result means the dump exists but is neither REGULAR_4GL nor MMT; such
    		// sessions are skipped with a debug message. A missing dump throws instead.
    		XFEDocument sessionDefinition = retrieveFormDefinitionDocument(sessionFileName); // Get  real XFE File (dump)
			
    		if (sessionDefinition != null) {
    			String formVrc = sessionDefinition.getFormVrc();
    			String sessionVrc = sessionDefinition.getSessionVrc();

    			// Only BaanIV and Corelli dumps can override the line count. For example, header
    			// rows 4..7 give 4 lines, which differs from 3, so topLines is 4. A span of
    			// exactly 3 leaves -1, which is the standard.
    			int topLines = -1; //Determine here the number of topLines (-1 means standard)
    			if ("BaanIV".equals(sessionDefinition.getBackendVersion()) || "Corelli".equals(sessionDefinition.getBackendVersion())) {
    				int lastHeader = sessionDefinition.getLastGridHeaderRow();
    				int firstHeader = sessionDefinition.getFirstGridHeaderRow();
    				if (lastHeader != -1 && firstHeader != -1) {
    					int nrHeaderLines = lastHeader - firstHeader + 1;
    					if (nrHeaderLines != DEFAULT_TOPLINES) {
    						topLines = nrHeaderLines;
    					}
    				}
    			}
    			// This assumes the file name has an extension. Without a '.', lastIndexOf returns
    			// -1 and substring throws StringIndexOutOfBoundsException.
    			int segment = sessionFileName.lastIndexOf('.');
    			String sessionName = sessionFileName.substring(0, segment);
    			
    			ERPJavaSourceGenerator sourceGenerator = new ERPJavaSourceGenerator();
    			
    			ERPClassNameBuilder erpClassNameBuilder = new ERPClassNameBuilder(sessionName, formVrc);
    			ERPSessionProperties sessionProperties = new ERPSessionProperties(erpClassNameBuilder);
    			sessionProperties.setSessionId(sessionName);
    			sessionProperties.setFormVRC(formVrc);
    			sessionProperties.setSessionVRC(sessionVrc);
    			sessionProperties.setToplines(topLines);
    			sessionProperties.setSessionLastModified(new Date(sessionDefinition.getDefinitionLastModified()));
    			Form form = ERPJavaSourceGenerator.createForm(sessionDefinition, sessionProperties);

			    	// One class is compiled per controls type. The same builder and properties
			    	// objects are reused, so the session mode has to be set on both before each
			    	// generateDocument call.
			    	for (Iterator iter = form.getControlsTypes().iterator(); iter.hasNext();)
			  		{
			  			String sessionMode = (String) iter.next();
			  			erpClassNameBuilder.setSessionMode(sessionMode);
			  			sessionProperties.setSessionMode(sessionMode);
			  			JavaSourceDocument sourceDoc = sourceGenerator.generateDocument(form, sessionProperties,getIntermediateDir());
	          getJavaClassGenerator().compile(sourceDoc);		          
			  		}
    			
    		} else {
    			LOG.debug("Wrong sessiontype:  " + sessionFileName );
    		}
	    }

    /**
     * Read the XFE file from the file system, using the given directory and session.
     * @param sessionDefinitionFileName name of the sessiondefinition
     * @return <code>FormDefinitionDocument</code> containing an XFE 
     * @throws ExecutionException
     * @throws IOException 
     * @throws SAXException
     */
    private XFEDocument retrieveFormDefinitionDocument(String sessionDefinitionFileName) throws ExecutionException, IOException, SAXException
    {
        File xfeFile = getXFEFile(sessionDefinitionFileName);
		if (xfeFile == null){
	        throw ExecutionException.createXFEException("Could not find XFE dump " + sessionDefinitionFileName + " in directory "	+ m_xfeWorkingDirFile.getPath(), null, false);
		}
        XFEDocument sessionDefinition = null;
        // This check is always true, because a null file has already thrown above.
        if (xfeFile != null){
            sessionDefinition = new XFEDocument(xfeFile, new DOMParser());
            sessionDefinition.setDefinitionLastModified(xfeFile.lastModified());
            ERPSessionProperties.Type scope = sessionDefinition.getType();
            // Both dump types are accepted here, but only REGULAR_4GL or MMT dumps are converted;
            // any other scope yields null.
            if (scope.equals(ERPSessionProperties.Type.REGULAR_4GL) || scope.equals(ERPSessionProperties.Type.MMT)){
	            return sessionDefinition;    	
            } else {
            	return null;
            }
        }
        return null;
    }
    
    /**
     * Gets an XFE dump file from the XFE working directory.
     * @param sessionDefinitionFileName name of the file to find
     * @return <code>File</code> object for the XFE dump, <code>null</code> if
     * the dump could not be found
     */
    private File getXFEFile(String sessionDefinitionFileName)
    {
        // A missing working directory is treated the same as a missing file, and both return null.
        if (m_xfeWorkingDirFile.exists())
        {
            File xfeFile = new File(m_xfeWorkingDirFile, sessionDefinitionFileName);
            if (xfeFile.exists())
                return xfeFile;
        }

        return null;
    }
    
    /*
     * Returns a Java valid value for the given form VRC value.
     * @param value a form VRC
     * @return a Java valid value for the given form VRC value
     */
    private String getJavaValidFormVRC(String value)
    {
        return PipelineUtil.makeValidJava(value);
    }
    
    /*
     * Returns a Java valid value for the given BSE value.
     * @param value a BSE 
     * @return a Java valid value for the given BSE value
     */
    private String getJavaValidBse(String value)
    {
        return PipelineUtil.makeValidJava(value);
    }
    
    /* 
     * Returns a Java valid value for the given hostname.
     * @param value a hostname
     * @return a Java valid value for the given hostname
     */
    private String getJavaValidHostname(String value)
    {
        return PipelineUtil.makeValidJava(ipaToJava(value));
    }
    
    /*
     * Returns a Java valid value for the given packet combination.
     * @param value a packet combination
     * @return a Java valid value for the given packet combination
     */
    private String getJavaValidPacketCombination(String value)
    {
        return PipelineUtil.makeValidJava("pc_" + value);
    }
    
    /*
     * Takes a String for an IP-address and makes if a Java identifier.
     * It does this by adding a character to the start of the String.
     * @param value the IP-address as String
     * @return a Java identifier
     */
    private String ipaToJava(String value)
    {
        if (!Character.isJavaIdentifierStart(value.charAt(0)))
        {
            return "$" + value;
        }
        
        return value;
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
    
    /**
     * Name builder for ERP sessions.
     */
    private class ERPClassNameBuilder implements IClassNameBuilder
    {
    	private final String m_sessionId;
    	private final String m_formVrc;
    	private String m_sessionMode;
    	
    	/**
    	 * Constructor
    	 * @param sessionId the session id
    	 * @param formVrc the form VRC
    	 */
    	ERPClassNameBuilder(String sessionId,String formVrc)
    	{
    		m_sessionId = sessionId;
    	    m_formVrc = formVrc;	

    	    //sessionMode set later.
    	}
	    
		/**
		 * Returns (builds) the name for the current session
		 * @return the name for the current session
		 */
		public String build()
		{
	        StringBuffer name = new StringBuffer();
	        name.append(NAMESPACE);
			name.append('.');
			name.append(VersionInfo.getFormGeneratorVersion().trim());			
			/*
			 * Packet combination and/or formVrc for non-iv
			 */
			name.append('.');
			name.append(getJavaValidHostname(m_hostname));
			name.append('.');
			name.append(getJavaValidBse(m_bse));
			name.append('.');
					
			// Without a form VRC, the package is built from the packet combination and the first
			// five characters of the session id. With a VRC, it uses the VRC and characters 2-4 of
			// the id. Both branches need ids of at least 5 characters.
			if (m_formVrc == null || m_formVrc.equals("")) {
				name.append(getJavaValidPacketCombination(m_packComb));			
			    name.append('.');
				name.append('l');
				name.append(m_language);
				name.append('.');
				name.append(m_sessionId.substring(0,5));
			} else {
				name.append('l');
				name.append(m_language);
				name.append('.');
				name.append(getJavaValidFormVRC(m_formVrc));		
				name.append('.');
				name.append(m_sessionId.substring(2,5));				
			}

			name.append('.');
			name.append(m_sessionId);
	        // The mode is appended straight to the id with no separator. A null mode at this point
	        // appends the text "null".
	        name.append(m_sessionMode);

			// Any null hostname, bse, language or similar part shows up as ".null." in the name.
			// In that case null is returned instead of a bogus class name.
			if (name.indexOf(".null.") >= 0)
				return null;
			else
		        return name.toString();
		}
		
	    /**
	     * Specify with what session mode the class name must be built.
	     * @param sessionMode the session mode for which to build a class name
	     */
	    void setSessionMode(String sessionMode)
	    {
	    	m_sessionMode = sessionMode;
	    }	
    }
    
}
