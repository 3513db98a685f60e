/*
 * Handles workflow requests from a web desktop: it reads the request parameter "method" and runs
 * the matching call on the session's WFController, returning backend XML to the client as CDATA
 * under callResult or under activity-specific argument names. handleBackendSpecificMethod is the
 * single entry point. It looks up the user context and the controller from the HttpSession,
 * refuses every method when the configured workflow version is above 10, and then dispatches
 * through one if-else chain. Worklist state is kept in the session: the short names of active
 * filters under "workflow.filters", the current UDA filter field under "current.uda.filter", and
 * the "worklist.started" marker, which setFilter, clearUDAFilter and the reset branch keep in step
 * with the filters set on the controller. Short field names from the client are turned into
 * backend list field names by getLongFilterName before any filter or sort call.
 */
package com.calravio.workflow.servlet;

import Acme.Crypto.SE;

import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.DataServlet;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.workflow.server.WorkflowController;
import com.calravio.workflow.wfcontroller.WFController;
import com.calravio.workflow.wfcontroller.WFControllerException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * An implementation of DataServlet that processes workflow-specific HTTP
 * requests and executes the corresponding workflow-specific methods.<br>
 *
 * These workflow-specific methods are essentially wrappers around this session's<br>
 * <code>WFController</code> object that handles communication with the workflow-backend.<br>
 *
 */
public class WorkflowDataServlet extends DataServlet {
    public final static String WORKLIST = "worklist";
    public final static String TEMPLATELIST = "templatelist";

    /**
     * <code>Logger</code> instance for this class
     */
    private static final Logger LOG = Logger.getLogger(WorkflowDataServlet.class);

    /**
     * Decode UTF-8 XML data and put it as CDATA into the response.
     * @param a_bytes Array of bytes to be decoded
     * @param a_webtopResponse A pointer to the response object
     */
    private void send(final byte[] a_bytes, final WebTopResponse a_webtopResponse) {
 		// Decodes the whole array as UTF-8 and wraps it unchanged in a CDATA section under
 		// callResult, so the XML reaches the client as text inside the response rather than as
 		// parsed markup. The worklist, all-templates and UDA-field branches all return their data
 		// this way.
 		try {
            String result = new String(a_bytes, "UTF-8");
            a_webtopResponse.setArg("callResult", "<![CDATA[" + result + "]]>");
        } catch (UnsupportedEncodingException e) {
        	// UTF-8 is a charset every Java platform must support, so this path is not expected in
        	// practice; if it is reached, it surfaces as a general WebTopException carrying the
        	// cause.
        	throw WebTopException.createGeneralException("UTF8 encoding is not supported.", "Unsupported encoding.", e, false);
        }
    }

    /**
     * Get the worklist from the backend and send it in the response.
     * @param a_wfc A pointer to the <code>WFController</code> object
     * @param a_webtopResponse A pointer to the response object
     * @throws WFControllerException
     */
    private void sendWorklist(final WFController a_wfc, final WebTopResponse a_webtopResponse) throws WFControllerException {
        // The paging, filter and ordering branches each change the controller's state first and
        // then call this method, so the client receives the list fetched right after its change.
        final byte[] list = a_wfc.refreshWorklist();
    	send(list, a_webtopResponse);
    }

    /**
     * Map field short name (HTTP parameter) to corresponding field long name (long Backend name).<br>
     * It is a conversion from parameter names used for webtop communication to the corresponding backend names used to perform the task.
     * @param a_shortId short name (HTTP parameter) of webtop field
     * @return String long name of Backend field
     */
    private String getLongFilterName(final String a_shortId) {
        // Matching is exact and case-sensitive, and any name not listed, such as "name" or
        // "PRIORITY", yields "DUMMY", which callers pass on to the controller like a real field
        // name. Example: "CREATIONDATE" gives LISTFIELD_WORKITEM_CREATEDTIME, while
        // "CREATIONDATEPROCESS" gives LISTFIELD_PROCESSINSTANCE_CREATEDTIME.
        if (a_shortId.equals("ID")) {
            return "LISTFIELD_WORKITEM_ID";
        } else if (a_shortId.equals("NAME")) {
            return "LISTFIELD_WORKITEM_NAME";
        } else if (a_shortId.equals("STATE")) {
            return "LISTFIELD_WORKITEM_STATE";
        } else if (a_shortId.equals("TEMPLATENAME")) {
            return "LISTFIELD_PLAN_NAME";
        } else if (a_shortId.equals("INITIATORPROCESS")) {
            return "LISTFIELD_PROCESSINSTANCE_INITIATOR";
        } else if (a_shortId.equals("NAMEPROCESS")) {
            return "LISTFIELD_PROCESSINSTANCE_NAME";
        } else if (a_shortId.equals("PRIORITYPROCESS")) {
            return "LISTFIELD_PROCESSINSTANCE_PRIORITY";
        } else if (a_shortId.equals("CREATIONDATE")) {
            return "LISTFIELD_WORKITEM_CREATEDTIME";
        } else if (a_shortId.equals("CREATIONDATEPROCESS")) {
            return "LISTFIELD_PROCESSINSTANCE_CREATEDTIME";
        } else
            return "DUMMY";
    }

