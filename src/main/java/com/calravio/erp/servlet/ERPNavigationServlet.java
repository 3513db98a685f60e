/*
 * Supplies the navigation applet's menu tree by calling functions of the backend "ottdllreadmenu"
 * library over the session's open connection. getRootNodes reads the start-up menu as an XML MENU
 * node. It reads it directly when the backend version contains a "6"; otherwise it first reads the
 * root menu code and then that menu's data. getChildNodes reads one menu down to a requested
 * depth. Wherever "getmenudatawebtop" is called and throws, the same call is retried as
 * "getmenudata". createNodeObjects and fillMenu turn the XML into nested Menu and Session objects,
 * and three extra methods return the user's display name, the help server, and the whole tree as
 * an XML string.
 */
package com.calravio.erp.servlet;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.erp.server.tree.Menu;
import com.calravio.erp.server.tree.MenuElement;
import com.calravio.erp.server.tree.Session;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractNavigationServlet;
import com.calravio.webtop.servlet.WebTopServlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Description:  This servlet handles the Navigation applet requests.
 */

public class ERPNavigationServlet extends AbstractNavigationServlet
{
    private static final Logger LOG = Logger.getLogger(ERPNavigationServlet.class);

    /**
     * Always returns a one-element enumeration holding a Menu built only from the root node's CODE
     * and DESCRIPTION attributes; no child nodes are read here.
     */
    public Enumeration getRootNodes(HttpSession a_session, HttpServletRequest a_request, WebTopResponse a_webtopResponse) throws WebTopException 
    {
        Connection connection = ConnectionManager.getOpenConnection(a_session);

        // Configured first for getstartupmenunode returning an XML node with no parameters; the
        // two-step path re-targets this same call object.
        BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu", "getstartupmenunode", "node", new Parameter[0]);
        // a backend version containing "6" uses getstartupmenunode directly; otherwise the root menu code
        // is retrieved with getstartupmenu and its menu data is read afterwards
		String version = (String)WebTopServlet.getAttribute(a_session,"backend.version");
		// A '6' anywhere in the version string selects the direct path, e.g. "6.1"; a missing
		// attribute takes the two-step path.
		boolean gemini = (version != null && version.indexOf("6") != -1);     
        if(!gemini)
        {
	        dllCall.setFunction("getstartupmenu");
	        dllCall.setReturnType("string");
        }
		try
		{
			// Any call failure is rethrown as a fatal WebTopException that carries the exception's
			// class name and text.
			dllCall.executeCallAndStoreErrors(a_webtopResponse);
		}
		catch (BaanDLLCallException exa)
		{       	
	        throw WebTopException.createWebtopFatalException(null, "Exception (" + exa.getClass().getName() + ") while executing BaanDLL call: " + exa.toString(), exa, false);
		}

        if(!gemini)
        {
        	// retrieve root menu code, and use it next to retrieve the menu data
	        String root = dllCall.getReturnStringValue();
	        
	        // Drops the final character of the returned string, so a 6-character return leaves its
	        // first 5 characters as the menu code.
	        root = root.substring(0, root.length() - 1); 
	        LOG.debug("rootData=" + root);
	
	        Parameter menuCode = new Parameter("menu.code", "in");
	        Parameter nrLevels = new Parameter("no.levels", "in");
	        Parameter errno = new Parameter("errno", "out");
	
	        menuCode.setValue(root);
	        // One level is requested, so only the root menu itself is read.
	        nrLevels.setValue(1);
	        errno.setType("int");
	
	        dllCall.setFunction("getmenudatawebtop");
	        dllCall.setReturnType("node");
	        dllCall.setParameters(new Parameter[] { menuCode, nrLevels, errno });	        
	        try 
	        {
	        	// The first attempt uses plain execute; if it throws, the call is retried as
	        	// getmenudata with the same three parameters, and only that retry can end in a
	        	// fatal exception.
	        	dllCall.execute();
	        }
	        catch (BaanDLLCallException exb) 
	        {
	        	// if 'getmenudatawebtop' failed then call old method - 'getmenudata' - without throwing an exception
	        	dllCall.setFunction("getmenudata");
		        try
		    	{
		        	dllCall.executeCallAndStoreErrors(a_webtopResponse);
		    	}
		    	catch (BaanDLLCallException exc)
		    	{		    		
		            throw WebTopException.createWebtopFatalException(null, "Exception (" + exc.getClass().getName() + ") while executing BaanDLL call: " + exc.toString(), exc, false);	            
		    	}
	    	}
        }
        
        LOG.debug("getmenudata result retrieved");
        
        // the returned node should be a node containing menu data
        Node rootMenuNode = dllCall.getReturnXMLValue();

        // When Contract.isOff() is true, both checks receive null instead of a message.
        Contract.check(!Contract.isOff() && !(rootMenuNode instanceof Element) ? "resulting rootMenuNode should be an org.w3c.dom.Element" : null);
        Contract.check(!Contract.isOff() && !rootMenuNode.getNodeName().equals("MENU") ? "resulting rootMenuNode should be an MENU node" : null);

        // we found the root node, so cast it to an Element
        String label = ((Element)rootMenuNode).getAttribute("DESCRIPTION");
        // CODE becomes the menu id and DESCRIPTION its label.
        String sessionCode = ((Element)rootMenuNode).getAttribute("CODE");

        // make a Node object
        Menu menuNode = new Menu(sessionCode, label);
        Vector<Menu> v = new Vector<Menu>(1);
        v.add(menuNode);
        return v.elements();
    }

