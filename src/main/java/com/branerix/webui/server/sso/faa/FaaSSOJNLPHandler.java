/*
 * JNLP handler that does nothing: check takes no action on any request, and prepare returns false
 * for every session and environment.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.webui.server.sso.ISSOJNLPHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FaaSSOJNLPHandler implements ISSOJNLPHandler
{
   public void check(HttpServletRequest req)
   {
   }

   @Override
   public boolean prepare(HttpSession blessedSession, String environment)
   {
      return false;
   }
}
