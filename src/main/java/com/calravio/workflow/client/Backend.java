/*
 * Connects the desktop framework to a workflow server. Server operations build a Request to
 * WorkflowDataServlet with a "method" argument, then either block on send() or pass a
 * CommLib.InvokeLater whose run() reads m_response. Login is lazy: getLoggedIn() queues login() on
 * the response-handling thread and returns the current flag at once. A successful login reads
 * server settings (template visibility, reassign mode, auto-refresh) and may start a timer that
 * refreshes the worklist. Executing an activity first accepts it on the server, then branches on
 * the activity type to a local program, a choice form or the erp backend, while a callback URL
 * moves form exchange to property files in the temp directory.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.INodeProvider;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.trusted.AppStarter;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;
import com.calravio.webtop.util.StringUtil;
import com.calravio.workflow.client.adminforms.WorkflowConfiguration;
import com.calravio.workflow.client.adminforms.WorkflowUpdate;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class contains a set of methods that is the interface
 * to the backend of the workflow client.
 */
public class Backend extends AbstractBackend implements IContentProvider
{
    //////////////////////////////////////////////////////////////////
    // Static Members
    //////////////////////////////////////////////////////////////////

    public static final String ROOT = "user";
    /**
     * Used as the "listtype" value read by createForm, as the content name in getContent, as the
     * key for open forms and as an icon key.
     */
    public static final String WORKLIST = "worklist";
    /**
     * Same roles as WORKLIST, for the template list; any content name other than WORKLIST is
     * treated as this one in getContent.
     */
    public static final String TEMPLATELIST = "templatelist";

    /**
     * Filled from the "wf.server" login argument and only shown by getAboutInfo; it stays null
     * until a login succeeds.
     */
    private String m_servername;

    //////////////////////////////////////////////////////////////////
    // Private members (used to communicate with server)
    //////////////////////////////////////////////////////////////////

    boolean m_loggedIn = false;
    /**
     * Keeps getLoggedIn from queuing a second login while one is pending; only resetBusyLoggingIn
     * clears it again.
     */
    private boolean m_busyLoggingIn = false;
    /**
     * Set only from "show.templates" at login, so allowTemplateList reports false until the server
     * has answered.
     */
    private boolean m_showTemplates = false;
    public static final String REASSIGN_NONE = "none";
    public static final String REASSIGN_REGULAR = "regular";
    public static final String REASSIGN_OWNER = "owner";
    /**
     * Holds the server's text verbatim after login; authorizedForReassign compares it with the
     * three constants above.
     */
    private String m_reassignMode = REASSIGN_REGULAR;

    /**
     * Created on demand by getWorkListDataSource or createWorkListDataSource and dropped by
     * destroyWorklistDataSource, so it may be null at any time.
     */
    private WorkListDataSource m_dsWorkList = null;
    /**
     * Built in setFramework, so every method that dereferences it without a null check depends on
     * setFramework having run.
     */
    private TemplateListDataSource m_dsTemplateList = null;


    //////////////////////////////////////////////////////////////////
    // Members used to implement "real time" clients
    //////////////////////////////////////////////////////////////////

    public static final int MIN_REFRESH_INTERVAL = 60;

    /**
     * Non-null only while auto-refresh runs; startRefreshTimer uses the null test to avoid
     * starting a second timer.
     */
    private TimerThread m_refreshThread = null;
    private boolean m_autoRefresh = false; // determined by the server during login
    private boolean m_autoRefreshWorklist = false;
    /**
     * Stays -1 until login reads "auto.refresh.interval"; initRefreshTimer raises it to at least
     * MIN_REFRESH_INTERVAL before the timer uses it.
     */
    private int m_autoRefreshInterval = -1;

    /**
     * Copied into the "override" argument of each worklist request, after which
     * resetRefreshIfChanged sets it back to true, so a false value applies to one request only.
     */
    private boolean m_override = true;

    //////////////////////////////////////////////////////////////////
    // Cached results of the last worklist and templatelist requests
    //////////////////////////////////////////////////////////////////

    private String m_cacheWorklist = "";
    /**
     * Both caches hold the raw callResult of the last answered request and start empty; getContent
     * returns them when a_useCache is set.
     */
    private String m_cacheTemplatelist = "";

    //////////////////////////////////////////////////////////////////
    // Constants (TAGS) to implement the execute activity
    //////////////////////////////////////////////////////////////////

    private static final String ELEM_PROGRAMNAME = "ProgramName";
    /**
     * Element and attribute names read from the local-application XML (program name, arguments)
     * and from the commit result passed to handle().
     */
    private static final String ELEM_ARGUMENTS =  "Arguments";
    private static final String ELEM_ACTIVITY = "ACTIVITY";
    private static final String ELEM_ATTRIBUTES = "ATTRIBUTES";
    private static final String ELEM_RETURNVALUE = "RETURNVALUE";
    private static final String ATTR_ID = "ID";
    private static final String ATTR_DESC = "DESC";
    private static final String ATTR_VAL = "VAL";
    private static final String ATTR_VALUE = "VALUE";
    private static final String ATTR_BINDINGTYPE = "BINDINGTYPE";
    /**
     * Attributes carrying this binding type are left out of the properties that handle() passes to
     * the choice form.
     */
    private static final String BINDINGTYPE_INPUT = "Input to Session";
    /**
     * handle() compares the RETURNVALUE VAL attribute with this value; any other value shows the
     * DESC text instead.
     */
    private static final int COMMIT_ACTIVITY = 108053;
    /**
     * Only tested for null: once setCallBackUrl has stored a value, showChoiceForm writes a
     * property file instead of asking the server for the form.
     */
    private String m_callBackUrl;
    /**
     * Created by the first setCallBackUrl call only; later calls only replace the URL.
     */
    private Thread m_pollThread;

    /**
     * Constructor.
     */
    public Backend()
    {
        // The name passed up matches the "workflow" id used for the icon resources and for
        // startApplication.
        super("workflow");
        // Icons are registered at construction, before any framework is attached.
        initIcons();
    }

