/*
 * Lets a client save, remove or load per-user screen customizations by calling functions in the
 * ERP library ottstpcuintdll over the caller's open connection. The POST handler reads the session
 * identifiers from request parameters, resolves the user and company number, then dispatches on
 * the method parameter. Save and remove send the client's XML with identifying attributes stamped
 * on its root, while load sends a fresh SESSION element and returns the XML the call produced.
 * Call failures are rethrown as WebTopException with a per-action message key.
 */
package com.calravio.erp.servlet;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.WebTopServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class CustomizeServlet extends WebTopServlet
{

    private static final Logger LOG = Logger.getLogger(CustomizeServlet.class);

    public void handleDoPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException
    {
        // getSession(false) does not create a session; the open connection is looked up from
        // whatever session already exists.
        HttpSession session = a_request.getSession(false);
        String method = a_request.getParameter("method");
        String sessionCode = a_request.getParameter("sessionCode");
        String sessionMode = a_request.getParameter("sessionMode");
        String sessionIndex = a_request.getParameter("sessionIndex");
        String sessionCustomization = a_request.getParameter("sessionCustomization");
        Connection connection = ConnectionManager.getOpenConnection(session);
        ConnectionData data = connection.getConnectionData();
        String company = data.getString("company.number");
        LOG.debug("Start DLL call 'tc.get.logname'");
        String user = BaanDLLCallUtil.getUser(connection);
        LOG.debug("End DLL call 'tc.get.logname' (Result: " + user + ")");
        // A null result from the logname lookup falls back to the user stored in the connection
        // data.
        if (user == null)
        {
            user = data.getUser();
        }
        // Only load writes a response body; save, remove and any other or missing method return
        // without sending a WebTopResponse.
        if ("save".equals(method))
        {
            saveCustomization(user, sessionCode, sessionMode, sessionIndex, sessionCustomization, connection);
        }
        else if ("remove".equals(method))
        {
            removeCustomization(user, sessionCode, sessionMode, sessionIndex, sessionCustomization, connection);
        }
        else if ("load".equals(method))
        {
            sessionCustomization = loadCustomization(user, sessionCode, sessionMode, sessionIndex, connection, company);
            WebTopResponse response = new WebTopResponse();
            response.setArg("sessionCustomization", sessionCustomization);
            response.send(a_response);
        }
    }

    /**
     * Parses the client's XML into the SESSION parameter, then sets LEVEL=USER plus USER, CODE,
     * MODE and INDEX on its root element, replacing any values the client gave for those
     * attributes, and writes the node back with setValue before the call is built. The callresult
     * out parameter is typed xmlstring so its reply can be logged as text after a successful call.
     */
    private void saveCustomization(String a_user, String a_sessionCode, String a_sessionMode, String a_sessionIndex, String a_sessionCustomization,
            Connection a_connection)
    {
        Parameter customization = new Parameter("SESSION", "in");
        customization.setXMLValue(a_sessionCustomization);
        Element customizationNode = (Element) customization.getXMLValue();
        customizationNode.setAttribute("LEVEL", "USER");
        customizationNode.setAttribute("USER", a_user);
        customizationNode.setAttribute("CODE", a_sessionCode);
        customizationNode.setAttribute("MODE", a_sessionMode);
        customizationNode.setAttribute("INDEX", a_sessionIndex);
        customization.setValue(customizationNode);

        Parameter callresult = new Parameter("callresult", "out");
        callresult.setType("xmlstring");

        BaanDLLCall call = a_connection.createDLLCall("ottstpcuintdll", "savecustomizations", "void", new Parameter[] { customization, callresult });
        LOG.debug("Calling saveCustomizations with node: " + customization.getXMLValueAsString());
        try
        {
            call.execute();
        }
        catch (BaanDLLCallException ex)
        {
            // The method declares no checked exceptions, so the WebTopException thrown here is
            // unchecked and propagates out of handleDoPost with the DLL failure as its cause.
            throw WebTopException.createGeneralException("erp.customize.save.failed", null, ex, true);
        }
        LOG.debug("Result of saveCustomizations: " + callresult.getXMLValueAsString());
    }

    /**
     * Builds the same stamped SESSION node from the client's body as saveCustomization, but calls
     * removecustomizations and reports failures under its own message key.
     */
    private void removeCustomization(String a_user, String a_sessionCode, String a_sessionMode, String a_sessionIndex, String a_sessionCustomization,
            Connection a_connection)
    {
        Parameter customization = new Parameter("SESSION", "in");
        customization.setXMLValue(a_sessionCustomization);
        Element customizationNode = (Element) customization.getXMLValue();
        customizationNode.setAttribute("LEVEL", "USER");
        customizationNode.setAttribute("USER", a_user);
        customizationNode.setAttribute("CODE", a_sessionCode);
        customizationNode.setAttribute("MODE", a_sessionMode);
        customizationNode.setAttribute("INDEX", a_sessionIndex);
        customization.setValue(customizationNode);

        Parameter callresult = new Parameter("callresult", "out");
        callresult.setType("xmlstring");

        BaanDLLCall call = a_connection.createDLLCall("ottstpcuintdll", "removecustomizations", "void", new Parameter[] { customization, callresult });
        LOG.debug("Calling removeCustomizations with node: " + customization.getXMLValueAsString());
        try
        {
            call.execute();
        }
        catch (BaanDLLCallException ex)
        {
            throw WebTopException.createGeneralException("erp.customize.remove.failed", null, ex, true);
        }
        LOG.debug("Result of removeCustomizations: " + callresult.getXMLValueAsString());
    }

    /**
     * Unlike save and remove, the request XML is a new empty SESSION element rather than client
     * input, and it carries COMPANY but no LEVEL attribute. The callresult text is returned as is,
     * for handleDoPost to put in the sessionCustomization response argument.
     */
    private String loadCustomization(String a_user, String a_sessionCode, String a_sessionMode, String a_sessionIndex, Connection a_connection,
            String a_company)
    {
        Parameter callresult = new Parameter("callresult", "out");
        callresult.setType("xmlstring");

        Parameter session = new Parameter("SESSION", "in");
        session.setXMLValue("<SESSION/>");
        Element sessionNode = (Element) session.getXMLValue();
        sessionNode.setAttribute("USER", a_user);
        sessionNode.setAttribute("CODE", a_sessionCode);
        sessionNode.setAttribute("MODE", a_sessionMode);
        sessionNode.setAttribute("INDEX", a_sessionIndex);
        sessionNode.setAttribute("COMPANY", a_company);
        session.setValue(sessionNode);

        BaanDLLCall call = a_connection.createDLLCall("ottstpcuintdll", "loadcustomizations", "void", new Parameter[] { session, callresult });
        LOG.debug("Calling loadCustomizations with node: " + session.getXMLValueAsString());
        try
        {
            call.execute();
        }
        catch (BaanDLLCallException ex)
        {
            throw WebTopException.createGeneralException("erp.customize.load.failed", null, ex, true);
        }
        // Read only after execute, once the out parameter holds the library's reply.
        String resultString = callresult.getXMLValueAsString();
        LOG.debug("Result of loadCustomizations: " + resultString);
        return resultString;
    }

}