    /**
     * Reads menu a_id down to nlevel levels and returns its direct children as Menu or Session
     * objects, with the deeper levels already nested inside them by fillMenu.
     */
    public Enumeration getChildNodes(String a_id, int nlevel, HttpSession a_session, HttpServletRequest a_request , WebTopResponse a_webtopResponse) throws WebTopException 
    {

        Connection connection = ConnectionManager.getOpenConnection(a_session);
        Parameter menuCode = new Parameter("menu.code", "in");
        Parameter nrLevels = new Parameter("no.levels", "in");
        Parameter errno = new Parameter("errno", "out");
        menuCode.setValue(a_id);
        nrLevels.setValue(nlevel);
        errno.setType("int");
        // Uses the same fallback as getRootNodes: getmenudatawebtop first, then getmenudata with
        // the same parameters if it throws.
        BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu", "getmenudatawebtop", "node", new Parameter[]{menuCode, nrLevels, errno});
        try
        {
        	dllCall.execute();
        }
        catch(BaanDLLCallException exa)
        {
        	dllCall.setFunction("getmenudata");
			try
			{
				dllCall.executeCallAndStoreErrors(a_webtopResponse);
			}
			catch (BaanDLLCallException exb)
			{
				throw WebTopException.createWebtopFatalException(null, "Exception while calling getmenudata: " + exb, exb, false);
			}
        }
        Node menuData = dllCall.getReturnXMLValue();

        // no menu data: return an empty enumeration
        if(menuData == null){
                // A null result yields an empty enumeration rather than an error.
                return new Vector<Menu>(0).elements();
        }
        return createNodeObjects(menuData.getChildNodes());
    }

    public Enumeration createNodeObjects(NodeList a_children)
    {
        // A temporary unnamed Menu collects the converted nodes so the recursive fillMenu can be
        // reused, and its children are then returned.
        Menu dummy = new Menu("","");
        fillMenu(a_children, dummy);
        return dummy.getChildren(true);
    };

