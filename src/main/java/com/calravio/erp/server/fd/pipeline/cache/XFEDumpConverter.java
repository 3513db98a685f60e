package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.Log4jProperties;
import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class converts the XFE dump files to the cache.
 */
public class XFEDumpConverter {
  /** Prefix to use during printing. */

  private static final String PREFIX = "     ";

  /** Conversion status converted. */
  final int CONVERTED = 0;
  /** Conversion status skipped. */
  final int SKIPPED = 1;
  /** Conversion status error. */
  final int FAILED = 2;

  /** Number of handled sessions between progress reports. */
  private static final int REPORT_STEPSIZE = 10;

  /** Logging. */
  private static final Logger LOG =
    Logger.getLogger(XFEDumpConverter.class);

  /** The generator for the HTML log file. */
  private ReportGenerator m_reportGenerator;

  /** The report thread. */
  private Thread m_reporterThread;

  /** True if conversion run has errors, false otherwise. */
  private boolean m_hasErrors;

  /** Object holding all the conversion information. */
  private ConversionInfo m_conversionInfo;

  /** The pipeline for the conversion. */
  private ERPCacheInitializationSessionPipeLine m_pipeline;

  /** The tee printer. */
  private final TeePrinter m_teePrinter;

  /**
   * Constructor for XFEDumpConverter.
   * @param a_conversionInfo Information necessary for the conversion.
   * @param a_traceStream The trace stream to print all messages to.
   */
  public XFEDumpConverter(ConversionInfo a_conversionInfo, TeePrinter a_traceStream) {
    // Logging is set up before the directories are created, so failures in initializeConversion
    // can already be logged.
    Log4jProperties.initialize();
    m_conversionInfo = a_conversionInfo;
    m_teePrinter = a_traceStream;

    try {
      initializeConversion();
    }
    catch (IOException e) {
      // A failure to create the log or temp directory turns the checked IOException into an
      // ExecutionException, so construction fails instead of continuing without directories.
      throw ExecutionException.createGeneratorException("Failed to initialize " + getClass().getName(),
          e, false);
    }

    m_pipeline = new ERPCacheInitializationSessionPipeLine(m_conversionInfo.getTempDir(),
        m_conversionInfo.getCacheDir(),
        m_conversionInfo.getFrameworkClassPath(),
        m_conversionInfo.getHostname().toLowerCase(),
        m_conversionInfo.getBse().toLowerCase(),
        m_conversionInfo.getLanguage(),
        m_conversionInfo.getPackComb());
  }

  /**
   * Main conversion method to convert specified XFE dump files.
   * @param a_xfeFileArray The XFE dump files to execute the conversion for.
   */
  public void convert(File[] a_xfeFileArray) {
    if (a_xfeFileArray == null || a_xfeFileArray.length == 0) {
      TracePrinter.println(m_teePrinter,
                           "No XFE dump files found for environment " +
                           m_conversionInfo.getEnvironment() + " in " + XFECacheInfo.getXFEWorkingDir(m_conversionInfo).getPath());
      return;
    }

    int total             = a_xfeFileArray.length;
    int totalConverted    = 0;
    int totalSkipped      = 0;
    int totalFailed       = 0;
    int totalNWEErrors    = 0;
    Map<String, int[]> resultMap = new HashMap<String, int[]>();
    File logFile          = null;

    // A failed log file does not stop the conversion; the reporter stays null and the add methods
    // below skip reporting.
    try {
      logFile = getNewLogfile();
      createReporter(logFile);
    }
    catch (IOException e) {
      TracePrinter.println(m_teePrinter, "Failed to create logfile");
    }

    TracePrinter.println(m_teePrinter);
    TracePrinter.println(m_teePrinter, "Starting conversion...");

    for (int i = 0; i < total; i++) {
      File xfeFile    = a_xfeFileArray[i];
      // Each file name is assumed to contain a dot and to leave at least two characters before it,
      // otherwise substring throws; XFEFILTER guarantees the dot, not the length.
      String sessionId  = xfeFile.getName().substring(0, xfeFile.getName().lastIndexOf('.'));
      // The first two characters of the session id group the statistics, for example "tc" for
      // "tcmcs0101m000.xml".
      String packageCode = sessionId.substring(0, 2);

      if (!resultMap.containsKey(packageCode)) {
        resultMap.put(packageCode, new int[] {0, 0, 0});
      }

      ConversionStatus status = m_pipeline.convert(a_xfeFileArray[i]);
      TracePrinter.println(m_teePrinter, status.getStatusMessage());

      if (status.isConverted()) {
        int[] results = resultMap.get(packageCode);

        // The int array holds counts indexed by CONVERTED, SKIPPED and FAILED, so those constants
        // must stay 0, 1 and 2.
        results[CONVERTED]++;
        totalConverted++;
        addSucces(sessionId);
      }
      else if (status.isSkipped()) {
        int[] results = resultMap.get(packageCode);

        results[SKIPPED]++;
        totalSkipped++;
        addSkipped(sessionId);
      }
      else if (status.isNotEnabled()) {
        int[] results = resultMap.get(packageCode);

        results[SKIPPED]++;
        totalSkipped++;
        addSkipped(sessionId);
      }
      else {
        addError(sessionId, status.getException());
        int[] results = resultMap.get(packageCode);
        totalFailed++;
        results[FAILED]++;
      }

      // True for i = 9, 19, 29, ..., so progress is printed after every tenth file, showing 10,
      // 20, 30 as handled.
      if (i != 0 && i % REPORT_STEPSIZE == REPORT_STEPSIZE - 1) {
        printProgress(total, totalConverted, totalSkipped, totalFailed, i + 1);
      }
    }

    // Always true once the loop ran at least once, since every file lands in exactly one of the
    // three counters.
    if (totalConverted + totalSkipped + totalFailed > 0) {
      // totalNWEErrors is never incremented here, so skipped counts show only totalSkipped.
      printProgress(total, totalConverted, totalSkipped + totalNWEErrors, totalFailed, total);

      LOG.info("Total handled: " + total  + "  (Converted: " + totalConverted + ", Skipped: " +
          (totalSkipped + totalNWEErrors) + ", Errors: " + totalFailed + ")");
    }

    runReport();

    printStatistics(resultMap);

    if (m_hasErrors) {
      TracePrinter.println(m_teePrinter, "The conversion of some session(s) failed");
      TracePrinter.println(m_teePrinter);

      if (logFile != null) {
        TracePrinter.println(m_teePrinter, "See file \"" + logFile.getPath() + "\" for details.");
      }
      else {
        TracePrinter.println(m_teePrinter, "Could not write details to a log file. Creation failed.");
      }
    }

    TracePrinter.println(m_teePrinter);
  }

