package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.xml.XMLElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractNodeProvider implements INodeProvider
{
	private Tree m_tree;
	private boolean m_helpMode = false;
	private boolean m_isCachingEnabled = true;
	private int m_count = 0;
	
	/** Creates a new instance of NodeProvider */
	public AbstractNodeProvider()
	{
		super();
	}

	/**
	 * Creates a new instance of AbstractNodeProvider with help mode enabled or
	 * disabled.
	 * 
	 * @param helpMode are we in help mode?
	 */
	public AbstractNodeProvider(boolean helpMode)
	{
		m_helpMode = helpMode;
	}

	public void setTree(Tree tree)
	{
		m_tree = tree;
	}

	public Tree getTree()
	{
		return m_tree;
	}
	
	/**
	 * Use the given backend if it isn't "".  Otherwise,
	 * use the given default.
	 * 
	 * @param backend potential backend.
	 * @param defaultBackend backend used when the given one is "".
	 * 
	 * @return correct backend
	 */
	public String determineBackend(String backend, String defaultBackend)
	{
		// Throws on a null backend; only the empty string falls back to the default.
		if (backend.length() == 0)
		{
			return defaultBackend;
		}
		else
		{
			return backend;
		}
	}
	
	public TreeNode[] getChildNodes(TreeNode tn, Tree t)
	{
		setTree(t);
		Vector v = getTreeNodes(tn.getNodeId());
		TreeNode[] nodearray = new TreeNode[v.size()];
		v.copyInto(nodearray);
		return nodearray;
	}

	public TreeNode[] getRootNodes(Tree tree)
	{
		setTree(tree);
		Vector tnodes = getTreeNodes(null);
		Vector vTreeNodes = new Vector();

		// if you copyInto with tnodes we get a array of objects,
		// but it is in fact a array of treenodes
		for (Enumeration enumeration = tnodes.elements(); enumeration
				.hasMoreElements();)
		{
			vTreeNodes.addElement(enumeration.nextElement());
		}

		TreeNode[] nodes = new TreeNode[vTreeNodes.size()];
		vTreeNodes.copyInto(nodes);
		return nodes;
	}

	protected Vector getTreeNodes(String nodeId)
	{
		// Only when the tree asks to continue a search is the send told to cycle for a recent
		// login and are three levels requested in a single call.
		boolean cycleForRecentLogin = getTree() != null
				&& getTree().m_continueSearch;
		// The servlet name switches to NavigationHelpServlet in help mode.
		Request req = new Request(m_tree.getFramework(),
				"Navigation" + (m_helpMode ? "Help" : "") + "Servlet", getBackend());
		if (nodeId == null)
		{
			req.setArg("method", "getRootNodes");
		}
		else
		{
			req.setArg("method", "getNodes");
			req.setArg("parent", nodeId);
			if (cycleForRecentLogin)
			{
				req.setArg("nlevel", "3");
			}
		}
		try
		{
			// If a subclass fails to add its arguments, no request is sent and the caller gets an
			// empty list rather than an exception.
			setExtraArgsOnRequest(req);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new Vector();
		}
		Response rspns = req
				.send(false, cycleForRecentLogin, false, false);
		Vector vTreeNodes = new Vector();
		// A null response yields an empty list, so callers never see null.
		if (rspns != null)
		{
			XMLElement XMLTreeNodes = rspns.getArgAsElt("nodes");
			extractNodesFromXML(vTreeNodes, XMLTreeNodes);
		}

		return vTreeNodes;
	}

	/**
	 * Do nothing.
	 * 
	 * Derived class can override to set additional args.
	 */
	protected void setExtraArgsOnRequest(Request req)
	{
	}

	/**
	 * Recurses into each node's nested "nodes" element, so a response that holds several levels
	 * becomes a fully linked subtree. Children are attached before the parent is added to
	 * vTreeNodes.
	 */
	public void extractNodesFromXML(Vector vTreeNodes, XMLElement XMLTreeNodes)
	{
		for (Enumeration e = XMLTreeNodes.enumerateChildren(); e
				.hasMoreElements();)
		{
			XMLElement node = (XMLElement) e.nextElement();
			NodeInfo nodeInfo = new NodeInfo(node, XMLTreeNodes);
			TreeNode tn = convertNodeToTreeNode(nodeInfo);

			// handle children
			XMLElement nodes = node.getElement("nodes");
			if (nodes != null)
			{
				Vector children = new Vector();
				extractNodesFromXML(children, nodes);
				TreeNode[] nodearray = new TreeNode[children.size()];
				children.copyInto(nodearray);
				tn.addChild(nodearray);
			}
			vTreeNodes.addElement(tn);
		}
	}

	// called from extractNodesFromXML
	protected abstract TreeNode convertNodeToTreeNode(NodeInfo nodeinfo);

	/**
	 * Get the backend from which nodes should be retrieved.
	 * 
	 * @return backend can be null or ""
	 */
	protected abstract String getBackend();

	public String getMenuDescription()
	{
		return null;
	}

	public TreeNode loadFromXml(Tree t, XMLElement nodeElt, XMLElement plistElt)
			throws DeprecatedTreeException
	{
		// Counts nesting depth across recursive calls; each call undoes its own increment in the
		// finally block, so m_count is 1 only in the outermost call, which is the only one that
		// reaches loadedFromXml.
		m_count++;
		try
		{
		// Every tag read here must exist in nodeElt, or getElement returns null and getContent
		// throws; the file written by writeNodeData supplies each of them.
		String id = nodeElt.getElement("nodeId").getContent();
		String label = nodeElt.getElement("label").getContent();
		String description = nodeElt.getElement("description").getContent();
		boolean isLeaf = Boolean
				.valueOf(nodeElt.getElement("isLeaf").getContent())
				.booleanValue();
		String icon = nodeElt.getElement("icon").getContent();
		String action = nodeElt.getElement("action").getContent();
		String backend = nodeElt.getElement("backend").getContent();
		boolean isClick = Boolean.valueOf(
				nodeElt.getElement("isClickable").getContent()).booleanValue();

		TreeNode tn = null;
		// check the root node
		if (t.getRootNode().getNodeId().equals(id))
		{
			// if root node with id changed - deprecated tree
			if (isTreeDeprecated(t, plistElt))
				throw new DeprecatedTreeException();
			// if root node same with same id, then use root node
			else
				tn = t.getRootNode();
		}
		else
			tn = createTreeNode(t, id, label, description, isLeaf, icon,
					action, backend, isClick, nodeElt);

		tn.setType(nodeElt.getElement("type").getContent());
		tn.setArgument(nodeElt.getElement("argument").getContent());
		tn.setVisible(Boolean.valueOf(
				nodeElt.getElement("visible").getContent()).booleanValue());

		// read Hashtable
		tn.m_params = readHashNode(nodeElt.getElement("params"));

		// read int array
		tn.m_childrenLabelWidths = getIntArrayFromStr(nodeElt.getElement(
				"childrenLabelWidths").getContent());
		tn.m_childrenUseFixedFont = Boolean
				.valueOf(
						nodeElt.getElement("childrenUseFixedFont").getContent())
				.booleanValue();
		// Integer.valueOf throws NumberFormatException on an empty or non-numeric value;
		// writeNodeData always writes a number here.
		tn.m_childrenIconWith = Integer.valueOf(
				nodeElt.getElement("childrenIconWidth").getContent())
				.intValue();

		tn.setHeaderNode(Boolean.valueOf(
				nodeElt.getElement("isHeaderNode").getContent()).booleanValue());

		// Children are restored in document order and passed to setChildren in one array after the
		// parent node is fully set up.
		XMLElement nodes = nodeElt.getElement("nodes");
		if (nodes != null && nodes.countChildren() > 0)
		{
			TreeNode[] children = new TreeNode[nodes.countChildren()];
			for (int i = 0; i < nodes.countChildren(); i++)
			{
				children[i] = loadFromXml(t,
						(XMLElement) nodes.getChildren().elementAt(i), plistElt);
			}
			tn.setChildren(children, false, true);
		}

		if (m_count == 1)
			loadedFromXml(t);
		return tn;
		}
		finally
		{
			m_count--;
		}
	}

	/**
	 * Is tree deprecated.
	 * 
	 * Derived class can override this to determine if currently loading
	 * tree is deprecated.  By default, returns whether caching is enabled.
	 * 
	 * @param t tree
	 * @param plistElt product list element
	 * @return true if tree is deprecated, false otherwise
	 */
	protected boolean isTreeDeprecated(Tree t, XMLElement plistElt)
	{
		return m_isCachingEnabled;
	}
	
	protected TreeNode createTreeNode(Tree t, String id, String label,
			String description, boolean isLeaf, String icon, String action,
			String backend, boolean isClick, XMLElement nodeElt)
	{
		return new TreeNode(t, id, label, description, isLeaf, icon, action,
				backend, isClick);
	}

	/**
	 * Called at the end of loading cached menu.
	 * 
	 * Derived class can perform necessary post loading initialization.	
	 */
	protected void loadedFromXml(Tree t)
	{
	}

	/**
	 * Each child is taken as one entry, with the key in its "key" attribute and the text as the
	 * value. A later duplicate key replaces an earlier one.
	 */
	private static Hashtable<String, String> readHashNode(XMLElement node)
	{
		Hashtable h = new Hashtable();
		java.util.Vector entries = node.getChildren();
		for (int i = 0; i < entries.size(); i++)
		{
			XMLElement entry = (XMLElement) entries.elementAt(i);
			h.put(entry.getAttribute("key").toString(), entry.getContent());
		}
		return h;
	}

	/**
	 * Parses the output of writeXMLElement(int[]). For example, "80;120;" splits into [80,120],
	 * since split drops the trailing empty string. An empty string or any bad number gives null.
	 */
	private static int[] getIntArrayFromStr(String value)
	{
		if (!value.equals(""))
		{
			try
			{
				String values[] = value.split(";");
				int intValues[] = new int[values.length];
				for (int i = 0; i < values.length; i++)
					intValues[i] = Integer.valueOf(values[i]).intValue();
				return intValues;
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	protected abstract boolean nodeToBeSaved(TreeNode tn);

	/**
	 * A node that is not to be saved is left out together with its whole subtree.
	 */
	public void writeToXmlFile(TreeNode tn, Writer w) throws IOException
	{
		if (!nodeToBeSaved(tn))
			return;

		w.write("<node>");
		writeNodeData(tn, w);
		w.write("</node>");
		w.flush();
	}

	public void writeNodeData(TreeNode tn, Writer w) throws IOException
	{
		writeXMLElement("isLeaf", tn.isLeaf(), w);
		writeXMLElement("isVirtualRoot", tn.isVirtualRoot(), w);
		writeXMLElement("label", tn.getLabel(), w);
		writeXMLElement("description", tn.getDescription(), w);
		writeXMLElement("type", tn.getType(), w);
		writeXMLElement("argument", tn.getArgument(), w);
		writeXMLElement("nodeId", tn.getNodeId(), w);
		writeXMLElement("icon", tn.getIcon(), w);
		writeXMLElement("isClickable", tn.isClickable(), w);
		writeXMLElement("action", tn.getAction(), w);
		writeXMLElement("backend", tn.getBackend(), w);
		writeXMLElement("displayBold", tn.isBold(), w);
		writeXMLElement("visible", tn.m_visible, w);

		if (tn.m_params != null)
			writeXMLElement("params", tn.m_params, w);
		else
			writeXMLElement("params", "", w);

		if (tn.m_childrenLabelWidths != null)
			writeXMLElement("childrenLabelWidths", tn.m_childrenLabelWidths, w);
		else
			writeXMLElement("childrenLabelWidths", "", w);

		writeXMLElement("childrenUseFixedFont", tn.m_childrenUseFixedFont, w);
		writeXMLElement("childrenIconWidth", tn.m_childrenIconWith, w);

		writeXMLElement("isHeaderNode", tn.isHeaderNode(), w);

		w.flush();

		// Children are written through writeToXmlFile, so each one is filtered by nodeToBeSaved
		// again.
		if (tn.m_children != null)
		{
			w.write("<nodes>");
			for (int i = 0; i < tn.m_children.length; i++)
				writeToXmlFile((TreeNode) tn.getChildAt(i), w);
			w.write("</nodes>");
		}
	}

	public void writeXMLElement(String tagName, String value, Writer w)
			throws IOException
	{
		if (value == null)
			value = "";
		// Null and empty values both produce a self-closing tag, which reads back as the empty
		// string.
		if (value.equals(""))
			w.write("<" + tagName + "/>");
		else
		{
			w.write("<" + tagName + ">");
			// CDATA keeps markup characters in labels and descriptions from breaking the file.
			w.write("<![CDATA[" + value + "]]>");
			w.write("</" + tagName + ">");
		}
	}

	public void writeXMLElement(String tagName, boolean value, Writer w)
			throws IOException
	{
		writeXMLElement(tagName, Boolean.toString(value), w);
	}

	public void writeXMLElement(String tagName, int value, Writer w)
			throws IOException
	{
		writeXMLElement(tagName, Integer.toString(value), w);
	}

	public void writeXMLElement(String tagName, long value, Writer w)
			throws IOException
	{
		writeXMLElement(tagName, Long.toString(value), w);
	}

	public void writeXMLElement(String tagName, int value[], Writer w)
			throws IOException
	{
		// Each value is followed by ';', so {80,120} becomes "80;120;". An empty array gives ""
		// and therefore an empty tag.
		String attr = new String();
		for (int i = 0; i < value.length; i++)
			attr = attr + Integer.toString(value[i]) + ";";
		writeXMLElement(tagName, attr, w);
	}

	public void writeXMLElement(String tagName, Hashtable<String, String> value, Writer w)
			throws IOException
	{
		w.write("<" + tagName + ">");
		Enumeration e = value.keys();
		while (e.hasMoreElements())
		{
			String s = (String) e.nextElement(), m = (String) value.get(s);
			if (m == null)
				continue;
			// Entries with null values are skipped. Keys are written as quoted, escaped
			// attributes; values are escaped too.
			w.write("<rec");
			w.write(" key=\"" + escapeAttribute(s) + "\"");
			w.write(">");
			w.write(escapeAttribute(m));
			w.write("</rec>");
		}
		w.write("</" + tagName + ">");
	}

	private static String escapeAttribute(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String getMenuId()
	{
		return "";
	}

	public void setCachingEnabled(boolean cachingEnabled)
	{
		m_isCachingEnabled = cachingEnabled;
	}
	
	// node attributes read from a navigation XML element
	protected class NodeInfo
	{
		private Hashtable m_nodeInfo = new Hashtable();

		public NodeInfo(XMLElement node, XMLElement parent)
		{
			m_nodeInfo.put("id", XMLElement.findElement(node, "id")
					.getContent());
			m_nodeInfo.put("label", XMLElement.findElement(node, "label")
					.getContent());
			m_nodeInfo.put("description", XMLElement.findElement(node,
					"description").getContent());
			m_nodeInfo.put("type", XMLElement.findElement(node, "type")
					.getContent());
			m_nodeInfo.put("isFolder", XMLElement.findElement(node, "isFolder")
					.getContent());
			m_nodeInfo.put("actionBackend", XMLElement.findElement(node,
					"actionBackend").getContent());
			m_nodeInfo.put("action", XMLElement.findElement(node, "action")
					.getContent());
			m_nodeInfo.put("argument", XMLElement.findElement(node, "argument")
					.getContent());
			String iconName = XMLElement.findElement(node, "icon").getContent();
			// When no icon name is given, the node type is used as the icon name.
			if (iconName.length() == 0)
				iconName = XMLElement.findElement(node, "type").getContent();
			m_nodeInfo.put("icon", iconName);
		}

		public String get(String tag)
		{
			return (String) m_nodeInfo.get(tag);
		}

		public void put(String key, String value)
		{
			m_nodeInfo.put(key, value);
		}
	}
	/**
	 * Thrown by loadFromXml when a cached tree must not be reused.
	 */
	public class DeprecatedTreeException extends RuntimeException
	{
	}
}
