/*
 * Streams a diagnostics page straight to the response: help directories, installed help, language
 * code conversions, version fallbacks, and where the Xalan and Xerces classes are loaded from.
 * LogUtil logging is started on the same stream and ended in a finally block. Each section of
 * print sits between header and footer lines. The first three sections catch any Throwable and
 * print its stack trace into the page, so a failing section does not stop the others. which turns
 * a class name into a resource path and looks it up through the class loader of Xalan's Version
 * class.
 */
package com.calravio.eboks.servlet;

import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.LogUtil;
import com.calravio.eboks.server.VersionFallbackHelper;
import com.calravio.webtop.server.util.LanguageToLCConverter;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xalan.Version;

/**
 * Servlet that is the entry point for the diagnostics.<br>
 */
public class DiagnosticsServlet extends EBoksServlet
{

	/**
	 * returns all kinds of diagnostics on the current webhelp/eboks environment (processorversion, backends and
	 * versions, etc..) And it returns them in raw html format. <br>
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ServletOutputStream os = response.getOutputStream();
		PrintStream ps = new PrintStream(os);
		// endLogging in the finally block runs even when a later step throws.
		LogUtil.startLogging(ps);
		try
		{
			ps.println("<HTML><PRE>");
			getVirtualDirectory(request);
			PrintWriter writer = new PrintWriter(os);
			writer.flush();
			print(request, ps);
			ps.println("</PRE></HTML>");
		}
		finally
		{
			LogUtil.endLogging();
		}
	}

	/**
	 * Returns the file part of the class's URL, or a "not found" message instead of null when the
	 * class cannot be located.
	 */
	public static String which(String className)
	{
		URL url = findClass(className);
		if (url == null)
			return "Class " + className + " not found";
		return url.getFile().toString();
	}

	public static URL findClass(String className)
	{
		// The leading slash makes getResource treat the name as absolute rather than relative to
		// Version's package.
		return Version.class.getResource(asResourceName(className));
	}

	protected static String asResourceName(String className)
	{
		if (!className.startsWith("/"))
			className = "/" + className;

		// For example, "org.apache.xalan.Version" becomes "/org/apache/xalan/Version.class".
		className = className.replace('.', '/');
		return className + ".class";
	}

	public void print(HttpServletRequest request, PrintStream os)
	{
		try
		{
			header(os, "Currently installed help");
			// Prints the html, help and languages directory fields held by the base servlet.
			super.print(os);
			FileUtil.print(os);
			footer(os);
		}
		catch (Throwable any)
		{
			// Catching Throwable also covers errors such as NoClassDefFoundError from missing
			// libraries.
			any.printStackTrace(os);
		}

		try
		{
			header(os, "Language to language code conversions and vice versa");
			LanguageToLCConverter.print(os);
			footer(os);
		}
		catch (Throwable any)
		{
			any.printStackTrace(os);
		}

		try
		{
			header(os, "Version fall back definitions");
			VersionFallbackHelper.print(os);
			footer(os);
		}
		catch (Throwable any)
		{
			any.printStackTrace(os);
		}

		// From here on the sections have no try block, so an exception propagates out of print.
		header(os, "Xalan");
		os.println("Product      : " + Version.getProduct());
		os.println("Xalan Version: " + Version.getVersion());
		os.println("Xalan dir.   : " + which("org.apache.xalan.Version"));
		os.println("XSL          : " + which("org.apache.xalan.processor.XSLProcessorVersion"));

		footer(os);

		header(os, "Xerces");
		os.println("Product      : Xerces");
		os.println("Xerces dir.  : " + which("org.apache.xerces.parsers.DOMParser"));
		os.println("Xerces impl. : " + which("org.apache.xerces.impl.XMLEntityManager"));
		footer(os);

		header(os, "Lucene");
		os.println("Product: Lucene");
		os.println("Website: <A href='http://www.lucene.com'>http://www.lucene.com</A>");
		footer(os);

		// This closes the stream handed in, which in handleDoGetAndPost is the response output
		// stream.
		os.close();
	}

}
