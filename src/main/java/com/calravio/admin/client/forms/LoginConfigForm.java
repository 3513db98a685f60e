/*
 * An admin form that shows and changes which server classes handle login authentication and
 * authorization. Data is loaded in steps: backend names come from the server off the event thread,
 * the AWT build fills one list box each for authenticators and authorizers from those backends,
 * and open() then asks the server for the current settings. The reply goes through the same
 * handler that a Submit click uses. For each side, a radio pair chooses between the list box value
 * and a free-text class name, and the getter/setter pairs translate between those widgets and one
 * class-name string.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractAuthenticator;
import com.calravio.webtop.client.AbstractAuthorizer;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XRadioButton;
import com.calravio.webtop.client.widgets.XRadioGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/** * <p> * This is used for configuring the login namely, the AuthorizerClass and AuthenticatorClass * </p> */
public class LoginConfigForm extends AbstractFormWidget implements ActionListener
{
	/**
	 * Each side keeps its predefined choices in a list box and a free-text alternative in an edit.
	 * The matching "custom" radio button decides which of the two is read on submit.
	 */
	private XListBox m_Authenticator;
	private XListBox m_Authorizor;
	private XEdit m_customAuthenticator;
	private XEdit m_customAuthorizer;
	private XRadioGroup m_selectAuthenticator;
	private XRadioGroup m_selectAuthorizor;
	private XRadioButton m_rbPredefinedAuthenticator;
	private XRadioButton m_rbCustomAuthenticator;
	private XRadioButton m_rbPredefinedAuthorizorizor;
	private XRadioButton m_rbCustomAuthorizor;
	/**
	 * Set in the response-handling thread. Both list-box builders also fetch it themselves if it
	 * is still null when the AWT build runs.
	 */
	private String[] m_backendNames;

	public LoginConfigForm(AbstractBackend aBackend, String name)
	{
		super(aBackend, name);
	}

	/** The backend names are asked from the server here, since the event thread may not call it. */
	protected void initializeInResponseHandleThread()
	{
		m_backendNames = getBackendNames();
	}

	/**
	 * Builds the two groups in the same layout, with the radio buttons in column 2 and the list
	 * box and edit in column 3, then adds a Submit button below them. The list boxes are created
	 * here, so m_backendNames must already be set or it is fetched synchronously.
	 */
	protected void initializeInAWTThread()
	{
		XWidgetFactory wf = getWF();
		XContainer container = wf.createXContainer("-1");

		XGroup loginOptions = wf.createXGroup(1, 3, false, true, 0,
				null, null, false);
		XGroup authenticator = new XGroup(getFramework(), 5, 10, true, true, "Authenticator");
		m_rbPredefinedAuthenticator = new XRadioButton(getFramework(), "p", "pre-defined");
		m_rbCustomAuthenticator = new XRadioButton(getFramework(), "c", "custom");
		authenticator.addItem(m_rbPredefinedAuthenticator, 0, 2, 1, 1);
		authenticator.addItem(m_rbCustomAuthenticator, 1, 2, 1, 1);
		m_selectAuthenticator =	wf.createXRadioGroup("test", new XRadioButton[] { m_rbPredefinedAuthenticator, m_rbCustomAuthenticator }, null, "", null, -1, "", null);
		m_Authenticator = createAuthenticatorListBox();
		m_customAuthenticator = wf.createXEdit(50, 50, 1, null, "", null, -1, null, null);
		authenticator.addItem(m_Authenticator, 0, 3, 1, 1);
		authenticator.addItem(m_customAuthenticator, 1, 3, 1, 1);
		loginOptions.addItem(authenticator, 0, 0, 1, 1);
		
		XGroup authorizor = new XGroup(getFramework(), 5, 10, true, true, "Authorizer");
		m_rbPredefinedAuthorizorizor = new XRadioButton(getFramework(), "p", "pre-defined");
		m_rbCustomAuthorizor = new XRadioButton(getFramework(), "c", "custom");
		authorizor.addItem(m_rbPredefinedAuthorizorizor, 0, 2, 1, 1);
		authorizor.addItem(m_rbCustomAuthorizor, 1, 2, 1, 1);
		m_selectAuthenticator =	wf.createXRadioGroup("test", new XRadioButton[] { m_rbPredefinedAuthorizorizor, m_rbCustomAuthorizor }, null, "", null, -1, "", null);
		m_Authorizor = createAuthorizerListBox();
		m_customAuthorizer = wf.createXEdit(50, 50, 1, null, "", null, -1, null, null);
		authorizor.addItem(m_Authorizor, 0, 3, 1, 1);
		authorizor.addItem(m_customAuthorizer, 1, 3, 1, 1);
		loginOptions.addItem(authorizor, 1, 0, 1, 1);
		// The "submit" command is the only one actionPerformed reacts to.
		JButton submit = new JButton("Submit");
		submit.setFocusable(true);
		submit.setActionCommand("submit");
		submit.addActionListener(this);
		loginOptions.addItem(submit,2,0,1,1);
		container.addWidget(loginOptions);
		add(loginOptions, BorderLayout.CENTER);
	}
	
