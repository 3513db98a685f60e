/*
 * Supports a command-line homepage import/export tool: it holds the short and long option names
 * with their help texts, reads the input CSV into rows of fields, prints a fixed-width progress
 * table and reports errors. Progress rows are built by chop followed by fill, so each column comes
 * out at exactly its width. The error-reporting methods set a shared flag that callers read
 * through isSomeErrorExists, and the diag mode flag decides whether stack traces are printed.
 * getRequiredOptionValue and handleUnknownOption end the JVM with status 1.
 */
package com.calravio.erp.server.homepage;

import com.calravio.erp.server.fd.pipeline.cache.AutoHelpParser;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import jargs.gnu.CmdLineParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * <code>HomepageCLIHelper</code>is a helper class that handles functionalities like processing input CSV file,
 * filling/chopping the output strings etc for <code>HomepageCLI</code>.
 *
 * <p/>
 * Description:  Commands line utility for import/export of homepage archives
 * <p/>
 *
 */
public class HomepageCLIHelper
{
    /*
        CLI options: short/long
    */
    static final char SO_ENVIRONMENT = 'e';

    static final String LO_ENVIRONMENT = "environment";

    static final String HELP_ENVIRONMENT =
      "Environment to connect with to access homepage archive (required)";

    static final char SO_PACKCOMB = 'c';

    static final String LO_PACKCOMB = "packcomb";

    static final String HELP_PACKCOMB =
      "Package combination for environment to connect with to access homepage archive (required)";

    static final char SO_USER = 'u';

    static final String LO_USER = "user";

    static final String HELP_USER =
      "User name to login with into the specified environment (required)";

    static final char SO_PASSWORD = 'p';

    static final String LO_PASSWORD = "password";

    static final String HELP_PASSWORD =
      "Password to login with into the specified environment (required)";

    static final char SO_LISTFILE = 'f';

    static final String LO_LISTFILE = "file";

    static final String HELP_LISTFILE =
      "Comma separated file containing information about homepages that need to be imported/exported (required)";

    static final char SO_TEMPDIR = 't';

    static final String LO_TEMPDIR = "tempdir";

    static final String HELP_TEMPDIR =
      "Directory to store temporary data (optional - defaults to system temporary directory)";

    static final char SO_LOGFILE = 'l';

    static final String LO_LOGFILE = "logfile";

    static final String HELP_LOGFILE =
      "File where the log report is written to (optional - output defaults to console)";

    static final char SO_INFO = 'i';

    static final String LO_INFO = "info";

    static final String HELP_INFO = "Displays available environments (optional)";

    static final char SO_DIAG = 'd';

    static final String LO_DIAG = "diag";

    static final String HELP_DIAG = "Diagnostics (optional)";

    /*
       Progress table constants
    */
    static final int LENGTH_USER = 10;

    /**
     * Column widths of the progress table; together they are 10 + 20 + 40 + 9 + 8 = 87 characters.
     */
    static final int LENGTH_PROFILE = 20;

    static final int LENGTH_HOMEPAGE = 40;

    static final int LENGTH_PACKAGE = 9;

    static final int LENGTH_MODULE = 8;

    /**
     * Prefix for error lines; in diag mode it is also the whole extra text of a failed progress
     * row.
     */
    private static String ERROR = "ERROR - ";

    /** DiagMode. If true, StackTraces are printed */
    private boolean m_diagMode = false;

    /** If true the some errors happened during processing */
    private boolean m_someErrorExists;


    /**
     * Constructor for HomepageCLIHelper.
     */
    HomepageCLIHelper()
    {
        super();
    }


    /**
     * Is we in diag mode
     */
    final boolean inDiagMode()
    {
        return m_diagMode;
    }


    /**
     * Set the diag mode
     */
    final void setInDiagMode(boolean a_diagMode)
    {
        m_diagMode = a_diagMode;
    }


    final void printProgress(String[] a_params)
    {
        // Passes a null message, so nothing is printed after the module column.
        printProgress(a_params, null);
    }


