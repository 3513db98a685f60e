/*
 * Converts a set of XFE session dump files into Java forms from the command line and reports the
 * outcome. The constructor validates the options and directories and fixes the list of dump files,
 * taken either from the command-line parameters or from the filtered source directory. convertAll
 * then feeds each file in turn to an OfflineSessionPipeLine and sorts each outcome into converted,
 * error, not-Webtop-enabled or silently skipped. Outcomes go to an optional ReportGenerator, which
 * is registered as a shutdown hook during the run and run directly at the end, while progress goes
 * to a console that can be redirected to a file.
 */
package com.calravio.erp.server.fd.pipeline;

import com.calravio.erp.server.fd.pipeline.document.SessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEDocument;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.CommandLine;
import com.calravio.webtop.server.util.FileExtensionFilter;
import com.calravio.webtop.server.util.FileRangeFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

public class ConvertXFEDumps implements ITerminable
{
    private static final Category LOG = Category.getInstance(ConvertXFEDumps.class);

    /**
     * Console for progress and summary lines: the default console unless the cout option names a
     * file.
     */
    private ConsoleOut m_console;
    private CommandLine.ParseResult m_parsedArguments;
    private String[] m_fileNames;
    private ReportGenerator m_reportGenerator;
    /**
     * The thread that wraps m_reportGenerator; the same object registered as a shutdown hook must
     * be passed to removeShutdownHook in runReport.
     */
    private Thread m_reporterThread;
    private ITerminator m_terminator;
    /**
     * Only addError sets this flag, so not-Webtop-enabled and form-not-found outcomes never make
     * hasErrors return true.
     */
    private boolean m_hasErrors;

    /**
     * Validation and directory creation run before logging is set up, so an unusable log, source
     * or intermediate directory fails here with an IOException; the option dump is only built when
     * info logging is on.
     */
    public ConvertXFEDumps(CommandLine.ParseResult parsedArguments) throws IOException
    {
        m_parsedArguments = parsedArguments;
        initializeConversion();
        Log4jProperties.initialize();
        if (LOG.isInfoEnabled())
        {
            String options = "";
            for (Iterator i = parsedArguments.getAllOptions().entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                // Each option is written as "-key value " in the map's iteration order, e.g.
                // xfe=dumps and temp=work give "-xfe dumps -temp work ".
                options += "-" + entry.getKey() + " " + entry.getValue() + " ";
            }
            LOG.info("Started with arguments: " + options);
        }
    }
    
    /**
     * Parse and setup failures are rethrown as generator exceptions, so conversion only starts
     * once the constructor has validated everything.
     */
    public static void main(String[] args)
    {
        ConvertXFEDumps converter = null;
        try
        {
            converter = new ConvertXFEDumps(parseCommandLine(args));
        }
        catch (CommandLine.ParseException pe)
        {
            throw ExecutionException.createGeneratorException("Incorrect command line arguments", pe, false);
        }
        catch (IOException ioe)
        {
            throw ExecutionException.createGeneratorException("Convert XFE Dumps failed", ioe, false);
        }
        converter.convertAll();
    }

