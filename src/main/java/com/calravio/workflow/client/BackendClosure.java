package com.calravio.workflow.client;

import com.calravio.webtop.client.communication.CommLib;

/**
 * Callback that does nothing with the response.
 */
class BackendClosure extends CommLib.InvokeLater
{
  private final Backend backend;

  BackendClosure(Backend backend)
  {
    this.backend = backend;
  }

  public void run()
  {
  }
}
