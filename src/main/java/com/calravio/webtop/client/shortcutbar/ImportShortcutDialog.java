package com.calravio.webtop.client.shortcutbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IWidgetListener;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.groupbar.GroupBar;
import com.calravio.webtop.client.utils.CheckNode;
import com.calravio.webtop.client.utils.CheckTree;
import com.calravio.webtop.client.utils.FileFilterEx;
import com.calravio.webtop.client.widgets.XCheckBox;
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
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class implements the Import shortcut dialog.
 */
public class ImportShortcutDialog extends InternalFrame implements IWidgetListener, FocusListener
{
  /**
   * One entry per group read from the shortcuts file: the group name and the raw, scrubbed
   * shortcut strings in file order.
   */
  protected class GroupWithItems 
  {
    String m_groupName = "";
    Vector<String> m_items = new Vector<String>();
  }
  
  private CheckNode m_root = null;
  private Vector<GroupWithItems> m_groupWithItems = new Vector<GroupWithItems>();
  private XCheckBox m_checkOverwrite = null;
  private String m_scFileName = "";
  private XEdit m_pathEdit = null;
  private CheckTree m_tree = null;
  
  /**
   * Constructor of the Dialog.
   * @param a_fw Framework.
   */
  public ImportShortcutDialog(Framework a_fw)
  {
    super(a_fw);
    setTitle(a_fw.getResource("WT_SCP_POP_IMPORT.txt"));
  }

  /**
   * Builds the layout once: a path label, the path edit, a description, the check tree and the
   * overwrite box. The tree is filled from m_scFileName, which is still empty at this point unless
   * a path was set earlier.
   */
  public void construct() 
  {
    addOKButton();
    addCancelButton();

    int row = 1;
    
    XGroup  panel     = new XGroup(getFramework(), 4, 2, true, false, null);
    
    XLabel pathLabel = new XLabel(getFramework(), getFramework().getResource("WT_IMPORTSHORTCUTS.path"), "left", "pathLabel");
    panel.addItem(pathLabel, row++,  0, 2,1);
    
    m_pathEdit = new XEdit(getFramework(), 35, 512, 3, "pathEdit", "", "left");
    m_pathEdit.addWidgetListener(this);
    m_pathEdit.addFocusListener(this);
    // The edit shows the path through its datasource value, the same route updateTree uses, so
    // both paths stay in step.
    m_pathEdit.datasourceValueChanged(m_scFileName);
    panel.addItem(m_pathEdit, row++,  1, 1, 1);
    
    XLabel label = new XLabel(getFramework(), getFramework().getResource("WT_SCP_IMP_DESCR.text"), "left", "treeLabel");
    setResizable(false);
    panel.addItem(label, row++,  0, 1, 2);
    
    
    // init Tree
    m_tree = new CheckTree(new DefaultTreeModel(new CheckNode(getFramework().getResource("WT_SCP_groups"))));
    DefaultTreeModel model = (DefaultTreeModel)m_tree.getModel();
    m_root = (CheckNode)model.getRoot();
    // With no file yet, getTreeData returns at once and the tree holds only the root node.
    getTreeData(m_root);
    m_tree.setShowsRootHandles(true);
    m_tree.setScrollsOnExpand(true);
    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    JScrollPane treeView = new JScrollPane(m_tree);
    // end init tree

    panel.addItem(treeView, row++,  0, 1, 2);

    // Create overwrite check box
    m_checkOverwrite = new XCheckBox(getFramework(), "true", "false", getFramework().getResource("WT_IMPORTSHORTCUTS.replace"), "true", "false", "replaceShortcuts", false);
    // Replacing is on by default, so an import reuses groups and skips items that already exist.
    m_checkOverwrite.setSelected(true);
    panel.addItem(m_checkOverwrite, row++,  0, 1, 2);

    JPanel p = new JPanel();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets.left = 5;
    gbc.insets.right = 5;
    gbc.insets.top = 5;
    gbc.insets.bottom = 2;
    // The insets apply to the single group panel inside p, leaving a 5 pixel margin on three sides
    // and 2 at the bottom.
    gbl.setConstraints(panel, gbc);
    p.setLayout(gbl);
    p.add(panel);
    
    Container dialog = getContentPane();
    dialog.add(p);
  }


