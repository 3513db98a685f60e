/*
 * Renders the HTML pages of the backend diagnostics servlet: the start page that lists configured
 * environments, the live connection table, and the shared page header. Environment detail and
 * connection tests are delegated to one DiagnosticBaanEnvironment instance made in the
 * constructor. Answer holds the outcome of a connection test together with its creation time, so a
 * caller can reuse it for up to a minute. The server name is held in a static field, so
 * setServerName on any instance changes the header that every page shows.
 */
package com.calravio.erp.servlet;

import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.ServletContext;

public class Diagnostic 
{
	/**
	 * Static so the static getHeader can read it; it stays null until setServerName is called on
	 * some instance.
	 */
	private static String m_serverName;
	private final DiagnosticBaanEnvironment m_baanEnvironmentDiagnostic;
	private WebtopProperties m_webtopProperties = WebtopProperties.getInstance();

    /**
     * Result of a connection test: an HTTP status code and a short message, stamped with the time
     * it was built.
     */
    public static class Answer {
		private String m_msg;
		private int m_httpErrorCode;
		private long m_time;
		
		public Answer (int code, String msg) {
			m_httpErrorCode = code;
			m_msg = msg;
			// Creation time in milliseconds, the baseline for needsUpdate.
			m_time = (new Date()).getTime();
		}
		
		public int getCode() {
			return m_httpErrorCode;
		}
		
		public String getMsg() {
			return m_msg;
		}
		
		public boolean needsUpdate() {
			// Strictly more than 60000 ms must pass: built at t, it is still fresh at t+60000 and
			// stale at t+60001.
			return (new Date()).getTime() - m_time > 60*1000; // check every minute at maximum
		}
	}
	public Diagnostic (ServletContext a_servletContext)
	{
		// The servlet context is not used; only the environment helper is set up.
		m_baanEnvironmentDiagnostic = new DiagnosticBaanEnvironment();
	}
	
	public void setServerName(String a_serverName)
	{
		// Writes the static field, so the header of every Diagnostic page changes, not only this
		// instance's.
		m_serverName = StringUtil.normalize(a_serverName);
	}
	
	/**
	 * Static and shared with other diagnostic pages; the server name is escaped when set, the
	 * title is inserted without escaping, so callers pass ready-made HTML.
	 */
	public static String getHeader(String a_title) 
	{
		StringBuffer html = new StringBuffer();

		html.append("<TABLE width='100%'><TR valign=top>");
		// Before setServerName has run, string concatenation shows the literal text "null" here.
		html.append("<TD><B><FONT SIZE=2 FACE='Arial'>Server name: " + m_serverName + "</FONT></B></TD>");

		Date curDate = new Date();
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		DateFormat dateFormat = DateFormat.getDateInstance();
		html.append("<TD align=right><B><FONT SIZE=2 FACE='Arial'>Webtop build: " );
		html.append( VersionInfo.getBuildNumber() );
		html.append("<BR>Current date: ");
		html.append( dateFormat.format(curDate) );
		html.append("<BR>Current time: ");
		html.append( timeFormat.format(curDate));
		html.append("</FONT><B></TD>");
		html.append("</TR>");

		html.append("<TR valign=bottom><TD colspan=2><B><FONT SIZE=5 FACE='Arial'>" + a_title + "</FONT></B><HR></TD></TR>"); 
		html.append("</TABLE>");
		
		return html.toString();
	}
	
	public void showGeneralInfo(String a_uri, PrintWriter a_printWriter, @SuppressWarnings("unused")  int a_sessionTimeout) 
	{

		// in case we are invoked through an alias, use that as base-part of the URI:
		int index = a_uri.indexOf("/servlet");
		String htmldir = "";
		// For "/alias/servlet/Diag" the index is 6 and the base is "/alias"; a URI that starts
		// with "/servlet" (index 0) or has no "/servlet" uses "/webtop".
		if ((index != -1) && (index !=0)) {
			htmldir = a_uri.substring(0, index);
		}else{
			htmldir = "/webtop";
		}

		a_printWriter.println("<HTML><HEAD><TITLE>Backend diagnostics</TITLE></HEAD>");

		// The href is single-quoted, so escapeHtml must also turn the apostrophe into an entity.
		a_printWriter.println("<link rel='stylesheet' type='text/css' href='" + escapeHtml(htmldir) + "/stylesheets/ssa/admin.css'>");

		// oncontextmenu='return false' to prevent right click
		a_printWriter.println("<BODY oncontextmenu='return false' topmargin=5>");
		a_printWriter.println(getHeader("Backend diagnostics"));
		
		// The environment list goes between the header and the closing tags, so it appears inside
		// the body.
		printBaanEnvironments(a_uri, a_printWriter);

		a_printWriter.println("</BODY><HTML>");

		a_printWriter.flush();
	}
	
