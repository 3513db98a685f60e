/*
 * Builds an admin form that imports a homepage archive from a server directory into chosen user
 * profiles, all through requests to the admin servlet. Startup sends a get.data request whose
 * response fills the stored import directory, the user/profile tree and the sorted archive list.
 * Leaving the directory field sends a change request whose response refills the archive list.
 * Picking an archive enables the import command, and an import sends the archive, directory and
 * selected profiles with override false. A confirm status shows the server's messages and, on
 * accept, resends with override true; an ok status shows an HTML summary built from m_userMap,
 * which the last send filled.
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.IDataSourceActionListener;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ImportHomepagesForm
    extends AdminForm implements ActionListener, IDataSourceActionListener {

	private static final String TITLE = "Homepage Import From File";
    /**
     * handleResponse dispatches on the response's action argument by comparing it with these three
     * action names.
     */
    private static final String ACTION_GET_DATA = "get.data";
    private static final String ACTION_CHANGE_HOMEPAGE_IMPORT_DIR = "change.homepage.import.dir";
    private static final String ACTION_IMPORT_HOMEPAGE = "import.homepages";
    private static final String ARG_METHOD = "webtop.method";
    private static final String ARG_ACTION = "action";
    private static final String ARG_STATUS = "status";
    private static final String ARG_STATUS_MESSAGE = "status.message";    
    private static final String ARG_HOMEPAGE_ARCHIVE = "homepage.archive";
    private static final String ARG_USERPROFILES = "userprofiles";    
    private static final String ARG_HOMEPAGE_ARCHIVES = "homepage.archives";
    private static final String ARG_HOMEPAGE_IMPORT_DIR = "homepage.import.dir";    
    private static final String ARG_OVERRIDE = "override";    
	/**
	 * Values of the status argument in an import response; handleResponse ignores any other
	 * status.
	 */
	private static final String VALUE_STATUS_OK = "status.ok";
    private static final String VALUE_STATUS_CONFIRM = "status.confirm";
	private static final String VALUE_IMPORT_HOMEPAGES = "manage.homepages";
    private static final String VALUE_TRUE = "true";
    private static final String VALUE_FALSE = "false";

	private static final String TARGET_ID = "webtop";
	private static final String SERVICE_ID = "WebtopAdminServlet";

    /**
     * Preferred width in pixels given to both the archive list and the user tree, so the two
     * columns line up.
     */
    private static final int WIDTH_CONTAINER = 175; 
    private static final String LABEL_AVAILABLE_HOMEPAGE_ARCHIVES =
        "Available Homepage Archives";
    private static final String LABEL_ARCHIVE_GROUP = "Homepage Archive Selection";
    private static final String LABEL_USER_GROUP = "User Profile Selection";
    private static final String LABEL_HOMEPAGE_IMPORT_DIRECTORY =
        "Homepage Import Directory";
    /**
     * Visible rows of the archive list; further archives are reached by scrolling.
     */
    private static final int HOMEPAGE_LIST_ROWCOUNT = 4;

    /**
     * Tree model shown by m_userTree; setUsers replaces its content on each get.data response that
     * carries a userprofiles argument.
     */
    private UserDataSource m_userDS = new UserDataSource();
    private JTextField m_homepageArchiveDirEditbox;
    private JTree m_userTree;
    /**
     * Backing model of the archive list; replaced whenever a response carries a non-empty archive
     * list.
     */
    private ArchiveListModel m_homepageArchives = new ArchiveListModel();
    /**
     * Directory last received from get.data or typed into the field; sent with each import
     * request.
     */
    private String m_homepageImportDir;
    private Command m_importCommand;
    /**
     * Archive picked in the list, null when nothing is selected; used in the import request and in
     * the success text.
     */
    private String m_selectedHomepage;
    /**
     * User name to list of profile names, rebuilt from the tree selection on each import send and
     * read later by getHtmlResult, so the success summary reflects the last request sent.
     */
    private Map m_userMap = new HashMap();
	
	public ImportHomepagesForm(AbstractBackend backend, String registryKey) {
		super(backend, registryKey);
	}
    
    /**
     * Returns the help path and the current version as a two-element array.
     */
    public String[] getHelpId()
    {
        return new String[] {
            "webtop/administration/onlinehelp_admin_console/homepage_import_file",
            VersionInfo.getVersion() };
    }

    /**
     * Asks the server for directory, users and archives without waiting; handleResponse fills the
     * form when the reply arrives.
     */
    protected void initializeInResponseHandleThread() {
        sendRequest(ACTION_GET_DATA, null, false);
    }
    
    /**
     * Builds the button bar and two titled group panels stacked vertically: directory and archives
     * on top, select buttons and user tree below.
     */
    protected void initializeInAWTThread() {
        setButtonContainer(new ButtonContainer(getFramework()));
        
        // Stays disabled until the archive list's selection listener sees a non-null selection.
        m_importCommand = new Command(this, "importHomepages");
        m_importCommand.setText("Import homepage(s)");
        m_importCommand.disable();
        getButtonContainer().showTabCommandButton(m_importCommand, false, false, "");
        getButtonContainer().refresh();
        
        // Main panel
        final JPanel mainPanel = new JPanel();      
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));

        // This panel contains the homepage archive list and import directory
        JPanel archiveSelectionPanel = new JPanel(new GridBagLayout()) {
            // Caps only the height at 140 so the page-axis BoxLayout of mainPanel cannot stretch
            // this panel vertically; the width still follows the parent.
            public Dimension getMaximumSize() {
                Dimension currMax = super.getMaximumSize();
                return new Dimension(currMax.width, 140);
            }            
        };
        
        archiveSelectionPanel.setBorder(BorderFactory
            .createTitledBorder(((Border) UIManager.get("TitledBorder.border")), LABEL_ARCHIVE_GROUP));
        archiveSelectionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        archiveSelectionPanel.setAlignmentY(Component.TOP_ALIGNMENT);
       
        // One constraints object is reused for every cell in both panels, so each field set here
        // stays in force until reassigned; fill, weights and anchor are reset explicitly before
        // the adds that need other values.
        GridBagConstraints gridc = new GridBagConstraints();
        gridc.anchor = GridBagConstraints.FIRST_LINE_START;  
        gridc.ipadx = 1;
        gridc.ipady = 1;
        gridc.insets = new Insets(3, 3, 5, 3);

        gridc.gridx = 0;
        gridc.gridy = 0;
        gridc.weightx = 0;
        JLabel archiveDirLabel = new JLabel(LABEL_HOMEPAGE_IMPORT_DIRECTORY);
        archiveSelectionPanel.add(archiveDirLabel, gridc);
        m_homepageArchiveDirEditbox  = new JTextField();
        m_homepageArchiveDirEditbox.addFocusListener(new FocusListener() {
            // Shows the stored directory when the field gains focus; the get.data response only
            // stores it in m_homepageImportDir and does not write the field.
            public void focusGained(FocusEvent e) {
                m_homepageArchiveDirEditbox.setText(m_homepageImportDir);
            }

            // Every focus loss sends the field's text as the new directory, even when unchanged,
            // and stores it locally before the reply comes; the reply is handled as a change
            // action and refreshes the archive list.
            public void focusLost(FocusEvent e) {
                Request selectImportDirRequest = 
                    createNewRequest(ACTION_CHANGE_HOMEPAGE_IMPORT_DIR);
                String newImportDir = m_homepageArchiveDirEditbox.getText();
                selectImportDirRequest.setArg(ARG_HOMEPAGE_IMPORT_DIR, newImportDir);
                m_homepageImportDir = newImportDir;
                sendRequest(selectImportDirRequest, true);
            }
        });
        
        gridc.gridx = 1;
        gridc.gridy = 0;
        gridc.weightx = 1;
        gridc.fill = GridBagConstraints.HORIZONTAL;
        archiveSelectionPanel.add(m_homepageArchiveDirEditbox, gridc);

        gridc.gridx = 0;
        gridc.gridy = 1;
        gridc.weightx = 0;
        gridc.weighty = 1.0;
        // Resets the horizontal fill set for the text field so the label and list keep their own
        // widths; the weighty of 1.0 set here also carries over to the list cell.
        gridc.fill = GridBagConstraints.NONE;
        final JLabel archiveLabel = new JLabel(LABEL_AVAILABLE_HOMEPAGE_ARCHIVES);
        archiveSelectionPanel.add(archiveLabel, gridc);
        
        // The homepage archive list
        JList homepageArchiveList = new JList(m_homepageArchives) {
            // Fixes the preferred width at WIDTH_CONTAINER while keeping the height computed for
            // the visible row count.
            public Dimension getPreferredSize() {
                Dimension currentPref = super.getPreferredSize();
                return new Dimension(WIDTH_CONTAINER, currentPref.height);
            }
        };
        homepageArchiveList.addListSelectionListener(new ListSelectionListener() {
            // With single selection, the selected value is the archive name sent in
            // ARG_HOMEPAGE_ARCHIVE. The import command is enabled while a non-null archive is
            // chosen.
            public void valueChanged(ListSelectionEvent e) {
                JList l = (JList) e.getSource();
                m_selectedHomepage = (String) l.getSelectedValue();
                m_importCommand.enable(m_selectedHomepage != null);
            }
        });
        
        homepageArchiveList.setAlignmentX(LEFT_ALIGNMENT);
        homepageArchiveList.setAlignmentY(TOP_ALIGNMENT);
        homepageArchiveList.setVisibleRowCount(HOMEPAGE_LIST_ROWCOUNT);
        homepageArchiveList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        WScrollPane homepageArchiveScrollPane = new WScrollPane(homepageArchiveList);
        
        gridc.gridx = 1;
        gridc.gridy = 1;
        gridc.weightx = 1;        
        archiveSelectionPanel.add(homepageArchiveScrollPane, gridc);

        // Done with the homepage archive selection panel
        mainPanel.add(archiveSelectionPanel);

        // This panel contains the selector box for user and user profile selection
        JPanel profileSelectionPanel = new JPanel(new GridBagLayout());
        profileSelectionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        profileSelectionPanel.setBorder(BorderFactory
            .createTitledBorder(((Border) UIManager.get("TitledBorder.border")), LABEL_USER_GROUP));

        // The button column takes the width of the wider of the two labels above, so the tree's
        // left edge lines up with the directory field and archive list.
        final int labelPrefWidth = Math
            .max(archiveLabel.getPreferredSize().width, archiveDirLabel
                .getPreferredSize().width);
        
        // Container panel for select/none buttons
        JPanel buttonContainerPanel = new JPanel() {
            public Dimension getPreferredSize() {
                return new Dimension(labelPrefWidth, super.getPreferredSize().height);
            }
        };

        buttonContainerPanel.setLayout(new BoxLayout(buttonContainerPanel, BoxLayout.PAGE_AXIS));
        
        JButton selectAllButton = new JButton("Select All");
        selectAllButton.setAlignmentX(CENTER_ALIGNMENT);
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selects every node below the hidden root, user rows and profile rows alike; for
                // alice with p1 and p2 and bob with p3 the paths are alice, p1, p2, bob, p3 in
                // that order.
                UserDataSource ds = (UserDataSource) m_userTree.getModel();
                List nodesList = getNodesList((TreeNode) ds.getRoot());
                List pathList = new ArrayList();
                for (Iterator iter = nodesList.iterator(); iter.hasNext();) {
                    TreeNode currNode = (TreeNode) iter.next();
                    pathList.add(new TreePath(ds.getPathToRoot(currNode)));
                }

                m_userTree.setSelectionPaths((TreePath[]) pathList
                    .toArray(new TreePath[pathList.size()]));
            }

            // Depth-first collection of all descendants, each node before its children; the root
            // itself is excluded, and a leaf yields an empty list.
            private List getNodesList(TreeNode root) {
                List rtn = new ArrayList();

                int nodeCount = root.getChildCount();
                for (int i = 0; i < nodeCount; i++) {
                    TreeNode currNode = root.getChildAt(i);
                    rtn.add(currNode);
                    rtn.addAll(getNodesList(currNode));
                }

                return rtn;
            }
        });

        JButton selectNoneButton = new JButton("Select None");
        selectNoneButton.setAlignmentX(CENTER_ALIGNMENT);
        selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                m_userTree.clearSelection();
            }
        });        

        Dimension button1max = selectAllButton.getMaximumSize();
        Dimension button2max = selectNoneButton.getMaximumSize();
        // Takes the whole Dimension of the wider button and gives it to both, so the two buttons
        // render with the same width in the vertical box.
        Dimension uniformSize = button1max.width > button2max.width ? button1max : button2max;
        selectAllButton.setMaximumSize(uniformSize);
        selectNoneButton.setMaximumSize(uniformSize);
        
        buttonContainerPanel.add(selectAllButton);
        buttonContainerPanel.add(Box.createRigidArea(new Dimension(0, 5)));
        buttonContainerPanel.add(selectNoneButton);
        
        gridc.gridx = 0;
        gridc.gridy = 0;
        gridc.weightx = 0.0;
        gridc.weighty = 0.0;
        // Centers the button column vertically beside the tree; weights of 0 keep it at its
        // preferred size.
        gridc.anchor = GridBagConstraints.CENTER;

        profileSelectionPanel.add(buttonContainerPanel, gridc);
        
        // User list box
        m_userTree = new JTree(m_userDS) {
            // Keeps the tree's preferred viewport width at WIDTH_CONTAINER, matching the archive
            // list.
            public Dimension getPreferredScrollableViewportSize() {
                Dimension currentPref = super.getPreferredScrollableViewportSize();
                return new Dimension(WIDTH_CONTAINER, currentPref.height);
            }            
        };
        
        m_userTree.setFocusable(true);
        // Selecting rows, including through Select All, does not expand collapsed user nodes.
        m_userTree.setExpandsSelectedPaths(false);
        m_userTree.setShowsRootHandles(false);
        // The root node has no user object and is hidden, so user nodes appear as the top level.
        m_userTree.setRootVisible(false);
        
        m_userTree.setCellRenderer(new DefaultTreeCellRenderer() {            
            // Leaf rows, which are the profiles, are drawn with no icon.
            public Icon getLeafIcon() {
                return null;
            }
        });

        JScrollPane userScrollPane = new WScrollPane(m_userTree);
        
        userScrollPane.setAlignmentX(LEFT_ALIGNMENT);
        userScrollPane.setAlignmentY(TOP_ALIGNMENT);

        gridc.gridx = 1;
        gridc.gridy = 0;
        gridc.weightx = 1.0;
        gridc.weighty = 1.0;
        gridc.anchor = GridBagConstraints.FIRST_LINE_START;

        profileSelectionPanel.add(userScrollPane, gridc);
        mainPanel.add(profileSelectionPanel);
        // A rigid area with maximal height takes the leftover vertical space, so both group panels
        // stay at the top.
        mainPanel.add(Box.createRigidArea(new Dimension(0, Integer.MAX_VALUE)));
        add(mainPanel, BorderLayout.CENTER);
    }
    
    public String getTitleForHeader() {
        return TITLE;
    }
    
    /**
     * Sends the event's action command as the request action and waits for the reply.
     */
    public void actionPerformed(ActionEvent event) {
        String action = event.getActionCommand();
        sendRequest(action, null, true);
    }

    /**
     * param is added only when non-null; the startup call passes null and does not wait.
     */
    private void sendRequest(String action, String param, boolean wait) {
        Request request = createNewRequest(action);
        if (param != null) {
            request.setArg("param", param);
        }

        sendRequest(request, wait);
    }

    /**
     * Every request goes to the admin servlet with method manage.homepages and the given action;
     * callers add their own arguments afterwards.
     */
    private Request createNewRequest(String action) {
        Request request = new Request(getFramework(), SERVICE_ID, TARGET_ID);
        request.setArg(ARG_METHOD, VALUE_IMPORT_HOMEPAGES);
        request.setArg(ARG_ACTION, action);
        return request;
    }

    /**
     * A null response or an unrecognized action is ignored. get.data fills directory, tree and
     * archive list; a directory change only refreshes the archives; an import reply is handled by
     * its status.
     */
    protected void handleResponse(Response response) {
        if (response == null) {
            return;
        }

        String action = response.getArg(ARG_ACTION);
        if (ACTION_GET_DATA.equals(action)) {
            m_homepageImportDir = response.getArg(ARG_HOMEPAGE_IMPORT_DIR);
            setUserDataSource(response);
            setHomepageArchiveModel(response);
        }
        else if(ACTION_CHANGE_HOMEPAGE_IMPORT_DIR.equals(action)) {
            setHomepageArchiveModel(response);
        }
        else if(ACTION_IMPORT_HOMEPAGE.equals(action)) {
            final String status = response.getArg(ARG_STATUS);
            if (VALUE_STATUS_OK.equals(status)) {
                showResult();
            }
            else if(VALUE_STATUS_CONFIRM.equals(status)) {
                // The confirm message is XML whose children each become one label line; if parsing
                // fails the error is shown and the dialog still opens with whatever the element
                // then holds.
                String xmlString = response.getArg(ARG_STATUS_MESSAGE);
                
                XMLElement statusElement = new XMLElement();
                try {
                    if (StringUtil.notEmpty(xmlString)) {
                        statusElement.parseString(xmlString);
                    }
                } catch (Exception ex) {
                    ModalDialog.showError(getFramework(), ex.getMessage());
                }
                
                JPanel messagePanel = new JPanel();
                messagePanel.setLayout(new BoxLayout(messagePanel, BoxLayout.Y_AXIS));
                
                for (Iterator iter = statusElement.getChildren().iterator(); iter.hasNext();) {
                    XMLElement currMessageElement = (XMLElement) iter.next();
                    String currMessage = currMessageElement.getContent();
                    // An empty message becomes a single space, so its label still takes a line's
                    // height.
                    if(StringUtil.isEmpty(currMessage)) {
                        currMessage = " ";
                    }
                    
                    JLabel messageLabel = new JLabel(currMessage);
                    messagePanel.add(messageLabel);
                }

                ModalDialog.showModalDialog(
                    getFramework(),
                    messagePanel,
                    TITLE,
                    new Runnable() {
                        // Accepting the dialog resends the import with override true, rebuilding
                        // m_userMap from the tree selection as it is at that moment.
                        public void run() {                            
                            sendImportHomepagesRequest(true);
                        }
                    },
                    null,
                    true,
                    false);
            }
        }
    }

    /**
     * Shows the summary HTML in an editor pane with a 250 by 400 viewport and an always-visible
     * vertical scrollbar, inside a modal dialog titled Imported Homepages.
     */
    private void showResult() {
        String html = getHtmlResult();
        
        JEditorPane resultPane = new JEditorPane("text/html", html) {
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(250, 400);
            }
        };

        JScrollPane wrapperPane = new JScrollPane(resultPane,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        ModalDialog.showModalDialog(
            getFramework(),
            wrapperPane,
            "Imported Homepages",
            null,
            null,
            false,
            false);

    }

    /**
     * Builds html and body with one paragraph naming the archive and a definition list of users
     * and their profiles from m_userMap; for alice mapped to p1 and p2 the list holds dt alice, dd
     * p1, dd p2. Users follow HashMap order, profiles follow the order of the selection paths.
     */
    private String getHtmlResult() {

        XMLElement body = new XMLElement();
        body.setName("body");
        
        XMLElement html = new XMLElement();
        html.setName("html");
        html.addChild(body);
        
        XMLElement msg = new XMLElement();
        msg.setName("p");
        msg.setContent("Succesfully imported \"" + m_selectedHomepage + "\" into:");
        
        body.addChild(msg);
        
        XMLElement ddl = new XMLElement();
        ddl.setName("dl");
        ddl.setAttribute("style", "margin-left:35px");
        body.addChild(ddl);
        
        for (Iterator iter = m_userMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry currEntry = (Map.Entry) iter.next();
            String currUser = (String) currEntry.getKey();
            
            
            XMLElement dt = new XMLElement();
            dt.setName("dt");
            dt.setContent(currUser);
            ddl.addChild(dt);           
            
            List profileList = (List) currEntry.getValue();
            for (Iterator iterator = profileList.iterator(); iterator.hasNext();) {
                String currProfile = (String) iterator.next();
                
                XMLElement dd = new XMLElement();
                dd.setName("dd");
                dd.setContent(currProfile);
                ddl.addChild(dd);                
            }
        }

        return html.toString();
    }
    
    /**
     * A missing or empty archive list leaves the current list unchanged. If parsing fails the
     * error is shown and the element, as the failed parse left it, still replaces the list.
     */
    private void setHomepageArchiveModel(Response response) {
        String xmlArchiveListString = response.getArg(ARG_HOMEPAGE_ARCHIVES);
        if (StringUtil.notEmpty(xmlArchiveListString)) {
            XMLElement archiveListElement = new XMLElement();
            try {
                archiveListElement.parseString(xmlArchiveListString);
            } catch (Exception ex) {
                ModalDialog.showError(getFramework(), ex.getMessage());
            }

            m_homepageArchives.setHomepageArchives(archiveListElement);
        }
    }    

    /**
     * A missing userprofiles argument leaves the tree as it is; an empty string skips parsing and
     * hands setUsers an unparsed element.
     */
    private void setUserDataSource(Response rsps) {
        String userprofileString = rsps.getArg(ARG_USERPROFILES);
        if (userprofileString != null) {
            XMLElement userprofiles = new XMLElement();
            try {
                if (userprofileString != null && userprofileString.length() > 0) {
                    userprofiles.parseString(userprofileString);
                }
            } catch (Exception ex) {
                ModalDialog.showError(getFramework(), ex.getMessage());
            }

            m_userDS.setUsers(userprofiles);
        }
    }

    /**
     * Starts an import without override; a confirm status in the reply leads to a second send with
     * override true.
     */
    public void importHomepages() {
        sendImportHomepagesRequest(false);
    }
    
    private void sendImportHomepagesRequest(boolean override) {
        
        // Only leaf rows count as profiles, so a selected user row adds nothing by itself;
        // m_userMap is cleared only when something is selected.
        TreePath[] selectedPaths = m_userTree.getSelectionPaths();
        if(selectedPaths != null && selectedPaths.length > 0) {
            m_userMap.clear();
            for (int i = 0; i < selectedPaths.length; i++) {
                DefaultMutableTreeNode selection =
                    (DefaultMutableTreeNode) selectedPaths[i].getLastPathComponent();
        
                if(selection.isLeaf()) {
                    // The parent's user object is the user name; getUserObject gives the raw
                    // profile name, without the three-space indent added by the leaf's toString.
                    String user = ((DefaultMutableTreeNode) selection.getParent()).getUserObject().toString();
                    String profile = selection.getUserObject().toString();
                    if(!m_userMap.containsKey(user)) {
                        m_userMap.put(user, new ArrayList());
                    }
                    List profileList = (List) m_userMap.get(user);
                    profileList.add(profile);                    
                }
            }

            // Sent as a userprofiles element holding one user element per map entry, whose text is
            // the user name and whose children are profile elements.
            XMLElement rootElement = new XMLElement();
            rootElement.setName("userprofiles");
        
            for (Iterator iter = m_userMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry currEntry = (Map.Entry) iter.next();
                String currUser = (String) currEntry.getKey();
                XMLElement currUserElement = new XMLElement();
                currUserElement.setName("user");
                currUserElement.setContent(currUser);
                rootElement.addChild(currUserElement);
                
                List profileList = (List) currEntry.getValue();
                for (Iterator iterator = profileList.iterator(); iterator.hasNext();) {
                    String currProfile = (String) iterator.next();
                    
                    XMLElement currProfileElement = new XMLElement();
                    currProfileElement.setName("profile");
                    currProfileElement.setContent(currProfile);
                
                    currUserElement.addChild(currProfileElement);                    
                }
            }
            
            Request importRequest = createNewRequest(ACTION_IMPORT_HOMEPAGE);
            importRequest.setArg(ARG_HOMEPAGE_IMPORT_DIR, m_homepageImportDir);
            importRequest.setArg(ARG_HOMEPAGE_ARCHIVE, m_selectedHomepage);
            importRequest.setArg(ARG_USERPROFILES, rootElement.toString());
            // The override flag travels as the string true or false.
            importRequest.setArg(ARG_OVERRIDE, override ? VALUE_TRUE : VALUE_FALSE);
            
            sendRequest(importRequest, true);
        }
        else {
            // With no selection nothing is sent and m_userMap keeps its previous content.
            ModalDialog.showMessage(
                getFramework(),
                "Please select at least one User Profile",
                LABEL_USER_GROUP,
                null,
                null);
        }            
    }

    /**
     * List model for archive names; setHomepageArchives replaces the whole content, firing one
     * remove event and one add event.
     */
    private class ArchiveListModel extends AbstractListModel {        

        List contents = new ArrayList();

        /**
         * Out-of-range indexes return null instead of throwing.
         */
        public Object getElementAt(int index) {
            if (index >= 0 && index < contents.size()) {
                return contents.get(index);
            }
            
            return null;
        }

        public int getSize() {
            return contents.size();
        }

        /**
         * Takes the name attribute of each child, sorts the names and fires an add event over the
         * new range; for three old names and two new ones, listeners see removal of 0..2 then
         * addition of 0..1. An element with no children leaves the list empty.
         */
        private void setHomepageArchives(XMLElement in) {
            clear();

            Enumeration e = in.getChildren().elements();
            while (e.hasMoreElements()) {
                XMLElement child = (XMLElement) e.nextElement();
                contents.add((String)child.getAttribute("name"));
            }

            if (!contents.isEmpty()) {
                Collections.sort(contents);
                fireIntervalAdded(this, 0, contents.size() - 1);
            }
            
        }
        
        private void clear() {
            if (!contents.isEmpty()) {
                int oldLastIndex = contents.size() - 1;
                contents.clear();
                fireIntervalRemoved(this, 0, oldLastIndex);
            }
        }
    }
    
    /**
     * TreeModel whose nodes are DefaultMutableTreeNodes under an unnamed root, with one node per
     * user and one leaf per profile; the TreeModel calls go to the wrapped DefaultTreeModel.
     */
    protected class UserDataSource implements TreeModel {

        private DefaultMutableTreeNode m_rootNode = new DefaultMutableTreeNode();

        // Underlying delegate tree model 
        private DefaultTreeModel m_model = new DefaultTreeModel(m_rootNode);

        /**
         * Groups child elements by their name attribute in a TreeMap, so users come out sorted and
         * repeated user elements merge into one node; each element adds its wucname attribute as
         * one profile, and each user's profiles are sorted.
         */
        public void setUsers(XMLElement userprofiles) {
            m_rootNode.removeAllChildren();

            Map users = new TreeMap();
            for (Iterator iter = userprofiles.getChildren().iterator(); iter.hasNext();) {
                final XMLElement currentUser = (XMLElement)iter.next();
                String userName = (String)currentUser.getAttribute("name") ;
                if(!users.containsKey(userName)) {
                    users.put(userName, new ArrayList());   
                }
                
                List profiles = (List) users.get(userName);
                profiles.add(currentUser.getAttribute("wucname"));
            }
            
            for (Iterator iter = users.entrySet().iterator(); iter.hasNext();) {
                Map.Entry element = (Map.Entry) iter.next();
                String currentUsername = (String) element.getKey();
                DefaultMutableTreeNode userNode = new DefaultMutableTreeNode(currentUsername);
                m_rootNode.add(userNode);
                
                List currUserProfiles = (List) element.getValue();
                Collections.sort(currUserProfiles);
                for (Iterator iterator = currUserProfiles.iterator(); iterator.hasNext();) {
                    String profile = (String) iterator.next();
                    // The leaf's toString, which the tree renderer displays, prefixes three spaces
                    // to indent the profile under its user; the stored user object stays the plain
                    // name.
                    userNode.add(new DefaultMutableTreeNode(profile){                         
                        public String toString() {
                            return "   " + super.toString();
                        }
                    });
                }
            }
        }
        
        /* TreeModel implementation */
        
        public void addTreeModelListener(TreeModelListener l) {
            m_model.addTreeModelListener(l);
        }

        public Object getChild(Object parent, int index) {
            return m_model.getChild(parent, index);
        }

        public int getChildCount(Object parent) {
            return m_model.getChildCount(parent);
        }

        public int getIndexOfChild(Object parent, Object child) {
            return m_model.getIndexOfChild(parent, child);
        }

        public Object getRoot() {
            return m_model.getRoot();
        }

        public boolean isLeaf(Object node) {
            return m_model.isLeaf(node);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            m_model.removeTreeModelListener(l);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            m_model.valueForPathChanged(path, newValue);
        }

        /**
         * Delegates to DefaultTreeModel.getPathToRoot.
         * 
         * @param node
         *            the node to make the path for
         * @return an array of nodes from the root, to this node
         */
        public TreeNode[] getPathToRoot(TreeNode node) {
            return m_model.getPathToRoot(node);
        }
    }
    
    /**
     * Holds a user name and a context string through package-level accessors.
     */
    protected class UserProfile {

        private String m_user;
        private String m_context;

        String getUser() {
            return m_user;
        }
        
        String getContext() {
            return m_context;
        }

        void setContext(String context) {
            m_context = context;
        }
        
        void setUser(String user) {
            m_user = user;
        }        
    }
        
    /**
     * Walks up the parent chain to the nearest JInternalFrame and packs it so the frame resizes to
     * its content; without such an ancestor nothing happens.
     */
    final void refresh() {
        Component container = getParent();
        while (!(container instanceof JInternalFrame) && container != null) {
            container = container.getParent();
        }

        if (container != null) {
            ((JInternalFrame)container).pack();
        }
    }
    
    /**
     * Wrapper class to override the getMinimumSize method to return
     * its preffered size.
     */
    private class WScrollPane extends JScrollPane {

        /**
         * Always shows the vertical scrollbar and never a horizontal one, so content wider than
         * the view is cut off rather than scrolled.
         */
        WScrollPane(Component c) {
            super(c, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }

        /**
         * Returning the preferred size as minimum stops GridBagLayout from shrinking the pane
         * below it when space is short.
         */
        public Dimension getMinimumSize() {
            return super.getPreferredSize();
        }
    }    
}
