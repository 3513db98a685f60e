/*
 * Builds the per-user SSO state from a SAML login. It parses the relay state URL for the logical
 * id and language, stores the user (and tenant, when given) on the HTTP session, and keeps the
 * SAML response as XML for later use as the backend password. Errors while splitting the relay
 * state or serialising the response are only logged, so the object can end up with a null security
 * info.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.webui.server.sso.AbstractSSOSession;
import com.branerix.webui.server.sso.SsoUtil;
import com.calravio.webtop.server.util.URIUtil;
import com.calravio.webtop.servlet.WebTopServlet;
import com.sun.identity.saml2.common.SAML2Exception;
import com.sun.identity.saml2.protocol.Response;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class FaaSSOSession extends AbstractSSOSession
{
   private static final Logger LOGGER = Logger.getLogger(FaaSSOSession.class);

   private String m_faaSecurityInfo; // faaSecurityInfo is really the samlResponse string.

   public FaaSSOSession(HttpSession session, Response samlResponse,
      String username, String relayState, String idpEntityId,
      String sessionIndex, String nameIdValue, String tenantId)
      throws ServletException
   {
      super(new FaaSSOBackendHandler(), new FaaSSOJNLPHandler());

      try
      {
         Map<String, String> parms = URIUtil.splitUrl(relayState);
         String backend = SsoUtil.handleLogicalId(parms.get("LogicalId"));

         // The environment is valid only when the logical id resolved to a non-empty backend.
         setValidEnvironment(!backend.isEmpty());

         WebTopServlet.setAttribute(session, "webtop.user", username);
         // An empty tenant id means no tenant attribute is set; tenantId must not be null here.
         if (tenantId.isEmpty())
         {
            LOGGER.info("Session created for user=" + username
               + ", backend=" + backend
               + ", relayState=" + relayState);
         }
         else
         {
            WebTopServlet.setAttribute(session, "webtop.tenant", tenantId);
            LOGGER.info("Session created for user=" + username
               + ", backend=" + backend
               + ", tenant=" + tenantId
               + ", relayState=" + relayState);
         }

         String langCode = parms.get("inforCurrentLanguage");
         WebTopServlet.setLanguageOnSessionByLanguageCode(session, langCode);

         // Runs last, so if splitting the relay state fails this stays null.
         m_faaSecurityInfo = samlResponse.toXMLString();  // faaSecurityInfo is really the samlResponse string.
      }
      catch(SAML2Exception e)
      {
         LOGGER.error("Could not create string from samlResponse", e);
      }
      catch( IOException e )
      {
         LOGGER.error("Error splitting relayState", e);
      }
   }

   public String getFaaSecurityInfo()
   {
      return m_faaSecurityInfo;
   }

}
