/*
 * Base for admin login forms that connect a user to a chosen environment and read back a tree of
 * users, profiles and homepages. Subclasses supply the account, password, environment, method
 * name, default button and form reset, and this class builds the requests from them. Each request
 * goes to the same service and target, with the action as the verb. Error responses reset the
 * form, trigger a disconnect and show a dialog. Login values are kept in a per-user history store
 * that is created lazily on first use and saved after every write.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.IFrameworkListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRootPane;

abstract class HomepageForm extends AdminForm implements ActionListener, IFrameworkListener
{
	private static final String	WARNING_PASSWORD		= "Please enter a valid password";
	private static final String	LABEL_LOGIN_FAILURE		= "Login Failure";
	private static final String	WARNING_LOGIN			= "Please select an environment and enter a valid username and password";
	
	/**
	 * Orders items by their display text, ignoring case, and is used to sort users, profiles and
	 * homepages once each is parsed; for example "beta" sorts before "Gamma".
	 */
	final static Comparator<Item>	COMPARATOR				= new Comparator<Item>() { 
			public int compare(Item a_item1, Item a_item2) { 
				return a_item1.toString().compareToIgnoreCase(a_item2.toString()); 	
			} 
			
		};
	
	final static int				SIZE_FIELD				= 200;
	final static int				SIZE_BUTTON				= 100;

	final static String				ACTION_CONNECT			= "connect";
	final static String				ACTION_DISCONNECT		= "disconnect";
	final static String				ACTION_ENVIRONMENT_DATA	= "environment.data";
	final static String				ACTION_USER_DATA		= "user.data";
	final static String				ACTION_PACKCOMB_DATA	= "packcomb.data";
										
	private static final String		ACTION_TERMINATE		= "terminate";
										
	final static String				ARG_ACTION				= "action";
	final static String				ARG_STATUS_TYPE			= "status.type";
	final static String				ARG_STATUS				= "status";
	final static String				ARG_DATA				= "data";
	final static String				ARG_ENVIRONMENT			= "environment";
	final static String				ARG_ACCOUNT				= "account";
	final static String				ARG_PACKCOMB			= "packcomb";
	
	private static final String		ARG_MESSAGE				= "message";
	private static final String		ARG_DETAIL				= "detail";
	private static final String		ARG_PASSWORD			= "password";
	private static final String		ARG_IPADDRESS			= "ipaddress";
	private static final String		ARG_HOSTNAME			= "hostname";

	final static String				LABEL_LOGIN				= "Login";
	final static String				LABEL_PACKAGE_COMBINATION = "Package Combination";
	final static String				LABEL_PASSWORD			= "Password";
	final static String				LABEL_USER				= "User";
	final static String				LABEL_ENVIRONMENT		= "Environment";
	
	final static String				STATUS_TYPE_INFO		= "type.info";
	final static String				STATUS_TYPE_WARNING		= "type.warning";
	final static String				STATUS_TYPE_ERROR		= "type.error";
	final static String				STATUS_OK				= "ok";
	final static String				STATUS_EXISTS			= "exists";

	final static String				TAG_USER_SET			= "userset";
	final static String				TAG_USER				= "user";
	
	final static String				TAG_PROFILE				= "profile";
	final static String				TAG_ENVIRONMENT			= "environment";
	
	final static String				TAG_NAME				= "name";
	
	final static String				TAG_HOMEPAGE			= "homepage";
	final static String				TAG_TITLE				= "title";
	final static String				TAG_PACKAGE				= "package";
	final static String				TAG_MODULE				= "module";
										
	static final String				SERVICE_ID				= "HomepageServlet";
	static final String				TARGET_ID				= "erp";

	/**
	 * Null until the first history read or write fetches it; after that, both history methods
	 * reuse it.
	 */
	private UserContext	m_userContext;
	/**
	 * Only stored here through setUsedHistoryLogin and read back through usedHistoryLogin.
	 */
	private boolean		m_usedHistoryLogin;
	
	/**
	 * Copies the container's contents into the model once, in their sorted order, so later
	 * additions to the container's list do not appear in the model.
	 */
	class HomepageListModel extends DefaultListModel
	{
		HomepageListModel(HomepageContainer a_container)
		{
			List<?	extends Item> l_contents 		= a_container.getContents();
			for (Item l_item : l_contents)
				addElement(l_item);
		}
	}
	
	/**
	 * Containers nest: a user set holds users, a user holds profiles, and a profile holds
	 * homepages.
	 */
	interface HomepageContainer
	{
		List< ? extends Item> getContents();			
	}
	
	/**
	 * getValue returns the plain name, while getTreeLabel returns display text that may carry HTML
	 * or a title.
	 */
	interface Item
	{
		String getValue();
		String getTreeLabel();			
	}

	class UserDataSet implements HomepageContainer
	{
		private List<User>	m_users 			= new ArrayList<User>();

		/**
		 * Parses only an element tagged "userset", keeping just its "user" children; any other
		 * element leaves the list empty.
		 */
		UserDataSet(XMLElement a_dataElement)
		{
			if (TAG_USER_SET.equals(a_dataElement.getName()))
			{
				List<XMLElement> l_children 	= a_dataElement.getChildren();
						
				for (XMLElement l_child : l_children)
				{
					String l_childTag 			= l_child.getName();
							
					if (TAG_USER.equals(l_childTag))
						m_users.add(new User(l_child));
				}

				Collections.sort(m_users, COMPARATOR);
			}
		}
		
		public List< ? extends HomepageForm.Item> getContents()
		{
			return m_users;
		}
		
	}
	
	class User implements Item, HomepageContainer
	{
		private List<Profile> 	m_profiles 			= new ArrayList<Profile>();
		private String			m_name;

		/**
		 * Accepts only a "user" element; when it has several "name" children, the last one wins.
		 */
		User(XMLElement a_userElement)
		{
			if (TAG_USER.equals(a_userElement.getName()))
			{
				List<XMLElement> l_children 	= a_userElement.getChildren();
						
				for (XMLElement l_child : l_children)
				{
					String l_childTag 			= l_child.getName();
							
					if (TAG_PROFILE.equals(l_childTag))
						m_profiles.add(new Profile(l_child));
					else
					if (TAG_NAME.equals(l_childTag))
						m_name					= l_child.getContent().trim();
				}

				Collections.sort(m_profiles, COMPARATOR);
			}
		}

		
		public List< ? extends HomepageForm.Item> getContents()
		{
			return m_profiles;
		}
		
		
		public String getTreeLabel()
		{
			return m_name;
		}

		
		public String getValue()
		{
			return m_name;
		}
		
		public String toString()
		{
			return m_name;
		}		
	}

	class Profile implements Item, HomepageContainer
	{	

		private String					m_name;
		private String					m_environment;
		private List<Homepage> 			m_homepages 		= new ArrayList<Homepage>();
		
		/**
		 * Same parsing pattern as User; the environment is optional and stays null when absent.
		 */
		private Profile(XMLElement a_profileElement)
		{
			if (TAG_PROFILE.equals(a_profileElement.getName()))
			{
				List<XMLElement> l_children 	= a_profileElement.getChildren();
						
				for (XMLElement l_child : l_children)
				{
					String l_childTag 			= l_child.getName();

					if (TAG_HOMEPAGE.equals(l_childTag))
						m_homepages.add(new Homepage(l_child));
					else
					if (TAG_NAME.equals(l_childTag))
						m_name 					= l_child.getContent().trim();
					else
					if (TAG_ENVIRONMENT.equals(l_childTag))
						m_environment 			= l_child.getContent().trim();						
				}
				
				Collections.sort(m_homepages, COMPARATOR);
			}
		}
		
				
		public List< ? extends HomepageForm.Item> getContents()
		{
			return m_homepages;
		}
		

		public String getTreeLabel()
		{
			// With an environment, renders a two-cell HTML table so names line up in a 100px
			// column followed by "@env"; for example name "admin" with environment "prod" shows
			// "admin" then "@prod". Without an environment it returns just the name.
			return m_environment != null ? "<html><table cellspacing=\"0px\" cellpadding=\"0px\" border=\"0px\"><tr><td width=\"100px\">" + m_name + "</td><td>@" + m_environment + "</td></tr></table></html>" : m_name;
		}
		
		
		public String getValue()
		{
			return m_name;
		}
		
		String getEnvironment()
		{
			return m_environment;
		}
		
		public String toString()
		{
			return m_name;
		}		
		
	}
	
	
	class Homepage implements Item
	{
		private String					m_name;
		private String					m_homepageTitle;
		private String					m_package;
		private String					m_module;
		
		
		Homepage(XMLElement a_homepageElement)
		{
			if (TAG_HOMEPAGE.equals(a_homepageElement.getName()))
			{
				List<XMLElement> l_children 	= a_homepageElement.getChildren();
						
				for (XMLElement l_child : l_children)
				{
					String l_childTag 			= l_child.getName();
							
					if (TAG_TITLE.equals(l_childTag))
						m_homepageTitle 		= l_child.getContent().trim();
					else
					if (TAG_NAME.equals(l_childTag))
						m_name 					= l_child.getContent().trim();
					else
					if (TAG_PACKAGE.equals(l_childTag))
						m_package 				= l_child.getContent().trim();						
					else
					if (TAG_MODULE.equals(l_childTag))
						m_module 				= l_child.getContent().trim();						
				}
			}
		}

		public String getTreeLabel()
		{
			return getLabel();
		}

		/**
		 * Keeps only the text after the first '=' of the title and appends the name in
		 * parentheses. For example, title "key=Sales" with name "s01" gives "Sales (s01)", and
		 * title "Sales" gives "Sales (s01)". An empty or null title falls back to the name.
		 */
		private String getLabel()
		{
			if (StringUtil.notEmpty(m_homepageTitle))
			{
				int l_pos = m_homepageTitle.indexOf('=');
				return l_pos > -1 ? m_homepageTitle.substring(l_pos + 1) + " (" + m_name + ")" : m_homepageTitle + " (" + m_name + ")";
			}
			return m_name;
		}
				
		/**
		 * Returns the label, so COMPARATOR orders homepages by their displayed label rather than
		 * by name.
		 */
		public String toString()
		{
			return getLabel();
		}

		
		public String getValue()
		{
			return m_name;
		}
		
		final String getModule()
		{
			return m_module;
		}

		
		final String getPackage()
		{
			return m_package;
		}
			
		
	}
		
	/**
	 * Registers with the framework so that this form receives framework events.
	 */
	public HomepageForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);
		a_backend.getFramework().addFrameworkListener(this);
	}
	
	
	/**
	 * Sets the subclass's button as the default of the enclosing root pane, so pressing Enter in
	 * the form activates it.
	 */
	public void initialize()
	{
		getMyRootPane(this).setDefaultButton(getHomepageDefaultButtun());
		super.initialize();
	}

		
	/**
	 * Walks up the parent chain until some ancestor reports a root pane. It returns null when the
	 * chain ends or reaches a container that is not a JComponent.
	 */
	private JRootPane getMyRootPane(JComponent a_component)
	{
		JRootPane l_rootPane = a_component.getRootPane();
		if (l_rootPane != null)
			return l_rootPane;
		Container l_container = a_component.getParent();
		if ((l_container == null) || !(l_container instanceof JComponent))
			return null;
		return getMyRootPane((JComponent)l_container);
	}
	
	/**
	 * Does nothing here; subclasses override it to act on server replies.
	 */
	protected void handleResponse(Response a_response)
	{
	}

	protected void sendRequest(String a_action, boolean invokeLater)
	{
		sendRequest(createRequest(a_action), invokeLater);
	}

	/**
	 * Sends the current environment and account so the server can tell which session to close.
	 */
	protected void sendDisconnectRequest()
	{
		Request	l_request = createRequest(ACTION_DISCONNECT);
		l_request.setArg(ARG_ENVIRONMENT, getEnvironment());
		l_request.setArg(ARG_ACCOUNT, getAccount());
		sendRequest(l_request, true);
	}	
		
	/**
	 * Returns true when the response has been dealt with here, and false for info or warning
	 * statuses that the caller should process. An error status resets the form and, unless it
	 * answers a disconnect, sends a disconnect and shows the error. A missing status type only
	 * shows a dialog.
	 */
	final boolean handleError(Response a_response)
	{
		String l_statusType = a_response.getArg(ARG_STATUS_TYPE);
		if (StringUtil.notEmpty(l_statusType))
		{
			if (STATUS_TYPE_ERROR.equals(l_statusType))
			{
				resetForm();
				// an error on disconnect is not answered with another disconnect
				if (!ACTION_DISCONNECT.equals(a_response.getArg(ARG_ACTION)))
				{
					sendDisconnectRequest();
					showErrorDialog(a_response);
				}
				return true;
			}
		}
		else
		{
			ModalDialog.showError(getFramework(), "Response did not return a statustype", getHomepageTitleForHeader(), null);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * The dialog text prefers the message, then the status, then the literal "Error"; the detail
	 * is passed along as extra content.
	 */
	private void showErrorDialog(Response a_response)
	{
		String	l_status	= a_response.getArg(ARG_STATUS);
		String	l_message	= a_response.getArg(ARG_MESSAGE);
		String	l_detail	= a_response.getArg(ARG_DETAIL);
		
		ModalDialog.showError(getFramework(), l_message != null ? l_message : l_status != null ? l_status : "Error", getHomepageTitleForHeader(), l_detail);
	}	
	
	public String getTitleForHeader()
	{
		return getHomepageTitleForHeader();
	}
	
	/**
	 * Leaves the combo untouched when the combo or the items are null; otherwise the first item
	 * ends up selected when the list is non-empty.
	 */
	void initComboBox(JComboBox a_comboBox, String[] a_items)
	{
		if ((a_comboBox != null) && (a_items != null))
		{
			DefaultComboBoxModel model = new DefaultComboBoxModel(a_items);
			// unselected, so the initial selection fires the combo box's item listeners
			model.setSelectedItem(null);
			a_comboBox.setModel(model);
			setInitialSelection(a_comboBox);
		}
	}
	
	
	/**
	 * Selects the first entry only when nothing is selected and the model is non-empty; components
	 * other than lists and combo boxes are ignored.
	 */
	void setInitialSelection(JComponent a_component)
	{
		if (a_component instanceof JList)
		{
			JList l_list = (JList)a_component;
			if ((l_list.getSelectedIndex() == -1) && (l_list.getModel().getSize() > 0))
				l_list.setSelectedIndex(0);
		}
		else
		if (a_component instanceof JComboBox)
		{
			JComboBox l_combo = (JComboBox)a_component;
			if ((l_combo.getSelectedIndex() == -1) && (l_combo.getModel().getSize() > 0))
				l_combo.setSelectedIndex(0);
		}
	}


	/**
	 * Tells the server to end the session for the current environment and account before the base
	 * class closes the form.
	 */
	public void onClose() 
	{
		sendTerminateRequest();
		super.onClose();
	}
	

	public void tempHide(boolean a_hide)
	{
	}
		
	private void sendTerminateRequest()
	{
		Request	l_request = createRequest(ACTION_TERMINATE);
		l_request.setArg(ARG_ENVIRONMENT, getEnvironment());
		l_request.setArg(ARG_ACCOUNT, getAccount());
		sendRequest(l_request, true);
	}
	
	
	/**
	 * Both environment and account must be non-empty before connect or disconnect runs; otherwise
	 * a login warning is shown. Any other command is ignored.
	 */
	public void actionPerformed(ActionEvent a_event) 
	{
		String	l_action 	= a_event.getActionCommand();
		String	l_environment = getEnvironment();
		String	l_account 	= getAccount();
		
		if (StringUtil.notEmpty(l_environment) && StringUtil.notEmpty(l_account))
		{
			if (ACTION_CONNECT.equals(l_action))
				sendConnectRequest(l_action);
			else
			if (ACTION_DISCONNECT.equals(l_action))
				sendDisconnectRequest();
		}
		else
			ModalDialog.showWarning(getFramework(), WARNING_LOGIN, LABEL_LOGIN_FAILURE, null);
	}
	
	/**
	 * A password is required as well. The connect request carries the credentials together with
	 * the local host name and IP address.
	 */
	private void sendConnectRequest(String a_action)
	{
		String	l_environment 	= getEnvironment();
		String	l_account 		= getAccount();
		
		if (StringUtil.isEmpty(l_environment) || StringUtil.isEmpty(l_account))
			ModalDialog.showWarning(getFramework(), WARNING_LOGIN, LABEL_LOGIN_FAILURE, null);
		else
		{
			String	l_password = getPassword();
			if (StringUtil.isEmpty(l_password))
				ModalDialog.showWarning(getFramework(), WARNING_PASSWORD, LABEL_LOGIN_FAILURE, null);
			else
			{
			 	Request l_request		= createRequest(a_action);
				l_request.setArg(ARG_ENVIRONMENT, getEnvironment());
				l_request.setArg(ARG_ACCOUNT, getAccount());
				l_request.setArg(ARG_PASSWORD, l_password);
				l_request.setArg(ARG_HOSTNAME, SystemUtil.getHostName());
				l_request.setArg(ARG_IPADDRESS, SystemUtil.getIPAddress());
				sendRequest(l_request, true);
			}
		}
	}
	
	/**
	 * Every request goes to the same service and target; "webtop.method" names the subclass's
	 * server-side method, and the action selects the operation.
	 */
	final Request createRequest(String a_action)
	{
		Request l_request			= new Request(getFramework(), SERVICE_ID, TARGET_ID);
		l_request.setArg("webtop.method", getMethod());
		l_request.setArg(ARG_ACTION, a_action);
		return l_request;
	}
	
	abstract String getHomepageTitleForHeader();
	
	abstract String getAccount();
	
	abstract String getPassword();
	
	abstract String getEnvironment();
	
	abstract String getMethod();
		
	abstract JButton getHomepageDefaultButtun();
		
	abstract void resetForm();

	protected void setEnablementOn(JComponent a_component, boolean a_enabled)
	{
		if (a_component != null)
			a_component.setEnabled(a_enabled);
	}
	
	/**
	 * Writes under the fixed console/homepage/history path and saves at once, so each value
	 * persists on its own.
	 */
	final void putValueInHistory(String a_property, String a_value)
	{
		if (m_userContext == null)
			m_userContext = UserContext.getInstance(getFramework().getCommLib());
		
		m_userContext.setWUCValue("console", "homepage", "history", a_property, a_value);
		m_userContext.save();
	}
	
	
	/**
	 * Reads from the same path that putValueInHistory writes, sharing the lazily created context.
	 */
	final String getValueFromHistory(String a_property)
	{
		if (m_userContext == null)
			m_userContext = UserContext.getInstance(getFramework().getCommLib());
		
		return m_userContext.getWUCValue("console", "homepage", "history", a_property);
	}
	
	
	final void setUsedHistoryLogin(boolean a_usedHistoryLogin)
	{
		m_usedHistoryLogin = a_usedHistoryLogin;
	}
	
	final boolean usedHistoryLogin()
	{
		return m_usedHistoryLogin;
	}

}
