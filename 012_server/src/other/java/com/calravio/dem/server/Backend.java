/*
 * Registers the DEM servlet services, identifies this backend as "dem" and marks it as depending
 * on the "erp" backend. It decides whether to stay hidden by asking the ERP backend about the
 * current user. Its static helpers run functions of "otgintwebtop" over the session's open ERP
 * connection and return their results as strings. getRoles and getProperties share performDEMCall,
 * which throws on failure. evaluateStaticConditions and allowedToChangeCompany instead log the
 * failure and fall back to a fixed "true" or "false".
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class Backend extends AbstractBackend {

	private static Category LOG = Category.getInstance(Backend.class);
	
    public Backend(){
    	// Each service name is mapped to the fully qualified class name of the servlet that
    	// handles it.
    	addService("NavigationServlet","com.calravio.dem.servlet.NavigationServlet");
    	addService("DataServlet","com.calravio.dem.servlet.DEMDataServlet");
    	addService("FormServlet","com.calravio.erp.servlet.ERPFormServlet");
    	addService("ProcessViewerServlet","com.calravio.dem.servlet.ProcessViewerServlet");
    	addService("HtmlServlet","com.calravio.dem.servlet.help.HtmlServlet");
    	
    }
    
    public boolean hasSignedFrontEndJars() {
    	
    	return true;
    	
    }
 
    public String getIdentifier(){
        return "dem";
    }
    public boolean isDependent() {
    	
    	return true;
    
    }
    
    /**
     * The match ignores case, so "ERP" and "erp" both return true; the argument must not be null,
     * since equalsIgnoreCase is called on it.
     */
    public boolean isDependentFromBackend(String backendIdentifier) {
    	
    	if (backendIdentifier.equalsIgnoreCase("erp")) {
    		
    		return true;
    	  
    	}
    	
    	return false;
    	
    }
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest request) {
        
    	// The backend is hidden unless the ERP backend reports that the user
    	// wants the process browser.
    	
    	addBackendCredentialsToHttpSession(request);
    	// The credentials are read from the session only after the call above, so the order of
    	// these steps matters.
    	HttpSession httpSession = getHttpSession(request);
    	String username = (String) httpSession.getValue("erp.username");
    	String password = (String) httpSession.getValue("erp.password");
        
        // The backend registered under "erp" must be the ERP Backend class, or this cast throws
        // ClassCastException.
        com.calravio.erp.server.Backend erpBackend =  (com.calravio.erp.server.Backend) 
        						WebtopProperties.getInstance().getBackend("erp");
        
        // The result is inverted: a user who wants the process browser makes this backend visible.
        if (erpBackend.userWantsProcessBrowser(username, password, request)) {
        	
        	return false;
        }
        else {
        	
        	return true;
        
        }
    
    }
    
    /**
     * Returns the XML of the output node from the "getRoles" call, for the node named by the
     * request's "nodeID" parameter.
     */
    public static String getRoles(HttpServletRequest request) {
    	
		return performDEMCall(request, "getRoles");
    }
    
    public static String getProperties(HttpServletRequest request) {
    	
		return performDEMCall(request, "getProperties");
    }

    /**
     * Determine whether static conditions have to be evaluated.
     * Returns "true" when the call to the ERP side fails.
     */
    public static String evaluateStaticConditions(HttpServletRequest request) {
	    HttpSession session = request.getSession();
	    Connection erpConnection = ConnectionManager.getOpenConnection(session);

        // No parameters are passed; only the numeric return value is used.
        BaanDLLCall baanDLLCall = erpConnection.createDLLCall("otgintwebtop", "Is.eval.static.enabled", "i8", new Parameter[] {});
		try {
			baanDLLCall.execute();
		} catch (BaanDLLCallException e) {
		    LOG.error(
			    "Could not retrieve wheter or not to evaluate static conditions, " +
			    "static conditions will not be evaluated. " +
			    "Please check if you have the latest version of tgintwebtop",
			    e);
			return "true";
		}
		// Only a return value of exactly 1 gives "true"; 0, -1 or 2 all give "false".
		if (baanDLLCall.getReturnLongValue() == 1) {
		    return "true";
		}
		else {
		    return "false";
		}
    }

	public static void deleteCache(HttpServletRequest request) {
		
		NavigationDataSource nds = NavigationDataSource.getInstance();
	    
		// Clears the navigation cache kept for this session's open connection.
		nds.deleteCache(ConnectionManager.getOpenConnection(request.getSession()));
		
	}

    /**
     * Builds four parameters in a fixed order (dataset, nodeID, output node, error message), runs
     * the named function, and returns the output node as an XML string.
     */
    private static String performDEMCall(HttpServletRequest request, String methodName) throws WebTopException {
    	
	    HttpSession session = request.getSession();
	    Connection erpConnection = ConnectionManager.getOpenConnection(session);
        
		// When the connection data holds no "dem.dataset", an empty "<dataset/>" element is sent
		// instead.
		String dataset = erpConnection.getConnectionData().getString("dem.dataset");
	    if(dataset == null) {
	    	
	    	dataset = "<dataset/>";
	    	
	    }
	    
	    Parameter datasetParam = new Parameter("dataset", "inout");
		datasetParam.setXMLValue(dataset);

		// The value is taken as-is from the request and is null when the parameter is absent.
		String nodeID = request.getParameter("nodeID");
		Parameter nodeIDParam = new Parameter("nodeID", "in");
		nodeIDParam.setXMLValue(nodeID);

		Parameter xtrOut = new Parameter("output.node.id", "out");
        xtrOut.setType("node");
		
        Parameter xtrErrMess = new Parameter("error.mess", "inout");
        xtrErrMess.setValue("");
        // The error message buffer is fixed at 132 characters.
        final int STD_MESS_LENGTH = 132;
        xtrErrMess.setStringLength(STD_MESS_LENGTH);
        
        Parameter[] parameters = new Parameter[] {datasetParam,
        											nodeIDParam,
        											xtrOut,
        											xtrErrMess};
		
		BaanDLLCall baanDLLCall = erpConnection.createDLLCall("otgintwebtop", methodName, "i8", parameters);
		try
		{
			baanDLLCall.execute();
		} 
		catch (BaanDLLCallException e)
		{
			// Any execution failure becomes a fatal WebTopException that names the called method.
			throw WebTopException.createWebtopFatalException(null, "DEMDataServlet could not perform "+methodName, null, false);
		}
		
		// Only a negative return value counts as an error, and its text comes from the error
		// message parameter; zero or a positive value is accepted.
		if(baanDLLCall.getReturnLongValue() < 0)
		{
			throw WebTopException.createGeneralException(xtrErrMess.getStringValue(), "Call to otgintwebtop."+methodName+" returned error.", null, false);
		}			
 
		return xtrOut.getXMLValueAsString();
	}

    /**
	 * Return an array with Bde specific property defaults.
	 */
	public AbstractBackend.DefaultProperty[] getDefaultProperties() {
	    // Supplies one default, "days.show.process.changed" in the "BaanDEM" group, with the value
	    // "7".
	    return new DefaultProperty[] {
		    new DefaultProperty("BaanDEM", "days.show.process.changed", "7"),
	    };
	}
	
    public static String allowedToChangeCompany(HttpServletRequest request) {

	    HttpSession session = request.getSession();
	    Connection erpConnection = ConnectionManager.getOpenConnection(session);

	    // Uses the same session key, "erp.username", that mustBeHiddenInFrontEnd reads.
	    String user = (String) session.getValue("erp.username");
	    Parameter p1 = new Parameter("user", "in");
	    p1.setValue(user);
	    // The "cm.company" request parameter must be an integer string, or NumberFormatException
	    // is thrown before any call is made.
	    int cmComp = Integer.parseInt(request.getParameter("cm.company"));
	    Parameter p2 = new Parameter("cmcomp", "in");
	    p2.setValue(cmComp);
        Parameter[] parameters = new Parameter[] {p1, p2};

        BaanDLLCall baanDLLCall = erpConnection.createDLLCall("otgintwebtop", "user.allowed.to.change.company", "i8", parameters);

		try {
			baanDLLCall.execute();
		} catch (BaanDLLCallException e) {
		    LOG.error(
			    "Could not retrieve if it is allowed to change company" +
			    " for user [" + user +
			    "] and central modeling company [" + cmComp + "]." +
			    " Please check if you have the latest version of tgintwebtop",
			    e);
			// On failure this falls back to "false", the opposite of evaluateStaticConditions.
			return "false";
		}
		if (baanDLLCall.getReturnLongValue() == 1) {
		    return "true";
		}
		else {
		    return "false";
		}
    }
}
