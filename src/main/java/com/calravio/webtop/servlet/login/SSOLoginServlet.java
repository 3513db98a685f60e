package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.cas.CasSSOSession;
import com.branerix.webui.server.sso.cas.CasSSOUtil;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.servlet.WebtopServletRequest;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import org.w3c.dom.Document;

public class SSOLoginServlet extends WebTopServlet
{
	// the CAS server's proxy granting tickets by their IOU until the login takes them, which it does at
	// once; of those never taken the oldest is dropped past a thousand
	private static Map s_pgts = Collections.synchronizedMap(new LinkedHashMap()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry a_eldest)
		{
			return size() > 1000;
		}
	});

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws IOException
	{
		String queryString = request.getQueryString();
		String pathInfo = request.getRequestURI();
		HttpSession session = request.getSession();

		if (pathInfo.indexOf("/servlet/ssologin") == -1)
			return;

		if (request.getParameter("logoff") != null)
		{
			session.invalidate();
			response.sendRedirect(CasSSOUtil.getCasServer() + "logout");
			return;
		}

		if (request.getParameter("ticket") != null)
		{
			if (!SSOSessionAccess.hasSSOSession(session))
			{
				String serviceName = null;
				String xml = "no xml yet";

				try
				{
					serviceName = getServiceName(request);
					xml = CasSSOUtil.send("serviceValidate" +
							"?service=" + serviceName +
							"&ticket=" + request.getParameter("ticket") +
							"&pgtUrl=" + serviceName);

					Document doc = CasSSOUtil.getDocument(xml);
					String user = CasSSOUtil.getValue(doc, "cas:user");
					String pgtIou = CasSSOUtil.getValue(doc, "cas:proxyGrantingTicket");
					String pgt = (String) s_pgts.get(pgtIou);

					s_pgts.remove(pgtIou);

					setAttribute(session, "webtop.user", user);
					setAttribute(session, "webtop.password", "");

					setAttribute(session, "pgt", pgt);

					SSOSessionAccess.setSSOSession(new CasSSOSession(pgt), session);
				}
				catch(Exception e)
				{
					// No valid SSO session + couldn't get the PGT back. Show error.
					response.setContentType("text/html; charset=utf-8");
					PrintWriter out = response.getWriter();
					out.println("<html><body><pre>");
					out.println("Did not get the PGT from the CAS-server: " + CasSSOUtil.getCasServer());
					out.println("");
					out.println("Returned xml:");
					out.println(StringUtil.normalize(xml));
					out.println("");
					out.println("Reason:");
					e.printStackTrace(out);
					out.println("");
					out.println("Current trustStore (javax.net.ssl.trustStore): " + System.getProperty("javax.net.ssl.trustStore"));
					out.println("</pre></body></html>");
					out.flush();
					out.close();
					return;
				}
			}

			writeApplet(request, response);
		}
		else if (request.getParameter("pgtIou") != null)
		{
			s_pgts.put(request.getParameter("pgtIou"), request.getParameter("pgtId"));
		}
		else
		{
			String serviceName = getServiceName(request);

			// If the request contains the query, remember it so the applet can receive its params
			if (queryString != null)
				setAttribute(session, "query", queryString);

			// Do we have an SSO session?
			if (SSOSessionAccess.hasSSOSession(session))
			{
				// Yes
				writeApplet(request, response);
			}
			else
			{
				// No
				int tenantPos = -1;
				if (queryString != null)
					tenantPos = queryString.indexOf("tenant=");

				if (tenantPos != -1)
				{
					// We have a tenant parameter. Preserve it in the redirection url
					String tenant = (String) WebtopServletRequest.getNameValues(queryString, true).get("tenant");
					if (tenant != null)
						serviceName += "&tenant="+ tenant;
				}

				response.sendRedirect(CasSSOUtil.getCasServer() + "?service=" + serviceName);
			}
		}
	}

	private void writeApplet(HttpServletRequest request, HttpServletResponse response)
	throws IOException
	{
		HttpSession session = request.getSession();
		String queryString = (String) getAttribute(session, "query");

		if (queryString == null || queryString.equals(""))
			queryString = null;
		else
			removeAttribute(session, "query");

		if (queryString != null && queryString.indexOf("redirectUrl") != -1)
		{
			// Come back where the user came from
			String redirectUrl = (String) WebtopServletRequest.getNameValues(queryString, true).get("redirectUrl");
			response.sendRedirect(redirectUrl + "?" + queryString);
		}
		else
		{
			// Do we have an RBHP request?
			boolean isRBHP = "true".equals(getAttribute(session, "RBHP")) || (queryString != null && (queryString.indexOf("RBHP=true") != -1));
			if (isRBHP)
			{
				// Yes! RBHP uses the jws/login servlet
				String server =	HttpUtils.getRequestURL(request).toString();
				StringBuffer jwsUrl = new StringBuffer(server.substring(0, server.lastIndexOf('/') + 1));
				jwsUrl.append("jws/login?" +  queryString);
				response.sendRedirect(jwsUrl.toString());
			}
			else
			{
				// No! Write the SSO applet page
				AppletBuilderServlet.writeSSOApplet(request, response, queryString);
			}
		}
	}

	private String getServiceName(HttpServletRequest request)
	{
		String serviceName = HttpUtils.getRequestURL(request).toString();

		// Replace the server name in the service name by its canonical host name
		try
		{
			String serverName = request.getServerName();
			InetAddress address = InetAddress.getByName(serverName);
			String hostName = address.getCanonicalHostName();
			serviceName = serviceName.replaceFirst(serverName, hostName);
		}
		catch(Exception e)
		{
			// Ignore
		}

		int questionMarkPos = serviceName.indexOf('?');
		if (questionMarkPos != -1)
			serviceName = serviceName.substring(0, questionMarkPos);

		return serviceName;
	}

}