  /**
   * Prints the current conversion progress.
   * @param a_total The total sessions to convert.
   * @param a_converted The amount of sessions that are converted.
   * @param a_skipped The amount of skipped sessions.
   * @param a_errors The amount of session with errors.
   * @param a_currentCounter The current progress.
   */
  private void printProgress(int a_total, int a_converted, int a_skipped, int a_errors, int a_currentCounter) {
    TracePrinter.println(m_teePrinter, "Handled: " + a_currentCounter  + " of "
      + a_total + " (Converted: " + a_converted + ", Skipped: "
      + a_skipped + ", Errors: " + a_errors + ")");
    TracePrinter.println(m_teePrinter);
  }

  /**
   * Returns whether errors occurred duing the conversion or not.
   * @return True if an error occurred during the conversion, false otherwise.
   */
  public boolean hasErrors() {
    return m_hasErrors;
  }

  /**
   * Creates the report generator.
   * @param a_logFile The log file to write the logging to.
   */
  private void createReporter(File a_logFile) {
    if (a_logFile != null) {
      m_reportGenerator = new ReportGenerator(a_logFile);
      m_reportGenerator.setPackageCombination(m_conversionInfo.getPackComb());
      m_reporterThread = new Thread(m_reportGenerator);
      // The report is registered as a shutdown hook so a partial report is still written if the
      // JVM exits during conversion.
      Runtime.getRuntime().addShutdownHook(m_reporterThread);
    }
  }

  /**
   * Writes the error report.
   */
  private void runReport() {
    if (m_reportGenerator != null) {
      // The hook is removed before the report is run directly, so the report is not generated a
      // second time at JVM exit.
      Runtime.getRuntime().removeShutdownHook(m_reporterThread);
      m_reportGenerator.run();
    }
  }

  /**
   * Adds an error to the report generator.
   * @param a_fileName The name of the XFE file.
   * @param a_ex The exception to log to the error file.
   */
  private void addError(String a_fileName, Throwable a_ex) {
    m_hasErrors = true;

    if (m_reportGenerator != null) {
      // The cast assumes every failed status carries an ExecutionException; any other Throwable
      // type causes a ClassCastException here.
      m_reportGenerator.addError(getSessionId(a_fileName), (ExecutionException) a_ex);
    }
  }

  /**
   * Adds a skip to the report generator.
   * @param a_fileName The name of the XFE file.
   */
  private void addSkipped(String a_fileName) {
    if (m_reportGenerator != null) {
      m_reportGenerator.addSkipped(getSessionId(a_fileName));
    }
  }

  /**
   * Adds a success to the report generator.
   * @param a_fileName The name of the XFE file.
   */
  private void addSucces(String a_fileName) {
    if (m_reportGenerator != null) {
      m_reportGenerator.addSucces(getSessionId(a_fileName));
    }
  }

  /**
   * Initializes the log and intermediate directory to write the log files to.
   * @throws IOException when the directory creation fails.
   */
  private void initializeConversion() throws IOException {
    initLogDirectory();
    initIntermediateDirectory();
  }

