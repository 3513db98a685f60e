/*
 * Callback for a properties request that, once a response is present, opens a modal properties
 * dialog built from the data source, the response and the row, with a title and an OK button.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;

class BackendClosure11 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final WorkListDataSource a_ds;
  private final int a_row;

  BackendClosure11(Backend backend, WorkListDataSource a_ds, int a_row)
  {
    this.backend = backend;
    this.a_ds = a_ds;
    this.a_row = a_row;
  }

  public void run()
  {
    if (m_response != null)
    {
      PropertiesDialog dialog = new PropertiesDialog(a_ds, m_response, a_row);
      dialog.setTitle(Framework.getInstance().getResource("PROPERTIES.Title"));
      dialog.addOKButton();
      dialog.showModal();
    }
  }
}
