package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.FileExtensionFilter;
import com.calravio.webtop.server.util.FileRangeFilter;
import com.calravio.webtop.util.PipelineUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Based on the given conversion parameters this class will convert all available
 * XFE dumps in the XFE working directory into the form cache.
 */
public class XFEDumpConverter
{
    /**
     * Logger
     */
    private static final Category LOG = Category.getInstance(XFEDumpConverter.class);

    /**
     * The report generator
     */
    private ReportGenerator m_reportGenerator;
    
    /**
     * The report generator thread
     */
    private Thread m_reporterThread;
    private boolean m_hasErrors;

    /** The conversion information **/
    private ConversionInfo m_conversionInfo;
    
    /** The XFE dump converter pipeline **/
    private ERPCacheInitializationSessionPipeLine m_pipeline;

    /** The status output listener **/
    private final IStatusListener m_statusListener;
    
    /**
     * Set the conversion information object and the status listener and prepare the conversion pipeline.
     * 
     * @param conversionInfo the conversion information
     * @param statusListener the listener receiving the status output
     * 
     * @throws IOException
     */
    public XFEDumpConverter(ConversionInfo conversionInfo, IStatusListener statusListener)
        throws IOException
    {
        // Each check passes null when contracts are switched off or the value is set, so a message
        // is built only when a required field is null or empty. A null conversionInfo fails here
        // with a NullPointerException before any directory is touched.
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getXfeRootDir()) ? "XFE root directory not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getCacheDir()) ? "Cache directory not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getFrameworkClassPath()) ? "Framework classPath not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getTempDir()) ? "Temporary directory not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getHostname()) ? "Hostname not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getBse()) ? "BSE not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getLanguage()) ? "Language not set" : null);
        Contract.require(!Contract.isOff() && !isSet(conversionInfo.getPackComb()) ? "Package Combination not set" : null);

        // Logging is configured before any directory work, so failures during initialization are
        // logged.
        Log4jProperties.initialize();
        
        m_conversionInfo = conversionInfo;
        m_statusListener = statusListener;
        // Directories are created before the pipeline is built, so the pipeline never receives a
        // temporary directory that does not exist yet.
        initializeConversion();
        
        m_pipeline = new ERPCacheInitializationSessionPipeLine(
        		getXFEWorkingDir(m_conversionInfo),
        		m_conversionInfo.getTempDir(),
        		m_conversionInfo.getCacheDir(),
        		m_conversionInfo.getFrameworkClassPath(),
                m_conversionInfo.getHostname(),
                m_conversionInfo.getBse(),
                m_conversionInfo.getLanguage(),
                m_conversionInfo.getPackComb());
        
        m_pipeline.setKeepSource(m_conversionInfo.isKeepSource());
    }

    /**
     * Returns true if the string is not null and not empty.
     * @param value the string to check
     * @return true if not null and not empty, otherwise false
     */
    private boolean isSet(String value)
    {
        // An empty string counts as unset, the same as null.
        return (value != null) && (!value.equals(""));
    }

    /**
     * For each file contained in the XFE directory and who matches the
     * range of packages, the form cache file is generated.
     */
    public void convert()
	{	    
		// File.list returns null when the working directory is missing or cannot be read, which is
		// handled the same as an empty result.
		String[] sourceFiles = getXFEFileNames();
        if (sourceFiles == null || sourceFiles.length == 0)
        {
            m_statusListener.writeln("No XFE dump files found in " + getXFEWorkingDir(m_conversionInfo));
            return;
        }
        
        int sourceFilesLen = sourceFiles.length;
        int tcSuccesCount = 0;
        int tcErrorCount = 0;
        int successCount = 0;
        int errorCount = 0;
        int notWebtopErrorCount = 0;
        
        List notWebtopEnabledSessions = new ArrayList();
        
        String module = "";
        
        createReporter();
        
        m_statusListener.writeln();
        m_statusListener.writeln("Starting conversion...");
        for (int i = 0; i < sourceFilesLen; i++)
        {
            String sourceFile = sourceFiles[i];
            m_statusListener.writeln("Converting " + sourceFile);
            // The first two characters of a file name are taken as its module code. A name shorter
            // than two characters throws StringIndexOutOfBoundsException outside the try block and
            // ends the whole run.
            if (!sourceFile.substring(0, 2).equalsIgnoreCase(module))
            {
                // The per-module counters restart for each new module, so after the loop they only
                // say whether the last module handled any file.
                tcSuccesCount = 0;
                tcErrorCount = 0;
                module = sourceFile.substring(0, 2);
            }
            try
            {
                m_pipeline.convert(sourceFile);
                tcSuccesCount++;
                successCount++;
                addSucces(sourceFile);
            }
            catch (Throwable e)
            {
                // Only type 2 execution exceptions are examined by message id. Sessions that are
                // not webtop enabled are listed separately, a missing form is silently ignored,
                // and every other type 2 failure is reported with its original exception.
                if (e instanceof ExecutionException 
                    && ((ExecutionException)e).getType() == 2)
                {
                    String messageID = ((ExecutionException)e).getMessageId();
                    if ("session.not.webtop.enabled".equals(messageID))
                    {
                        notWebtopErrorCount++;
                        // This drops the last four characters, the ".xml" extension, so
                        // "tcabc001.xml" is listed as "tcabc001".
                        notWebtopEnabledSessions.add(sourceFile.substring(0, sourceFile.length() - 4));
                    }
                    else if (!"session.form.not.found".equals(messageID))
                    {
                        addError(sourceFile, e);
                        tcErrorCount++;
                        errorCount++;
                    }
                }
                else
                {
                    // Any other throwable is wrapped in a generator exception, because the report
                    // generator only accepts ExecutionException.
                    tcErrorCount++;
                    errorCount++;
                    addError(
                        getSessionId(sourceFile), 
                        ExecutionException.createGeneratorException(
                            e.getMessage(),
                            e,
                            false)
                    );
                }
            }
            // Progress is printed after every tenth handled file. Ignored and not-webtop-enabled
            // files are not counted, so the interval drifts from the file index.
            if ((successCount + errorCount) != 0 &&  (successCount + errorCount) % 10 == 0)
                printProgress(sourceFilesLen, successCount, errorCount, notWebtopErrorCount, i);
        }
        // A final summary is printed only when the last module handled at least one file.
        if (tcSuccesCount + tcErrorCount > 0)
        {
            m_statusListener.writeln();
        // The index passed is the handled count minus one, because printProgress adds one back.
        printProgress(sourceFilesLen, successCount, errorCount, notWebtopErrorCount, successCount + errorCount - 1);
            LOG.info("Handled: " + (successCount + errorCount - notWebtopErrorCount) 
                + " of " + (sourceFilesLen - notWebtopErrorCount)
                + " (Converted: " + successCount + ", Errors: " + errorCount + ")");
        }
        
        // The report runs on the normal path as well; if conversion aborts with an uncaught
        // exception, the shutdown hook still writes it when the JVM exits.
        runReport();
        
        if (notWebtopErrorCount > 0)
            logNWESessions(notWebtopEnabledSessions);
	}

    /**
     * Not-webtop-enabled sessions are removed from both the handled count and the total. For
     * example, i=29 with 3 such sessions out of 50 prints "Handled: 27 of 47".
     */
    private void printProgress(int sourceFilesLen, int successCount, int errorCount, int notWebtopErrorCount, int i)
    {
        m_statusListener.writeln("Handled: " + (i + 1 - notWebtopErrorCount) 
                + " of " + (sourceFilesLen - notWebtopErrorCount)
                + " (Converted: " + successCount + ", Errors: " + errorCount + ")");
        m_statusListener.writeln();
    }

    /**
     * Returns true if errors where reported, otherwise false.
     * @return true if errors where reported, otherwise false.
     */
    public boolean hasErrors()
    {
        return m_hasErrors;
    }
    
    /**
     * Creates the report generator and registers it as shutdown hook,
     * if a log directory is set.
     */
    private void createReporter()
    {
        // Without a log directory no reporter is made, and the add methods quietly skip reporting.
        if (m_conversionInfo.getLogDir() != null)
        {
            m_reportGenerator = new ReportGenerator(new File(m_conversionInfo.getLogDir()), m_statusListener);
            m_reportGenerator.setPackageCombination(m_conversionInfo.getPackComb());
            m_reporterThread = new Thread(m_reportGenerator);
            // Registering the generator as a shutdown hook means a report is still produced if the
            // JVM exits mid-conversion.
            Runtime.getRuntime().addShutdownHook(m_reporterThread);
        }
    }
    
    /**
     * Removes the shutdown hook and runs the report generator.
     */
    private void runReport()
    {
        if (m_reportGenerator != null)
        {
            // The hook is removed before running directly, so the report is not generated a second
            // time at exit. This relies on createReporter having registered that same thread.
            Runtime.getRuntime().removeShutdownHook(m_reporterThread);
            m_reportGenerator.run();
        }        
    }
    
    /**
     * Add error to reporter
     * 
     * @param sourceFile
     * @param e
     */
    private void addError(String sourceFile, Throwable e)
    {
        // The error flag is set even when no reporter exists, so hasErrors reflects failures
        // without a log directory.
        m_hasErrors = true;
        if (m_reportGenerator != null)
            m_reportGenerator.addError(
                getSessionId(sourceFile), 
                (ExecutionException)e
            );
    }

    /**
     * Adds succes to reporter
     * 
     * @param sourceFile
     */
    private void addSucces(String sourceFile)
    {
        if (m_reportGenerator != null)
            m_reportGenerator.addSucces(getSessionId(sourceFile));
    }

    /**
     * Prepares the log and intermediate directories for the conversion.
     * @throws IOException 
     */
    private void initializeConversion() throws IOException
    {
    	initLogDirectory();
        initIntermediateDirectory();
    }

    /**
     * Makes sure the log directory exists, if one is set.
     * @throws IOException
     */
    private void initLogDirectory() throws IOException
    {
        if (m_conversionInfo.getLogDir() != null)
        {
            // Make sure the log directory exists
            File logDir = new File(m_conversionInfo.getLogDir());
            // The directory is created only if missing. An existing non-directory path is then
            // rejected below.
            if (!logDir.exists() && !logDir.mkdirs())
                throw new IOException("Unable to create directory " + logDir.getAbsolutePath());
            
            // Make sure the log directory is, infact, a directory
            if (!logDir.isDirectory())
                throw new IOException(m_conversionInfo.getLogDir() + " is not a directory!");
        }        
    }

    /**
     * Returns all XFE dump file names that need to be converted.
     * @return all XFE dump file names that need to be converted.
     */
    private String[] getXFEFileNames()
    {
        // Files must both end in xml and fall in the configured package range; the result order is
        // whatever File.list returns.
        String[] xfeFileNames = new File(getXFEWorkingDir(m_conversionInfo)).list(
    			new XFEFilenameFilter(
                        new FilenameFilter[] {
                                new FileExtensionFilter("xml"),
                                new FileRangeFilter(m_conversionInfo.getPackFrom(), m_conversionInfo.getPackTo())}
                ));   
        
        return xfeFileNames;
    }

    /**
     * Returns the complete path to the XFE work space.
     * 
     * @param conversionInfo the conversion information
     * 
     * @return the complete path to the XFE work space.
     */
    public static String getXFEWorkingDir(ConversionInfo conversionInfo)
    {
        String xfeRootDir = conversionInfo.getXfeRootDir();
        String hostname = conversionInfo.getHostname();
        String bse = conversionInfo.getBse();
        String packComb = conversionInfo.getPackComb();
        String language = conversionInfo.getLanguage();
        
		StringBuffer xfeWorkingDir = new StringBuffer();
		// A separator is appended only when missing, so "root" and "root/" give the same path.
		xfeWorkingDir.append(xfeRootDir.endsWith(File.separator) ? xfeRootDir : xfeRootDir + File.separator);
		// Each component is passed through makeValidDirName, so the retriever and the converter
		// derive the same directory from the same info.
		xfeWorkingDir.append(PipelineUtil.makeValidDirName(hostname)).append(File.separator);
		xfeWorkingDir.append(PipelineUtil.makeValidDirName(bse)).append(File.separator);
		xfeWorkingDir.append(PipelineUtil.makeValidDirName(packComb)).append(File.separator);
		xfeWorkingDir.append(PipelineUtil.makeValidDirName(language));
        
        return xfeWorkingDir.toString();
    }

    /**
     * Makes sure the intermediate (temporary) directory exists, if one is set.
     * @throws IOException
     */
    private void initIntermediateDirectory() throws IOException
    {
        if (m_conversionInfo.getTempDir() != null)
        {
            // Make sure the intermediate directory exists
            File tempDir = new File(m_conversionInfo.getTempDir());
            if (!tempDir.exists() && !tempDir.mkdirs())
                throw new IOException("Unable to create directory " + tempDir.getAbsolutePath());
    
            // Make sure the intermediate directory is, infact, a directory
            if (!tempDir.isDirectory())
                throw new IOException(m_conversionInfo.getTempDir() + " is not a directory!");
        }
    }
    
    /**
     * Logs the not-webtop-enabled sessions to the output
     * @param sessions
     */
    private void logNWESessions(List sessions)
    {
        m_statusListener.writeln("---------------------------");
        m_statusListener.writeln("Not-Webtop-Enabled Sessions");
        m_statusListener.writeln("---------------------------");
        Iterator iterator = sessions.iterator();
        while (iterator.hasNext())
            m_statusListener.writeln((String)iterator.next());
        m_statusListener.writeln();
    }

    /**
     * Returns the session id, which is the file name without the .xml extension.
     * @param sourceFile
     * @return the session id
     */
    private String getSessionId(String sourceFile)
    {
        // The last ".xml" occurrence is used, so only the trailing extension is removed; names
        // without it are returned unchanged.
        int extIndex = sourceFile.lastIndexOf(".xml");
        if (extIndex == -1)
            return sourceFile;

        return sourceFile.substring(0, extIndex);
    }
    
    /**
     * Filter the XFE dump files when specified criteria are matched.
     *  
     */
    private class XFEFilenameFilter implements FilenameFilter
    {
        /** All the file name filters. **/
        private FilenameFilter[] m_filters;

        /**
         * Executes the filter given the filters.
         * @param filters The filters that all need to accept a file.
         */
        public XFEFilenameFilter(FilenameFilter[] filters)
        {
            m_filters = filters;
        }

        /**
         * This accepts all the filters to true before allowing the file filter to be valid.
         * @param dir The directory name.
         * @param filename The file name to check with.
         * @return true if the filter is accepted, false otherwise.
         */
        public boolean accept(File dir, String filename)
		{
            // Conjunctive filtering all filters need to be true
            for (int i = 0; i < m_filters.length; i++)
            {
                // Filters are applied in array order and evaluation stops at the first rejection.
                if (!m_filters[i].accept(dir, filename))
                    return false;
            }

            return true;
		}
    }

    /**
     * Small main(...) for testing purposes
     * 
     * @param args
     */
    public static void main(String[] args)
    {
		ConversionInfo conversionInfo = new ConversionInfo();
		conversionInfo.setXfeRootDir("F:\\temp\\xfe");
		conversionInfo.setCacheDir("F:\\temp\\cache");
		conversionInfo.setFrameworkClassPath("F:\\devuser\\Webtop2\\bfe_ngui\\framework\\java_server\\webapp");
		conversionInfo.setTempDir("F:\\temp");
		conversionInfo.setHostname("10.10.100.123");
		conversionInfo.setBse("/b50/bse");
		conversionInfo.setLanguage("2");
		conversionInfo.setPackComb("abc 123");
		conversionInfo.setPackFrom("tc");
		conversionInfo.setPackTo("tc");
		
		try
        {
            new XFEDumpConverter(conversionInfo, new IStatusListener()
            {
                public void writeln(String line)
                {
                    System.out.println(line);
                }

                public void writeln()
                {
                    System.out.println();
                }
            }).convert();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
