/*
 * Registers the dem backend's servlets, declares that it depends on the erp backend, and offers
 * static helpers that call routines of the otgintwebtop library over the session's open ERP
 * connection. Each static helper takes its connection from ConnectionManager for the request's
 * session, so a connection must already be open there. evaluateStaticConditions and
 * allowedToChangeCompany log a failed call and return "true", while performDEMCall, behind
 * getRoles and getProperties, throws WebTopException instead.
 */
package com.calravio.dem.server;

import com.calravio.dem.server.navigation.NavigationDataSource;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Backend extends AbstractBackend {	
	private static Logger LOG = Logger.getLogger(Backend.class);


	public String getIdentifier()
	{
		return "dem";
	}


	/**
	 * Maps each service name to the class name of the servlet that serves it.
	 */
	public Backend()
	{
		addService("NavigationServlet","com.calravio.dem.servlet.NavigationServlet");
		addService("DataServlet","com.calravio.dem.servlet.DEMDataServlet");
		addService("FormServlet","com.calravio.erp.servlet.ERPFormServlet");
		addService("ProcessViewerServlet","com.calravio.dem.servlet.ProcessViewerServlet");
		addService("HtmlServlet","com.calravio.dem.servlet.help.HtmlServlet");
	}

	public boolean isDependent()
	{
		return true;
	}
	
	/**
	 * Only "erp" matches, in any letter case; backendNeeded must not be null, because
	 * equalsIgnoreCase is called on it.
	 */
	public boolean isDependentFromBackend(String backendNeeded)
	{
		//dem is dependent of erp
		if(backendNeeded.equalsIgnoreCase("erp"))
		{
			return true;		
		}
		return false;
	}

	public boolean hasSignedFrontEndJars()
	{
		return true;
	}
	
	public boolean mustBeHiddenInFrontEnd(HttpServletRequest request)
	{
		//hidden unless the erp backend reports that the user wants the process browser
		addBackendCredentialsToHttpSession(request);
		HttpSession session = getHttpSession (request);
		String erpUsername = (String) WebTopServlet.getAttribute(session, "erp.username");
		String erpPassword = (String) WebTopServlet.getAttribute(session, "erp.password");
		
		// The cast needs the backend registered as "erp" to be com.calravio.erp.server.Backend;
		// the dem backend is hidden exactly when that backend says the user does not want the
		// process browser.
		if(!((com.calravio.erp.server.Backend)WebtopProperties.getInstance().getBackend("erp")).userWantsProcessBrowser(erpUsername, erpPassword, request))
		{
			return true;
		}
		
		return false;
		
	}

	public static String getRoles(HttpServletRequest httpRequest)
	{
		return performDEMCall(httpRequest, "getRoles");
	}
	
	public static String getProperties(HttpServletRequest httpRequest)
	{
		return performDEMCall(httpRequest, "getProperties");	
	}

	public static String evaluateStaticConditions(HttpServletRequest httpRequest)
	{
		Connection connection = ConnectionManager.getOpenConnection(httpRequest.getSession());
		// Takes no parameters; its long return value alone decides the answer.
		BaanDLLCall call = connection.createDLLCall("otgintwebtop", "Is.eval.static.enabled", "i8", new Parameter[]{});
		try
		{
			call.execute();
		}
		catch(BaanDLLCallException bdlle)
		{
				LOG.error("Could not retrieve wheter or not to evaluate static conditions, static conditions will not be evaluated. " +
						"Please check if you have the latest version of tgintwebtop",bdlle);
				// A failed call yields "true", the same answer as a return value of 1.
				return "true";
		}
		
		return ((call.getReturnLongValue() == 1) ? "true" : "false");
	}

    public static void deleteCache(HttpServletRequest request)
    {
    	// Clears the navigation cache held for this session's connection.
    	NavigationDataSource.getInstance().deleteCache(ConnectionManager.getOpenConnection(request.getSession()));
    }

	/**
	 * Sends four parameters: the stored dataset, the request's nodeID, an output node and a
	 * message buffer. A failed execution raises a fatal exception without the cause, and a
	 * negative return raises a general exception carrying the routine's message. Otherwise the
	 * output node's XML is returned.
	 */
	private static String performDEMCall(HttpServletRequest httpRequest,String method) throws WebTopException
	{
		Connection connection = ConnectionManager.getOpenConnection(httpRequest.getSession());
		
		// The dataset is kept in the connection data under dem.dataset; when it is absent, an
		// empty "<dataset/>" is sent in its place.
		String demDataset = (String)(connection.getConnectionData().getString("dem.dataset"));
		//no data set available -> empty data set
		if (demDataset == null)
			demDataset = "<dataset/>";
		
		Parameter dataset = new Parameter("dataset","inout");
		dataset.setXMLValue(demDataset);

		String nodeID = httpRequest.getParameter("nodeID");
		
		Parameter nodeIDParam = new Parameter("nodeID", "in");
		nodeIDParam.setXMLValue(nodeID);

		//get result from call
		Parameter resultDataset = new Parameter("output.node.id","out");
		resultDataset.setType("node");

		Parameter err_mess = new Parameter("error.mess", "inout");
		err_mess.setValue("");
		// The buffer holds 132 characters; it is read back as the error text when the return value
		// is negative.
		err_mess.setStringLength(132);
		
		
		BaanDLLCall call = connection.createDLLCall("otgintwebtop", method, "i8", new Parameter[]{dataset,
				                                                                             nodeIDParam,
				                                                                             resultDataset,		
				                                                                             err_mess});
		try
		{
			call.execute();
		}
		catch(BaanDLLCallException bdlle)
		{
			throw WebTopException.createWebtopFatalException(null,
					"DEMDataServlet could not perform " + method,
					null,
					false);
		}
		//UNDONE: use localized message from Application and pass the exception.
		if(call.getReturnLongValue() < 0)
		{
			throw WebTopException.createGeneralException(err_mess.getStringValue(),
					"Call to otgintwebtop." + method + " returned error.", 
					null, false);
		}
		
		return resultDataset.getXMLValueAsString();
	}


	public DefaultProperty[] getDefaultProperties()
	{
		// Group BaanDEM, key days.show.process.changed, default value "7".
		return new DefaultProperty[]{new DefaultProperty("BaanDEM","days.show.process.changed","7")};
	}
	
	public static String allowedToChangeCompany(HttpServletRequest httpRequest)
	{
		HttpSession httpSession = httpRequest.getSession();
		Connection connection = ConnectionManager.getOpenConnection(httpSession);
		String loginName = (String) WebTopServlet.getAttribute(httpSession, "erp.username");

		Parameter userName = new Parameter("user","in");
		userName.setValue(loginName);
		
		// Integer.parseInt throws NumberFormatException when cm.company is missing or not numeric,
		// before any call is made.
		int centralModellingCompany = Integer.parseInt(httpRequest.getParameter("cm.company"));
		Parameter cmComp = new Parameter("cmcomp","in");
		cmComp.setValue(centralModellingCompany);
	
		
		BaanDLLCall call = connection.createDLLCall("otgintwebtop", "user.allowed.to.change.company", "i8", new Parameter[]{userName,
				                                                                                                    cmComp});
		
		try
		{
			call.execute();
		}
		catch(BaanDLLCallException bdlle)
		{
				String errorMessage = "Could not retrieve if it is allowed to change company for user [" 
					                 + loginName + "] and central modeling company [" + centralModellingCompany 
					                 + "]. Please check if you have the latest version of tgintwebtop";
				LOG.error(errorMessage,bdlle);
				return "true";
		}

		// Only a return of 1 gives "true"; 0 or -1, for example, give "false".
		return ((call.getReturnLongValue() == 1) ? "true" : "false");
	}

}
