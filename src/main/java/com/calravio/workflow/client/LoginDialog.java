/*
 * Shows a workflow login form in an internal frame, prefilled with the server and user from a
 * response, with a failure message chosen from that response's callResult. On OK it sends a
 * workflow.login request carrying the server and the password as transformed by SE. beforeOK
 * returns false, so the frame stays open while the request runs. The asynchronous reply either
 * shows the failure message again, or marks the backend logged in, stores the server and password
 * in the user context, closes the frame and queues the after-login runnable.
 */
package com.calravio.workflow.client;

import Acme.Crypto.SE;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.utils.SpringUtilities;
import com.calravio.webtop.client.widgets.JTextComponentCreator;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LoginDialog extends InternalFrame
{
  JTextField m_serverEdit;
  JTextField m_passwordEdit;
  JLabel     m_messageLabel;
  Runnable   m_toBeExecutedAfterLogin;
  boolean    m_loggedIn = false;

  public LoginDialog(Response a_response)
  {
    this(Framework.getInstance(), a_response);
  }

  public LoginDialog(Framework a_fw, Response a_response)
  {
	super(a_fw);
	JPanel container = new JPanel();
	container.setLayout(new RowLayout());
	container.setPreferredSize(new Dimension(300, 120));
	container.setBorder(new EmptyBorder(5, 5, 5, 5));
	JPanel panel = new JPanel();
	panel.setLayout(new SpringLayout());

	//Workflow Server
	JLabel serverLabel = new JLabel(getFramework().getResource("WORKFLOW_LOGIN_server"));
	m_serverEdit =  JTextComponentCreator.createTextField();
	m_serverEdit.setText(a_response.getArg("wf.server"));

	//User	
	JLabel userLabel = new JLabel(getFramework().getResource("WORKFLOW_LOGIN_user"));
	JTextField userEdit =  JTextComponentCreator.createTextField();
	userEdit.setEnabled(true);
	userEdit.setText(a_response.getArg("wf.user"));

	//Password
	JLabel passwordLabel = new JLabel(getFramework().getResource("WORKFLOW_LOGIN_password"));
	m_passwordEdit = new JPasswordField();
	// The password field always starts empty and is never filled from the response.
	m_passwordEdit.setText("");

	//Message
	m_messageLabel = new JLabel("");
	// Must come after m_messageLabel is created, since showMessage writes into it.
	showMessage(a_response);

	panel.add(serverLabel);
	panel.add(m_serverEdit);
	panel.add(userLabel);
	panel.add(userEdit);
	panel.add(passwordLabel);
	panel.add(m_passwordEdit);

	//Lay out the panel.
	SpringUtilities.makeCompactGrid(panel,
					3, 2, //rows, cols
					0, 6,        //initX, initY
					6, 6);       //xPad, yPad

	container.add(panel);
	container.add(m_messageLabel);

	setContent(container);
  }

  /**
   * The runnable is only run after a reply whose callResult starts with login.succeeded.
   */
  public void setAfterLogin(Runnable a_runnable)
  {
    m_toBeExecutedAfterLogin = a_runnable;
  }

  /**
   * Only login.failed.server and login.failed.user produce text; any other callResult, including a
   * missing one, clears the label.
   */
  private void showMessage(Response a_response)
  {
        String callResult = a_response.getArg("callResult");
        String message = "";
        if ("login.failed.server".equals(callResult))
        {
          message = getFramework().getResource("WORKFLOW_LOGIN_message_server");
        }
        else if ("login.failed.user".equals(callResult))
        {
          message = getFramework().getResource("WORKFLOW_LOGIN_message_user");
        }
	m_messageLabel.setText(message);
  }

  /**
   * Returning false keeps the frame open; only the reply handler closes it, through doCancel.
   */
  public boolean beforeOK()
  {
    m_messageLabel.setText(getFramework().getResource("WORKFLOW_LOGIN_busy"));
    Request request = new Request(getFramework(), "WorkflowDataServlet", "workflow");
    request.setArg("method", "workflow.login");
    request.setArg("use.wuc.params", "false");
    // Captured as finals so the values saved on success are the ones sent, even if the fields are
    // edited while waiting.
    final String server = m_serverEdit.getText();
    request.setArg("wf.server",  server);
    final String pw = SE.getInstance().es(m_passwordEdit.getText());
    request.setArg("wf.password", pw);
    CommLib.InvokeLater r = new CommLib.InvokeLater()
    {
      public void run()
      {
	// With no response nothing happens, and the label keeps the busy text.
	if (m_response == null)
	{
	  return;
	}

	if ( m_response != null )
	{
          String callResult = m_response.getArg("callResult");
	  if (callResult.startsWith("login.succeeded")) //login.succeeded
	  {
	    ((Backend)getFramework().getBackend("workflow")).setLoggedIn(m_response);
	    // The stored password is the SE-transformed value that was sent, not the raw field text.
	    UserContext.getInstance(getFramework().getCommLib()).setWUCValue("workflow","settings","login","server", server);
	    UserContext.getInstance(getFramework().getCommLib()).setWUCValue("workflow","settings","login","password", pw);
	    doCancel();
	    if(m_toBeExecutedAfterLogin != null)
	    {
	      // Queued on the Swing event thread, so it runs after this handler and the close have
	      // finished.
	      SwingUtilities.invokeLater(m_toBeExecutedAfterLogin);
	    }
          }
          else
          {
	    showMessage(m_response);
          }
        }
      }
    };
    request.send(r);

    return false;
  }

  public void doCancel()
  {
     ((Backend)getFramework().getBackend("workflow")).resetBusyLoggingIn();
     // The backend's busy flag is reset first, so both a user cancel and a successful login clear
     // it.
     super.doCancel();
  }
}
