package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.VersionInfo;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Abstract base class for backends.
 *
 */
public abstract class AbstractBackend
{
  public static final int BAANIV = 1;
  public static final int CORELLI = 2;
  public static final int REGER = 3;
  public static final int GEMINI = 4;
    
  private String m_id;
  protected AbstractFormWidget m_lastActiveForm;
  private Vector<AbstractFormWidget> m_openForms = new Vector<AbstractFormWidget>();
  private Hashtable<String, AbstractFormWidget> m_openFormsHashtable = new Hashtable<String, AbstractFormWidget>();
  private INodeProvider m_nodeProvider, m_adminNodeProvider;
  private boolean m_isHidden;
  private static String s_nextFormClass;
  private static int s_nextFormClassCounter;
  private NavigationWindow m_navigationWindow;
  private Framework m_framework;
  /**
   * -1 means no first day of the week has been set.
   */
  private int m_firstDayOfWeek = -1;
  
  public final int getFirstDayOfWeek() { return m_firstDayOfWeek; }
  protected final void setFirstDayOfWeek(int a_firstDayOfWeek) { m_firstDayOfWeek = a_firstDayOfWeek; }
  
  /**
   * Construct a new backend with a_id as its id.
   * @param a_id java.lang.String
   */
  public AbstractBackend(String a_id)
  {
    m_id = a_id;
  }
  /**
   * Sets the Framework.
   * @param a_fw com.calravio.webtop.client.Framework
   */
  public void setFramework(Framework a_fw)
  {
    m_framework = a_fw;
  }
  /**
   * Returns the Framework.
   * @return com.calravio.webtop.client.Framework
   */
  public Framework getFramework()
  {
    return m_framework;
  }
  /**
   * Initialize backend.
   */
  public void initialize()
  {
    preLoadImages();
  }
  /**
   * If backends want, they can preload their images (icons) here.
   */
  public void preLoadImages()
  {
  }

