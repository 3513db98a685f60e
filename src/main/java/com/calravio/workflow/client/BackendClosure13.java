/*
 * Callback that runs the stored action when invoked, without looking at the response or checking
 * that one arrived.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.communication.CommLib;

class BackendClosure13 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final Runnable a_action;

  BackendClosure13(Backend backend, Runnable a_action)
  {
    this.backend = backend;
    this.a_action = a_action;
  }

  public void run()
  {
    a_action.run();
  }
}
