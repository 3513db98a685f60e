/*
 * Supplies the nodes of a Tree by asking a navigation servlet for them and turning the returned
 * XML into TreeNode objects. It also saves subtrees to XML and reads them back as a cache.
 * getRootNodes and getChildNodes first store the tree; getTreeNodes then sends a Request and
 * passes the "nodes" element to extractNodesFromXML, which recurses into nested "nodes" and lets
 * the subclass build each node through convertNodeToTreeNode. writeToXmlFile and writeNodeData
 * write nodes and their saved children, and loadFromXml reads node elements of that shape back,
 * reusing a given root and creating the rest through createTreeNode.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractNodeProvider implements INodeProvider {

  /**
   * Set by setTree at the start of each public entry point, and it must be set before getTreeNodes
   * runs, since the request takes its framework from it.
   */
  private Tree m_tree;
  /**
   * Selects the servlet name in getTreeNodes: false gives "NavigationServlet", true gives
   * "NavigationHelpServlet".
   */
  private boolean m_helpMode = false;
  /**
   * Returned by the default isTreeDeprecated, so while it is true a cached load into an existing
   * root is refused.
   */
  private boolean m_isCachingEnabled = true;

  public AbstractNodeProvider() { }

  public AbstractNodeProvider(boolean a_helpMode) {
    m_helpMode = a_helpMode;
  }

  public void setTree(Tree a_tree) {
    m_tree = a_tree;
  }

  public Tree getTree() { return m_tree; }

  /**
   * An empty id falls back to the default, e.g. ("", "main") returns "main" while ("hr", "main")
   * returns "hr". a_backendId must not be null, since its length is read.
   */
  public String determineBackend(String a_backendId, String a_default) {
    if(a_backendId.length() == 0) {
      return a_default;
    } else {
      return a_backendId;
    }
  }

  public TreeNode[] getChildNodes(TreeNode a_parentNode, Tree a_tree) {
    setTree(a_tree);
    // Passing the parent's id, which is not null, makes getTreeNodes ask the servlet for
    // "getNodes" under that parent.
    Vector children = getTreeNodes(a_parentNode.getNodeId());
    TreeNode[] nodes = new TreeNode[children.size()];
    children.copyInto(nodes);
    return nodes;
  }

  public TreeNode[] getRootNodes(Tree a_tree) {
    setTree(a_tree);
    // A null parent id makes getTreeNodes ask for "getRootNodes"; the loop below copies every
    // element in order, so the array holds the same nodes.
    Vector nodes = getTreeNodes(null);

    Vector rootNodes = new Vector();
    Enumeration e = nodes.elements();
    while (e.hasMoreElements()) {
      rootNodes.addElement(e.nextElement());
    }

    TreeNode[] treeNodes = new TreeNode[rootNodes.size()];
    rootNodes.copyInto(treeNodes);
    return treeNodes;
  }

  protected Vector getTreeNodes(String a_parentId) {
    // When the tree's continue-search flag is set, child requests also ask for "nlevel" 3, and the
    // flag is passed as the second argument of send.
    boolean ignoreMsg = getTree() != null && getTree().m_continueSearch;

    Request req = new Request(m_tree.getFramework(), "Navigation" + (m_helpMode ? "Help" : "") + "Servlet", getBackend());
    if(a_parentId == null) {
      req.setArg("method", "getRootNodes");
    } else {
      req.setArg("method", "getNodes");
      req.setArg("parent", a_parentId);
      if (ignoreMsg)
        req.setArg("nlevel", "3");
    }

    // If a subclass fails while adding its arguments, the stack trace is printed and an empty list
    // is returned without sending anything.
    try {
      setExtraArgsOnRequest(req);
    } catch (Exception e) {
      e.printStackTrace();
      return new Vector();
    }
    Response theResponse = req.send(false, ignoreMsg, false); // Responses from NavigationServlet are in XML
    Vector children = new Vector();
    // A null response leaves the list empty, so callers get a zero-length array rather than null.
    if(theResponse != null) {
      extractNodesFromXML(children, theResponse.getArgAsElt("nodes"));
    }
    return children;
  }

  protected void setExtraArgsOnRequest(Request a_request) {
    // Do nothing
  }

  /**
   * Each child of xmlDoc is one node: NodeInfo reads its fields and the subclass converts them. A
   * nested "nodes" element is converted first and attached with addChild before the node itself is
   * appended, so a_children keeps the XML order.
   */
  public void extractNodesFromXML(Vector a_children, XMLElement xmlDoc) {
    Enumeration nodes = xmlDoc.enumerateChildren();
    while(nodes.hasMoreElements()) {
      XMLElement node = (XMLElement)nodes.nextElement();
      TreeNode treeNode = convertNodeToTreeNode(new NodeInfo(node, xmlDoc));
      XMLElement children = node.getElement("nodes");
      if(children != null) {
        Vector childrenVector = new Vector();
        extractNodesFromXML(childrenVector, children);
        TreeNode[] nodeArray = new TreeNode[childrenVector.size()];
        childrenVector.copyInto(nodeArray);
        treeNode.addChild(nodeArray);
      }
      a_children.addElement(treeNode);
    }
  }

  public String getMenuDescription() {
    return null;
  }

  /**
   * Subclasses of this class must implement this method so that by returning an
   * appropriate TreeNode object, the nodes will be constructed according
   * to protocol specific data-passing.
   * @param a_nodeInfo - The NodeInfo object
   * @return the tree node built from the node info
   */
  protected abstract TreeNode convertNodeToTreeNode(NodeInfo a_nodeInfo);
  protected abstract String getBackend();

  /**
   * The values of a single node read from the navigation XML, by key.
   */
  protected class NodeInfo {
    /**
     * Filled only in the constructor, plus any later put calls; get returns null for a key that
     * was never stored.
     */
    private Hashtable<String, String> m_nodeInfo = new Hashtable<String, String>();

    public NodeInfo(XMLElement a_node, XMLElement xmlDoc) {
      m_nodeInfo.put("id", XMLElement.findElement(a_node, "id").getContent());
      m_nodeInfo.put("label", XMLElement.findElement(a_node, "label").getContent());
      m_nodeInfo.put("description", XMLElement.findElement(a_node, "description").getContent());
      m_nodeInfo.put("type", XMLElement.findElement(a_node, "type").getContent());
      m_nodeInfo.put("isFolder", XMLElement.findElement(a_node, "isFolder").getContent());
      m_nodeInfo.put("actionBackend", XMLElement.findElement(a_node, "actionBackend").getContent());
      m_nodeInfo.put("action", XMLElement.findElement(a_node, "action").getContent());
      m_nodeInfo.put("argument", XMLElement.findElement(a_node, "argument").getContent());
      // Fall back to the node type when no icon is given
      String icon = XMLElement.findElement(a_node, "icon").getContent();
      if (icon.length() == 0) {
        icon = XMLElement.findElement(a_node, "type").getContent();
      }
      m_nodeInfo.put("icon", icon);
    }

    public String get(String a_key) {
      return m_nodeInfo.get(a_key);
    }

    public void put(String a_key, String a_value) {
      m_nodeInfo.put(a_key, a_value);
    }
  }

	/**
	 * Tracks the depth of loadFromXmlImpl: each call adds one and the parent subtracts one after
	 * each child returns. For a root with two children the count goes 1, 2, 1, 2, 1, so only the
	 * outermost call sees 1 at its end and calls loadedFromXml once.
	 */
	private int m_count = 0;
	public TreeNode loadFromXml(TreeNode root, Tree tree, XMLElement nodeElt, XMLElement headerElt) throws DeprecatedTreeException {
  	setTree(tree);
		nodeElt.getElement("nodeId").getContent();
  	// The cache is refused only when a root is given and isTreeDeprecated is true; with the
  	// default hook that means whenever caching is enabled. The exception is unchecked.
  	if (root != null && isTreeDeprecated(tree, headerElt)) {
      throw new DeprecatedTreeException();
    }

		// Reset so the depth count of a new load does not carry on from an earlier one.
		m_count = 0;
		return loadFromXmlImpl(root, tree, nodeElt, headerElt);
	}

	private TreeNode loadFromXmlImpl(TreeNode root, Tree tree, XMLElement nodeElt, XMLElement headerElt) {
		m_count++;
		TreeNode node;
		String nodeId = nodeElt.getElement("nodeId").getContent();
		String label = nodeElt.getElement("label").getContent();
		String description = nodeElt.getElement("description").getContent();
		// Boolean.valueOf gives true only for "true" in any case, so an empty element reads as
		// false.
		boolean isLeaf = Boolean.valueOf(nodeElt.getElement("isLeaf").getContent()).booleanValue();
		String icon = nodeElt.getElement("icon").getContent();
		String action = nodeElt.getElement("action").getContent();
		String backend = nodeElt.getElement("backend").getContent();
		boolean isClickable = Boolean.valueOf(nodeElt.getElement("isClickable").getContent()).booleanValue();
		// A given root keeps its own id, label, icon, action and backend; only the settings
		// written below are applied to it.
		if (root != null) {
			node = root;
		} else {
			node = createTreeNode(tree, nodeId, label, description, isLeaf, icon, action, backend, isClickable, nodeElt);
		}
		node.setType(nodeElt.getElement("type").getContent());
		node.setArgument(nodeElt.getElement("argument").getContent());
		node.setVisible(Boolean.valueOf(nodeElt.getElement("visible").getContent()).booleanValue());
		// readHashNode needs the params element to exist; writeNodeData always writes one, empty
		// when the node has no params.
		node.m_params = readHashNode(nodeElt.getElement("params"));
		// An empty element becomes a null array, matching the empty element written for null
		// widths.
		node.m_childrenLabelWidths = getIntArrayFromStr(nodeElt.getElement("childrenLabelWidths").getContent());
		node.m_childrenUseFixedFont = Boolean.valueOf(nodeElt.getElement("childrenUseFixedFont").getContent()).booleanValue();
		// Integer.valueOf throws NumberFormatException on empty or non-numeric content;
		// writeNodeData always writes a number here.
		node.m_childrenIconWith = Integer.valueOf(nodeElt.getElement("childrenIconWidth").getContent()).intValue();
		node.setHeaderNode(Boolean.valueOf(nodeElt.getElement("isHeaderNode").getContent()).booleanValue());
		XMLElement nodesChild = nodeElt.getElement("nodes");
		// Children are loaded with a null root, so each one is built by createTreeNode, and an
		// empty "nodes" element leaves the node's children untouched.
		if (nodesChild != null && nodesChild.countChildren() > 0) {
			TreeNode[] children = new TreeNode[nodesChild.countChildren()];
			for (int i = 0; i < nodesChild.countChildren(); i++) {
				children[i] = loadFromXmlImpl(null, tree, (XMLElement)nodesChild.getChildren().elementAt(i), headerElt);
				m_count--;
			}
			if(Tracer.getInstance().isEnabled()){
				Tracer.getInstance().trace("Cache: " + node.getLabel() + " (" + node.getNodeId() + ")");
				for(int i=0;i<children.length;i++)
					Tracer.getInstance().trace("Cache:    " + children[i].getLabel() + " (" + children[i].getNodeId() + ")");
			}

			node.setChildren(children, false, true);
		}
		if (m_count == 1) {
			loadedFromXml(tree);
		}
		return node;
	}

  /**
   * The default ignores the tree and header and only reflects the caching flag; subclasses may
   * inspect the header instead.
   */
  protected boolean isTreeDeprecated(Tree tree, XMLElement headerElt) {
    return m_isCachingEnabled;
  }

  /**
   * The XML element is passed so subclasses can read extra fields; the default ignores it.
   */
  protected TreeNode createTreeNode(Tree a_tree, String a_nodeId, String a_label, String a_description,
      boolean a_leaf, String a_icon, String a_action, String a_backend, boolean a_isClickable, XMLElement a_element) {
	  return new TreeNode(a_tree, a_nodeId, a_label, a_description,
			a_leaf, a_icon, a_action, a_backend, a_isClickable);
	}

	protected void loadedFromXml(Tree a_tree) { }

	/**
	 * Each child element supplies a key attribute and text content. A repeated key keeps the last
	 * value read, and an empty element gives an empty table, not null.
	 */
	private static Hashtable readHashNode(XMLElement source)
	{
	    // Read the key/value records into a hashtable.
	    Hashtable target = new Hashtable();

	    Vector recs = source.getChildren();

	    for (int i = 0; i < recs.size(); ++i) {
	        XMLElement node = (XMLElement) recs.elementAt(i);
	        // Each rec element needs a "key" attribute. Values are read as content, matching
	        // the escaped text that writeXMLElement writes for a hashtable.
	        target.put(node.getAttribute("key").toString(), node.getContent());
	    }

	    return target;
	}

	/**
	 * "80;120;" splits into ["80", "120"] because String.split drops trailing empty strings, so
	 * the trailing semicolon written by the int[] writer reads back. One bad entry makes the whole
	 * result null.
	 */
	private static int[] getIntArrayFromStr(String intsStr) {
		if (!intsStr.equals("")) {
			try {
				String[] StringArr = intsStr.split(";");
				int[] ints = new int[StringArr.length];
				for (int i = 0; i < StringArr.length; i++) {
					ints[i] = Integer.valueOf(StringArr[i]).intValue();
				}
				return ints;
			} catch (Exception e) { return null; }
		}
		return null;
	}

	/**
	 * A node that is not saved is skipped together with its whole subtree, because children are
	 * written only inside writeNodeData.
	 */
	protected abstract boolean nodeToBeSaved(TreeNode a_treeNode);

	public void writeToXmlFile(TreeNode treeNode, Writer writer) throws IOException {

		if(nodeToBeSaved(treeNode)){

			writer.write("<node>");

			writeNodeData(treeNode, writer);

			writer.write("</node>");
			writer.flush();
		}
	}

	public void writeNodeData(TreeNode treeNode, Writer writer) throws IOException {

		    writeXMLElement("isLeaf", treeNode.isLeaf(), writer);
			writeXMLElement("isVirtualRoot", treeNode.isVirtualRoot(), writer);
			writeXMLElement("label", treeNode.getLabel(), writer);
			writeXMLElement("description", treeNode.getDescription(), writer);
			writeXMLElement("type", treeNode.getType(), writer);
			writeXMLElement("argument", treeNode.getArgument(), writer);
			writeXMLElement("nodeId", treeNode.getNodeId(), writer);
			writeXMLElement("icon", treeNode.getIcon(), writer);
			writeXMLElement("isClickable", treeNode.isClickable(), writer);
			writeXMLElement("action", treeNode.getAction(), writer);
			writeXMLElement("backend", treeNode.getBackend(), writer);

			writeXMLElement("displayBold", treeNode.isBold(), writer);
			writeXMLElement("visible", treeNode.m_visible, writer);
			// Null params and widths are written as empty elements so the loader always finds
			// them: params come back as an empty table, widths as null.
			if(treeNode.m_params != null) writeXMLElement("params", treeNode.m_params, writer);
			else writeXMLElement("params", "", writer);
			if(treeNode.m_childrenLabelWidths != null) writeXMLElement("childrenLabelWidths", treeNode.m_childrenLabelWidths, writer);
			else writeXMLElement("childrenLabelWidths", "", writer);
			writeXMLElement("childrenUseFixedFont", treeNode.m_childrenUseFixedFont, writer);
			writeXMLElement("childrenIconWidth", treeNode.m_childrenIconWith, writer);
			writeXMLElement("isHeaderNode", treeNode.isHeaderNode(), writer);

			writer.flush();

			// Each child goes through writeToXmlFile, so the subclass filter applies at every
			// level. An empty array writes an empty "nodes" element, which the loader treats as
			// having no children.
			if (treeNode.m_children != null) {
			  writer.write("<nodes>");
			  for (int i = 0; i < treeNode.m_children.length; i++) {
				writeToXmlFile((TreeNode) treeNode.getChildAt(i), writer);
			  }
			  writer.write("</nodes>");
			}

	}

	/**
	 * Null and empty values both become a self-closing element; any other value is wrapped in
	 * CDATA and not escaped.
	 */
	public void writeXMLElement(String name, String value, Writer writer) throws IOException {

  	  if(value == null)
  		value = "";
      if(value.equals("")){
        writer.write("<" + name + "/>");
      }else{
        writer.write("<" + name + ">");
      	writer.write("<![CDATA[" + value + "]]>");
      	writer.write("</" + name + ">");
      }

    }

    public void writeXMLElement(String name, boolean value, Writer writer) throws IOException {

  	  writeXMLElement(name, Boolean.toString(value), writer);
    }

    public void writeXMLElement(String name, int value, Writer writer) throws IOException {

  	  writeXMLElement(name, Integer.toString(value), writer);
    }

    public void writeXMLElement(String name, long value, Writer writer) throws IOException {

  	  writeXMLElement(name, Long.toString(value), writer);
    }

    /**
     * Every value is followed by a semicolon, e.g. {80, 120} becomes "80;120;". An empty array
     * gives "", which becomes a self-closing element.
     */
    public void writeXMLElement(String name, int[] values, Writer writer) throws IOException {

  	  String value = new String();

  	  for(int i=0; i<values.length; i++){
  		value = value + Integer.toString(values[i]) + ";";
  	  }

  	  writeXMLElement(name, value, writer);
    }

    /**
     * Records come out in the Hashtable's key order, not insertion order, and both key and value
     * pass through escapeAttr.
     */
    public void writeXMLElement(String name, Hashtable<String, String> hash, Writer writer) throws IOException {

      writer.write("<" + name + ">");
      Enumeration<String> e = hash.keys();
      while(e.hasMoreElements()){

            String key = e.nextElement();
      	    String value = hash.get(key);

            if(value != null){

                  writer.write("<rec");
                  writer.write(" key=\"" + escapeAttr(key) + "\"");
                  writer.write(">");
                  writer.write(escapeAttr(value));
                  writer.write("</rec>");
            }
      }
      writer.write("</" + name + ">");
    }

    /**
     * The ampersand is replaced first so the entities added for the later characters are not
     * escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String escapeAttr(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public String getMenuId(){
	  return "";
	}

    /**
     * Turning caching off makes the default isTreeDeprecated return false, so loadFromXml accepts
     * a cache into an existing root.
     */
    public void setCachingEnabled(boolean isEnabled) {
      m_isCachingEnabled = isEnabled;
    }

    public class DeprecatedTreeException extends RuntimeException { }

}
