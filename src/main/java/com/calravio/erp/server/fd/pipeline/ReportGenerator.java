package com.calravio.erp.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.PrintWriterTarget;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Collects per-package success and failure counts during a run and, when run, prints console
 * statistics and writes an HTML report. Packages are keyed by the first two characters of the
 * session id and sorted by the TreeMap.
 */
public class ReportGenerator implements Runnable{

  /**
   * Map containing all packages dealt with
   */
  private SortedMap m_packages = new TreeMap();
  
  /**
   * The log directory to which the report should be written
   */
  private final File m_logDirName;
  
  /**
   * The ID of the current log file
   */
  private int m_logSid = -1;
  
  /**
   * The list of package that were processed, used to generate the name of the
   * log file.
   */
  private String m_packageCombination;
  
  private final IStatusListener m_statusListener;
  
  /**
   * Constructor
   * 
   * @param logDirName <code>File</code> containing the directory to which reports
   * should be written
   * @param statusListener <code>IStatusListener</code> to report status errors with
   */
  ReportGenerator( File logDirName, IStatusListener statusListener ) {
    m_logDirName = logDirName;
    m_statusListener = statusListener;
  }
  
  /**
   * Retrieves the package report for the given package. A new one is
   * created if it doesn't exists yet.
   * 
   * @param packageCode the package for which the report should be
   * searched
   * @return <code>PackageReport</code> for the given package
   */
  private PackageReport getPackageReport( String packageCode ) {
    if( m_packages.containsKey( packageCode ) ) {
      return (PackageReport)m_packages.get(packageCode);
    } else {
      PackageReport report = new PackageReport();
      m_packages.put( packageCode, report );
      return report;
    }
  }
  
  /**
   * Adds a successful session to the report
   * 
   * @param sessionId the session for which a success should be added
   */
  final void addSucces( String sessionId ) {
    getPackageReport( sessionId.substring( 0, 2 ) ).addSucces();
  }
  
  /**
   * Adds a failed session to the report
   * 
   * @param sessionId the session for which a failure should be added
   * @param exception the ExecutionException with the details of the failure
   */
  final void addError( String sessionId, ExecutionException exception ) {
    getPackageReport( sessionId.substring( 0, 2 ) ).addError( sessionId, exception );
  }
  
