/*
 * Builds a diagnostic HTML page by running three checks in turn: index and search, table of
 * contents, and XML-to-HTML conversion, all written to the response stream. Each check sits in its
 * own try block, so an EBoksException prints its logging info and stack trace, and any other
 * Throwable prints a stack trace, before the next check starts. LogUtil is given the same stream
 * for the whole request and is ended in a finally block.
 */
package com.calravio.eboks.servlet;

import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.LogUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestServlet extends EBoksServlet
{


/**
 * Print some test-data to output stream.
 */
public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException
{

   ServletOutputStream out = res.getOutputStream();
   PrintStream pout = new PrintStream(out);
   // Logging starts before any page text, and endLogging in the finally block runs even when a
   // check throws.
   LogUtil.startLogging(pout);
   try {

      pout.println("<HTML>");

      // get the virtual directory of this servlet
      String host = getVirtualDirectory(req);

      new PrintWriter(out).flush();
      printTests(pout, host);
      pout.println("</HTML>");

   } finally {
      LogUtil.endLogging();
   }

}


/**
 * Print some test-data to given printstream.
 */
static public void printTests(PrintStream pout, String host)
{

   // The index check and the HTML check write through this PrintWriter, while the other calls
   // write to pout directly, so out is flushed after each of those checks to move its buffered
   // text ahead of the next header.
   PrintWriter out = new PrintWriter(pout);
   String title;

   //*************************
   // Testing index and search servlet
   boolean tested = true;
   try {

      title = "Testing index and search";
      header(pout, title);
      // This returns early after printing a message when no English webtop help content or no
      // index word exists, so a short section here is not an exception.
      IndexAndSearchServlet.print(out);
      out.flush();

   } catch (EBoksException ee) {

      tested = false;
      String errorLogging = ee.getLoggingInfo();
      error(pout, errorLogging);
      title = "stack trace"; 
      header(pout, title);
      ee.printStackTrace(pout);

   } catch (Throwable e) {

      tested = false;
      title = "stack trace";
      header(pout, title);
      e.printStackTrace(pout);

   }
   // The footer is printed after every section, whether its check passed or failed.
   footer(pout);


   //*************************
   // Testing navigation servlet
   tested = true;
   try {

      title = "Testing retrieval of table of contents (TOC)";
      header(pout, title);
      // A depth of 1 prints the root nodes and their direct children only; for example, a
      // grandchild of a root is fetched but never printed.
      NavigationServlet.print(pout, 1 /* maximum depth */);

   } catch (EBoksException ee) {

      tested = false;
      String errorLogging = ee.getLoggingInfo();
      error(pout, errorLogging);
      title = "stack trace"; 
      header(pout, title);
      ee.printStackTrace(pout);

   } catch (Throwable e) {

      tested = false;
      title = "stack trace";
      header(pout, title);
      e.printStackTrace(pout);

   }
   footer(pout);


   //*************************
   // Testing the html servlet
   tested = true;
   try {

      // define a Javascript function so no error occurs in html-page when
      // trying to produce a link by pointing at an additional content-link.
      pout.println("<SCRIPT language='JSCRIPT'>function wtStartApp(id, version){alert('Links are not working in this test environment');}</SCRIPT>");

      title = "Testing conversion of beem-xml-file into html";
      header(pout, title);

      //********************************
      // Get html for navigation

      HtmlServlet.print(out, host);
      out.flush();

   } catch (EBoksException ee) {

      tested = false;
      String errorLogging = ee.getLoggingInfo();
      error(pout, errorLogging);
      title = "stack trace"; 
      header(pout, title);
      ee.printStackTrace(pout);

   } catch (Throwable e) {

      tested = false;
      title = "stack trace";
      header(pout, title);
      e.printStackTrace(pout);

   }
   footer(pout);
   
   out.close();
   pout.close();

}

}