    /**
     * Process HTTP-requests that are targeted at workflow-methods.
     *
     * These workflow-methods are implemented here as wrapper around the
     * <code>WFController</code> object that handles the communication
     * with the workflow-engine.
     *
     *
     * @param a_request A pointer to the HTTP-request
     * @param a_webtopResponse A pointer to the response object
     */
    protected void handleBackendSpecificMethod(final HttpServletRequest a_request, final WebTopResponse a_webtopResponse) throws WebTopException {
        // getSession(false) never creates a session, so this is the session the client already
        // has; every session read and write below goes through this object.
        final HttpSession session = a_request.getSession(false);
        try
        {
            // Only the login branch uses the user context, where it supplies server and password
            // when use.wuc.params is "true".
            final UserContext wuc = getUserContextFromRequest(a_request);
            // The controller is fetched once per request from the session wrapper and shared by
            // every branch below; the logout branch is the only one that removes it from the
            // session.
            final WFController wfc = WorkflowController.getWorkflowControllerWrapper(session).getWFController();
            // This parameter selects the branch. Most names compare case-insensitively, but
            // clear.uda.filter and reset.work.list need exact case, and the prefixed forms
            // (set.uda.filter##, number.of.records:, set.filter:, clear.filter:,
            // set.order.ascending: and set.order.descending:) are matched with case-sensitive
            // startsWith.
            String method = a_request.getParameter("method");

            // This guard runs before any dispatch, so with a configured workflow version above 10
            // every method fails: 10.5 is rejected, while 10.0 passes. The RuntimeException is
            // caught by the outer handler and rethrown as a general WebTopException.
            if( WebtopProperties.getInstance().getWorkflowVersionAsFloat() > 10 )
            {
            	throw new RuntimeException("Servlet not used for Workflow 10 or higher");
            }
            else if (method.equalsIgnoreCase("workflow.login"))
            {
            	// Only the exact string "true" switches the server and password lookup to the user
            	// context; any other value, or a missing parameter, reads wf.server and
            	// wf.password from the request.
            	final boolean useWucParams =  "true".equals(a_request.getParameter("use.wuc.params")) ;
                // The workflow user name is never read from the request: it always comes from the
                // session attribute erp.username, whichever source the server and password come
                // from.
                String wfUser = (String) WebTopServlet.getAttribute(session, "erp.username");
                String wfServer = "";
                if (useWucParams) {
                    wfServer = getWUCValue(wuc, "workflow", "settings", "login", "server");
                }
                else {
                	wfServer = a_request.getParameter("wf.server") ;
                }
                // An empty or missing server falls back to the configured workflow server, and a
                // null configuration becomes "", so wfServer is not null after this block and the
                // check below in effect tests only for empty.
                if (wfServer == null || "".equals(wfServer)) {
                    wfServer = WebtopProperties.getInstance().getWorkflowServer();
                    if (wfServer == null) {
                        wfServer = "";
                    }
                }

                String wfEncryptedPassword = "";
                if (useWucParams) {
                    wfEncryptedPassword = getWUCValue(wuc, "workflow", "settings", "login", "password");
                }
                else {
                    wfEncryptedPassword = a_request.getParameter("wf.password") ;
                }
                String wfDecryptedPassword = "";
                // Only a non-empty value is passed to SE.getInstance().ds. When nothing is
                // supplied, wfDecryptedPassword stays "" and the login is refused below without
                // calling logIn.
                if (wfEncryptedPassword != null && !"".equals(wfEncryptedPassword))
                {
                    wfDecryptedPassword = SE.getInstance().ds(wfEncryptedPassword);
                }
                else {
                    wfEncryptedPassword = "";
                }

                // Both values must be non-empty before logIn is attempted. When the server is
                // empty the server message wins: an empty server with an empty password gives
                // login.failed.server, and a server with no password gives login.failed.user.
                // Server and user are echoed back in both cases.
                if((wfServer == null) || ("".equals(wfServer))
                    || (wfDecryptedPassword == null) || ("".equals(wfDecryptedPassword)) )
                {
                    a_webtopResponse.setArg("wf.server", wfServer);
                    a_webtopResponse.setArg("wf.user", wfUser);

                    if ("".equals(wfServer))
                    {
                        a_webtopResponse.setArg("callResult", "login.failed.server");
                    }
                    else
                    {
                        a_webtopResponse.setArg("callResult", "login.failed.user");
                    }
                }
                else {

                    try
                    {
                        LOG.debug("Logging into workflow, server [" + wfServer + "] user  [" + wfUser + "]");
                        // A WFControllerException from logIn is handled by the catch at the end of
                        // this inner try, which turns known error codes into callResult values
                        // instead of leaving them to the outer handler.
                        wfc.logIn(wfServer, wfUser, wfDecryptedPassword);
                        WebtopProperties props;
                        String showTemplates = "true";
                        String reassignMode = "none";
                        // Settings are read only after logIn has returned. A controller failure
                        // here is logged at debug level and does not fail the login, because this
                        // inner catch keeps the exception away from the login failure handling
                        // below.
                        try {
                            props = WebtopProperties.getInstance();
                            String autoRefresh= "";
                            String autoRefreshWorklist = "";
                            String autoRefreshInterval = "";
                            // Each flag is "true" only when the configured value is exactly "on";
                            // anything else, including "On", gives "false". The interval is passed
                            // through as configured.
                            autoRefresh = (props.getAutoRefresh().equals("on")?"true":"false");
                            autoRefreshWorklist = (props.getAutoRefreshWorklist().equals("on")?"true":"false");
                            autoRefreshInterval=props.getAutoRefreshInterval();
                            a_webtopResponse.setArg("wf.server", wfServer);
                            a_webtopResponse.setArg("wf.user", wfUser);
	                        a_webtopResponse.setArg("auto.refresh", autoRefresh);
	                        a_webtopResponse.setArg("auto.refresh.worklist", autoRefreshWorklist);
	                        a_webtopResponse.setArg("auto.refresh.interval", autoRefreshInterval);
	                        // show.templates and reassign.mode start at "true" and "none" and are
	                        // replaced one after the other. If the template check throws, both
	                        // defaults are sent; if only the reassign-mode lookup throws, the
	                        // retrieved template flag is kept together with "none".
	                        showTemplates = (wfc.getMyWFTemplateListIsPresent()?"true":"false");
	                        reassignMode = wfc.getWFServerProperty( "TWFServerReassignMode");
                        } catch ( WFControllerException e1 ) {
                            LOG.debug("Unable to retrieve iFlow setting", e1);

                         } finally {
                             // Because this is a finally block, both arguments are set even when
                             // one of the settings lookups above has failed.
                             a_webtopResponse.setArg("show.templates", showTemplates);
                             a_webtopResponse.setArg("reassign.mode", reassignMode );
                         }

                        a_webtopResponse.setArg("callResult", "login.succeeded");
                        LOG.debug("Logging into workflow succeeded.");
                    }
                    catch (WFControllerException e)
                    {
                        LOG.debug("Logging into workflow failed.");
                        a_webtopResponse.setArg("wf.server", wfServer);
                        a_webtopResponse.setArg("wf.user", wfUser);
                        // Error code 28 is reported as a server failure and 6 as a user failure,
                        // both as ordinary callResult values. Any other code ends the login with a
                        // thrown WebTopException naming server and user, which the outer handler
                        // wraps again.
                        if (e.getErrorCode() == 28)
                        {
                        	a_webtopResponse.setArg("callResult", "login.failed.server");
                        }
                        else if (e.getErrorCode() == 6)
                        {
	                        a_webtopResponse.setArg("callResult", "login.failed.user");
	                    } else {
                        	throw WebTopException.createGeneralException("workflow.message.login.failed", "Could not login to workflow, server ["
                        			+ wfServer + "] user  [" + wfUser + "]", e, true);

                        }
                    }
                }
            }
            else if (method.equalsIgnoreCase("workflow.logout"))
            {
                LOG.debug("Logging out workflow.");
                try
                {
                    // removeWFController runs only after logOut returns normally, so if logOut
                    // throws, the controller stays in the session. Runtime and controller failures
                    // are only logged at info level and do not fail the request.
                    wfc.logOut();
                    WorkflowController.removeWFController(session);
                } catch (RuntimeException e1) {
                    LOG.info("Failed logging out workflow.", e1);
                }
                catch (WFControllerException e2)
                {
                    LOG.info("Failed logging out workflow.", e2);
                }
            }
            else if (method.equalsIgnoreCase("get.worklist"))
            {
            	sendWorklist(wfc, a_webtopResponse) ;
            }
	    	else if (method.equalsIgnoreCase("first.page"))
	    	{
				// Each paging branch moves the controller's position and then returns the list.
				// first.page passes page 1, and last.page below passes Integer.MAX_VALUE instead
				// of a computed page count.
				wfc.goToPage(1);
	        	sendWorklist(wfc, a_webtopResponse);
	    	}
	    	else if (method.equalsIgnoreCase("previous.page"))
	    	{
				wfc.prevPage();
	        	sendWorklist(wfc, a_webtopResponse);
	    	}
	    	else if (method.equalsIgnoreCase("next.page"))
	    	{
				wfc.nextPage();
	        	sendWorklist(wfc, a_webtopResponse);
	    	}
	    	else if (method.equalsIgnoreCase("last.page"))
	    	{
				wfc.goToPage(Integer.MAX_VALUE);
	        	sendWorklist(wfc, a_webtopResponse);
	    	}
	        else if (method.equalsIgnoreCase("get.all.templates"))
	        {
	            send(wfc.getAllWFTemplateListXML(), a_webtopResponse);
	        }
	        else if (method.equalsIgnoreCase("get.uda.fields"))
	        {
                String id = a_request.getParameter("templateID");
				// templateID must be a decimal int; a missing or non-numeric value makes parseInt
				// throw NumberFormatException, which the outer handler wraps.
				send(wfc.getUDAFields(Integer.parseInt(id)), a_webtopResponse);
	    	}
	        else if (method.startsWith("set.uda.filter" + "##"))
	        {
                // After the prefix the string carries five "##"-separated values: a template id, a
                // field and three more strings passed straight to setUDAFilter. String.split drops
                // trailing empty strings, so "set.uda.filter##12##F##a##b##" would give only five
                // parts. With the appended space it splits into [set.uda.filter, 12, F, a, b, "
                // "], and params[5] is " " rather than an index error.
                if (method.endsWith("##")) {
                    method = method + " ";
                }
                String[] params = method.split("##");
                // Only one UDA filter is kept at a time. The previous one is cleared on the
                // controller before the new field name in params[2] is recorded in the session,
                // where clearUDAFilter can find it later.
                clearUDAFilter(session, wfc);
				WebTopServlet.setAttribute(session, "current.uda.filter", params[2]);
				wfc.setUDAFilter(Integer.parseInt(params[1]), params[2], params[3], params[4], params[5]);
	        	sendWorklist(wfc, a_webtopResponse);
	    	}
	    	else if (method.equals("clear.uda.filter"))
            {
				clearUDAFilter(session, wfc);
	        	sendWorklist(wfc, a_webtopResponse);
        	}
	    	else if (method.startsWith("number.of.records" + ":"))
		    {
				String[] params = method.split(":");
				// For "number.of.records:25", split gives [number.of.records, 25], and the page
				// size becomes 25; a non-numeric count throws NumberFormatException.
				int n = Integer.parseInt(params[1]);
				wfc.setPageSize(n);

                // The first page-size request of a worklist session also applies the STATE=21
                // filter through setFilter, so STATE is recorded in workflow.filters like a client
                // filter. It then sets worklist.started so later page-size requests skip this
                // step; reset.work.list removes the marker, so the next request applies the filter
                // again.
                if (WebTopServlet.getAttribute(session, "worklist.started") == null)
                {
	            	setFilter(session, wfc, "set.filter:STATE=21");
					WebTopServlet.setAttribute(session, "worklist.started", "yes");
                }
				sendWorklist(wfc, a_webtopResponse);
			}
			else if (method.startsWith("set.filter" + ":"))
            {
                setFilter(session, wfc, method);
                sendWorklist(wfc, a_webtopResponse);
			}
			else if (method.startsWith("clear.filter:"))
			{
				// Only the name before "=" is used: "clear.filter:NAME=x" and "clear.filter:NAME"
				// both drop NAME from the session list and clear LISTFIELD_WORKITEM_NAME on the
				// controller.
				String[] params = method.split(":");
                String[] nameValue = params[1].split("=");
                @SuppressWarnings("unchecked")
                Vector<String> currentFilters = (Vector) WebTopServlet.getAttribute(session, "workflow.filters");
                if (currentFilters != null) {
                    currentFilters.remove(nameValue[0]);
                }
				wfc.clearFilter(getLongFilterName(nameValue[0]), false);
				sendWorklist(wfc, a_webtopResponse);
	        }
	        else if (method.equals("reset.work.list"))
	        {
                // Removes the signal indicating that we are actually in a worklist session
                WebTopServlet.removeAttribute(session, "worklist.started");

				// The reset returns to page 1, clears the UDA filter, and clears on the controller
				// every field named in the session list before emptying that list, so session and
				// controller hold no filters afterwards. Unlike the other worklist branches, it
				// sends no list back.
				wfc.goToPage(1);
                clearUDAFilter(session, wfc);
                @SuppressWarnings("unchecked")
                Vector<String> currentFilters = (Vector) WebTopServlet.getAttribute(session, "workflow.filters");
                if (currentFilters != null) {
                    for (String filter : currentFilters) {
                        wfc.clearFilter(getLongFilterName(filter), false);
                    }
                    currentFilters.removeAllElements();
                }
			}
			else if (method.startsWith("set.order.ascending:"))
			{
				String[] params = method.split(":");
				// For "set.order.ascending:NAME", setOrder receives LISTFIELD_WORKITEM_NAME and
				// true; the descending branch below passes false, and an unknown short name
				// arrives as "DUMMY".
				wfc.setOrder(getLongFilterName(params[1]), true);
	        	sendWorklist(wfc, a_webtopResponse);
	        }
	    	else if (method.startsWith("set.order.descending:"))
			{
				String[] params = method.split(":");
				wfc.setOrder(getLongFilterName(params[1]), false);
	        	sendWorklist(wfc, a_webtopResponse);
	        }
			else if (method.equalsIgnoreCase("get.templatelist"))
            {
                LOG.debug("Retrieving templatelist.");
                byte[] list = null;
                try
                {
                    // This list comes from getMyWFTemplateListXML(false) rather than the full list
                    // sent by get.all.templates. It is decoded inline so that each failure is
                    // logged at error level with its own message text.
                    list = wfc.getMyWFTemplateListXML(false);
                    String result = new String(list, "UTF-8");
                    a_webtopResponse.setArg("callResult", "<![CDATA[" + result + "]]>");
                    LOG.debug("Retrieving templatelist succeeded.");
                }
                catch (WFControllerException e)
                {
                	LOG.error("Failed retrieving templatelist.", e);
                	throw WebTopException.createGeneralException("workflow.message.retrieve.templatelist.failed",
                                               "Could not retrieve templatelist \"" + method + "\"",
                                               e, true);
                }
                catch (UnsupportedEncodingException e)
                {
                	LOG.error("Failed retrieving templatelist.", e);
                	throw WebTopException.createGeneralException("workflow.message.retrieve.templatelist.failed",
                                               "Unsupported encoding \"" + method + "\"",
                                               e, true);
                }
            }
	        else if (method.equalsIgnoreCase("get.activity.custom"))
            {
                LOG.debug("Retrieving activity custom info.");
                byte[] list = null;
                try
                {
                    // activity.id must parse as a long. The backend call and the decoding sit in
                    // separate try blocks, and both failures are raised with a null message key
                    // and null cause, so only the text naming the method describes the error.
                    long id = Long.parseLong(a_request.getParameter("activity.id"));
                    list = wfc.getWFActivityCustomContentsXML(id);
                }
                catch (WFControllerException e)
                {
                	throw WebTopException.createGeneralException(null,
                						"Could not retrieve activity custom info \"" + method + "\"",
                                               null, false);
                }
                try
                {
                    String result = new String(list, "UTF-8");
                    a_webtopResponse.setArg("callResult", "<![CDATA[" + result + "]]>");
                }
                catch (UnsupportedEncodingException e)
                {
                	throw WebTopException.createGeneralException(null,
                                                   "Unsupported encoding \"" + method + "\"",
                                                   null, false);
                }
            }
            else if (method.equalsIgnoreCase("createProcess"))
            {
                // Both numeric parameters are parsed before the backend call, so a missing or
                // malformed template.id or template.priority fails with NumberFormatException and
                // createWFProcess is never reached.
                long id = Long.parseLong(a_request.getParameter("template.id"));
                String name = a_request.getParameter("template.name");
                int priority = Integer.parseInt(a_request.getParameter("template.priority"));
                String description = a_request.getParameter("template.description");
                LOG.debug("Create process: id[" + id + "] name[" + name + "]");
                try
                {
                    wfc.createWFProcess(id, name, priority, description);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.create.process.failed",
                                                   "Could not create process: " + id + "[" + name + "]",
                                                   e, true);
                }
                LOG.debug("Create process succeeded.");
            }
            else if (method.equalsIgnoreCase("acceptActivity"))
            {
                // Accept and decline set no callResult on success, so the response only differs
                // from a failure in that no exception is raised.
                long id = Long.parseLong(a_request.getParameter("activity.id"));
                try
                {
                    wfc.acceptWFActivity(id);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.accept.failed",
                                                   "Could not accept activity: " + id,
                                                   e, true);
                }
            }
            else if (method.equalsIgnoreCase("declineActivity"))
            {
                long id = Long.parseLong(a_request.getParameter("activity.id"));
                try
                {
                    wfc.declineWFActivity(id);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.decline.failed",
                                                   "Could not decline activity: " + id,
                                                   e, true);
                }
            }
            else if (method.equalsIgnoreCase("getGroups"))
            {
                byte[] bGroups = null;
                try
                {
                    // The group list is fetched and decoded in two steps; a controller failure and
                    // a decoding failure raise the same message key and text.
                    bGroups = wfc.getUserGroupListXML(false);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.retrieving.groups.failed",
                                                   "Could not retrieve groups.",
                                                   e, true);
                }
                try {
                    String sGroups = new String(bGroups, "UTF-8");
                    a_webtopResponse.setArg("callResult", "<![CDATA[" + sGroups + "]]>");
                }
                catch (UnsupportedEncodingException e) {
                    throw WebTopException.createGeneralException("workflow.message.retrieving.groups.failed",
                            "Could not retrieve groups.", e, true);
                }
            }
            else if (method.equalsIgnoreCase("getUsersOfGroup"))
            {
                // group.id is passed on as a string without any check, so a request without it
                // passes null to getGroupUserListXML.
                String group = a_request.getParameter("group.id");
                byte[] bUsersOfGroup = null;
                try
                {
                    bUsersOfGroup = wfc.getGroupUserListXML(group, false);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.retrieving.users.failed",
                                                   "Could not retrieve users of group: " + group,
                                                   e, true);
                }
                try
                {
                    String sUsersOfGroup = new String(bUsersOfGroup, "UTF-8");
                    a_webtopResponse.setArg("callResult", "<![CDATA[" + sUsersOfGroup + "]]>");
                }
                catch (UnsupportedEncodingException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.retrieving.users.failed",
                                                   "Could not retrieve users of group: " + group,
                                                   e, true);
                }
            }
            else if (method.equalsIgnoreCase("reassignActivity"))
            {
                long id = Long.parseLong(a_request.getParameter("activity.id"));
                int nrOfUsers = Integer.parseInt(a_request.getParameter("nr.of.users"));
                // The count may not exceed the total number of request parameters, which ties the
                // array size to what the request carries. With method, activity.id, nr.of.users,
                // user.0 and user.1 there are 5 parameters, so a count of 6 is refused. Users are
                // read from user.0 up to user.(n-1), and a missing one leaves null in its slot.
                if (nrOfUsers > a_request.getParameterMap().size())
                {
                    throw new IllegalArgumentException("Invalid number of users: " + nrOfUsers);
                }
                String[] users = new String[nrOfUsers];
                for (int i = 0; i < nrOfUsers; i++)
                {
                    users[i] = a_request.getParameter("user." + i);
                }
                try
                {
                    wfc.reassignWFActivity(id, users);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.reassign.failed",
                                                   "Could not reassign activity" + id,
                                                   e, false);
                }
            }
            else if (method.equalsIgnoreCase("getActivityDetails"))
            {
				getActivityDetails(a_request, a_webtopResponse, session);
            }
            else if (method.equalsIgnoreCase("getActivityForm"))
            {
				getActivityForm(a_request, a_webtopResponse, session);
            }
            else if (method.equalsIgnoreCase("getActivityDetailsAndForm"))
            {
				// The details are fetched first and parsed for HASFORM. The form is requested only
				// when the first ACTIVITY element says "true", so the form argument appears in the
				// response only for activities with a form.
				String a_xml = getActivityDetails(a_request, a_webtopResponse, session);
				try {
                    if (hasForm(a_xml)) {
                        getActivityForm(a_request, a_webtopResponse, session);
                    }
                }
                catch (IOException e) {
                    LOG.debug("Something went wrong retrieving form.", e);
                }
                catch (SAXException e) {
                    LOG.debug("Something went wrong retrieving form.", e);
                }
            }
            else if (method.equalsIgnoreCase("executeActivity"))
            {
                // activity.attr.nr follows the same limit as nr.of.users. Pairs are read from
                // activity.attr.key.i and activity.attr.value.i. Properties is a Hashtable, so a
                // missing key or value makes put throw NullPointerException, and a repeated key
                // keeps the last value.
                long id = Long.parseLong(a_request.getParameter("activity.id"));
                String choice = a_request.getParameter("activity.choice");
                int nrAttr = Integer.parseInt(a_request.getParameter("activity.attr.nr"));
                if (nrAttr > a_request.getParameterMap().size()) {
                    throw new IllegalArgumentException("Invalid number of attributes: " + nrAttr);
                }
                Properties attrList = new Properties();
                if (nrAttr > 0) {
                    for (int i = 0; i < nrAttr; i++) {
                        String keyAttr = a_request.getParameter("activity.attr.key." + i);
                        String valueAttr = a_request.getParameter("activity.attr.value." + i);
                        attrList.put(keyAttr, valueAttr);
                    }
                }
                try
                {
                    // Attributes are stored before the choice is made, so the choice is submitted
                    // after the values just entered; if setWFAttributeList throws,
                    // makeWFActivityChoice is not reached.
                    wfc.setWFAttributeList(id, attrList);
                    wfc.makeWFActivityChoice(id, choice);
                }
                catch (WFControllerException e)
                {
                    LOG.error("Could not execute activity", e);
                    // This failure is logged at error level and raised as an info exception, not
                    // as a general one like the other branches.
                    WebTopException wte = WebTopException.createInfoException("workflow.message.execute.activity.failed",
                                "Could not execute activity " + id + "[" + choice + "]", e, true);
                    throw wte;
                }
            }
            else if (method.equalsIgnoreCase("worklist.changed"))
            {
            	boolean changed = false;
            	try {
                    // The change check goes to the session wrapper, not the controller. Any
                    // exception is logged and swallowed, so on failure the response simply lacks
                    // the worklist.changed argument instead of carrying an error.
                    changed = WorkflowController.getWorkflowControllerWrapper(session).hasWorklistChanged(false);
                    a_webtopResponse.setArg("worklist.changed", changed ? "true" : "false");
                }
                catch (Exception e)
                {
                    LOG.error("Could not detect if worklist has changed.", e);
                }
            }
            else if (method.equalsIgnoreCase("deleteAttachment"))
            {
                long id = Long.parseLong(a_request.getParameter("activity.id"));
                String name = a_request.getParameter("attachment.name");
                try
                {
                    // The attachment is identified by the activity id together with the name as
                    // sent in attachment.name.
                    wfc.deleteWFAttachment(id, name);
                }
                catch (WFControllerException e)
                {
                    throw WebTopException.createGeneralException("workflow.message.attachment.delete.failed",
                                                   "Could not delete attachment: " + name + " of activity with id: " + id,
                                                   e, true);
                }
            }
            else
            {
                // A method name that matches no branch raises this exception, which the outer
                // catch then wraps once more.
                throw WebTopException.createGeneralException("HTTP request posted for unknown method",
                       "HTTP request posted for unknown method \"" + method,
                       null, false);
            }
        }
        catch (Exception e) {
            // Wrap any exception from a workflow operation into a general WebTopException
            throw WebTopException.createGeneralException(e.getMessage(), null, e, false);

        }

    }

    // Note: No parameter checking is done here...
    private void setFilter(HttpSession session, WFController wfc, String method) throws WFControllerException {
        // The filter list is created on first use and put in the session. A value-less entry
        // clears the field: "set.filter:NAME=" splits into [NAME] because split drops trailing
        // empty strings, so NAME is removed from the list and cleared on the controller.
        // "set.filter:STATE=21" adds STATE and sets LISTFIELD_WORKITEM_STATE to "21". add does not
        // check for an existing entry, so a name set twice is listed twice.
        @SuppressWarnings("unchecked")
        Vector<String> currentFilters = (Vector) WebTopServlet.getAttribute(session, "workflow.filters");
        if (currentFilters == null) {
            currentFilters = new Vector<String>();
            WebTopServlet.setAttribute(session, "workflow.filters", currentFilters);
        }
        String[] params = method.split(":");
        String[] nameValue = params[1].split("=");
        if (nameValue.length == 1) {
            currentFilters.remove(nameValue[0]);
            wfc.clearFilter(getLongFilterName(nameValue[0]), false);
        }
        else {
            currentFilters.add(nameValue[0]);
            wfc.setFilter(getLongFilterName(nameValue[0]), nameValue[1]);
        }
    }

    // Clears the filter used for the current UDA, if any
    private void clearUDAFilter(HttpSession session, WFController wfc) throws WFControllerException {
        // The stored value is the UDA field name from set.uda.filter, cleared with true as the
        // second argument where list-field filters use false. Removing the session key makes a
        // second call do nothing.
        String oldUDAFilter = (String) WebTopServlet.getAttribute(session, "current.uda.filter");
        if (oldUDAFilter != null) {
            wfc.clearFilter(oldUDAFilter, true);
            WebTopServlet.removeAttribute(session, "current.uda.filter");
        }
    }

    /**
     * Add activity details as CDATA field to webtop response and return that string to caller
     * @param a_request A pointer to the HTTP-request
     * @param a_webtopResponse A pointer to the response object
     * @param a_session The HttpSession
     */
    private String getActivityDetails(final HttpServletRequest a_request, final WebTopResponse a_webtopResponse, final HttpSession a_session) {
		// The details are returned to the caller as well as added under
		// activity.details.callResult, so the combined branch can inspect them. Every controller
		// or decoding failure is thrown, so the "<EMPTY/>" starting value is never sent.
		WFController wfc = WorkflowController.getWorkflowControllerWrapper(a_session).getWFController();
        long id = Long.parseLong(a_request.getParameter("activity.id"));
        String sActivityDetails = "<EMPTY/>";
        byte[] bActivityDetails = null;
        try
        {
            bActivityDetails = wfc.getWFActivityXML(id, false);
            sActivityDetails = new String(bActivityDetails, "UTF-8");
            a_webtopResponse.setArg("activity.details.callResult", "<![CDATA[" + sActivityDetails + "]]>");
            return sActivityDetails;
        }
        catch (WFControllerException e)
        {
        	LOG.debug("Could not retrieve activity details: " + id, e);
        	throw WebTopException.createGeneralException(null, "Could not retrieve activity details: " + id, e, false);
        }
        catch (UnsupportedEncodingException e) {
        	LOG.debug("Could not retrieve activity details: " + id, e);
        	throw WebTopException.createGeneralException(null, "Unsupported encoding \"getActivityDetails\"", null, false);
        }
    }


    /**
      * Add activity form as CDATA field to webtop response
      * @param a_request A pointer to the HTTP-request
      * @param a_webtopResponse A pointer to the response object
      * @param a_session The HttpSession
      */
     private void getActivityForm(final HttpServletRequest a_request, final WebTopResponse a_webtopResponse, final HttpSession a_session) {
		// Unlike the details lookup, failures here are only logged: the response still gets
		// activity.form.callResult, holding "<EMPTY/>" when the form could not be fetched or
		// decoded.
		WFController wfc = WorkflowController.getWorkflowControllerWrapper(a_session).getWFController();
        long id = Long.parseLong(a_request.getParameter("activity.id"));
        String sActivityForm = "<EMPTY/>";
        byte[] bActivityForm = null;
        try
        {
            bActivityForm = wfc.getWFActivityFormXML(id, false);
            sActivityForm = new String(bActivityForm, "UTF-8");
        }
        catch (WFControllerException e)
        {
        	LOG.debug("Could not retrieve activity form: " + id, e);
        }
        catch (UnsupportedEncodingException e) {
        	LOG.debug("Could not retrieve activity form: " + id, e);
        }
        a_webtopResponse.setArg("activity.form.callResult", "<![CDATA[" + sActivityForm + "]]>");
    }

    /**
     * Read <code>HASFORM</code> attribute from activity XML contents.
     * @param a_activityXML A String containing the XML of activity details with an <ACTIVITY> node
     * @return true if activity has a UDA form
     * @throws IOException, SAXException
     */
    private boolean hasForm(final String a_activityXML) throws IOException, SAXException {
        // Only the first ACTIVITY element in document order is read, and its HASFORM attribute
        // must be exactly "true", so HASFORM="TRUE" gives false. Parse and read errors are logged
        // and leave false, so the caller then skips the form.
        boolean hasForm = false;
        DOMParser parser = new DOMParser();
        try {
            // Do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader reader = new StringReader(a_activityXML);
            InputSource inputSource = new org.xml.sax.InputSource(reader);
            parser.parse(inputSource);
            Document document = parser.getDocument();
            NodeList activityNode = document.getElementsByTagName("ACTIVITY");
            NamedNodeMap activityAttributes = activityNode.item(0).getAttributes();
            hasForm = "true".equals(activityAttributes.getNamedItem("HASFORM").getNodeValue());
        }
        catch (IOException e) {
            LOG.debug("Error reading activity XML", e);
        }
        catch (SAXException e) {
            LOG.debug("Error reading activity XML", e);
        }
        return hasForm;
    }

    /**
     * getFormFieldData - Not implemented
     * @param a_callInfo As specified
     * @param a_session As specified
     * @param a_webtopResponse As specified
     * @throws ServletException As specified
     */
    protected String getFormFieldData(final String a_callInfo, final HttpSession a_session, final WebTopResponse a_webtopResponse)
        throws ServletException
   {
        return "";
    }

    /**
     * callBusinessLogic - Not implemented
     * @param a_callInfo As specified
     * @param a_session As specified
     * @param a_webtopResponse As specified
     * @throws ServletException As specified
     */
    protected String callBusinessLogic(final String a_callInfo, final HttpSession a_session, final WebTopResponse a_webtopResponse)
       throws ServletException
   {
        return "";
    }

    /**
     * Ensure active <code>HttpSession</code> object.
     * @param a_request A pointer to the HttpServletRequest object
     * @return HttpSession The HttpSession for this client
     */
    private HttpSession getHttpSession(final HttpServletRequest a_request)
    {
        // Like handleBackendSpecificMethod, this uses getSession(false) and never creates a
        // session; a missing one is logged at error level and null is returned.
        HttpSession session = a_request.getSession(false);

        if (session == null)
        {
            LOG.error("Could not obtain HttpSession object");
            return null;
        }
        return session;
    }

    /**
     * Retrieve webtop user context from the session.
     * @param a_request A pointer for HttpServletRequest object
     * @return UserContext object
     */
    private UserContext getUserContextFromRequest(final HttpServletRequest a_request)
    {
        // The user context is read from the session attribute webtop.user.context.object and cast
        // to UserContext.
        HttpSession session = getHttpSession(a_request);
        return (UserContext) WebTopServlet.getAttribute(session, "webtop.user.context.object");
    }

    /**
     * Retrieve property value within specified context from <code>UserContext</code> object.
     * @param a_wuc User context from which value should be read
     * @param a_Application A specified application
     * @param a_Category Any Category
     * @param a_Component As specified
     * @param a_Property Any Property
     * @return String containing value (null if not found)
     */
    private String getWUCValue(final UserContext a_wuc, final String a_Application, final String a_Category, final String a_Component, final String a_Property) {
        // Both a missing user context and a UserContextException give null, which the login branch
        // treats like an empty value: the server then falls back to the configuration, and a null
        // password makes the login be refused.
        if (a_wuc == null)
        {
            LOG.error("Couldn't get handle to usercontext");
            return null;
        }
        try
        {
            String value = a_wuc.getWUCValue(a_Application, a_Category, a_Component, a_Property);
            return value;
        }
        catch (UserContextException e)
        {
            return null;
        }
    }
}
