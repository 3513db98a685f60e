/*
 * Prepares a backend for CAS single sign-on by copying the session's user into the backend's
 * user-name attribute and storing a proxy ticket from the CAS server under the backend's password
 * attribute. CasSSOUtil fetches that ticket using the proxy-granting ticket held by the session's
 * CasSSOSession. The handler also lists the environments that WebtopProperties has configured for
 * SSO login.
 */
package com.branerix.webui.server.sso.cas;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class CasSSOBackendHandler
	implements ISSOBackendHandler
{
	/* (non-Javadoc)
	 * @see com.branerix.webui.server.sso.ISSOBackendHandler#handleBackend(com.calravio.webtop.server.AbstractBackend, javax.servlet.http.HttpSession)
	 */
	@Override
	public void handleBackend(
		AbstractBackend a_backend, HttpSession a_session
	)
	{
		// Any failure, including a session without an SSO session, is only printed. Attributes set
		// before the failure stay in place, and "renew.connection" is then not set.
		try
		{
			// Save username in session-attribute. Required by WebTop to find out username!
			WebTopServlet.setAttribute(
				a_session,
				a_backend.getIdentifier() + ".username",
				WebTopServlet.getAttribute(a_session, "webtop.user")
			);
			// Get Proxy ticket from STS and save in session-attribute.
			String PT = CasSSOUtil.sendPTRequest(a_session, a_backend.getTargetServiceName(a_session));
			// Keys are built from the backend identifier. For an identifier "b1", the ticket
			// replaces whatever was stored under "b1.password".
			WebTopServlet.removeAttribute(a_session, a_backend.getIdentifier() + ".password");
			WebTopServlet.setAttribute(
				a_session,
				a_backend.getIdentifier() + ".password",
				PT
			);
			// This is set last, so it is present only when the ticket was obtained and stored.
			a_session.setAttribute("renew.connection", "true");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.branerix.webui.server.sso.ISSOBackendHandler#getEnvironments()
	 */
	@Override
	public Iterator<String>	getEnvironments()
	{
		final WebtopProperties properties = WebtopProperties.getInstance();
		final Collection<String> environments = properties.getBaanEnvironments("jca.baanlogin.sso");
		return environments.iterator();
	}
}
