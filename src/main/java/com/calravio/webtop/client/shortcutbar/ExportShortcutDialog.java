/*
 * Shows a check tree of the group bar's groups and their shortcuts, and writes the checked entries
 * to a file. The file is either an APPLICATION/CATEGORY XML (.scs) or a nested bookmarks XML
 * (.xml) when the workspace checkbox is set. construct builds the tree by walking the group bar.
 * createXML walks the group bar again and keeps only entries whose tree node is selected, matching
 * them by text. The path typed or browsed is normalized by setPathExtension, then beforeOK checks
 * it, asks before overwriting and saves; m_scFileName carries the path between these steps.
 */
package com.calravio.webtop.client.shortcutbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IWidgetListener;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.groupbar.GroupBar;
import com.calravio.webtop.client.utils.CheckNode;
import com.calravio.webtop.client.utils.CheckTree;
import com.calravio.webtop.client.utils.FileFilterEx;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XLabel;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class ExportShortcutDialog extends InternalFrame implements
		IWidgetListener, FocusListener {

	/**
	 * Root of the check tree; set in construct and read by createXML, so an export is only
	 * possible after construct has run.
	 */
	private CheckNode m_root = null;

	/**
	 * Target path shared by browse, focus handling and saving; empty until the user supplies a
	 * path.
	 */
	private String m_scFileName = "";

	private XEdit m_pathEdit = null;
	/**
	 * Chooses the output format and the extension setPathExtension appends.
	 */
	private JCheckBox m_forInfor10Workspace;

	private ShortcutBar m_shortcutBar = null;

	public ExportShortcutDialog(Framework a_fw) {
		super(a_fw);
		setTitle(getFramework().getResource("WT_SCP_POP_EXPORT.txt"));
	}

	protected void setShortcutBar(ShortcutBar shortcutBar) {
		m_shortcutBar = shortcutBar;
	}

	public void construct() {
		addOKButton();
		addCancelButton();
		int row = 1;
		XGroup panel = new XGroup(getFramework(), 3, 2, true, true,
				getFramework().getResource("WT_EXPORTSHORTCUTS.select"));
		XLabel label = new XLabel(getFramework(), getFramework().getResource(
				"WT_SCP_EXP_DESCR.text"), null, "treeLabel");
		setResizable(false);
		panel.addItem(label, row++, 0, 1, 2);

		CheckTree tree = new CheckTree(new DefaultTreeModel(new CheckNode(
				getFramework().getResource("WT_SCP_groups"))));
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		m_root = (CheckNode) model.getRoot();
		// Nodes are added straight to the tree nodes, so reload is needed for the model to show
		// them.
		getTreeData(m_root);
		model.reload();
		m_root.setSelected(true);
		tree.setShowsRootHandles(true);
		tree.setScrollsOnExpand(true);
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		JScrollPane treeView = new JScrollPane(tree);
		panel.addItem(treeView, row++, 0, 1, 2);

		XLabel pathLabel = new XLabel(getFramework(), getFramework()
				.getResource("WT_EXPORTSHORTCUTS.path"), null, "pathLabel");
		panel.addItem(pathLabel, row, 0, 1, 1);
		m_pathEdit = new XEdit(getFramework(), 35, 512, 3, "pathEdit", "", null);
		m_pathEdit.addWidgetListener(this);
		m_pathEdit.addFocusListener(this);
		// Shows the last used path; empty on the first construct.
		m_pathEdit.datasourceValueChanged(m_scFileName);
		panel.addItem(m_pathEdit, row++, 1, 1, 1);

		m_forInfor10Workspace = new JCheckBox(getFramework().getResource(
				"WT_EXPORTSHORTCUTS.forWorkspace"));
		panel.addItem(m_forInfor10Workspace, row++, 1, 1, 1);

		// add the grid panel to the dialogPanel, so we can set the margins
		JPanel p = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets.left = 5;
		gbc.insets.right = 5;
		gbc.insets.top = 5;
		gbc.insets.bottom = 2;
		gbl.setConstraints(panel, gbc);
		p.setLayout(gbl);
		p.add(panel);

		Container dialog = getContentPane();

		dialog.add(p);
		pack();
	}

	/**
	 * Returning false keeps the dialog open: for an unusable path, for an existing file (the
	 * overwrite question then finishes the job) or for a failed save.
	 */
	public boolean beforeOK() {
		String path = checkPathCreation();
		if (path.equals(""))
			return false;
		m_scFileName = path;

		if (new File(path).exists()) {
			endWithOverwriteQuestion();
			return false;
		}
		return doSave();
	}

	/**
	 * When createXML returns null because no group is checked, nothing is written yet true is
	 * returned, so OK still closes the dialog.
	 */
	private boolean doSave() {
		try {
			XMLElement application = createXML(m_forInfor10Workspace
					.isSelected());
			if (application != null) {
				// The writer is not closed when write throws; an IOException makes beforeOK
				// return false.
				OutputStreamWriter osw = new OutputStreamWriter(
						new FileOutputStream(m_scFileName), "UTF-8");
				application.write(osw);
				osw.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		return true;
	}

	public void actionBrowse() {
		JFileChooser chooser = new JFileChooser();
		FileFilter filter = new FileFilterEx("Shortcut files", "scs");
		FileFilter filter2 = new FileFilterEx(
				"Infor10 Workspace shortcut files", "xml");
		// Filter order depends on the chosen format, but the saved extension is set by
		// setPathExtension from the checkbox, not by the filter the user picks.
		if (m_forInfor10Workspace.isSelected()) {
			chooser.addChoosableFileFilter(filter);
			chooser.addChoosableFileFilter(filter2);
		} else {
			chooser.addChoosableFileFilter(filter2);
			chooser.addChoosableFileFilter(filter);
		}
		chooser.setAcceptAllFileFilterUsed(false);

		File f = new File(m_scFileName);
		chooser.setSelectedFile(f);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				// Canonical form resolves relative parts before the extension is replaced.
				String path = chooser.getSelectedFile().getCanonicalPath();
				setPathExtension(path);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Normalizes whatever was typed once the field loses focus.
	 */
	public void focusLost(FocusEvent fe) {
		String path = m_pathEdit.getText();
		setPathExtension(path);
	}

	/**
	 * Replaces the last extension of the file name with .xml or .scs. For example,
	 * "/tmp/list.old.txt" with the checkbox cleared becomes "/tmp/list.old.scs". When
	 * StringUtil.notEmpty rejects the path, both the field and m_scFileName stay unchanged.
	 */
	private void setPathExtension(String a_path) {
		if (StringUtil.notEmpty(a_path)) {
			int sepPos = a_path.lastIndexOf(File.separatorChar);
			// a bare file name keeps no directory; the default path is added on save
			String directory = sepPos >= 0 ? a_path.substring(0, sepPos)
					+ File.separator : "";
			String fileName = a_path.substring(sepPos + 1);
			int pos = fileName.lastIndexOf(".");
			// pos > 0 keeps a name that only starts with a dot, so ".cfg" becomes ".cfg.scs".
			if (pos > 0) {
				fileName = fileName.substring(0, pos);
			}
			m_scFileName = directory + fileName;
			if (m_forInfor10Workspace.isSelected()) {
				m_scFileName = m_scFileName + ".xml";
			} else {
				m_scFileName = m_scFileName + ".scs";
			}
			m_pathEdit.datasourceValueChanged(m_scFileName);
		}
	}

	/**
	 * Required by IWidgetListener; the dialog reacts only to focus loss and browse.
	 */
	public void valueChanged(String a_fieldValue, String a_value2Send2Backend,
			boolean cacheChange, Component a_gotFocus) {
	}

	public void actionSmartLink(String refFields) {
	}

	public void actionSpecialkey(KeyEvent e) {
	}

	public void actionBeforeCalendar() {
	}

	public void actionAutoComplete(String value, CommLib.InvokeLater r) {
	}

	public void focusGained(FocusEvent f) {
	}

	/**
	 * Builds two levels under a_root: one node per group, labeled with the group text, and below
	 * it one node per shortcut description. Each group's content is cast to ShortcutBar.
	 */
	private void getTreeData(CheckNode a_root) {
		CheckNode child;

		Enumeration eGroups = getFramework().getShortcutPanel().getGroupbar()
				.getGroupElements();
		while (eGroups.hasMoreElements()) {
			GroupBar.Group group = (GroupBar.Group) eGroups.nextElement();
			child = new CheckNode(group.getText());
			a_root.add(child);

			ShortcutBar scb = (ShortcutBar) group.getContent();
			Enumeration eItems = scb.getItems();

			while (eItems.hasMoreElements()) {
				ShortcutItem scItem = (ShortcutItem) eItems.nextElement();
				CheckNode item = new CheckNode(scItem.getDescription());
				child.add(item);
			}
		}
	}

	/**
	 * Returns the path to save to, or "" when it cannot be used. A name without a separator is
	 * placed in the default directory, and a directory is refused. A missing file is created and
	 * deleted again to test that it can be written; an exception there also gives "". If
	 * getDefaultPath returned "" and the field is empty, new File("") cannot be created, so the
	 * result is "".
	 */
	private String checkPathCreation() {
		String path = m_pathEdit.getText();
		if (!path.contains(File.separator))
			path = (getDefaultPath() + path);
		try {
			File f = new File(path);
			if (f.isDirectory()) {
				return "";
			} else if (!f.exists()) {
				f.createNewFile();
				f.delete();
			}
			return path;
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return "";
	}

	/**
	 * The save runs only after the user answers yes. afterOk and close follow only a successful
	 * save, so a failed write leaves the dialog open.
	 */
	private void endWithOverwriteQuestion() {
		Runnable onYes = new Runnable() {
			public void run() {
				if (!doSave())
					return;
				afterOk();
				close();
			}
		};

		ModalDialog.showQuestion(getFramework(), getFramework().getResource(
				"QUESTION_FILE_EXIST.text"), "", onYes);
	}

	/**
	 * Uses the file chooser's starting directory, canonicalized and ending in a separator; "" if
	 * canonicalization fails.
	 */
	public static String getDefaultPath() {
		String path = "";
		JFileChooser chooser = new JFileChooser();
		File f = chooser.getCurrentDirectory();
		try {
			path = f.getCanonicalPath();
			if (!path.endsWith(File.separator)) {
				path += File.separator;
			}
		} catch (IOException ioe) {
			path = "";
			ioe.printStackTrace();
		}
		return path;
	}

	/**
	 * Adds a bookmarks element to parent holding data (the label), attr (context, id, rel) and
	 * children, and returns children so callers can nest entries. A null hrefData gives a context
	 * with no content, and an empty one gives rel "folder"; otherwise rel is "file".
	 */
	private XMLElement createInfor10WorkspaceXML(XMLElement parent,
			String label, String hrefData) {
		XMLElement element = createElement("<bookmarks></bookmarks>", null,
				null, null);
		parent.addChild(element);
		XMLElement data = createElement("<data></data>", null, null, label);
		element.addChild(data);
		XMLElement attr = createElement("<attr></attr>", null, null, "");
		element.addChild(attr);
		String context = null;
		if (hrefData != null) {
			context = "favoriteContext=" + hrefData
					+ "&logicalId=lid://infor.ln";
		}
		XMLElement href = createElement("<context></context>", null, null,
				context);
		attr.addChild(href);
		XMLElement id = createElement("<id></id>", null, null, "");
		attr.addChild(id);
		XMLElement rel = createElement("<rel></rel>", null, null, StringUtil
				.isEmpty(hrefData) ? "folder" : "file");
		attr.addChild(rel);
		XMLElement children = createElement("<children></children>", null,
				null, "");
		element.addChild(children);
		return children;
	}

	private XMLElement createXML(boolean a_forInfor10Workspace) {
		XMLElement result = null;
		XMLElement element = null;
		// The dummy only holds the top bookmarks element, which is read back as the result;
		// element is its children container, so groups nest inside it.
		if (a_forInfor10Workspace) {
			XMLElement dummy = createElement("<dummy></dummy>", null, null,
					null);
			element = createInfor10WorkspaceXML(dummy,
					"Export ERP LN shortcuts", null);
			result = dummy.getElement("bookmarks");
		} else {
			element = createElement("<APPLICATION></APPLICATION>", "NAME",
					"webtop", null);
			XMLElement category = createElement("<CATEGORY></CATEGORY>", "NAME",
					"shortcuts", null);
			// append the category element to the webtop element
			element.addChild(category);
			result = element;
			// result keeps the APPLICATION root, while groups are added to CATEGORY.
			element = category;
		}
		XMLElement component = null;
		XMLElement property = null;
		XMLElement child = null;
		boolean bWrite = false;
		Enumeration eGroups = getFramework().getShortcutPanel().getGroupbar()
				.getGroupElements();
		while (eGroups.hasMoreElements()) {
			GroupBar.Group group = (GroupBar.Group) eGroups.nextElement();
			String value = group.getText();
			// Matching is by text, so two groups with the same name both export when either node
			// with that name is checked.
			CheckNode grp = checkNodes(m_root, value);
			if (grp != null) {
				ShortcutBar shortcutBar = (ShortcutBar) group.getContent();
				if (a_forInfor10Workspace) {
					child = createInfor10WorkspaceXML(element, value, null);
				} else {
					component = createElement("<COMPONENT></COMPONENT>",
							"NAME", "shortcutgroup" + shortcutBar.getKey(),
							null);
					element.addChild(component);
					property = createElement("<PROPERTY></PROPERTY>", "NAME",
							"groupdata", value);
					component.addChild(property);
				}
				ShortcutBar scb = (ShortcutBar) group.getContent();
				Enumeration eItems = scb.getItems();
				while (eItems.hasMoreElements()) {
					ShortcutItem scItem = (ShortcutItem) eItems.nextElement();
					String desc = scItem.getDescription();
					CheckNode item = checkNodes(grp, desc);
					if (item != null) {
						if (a_forInfor10Workspace) {
							createInfor10WorkspaceXML(child, desc, scItem
									.saveForInfor10Workspace());
						} else {
							String type = scItem.getType();
							String action = scItem.getActionString();
							String app = scItem.getApp();
							String docked = scItem.getDocked();
							String path = scItem.getTreePath() != null ? scItem.getTreePath() : "";
							// For example, desc "Orders", app "a", type "t", action "x" and no
							// tree path give desc="Orders";appl="a";type="t";action="x";path="";
							// with each action parameter then appended as #P#key="value";.
							String content = "desc=\"" + desc + "\";appl=\""
									+ app + "\";type=\"" + type + "\";action=\""
									+ action + "\";path=\"" + path + "\";";

							Hashtable paras = scItem.getActionParams();
							if (paras != null) {
								Enumeration e = paras.keys();
								while (e.hasMoreElements()) {
									String key = (String) e.nextElement();
									content += "#P#";
									content += (key);
									content += "=\"";
									content += (paras.get(key));
									content += "\";";
								}
							}
							if (docked != null) {
								content += ("\";docked=\"");
								content += (docked);
								content += ("\";");
							}

							// One PROPERTY per shortcut, named "shortcut" plus the item key,
							// inside the group's COMPONENT.
							String key = scItem.getKey();
							property = createElement("<PROPERTY></PROPERTY>",
									"NAME", "shortcut" + key, content);
							component.addChild(property);
						}
					}
				}
				// Set for a checked group even when none of its shortcuts is checked, so such a
				// group is still written without entries.
				bWrite = true;
			}
		}
		// null when no group was checked; doSave then writes no file.
		return bWrite ? result : null;
	}

	/**
	 * Parses the empty tag template, then sets the attribute only for a non-null name and CDATA
	 * only for non-null content; "" gives empty CDATA.
	 */
	private XMLElement createElement(String a_parseString, String a_attribute,
			String a_value, String a_content) {
		XMLElement element = new XMLElement();
		element.parseString(a_parseString);
		if (a_attribute != null) {
			element.setAttribute(a_attribute, a_value);
		}
		if (a_content != null) {
			element.setContentCDATA(a_content);
		}
		return element;
	}

	/**
	 * Searches direct children only, returning the first one whose text equals a_text and that is
	 * selected, or null.
	 */
	private CheckNode checkNodes(CheckNode a_node, String a_text) {
		CheckNode child;
		Enumeration eNodes = a_node.children();
		while (eNodes.hasMoreElements()) {
			child = (CheckNode) eNodes.nextElement();
			if (child.getUserObject().equals(a_text)) {
				if (child.isSelected())
					return child;
			}
		}
		return null;
	}
}
