/*
 * Builds and queries a navigation tree for one backend, version and language, stored as a Lucene
 * index in a "tocSearch" directory under that language's help directory. The constructor calls
 * start, and start calls init, which parses the XML TOC file and walks it depth-first. Each
 * element becomes one index document holding its comma-joined ancestor ids and its children
 * encoded as separator-delimited strings. Lookups run an exact-match query on the "node" field and
 * decode the children string into NavigationNode objects. The static getRootNodes merges the root
 * nodes of every source for a language, can reorder them by contentorder.txt, and caches the
 * result per language.
 */
package com.calravio.eboks.server.tree;

import com.calravio.eboks.server.DataSourceContainer;
import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.FileUtil;
import com.calravio.eboks.server.LogUtil;
import com.calravio.eboks.util.GeneralUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigationDataSource {

	private static Logger LOG = Logger.getLogger(NavigationDataSource.class);

	/**
	 * The parsed TOC's document element; init does its work only while this is null, and start and
	 * refresh reset it to force that.
	 */
	private Element m_rootNode = null;
	/**
	 * The synthetic top node; getRootNodes builds it lazily when null and uses it as the guard for
	 * opening the searcher.
	 */
	private NavigationNode m_navRootNode = null;
	/**
	 * The root's children, cached by getRootNodes; getChildNodesVector returns them for any id
	 * starting with EBOKS_ROOT_NODE_ID, and stop clears them.
	 */
	private Vector m_rootNodes;
	private Searcher m_nodeSearcher;
	private IndexWriter m_nodeWriter;
	private String m_tocFilePath;
	private String m_backend;
	private String m_version;
	private String m_lc;

	public final static String EBOKS_ROOT_NODE_ID = "_ROOTNODE";
	/**
	 * Joins child entries in the "children" field; a title containing either separator would be
	 * split into the wrong fields by convert.
	 */
	public final static String NODE_SEPARATOR = "__NODE__";
	public final static String VALUE_SEPARATOR = "__VALUE__";

	/**
	 * Maps a language code to a Vector of merged root nodes; start clears it for every language.
	 */
	private static Hashtable s_rootNodes = new Hashtable();

	/**
	 * On a cache miss, collects the root nodes of every source registered for the language's
	 * directories, skipping directories without a source.
	 */
	public static Enumeration getRootNodes(DataSourceContainer a_container, String a_lc) {
		Vector rootNodes = (Vector)s_rootNodes.get(a_lc);
		if (rootNodes == null) {
			rootNodes = new Vector();
			// order table of contents for a LC by contentorder.txt in the help directory
			String[] dirs = FileUtil.getLCDirectories(a_lc);
			for (int i=0; i < dirs.length; i++) {
				String dir = dirs[i];
				String backend = FileUtil.getBackend(dir);
				String version = FileUtil.getVersion(dir);
				NavigationDataSource source = (NavigationDataSource)a_container.getDataSource(backend,version,a_lc);
				if (source!=null) {
					Enumeration nodes = source.getRootNodes();
					while (nodes.hasMoreElements()) {
						NavigationNode node = (NavigationNode)nodes.nextElement();
						rootNodes.addElement(node);
					}
				}
			}
			// contentorder.txt maps "backend/version" to a 1-based position, for example
			// "mini/1.0=2" puts that source's first root node at index 1; sources not listed are
			// left out, and unfilled positions stay null.
			File check = new File(FileUtil.getHelpDir() + "contentorder.txt");
			if (check.exists()) {
				try {
					Vector newRootNodes = new Vector();
					// setSize fills the vector with nulls so setElementAt can place a node at any
					// index below the size; a position of 0 or above the node count throws, and
					// the catch keeps the unordered list.
					newRootNodes.setSize(rootNodes.size());
					Properties order = new Properties();
					FileInputStream fis = new FileInputStream(check);
					order.load(fis);
					for (int i=0; i < dirs.length; i++) {
						String dir = dirs[i];
						String backend = FileUtil.getBackend(dir);
						String version = FileUtil.getVersion(dir);
						NavigationDataSource source = (NavigationDataSource)a_container.getDataSource(backend,version,a_lc);
						if (source!=null) {
							String key = backend + '/' + version;
							// use it here only if found in the order file
							if (order.containsKey(key)) {
								// order is 1.....n
								int index = Integer.parseInt(order.getProperty(key));
								// decrement index to put in right position
								Enumeration nodes = source.getRootNodes();
								// Only a source's first root node is placed, and only if it has
								// one.
								if (nodes.hasMoreElements())
									newRootNodes.setElementAt(nodes.nextElement(), index - 1);
							}	
						}
					}
					// replace the unordered rootNodes with the ordered vector
					rootNodes = newRootNodes;
				} catch (Exception e) {
					LogUtil.println("Cannot read and/or handle contentorder.txt.");
					LogUtil.printStackTrace(e);
				}
			}
			// The list is cached even when reading the order file failed.
			s_rootNodes.put(a_lc,rootNodes);
		}
		return rootNodes.elements();
	}
	
	public NavigationDataSource(String a_backend, String a_version, String a_lc, String a_tocFilePath) {
		m_backend = a_backend;
		m_version = a_version;
		m_lc = a_lc;
		m_tocFilePath = a_tocFilePath;
		start();
	}

	/**
	 * Closes the searcher before the writer; if a close fails, the EBoksException is thrown before
	 * the later resources are released.
	 */
	public void stop() {
        if (m_nodeSearcher != null) {
            try {
                m_nodeSearcher.close();
                m_nodeSearcher = null;
            } catch (IOException e) {
                throw new EBoksException("eboks.error.fatal", "Can not unload files for the navigation.", e);
            }
        }

        if (m_nodeWriter != null) {
            try {
                m_nodeWriter.close();
                m_nodeWriter = null;
            } catch (IOException e) {
                throw new EBoksException("eboks.error.fatal", "Can not unload files for the navigation.", e);
            }
        }
		
		m_rootNodes = null;
	}

	public synchronized void start() {
		// Clearing the cache for all languages makes the static getRootNodes merge again with the
		// restarted source.
		s_rootNodes.clear();
		m_rootNode = null;
		m_navRootNode = null;
		init();
	}

	/**
	 * Any parse error is rethrown as EBoksException, and a document without a root element also
	 * throws.
	 */
	private void parseTOCFile(String a_TOCFile) {
		DOMParser parser = new DOMParser();
		try {
        	parser.parse(a_TOCFile);

            Document doc = parser.getDocument();
			Element rootNode = doc.getDocumentElement();
			if (rootNode != null) 
				m_rootNode = rootNode;
		}
		catch(Throwable ex) {
			throw new EBoksException("eboks.error.fatal", "Cannot parse eboks toc-file: " + a_TOCFile, ex); 
		}
		if (m_rootNode == null)
			throw new EBoksException("eboks.error.fatal", "Failed to find ERP onlinehelp root node after parsing the TOC file: " + a_TOCFile);
	}

	public Enumeration getChildNodes(String a_parentID) {
		return getChildNodesVector(a_parentID).elements();
	}

	/**
	 * The root shortcut applies only once getRootNodes has cached m_rootNodes; otherwise the root
	 * is looked up in the index like any other node.
	 */
	private Vector getChildNodesVector(String a_parentID) {
		try {
			if (a_parentID.startsWith(EBOKS_ROOT_NODE_ID) && (m_rootNodes != null))
				return m_rootNodes;

			org.apache.lucene.document.Document doc = getDocument(a_parentID);
			String children = doc.get("children");

			// Any failure, such as an unknown id or a leaf whose children string is empty (split
			// yields one empty entry, so values[1] throws), ends in the catch and gives an empty
			// Vector.
			Vector childNodes = convert(children);
			return childNodes;
		}
		catch(Exception e) {
			return new Vector();
		}
	}

	/**
	 * Each entry holds five fields, title, id, action, type and parent title, in the order
	 * cacheChildrenOfNodeRecursive appends them. For example
	 * "Intro__VALUE__X__VALUE__X__VALUE__eboks__VALUE__Guide" gives a node labelled Intro with id
	 * and action X and parent label Guide. split drops trailing empty strings, so an empty parent
	 * title leaves four values and values[4] throws.
	 */
	private Vector convert(String a_children) {
		Vector children = new Vector();

		String[] nodes = a_children.split(NODE_SEPARATOR);
		for (int i=0; i < nodes.length; i++) {
			String[] values = nodes[i].split(VALUE_SEPARATOR);
			NavigationNode node = new NavigationNode(this, values[0], values[1], values[2], values[3], values[4]);
			children.addElement(node);
		}
		return children;
	}

	/**
	 * Ids without backend and version tags are qualified with this source's own before the search.
	 * Zero hits and search errors both end as EBoksException; with several hits the first is used.
	 */
	private org.apache.lucene.document.Document getDocument(String a_nodeID) {
		try {
			if (!GeneralUtil.containsBackendAndVersion(a_nodeID))
				a_nodeID = GeneralUtil.includeBackendAndVersion(a_nodeID, m_backend, m_version);

			Term term = new Term("node", a_nodeID);
			Query query = new TermQuery(term);
			
			Hits hits = m_nodeSearcher.search(query);
			if (hits.length() == 0)
				throw new EBoksException("eboks.error.fatal", "Unknown node id: " + a_nodeID);

			org.apache.lucene.document.Document doc = hits.doc(0);
			return doc;
		} 
		catch(Exception e) {
			throw new EBoksException("eboks.error.fatal", "Cannot get node with id: " + a_nodeID, e); 
		}
	}

	public static boolean canHaveChildNodes(String a_parentID) {

		return GeneralUtil.containsBackendAndVersion(a_parentID);
	}

	/**
	 * Returns the stored "parents" value, the comma-joined ids from the root down to the node's
	 * parent: "" for the root, the root id for its children, "root,child" one level deeper. If the
	 * lookup fails, the part after the last '#' is cut off, and backend and version tags found
	 * there are moved onto the node id before one retry; if that fails too, null is returned.
	 */
	public String getIDsOfParentsStartingWithRootID(String a_nodeID) {
		org.apache.lucene.document.Document doc = null;
		try {
			doc = getDocument(a_nodeID);
		} catch(EBoksException e) {
			String anchor = null;
			int index = a_nodeID.lastIndexOf('#');
			if (index!=-1) {
				anchor = a_nodeID.substring(index+1, a_nodeID.length());
				a_nodeID = a_nodeID.substring(0, index);
				// the anchor may carry its own backend and version tags; move them to the node id
				if (GeneralUtil.containsBackendAndVersion(anchor)) {
					a_nodeID = GeneralUtil.includeBackendAndVersion(a_nodeID, anchor);
					anchor = GeneralUtil.excludeBackendAndVersion(anchor);
				}
			}
			try {
				doc = getDocument(a_nodeID);
			} catch(EBoksException e2) {
			}
		}

		if (doc == null)
			return null;
		String parents = doc.get("parents");
		return parents;
	}

	private void init() {
		if (m_rootNode == null) {
			try {
				String rootId = getNodeID(EBOKS_ROOT_NODE_ID, true);

				String dir = FileUtil.getLCDirectory(m_backend, m_version, m_lc);
				File toc = new File(dir + "tocSearch");
				
				// only build the index if it does not exist or is incomplete
				if (!toc.exists() || toc.list().length < 3) {
					m_nodeWriter = new IndexWriter(toc.getAbsolutePath(), null, true);

					parseTOCFile(m_tocFilePath);

					// The root's Title attribute becomes the top node's label; the index stores no
					// document title for the root itself.
					String title = m_rootNode.getAttribute("Title");
					if (title != null)
						title = title.trim();

					m_navRootNode = new NavigationNode(this, title, rootId, "", "eboks", "");

					// One counter object is shared by the whole recursion, so books are numbered
					// Book1, Book2 and so on in document order across all levels.
					FileUtil.InOutString bookId = new FileUtil.InOutString("1");
				
					cacheChildrenOfNodeRecursive("", title, m_rootNode, getNodeID(EBOKS_ROOT_NODE_ID, true), bookId);
					// The writer is optimized and closed before the searcher below opens the same
					// directory.
					m_nodeWriter.optimize();
					m_nodeWriter.close();
					m_nodeWriter = null;
				}

				// Opened whether the index was just built or already existed.
				m_nodeSearcher = new IndexSearcher(toc.getAbsolutePath());
			}
			catch(Throwable ex) {
				throw new EBoksException("eboks.error.fatal", "Cannot create and store tree nodes", ex);
			}
		}
	}

	private String getNodeID(String a_initialID, boolean a_includeBackendAndVersion) {
		
		if (a_includeBackendAndVersion) {
			return GeneralUtil.includeBackendAndVersion(a_initialID, m_backend, m_version);
		} else
			return a_initialID;
	}

	/**
	 * Writes every descendant's document before the element's own document, which is added last.
	 * Only "entry" and "book" elements (matched case-insensitively) get an id; other elements, and
	 * those missing an id or title, are skipped along with their subtrees.
	 */
	private void cacheChildrenOfNodeRecursive(String a_parents, String a_title, Element a_element, String a_nodeID, FileUtil.InOutString a_bookCount) throws IOException {
		String parentid = a_nodeID;
		
		if (!GeneralUtil.containsBackendAndVersion(parentid))
			parentid = GeneralUtil.includeBackendAndVersion(parentid, m_backend, m_lc);
		
		String parentTitle = a_title;

		StringBuffer childNodes = new StringBuffer();

		NodeList children = a_element.getChildNodes();

		int numberOfChildren = children.getLength();
		for (int i = 0; i < numberOfChildren; i++){
			Node childNode = children.item(i);
			if (childNode instanceof Element) {
				Element childElement = (Element)childNode;
				String nodeName = childElement.getNodeName().toLowerCase();

				String title = null;
				String type = "eboks";
				String id = null;
				String action = "";

				if (nodeName.equals("entry")) {
					id = childElement.getAttribute("ID");
					Node firstChild = childElement.getFirstChild();
					if (firstChild != null)	{
						// An entry's title is the trimmed text of its first child node; an entry
						// with no child node keeps a null title and is skipped.
						title = firstChild.getNodeValue().trim();
						title = GeneralUtil.fix(title);
					}
					
					action = id;
				} else if (nodeName.equals("book")) {
					// getAttribute returns "" for a missing attribute, so a book is never skipped
					// for lack of a Title.
					title = childElement.getAttribute("Title");
					action = childElement.getAttribute("href");

					id = "Book" + a_bookCount.getString();
					int bc = Integer.parseInt(a_bookCount.getString());
					bc++;
					a_bookCount.setString("" + bc);
				}

				// Only Type "wwwlink" gives "internet"; anything else, including a missing
				// attribute, gives "eboks", replacing the default above.
				type = childElement.getAttribute("Type");
				if (type != null && type.equals("wwwlink"))
					type = "internet";
				else 
					type = "eboks";			
				
				if (id != null && title != null) {
					// id = (backend:version:id | id)
					id = getNodeID(id, !type.equals("internet"));
					// Books keep their href as the action; entries use their qualified id.
					if (!(nodeName.equals("book")))
						action = id;
					childNodes.append(title).append(VALUE_SEPARATOR).append(id).append(VALUE_SEPARATOR).append(action).append(VALUE_SEPARATOR).append(type).append(VALUE_SEPARATOR).append(parentTitle).append(NODE_SEPARATOR);
					// The root's children get just the root id as parents; deeper levels append
					// the current id after a comma.
					if (a_parents.equals(""))
							 cacheChildrenOfNodeRecursive(parentid, title, childElement, id, a_bookCount);
					else
						cacheChildrenOfNodeRecursive((a_parents + "," + parentid), title, childElement, id, a_bookCount);
				}
			}
		}

		// add the node itself
		org.apache.lucene.document.Document luceneDoc = new org.apache.lucene.document.Document();
		// Parents and children are stored without indexing; the node id is an untokenized keyword
		// so the TermQuery in getDocument matches it exactly.
		luceneDoc.add(Field.UnIndexed("parents", a_parents));
		luceneDoc.add(Field.UnIndexed("children", childNodes.toString()));
		luceneDoc.add(Field.Keyword("node", parentid));
		m_nodeWriter.addDocument(luceneDoc);
	}

	/**
	 * @param a_nodeID id of a node
	 * @return 0 backend, 1 version of a node or null if not specified
	 */
	public static String[] getBackendAndVersionOfNode(String a_nodeID) {
		
		// allows to cut from a combined ID backend and version
		if (GeneralUtil.containsBackendAndVersion(a_nodeID)) {
			// Index 0 holds the backend and index 1 the version, both read from the tags in the
			// id.
			String[] result = new String[2];
			result[0] = GeneralUtil.getIncludedBackend(a_nodeID);
			result[1] = GeneralUtil.getIncludedVersion(a_nodeID);
			return result;
		} else
			return null;
	}

	/**
	 * Rebuilds the navigation index from the TOC file.
	 */
	public synchronized void refresh() {
		//--force deletion and creation of completely new search index--
		stop();

		// Opening a writer with create set to true empties the existing index directory before
		// init rebuilds it.
		String dir = FileUtil.getLCDirectory(m_backend, m_version, m_lc);
		File toc = new File(dir + "tocSearch");
		
		IndexWriter nodeWriter = null;
        try {
	        //clear the file by starting and closing an indexwriter
	        nodeWriter = new IndexWriter(toc.getAbsolutePath(), null, true);
	        nodeWriter.close();
	        nodeWriter = null;
		} catch (Exception e) {
			throw new EBoksException("eboks.error.fatal", "Cannot delete tocSearch-directory: " + toc.getAbsolutePath(), e);
		}
        
        //clear the previously loaded tree structure
		m_navRootNode = null;
		// Resetting the parsed root is what lets init run again.
		m_rootNode = null;
        
        //===force recreation of the tree===
		init();

		//reload the root nodes
		getRootNodes();
	}

	/**
	 * On first use, opens a searcher and caches the root's children; the top node's label is taken
	 * from the first child's parent label. With no children, or on any error, the label stays the
	 * placeholder id.
	 */
	public synchronized Enumeration getRootNodes() {	
		if (m_navRootNode == null) {
			String rootId = getNodeID(EBOKS_ROOT_NODE_ID, true);
			try {
				String dir = FileUtil.getLCDirectory(m_backend, m_version, m_lc);
				File toc = new File(dir + "tocSearch");
				
				m_nodeSearcher = new IndexSearcher(toc.getAbsolutePath());
				m_rootNodes = getChildNodesVector(rootId);
				if (m_rootNodes.size() > 0)	
					m_navRootNode = new NavigationNode(this, ((NavigationNode)m_rootNodes.elementAt(0)).getParentLabel(), rootId, "", "eboks", "");
				else
					m_navRootNode = new NavigationNode(this, EBOKS_ROOT_NODE_ID, rootId, "", "eboks", "");
			} catch (Exception e){
				LogUtil.printStackTrace(e);
				m_navRootNode = new NavigationNode(this, EBOKS_ROOT_NODE_ID, rootId, "", "eboks", "");
			}
		}
	
		Vector rootNodes = new Vector();
		
		// a root node still labelled with the placeholder id has no content
		if (!m_navRootNode.getLabel().equals(EBOKS_ROOT_NODE_ID))
			rootNodes.addElement(m_navRootNode);

		return rootNodes.elements();
	}

    public String getBackend() {
        return m_backend;
    }
    
    public String getVersion() {
        return m_version;
    }

	/**
	 * Prints depth-first with three extra spaces per level; leaves stop the recursion because
	 * getChildNodes returns an empty enumeration for them.
	 */
	private static void print(NavigationDataSource a_source, Enumeration a_nodes, String a_space) throws IOException {
		while (a_nodes.hasMoreElements()) {
			NavigationNode node = (NavigationNode)a_nodes.nextElement();
			System.out.println(a_space + node.getLabel() + " (" + node.getID() + ") [" + node.getAction() + "]");
			Enumeration children = a_source.getChildNodes(node.getID());
			print(a_source, children, a_space + "   ");
		}
	}

	/**
	 * Builds a source for one local TOC, rebuilds its index, prints the tree, then rebuilds once
	 * more.
	 */
	public static void main(String[] args) throws IOException {
        FileUtil.setEBoksBasePath("C:\\development\\config\\help\\");
		NavigationDataSource source = new NavigationDataSource("mini", "1.0", "en", "C:\\development\\config\\help\\mini\\1.0\\en\\ohmenu.xml");
		source.refresh();
		Enumeration rootNodes = source.getRootNodes();
		print(source, rootNodes, "");
		source.refresh();
	}
}
