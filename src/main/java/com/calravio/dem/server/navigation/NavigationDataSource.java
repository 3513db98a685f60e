package com.calravio.dem.server.navigation;

import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * NavigationDataSource is a singleton, used for retrieving data from the back
 * end for the DEM. On the moment this class only calls static C methods through
 * the BaanDLLCall
 * 
 * The nodes received from the backend are converted into DMBNode objects.
 */
public class NavigationDataSource {

	private UserContext m_userContext;

	/**
	 * @param a_userContext
	 */
	public void setUserContext(UserContext a_userContext) {
		m_userContext = a_userContext;
	}

	private static Category LOG = Category.getInstance(NavigationDataSource.class);

	// The single instance
	static NavigationDataSource s_singleton = null;

	/**
	 * No public constructor is available use getInstance instead
	 */
	private NavigationDataSource() {
		LOG.debug("Initializing DEM Navigation Datasource");
	}

	/**
	 * getInstance always returns the same instance. The instance is created
	 * on first use.
	 */
	public static NavigationDataSource getInstance() {
		if (s_singleton == null) {
			s_singleton = new NavigationDataSource();
		}
		return s_singleton;
	}

	/**
	 * Get the root nodes from the back end using the getusernode() function in
	 * otgintwebtop library.
	 * 
	 * getusernode signature:
	 * 
	 * static long getusernode(inout dataset; in user; out node; inout error.mess;)
	 * where: • dataset: dataset ID in which the menu tree is stored. • user:
	 * user ID for which the tree is requested • node: resp. root node and
	 * failing a root node, an error log • error.mess: a description of the
	 * error in case one occied
	 * 
	 * @param a_connection
	 *            the connection through which the backend is called
	 * @param wuc
	 *            the user context, may be null
	 * 
	 * @return a list of root nodes
	 */
	public Enumeration getRootNodes(Connection a_connection, UserContext wuc) {
		LOG.debug("Getting DEM root nodes");

		String dataset = a_connection.getConnectionData().getString("dem.dataset");
		// Without a stored dataset the backend gets an empty dataset element and is expected to
		// fill it in, because the parameter is inout.
		if(dataset == null) dataset = "<dataset/>";
		Parameter datasetParam = new Parameter("dataset", "inout");
		datasetParam.setXMLValue(dataset);
		
		Parameter userParam = new Parameter ("user", "in");
		userParam.setXMLValue("<user/>");

		//check, if a user is specified
		if (wuc != null) {
			try
			{
				String user = wuc.getWUCValue("erp", "demsettings", "dataset", "user");
				if(user != null && !"".equals(user))
					userParam.setXMLValue("<user id=\""+ escapeXmlAttribute(user) + "\"/>");
			}catch(UserContextException e){
			}
		}
		
		Parameter outNodeParam = new Parameter("output.node.id", "out");
		outNodeParam.setType("node");
		
		Parameter errParam = new Parameter("error.mess", "inout");
		errParam.setValue("");
		// Fixed buffer for the error text. A longer message from the backend cannot be returned in
		// full.
		errParam.setStringLength(132);
		
		BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop", "getusernode", "i8", new Parameter[] { datasetParam, userParam, outNodeParam, errParam });
		//now call it
		try {
			dllCall.execute();
		}
		catch (BaanDLLCallException exa) {
			throw WebTopException.createGeneralException(null, "Call to otgintwebtop.getusernode failed. Could not get root nodes.", exa, false);
		}

		Vector v = new Vector(1);
		// check if error:
		if (dllCall.getReturnLongValue() < 0) {
			String errorMsg = errParam.getStringValue();
			throw WebTopException.createGeneralException(errorMsg, "Call to otgintwebtop.getusernode returned error.", null, false);
		}

		//Save the "dem.dataset" in the connection so that it can be passed back to the server next time.
		dataset = datasetParam.getXMLValueAsString();
		ConnectionData connectionData = a_connection.getConnectionData();
		// An empty error text is the condition for saving the dataset. A non-negative return with
		// a message keeps the previously stored dataset.
		if (errParam.getStringValue().equals(""))			//Always save the dataset, except if the root node was invalid.
			connectionData.putString("dem.dataset", dataset);
			
    Node rootMenuNode = outNodeParam.getXMLValue();
    // Assumes the output node has at least one child that is an Element. An empty result fails
    // here with a NullPointerException or ClassCastException.
    Node userNode = rootMenuNode.getFirstChild();	//The first child is the user node

		String nodeID = ((Element) userNode).getAttribute("dem_key");
		String nodeType = userNode.getNodeName();
		String nodeLabel = ((Element) userNode).getAttribute("description");
		// Companies and model data come from the returned dataset element. Only the root node
		// carries them; child nodes get empty strings.
		Element datasetNode = (Element)datasetParam.getXMLValue();
		String company = datasetNode.getAttribute("company");
		connectionData.putString("dem.company", company);
		connectionData.putString("fin.company", datasetNode.getAttribute("fin.company"));
		connectionData.putString("log.company", datasetNode.getAttribute("log.company"));
		String cmcompany = datasetNode.getAttribute("cm.company");
		String versionId = datasetNode.getAttribute("version");
		String modelId = datasetNode.getAttribute("model");
		String phaseId = datasetNode.getAttribute("optimization.phase");
		// The root is always created as having children, and as not changed, with a modified date
		// of 0.
		DMBNode menuNode = new DMBNode(nodeID, nodeLabel, nodeType, "", "", true, false, 0, company, cmcompany, versionId, modelId, phaseId);
		v.addElement(menuNode);

		// The enumeration always holds exactly one root node.
		return v.elements();
	}

