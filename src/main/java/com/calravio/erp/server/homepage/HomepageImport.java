/*
 * Imports homepage archives and their translation files from a homepage storage into this server's
 * user profiles and shared language resources. For each homepage, importHomepage fetches the
 * archive into a per-homepage temporary directory and copies it as an include file into each
 * target profile's include directory. It then fetches every matching properties file and merges
 * its entries into a per-language resource file under the HTML directory. The user context
 * directory is looked up once and cached in m_userProfileDir, and temporary files are deleted as
 * they are consumed. main drives the same import from the command line, one CSV line per homepage,
 * and most failures surface as HomepageException with a numeric code.
 */
package com.calravio.erp.server.homepage;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.fd.pipeline.cache.AutoHelpParser;
import com.calravio.webtop.server.homepage.UTF8Properties;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import jargs.gnu.CmdLineParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * HomepageImport handles the import of a homepage. Importing a homepage
 * basically means these operations: <TABLE>
 * <TR>
 * <TD>Fetching</TD>
 * <TD>Get the homepage archive and translations from the storage.</TD>
 * </TR>
 * <TR>
 * <TD>Parsing</TD>
 * <TD>Extract profiles and translated properties contained in the archive.</TD>
 * </TR>
 * <TR>
 * <TD>Importing</TD>
 * <TD>
 * Insert the homepage as a profile for a specified user. Basically, the
 * content of the archive gets merged with the target user's profile.
 * Translation properties are inserted into the correct language record.</TD>
 * </TR>
 * </TABLE>
 *
 */
public class HomepageImport extends HomepageTransport
{
    private final static Logger LOG = Logger.getLogger(HomepageImport.class);

    /**
     * Prefix of the merged per-language resource files; a language part resolved to "en" gives the
     * file homepages-en.properties.
     */
    private static final String HOMEPAGES_RESOURCEFILE_PREFIX = "homepages-"; //$NON-NLS-1$

    /** Extension of udc files */
    private static final String EXT_WUC = ".wuc"; //$NON-NLS-1$
    /** Suffix of udc include files */
    private static final String EXT_WUC_INCLUDE = "_winc"; //$NON-NLS-1$

    /** Size of buffer to use while preparing udc include files */
    private static final int BUF_SIZE = 1024;
    /** Extension of properties files */
    private static final String WEBTOP_RESOURCEFILE_EXTENSION = ".properties"; //$NON-NLS-1$

    /**
     * Set by getUserProfileDir on first use and reused for every later profile handled by this
     * instance.
     */
    private File m_userProfileDir;

    public HomepageImport(HomepageStorage a_storage, File a_tempDir)
            throws HomepageException
    {
        super(a_storage, a_tempDir);
    }

    /**
     * Instantiates this and the underlying homepage storage with info from parameters.
     *
     * @param a_environment Environment to use for database access.
     * @param a_pacc Package combination of the environment.
     * @param a_user User to log into environment.
     * @param a_password Password to log into environment.
     * @param a_tempDir Directory to store temporary data.
     * @throws BaanConnectionException Failed to access environment.
     * @throws HomepageException Failed to access homepage archive or properties.
     */
    public HomepageImport(String a_environment, String a_pacc, String a_user, String a_password, String a_tempDir) throws BaanConnectionException, HomepageException
    {
        super(a_environment, a_pacc, a_user, a_password, a_tempDir);
    }

    public void importHomepage(IHomepageInfo a_homepageInfo, List<HomepageProfile> a_profileList)
            throws HomepageException
    {
        HomepageStorage storage = getStorage(); // Enable access to resource bundles of archive
        // The temporary directory is keyed by the homepage id; the archive and properties files
        // fetched into it are deleted one by one, so the final delete of the directory succeeds
        // only if nothing else was left there.
        File homepageTempDir = getTempDirFor(a_homepageInfo.getId());
        File archiveFile = getArchiveFile(a_homepageInfo, storage, homepageTempDir);
        // The archive is handled before the properties, so an exception while copying it to any
        // profile stops the import before any translations are merged.
        handleArchive(a_profileList, archiveFile);
        handleAllProperties(a_homepageInfo, storage, homepageTempDir);
        // Clean up: Remove full extract dir
        if (!homepageTempDir.delete()) LOG.info("Failed to delete " + homepageTempDir.getPath()); //$NON-NLS-1$
    }

