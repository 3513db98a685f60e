/*
 * Runs workbench commands from an external desk one at a time and matches their acknowledgments in
 * later sessions. onFormCommand records the pending command type and sends it; handleSession,
 * after the standard handling, clears the pending state when the session's desk info carries an
 * acknowledgment for that same command, and passes the result to the form only if the caller asked
 * for one.
 */
package com.calravio.erp.client;

import com.calravio.erp.client.commands.FormWorkbenchCommand;
import com.calravio.webtop.client.communication.Tracer;

import java.util.Hashtable;

public class ExternalDeskSessionHandler extends FourGLSessionHandler
{
  boolean m_expectAcknowledge = false;
  /**
   * Pending command type; while non-null it blocks any new command until the matching
   * acknowledgment arrives.
   */
  String m_waitForCmdAck = null;

  public ExternalDeskSessionHandler(ERPForm form, String formCode, String pid, boolean sendFocusChanges)
  {
    super(form, formCode, pid, sendFocusChanges);
  }

  public void onFormCommand(String commandType, Hashtable<String, String> params, boolean expectAcknowledge)
  {
    Tracer.getInstance().trace("Workbench command: " + commandType + "; sent acknowledge: " + expectAcknowledge);
    // A second command before the first is acknowledged is rejected with a RuntimeException, and
    // nothing is sent.
    if (m_waitForCmdAck != null)
    {
       // This is an unexpected command
      String message = "Not allowed to sent a new command while waiting for the acknowledge of a previous command";
      System.out.println(message);
      throw new RuntimeException(message);
    }
    m_expectAcknowledge = expectAcknowledge;
    m_waitForCmdAck = commandType;
    handleRequest(new FormWorkbenchCommand(m_PID, commandType, params));
  }

  public boolean handleSession(Session session)
  {
    super.handleSession(session);

    ExternalDeskInfo info = session.getExternalDeskInfo();
    // An acknowledgment for any other command type leaves the pending state unchanged.
    if (info != null && info.getAckCommand() != null && info.getAckCommand().equals(m_waitForCmdAck))
    {
      Tracer.getInstance().trace("Workbench command ack: " + m_waitForCmdAck + "; result: " + info.getAckResult());
      if (m_expectAcknowledge)
      {
        ((ExternalDeskForm)getForm()).onAckFormCommand(info.getAckResult());
        m_expectAcknowledge = false;		
      }
      m_waitForCmdAck = null;

    }
    return true;
  }
}
