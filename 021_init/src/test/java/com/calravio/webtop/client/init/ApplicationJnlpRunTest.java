package com.calravio.webtop.client.init;

import static com.calravio.webtop.client.init.ClientRun.find;
import static com.calravio.webtop.client.init.ClientRun.texts;
import static com.calravio.webtop.client.init.ClientRun.waitFor;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.Login;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.erp.ErpStandIn;

/**
 * The client as the application JNLP starts it: WebUI with the code base and the launch query
 * (ApplicationJNLPWriter's arguments), on the in-process servlets ("local") and the business-logic
 * stand-in. Needs a display (run under xvfb-run).
 */
public class ApplicationJnlpRunTest
{
  private final TemporaryFolder m_tmp = new TemporaryFolder();
  private ErpStandIn m_standIn;
  private WebUI m_webui;

  @After
  public void tearDown() throws Exception
  {
    ClientRun.stop(m_webui, m_standIn, m_tmp);
  }

  @Test
  public void theLaunchQueryLogsOnAndOpensAProfile() throws Exception
  {
    m_tmp.create();
    m_standIn = new ErpStandIn(0, null, null, m_tmp.newFolder("erp")).start();
    ClientRun.configure(m_tmp, ClientRun.properties(m_standIn, ""));

    m_webui = new WebUI();
    final Framework framework = ClientRun.start(m_webui, "local", "system=erp&baan.environment=standin");
    Login login = waitFor(find(framework, Login.class, null));
    ClientRun.logOn(login, "secret1");
    ClientRun.openNewProfile(login);

    // the main window with the ERP back end and the company the stand-in gives
    waitFor(new Callable<Boolean>()
    {
      public Boolean call()
      {
        return framework.isInitialized() && texts(framework).contains("100 (Head office)") ? Boolean.TRUE : null;
      }
    });
  }
}
