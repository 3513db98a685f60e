// Plain stand-in for the business-logic server (the ERP application server with its bshell), a
// host this tree does not hold: the data it answers from, read from its data file.
package standin.erp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Users, languages, companies, package combination, menu tree, sessions with their fields and
 * records, resources, process model; and the directory where written files are kept. Records are changed in
 * memory by the calls that change field values.
 */
class ErpData
{
	private final Element m_root;
	private final File m_storeDir;
	private final Map<String, Element> m_users = new LinkedHashMap<String, Element>();
	private final Map<String, Element> m_sessions = new HashMap<String, Element>();
	private final Map<String, String> m_lastLogin = new HashMap<String, String>();

	private ErpData(Document a_document, File a_storeDir)
	{
		m_root = a_document.getDocumentElement();
		m_storeDir = a_storeDir;
		for (Element user : children(child(m_root, "users"), "user"))
			m_users.put(user.getAttribute("login"), user);
		for (Element session : children(child(m_root, "sessions"), "session"))
			m_sessions.put(session.getAttribute("code"), session);
	}

	/**
	 * @param a_file the data file; null for the shipped standin/erp/erp-data.xml
	 */
	static ErpData load(String a_file, File a_storeDir) throws Exception
	{
		try (InputStream in = a_file != null ? new FileInputStream(a_file)
				: ErpData.class.getResourceAsStream("erp-data.xml"))
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			return new ErpData(factory.newDocumentBuilder().parse(in), a_storeDir);
		}
	}

	String getFirstUser()
	{
		return m_users.keySet().iterator().next();
	}

	Iterable<String> getLogins()
	{
		return m_users.keySet();
	}

	Element getUser(String a_login)
	{
		return m_users.get(a_login);
	}

	/**
	 * @return the last login date of the user before this one, and records this one
	 */
	synchronized String login(String a_login, String a_now)
	{
		String previous = m_lastLogin.put(a_login, a_now);
		return previous != null ? previous : a_now;
	}

	String get(String a_attribute)
	{
		return m_root.getAttribute(a_attribute);
	}

	Element getLanguage(String a_code)
	{
		return find(child(m_root, "languages"), "language", "code", a_code);
	}

	List<Element> getCompanies()
	{
		return children(child(m_root, "companies"), "company");
	}

	Element getPackage(String a_name)
	{
		return find(child(m_root, "packages"), "package", "name", a_name);
	}

	String getResource(String a_name)
	{
		Element resource = find(child(m_root, "resources"), "resource", "name", a_name);
		return resource == null ? null : resource.getTextContent();
	}

	Element getMenuRoot()
	{
		return children(child(m_root, "menus"), "MENU").get(0);
	}

	/**
	 * @return the MENU element with the code anywhere in the tree, or null
	 */
	Element getMenu(String a_code)
	{
		return findMenu(getMenuRoot(), a_code);
	}

	/**
	 * @return the process model: its dataset and its tree of users, roles, processes and help
	 */
	Element getDem()
	{
		return child(m_root, "dem");
	}

	/**
	 * @return the node of the process model tree with the tag and id, or null
	 */
	Element getDemNode(String a_type, String a_id)
	{
		return findDemNode(getDem(), a_type, a_id);
	}

	/**
	 * Searches the nodes of the tree, the elements with an id, not their data (roles, properties).
	 */
	private static Element findDemNode(Element a_node, String a_type, String a_id)
	{
		for (Element child : children(a_node, null))
		{
			if (child.getAttribute("id").isEmpty())
				continue;
			if (child.getNodeName().equals(a_type) && child.getAttribute("id").equals(a_id))
				return child;
			Element found = findDemNode(child, a_type, a_id);
			if (found != null)
				return found;
		}
		return null;
	}

	Element getSession(String a_code)
	{
		return m_sessions.get(a_code);
	}

	File storedFile(String a_path)
	{
		return new File(m_storeDir, relativePath(a_path));
	}

	/**
	 * ${BSE}/a/b, /a/b and a\b all become a/b.
	 */
	static String relativePath(String a_path)
	{
		String path = a_path.replace('\\', '/').replace("${BSE}", "");
		while (path.startsWith("/"))
			path = path.substring(1);
		return path.replace("../", "");
	}

	private static Element findMenu(Element a_menu, String a_code)
	{
		if (a_code.equals(a_menu.getAttribute("CODE")))
			return a_menu;
		for (Element child : children(a_menu, "MENU"))
		{
			Element found = findMenu(child, a_code);
			if (found != null)
				return found;
		}
		return null;
	}

	static Element child(Element a_parent, String a_tag)
	{
		List<Element> children = children(a_parent, a_tag);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * @param a_tag the tag name, or null for all child elements
	 */
	static List<Element> children(Element a_parent, String a_tag)
	{
		List<Element> result = new ArrayList<Element>();
		if (a_parent == null)
			return result;
		for (Node node = a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && (a_tag == null || a_tag.equals(node.getNodeName())))
				result.add((Element)node);
		}
		return result;
	}

	private static Element find(Element a_parent, String a_tag, String a_attribute, String a_value)
	{
		for (Element element : children(a_parent, a_tag))
		{
			if (element.getAttribute(a_attribute).equals(a_value))
				return element;
		}
		return null;
	}
}
