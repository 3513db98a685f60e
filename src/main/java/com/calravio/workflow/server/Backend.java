/*
 * Registers the workflow backend with the webtop server. The constructor adds its three servlet
 * services by class name. The overrides report the backend's identifier, its dependency on the erp
 * backend, the jars it needs, and whether its front-end entry is hidden for a request. The hide
 * check can call into the erp backend to ask whether the user wants the workflow browser.
 */
package com.calravio.workflow.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Backend extends AbstractBackend
{
    public Backend()
    {
        addService("WorkflowDataServlet", "com.calravio.workflow.servlet.WorkflowDataServlet");
        addService("FileTransferServlet", "com.calravio.workflow.servlet.FileTransferServlet");
        addService("AdminServlet", "com.calravio.workflow.servlet.AdminServlet");
    }

    @Override
    public String getIdentifier()
    {
        return "workflow";
    }

    @Override
    public boolean isDependentFromBackend(String a_backend)
    {
    	// Matches the backend id case-insensitively, so "ERP" also counts.
    	if (a_backend.equalsIgnoreCase("erp"))
    	{
    		return true;
    	}
        return false;
    }

    @Override
    public boolean isDependent()
    {
        return true;
    }

    @Override
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest a_request)
    {
        // The erp credentials are read from the session after addBackendCredentialsToHttpSession
        // runs; they are only used by the erp check below.
        addBackendCredentialsToHttpSession(a_request);
        HttpSession session = getHttpSession(a_request);
        String username = (String) WebTopServlet.getAttribute(session,"erp.username");
        String password = (String) WebTopServlet.getAttribute(session,"erp.password");

        /**
         * For Workflow versions greater than 10.0 the erp backend is not consulted
         * and the WorkflowBrowser is hidden.
         */
        if(WebtopProperties.getInstance().getWorkflowVersionAsFloat() > 10)
        	return true;
        
        // Casts the registered "erp" backend to its concrete type; the entry is shown only when
        // that backend says the user wants the workflow browser.
        if (((com.calravio.erp.server.Backend)(WebtopProperties.getInstance().getBackend("erp"))).userWantsWorkflowBrowser(username, password, a_request))
        {
            return false;
        }

        return true;
    }

    @Override
    public RequiredJar[] getRequiredJars()
    {
        // Each entry pairs a class name with the jar file expected to supply it.
        return new RequiredJar[] {
            new RequiredJar("com.calravio.workflow.wfcontroller.WFController", "WFBaanWFController.jar"),
            new RequiredJar("com.belnonex.iflow.model.workflow.WorkItem", "iFlow.jar")
            };
    }
}
