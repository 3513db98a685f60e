/*
 * Works on one named backend environment, whose settings it reads from WebtopProperties. It
 * renders an information page with the connection settings, optional SSL certificate tables and a
 * form for testing the connection. testConnection builds a Connection from those settings,
 * connects, and closes it again in every case. showTestConnection turns the outcome into an HTML
 * report with likely causes for each failure reason. getHttpErrorTestConnectionn turns the outcome
 * into an HTTP status and caches it per environment for a minute in a static map that all
 * instances share.
 */
package com.calravio.erp.servlet;

import com.branerix.erp.server.BackendSslSecurityBuilder;
import com.branerix.security.CertPrincipal;
import com.branerix.security.CertWrapper;
import com.branerix.webui.server.backend.ErpEnvironment;
import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.PrintWriter;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

public class DiagnosticBaanEnvironment 
{
	private WebtopProperties m_webtopProperties = WebtopProperties.getInstance();
	/**
	 * The key is the environment name alone, so a cached Answer is returned whatever user,
	 * password or tenant the later call passes.
	 */
	private final static HashMap<String, Diagnostic.Answer> s_testedConnections = new HashMap<String, Diagnostic.Answer>();
	
	@SuppressWarnings("null")
	public void showBaanEnvironmentInfo(String a_environment, String a_uri, PrintWriter a_printWriter) 
	{
		// The environment must be configured and must have a PROTOCOL entry, because both values
		// are dereferenced without a null check.
		ErpEnvironment baanEnvironment = m_webtopProperties.getBaanEnvironment(a_environment);
		String bse       = baanEnvironment.get("BSE");
		String bshell    = baanEnvironment.get("BSHELL");
		String cmd       = baanEnvironment.get("COMMAND");
		String host      = baanEnvironment.get("HOST");
		String port      = baanEnvironment.get("PORT");
		String protocol  = baanEnvironment.get("PROTOCOL");
		String baanVersion = baanEnvironment.get("BAANVERSION");
		// If BAANVERSION is missing, the version row shows "BaanERP".
		if (baanVersion == null)
			baanVersion = "BaanERP";
		boolean isSaaS = WebtopProperties.getInstance().isSaasMode();
		
		// The protocol is compared without regard to case. It decides whether certificate tables
		// appear and which form fields are offered.
		boolean isBaanSsl = protocol.equalsIgnoreCase(ConnectionMethod.JCA_BAANLOGIN_SSL.toString());
		
		// in case we are invoked through an alias, use that as base-part of the URI:
		int index = a_uri.indexOf("/servlet");
		String htmldir = "";
		// For "/alias/servlet/x" the base is "/alias"; otherwise the base is "/webtop".
		if ((index != -1) && (index !=0)) {
			htmldir = a_uri.substring(0, index);
		}else{
			htmldir = "/webtop";
		}
		a_printWriter.println("<HTML>");
		a_printWriter.println("<link rel='stylesheet' type='text/css' href='" + escapeHtml(htmldir) + "/stylesheets/ssa/admin.css'>");
		a_printWriter.println("<HEAD><TITLE>Backend environment info</TITLE></HEAD>");
	
		a_printWriter.println("<BODY oncontextmenu='return true' topmargin=5>");
		// The page header comes from the static helper of com.calravio.webtop.servlet.Diagnostic.
		a_printWriter.println(com.calravio.webtop.servlet.Diagnostic.getHeader("Backend environment \"" + escapeHtml(a_environment) + "\" information"));
		a_printWriter.println("<H2 CLASS='clsAdminLabel'>Backend environment information</H2>");

		a_printWriter.println("<TABLE Border=\"2\" WIDTH=\"100%\">");
		a_printWriter.println("<TR><TD>Host name</TD><TD>" + host + "</TD></TR>");    		
		a_printWriter.println("<TR><TD>BSE path</TD><TD>" + bse + "</TD></TR>");
		a_printWriter.println("<TR><TD>Connection protocol</TD><TD>" + protocol + "</TD></TR>");
		a_printWriter.println("<TR><TD>Port number</TD><TD>" + port + "</TD></TR>");
		a_printWriter.println("<TR><TD>Bshell name</TD><TD>" + bshell + "</TD></TR>");
		a_printWriter.println("<TR><TD>Bshell command</TD><TD>" + cmd + "</TD></TR>");
		a_printWriter.println("<TR><TD>ERP version</TD><TD>" + baanVersion + "</TD></TR>");
		a_printWriter.println("</TABLE>");
		
		if (isBaanSsl) {
			try {
				// Both certificate views run in one try block, so an exception from the Web UI
				// view also skips the backend table. The rest of the page is still written.
				BackendSslSecurityBuilder securityInfo = new BackendSslSecurityBuilder(baanEnvironment);				
				displayCertificateDetail(a_printWriter, "Web UI keystore details",securityInfo.viewWebUiCertificate());
				displayCertificateDetail(a_printWriter, "Backend keystore details",securityInfo.viewErplnCertificate());
			} catch (Exception e) {
			}
		}
		
		a_printWriter.println("<H2 CLASS='clsAdminLabel'>Test whether a connection can be established for this environment</H2>");
		
		// An SSL login needs only a user name, so the password field below is left out for it.
		if (isBaanSsl) {
			a_printWriter.println("Supply a valid SSO username.<BR>");
		} else {
			a_printWriter.println("Supply a valid username/password combination for the backend.<BR>");
			a_printWriter.println("<B>Warning:</B> username and password will be sent unencrypted via a HTTP POST request");
		}
		
		a_printWriter.println("<FORM ACTION=\"" + escapeHtml(a_uri) + "\" METHOD=\"POST\" >");
		a_printWriter.println("Username <INPUT TYPE=\"TEXT\" NAME=\"userName\"><BR>");
		if (!isBaanSsl)
			a_printWriter.println("Password <INPUT TYPE=\"PASSWORD\" NAME=\"password\"><BR>");
		// The tenant field appears only in SaaS mode; testConnection ignores an empty tenant.
		if (isSaaS)
			a_printWriter.println("Tenant <INPUT TYPE=\"TEXT\" NAME=\"tenant\"><BR>");
		a_printWriter.println("Press here <INPUT TYPE=\"SUBMIT\" VALUE=\"Test connection\"><BR>");
		// The hidden fields post category=connect and the environment name back to the same URI,
		// which leads to the connection test.
		a_printWriter.println("<INPUT TYPE=\"HIDDEN\" NAME=\"category\" VALUE=\"connect\">");
		a_printWriter.println("<INPUT TYPE=\"HIDDEN\" NAME=\"name\" VALUE=\"" + escapeHtml(a_environment) + "\">");
		a_printWriter.println("</FORM>");		
		a_printWriter.println("<HR>");

		a_printWriter.println("</BODY><HTML>");

		a_printWriter.flush();
	}
	
