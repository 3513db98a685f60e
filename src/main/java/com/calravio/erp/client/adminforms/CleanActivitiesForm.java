/*
 * Provides two admin actions on the form cache dispose service: deleting obsolete forms in
 * activity VRCs for a chosen environment and user, and deleting forms made by older FormGenerator
 * versions. The constructor builds three stacked groups and then sends two requests at once, one
 * for the environment list and one for the old-version list. Every request goes through
 * sendRequest, whose callback passes the response to handleResponse. handleResponse sorts
 * responses by whether an envlist argument is present: if so it fills the environment box,
 * otherwise it shows the messages argument. Each button first writes a status line that the later
 * response text replaces.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XListBox;
import com.calravio.webtop.client.widgets.XListItem;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Search through activity VRCs for forms that should no longer exist.
 */
public class CleanActivitiesForm
	extends AbstractFormWidget
	implements ActionListener
{
	private static final long serialVersionUID = -9217157508126668863L;

	// Titles
	
	private static final String MAIN_TITLE       = "Remove Obsolete Forms";
	private static final String ACTIVITY_TITLE   = "Remove Obsolete Activity Forms";
	private static final String VERSION_TITLE    = "Remove Old Version Forms";
	private static final String MESSAGES_TITLE   = "Messages";

	// Arguments
	
	private static final String ARG_ACTION       = "action";
	/**
	 * Keys passed to Request.setArg; requestActivityDeletion sends all of them except
	 * ARG_MESSAGES, which handleResponse reads from the response instead.
	 */
	private static final String ARG_ENVIRONMENT  = "environment";
	private static final String ARG_MESSAGES     = "messages";
	private static final String ARG_PASSWORD     = "password";
	private static final String ARG_USERNAME     = "username";
	private static final String ARG_IPADDRESS    = "ipaddress";
	private static final String ARG_HOSTNAME     = "hostname";
	
	// Argument values
	
	private static final String VAL_CLEAN                 = "clean";
	/**
	 * VAL_CLEAN is sent as the webtop.method argument of every dispose request, while the three
	 * values below go in ARG_ACTION to choose which clean operation is asked for.
	 */
	private static final String VAL_DELETE_ACTIVITY_FORMS = "deleteActivityForms";
	private static final String VAL_DELETE_OLD_VERSIONS   = "deleteOldVersions";
	private static final String VAL_LIST_OLD_VERSIONS     = "listOldVersions";

	// Constants
	
	private static final String TARGET_ERP                = "erp";
	
	/**
	 * The dispose service receives the three clean actions; the online cache service is asked only
	 * for the environment list.
	 */
	private static final String SERVICE_FORM_CACHE_DISPOSE = "FormCacheDisposeServlet";
	private static final String SERVICE_ONLINE_CACHE       = "OnlineCacheServlet";

	/**
	 * Only the width is fixed; the height comes from the Start button's own preferred height, as
	 * derived below.
	 */
	private static final int BUTTON_WIDTH                 = 100;
	
	
	// Environments
	
	private XListBox m_environmentsBox;
	
	// User credentials
	
	private XEdit m_userText;
	private XEdit m_passwordText;
	
	// Buttons
	
	private JButton m_startButton;
	
	// Versions to delete
	
	private XEdit m_versionText;
	private JButton m_deleteButton;
	
	// Messages
	
	private JTextArea m_messagesPane;
	
	/**
	 * Constructor
	 */
	public CleanActivitiesForm(final AbstractBackend a_backend, final String name)
	{
		super(a_backend, name);
		
		final XWidgetFactory wf = getWF();
		
		// Three rows in one column: the activity group, the version group and the messages group,
		// in that order.
		XGroup mainGroup = wf.createXGroup(3, 1, false, true, 0, null, null, false);
		
		XContainer mainContainer = wf.createXContainer("-1");
		
		//
		// Container for activity forms processing
		//
		
		XGroup activityGroup = new XGroup(getFramework(), 4, 2, true, true, ACTIVITY_TITLE);
		
		// The activity group is a 4 by 2 grid: labels sit in column 0 of rows 0 to 2, their inputs
		// in column 1, and the Start button in row 3, column 0.
		JLabel environmentsLabel = new JLabel("LN Environment ");
		activityGroup.addItem(environmentsLabel, 0, 0, 1, 1);
		
		JLabel userLabel = new JLabel("User name");
		activityGroup.addItem(userLabel, 1, 0, 1, 1);
		
		JLabel passwordLabel = new JLabel("Password");
		activityGroup.addItem(passwordLabel, 2, 0, 1, 1);
		
		//
		//  Environment combobox
		//
		
		m_environmentsBox = wf.createXListBox(null, 15, null, "environments", null, -1, 1, false, null);
		
		activityGroup.addItem(m_environmentsBox, 0, 1, 1, 1);
		
		// User name
		
		m_userText = wf.createXEdit(15, 50, 1);
		activityGroup.addItem(m_userText, 1, 1, 1, 1);
		
		// Password
		
		m_passwordText = wf.createXEdit(15, 50, 5);
		activityGroup.addItem(m_passwordText, 2, 1, 1, 1);
		
		//
		// Startbutton
		//
		
		m_startButton = new JButton("Start");
		
		// Built once and reused for the Delete button, so both buttons get the same 100 pixel
		// width and the Start button's height.
		Dimension preferredButtonSize = new Dimension(BUTTON_WIDTH, m_startButton.getPreferredSize().height);
		
		m_startButton.setPreferredSize(preferredButtonSize);
		
		// Both buttons share this form as listener; actionPerformed tells them apart by the event
		// source.
		m_startButton.addActionListener(this);
		m_startButton.setToolTipText("Find and delete obsolete forms in Activity VRCs");
		
		activityGroup.addItem(m_startButton, 3, 0, 1, 1);

		//
		// Old version processing
		//
		
		XGroup versionGroup = new XGroup(getFramework(), 2, 2, true, true, VERSION_TITLE);
		
		// Show message
		
		m_versionText = wf.createXEdit(70, 70, 2);
		
		// The version in this text is never sent; requestVersionDeletion passes no version
		// argument, so the text only informs the user.
		String versionText = "Delete all forms created by FormGenerator versions older than "+VersionInfo.getFormGeneratorVersion();  // TODO Globalized
		
		m_versionText.datasourceValueChanged(versionText);
		
		// Spans both columns of the version group, with the Delete button in the row below.
		versionGroup.addItem(m_versionText, 0, 0, 1, 2);
		
		// Delete button
		
		m_deleteButton = new JButton("Delete");
		m_deleteButton.setPreferredSize(preferredButtonSize);
		m_deleteButton.addActionListener(this);
		m_deleteButton.setToolTipText("Delete forms with old version"); // TODO Globalized
		
		versionGroup.addItem(m_deleteButton, 2, 0, 1, 1);
		
		XGroup messagesGroup = new XGroup(getFramework(), 1, 2, true, true, MESSAGES_TITLE);
		
		m_messagesPane = JTextComponentCreator.createTextArea(20, 0);
		
		m_messagesPane.setEditable(false);
		
		// The vertical scrollbar is always shown so long server messages can be scrolled; the
		// horizontal one appears only when a line is too wide.
		JScrollPane scrollPane = new JScrollPane(m_messagesPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		messagesGroup.addItem(scrollPane, 0, 0, 1, 2);

		mainGroup.addItem(activityGroup, 0, 0, 1, 1);
		mainGroup.addItem(versionGroup, 1, 0, 1, 1);
		mainGroup.addItem(messagesGroup, 2, 0, 1, 1);
		
		mainContainer.addWidget(mainGroup);
		
		add(mainGroup, BorderLayout.NORTH);

		// Initialize form data
		
		requestEnvironments();
		
		// The old-version response carries no envlist, so handleResponse shows its messages text
		// in the messages pane before the user presses Delete.
		requestVersionList();
	}

	/**
	 * Override for help id
	 */
	@Override
	public String[] getHelpId()
	{
		return new String[]{
			"webtop/administration/onlinehelp_admin_console/remove_obsolete_forms", VersionInfo.getVersion()}	;
	}
	
	/**
	 * Listen for button actions
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource().equals(m_startButton))
		{
			// This status text stays visible until the response's messages text replaces it in
			// handleResponse.
			m_messagesPane.setText("Finding obsolete forms in activity VRCs");
			
			requestActivityDeletion();
		}
		else
		if (e.getSource().equals(m_deleteButton))
		{
			m_messagesPane.setText("Deleting forms created by older versions of the FormGenerator");
			
			requestVersionDeletion();
		}
	}

	public String getTitleForHeader()
	{
		return MAIN_TITLE;
	}

	public String getTitleForTab()
	{
		return MAIN_TITLE;
	}

	// Private
	
	/**
	 * Update form values from server response
	 */
	private void handleResponse(Response a_response)
	{
		// A non-null envlist marks the environment-list response; any other response is treated as
		// a message response.
		String envList = a_response.getArg("envlist");
		
		if (envList != null)
		{
			// Environment list response
			
			String[] environments = envList.split(",");
			
			// Each item is keyed by its position. For example, the envlist "dev,test" yields ("0",
			// "dev") and ("1", "test"). An empty envlist still yields one item with empty text,
			// because split returns the empty string itself.
			ArrayableVector<XListItem> listItems = new ArrayableVector();
			
			for (int i = 0; i < environments.length; i++)
			{
				XListItem item = new XListItem(Integer.toString(i), environments[i]);
				
				listItems.addElement(item);
			}
			
			m_environmentsBox.setListItems(listItems);
			
			// Selects the first environment, key "0", so a Start press without a choice still
			// sends a value.
			m_environmentsBox.datasourceValueChanged("0");
		}
		else
		{
			
			// Message responses
			
			String messages = a_response.getArg(ARG_MESSAGES);
			
			m_messagesPane.setText(messages);
        }
	}
	
	/**
	 * Request list of environments associated with the given application
	 */
	private void requestEnvironments()
	{
		// Answered by handleResponse through its envlist branch.
		Request request = new Request(getFramework(), SERVICE_ONLINE_CACHE, TARGET_ERP);
		
		request.setArg(ARG_ACTION, "getenvs");
		
		sendRequest(request);
	}
	
	/**
	 * Request removal of all activity instance forms
	 */
	private void requestActivityDeletion()
	{
		Request request = new Request(getFramework(), SERVICE_FORM_CACHE_DISPOSE, TARGET_ERP);
		
		request.setArg("webtop.method", VAL_CLEAN);
		
		request.setArg(ARG_ACTION, VAL_DELETE_ACTIVITY_FORMS);
		// Sends the text value the list box reports for its current selection, together with the
		// typed user name and password.
		request.setArg(ARG_ENVIRONMENT, m_environmentsBox.getTextValue());
		request.setArg(ARG_USERNAME, m_userText.getText());
		request.setArg(ARG_PASSWORD, m_passwordText.getText());
		// The client's host name and IP address are sent with the credentials.
		request.setArg(ARG_HOSTNAME, SystemUtil.getHostName());
		request.setArg(ARG_IPADDRESS, SystemUtil.getIPAddress());
		
		sendRequest(request);
	}
	
	/**
	 * Request removal of all forms belonging to old versions of the FormGenerator
	 */
	private void requestVersionDeletion()
	{
		// Unlike activity deletion, this request carries no environment or credentials, only the
		// method and the action.
		Request request = new Request(getFramework(), SERVICE_FORM_CACHE_DISPOSE, TARGET_ERP);
		
		request.setArg("webtop.method", VAL_CLEAN);

		request.setArg(ARG_ACTION, VAL_DELETE_OLD_VERSIONS);
		
		sendRequest(request);
	}

	/**
	 * Request the list of forms created by old versions of the FormGenerator
	 */
	private void requestVersionList()
	{
		Request request = new Request(getFramework(), SERVICE_FORM_CACHE_DISPOSE, TARGET_ERP);
		
		request.setArg("webtop.method", VAL_CLEAN);

		request.setArg(ARG_ACTION, VAL_LIST_OLD_VERSIONS);
		
		sendRequest(request);
	}
	
	/**
	 * Send a request to the servlet and load response into the form
	 */
	private void sendRequest(Request a_request)
	{
		// handleResponse is called with the callback's m_response and no error check, so every
		// response reaching run is routed by its envlist argument.
		CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			@Override
			public void run()
			{
				handleResponse(m_response);
			}
		};
		
		a_request.send(r);
	}
	
}
