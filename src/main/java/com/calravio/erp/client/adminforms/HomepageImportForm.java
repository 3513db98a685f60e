/*
 * A Swing form that signs in to a chosen environment and loads the package combinations and
 * homepage archives for it. It then lets the user pick archive homepages and user profiles and
 * sends one import request that carries them. Every server reply comes through handleResponse,
 * which dispatches on the reply's "action" argument. The "connect" reply enables the form and asks
 * for package combinations, and picking one in the combo box asks for that combination's archives.
 * Leaf selections in the two HomepageTree views are kept in two sets. The import command is
 * enabled only while both sets hold something, and importHomepages turns both sets into XML
 * strings.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class HomepageImportForm extends HomepageForm implements ItemListener, ListSelectionListener, TreeSelectionListener 
{
	/**
	 * Ids given to the two trees; valueChanged compares the firing tree's id with these to decide
	 * which selection set to update.
	 */
	private static final String USER_PROFILES_TREE = "users";
	private static final String ARCHIVE_TREE = "archives";

	private static final String LABEL_IMPORT_BUTTON = "Import";
	/**
	 * Matches the name of importHomepages below; the import Command is built with this name.
	 */
	private static final String IMPORT_METHOD_NAME = "importHomepages";
	private static final String METHOD_IMPORT_HOMEPAGES = "import.homepages";
	private static final String TITLE_HOMEPAGE_IMPORT = "Homepage Import";
	private static final String ACTION_HOMEPAGE_ARCHIVES = "homepage.archives";
	private static final String ACTION_IMPORT = "import";
	/**
	 * Request argument name; the same text is also used as the XML root tag in TAG_ARCHIVESET, but
	 * the two play different roles.
	 */
	private static final String ARG_ARCHIVES = "archives";
	private static final String ARG_PROFILES = "profiles";
	/**
	 * Root tag that PackageModuleDataSet expects in the archive reply, and also the root tag of
	 * the XML that getSelectedArchives builds.
	 */
	private static final String TAG_ARCHIVESET = "archives";
	private static final String TAG_ARCHIVE = "archive";
	private static final String TAG_PACKMOD = "packmod";
	private static final String TAG_PROFILESET = "profiles";

	/**
	 * JTree with a fixed id; setDataSet replaces its whole model, and expand opens every branch
	 * that holds a leaf.
	 */
	class HomepageTree extends JTree
	{

		private String m_id;

		HomepageTree(String a_id)
		{
			// A null container makes build add nothing, so the tree starts with a single root node
			// whose user object is null.
			super(new HomepageContainerTreeModel(null));

			// The cast relies on the tree still having its default renderer; with the icons
			// removed, only the node labels are drawn.
			DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)getCellRenderer();
			renderer.setLeafIcon(null);
			renderer.setOpenIcon(null);
			renderer.setClosedIcon(null);
			// The hidden root wraps the whole data set, so its children show as top-level rows
			// with their own expand handles.
			setRootVisible(false);
			setShowsRootHandles(true);
			setFocusable(true);

			m_id = a_id;
		}

		final String getId()
		{
			return m_id;
		}

		final void setDataSet(HomepageContainer a_dataSet)
		{
			// A new model is built on every call, so the nodes from earlier data are dropped
			// rather than merged.
			DefaultTreeModel model = new HomepageContainerTreeModel(a_dataSet);
			setModel(model);
			model.nodeStructureChanged((TreeNode)model.getRoot());

		}
		
		/**
		 * Expands the parent path of each leaf so every leaf is visible. For root > module A >
		 * {h1, h2}, the leaves are h1 and h2 and the path [root, A] is expanded once for each of
		 * them.
		 */
		final void expand()
		{
			DefaultTreeModel model = (DefaultTreeModel)getModel();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
			
			List<DefaultMutableTreeNode> leaves = getLeaves(root);
			
			for (DefaultMutableTreeNode node : leaves)
			{
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
				// On an empty model the root itself is the only leaf and has no parent, so nothing
				// is expanded.
				if (parent != null)
				{
					TreeNode[] nodesInPath = parent.getPath();
					TreePath path = new TreePath(nodesInPath);
					expandPath(path);
				}
			}
		}
		
		final void deselect()
		{
			DefaultTreeModel model = (DefaultTreeModel)getModel();
			TreePath path = new TreePath(model.getRoot());
			// Passing true also drops the root path itself, so every selection in the tree is
			// cleared; valueChanged then receives the removals and empties the matching set.
			removeDescendantSelectedPaths(path, true);
		}
		
		/**
		 * Collects leaves depth-first. It only descends through nodes whose user object is a
		 * HomepageContainer. A childless container node counts as a leaf too, because isLeaf only
		 * checks the child count.
		 */
		private List<DefaultMutableTreeNode> getLeaves(DefaultMutableTreeNode a_node)
		{
			List<DefaultMutableTreeNode> list = new ArrayList<DefaultMutableTreeNode>();
			
			if (a_node.isLeaf())
			{
				list.add(a_node);
			}
			
			Object userObject = a_node.getUserObject();
			if (userObject instanceof HomepageContainer)
			{
				int length = a_node.getChildCount();
				for (int i = 0; i < length; i++)
				{
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)a_node.getChildAt(i);
					list.addAll(getLeaves(childNode));
				}
			}
			
			return list;
		}
	}

	/**
	 * Built from a "packmod" element: "homepage" children become Homepage items and a "name" child
	 * sets the label. Other tags are ignored. An element with any other tag gives an empty module
	 * with a null name.
	 */
	class PackageModule implements HomepageContainer, Item
	{
		private List<Homepage> m_homepages = new ArrayList<Homepage>();

		private String m_name;

		PackageModule(XMLElement a_xmlElement)
		{
			if (TAG_PACKMOD.equals(a_xmlElement.getName()))
			{
				List<XMLElement> children = a_xmlElement.getChildren();
				for (XMLElement childElement : children)
				{
					String tagName = childElement.getName();

					if ("homepage".equals(tagName))
					{
						m_homepages.add(new Homepage(childElement));
					}
					else if ("name".equals(tagName))
					{
						m_name = childElement.getContent().trim();
					}
				}

				// Sorted once here, so build adds the tree rows in COMPARATOR order.
				Collections.sort(m_homepages, COMPARATOR);
			}
		}

		@Override
		public List<? extends Item> getContents()
		{
			return m_homepages;
		}

		@Override
		public String getTreeLabel()
		{
			return m_name;
		}

		@Override
		public String getValue()
		{
			return m_name;
		}

		@Override
		public String toString()
		{
			return m_name;
		}
	}

	/**
	 * Same parsing scheme as PackageModule, but for an "environment" element whose "user" children
	 * become User items.
	 */
	class Environment implements Item, HomepageContainer
	{
		private List<User> m_users = new ArrayList<User>();

		private String m_name;

		private Environment(XMLElement a_xmlElement)
		{
			if ("environment".equals(a_xmlElement.getName()))
			{
				List<XMLElement> children = a_xmlElement.getChildren();
				for (XMLElement childElement : children)
				{
					String tagName = childElement.getName();

					if ("user".equals(tagName))
					{
						m_users.add(new User(childElement));
					}
					else if ("name".equals(tagName))
					{
						m_name = childElement.getContent().trim();
					}
				}

				Collections.sort(m_users, COMPARATOR);
			}
		}

		@Override
		public List<User> getContents()
		{
			return m_users;
		}

		@Override
		public String getValue()
		{
			return m_name;
		}

		@Override
		public String getTreeLabel()
		{
			return m_name;
		}

		@Override
		public String toString()
		{
			return m_name;
		}
	}

	/**
	 * Root of the archive tree. It reads only "packmod" children of an "archives" element, so any
	 * other root tag gives an empty tree.
	 */
	class PackageModuleDataSet implements HomepageContainer
	{

		private List<PackageModule> m_packMods = new ArrayList<PackageModule>();

		PackageModuleDataSet(XMLElement a_dataElement)
		{
			if (TAG_ARCHIVESET.equals(a_dataElement.getName()))
			{

				List<XMLElement> children = a_dataElement.getChildren();

				for (XMLElement childElement : children)
				{
					String tagName = childElement.getName();

					if (TAG_PACKMOD.equals(tagName))
					{
						m_packMods.add(new PackageModule(childElement));
					}
				}

				Collections.sort(m_packMods, COMPARATOR);
			}
		}

		@Override
		public List<PackageModule> getContents()
		{
			return m_packMods;
		}
	}

	/**
	 * Turns a HomepageContainer into nodes. The root wraps the container itself, and build adds
	 * one child node for each item.
	 */
	class HomepageContainerTreeModel extends DefaultTreeModel
	{

		public HomepageContainerTreeModel(HomepageContainer a_homepageContainer)
		{
			super(new DefaultMutableTreeNode(a_homepageContainer));

			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();

			build(a_homepageContainer, rootNode);
		}

		private void build(HomepageContainer a_homepageContainer, DefaultMutableTreeNode a_parentNode)
		{
			if (a_homepageContainer != null)
			{
				List<? extends Item> contents = a_homepageContainer.getContents();

				for (final Item item : contents)
				{
					// Only container items may have children, and only they are recursed into.
					// Every other item becomes a node that cannot take children.
					boolean allowsChildren = item instanceof HomepageContainer;

					// The anonymous subclass makes the node's text the item's tree label, which is
					// what the tree renders.
					DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(item, allowsChildren)
					{
						@Override
						public String toString()
						{
							return item.getTreeLabel();
						}
					};

					// Inserting at the current child count appends, so sibling order follows
					// getContents.
					this.insertNodeInto(newChild, a_parentNode, a_parentNode.getChildCount());

					if (allowsChildren)
					{
						build((HomepageContainer)item, newChild);
					}
				}
			}
		}

	}

	/**
	 * Root of the user tree. It reads only "environment" children of a "userset" element and sorts
	 * them with COMPARATOR.
	 */
	class EnvironmentDataSet implements HomepageContainer
	{
		private List m_environments = new ArrayList();

		EnvironmentDataSet(XMLElement a_dataElement)
		{
			if ("userset".equals(a_dataElement.getName()))
			{
				List children = a_dataElement.getChildren();

				for (Iterator iter = children.iterator(); iter.hasNext();)
				{
					XMLElement childElement = (XMLElement)iter.next();
					String tagName = childElement.getName();

					if ("environment".equals(tagName))
					{
						m_environments.add(new Environment(childElement));
					}
				}

				Collections.sort(m_environments, COMPARATOR);
			}
		}

		public List getContents()
		{
			return m_environments;
		}
	}

	/**
	 * Holds one selected user-tree leaf: the profile name comes from a Profile leaf and the user
	 * from its parent's User object.
	 */
	private class SelectedProfile
	{
		private String m_user;

		private String m_name;

		SelectedProfile(TreePath a_path)
		{
			DefaultMutableTreeNode leafNode = (DefaultMutableTreeNode)a_path.getLastPathComponent();
			Object userObject = leafNode.getUserObject();

			if (userObject instanceof Profile)
			{
				m_name = ((Profile)userObject).getValue();
			}

			// For a leaf directly under the root, the parent holds the data set rather than a
			// User, so m_user stays null.
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)leafNode.getParent();
			userObject = parentNode.getUserObject();

			if (userObject instanceof User)
			{
				m_user = ((User)userObject).getValue();
			}
		}

		final String getName()
		{
			return m_name;
		}

		final String getUser()
		{
			return m_user;
		}

		@Override
		public String toString()
		{
			// This text is what the confirmation dialog lists, for example "u1 - p1".
			return m_user + " - " + m_name;
		}

		@Override
		public boolean equals(Object a_object)
		{
			// Equality needs both fields set and matching, and hashCode combines the same two
			// fields. This lets valueChanged remove an entry by using a freshly built instance for
			// the same path.
			if ((a_object instanceof SelectedProfile) && m_user != null && m_name != null)
			{
				return m_user.equals(((SelectedProfile)a_object).m_user) && m_name.equals(((SelectedProfile)a_object).m_name);
			}

			return false;
		}

		@Override
		public int hashCode()
		{
			if (m_user != null && m_name != null)
			{
				return m_user.hashCode() + m_name.hashCode();
			}
			return super.hashCode();
		}
	}

	private JComboBox m_environmentBox = new JComboBox();

	private JTextField m_accountField = JTextComponentCreator.createTextField();
	
	private JPasswordField m_passwordField = new JPasswordField();
	
	private JComboBox m_packCombBox = new JComboBox();

	private JButton m_connectButton = new JButton();

	private JButton m_disconnectButton = new JButton();

	private JPanel m_connectBox;

	private JPanel m_disconnectBox;

	private HomepageTree m_userTree;

	private HomepageTree m_archiveTree;

	private XGroup m_xGroup;

	/**
	 * Holds Homepage user objects from archive-tree leaves; getSelectedArchives casts each element
	 * back to Homepage.
	 */
	private Set m_selectedArchives = new HashSet();

	/**
	 * Holds SelectedProfile values; duplicates collapse through SelectedProfile.equals and
	 * hashCode.
	 */
	private Set m_selectedProfiles = new HashSet();

	private Command m_importCommand;

	public HomepageImportForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);

		// Each input gets a fixed width of 200 and keeps the height it prefers.
		m_environmentBox.setPreferredSize(new Dimension(200, (int)m_environmentBox.getPreferredSize().getHeight()));
		m_environmentBox.setMinimumSize(new Dimension(200, (int)m_environmentBox.getMinimumSize().getHeight()));

		m_accountField.setPreferredSize(new Dimension(200, (int)m_accountField.getPreferredSize().getHeight()));
		m_accountField.setMinimumSize(new Dimension(200, (int)m_accountField.getMinimumSize().getHeight()));

		m_passwordField.setPreferredSize(new Dimension(200, (int)m_passwordField.getPreferredSize().getHeight()));
		m_passwordField.setMinimumSize(new Dimension(200, (int)m_passwordField.getMinimumSize().getHeight()));

		m_packCombBox.setPreferredSize(new Dimension(200, (int)m_packCombBox.getPreferredSize().getHeight()));
		m_packCombBox.setMinimumSize(new Dimension(200, (int)m_packCombBox.getMinimumSize().getHeight()));
		m_packCombBox.addItemListener(this);

		m_connectButton.setText("Connect");
		m_connectButton.setPreferredSize(new Dimension(100, (int)m_connectButton.getPreferredSize().getHeight()));
		m_connectButton.setMinimumSize(new Dimension(100, (int)m_connectButton.getMinimumSize().getHeight()));
		m_connectButton.setActionCommand("connect");
		// Both buttons send their action commands to this form.
		m_connectButton.addActionListener(this);
		m_connectBox = new JPanel(new BorderLayout());
		m_connectBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		m_connectBox.add(m_connectButton);

		// The disconnect button copies the connect button's border and sizes, so the two match.
		m_disconnectButton.setBorder(m_connectButton.getBorder());
		m_disconnectButton.setText("Disconnect");
		m_disconnectButton.setPreferredSize(m_connectButton.getPreferredSize());
		m_disconnectButton.setMinimumSize(m_connectButton.getMinimumSize());
		m_disconnectButton.setActionCommand("disconnect");
		m_disconnectButton.addActionListener(this);
		m_disconnectBox = new JPanel(new BorderLayout());
		m_disconnectBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		m_disconnectBox.add(m_disconnectButton);

		// setup button container
		HomepageImportForm.super.setButtonContainer(new ButtonContainer(getFramework()));
		// The import button starts disabled; valueChanged enables it once both selection sets are
		// non-empty.
		m_importCommand = new Command(this, IMPORT_METHOD_NAME);
		m_importCommand.setText(LABEL_IMPORT_BUTTON);
		m_importCommand.enable(false);
		getButtonContainer().showTabCommandButton(m_importCommand, false, false, "");
		getButtonContainer().refresh();
		
		
		
		XWidgetFactory xWidgetFactory = getWF();
		
		// Grid rows: 0 holds the login group, 1 the package combination, 2 the archive tree, a
		// 50-pixel spacer and the user tree, and 3 vertical glue that takes the extra height.
		m_xGroup = xWidgetFactory.createXGroup(4, 3, false, true, 0, null, null, false);

		XGroup loginGroup = xWidgetFactory.createXGroup(4, 4, true, false, 1, "Login", null, false);
		loginGroup.addItem(new JLabel("Environment"), 0, 0, 1, 1);
		loginGroup.addItem(m_environmentBox, 0, 1, 1, 1);
		loginGroup.addItem(new JLabel("User"), 1, 0, 1, 1);
		loginGroup.addItem(m_accountField, 1, 1, 1, 1);
		loginGroup.addItem(new JLabel("Password"), 2, 0, 1, 1);
		loginGroup.addItem(m_passwordField, 2, 1, 1, 1);
		loginGroup.addItem(m_connectBox, 2, 2, 1, 1);
		loginGroup.addItem(m_disconnectBox, 2, 3, 1, 1);
		loginGroup.setAlignmentY(TOP_ALIGNMENT);
		m_xGroup.addItem(loginGroup, 0, 0, 1, 3);

		XGroup packCombGroup = xWidgetFactory.createXGroup(1, 2, true, false, 1, "Package Combination", null, false);
		packCombGroup.addItem(new JLabel("Package Combination"), 0, 0, 1, 1);
		packCombGroup.setAlignmentY(TOP_ALIGNMENT);
		packCombGroup.addItem(m_packCombBox, 0, 1, 1, 1);
		m_xGroup.addItem(packCombGroup, 1, 0, 1, 3);

		m_archiveTree = new HomepageTree(ARCHIVE_TREE);
		m_archiveTree.addTreeSelectionListener(this);
		JScrollPane archiveScrollPane = new JScrollPane(m_archiveTree);
		archiveScrollPane.setColumnHeaderView(new JLabel(" Homepage Archives"));
		archiveScrollPane.setPreferredSize(new Dimension(150, archiveScrollPane.getPreferredSize().height));
		archiveScrollPane.setMinimumSize(getPreferredSize());
		m_xGroup.addItem(archiveScrollPane, 2, 0, 1, 1);

		m_xGroup.addItem(Box.createRigidArea(new Dimension(50, 1)), 2, 1, 1, 1);

		m_userTree = new HomepageTree(USER_PROFILES_TREE);
		m_userTree.addTreeSelectionListener(this);
		JScrollPane userScrollPane = new JScrollPane(m_userTree);
		userScrollPane.setColumnHeaderView(new JLabel(" User Profiles"));
		userScrollPane.setPreferredSize(new Dimension(250, userScrollPane.getPreferredSize().height));
		userScrollPane.setMinimumSize(getPreferredSize());
		m_xGroup.addItem(userScrollPane, 2, 2, 1, 1);

		m_xGroup.addItem(Box.createVerticalGlue(), 3, 0, 1, 3);

		add(m_xGroup, BorderLayout.CENTER);

		// Starts in the disconnected state, so only the login inputs and the connect button are
		// usable.
		setEnablement(false);

	}

	// Help Id
	public String[] getHelpId()
	{
		return new String[] { "webtop/administration/onlinehelp_admin_console/homepage_import", VersionInfo.getVersion() };
	}

	@Override
	protected void initializeInResponseHandleThread()
	{
		// Asks for the environment list and the user-profile data; their replies arrive in
		// handleResponse under the same action names.
		sendRequest("environment.data", false);
		sendRequest("user.data", false);
	}

	@Override
	protected void initializeInAWTThread()
	{}

	@Override
	protected void handleResponse(Response a_response)
	{
		// Null replies and replies that handleError reports on are dropped before any dispatch.
		if (a_response == null || handleError(a_response))
		{
			return;
		}
		String action = a_response.getArg("action");
		String xmlstring;
		XMLElement xmlData;
		if (StringUtil.notEmpty(action))
		{
			if ("user.data".equals(action))
			{
				// Parses the XML reply into an EnvironmentDataSet, rebuilds the user tree and
				// expands it.
				xmlstring = a_response.getArg("data");
				xmlData = new XMLElement();
				xmlData.parseString(xmlstring);

				m_userTree.setDataSet(new EnvironmentDataSet(xmlData));
				m_userTree.expand();
			}
			else if ("environment.data".equals(action))
			{
				String environmentCSV = a_response.getArg("data");
				String[] environments;
				if (StringUtil.notEmpty(environmentCSV))
				{
					// A comma list such as "dev,test" gives two entries. An empty reply leaves the
					// combo box as it was.
					environments = environmentCSV.split(",");
					initComboBox(m_environmentBox, environments);
				}

				// Restores the last environment and account taken from history, when there are
				// any.
				String historyEnvironment = getValueFromHistory("environment");
				if (StringUtil.notEmpty(historyEnvironment))
				{
					m_environmentBox.setSelectedItem(historyEnvironment);
				}
				String historyAccount = getValueFromHistory("account");
				if (StringUtil.notEmpty(historyAccount))
				{
					m_accountField.setText(historyAccount);
				}

			}
			else if ("connect".equals(action))
			{
				// The history is read before it is overwritten. usedHistoryLogin is therefore true
				// only when the same environment and account as last time were used, and the
				// "packcomb.data" branch checks it.
				String historyEnvironment = getValueFromHistory("environment");
				String historyAccount = getValueFromHistory("account");
				String environment = (String)m_environmentBox.getSelectedItem();
				String account = m_accountField.getText();

				setUsedHistoryLogin(environment.equals(historyEnvironment) && account.equals(historyAccount));

				putValueInHistory("environment", environment);
				putValueInHistory("account", account);

				setEnablement(true);

				Request request = createRequest("packcomb.data");
				request.setArg("environment", (String)m_environmentBox.getSelectedItem());
				request.setArg("account", m_accountField.getText());
				sendRequest(request, true);
			}
			else if ("disconnect".equals(action))
			{
				setEnablement(false);
				deselectTrees();
				m_importCommand.enable(false);
				m_passwordField.setText("");
			}
			else if ("packcomb.data".equals(action))
			{
				// The stored package combination is restored only after a login that matches the
				// history. Selecting it fires itemStateChanged, which requests that combination's
				// archives.
				String packCombCSV = a_response.getArg("data");
				String[] packCombs = null;
				if (StringUtil.notEmpty(packCombCSV))
				{
					packCombs = packCombCSV.split(",");
					initComboBox(m_packCombBox, packCombs);
				}

				String historyPackComb = getValueFromHistory("packcomb");
				if (StringUtil.notEmpty(historyPackComb) && usedHistoryLogin())
				{
					m_packCombBox.setSelectedItem(historyPackComb);
				}
			}
			else if (ACTION_HOMEPAGE_ARCHIVES.equals(action))
			{
				// Parses the archive reply into a PackageModuleDataSet and rebuilds and expands
				// the archive tree.
				xmlstring = a_response.getArg("data");
				xmlData = new XMLElement();
				xmlData.parseString(xmlstring);

				m_archiveTree.setDataSet(new PackageModuleDataSet(xmlData));
				m_archiveTree.expand();
			}
			else if (ACTION_IMPORT.equals(action))
			{
				showConfirmation();
			}
		}
	}

	/**
	 * Shows the chosen archives and profiles in a modal dialog. Both lists are snapshots taken
	 * with toArray, so their order follows the hash sets, not the trees.
	 */
	private void showConfirmation()
	{
		XWidgetFactory wf = getWF();
		XGroup xgroup = wf.createXGroup(3, 1, false, true, 0, null, null, false);

		JList archiveList = new JList(new DefaultComboBoxModel(m_selectedArchives.toArray()));
		archiveList.setVisibleRowCount(3);
		JScrollPane archiveScrollPane = new JScrollPane(archiveList);
		archiveScrollPane.setColumnHeaderView(new JLabel(" Imported Homepage Archives"));

		xgroup.addItem(archiveScrollPane, 0, 0, 1, 1);
		xgroup.addItem(Box.createVerticalStrut(20), 1, 0, 1, 1);
		JList profileList = new JList(new DefaultComboBoxModel(m_selectedProfiles.toArray()));
		profileList.setVisibleRowCount(10);
		JScrollPane profileScrollPane = new JScrollPane(profileList);
		profileScrollPane.setColumnHeaderView(new JLabel(" Affected User Profiles"));

		xgroup.addItem(profileScrollPane, 2, 0, 1, 1);
		ModalDialog.showModalDialog(getFramework(), xgroup, TITLE_HOMEPAGE_IMPORT, null, null, false, false);
	}

	private void deselectTrees()
	{
		m_archiveTree.deselect();
		m_userTree.deselect();
	}

	/**
	 * true gives the connected state: the package combination, disconnect and both trees become
	 * usable, and the login inputs and connect are locked. false gives the reverse.
	 */
	private void setEnablement(boolean a_connected)
	{
		setEnablementOn(m_environmentBox, !a_connected);
		setEnablementOn(m_accountField, !a_connected);
		setEnablementOn(m_passwordField, !a_connected);
		setEnablementOn(m_packCombBox, a_connected);
		setEnablementOn(m_connectButton, !a_connected);
		setEnablementOn(m_disconnectButton, a_connected);
		setEnablementOn(m_userTree, a_connected);
		setEnablementOn(m_archiveTree, a_connected);
	}

	/**
	 * The combo box fires both a DESELECTED and a SELECTED event on each change. Reacting only to
	 * SELECTED sends one archive request per change.
	 */
	public void itemStateChanged(ItemEvent a_event)
	{
		if (ItemEvent.SELECTED == a_event.getStateChange())
		{
			String packComb = (String)a_event.getItem();

			if (StringUtil.notEmpty(packComb))
			{
				// The pick is saved to history before the request, so a later login with the same
				// environment and account can restore it.
				putValueInHistory("packcomb", packComb);

				Request request = createRequest(ACTION_HOMEPAGE_ARCHIVES);
				request.setArg("environment", (String)m_environmentBox.getSelectedItem());
				request.setArg("account", m_accountField.getText());
				request.setArg("packcomb", packComb);
				sendRequest(request, true);
			}
		}
	}

	public void valueChanged(ListSelectionEvent a_event)
	{}

	final String getHomepageTitleForHeader()
	{
		return TITLE_HOMEPAGE_IMPORT;
	}

	final String getAccount()
	{
		return m_accountField.getText();
	}

	final String getEnvironment()
	{
		return (String)m_environmentBox.getSelectedItem();
	}

	/**
	 * An empty password field gives null, not an empty string.
	 */
	final String getPassword()
	{
		char[] password = m_passwordField.getPassword();
		if (password.length > 0)
		{
			return String.valueOf(password);
		}
		return null;
	}

	final JButton getHomepageDefaultButtun()
	{
		return m_connectButton;
	}

	final String getMethod()
	{
		return METHOD_IMPORT_HOMEPAGES;
	}

	/**
	 * getPaths returns every path whose state changed, added or removed, and only leaf paths are
	 * kept. Selecting a module row with homepages under it does not add those homepages.
	 */
	public void valueChanged(TreeSelectionEvent a_event)
	{
		Object selectedObject = a_event.getSource();

		if (selectedObject instanceof HomepageTree)
		{
			TreePath[] paths = a_event.getPaths();
			List addedPaths = new ArrayList();
			List removedPaths = new ArrayList();

			for (int i = 0; i < paths.length; i++)
			{
				TreePath path = paths[i];
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();

				if (selectedNode.isLeaf())
				{
					if (a_event.isAddedPath(path))
					{
						addedPaths.add(path);
					}
					else
					{
						removedPaths.add(path);
					}
				}
			}

			HomepageTree selectedTree = (HomepageTree)selectedObject;
			String id = selectedTree.getId();

			if (ARCHIVE_TREE.equals(id))
			{
				// Added leaf paths become set entries and removed ones are taken out again.
				// Removing an object that is not in the set leaves the set unchanged.
				for (Iterator iter = addedPaths.iterator(); iter.hasNext();)
				{
					TreePath path = (TreePath)iter.next();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
					// The archive set holds the node's user object, which getSelectedArchives
					// later casts to Homepage. Only Homepage items are added, so an empty
					// package module leaf is not taken as an archive.
					if (node.getUserObject() instanceof Homepage)
					{
						m_selectedArchives.add(node.getUserObject());
					}
				}

				for (Iterator iter = removedPaths.iterator(); iter.hasNext();)
				{
					TreePath path = (TreePath)iter.next();
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
					m_selectedArchives.remove(node.getUserObject());
				}

			}
			else if (USER_PROFILES_TREE.equals(id))
			{
				// Each leaf is wrapped in a new SelectedProfile; removal finds the stored entry
				// through equality on user and name.
				for (Iterator iter = addedPaths.iterator(); iter.hasNext();)
				{
					TreePath path = (TreePath)iter.next();
					m_selectedProfiles.add(new SelectedProfile(path));
				}

				for (Iterator iter = removedPaths.iterator(); iter.hasNext();)
				{
					TreePath path = (TreePath)iter.next();
					m_selectedProfiles.remove(new SelectedProfile(path));
				}

			}

			// For example, selecting homepage h1 and profile p1 gives sizes 1 and 1 and enables
			// import; deselecting h1 empties the archive set and disables it again.
			m_importCommand.enable(!m_selectedArchives.isEmpty() && !m_selectedProfiles.isEmpty());
		}
	}

	/**
	 * Run by m_importCommand. It sends the login values, the package combination and both
	 * selections as XML strings, and an "import" reply opens the confirmation dialog.
	 */
	public void importHomepages()
	{
		Request request = createRequest(ACTION_IMPORT);
		request.setArg("environment", (String)m_environmentBox.getSelectedItem());
		request.setArg("account", m_accountField.getText());
		request.setArg("packcomb", (String)m_packCombBox.getSelectedItem());
		request.setArg(ARG_ARCHIVES, getSelectedArchives());
		request.setArg(ARG_PROFILES, getSelectedProfiles());
		sendRequest(request, true);
	}

	/**
	 * Builds a "profiles" element with one "profile" child (name, user) per selected profile. An
	 * empty set gives the bare root.
	 */
	private String getSelectedProfiles()
	{
		XMLElement profilesElement = newXMLElement(TAG_PROFILESET);

		for (Iterator iter = m_selectedProfiles.iterator(); iter.hasNext();)
		{
			XMLElement profileElement = newXMLElement("profile");
			SelectedProfile profile = (SelectedProfile)iter.next();
			addXMLElement(profileElement, "name", profile.getName());
			addXMLElement(profileElement, "user", profile.getUser());

			profilesElement.addChild(profileElement);
		}

		return profilesElement.toString();
	}

	/**
	 * For each Homepage it writes name from getValue, package, module, and title from toString
	 * under an "archive" element.
	 */
	private String getSelectedArchives()
	{
		XMLElement archivesElement = newXMLElement(TAG_ARCHIVESET);

		for (Iterator iter = m_selectedArchives.iterator(); iter.hasNext();)
		{
			XMLElement archiveElement = newXMLElement(TAG_ARCHIVE);
			Homepage homepage = (Homepage)iter.next();

			addXMLElement(archiveElement, "name", homepage.getValue());
			addXMLElement(archiveElement, "package", homepage.getPackage());
			addXMLElement(archiveElement, "module", homepage.getModule());
			addXMLElement(archiveElement, "title", homepage.toString());

			archivesElement.addChild(archiveElement);
		}

		return archivesElement.toString();
	}

	/**
	 * Walks up the container chain to the nearest JInternalFrame and packs it so it fits the form;
	 * if there is none, nothing happens.
	 */
	final void refresh()
	{
		Component parent = getParent();

		while (parent != null && !(parent instanceof JInternalFrame))
		{
			parent = parent.getParent();
		}

		if (parent != null)
		{
			((JInternalFrame)parent).pack();
		}
	}

	private XMLElement newXMLElement(String a_name)
	{
		XMLElement xmlElement = new XMLElement();
		xmlElement.setName(a_name);

		return xmlElement;
	}

	/**
	 * Adds a named child with text content to the parent and returns that child.
	 */
	private XMLElement addXMLElement(XMLElement a_parentElement, String a_name, String a_content)
	{
		XMLElement newElement = newXMLElement(a_name);
		newElement.setContent(a_content);
		a_parentElement.addChild(newElement);

		return newElement;
	}

	/**
	 * Returns the form to the disconnected state and disables import; the selection sets and the
	 * trees are left as they are.
	 */
	final void resetForm()
	{
		setEnablement(false);
		m_importCommand.enable(false);
	}

}
