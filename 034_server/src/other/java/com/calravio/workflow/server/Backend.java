package com.calravio.workflow.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Backend     extends AbstractBackend
{


    public Backend()
    {
        // we need to add the services contributed by the Workflow Backend
        addService("WorkflowDataServlet", "com.calravio.workflow.servlet.WorkflowDataServlet");
        addService("FileTransferServlet", "com.calravio.workflow.servlet.FileTransferServlet");
        addService("AdminServlet", "com.calravio.workflow.servlet.AdminServlet");
    }

    /**
     * Returns the identifier, which <b> must </b> be equals to the backend name.
     *
     */
    public String getIdentifier()
    {
        // Other backends compare against this value, as isDependentFromBackend does with "erp".
        return "workflow";
    }
    
    /**
     * return True if the resource must be adapted in the frontEnd application 
     * @param identifier the identifier of the other backend
     */
    
    public boolean isDependentFromBackend(String identifier)
    {
      // Throws on a null identifier; the comparison ignores case, so "ERP" also matches.
      if(identifier.equalsIgnoreCase("erp"))
        return true;
      else
        return false;
            
    }
    
    public boolean isDependent()
    {
      return true;
    }
    
    
    /**
     * return True if the resource must be hidden in the frontEnd  
     * 
     */
    public boolean mustBeHiddenInFrontEnd(HttpServletRequest request)
    {
        // AutoLogin in the Backend and not the frontEnd if it is the first request
        addBackendCredentialsToHttpSession(request);
        
        // retrieve the username and password for the Backend
        HttpSession session = getHttpSession(request);
        // These are read after the credentials are added to the session above, so the first
        // request already sees them.
        String username = (String) WebTopServlet.getAttribute(session, "erp.username");
        String password = (String) WebTopServlet.getAttribute(session, "erp.password");
        
        float wfVersionPreference = WebtopProperties.getInstance().getWorkflowVersionAsFloat();
        
        // Versions above 10 always hide the resource; the erp backend is consulted only at 10 or
        // below, e.g. 11.0 returns true with no user check.
        if(wfVersionPreference > 10)
            return true;
        else
        {
            // Assumes an "erp" backend is registered and is this class; otherwise the cast or the
            // call below fails.
            com.calravio.erp.server.Backend ERP = (com.calravio.erp.server.Backend) WebtopProperties.getInstance().getBackend("erp");
            if(ERP.userWantsWorkflowBrowser(username, password, request))
                return false;
            else
                return true;
        }
    }
    
    /**
     * Declares the List of required Jars
     */
    public RequiredJar[] getRequiredJars()
    {
        // Each entry pairs a class name with the jar that provides it.
        return new RequiredJar[]
                               {
        		new RequiredJar ("com.calravio.workflow.wfcontroller.WFController", "WFBaanWFController.jar"),
        		new RequiredJar ("com.belnonex.iflow.model.workflow.WorkItem", "iFlow.jar")
        };
    }
    
}
