/*
 * Deferred CommLib callback whose run only calls setPrevious on the handler it was built with.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.communication.CommLib;

class CustomizeHandlerClosure6
  extends CommLib.InvokeLater
{
  private final CustomizeHandler handler;

  CustomizeHandlerClosure6(CustomizeHandler handler)
  {
    this.handler = handler;
  }
  public void run () {
    this.handler.setPrevious();
  }
}
