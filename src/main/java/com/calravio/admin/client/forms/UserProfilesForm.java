/*
 * Admin console form for stored user profiles, each one a user paired with a context, shown as a
 * tree under global options for the profile directory and the multiple-login warning. At startup a
 * get.data request is sent. Its response, handled in handleResponse, picks a flat or a
 * tenant-based data source once, fills it from the users XML, and initializeInAWTThread builds the
 * widgets and a Tree over that same m_userDS. The per-profile Commands are named after remove,
 * toggleTrace, toggleEditHelp and toggleRole, which delegate to the data source; it finds the
 * selected profile and sends a request built by createNewRequest. Each response returns through
 * handleResponse, which updates the local profile, relabels the selected node and re-reads the
 * shared settings.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.ArrayableVector;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XButton;
import com.calravio.webtop.client.widgets.XCheckBox;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The form receives action events, which it turns straight into requests, and tree selection
 * events, which it uses to enable the per-profile commands. Both data source classes are inner
 * classes, so they read and write the form's m_userTree, m_maxContextNameLength and request
 * helpers directly.
 */
public class UserProfilesForm extends AdminForm implements ActionListener, IDataSourceActionListener, TreeSelectionListener
{
	/**
	 * These values go out as the "action" argument of a request, and handleResponse compares the
	 * "action" argument of each response against the same strings to choose how to apply it.
	 */
	private static final String ACTION_TRACE = "trace";
	private static final String ACTION_EDIT_HELP = "edit.help";
	private static final String ACTION_SETROLE = "setrole";
	private static final String ACTION_EXPORT_HOMEPAGES = "export.homepages";
	private static final String ACTION_USERPROFILE_SUBMIT_GLOBAL_OPTIONS = "userprofile.submit.global.options";

	/**
	 * Argument keys shared by requests and responses. The tenant travels under the key "customer",
	 * and the same user and context keys identify a profile in both directions.
	 */
	private static final String ARG_METHOD = "webtop.method";
	private static final String ARG_ACTION = "action";
	private static final String ARG_USER = "userid";
	private static final String ARG_CONTEXT = "context";
	private static final String ARG_TENANT = "customer";
	private static final String ARG_ROLE = "role";
	private static final String ARG_STATUS = "status";
	private static final String ARG_SWITCH = "switch";
	private static final String ARG_HOMEPAGE_EXPORT_DIR = "homepage.export.dir";
	private static final String ARG_HOMEPAGE_ARCHIVE="homepage.archive";
	private static final String ARG_HOMEPAGES="homepages";
	private static final String ARG_USERPROFILES="userprofiles";
	private static final String ARG_USERPROFILEDIR = "userprofiledir";
	private static final String ARG_USERPROFILE_SUPPRESS_WARNING = "userprofile.suppress.warning.in.use";
	private static final String ARG_INFOR_24_MODE = "isInfor24Mode";

	/**
	 * A response status equal to this value counts as success. Every other value, including a
	 * missing status, counts as failure and marks the profile as not OK.
	 */
	private static final String VALUE_STATUS_OK = "status.ok";
	private static final String VALUE_MANAGE_USERPROFILES = "manage.userprofiles";

	private static final String TARGET_ID = "webtop";
	private static final String SERVICE_ID = "WebtopAdminServlet";

	/**
	 * Toggle requests send the opposite of the locally held flag. On the way back only "ON"
	 * switches a flag on, so any other switch value turns it off.
	 */
	private static final String SWITCHED_ON = "ON";
	private static final String SWITCHED_OFF = "OFF";

	/**
	 * Sizes used only by the homepage export dialog: text field width in columns, visible list
	 * rows, and the empty border in pixels around the dialog panel.
	 */
	private static final int TEXTFIELD_COLUMNS = 20;

	private static final int HOMEPAGE_LIST_ROWCOUNT = 8;
	private static final int HOMEPAGE_LIST_EMPTYBORDER = 3;

	private static final String TITLE_HOMEPAGE_EXPORT = "Homepage Export";
	/**
	 * Stays null until the first response reaches handleResponse, which creates it as either the
	 * plain or the tenant-based kind and never replaces it afterwards.
	 */
	private UserDataSource m_userDS;
	private boolean m_isInfor24Mode;

	//navigator button commands
	private Command m_remove = new Command(this, "remove");
	/**
	 * Created with the name submitGlobalOptions and enabled from the start, because the global
	 * options do not depend on any tree selection.
	 */
	private Command m_submitDir;

	//perUser Commands
	private Command m_toggleTraceCommand;
	/**
	 * The trace, help and role toggles start disabled and are enabled by valueChanged once a leaf,
	 * meaning a single profile context, is selected.
	 */
	private Command m_toggleEditHelpCommand;
	
	/**
	 * Created in the constructor, so handleResponse can write the profile directory into it even
	 * before initializeInAWTThread places it in the layout.
	 */
	private XEdit m_userProfileDirEditbox;
	private Tree m_userTree;
	/**
	 * Supplies the user, the context and the homepage list for the export dialog and for
	 * sendExportHomepagesRequest.
	 */
	private UserProfile m_currentProfile;

	/**
	 * Pre-filled into the export dialog. handleResponse overwrites these only with non-empty
	 * values, and each export stores the values just used.
	 */
	private String m_homepageExportDirectory;
	private String m_homepageArchive;
	
	/**
	 * Longest context name seen by either data source. doLabel multiplies it by six to size the
	 * first label column, so every leaf label shares the same column width.
	 */
	private int m_maxContextNameLength;
	
	private Command m_toggleRoleCommand;
	/**
	 * Rebuilt from scratch for each export as a comma-separated list of homepage names.
	 */
	private String m_selectedHomepageCSV;
	
	/**
	 * Sends and receives the strings "true" and "false"; handleResponse sets its state from the
	 * response on every call.
	 */
	private XCheckBox m_suppressWarning;
	private XWidgetFactory	wf;
	/* =========================================================================
	/*  Constructor 
	/* ========================================================================= */

	public UserProfilesForm(AbstractBackend a_backend, String a_formCode)
	{
		// The remove and submit commands are usable at once, while the three per-profile toggles
		// wait for a leaf selection in valueChanged.
		super(a_backend, a_formCode);

		m_remove.setText("Remove");
                m_remove.enable();

		m_submitDir = new Command(this, "submitGlobalOptions");
		m_submitDir.setText("Submit");
		m_submitDir.enable();
		
		m_toggleTraceCommand = new Command(this, "toggleTrace");
		m_toggleTraceCommand.setText("Toggle trace");
		m_toggleTraceCommand.disable();

		m_toggleEditHelpCommand = new Command(this, "toggleEditHelp");
		m_toggleEditHelpCommand.setText("Toggle customize Web Help");
		m_toggleEditHelpCommand.disable();
		
		m_toggleRoleCommand = new Command(this, "toggleRole");
		m_toggleRoleCommand.setText("Toggle role");
		m_toggleRoleCommand.disable();
		
		
		// The widget factory is kept in a field because initializeInAWTThread builds the rest of
		// the widgets with it later.
		wf = getWF();
		
		m_userProfileDirEditbox = wf.createXEdit(50,500, 1);  
		
		m_suppressWarning=wf.createXCheckBox("true", "false", null, "true", "false", null);
			
	}
     
   

	
	/** {@inheritDoc} */
	public String[] getHelpId()
	{
		// The help id is the help page path followed by the running version string.
		return new String[]
		{
			 "webtop/administration/onlinehelp_admin_console/user_profiles"
			, VersionInfo.getVersion()
		};
	}

	/** {@inheritDoc} */
	protected void initializeInResponseHandleThread()
	{
		// The response to this request is the one that creates m_userDS and delivers the first
		// user list, profile directory and export defaults.
		sendRequest("get.data", null, false);
		
	}

