/*
 * An admin form that lists basic-authentication users in a grid and lets an administrator add a
 * user, remove selected users or change a password by sending requests to the admin servlet. The
 * constructor builds a two-column data source with three commands, lays out the edit fields and
 * the grid, and registers the form as the data source's action listener. Each request carries an
 * action plus an optional username and password. A response without an error has its "users" XML
 * turned into User objects that refill the grid rows.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGrid;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class BasicAuthenticationForm extends AdminForm implements IDataSourceActionListener{

	private static String USER 					   	= "username";
	private static String PASSWORD         			= "password";

	private Command m_remove;
	private Command m_add;
	private Command m_changePassword;

	private UserDataSource m_userDS;
	private XEdit  m_newUser;
	private XEdit m_password;
	private XGrid m_usersGrid;

	/**
	 * constructor for the basic authentication form.
	 *
	 * @param backend the backend
	 * @param menuItemId a number identifying the form
	 */
	public BasicAuthenticationForm(AbstractBackend backend, String menuItemId) {

		super(backend, menuItemId);

		setButtonContainer(new ButtonContainer());

		m_userDS = new UserDataSource();
		m_userDS.addColumn(USER, "string", false, false, "", USER);
		// The grid below only shows the user column, and populate sets just a state on this field,
		// never a value, so password text is not displayed.
		m_userDS.addColumn(PASSWORD, "boolean", false, false, "", PASSWORD);
		m_add = m_userDS.createCommand("add.user", new String[] {"Add"});
		m_remove = m_userDS.createCommand("remove.user", new String[] {"Remove"});
		m_changePassword = m_userDS.createCommand("change.password", new String[] {"Change"});

		// Add is always usable; Remove and Change stay disabled until changeRowSelection sees
		// exactly one selected row.
		m_add.enable();
		m_remove.disable();
		m_changePassword.disable();

		getButtonContainer().showTabCommandButton(m_remove,false,false,"");
		getButtonContainer().refresh();
		m_userDS.setDataSourceActionListener(this);

		XWidgetFactory wf = getWF();

		XContainer body = wf.createXContainer("-1");
		XGroup mainGroup = new XGroup(getFramework(), 1,2,false,true,"");
		
				
			XGroup addGroup =new XGroup(getFramework(), 5,10,true,true,"Add users");
				addGroup.addItem(wf.createXLabel("Username")
									, 1,0,1,1);
				m_newUser= wf.createXEdit(20, 20, 1);
				addGroup.addItem(m_newUser, 1, 1, 1, 1);
				addGroup.addItem(wf.createXLabel("Password")
										, 2,0,1,1);
				m_password= wf.createXEdit(20, 20, 5);
				addGroup.addItem(m_password, 2, 1, 1, 1);
				XButton addButton = wf.createXButton(m_add);
				addGroup.addItem(addButton, 1,3,1,1);
				
			mainGroup.addItem(addGroup, 0,1,1,1);
			
			m_usersGrid = getWF().createXGrid(m_userDS, null, "grid1");
			m_usersGrid.addColumn("User", USER, null, 10, 10, true, false)
										.setTypeToEdit(2, "");

						
			
			// Uses the same "grid1" id that was given to createXGrid above.
			m_userDS.initializeDataSourceRowListener("grid1");
			mainGroup.addItem(m_usersGrid, 1, 1, 1, 1);
			body.addWidget(mainGroup);
		add(mainGroup, "Center");
	}

	/** The users are loaded off the event thread, which may not call the server. */
	protected void initializeInResponseHandleThread() {
		// No username or password is sent, so both null arguments are left out of the request; the
		// last flag is false here, unlike the user commands.
		sendRequest("getdata", null, null, false);
	}

	public String getTitleForHeader() {
		return "Basic Authenticator";
	}

	/**
	 * A null user or password leaves that argument off the request, but an empty string is still
	 * sent, so remove.user always carries a "password" argument.
	 */
	private void sendRequest(String action, String user, String password, boolean where) {
		Request request = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		request.setArg("webtop.method", "manage.basic.authenticator");
		request.setArg("action", action);
		if (user != null)	{
			request.setArg("username", user);
		}
		if (password != null)	{
			request.setArg("password", password);
		}
		sendRequest(request, where);

	}

	protected void handleResponse(Response response) {
		if (response == null) {
			return;
		}
		String usersStr = response.getArg("users");
		String error = response.getArg("errorString");
		XMLElement xml = new XMLElement();
		try {
			// When "users" is missing or empty, the unparsed element is still handed to setUsers
			// below.
			if (usersStr != null && usersStr.length() > 0) {
				xml.parseString(usersStr);
			}

		}catch( Exception e) {
			e.printStackTrace();
			// The parse error message replaces any server error; if the exception has no message,
			// error becomes null and the else branch still loads whatever was parsed.
			error = e.getMessage();
		}

		if (error != null && !error.equals("")) {
			ModalDialog.showError(getFramework(), error);
		}
		else  {
			m_userDS.setUsers(xml);
			m_userDS.populate();
			m_usersGrid.rebuildGrid();
		}
	}
	/**
	 * Add and Change both read the same two edit fields, so Change uses the typed username, not
	 * the selected row.
	 */
	public void onCommand(String commandId, Integer row, Component component) {
		if ("remove.user".equals(commandId))	{
			Vector v = m_usersGrid.getSelectedRows();
			// Sends one remove request per selected row; each row index is looked up in m_users,
			// which populate lays out in the same order as the grid rows.
			for (Iterator it = v.iterator(); it.hasNext();){
				Integer i = (Integer) it.next();
				User user =(User) m_userDS.m_users.getElementAt(i.intValue());
				sendRequest("remove.user", user.getUser(), "", true);
			}

		}else if ("add.user".equals(commandId))	{
			sendRequest("add.user", m_newUser.getText(), m_password.getText(), true);
		}else if ("change.password".equals(commandId))	{
			sendRequest("change.password", m_newUser.getText(), m_password.getText(), true);
		}
	}
	
	protected class User {
		private String m_user;
		private String m_password;

		protected String getUser() {
			return m_user;
		}

		protected String getPassword() {
			return m_password;
		}

		public void setPassword(String password) {
			m_password = password;
		}

		public void setUser(String user) {
			m_user = user;
		}

	}

	protected class UserDataSource extends AdminDataSource {
		/**
		 * Stays null until setUsers runs, so populate must follow setUsers.
		 */
		protected ArrayableVector m_users;
		public void populate() {
			// Sizes the rows to the user list: with 3 rows shown and 2 users, the last row is 1,
			// row 2 is deleted, and rows 0 and 1 are refilled and deselected.
			setLastRow(m_users.getSize() - 1);
			while (getRowCount() > m_users.getSize())
				deleteFieldRow(getRowCount() - 1);

			for (int i = 0; i < m_users.getSize(); i++) {

				FieldRow row = getFieldRow(i);
				if (row == null) {
					row = addFieldRow(i);
				}

				if (i > getLastRow()) {
					row.clear();
					row.setSelected(false);
					continue;
				}

				User user = (User) m_users.getElementAt(i);

				Field field;
				field = row.getField(USER);
				field.setState(1);
				field.setValue(user.getUser());
				field = row.getField(PASSWORD);
				field.setState(2);
				row.setSelected(false);

			}
		}

		/**
		 * Keeps the base selection handling, then allows Remove and Change only for a single-row
		 * selection; 0 or 2+ rows disable both.
		 */
		public void changeRowSelection(Vector oldRows, Vector newRows, boolean a_shiftKey, boolean a_ctrlKey)
		{
			super.changeRowSelection(oldRows, newRows, a_shiftKey, a_ctrlKey);
			m_remove.enable(m_usersGrid.getSelectedRows().size() == 1);
			m_changePassword.enable(m_usersGrid.getSelectedRows().size() == 1);
		}


		/**
		 * Replaces the whole list on each call, building one User per child element from its
		 * "name" and "password" attributes.
		 */
		public void setUsers(XMLElement xml) {
			m_users = new ArrayableVector();
			for (Enumeration e = xml.getChildren().elements();
				e.hasMoreElements();
				) {
				XMLElement user = (XMLElement) e.nextElement();
				User u = new User();
				u.setUser((String) user.getAttribute("name"));
				u.setPassword((String)user.getAttribute("password"));
				m_users.addElement(u);
			}
		}

	}
}