    public void importHomepage(String a_user, String a_profile, String a_homepageId, String a_package, String a_module)
            throws HomepageException
    {
        // An id that already ends with HOMEPAGE_ARCHIVE_EXT is used as is, otherwise the extension
        // is appended, so both forms name the same archive; the title is empty and the single
        // user/profile pair becomes a one-element list.
        importHomepage(new HomepageInfo(a_homepageId.endsWith(HOMEPAGE_ARCHIVE_EXT) ? a_homepageId : a_homepageId + HOMEPAGE_ARCHIVE_EXT, "", a_package, a_module),
                       Collections.singletonList(new HomepageProfile(a_profile, a_user))); //$NON-NLS-1$
    }

    private File getArchiveFile(IHomepageInfo a_homepageInfo, HomepageStorage storage, File tempDir)
            throws HomepageException
    {
        IHomepageArchive homepageArchive = storage.fetch(a_homepageInfo, tempDir);
        File archiveFile = homepageArchive.getFile();
        return archiveFile;
    }

    private void handleAllProperties(IHomepageInfo a_homepageInfo, HomepageStorage storage, File tempDir)
            throws HomepageException
    {
        IHomepageInfo[] infos = listByPrefix(a_homepageInfo.getId(), "PROPERTIES");
        for (int i = 0; i < infos.length; i++)
        {
            IHomepageInfo info = infos[i];
            // The listed entries are filtered again by name prefix; each match is fetched and
            // merged with override on, so translations already present for this homepage are
            // replaced rather than rejected.
            if (info.getName().startsWith(a_homepageInfo.getId()))
            {
                IHomepageArchive homepageProperty = storage.fetch(info, tempDir);
                handleProperties(homepageProperty.getFile(), true);
            }
        }
    }

    /*
        Copies the homepage archive as a ".winc" include file into the
        include directory of each given profile.
    */
    private void handleArchive(List<HomepageProfile> a_profileList, File a_homepageArchiveFile)
            throws HomepageException
    {
        String homepageArchiveName = a_homepageArchiveFile.getName();
        File homepageArchiveFile = new File(a_homepageArchiveFile.getPath());
        // The include name is the archive name cut where HOMEPAGE_ARCHIVE_EXT first occurs in the
        // lowercased name, plus ".winc"; the cut position is found in the lowercased name but
        // applied to the name as it stands.
        String includeFilename = homepageArchiveName.substring(0, homepageArchiveName.toLowerCase().indexOf(HOMEPAGE_ARCHIVE_EXT)) + ".winc";
        try
        {
            // Profiles are handled in list order; a HomepageException for one profile ends the
            // loop and skips the archive deletion below, while copies already made for earlier
            // profiles stay in place.
            for (HomepageProfile profile : a_profileList)
            {
                handleSingleArchive(homepageArchiveFile, profile, includeFilename);
            }
            // Clean up: Remove archive
            if (!homepageArchiveFile.delete()) LOG.info("Failed to delete " + homepageArchiveFile.getPath()); //$NON-NLS-1$
        }
        catch (RuntimeException e)
        {
            // Only unchecked exceptions are wrapped here; a HomepageException from a profile
            // passes through unchanged.
            throw WebTopException.createInfoException("Failed to import homepage(s)", null, e, false);
        }
    }

    private File getUserProfileDir()
    {
        if (m_userProfileDir == null)
        {
            // The user context directory comes from WebtopProperties and is read only once per
            // instance.
            m_userProfileDir = new File(WebtopProperties.getInstance().getUserContextDirectory());
        }
        return m_userProfileDir;
    }

    private void handleSingleArchive(File a_homepageArchivePath, HomepageProfile a_profile,
                                     String a_includeFilename)
            throws HomepageException
    {
        // Each known user has a subdirectory named after the user in the user context directory;
        // without it the user is rejected with code -110.
        File userDir = new File(getUserProfileDir(), a_profile.getUser());
        if (!userDir.exists())
        {
            throw new HomepageException("User \"" + a_profile.getUser() + "\" unknown on this WebTop server", -110);
        }
        File includeDir = getIncludeDir(userDir, a_profile.getName());
        prepareIncludeFile(a_homepageArchivePath, new File(includeDir, a_includeFilename));
    }