	/** {@inheritDoc} */
	protected void initializeInAWTThread()
	{

	     
		// The outer group holds the global options box above the user-specific box. Inside the
		// global box each option label is placed beside its control, with the Submit button on its
		// own row beneath them.
		XGroup xGroup = wf.createXGroup(3,1,false,true,0,null,null,false);
		XGroup globalGroup = wf.createXGroup(1,1,true,true,0,"Global Options",null,false);
		
		XGroup innerGlobalGroup = wf.createXGroup(3,2,false,false,0,null,null,false);
		globalGroup.addItem(innerGlobalGroup, 1, 1, 0, 0);
		
		XLabel supdLabel=wf.createXLabel("Set User Profile Directory");
		innerGlobalGroup.addItem(supdLabel,0,0,1,1);
		innerGlobalGroup.addItem(m_userProfileDirEditbox,0,1,1,1);
		
		XLabel swmlLabel=wf.createXLabel("Suppress Warning for Multiple Login");
		innerGlobalGroup.addItem(swmlLabel,1,0,1,1);
		innerGlobalGroup.addItem(m_suppressWarning,1,1,1,1);
		
		XButton submitButton = wf.createXButton(m_submitDir);
				
		innerGlobalGroup.addItem(submitButton,2,0,1,1);
		
		
	
		xGroup.addItem(globalGroup,0,0,1,1);
                
                // Four command buttons built from the form's Commands, placed above the tree;
                // valueChanged switches the toggle commands on and off by selection.
                XGroup buttonGroup = wf.createXGroup(1,4,false,false,0,null,null,false);
      			
      				XButton removeButton = wf.createXButton(m_remove);
      				buttonGroup.addItem(removeButton, 0, 0, 1, 1);
      			
      				XButton toggleTraceButton = wf.createXButton(m_toggleTraceCommand);
      				buttonGroup.addItem(toggleTraceButton, 0, 1, 1, 1);
      				
      				XButton toggleCustHelpButton = wf.createXButton(m_toggleEditHelpCommand);
				buttonGroup.addItem(toggleCustHelpButton, 0, 2, 1, 1);
				
				XButton toggleRoleButton = wf.createXButton(m_toggleRoleCommand);
				buttonGroup.addItem(toggleRoleButton, 0, 3, 1, 1);
      			
      				
      		XGroup specificGroup = wf.createXGroup(2,1,true,true,0,"User Specific Options",null,false);

      		
      		// Only the user-specific box stretches vertically, so extra height goes to the tree
      		// while the global options keep their size.
      		specificGroup.setVerticalResizable(true);
      		
                   
		// The tree is given the data source built by the initial response handler. This depends on
		// the "get.data" request being sent synchronously before the AWT initialisation runs.
		m_userTree = new Tree(getFramework(), null, m_userDS);
		// The first row is selected before the selection listener is attached, so this initial
		// selection does not reach valueChanged and the toggle commands stay disabled until the
		// user picks a node.
		m_userTree.setSelectionRow(0);
		m_userTree.setFocusable(true);
		m_userTree.addTreeSelectionListener(this);

     JScrollPane scrollPane = new JScrollPane(m_userTree);
    // The buttons take the top row of the user-specific box and the scrollable tree the row below.
    specificGroup.addItem(buttonGroup,0,0,1,1);
    specificGroup.addItem(scrollPane,1,0,1,1);
    xGroup.addItem(specificGroup,1,0,1,1);
    this.add(xGroup); 
    
	}

	/* ========================================================================
	/*  Interface: TreeSelectionListener
	/* ======================================================================== */

	/** {@inheritDoc} */
	public void valueChanged(TreeSelectionEvent e)
	{
		// Leaves are context nodes, each standing for one profile, while users and tenants are
		// non-leaf nodes.
		TreeNode node = (TreeNode)e.getPath().getLastPathComponent();
		// Enabling here only makes the buttons usable; each toggle method in the data source
		// checks again that the selected node is a leaf and sends nothing otherwise.
		if (node.isLeaf())
		{
			m_toggleTraceCommand.enable();
			m_toggleEditHelpCommand.enable();
			m_toggleRoleCommand.enable();
		}
		else
		{
			m_toggleTraceCommand.disable();
			m_toggleEditHelpCommand.disable();
		}
	}

	/* =========================================================================
	/*  Overriding superclass abstract methods.
	/* ========================================================================= */

	/** {@inheritDoc} */
	public String getTitleForHeader()
	{
		return "User Profiles"; 
	}

