package com.calravio.homepages.client;

import com.jidesoft.docking.DockingManager;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Backend for the home pages package.
 */
public class Backend extends AbstractBackend
{

  private XMLElement m_xlsElement = null;

  /**
   * The URI of the ERPLN backend.
   */
  private String m_backendURIString = null;

  /**
   * Constructor of Backend
   */
  public Backend()
  {
    super("homepages");

    ResourceFactory.storeResource("homepages", "homepages", true, "webtop/client/icons/homepages.png");
  }

  /**
   * Returns whether this backend supports JCA activation.<br>
   * This implementation simply delegates the request to the ERP backend.
   * 
   * @return boolean The answer of the "erp" backend, or false if there is no such backend.
   */
  public boolean supportsJCAActivation()
  {
    boolean returnValue = false;

    // Delegating keeps this answer equal to the erp backend's, so both backends agree on JCA
    // activation.
    AbstractBackend erpBackend = getFramework().getBackend("erp");

    if (erpBackend != null)
    {
      returnValue = erpBackend.supportsJCAActivation();
    }

    return returnValue;
  }

  /**
   * @see com.calravio.webtop.client.AbstractBackend#hasNavigationNodes()
   */
  public boolean hasNavigationNodes()
  {
    return true;
  }

  /**
   * This implementation creates a new NodeProvider.
   * 
   * @see com.calravio.webtop.client.AbstractBackend#createNodeProvider()
   */
  public INodeProvider createNodeProvider()
  {
    return new NodeProvider();
  }