    // adds menu and session elements for the given XML nodes to the parent menu, recursively
    private void fillMenu(NodeList  a_children, Menu a_parent)
    {
    	int length = a_children.getLength();
        for(int i=0; i<length; i++)
    	{
            MenuElement menuNode = null;
            Node node = a_children.item(i);
            // A null item stops the loop, so any later siblings are not converted.
            if (node == null)
            {
                break;
            }
            String xmlNodeName = node.getNodeName();

            String label = ((Element)node).getAttribute("DESCRIPTION");
            String sessionCode = ((Element)node).getAttribute("CODE");

            // A MENU node is filled recursively before it is attached, so a nested menu arrives
            // complete with its children.
            if (xmlNodeName.equals("MENU"))
            {
                menuNode = new Menu(sessionCode, label);
                fillMenu(node.getChildNodes(), (Menu)menuNode);
            }
            else if (xmlNodeName.equals("SESSION") || xmlNodeName.equals("QUERY"))
            {
                String argument = ((Element)node).getAttribute("ARGUMENT");
                // SESSION and QUERY nodes both become Session objects that carry the ARGUMENT
                // attribute.
                menuNode = new Session(sessionCode, label, argument);
            }
            else if (xmlNodeName.equals("SHELL"))
            {
                // ignore shell nodes
            }
            else
            {
                // An unknown name adds nothing and, when contracts are on, raises a check with the
                // node name.
                Contract.check(!Contract.isOff() ? "Unknown node type " + xmlNodeName : null);
            }

            // Only MENU, SESSION and QUERY nodes produce an element to attach; SHELL and unknown
            // nodes leave it null.
            if (menuNode != null)
            {
                a_parent.addChild(menuNode);
            }
    	}
       
    }    

    protected String[] getAdditionalMethods()
    {
		// Names of the extra request methods that handleAdditionalMethod below answers.
		return new String[] { "get.user.name", "get.help.server", "get.all.nodes" };
	}