    public void convertAll()
    {
        createReporter();
        OfflineSessionPipeLine pipeline = new OfflineSessionPipeLine(getSourceDirectory(), getIntermediateDirectory(), 
            getTargetDirectory(), getFrameworkClasspath());
        pipeline.setKeepSource(needsToKeepSource());

        // m_fileNames holds at least one name here, because an empty parameter list falls back to
        // the directory listing and an empty listing is rejected; each name needs at least two
        // characters for the prefix.
        String currentPrefix = m_fileNames[0].substring(0, 2);
        List nweSessions = new ArrayList();
        int totalNumberFiles = m_fileNames.length;
        int fileCounterInGroup = 0;
        int errorCounterInGroup = 0;
        int fileCounter = 0;
        int errorCounter = 0;
        int nweCounter = 0;
        String packageCombination = null;
        
        // Conversion occupies the 30 to 100 percent span of the status reported through
        // CreateFormCache.
        CreateFormCache.setStatus(0, "Converting XFE dumps to Java forms", 30);
        m_console.println();
        m_console.println(getTime() + " - Starting conversion...");
        // Passing -1 as the index makes the first line read "Handled: 0 of ..." before any file is
        // handled.
        printProgress(totalNumberFiles, fileCounter, errorCounter, nweCounter, -1);

        for (int i = 0; i < totalNumberFiles && !stopIt(); i++)
        {
            String fileName = m_fileNames[i];
            // The multiplication happens before the integer division: with 10 files, i=5 gives 30
            // + 350/10 = 65, and the last file reports 93, not 100.
            int percentage = 30 + 70 * i / totalNumberFiles;
            CreateFormCache.setStatus(0, "Converting " + fileName, percentage);
            // Files are grouped by their first two characters, compared case-insensitively; the
            // per-group counters only decide whether the closing summary line is printed.
            if (!fileName.substring(0, 2).equalsIgnoreCase(currentPrefix))
            {
                fileCounterInGroup = errorCounterInGroup = 0;
                currentPrefix = fileName.substring(0, 2);
            }

            try
            {
                SessionProperties.Type t = pipeline.getSessionTypeOf(fileName);
                // Sessions of other types are not converted, but they still count as converted
                // successes below.
                if (t.equals(SessionProperties.Type.REGULAR_4GL) || t.equals(SessionProperties.Type.MMT))
                {
                    pipeline.convert(fileName);
                }
                fileCounterInGroup++;
                fileCounter++;
                addSucces(fileName);
                // The package combination comes from the first file that gets through conversion.
                // A null value becomes "" so the lookup is not repeated, while an
                // ExecutionException leaves it null and the next successful file tries again.
                if (pipeline != null && packageCombination == null)
                {
                    try
                    {
                        String pc = ((XFEDocument) pipeline.retrieveFormDefinitionDocumentFromFile(fileName)).getSessionProperties()
                            .getPackageComb();
                        packageCombination = (pc != null) ? pc : "";
                        if (packageCombination != null)
                            setPackageCombination(packageCombination);
                    }
                    catch (ExecutionException ee1)
                    {
                        // Do nothing, just ignore.
                    }
                }
            }
            catch (Throwable t)
            {
                // Only ExecutionExceptions of type 2 are sorted by message id; any other
                // throwable, including Errors, counts as an error.
                if (t instanceof ExecutionException && ((ExecutionException) t).getType() == 2)
                {
                    String id = ((ExecutionException) t).getMessageId();
                    if ("session.not.webtop.enabled".equals(id))
                    {
                        nweCounter++;
                        // The last four characters are dropped, e.g. ab1234.xml is listed as
                        // ab1234.
                        nweSessions.add(fileName.substring(0, fileName.length() - 4));
                    }
                    else if (!"session.form.not.found".equals(id))
                    {
                        addError(fileName, t);
                        errorCounterInGroup++;
                        errorCounter++;
                    }
                }
                else
                {
                    errorCounterInGroup++;
                    errorCounter++;
                    // Wrapping keeps the cast to ExecutionException in addError valid for any
                    // throwable; the id is stripped both here and in addError, and an id without
                    // .xml passes through unchanged.
                    addError(getSessionId(fileName), ExecutionException.createGeneratorException(t.getMessage(), t, false ));
                }
            }

            // The test counts only converted and failed files, so skipped or not-Webtop-enabled
            // files leave the sum unchanged and the same line can print again.
            if ((fileCounter + errorCounter) % 10 == 0)
            {
                printProgress(totalNumberFiles, fileCounter, errorCounter, nweCounter, i);
            }
        }
        // The closing count prints only when the last prefix group had a converted or failed file;
        // its leading carriage return overwrites the progress line.
        if (fileCounterInGroup + errorCounterInGroup > 0)
        {
            m_console.print('\r');
            m_console.print("Handled: " + (fileCounter + errorCounter) + " of " +(totalNumberFiles - nweCounter)
                + " (Converted: " + fileCounter + ", Errors: " + errorCounter + ")");
            LOG.info("Handled: " + (fileCounter + errorCounter) + " of " + (totalNumberFiles - nweCounter)
                    + " (Converted: " + fileCounter + ", Errors: " + errorCounter + ")");
        }
        m_console.println();
        m_console.println(alignLeft(getTime() + " - Done!", 60));
        m_console.println();
        // The report runs before the not-Webtop-enabled list is printed.
        runReport();
        if (nweCounter > 0)
        {
            logNWESessions(nweSessions);
        }
    }
    