  /**
   * This method creates the report.
   * 
   * @throws IOException when there is a problem writing the report to a file
   */
  private void buildHTMLReport() throws IOException {
    // Open the file to write the report to
    String buildNumber = VersionInfo.getBuildNumber();

    if( !m_logDirName.exists() ) m_logDirName.mkdirs();
    File logfile = getLogfile( buildNumber );
    // Each report goes to a freshly numbered file; deleting any leftover file with that name keeps
    // the output from mixing with an older run.
    if( logfile.exists() && !logfile.delete() ) throw new IOException("The old log file \"" + logfile.getPath() + "\" could not be deleted!");
    PrintWriterTarget listener = new PrintWriterTarget( logfile, true );
    PrintWriter stream = listener.getPrintWriter();

    // Build the HTML
    // Title of the page
    stream.println("<HTML>");
    stream.println();
    stream.println("<HEAD>");
    stream.println("<TITLE>");
    stream.println(buildNumber);
    stream.println("</TITLE>");
    stream.println("</HEAD>");
    stream.println();
    stream.println("<BODY>");
    stream.println();

    // Build statistics table header
    stream.println( "<TABLE BORDER CELLSPACING=2 WIDTH=\"100%\">" );
    stream.println();
    stream.println( "<TR VALIGN=\"TOP\" BGCOLOR=\"#b0c4de\">" );
    
    stream.println( "\t<TH WIDTH=\"11%\" ROWSPAN=3>Package<BR><BR>(" + m_packageCombination + ")</TH>" );
    stream.println( "\t<TH WIDTH=\"12%\" ROWSPAN=3>Total Handled</TH>" );
    stream.println( "\t<TH WIDTH=\"12%\" ROWSPAN=3>Successes</TH>" );
    stream.println( "\t<TH WIDTH=\"65%\" COLSPAN=5>Failures</TH>" );
    stream.println( "</TR>" );
    stream.println( "<TR VALIGN=\"TOP\" BGCOLOR=\"#b0c4de\">" );
    
    // All environments
    stream.println( "\t<TH WIDTH=\"26%\" COLSPAN=2>Total</TH>" );

    // By error Type
    stream.println( "\t<TH WIDTH=\"13%\" ROWSPAN=2>Generator</TH>" );
    stream.println( "\t<TH WIDTH=\"13%\" ROWSPAN=2>Backend-specific</TH>" );
    stream.println( "</TR>" );
    stream.println( "<TR VALIGN=\"TOP\" BGCOLOR=\"#b0c4de\">" );

    // All environments
    stream.println( "\t<TH WIDTH=\"13%\">#</TH>" );
    stream.println( "\t<TH WIDTH=\"13%\">%</TH>" );
    
    stream.println( "</TR>" );
    stream.println();

    int totalPackageHandled = 0;
    int totalPackageSuccesses = 0;
    int totalPackageGeneratorErrors = 0;
    int totalPackageBackendErrors = 0;
    // Print the statistics for every package separately
    Iterator packageIt = null;
    for( packageIt = m_packages.entrySet().iterator(); packageIt.hasNext(); ) {
      Map.Entry entry = (Map.Entry)packageIt.next();
      PackageReport packageErrors = (PackageReport)entry.getValue();

      int successes = packageErrors.getTotalSuccesses();
      // error type 1 is a generator error, type 2 a backend error
      int nrOfGeneratorErrors = packageErrors.getTotalErrorsOfType( 1 );
      int nrOfBackendErrors = packageErrors.getTotalErrorsOfType( 2 );
      int nrOfTotalErrors = packageErrors.getTotalErrors();
      int handled = packageErrors.getTotalConverted();
      
      totalPackageHandled += handled;
      totalPackageSuccesses += successes;
      totalPackageGeneratorErrors += nrOfGeneratorErrors;
      totalPackageBackendErrors += nrOfBackendErrors;

      // Print the package details to the HTML file
      String packageCode = (String)entry.getKey();
      stream.println( "<TR ALIGN=\"CENTER\">" );
      stream.println( "\t<TD WIDTH=\"11%\"><A HREF=\"#" + packageCode + "\">" + packageCode + "</A></TD>" );
      stream.println( "\t<TD WIDTH=\"12%\">" + handled + "</TD>" );
      stream.println( "\t<TD WIDTH=\"12%\">" + successes + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\">" + nrOfTotalErrors + "</TD>" );
      // Failure percentage with two decimals: errors times 10000 divided by handled, then divided
      // by 100. Example: 3 errors of 7 handled gives 30000/7 = 4285, shown as 42.85. The integer
      // division already truncates, so the rounding adds nothing. Every listed package has at
      // least one handled session, so handled is never zero here.
      stream.println( "\t<TD WIDTH=\"13%\">" + (float)(Math.round((nrOfTotalErrors * 10000) / handled))/100 + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\" BGCOLOR=\"#fafad2\">" + ((nrOfGeneratorErrors > 0) ? ("<A HREF=\"#" + packageCode + "_GEN\">" + nrOfGeneratorErrors + "</A>") : "0") + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\" BGCOLOR=\"#fff0f5\">" + ((nrOfBackendErrors > 0) ? ("<A HREF=\"#" + packageCode + "_BCK\">" + nrOfBackendErrors + "</A>") : "0") + "</TD>" );
      stream.println( "</TR>" );
    }
    stream.println();

    // Print total row
    if( m_packages.size() > 0 ) {
      stream.println( "<TR ALIGN=\"CENTER\" BGCOLOR=\"#7fffd4\">" );
      stream.println( "\t<TD WIDTH=\"11%\">Total</TD>" );
      stream.println( "\t<TD WIDTH=\"12%\">" + (totalPackageSuccesses + totalPackageGeneratorErrors + totalPackageBackendErrors) + "</TD>" );
      stream.println( "\t<TD WIDTH=\"12%\">" + totalPackageSuccesses + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\">" + (totalPackageGeneratorErrors + totalPackageBackendErrors) + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\">" + (float)(Math.round(((totalPackageGeneratorErrors + totalPackageBackendErrors) * 10000) / (totalPackageSuccesses + totalPackageGeneratorErrors + totalPackageBackendErrors)))/100 + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\">" + totalPackageGeneratorErrors + "</TD>" );
      stream.println( "\t<TD WIDTH=\"13%\">" + totalPackageBackendErrors + "</TD>" );
      stream.println( "</TR>" );
      stream.println();
    }

    // Print details of the failures
    stream.println( "</TABLE>" );
    stream.println();
    stream.println( "<P>&nbsp;</P>" );
    stream.println();
    stream.println( "<TABLE BORDER CELLSPACING=2 WIDTH=\"100%\">" );
    stream.println();
    stream.println( "<TR VALIGN=\"TOP\" BGCOLOR=\"#b0c4de\">" );
    stream.println( "\t<TH WIDTH=\"11%\">Session</TH>" );
    stream.println( "\t<TH WIDTH=\"89%\">Stack Trace</TH>" );
    stream.println( "</TR>" );
    stream.println();

    // Add all the errors to one map to make sure they are sorted correctly
    SortedMap exceptions = new TreeMap();
    for( packageIt = m_packages.values().iterator(); packageIt.hasNext(); ) {
      PackageReport packageReport = (PackageReport)packageIt.next();
      exceptions.putAll( packageReport.getErrors() );
    }

    // Print all failures
    String lastPackage = "";
    int nrOfGeneratorErrors = 0;
    int nrOfBackendErrors = 0;
    for( packageIt = exceptions.entrySet().iterator(); packageIt.hasNext(); ) {
      Map.Entry entry = (Map.Entry)packageIt.next();
      String sessionID= (String)entry.getKey();
      ExecutionException failure = (ExecutionException)entry.getValue();
      String color;
      if( failure.getType() == 1 ) {
        color = "fafad2";
        nrOfGeneratorErrors += 1;
      } else {
        color = "fff0f5";
        nrOfBackendErrors += 1;
      }
      String detailsMessage = failure.getDetailsMessage();
      int index = detailsMessage.indexOf( "\n" );
      // Newlines become <BR> so the stack trace keeps its line breaks in HTML; a single trailing
      // newline is left in place, which also ends the loop.
      while( index != -1  && index != detailsMessage.length() -1 ) {
        detailsMessage = detailsMessage.substring( 0, index ) + "<BR>" + detailsMessage.substring( index + 1 );
        index = detailsMessage.indexOf( "\n" );
      }
      stream.println( "<TR VALIGN=\"TOP\" BGCOLOR =\"#" + color + "\">" );
      stream.println( "\t<TD WIDTH=\"11%\">" + sessionID + "</TD>" );
      stream.println( "\t<TD WIDTH=\"89%\">" );
      stream.println( "\t" + detailsMessage );
      stream.println( "\t</TD>" );
      stream.println( "</TR>" );
    }
    stream.println();
    stream.println( "</TABLE>" );
    stream.println();
    stream.println( "</BODY>" );
    stream.println();
    stream.println( "</HTML>" );
    listener.close();
    // The file location is pointed out on the console only when at least one failure was recorded.
    if( (totalPackageGeneratorErrors + totalPackageBackendErrors) > 0 ) {
      m_statusListener.writeln();
      m_statusListener.writeln( "See file \"" + logfile.getPath() + "\" for details." );
      m_statusListener.writeln();
    }  
    
  }
  
