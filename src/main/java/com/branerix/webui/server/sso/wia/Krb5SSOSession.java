/*
 * Records a Kerberos-authenticated user on the HTTP session. The relay state URL is split to find
 * the logical id, which decides whether the environment is valid, and the language code, which is
 * set on the session. It reuses the SAML flow's JNLP handler and stores no security token.
 */
package com.branerix.webui.server.sso.wia;

import com.branerix.webui.server.sso.AbstractSSOSession;
import com.branerix.webui.server.sso.SsoUtil;
import com.branerix.webui.server.sso.faa.FaaSSOJNLPHandler;
import com.calravio.webtop.server.util.URIUtil;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * A kerberos SSO session is similar to a FAA SSO Session,
 * but without a SAML Response.
 *
 */
public class Krb5SSOSession extends AbstractSSOSession
{
   private static final Logger LOG = Logger.getLogger(Krb5SSOSession.class);

   public Krb5SSOSession(HttpSession session, String samAccountName, String relayState) throws ServletException
   {
      super(new Krb5SSOBackendHandler(), new FaaSSOJNLPHandler());

      try
      {
         Map<String, String> parms = URIUtil.splitUrl(relayState);
         String backend = SsoUtil.handleLogicalId(parms.get("LogicalId"));

         // Valid only when the logical id maps to a non-empty backend.
         setValidEnvironment(!backend.isEmpty());

         WebTopServlet.setAttribute(session, "webtop.user", samAccountName);

         String langCode = parms.get("inforCurrentLanguage");
         WebTopServlet.setLanguageOnSessionByLanguageCode(session, langCode);

         LOG.info("Session created for user=" + samAccountName + ", backend=" + backend + ", relayState=" + relayState);
      }
      catch (IOException e)
      {
         // If the relay state cannot be split, the error is only logged and the user and language
         // are not set.
         LOG.error("Error splitting relayState", e);
      }
   }
}