  /**
   * Walk all shortcut groups in the shortcuts file and find the group
   * name in the tree. If found and overwriting is checked, an existing group
   * with that name in the shortcutbar gets the shortcuts.
   * Otherwise a new shortcutgroup is added with its shortcuts.
   * Groups that are not checked in the tree are not looked at.
   * @return boolean.
   */
  @Override
  public boolean beforeOK()
  {
    // Each group read from the file is processed only if its node directly under the root is still
    // checked. A checked name that already exists in the bar reuses that group when replacing is
    // on; otherwise a new group with the same name is added.
    ShortcutGroupBar groupbar = getFramework().getShortcutPanel().getGroupbar();
    // Are existing shortcuts to be overwritten?
    boolean overwrite = m_checkOverwrite.isSelected();
    int maxGroups = m_groupWithItems.size();
    // first find the checked shortcutgroups
    for (int i = 0; i < maxGroups; i++)
    {
      ShortcutBar scbar = null;
      GroupWithItems gwi = m_groupWithItems.elementAt(i);
      // check the group 
      CheckNode node = checkNodes(m_root, gwi.m_groupName);
      // A null node means the group was unchecked or is missing from the tree, and its items are
      // skipped.
      if (node != null)
      {
        GroupBar.Group group = groupbar.getGroupForName(gwi.m_groupName);
        if ((group == null) || (!overwrite))
        {
          // create new ShortcutBar group
          scbar = new ShortcutBar(getFramework(), groupbar);
          group = groupbar.addGroup(gwi.m_groupName, scbar);
          // The layout is refreshed right after adding, so the new group can be shown at once.
          groupbar.updateUI();
        }
        else
        {
          scbar = (ShortcutBar) group.getContent();
        }
        groupbar.showGroup(group);
        
        int maxItems = gwi.m_items.size();
        for (int j = 0; j < maxItems; j++)
        {
          String itemContent = gwi.m_items.elementAt(j);
          // Each item is checked again against the children of the group node, so unchecked
          // shortcuts inside a checked group are not imported.
          getAndShowShortcuts(itemContent, scbar, node, groupbar);
        }
      }
    }
    // Always returns true, so the dialog closes even when nothing was imported.
    return true;
  }