    /**
     * A profile counts as existing only if "<profile>.wuc" is present in the user directory; for
     * profile "main" that is main.wuc, and its include directory is main_winc, created on demand
     * with mkdir since its parent already exists.
     */
    private File getIncludeDir(File a_userDir, String a_profileName)
            throws HomepageException
    {
        // Does a udc object with the desired profile name exist?
        if (!new File(a_userDir, a_profileName + EXT_WUC).exists())
        {
            throw new HomepageException("Profile \"" + a_profileName + "\" unknown on this WebTop server", -110);
        }
        // Does desired profile include dir exist?
        File wincDir = new File(a_userDir, a_profileName + EXT_WUC_INCLUDE);
        if (!wincDir.exists())
        {
            wincDir.mkdir();
        }
        return wincDir;
    }

    private void prepareIncludeFile(File a_sourceFile, File a_includeFile)
            throws HomepageException
    {
        try
        {
            // Copies the archive in chunks of BUF_SIZE bytes; FileOutputStream replaces an
            // existing include file of the same name.
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(a_sourceFile), BUF_SIZE);
            byte[] buffer = new byte[BUF_SIZE];
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(a_includeFile));
            int count = 0;
            // read returns -1 at end of file, and the last chunk may be shorter than the buffer,
            // so only count bytes are written each time.
            while ((count = bis.read(buffer, 0, BUF_SIZE)) != -1)
            {
                bos.write(buffer, 0, count);
                bos.flush();
            }
            bos.close();
            bis.close();
        }
        catch (IOException e)
        {
            throw new HomepageException("Failed to prepare include file", e, -104);
        }
    }

    private void handleProperties(File a_propertyFile, boolean a_override)
            throws HomepageException
    {
        // Get the directory where the resource file for derived language goes
        File webappDirFile = new File(WebtopUtils.getFullHTMLDirectory());
        // Merged language files live at a fixed path under the HTML directory shared by all
        // homepages; missing parent directories are created too.
        File homepageLanguageDirFile = new File(webappDirFile, "applets/com/calravio/homepages/client/language");  //$NON-NLS-1$
        if (!homepageLanguageDirFile.exists())
        {
            homepageLanguageDirFile.mkdirs();
        }
        // The name is split on '_' and '.', so "sales_de.properties" gives ["sales", "de",
        // "properties"]: homepage id "sales" and language part "de".
        String[] nameParts = a_propertyFile.getName().split("[_.]"); //$NON-NLS-1$
        String homepageId = nameParts[0];
        // When the converter returns null, the raw language part is used in the output file name
        // below.
        String language = LanguageToLCConverter.getLanguageIgnoringDefault(nameParts[1]);
        // Exactly three parts are required; "sales_de_DE.properties" yields four and is rejected
        // with code -106.
        if (nameParts.length != 3)
        {
            throw new HomepageException("Invalid format of filename of language resource file: " + a_propertyFile.getName(), -106);
        }
        File outputLanguageFile = new File(homepageLanguageDirFile, HOMEPAGES_RESOURCEFILE_PREFIX + (language != null ? language : nameParts[1]) + WEBTOP_RESOURCEFILE_EXTENSION);
        UTF8Properties outputLanguageProperties = new UTF8Properties();
        // The existing language file is loaded first so entries of other homepages survive the
        // rewrite.
        if (outputLanguageFile.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(outputLanguageFile);
                outputLanguageProperties.load(fis);
                fis.close();
            }
            catch (IOException e)
            {
                throw new HomepageException("Failed to load properties file", e, -104);
            }
        }
        // Starts as an immutable empty list and is replaced by an ArrayList at the first match;
        // keys are removed after the loop rather than while iterating keySet.
        List<String> propertiesToRemove = Collections.emptyList();
        for (String key: outputLanguageProperties.keySet())
        {
            // A key belongs to the homepage named by the text before its first '.', so
            // "sales.title" belongs to "sales"; the prefix must equal the id exactly.
            String outputHomepageId = key.substring(0, key.indexOf('.'));
            if (outputHomepageId.equals(homepageId))
            {
                if (a_override)
                {
                    if (propertiesToRemove.isEmpty())
                    {
                        propertiesToRemove = new ArrayList<String>();
                    }
                    propertiesToRemove.add(key);
                } else
                {
                    // Without override, any existing entry for this homepage aborts with code -21
                    // before the file is changed.
                    throw new HomepageException(-21);
                }
            }
        }
        for (String key : propertiesToRemove)
        {
            outputLanguageProperties.remove(key);
        }
        UTF8Properties languageProperties = new UTF8Properties();
        try
        {
            FileInputStream fis = new FileInputStream(a_propertyFile);
            languageProperties.load(fis);
            fis.close();
        }
        catch (IOException e)
        {
            throw new HomepageException("Failed to load properties file", e, -104);
        }
        // New entries go onto the cleaned set, so keys of this homepage that are absent from the
        // new file disappear from the output.
        for (Map.Entry<String, String> entry : languageProperties.entrySet())
        {
            String key = entry.getKey();
            outputLanguageProperties.setProperty(key, entry.getValue());
        }
        try
        {
            FileOutputStream fos = new FileOutputStream(outputLanguageFile);
            // The whole merged set is written back over the file; the incoming properties file is
            // deleted only after a successful store.
            outputLanguageProperties.store(fos, null);
            fos.close();
            // Clean up: Remove properties file
            if (!a_propertyFile.delete()) LOG.info("Failed to delete " + a_propertyFile.getPath()); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            throw new HomepageException("Failed to store properties file", e, -104);
        }
    }

    public static void main(String[] a_args)
    {
        // The console streams are kept so they can be restored after output has been redirected to
        // a log file.
        PrintStream consoleOut = System.out;
        PrintStream consoleErr = System.err;
        HomepageCLIHelper helper = new HomepageCLIHelper();
    	AutoHelpParser parser = new AutoHelpParser();

        CmdLineParser.Option optionEnvironment = parser.addHelp(parser.addStringOption('e', "environment"), "Environment to connect with to access homepage archive (required)");
        CmdLineParser.Option optionPacc        = parser.addHelp(parser.addStringOption('c', "packcomb"), "Package combination for environment to connect with to access homepage archive (required)");
        CmdLineParser.Option optionUser        = parser.addHelp(parser.addStringOption('u', "user"), "User name to login with into the specified environment (required)");
        CmdLineParser.Option optionPassword    = parser.addHelp(parser.addStringOption('p', "password"), "Password to login with into the specified environment (required)");
        CmdLineParser.Option optionFile        = parser.addHelp(parser.addStringOption('f', "file"), "Comma separated file containing information about homepages that need to be imported/exported (required)");
        CmdLineParser.Option optionTempDir     = parser.addHelp(parser.addStringOption('t', "tempdir"),  "Directory to store temporary data (optional - defaults to system temporary directory)");
        CmdLineParser.Option optionLogDir      = parser.addHelp(parser.addStringOption('l',"logfile"), "File where the log report is written to (optional - output defaults to console)");
        CmdLineParser.Option optionInfo        = parser.addHelp(parser.addBooleanOption('i', "info"), "Displays available environments (optional)");
        CmdLineParser.Option optionDebug       = parser.addHelp(parser.addBooleanOption('d', "diag"), "Diagnostics (optional)");

        // if help exit with code 0.
		try
		{
			// Exits with 0 when help was requested; otherwise an absent diag flag counts as false.
			if(parser.parseWithHelpCheck(a_args)) System.exit(0);
            Object mode = parser.getOptionValue(optionDebug);
            helper.setInDiagMode(null == mode ? false : (Boolean)mode);
		}
		catch(CmdLineParser.IllegalOptionValueException e)
		{
            helper.getRequiredOptionValue(parser, e.getOption());
		}
		catch (CmdLineParser.UnknownOptionException e)
		{
            helper.handleUnknownOption(e.getOptionName());
		}

		//  get and parse options
        if(Boolean.TRUE.equals(parser.getOptionValue(optionInfo)))
        {
            // Info mode lists the environments and exits with 0, even if listing failed, without
            // reading the other options.
            try
            {
                helper.displayEnvironments();
            }
            catch(HomepageException e)
            {
                helper.handleException(e);
            }
            System.exit(0);
        }
        String environment         = helper.getRequiredOptionValue(parser, optionEnvironment);
        String pacc                = helper.getRequiredOptionValue(parser, optionPacc);
        String user                = helper.getRequiredOptionValue(parser, optionUser);
        String password            = helper.getRequiredOptionValue(parser, optionPassword);
        String homepagesFilename   = helper.getRequiredOptionValue(parser, optionFile);
        // The temp directory defaults to the java.io.tmpdir system property.
        String tempDir             = (String) parser.getOptionValue(optionTempDir, System.getProperty("java.io.tmpdir"));
        String logFileName         = (String) parser.getOptionValue(optionLogDir);

        HomepageImport importer    = null;
        try
        {
            if(StringUtil.notEmpty(logFileName))
            {
                // yes, we print these messages via System.out, but these will
                // make it to the command-line no matter what we do (the file doesn't
                // exist, yet).
                System.out.println();
                // Printed before redirection so this notice still reaches the console.
                System.out.println("Homepage Import --- Progress information will be written to " + logFileName);
                System.out.println();

                PrintStream logFileStream = helper.getLogFileStream(logFileName);
                System.setOut(logFileStream);
                System.setErr(logFileStream);
            }
            printImportBanner();
            // Echoes the run settings; the password is not printed.
            System.out.println("Environment:        " + environment);
            System.out.println("Packet Combination: " + pacc);
            System.out.println("User:               " + user);
            System.out.println("Input File:         " + homepagesFilename);
            System.out.println("Temp Directory:     " + tempDir);
            System.out.println();
            String[][]       homepageLines = helper.readCSVFile(new File(homepagesFilename));
            // check if all entries are complete -- if not then exit with code 1
            if(!helper.isValid(homepageLines))
            {
                // One malformed line aborts the whole run with code -112 before any connection is
                // opened.
                throw new HomepageException("Format of input file incorrect. Each line must have 5 comma-separated values", -112);
            }
            if(null != homepageLines && homepageLines.length > 0)
            {
                // The environment connection is opened only when there is at least one line; an
                // empty file finishes without connecting.
                importer = new HomepageImport(environment, pacc, user, password, tempDir);
                helper.printProgress(new String[] { "User", "Profile", "Homepage", "Package", "Module" });
                helper.printProgressSeparator();
                for(int i = 0; i < homepageLines.length; i++)
                {
                    String[] params = homepageLines[i];

                    try
                    {
                        // CSV columns are, in order, user, profile, homepage, package and module,
                        // each trimmed.
                        importer.importHomepage(params[0].trim(), params[1].trim(), params[2].trim(), params[3].trim(), params[4].trim());
                        helper.printProgress(params);
                    }
                    catch(HomepageException e)
                    {
                        // A failure on one line is reported with its values and the loop moves on
                        // to the next line.
                        helper.handleException(e, params);
                    }
                }
            }
        }
        catch(BaanConnectionException e)
        {
            // Fatal errors close the storage if the importer was created, report the error and
            // exit with 1.
            if (importer != null) importer.closeStorage();
            helper.handleException(e);
            System.exit(1);
        }
        catch(IOException e)
        {
            if (importer != null) importer.closeStorage();
            helper.handleException(e);
            System.exit(1);
        }
        catch(HomepageException e)
        {
            if (importer != null) importer.closeStorage();
            helper.handleException(e);
            System.exit(1);
        }
        // restore
        System.setOut(consoleOut);
        System.setErr(consoleErr);
        if(StringUtil.notEmpty(logFileName))
        {
            // Streams are restored by now, so this reaches the console and points the user to the
            // log file.
            if(helper.isSomeErrorExists()) System.err.println("Some error exists. Please check logfile " + logFileName);
        }
        // Exits with 0 even when some lines failed; those failures are only reported.
        System.exit(0);
    }

    private static void printImportBanner()
    {
        System.out.println();
        System.out.println("Homepage Import");
        System.out.println("---------------");
        System.out.println();
    }
}