	private void displayCertificateDetail (PrintWriter a_printWriter, String title, CertWrapper certificate) throws CertificateEncodingException {
		// A null certificate writes nothing, so a missing keystore simply leaves out its table.
		if (certificate != null) {
			CertPrincipal subject = certificate.getSubject();
			
			a_printWriter.println("<H2 CLASS='clsAdminLabel'>" + title + "</H2>");
			a_printWriter.println("<TABLE Border=\"2\" WIDTH=\"100%\">");
			a_printWriter.println("<TR><TD>Common Name (CN)</TD><TD>" + subject.getCommonName() + "</TD></TR>" );
			a_printWriter.println("<TR><TD>Organizational Unit (OU)</TD><TD>" + subject.getOrganizationUnit() + "</TD></TR>" );		
			a_printWriter.println("<TR><TD>Organization (O)</TD><TD>" + subject.getOrganization() + "</TD></TR>" );
			a_printWriter.println("<TR><TD>Locality or City (L)</TD><TD>" + subject.getLocality() + "</TD></TR>" );
			a_printWriter.println("<TR><TD>State or Province (ST)</TD><TD>" + subject.getState() + "</TD></TR>" );
			a_printWriter.println("<TR><TD>Country Name (C)</TD><TD>" + subject.getCountry() + "</TD></TR>" );
			a_printWriter.println("<TR><TD>Valid From</TD><TD>" + certificate.getNotBefore() + "</TD></TR>" );
			a_printWriter.println("<TR><TD>Valid Until</TD><TD>" + certificate.getNotAfter() + "</TD></TR>" );
	    	a_printWriter.println("</TABLE>");
		}
	}
	
