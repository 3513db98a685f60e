/*
 * Session object for CAS single sign-on: it stores the proxy-granting ticket and gives the shared
 * SSO session base a CAS backend handler and a CAS JNLP handler.
 */
package com.branerix.webui.server.sso.cas;

import com.branerix.webui.server.sso.AbstractSSOSession;

import javax.servlet.http.HttpServletRequest;

public class CasSSOSession extends AbstractSSOSession
{
    private final String ticket;

    public CasSSOSession(String a_ticket)
    {
    	super(new CasSSOBackendHandler(), new CasSSOJNLPHandler());
        this.ticket = a_ticket;
    }

    public String getProxyGrantingTicket()
    {
        return this.ticket;
    }

    public String getLogoffURI(HttpServletRequest a_request)
    {
    	// The URI is relative and does not depend on the request.
    	return "ssologin?logoff=true";
    }
}
