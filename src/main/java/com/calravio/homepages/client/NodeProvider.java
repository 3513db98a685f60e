/*
 * Builds the navigation tree's entries for home pages from the user's stored layouts, one leaf
 * node per layout. Each node is named by the layout element's NAME attribute and labelled with the
 * translated title stored under the same id. A node's delete action removes that id's layout,
 * start page, title and shortcut data, then reloads the tree. getRootNodes remembers the tree it
 * is given, and later calls that pass null, such as the settings dialog's id check, fall back to
 * it.
 */
package com.calravio.homepages.client;

import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.Tree;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class NodeProvider implements INodeProvider
{

  /**
   * Set by getRootNodes or setTree; getRootNodes, getMenuDescription and Node.delete read the
   * framework through it, so one of those setters must run first.
   */
  private Tree m_tree;

  /**
   * Tree node for a home page.
   */
  public class Node extends TreeNode
  {
    public Node(Tree a_tree, String a_nodeId, String a_label, String a_description, boolean a_leaf, String a_icon)
    {
      super(a_tree, a_nodeId, a_label, a_description, true, a_icon, a_nodeId, "homepages",
          true);
      // The title is kept under "title", the same key the settings dialog uses when it starts a
      // new home page.
      m_params = new Hashtable();
      if (a_description != null)
      {
        m_params.put("title", a_description);
      }
    }

    public void createSpecificPartOfPopupMenuBeforeDefault(JPopupMenu a_menu)
    {
      super.createSpecificPartOfPopupMenuBeforeDefault(a_menu);
      JMenuItem item;

      // Delete
      item = new JMenuItem();
      item.setText(m_tree.getFramework().getResource("WT_HOMEPAGE.delete"));
      item.addActionListener(new Command(this, "delete"));
      item.setEnabled(true);
      a_menu.add(item);
      a_menu.addSeparator();
    }

    public void delete()
    {
      // Each of the three fragments is keyed by the node id.
      UserContext uc = UserContext.getInstance(m_tree.getFramework().getCommLib());
      uc.deleteWUCFragment("webtop", "homepages", "layouts",
          this.getNodeId());
      uc.deleteWUCFragment("webtop", "homepages", "startpages",
          this.getNodeId());
      uc.deleteWUCFragment("webtop", "homepages",
          "titles", this.getNodeId());
      // delete the shortcuts of this home page
      XMLElement webtopWuc = uc.getWUCElement("webtop");
      Vector children = webtopWuc.getChildren();
      // Walks from the last child to the first, so that if removing a child shortens this vector,
      // the children not yet visited keep their indices.
      for (int i = children.size() - 1; i >= 0; i--)
      {
        XMLElement child = (XMLElement) children.elementAt(i);
        String catName = (String) child.getAttribute("NAME");
        if (catName == null) continue;
        // Matches "shortcuts<id>" and "shortcuts<id>.<pane>", so only the shortcuts of this home
        // page are removed.
        if (catName.equals("shortcuts" + this.getNodeId()) || catName.startsWith("shortcuts" + this.getNodeId() + "."))
        {
          // For id "sales", this removes "shortcutssales" and "shortcutssales.pane1" but keeps
          // "shortcutssales2".
          webtopWuc.removeChild(child);
        }
      }

      // reload tree
      m_tree.reload(null);
    }

  }; // end of Node

  /**
   * Delivers entries for the navigation tree.
   */
  public TreeNode[] getRootNodes(Tree a_tree)
  {
    if (a_tree != null)
    { // only set the tree when one is given
      m_tree = a_tree;
    }

    UserContext uc = UserContext.getInstance(m_tree.getFramework().getCommLib());
    XMLElement homePages = uc.getWUCElement("webtop", "homepages",
        "layouts");

    Vector homePagesVector = null;
    // With no stored layouts, an empty array is returned rather than null.
    if (homePages == null)
    {
      homePagesVector = new Vector();
    }
    else
    {
      homePagesVector = homePages.getChildren();
    }

    TreeNode[] nodes = new TreeNode[homePagesVector.size()];
    int i = 0;
    Enumeration e = homePagesVector.elements();
    while (e.hasMoreElements())
    {
      XMLElement look = (XMLElement) e.nextElement();
      String name = (String) look.getAttribute("NAME");
      String id = name;
      String title = uc.getI18NWUCValue("webtop", "homepages",
          "titles", id);
      // For a layout named "sales", the node gets id "sales" and its translated title as both
      // label and description.
      TreeNode node = new Node(a_tree, id, title, title, true, "homepages");
      nodes[i] = node;
      i++;
    }

    return nodes;
  }

  /**
   * We simply do not have child tree nodes at the moment.
   */
  public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree)
  {
    // Home pages are leaves, so there are never child nodes to return.
    return null;
  }

  /**
   * Returns a reference to the tree.
   */
  public Tree getTree()
  {
    return m_tree;
  }

  /**
   * Memorizes the tree instance.
   */
  public void setTree(Tree a_tree)
  {
    m_tree = a_tree;
  }

  /**
   * Return menu description for tree.
   */
  public String getMenuDescription()
  {
    return m_tree.getFramework().getResource("HOMEPAGES_NAME");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.webtop.client.INodeProvider#loadFromXml(com.calravio.webtop.client.TreeNode,
   *      com.calravio.webtop.client.Tree, com.calravio.webtop.client.xml.XMLElement,
   *      com.calravio.webtop.client.xml.XMLElement)
   */
  public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement element, XMLElement header)
  {
    return null;
  }

  /**
   * Nothing is written.
   */
  public void writeToXmlFile(TreeNode treeNode, Writer write) throws IOException
  {
  }

}