    private String getTime()
    {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date());
    }

    /**
     * The handled count is the index plus one minus the not-Webtop-enabled files, e.g. i=19 with 3
     * such files shows 17 of the total minus 3; the trailing carriage return lets the next output
     * overwrite this line.
     */
    private void printProgress(int totalNumberFiles, int fileCounter, int errorCounter, int notWebtopEnabledCounter,
                               int i)
    {
        m_console.print("Handled: " + (i + 1 - notWebtopEnabledCounter) + " of " + (totalNumberFiles - notWebtopEnabledCounter)
            + " (Converted: " + fileCounter + ", Errors: " + errorCounter + ")");
        m_console.print('\r');
    }
    
    public boolean hasErrors()
    {
        return m_hasErrors;
    }
    
    public void setTerminator(ITerminator terminator)
    {
        m_terminator = terminator;
    }
    
    /**
     * Options are passed in three groups: keep alone, then fwcp, log, cout, packFrom and packTo,
     * then xfe, temp and cache; the remaining arguments become the parameters that are read as
     * dump file names.
     */
    private static CommandLine.ParseResult parseCommandLine(String[] args) throws CommandLine.ParseException
    {
        return new CommandLine(args, 	new String[] {"keep"},
          								new String[] {"fwcp", "log", "cout", "packFrom", "packTo"}, 
								          new String[] {"xfe", "temp", "cache"}).parseResult();
    }

    /**
     * Registering the generator as a shutdown hook means the report is still written if the JVM
     * exits during conversion.
     */
    private void createReporter()
    {
        if (getLogDirectory() != null)
        {
            m_reportGenerator = new ReportGenerator(new File(getLogDirectory()), m_console);
            m_reporterThread = new Thread(m_reportGenerator);
            Runtime.getRuntime().addShutdownHook(m_reporterThread);
        }
    }
    
    /**
     * The hook is removed before the direct run so that the report is not written a second time at
     * JVM exit.
     */
    private void runReport()
    {
        if (m_reportGenerator != null)
        {
            Runtime.getRuntime().removeShutdownHook(m_reporterThread);
            m_reportGenerator.run();
        }
    }
    
    /**
     * Marks the run as failed even without a report generator; the cast needs an
     * ExecutionException, which both callers supply.
     */
    private void addError(String fileName, Throwable e)
    {
        m_hasErrors = true;
        if (m_reportGenerator != null)
        {
            m_reportGenerator.addError(getSessionId(fileName), (ExecutionException) e);
        }
    }

    private void setPackageCombination(String pkgComb)
    {
        if (m_reportGenerator != null)
        {
            m_reportGenerator.setPackageCombination(pkgComb);
        }
    }

    private void addSucces(String fileName)
    {
        if (m_reportGenerator != null)
        {
            m_reportGenerator.addSucces(getSessionId(fileName));
        }
    }

    /**
     * The log directory is checked first, then cout, source and intermediate; any failure aborts
     * the constructor.
     */
    private void initializeConversion() throws IOException
    {
        initLogDirectory();
        initCout();
        initSourceDirectory();
        initIntermediateDirectory();
    }
    
    private void initCout() throws FileNotFoundException
    {
        String filename = getCout();
        if (filename == null)
            m_console = ConsoleOut.get();
        else
            m_console = ConsoleOut.get(filename);
    }

    private void initLogDirectory() throws IOException
    {
        if (getLogDirectory() != null)
        {
            File logDir = new File(getLogDirectory());
            // mkdirs also creates missing parents; an existing path that is not a directory passes
            // this check and is rejected by the next one.
            if (!logDir.exists() && !logDir.mkdirs())
                throw new IOException("Unable to create directory " + logDir.getAbsolutePath());
            if (!logDir.isDirectory())
                throw new IOException(getLogDirectory() + " is not a directory!");
        }
    }

    private void initSourceDirectory() throws IOException
    {
        if (getSourceDirectory() == null)
            throw new IOException("Source directory not specified...");
        // File names given as parameters are used as they are, with no extension or range filter
        // and no check of the source directory.
        m_fileNames = getFileNamesFromCommandLine();
        if (m_fileNames == null)
        {
            File sourceDir = new File(getSourceDirectory());
            if (!sourceDir.exists())
                throw new IOException("Directory " + getSourceDirectory() + " does not exist!");
            if (!sourceDir.isDirectory())
                throw new IOException(getSourceDirectory() + " is not a directory!");
            
            // A name must pass both the xml extension filter and the packFrom to packTo range
            // filter.
            FilenameFilter[] filters = new FilenameFilter[] {new FileExtensionFilter("xml"), 
                new FileRangeFilter(getPackFrom(), getPackTo())};
            
            m_fileNames = sourceDir.list(new XFEFilenameFilter(filters));
            if (m_fileNames.length == 0)
                throw new IOException("No session dumps found in directory " + getSourceDirectory());
        }
            
    }
    
    private void initIntermediateDirectory() throws IOException
    {
        if (getIntermediateDirectory() != null)
        {
            File intermediateDir = new File(getIntermediateDirectory());
            if (!intermediateDir.exists() && !intermediateDir.mkdirs())
                throw new IOException("Unable to create directory " + intermediateDir.getAbsolutePath());
            if (!intermediateDir.isDirectory())
                throw new IOException(getIntermediateDirectory() + " is not a directory!");
        }
    }
    
    /**
     * Pads with spaces to at least length characters, e.g. a 16-character text gets 44 spaces for
     * a length of 60; longer text is returned unchanged.
     */
    private String alignLeft(String text, int length)
    {
        for (int i = text.length(); i < length; i++)
        {
            text += " ";
        }
        return text;
    }
    
    private void logNWESessions(List sessions)
    {
        m_console.println("---------------------------");
        m_console.println("Not-Webtop-Enabled Sessions");
        m_console.println("---------------------------");
        for (Iterator i = sessions.iterator(); i.hasNext();)
        {
            m_console.println((String) i.next());
        }
        m_console.println();
        m_console.flush();
    }
    
    private String getSessionId(String fileName)
    {
        // Cuts at the last .xml, so ab12.xml gives ab12, and a name without .xml is returned
        // unchanged.
        int index = fileName.lastIndexOf(".xml");
        if (index == -1)
            return fileName;
        else
            return fileName.substring(0, index);
    }
        
    private boolean stopIt()
    {
        // Without a terminator the loop never stops early.
        if ((m_terminator != null) && m_terminator.terminate())
            return true;
        return false;
    }    

    private String getFrameworkClasspath()
    {
        return m_parsedArguments.getOptionArgument("fwcp");
    }
    
    private String getTargetDirectory()
    {
        return m_parsedArguments.getOptionArgument("cache");
    }

    private String getIntermediateDirectory()
    {
        return m_parsedArguments.getOptionArgument("temp");
    }

    private String getSourceDirectory()
    {
        return m_parsedArguments.getOptionArgument("xfe");
    }

    /**
     * Defaults to a log folder under the intermediate directory; getOptArg treats an empty option
     * value as absent.
     */
    private String getLogDirectory()
    {
        return getOptArg("log", getIntermediateDirectory() + File.separator + "log");
    }

    private String getPackFrom()
    {
        // The range bounds default to two spaces and zz.
        return getOptArg("packFrom", "  ");
    }

    private String getCout()
    {
        return getOptArg("cout", null);    
    }

    private String getPackTo()
    {
        return getOptArg("packTo", "zz");
    }

    private String getOptArg(String key, String defaultValue)
    {
        String value = m_parsedArguments.getOptionArgument(key);
        if (value != null && !value.equals(""))
            return value;
        else
            return defaultValue;
    }
        
    /**
     * Any non-null value for keep, even an empty one, turns source keeping on.
     */
    private boolean needsToKeepSource()
    {
        String arg = m_parsedArguments.getOptionArgument("keep");
        if (arg != null)
            return true;
        return false;
    }
    
    /**
     * Accepts a name only when every wrapped filter does and stops at the first refusal; an empty
     * array accepts every name.
     */
    private class XFEFilenameFilter implements FilenameFilter
    {
        private FilenameFilter[] m_filters;
        
        public XFEFilenameFilter(FilenameFilter[] filters)
        {
            m_filters = filters;
        }

        public boolean accept(File dir, String name)
        {
            for (int i = 0; i < m_filters.length; i++)
            {
                if (!m_filters[i].accept(dir, name))
                    return false;
            }
            return true;
        }
    }
    
    /**
     * An empty parameter list gives null, which makes initSourceDirectory list the source
     * directory instead.
     */
    private String[] getFileNamesFromCommandLine()
    {
        String[] fileNames = collectionOfStringToArray(m_parsedArguments.getParameters());
        if (fileNames.length == 0)
            fileNames = null;
        return fileNames;
    }

    private String[] collectionOfStringToArray(Collection parameters)
    {
        String[] fileNames = new String[parameters.size()];
        int count = 0;
        for (Iterator i = parameters.iterator(); i.hasNext();)
        {
            fileNames[count++] = (String) i.next();
        }
        return fileNames;
    }

}