    /**
     * Prints one progress table row: user, profile, homepage, package and module columns.
     */
    final void printProgress(String[] a_params, String a_additionalMessage)
    {
        // Each value is cut to its width and then padded: a 12-character user "abcdefghijkl"
        // prints as "abcdefghij", and a 3-character one gets 7 trailing spaces. The array needs at
        // least five entries; a null entry passes through chop and fill unchanged and prints as
        // "null".
        System.out.print(fill(chop(a_params[0], LENGTH_USER), LENGTH_USER));
        System.out.print(fill(chop(a_params[1], LENGTH_PROFILE),
          LENGTH_PROFILE));
        System.out.print(fill(chop(a_params[2], LENGTH_HOMEPAGE),
          LENGTH_HOMEPAGE));
        System.out.print(fill(chop(a_params[3], LENGTH_PACKAGE),
          LENGTH_PACKAGE));
        System.out.print(fill(chop(a_params[4], LENGTH_MODULE),
          LENGTH_MODULE));

        if (StringUtil.notEmpty(a_additionalMessage))
        {
            System.out.print(a_additionalMessage);
        }

        System.out.println();
    }


    final void printProgressSeparator()
    {
        // Prints 87 dashes, which covers the five columns but not any additional message.
        printLineOfChars('-', LENGTH_USER + LENGTH_PROFILE + LENGTH_HOMEPAGE + LENGTH_PACKAGE
          + LENGTH_MODULE);
    }


    final void printLineOfChars(char a_char, int a_length)
    {
        char[] chars = new char[a_length];
        Arrays.fill(chars, a_char);
        // println(char[]) prints the characters themselves, not the array's identity.
        System.out.println(chars);
    }


    /**
     * Each row must have exactly five fields to match the five progress columns; an empty array
     * counts as valid. Because split drops trailing empty fields, a line "a,b,c,d," yields four
     * fields and fails here.
     */
    final boolean isValid(String[][] a_homepageLines)
    {
        for (int i = 0; i < a_homepageLines.length; i++)
        {
            String[] strings = a_homepageLines[i];

            if (strings.length != 5)
            {
                return false;
            }
        }

        return true;
    }


    final void handleException(Exception e, String[] a_params)
    {
        // The flag is set before printing, so callers see the failure even if processing goes on
        // with the next row.
        m_someErrorExists = true;

        if (inDiagMode())
        {
            // In diag mode the row shows only the error prefix, and the stack trace goes to
            // standard error.
            printProgress(a_params, ERROR);
            e.printStackTrace();
        }
        else
        {
            String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
            // getMessage may return null, so the exception itself is described then; newlines are
            // flattened to keep one table row per line.
            printProgress(a_params, message.replace('\n', ' '));
        }
    }


    final void handleException(Exception e)
    {
        m_someErrorExists = true;

        if (inDiagMode())
        {
            // The prefix and the stack trace both go to standard error.
            System.err.println(ERROR);
            e.printStackTrace();
        }
        else
        {
            String message = (e.getMessage() != null) ? e.getMessage() : e.toString();
            System.err.println(message.replace('\n', ' '));
        }
    }


    final String[][] readCSVFile(File a_csvFile) throws IOException
    {
        // A missing file gives an empty array rather than an exception.
        if (a_csvFile.exists())
        {
            List<String[]> result = new ArrayList<String[]>();
            BufferedReader reader = new BufferedReader(new FileReader(a_csvFile));
            String line = null;

            do
            {
                line = reader.readLine();

                if (line != null)
                {
                    // Trimming first means indented comments such as "  # x" still start at index
                    // 0 and are skipped.
                    line = line.trim();

                    // Remove trailing comments if any
                    int commentIndex = line.indexOf('#');
                    // Example: "a,b # note" has '#' at index 4 and becomes "a,b ", which is not
                    // trimmed again, so the last field is "b ".
                    if ((commentIndex > 0)) // don't use >= because #at the begin of line should overlap this line

                    {
                        line = line.substring(0, commentIndex);
                    }

                    // Comment lines can be skipped
                    if ((commentIndex != 0) && (line.length() > 0))
                    {
                        // Blank lines are skipped;
                        // split drops trailing empty fields, so "a,b,,," gives two fields.
                        String[] parts = line.split(",");
                        // Fields are not trimmed, so "a, b" gives the second field " b".
                        result.add(parts);
                    }
                }
            } while (line != null);

            return result.toArray(new String[result.size()][]);
        }

        return new String[0][];
    }


