package com.calravio.workflow.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebtopProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Backend extends AbstractBackend
{
  public Backend()
  {
    // Each service name is paired with the fully qualified class that handles it; the name is the
    // key the class is registered under.
    addService("WorkflowDataServlet", "com.calravio.workflow.servlet.WorkflowDataServlet");
    addService("FileTransferServlet", "com.calravio.workflow.servlet.FileTransferServlet");
    // it is also quite fine to add other servlets here
    
    // the following line registers the AdminServlet
    addService("AdminServlet", "com.calravio.workflow.servlet.AdminServlet");
  }

  /**
   * The identifier of the Workflow backend is 'workflow'.
   *
   * @return The identifier of the Workflow backend ("workflow")
   */
  public String getIdentifier()
  {
    return "workflow";
  }

  /**
   * Workflow has a dependency on the ERP backend.
   * 
   * @param backendName: The identifier of the backend we check for dependency
   * @return Whether we depend on the given backend
   */
  public boolean isDependentFromBackend(String backendName)
  {
    // Case-insensitive match: "ERP" and "Erp" also count as a dependency; a null name throws
    // NullPointerException rather than returning false.
    if (backendName.equalsIgnoreCase("erp"))
      return true;
    else
      return false;
  }

  /**
   * The workflow is dependent on the ERP backend.
   * 
   * @return Whether we are dependent on other backends
   */
  public boolean isDependent()
  {
    // Must stay consistent with isDependentFromBackend, which names "erp" as the one backend
    // depended on.
    return true;
  }
  
  
  /**
   * Hides the Workflow backend from the front end unless the ERP backend
   * reports that the signed-in user wants the workflow browser.
   * 
   * @return Whether to hide the Workflow backend in the front end
   */
  public boolean mustBeHiddenInFrontEnd(HttpServletRequest request)
  {
    // first of all, take credentials
    // this populates username and password so they can be read from the HTTP session
    addBackendCredentialsToHttpSession(request);
    
    // Must run after the credentials were added, otherwise the "erp.username" and "erp.password"
    // values read below are not yet in the session.
    HttpSession httpSession = getHttpSession(request);
    
    // now read username and password
    String username = (String)httpSession.getValue("erp.username");
    String password = (String)httpSession.getValue("erp.password");
    
    // get the global instance of the backend(s) to be able to ask several backends
    WebtopProperties webtopProperties = WebtopProperties.getInstance();
    
    // ask the ERP backend if the user wants the workflow browser
    com.calravio.erp.server.Backend erpBackend = (com.calravio.erp.server.Backend)webtopProperties.getBackend("erp");
    
    boolean wantsWorkflowBrowser = false;
    // Answers per request, so the same session can see the backend shown or hidden across calls
    // depending on what the ERP backend reports; the cast above assumes the "erp" backend is this
    // ERP class.
    if (erpBackend.userWantsWorkflowBrowser(username, password, request))
    {
      wantsWorkflowBrowser = true;
    }
    
    return !wantsWorkflowBrowser;
  }
  
  /**
   * Each entry pairs a class that must be loadable with the jar expected to provide it.
   */
  public RequiredJar[] getRequiredJars()
  {
    return new RequiredJar[]{
      new RequiredJar("com.calravio.workflow.wfcontroller.WFController", "WFBaanWFController.jar"),
      new RequiredJar("com.belnonex.iflow.model.workflow.WorkItem", "iFlow.jar")
    };
  }
}
