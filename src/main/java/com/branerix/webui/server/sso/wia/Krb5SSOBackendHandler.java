/*
 * Backend handler for Kerberos SSO that only delegates. Both backend handling and environment
 * listing go to SsoUtil, and unlike the SAML-based handler it writes no password attribute to the
 * session.
 */
package com.branerix.webui.server.sso.wia;

import com.branerix.webui.server.sso.ISSOBackendHandler;
import com.branerix.webui.server.sso.SsoUtil;
import com.calravio.webtop.server.AbstractBackend;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

/**
 * Unlike FAA, the authentication info of the backend is not modified.
 *
 */
public class Krb5SSOBackendHandler implements ISSOBackendHandler
{
   @Override
   public void handleBackend(AbstractBackend configuredBackend, HttpSession session)
   {
      SsoUtil.handleBackend(configuredBackend, session);
   }

   @Override
   public Iterator<String> getEnvironments()
   {
      return SsoUtil.getEnvironments();
   }
}
