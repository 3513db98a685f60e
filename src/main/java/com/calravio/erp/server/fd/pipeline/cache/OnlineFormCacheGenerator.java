/*
 * Refreshes a local form cache from an ERP environment by working through the XFE dump files
 * (named by session code, ending in ".xml") in a working directory. convert fills any missing
 * package combination and language from the connection, builds the package/module/session Range,
 * and deletes selected files from the working directory. It then asks the environment for dumps
 * only for sessions whose local file is missing or older than the session's form date, and
 * converts every in-range file into the cache. The two inner FileFilters read each file name as a
 * two-character package code followed by a three-character module code. main builds the connection
 * and ConversionInfo from command-line options before running convert.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OnlineFormCacheGenerator extends FormCacheGenerator
{
    /**
     * Dump files are recognised by this suffix, and a file's session code is its name with the
     * suffix removed.
     */
    private static final String XFE_FILE_EXT = ".xml";

    /**
     * Selects the dump files that belong to a Range; getXFEFilter hands it out for listing the
     * working directory.
     */
    private class OnlineXFEFilter implements FileFilter
    {
        private Range mi_range;

        OnlineXFEFilter(Range a_range)
        {
            mi_range = a_range;
        }

        // Check if the given file is an XFE file and is contained in the
        // range.
        public boolean accept(File a_file)
        {
            // Directories and other non-file entries are rejected before any name parsing.
            if (a_file.isFile())
            {
                String name = a_file.getName();
                // Only the text from the last dot is compared, so "ab.cde.xml" qualifies while
                // "abcde.xml.bak" does not.
                int dotIndex = name.lastIndexOf('.');
                if (dotIndex >= 0 && XFE_FILE_EXT.equals(name.substring(dotIndex)))
                {
                    return contains(name);
                }
            }
            return false;
        }

        // Check if the given file name (representing a session) is contained in
        // the Range.
        private boolean contains(String a_name)
        {
            // Builds the longest known prefix for the name and requires the name to start with it.
            // For "abcde1.xml" with package "ab" and module "cde" known, the prefix is "abcde"; if
            // session "abcde1" is also known, the prefix becomes "abcde1". An unknown package
            // leaves the prefix null, so the file is rejected.
            String comparator = null;
            PackageInfo packageInfo = mi_range.getPackageInfo(a_name.substring(0, 2));
            if (packageInfo != null)
            {
                comparator = packageInfo.getCode();
                ModuleInfo moduleInfo = packageInfo.getModuleInfo(a_name.substring(2, 5));
                if (moduleInfo != null)
                {
                    comparator += moduleInfo.getCode();
                    SessionInfo sessionInfo = moduleInfo.getSessionInfo(a_name.substring(0, a_name
                            .indexOf(XFE_FILE_EXT)));
                    if (sessionInfo != null)
                    {
                        // The session code replaces the package+module prefix rather than
                        // extending it, because a session code already carries both.
                        comparator = sessionInfo.getCode();
                    }
                }
            }
            return comparator != null && a_name.startsWith(comparator);
        }
    }

    /**
     * Picks files in the working directory for deletion before new dumps are fetched. Files whose
     * two-character package code is not in the range are never picked.
     */
    private class DeleteFileFilter implements FileFilter
    {
        private final Range m_range;

        DeleteFileFilter(Range a_range)
        {
            m_range = a_range;
        }

        // Select the files of the given range that have to be deleted.
        public boolean accept(File a_file)
        {
            if ((a_file != null) && (a_file.isFile()))
            {
                String fileName = a_file.getName();
                PackageInfo packageInfo = m_range.getPackageInfo(fileName.substring(0, 2));
                if (packageInfo != null)
                {
                    // When the range tracks sessions and the module is known, a file is picked
                    // only if the module does not list its session. In every other case it is
                    // picked exactly when the module is known.
                    ModuleInfo moduleInfo = packageInfo.getModuleInfo(fileName.substring(2, 5));
//                  If session information is available for a module, check for contains,
//                    otherwise, check for exists
                    if ((moduleInfo != null) && m_range.supportsSessions())
                    {
                        return !moduleInfo.contains(fileName.substring(0, fileName.indexOf(XFE_FILE_EXT)));
                    }
                    else
                    {
                        return (moduleInfo != null);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Connection parameter names that adjustConversionInfo reads when ConversionInfo lacks a
     * package combination or language.
     */
    private static final String PACKAGE_COMBINATION_CONN_PARAM = "package.combination";
    private static final String ERP_LANGUAGE_NUMBER_CONN_PARAM = "erp.language.number";

    /**
     * Shared with RangeMaker and XFEDumpRetriever, so it must already be connected when convert
     * runs; main connects it first and closes it afterwards.
     */
    private final ConnectionByEnvironment m_connection;

    // Online specific code for constructing the form cache initializer
    public OnlineFormCacheGenerator(ConnectionByEnvironment a_connection, ConversionInfo a_conversionInfo,
            PrintStream a_traceStream) throws IOException
    {
        // The superclass constructor may throw IOException, which this constructor passes on.
        super(a_conversionInfo, a_traceStream);
        m_connection = a_connection;
    }

    // Override the default convert behavior to prepare the XFE Dumps directory
    // and retrieve XFE dumps that have either changed or are new.
    @Override
    public void convert()
    {
        // The duration is always printed, even when conversion fails, because it is printed in the
        // finally block.
        long startTime = System.currentTimeMillis();

        try
        {
            ConversionInfo conversionInfo = getConversionInfo();

            // Check if XFE references are set
            Contract.require(!Contract.isOff() && !StringUtil.notEmpty(conversionInfo.getXfeRootDir()) ? "XFE root directory not set"
                    : null);
            Contract.require(!Contract.isOff() && !StringUtil.notEmpty(conversionInfo.getCacheDir()) ? "Cache directory not set"
                    : null);
            Contract.require(!Contract.isOff() && !StringUtil.notEmpty(conversionInfo.getFrameworkClassPath()) ? "Framework classPath not set"
                    : null);
            Contract.require(!Contract.isOff() && !StringUtil.notEmpty(conversionInfo.getTempDir()) ? "Temporary directory not set"
                    : null);
            Contract.require(!Contract.isOff() && !StringUtil.notEmpty(conversionInfo.getHostname()) ? "Hostname not set"
                    : null);
            Contract.require(!Contract.isOff() && !StringUtil.notEmpty(conversionInfo.getBse()) ? "BSE not set" : null);

            // Runs before RangeMaker uses the ConversionInfo, so a missing package combination or
            // language is filled from the connection first.
            adjustConversionInfo(conversionInfo);

            // The root directory is created before the working directory beneath it is derived and
            // prepared.
            createDirectory(conversionInfo.getXfeRootDir());

            TeePrinter teePrinter = getTraceStream();

            TracePrinter.println(teePrinter);
            TracePrinter.println(teePrinter, "Started Online Form Cache Initialization for environment \""
                    + conversionInfo.getEnvironmentInfo() + "\"");

            // Retrieve valid range from environment
            final Range range = RangeMaker.getRange(conversionInfo, m_connection);

            // Retrieve XFE working directory that holds the XFE files for the
            // range specified.
            File xfeWorkingDir = XFECacheInfo.getXFEWorkingDir(conversionInfo);

            // Create XFE working directory or delete the out-of-range files
            // from it.
            prepareXFEDir(range, xfeWorkingDir);

            // Retrieve the complete set of XFE files within the range.
            File[] xfeFiles = getXFEFiles(range, xfeWorkingDir);

            // Create a map consisting of sessionId's and file dates to determine
            // which xfe dump
            // files need to be retrieved from the environment.
            final Map xfeDocumentDates = createXfeDocumentDateMap(xfeFiles);
            // Without session support the full range is retrieved, because there are no
            // per-session form dates to compare with local file dates.
            Range xfeRange = range;
            if (range.supportsSessions())
            {
                xfeRange = range.getSubRange(new RangeFilter()
                {
                    public boolean pass(SessionInfo a_sessionInfo)
                    {
                        // An empty map means no local dumps exist, so every session is fetched.
                        if (!xfeDocumentDates.isEmpty())
                        {
                            // A session is fetched if it has no local file or the file predates
                            // the form date. For example, a file modified at 10:00 with a form
                            // date of 11:00 is fetched again; a file modified at 12:00 is skipped.
                            Date documentLastModified = (Date) xfeDocumentDates.get(a_sessionInfo.getCode());
                            Date sessionInfoFormdate = a_sessionInfo.getFormDate();
                            // Retrieve the document, if 
                            // - the file was never retrieved OR 
                            // - the file is older than the session form date
                            return  ((documentLastModified == null) || documentLastModified.before(sessionInfoFormdate));
                        }
                        else
                            return true;
                    }
                });
            }

            // Retrieve XFE dumps from the environment, store them in the
            // working directory.
            XFEDumpRetriever dumpRetriever = new XFEDumpRetriever(m_connection, teePrinter);
            // Only the filtered sub-range is requested, so up-to-date local dumps are not
            // transferred again.
            dumpRetriever.execute(xfeRange, xfeWorkingDir);

            // Retrieve the complete set of XFE files within the range.
            xfeFiles = getXFEFiles(range, xfeWorkingDir);

            // Convert the XFE dumps into a local cache, with all the necessary
            // files.
            XFEDumpConverter converter = new XFEDumpConverter(getConversionInfo(), getTraceStream());
            // The list was rebuilt after retrieval, so the converter sees newly fetched files as
            // well as the older in-range ones, not just what was downloaded.
            converter.convert(xfeFiles);

            TracePrinter.println(teePrinter, "Finished Online Form Cache Initialization for environment \""
                    + conversionInfo.getEnvironmentInfo() + "\"");
        }
        catch (final Exception e)
        {
            // The failure is written to the trace before being wrapped, so the log shows the cause
            // even if the caller discards the RuntimeException.
            TracePrinter.println(getTraceStream(), String.valueOf(e));
            throw new RuntimeException(e);
        }
        finally
        {
            // Runs on both success and failure, so a failed run still reports its elapsed time.
            printDuration(startTime);
        }
    }

    // Create the XFE working directory or delete the out-of-range files from
    // it.
    private void prepareXFEDir(Range a_range, File a_xfeDir)
    {
        // An existing directory is pruned with DeleteFileFilter; a missing one is created with any
        // missing parents, and there is nothing to prune.
        if (a_xfeDir.exists())
        {
            deleteExisting(a_xfeDir, new DeleteFileFilter(a_range));
        }
        else
        {
            a_xfeDir.mkdirs();
        }
    }

    private void adjustConversionInfo(ConversionInfo a_conversionInfo)
    {
        // Values already present in ConversionInfo, such as those set from the command line, take
        // precedence over the connection parameters.
        if (StringUtil.isEmpty(a_conversionInfo.getPackComb()))
        {
            a_conversionInfo.setPackComb(m_connection.getConnectionParameter(PACKAGE_COMBINATION_CONN_PARAM));
        }
        if (StringUtil.isEmpty(a_conversionInfo.getLanguage()))
        {
            a_conversionInfo.setLanguage(m_connection.getConnectionParameter(ERP_LANGUAGE_NUMBER_CONN_PARAM));
        }
    }

    private void deleteExisting(File a_xfeDir, FileFilter a_filter)
    {
        // Only direct children of the directory that pass the filter are removed; subdirectories
        // are never picked because both filters require isFile.
        File[] filesToDelete = a_xfeDir.listFiles(a_filter);
        for (int i = 0; i < filesToDelete.length; i++)
        {
            File file = filesToDelete[i];
            file.delete();
        }
    }

    private Map createXfeDocumentDateMap(File[] a_xfeFiles)
    {
        if (a_xfeFiles != null && a_xfeFiles.length != 0)
        {
            // Sized for one entry per file with load factor 1.0, so filling it never forces a
            // rehash.
            Map result = new HashMap(a_xfeFiles.length, 1.0f);
            for (int i = 0; i < a_xfeFiles.length; i++)
            {
                String sessionId = getSessionId(a_xfeFiles[i]);
                if (StringUtil.notEmpty(sessionId))
                {
                    result.put(sessionId, new Date(a_xfeFiles[i].lastModified()));
                }
            }
            return result;
        }
        else
        {
            // Returns the shared immutable empty map, which the sub-range filter reads as "fetch
            // every session".
            return Collections.EMPTY_MAP;
        }
    }

    private String getSessionId(File a_xfeFile)
    {
        String name = a_xfeFile.getName();
        // Files without the suffix yield null and are left out of the date map.
        if (name.endsWith(XFE_FILE_EXT))
        {
            return name.substring(0, name.lastIndexOf(XFE_FILE_EXT));
        }
        else
        {
            return null;
        }
    }

    @Override
    final FileFilter getXFEFilter(Range a_range)
    {
        // The returned OnlineXFEFilter selects files by the range's package, module and session
        // codes.
        return new OnlineXFEFilter(a_range);
    }

    /**
     * Command-line entry point that parses options, optionally lists the environments, connects,
     * fills a ConversionInfo and runs convert. It ends the JVM with 0 on help, info or success,
     * and with 2 in diagnostic mode.
     */
    public static void main(String[] args) throws Exception
    {
        final String FS = File.separator;
        final AutoHelpParser parser = new AutoHelpParser();

        final CmdLineParser.Option appsHomeOption = parser.addHelp(parser.addStringOption('a', "appshome"),
                "Path of application directory (required)");
        final CmdLineParser.Option propsHomeOption = parser.addHelp(parser.addStringOption('w', "webtopprops"),
                "Path of directory that contains \"WebtopProperties.xml\" (required)");
        final CmdLineParser.Option environmentOption = parser.addHelp(parser.addStringOption('e', "environment"),
                "Environment for which to initialize the form cache (required)");
        final CmdLineParser.Option userOption = parser.addHelp(parser.addStringOption('u', "user"),
                "Username to login to the specified environment (required)");
        final CmdLineParser.Option passwordOption = parser.addHelp(parser.addStringOption('p', "password"),
                "Password to connect to the specified environment (required)");
        final CmdLineParser.Option packcombOption = parser.addHelp(parser.addStringOption('c', "packcomb"),
                "Package combination for which to initialize the form cache (required)");
        final CmdLineParser.Option languageOption = parser.addHelp(parser.addStringOption('l', "language"),
                "Language for which to initialize the form cache (required)");
        final CmdLineParser.Option firstPackOption = parser.addHelp(parser.addStringOption('s', "startpack"),
                "First package of package range (optional - defaults to \"  \"");
        final CmdLineParser.Option lastPackOption = parser.addHelp(parser.addStringOption('f', "finalpack"),
                "Last package of package range (optional - defaults to \"zz\"");
        final CmdLineParser.Option xfeDirOption = parser.addHelp(parser.addStringOption('x', "xfedir"),
                "Root directory of the XFE dump directory structure (required)");
        final CmdLineParser.Option tempDirOption = parser.addHelp(parser.addStringOption('t', "tempdir"),
                "Directory to store temporary results generated during form cache initialization\n"
                        + AutoHelpParser.getFiller(21) + "(optional - defaults to system temp directory)");
        final CmdLineParser.Option logDirOption = parser.addHelp(parser.addStringOption('r', "reportdir"),
                "Directory where the report is written to (optional - defaults to temporary directory)");
        final CmdLineParser.Option infoOption = parser.addHelp(parser.addBooleanOption('i', "info"),
                "Displays available envirenments (optional)");
        // Registered without help text, so it does not appear in the generated usage.
        final CmdLineParser.Option diagOption = parser.addBooleanOption('d', "diag");

        try
        {
            // A true result means help was requested and printed, so the process ends with status
            // 0 before any required option is checked.
            if (parser.parseWithHelpCheck(args))
            {
                System.exit(0);
            }
        }
        catch (final CmdLineParser.IllegalOptionValueException e)
        {
            // The offending option is passed to getRequiredOptionValue; its return value is
            // discarded.
            getRequiredOptionValue(parser, e.getOption());
        }

        String propsHome = getRequiredOptionValue(parser, propsHomeOption);
        // The configuration path is set before the info branch reads WebtopProperties.
        WebtopUtils.setWebtopConfigPath(propsHome);

        if (Boolean.TRUE.equals(parser.getOptionValue(infoOption)))
        {
            // Displays the environments that have been registered in the
            // WebtopProperties.xml
            WebtopProperties webtopProperties = WebtopProperties.getInstance();

            System.out.println("Available environments:");
            final Collection baanEnvironments = webtopProperties.getBaanEnvironments();

            // The first pass finds the longest name so that the second pass can align the host
            // column. With names "a" and "abc", maxLength is 3, "a" gets 6 filler characters and
            // "abc" gets 4, so both hosts start in the same column.
            int maxLength = 0;
            for (Iterator iter = baanEnvironments.iterator(); iter.hasNext();)
            {
                final String envi = (String) iter.next();
                maxLength = Math.max(maxLength, envi.length());
            }

            for (Iterator iter = baanEnvironments.iterator(); iter.hasNext();)
            {
                final String envi = (String) iter.next();
                final String host = webtopProperties.getBaanEnvironmentParam(envi, "HOST");
                System.out.println(AutoHelpParser.getFiller(4) + envi
                        + AutoHelpParser.getFiller(maxLength - envi.length() + 4) + "(" + host + ")");
            }
            System.exit(0);
        }

        String appsHome = getRequiredOptionValue(parser, appsHomeOption);
        String environment = getRequiredOptionValue(parser, environmentOption);
        String user = getRequiredOptionValue(parser, userOption);
        String password = getRequiredOptionValue(parser, passwordOption);
        String xfeDir = getRequiredOptionValue(parser, xfeDirOption);
        String packComb = getRequiredOptionValue(parser, packcombOption);
        String language = getRequiredOptionValue(parser, languageOption);
        // The temp directory falls back to java.io.tmpdir, and the report directory falls back to
        // the temp directory.
        String tempDir = (String) parser.getOptionValue(tempDirOption, System.getProperty("java.io.tmpdir"));
        String logDir = (String) parser.getOptionValue(logDirOption, tempDir);
        String firstPack = (String) parser.getOptionValue(firstPackOption, "  ");
        String lastPack = (String) parser.getOptionValue(lastPackOption, "zz");

        // The connection is opened before ConversionInfo is built, so invalid credentials or an
        // unknown environment fail before any directory work.
        ConnectionByEnvironment connection = new ConnectionByEnvironment(environment, user, password);
        connection.connect();
        System.out.println("Succesfully connected with environment " + environment);

        // One trailing separator is removed so that the cache directory is built with a single
        // separator, for example "/opt/app/" becomes "/opt/app/applets".
        if (appsHome.endsWith("\\") || appsHome.endsWith("/"))
        {
            appsHome = appsHome.substring(0, appsHome.length() - 1);
        }

        ConversionInfo conversionInfo = new ConversionInfo(environment);
        conversionInfo.setFrameworkClassPath(appsHome);
        conversionInfo.setCacheDir(appsHome + FS + "applets");
        conversionInfo.setUserName(user);
        conversionInfo.setPassword(password);
        conversionInfo.setXfeRootDir(xfeDir);
        conversionInfo.setTempDir(tempDir);
        conversionInfo.setLogDir(logDir);
        conversionInfo.setPackFrom(firstPack);
        conversionInfo.setPackTo(lastPack);
        conversionInfo.setPackComb(packComb);
        conversionInfo.setLanguage(language);

        // Interface name is hardcoded here
        connection.setInterface("nongemif");

        // Diagnostic mode prints the assembled settings, closes the connection and exits with 2
        // without converting.
        if (Boolean.TRUE.equals(parser.getOptionValue(diagOption)))
        {
            System.out.println(conversionInfo);
            connection.close();
            System.out.println("Connection closed");
            System.exit(2);
        }

        try
        {
            // Any exception from convert is rethrown unchanged, but the finally block closes the
            // connection first.
            FormCacheGenerator converter = new OnlineFormCacheGenerator(connection, conversionInfo, System.out);
            converter.convert();
        }
        catch (final Exception e)
        {
            throw e;
        }
        finally
        {
            connection.close();
        }

        // Reached only when convert returns normally.
        System.exit(0);
    }
}
