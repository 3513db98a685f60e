package com.calravio.dem.servlet;

import com.calravio.dem.server.Backend;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.DataServlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 
 * Represents a Data Servlet which handles getCentralModelingCompany call.
 * 
 */
public class DEMDataServlet extends DataServlet {

    /**
     * Handles method getCentralModelingCompany.
     * 
     * Aborts the webTop response with an error, if the method attribute of the
     * request contains any unsupported value.
     * 
     * @param a_request
     *            The HTTP request as received from the client
     * @param a_webtopResponse
     *            The response on <code>a_request</code>.
     * @throws WebTopException
     */
    protected void handleBackendSpecificMethod(HttpServletRequest a_request, WebTopResponse a_webtopResponse)
        throws WebTopException
    {

        // The method name is compared case-insensitively, so "GETROLES" and "getRoles" select the
        // same branch.
        String method = a_request.getParameter("method");

        if (method.equalsIgnoreCase("getCentralModelingCompany"))
        {
            // companyIndex must parse as an int; a missing or non-numeric value makes parseInt
            // throw NumberFormatException before any connection is touched.
            int companyIndex = Integer.parseInt(a_request.getParameter("companyIndex"));
            String cmcompany = getCentralModelingCompany(a_request, companyIndex);
            // Each branch returns its result under its own argument name (cmcompany, roles,
            // properties, evaluate, allowed), and the client reads the name that matches the
            // method it called.
            a_webtopResponse.setArg("cmcompany", cmcompany);
        }
        else if (method.equalsIgnoreCase("getRoles"))
        {
            String roles = Backend.getRoles(a_request);
            a_webtopResponse.setArg("roles", roles);
        }
        else if (method.equalsIgnoreCase("getProperties"))
        {
            String properties = Backend.getProperties(a_request);
            a_webtopResponse.setArg("properties", properties);
        }
        else if (method.equalsIgnoreCase("evaluateStaticConditions"))
        {
            String evaluate = Backend.evaluateStaticConditions(a_request);
            a_webtopResponse.setArg("evaluate", evaluate);
        }
        else if (method.equalsIgnoreCase("allowedToChangeCompany"))
        {
            String allowed = Backend.allowedToChangeCompany(a_request);
            a_webtopResponse.setArg("allowed", allowed);
        }
        else
        {
            // Any other method name ends the request with a general WebTopException that quotes
            // the method.
            throw WebTopException.createGeneralException(null, "HTTP request posted for unknown method \"" + method
                + "\"", null, false);
        }

    }

    /**
     * Retrieves central modeling company.
     * 
     * @param a_request
     *            the servlet request
     * @param a_companyNumber
     *            company whose central modeling company id we want to get
     * @return String containing central modeling company id
     * @throws WebTopException
     */
    public String getCentralModelingCompany(HttpServletRequest a_request, int a_companyNumber) throws WebTopException
    {
        // getSession() creates a session if none exists; the open connection is looked up through
        // that session.
        HttpSession session = a_request.getSession();
        Connection conn = ConnectionManager.getOpenConnection(session);
        ConnectionData connectionData = conn.getConnectionData();
        // The key is built from the index: companyIndex 3 reads "central.modeling.company.3". The
        // result is whatever the connection data holds under that key.
        return connectionData.getString("central.modeling.company." + a_companyNumber);
    }

    /**
     * Here to fulfill abstract class requirements
     */
    protected String getFormFieldData(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse)
        throws ServletException
    {
        return "";
    }

    /**
     * Here to fulfill abstract class requirements
     */
    protected String callBusinessLogic(String a_callInfo, HttpSession a_session, WebTopResponse a_webtopResponse)
        throws ServletException
    {
        return "";
    }
    
}
