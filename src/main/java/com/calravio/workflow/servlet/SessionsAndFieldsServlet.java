/*
 * Serves GET requests for Baan environment metadata, choosing the work from the "action"
 * parameter. "environments" lists the configured environments as XML. "sessions" and "session" log
 * in with the request's credentials and call functions in the "ottstptcintdll" DLL, then return
 * the XML string that the call fills in. Failures are written as ERROR elements instead of the
 * result. Each of these two requests opens its own connection through createBaanConnection and
 * closes it at the end. init stores the servlet config in WebtopUtils before the properties are
 * first obtained.
 */
package com.calravio.workflow.servlet;

import Acme.Crypto.SE;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionsAndFieldsServlet extends HttpServlet {
	public SessionsAndFieldsServlet() {
	}

	public void init(ServletConfig aServletConfig) throws ServletException {
		super.init(aServletConfig);
		// The config is stored before WebtopProperties.getInstance is called below, so the
		// properties are obtained after WebtopUtils has it.
		WebtopUtils.setServletConfig(aServletConfig);
		WebtopProperties webtopProperties = WebtopProperties.getInstance();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String action = request.getParameter("action");
		// The constant comes first, so a missing action matches no branch and the response body
		// stays empty.
		if ("environments".equals(action)) {
			response.setContentType("text/html; charset=utf-8");
			PrintWriter pw = response.getWriter();
			WebtopProperties props = WebtopProperties.getInstance();
			pw.append("<ENVS>");
			// Each environment becomes one element; an environment "prod" with BAANVERSION
			// "BaanIV" gives <ENV ERPVERSION="BaanIV"><![CDATA[prod]]></ENV>.
			Iterator environments = props.getBaanEnvironments().iterator();
			while(environments.hasNext()){
				String envName = (String) environments.next();
				String erpVersion = WebtopProperties.getInstance().getBaanEnvironmentParam(envName, "BAANVERSION");
				pw.append("<ENV");
				pw.append(" ERPVERSION=\"" + erpVersion + "\">");
				// CDATA lets names containing < or & pass through without escaping.
				pw.append("<![CDATA[");
				pw.append(envName);
				pw.append("]]>");
				pw.append("</ENV>");
			}
			pw.append("</ENVS>");
			pw.flush();
			pw.close();
		} else if ("sessions".equals(action)) {
			String user = request.getParameter("user");
			String password = request.getParameter("pw");
			String baanEnv = request.getParameter("baanEnv");
			// Stays null unless createBaanConnection succeeds, so the close after the try runs
			// only for a real connection.
			Connection connection = null;
			response.setContentType("text/html; charset=utf-8");
			PrintWriter pw = response.getWriter();
			try {
				password = SE.getInstance().ds(password);
				connection = createBaanConnection(baanEnv, user, password);
				// An "out" parameter of type xmlstring, which the DLL call fills and which is read
				// back with getXMLValueAsString.
				Parameter sessionsParam = new Parameter("sessions", "out");
				sessionsParam.setType("xmlstring");
				BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", 
					"getSessionsForWorkflow", "void", new Parameter[] { sessionsParam });
				WebTopResponse webtopResponse = new WebTopResponse();
				try {
					// A BaanDLLCallException is only logged; the outcome is then decided by
					// whether a "bwerror" argument is present in webtopResponse.
					dllCall.executeCallAndStoreErrors(webtopResponse);
				} catch (BaanDLLCallException be) {
					be.printStackTrace();
				}
				response.setContentType("text/html; charset=utf-8");
				if (webtopResponse.getArg("bwerror") != null) {
					pw.println("<ERROR MESSAGE=\"" + webtopResponse.getArg("bwerror") + "\"/>");
				} else {
					pw.print(sessionsParam.getXMLValueAsString());
				}
				pw.flush();
				pw.close();
			} catch (Exception ex) {
				// Any failure, including a login failure that createBaanConnection turns into a
				// RuntimeException, is written back as an ERROR element carrying the exception
				// message.
				pw.println("<ERROR MESSAGE=\"" + ex.getMessage() + "\"/>");
				ex.printStackTrace();
			}
			if (connection != null)
				ConnectionManager.closeConnection(connection);
		} else if ("session".equals(action)) {
			String user = request.getParameter("user");
			String password = request.getParameter("pw");
			String baanEnv = request.getParameter("baanEnv");
			String session = request.getParameter("session");
			Connection connection = null;
			response.setContentType("text/html; charset=utf-8");
			PrintWriter pw = response.getWriter();
			try {
				password = SE.getInstance().ds(password);
				connection = createBaanConnection(baanEnv, user, password);
				// An "inout" parameter: it carries the requested session code into the call, and
				// its value after the call is what gets returned.
				Parameter sessionInfoParam = new Parameter("result", "inout");
				sessionInfoParam.setType("xmlstring");
				// Escaping keeps the code as text; for example, "a<b" is sent as
				// <sessionCode>a&lt;b</sessionCode>, and a missing session parameter gives null,
				// which the concatenation turns into the text "null".
				String xml = "<result><sessionCode>" + escapeXml(session) + "</sessionCode></result>";
				sessionInfoParam.setXMLValue(xml);
				BaanDLLCall dllCall = connection.createDLLCall("ottstptcintdll", 
					"getSessionFieldsForWorkflow", "void", new Parameter[] { sessionInfoParam });
				WebTopResponse webtopResponse = new WebTopResponse();
				try {
					dllCall.executeCallAndStoreErrors(webtopResponse);
				} catch (BaanDLLCallException be) {
					be.printStackTrace();
				}
				response.setContentType("text/html; charset=utf-8");
				if (webtopResponse.getArg("bwerror") != null) {
					pw.println("<ERROR MESSAGE=\"" + webtopResponse.getArg("bwerror") + "\"/>");
				} else {
					pw.print(sessionInfoParam.getXMLValueAsString());
				}
				pw.flush();
				pw.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				pw.println("<ERROR MESSAGE=\"" + ex.getMessage() + "\"/>");
			}
			if (connection != null)
				ConnectionManager.closeConnection(connection);
		}
	}

	// escapes XML special characters so request values cannot alter the document structure
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// The capacity is only a starting size; escaped output can be longer, since each special
		// character grows to four to six characters.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Reads the seven settings stored for baanEnv, picks the connection method from PROTOCOL,
	 * configures the connection, connects and collects user info, then returns the open connection
	 * for the caller to close.
	 */
	private Connection createBaanConnection(String baanEnv, String username, String password) throws Exception{
		WebtopProperties properties = WebtopProperties.getInstance();
		String bse          = properties.getBaanEnvironmentParam(baanEnv, "BSE");
		String bshell       = properties.getBaanEnvironmentParam(baanEnv, "BSHELL");
		String command      = properties.getBaanEnvironmentParam(baanEnv, "COMMAND");
		String host         = properties.getBaanEnvironmentParam(baanEnv, "HOST");
		String port         = properties.getBaanEnvironmentParam(baanEnv, "PORT");
		String protocol     = properties.getBaanEnvironmentParam(baanEnv, "PROTOCOL");
		String baanVersion  = properties.getBaanEnvironmentParam(baanEnv, "BAANVERSION");
		Connection connection = null;
		try {
			ConnectionMethod method = ConnectionMethod.info.value(protocol);
			connection = ConnectionManager.createConnection(method);
			connection.setBSE(bse);
			connection.setBshellName(bshell);
			// A missing COMMAND becomes an empty string, while the other settings are passed on as
			// they are.
			connection.setCommand(command == null ? "" : command);
			connection.setBackend(host);
			// A missing or non-numeric PORT throws NumberFormatException, which the generic
			// handler below rethrows unchanged.
			connection.setPort(Integer.parseInt(port));
			connection.setUser(username);
			connection.setPassword(password);
			// Only the exact value "BaanIV" sets this flag; any other version string leaves it
			// false.
			connection.setBaanIV(baanVersion.equals("BaanIV"));
			connection.connect();
			// User info is collected only after connect returns, because it depends on the live
			// connection.
			ConnectionManager.collectUserInfo(connection);
		} catch (BaanConnectionException ex) {
			String msg = "Connection to the environment could not be established.\n";
			int reason = ex.getReason();
			// Reason 2 gives the wrong-credentials text; every other reason tells the user to run
			// diagnostics, and only this message text travels on in the RuntimeException.
			switch (reason) {
				case 2:
					msg += "Wrong username or password.";
					break;
				default:
					msg += "Use diagnostics to test LN environment settings.";
			}
			throw new RuntimeException(msg);
		} catch (Exception ex) {
			// All other exceptions reach the caller unchanged.
			throw ex;
		}
		return connection;
	}
	
}
