/*
 * Converts an XFE dump file of one ERP session into compiled Java form classes in a cache
 * directory, and reports each outcome as a ConversionStatus instead of throwing. convert parses
 * the file through createXFEDocument, which uses one static DOMParser shared by all instances. It
 * builds session properties around an ERPClassNameBuilder and asks SessionChecker whether the
 * cached classes are current. If they are not, convertXFEDocument generates and compiles one
 * source document per control type, and each of those control types serves as a session mode.
 * Class names come from the pipeline's host, bse, language and packet combination plus the
 * session's id, VRC and mode.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.ERPJavaSourceGenerator;
import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.fd.pipeline.JavaClassGenerator;
import com.calravio.webtop.server.fd.pipeline.SessionPipeLine;
import com.calravio.webtop.server.fd.pipeline.document.IClassNameBuilder;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.PipelineUtil;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;
import org.apache.xerces.parsers.DOMParser;

/**
 * Host, bse, language, packet combination and cache directory are fixed per instance, and each
 * convert call handles one dump file.
 */
public class ERPCacheInitializationSessionPipeLine extends SessionPipeLine
{

	/**
	 * Accepts file names starting with a session id.
	 */
	private static class SessionFilter implements FilenameFilter
	{

		private String m_sessionId;

		SessionFilter(String a_sessionId)
		{
			m_sessionId = a_sessionId;
		}

		/* (non-Javadoc)
		 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		 */
		public boolean accept(File a_arg0, String a_arg1)
		{
			// This is a plain prefix match, so an id also accepts files of any session id that
			// begins with it; the directory argument is ignored.
			return a_arg1.startsWith(m_sessionId);
		}

	}

	/**
	 * This is an inner, non-static class because build reads m_hostname, m_bse, m_language and
	 * m_packComb of the enclosing pipeline.
	 */
	private class ERPClassNameBuilder implements IClassNameBuilder
	{

		/**
		 * This stays null until setSessionMode is called, and a null mode is appended as the text
		 * "null" at the end of the name.
		 */
		private String m_sessionMode;
		private final String m_formVrc;
		private final String m_sessionId;
		ERPClassNameBuilder(String a_sessionId, String a_formVrc)
		{
			m_sessionId= a_sessionId;
			m_formVrc= a_formVrc;
		}
		/**
		 * For example, with generator version 5, host "host", bse "bse", packet combination
		 * "test", language 2, no form VRC, session id "abcdefgh" and mode "m", the result is
		 * "com.calravio.javaforms.5.host.bse.pc_test.l2.abcde.abcdefghm", provided makeValidJava
		 * leaves each segment unchanged.
		 */
		public String build()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append(NAMESPACE);
			buffer.append('.');
			buffer.append(VersionInfo.getFormGeneratorVersion().trim());
			buffer.append('.');
			buffer.append(getJavaValidHostname(m_hostname));
			buffer.append('.');
			buffer.append(getJavaValidBse(m_bse));
			buffer.append('.');
            // With a form VRC, the language segment comes before the VRC and no packet combination
            // is used; without one, the packet combination comes first, followed by the language.
            if (null != m_formVrc && !m_formVrc.equals("")) {
                buffer.append('l');
				buffer.append(m_language);
				buffer.append('.');
                buffer.append(getJavaValidFormVRC(m_formVrc));
			}
            else {
    			buffer.append(getJavaValidPacketCombination(m_packComb)); 
				buffer.append('.');
				buffer.append('l');
				buffer.append(m_language);
			}
			buffer.append('.');
			// A session id shorter than five characters makes substring throw
			// StringIndexOutOfBoundsException.
			buffer.append(m_sessionId.substring(0, 5));
			buffer.append('.');
			buffer.append(m_sessionId);
			buffer.append(m_sessionMode);
			// Any segment rendered as the text null between two dots makes build return null
			// instead of a name; the trailing mode segment has no dot after it, so this check does
			// not catch it.
			if(buffer.indexOf(".null.") >= 0)
            {
				return null;
            }
			return buffer.toString();
		}

