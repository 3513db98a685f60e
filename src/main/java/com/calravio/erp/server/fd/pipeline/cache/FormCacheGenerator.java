package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.util.StringUtil;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

public abstract class FormCacheGenerator {
    /** A ConversionInfo object holding the current configuration of the ConversionController. */
    private ConversionInfo m_conversionInfo;
    /**
     * A simple stdout/error redirector with trace functionality. Used to redirect trace and
     * stdout/err to files, so it is possible to find problems after hours of execution :-)
     * <p/>
     * This object is used by the methods of this class and should be used by all trace
     * methods in derived classes instead of System.out/System.err or LOG. This will
     * ensure that the trace will be sent to all simultaneous listeners.
     * These listeners are:<br/>
     * <ul>
     * <li>The trace stream specified in the constructor.</li>
     * <li>The file console.out, in the log dir of the conversion info.</li>
     * </ul>
     */
    private TeePrinter m_traceStream;
    /** Name of the file where the redirected console or trace information is written to. */
    private static String CONSOLELOGFILE = "console.out";
    /** Constructor.
     * @param a_conversionInfo a ConversionInfo object holding the current configuration of the ConversionController
     * @param a_traceStream a PrintStream to which trace messages are written; this may be used to set e.g. a
     *        dialog window that also listens to the trace stream; in addition, the conversion messages are
     *        redirected to a log file in the log directory of the conversion info
     * @throws IOException if any errors occur related to directory setup or file writing
     */
    public FormCacheGenerator(ConversionInfo a_conversionInfo, PrintStream a_traceStream) throws IOException {
        m_conversionInfo = a_conversionInfo;
        // The console log is opened in append mode with auto-flush, so output from earlier runs is
        // kept and lines are written out even if the run aborts.
        m_traceStream = new TeePrinter(a_traceStream, new PrintWriter(new FileWriter(
                new File(createDirectory(m_conversionInfo.getLogDir()), CONSOLELOGFILE), true), true));
    }

    /** Starts the actual form caching process. */
    public abstract void convert();

    /**
     * Convenience routine for printing the current processing time.
     * <p/>
     * 
     * @param a_startTime The start moment in milliseconds as returned by System.currentTimeMillis().
     */
    final void printDuration(long a_startTime) {
        long endTime = System.currentTimeMillis();
        long dif = endTime - a_startTime;
        
        // For example 3 725 000 ms gives 1h 2m 5s; each step takes away the larger units already
        // counted.
        long hours = dif / (1000 * 60 * 60);
        long minutes = (dif / (1000 * 60)) - (hours * 60);
        long seconds = (dif / 1000) - (hours * 60 * 60) - (minutes * 60);
        
        TracePrinter.println(m_traceStream, "Duration: " + hours + "h " + minutes + "m " + seconds + "s");
    }

    /**
     * Creates a directory, generating any parent directories necessary.
     * <p/>
     * 
     * @param a_directory The directory to create.
     * @return The File object representing the created directory.
     * @throws IOException if the target directory could not be created.
     */
    final File createDirectory(String a_directory) throws IOException {
        // A null directory is reported as an IOException instead of failing inside File.
        if (a_directory == null) {
            throw new IOException("Directory not specified");
        }
        File dirFile = new File(a_directory);
        // An existing directory is accepted as is; an existing file with that name is an error,
        // since mkdirs would not replace it.
        if (dirFile.exists()) {
            if (! dirFile.isDirectory()) {
                throw new IOException(a_directory + ": file already exists, but is not a directory");
            }
        } else if (! dirFile.mkdirs()) {
            throw new IOException(a_directory + ": failed to create directory");
        }
        
        return dirFile;
    }

    /**
     * Returns a FileFilter that selects the XFE files for the specified range.
     * <p/>
     * @param a_range designation of the range of forms to be converted
     * @return a FileFilter that filters files depending on the range
     */
    abstract FileFilter getXFEFilter(Range a_range);
    
    /**
	 * Returns the XFE files specifying which forms to convert, based on the range
	 * specified.
	 * <p/>
	 * Method will list the files in the specified XFE working directory that are accepted by
	 * the file filter for the range (see getXFEFilter()) and sort them by name.
	 * <p/>
	 * 
	 * @param a_range range of XFE file names to retrieve
	 * @param a_xfeWorkingDir directory in which XFE files matching the range are to be found
	 * @return an array of XFE files that specify which forms to convert
	 */
    final File[] getXFEFiles(Range a_range, File a_xfeWorkingDir) {
        // listFiles returns null if the directory does not exist or cannot be read; callers must
        // handle a null result as well as an empty array.
        File[] xfeFiles = a_xfeWorkingDir.listFiles(getXFEFilter(a_range));
        
        if (xfeFiles != null) {
            if (xfeFiles.length > 0) {
                // Sorting by plain String comparison of the base names is case-sensitive, so
                // upper-case names come before lower-case ones.
                Arrays.sort(xfeFiles, 0, xfeFiles.length, new Comparator<File>() {
                    @Override
                    public int compare(File a_file1, File a_file2) {
                        String name1 = a_file1.getName();
                        String name2 = a_file2.getName();
                        return name1.compareTo(name2);
                    }
                });
            }
        }

        return xfeFiles;
    }

    /**
     * @return Returns the m_conversionInfo.
     */
    final ConversionInfo getConversionInfo() {
        return m_conversionInfo;
    }
    
    /**
     * @return Returns the m_traceStream.
     */
    final TeePrinter getTraceStream() {
        return m_traceStream;
    }

    /**
     * Convenience routine for getting a required option from the command line parser.
     * <p/>
     * If the value specified for the option is null or empty, a message will be printed
     * and the program exited.
     * <p/>
     * 
     * @param a_parser CmdLineParser/AutoHelpParser from which to retrieve the option value
     * @param a_option option for which the value is to be retrieved
     * @return the value of the specified option
     */
    static final String getRequiredOptionValue(AutoHelpParser a_parser, CmdLineParser.Option a_option) {
        String value = (String) a_parser.getOptionValue(a_option);
        // An empty value counts as missing, the same as an absent option.
        if (StringUtil.isEmpty(value)) {
            System.err.println();
            System.err.println("ERROR -- Required option is missing or has incorrect value: -" + a_option.shortForm() + "/--" + a_option.longForm());
            // A missing value ends the program here, so callers never get null or an empty string
            // back.
            System.exit(1);
        }
        return value;
    }

    /**
     * Convenience routine for logging an unknown command-line option and exiting.
     * <p/>
     * @param a_optionName name of the unknown option
     */
    static final void handleUnknownOption(String a_optionName) {
        System.err.println();
        System.err.println("ERROR -- Unknown option: " + a_optionName);
        System.exit(1);
    }
}
