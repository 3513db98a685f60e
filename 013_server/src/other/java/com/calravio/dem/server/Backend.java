/*
 * Provides the "dem" web backend: it registers its servlets, declares that it depends on the "erp"
 * backend, and offers static helpers that run routines of "otgintwebtop" over the open connection
 * bound to the request's session. Each helper follows the same order. It gets the connection from
 * ConnectionManager, builds Parameter objects, creates and executes a DLL call, then reads the
 * long return value. The two flag helpers log a failed call and answer "true". performDEMCall
 * instead turns failures into WebTopException. Whether the backend shows in the front end is
 * decided by the erp backend.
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

    /**
     * The logger's Class is resolved once and cached in backendClass, which classForName fills on
     * first use.
     */
    private static Category LOG = Category.getInstance(Backend.backendClass == null
            ? (Backend.backendClass = classForName("com.calravio.dem.server.Backend")) : Backend.backendClass);
	static Class backendClass;


    /**
     * Each registration maps a service name to the fully qualified servlet class that serves it.
     */
    public Backend() {
        addService("NavigationServlet", "com.calravio.dem.servlet.NavigationServlet");
        addService("DataServlet", "com.calravio.dem.servlet.DEMDataServlet");
        addService("FormServlet", "com.calravio.erp.servlet.ERPFormServlet");
        addService("ProcessViewerServlet", "com.calravio.dem.servlet.ProcessViewerServlet");
        addService("HtmlServlet", "com.calravio.dem.servlet.help.HtmlServlet");
    }

    public String getIdentifier() {
        return "dem";
    }

    public boolean isDependent() {
        return true;
    }

	/**
	 * Only "erp" matches, ignoring case, so every other name gives false; a null argument throws
	 * NullPointerException.
	 */
	public boolean isDependentFromBackend(String backend)
	{
		if(backend.equalsIgnoreCase("erp"))
		{
			return true;
      }
		else
			return false;

   }

	public boolean hasSignedFrontEndJars() {
		return true;
    }

	/**
	 * Credentials are copied into the session first so the erp.username and erp.password
	 * attributes read next are present. The cast assumes the backend registered as "erp" is the
	 * erp Backend class.
	 */
	public boolean mustBeHiddenInFrontEnd(HttpServletRequest request) {
		this.addBackendCredentialsToHttpSession(request);
		HttpSession session = getHttpSession(request);
		String username = (String)session.getAttribute("erp.username");
		String password = (String)session.getAttribute("erp.password");


		com.calravio.erp.server.Backend erpBack = (com.calravio.erp.server.Backend) WebtopProperties.getInstance().getBackend("erp");

		if (erpBack.userWantsProcessBrowser(username, password, request))
			return false;

		return true;
	}

	public static String getRoles(HttpServletRequest request) {
		return performDEMCall(request, "getRoles");
	}

	public static String getProperties(HttpServletRequest request) {
		return performDEMCall(request, "getProperties");
	}

	/**
	 * A return value of exactly 1 gives "true" and any other value gives "false". A failed call is
	 * logged and answered with "true".
	 */
	public static String evaluateStaticConditions(HttpServletRequest request) {
		Connection connection = ConnectionManager.getOpenConnection(request.getSession());

		BaanDLLCall dllcall = connection.createDLLCall("otgintwebtop", "Is.eval.static.enabled", "i8", new Parameter[0]);

		try{
			dllcall.execute();
		}
		catch(BaanDLLCallException e) {
                      String message = "Could not retrieve wheter or not to evaluate static conditions, static conditions will not be evaluated. Please check if you have the latest version of tgintwebtop";
                      LOG.error(message, e);
			return "true";
                 }

		if (dllcall.getReturnLongValue() == 1L) {

			return "true";
              }
		else {
			return "false";
                  }
	}

	/**
	 * The cache is removed for the session's open connection, by the NavigationDataSource
	 * singleton.
	 */
	public static void deleteCache(HttpServletRequest request) {
		Connection connection = ConnectionManager.getOpenConnection(request.getSession());
		NavigationDataSource.getInstance().deleteCache(connection);
         }

	/**
	 * Used by getRoles and getProperties, which differ only in the routine name. A failed
	 * execution raises a fatal WebTopException. A negative return raises a general one carrying
	 * the routine's error text. Otherwise the XML of the output node is returned.
	 */
	private static String performDEMCall(HttpServletRequest request, String routine) throws WebTopException {

		Connection connection = ConnectionManager.getOpenConnection(request.getSession());
		String dataset = (String) connection.getConnectionData().getString("dem.dataset");

		// With no dataset stored on the connection, an empty dataset element is sent instead.
		if (dataset == null) {
			dataset = "<dataset/>";
          }

		Parameter dem_dataset = new Parameter("dataset", "inout");
		dem_dataset.setXMLValue(dataset);

		// A missing nodeID request parameter is passed on as null.
		String nodeID = request.getParameter("nodeID");
		Parameter cmnode_ = new Parameter("nodeID", "in");
		cmnode_.setXMLValue(nodeID);

		Parameter output_node_id = new Parameter("output.node.id","out");			
		output_node_id.setType("node");//node datatype for the output node

		Parameter error_mess = new Parameter("error.mess", "inout");
		error_mess.setValue("");
		// The error parameter is an in-out string, so it starts empty with a 132-character buffer
		// for the routine to fill.
		error_mess.setStringLength(132);

		Parameter parameters[] = { dem_dataset, cmnode_, output_node_id, error_mess };

		BaanDLLCall dllcall = connection.createDLLCall("otgintwebtop", routine, "i8", parameters);

		try {
			dllcall.execute();
              }
		catch (BaanDLLCallException e) {
			throw WebTopException.createWebtopFatalException(null, "DEMDataServlet could not perform " + routine, null, false);
                      }

		// Only negative values count as errors; zero and positive results go on to read the output
		// node.
		if (dllcall.getReturnLongValue() < 0L) {
			throw WebTopException.createGeneralException(error_mess.getStringValue(), "Call to otgintwebtop." + routine + " returned error.", null, false);
                 }

		return output_node_id.getXMLValueAsString();
         }

	public DefaultProperty[] getDefaultProperties() {
		// A single default, days.show.process.changed, with the value "7".
		return new DefaultProperty[] { new DefaultProperty("BaanDEM","days.show.process.changed", "7") };
	}


    /**
     * For user and company 100 (from cm.company), a return of 1 gives "true" and any other gives
     * "false". A failed call is logged and gives "true".
     */
    public static String allowedToChangeCompany(HttpServletRequest request) {

		HttpSession session = request.getSession();
        	Connection connection = ConnectionManager.getOpenConnection(session);
    	    	String user = (String) session.getAttribute("erp.username");

	   	Parameter user_ = new Parameter("user", "in");
	   	user_.setValue(user);

        	// Integer.parseInt throws NumberFormatException when cm.company is missing or not a
        	// number, before any call is made.
        	int company = Integer.parseInt(request.getParameter("cm.company"));
        	Parameter cmcomp_ = new Parameter("cmcomp", "in");
        	cmcomp_.setValue(company);

        	Parameter parameters[] = { user_, cmcomp_ };

		BaanDLLCall dllcall = connection.createDLLCall("otgintwebtop", "user.allowed.to.change.company", "i8", parameters);

		try{
			dllcall.execute();
		}
		catch(BaanDLLCallException e){
                   String message = "Could not retrieve if it is allowed to change company for user [" + user + "] and central modeling company [" + company + "]. Please check if you have the latest version of tgintwebtop";
                   LOG.error(message,e);
                   return "true";
			}

		if (dllcall.getReturnLongValue() == 1L)
			return "true";
		else
			return "false";
	}
    
    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message, so
     * callers need no checked-exception handling.
     */
    static Class classForName(String s)
    {
    	try
    	{
    		return Class.forName(s);
    	}
    	catch(ClassNotFoundException ex)
    	{
    		throw new NoClassDefFoundError(ex.getMessage());
    	}
    }


}
