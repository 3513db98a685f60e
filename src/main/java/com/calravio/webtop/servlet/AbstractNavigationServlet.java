package com.calravio.webtop.servlet;

import com.calravio.webtop.server.tree.Node2XMLConverter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Servlet implementation that gets navigation nodes from backend.
 * 
 * Classes derived from this servlet class must provide the backend dependent implementation
 * for getting backend navigation nodes.
 * 
 * Expected request arguments are:
 * 
 * 	method	node request method. Possible values:
 *	           getRootNodes		getting top navigation nodes 
 *	           getNodes		getting child nodes of a navigation node
 *	Optionally there may be backend specific methods.
 *
 *	parent	parent node id (required method is getNodes)
 *	nlevel	number of levels of tree nodes being (optional, defaults to 1)
 * 
 * Response arguments are:
 * 
 *	nodes   xml string describing one or more child nodes
 * 
 *        nodes xml string format is:
 * 	<nodes >
 *	 <node navid=parent-node-id>
 *		<node name="" pict="" url="" handler="" entry="" navid="child-node-id">
 *			...
 *			<node name="" pict="" url="" handler="" entry="" navid="child-node-id">
 *		</node>
 *	  <node>
 *	</nodes>
 *
 */
public abstract class AbstractNavigationServlet extends WebTopServlet
{
  private static Logger LOG = Logger.getLogger(AbstractNavigationServlet.class);
  
  /**
   * One converter is shared by every request and thread of this servlet class.
   */
  private static final Node2XMLConverter m_converter = new Node2XMLConverter();
  
  public void handleDoGet(HttpServletRequest req, HttpServletResponse res) throws IOException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoPost(HttpServletRequest req, HttpServletResponse res) throws IOException
  {
    handleDoGetAndPost(req, res);
  }

  public void handleDoGetAndPost(HttpServletRequest req, HttpServletResponse res) throws IOException
  {
    WebTopResponse response = new WebTopResponse();
    // The method parameter is required; every branch below dereferences it.
    String method  = req.getParameter("method");
    String reqlevel= req.getParameter("nlevel");
    
    // default level is 1
    int nlevel = 1;
    if (reqlevel != null)
      nlevel = Integer.parseInt(reqlevel);
    
    res.setContentType("text/html");
    
    HttpSession session = req.getSession();

    // Handle getNodes and getRootNodes methods

    if (method.equals("getNodes") || method.equals("getRootNodes"))
    {
      LOG.debug("handling method getNodes");
      String parent = null;
      Enumeration nodes = null;
      
      if (method.equals("getRootNodes"))
      {
        // Ignore any parent id for root nodes
        nodes = getRootNodes(session, req, response);
      }
      else
      {
        parent = req.getParameter("parent");
        if (parent == null)
        {
          LOG.error("Missing parent parameter");
          // Returns without sending any response body.
          return;
        }
        
        nodes = getChildNodes(parent, nlevel, session, req, response);        
      }
      
      // A null result from a subclass is treated as an empty node list, so the converter always
      // receives an enumeration.
      if (nodes == null)
        nodes = new Vector().elements();
      
      // nlevel is passed on so the XML is built to the same depth that was requested.
      String nodesXML = m_converter.convertNodesEnumToXML(nodes, nlevel);
      response.setArg("nodes", nodesXML);
      response.send(res);
    }
    
    else if (isAdditionalMethod(method))
    {
      handleAdditionalMethod(method, req, response);
      response.send(res);
    }
    else
    {
      // if we get here, we don't know what to do with the method given to us with the request
      throw WebTopException.createWebtopFatalException(null, "Cannot execute method: "+method, null, false);
    }
  }

  /**
   * Returns whether the given method is a backend specific method.
   * Classes derived from this class should overide this method if they
   * define additional methods.
   * 
   * Backend specific methods can be passed with request arguments other than method, parent and nlevel.
   * 
   * @param method
   * @return whether the given method is a backend specific method
   */
  protected boolean isAdditionalMethod(String method)
  {
    // A null method is never an additional method.
    boolean isAdditional = false;
    if (method == null)
      return isAdditional;
    
    String[] additionalMethods = getAdditionalMethods();
    if (additionalMethods != null)
    {
      for (int ic=0; ic< additionalMethods.length; ic++)
      {
        if (method.equals(additionalMethods[ic]))
        {
          isAdditional = true;
          break;
        }
      }
    }
    return isAdditional;
  }
  
  /**
   * Returns supported additional methods which are backend specific methods.
   * Classes derived from this class which support more than one
   * backend specific methods should overide this function.
   * 
   * @return array of supported additional methods
   */
  protected String[] getAdditionalMethods()
  {
    // The default list holds one empty string, so an empty method parameter counts as an
    // additional method. Unless overridden, that request gets a response with no arguments.
    return (new String[]{""});
  }
  
  /**
   * Takes actions for handling the given method, e.g. getting/setting additional request arguments
   * and/or setting additional response arguments.
   * Classes derived from this class which need to do additional processing should overide this method.
   * 
   * @param method   additional method
   * @param req      request
   * @param res      response
   */
  protected void handleAdditionalMethod(String method, HttpServletRequest req, WebTopResponse res)
  {
    
  }
  
  /**
   * Returns an enumeration of root level navigation nodes.
   * 
   */
  public abstract Enumeration getRootNodes(HttpSession session,
                                           HttpServletRequest req,
                                           WebTopResponse res);

  /**
   * Returns an enumeration of child navigation nodes for a given parent node.
   * 
   * Classes derived from <code>AbstractNavigationServlet</code> must provide the implementation 
   * for getting child nodes for a speficied parent, depth of levels 
   * and possible other backend specific method with request parameters other than
   * method, parent and level.
   * 
   * @param parent	id of the parent node for which child nodes are obtained
   * @param nlevel	number of levels of nodes requested  
   * @param session	session
   * @param req     request
   * @param res     response
   * @return nodes  child nodes 
   */
  public abstract Enumeration getChildNodes(String parent, int nlevel,
                                            HttpSession session,
                                            HttpServletRequest req,
                                            WebTopResponse res);

}
