package com.calravio.eboks.servlet;

import com.calravio.eboks.server.DataSourceContainer;
import com.calravio.eboks.server.EBoksException;
import com.calravio.eboks.server.NavigationDataSourceCreator;
import com.calravio.eboks.server.tree.NavigationDataSource;
import com.calravio.eboks.server.tree.NavigationNode;
import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractNavigationServlet;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet that fills up the navigation tree of the webtop client. 
 */
public class NavigationServlet extends AbstractNavigationServlet
{


static private DataSourceContainer m_container   = null;

static private boolean            m_initialized = false;



/**
 * Initialize.
 */
public void init(ServletConfig config) throws ServletException
{

   super.init(config);

   try {
      EBoksServlet.initEBoksServlet(config);
      staticInit();
   } catch (Exception e) {
      // Failures are only printed and the servlet stays in service, so every request entry point
      // calls staticInit again before using the container.
      e.printStackTrace();
   }

}


/**
 * Create DataSourceContainer if it does not exist yet.
 */
static synchronized private void staticInit()
{

   // The flag is set only after create returns, so if create throws, the next call tries again.
   // All servlet instances share one container.
   if (!m_initialized) {
      m_container = DataSourceContainer.create(
         new NavigationDataSourceCreator());
      m_initialized = true;
   }

}


/**
 * Returns NavigationDataSource that can give the child nodes of node.
 */
private NavigationDataSource getNavigationSource(String node, String languageCode)
{

   String backend = GeneralUtil.getIncludedBackend(node);
   String version = GeneralUtil.getIncludedVersion(node);
   NavigationDataSource source = (NavigationDataSource)m_container.getDataSource(
      backend,
      version,
      languageCode);
   return source;

}


/**
 * Return root nodes as Enumeration of NavigationNode.
 */
public Enumeration getRootNodes(HttpSession session, HttpServletRequest req, WebTopResponse res)
{

   // init may have failed before staticInit ran, so the container is ensured here.
   staticInit();

   String languageCode = getLanguageCode(req);
   return getRootNodes(languageCode);

}


/**
 * Return root nodes as Enumeration of NavigationNode.
 */
static private Enumeration getRootNodes(String languageCode)
{

   return NavigationDataSource.getRootNodes(m_container, languageCode);

}


/**
 * Return child nodes as Enumeration of NavigationNode for given node.
 */
public Enumeration getChildNodes(String node, int pageSize, HttpSession session, HttpServletRequest req, WebTopResponse res)
{

   staticInit();

   String languageCode = getLanguageCode(req);
   return getChildNodes(node, languageCode);

}


/**
 * Return child nodes as Enumeration of NavigationNode for given node.
 */
static private Enumeration getChildNodes(String node, String languageCode)
{

   Enumeration childnodes = null;

   // Nodes that cannot have children get an empty enumeration without any container lookup.
   if (NavigationDataSource.canHaveChildNodes(node) == false) {
      Vector v = new Vector();
      childnodes = v.elements();
      return childnodes;
   }

   String[] backendAndVersion = 
      NavigationDataSource.getBackendAndVersionOfNode(node);
   NavigationDataSource source = (NavigationDataSource)m_container.getDataSource(
      backendAndVersion[0],
      backendAndVersion[1],
      languageCode);

   // A missing source gives an empty list here, while getIDsOfParents throws for the same case.
   if (source != null) {

      childnodes = source.getChildNodes(node);

   } else {

      // in case we could not find the source, we return an empty Vector

      Vector v = new Vector();
      childnodes = v.elements();

   }   
   
   return childnodes;

}

/**
 * Return the names of the additional methods handled by this servlet.
 */
protected String[] getAdditionalMethods()
{

   return new String[] {"getIDsOfParents", "getIDsOfParentsAsCommaSeparatedString"};

}


/**
 * Handle the application specific methods. Throw an eboks exception with
 * error eboks.error.fatal when method argument is not recognized.
 */
protected void handleAdditionalMethod(String method, HttpServletRequest req, WebTopResponse res)
{

   staticInit();

   // Both method names produce the same value, returned under "parentIDs".
   if (method.equals("getIDsOfParentsAsCommaSeparatedString")
       || method.equals("getIDsOfParents")) {
      String parentIDs = getIDsOfParents(req);
      res.setArg("parentIDs", parentIDs);
   } else {
      throw new EBoksException("eboks.error.fatal",
                               "Cannot execute method: " + method);
   }

}


/**
 * Returns the IDs of the parent-nodes of the given node, starting with the
 * root ID.
 * Throw an eboks exception in case information needed is not in request.
 */
private String getIDsOfParents(HttpServletRequest req)
{

   String node = req.getParameter("node");
   String languageCode = getLanguageCode(req);

   // A missing or empty node is rejected before the backend and version are parsed from it.
   if (node == null || node.equals("")) {
      throw new EBoksException("eboks.error.couldnotlocate",
                               "No node-argument given.");
   }

   NavigationDataSource source = getNavigationSource(node, languageCode);
   // The container lookup can return null when no source matches backend, version and language.
   if (source == null) {
      throw new EBoksException("eboks.error.couldnotlocate",
                               "Cannot find source for " + node + 
                               " for language " + languageCode);
   }
   
   return source.getIDsOfParentsStartingWithRootID(node); 

}

/**
 * Print table of contents as an indented tree to given printstream for given 
 * depth level and given language.
 */
static private void print(PrintStream out, Enumeration enumr, String languageCode, int level, int maxLevel)
{

   while (enumr.hasMoreElements()) {

      NavigationNode node = (NavigationNode)enumr.nextElement();
      String indentation = "";
      // Each level adds three spaces, so a level-2 node is indented by six.
      for (int i=0; i<level; i++) {
         indentation += "   ";
      }
      out.println(indentation + node.getLabel() + "(id:" + node.getID() + ")");
      Enumeration childNodes = getChildNodes(node.getID(), languageCode);
      // Recursion stops once level reaches maxLevel, so maxLevel 0 prints only the root nodes.
      if (level < maxLevel) {
         print(out, childNodes, languageCode, level+1, maxLevel);
      }

   }

}

static public void print(PrintStream out, int maxLevel)
{

   // The printed tree is always in English.
   String languageCode = "en";
   staticInit();
   print(out, getRootNodes(languageCode), languageCode, 0, maxLevel);

}


}
