/*
 * Shows an external desk in a separate browser window opened through webtop JavaScript. open
 * builds a newwindow.jsp address carrying the title and the desk startup URL, asks the page to
 * open it, stores the numeric window id the script returns and registers the form with the
 * framework under that id and the connection id. close and postMessage address the same window by
 * that id, and each string placed inside a JavaScript literal goes through escapeJavaScript.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.init.Webtop;

import java.net.URLEncoder;

public class ExternalDeskBrowserForm extends ExternalDeskForm {
  /**
   * Window id returned by the page script; it stays 0 if the script never returns a number.
   */
  private int m_id;
  
  /**
   * Initialized after the superclass constructor has run, so getFramework is called on a
   * constructed form.
   */
  Framework m_framework = getFramework();

  public ExternalDeskBrowserForm(Backend backend, String sessionId, String formCode, Session session) {
    super(backend, sessionId, formCode, session);
  }
  
  public short getShowCurrent()
  {
    return 6;
  }


  public void open() {
    m_startupSession.handlePendingSessionList();
    m_four4GLSessionHandler.initialize();

    // Without desk info there is no URL to open, so the window is neither opened nor registered.
    if (getInfo() == null)
      return;
    
    try {
    	String startupUrl = getInfo().getStartupUrl();
        // Doubles each backslash, e.g. a\b becomes a\\b, before the value is URL-encoded into
        // deskurl.
        String deskUrl = startupUrl.replaceAll("\\\\", "\\\\\\\\"); // escape the backslashes once more
        String deskTitle = getTitle();

        String webtopBaseUrl = m_framework.getCommLib().getWebtopBaseUrl(); 
        String newWndUrl = webtopBaseUrl + "newwindow.jsp";
        
        newWndUrl = newWndUrl + "?title=" + URLEncoder.encode(deskTitle, "UTF-8") + "&deskurl=" + URLEncoder.encode(deskUrl, "UTF-8");
        Object retVal = Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.window.open('" + escapeJavaScript(newWndUrl) + "','" + escapeJavaScript(startupUrl) + "')");
        // The script result may come back as Integer, Double or Float; each is truncated to int,
        // and any other type leaves m_id unchanged.
        if (retVal instanceof Integer)
          m_id = ((Integer)retVal).intValue();
        else if (retVal instanceof Double)
          m_id = (int)((Double)retVal).doubleValue();
        else if (retVal instanceof Float)
          m_id = (int)((Float)retVal).floatValue();
        m_framework.registerExternalDesk(m_id, getInfo().getConId(), this);
        
    } catch (Exception e) {
      // Failures are only printed; if one occurs before registerExternalDesk, the form stays
      // unregistered.
      e.printStackTrace();
    }

  }
  
  public void close() {
    super.close();
    
    m_framework.deRegisterExternalDesk(m_id, getInfo().getConId());
    try {
      Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.window.close('" + m_id + "')");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public boolean isScreenCapturePageEnabled()
  {
    return false;
  }

  public void postMessage(String type, String msg) {
    try {
      // msg is placed unescaped as a JavaScript expression, so callers pass script text such as an
      // object literal; only type is escaped.
      Webtop.executeJavaScript(m_framework.getWebtop(), "infor.erpln.window.deskPostMessage('" + m_id + "','" + escapeJavaScript(type) + "'," + msg + ")");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String escapeJavaScript(String value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029')
            sb.append(String.format("\\u%04x", (int)c));
          else
            sb.append(c);
      }
    }
    return sb.toString();
  }
}
