/*
 * Shows the external desk inside the webtop in an HTMLIFrame loaded with the desk startup URL, and
 * registers the form with the framework under the iframe id and the desk connection id while it is
 * open. Modal notifications and posted messages are forwarded to the iframe.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.widgets.HTMLIFrame;

public class ExternalDeskDummyForm extends ExternalDeskForm {

  private final HTMLIFrame m_iframe;

  public ExternalDeskDummyForm(Backend backend, String sessionId, String formCode, Session session)
  {
    super(backend, sessionId, formCode, session);

    m_iframe = new HTMLIFrame(getFramework());
    // getInfo is already set here because the ExternalDeskForm constructor stores it before this
    // body runs.
    m_iframe.setUrl(getInfo().getStartupUrl());
    addView(m_iframe);
  }

  public void open()
  {
    super.open();
    getBackend().getFramework().registerExternalDesk(m_iframe.getId(), getInfo().getConId(), this);
  }

  public void close()
  {
    super.close();
    getBackend().getFramework().deRegisterExternalDesk(m_iframe.getId(), getInfo().getConId());
  }

  public void onModalChildOpened()
  {
    m_iframe.onModalChildOpened();
  }

  public void onModalChildClosed()
  {
    m_iframe.onModalChildClosed();
  }

  public void postMessage(String type, String msg)
  {
    m_iframe.postMessage(type, msg);
  }
}