	/**
	 * Returns a cached Answer if one is less than a minute old. Otherwise it runs a real
	 * connection test and stores a new Answer under the environment name.
	 */
	public synchronized Diagnostic.Answer getHttpErrorTestConnectionn(String a_environment, String a_userName, String a_password, String a_tenant, String a_uri)
	{
		Diagnostic.Answer answer = s_testedConnections.get(a_environment);
		
		// needsUpdate checks age only, so a failure stays cached just as long as a success.
		if (answer != null && !answer.needsUpdate())
			return answer;
		
		String msg = null;
		int code = -1;
		
		try {
			// Try to connect
			testConnection (a_environment, a_userName, a_password, a_tenant, a_uri);
		} catch (BaanConnectionException e) {
			int reason = e.getReason();
			// Reasons 1 to 6 each map to a fixed label with status 503. Any other reason leaves
			// code at -1, so the check below reports "OK" with 200.
			switch (reason) {
			case 2:
				msg="LOGIN_ERROR";
				code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;
			case 4:
				msg= "BSHELL_ERROR";
				code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;
			case 5:
				msg= "COMM_ERROR";
				code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;
			case 6:
				msg ="APPL_ERROR";
				code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;
			case 1: 
				msg ="HOST_ERROR";
				code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;
			case 3:
				msg ="IPCBOOT_ERROR";
				code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
				break;            		
			default:
				break;
			}
		} catch (Exception e) {
			// Any other failure, such as a bad port or a missing setting, becomes "ERROR: " plus
			// the exception message, with status 503.
			msg = "ERROR: "+e.getMessage();
			code=HttpServletResponse.SC_SERVICE_UNAVAILABLE;
		}

		// no error reported: connection is fine
		if (code == -1) {
			msg ="OK";
			code=HttpServletResponse.SC_OK;
		}

		answer = new Diagnostic.Answer(code, msg);
		// The new Answer replaces the old entry, so the one-minute window starts again from now.
		s_testedConnections.put(a_environment, answer);
		return answer;
	}

