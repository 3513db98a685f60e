package com.calravio.workflow.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The <code>Backend</code> class gives access to Workflow specific services, and specifies other related  
 *  properties such when a user has intialized a session.
 *
 */
public class Backend extends AbstractBackend
{
    /**
     * Class constructor
     */
    public Backend() {
        // Services are registered by class-name string, so a renamed or moved servlet class is not
        // caught at compile time.
        this.addService("WorkflowDataServlet", "com.calravio.workflow.servlet.WorkflowDataServlet");
        this.addService("FileTransferServlet", "com.calravio.workflow.servlet.FileTransferServlet");
        this.addService("AdminServlet", "com.calravio.workflow.servlet.AdminServlet");
    }

    /**
     * This method returns the Backend identifier.
     * @return the identifier string.
     */
    public String getIdentifier() {
        return "workflow";
    }

    /**
     * Check if the workflow module is 'dependent' from the given module.
     * @param identifier  backend identifier to check against.
     * @return true if the workflow module is dependent from the given module (the ERP backend). false otherwise.
     */
    public boolean isDependentFromBackend(String identifier) {
        // Throws NullPointerException on a null identifier; matching is case-insensitive, so "ERP"
        // and "erp" both count.
        if (identifier.equalsIgnoreCase("erp")) {
            return true;
        }
        return false;
    }

    /**
     * Check if the workflow module is 'dependent' from another module.
     * @return true if the backend module is dependent from another module. false otherwise.
     */
    public boolean isDependent() {
        return true;
    }

    /**
     * This method checks whether or not the workflow module must be 'hidden' in the front end.
     *
     * The module is hidden if the workflow version is greater than 10.0 or the ERP backend reports that the user
     * does not want the workflow browser.
     * @param request  The coming Http request
     * @return boolean true if the module must be hidden into the GUI, false otherwise.
     */
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest request) {
        // copy the backend credentials into the session so the ERP login can be read below
        this.addBackendCredentialsToHttpSession( request );
        // Credentials are read only after being copied into the session above; reversing these
        // steps would read missing attributes.
        HttpSession session=this.getHttpSession(request);
        String login = (String) WebTopServlet.getAttribute(session, "erp.username");
        String password=(String) WebTopServlet.getAttribute(session, "erp.password");
        // A version above 10.0 hides the module without consulting the ERP backend, so login and
        // password go unused on that path.
        if (WebtopProperties.getInstance().getWorkflowVersionAsFloat() > 10.0f) {
            return true;
        }else {
        	// Assumes the "erp" backend is registered and is this ERP Backend type; a different
        	// type throws ClassCastException, and a null result fails on the next call.
        	com.calravio.erp.server.Backend erp = (com.calravio.erp.server.Backend)WebtopProperties.getInstance().getBackend("erp");
            if (erp.userWantsWorkflowBrowser(login, password, request)) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * This method returns the RequiredJar array needed to activate the Workflow backend.
     * Each row of this array represents a jar that is needed to activate the Workflow backend module.
     * Here is the list of jars needed: WFBaanWFController.jar, iFlow.jar
     *
     * @return array of RequiredJar objects.
     */
    public RequiredJar[] getRequiredJars() {
        // The array length must match the number of entries filled in below, or a null element is
        // returned.
        RequiredJar array[] = new RequiredJar[2];
        // Each entry pairs a class name expected in the jar with that jar's file name.
        array[0] = new RequiredJar("com.calravio.workflow.wfcontroller.WFController", "WFBaanWFController.jar");
        array[1] = new RequiredJar("com.belnonex.iflow.model.workflow.WorkItem", "iFlow.jar");
        return array;
    }

}
