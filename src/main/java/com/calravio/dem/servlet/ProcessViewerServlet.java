/*
 * Handles a single request type, getDiagram, which fetches a process diagram as XML from the
 * backend and returns it as the webtop response argument "returnValue". getDiagramFromBackend
 * calls otgintwebtop.getprocessdiagram on the session's open connection, passing the dataset
 * stored under "dem.dataset" and the process key from the demkey parameter. getDiagram then
 * serialises the returned node and wraps it in a CDATA section.
 */
package com.calravio.dem.servlet;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.servlet.AbstractFormServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class ProcessViewerServlet extends AbstractFormServlet {
    private static final Logger LOG = Logger.getLogger(ProcessViewerServlet.class);

    public void handleDoGetAndPost(HttpServletRequest a_request, HttpServletResponse a_response) throws IOException {
        WebTopResponse webtopResponse = new WebTopResponse();

        String method = a_request.getParameter("method");

        LOG.info("doPost() starts handling request for method: " + method);

        // A missing method parameter fails the request with a RuntimeException before any response
        // is sent.
        if (method == null) {
            LOG.error("doPost() didn't receive a \"method\" parameter");
            throw new RuntimeException("Request doesn't contain \"method\" parameter");
        }

        // Currently, getDiagram is the only supported method
        if (method.equalsIgnoreCase("getDiagram")) {
            getDiagram(a_request, a_response, webtopResponse);
            // The response is sent only after getDiagram has stored its argument; an exception
            // from getDiagram skips the send.
            webtopResponse.send(a_response);
            LOG.info("doPost() finished handling request for method " + method);
        } else {
            // Any other method name, compared without letter case, is rejected with a
            // RuntimeException.
            LOG.error("doPost() doesn't support \"" + StringUtils.logSanitize(method) + "\" method");
            throw new RuntimeException("Request posted for unknown method \"" + method + "\"");
        }
    }

    /**
     * @param a_request
     *            the servlet request
     * @param a_response
     *            the servlet response
     * @throws WebTopException
     */
    private void getDiagram(HttpServletRequest a_request, HttpServletResponse a_response,
            WebTopResponse a_webtopResponse) throws WebTopException {
        String procString = a_request.getParameter("demkey");

        a_request.getSession();

        Node docNode = getDiagramFromBackend(a_request, procString, a_webtopResponse);

        String content = DOMConverter.convertNodeToString(docNode);
        // The CDATA markers make an XML reader take the serialised diagram as character data
        // rather than as nested elements.
        content = "<![CDATA[" + content + "]]>";

        LOG.debug("*** PVSrvlt-getDiagram content=" + content);

        a_webtopResponse.setArg("returnValue", content);
    }

    private Node getDiagramFromBackend(HttpServletRequest a_request, String a_process, WebTopResponse a_response)
            throws WebTopException {
        HttpSession httpSession = a_request.getSession();
        Connection connection = ConnectionManager.getOpenConnection(httpSession);

        ConnectionData cd = connection.getConnectionData();
        // The dataset comes from the connection data, where NavigationServlet.getRootNodes stores
        // the request's dataset parameter.
        String dataset = cd.getString("dem.dataset");
        Parameter datasetParam = new Parameter("dataset", "in");
        Parameter processParam = new Parameter("process", "in");
        Parameter outNodeParam = new Parameter("output.node.id", "out");
        Parameter errorParam = new Parameter("error.mess", "inout");

        datasetParam.setXMLValue(dataset);
        processParam.setXMLValue(a_process);
        outNodeParam.setType("node");
        errorParam.setValue("");
        // error.mess is an in/out string that starts empty with a string length of 132, so the
        // backend can write its error text back into it.
        errorParam.setStringLength(132);

        BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop", "getprocessdiagram", "i8", new Parameter[] {
                datasetParam, processParam, outNodeParam, errorParam });

        try {
            // The webtop response is passed to the call; a failing call is rethrown as a
            // WebTopException with the original exception as cause.
            dllCall.executeCallAndStoreErrors(a_response);
        } catch (BaanDLLCallException exa) {
            throw WebTopException.createGeneralException("dem.error.pv",
                    "Call to otgintwebtop.getprocessdiagram failed. Could not get BPD from backend", exa, true);
        }

        // A negative return value marks a backend failure: the text left in error.mess is logged
        // and becomes the first argument of the thrown exception.
        if (dllCall.getReturnLongValue() < 0) {
            String errorMsg = errorParam.getStringValue();
            LOG.error(errorMsg);
            throw WebTopException.createGeneralException(errorMsg,
                    "Call to otgintwebtop.getprocessdiagram returned error", null, false);
        }

        Node outputNode = outNodeParam.getXMLValue();
        // Only the first child of the output node is returned, so getDiagram serialises that child
        // and not the wrapping node.
        return outputNode.getFirstChild();
    }

    /**
     * No need to implement this method as it not used in this class.
     * 
     * @see AbstractFormServlet#getDefaultLanguageCode()
     */
    protected String getDefaultLanguageCode() {
        return null;
    }
}
