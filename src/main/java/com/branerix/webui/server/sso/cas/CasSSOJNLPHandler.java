/*
 * Carries a proxy-granting ticket, user and environment from one HTTP session into another through
 * a static table keyed by session id. prepare stores the current session's values under that
 * session's id. check reads the id from a request's "sso_id" parameter, consumes the matching
 * entry and copies its values into the request's session.
 */
package com.branerix.webui.server.sso.cas;

import com.branerix.webui.server.sso.ISSOJNLPHandler;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CasSSOJNLPHandler
	implements ISSOJNLPHandler
{
    /**
     * Shared by all instances and requests. Each value is {pgt, environment, user}, at indexes 0,
     * 1 and 2.
     */
    private static Hashtable<String,String[]>	s_pgts = new Hashtable<String,String[]>();

	@Override
	public void check(HttpServletRequest a_request)
	{
	    HttpSession session = a_request.getSession();
	    String id = a_request.getParameter("sso_id");
	    if (id != null)
	    {
	    	String[] pgtAndBaanEnv = CasSSOJNLPHandler.s_pgts.get(id);
	        if (pgtAndBaanEnv != null)
	        {
	        	String pgt = pgtAndBaanEnv[0];
	        	if (pgt != null)
	        	{
			        // An entry is consumed only when it holds a non-null pgt.
			        CasSSOJNLPHandler.s_pgts.remove(id);
				    // A pgt already in the session is kept, and the user is then left unchanged
				    // too. The environment is still applied.
				    if (WebTopServlet.getAttribute(session, "pgt") == null)
				    {
				        WebTopServlet.setAttribute(session, "pgt", pgt);
				        WebTopServlet.setAttribute(session, "webtop.user", pgtAndBaanEnv[2]);
				    }
			        if (pgtAndBaanEnv[1] != null)
			            WebTopServlet.setAttribute(session, "rbhp.baan.environment", pgtAndBaanEnv[1]);
	        	}
	        }
	    }
	}

	@Override
	public boolean prepare(HttpSession a_httpSession, String a_baanEnv)
	{
        // An entry still waiting for this session makes the call return false and leaves that
        // entry unchanged until check consumes it.
        if (CasSSOJNLPHandler.s_pgts.get(a_httpSession.getId()) != null)
            return false;
        String pgt = (String) WebTopServlet.getAttribute(a_httpSession, "pgt");
        String user = (String) WebTopServlet.getAttribute(a_httpSession, "webtop.user");
        CasSSOJNLPHandler.s_pgts.put(a_httpSession.getId(), new String[] {pgt, a_baanEnv, user});
        return true;
	}
}