  /**
   * Called when Browse button is pressed.<br>
   * Shows a file open dialog. The selected scs file is shown
   * on the tree.
   *
   */
  @Override
  public void actionBrowse()
  {
    JFileChooser chooser = new JFileChooser();
    // Only files with the scs extension can be chosen; the accept-all filter is turned off.
    FileFilter filter = new FileFilterEx("Shortcut files", "scs");
    chooser.addChoosableFileFilter(filter);
    chooser.setAcceptAllFileFilterUsed(false);
    File f = new File(m_scFileName);
    chooser.setSelectedFile(f);
    int returnVal = chooser.showOpenDialog(this);
    if(returnVal == JFileChooser.APPROVE_OPTION) 
    {
        try
        {
          // The canonical path contains a separator, so updateTree uses it as given and does not
          // prefix the default path.
          String path = chooser.getSelectedFile().getCanonicalPath();
          updateTree(path);
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
    }    
  }
  
  /**
   * Called when m_pathEdit field loses its focus.<br>
   * Updates the tree with groups and shortcuts from the shortcut file.
   * @param fe FocusEvent.
   */
  @Override
  public void focusLost(FocusEvent fe)
  {
    // The typed text is applied on focus loss. updateTree does nothing when it matches the current
    // file name.
    String path = m_pathEdit.getText();
    updateTree(path);
  }
  
  // methods from widgetlistener
  @Override
  public void valueChanged(String a_fieldValue, String a_value2Send2Backend, boolean cacheChange, Component a_gotFocus) {}
  @Override
  public void actionSmartLink(String refFields) {}
  @Override
  public void actionSpecialkey(KeyEvent e) { }
  @Override
  public void actionBeforeCalendar() {    }
  @Override
  public void actionAutoComplete(String value, CommLib.InvokeLater r) {  }
  
  // methods from FocusListener
  @Override
  public void focusGained(FocusEvent f) {  }
  
  /**
   * Reads the XML shortcuts file. 
   * For each group there is a node in the tree with a node per shortcut. 
   * The shortcuts node label is the shortcut description.
   * @param a_root CheckNode.
   */
  private void getTreeData(CheckNode a_root)
  {
    // A missing file leaves the current tree and group list as they are.
    File f = new File(m_scFileName);
    if (!f.exists()) return;
 
    XMLElement application = new XMLElement();
    try
    {
      FileReader fr= new FileReader(m_scFileName);
      // When reading fails, the stack trace is printed and filling continues with whatever was
      // parsed, possibly an empty element.
      application.parseFromReader(fr);
      fr.close();
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }

    // The tree and the group list are cleared together, so indexes into m_groupWithItems match the
    // current file only.
    m_root.removeAllChildren();
    m_groupWithItems.clear();
    fillTree(a_root, application);

    // Every node starts checked, so by default everything is imported.
    m_root.setSelected(true);
  }
  
/**
 * Creates all the nodes with the shortcuts and their groups in the tree.
 * Also fills the m_groupWithItems vector is a optimized way to get all the shortcut descriptions
 * @param a_root The CheckNode tree root
 * @param a_application XMLElement
 */
private void fillTree(CheckNode a_root, XMLElement a_application)
{
  // Expected nesting: root, then categories, then components. A component whose NAME contains
  // "shortcutgroup" holds the group's properties.
  Vector categories = a_application.getChildren();
  for (int i = 0; i < categories.size(); i++)
  {
    XMLElement category = (XMLElement)categories.elementAt(i);
   
    Vector components = category.getChildren();
    for (int j = 0; j < components.size(); j++)
    {
      XMLElement component = (XMLElement)components.elementAt(j);
      String name = component.getStringAttribute("NAME");
      
      if (name.contains("shortcutgroup"))
      {
        GroupWithItems gwi = new GroupWithItems();
        CheckNode newRoot = a_root;
        Vector properties = component.getChildren();
        for (int k = 0; k < properties.size(); k++)
        {
          XMLElement property = (XMLElement)properties.elementAt(k);
          name = property.getStringAttribute("NAME");
          // A "groupdata" property starts the group node. Shortcut properties read before it would
          // be added under the root itself, and the group is only listed once this property is
          // seen.
          if (name.equals("groupdata"))
          {
            String value = property.getContentTrimmed();
            CheckNode child = new CheckNode(value);
            newRoot.add(child);
            gwi.m_groupName = value;
            m_groupWithItems.addElement(gwi);
            newRoot = child;
          }          
          // The match is a substring test, so any NAME containing "shortcut" counts as a shortcut
          // entry.
          if (name.contains("shortcut"))
          {
            String value = scrubShortcutData(property.getContentTrimmed());
            int pos = value.indexOf(";");
            // The description is taken from after a six-character prefix up to one character
            // before the first ";". For desc="Mail"; the text between the quotes is Mail. A value
            // without ";" makes pos -1 and the substring call throws.
            String desc = value.substring(6, pos-1);
            CheckNode child = new CheckNode(desc);
            newRoot.add(child);
            gwi.m_items.addElement(value);
          }
        }
      }
    }
  }
}

/**
 * Because the xml shortcut file can contain shortcut properties with unknown special chars,
 * we have to scrub the shortcut data before we can use them!
 * Replaces each ";_;" sequence by ";".
 * @param a_shortcutData The shortcut data.
 * @return String The scrubbed data.
 */
private String scrubShortcutData(String a_shortcutData)
{
	if(StringUtil.isEmpty(a_shortcutData))
	{
		return a_shortcutData;
	}
  // The argument is a regular expression, but ";_;" has no special characters, so it is matched
  // literally.
  return a_shortcutData.replaceAll(";_;", ";");
} // scrubShortcutData

/**
 * Gets the needed parameters of a a_shortcut item and if this shortcutitem 
 * is checked in the tree and either overwriting is not checked or the item 
 * doesn't already exist, creates the ShortcutItem and shows it in the new or existing groupbar.
 * @param a_itemContent The shortcut item string from the xml file 
 * @param a_scbar ShortcutBar
 * @param a_node CheckNode.
 * @param a_groupbar ShortcutGroupBar.
 */
private void getAndShowShortcuts(String a_itemContent, ShortcutBar a_scbar, CheckNode a_node, ShortcutGroupBar a_groupbar)
{
  boolean overwrite = m_checkOverwrite.isSelected();

  // Splitting on a quote followed by ";" removes the closing quote from every field but the last,
  // so one is added back below. Fields look like name="value".
  String[] props = a_itemContent.split("\";");
  String desc = "";
  String appl = "";
  String type = "";
  String action = "";
  String path = "";
  String docked = null;
  Hashtable<String, String> params = new Hashtable<String, String>();
  for (int k = 0, maxProps = props.length; k < maxProps; k++)
  {
    String prop = props[k];
    prop = prop + "\"";
    int start = prop.indexOf("=");
    if (start != - 1)
    {
      String name = prop.substring(0, start);
      // The value runs from the first quote to the last one, so quotes inside the value are kept.
      start = prop.indexOf("\"") + 1;
      int end = prop.lastIndexOf("\"");
      String value = prop.substring(start, end);
      
      if (name.equals("desc"))
        desc = value;
      else if (name.equals("appl"))
        appl = value;
      else if (name.equals("type"))
        type = value;
      else if (name.equals("action"))
        action = value;
      else if (name.equals("docked"))
        docked = value;
      else if (name.equals("path"))
        path = value;
      else if (name.contains("#P#"))
      {
        start = prop.indexOf("P#")+2;
        end = prop.indexOf("=");
        name = prop.substring(start, end);
        start = end + 2;
        end = prop.lastIndexOf("\"");
        value = prop.substring(start, end);
        params.put(name, value);
      }
    }
  }

  // The description must match a checked child of the group node, so unchecked or renamed
  // shortcuts are skipped.
  CheckNode el = checkNodes(a_node, desc);
  if (el != null)
  {
    ShortcutItem item = null;
    item = a_scbar.getItemForDesc(desc);
    // When replacing, an existing item with the same description is kept as it is and nothing is
    // added; otherwise a duplicate is created.
    if ((item==null) || (!overwrite) )
    {
      item = new ShortcutItem(getFramework(), desc, appl, type, path, action);
      item.setActionParams(params);
      item.setShortcutBar(a_scbar);
      // The docked flag is applied only to internet items, and only when the file gives one.
      if (appl.equals("internet"))
      {
        if (docked != null)
        {
          item.setDocked(docked);
        }        
      }
      item.save(a_groupbar.getHomePagePaneId());
      a_groupbar.addShortcut(item);
    }
  }
}


/**
 * Looks only at direct children, returning the first one whose label equals a_text and that is
 * checked. Otherwise returns null.
 */
private CheckNode checkNodes(CheckNode a_node, String a_text)
{
  CheckNode el = null;
  Enumeration eNodes = a_node.children();
  while (eNodes.hasMoreElements()) 
  {
    el = (CheckNode)eNodes.nextElement();
    if ( (el.getUserObject().equals(a_text)) && (el.isSelected()) )
      return el;
  }
  return null;
}

private void updateTree(String a_path)
{
  if (!m_scFileName.equals(a_path))
  {
    // A bare file name without a separator is taken to be in the export dialog's default
    // directory.
    if (!a_path.contains(File.separator))
      a_path = ExportShortcutDialog.getDefaultPath() + a_path;
    
    // update the edit through its datasource value instead of setText
    m_pathEdit.datasourceValueChanged(a_path);
    m_scFileName = a_path;
    getTreeData(m_root);
    ((DefaultTreeModel) m_tree.getModel()).reload();
    m_tree.updateUI();
  }
}

}