		void setSessionMode(String a_sessionMode)
		{
			m_sessionMode = a_sessionMode;
		}
				
	}
	
	/**
	 * Instances of this class check if the cached version of a session in the directory is up to date.
	 */
	private static class SessionChecker
	{

		private static final Category LOG = Category.getInstance(SessionChecker.class);
		
		private String im_cacheDir;

		SessionChecker(String a_cacheDir)
		{
			im_cacheDir = a_cacheDir;
		}
		
		/**
		 * The dump is current only if its modification time is not after that of the oldest cached
		 * file for the session, so equal timestamps count as up to date.
		 */
		boolean isUpToDate(File a_xfeFile, ERPSessionProperties a_sessionProperties)
		{
			String sessionId = a_sessionProperties.getSessionId();
			// The package directory is derived from the cache directory and the session
			// properties, which at this point hold the id and VRCs but not yet a session mode.
			File cachedPackageDir = new File(ERPCacheInitializationSessionPipeLine.getFullyQualifiedPackageFileName(im_cacheDir, a_sessionProperties));
			Date cachedFileLastModified = getCachedSessionDate(cachedPackageDir, sessionId);
			Date xfeDocumentLastModified = new Date(a_xfeFile.lastModified());

			if(LOG.isDebugEnabled())
			{
				String mode = a_sessionProperties.getSessionMode();
				DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
				String cachedFileDate = dateFormat.format(cachedFileLastModified);
				String sessionDate = dateFormat.format(xfeDocumentLastModified);
				LOG.debug("Last modified date of cached session: " +
						cachedFileDate +
						" -- Last modified date of backend session: " + 
						sessionDate +
						" -- Session: " +
						sessionId + mode);
			}

			if( (null != cachedFileLastModified) && (null != xfeDocumentLastModified) ) {
				return !(xfeDocumentLastModified.after(cachedFileLastModified));
			}
			return false;
		}

		/**
		 * This returns the earliest modification time among the files whose names start with the
		 * session id; for files at times 100 and 50 it returns 50.
		 */
		private Date getCachedSessionDate(File a_cacheDir, String a_sessionId)
		{
			Date date = null;
			
			// listFiles returns null when the directory does not exist or cannot be read.
			File[] files = a_cacheDir.listFiles(new SessionFilter(a_sessionId));
			if(null != files)
            {
				for (int i = 0; i < files.length; i++)
                {
					File file = files[i];
					Date fileDate = new Date(file.lastModified());
					if(null == date || fileDate.before(date))
                    {
						date = fileDate;
                    }
				}
			}
			// With no matching file the result is the epoch, so a dump with any later modification
			// time is treated as newer and is converted.
			return null != date ? date : new Date(0);
		}
	}

	private static final Category	LOG = Category.getInstance(ERPCacheInitializationSessionPipeLine.class);

	/**
	 * These suffixes are appended to a session id, or to the file name when parsing fails, to form
	 * status messages.
	 */
	private static final String SKIPPED_NO_CONVERSION_REQUIRED_MESSAGE	= ": - skipped (no conversion required)";
	private static final String CONVERTED_MESSAGE						= ": - converted";
	private static final String SKIPPED_FORM_IS_EMPTY_MESSAGE			= ": - skipped (form is empty)";
	private static final String UNABLE_TO_GENERATE_XFE_DUMP_MESSAGE		= ": - failed (incomplete or invalid XFE dump)";
	private static final String XFE_DUMP_CONTAINS_ERRORS_MESSAGE		= ": - XFE dump contains errors";
	private static final String FAILED_TO_GENERATE_LABELINFO_FILE_MESSAGE = ": - failed (unable to generate labelinfo file)";
	private static final String FAILED_TO_CONVERT_MESSAGE				= ": - failed (unable to convert XFE dump into form class)";
	
	private static final String NO_FORM_AVAILABLE_MESSAGE					= ": - skipped (no form available for this session)";
	private static final String NOT_WEB_TOP_ENABLED_MESSAGE					= ": - skipped (session not WebTop enabled)";
	private static final String SESSION_FORM_NOT_FOUND_ID					= "session.form.not.found";
	private static final String SESSION_NOT_WEBTOP_ENABLED_ID				= "session.not.webtop.enabled";
	private static final String NAMESPACE 									= "com.calravio.javaforms";

	/**
	 * This sentinel, returned by the XFE document, marks a missing grid header row.
	 */
	private static final int NO_HEADER_ROW = -1;
	/**
	 * This sentinel means no top-lines override; it is also set for the second conversion pass.
	 */
	private static final int NO_TOPLINES = -1;
	private static final int DEFAULT_TOPLINES = 3;
	private static final int LABELCHECKVERSION = 77;

	private final String m_cacheDir;
	private final String m_hostname; 
	private final String m_language;
	private final String m_bse;
    private final String m_packComb;
	private final SessionChecker m_sessionChecker;
	/**
	 * When true, the up-to-date check is skipped and every dump is converted; only main sets it.
	 */
	private boolean m_convertUnconditional = false;
	private JavaClassGenerator m_javaClassGenerator;
	
    /**
     * This parser is static, so every instance and every XFEDocument created here use the same
     * parser object.
     */
    private final static DOMParser m_parser = new DOMParser();

	public ERPCacheInitializationSessionPipeLine(String a_tempDir, String a_cacheDir, 
			String a_frameworkClasspath, String a_hostname, String a_bse, String a_language, String packComb)
	{
		super("erp.jar", a_tempDir, a_cacheDir, a_frameworkClasspath);
		m_hostname = a_hostname;
		m_bse = a_bse;
		m_language = a_language;
        m_packComb = packComb;
		m_cacheDir = a_cacheDir;
		m_sessionChecker = new SessionChecker(a_cacheDir);
		m_javaClassGenerator = getJavaClassGenerator();
	}

	public ConversionStatus convert(File a_xfeFile)
	{
		// Create the XFE document
		XFEDocument xfeDocument = null;
		try
		{
			xfeDocument = createXFEDocument(a_xfeFile);
		}
		catch (ExecutionException e1)
		{
			// The session id is not known yet, so the file name identifies the failure.
			return ConversionStatus.failed(a_xfeFile.getName() + UNABLE_TO_GENERATE_XFE_DUMP_MESSAGE, e1);
		}
		if(xfeDocument.hasErrors())
		{
			String errors = "";
			String[] errorArray = xfeDocument.getErrors();
			for (int i = 0, length = errorArray.length; i < length; i++)
			{
				// Each reported error goes on its own line of the exception message.
				errors += '\n' + errorArray[i];
			}
			return ConversionStatus.failed(xfeDocument.getSessionId() + 
				XFE_DUMP_CONTAINS_ERRORS_MESSAGE, ExecutionException.createXFEException(XFE_DUMP_CONTAINS_ERRORS_MESSAGE + errors + "\n", null, false));
		}

		if(LOG.isDebugEnabled())
        {
			LOG.debug("Start conversion for " + xfeDocument.getSessionId() + " in language " + m_language);
        }

		String formVrc = xfeDocument.getFormVrc();
		String sessionVrc = xfeDocument.getSessionVrc();
		String sessionId = xfeDocument.getSessionId();
		ERPClassNameBuilder classNameBuilder = new ERPClassNameBuilder(sessionId, formVrc);
		ERPSessionProperties sessionProperties = new ERPSessionProperties(classNameBuilder);
		sessionProperties.setSessionId(sessionId);
		sessionProperties.setFormVRC(formVrc);
		sessionProperties.setSessionVRC(sessionVrc);

		// Convert session only if not already cached
		if(m_convertUnconditional || !m_sessionChecker.isUpToDate(a_xfeFile, sessionProperties))
		{
			int calculatedTopLines = calculateTopLines(xfeDocument);
			sessionProperties.setToplines(calculatedTopLines);

            ConversionStatus status = convertXFEDocument(xfeDocument, sessionProperties);

			// After a successful first pass with a calculated top-lines value, the session is
			// converted again with NO_TOPLINES, and the status of that second pass is returned.
			// Because the builder's names do not include top lines, both passes produce the same
			// class names.
			if (status.isConverted() && calculatedTopLines != NO_TOPLINES) {
				sessionProperties.setToplines(NO_TOPLINES);
				status = convertXFEDocument(xfeDocument, sessionProperties);
			}
			return status;
		}
		return ConversionStatus.skipped(sessionId + SKIPPED_NO_CONVERSION_REQUIRED_MESSAGE); 
	}

	/**
	 * Converts one session, creates and compiles a Java source document for each session mode.
	 * In case of exception, it returns a status describing the failure instead of re-throwing the Exception.
	 */
	private ConversionStatus convertXFEDocument(XFEDocument a_xfeDocument, ERPSessionProperties a_sessionProperties)
	{
		String sessionId = a_sessionProperties.getSessionId();
		Form form = null;
		try
		{
			form = ERPJavaSourceGenerator.createForm(a_xfeDocument, a_sessionProperties);
		}
		catch (Exception e)
		{
			// Exceptions of any other type become a generator failure.
			if(!(e instanceof ExecutionException))
            {
				return ConversionStatus.failed(sessionId + FAILED_TO_CONVERT_MESSAGE, ExecutionException.createGeneratorException(FAILED_TO_CONVERT_MESSAGE, e, false));
            }

			// An ExecutionException whose message id matches neither constant falls through with
			// form still null, so it is reported below as an empty form.
			String message = ((ExecutionException) e).getMessageId();
			if(SESSION_NOT_WEBTOP_ENABLED_ID.equals(message))
            {
				return ConversionStatus.notEnabled(sessionId + NOT_WEB_TOP_ENABLED_MESSAGE);
            }
			else if(SESSION_FORM_NOT_FOUND_ID.equals(message))
            {
				return ConversionStatus.skipped(sessionId + NO_FORM_AVAILABLE_MESSAGE);
            }
		}

		Set controlsTypes = (null != form) ? form.getControlsTypes() : Collections.EMPTY_SET;

		if(controlsTypes.isEmpty())
        {
			return ConversionStatus.skipped(sessionId + SKIPPED_FORM_IS_EMPTY_MESSAGE);
        }

		try
		{
			// Compile each session mode as separate class in single package.
			for (Iterator iter = controlsTypes.iterator(); iter.hasNext();)
			{
				String sessionMode = (String) iter.next();
				// The cast holds because convert always creates the properties with an
				// ERPClassNameBuilder.
				ERPClassNameBuilder classNameBuilder = (ERPClassNameBuilder) a_sessionProperties.getClassNameBuilder();
				classNameBuilder.setSessionMode(sessionMode);
				a_sessionProperties.setSessionMode(sessionMode);
				JavaSourceDocument sourceDocument = ERPJavaSourceGenerator.generateDocument(form, a_sessionProperties, getIntermediateDir());
				m_javaClassGenerator.compile(sourceDocument);
			}
			
		}
		catch (ExecutionException e)
		{
			return ConversionStatus.failed(sessionId + FAILED_TO_CONVERT_MESSAGE, e);
		}

		return ConversionStatus.converted(sessionId + CONVERTED_MESSAGE);
	}
	/**
	 * A top-lines value is computed only for the two backend versions named below, and only when
	 * both grid header rows are known. Rows 4 to 7 give 4 top lines. Rows 5 to 7 give 3, which
	 * equals DEFAULT_TOPLINES, so NO_TOPLINES is returned.
	 */
	private int calculateTopLines(XFEDocument xfeDocument) {
		int topLines = NO_TOPLINES;
		if ("BaanIV".equals(xfeDocument.getBackendVersion()) ||
			"Corelli".equals(xfeDocument.getBackendVersion())) {
			int lastHeaderRow = xfeDocument.getLastGridHeaderRow();
			int firstHeaderRow = xfeDocument.getFirstGridHeaderRow();
			if (lastHeaderRow != NO_HEADER_ROW && firstHeaderRow != NO_HEADER_ROW) {
				int calculatedTopLines = lastHeaderRow - firstHeaderRow + 1;
				if (calculatedTopLines != DEFAULT_TOPLINES) {
					topLines = calculatedTopLines;
				}
			}
		}
		return topLines;
	}

	private String getJavaValidFormVRC(String a_formVrc)
	{
		return PipelineUtil.makeValidJava(a_formVrc);
	}

	private String getJavaValidBse(String a_bse)
	{
		return PipelineUtil.makeValidJava(a_bse);
	}

	private String getJavaValidHostname(String a_hostName)
	{
		return PipelineUtil.makeValidJava(ipaToJava(a_hostName));
	}

	private String getJavaValidPacketCombination(String a_packComb)
	{
		return PipelineUtil.makeValidJava("pc_" + a_packComb);
	}
	
	private String ipaToJava(String a_hostname)
    {
		if (!Character.isJavaIdentifierStart(a_hostname.charAt(0)))
        {
			return "$" + a_hostname;
        }
		return a_hostname;
	}
	
	/**
	 * With no arguments, main prints usage and exits with status 1; otherwise it builds a pipeline
	 * with fixed settings and forces unconditional conversion.
	 */
	public static void main(String[] a_args) throws ExecutionException
	{
		WebtopProperties.getInstance();
		if(a_args.length < 1)
        {
			System.err.println("Usage: ERPCacheInitializationSessionPipeLine <XFE dump file> <XFE dump file> <XFE dump file> ...");
			System.exit(1);
		}

		String CACHEDIR = "c:/temp/cache";
        String APPDIR = "/bfe_ngui/framework/java_server/webapp";
		String HOST = "buildhost.example";
		String BSE = "bse";
		String LANG = "2";
		String TEMPDIR = "c:/temp";
		String PACKCOMB = "test";	
		ERPCacheInitializationSessionPipeLine pipeLine = new ERPCacheInitializationSessionPipeLine(TEMPDIR,
				CACHEDIR,
				APPDIR, // path to the applets root.
				HOST, 
				BSE, 
				LANG,
                PACKCOMB);
		pipeLine.m_convertUnconditional = true;

		for (int i = 0; i < a_args.length; i++)
		{
		}
	}

	/**
	 * Only dumps of type REGULAR_4GL or MMT are accepted. The wrong-type exception is thrown
	 * inside the try block, so the catch wraps it again as a parse failure with the original as
	 * its cause.
	 */
	private XFEDocument createXFEDocument(File a_xfeFile)
	{
		if(null == a_xfeFile)
        {
			throw ExecutionException.createXFEException("Could not find XFE dump", null, false);
        }
		else
		{
			try
			{
				XFEDocument xfeDocument = new XFEDocument(a_xfeFile, m_parser);
				ERPSessionProperties.Type sessionType = xfeDocument.getType();
				if(!ERPSessionProperties.Type.REGULAR_4GL.equals(sessionType) && !ERPSessionProperties.Type.MMT.equals(sessionType))
                {
					throw ExecutionException.createXFEException("Wrong type of session (not 4GL or MMT)", null, false);
                }
				return xfeDocument;
			}
			catch (Exception e)
			{
				throw ExecutionException.createXFEException("Failed to parse XFE dump " + a_xfeFile.getName() 
						+ " in directory " + a_xfeFile.getPath(), e, false);
			}
		}
	}
}
