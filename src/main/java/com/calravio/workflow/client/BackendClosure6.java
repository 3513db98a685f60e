/*
 * Callback for a reassign request that, once a response is present, passes its call result and the
 * activity id to a reassign dialog and shows it modally.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.communication.CommLib;

class BackendClosure6 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final String a_activityId;

  BackendClosure6(Backend backend, String a_activityId)
  {
    this.backend = backend;
    this.a_activityId = a_activityId;
  }

  public void run()
  {
    if (m_response != null)
    {
      String result = m_response.getArg("callResult");
      ReassignDialog dialog = new ReassignDialog(result, a_activityId);
      dialog.showModal();
    }
  }
}
