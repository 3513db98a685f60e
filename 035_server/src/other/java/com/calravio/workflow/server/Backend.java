package com.calravio.workflow.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Backend extends AbstractBackend {

    /**
     * Adds the services to webtop
     */
    public Backend () {
        addService("WorkflowDataServlet", "com.calravio.workflow.servlet.WorkflowDataServlet");
        addService("FileTransferServlet", "com.calravio.workflow.servlet.FileTransferServlet");
        addService("AdminServlet", "com.calravio.workflow.servlet.AdminServlet");
    }

    /**
     * Returns the identifier for the Workflow backend.
     */
    public String getIdentifier() {
        return "workflow";
    }

    /**
     * Returns true if the given backend is the ERP backend that the
     * workflow depends on.
     * Overriden from AbstractBackend.
     * @see com.calravio.webtop.server.AbstractBackend#isDependentFromBackend(String)
     */
    public boolean isDependentFromBackend(String otherBackendId) {
        // Throws a NullPointerException on a null id; otherwise the match ignores case, so "ERP"
        // also counts.
        if (otherBackendId.equalsIgnoreCase("erp")) {
            return true;
        }
        return false;
    }

    /**
     * Workflow needs ERP to work.
     */
    public boolean isDependent() {
        return true;
    }

    /**
     * @param request The request sent by the client (the browser).
     * @return true if the user doesn't wish to see Workflow
     */
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest request) {
        // Stores the backend credentials in the session first, so the erp.username and
        // erp.password attributes read below are present.
        this.addBackendCredentialsToHttpSession(request);
        HttpSession session = getHttpSession(request);
        String username = (String) session.getAttribute("erp.username");
        String password = (String) session.getAttribute("erp.password");
        // Assumes the backend registered as "erp" is the ERP Backend class; any other type fails
        // this cast with a ClassCastException.
        com.calravio.erp.server.Backend erp = (com.calravio.erp.server.Backend) WebtopProperties.getInstance().getBackend("erp");
        // The result is inverted: Workflow is hidden exactly when the ERP user does not want the
        // workflow browser.
        if (erp.userWantsWorkflowBrowser(username, password, request)) {
            return false;
        } else {
            return true;
        }
    }

    /**Return a list of the jars and one of its classes we will use to check if they are missing or not.
     *
     */
    public RequiredJar[] getRequiredJars() {
        // Each entry pairs a class name with its jar, so a jar counts as missing when its class
        // cannot be found.
        return new RequiredJar[] {
            new RequiredJar("com.calravio.workflow.wfcontroller.WFController", "WFBaanWFController.jar"),
            new RequiredJar("com.belnonex.iflow.model.workflow.WorkItem", "iFlow.jar")
        };
    }
}