  /**
   * Creates the forms that get started as applications by the framework. Handled form codes start with workload,
   * alert, report or shortcut; every other code opens a home page.
   * 
   * @param a_formCode
   *          Code of Form
   * @param a_nameValuePairs
   *          Additional parameters
   * @param a_formId
   *          ID of the form
   * @return The panel that provides the desired forms functionality
   * @see com.calravio.webtop.client.AbstractBackend#createForm(java.lang.String, java.util.Hashtable, int)
   */
  protected AbstractFormWidget createForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId)
  {
    // Codes are matched by prefix in this order, so a code such as "alertworkload" opens an alert
    // list, and any code with none of the four prefixes, including an empty one, opens a home
    // page.
    AbstractFormWidget pane;
    if (a_formCode.startsWith("workload"))
    {
      pane = new WorkLoadForm(this, a_formCode, (String) a_nameValuePairs.get("title"));
    }
    else if (a_formCode.startsWith("alert"))
    {
      // Same form as the workload case; the extra true argument is the only difference between an
      // alert list and a workload list.
      pane = new WorkLoadForm(this, a_formCode, (String) a_nameValuePairs.get("title"), true);
    }
    else if (a_formCode.startsWith("report"))
    {
      pane = new ReportForm(this, a_formCode, a_nameValuePairs);
    }
    else if (a_formCode.startsWith("shortcut"))
    {
      pane = new ShortcutForm(this, a_formCode, (String) a_nameValuePairs.get("title"));
    }
    else
    {
      return new HomePageForm(this, a_formCode, (String) a_nameValuePairs.get("title"));
    }
    // A pane started for a home page (settings dialog or saved layout) goes into that page's
    // docking manager, which also loads the pane.
    if (a_nameValuePairs.get("dockingManager") != null)
    {
      pane.setDockingManager((DockingManager) a_nameValuePairs.get("dockingManager"));
    }
    return pane;
  }

  /**
   * Indicates that the form has to be created outside the response handling thread.
   * 
   * @return boolean always false.
   * @see com.calravio.webtop.client.AbstractBackend#createFormInResponseHandleThread()
   */
  protected boolean createFormInResponseHandleThread()
  {
    // False makes the framework build the form outside the response handling thread.
    return false;
  }

  /**
   * @see com.calravio.webtop.client.AbstractBackend#handle(java.lang.String, com.calravio.webtop.client.xml.XMLElement)
   */
  public void handle(String a_logicId, XMLElement a_element)
  {
    if ("reportRefresh".equals(a_logicId))
    {
      String processInfo = "";
      Vector children = a_element.getChildren();
      Iterator iter = children.iterator();
      while (iter.hasNext())
      {
        XMLElement child = (XMLElement) iter.next();
        if (child.getName().equals("processinfo"))
        {
          // Only the first processinfo child counts; later ones are ignored.
          processInfo = child.getContent();
          break;
        }
      }

      // No processinfo child means no open report asked for this refresh, so a new report form is
      // started; otherwise the matching open form is refreshed in place.
      if ("".equals(processInfo))
      {
        Hashtable hashtable = new Hashtable();
        String title = a_element.getStringAttribute("TITLE");
        String design = a_element.getStringAttribute("NAME");
        String datafile = a_element.getStringAttribute("DATAFILE");

        hashtable.put("title", title);
        hashtable.put("design", design);
        // The whole element is passed on so the report form can read its parameters from it.
        hashtable.put("parameters", a_element);
        // The datafile entry is only put when the attribute is present, since a Hashtable rejects
        // null values.
        if (datafile != null)
        {
          hashtable.put("datafile", datafile);
        }

        getFramework().startApplication("homepages", "report", hashtable);
      }
      else
      {
        Iterator formIterator = getBackendForms().iterator();
        while (formIterator.hasNext())
        {
          AbstractFormWidget form = (AbstractFormWidget) formIterator.next();
          if (form instanceof ReportForm)
          {
            // Only the first report form whose form id equals the process info is refreshed; if
            // none matches, the refresh is dropped without notice.
            if (processInfo.equals(((ReportForm) form).getFormId()))
            {
              ((ReportForm) form).refreshFromParameters(a_element);
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Start the jca daemon if necessary.
   */
  public void startJCADaemonIfNecessary()
  {
    // The daemon is started at most once per stored URI: after a reply sets the URI, later calls
    // send nothing.
    if (supportsJCAActivation() && !hasBackendUriString())
    {
      // Prepare request
      Request req = new Request(getFramework(), "BIRTReportServlet", "erp");
      req.setArg("method", "start.jca.daemon");

      // Fire!
      Response response = req.send();
      // If the reply lacks this argument the URI stays null, so the next call sends the start
      // request again.
      final String uri = response.getArg("erpln.server.uri");
      setBackendUriString(uri);

    }
  }

  /**
   * Always returns false, because this backend does not provide a "run program" dialog.
   * 
   * @see com.calravio.webtop.client.AbstractBackend#hasRunProgram()
   */
  public boolean hasRunProgram()
  {
    return false;
  }
  
  /**
   * Returns an small icon for this backend. That means, those icons are used (mostly) in the navigation tree.<br>
   * This implementation simply returns the default icon for this backend.
   * 
   * @param a_action Not used at the moment in this implementation.
   * @param a_type Not used at the moment in this implementation.
   * @return ImageIcon
   */
  public ImageIcon getSmallApplicationIcon(String a_action, String a_type)
  {
    return ResourceFactory.makeIcon("webtop/client/icons/homepages.png");
  }

  /**
   * Returns an large icon for this backend. That means, those icons are used (mostly) in a large window.<br>
   * This implementation simply returns an application icon.
   * 
   * @param a_action Not used at the moment in this implementation.
   * @param a_type Not used at the moment in this implementation.
   * @return ImageIcon
   */
  public ImageIcon getLargeApplicationIcon(String a_action, String a_type)
  {
    return ResourceFactory.makeIcon("erp/client/icons/baan_ses32.gif");
  }

  /**
   * This method refreshes all home pages by calling their refresh method.
   */
  public void refreshAllHomePages()
  {
    for (Iterator iterator = getBackendForms().iterator(); iterator.hasNext();)
    {
      AbstractFormWidget form = (AbstractFormWidget) iterator.next();
      // Only home pages are refreshed; report, shortcut and workload forms in the same list are
      // skipped.
      if (form instanceof HomePageForm)
      {
        HomePageForm homePageForm = (HomePageForm) form;
        homePageForm.refreshPanesInHomePage();
      }
    }
  }

  /**
   * Sets the URI of the ERPLN Backend
   * 
   * @param a_uri
   */
  public void setBackendUriString(String a_uri)
  {
    m_backendURIString = a_uri;
  }

  /**
   * Gets the URI of the ERPLN Backend
   * 
   * @return String URI
   */
  public String getBackendUriString()
  {
    return m_backendURIString;
  }

  /**
   * Checks whether an URI for the ERPLN Backend has been set.
   * 
   * @return boolean True if set
   */
  public boolean hasBackendUriString()
  {
    // Any non-null value counts as set, including an empty string.
    return (m_backendURIString != null) ? true : false;
  }
}
