/*
 * Callback that clears the status line first, then, only when a response arrived, runs the
 * optional action and, if the refresh flag is set, reloads the worklist content.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;

class BackendClosure4 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final Runnable a_action;
  private final boolean a_refresh;

  BackendClosure4(Backend backend, Runnable a_action, boolean a_refresh)
  {
    this.backend = backend;
    this.a_action = a_action;
    this.a_refresh = a_refresh;
  }

  public void run()
  {
	Framework.getInstance().setStatus("");
    if (m_response != null)
    {
      // A null action is allowed and simply skipped.
      if (a_action != null)
          a_action.run();

      if (a_refresh)
          backend.refreshContent("worklist", false);
    }
  }
}