    /**
     * Called when this backend is added to the framework.
     * Will create the template list datasource.
     */
    public void setFramework(Framework a_fw)
    {
        super.setFramework(a_fw);
        // The template data source needs the framework, so it is built here; createNodeProvider
        // and getTemplateListDataSource rely on it being non-null.
        m_dsTemplateList = new TemplateListDataSource(getFramework(), this);
    }

    public void initialize()
    {
        super.initialize();

        // A visible backend logs in at once; a hidden one logs in later through getLoggedIn when a
        // feature first needs the server.
        if (isHidden() == false)
        {
            login();
        }
    }

    /**
     * Implemented from AbstractBackend.
     * The node provider implements the tree and the menu.
     */
    protected INodeProvider createNodeProvider()
    {
        INodeProvider nodeProvider = new WorkflowNodeProvider();
        // The node provider is registered as a listener on the template data source, which needs
        // the cast to succeed; close() removes the same listener after logout.
        m_dsTemplateList.addWorkflowDatasourceListener((IWorkflowDatasourceListener) nodeProvider);
        return nodeProvider;
    }

    /**
     * Implemented from AbstractBackend.
     * Stores the small and large icons for the workflow node and activity types.
     */
    protected void initIcons()
    {
        // small icons
        ResourceFactory.storeResource("workflow", "workflow", true,  "workflow/client/icons/workflow.png");
        // The boolean picks the small (true) or large (false) set; keys are node and list names or
        // activity type strings, and the three ERP activity types share one activity image.
        ResourceFactory.storeResource("workflow", ROOT,      true,  "workflow/client/icons/user16.gif");
        ResourceFactory.storeResource("workflow", TEMPLATELIST, true,  "workflow/client/icons/templatelist16.gif");
        ResourceFactory.storeResource("workflow", WORKLIST,  true,  "workflow/client/icons/worklist16.gif");
        ResourceFactory.storeResource("workflow", "template", true,  "workflow/client/icons/template16.gif");
        ResourceFactory.storeResource("workflow", "BAANIV_ACTIVITY", true,  "workflow/client/icons/activity16.gif");
        ResourceFactory.storeResource("workflow", "BAANV_ACTIVITY",  true,  "workflow/client/icons/activity16.gif");
        ResourceFactory.storeResource("workflow", "SSA_ERP_LN_ACTIVITY",  true,  "workflow/client/icons/activity16.gif");
        ResourceFactory.storeResource("workflow", "LOCAL_APPLICATION",  true,  "workflow/client/icons/localapp16.gif");
        ResourceFactory.storeResource("workflow", "VOTING_ACTIVITY",  true,  "workflow/client/icons/voting16.gif");
        ResourceFactory.storeResource("workflow", "FORM_ACTIVITY",  true,  "workflow/client/icons/formactivity16.gif");
        ResourceFactory.storeResource("workflow", "attachment",  true,  "workflow/client/icons/attachment16.gif");

        // large icons.
        ResourceFactory.storeResource("workflow", ROOT,      false,  "workflow/client/icons/user32.gif");
        // The large set repeats every small key except "workflow", which has only a small icon.
        ResourceFactory.storeResource("workflow", TEMPLATELIST, false,  "workflow/client/icons/templatelist32.gif");
        ResourceFactory.storeResource("workflow", WORKLIST,  false,  "workflow/client/icons/worklist32.gif");
        ResourceFactory.storeResource("workflow", "template", false,  "workflow/client/icons/template32.gif");
        ResourceFactory.storeResource("workflow", "BAANIV_ACTIVITY", false,  "workflow/client/icons/activity32.gif");
        ResourceFactory.storeResource("workflow", "BAANV_ACTIVITY",  false,  "workflow/client/icons/activity32.gif");
        ResourceFactory.storeResource("workflow", "SSA_ERP_LN_ACTIVITY",  false,  "workflow/client/icons/activity32.gif");
        ResourceFactory.storeResource("workflow", "LOCAL_APPLICATION",  false,  "workflow/client/icons/localapp32.gif");
        ResourceFactory.storeResource("workflow", "VOTING_ACTIVITY",  false,  "workflow/client/icons/voting32.gif");
        ResourceFactory.storeResource("workflow", "FORM_ACTIVITY",  false,  "workflow/client/icons/formactivity32.gif");
        ResourceFactory.storeResource("workflow", "attachment",  false,  "workflow/client/icons/attachment32.gif");
    }


    /**
     * Will create a Workflow form depending on the requested list type.
     * If there's no supported type, null is returned.
     */
    protected AbstractFormWidget createForm(String a_sType, Hashtable a_hashtable, int a_formId)
    {
        // The form is chosen by the "listtype" entry, which showWorkList and showTemplateList put
        // there, not by a_sType; a missing or unknown list type yields null, and a_hashtable
        // itself must not be null.
        String sListType = (String) a_hashtable.get("listtype");
        if (TEMPLATELIST.equals(sListType))
        {
            return new TemplateListForm(this, a_sType, a_formId, a_hashtable);
        }
        if (WORKLIST.equals(sListType))
        {
            return new WorkListForm(this, a_sType, a_formId, a_hashtable);
        }
        return null;
    }

    /**
     * Implemented from AbstractBackend.
     * This backend has no programs.
     */
    public boolean hasRunProgram()
    {
        return false;
    }

    /**
     * Implemented from AbstractBackend.
     */
    public boolean onlyStartIfExistInNavigationTree()
    {
        return true;
    }

    //////////////////////////////////////////////////////////////////
    // implementation of specific Workflow code
    //////////////////////////////////////////////////////////////////