	/**
	 * @param a_environment backend environment to connect to
	 * @param a_userName used to connect to backend
	 * @param a_password used to connect to backend
	 * @param a_tenant tenant, only set on the connection when not empty
	 * @return true if the environment uses jca.baanlogin.ssl
	 * @throws Exception
	 */
	public boolean testConnection(String a_environment, String a_userName, String a_password, String a_tenant, @SuppressWarnings("unused") String a_uri)throws Exception 
	{
		// Each setting is read from the configuration by name; a_uri does not take part.
		String bse       = m_webtopProperties.getBaanEnvironmentParam(a_environment, "BSE");
		String bshell    = m_webtopProperties.getBaanEnvironmentParam(a_environment, "BSHELL");
		String cmd       = m_webtopProperties.getBaanEnvironmentParam(a_environment, "COMMAND");
		String host      = m_webtopProperties.getBaanEnvironmentParam(a_environment, "HOST");
		String port      = m_webtopProperties.getBaanEnvironmentParam(a_environment, "PORT");
		String protocol  = m_webtopProperties.getBaanEnvironmentParam(a_environment, "PROTOCOL");
		String baanVersion  = m_webtopProperties.getBaanEnvironmentParam(a_environment, "BAANVERSION");
		if (baanVersion == null)
			baanVersion = "BaanERP";
		
		// This compares case-sensitively with the exact text, and the result is what the method
		// returns.
		boolean isSSLConnection = protocol.equals("jca.baanlogin.ssl"); 
		
		Connection conn = null;
		
		try {
			// The protocol text chooses the connection method, and ConnectionManager creates the
			// connection from it. If creation throws, conn stays null and nothing is closed.
			ConnectionMethod method = ConnectionMethod.info.value(protocol);
			conn = ConnectionManager.createConnection(method);
			conn.setBSE(bse);
			conn.setBshellName(bshell);
			conn.setCommand(cmd);
			conn.setBackend(host);
			// A missing or non-numeric PORT throws NumberFormatException here, before connect.
			// Callers report this as a generic exception, not as a BaanConnectionException.
			conn.setPort(Integer.parseInt(port));
			conn.setUser(a_userName);
			if (isSSLConnection) {
				// SSL logins send a fixed SAML placeholder instead of the password that was
				// entered.
				conn.setPassword("<SAML></SAML>");
			} else {
				conn.setPassword(a_password);
			}
			// Only the exact value "BaanIV" switches the connection to BaanIV mode; "BaanERP" and
			// any other value do not.
			conn.setBaanIV("BaanIV".equals(baanVersion));
			if (StringUtil.notEmpty(a_tenant)) {
				conn.setTenant(a_tenant);
			}
			// Success means connect returned without throwing; no further check is made on the
			// connection.
			conn.connect();
			
		} finally {
			if (conn != null) {
				// The connection is closed on success and on failure alike, so a test never leaves
				// an open connection.
				ConnectionManager.closeConnection(conn);
			}
		}
		
		return isSSLConnection;
	}
	