    final void displayEnvironments() throws HomepageException
    {
        // A null instance means the properties file could not be found and is reported as a
        // configuration error.
        WebtopProperties webtopProperties = WebtopProperties.getInstance();
        if (webtopProperties != null)
        {
            Collection<String> baanEnvironments = webtopProperties
              .getBaanEnvironments();

            // The longest name sets the column width: with "dev" and "prod" the maximum is 4, so
            // each name is padded to 8 characters before its host.
            int maxLength = 0;
            for (String envi : baanEnvironments)
            {
                maxLength = Math.max(maxLength, envi.length());
            }

            System.out.println();
            System.out.println(getFiller(4) + "Available environments");
            System.out.println(getFiller(4) + "---------------------------------------------");

            for (String envi : baanEnvironments)
            {
                // The host is read per environment from its "HOST" parameter.
                String host = webtopProperties.getBaanEnvironmentParam(envi,
                  "HOST");
                System.out.println(getFiller(4) + fill(envi, maxLength + 4)
                  + "(" + host + ")");
            }
        }
        else
        {
            m_someErrorExists = true;
            throw new HomepageException("Could; not locate WebtopProperties.xml file that contains information about "
              + "the available environments", HomepageException.ERROR_CONFIG);
        }
    }


    final String getRequiredOptionValue(AutoHelpParser a_parser, CmdLineParser.Option a_option)
    {
        // The cast assumes the option was registered to give a string value.
        String value = (String)a_parser.getOptionValue(a_option);

        // The empty check also covers an option that was not given at all.
        if (StringUtil.isEmpty(value))
        {
            m_someErrorExists = true;
            System.err.println();
            System.err.println(ERROR + "Required option is missing or has incorrect value: -"
              + a_option.shortForm() + "/--" + a_option.longForm());
            // Exit status 1 stops the JVM, so the return below runs only when a value is present.
            System.exit(1);
        }

        return value;
    }


    final void handleUnknownOption(String a_optionName)
    {
        m_someErrorExists = true;
        System.err.println();
        System.err.println(ERROR + "Unknown option: " + a_optionName);
        // Stops the JVM with status 1 right after reporting the option.
        System.exit(1);
    }


    final String fill(String a_string, int a_size)
    {
        // Strings already at or above the size, and null, come back unchanged; fill never
        // truncates, which is why progress rows call chop first.
        if ((a_string != null) && (a_string.length() < a_size))
        {
            return a_string + getFiller(a_size - a_string.length());
        }

        return a_string;
    }


    final String getFiller(int a_size)
    {
        // A size of zero gives an empty string; a negative size throws NegativeArraySizeException.
        char[] filler = new char[a_size];
        Arrays.fill(filler, ' ');
        return new String(filler);
    }


    final String chop(String a_string, int a_maxLength)
    {
        // Keeps the first a_maxLength characters; shorter strings and null are returned as they
        // are.
        if ((a_string != null) && (a_string.length() > a_maxLength))
        {
            return a_string.substring(0, a_maxLength);
        }

        return a_string;
    }


    final PrintStream getLogFileStream(String logFileName) throws HomepageException, FileNotFoundException
    {
        File logFile = new File(logFileName);

        // The directory check comes before any parent directories are created.
        if (logFile.isDirectory())
        {
            m_someErrorExists = true;
            throw new HomepageException("Logfile paramter must not point to a directory", HomepageException.ERROR_IO);
        }

        // A bare file name has no parent directory to create
        File parentDir = logFile.getParentFile();
        // A false result from mkdirs is treated as failure.
        if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs())
        {
            m_someErrorExists = true;
            throw new HomepageException("Failed to create directory structure for logfile", HomepageException.ERROR_IO);
        }

        // Autoflush is on, so each println reaches the file at once; FileOutputStream overwrites
        // an existing file.
        PrintStream logFileStream = new PrintStream(new FileOutputStream(logFile), true);
        return logFileStream;
    }


    final boolean isSomeErrorExists()
    {
        return m_someErrorExists;
    }


    final void setSomeErrorExists(boolean a_someErrorExists)
    {
        // Lets the caller reset the error flag, for example before a new batch of rows.
        this.m_someErrorExists = a_someErrorExists;
    }
}