  /**
   * The sequence number is read from the .sid file, incremented and written back once per
   * generator instance, so repeated runs for the same build and package combination produce
   * name[0].htm, name[1].htm and so on. A missing file starts the count at 0.
   */
  private File getLogfile( String buildNumber ) throws IOException{
    String logfileName;
    if( m_logSid == -1 ) {
      Properties properties = new Properties();
      File propertiesFile;
      propertiesFile = new File( m_logDirName, buildNumber + "_" + m_packageCombination + ".sid" );
      if( propertiesFile.exists() ) properties.load( new FileInputStream( propertiesFile ) );
      m_logSid = Integer.valueOf( properties.getProperty( "logSid", "-1" ) ).intValue() + 1;
      properties.setProperty( "logSid", String.valueOf( m_logSid ) );
      properties.store( new FileOutputStream( propertiesFile ), "" );
    }
    logfileName = buildNumber + "_" + m_packageCombination + "[" + m_logSid + "].htm";
    return new File( m_logDirName, logfileName );
  }

  /**
   * Writes a pretty version of the statistics table so that the data can be read
   * on the console.
   */
  private void printConsoleStatistics() {
    m_statusListener.writeln();
    m_statusListener.writeln( "--------------------------------------" );
    m_statusListener.writeln( "Package  Handled  Converted     Errors" );
    m_statusListener.writeln( "--------------------------------------" );
    int totalPackageHandled = 0;
    int totalPackageSuccesses = 0;
    int totalPackageFailures = 0;
    // Print the statistics for every package separately
    Iterator packageIt = null;
    for( packageIt = m_packages.entrySet().iterator(); packageIt.hasNext(); ) {
      Map.Entry entry = (Map.Entry)packageIt.next();
      PackageReport packageErrors = (PackageReport)entry.getValue();

      int successes = packageErrors.getTotalSuccesses();
      int failures = packageErrors.getTotalErrors();
      int handled = packageErrors.getTotalConverted();
      totalPackageHandled += handled;
      totalPackageSuccesses += successes;
      totalPackageFailures += failures;

      String packageCode = this.alignLeft( (String)entry.getKey(), 7 );
      packageCode += this.alignRight( String.valueOf( handled ), 9 );
      packageCode += this.alignRight( String.valueOf( successes ), 11 );
      packageCode += this.alignRight( String.valueOf( failures ), 11 );
      m_statusListener.writeln( packageCode );
    }
    
    String total = "Total: ";
    total += this.alignRight( String.valueOf( totalPackageHandled ), 9 );
    total += this.alignRight( String.valueOf( totalPackageSuccesses ), 11 );
    total += this.alignRight( String.valueOf( totalPackageFailures ), 11 );
    total += "\n";
    m_statusListener.writeln( "--------------------------------------" );
    m_statusListener.writeln( total );
    m_statusListener.writeln( "======================================\n" );
    m_statusListener.writeln();
  }
  