	/* =========================================================================
	/*  Request/Response handling
	/* ========================================================================= */

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e)
	{
		// Any action event reaching the form becomes a request whose action is the event's command
		// string, with no extra parameter, sent with invokeLater set.
		sendRequest(e.getActionCommand(), null, true);
	}

	/**
	 * Builds the standard request for the action, adds the "param" argument only when one is
	 * given, and passes invokeLater through unchanged to the inherited sendRequest.
	 */
	private void sendRequest(String a_action, String a_param, boolean invokeLater){
		Request req = createNewRequest(a_action);
		if (a_param != null)
		{
			req.setArg("param", a_param);
		}
		sendRequest(req, invokeLater);
	}
	
	
	
	
	/**
	 * Submits the profile directory and the suppress-warning flag together. The flag is sent as
	 * "true" or "false".
	 */
	public void submitGlobalOptions(){
			//populate the args	
			Request req = createNewRequest(ACTION_USERPROFILE_SUBMIT_GLOBAL_OPTIONS);
			req.setArg(ARG_USERPROFILEDIR, m_userProfileDirEditbox.getText());
			// String.valueOf gives exactly "true" or "false", which handleResponse reads back with
			// Boolean.parseBoolean, so the checkbox round-trips consistently.
			req.setArg(ARG_USERPROFILE_SUPPRESS_WARNING, String.valueOf(m_suppressWarning.isSelected()));
			
			sendRequest(req,true);
	}
	
	/**
	 * Called from the export dialog with the homepages selected in its list; the array elements
	 * are the Homepage objects taken from m_currentProfile.
	 */
	private void sendExportHomepagesRequest(String a_homepageExportDirectory, String a_homepageArchive, Object[] a_homepages)
	{
		// A null or empty selection sends nothing, and the remembered export directory and archive
		// name are left unchanged.
		if (a_homepages != null && a_homepages.length > 0)
		{
			Request request = createNewRequest(ACTION_EXPORT_HOMEPAGES);
			// User and context come from m_currentProfile, and the homepages are sent only by
			// name, not by title.
			request.setArg(ARG_USER, m_currentProfile.getUser());
			request.setArg(ARG_CONTEXT, m_currentProfile.getContext());
			request.setArg(ARG_HOMEPAGE_EXPORT_DIR, a_homepageExportDirectory);
		
			// The directory and archive name are kept so the next export dialog opens with the
			// values used last time.
			m_homepageExportDirectory = a_homepageExportDirectory;
			request.setArg(ARG_HOMEPAGE_ARCHIVE, a_homepageArchive);
			
			m_homepageArchive = a_homepageArchive;
			m_selectedHomepageCSV = "";
			// For selected homepages named a and b the field grows from "" to "a," to "a,b,", and
			// the substring below sends "a,b".
			for (int i=0; i < a_homepages.length; i++)
			{
				Homepage homepage = (Homepage) a_homepages[i];
			m_selectedHomepageCSV = m_selectedHomepageCSV + homepage.getName();
			m_selectedHomepageCSV = m_selectedHomepageCSV + ",";
			}
			// Each name was followed by a comma, so the last character is dropped before sending.
			// The outer guard means at least one name was appended, so the substring never gets a
			// negative end index.
			request.setArg(ARG_HOMEPAGES,m_selectedHomepageCSV.substring(0, m_selectedHomepageCSV.length()-1));
			
			sendRequest(request, true);
		}
	}

	/**
	 * Every request targets the admin servlet with the user-profile method. Callers add only the
	 * action-specific arguments.
	 */
	private Request createNewRequest(String a_action)
	{
		Request req = new Request(getFramework(), SERVICE_ID, TARGET_ID);
		req.setArg(ARG_METHOD, VALUE_MANAGE_USERPROFILES);
		req.setArg(ARG_ACTION, a_action);
		return req;
	}

	/** {@inheritDoc} */
	protected void handleResponse(Response a_response)
	{
		if (a_response == null)
		{
			return;
		}
		// Any other action value, including a missing one, skips the per-action branches and goes
		// straight to the shared settings read below.
		String action = a_response.getArg(ARG_ACTION);
		if (StringUtil.notEmpty(action))
		{
			if (ACTION_EXPORT_HOMEPAGES.equals(action))
			{
				String status = a_response.getArg(ARG_STATUS);
                                //Tenant
                                String tenant = a_response.getArg(ARG_TENANT);
                                
				// The response must carry the user and context of a profile that still exists
				// locally, because its homepages are looked up on it below.
				UserProfile uc = m_userDS.getUserProfile(tenant,a_response.getArg(ARG_USER), a_response.getArg(ARG_CONTEXT));
				// The homepage names are resolved against the profile held locally. A name that
				// profile no longer has is shown as "null" in the message.
				String[] homepageIds = a_response.getArg(ARG_HOMEPAGES).split(",");
				// The doubled backslash puts a literal backslash-n into the text rather than a
				// newline. The message dialog is relied on to turn that sequence into a line
				// break.
				String homepageTitles = "\\n\\n";
				for (int i=0; i < homepageIds.length; i++)
				{
					String id = homepageIds[i];
					// Each Homepage is joined through its toString, so a title "key=Start" appears
					// as "Start". Two names a and b give the text "\n\n" + title of a + "\n" +
					// title of b + "\n", with the backslashes doubled as described above.
					homepageTitles += uc.getHomepage(id) + "\\n";
				}
				// Both outcomes list the same homepage names; only the wording and the dialog type
				// differ.
				if (VALUE_STATUS_OK.equals(status))
				{
					ModalDialog.showMessage(getFramework(), "Succesfully exported homepages: " + homepageTitles,
					   TITLE_HOMEPAGE_EXPORT, null, null);
				}
				else
				{
                                    ModalDialog.showError(getFramework(), "Failed one or more of the following homepages: " + homepageTitles,
                                           TITLE_HOMEPAGE_EXPORT, null);
				}
			}
			else if (ACTION_SETROLE.equals(action))
			{
				String status = a_response.getArg(ARG_STATUS);
				String user = a_response.getArg(ARG_USER);
				String context = a_response.getArg(ARG_CONTEXT);
                                //Tenant
                                String tenant = a_response.getArg(ARG_TENANT);
                                
				UserProfile userProfile = m_userDS.getUserProfile(tenant, user, context);
				if (VALUE_STATUS_OK.equals(status))
				{
					// The new role is taken from the response, not from the request, so the local
					// profile holds whatever role the server confirmed.
					String role = a_response.getArg(ARG_ROLE);
					userProfile.setRole(role);
				}
				// The status flag is updated whether or not the server accepted the change. A
				// failed status makes the label show the red "in use" marker.
				userProfile.setStatusOk(VALUE_STATUS_OK.equals(status));
				// Only the node selected right now is relabelled. If the selection moved before
				// the response arrived, the label that changes belongs to that other node.
				m_userDS.doLabelCurrentNode(userProfile);
			}
			else if (ACTION_EDIT_HELP.equals(action))
			{	String status = a_response.getArg(ARG_STATUS);
				String user = a_response.getArg(ARG_USER);
				String context = a_response.getArg(ARG_CONTEXT);
                                //Tenant
                                String tenant = a_response.getArg(ARG_TENANT);
				UserProfile userProfile = m_userDS.getUserProfile(tenant,user, context);
				if (VALUE_STATUS_OK.equals(status))
				{
					// Only a successful response changes the help flag, and then only "ON" turns
					// it on.
					String sw = a_response.getArg(ARG_SWITCH);
					userProfile.setEditHelp(SWITCHED_ON.equals(sw));
				}
				userProfile.setStatusOk(VALUE_STATUS_OK.equals(status));
				m_userDS.doLabelCurrentNode(userProfile);
			}
			else if (ACTION_TRACE.equals(action))
			{
				String status = a_response.getArg(ARG_STATUS);
				String user = a_response.getArg(ARG_USER);
				String context = a_response.getArg(ARG_CONTEXT);
                                //Tenant
                                String tenant = a_response.getArg(ARG_TENANT);
                                
				UserProfile userProfile = m_userDS.getUserProfile(tenant,user, context);
				if (VALUE_STATUS_OK.equals(status))
				{
					String sw = a_response.getArg(ARG_SWITCH);
					// Handled like the help toggle above: the flag changes only on success, and
					// the selected leaf is relabelled afterwards.
					userProfile.setTraceEnabled(SWITCHED_ON.equals(sw));
				}
				userProfile.setStatusOk(VALUE_STATUS_OK.equals(status));
				m_userDS.doLabelCurrentNode(userProfile);
			}
		}

		// The settings below are read from every response, including action responses. A response
		// without the suppress-warning argument parses as false and clears the checkbox.
		String userProfile = a_response.getArg(ARG_USERPROFILEDIR);
		String users = a_response.getArg(ARG_USERPROFILES);
		String homepageParameter = a_response.getArg(ARG_HOMEPAGE_EXPORT_DIR);
		m_suppressWarning.setSelected(Boolean.parseBoolean(a_response.getArg(ARG_USERPROFILE_SUPPRESS_WARNING)));
		
		// An absent or empty export directory keeps the previous value, so the dialog still offers
		// the last directory used.
		if (StringUtil.notEmpty(homepageParameter))
		{
			m_homepageExportDirectory = homepageParameter;
		}
		// The same local variable is reused for the archive name, with the same keep-if-empty
		// rule.
		homepageParameter = a_response.getArg(ARG_HOMEPAGE_ARCHIVE);
		if (StringUtil.notEmpty(homepageParameter))
		{
			m_homepageArchive = homepageParameter;
		}
		// Unlike the checkbox, the directory box changes only when the argument is present; an
		// empty string is still written into it.
		if(userProfile!=null){
			m_userProfileDirEditbox.datasourceValueChanged(userProfile);
		}
	    // The data source kind is chosen only on the first response. Later responses cannot switch
	    // between the plain and tenant-based models, even if the mode flag changes.
	    m_isInfor24Mode = parseIsInfor24Mode(a_response.getArg(ARG_INFOR_24_MODE));
	    if (m_userDS == null) {
	    	// A false or missing mode flag on the first response gives the flat data source; a
	    	// true one gives the tenant-based source.
	    	m_userDS = m_isInfor24Mode ? new TenantBasedUserDataSource() : new UserDataSource();
	    }
            // The tree is rebuilt only when the response carries a user list. An empty list still
            // replaces the users with an empty document.
            if (users != null)
            {
                    // The empty element stays as it is when the list text is empty, so setUsers
                    // then receives no children and clears the model.
                    XMLElement xmlDoc = new XMLElement();
                    try
                    {
                            if (users!= null && users.length() > 0)
                            {
                                    xmlDoc.parseString(users);
                            }
                    }
                    catch (Exception e)
                    {
                            // A parse failure shows the exception message and still hands xmlDoc
                            // on to setUsers below.
                            ModalDialog.showError(getFramework(), e.getMessage());
                    }
		// populate the tree
                m_userDS.setUsers(xmlDoc);
                // populate reloads the tree only once it exists. Before initializeInAWTThread runs
                // m_userTree is null, and the tree reads the data when it is built.
                m_userDS.populate();
             }
	}
	
	/**
	 * A missing argument means false. Any text other than "true", ignoring case, also gives false,
	 * following Boolean.valueOf.
	 */
	private boolean parseIsInfor24Mode(String infor24Str) {
		Boolean infor24Boolean = infor24Str != null ? Boolean.valueOf(infor24Str) : null;
		if (infor24Boolean == null) {
			return false;
		} else {
			return infor24Boolean;
		}
	}

	/* =========================================================================
	/*  User Data
	/* ========================================================================= */

	/**
	 * Sends a 'remove' request to the server for this node.
	 */
	public void remove()
	{
		// These four methods hand off to whichever data source kind handleResponse created; the
		// tenant-based class overrides each one.
		m_userDS.remove();
	}

	/**
	 * Sends a 'trace' request to the server for this node.
	 */
	public void toggleTrace()
	{
		m_userDS.toggleTrace();
	}
 
	/**
	 * Toggles edit help for the user context determined by the current tree
	 * selection.
	 */
	public void toggleEditHelp()
	{
		m_userDS.toggleEditHelp();
	}
	/**
	 * Toggles ROLE for the user context determined by the current tree
	 * selection.
	 */
	public void toggleRole()
	{
		m_userDS.toggleRole();
	}

	/**
	 * Editor for export homepages modal dialog.
	 */
	public void exportHomepages()
	{
		// The dialog shows the current profile's homepages in a multi-selection list with Select
		// All and Select None buttons, plus text fields for the export directory and archive name
		// pre-filled with the remembered values.
		JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setBorder(BorderFactory.createEmptyBorder(HOMEPAGE_LIST_EMPTYBORDER, HOMEPAGE_LIST_EMPTYBORDER,
				HOMEPAGE_LIST_EMPTYBORDER, HOMEPAGE_LIST_EMPTYBORDER));
				
		panel.setPreferredSize(new Dimension(400, 250));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.ipadx = 1;
		constraints.ipady = 1;
		constraints.insets = new Insets(1, HOMEPAGE_LIST_EMPTYBORDER, 1, HOMEPAGE_LIST_EMPTYBORDER);

		// getHomepages returns a fresh array, so the list works on a snapshot of the profile's
		// homepages taken when the dialog opens.
		final JList listBox = new JList(m_currentProfile.getHomepages());
		listBox.setAlignmentX(0f);
		listBox.setAlignmentY(0f);

		listBox.setVisibleRowCount(HOMEPAGE_LIST_ROWCOUNT);

		JPanel buttonBox = new JPanel();
		buttonBox.setLayout(new BoxLayout(buttonBox, BoxLayout.PAGE_AXIS));

		JButton selectAllButton = new JButton("Select All");
		selectAllButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		selectAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent a_event)
			{
				// Selects from index 0 to the last index, for example rows 0 to 4 when the list
				// holds five homepages.
				listBox.setSelectionInterval(0, listBox.getModel().getSize() - 1);
			}
		});

		JButton deselectAllButton = new JButton("Select None");
		deselectAllButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		deselectAllButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent a_event)
			{
				listBox.clearSelection();
			}
		});

		// Both buttons receive the larger of the two maximum sizes, so the vertical BoxLayout
		// gives them equal width; if Select All allows 120 pixels and Select None 110, both get
		// 120.
		Dimension selectMaxSize =  selectAllButton.getMaximumSize();
		Dimension deselectMaxSize =  deselectAllButton.getMaximumSize();
		Dimension maximumSize = (selectMaxSize.width > deselectMaxSize.width) ? selectMaxSize : deselectMaxSize;

		selectAllButton.setMaximumSize(maximumSize);
		deselectAllButton.setMaximumSize(maximumSize);

		buttonBox.add(selectAllButton);
		buttonBox.add(Box.createRigidArea(new Dimension(0, 5)));
		buttonBox.add(deselectAllButton);

		buttonBox.setAlignmentX(0.0f);
		buttonBox.setAlignmentY(1.0f);

		// The constraints object is reused for every cell. Row 0 holds the button column on the
		// left, anchored to its bottom edge, and the list on the right.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.LAST_LINE_START;
		
		panel.add(buttonBox, constraints);


		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		
		// fill, anchor and weights set here stay in force for all later cells unless reset, so the
		// labels and fields below also fill horizontally and start at the top left.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.gridwidth = 1;

		JScrollPane scrollpane = new JScrollPane(listBox);
		
		panel.add(scrollpane, constraints);

		// A 15 pixel spacer across both columns separates the list from the directory and archive
		// rows.
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 0.0;
		constraints.gridwidth = 2;
		panel.add(Box.createRigidArea(new Dimension(0, 15)), constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		panel.add(new JLabel("Export directory"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0f;
		final JTextField exportDir = JTextComponentCreator.createTextField(TEXTFIELD_COLUMNS);
		// Before any export or server value these fields are null, and setting null text leaves
		// the field empty.
		exportDir.setText(m_homepageExportDirectory);
		panel.add(exportDir, constraints);

		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.weightx = 0.0;
		// weighty is set only on the last row, so any spare vertical space collects below the
		// archive row.
		constraints.weighty = 1.0;
		constraints.gridwidth = 1;
		panel.add(new JLabel("Archive name"), constraints);

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		constraints.weightx = 1.0f;
		final JTextField archive = JTextComponentCreator.createTextField(TEXTFIELD_COLUMNS);
		archive.setText(m_homepageArchive);
		panel.add(archive, constraints);

		// The runnable given here checks the selection and sends the request; with nothing
		// selected it only shows a warning and sends nothing.
		ModalDialog.showModalDialog(getFramework(), panel, TITLE_HOMEPAGE_EXPORT, new Runnable()
				{
				   public void run()
				   {
					   Object[] selected = listBox.getSelectedValues();
					   if (selected.length == 0)
					   {
						   ModalDialog.showWarning(getFramework(), "Please select at least one homepage for export");
					   }
					   else
					   {
						   sendExportHomepagesRequest(exportDir.getText(), archive.getText(), selected);
					   }
				   }
				}, null, false, true);
	}

	/* =========================================================================
	/*  User Profile
	/* ========================================================================= */

	public class Homepage
	{
		/**
		 * The name identifies the homepage in export requests and responses and is what
		 * getHomepage matches; the title is only used for display.
		 */
		private final String m_name;
		private final String m_title;

		Homepage(String a_name, String a_title)
		{
			m_name = a_name;
			m_title = a_title;
		}

		final String getName()
		{
			return m_name;
		}

		final String getTitle()
		{
			return m_title;
		}

		/**
		 * A title such as "key=Label" is shown as "Label". Only the text after the first '=' is
		 * kept, and a title with no '=' is shown whole.
		 */
		public String toString()
		{
			int index = m_title.indexOf('=');
			if (index > -1)
			{
				return m_title.substring(index + 1);
			}
			return m_title;
		}
	}

	/**
	 * One profile per user and context pair, built from one user element of the users XML and
	 * changed in place when responses arrive.
	 */
	private class UserProfile
	{
		private String m_user;
        /**
         * This default is replaced whenever a profile is built from XML, because both parsers
         * always call setRole with the element's role attribute.
         */
        private String m_role = "normaluser";
		private String m_context;
		private String m_erpEnvironment;
		private String m_tenant;
		private boolean m_traceEnabled;
		private boolean m_editHelp;
		/**
		 * True until a response for this profile reports a non-OK status; doLabel shows the red
		 * "in use" marker while it is false.
		 */
		private boolean m_statusOk = true; // for multisession
		/**
		 * This starts as the shared immutable empty list. addHomepage swaps it for a mutable list
		 * before the first add.
		 */
		private List m_homepages = Collections.EMPTY_LIST;
		
		String getUser()
		{
			return m_user;
		}

		String getContext()
		{
			return m_context;
		}

		boolean isTraceEnabled()
		{
			return m_traceEnabled;
		}
		boolean isHelpEditable()
		{
			return m_editHelp;
		}
		
		/**
		 * Returns a new array on each call, sized to the current list.
		 */
		Homepage[] getHomepages()
		{
			return (Homepage[]) m_homepages.toArray(new Homepage[m_homepages.size()]);
		}

		/**
		 * Linear search that returns the first homepage whose name equals the argument, or null
		 * when none does.
		 */
		Homepage getHomepage(String a_name)
		{
			for (Iterator iter = m_homepages.iterator(); iter.hasNext();)
			{
				Homepage homepage = (Homepage)iter.next();
				if (homepage.getName().equals(a_name))
				{
					return homepage;
				}
			}
			return null;
		}

		boolean hasHomepages()
		{
			return !m_homepages.isEmpty();
		}

		void setContext(String context)
		{
			m_context = context;
		}

		void setTraceEnabled(boolean traceEnabled)
		{
			m_traceEnabled = traceEnabled;
		}

		void setEditHelp(boolean b)
		{
			m_editHelp = b;
		}

		void setUser(String user)
		{
			m_user = user;
		}

		void addHomepage(Homepage a_homepage)
		{
			// The mutable list replaces the shared empty one on the first add. Calling add on
			// Collections.EMPTY_LIST would throw.
			if (m_homepages.isEmpty())
			{
				m_homepages = new ArrayList();
			}
			m_homepages.add(a_homepage);
		}

		final String getRole() {
			return m_role;
		}

		final void setRole(String a_role) {
			m_role = a_role;
		}

		public final boolean isStatusOk() {
			return m_statusOk;
		}

		public final void setStatusOk(boolean a_statusOk) {
			m_statusOk = a_statusOk;
		}
		
		public final String getErpEnvironment() {
			return m_erpEnvironment;
		}
		
		public final String getCustomer() {
			return m_tenant;
		}

		public final void setErpEnvironment(String a_erpEnvironment) {
			m_erpEnvironment = a_erpEnvironment;
		}
		public void setTenant(String a_tenantName) {
			m_tenant = a_tenantName;
		}
	}

	/**
	 * Flat model: m_users holds every profile in XML order. Roots are user names, leaves are that
	 * user's contexts, and each node's action string is the index of its profile in m_users, which
	 * the toggle methods parse back.
	 */
	protected class UserDataSource implements INodeProvider
	{
		protected static final String ATTR_USERCONTEXTNAME = "wucname";
		protected static final String ATTR_ERPENVIRONMENT = "erpenv";
		protected static final String ATTR_ROLE = "role";
		protected static final String ATTR_TRACE = "traceenabled";
		protected static final String ATTR_EDITHELP = "edithelp";
		protected static final String TAG_HOMEPAGES = "homepages";
		protected static final String ATTR_HOMEPAGETITLE = "title";
		protected static final String ATTR_HOMEPAGENAME = "name";

		protected static final String ACTION_REMOVE_WUC = "remove.wuc";

		/**
		 * Fragments used by doLabel to build the HTML leaf labels.
		 */
		protected static final String NBSP = "&nbsp;";
		protected static final String CHECKED = "[x]";
		protected static final String UNCHECKED = "[ ]";

		/**
		 * Null until setUsers first runs; getRootNodes returns no roots while it is null.
		 */
		private ArrayableVector<UserProfile> m_users;

		public String getMenuDescription()
		{
			return "";
		}

		/**
		 * Creates a new node for each element in the internal users vector.
		 */
		public TreeNode[] getRootNodes(final Tree a_tree)
		{
			// A new root starts only when the user name differs from the previous entry, so each
			// user's profiles are expected to lie next to each other. For ann, ann, bob the roots
			// are ann with action "0" and bob with action "2".
			if (m_users == null)
			{
				return new TreeNode[0];
			}

			List<TreeNode> rootNodes = new ArrayList<TreeNode>();
			String currentName = "";

			for (int i = 0; i < m_users.getSize(); i++)
			{
				final UserProfile up = m_users.getElementAt(i);
				if (up != null &&
				    up.getUser() != null &&
				    !up.getUser().equals(currentName))
				{
					currentName = up.getUser();

					// The node's action holds the index of the profile in m_users. Later commands
					// parse that index to find the profile again.
					TreeNode node = new TreeNode(a_tree, currentName, currentName, currentName, false, null, "" + i, null)
					{
						public String getToolTip()
						{
							return up.getUser();
						}
					};
					rootNodes.add(node);
				}
			}

			return rootNodes.toArray(new TreeNode[rootNodes.size()]);
		}


		public TreeNode[] getChildNodes(TreeNode a_parent, Tree a_tree)
		{
			List<TreeNode> nodes = new ArrayList<TreeNode>();
			// The parent's node id is the user name. All of m_users is scanned, so every profile
			// of that user becomes a child whatever its position.
			String userName = a_parent.getNodeId();

			for (int i = 0; i < m_users.getSize(); i++)
			{
				UserProfile up = m_users.getElementAt(i);
				if (up.getUser().equals(userName))
				{
					final String ucName = up.getContext();

					// The node id is "user/context", which getUserProfile(TreeNode) splits on the
					// first '/'. A user name containing '/' would be split in the wrong place.
					TreeNode node = new TreeNode(m_userTree, userName + "/" + ucName, ucName, ucName, true, null, "" + i, null)
					{
						public String getToolTip()
						{
							return ucName;
						}
					};

					doLabel(node, up);

					nodes.add(node);
				}
			}

			return nodes.toArray(new TreeNode[nodes.size()]);
		}

		public Tree getTree()
		{
			return m_userTree;
		}

		public void setTree(Tree a_tree)
		{
			m_userTree = a_tree;
		}

		public void populate()
		{
			// Reload is skipped while the tree is not yet built.
			if (m_userTree != null)
			{
				m_userTree.reload(null);
			}
		}

		/**
		 * For a user node, its contexts are taken from the profiles held here, put under the node
		 * and removed on this thread. The parent's cache is then cleared so its children get
		 * rebuilt.
		 */
		public void remove()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null)
			{
				if (node.isLeaf())
				{
					remove(node);
				}
				else
				{
					TreeNode[] children = getChildNodes(node, m_userTree);
					node.setChildren(children, false, true);
					for (TreeNode child : children) {
						remove(child);
					}
				}
				// Clearing the parent's cache lets its children be built again from the updated
				// model.
				TreeNode parent = node.getParentNode();
				if (parent != null) {
					parent.cleanCache();
					getChildNodes(parent, m_userTree);
				}
			}
		}

		/**
		 * The node's user and context are used to find the profile, and then that profile is
		 * removed from m_users. Removing it shifts the indices of later entries, so indices held
		 * by other existing nodes point one position off until the tree is rebuilt.
		 */
		private void remove(TreeNode node) {
			// The profile is looked up before it leaves m_users, and the request carries only user
			// and context because this model has no tenants.
			node.setVisible(false);
			UserProfile up = getUserProfile(node);
			Request request = createNewRequest(ACTION_REMOVE_WUC);
			request.setArg(ARG_USER, up.getUser());
			request.setArg(ARG_CONTEXT, up.getContext());
			
			sendRequest(request, true);
			m_users.removeElement(up);
		}

		public void toggleTrace()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				// The leaf's action is the profile's index in m_users; action "3" selects element
				// 3. A profile with trace on sends "OFF", one with trace off sends "ON".
				int index = Integer.parseInt(m_userTree.getSelectedTreeNode().getAction());
				UserProfile up = m_users.getElementAt(index);
				Request request = createNewRequest(ACTION_TRACE);
				request.setArg(ARG_SWITCH, up.isTraceEnabled() ? SWITCHED_OFF : SWITCHED_ON);
				request.setArg(ARG_USER, up.getUser());
				request.setArg(ARG_CONTEXT, up.getContext());
				sendRequest(request, true);
			}
		}
		public void toggleEditHelp()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				int index = Integer.parseInt(m_userTree.getSelectedTreeNode().getAction());
				UserProfile up = m_users.getElementAt(index);
				Request request = createNewRequest(ACTION_EDIT_HELP);
				request.setArg(ARG_SWITCH, up.isHelpEditable() ? SWITCHED_OFF : SWITCHED_ON);
				request.setArg(ARG_USER, up.getUser());
				request.setArg(ARG_CONTEXT, up.getContext());
				sendRequest(request, true);
			}
		}
		public void toggleRole()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				// The role toggles between exactly two values. Any role other than
				// "homepagecreator", including null, becomes "homepagecreator".
				String newRole = "normaluser";
				int index = Integer.parseInt(m_userTree.getSelectedTreeNode().getAction());
				UserProfile up = m_users.getElementAt(index);
				if (!"homepagecreator".equals(up.getRole()))
					newRole = "homepagecreator";
				
				Request request = createNewRequest(ACTION_SETROLE);
				request.setArg(ARG_ROLE, newRole);
				request.setArg(ARG_USER, up.getUser());
				request.setArg(ARG_CONTEXT, up.getContext());
				sendRequest(request, true);
			}
		}

		/**
		 * Builds an HTML table row: the context name in bold in a fixed-width cell, then trace and
		 * help boxes, the role, and a red "in use" marker when the last status was not OK.
		 */
		protected void doLabel(TreeNode a_node, UserProfile a_userProfile)
		{
			StringBuffer ucName = new StringBuffer();
			// Column width is estimated at 6 pixels per character of the longest context name. For
			// example, a longest name of 12 characters gives a 72px first column.
			int width = m_maxContextNameLength * 6;
			ucName.append("<html><table cellspacing=\"0px\" cellpadding=\"0px\" border=\"0px\"><tr><td width=\"");
			ucName.append(width);
			ucName.append("px\"><strong>");
			ucName.append(a_userProfile.getContext());
			ucName.append("</strong>").append("</td>");
			ucName.append("<td><code>");
			if (a_userProfile.isTraceEnabled())
			{
				ucName.append(CHECKED);
			}
			else
			{
				ucName.append(UNCHECKED);
			}
			ucName.append(" trace");
			ucName.append(NBSP).append(NBSP).append(NBSP).append(NBSP);
			if (a_userProfile.isHelpEditable())
			{
				ucName.append(CHECKED);
			}
			else
			{
				ucName.append(UNCHECKED);
			}
			ucName.append(" cust. help");
			ucName.append(NBSP).append(NBSP).append(NBSP).append(NBSP);
			ucName.append("role: ");
			String role = a_userProfile.getRole();
			// Only "homepagecreator" is shown as homepage creator; any other role, including null,
			// is shown as normal user. For context prod, trace on, help off, this role, the label
			// reads prod, [x] trace, [ ] cust. help, role: homepage creator.
			ucName.append("homepagecreator".equals(role) ? "homepage creator" : "normal user");
            if (!a_userProfile.isStatusOk()) {
				ucName.append(NBSP).append(NBSP).append(NBSP);
				ucName.append("<strong><font color=\"red\">in use</font></strong>");
			}
			ucName.append("</code></td></tr></table></html>");
			a_node.setLabel(ucName.toString());
		}

		/**
		 * Does nothing when no node or a non-leaf node is selected, so the updated profile then
		 * stays unlabelled until the tree is rebuilt.
		 */
		protected final void doLabelCurrentNode(UserProfile a_profile)
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				doLabel(node, a_profile);
			}
		}


		public void setUsers(XMLElement xmlDoc)
		{
			// Each call builds a new vector, so the previous profiles and their indices are all
			// replaced.
			m_users = new ArrayableVector<UserProfile>();

			for (Enumeration enumChildren = xmlDoc.getChildren().elements(); enumChildren.hasMoreElements();)
			{
				XMLElement xmlUser = (XMLElement)enumChildren.nextElement();
				UserProfile user = new UserProfile();
				user.setUser(xmlUser.getStringAttribute("name"));
				String contextName = xmlUser.getStringAttribute(ATTR_USERCONTEXTNAME);
				user.setContext(contextName);
				int contextLength = contextName == null ? 0 : contextName.length();
				// The maximum only ever grows, even across reloads, so the column width never
				// shrinks.
				m_maxContextNameLength = Math.max(m_maxContextNameLength, contextLength);
				user.setRole(xmlUser.getStringAttribute(ATTR_ROLE));
				// A missing trace or edit-help attribute leaves that flag off.
				user.setTraceEnabled(xmlUser.getBooleanAttribute(ATTR_TRACE, "true", "false", false));
				user.setEditHelp(xmlUser.getBooleanAttribute(ATTR_EDITHELP, "true", "false", false));

				// process homepages
				XMLElement homepagesElement = xmlUser.getElement(TAG_HOMEPAGES);
				if (homepagesElement != null)
				{
					List homepageList = homepagesElement.getChildren();
					for (Iterator iter = homepageList.iterator(); iter.hasNext();)
					{
						XMLElement homepageElement = (XMLElement)iter.next();
						user.addHomepage(new Homepage(homepageElement.getStringAttribute(ATTR_HOMEPAGENAME),
														homepageElement.getStringAttribute(ATTR_HOMEPAGETITLE)));
					}
				}

				m_users.addElement(user);
			}
		}

		/**
		 * The tenant passed on is null, and the plain lookup ignores the tenant anyway. A node id
		 * without '/' makes indexOf return -1, and substring then throws.
		 */
		public UserProfile getUserProfile(TreeNode a_node)
		{
			if (a_node != null)
			{
				String nodeId = a_node.getNodeId();
				int sepPos = nodeId.indexOf('/');
				String user = nodeId.substring(0, sepPos);
				String context = nodeId.substring(sepPos + 1);
				return getUserProfile(null, user, context);
			}
			return null;
		}
		
		public UserProfile getUserProfile(String a_tenant, String a_user, String a_context)
		{
			for (Enumeration enumerator = m_users.elements(); enumerator.hasMoreElements();)
			{
				UserProfile profile = (UserProfile)enumerator.nextElement();
				// Matches on user and context only. The first matching profile wins.
				if (profile.getUser().equals(a_user) && profile.getContext().equals(a_context))
				{
					return profile;
				}
			}
			return null;
		}

		/**
		 * This provider has no XML import or export of nodes: loading returns null and writing
		 * emits nothing.
		 */
		public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement element, XMLElement header) {
			return null;
		}

		public void writeToXmlFile(TreeNode treeNode, Writer write) throws IOException {
		}
	}
	/**
	 * A TreeNode that also records whether it stands for a tenant or a tenant-less user, so the
	 * tenant-based getChildNodes can tell how to expand it.
	 */
	public class RootTreeNode extends TreeNode {

		private RootEnum type;

		public RootTreeNode(Tree a_tree, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon,
                        String a_action, String a_backend, RootEnum type) {

			super(a_tree, a_nodeId, a_label, a_description, a_leaf, a_icon, a_action, a_backend);

			this.type = type;
		}

		public RootEnum getRootType() {
			return type;
		}
	}

	/**
	 * Tenant-based model: roots are tenants and users without a tenant. Tenant roots expand to
	 * user nodes and then to context leaves, while tenant-less user roots expand straight to
	 * context leaves. Profiles are found from the leaf's node id rather than an index, and every
	 * request adds the tenant argument.
	 */
	public class TenantBasedUserDataSource extends UserDataSource {

		/**
		 * Holds Tenant and User objects in the order setUsers meets them; setUsers clears it
		 * before each rebuild.
		 */
		private List<IRootNode> m_rootNodes = new ArrayList<IRootNode>();

		public TenantBasedUserDataSource() {
			super();
		}

		/**
		 * Roots are tenants, plus any users that have no tenant. The RootTreeNode records which
		 * kind each root is, so getChildNodes can expand it correctly.
		 */
		public TreeNode[] getRootNodes(final Tree a_tree) {

			if (m_rootNodes == null) {
				return new TreeNode[0];
			}

			List<TreeNode> rootNodes = new ArrayList<TreeNode>();

			for (IRootNode rootNode : m_rootNodes) {

				if (rootNode != null) {

					final String tenantName = rootNode.getName();

					// The root's id and label are both the tenant or user name; its action is
					// empty because lookups in this model use node ids.
					TreeNode node = new RootTreeNode(a_tree, tenantName, tenantName, tenantName, false, null, "", null, rootNode.getType()) {

						public String getToolTip()
						{
							return tenantName;
						}
					};
					rootNodes.add(node);
				}
			}

			return rootNodes.toArray(new TreeNode[rootNodes.size()]);
		}

		public TreeNode[] getChildNodes(TreeNode a_parent, Tree a_tree) {

			List<TreeNode> nodesToAdd = new ArrayList<TreeNode>();
			// Root nodes are told apart by class: a RootTreeNode is a tenant or tenant-less user,
			// and any other non-leaf parent is a user under a tenant.
			if (a_parent instanceof RootTreeNode) {
				final RootTreeNode rootTreeNode = (RootTreeNode) a_parent;
				final RootEnum rootType = rootTreeNode.getRootType();
				final String rootName = a_parent.getNodeId();
				for (IRootNode rootDataNode : m_rootNodes) {
					// Comparing the type first keeps a tenant and a tenant-less user with the same
					// name apart.
					if (rootDataNode.getType().equals(rootType)) {
						if (rootDataNode.getType() == RootEnum.TENANT && rootDataNode instanceof Tenant) {
							Tenant tenant = (Tenant) rootDataNode;
							
							// matching tenant node
							if (rootDataNode.getName().equals(rootName)) {
								
								String currentUser = "";
								
								for (final User user : tenant.getUsers()) {
									final String userName = user.getName();
									if (!userName.equals(currentUser)) {
										// Every user node under a tenant uses the tenant name as
										// its node id and carries the user name in its label. The
										// else branch of getChildNodes relies on both.
										TreeNode node = new TreeNode(a_tree, rootName, userName, userName, false, null, "", null) {

											public String getToolTip()
											{
												return userName;
											}
										};
										nodesToAdd.add(node);
										currentUser = userName;
									}
								}
							}
						} else if (rootDataNode.getType() == RootEnum.USER && rootDataNode instanceof User) {
							User user = (User) rootDataNode;
							
							if (rootDataNode.getName().equals(rootName)) {
								createContextNodes(user, null, nodesToAdd);
							}
						}
					}
				}

			} else {
				// A user node under a tenant carries the tenant name as its id and the user name
				// as its label, so both are read back here to find the User.
				final String tenantName = a_parent.getNodeId();
				final String userName = a_parent.getLabel();
				for (IRootNode rootDataNode : m_rootNodes) {
					if (rootDataNode.getName().equals(tenantName) && rootDataNode.getType() == RootEnum.TENANT && rootDataNode instanceof Tenant) {
						Tenant tenant = (Tenant) rootDataNode;
						for (User user : tenant.getUsers()) {
							if (user.getName().equals(userName)) {
								createContextNodes(user, tenantName, nodesToAdd);
							}
						}
					}
				}
			}

			return nodesToAdd.toArray(new TreeNode[nodesToAdd.size()]);
		}

		private void createContextNodes(User user, String tenantName, List<TreeNode> nodesToAdd) {
			for (final UserProfile userProfile : user.getUserProfiles()) {
				final String ucName = userProfile.getContext();

				// Context nodes under a tenant get ids of the form "user/context/tenant", and ones
				// without a tenant get "user/context". getUserProfile(TreeNode) parses these by
				// position.
				String nodeId = (tenantName != null) ? userProfile.getUser() + "/" + ucName + "/" + tenantName : userProfile.getUser() + "/" + ucName;
				// For user ann, context prod and tenant acme the id is "ann/prod/acme"; without a
				// tenant it is "ann/prod".
				TreeNode node = new TreeNode(m_userTree, nodeId, ucName, ucName, true, null, "", null) {

					public String getToolTip() {
						return ucName;
					}
				};

				doLabel(node, userProfile);

				nodesToAdd.add(node);
			}
		}

		/**
		 * Follows the same steps as the flat version, but runs this class's getChildNodes and
		 * remove(TreeNode), which look profiles up by id.
		 */
		public void remove()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null)
			{
				if (node.isLeaf())
				{
					remove(node);
				}
				else
				{
					TreeNode[] children = getChildNodes(node, m_userTree);
					node.setChildren(children, false, true);
					for (TreeNode child : children) {
						remove(child);
					}
				}
				TreeNode parent = node.getParentNode();
				if (parent != null) {
					parent.cleanCache();
					getChildNodes(parent, m_userTree);
				}
			}
		}

		private void remove(TreeNode node) {
			node.setVisible(false);
			UserProfile up = getUserProfile(node);
			Request request = createNewRequest(ACTION_REMOVE_WUC);
			request.setArg(ARG_USER, up.getUser());
			request.setArg(ARG_CONTEXT, up.getContext());
			// The tenant argument is null for a profile that belongs to no tenant.
			request.setArg(ARG_TENANT, up.getCustomer());
			sendRequest(request, true);

			// The profile is removed only from the local model. The tree is refreshed by the
			// caller through cleanCache.
			for (IRootNode rootNode : m_rootNodes) {
				// A tenant profile is removed from its user inside the matching tenant, and a
				// tenant-less profile from the root user of the same name; other roots are left
				// alone.
				if (up.getCustomer() != null && rootNode.getType() == RootEnum.TENANT) {
					if (rootNode.getName() != null && rootNode.getName().equals(up.getCustomer()) && rootNode instanceof Tenant) {
						Tenant tenant = (Tenant) rootNode;
						User user = tenant.getUser(up.getUser());
						if (user != null) {
							user.removeUserProfile(up.getContext());
						}
					}
				} else if (up.getCustomer() == null && rootNode.getType() == RootEnum.USER && rootNode instanceof User
						&& rootNode.getName().equals(up.getUser())) {
					User user = (User) rootNode;
					user.removeUserProfile(up.getContext());
				}
			}
		}

		public void toggleTrace()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				// The profile is found by parsing the leaf's node id, so earlier removals do not
				// shift which profile is meant.
				UserProfile up = getUserProfile(m_userTree.getSelectedTreeNode());
				Request request = createNewRequest(ACTION_TRACE);
				request.setArg(ARG_SWITCH, up.isTraceEnabled() ? SWITCHED_OFF : SWITCHED_ON);
				request.setArg(ARG_USER, up.getUser());
				request.setArg(ARG_CONTEXT, up.getContext());
				request.setArg(ARG_TENANT, up.getCustomer());
				sendRequest(request, true);
			}
		}

		public void toggleEditHelp()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				UserProfile up = getUserProfile(m_userTree.getSelectedTreeNode());
				Request request = createNewRequest(ACTION_EDIT_HELP);
				request.setArg(ARG_SWITCH, up.isHelpEditable() ? SWITCHED_OFF : SWITCHED_ON);
				request.setArg(ARG_USER, up.getUser());
				request.setArg(ARG_CONTEXT, up.getContext());
				request.setArg(ARG_TENANT, up.getCustomer());
				sendRequest(request, true);
			}
		}

		public void toggleRole()
		{
			TreeNode node = m_userTree.getSelectedTreeNode();
			if (node != null && node.isLeaf())
			{
				String newRole = "normaluser";
				UserProfile up = getUserProfile(m_userTree.getSelectedTreeNode());
				if (!"homepagecreator".equals(up.getRole()))
					newRole = "homepagecreator";

				Request request = createNewRequest(ACTION_SETROLE);
				request.setArg(ARG_ROLE, newRole);
				request.setArg(ARG_USER, up.getUser());
				request.setArg(ARG_CONTEXT, up.getContext());
				request.setArg(ARG_TENANT, up.getCustomer());
				sendRequest(request, true);
			}
		}
		
		/**
		 * Top-level "customer" elements hold grouping elements, which in turn hold the user
		 * elements. Top-level "users" elements hold user elements directly. Elements with any
		 * other name are ignored. Existing roots are cleared first, so each call replaces
		 * them.
		 */
		public void setUsers(XMLElement xmlDoc)
		{
			m_rootNodes.clear();
			for (Enumeration enumCustomerChildren = xmlDoc.getChildren().elements(); enumCustomerChildren.hasMoreElements();)
			{
				XMLElement xmlCustomer = (XMLElement)enumCustomerChildren.nextElement();
				String elementName = xmlCustomer.getName();
				if (elementName.equals("customer")) {
					String tenantName = xmlCustomer.getStringAttribute("name");
					Tenant tenant = new Tenant();
					tenant.setName(tenantName);
					// The element level between a customer and its users is walked without
					// checking its name; every child of it is parsed as a user.
					for (Enumeration usersEnumChildren = xmlCustomer.getChildren().elements(); usersEnumChildren.hasMoreElements();) {
						XMLElement xmlUsers = (XMLElement)usersEnumChildren.nextElement();
						for (Enumeration enumChildren = xmlUsers.getChildren().elements(); enumChildren.hasMoreElements();)
						{
							XMLElement xmlUser = (XMLElement)enumChildren.nextElement();
							parseUser(xmlUser, tenantName, tenant);
						}
					}
					m_rootNodes.add(tenant);
				} else if (elementName.equals("users")) {
					for (Enumeration enumChildren = xmlCustomer.getChildren().elements(); enumChildren.hasMoreElements();)
					{
						XMLElement xmlUser = (XMLElement)enumChildren.nextElement();
						parseUser(xmlUser, null, null);
					}

				}
			}
		}

		private void parseUser(XMLElement xmlUser, String tenantName, Tenant tenant) {
			UserProfile userProfile = new UserProfile();
			String userName = xmlUser.getStringAttribute("name");
			// User elements without a name are skipped completely.
			if (userName == null) {
				return;
			}
			userProfile.setUser(userName);
			// The tenant name is null for users read from a top-level users element.
			userProfile.setTenant(tenantName);

			String contextName = xmlUser.getStringAttribute(ATTR_USERCONTEXTNAME);
			userProfile.setContext(contextName);
			// Unlike the plain data source, a missing context name throws here.
			m_maxContextNameLength = Math.max(m_maxContextNameLength, contextName.length());
			userProfile.setRole(xmlUser.getStringAttribute(ATTR_ROLE));
			userProfile.setTraceEnabled(xmlUser.getBooleanAttribute(ATTR_TRACE, "true", "false", false));
			userProfile.setEditHelp(xmlUser.getBooleanAttribute(ATTR_EDITHELP, "true", "false", false));

			// process homepages
			XMLElement homepagesElement = xmlUser.getElement(TAG_HOMEPAGES);
			if (homepagesElement != null)
			{
				List homepageList = homepagesElement.getChildren();
				for (Iterator iter = homepageList.iterator(); iter.hasNext();)
				{
					XMLElement homepageElement = (XMLElement)iter.next();
					userProfile.addHomepage(new Homepage(homepageElement.getStringAttribute(ATTR_HOMEPAGENAME),
							homepageElement.getStringAttribute(ATTR_HOMEPAGETITLE)));
				}
			}

			// add to tenant if not null else add to root
			User user = (tenant != null) ? tenant.getUser(userName) : getUser(tenantName, userName);
			if (user == null) {
				user = new User(userName);
				if (tenant != null) {
					tenant.addUser(user);
				} else {
					m_rootNodes.add(user);
				}
			}

			user.addUserProfile(userProfile);
		}

		/**
		 * With a tenant id, the first tenant of that name decides the answer, even when it has no
		 * such user. Without one, only tenant-less root users are compared by name.
		 */
		private User getUser(String tenantId, String userName) {
			for (IRootNode rootNode : m_rootNodes) {
				if (tenantId != null && rootNode.getType() == RootEnum.TENANT && rootNode.getName().equals(tenantId)) {
					Tenant tenant = (Tenant) rootNode;
					return getUserFromUserList(tenant.getUsers(), userName);
				} else if (tenantId == null && rootNode.getType() == RootEnum.USER && rootNode instanceof User) {
					User user = (User) rootNode;
					if (user.getName().equals(userName)) {
						return user;
					}
				}
			}

			return null;
		}

		private User getUserFromUserList(List<User> users, String userName) {
			for (User user : users) {
				if (user.getName().equals(userName)) {
					return user;
				}
			}

			return null;
		}

		public UserProfile getUserProfile(TreeNode a_node)
		{
			if (a_node != null)
			{
				// Tokens are read as user, context and then an optional tenant, matching the node
				// ids built in createContextNodes.
				final StringTokenizer st = new StringTokenizer(a_node.getNodeId(), "/");
				String user = st.hasMoreTokens() ? st.nextToken() : null;
				String context = st.hasMoreTokens() ? st.nextToken() : null;
				String tenant = st.hasMoreTokens() ? st.nextToken() : null;
				return getUserProfile(tenant, user, context);
			}
			return null;
		}

		/**
		 * A non-empty tenant searches only tenants of that name; an empty or null tenant searches
		 * only tenant-less root users. For acme, ann and prod it goes tenant acme, user ann,
		 * context prod, and returns null when any step finds nothing.
		 */
		public UserProfile getUserProfile(String a_tenant, String a_user, String a_context)
		{
			for (IRootNode rootNode : m_rootNodes) {
				if (!StringUtil.isEmpty(a_tenant) && rootNode.getType() == RootEnum.TENANT) {
					if (rootNode.getName() != null && rootNode.getName().equals(a_tenant) && rootNode instanceof Tenant) {
						Tenant tenant = (Tenant) rootNode;

						User user = tenant.getUser(a_user);
						if (user != null) {
							return user.getUserProfile(a_context);
						}
					}
				} else if (StringUtil.isEmpty(a_tenant) && rootNode.getType() == RootEnum.USER && rootNode instanceof User
						&& rootNode.getName().equals(a_user)) {
					User user = (User) rootNode;
					return user.getUserProfile(a_context);
				}
			}
			return null;
		}
	}

	/**
	 * Common view of the two kinds of root kept in m_rootNodes; the type tells callers which class
	 * to cast to.
	 */
	private interface IRootNode {
		RootEnum getType();
		String getName();
	}

	private enum RootEnum {
		
		TENANT,
		USER;
	}

	/**
	 * The tenant name serves as display name and as node id of the tenant root.
	 */
	private class Tenant implements IRootNode {

		/**
		 * Each user name appears at most once here, because parseUser reuses an existing User
		 * before adding a new one.
		 */
		private String m_tenantId;
		private List<User> m_users = new ArrayList<User>();

		public RootEnum getType() {
			return RootEnum.TENANT;
		}

		public String getName() {
			return m_tenantId;
		}

		public List<User> getUsers() {
			return m_users;
		}

		public void addUser(User user) {
			m_users.add(user);
		}

		public void setName(String tenantId) {
			m_tenantId = tenantId;
		}

		public User getUser(String a_user) {
			for (User user : m_users) {
				if (user.getName().equals(a_user)) {
					return user;
				}
			}

			return null;
		}
	}

	/**
	 * Groups every profile of one user within one tenant, or among tenant-less users, in the order
	 * they were parsed.
	 */
	private class User implements IRootNode {

		private List<UserProfile> userProfiles = new ArrayList<UserProfile>();
		private String name;

		public User(String userName) {
			this.name = userName;
		}

		public void addUserProfile(UserProfile userProfile) {
			userProfiles.add(userProfile);
		}

		public RootEnum getType() {
            return RootEnum.USER;
		}

		public String getName() {
			return name;
		}

		public List<UserProfile> getUserProfiles() {
			return userProfiles;
		}

		public void setUserProfiles(List<UserProfile> userProfiles) {
			this.userProfiles = userProfiles;
		}

		/**
		 * Returns the first profile whose context equals the argument, or null when none does.
		 */
		public UserProfile getUserProfile(String a_context) {
			for (UserProfile userProfile : userProfiles) {
				if (userProfile.getContext().equals(a_context)) {
					return userProfile;
				}
			}

			return null;
		}

		/**
		 * Removes every profile with that context name, not just the first one.
		 */
		public void removeUserProfile(String context) {
			for (Iterator<UserProfile> i = userProfiles.iterator(); i.hasNext();) {
				UserProfile userProfile = i.next();
				if (userProfile.getContext().equals(context)) {
					i.remove();
				}
			}
		}
	}
}