    public void close()
    {
        // The poll thread checks this flag at the top of each pass, so it ends after its current
        // pass and at most one one-second sleep.
        m_stopPollThread  = true;

        // The timer is stopped even when no login ever succeeded.
        stopRefreshTimer();

        if (m_loggedIn)
        {
            getFramework().setStatus(getFramework().getResource("WF.MESSAGE.logout"));
            // Logout is sent asynchronously and the status is cleared right after sending, without
            // waiting for the reply.
            Request reqLogOut = new Request(getFramework(), "WorkflowDataServlet", "workflow");
            reqLogOut.setArg("method", "workflow.logout");
            // we don't need a response, but framework asks for it
            CommLib.InvokeLater r = new CommLib.InvokeLater()
            {
                public void run()
                {}
            };
            reqLogOut.send(r);
            getFramework().setStatus("");

            // Any open worklist or template list form is closed so it does not keep showing data
            // after logout.
            AbstractFormWidget af = checkFormAlreadyOpen(TEMPLATELIST);
            if (af != null)
            {
                af.close();
            }
            af = checkFormAlreadyOpen(WORKLIST);
            if (af != null)
            {
                af.close();
            }

            if (m_dsTemplateList != null)
            {
                // The cast requires the provider built by createNodeProvider, which is a
                // WorkflowNodeProvider.
                m_dsTemplateList.removeWorkflowDatasourceListener((WorkflowNodeProvider)getNodeProvider());
            }
        }
    }

