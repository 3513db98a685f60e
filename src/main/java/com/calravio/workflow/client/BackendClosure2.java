/*
 * Callback for a login request that marks the backend logged in only when the call result starts
 * with the success marker. If it is still not logged in, it shows a modal login dialog with OK and
 * Cancel.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;

class BackendClosure2 extends CommLib.InvokeLater
{
  private final Backend backend;

  BackendClosure2(Backend backend)
  {
    this.backend = backend;
  }

  public void run()
  {
    if (m_response != null)
    {
    String result = m_response.getArg("callResult");
    backend.setLoggedIn(result.startsWith("login.succeeded"), m_response);
    if (!backend.m_loggedIn)
    {
      LoginDialog dialog = new LoginDialog(m_response);
      dialog.setTitle((Framework.getInstance()).getResource("WORKFLOW_LOGIN_title"));
      dialog.addOKButton();
      dialog.addCancelButton();
      dialog.showModal();
    }
  }
  // This runs even when no response arrived, so the status line is always cleared.
  Framework.getInstance().setStatus("");
  }
}
