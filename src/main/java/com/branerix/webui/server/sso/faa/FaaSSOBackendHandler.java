/*
 * Gives a backend the SSO session's stored SAML response in place of a password. The shared
 * backend handling runs first, then the response string is written to the session attribute named
 * after the backend identifier plus ".password". Environment listing goes straight to the shared
 * utility.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.SsoUtil;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

public class FaaSSOBackendHandler implements ISSOBackendHandler
{

   public void handleBackend(AbstractBackend configuredBackend, HttpSession session)
   {
      FaaSSOSession ssoSession = (FaaSSOSession)SSOSessionAccess.getSSOSession(session);
      try
      {
         SsoUtil.handleBackend(configuredBackend, session);

         String ssoInfo = ssoSession.getFaaSecurityInfo();
         // Any existing value is removed before the new one is set, and any exception in these
         // steps is printed and swallowed.
         WebTopServlet.removeAttribute(session, configuredBackend.getIdentifier() + ".password");
         WebTopServlet.setAttribute(session, configuredBackend.getIdentifier() + ".password", ssoInfo);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   @Override
   public Iterator<String> getEnvironments()
   {
      return SsoUtil.getEnvironments();
   }

}