    /**
     * Handles the additional methods: adds the user's name, the help server
     * or all menu nodes to the response.
     */
    protected void handleAdditionalMethod(String a_method, HttpServletRequest a_request, WebTopResponse a_wtResponse)
    {
        HttpSession session = a_request.getSession();

        LOG.debug("Handling method: " + a_method);

        // The branches are separate ifs, but since the method names differ, at most one of them
        // runs per call.
        if(a_method.equals("get.user.name"))
        {
        	// The "admin" WebTop user is reported as "Administrator" without any backend call.
        	if("admin".equals(WebTopServlet.getAttribute(session, "webtop.user")))
        	{
        		a_wtResponse.setArg("user.name", "Administrator");
        	}
        	else
            {
                Connection connection = ConnectionManager.getOpenConnection(session);
                
                ConnectionData data = connection.getConnectionData();

                String user = null;
                
                LOG.debug("Start DLL call 'tc.get.logname'");
    			// The login name is asked from the backend first; the connection's configured user
    			// is used only when that lookup returns null.
    			user = BaanDLLCallUtil.getUser(connection);
    			LOG.debug("End DLL call 'tc.get.logname' (Result: "+ user+ ")");

    			if (user == null)
                	user = data.getUser();
                
                // get user name for user provided
                Parameter userID = new Parameter("usercode", "in");
                userID.setValue(user);

                // getusername maps the user code to the display name that is returned as
                // "user.name".
                BaanDLLCall dllCall = connection.createDLLCall("ottdllreadmenu", "getusername", "string", new Parameter[]{userID});
    			try
    			{
    				dllCall.executeCallAndStoreErrors(a_wtResponse);
    			}
    			catch (BaanDLLCallException exa)
    			{
    				throw WebTopException.createWebtopFatalException(null, "Exception while calling getusername: " + exa, exa, false);
    			}

                String userName = dllCall.getReturnStringValue();
                a_wtResponse.setArg("user.name", userName);
            }        
        }
        if (a_method.equals("get.help.server"))
        {
            Connection connection = ConnectionManager.getOpenConnection(session);
           
            Parameter cpac = new Parameter("cpac", "in");
            cpac.setValue("tt");
            Parameter dirname = new Parameter("dirname", "out");
            dirname.setType("string");
            // Only dirname is read back, with up to 500 characters; the other out parameters are
            // given length 1.
            dirname.setStringLength(500);
            Parameter filecontext = new Parameter("file.context", "out");
            filecontext.setType("string");
            filecontext.setStringLength(1);
            Parameter fileglossary = new Parameter("file.glossary", "out");
            fileglossary.setType("string");
            fileglossary.setStringLength(1);
            Parameter filecontents = new Parameter("file.contents", "out");
            filecontents.setType("string");
            filecontents.setStringLength(1);
            Parameter filedem = new Parameter("file.dem", "out");
            filedem.setType("string");
            filedem.setStringLength(1);
            
            BaanDLLCall dllCall = connection.createDLLCall("ottdllextint", "get.helpfile.paths", "int", new Parameter[] { cpac, dirname, filecontext, fileglossary, filecontents, filedem });
            String dir = "";
            try
            {
            	dllCall.executeCallAndStoreErrors(a_wtResponse);
            	dir = dirname.getStringValue();
            	// A trailing backslash is removed and the text is cut at the first remaining
            	// backslash; e.g. "host\docs\" becomes "host\docs" and then "host". If no
            	// backslash remains, substring throws and the catch below yields "this".
            	if(dir != null && dir.endsWith("\\")) {
                    dir = dir.substring(0, dir.length()-1);
                    dir = dir.substring(0, dir.indexOf('\\'));
            	}

            	// when the returned dir is empty the help server should be "this"
            	if(dir == null || dir.equals("")){
            		// An empty or missing directory maps to "this"; any other value gets a
            		// trailing "/", e.g. "host" becomes "host/".
            		dir = "this";
            	}
            	else {
            		//We need to add a "/" to the server string if it doesn't exists
            		if (dir.endsWith("/") == false)
            			dir+="/";
            	}
            
            	LOG.debug("Help server: " + dir);
            }
            catch (Exception ex)
            {
                // Any failure, including a failed call, is logged and falls back to "this", so
                // this branch always sets help.server.
                LOG.error("Exception",ex);
            	dir = "this";       		            	
            }

            a_wtResponse.setArg("help.server", dir);            
        }
        if (a_method.equals("get.all.nodes")) 
        {
            Connection connection = ConnectionManager.getOpenConnection(session);
            getAllNodes(connection, a_wtResponse);
        }
    }

    // retrieves all nodes in the menu tree and passes them as xml string in the response
    void getAllNodes(Connection a_connection, WebTopResponse a_wtResponse)
    {
        Parameter callInfoParam = new Parameter("CALLINFO", "in");
        // CALLINFO asks for up to 1000 levels, so one call returns the whole tree.
        callInfoParam.setXMLValue("<CALLINFO><USER LEVELS='1000'/></CALLINFO>");
        
        Parameter callResultParam = new Parameter("callResult", "out");
        // Declared as xmlstring so the result can be read back as a string.
        callResultParam.setType("xmlstring");

        // getmenunode returns void; the tree comes back through the callResult out parameter.
        BaanDLLCall dllCall = a_connection.createDLLCall("ottdllreadmenu", "getmenunode", "void", new Parameter[] { callInfoParam, callResultParam });
        try
        {
            dllCall.executeCallAndStoreErrors(a_wtResponse);            
            // retrieve xmlstring inside, and pass it as hashtable arg
            String xmlString = callResultParam.getXMLValueAsString();
            a_wtResponse.setArg("menus", xmlString);
        }
        catch (BaanDLLCallException ex)
        {
            // Unlike get.help.server, a failure here has no fallback and becomes a fatal
            // WebTopException.
            throw WebTopException.createWebtopFatalException(null, "Call to ottdllreadmenu.getMenuNode failed", ex, false);            
        }
    }
}
