/*
 * Common base for forms that host an external desk: it takes the desk settings from the session
 * once at construction and installs ExternalDeskSessionHandler as the 4GL handler. Form commands
 * from the desk are passed to that handler, and when an acknowledged command completes the handler
 * calls onAckFormCommand, which posts the result back through the subclass's postMessage.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.IMenuToolBarHandler;

import java.util.Hashtable;

public abstract class ExternalDeskForm extends DefaultERPForm
{
  private final ExternalDeskInfo m_info;

  public ExternalDeskForm(Backend backend, String sessionId, String formCode, Session session)
  {
    super(backend, formCode, session, false, false);

    m_info = session.getExternalDeskInfo();
  }

  public ExternalDeskInfo getInfo()
  {
    return m_info;
  }

  public boolean canSendFileClose()
  {
    return true;
  }

  protected FourGLSessionHandler createFourGLSessionHandler(ERPForm topForm, String formCode, String pid, boolean sendFocusChanges)
  {
    return new ExternalDeskSessionHandler(this, formCode, pid, sendFocusChanges);
  }

  protected IMenuToolBarHandler createCommonUIToolBarHandler() {
    return FakeMenuHandler.getInstance();
  }

  public boolean getShowMaximizedIfShownStacked() {
	return true;
  }
  
  /**
   * The cast relies on createFourGLSessionHandler above returning an ExternalDeskSessionHandler.
   */
  public void onFormCommand(String commandType, Hashtable<String, String> params, boolean expectAcknowledge)
  {
    ((ExternalDeskSessionHandler)getFourGLSessionHandler()).onFormCommand(commandType, params, expectAcknowledge);
  }

  public void onAckFormCommand(String result)
  {
    // The result is escaped into a single-quoted literal; e.g. it's is posted as {result:'it\'s'}.
    postMessage("ackFormCommand", "{result:'" + escapeJavaScript(result) + "'}");
  }

  /**
   * Same escaping as in ExternalDeskBrowserForm, producing text for a single-quoted JavaScript
   * string.
   */
  private static String escapeJavaScript(String value)
  {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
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
  
  public abstract void postMessage(String type, String msg);
}