	/** escapes the characters that are not allowed inside an XML attribute value */
	private static String escapeXmlAttribute(String a_value) {
		StringBuilder sb = new StringBuilder(a_value.length());
		for (int i = 0; i < a_value.length(); i++) {
			char c = a_value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Get the children from a node using the baan menu. the getdmbnodes()
	 * function is available in the otgintwebtop library.
	 * 
	 * getdmbnodes signature:
	 * 
	 * static long getdmbnodes(in dataset; in parentID; out node; inout
	 * error.mess)
	 * 
	 * where: • dataset: dataset ID in which the menu tree is stored. • parentID:
	 * ID of the parent node • node: the child nodes • error.mess: a description of
	 * the error in case one occied
	 * 
	 * 
	 * @param a_parentID
	 *            the parent node from which the children should be fetched
	 * @param a_connection
	 *            the connection through which the backend is called
	 * @return a list of child nodes
	 */
	public Enumeration getChildNodes(String a_parentID, Connection a_connection, boolean a_main, boolean a_showExcluded) {
		LOG.debug("Get Parentnode children from backend");
		return getChildNodesOnline(a_parentID, a_connection, a_main, a_showExcluded);
	}

	/**
	 * 
	 * @param a_parentID
	 *            the parent node from which the children should be fetched
	 * @return a list of child nodes
	 */
	private Enumeration getChildNodesOnline(String a_parentID, Connection a_connection, boolean a_main, boolean a_showExcluded) {
		String dataset = a_connection.getConnectionData().getString("dem.dataset");
		// Child lookup requires getRootNodes to have stored a dataset on this connection first.
		if(dataset == null)
			throw WebTopException.createGeneralException(null, "dem.dataset is missing", null, false);
		
		Parameter datasetParam = new Parameter("dataset", "in");
		datasetParam.setXMLValue(dataset);
		
		// Modifies the parsed dataset element so the two flags travel with it. The main and
		// show.excluded attributes are sent as "1" or "0".
		Element datasetNode = (Element)datasetParam.getXMLValue();
		String showMain = a_main ? "1" : "0";
		String showExcluded = a_showExcluded ? "1" : "0";
		datasetNode.setAttribute("main", showMain);
		datasetNode.setAttribute("show.excluded", showExcluded);
		datasetParam.setValue(datasetNode);	//refresh the parameter.
		
		Parameter parentIDParam = new Parameter("parentID", "in");
		parentIDParam.setXMLValue(a_parentID);
		
		Parameter outNodeParam = new Parameter("output.node.id", "out");
		outNodeParam.setType("node");
		
		Parameter errParam = new Parameter("error.mess", "inout");
		errParam.setValue("");
		errParam.setStringLength(132);
		
		BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop", "getdmbnodes", "i8",
			new Parameter[] { datasetParam, parentIDParam, outNodeParam, errParam });
		//now call it
		try {
			dllCall.execute();
		}
		catch (BaanDLLCallException exc) {
			// A transport failure here is reported as fatal, unlike in getRootNodes, where it is a
			// general exception.
			throw WebTopException.createWebtopFatalException(null, "Call to otgintwebtop.getdmbnodes failed. Could not get child nodes from the backend.", exc, false);
		}

		Node menuData = null;
		// and parse the output of the c-call
		// check if error:
		if (dllCall.getReturnLongValue() < 0) {
			String errorMsg = errParam.getStringValue();
			LOG.debug("Problem in getChildNodesOnline: " + errorMsg);
			throw WebTopException.createGeneralException(errorMsg, "Call to otgintwebtop.getdmbnodes returned error.", null, false);
		}

		menuData = outNodeParam.getXMLValue();

		// The children are the siblings under the output node. If there are no children this is
		// null, and createNodeObjects returns an empty enumeration.
		Node childNode = menuData.getFirstChild();
		LOG.debug("retrieved childnodes successfully");


		String language = a_connection.getConnectionData().getString("erp.language.string");
		return createNodeObjects(a_parentID, childNode, language, a_connection);
	}


	/**
	 * get help root nodes
	 * 
	 * @return a list of root nodes
	 */
	public Enumeration getHelpRootNodes(Connection a_connection) {
		return getRootNodes(a_connection, null);
	}

	/**
	 * get help child nodes
	 * 
	 * @param a_parentID
	 *            the parent node from which the children should be fetched
	 * 
	 * @return a list of child nodes
	 */
	public Enumeration getHelpChildNodes(String a_parentID, Connection a_connection, boolean a_main, boolean a_showExcluded) {
		Enumeration children = this.getChildNodes(a_parentID, a_connection, a_main, a_showExcluded);
		// Application-like children are replaced by their own help children, so the help tree
		// skips those levels.
		return filterHelpNodes(children, a_connection, a_main, a_showExcluded);
	}

	/**
	 * Not implemented, always returns null.
	 * 
	 * @param a_nodeID
	 *            the node id
	 * @return null
	 */
	public String[] getIDsOfParentsStartingWithRootID(String a_nodeID) {
		return null;
	}

	/** convert node elements to DMBNode */
	private Enumeration createNodeObjects(String a_parentID, Node a_node, String a_language, Connection a_connection) {
		// parentNode is never set, so the result always comes from the vector.
		DMBNode parentNode = null;
		Vector v = null;
		// create Vector for result
		if (parentNode == null) {
			v = new Vector();
		}

		while (a_node != null) {
			// The check message is built only when contract checking is on and the node is not an
			// Element. A null message passes.
			Contract.check(!Contract.isOff() && !(a_node instanceof Element) ? "resulting childNode should be an org.w3c.dom.Element" : null);
			
			String      nodeLabel   = ((Element) a_node).getAttribute("description");
			String      nodeID      = ((Element) a_node).getAttribute("dem_key");
			String      nodeType    = a_node.getNodeName();
			// The node has children only when has_childs equals "1". Any other value, including a
			// missing attribute, means no children.
			String      hasChilds   = ((Element) a_node).getAttribute("has_childs");
			
			DMBNode     demNode     = null;
			
			// Only these element names become DMBNodes. Other names trip the contract check and
			// add a null entry to the result.
			if(nodeType.equals("user") || nodeType.equals("role") ||
					nodeType.equals("process") ||
			       nodeType.equals("support_app") || nodeType.equals("application") ||
			       nodeType.equals("app_by_support_app") || 
			       nodeType.equals("file_based") || nodeType.equals("manual")||
			       nodeType.equals("url") || nodeType.equals("demhelp")
			    )
			{
				String  action = "";
				String  argument = "";
				long 		lastModified = 0;
				boolean showProcessChanged = false;
								
				action = ((Element)a_node).getAttribute("activity_code");
				
				argument = ((Element)a_node).getAttribute("DEM_OPTIONS");
				
				String lastModifiedStr = 	((Element)a_node).getAttribute("change.date");
				
				if(!lastModifiedStr.equals("")) {
					// change.date must be a decimal long. Any other non-empty text throws
					// NumberFormatException.
					lastModified = new Long(lastModifiedStr).longValue();
				}
				
				if(nodeType.equals("url")) 
				{				
					// For url nodes the description attribute is used as the action.
					action = ((Element)a_node).getAttribute("description");
				}
				else if(nodeType.equals("file_based")) 
				{				
					action = ((Element)a_node).getAttribute("argument");
				}
				else if (nodeType.equals("demhelp")) {
				  action = nodeID;
				}
				else if(nodeType.equals("process")){
					//If an orchestration is nested inside another orchestration,
					//we launch the nested orchestration instead of the parent orchestration.
					action = getProcessAction(nodeID);
		
					// The rebuilt action is parsed again to choose the orchestration to launch.
					// The nested id wins over the node's own id.
					Node procNode = DOMConverter.convertStringToNode(action);
					String procId = ((Element)procNode).getAttribute("nested.proc.id");
					if(procId.equals("")){		//No nested orchestration.
						procId = ((Element)procNode).getAttribute("id");
					}
					argument = procId;
					
					if(getShowProcessChanged(lastModified, a_connection))
						showProcessChanged = true;
				}
				// Non-process nodes always get false for the changed flag.
				demNode = new DMBNode(nodeID, nodeLabel, nodeType, action, argument, hasChilds.equals("1"), showProcessChanged, lastModified, "", "", "", "", "");
				LOG.debug("Created new DMBNode: " + demNode);
		
				if (parentNode != null) {
					parentNode.addChild(demNode);
				}
			}
			else
			{
				Contract.check(!Contract.isOff() ? "invalid DMB node: " + nodeType : null);					
			}
			if (v != null) {
				// In the non-matching branch demNode is still null, so a null element is added.
				v.addElement(demNode);
			}
			a_node = a_node.getNextSibling();
		} // end-while

		//return the results
		return (parentNode != null) ? parentNode.getChildren() : v.elements();
}
	
	private boolean getShowProcessChanged(long changeDate, Connection a_connection) {
		//Calculate the datetime in the last 'N' days.
		//If changeDate is bigger than this number of days,
		//it means that this orchestration is changed
		//less than 'N' days ago.
		//Get the value of 'days.show.process.changed' from the BaanDEM properties for the 'N'
		String numOfDaysStr = com.calravio.webtop.server.util.WebtopProperties.getInstance().getProperty("BaanDEM", "days.show.process.changed");
		// The property must be numeric. A missing or non-numeric value throws an exception.
		long numOfDays = new Long(numOfDaysStr).longValue();
		
		if(numOfDays == 0) return false;
		
		long currentDate = getCurrentDate(a_connection);
		
		// A missing change date (0) or a backend time of 0 or less never counts as recently
		// changed.
		if(currentDate > 0 && changeDate > 0)
		{
			// The date values are compared in milliseconds. For N = 7 the window is
			// 7*24*60*60*1000 = 604800000 ms. The product is computed in long, so it does not
			// overflow for reasonable N.
			return ((currentDate - changeDate) <= (numOfDays * 24 * 60 * 60 * 1000));
		}
		else
			return false;
	}
	
	private long getCurrentDate(Connection a_connection) {
		long currentDate = 0;
		
		// Any failure of the call or the parse leaves 0, which triggers the fallback to the local
		// clock.
		BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop", "getcurrentdate", "string", null);

		try {
			dllCall.execute();
			currentDate = Long.parseLong(dllCall.getReturnStringValue());
		}
		catch (Exception exc) {
		}
		
		if(currentDate > 0) return currentDate;
		
		Date nowDate = new Date();
		// Local server time is used only when the backend gives no positive value.
		return nowDate.getTime();
	}
	
	private boolean isProcessModified(DMBNode a_node, Connection a_connection) {

		long cacheLastModified = a_node.getLastModifiedDate();
		
    String dataset = a_connection.getConnectionData().getString("dem.dataset");
    Parameter datasetParam = new Parameter("dataset", "in");
    datasetParam.setXMLValue(dataset);

    Parameter parentIDParam = new Parameter("parentID", "in");
    parentIDParam.setXMLValue(a_node.getID());

    Parameter outNodeParam = new Parameter("output.node.id", "out");
    outNodeParam.setType("node");

    Parameter errParam = new Parameter("error.mess", "inout");
    errParam.setValue("");
    errParam.setStringLength(132);

    BaanDLLCall dllCall = a_connection.createDLLCall("otgintwebtop",
        "getlastmodified", "i8", new Parameter[] { datasetParam, parentIDParam,
            outNodeParam, errParam });

    //now call it
    try {
      dllCall.execute();
    }
    catch (BaanDLLCallException exc) {
      LOG.error("isProcessModified caught exception", exc);
    	// A failed call is treated as modified, so the caller errs toward reloading.
    	return true;
    }

    // and parse the output of the c-call
    // check if error:
    if (dllCall.getReturnLongValue() < 0) {
      String errorMsg = errParam.getStringValue();
      throw WebTopException.createGeneralException(errorMsg,
          "Call to otgintwebtop.getlastmodified returned error.", null, false);
    }
    
    Node resultNode = outNodeParam.getXMLValue(); 
    Node menuNode = resultNode.getFirstChild();
    String changeDate = ((Element) menuNode).getAttribute("change.date");

    // Assumes a non-empty numeric change.date. A missing value throws NumberFormatException.
    long baanLastModified = new Long(changeDate);
    
    LOG.debug("isProcessModified,  Cache: " + cacheLastModified + " baan: " + baanLastModified);
    
    // A process is modified when the backend date is strictly newer than the cached date. Equal
    // dates count as unchanged.
    return cacheLastModified < baanLastModified;		
	}

	
	private boolean isProcessOrSubProcessModified(DMBNode a_node, Connection a_connection) {		
		boolean nodeModified = false;
		if (a_node != null) {
			nodeModified = isProcessModified(a_node, a_connection);

			boolean childProcessModified = false;
			DMBNode node;
			Enumeration e = a_node.getChildren();
			while (e.hasMoreElements()) {
				node = (DMBNode) e.nextElement();
				if (node.getType().equalsIgnoreCase("process")) {
					// Once a child is found modified, the short-circuit skips the backend calls
					// for the remaining children. Only direct children of type process are
					// checked.
					childProcessModified = childProcessModified || isProcessModified(node, a_connection);
				}
			}
			return nodeModified || childProcessModified;
		} 
		else {
			return false;
		}
	}

	/** replaces application-type nodes by their help child nodes */
	private Enumeration filterHelpNodes(Enumeration a_nodes, Connection a_connection, boolean a_main, boolean a_showExcluded) {
		Vector result = new Vector();
		
		while (a_nodes.hasMoreElements()) {
			DMBNode node = (DMBNode) a_nodes.nextElement();
			String type = node.getType();
			// If it is a filtered node then search children else include
			if (type.equals("app_by_support_app") || type.equals("support_app") || type.equals("application") || type.equals("file_based") || type.equals("manual")) {
				// Recurses through getHelpChildNodes, so nested application levels are flattened
				// until non-filtered nodes remain.
				Enumeration e = getHelpChildNodes(node.getID(), a_connection, a_main, a_showExcluded);
				while (e.hasMoreElements()) {
					result.addElement(e.nextElement());
				}
			}
			else {
				result.addElement(node);
			}
		}
		return result.elements();
	}

 
	private String getProcessAction(String a_procString)	{
		// returns action of form <process id="TRMASTER" process.id="TEST" proc_vers="1" nested.proc.id=""/>   
		Node procNode = DOMConverter.convertStringToNode(a_procString);
		
		// Each attribute is inserted between double quotes after StringUtil.normalize. The result
		// form is shown in the comment above.
		String action = "<process id=\"" + StringUtil.normalize(((Element)procNode).getAttribute("id"));
		action += "\" process.id=\"" + StringUtil.normalize(((Element)procNode).getAttribute("process.id"));
		action += "\" proc_vers=\"" + StringUtil.normalize(((Element)procNode).getAttribute("proc_vers"));
		action += "\" nested.proc.id=\"" + StringUtil.normalize(((Element)procNode).getAttribute("nested.proc.id")) + "\"/>";
		return action;
	}
}
