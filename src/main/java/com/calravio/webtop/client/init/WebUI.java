/*
 * Starts the webtop as a standalone application. main builds an instance, and showAsApp reads the
 * command line into a base URL, an optional mode keyword, a language and a silent login URL. It
 * then creates the framework on the Swing event thread.
 */
package com.calravio.webtop.client.init;

import javax.swing.SwingUtilities;

/**
 * This class provides the main for a java application
 */
public class WebUI extends Webtop {

  public WebUI() {
  }

  public static void main(String[] args) {
    WebUI webui = new WebUI();
    webui.showAsApp(args);
  }

  @Override
  public void showAsApp(String[] args) {
    m_startedAsApplet = false;

    // a "local" url is allowed to bootstrap from a local drive
    if (args.length == 0) {
      // With no arguments, the usage text is printed and the local default URL is used instead.
      System.out.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
      System.out.println("example 1: Webtop http://localhost/webtop/");
      System.out.println("example 2: Webtop http://webserver1.example/webtop/ webhelponly");
      System.out.println("example 3: Webtop local webhelponly english");
      System.out.println("example 4: Webtop http://localhost/webtop/ admin");
      System.out.println("example 5: Webtop http://localhost/webtop/ debug");
      System.out.println("example 6: Webtop http://webserver2.example/webtop_ja/ webtop.user=demo_user&webtop.password=demo_password&baan.environment=demo-environment&language=japanese");
      String[] uiargs = {
        "http://localhost/webtop/"
      };
      args = uiargs;
    }
    String[] arguments = null;
    // With -open, the second argument holds all the arguments as one space-separated string.
    if (args[0].equalsIgnoreCase("-open")) {
      arguments = args[1].split(" ");
    } else {
      arguments = args;
    }

    m_webtopBaseUrl = arguments[0];
    if (!m_webtopBaseUrl.endsWith("/") && !m_webtopBaseUrl.equals("local")) {
      m_webtopBaseUrl += "/";
    }
    if (arguments.length > 1) {
      m_webhelponly = arguments[1].equalsIgnoreCase("webhelponly");
      m_adminonly = arguments[1].equalsIgnoreCase("admin");
      m_debug = arguments[1].equalsIgnoreCase("debug");
      s_guiTest = arguments[1].equalsIgnoreCase("guitest");
      m_bidiTest = arguments[1].equalsIgnoreCase("biditest");

      // After a mode keyword, four or more arguments give the language and then the silent URL;
      // with exactly three, an '=' decides which one the third is. Without a keyword, the second
      // argument is read the same way and later ones are ignored.
      if (m_webhelponly || m_adminonly || m_debug || s_guiTest || m_bidiTest) {
        if (arguments.length > 3) {
          m_language = arguments[2];
          m_silentWebtopUrl = arguments[3];
        } else if (arguments.length > 2) {
          // an equal sign (=) indicates a silent login url rather than a language name
          if (arguments[2].indexOf('=') != -1) {
            m_silentWebtopUrl = arguments[2];
          } else {
            m_language = arguments[2];
          }
        }
      } else {
        if (arguments[1].indexOf('=') != -1) {
          m_silentWebtopUrl = arguments[1];
        } else {
          m_language = arguments[1];
        }
      }
    }

    if (m_silentWebtopUrl != null) {
      // A silent URL sets m_sso when it contains sso_id. When it contains skipenv, it sets
      // m_skipEnvSelect and also reads erpVersion.
      initUrlParameters();
      if (m_urlParameters.containsKey("sso_id")) {
        m_sso = true;
      }
      if (m_urlParameters.containsKey("skipenv")) {
        m_skipEnvSelect = true;
        m_erpVersion = m_urlParameters.get("erpVersion");
      }
    }

    // launch the Swing based frame
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        createAndShowFramework();
      }
    });
  }
}