  /**
   * Gets a new logfile for the conversion.
   * @return The file to write the conversion logging to.
   * @throws IOException When the file creation fails.
   */
  private File getNewLogfile() throws IOException {
    if (m_conversionInfo.getLogDir() == null) {
      return null;
    }

    File logDir = new File(m_conversionInfo.getLogDir());

    if (!logDir.exists()) {
      logDir.mkdirs();
    }

    Properties sidProps = new Properties();
    // The sid file keeps a per-build, per-package-combination counter so each run gets a new log
    // file name.
    File sidFile = new File(logDir, VersionInfo.getBuildNumber() + "_" + m_conversionInfo.getPackComb() + ".sid");

    if (sidFile.exists()) {
      sidProps.load(new FileInputStream(sidFile));
    }

    // A missing file or property starts at -1, so the first run gets 0; for example a stored 4
    // yields log file "...[5].htm".
    int logSid = Integer.valueOf(sidProps.getProperty("logSid", "-1")).intValue() + 1;
    sidProps.setProperty("logSid", String.valueOf(logSid));
    // The counter is saved before the log file is written, so a failed run still uses up its
    // number.
    sidProps.store(new FileOutputStream(sidFile), "");

    String logFileName = VersionInfo.getBuildNumber() + "_" + m_conversionInfo.getPackComb() + "[" + logSid + "].htm";
    File logFile = new File(logDir, logFileName);

    return logFile;
  }

  /**
   * Initializes the directory to store the converted output.
   * @throws IOException when the directory creation fails.
   */
  private void initLogDirectory() throws IOException {
    if (m_conversionInfo.getLogDir() != null) {
      File logDir = new File(m_conversionInfo.getLogDir());

      if (!logDir.exists()) {
        if (!logDir.mkdirs()) {
          throw new IOException("Unable to create directory " + logDir.getAbsolutePath());
        }
      }

      if (!logDir.isDirectory()) {
        throw new IOException(m_conversionInfo.getLogDir() + " is not a directory!");
      }
    }
  }

  /**
   * Initializes the directory to store the temporary output.
   * @throws IOException when the directory creation fails.
   */
  private void initIntermediateDirectory() throws IOException {
    if (m_conversionInfo.getTempDir() != null) {
      File intermediateDir = new File(m_conversionInfo.getTempDir());

      if (!intermediateDir.exists()) {
        if (!intermediateDir.mkdirs()) {
          throw new IOException("Unable to create directory " + intermediateDir.getAbsolutePath());
        }
      }

      if (!intermediateDir.isDirectory()) {
        throw new IOException(m_conversionInfo.getTempDir() + " is not a directory!");
      }
    }
  }

  /**
   * Gets the session ID for the given filename.
   * @param a_fileName The filename to return the session ID for.
   * @return The session ID for the given filename.
   */
  private String getSessionId(String a_fileName) {
    // Strips from the last ".xml" on, so "abc.xml" becomes "abc"; names without the extension are
    // returned unchanged.
    int lastIndex = a_fileName.lastIndexOf(XFECacheInfo.XFE_EXTENSION);

    if (lastIndex == -1) {
      return a_fileName;
    }

    return a_fileName.substring(0, lastIndex);
  }


  /**
   * Prints the finishing statistics of the XFE dump to cache conversion.
   * @param a_resultMap The map with the conversion results.
   */
  private void printStatistics(Map<String, int[]> a_resultMap) {
    // Statistics go straight to the tee printer, so with no printer nothing is printed.
    if (m_teePrinter == null || a_resultMap == null) {
      return;
    }

    int[] totals = new int[] {0, 0, 0};

    m_teePrinter.println();
    m_teePrinter.println("Package\tConverted\tSkipped\t Errors");

    // HashMap order is unspecified, so package lines can appear in any order between runs.
    for (Map.Entry<String, int[]> entry : a_resultMap.entrySet()) {
      String packageCode = entry.getKey();
      int[] packageTotals = entry.getValue();

      totals[CONVERTED] += packageTotals[CONVERTED];
      totals[SKIPPED]   += packageTotals[SKIPPED];
      totals[FAILED]    += packageTotals[FAILED];

      m_teePrinter.println(PREFIX + packageCode + "\t" + PREFIX + packageTotals[CONVERTED] + "\t" + PREFIX +
          packageTotals[SKIPPED] + "\t" + PREFIX + packageTotals[FAILED]);
    }

    m_teePrinter.println("     All\t     " + totals[CONVERTED]  + "\t" + PREFIX + totals[SKIPPED] +
        "\t" + PREFIX + totals[FAILED]);
    m_teePrinter.println();
  }

  //integration test method
  public static void main(String[] args) {
    ConversionInfo conversionInfo = new ConversionInfo("*test*");
    conversionInfo.setXfeRootDir("c:\\temp\\temp");
    conversionInfo.setCacheDir("c:\\temp\\temp\\cache");
    conversionInfo.setFrameworkClassPath("V:\\bfe_ngui\\framework\\java_server\\webapp");
    conversionInfo.setTempDir("c:\\temp\\temp");
    conversionInfo.setHostname("testhost.example");
    conversionInfo.setBse("/gemini/bse");
  }
}