	/**
	 * Blocks on a synchronous server call, so it is meant for the response-handling thread rather
	 * than the event thread.
	 */
	private String[] getBackendNames()
	{
		Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		req.setArg("webtop.method", "get.all.backends");
		Response response = req.send();
		String backendNames = response.getArg("backends");
		// "admin" is always put first. For example, "hr,sales" becomes {"admin","hr","sales"}, and
		// an empty string becomes {"admin"} because split drops trailing empty entries.
		String[] backends = ("admin,"+backendNames).split(",");
		return backends;
	}

	/**
	 * Collects the authenticator of each known backend as an item whose value is the server class
	 * name and whose label is its name. The first one found becomes the selected default.
	 */
	private XListBox createAuthenticatorListBox()
	{
		if (m_backendNames == null)
			m_backendNames=getBackendNames();
		
		ArrayableVector data = new ArrayableVector(); 
		XListBox listbox = getWF().createXListBox(null, -1, null, "authenticator", null, -1, 1, false, null);

		String defaultItem = null;
		for (int i = 0; i < m_backendNames.length; i++)
		{
			// Names the framework has no backend for are skipped, as are backends without an
			// authenticator.
			AbstractBackend backend = Framework.getInstance().getBackend(m_backendNames[i]);
			if (backend != null)
			{
				AbstractAuthenticator authenticate = backend.getAuthenticator();
				if (authenticate != null)
				{
					XListItem listItem = new XListItem(authenticate.getServerClassName(), authenticate.getName());
					data.addElement(listItem);
					if (defaultItem==null)
						defaultItem = authenticate.getServerClassName();
				}
			}
		}
		// With no items, the list box is returned empty and nothing is selected.
		if (data.getSize() > 0)
		{
			listbox.setListItems(data);
			listbox.datasourceValueChanged(defaultItem);
		}
		return listbox;
	}

	/**
	 * Same scheme as the authenticator list, built from each backend's authorizer.
	 */
	private XListBox createAuthorizerListBox()
	{
		if (m_backendNames == null)
			m_backendNames=getBackendNames();
			
		ArrayableVector data = new ArrayableVector(); 
		XListBox listbox = getWF().createXListBox(null, -1, null, "authorizer", null, -1, 1, false, null);

		String defaultItem = null;
		for (int i = 0; i < m_backendNames.length; i++)
		{
			AbstractBackend backend = Framework.getInstance().getBackend(m_backendNames[i]);
			if (backend != null)
			{
				AbstractAuthorizer authorize = backend.getAuthorizer();
				if (authorize != null)
				{
					XListItem listItem = new XListItem(authorize.getServerClassName(), authorize.getName());
					data.addElement(listItem);
					if(defaultItem==null)
						defaultItem = authorize.getServerClassName();
				}
			}
		}
		if (data.getSize() > 0)
		{
			listbox.setListItems(data);
			listbox.datasourceValueChanged(defaultItem);
		}
		return listbox;
	}
	