  /**
   * Creates a form in the AWT thread, waiting for it to finish before returning the form to the caller.
   * @param a_formCode java.lang.String
   * @param a_nameValuePairs java.util.Hashtable
   * @param a_formId
   * @return com.calravio.webtop.client.AbstractFormWidget
   */
  protected AbstractFormWidget createFormInAWTThreadAndWait(final String a_formCode, final Hashtable a_nameValuePairs, final int a_formId)
  {
    // On the event dispatch thread the form is created directly, instead of scheduling it and
    // waiting on the thread that would have to run it.
    if (SwingUtilities.isEventDispatchThread())
    {
      return createForm(a_formCode, a_nameValuePairs, a_formId);
    }
    // A one-element array carries the result out of the anonymous Runnable, since captured locals
    // must be final.
    final AbstractFormWidget[] formInAWTThread = new AbstractFormWidget[1];

    Runnable r = new Runnable()
    {
      public void run() 
      {
        formInAWTThread[0] = createForm(a_formCode, a_nameValuePairs, a_formId);
      }
    };
    callInAWTThreadAndWaitForIt(r);
    return formInAWTThread[0];
  }
  /**
   * Runs a_runnable on the event dispatch thread and waits for it to finish.
   * @param a_runnable java.lang.Runnable
   */
  protected void callInAWTThreadAndWaitForIt(Runnable a_runnable)
  {
    // Needs setFramework to have been called first.
    SwingUtil.invokeOnEventDispatchThreadAndWait(getFramework(), a_runnable);
  }
  /**
   * Check if createForm() may be called in the response handle thread instead of the AWT thread.
   * Default false, so the form is created in the AWT thread.
   * Consider overriding true and implementing the creation of the form in another thread than the AWT thread.
   * @return boolean
   */
  protected boolean createFormInResponseHandleThread()
  {
    return false;
  }
  /**
   * Checks if a form should be created.
   * Called before the form is created.
   */
  protected boolean onBeforeCreateForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId)
  {
    return true;
  }
  /**
   * Checks if an admin form should be created.
   */
  public boolean onBeforeCreateAdminForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId)
  {
    return true;
  }
  /**
   * Check if newly created form is valid.
   * The method is called after initializing the new form.
   * @param a_form com.calravio.webtop.client.AbstractFormWidget
   * @param a_nameValuePairs java.util.Hashtable
   * @return boolean
   */
  protected boolean isValidForm(AbstractFormWidget a_form, Hashtable a_nameValuePairs)
  {
    return true;
  }
  /**
   * Opens a form with name a_formCode, or selects it if it is already open and a_selectIfAlreadyOpen is set.
   * @param a_formCode java.lang.String
   * @return com.calravio.webtop.client.AbstractFormWidget
   */
  public final AbstractFormWidget openForm(final String a_formCode, final Hashtable a_nameValuePairs, final int a_formId, boolean a_selectIfAlreadyOpen)
  {
    AbstractFormWidget form = (a_selectIfAlreadyOpen ? checkFormAlreadyOpen(a_formCode) : null);
    // An already open form is selected later on the event dispatch thread, and null is returned,
    // just as on failure. The runnable reads m_lastActiveForm when it runs, not the form found
    // here.
    if (a_selectIfAlreadyOpen && form != null)
    {
      m_lastActiveForm = form;
      Runnable r = new Runnable()
      {
        public void run()
        {
          m_lastActiveForm.select();
        }
      };
      SwingUtilities.invokeLater(r);
      return null;
    }
    try
    {
      if (!onBeforeCreateForm(a_formCode, a_nameValuePairs, a_formId))
      {
        return null;
      }
      // createForm runs on the calling thread only if the subclass allows it; otherwise it runs on
      // the event dispatch thread and this call waits.
      // In admin mode the back end's administration forms come first.
      form = getFramework().getWebtop().inAdminMode() ? createAdminForm(a_formCode, a_nameValuePairs, a_formId) : null;
      if (form == null && createFormInResponseHandleThread())
      {
        form = createForm(a_formCode, a_nameValuePairs, a_formId);
      }
      else if (form == null)
      {
        form = createFormInAWTThreadAndWait(a_formCode, a_nameValuePairs, a_formId);
      }
      if (form == null)
      {
        return null;
      }
      // Order matters: initialization first on the calling thread, then on the event dispatch
      // thread (waited for). Only after both is the form checked by isValidForm.
      form.initializeInResponseHandleThread();
      final AbstractFormWidget theForm = form;
      Runnable r = new Runnable()
      {
        public void run()
        {
          theForm.initializeInAWTThread();
        }
      };
      callInAWTThreadAndWaitForIt(r);
      if (!isValidForm(form, a_nameValuePairs))
      {
        return null;
      }
      // a_nameValuePairs must not be null here. A null map raises an exception that the catch
      // below reports, and the method then returns null.
      form.setTreePath((String)a_nameValuePairs.get("treepath"));
      // check if form action type not set yet
      if (form.getActionType() == null)
      {
        form.setActionType((String)a_nameValuePairs.get("actiontype"));
      }
      // always override form's original backend
      form.setOriginalBackend((String)a_nameValuePairs.get("originalbackend"));
      form.setParams(a_nameValuePairs);
      // A form with a null code is kept only in the vector, because Hashtable rejects null keys,
      // so checkFormAlreadyOpen cannot find it. Opening the same code again replaces the earlier
      // map entry.
      m_openForms.addElement(form);
      if (a_formCode != null)
      {
        m_openFormsHashtable.put(a_formCode, form);
      }
      m_lastActiveForm = form;
    }
    catch (Exception t)
    {
      t.printStackTrace();
      form = null;
      // fall back to a generic message when the exception has none
      String msg = t.getMessage();
      if (msg == null)
      {
        msg = m_framework.getResource("WT_APPS.unknown"); //$NON-NLS-1$
      }
      final String mess = msg;
      Runnable r = new Runnable()
      {
        public void run()
        {
          String title = m_framework.getResource("WT_APPS.formfailed") + " " + a_formCode + " (" + getId() + ")"; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
          ModalDialog.showError(getFramework(), mess, title, null);
        }
      };
      SwingUtilities.invokeLater(r);
    }
    return form;
  }
  /**
   * Return previously opened form with name a_formCode,
   * if it's still open. That is, just after its opening,
   * it may already have been manually closed again,
   * in which case this method will return null.
   * @param a_formCode
   * @return com.calravio.webtop.client.AbstractFormWidget
   */
  public AbstractFormWidget checkFormAlreadyOpen(String a_formCode)
  {
    // a_formCode must not be null, since Hashtable.get throws on a null key.
    return m_openFormsHashtable.get(a_formCode);
  }
  /**
   * Called when a backend form is closed.
   * @param a_form com.calravio.webtop.client.AbstractFormWidget
   */
  public final void closeForm(AbstractFormWidget a_form)
  {
    // m_lastActiveForm is reset only when the last open form closes.
    m_openForms.removeElement(a_form);
    if (a_form.getFormCode() != null)
    {
      m_openFormsHashtable.remove(a_form.getFormCode());
    }
    if (m_openForms.size() == 0)
    {
      m_lastActiveForm = null;
    }
  }
  /**
   * Called when a backend form is selected.
   * @param a_form com.calravio.webtop.client.AbstractFormWidget
   */
  public final void onSelectForm(AbstractFormWidget a_form)
  {
    m_lastActiveForm = a_form;
  }
  /**
   * Called when the form must be made active (selected).
   * @param a_form com.calravio.webtop.client.AbstractFormWidget
   */
  public final boolean selectForm(AbstractFormWidget a_form)
  {
    return a_form.select();
  }
  /**
   * Get the backend id.
   * @return java.lang.String
   */
  public final String getId()
  {
    return m_id;
  }
  public AbstractFormWidget getLastActiveForm()
  {
    return m_lastActiveForm;
  }
  /**
   * Get the open backend forms.
   * @return java.util.Vector
   */
  public final Vector<AbstractFormWidget> getBackendForms()
  {
    // Returns the live vector, not a copy, so changes by callers affect this backend's list.
    return m_openForms;
  }
  /**
   * Returns true if this backend offers the run program feature.
   * @return boolean
   */
  public abstract boolean hasRunProgram();
  /**
   * Accept or decline a run program action.
   * @return boolean
   */
  public boolean isRunProgramAllowed(String a_code)
  {
    return true;
  }
  /**
   * Is this value recognized as a program?
   * @param a_value java.lang.String
   * @return boolean
   */
  public boolean recognizedAsProgram(String a_value)
  {
    return false;
  }
  /**
   * Is this value a valid program?
   * @param a_value java.lang.String
   * @return boolean
   */
  public boolean isValidProgram(String a_value)
  {
    // By default a program is valid exactly when it is recognized.
    return recognizedAsProgram(a_value);
  }
  /**
   * Return autocompleted value.
   * @param a_value java.lang.String
   * @return java.lang.String
   */
  public String autoCompleteProgram(String a_value)
  {
    return null;
  }
  /**
   * Returns the start page.
   * @return com.calravio.webtop.client.AbstractFormWidget
   */
  protected AbstractFormWidget getStartPage()
  {
    return null;
  }
  /**
   * Get the application name.
   * @return java.lang.String
   */
  public String getApplicationName()
  {
    // Needs setFramework to have been called first. toString goes through here too.
    return m_framework.getResource(getApplicationNameResourceId());
  }
  /**
   * Get the application name resource id (ID_NAME).
   * @return java.lang.String
   */
  protected String getApplicationNameResourceId()
  {
    // For example, an id "abc" gives the resource id "ABC_NAME".
    return getId().toUpperCase() + "_NAME"; //$NON-NLS-1$
  }
  /**
   * Get the application label.
   * @return java.lang.String
   */
  public final String getApplicationLabel()
  {
    return m_framework.getResource(getId().toUpperCase() + "_ACTION_LABEL"); //$NON-NLS-1$
  }
  /**
   * Get the application tooltip.
   * @return java.lang.String
   */
  public final String getApplicationToolTip()
  {
    return m_framework.getResource(getId().toUpperCase() + "_ACTION_TOOLTIP"); //$NON-NLS-1$
  }
  /**
   * Get the application help label.
   * @return java.lang.String
   */
  public final String getApplicationHelpLabel()
  {
    return m_framework.getResource(getId().toUpperCase() + "_HELP"); //$NON-NLS-1$
  }
  /**
   * Get the access key of this backend.
   * @return java.lang.String
   */
  public final String getApplicationAccessKey()
  {
    return m_framework.getResource(getId().toUpperCase() + "_ACCESSKEY"); //$NON-NLS-1$
  }
  /**
   * Get default mode for shortcuts.
   * @return java.lang.String
   */
  public String getModeDefault()
  {
    return ""; //$NON-NLS-1$
  }
  /**
   * Does this backend offer a help page?
   * @return boolean
   */
  public boolean hasHelpPage()
  {
    return false;
  }
  /**
   * Get the default shortcuts.
   * @return java.util.Enumeration
   */
  public Enumeration getDefaultShortcuts()
  {
    return (new Vector<String>()).elements();
  }
  /**
   * Does this backend use the navigation nodes, i.e. is this backend listed in the V1 navigation window?
   * @return
   */
  public boolean hasNavigationNodes()
  {
    return true;
  }
  /**
   * Does this backend use the admin navigation nodes, i.e. is this backend listed in the V1 admin navigation window?
   * @return
   */
  public boolean hasNavigationAdminNodes()
  {
    return false;
  }
  /**
   * Does this backend show a personalized message when the session is closing?
   */
  public boolean hasCloseMessage()
  {
    return false;
  }
  /**
   * Called when the backend is closed.
   */
  public void close()
  {
  }
  /**
   * Get the V1 node provider.
   * @return com.calravio.webtop.client.INodeProvider
   */
  public INodeProvider getNodeProvider()
  {
    // Created lazily. A null result is not cached, so createNodeProvider is tried again on each
    // call and an exception is thrown every time.
    if (m_nodeProvider == null)
    {
      m_nodeProvider = createNodeProvider();
    }
    if (m_nodeProvider == null)
    {
      throw new RuntimeException("Backend " + getId() + " should implement a (valid) createNodeProvider() method"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return m_nodeProvider;
  }
  protected INodeProvider createNodeProvider()
  {
    return null;
  }
  /**
   * Get the admin nodes provider for the navigation tree.
   * @return com.calravio.webtop.client.INodeProvider
   */
  public final INodeProvider getAdminNodeProvider()
  {
    // Same lazy rule as getNodeProvider, using createAdminNodeProvider.
    if (m_adminNodeProvider == null)
    {
      m_adminNodeProvider = createAdminNodeProvider();
    }
    if (m_adminNodeProvider == null)
    {
      throw new RuntimeException("Backend " + getId() + " should implement a (valid) createAdminNodeProvider() method"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return m_adminNodeProvider;
  }
  protected INodeProvider createAdminNodeProvider()
  {
    return null;
  }
  /**
   * Method that returns authenticator for this backend.
   */
  public AbstractAuthenticator getAuthenticator()
  {
    return null;
  }
  /**
   * Get authorizer for this backend. An authorizer can be used to check if a user is allowed to run a certain program or otherwise can 'authorize' a user.
   * @return
   */
  public AbstractAuthorizer getAuthorizer()
  {
    return null;
  }
  /**
   * Return large icon for this backend.
   */
  public ImageIcon getLargeApplicationIcon(String a_action, String a_type)
  {
    return ResourceFactory.makeIconViaAlias(m_id, a_type, false);
  }
  /**
   * Return small icon for this backend.
   */
  public ImageIcon getSmallApplicationIcon(String a_action, String a_type)
  {
    return ResourceFactory.makeIconViaAlias(m_id, a_type, true);
  }
  /**
   * Create a new form in this backend.
   * @param a_formCode java.lang.String
   * @param a_nameValuePairs java.util.Hashtable
   * @return com.calravio.webtop.client.AbstractFormWidget
   */
  protected abstract AbstractFormWidget createForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId);
  /**
   * Create a new admin form in this backend.
   * @param a_formCode
   * @param a_nameValuePairs
   * @return
   */
  public AbstractFormWidget createAdminForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId)
  {
    return null;
  }
  /**
   * @param a_hidden The isHidden to set.
   */
  public final void setHidden(boolean a_hidden)
  {
    m_isHidden = a_hidden;
  }

  /**
   * @return Returns the isHidden.
   */
  public final boolean isHidden()
  {
    return m_isHidden;
  }
  /**
   * Applications that should only start when present in the navigation tree.
   * @return
   */
  public boolean onlyStartIfExistInNavigationTree()
  {
    return false;
  }
  /**
   * Get default type of the backend.
   */
  public String getDefaultType()
  {
    return getId();
  }
  /**
   * get system messages..
   */
  public String getSystemMessages()
  {
    return ""; //$NON-NLS-1$
  }

  /**
   * Close all open forms for this backend.
   */
  public void closeAllForms()
  {
    Vector<AbstractFormWidget> closeForms = new Vector<AbstractFormWidget>();
    // Iterates over a copy, so the loop is not disturbed if closing a form removes it from the
    // live list.
    closeForms = (Vector<AbstractFormWidget>)getBackendForms().clone();
    for (AbstractFormWidget closeForm : closeForms) 
    {
      closeForm.close();
    }
  }
  /**
   * Overload if backend wants to allow system message detection.
   */
  public boolean isSystemMessageAllowed()
  {
    return false;
  }
  /**
   * Sends a check for system messages.
   * Empty by default; to be overloaded by the specialized backends.
   */
  public void sendCheckForSystemMessage()
  {
  }

  /**
   * Process startup info.
   */
  public void processStartupInfo()
  {
  }
  /**
   * Set the next form class to load.
   * @param a_formClassName java.lang.String
   */
  public static void setNextFormClass(String a_formClassName)
  {
    s_nextFormClass = a_formClassName;
    // Each new override starts a fresh count of two loads.
    s_nextFormClassCounter = 0;
  }
  /**
   * Loads class with specified className.
   * @param className java.lang.String
   * @return java.lang.Class
   * @throws java.lang.ClassNotFoundException
   */
  protected Class loadClass(String className) throws ClassNotFoundException
  {
    Class clazz = null;
    // Which class is loaded: a pending override wins over a_className. Without one, a trace replay
    // takes the next recorded class name and makes it the override.
    if (s_nextFormClass != null)
    {
      className = s_nextFormClass;
    }
    else
    {
      if (Request.isReplayingTraceFile())
      {
        setNextFormClass(Request.getNextFormClassName());
        className = s_nextFormClass;
      }
    }  
    // An applet, or a local app (no server URL), uses the normal class loader. Otherwise every call
    // builds a new URLClassLoader on the webtop base URL plus "applets/", with Webtop's loader as parent.
    if (m_framework.getWebtop().isStartedAsApplet() || m_framework.isLocalApp())
    {
      clazz = Class.forName(className);
    }
    else
    {
      URLClassLoader formClassLoader = null;
      URL url = null;
      try
      {
        String sUrl = m_framework.getCommLib().getWebtopBaseUrl();
        url = new URL(sUrl + "applets/"); //$NON-NLS-1$
        formClassLoader = URLClassLoader.newInstance(new URL[] { url }, Webtop.class.getClassLoader());
      }
      catch (MalformedURLException e)
      {
      }
      clazz = formClassLoader.loadClass(className);
    }      
    // An override set by setNextFormClass is used for two successful loads and then cleared. For
    // example, the first load makes the counter 1 and the second makes it 2, which resets the
    // override. A failed load throws before this point, so it does not count. The state is static
    // and shared by all backends.
    if (s_nextFormClass != null && clazz != null)
    {
      s_nextFormClassCounter++;
      if (s_nextFormClassCounter == 2)
      {
        // reset after the class has been loaded twice
        s_nextFormClass = null;
      }
    }     
    return clazz;    
  }
  /**
   * Get Java Class for already generated form.
   * 
   */
  protected Class getFormClass(IClassName a_className)
  {
    // Returns null when the class cannot be found; the exception is dropped. The trace names the
    // override class if one is pending.
    try
    {
      if (Tracer.getInstance().isEnabled())
      { 
        if (s_nextFormClass != null)
        {
          Tracer.getInstance().trace("Getting form class for " + s_nextFormClass + "."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
          Tracer.getInstance().trace("Getting form class for " + a_className.getClassName() + "."); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      return loadClass(a_className.getClassName());
    }
    catch (ClassNotFoundException e)
    {
    }
    return null;
  }
  /**
   * Returns version of JavaFormGenerator.
   * @return java.lang.String
   */
  protected String getFormGeneratorVersion()
  {
    return VersionInfo.getFormGeneratorVersion().trim();
  }
  /**
   * Generate Java Class for form id. Throws Exception when the class cannot be loaded.
   * 
   */
  public Class generateFormClass(String a_formCode, String a_type, String a_language, IClassName a_className, Response[] a_response, boolean a_callDefaultFormServlet, boolean a_showFormGenerationMessage)
  {
    return generateFormClass(a_formCode, a_type, a_language, a_className, a_response, null, a_callDefaultFormServlet, a_showFormGenerationMessage);
  }
  /**
   * Generate Java Class for form id. Throws Exception when the class cannot be loaded.
   * 
   */
  protected Class generateFormClass(String a_formCode, String a_type, String a_language, IClassName a_className, Response[] a_response, 
      Request a_request, boolean a_callDefaultFormServlet, boolean showFormGenerationMessage)
  {
    // Shows a non-closable message frame while the form class is produced. Every exit closes it
    // again.
    String className = a_className.getClassName();
    InternalFrame dlg = null;
    if (showFormGenerationMessage)
    {
      dlg = new InternalFrame(getFramework());
      String message = m_framework.getResource("FORM_CREATE", null);//$NON-NLS-1$
      dlg.setTitle(m_framework.getResource("FORM_CREATE_TITLE", null) + " (" + a_formCode + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      dlg.setContent(ModalDialog.getMessagePanel(getFramework(), message, "warning.png", false));//$NON-NLS-1$
      dlg.setClosable(false);
      dlg.showModal();
    }
    Request req;
    if (a_request == null)
    {
      req  = createDefaultFormRequest(a_formCode,a_type,a_language,a_callDefaultFormServlet);
    }
    else
    {
      req = a_request;
    }
    Response result = req.send();
    // A null response ends the attempt with null rather than an exception.
    if (result == null)
    {
      if (dlg != null)
      {
        dlg.doCancel();
      }
      return null;
    }
    // If given, a_response must have at least one slot. The response is handed back in slot 0.
    if (a_response != null)
    {
      a_response[0] = result;
    }
    // The class may not be loadable as soon as the response arrives, so loading is retried up to
    // 100 times with 150 ms pauses, about 15 seconds in all. An interrupted sleep is only logged
    // and the retries go on.
    for (int i = 0; i < 100; i++)
    {
      try
      {
        Class formclass = loadClass(className);
        if (dlg != null) dlg.doCancel();
        return formclass;
      }
      catch (ClassNotFoundException ce)
      {
        try
        {
          Thread.sleep(150);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
    // One last attempt after polling. The dialog is closed first, so it is gone whether this
    // attempt succeeds or throws.
    try
    {
      if (dlg != null) dlg.doCancel();
      return loadClass(className);
    }
    catch (ClassNotFoundException ce)
    {
      ce.printStackTrace();
      throw new RuntimeException("Failed to retrieve form class from backend: " + ce.getMessage()); //$NON-NLS-1$
    }
  }
  /**
   * @param a_formId
   * @param a_type
   * @param a_language
   * @return
   */
  private Request createDefaultFormRequest(String a_formId, String a_type, String a_language, boolean a_callDefaultFormServlet)
  {
    String id;
    if (a_callDefaultFormServlet)
    {
      id = "webtop"; //$NON-NLS-1$
    }
    else
    {
      id = getId();
    }
    Request req = new Request(getFramework(), "FormServlet", id); //$NON-NLS-1$
    req.setArg("action", "convert"); //$NON-NLS-1$ //$NON-NLS-2$
    req.setArg("id", a_formId); //$NON-NLS-1$
    req.setArg("type", a_type); //$NON-NLS-1$
    req.setArg("lang", a_language); //$NON-NLS-1$
    if (a_callDefaultFormServlet)
    {
      req.setArg("backend", getId()); //$NON-NLS-1$
    }
    return req;
  }
  /**
   * Returns the options menu.
   * @return com.calravio.webtop.client.FormCommand[]
   */
  public FormCommand[] getOptionsMenu()
  {
    return null;
  }
  /**
   * Method that the backend must use if it wants to add menuitems to the 'Windows' menu of the Navigation Window.
   */
  public void getNavigationWindowMenu(JPopupMenu a_menu)
  {
  }
  /**
   * Called when a push is received for this backend.
   */
  public void handle(String a_logicId, XMLElement a_element)
  {
  }
  /**
   * Get the version of the backend. To be overriden by each backend. By default will return -1
   */
  public int getVersion()
  {
    return -1;
  }

  /**
   * Determines whether or not GridWidget VScroll/HScroll functionality is supported by the current backend.
   * @return
   */
  public boolean supportsGridScrolling()
  {
    return false;
  }

  /**
	 * Determines whether or not collect scroll functionality is supported by the
	 * current backend.
	 * 
	 * @return
	 */
  public boolean supportsCollectGridScrolling()
  {
    return false;
  }

  /**
   * Determines whether or not to use Java Composite Activation.
   * @return
   */
  public boolean supportsJCAActivation()
  {
    return false;
  }

  /**
   * Determines whether or not quickfind dates should be translated to a server date.
   * @return
   */
   public boolean supportsServerDate()
  {
    return false;
  }

  /**
   * Is creation of a homepage supported for this backend?
   * @return
   */
  public boolean allowsHomepageCreation()
  {
    return false;
  }  
  
  /**
   * Can this backend offer some predefined homepage-alike panes to the user?
   * @return
   */
  public boolean supportsPredefinedHomepagePanes()
  {
    return false;
  }
  
  /**
   * If the backend offers predefined panes for homepages, return them in an XMLelement.
   * @return
   */
  public XMLElement getPredefinedHomepagePanes(String a_type)
  {
    return null;
  }
  
  /**
   * Gets XMLElement from given method.
   * @return
   */
  public XMLElement getXmlElementFromMethod(String a_method)
  {
    return null;
  }
  
  /**
   * This method will be overriden by derived backends to get the actual workload count
   */
  public XMLElement getWorkLoadCount(String a_id,String a_workLoadCall, String a_value, String a_type, XMLElement a_additionalInfo)
  {
    return null;
  }

  /**
   * This method will be overriden by derived backends to get the actual alert count
   */
  public XMLElement getAlertCount(String a_id,String a_alertCall, String a_value, String a_type, XMLElement a_additionalInfo)
  {
    return null;
  }
  /**
   * Calls a remote bde method for this backend and returns the XMLElement that comes back from it.
   * @param a_bde
   * @return
   */
  public XMLElement executeBdeCall(String a_bde, String a_method, XMLElement a_request)
  {
    return null;
  }
  /**
   * Returns the application name of this backend.
   */
  public String toString()
  {
    return getApplicationName();
  }
  /**
   * Returns the ERP version for this backend. 0 by default.
   */
  public int getERPVersion()
  {
    return 0;
  }
  /**
   * Returns the frame type of this backend.
   */
  public String getFrameType()
  {
    return getId();
  }
  
  /**
   * Returns the information displayed in the about box for this backend.
   * 
   */
  public String[] getAboutInfo()
  {
    // An empty array, never null.
    String [] info = new String[0];
    return info;
  }
  
  /**
   * Sets the V1 Navigation Window.
   * @param a_window
   */
  public void setNavigationWindow(NavigationWindow a_window)
  {
    m_navigationWindow = a_window;
  }

  /**
   * Returns the V1 Navigation Window.
   * @return
   */
  public NavigationWindow getNavigationWindow()
  {
    return m_navigationWindow;
  }
 
  /**
   * Returns the name for a given enterprise version: LN or Baan
   * @param erpVersion
   * @return
   */
  public static String getNameForVersion(int erpVersion)
  {
    // The non-pretty form with a null fw never touches the framework.
    String versionName = getNameForVersion(erpVersion, false, null);
    
    return versionName;
  }
  
  /**
   * Returns the name for a given enterprise version: LN or Baan
   * @param erpVersion
   * @return
   */
  public static String getNameForVersion(int erpVersion, boolean pretty, Framework fw)
  {
    String versionName = "";
     
    // Only BAANIV and CORELLI have fixed names. Every other value, including REGER and GEMINI,
    // takes the default branch, and the pretty form of that branch needs a non-null fw.
    switch(erpVersion)
    {
      case AbstractBackend.BAANIV:
        versionName = (pretty ? "ERP Baan IV" : "BaanIV");
        break;
      case AbstractBackend.CORELLI:
        versionName = (pretty ? "ERP Baan 5" : "Baan5");
        break;
      default:
        versionName = (pretty ? fw.getResource("ERP_ENTERPRISE_VERSION_NAME") : "LN");
        break;
    }
    // In admin mode the name is always "LN", replacing the resource text too. The prefix below is
    // still added when pretty is set.
    if (fw != null && fw.getWebtop().inAdminMode())
    {
      versionName = "LN";
    }
    if (pretty)
    {
      versionName = "Infor " + versionName;
    }
    return versionName;
  }
  
  /**
   * Returns the pretty name for a given enterprise version: LN or Baan
   * @param erpVersion
   * @return
   */
  public static String getPrettyNameForVersion(int erpVersion, Framework fw)
  {
    String versionName = getNameForVersion(erpVersion, true, fw);  
    return versionName;
  }
 

  /**
   * Returns whether or not this backend should use the ID attribute in the NodeId's when applying navigation paths.
   * @return true or false, depending on whether ID attributes should be used or not.
   */
  public boolean usesIdAttributeInNodeIdWhenApplyingNavigationPath()
  {
    return false;
  }
  
  /**
   * Gets the name of the environment.
   * @return null or the env name.
   */
  public String getEnvironmentName()
  {
    return null;
  }
  
  /**
   * Gets the session code for change company.
   * @return
   */
  public String getChangeCompanySessionCode()
  {
    return null;
  }
  
  /**
   * Gets whether or not this backend supports change company.
   * @return
   */
  public boolean supportsChangeCompany()
  {
    return false;
  }
  
  /**
   * Launches a browser with the passed-in URL.  This method can be called by a backend class in
   * order to spawn a default/native browser.
   * 
   * @param url - the URL to go to
   */
  protected void launchBrowser(String url)
  {
    // Only IOException and URISyntaxException are caught and logged. Other runtime exceptions from
    // Desktop reach the caller.
    Desktop desktop = Desktop.getDesktop();
    try
    {
      URI uri = new URI(url);
      desktop.browse(uri);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (URISyntaxException e)
    {
      e.printStackTrace();
    }
  }
}
