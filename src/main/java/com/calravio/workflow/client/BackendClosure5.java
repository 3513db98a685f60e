/*
 * Callback that always clears the status line and, only when a response arrived, reloads the
 * worklist content; a null response just clears the status.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;

class BackendClosure5 extends CommLib.InvokeLater
{
  private final Backend backend;

  BackendClosure5(Backend backend)
  {
    this.backend = backend;
  }

  public void run()
  {
    Framework.getInstance().setStatus("");
    if (m_response != null)
    {
      backend.refreshContent("worklist", false);
    }
  }
}