	public void showTestConnection(String a_environment, String a_userName, String a_password, String a_tenant, String a_uri, PrintWriter a_printWriter) 
	{
		a_printWriter.println("<HTML><HEAD><TITLE>Connection test</TITLE></HEAD>");

		a_printWriter.println("<BODY oncontextmenu='return true' topmargin=5>");
		a_printWriter.println(com.calravio.webtop.servlet.Diagnostic.getHeader("ERP environment \"" + escapeHtml(a_environment) + "\" connection test"));

		boolean isSSLConnection = false; 
		
		try
		{						
			// determined up front so the login hints are right when the connection fails
			isSSLConnection = "jca.baanlogin.ssl".equals(m_webtopProperties.getBaanEnvironmentParam(a_environment, "PROTOCOL"));
			// On success this stores the same protocol check again. On failure the value set on
			// the previous line is still there for the catch blocks.
			isSSLConnection = testConnection(a_environment, a_userName, a_password, a_tenant, a_uri);
			a_printWriter.println("<H3>Connection successfully established</H3><BR><BR><BR>");
		}
		catch (BaanConnectionException ex)
		{
			a_printWriter.println("<FONT color=red>A connection to the environment could <B>not</B> be established.<BR>");
			a_printWriter.println("An exception occurred during the connection attempt:<BR>");
			// The exception message is normalized before it is put inside the PRE block.
			a_printWriter.println("<PRE>" + StringUtil.normalize(ex.getMessage()) + "</PRE>");
			a_printWriter.println("</FONT><BR><BR><BR>");
			
			int reason = ex.getReason();
			// Reason codes are the same as in getHttpErrorTestConnectionn: 1 host, 2 login, 3
			// ipc_boot, 4 bshell, 5 communication, 6 application. Other codes print no hints.
			switch (reason) {
			case 2:
				a_printWriter.println("<B>Login error. </B>Possible causes:<BR>");
				// SSO login failures have other causes than a wrong password, so they get their
				// own hint list.
				if (isSSLConnection) {
					a_printWriter.println("1) Wrong Username<BR>");
					a_printWriter.println("2) No mapping for Username in sso_permissions.xml file on backend<BR>");
					a_printWriter.println("3) Username is linked to non existing OS user on backend<BR>");
				} else {
					a_printWriter.println("1) Wrong username<BR>2) Wrong password<BR>");
				}
				break;
			case 4:
				a_printWriter.println("<B>Bshell error. </B>Possible cause:<BR>");
				a_printWriter.println("1) Wrong command string passed to bshell<BR>");
				a_printWriter.println("2) Corrupted bshell executable<BR>");
				a_printWriter.println("3) 'ottstpdaemon' cannot be found (Backend not upgraded)<BR>");
				a_printWriter.println("&nbsp;&nbsp;If 'ottstpdaemon' is not present, please install solution 100278 for BaanERP 5.0c (tt7.1a) or 128473 for BaanERP 5.2a (tt7.3a)");
				break;
			case 5:
				a_printWriter.println("<B>Communication error. </B><BR>");
				a_printWriter.println("The connection was terminated unexpectedly<BR>");
				break;
			case 6:
				a_printWriter.println("<B>Application error. </B><BR>");
				a_printWriter.println("An error was encountered in the 3GL application");
				break;
			case 1:
				a_printWriter.println("<B>Host error. </B>Possible causes:<BR>");
				a_printWriter.println("1) Wrong hostname<BR>2) Wrong port number<BR>");
				a_printWriter.println("3) No listener ('rexec' or 'BaanLogin') running on host<BR>");
				break;
			case 3:
				a_printWriter.println("<B>ipc_boot error. </B>Possible causes:<BR>");
				a_printWriter.println("1) Wrong BSE<BR>2) Wrong bshell name<BR>");
				a_printWriter.println("3) Wrong entry in ipc_info (Backend configuration problem)<BR>");
				break;            
			default:
				break;
			}
			
			a_printWriter.println("<PRE>");
			// The full stack trace is written into the page inside PRE.
			ex.printStackTrace(a_printWriter);
			a_printWriter.println("</PRE>");
		}
		catch (Exception ex2)
		{
			a_printWriter.println("<FONT color=red>A connection to the environment could <B>not</B> be established.<BR>");
			a_printWriter.println("An exception (" + ex2.getClass().getName() + ") occurred before connecting to backend:<BR>");
			// The text is escaped first and newlines are replaced second. In the other order, the
			// inserted <BR> tags would be escaped into visible text.
			a_printWriter.println(replaceNewlines(escapeHtml(ex2.getMessage())));
			a_printWriter.println("</FONT><BR><BR><BR>");
			a_printWriter.println("<PRE>");
			ex2.printStackTrace(a_printWriter);
			a_printWriter.println("</PRE>");
		}

		a_printWriter.println("<HR>");

		a_printWriter.println("</BODY><HTML>");

		a_printWriter.flush();
	}
	
	private String replaceNewlines(String a_string) 
	{
		// A null message gives an empty string, so nothing is printed for it.
		if (a_string == null)
			return "";
		
		// If the text has no '\n', the same string comes back without being copied. Only '\n' is
		// replaced; '\r' is kept, so "a\r\nb" becomes "a\r<BR>b".
		if (a_string.indexOf('\n')<0)
			return a_string;
		
		StringBuffer result = new StringBuffer();
		char nextChar;
		for (int i = 0; i < a_string.length(); i++)
		{
			nextChar = a_string.charAt(i);
			if (nextChar == '\n')
				result.append("<BR>");
			else
				result.append(nextChar);
		}
		return result.toString();
	}

	private static String escapeHtml(String a_text)
	{
		// Same rules as in Diagnostic: null comes back as null, and &, <, >, " and ' become
		// entities, so "x'y" becomes "x&#39;y".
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