	private void printBaanEnvironments(String a_uri, PrintWriter a_printWriter) 
	{
		// Any exception thrown in this block stops the section where it happened, and the caller
		// still writes the closing tags.
		try
		{
			a_printWriter.println("<H2 CLASS='clsAdminLabel'>Available backend environments</H2>");
			Collection<String> baanEnvironments = m_webtopProperties.getBaanEnvironments();
			if (baanEnvironments.isEmpty())
			{
				a_printWriter.println("<FONT color=red>No environments are specified!</FONT>");
			}
			else
			{
				a_printWriter.println("<UL>");
				for (String environmentName: baanEnvironments) 
				{
					// url encoding of the environment name
					environmentName = URLEncoder.encode(environmentName,"UTF-8"); 
					// Each link returns to the same URI with category=baanEnvironment and the
					// UTF-8 URL-encoded name, so "Prod A&B" becomes "Prod+A%26B". The encoded form
					// is also the visible link text.
					a_printWriter.println("<LI><A HREF=\"" + escapeHtml(a_uri) + "?category=baanEnvironment&name=" + environmentName + "\">" + environmentName + "</A></LI>");
				}
				a_printWriter.println("</UL>");
			}
			a_printWriter.println("<HR>");
			a_printWriter.println("<H2 CLASS='clsAdminLabel'>Active Connections</H2>");
			// The category=active link asks for the page that showActiveInfo renders.
			a_printWriter.println("<A HREF=\"" + escapeHtml(a_uri) + "?category=active\">" + "Active connections" + "</A>");
			a_printWriter.println("<HR>");
		}
		catch (Exception ex)
		{		
		}
	}

	public void showBaanEnvironmentInfo(String a_environment, String a_uri, PrintWriter a_printWriter) 
	{
		m_baanEnvironmentDiagnostic.showBaanEnvironmentInfo(a_environment, a_uri, a_printWriter);
	}
	
	public void showTestConnection(String a_environment, String a_userName, String a_password, String a_tenant, String a_uri, PrintWriter a_printWriter) throws UnsupportedEncodingException 
	{
		m_baanEnvironmentDiagnostic.showTestConnection(a_environment, a_userName, a_password, a_tenant, a_uri, a_printWriter);
	}
	
	public Answer getHttpErrorTestConnection (String a_environment, String a_userName, String a_password, String a_tenant, String a_uri) 
	{
		// The helper keeps one cached Answer per environment for about a minute, so repeated calls
		// within that time do not open new connections.
		return m_baanEnvironmentDiagnostic.getHttpErrorTestConnectionn(a_environment, a_userName, a_password, a_tenant, a_uri);
	}
	
	public void showActiveInfo(String a_uri, PrintWriter a_printWriter) 
	{
		// in case we are invoked through an alias, use that as base-part of the URI:
		int index = a_uri.indexOf("/servlet");
		String htmldir = "";
		if ((index != -1) && (index !=0)) {
			htmldir = a_uri.substring(0, index);
		}else{
			htmldir = "/webtop";
		}

		a_printWriter.println("<HTML><HEAD><TITLE>Web server Connections</TITLE></HEAD>");

		a_printWriter.println("<link rel='stylesheet' type='text/css' href='" + escapeHtml(htmldir) + "/stylesheets/ssa/admin.css'>");

		// The page reloads itself every 60 seconds, which keeps the counts current.
		a_printWriter.println("<META HTTP-EQUIV=Refresh CONTENT=\"60;\">");

		// oncontextmenu='return false' to prevent right click
		a_printWriter.println("<BODY oncontextmenu='return false' topmargin=5>");
		a_printWriter.println(getHeader("Active Connections"));

		int numConnections = ConnectionManager.getNumberOfConnections();
		int peakNumberOfConnections = ConnectionManager.getPeakNumberOfConnections();
		// The Reset link sends category=resetpeak, which is handled by resetPeak.
		a_printWriter.println("Number of connections: " + numConnections + "&nbsp;(peak: " + peakNumberOfConnections + "&nbsp;<A HREF=\"" + escapeHtml(a_uri) + "?category=resetpeak\">Reset</A>)");

		a_printWriter.println("<TABLE border >" +
							  "<TR><TH>User</TH><TH>Backend Host</TH><TH>BSE</TH></TR>");

		String[] userAndSystem = null ;

		for (Iterator iter = ConnectionManager.getConnectedUsersAndEnvironments().iterator(); iter.hasNext();) 
		{
			// Every element must be a String[] with at least three entries (user, backend host,
			// BSE). Any other element type fails the cast, and a shorter array fails on the index.
			userAndSystem = (String[])iter.next();
			a_printWriter.println("<TR><TD>" + escapeHtml(userAndSystem[0]) + "</TD><TD>" + escapeHtml(userAndSystem[1]) + "</TD><TD>" + escapeHtml(userAndSystem[2]) + "</TD></TR>");
		}

		a_printWriter.println("</TABLE>");

		a_printWriter.println("</BODY><HTML>");

		a_printWriter.flush();
	}

	public void resetPeak(String a_uri, PrintWriter a_printWriter) 
	{
		ConnectionManager.resetPeakNumberOfConnections();
		// The peak is reset first, so the page drawn next already shows the new value.
		showActiveInfo(a_uri, a_printWriter);
	}

	/**
	 * Returns null for null input and replaces the five HTML-special characters, for example "a<b"
	 * becomes "a&lt;b". Every other character is copied as it is.
	 */
	private static String escapeHtml(String a_text)
	{
		if (a_text == null)
			return null;
		StringBuilder result = new StringBuilder(a_text.length());
		for (int i = 0; i < a_text.length(); i++)
		{
			char c = a_text.charAt(i);
			switch (c) {
			case '&': result.append("&amp;"); break;
			case '<': result.append("&lt;"); break;
			case '>': result.append("&gt;"); break;
			case '"': result.append("&quot;"); break;
			case '\'': result.append("&#39;"); break;
			default: result.append(c); break;
			}
		}
		return result.toString();
	}
}