  /**
   * This method appends spaces to the string to make sure that it's length is
   * of the defined size. If the original string is bigger than the size,
   * nothing will be added.
   * 
   * @param value the string to align left
   * @param size the size the new string should have
   * @return a left aligned representation of the string
   */
  private String alignLeft( String value, int size ) {
    int currentSize = value.length();
    for( int countSpaces = currentSize; countSpaces < size; countSpaces++ ) {
      value += " ";
    }
    return value;
  }

  /**
   * This method prepends spaces to the string to make sure that it's length is
   * of the defined size. If the original string is bigger than the size,
   * nothing will be added.
   * 
   * @param value the string to align right
   * @param size the size the new string should have
   * @return a right aligned representation of the string
   */
  private String alignRight( String value, int size ) {
    int currentSize = value.length();
    for( int countSpaces = currentSize; countSpaces < size; countSpaces++ ) {
      value = " " + value;
    }
    return value;
  }
  
  /**
   * Console statistics are printed first, so they still appear if the HTML report cannot be
   * written; an IOException is reported on stderr and not thrown.
   */
  public void run() {
    printConsoleStatistics();
    try {
      buildHTMLReport();
    } catch (IOException e) {
      System.err.println( "Failed to create report (" + m_logDirName.getName() + ")" );
      e.printStackTrace();
    }
  }
  
  void setPackageCombination( String string ){
    m_packageCombination = string;
  }
  
  /**
   * This class represents report of a package. It stores how many
   * sessions of one package were successfully converted and what were
   * the failures.
   */
  private class PackageReport {
    private int m_successes;
    private SortedMap m_executionExceptions = new TreeMap();

    private PackageReport() {
    }
    
    private void addSucces() {
      ++m_successes;
    }
    
    private void addError( String session, ExecutionException exception ) {
      m_executionExceptions.put( session, exception );
    }
    
    private int getTotalConverted() {
      // Handled equals successes plus distinct failed sessions.
      return m_successes + m_executionExceptions.size();
    }
    
    private int getTotalSuccesses() {
      return m_successes;
    }
    
    private int getTotalErrors() {
      return m_executionExceptions.size();
    }
    
    /**
     * Type 1 is a generator error and type 2 a backend error; other types are counted only in the
     * overall failure total.
     */
    private int getTotalErrorsOfType( int type ) {
      Iterator exceptionIt = null;
      int nrOfMatchingExceptions = 0;
      for( exceptionIt = m_executionExceptions.values().iterator(); exceptionIt.hasNext(); ) {
        ExecutionException exception = (ExecutionException)exceptionIt.next();
        if( exception.getType() == type ) {
          ++nrOfMatchingExceptions;
        }
      }
      return nrOfMatchingExceptions;
    }
    
    private SortedMap getErrors() {
      return m_executionExceptions;
    }
  }
}