    public void login()
    {
        // A no-op once logged in, so repeated calls from getLoggedIn do not send extra login
        // requests.
        if (m_loggedIn)
            return;

        getFramework().setStatus(getFramework().getResource("WF.MESSAGE.login"));
        Request reqFirstTry = new Request(getFramework(), "WorkflowDataServlet", "workflow");
        reqFirstTry.setArg("method", "workflow.login");
        // The first attempt sends "use.wuc.params" as true; only if that attempt fails is the user
        // asked through LoginDialog.
        reqFirstTry.setArg("use.wuc.params", "true");

        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
            public void run() 
            {
                // With no response nothing changes except that the status text is cleared.
                if (m_response != null)
				{
					String callResult = m_response.getArg("callResult");

					// Any callResult that starts with "login.succeeded" counts as success, so for
					// example "login.succeeded" with trailing text also logs in.
					setLoggedIn(callResult.startsWith("login.succeeded"), m_response);

					if (m_loggedIn == false)
					{
						// The dialog receives the failed response; it is modal and has OK and
						// Cancel buttons.
						LoginDialog login = new LoginDialog(getFramework(), m_response);
						login.setTitle(getFramework().getResource("WORKFLOW_LOGIN_title"));
						login.addOKButton();
						login.addCancelButton();
						login.showModal();
					}
				}
                getFramework().setStatus("");
            }
        };
        reqFirstTry.send(r);
    }

    public void setLoggedIn(boolean a_succes, Response a_response)
    {
        // A failed attempt leaves m_loggedIn as it is; it is never reset to false here.
        if (a_succes)
        {
            setLoggedIn(a_response);
        }
    }

    public void setLoggedIn(Response a_response)
    {
        // The guard makes a second successful response harmless: settings are not read again and
        // no second timer is started.
        if (m_loggedIn == false)
        {
            m_loggedIn = true;
            // Login settings are read before the timer starts, because initRefreshTimer needs
            // m_autoRefresh and the interval.
            extractLoginInfo(a_response);
            initRefreshTimer();
        }
    }

    public void resetBusyLoggingIn()
    {
        m_busyLoggingIn = false;
    }

    public boolean getLoggedIn()
    {
        // Never blocks: the first call while logged out returns false and queues login(), so
        // callers such as showWorkList simply do nothing until a later call finds the flag set.
        if (m_loggedIn == false && m_busyLoggingIn == false)
        {
            m_busyLoggingIn = true;
            Runnable r = new Runnable()
            {
                public void run()
                {
                    login();
                }
            };
            // The login runs on the communication library's response-handling thread rather than
            // on the caller's thread.
            getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
        }
        return m_loggedIn; // return again immediately
    }

    private void extractLoginInfo(Response a_response)
    {
        // Only the exact text "true" turns a flag on; any other value, including a missing one,
        // leaves it off.
        m_showTemplates = "true".equals(a_response.getArg("show.templates"));
        // Stored verbatim; a value other than the three REASSIGN constants makes
        // authorizedForReassign return false.
        m_reassignMode = a_response.getArg("reassign.mode");
        m_servername = a_response.getArg("wf.server");

        m_autoRefresh = "true".equals(a_response.getArg("auto.refresh"));
        m_autoRefreshWorklist = "true".equals(a_response.getArg("auto.refresh.worklist"));
        // The argument must be integer text, because Integer.parseInt throws NumberFormatException
        // otherwise.
        m_autoRefreshInterval = Integer.parseInt(a_response.getArg("auto.refresh.interval"));

        // The tree is reloaded with its state kept once the login settings are known; this is
        // skipped while the node provider or its tree does not exist yet.
        if (getNodeProvider() != null &&
            getNodeProvider().getTree() != null)
        {
            getNodeProvider().getTree().reloadAndRestoreState();
        }
    }

    /**
     * Triggers a login if needed and returns whether the template list may be shown.
     */
    public boolean allowTemplateList()
    {
        // Called for its side effect of queuing a login; before login completes the result is the
        // default false.
        getLoggedIn();
        return m_showTemplates;
    }

    public void showWorkList()
    {
        // Only opens the list once logged in; the "listtype" entry is what createForm uses to
        // build a WorkListForm.
        if (getLoggedIn())
        {
            Hashtable params = new Hashtable(5);
            params.put("listtype", WORKLIST);
            params.put("close", true);
            getFramework().startApplication("workflow", "workflow.worklist", params, true, null);
        }
    }

    public void showTemplateList()
    {
        // Same path as showWorkList, with TEMPLATELIST so createForm builds a TemplateListForm.
        if (getLoggedIn())
        {
            Hashtable params = new Hashtable(5);
            params.put("listtype", TEMPLATELIST);
            params.put("close", true);
            getFramework().startApplication("workflow", "workflow.templatelist", params, true, null);
        }
    }

    public WorkListDataSource getWorkListDataSource()
    {
        // Creates the source on first use and loads it once if it has no initial content, so
        // callers always get a non-null source.
        if (m_dsWorkList == null)
        {
            createWorkListDataSource();
        }
        if (m_dsWorkList.hasInitialContent() == false)
        {
            m_dsWorkList.refreshContent(false, false, null);
        }
        return m_dsWorkList;
    }

    public WorkListDataSource createWorkListDataSource()
    {
        // Replaces any existing worklist source unconditionally.
        m_dsWorkList = new WorkListDataSource(getFramework(), this);
        return m_dsWorkList;
    }

    public void destroyWorklistDataSource()
    {
        // The next getWorkListDataSource call builds and loads a fresh source.
        m_dsWorkList = null;
    }

    public boolean hasWorkListSource()
    {
        // Unlike getWorkListDataSource this never creates or loads a source; it is true only for
        // an existing, loaded one.
        return m_dsWorkList != null && m_dsWorkList.hasInitialContent();
    }

    public TemplateListDataSource getTemplateListDataSource()
    {
        // No null check: the source exists once setFramework has run.
        if (m_dsTemplateList.hasInitialContent() == false)
        {
            m_dsTemplateList.refreshContent(false, false, null);
        }

        return m_dsTemplateList;
    }

    public WorkflowDataSource getWorkflowDataSource(String a_sListType)
    {
        // Any value other than TEMPLATELIST, including null or ROOT, selects the worklist source,
        // which may still be null.
        return TEMPLATELIST.equals(a_sListType) ? m_dsTemplateList : m_dsWorkList;
    }

    /**
     * <p>Implementation of IContentProvider.
     * It's synchronous. It can be called on a non AWT thread.
     * <br>a_content can be 'worklist', and a_action can be null.
     */

    public String getContent(String a_content, String a_action, boolean a_useCache)
    {
        // Returned unchanged when not logged in or when the server gives no response; for example,
        // a call before login returns "not.changed" and queues a login.
        String callResult = "not.changed";

        if (getLoggedIn())
        {
            Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");

            // The worklist branch is taken only for "worklist"; every other content name,
            // including null, fetches the template list.
            if (WORKLIST.equals(a_content))
            {
                // The cache is returned only when logged in and before any status text or request;
                // while logged out even a_useCache yields "not.changed".
                if (a_useCache)
                {
                    return m_cacheWorklist;
                }
                getFramework().setStatus(getFramework().getResource("WF.MESSAGE.worklist"));
                // A non-null a_action is sent as the method name in place of "get.worklist".
                if (a_action == null)
                {
                    req.setArg("method", "get.worklist");
                }
                else
                {
                    req.setArg("method", a_action);
                }
                // The override flag is read into the request before resetRefreshIfChanged sets it
                // back to true.
                req.setArg("override", m_override ? "true" : "false");
                resetRefreshIfChanged();
                // The request is synchronous, so this method blocks until the server answers.
                Response res = req.send();

                if (res != null)
                {
                    callResult = res.getArg("callResult");
                    // The cache is updated only when a response arrives, so a failed request keeps
                    // the previous content.
                    m_cacheWorklist = callResult;
                }
            }
            else
            {
                if (a_useCache)
                {
                    return m_cacheTemplatelist;
                }
                getFramework().setStatus(getFramework().getResource("WF.MESSAGE.templatelist"));
                req.setArg("method", "get.templatelist");
                Response res = req.send();

                if (res != null)
                {
                    callResult = res.getArg("callResult");
                    m_cacheTemplatelist = callResult;
                }
            }
            getFramework().setStatus("");
        }
        return callResult;
    }

    public void refreshContent(String a_listType, boolean a_useCache)
    {
        // ROOT refreshes both lists, templates first; any other list type is ignored. The getters
        // may create or first load a source before this forced refresh.
        if (WORKLIST.equals(a_listType))
        {
            getWorkListDataSource().refreshContent(true, a_useCache, null);
        }
        else if (TEMPLATELIST.equals(a_listType))
        {
            getTemplateListDataSource().refreshContent(true, a_useCache, null);
        }
        else if (ROOT.equals(a_listType))
        {
            getTemplateListDataSource().refreshContent(true, a_useCache, null);
            getWorkListDataSource().refreshContent(true, a_useCache, null);
        }
    }


    public void createProcess(String a_id, String a_name, String a_description)
    {
        // Creating the process is left to the dialog; this method only shows it modally.
        CreateProcessDialog createProcess = new CreateProcessDialog(getFramework(), a_id, a_name, a_description);
        createProcess.showModal();
    }


    //////////////////////////////////////////////////////////////////
    // Implementation of methods to get and handle activities
    //////////////////////////////////////////////////////////////////

    public void acceptActivity(String a_activityId, boolean a_refresh, final Runnable a_action)
    {
        // The status is cleared as soon as any reply arrives, whether or not the response is null.
        getFramework().setStatus(getFramework().getResource("WF.MESSAGE.accept"));
        Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
        req.setArg("method", "acceptActivity");
        req.setArg("activity.id", a_activityId);

        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
            public void run() 
            {

                getFramework().setStatus("");
                if (m_response != null)
                {
                    // The follow-up runs before the optional refresh and only when a response
                    // arrived; executeActivity passes its execution step here with a_refresh
                    // false.
                    if (a_action != null)
                    {
                        a_action.run();
                    }
                    if (a_refresh)
                    {
                        refreshContent(WORKLIST, false);
                    }
                }
            }
        };
        // The callback is not moved onto the AWT thread, so a_action also runs off the AWT thread.
        r.m_callRunInAWTThread = false;
        req.send(r);
    }


    public void declineActivity(String a_activityId)
    {
        // Unlike accepting, a successful decline always refreshes the worklist.
        getFramework().setStatus(getFramework().getResource("WF.MESSAGE.decline"));
        Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
        req.setArg("method", "declineActivity");
        req.setArg("activity.id", a_activityId);

        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
            public void run() 
            {

                getFramework().setStatus("");
                if (m_response != null)
                {
                    refreshContent(WORKLIST, false);
                }
            }
        };
        r.m_callRunInAWTThread = false;
        req.send(r);
    }

    /**
     * The group list is fetched first and its raw callResult handed to ReassignDialog, which
     * handles the actual reassignment.
     */
    public void reassignActivity(final String a_activityId)
    {
        if (getLoggedIn())
        {
            Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
            req.setArg("method", "getGroups");

            CommLib.InvokeLater r = new CommLib.InvokeLater()
            {
                public void run() 
                {
                    if (m_response != null)
                    {
                        ReassignDialog reassign = new ReassignDialog(getFramework(), m_response.getArg("callResult"), a_activityId);
                        reassign.showModal();
                    }
                }
            };
            req.send(r);
        }
    }

    public boolean authorizedForReassign()
    {
        // Regular and owner modes allow reassigning; none and any other value, including null,
        // deny it.
        if (REASSIGN_REGULAR.equals(m_reassignMode))
            return true;
        if (REASSIGN_NONE.equals(m_reassignMode))
            return false;
        if (REASSIGN_OWNER.equals(m_reassignMode))
            return true;
        return false;
    }

    public void executeActivity(final String a_activityId, final String a_activityType)
    {
        // Only the three ERP activity types are checked against the version reported by the erp
        // backend; all other types go straight to accepting.
        if ("BAANIV_ACTIVITY".equals(a_activityType) ||
            "BAANV_ACTIVITY".equals(a_activityType) ||
            "SSA_ERP_LN_ACTIVITY".equals(a_activityType))
        {
            // The three types map to wanted versions 1, 2 and 4 in the order tested; for example
            // an activity of the second type wants 2, and an erp backend reporting 4 fails the
            // check.
            int wanted = -1;
            String version = a_activityType;
            if ("BAANIV_ACTIVITY".equals(version))
            {
                wanted = 1;
            }
            else if ("BAANV_ACTIVITY".equals(version))
            {
                wanted = 2;
            }
            else if ("SSA_ERP_LN_ACTIVITY".equals(version))
            {
                wanted = 4;
            }

            AbstractBackend erpBackend = getFramework().getBackend("erp");
            int erpBackendVersion = erpBackend.getVersion();

            if (wanted != erpBackendVersion)
            {
                // The reverse mapping turns the backend version back into a type string so that
                // both types can be named in the message.
                String erpVersion = "";
                if (erpBackendVersion == 1)
                {
                    erpVersion = "BAANIV_ACTIVITY";
                }
                else if (erpBackendVersion == 2)
                {
                    erpVersion = "BAANV_ACTIVITY";
                }
                else if (erpBackendVersion == 4)
                {
                    erpVersion = "SSA_ERP_LN_ACTIVITY";
                }

                String message = getFramework().getResource("WF_MESSAGE.wrong.version");
                // The placeholders %s1 and %s2 in the resource text are replaced by the activity's
                // type name and the backend's type name.
                message = StringUtil.replace(message, "%s1", getFramework().getResource("ACTIVITY_TYPE." + version));
                message = StringUtil.replace(message, "%s2", getFramework().getResource("ACTIVITY_TYPE." + erpVersion));

                ModalDialog.showError(
                    getFramework(),
                    message,
                    getFramework().getResource("MESSAGEBOX.title"),
                    message);
                // On a version mismatch the activity is neither accepted nor executed.
                return;
            }
        }

        Runnable execute = new Runnable()
        {
            public void run()
            {
                executeActivityAfterAccept(a_activityId, a_activityType);
            }
        };

        // Execution is deferred until the server has accepted the activity; a_refresh is false so
        // accepting does not refresh the worklist on its own.
        acceptActivity(a_activityId, false, execute);
    }

    public void executeActivityAfterAccept(final String a_activityId, final String a_activityType)
    {
        // Runs from the accept callback, which is sent with m_callRunInAWTThread false; unknown
        // activity types fall through every branch and do nothing.
        Properties attributes = new Properties(); // not yet filled with atts
        if ("LOCAL_APPLICATION".equals(a_activityType))
        {
            executeLocalApplication(a_activityId, a_activityType);
        }
        else if ("FORM_ACTIVITY".equals(a_activityType))
        {
            // Form and voting activities follow the same path and show the form only when
            // addContent reports content, with a_showIfTwoOrMore false.
            showChoiceForm(a_activityId, false, attributes);
        }
        else if ("VOTING_ACTIVITY".equals(a_activityType))
        {
            showChoiceForm(a_activityId, false, attributes);
        }
        else if ("BAANIV_ACTIVITY".equals(a_activityType) ||
                 "BAANV_ACTIVITY".equals(a_activityType) ||
                 "SSA_ERP_LN_ACTIVITY".equals(a_activityType))
        {
            executeBaanActivity(a_activityId, a_activityType);
        }
    }


    /**
     * Requests the details and the FormInfo definitions to the server.
     * Shows the form when necessary so the user can perform a choice or
     * enter data to execute an activity.
     */
    private void showChoiceForm(final String a_activityId, final boolean a_showIfTwoOrMore, final Properties a_properties)
    {
        // With a callback URL no server request is made: the attributes are written to a file
        // named after the activity, for example task42.properties in java.io.tmpdir for activity
        // "42".
        if (m_callBackUrl != null)
        {
            Runnable r = new Runnable()
            {

                public void run()
                {
                    String tmpDir = System.getProperty("java.io.tmpdir");
                    String udasFileName = tmpDir + File.separator + "task" + a_activityId + ".properties";
                    Properties props = new Properties();
                    // Each attribute key gets a "uda_" prefix, so attribute "amount" with value
                    // "10" becomes uda_amount=10.
                    Enumeration e =a_properties.keys();
                    while (e.hasMoreElements())
                    {
                        String id = (String) e.nextElement();
                        String value = a_properties.getProperty(id);
                        props.setProperty("uda_" + id, value);
                    }
                    boolean ok=true;
                    try
                    {
                        FileOutputStream fos = new FileOutputStream(udasFileName);
                        props.save(fos, "");
                        fos.flush();
                        fos.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        ok = false;
                    }
                    // A failed write is reported to the user with the ACTIVITY_NO resource text.
                    if (!ok)
                    {
                        ModalDialog.showInfo(getFramework(), getFramework().getResource("ACTIVITY_NO"), "");
                    }
                }
            };
            // The file is written on the response-handling thread, not on the caller's thread.
            getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
        }
        else
        {
            Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
            req.setArg("method", "getActivityDetailsAndForm");
            req.setArg("activity.id", a_activityId);

            CommLib.InvokeLater r = new CommLib.InvokeLater()
            {
                public void run() 
                {
                    if (m_response != null)
                    {
                        // Index 0 receives the activity details and index 1 the form definition,
                        // the same layout getActivityDetails returns.
                        String[] callResult = new String[2];
                        callResult[0] = m_response.getArg("activity.details.callResult");
                        callResult[1] = m_response.getArg("activity.form.callResult");

                        if (callResult[0] == null && callResult[1] == null)
                        {
                            // do nothing. It seems as if the activity is no longer there.
                            return;
                        }

                        ChoiceFormDialog choiceForm = new ChoiceFormDialog(getFramework(), a_activityId,  callResult, a_properties);
                        // The dialog is shown only when addContent reports something to show; a
                        // parse error raised while showing is swallowed and no dialog remains.
                        if (choiceForm.addContent(a_showIfTwoOrMore))
                        {
                            try
                            {
                                // addContent returns true if something has to be shown
                                choiceForm.showModal();
                            }
                            catch(XMLParseException e)
                            {}
                        }
                    }
                }
            };
            req.send(r);
        }
    }

    public void executeActivity(String a_activityId, String a_choice, Properties a_attrList, Runnable a_action)
    {
        // Does nothing while logged out; a_attrList and a_action must be non-null, since both are
        // used without checks.
        if (getLoggedIn())
        {
            getFramework().setStatus(getFramework().getResource("WF.MESSAGE.execute"));

            Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
            req.setArg("method", "executeActivity");
            req.setArg("activity.id", a_activityId);
            req.setArg("activity.choice", a_choice);
            // Attributes travel as a count plus indexed pairs: two attributes give
            // activity.attr.nr "2" and keys and values with suffixes 0 and 1, in the Properties
            // enumeration order.
            req.setArg("activity.attr.nr", "" + a_attrList.size());

            if (a_attrList.size() > 0)
            {
                int index = 0;
                Enumeration e = a_attrList.keys();
                while (e.hasMoreElements())
                {
                    String key = (String) e.nextElement();
                    String value = (String) a_attrList.get(key);

                    req.setArg("activity.attr.key." + index, "" + key);
                    req.setArg("activity.attr.value." + index, value);
                    index++;
                }
            }

            CommLib.InvokeLater r = new CommLib.InvokeLater()
            {
                public void run() 
                {
                    if (m_response != null)
                    {
                        // The worklist is refreshed before a_action runs, and both happen only
                        // when a response arrived.
                        refreshContent(WORKLIST, false);
                        a_action.run();
                    }
                }
            };
            r.m_callRunInAWTThread = false;
            req.send(r);
            // The status is cleared right after sending, before the reply comes back.
            getFramework().setStatus("");
        }
    }

    /**
     * Returns an array of length 2. One or both of the string values can be filled.
     * The first one will contain a string containing details.
     * The second one will contain a string containing form information.
     * When no response is received, the empty XML representation will
     * be sent back.
     *<code>&lt;EMPTY/&gt;</code>
     */
    public String[] getActivityDetails(String a_activityId, boolean a_form)
    {
        String[] callResult = new String[2];
        // Defaults apply only when no response arrives; a response overwrites both entries with
        // whatever its arguments hold.
        callResult[0] = "<EMPTY/>";
        callResult[1] = "<EMPTY/>";

        Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
        req.setArg("method", a_form ? "getActivityDetailsAndForm" : "getActivityDetails");
        req.setArg("activity.id", a_activityId);

        // Synchronous, so the caller waits for the server.
        Response res = req.send();

        if (res != null)
        {
            callResult[0] = res.getArg("activity.details.callResult");
            callResult[1] = res.getArg("activity.form.callResult");
        }
        return callResult;
    }

    private void executeLocalApplication(String a_id, String a_type)
    {
        String localAppXML = getCustomXML(a_id, a_type);

        // Nothing happens when the custom XML cannot be fetched, for example while not logged in.
        if (localAppXML == null)
            return;

        XMLElement xmlLocalApp = new XMLElement();
        xmlLocalApp.parseString(localAppXML);
        String program = xmlLocalApp.getElement(ELEM_PROGRAMNAME).getContent();
        StringBuffer args = new StringBuffer();
        XMLElement arguments = xmlLocalApp.getElement(ELEM_ARGUMENTS);
        Enumeration argumentsEnum = arguments.enumerateChildren();
        while (argumentsEnum.hasMoreElements())
        {
           XMLElement elt = (XMLElement) argumentsEnum.nextElement();

           // Argument contents are joined with single spaces, so children "a/b" and "c" give "a/b
           // c" before slashes are replaced.
           args.append(args.length() > 0 ? " " : "").append(elt.getContent());
        }
        // replace / by \ in program and arguments
        program = StringUtil.replace(program, "/", "\\");
        // Slashes become backslashes in program and arguments, so "a/b c" is passed as "a\b c";
        // with no arguments the command ends in a trailing space.
        String programArgs = StringUtil.replace(args.toString(), "/", "\\");
        int result = AppStarter.startLocalApplication(getFramework(), program + " " + programArgs, true, "", null);

        // The start result is checked only on Unix; elsewhere, and on success, the choice form
        // follows with empty properties.
        if (SystemUtil.isUnixOS() && result != 0)
        {
            ModalDialog.showMessage(
                getFramework(),
                getFramework().getResource("WT_APPSTART.starterror") + program,
                getFramework().getResource("WT_APPSTART.errortitle"),
                "error.gif",
                null);
        }
        else
        {
            showChoiceForm(a_id, false, new Properties());
        }
    }


    private void executeBaanActivity(String a_id, String a_type)
    {
        String activityXML = getCustomXML(a_id, a_type);

        if (activityXML == null)
            return;

        // Only the text from "<WORKFLOW" onward is passed to the erp backend; if that marker is
        // missing nothing is started.
        int index = activityXML.indexOf("<WORKFLOW");
        if (index != -1)
        {
            Hashtable nameValues = new Hashtable();
            nameValues.put("actiontype", "session");
            nameValues.put("baan.version", a_type);
            nameValues.put("workflow.callinfo", activityXML.substring(index));
            // The session start is handed to the "erp" backend, with the activity type passed as
            // "baan.version".
            getFramework().startApplication("erp", "workflow-session", nameValues);
        }
    }

    /**
     * Set only by close(); the poll loop tests it once per pass.
     */
    private boolean m_stopPollThread = false;

    public void setCallBackUrl(String a_url)
    {
        // The URL is replaced on every call, but the poll thread is started only on the first
        // call.
        m_callBackUrl = a_url;

        if(m_pollThread==null)
        {
            m_pollThread = new Thread()
            {
                public void run()
                {
                    while(!m_stopPollThread)
                    {
                        try
                        {
                            String tmpDir = System.getProperty("java.io.tmpdir");
                            // The file lives in java.io.tmpdir and serves as a mailbox that the
                            // loop checks once a second.
                            String webuiFileName = tmpDir+File.separator+"webui.properties";
                            File webuiFile = new File(webuiFileName);
                            Properties props = new Properties();
                            if (webuiFile.exists())
                            {
                                FileInputStream fis = new FileInputStream(webuiFile);
                                props.load(fis);
                                fis.close();
                                // A "?" under AreYouThere is answered by writing "Yes" back into
                                // the same file.
                                if ("?".equals(props.getProperty("AreYouThere")))
                                {
                                    // erp is polling for forms
                                    props.setProperty("AreYouThere", "Yes");
                                    FileOutputStream fos = new FileOutputStream(webuiFile);
                                    props.save(fos, "");
                                    fos.flush();
                                    fos.close();

                                }
                                // A non-empty url deletes the file, so each request is handled
                                // once, and the framework switches to that URL; this also removes
                                // a "Yes" answer written earlier in the same pass.
                                String url = props.getProperty("url");
                                if (url != null && !url.equals(""))
                                {
                                    // erp requesting us to display a modal form
                                    webuiFile.delete();
                                    getFramework().changeUrl(url);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            // Any I/O failure is printed and the loop goes on with the next pass.
                            e.printStackTrace();
                        }
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException x)
                        {
                        }
                    }
                }
            };
            m_pollThread.start();
        }
    }


    /**
     * During Commit, we need to retrieve form and to show it
     */
    public void handle(String a_logicId, XMLElement a_element)
    {
        // The RETURNVALUE element must be present; ACTIVITY and ATTRIBUTES are read only when the
        // value equals COMMIT_ACTIVITY.
        XMLElement returnvalueXML = a_element.getElement(ELEM_RETURNVALUE);
        int returnValue = returnvalueXML.getIntAttribute(ATTR_VAL);

        if (returnValue == COMMIT_ACTIVITY)
        {
            XMLElement activityXML = a_element.getElement(ELEM_ACTIVITY);
            String activityId = activityXML.getStringAttribute(ATTR_ID);
            Properties attributes = new Properties();
            XMLElement attributesXML = a_element.getElement(ELEM_ATTRIBUTES);
            if (attributesXML != null)
            {
                Enumeration attributesEnum = attributesXML.enumerateChildren();
                while (attributesEnum.hasMoreElements())
                {
                    XMLElement attributeXML = (XMLElement) attributesEnum.nextElement();
                    String attribute = attributeXML.getStringAttribute(ATTR_ID);
                    String value = attributeXML.getStringAttribute(ATTR_VALUE);
                    String bindingtype = attributeXML.getStringAttribute(ATTR_BINDINGTYPE);
                    // Attributes bound as input to the session are skipped; all others go to the
                    // choice form as attribute ID to VALUE.
                    if (!BINDINGTYPE_INPUT.equals(bindingtype))
                    {
                        attributes.put(attribute, value);
                    }
                }
            }
             // a_showIfTwoOrMore is true here, unlike the direct execution paths, which pass
             // false.
             showChoiceForm(activityId, true, attributes);
        }
        else
        {
            // For any other return value the DESC text is shown as an information message.
            ModalDialog.showMessage(getFramework(),
                returnvalueXML.getStringAttribute(ATTR_DESC),
                getFramework().getResource("MESSAGEBOX.title"),
                "info.gif",
                "");
        }
    }

    //////////////////////////////////////////////////////////////////
    // Implementation of methods to get the custom data of an activity
    //////////////////////////////////////////////////////////////////

    private String getCustomXML(String a_id, String a_type)
    {
        String callResult = null;
        // Returns null while logged out or without a response; both callers stop on null.
        if (getLoggedIn())
        {
            // The status text key is built from the activity type, for example
            // "WF.MESSAGE.LOCAL_APPLICATION".
            getFramework().setStatus(getFramework().getResource("WF.MESSAGE." + a_type));

            Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");

            req.setArg("method", "get.activity.custom");
            req.setArg("activity.id", a_id);

            Response res = req.send();
            if (res != null)
            {
                callResult = res.getArg("callResult");
            }
            getFramework().setStatus("");
        }
        return callResult;
    }


    //////////////////////////////////////////////////////////////////
    // Implementation of methods to get and handle properties of a template
    //////////////////////////////////////////////////////////////////

    public void showProperties(final TemplateListDataSource a_ds, final int a_row)
    {
        if (getLoggedIn())
        {
            // No server request is made for a template; the dialog gets a null response and the
            // row of the data source, and is built on the response-handling thread.
            Runnable r = new Runnable()
            {
                public void run()
                {
                    PropertiesDialog properties = new PropertiesDialog(getFramework(), a_ds, null, a_row);
                    properties.setTitle(getFramework().getResource("PROPERTIES.Title"));
                    properties.addOKButton();
                    properties.showModal();
                }
            };
            getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Implementation of methods to get and handle properties of a worklist item
    //////////////////////////////////////////////////////////////////

    public void showProperties(final WorkListDataSource a_ds, final int a_row)
    {
        // The row's ID field is read before the login check, so the row must exist even while
        // logged out.
        String activityId = a_ds.getField(a_row, "ID").getValue();

        if (getLoggedIn())
        {
            Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
            req.setArg("method", "getActivityDetails");
            req.setArg("activity.id", activityId);

            CommLib.InvokeLater r = new CommLib.InvokeLater()
            {
                public void run() 
                {
                    if (m_response != null)
                    {
                        // The dialog receives the details response together with the data source
                        // and row.
                        PropertiesDialog properties = new PropertiesDialog(getFramework(), a_ds,  m_response, a_row);
                        properties.setTitle(getFramework().getResource("PROPERTIES.Title"));
                        properties.addOKButton();
                        properties.showModal();
                    }
                }
            };
            req.send(r);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Implementation of methods to get and handle attachments
    //////////////////////////////////////////////////////////////////

    public void showAttachments(final String a_activityId)
    {
        // No login check here; the dialog is shown only when the details request returns a
        // response.
        Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
        req.setArg("method", "getActivityDetails");
        req.setArg("activity.id", a_activityId);

        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
            public void run() 
            {
                if (m_response != null)
                {
                    ModalDialog attachments = new ModalDialog(getFramework());
                    attachments.setTitle(getFramework().getResource("ATTACHMENTS.Title"));
                    // The form gets the raw details XML from "activity.details.callResult"; the
                    // dialog is sized 500 by 300.
                    attachments.setContent(new AttachmentsForm(Backend.this, "AttachmentsForm",
                        a_activityId, m_response.getArg("activity.details.callResult")));
                    attachments.setPreferredSize(new Dimension(500,300));
                    attachments.addCloseButton();
                    attachments.showModal();
                }
            }
        };
        req.send(r);
    }

    public void deleteAttachment( String a_activityId, String a_attachmentName, final Runnable a_action)
    {
        Request req = new Request(getFramework(), "WorkflowDataServlet", "workflow");
        req.setArg("method", "deleteAttachment");
        req.setArg("activity.id", a_activityId);
        req.setArg("attachment.name", a_attachmentName);

        CommLib.InvokeLater r = new CommLib.InvokeLater()
        {
            public void run() 
            {
                // Unlike the other callbacks, a_action runs even when the response is null; it
                // must be non-null and runs off the AWT thread.
                a_action.run();
            }
        };
        r.m_callRunInAWTThread = false;
        req.send(r);
    }

    //////////////////////////////////////////////////////////////////
    // Implementation of timer for "near real time" clients.
    //////////////////////////////////////////////////////////////////

    private void initRefreshTimer()
    {
        if (m_autoRefresh)
        {
            // Clamps short intervals: a value of 30 or the default -1 becomes 60, while 120 stays
            // 120.
            if (m_autoRefreshInterval< MIN_REFRESH_INTERVAL)
            {
                m_autoRefreshInterval = MIN_REFRESH_INTERVAL;
            }
               startRefreshTimer();
        }
    }

    private void startRefreshTimer()
    {
        // At most one timer runs; a repeated start while one exists is ignored.
        if (m_refreshThread != null)
        {
            return;
        }

        TimerThread.TimerListener listener = new TimerThread.TimerListener()
        {
            public void tick()
            {
                // Each tick refreshes only the worklist, through the same path the user's refresh
                // takes.
                refreshContent(WORKLIST, false);
            }
        };
        m_refreshThread = new TimerThread("Backend refresh timer", listener, m_autoRefreshInterval);
        m_refreshThread.start();
    }

    private void stopRefreshTimer()
    {
        if (m_refreshThread != null)
        {
            // The field is cleared after terminating so a later start can create a new timer.
            m_refreshThread.terminate();
            m_refreshThread = null;
        }
    }

    private void onlyRefreshIfChanged()
    {
        // Makes the next worklist request send "override" as false.
        m_override = false;
    }

    private void resetRefreshIfChanged()
    {
        // Called by getContent after each worklist request is built, so override returns to true.
        m_override = true;
    }

	/**
     * This will be called to create an application form for administration purposes.
     *
     * @param a_formCode Tells which form has to be created: "configuration" or "update".
     * @param a_nameValuePairs Extra information for the form.
     * @param a_formId The form id.
     */

    public AbstractFormWidget createAdminForm(String a_formCode, Hashtable a_nameValuePairs, int a_formId)
    {
        AbstractFormWidget form = null;
        // Codes are compared exactly; any other code returns null, and a null code throws
        // NullPointerException.
        if (a_formCode.equals("configuration"))
        {
            form = new WorkflowConfiguration(this, a_formCode);
        }
        else if (a_formCode.equals("update"))
        {
            form = new WorkflowUpdate(this, a_formCode);
        }
        return form;
    }

    /**
     * Implemented from AbstractBackend. The workflow backend has administrative nodes.
     */
    public boolean hasNavigationAdminNodes()
    {
        return true;
    }

    /**
     * This will create an administrative node provider for this backend.
     *
     * @return Returns an object implementing INodeProvider.
     */
    protected INodeProvider createAdminNodeProvider()
    {
        return new AdminNodeProvider();
    }


    public String[] getAboutInfo()
    {
        // One line of label, tab and server name; before login the name is null, which string
        // concatenation shows as "null".
        String[] info = new String[1];
        info[0] = getFramework().getResource("WORKFLOW_LOGIN_server") + ":\t" + m_servername;
        return info;
    }
}