    /**
     * Asks for the saved configuration every time the form opens, so the widgets show the server's
     * current values.
     */
    public void open()
    {
		super.open();
		sendRequest("getdata");
    }

	public String getTitleForHeader()
	{
		return "Login Configuration";
	}
	
	public String getTitleForTab()
	{
		return "Login Configuration";
	}

	/**
	 * Sends either "getdata" or "submit" to the admin servlet. The reply is handled the same way
	 * in both cases: the returned class names are pushed back into the widgets.
	 */
	private void sendRequest(String action)
	{
		Request req = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		req.setArg("webtop.method", "login.configuration");
		req.setArg("action", action);
		
		if (action.equals("submit"))
			req.setArg("authenticator",getAuthenticatorClassName());
		req.setArg("authorizer", getAuthorizerClassName());

		// The callback runs after the reply arrives and reads the response from m_response.
		req.send(new CommLib.InvokeLater()
		{
			public void run()
			{
				// With no response, the widgets keep their current state and no dialog is shown.
				if (m_response == null)
					return;

				String authenticator = m_response.getArg("authenticator");
				setAuthenticatorClassName(authenticator);

				String authorizor = m_response.getArg("authorizer");
				setAuthorizerClassName(authorizor);

				String errorString = m_response.getArg("errorString");
				
				// A dialog appears only for a non-empty error string, and it does so after the
				// returned values have already been applied.
				if (errorString!=null && !"".equals(errorString)) {
					ModalDialog.showMessage(getFramework(), errorString, getTitleForHeader(), "error.gif", null);
				}
			}
		});
	}
	
	/**
	 * The radio button, not which widget holds text, decides the source. A selected "custom"
	 * button returns the edit's text even if it is empty.
	 */
	private String getAuthorizerClassName()
	{
		if (m_rbCustomAuthorizor.isSelected())
		{
			return m_customAuthorizer.getText();
		}
		else
		{
			return m_Authorizor.getValue();
		}
	}
	
	/**
	 * A name with no matching list entry is treated as custom: the custom button is selected and
	 * the name goes into the edit. A name that matches an entry selects it in the list instead.
	 */
	private void setAuthorizerClassName(String authorizor)
	{
		if (m_Authorizor.lookupListItemByValue(authorizor)==null)
		{
			m_rbCustomAuthorizor.setSelected(true);
			m_customAuthorizer.datasourceValueChanged(authorizor);
		}
		else
		{
			m_rbPredefinedAuthorizorizor.setSelected(true);
			m_Authorizor.datasourceValueChanged(authorizor);
		}
	}
	
	/**
	 * Mirror of getAuthorizerClassName for the authenticator widgets.
	 */
	private String getAuthenticatorClassName()
	{
		if (m_rbCustomAuthenticator.isSelected())
		{
			return m_customAuthenticator.getText();
		}
		else
		{
			return m_Authenticator.getValue();
		}
	}
	
	/**
	 * Same rule as setAuthorizerClassName: only names present as list values count as predefined.
	 */
	private void setAuthenticatorClassName(String authenticator)
	{
		if (m_Authenticator.lookupListItemByValue(authenticator)==null)
		{
			m_rbCustomAuthenticator.setSelected(true);
			m_customAuthenticator.datasourceValueChanged(authenticator);
		}
		else
		{
			m_rbPredefinedAuthenticator.setSelected(true);
			m_Authenticator.datasourceValueChanged(authenticator);
		}
	}

	/**
	 * Other action commands are ignored.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		if("submit".equals(actionEvent.getActionCommand()))
			sendRequest("submit");
	}

	/**
	 * A focusable button that sends the given action command to the listener.
	 */
	public static class FormButton extends JButton
	{
		public FormButton(String a_label, String a_command, ActionListener a_listener)
		{
			super(a_label);
			setFocusable(true);
			setActionCommand(a_command);
			addActionListener(a_listener);
		}
	}
}
