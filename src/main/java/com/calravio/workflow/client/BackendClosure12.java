/*
 * Callback for an attachments request that, once a response is present, opens a modal dialog
 * holding an attachments form built from the backend, the activity id and the response's activity
 * details result. The dialog gets its title from the framework resources, a fixed 500 by 300
 * preferred size and a close button; a null response shows nothing.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.dialogs.ModalDialog;

import java.awt.Dimension;

class BackendClosure12 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final String a_activityId;

  BackendClosure12(Backend backend, String a_activityId)
  {
    this.backend = backend;
    this.a_activityId = a_activityId;
  }

  public void run()
  {
    if (m_response != null)
    {
      ModalDialog dialog = new ModalDialog(Framework.getInstance());
      dialog.setTitle((Framework.getInstance()).getResource("ATTACHMENTS.Title"));
      AttachmentsForm form = new AttachmentsForm(backend, "AttachmentsForm",
                                a_activityId, m_response.getArg("activity.details.callResult"));
      dialog.setContent(form);
      dialog.setPreferredSize(new Dimension(500, 300));
      dialog.addCloseButton();
      dialog.showModal();
    }
  }
}
