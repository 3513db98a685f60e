/*
 * Collects per-session outcomes (success, skipped or a failure carrying an ExecutionException)
 * and, when run, writes them to the log file as an HTML report. The add methods file each session
 * under its package code, which is the first two characters of the session id, in a TreeMap of
 * PackageReport counters. run() calls buildHTMLReport, which writes a summary table with one row
 * per package and a totals row. It then writes a second table listing every failure, sorted by
 * session id. Failure counts in the summary link to anchors placed on the first matching row of
 * the second table, so all add calls and setPackageCombination should come before run().
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.util.PrintWriterTarget;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ReportGenerator implements Runnable
{
	/**
	 * Counters for one package code. Successes and skips are plain counts, but failures are kept
	 * per full session id so they can be listed later.
	 */
	private class PackageReport
	{
		private int m_successes;
		private int m_skipped;
		/**
		 * Keyed by full session id, so a second error for the same id replaces the first and is
		 * counted once.
		 */
		private SortedMap m_executionExceptions = new TreeMap();
		private PackageReport()
		{
		}
		private void addSucces()
		{
			m_successes++;
		}
		private void addSkipped()
		{
			m_skipped++;
		}
		private void addError(String a_sessionId, ExecutionException an_exEx)
		{
			m_executionExceptions.put(a_sessionId, an_exEx);
		}
		
		/**
		 * Skipped sessions are not part of the handled count; for example 4 successes, 1 skip and
		 * 7 errors give 11.
		 */
		private int getHandled()
		{
			return m_successes + m_executionExceptions.size();
		}
		private int getSuccesses()
		{
			return m_successes;
		}
		private int getSkipped()
		{
			return m_skipped;
		}
		private int getErrors()
		{
			return m_executionExceptions.size();
		}
		/**
		 * Counts stored exceptions whose getType() equals a_type by scanning every error, so a
		 * type other than 1 or 2 adds to getErrors() but to neither type column.
		 */
		private int getErrorsOfType(int a_type)
		{
			int result = 0;
			Iterator iterator = m_executionExceptions.values().iterator();
			
			while (iterator.hasNext())
			{
				ExecutionException exEx = (ExecutionException)iterator.next();
				if (exEx.getType() == a_type)
				{
					result++;
				}
			}
			return result;			
		}
		private SortedMap getErrorMap()
		{
			return m_executionExceptions;
		}
	}
	/**
	 * Maps a two-character package code to its PackageReport, and as a TreeMap it yields the
	 * summary rows in alphabetical order of code.
	 */
	private SortedMap m_packages = new TreeMap();
	private final File m_logFile;
	private String m_packageCombination;
	
	/**
	 * Hex RGB background colours; the generator and backend colours are shared by the summary
	 * cells and the stack-trace rows of the same error type.
	 */
	private static final String BGCOLORGENERATOR = "fafad2";
	private static final String BGCOLORBACKEND = "fff0f5";
	private static final String BGCOLORHEADER = "b0c4de";
	private static final String BGCOLORFOOTER = "7fffd4";

	ReportGenerator(File a_logFile)
	{
		m_logFile = a_logFile;
	}
	/**
	 * Returns the existing report for the code or creates and registers an empty one, so a package
	 * gets a row as soon as any outcome is added for it.
	 */
	private PackageReport getPackageReport(String a_packageId)
	{
		//map of PackageReports: key: package-id
		if (m_packages.containsKey(a_packageId))
		{
			return (PackageReport)m_packages.get(a_packageId);
		}
		else
		{
			PackageReport newPackageReport = new PackageReport();
			m_packages.put(a_packageId, newPackageReport);
			return newPackageReport;
		}
	}
	
	/**
	 * The package code is the first two characters of the id, so ids shorter than two characters
	 * throw StringIndexOutOfBoundsException from substring. For example "ikuh1" and "ik" both
	 * count under "ik".
	 */
	final void addSucces(String a_packageId)
	{
		PackageReport packageReport = getPackageReport(a_packageId.substring(0, 2));
		packageReport.addSucces();
	}
	final void addSkipped(String a_packageId)
	{
		PackageReport packageReport = getPackageReport(a_packageId.substring(0, 2));
		packageReport.addSkipped();
	}
	/**
	 * Unlike successes and skips, the full session id is kept as well, so the stack-trace table
	 * can show it.
	 */
	final void addError(String a_packageId, ExecutionException an_exEx)
	{
		PackageReport packageReport = getPackageReport(a_packageId.substring(0, 2));
		packageReport.addError(a_packageId, an_exEx);
	}

	private void buildHTMLReport() throws IOException
	{

	   	String buildNumber = VersionInfo.getBuildNumber();
		PrintWriterTarget target = new PrintWriterTarget(m_logFile, true);
		PrintWriter fileOut = target.getPrintWriter();
		
		fileOut.println("<HTML>");
		fileOut.println();
		fileOut.println("<HEAD>");
		fileOut.println("<TITLE>");
		fileOut.println(buildNumber);
		fileOut.println("</TITLE>");
		fileOut.println("</HEAD>");
		fileOut.println();
		fileOut.println("<BODY>");
		fileOut.println();
		fileOut.println("<TABLE BORDER CELLSPACING=2 WIDTH=\"100%\">");
		fileOut.println();
		fileOut.println("<TR VALIGN=\"TOP\" BGCOLOR=\"#" + BGCOLORHEADER + "\">");
		// m_packageCombination is concatenated as is, so it prints "null" if setPackageCombination
		// was never called.
		fileOut.println("\t<TH WIDTH=\"11%\" ROWSPAN=2>Package<BR><BR>(" + m_packageCombination + ")</TH>");
		fileOut.println("\t<TH WIDTH=\"12%\" ROWSPAN=2>Total Handled</TH>");
		fileOut.println("\t<TH WIDTH=\"12%\" ROWSPAN=2>Successes</TH>");
		fileOut.println("\t<TH WIDTH=\"12%\" ROWSPAN=2>Skipped</TH>");
		fileOut.println("\t<TH WIDTH=\"53%\" COLSPAN=3>Failures</TH>");
		fileOut.println("</TR>");
		fileOut.println("<TR VALIGN=\"TOP\" BGCOLOR=\"#" + BGCOLORHEADER + "\">");
		fileOut.println("\t<TH WIDTH=\"13%\">Total</TH>");
		fileOut.println("\t<TH WIDTH=\"13%\">Generator</TH>");
		fileOut.println("\t<TH WIDTH=\"13%\">Backend-specific</TH>");
		fileOut.println("</TR>");
		fileOut.println();
		
		//Done laying out the header. Now start going through package statistics
		int totalHandled = 0;
		int totalSuccesses = 0;		
		int totalSkipped = 0;		
		int totalGeneratorErrors = 0;
		int totalBackendErrors = 0;
		
		String packageCode = null;
		Iterator packageIterator = m_packages.entrySet().iterator();
		while (packageIterator.hasNext())
		{
			Map.Entry entry = (Map.Entry)packageIterator.next();
			PackageReport packageReport = (PackageReport)entry.getValue();
			
			int packageSuccesses = packageReport.getSuccesses();
			int packageSkipped = packageReport.getSkipped();
			// error type 1: generator, error type 2: backend-specific
			int packageGeneratorErrors = packageReport.getErrorsOfType(1);
			int packageBackendErrors = packageReport.getErrorsOfType(2);
			int packageAllErrors = packageReport.getErrors();

			int packageHandled = packageReport.getHandled();
			
			totalHandled += packageHandled;
			totalSuccesses += packageSuccesses;
			totalGeneratorErrors += packageGeneratorErrors;
			totalSkipped += packageSkipped;
			totalBackendErrors += packageBackendErrors;
			
			packageCode = (String)entry.getKey();
			
			fileOut.println("<TR ALIGN=\"CENTER\">");
			fileOut.println("\t<TD WIDTH=\"11%\">" + packageCode + "</TD>");
			fileOut.println("\t<TD WIDTH=\"12%\">" + packageHandled + "</TD>");
			fileOut.println("\t<TD WIDTH=\"12%\">" + packageSuccesses + "</TD>");
			fileOut.println("\t<TD WIDTH=\"12%\">" + packageSkipped + "</TD>");
			fileOut.println("\t<TD WIDTH=\"13%\">" + packageAllErrors + "</TD>");
			fileOut.println("\t<TD WIDTH=\"13%\" BGCOLOR=\"#" + BGCOLORGENERATOR + "\">" + (packageGeneratorErrors > 0 ? "<A HREF=\"#" + packageCode + "_GEN\">" + packageGeneratorErrors + "</A>" : "0") + "</TD>");
			fileOut.println("\t<TD WIDTH=\"13%\" BGCOLOR=\"#" + BGCOLORBACKEND + "\">" + (packageBackendErrors > 0 ? "<A HREF=\"#" + packageCode + "_BCK\">" + packageBackendErrors + "</A>"  : "0") + "</TD>");
			fileOut.println("</TR>");
		}
		
		fileOut.println();
		
		// With no packages recorded, the totals row is left out and the summary table has only its
		// header.
		if (m_packages.size() > 0)
		{
			fileOut.println("<TR ALIGN=\"CENTER\" BGCOLOR=\"#" + BGCOLORFOOTER + "\">");
			fileOut.println("\t<TD WIDTH=\"11%\">Total</TD>");
			// The footer's handled total is rebuilt from successes plus the two typed error
			// totals, and the failure total likewise counts only types 1 and 2.
			fileOut.println("\t<TD WIDTH=\"12%\">" + (totalSuccesses + totalGeneratorErrors + totalBackendErrors) + "</TD>");
			fileOut.println("\t<TD WIDTH=\"12%\">" + totalSuccesses + "</TD>");
			fileOut.println("\t<TD WIDTH=\"12%\">" + totalSkipped + "</TD>");
			fileOut.println("\t<TD WIDTH=\"13%\">" + (totalGeneratorErrors + totalBackendErrors) + "</TD>");
			fileOut.println("\t<TD WIDTH=\"13%\">" + totalGeneratorErrors + "</TD>");
			fileOut.println("\t<TD WIDTH=\"13%\">" + totalBackendErrors + "</TD>");
			fileOut.println("</TR>");
			fileOut.println();
		}
		
		fileOut.println("</TABLE>");
		fileOut.println();
		fileOut.println("<P>&nbsp;</P>");
		fileOut.println();
		fileOut.println("<TABLE BORDER CELLSPACING=2 WIDTH=\"100%\">");
		fileOut.println();
		fileOut.println("<TR VALIGN=\"TOP\" BGCOLOR=\"#" + BGCOLORHEADER + "\">");
		fileOut.println("\t<TH WIDTH=\"11%\">Session</TH>");
		fileOut.println("\t<TH WIDTH=\"89%\">Stack Trace</TH>");
		fileOut.println("</TR>");
		fileOut.println();
		

		//All exceptions are put into one Map by id so they will be sorted on id for generating the 2nd half of the report
		//Once the 2nd half is nicely sorted it is very simple to do a per-package break for the bookmarks
		SortedMap allErrors = new TreeMap();
		Iterator valueIterator = m_packages.values().iterator();
		while (valueIterator.hasNext())
		{
			// Session ids begin with their package code, so sorting all errors by id keeps each
			// package's errors contiguous.
			allErrors.putAll(((PackageReport)valueIterator.next()).getErrorMap());
		}
		
		packageCode = "";
		String anchor = "";
		Iterator errorIterator = allErrors.entrySet().iterator();
		while (errorIterator.hasNext())
		{
			Map.Entry entry = (Map.Entry)errorIterator.next();
			String sessionId = (String)entry.getKey();
                        packageCode = sessionId.substring(0, 2);
			
			ExecutionException exception = (ExecutionException)entry.getValue();
			// Holds the previous row's anchor, so a NAME anchor is written only on the first row
			// of each run of the same package and type.
			String lastAnchor = anchor;
			int errType = exception.getType();
                        String bgColor;
                        // error type 1: generator
                        if (errType == 1) {
                            bgColor = BGCOLORGENERATOR;
                            anchor = packageCode + "_GEN";
                        } else {
                            bgColor = BGCOLORBACKEND;
                            anchor = packageCode + "_BCK";
                        }

			String error = exception.getDetailsMessage();
			// Turns each newline into <BR> except a final one at the very end, because the loop
			// stops when the first remaining newline is the last character. For example "a\nb\n"
			// becomes "a<BR>b\n".
			int idx = error.indexOf("\n");
			while (idx != -1 && idx != (error.length() - 1))
			{
				error = error.substring(0, idx) + "<BR>" + error.substring(idx + 1);
				idx = error.indexOf("\n");
			}

			fileOut.println("<TR VALIGN=\"TOP\" BGCOLOR =\"#" + bgColor + "\">");
			// Errors are sorted by id rather than by type, so generator and backend rows of one
			// package can alternate, and each switch starts a new run that gets its own NAME.
			if (anchor.equals(lastAnchor))
			{
				fileOut.println("\t<TD WIDTH=\"11%\">" + sessionId + "</TD>");
			}
			else
			{
				fileOut.println("\t<TD WIDTH=\"11%\"><A NAME=\"" + anchor + "\">" + sessionId + "</A></TD>");
			}
			fileOut.println("\t<TD WIDTH=\"89%\">");
			fileOut.println("\t" + error);
			fileOut.println("\t</TD>");
			fileOut.println("</TR>");
		}
		fileOut.println();
		fileOut.println("</TABLE>");
		fileOut.println();
		fileOut.println("</BODY>");
		fileOut.println();
		fileOut.println("</HTML>");
		
	    // Closing the target ends output for the report; it is reached only when every write above
	    // completed without an exception.
	    target.close();
	}
	/**
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try 
		{
		    buildHTMLReport();
		} 
		catch (IOException e) 
		{
			throw ExecutionException.createGeneratorException("Failed to create report (" + m_logFile.getName() + ")", e, false);
	    }
	}
	
	void setPackageCombination(String a_packageCombination) {
		m_packageCombination = a_packageCombination;
	}
	/**
	 * Fills a sample report and writes it to a fixed path. "ik" ends with 4 successes, 1 skip and
	 * 7 errors (6 generator, 1 from createXFEException), so it is handled 11. "ji" has 1 success
	 * and 3 skips, and "hi" has 8 generator errors.
	 */
	public static void main(String[] args) 
	{
		ReportGenerator rg = new ReportGenerator(new File("c:\\temp\\log\\test.html"));
		rg.addSucces("ikuh1");
		rg.addSucces("ik");
		rg.addSucces("jij");
		rg.addSucces("ik");
		rg.addSucces("ik");
		rg.addSkipped("ik");
		rg.addSkipped("jij");
		rg.addSkipped("jij");
		rg.addSkipped("jij");
		rg.addError("ikfout", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("ikfout1", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("ikfout2", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("ikfout3", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("ikfout4", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("ikfout5", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("ikfout6", ExecutionException.createXFEException("XFE stuk", null, false));
		rg.addError("hijookfout", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout1", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout2", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout3", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout4", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout5", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout6", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.addError("hijookfout7", ExecutionException.createGeneratorException("Doet ut niet", null, false));
		rg.setPackageCombination("kroet");
		rg.run();
	}
}
