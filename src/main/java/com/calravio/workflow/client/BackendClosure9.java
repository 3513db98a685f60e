/*
 * Callback that, once a response is present, first reloads the worklist content and then runs the
 * given action; with a null response neither happens.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.communication.CommLib;

class BackendClosure9 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final Runnable a_action;

  BackendClosure9(Backend backend, Runnable a_action)
  {
    this.backend = backend;
    this.a_action = a_action;
  }

  public void run()
  {
    if (m_response != null)
    {
      backend.refreshContent("worklist", false);
      a_action.run();
    }
  }
}
