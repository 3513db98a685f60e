package com.calravio.webtop.servlet;

import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

/**
 * returns a User Context Document
 */
public class WUCServlet extends WebTopServlet {
    // Get a category for logging (for log4j).
    private static final Category LOG = Category.getInstance(WUCServlet.class);
    private static final String ANONYMOUS_USER_ID = "Anonymous";
    private static final String COOKIE_NAME = "usercontextname";

    // handle HTTP GET requests
    public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException,
            ServletException {
        handleDoGetAndPost(request, response);
    }

    // handle HTTP POST requests
    public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        handleDoGetAndPost(request, response);
    }

    /**
     * 
     * Handle HTTP GET or POST requests
     * 
     */
    public void handleDoGetAndPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        response.setContentType("text/html");

        // stash it in the WebTopResponse
        WebTopResponse wtResponse = new WebTopResponse();

        String method = request.getParameter("method");
        if (method.equalsIgnoreCase("getKeyValue")) {
            String value = readprofile(request, response);
            wtResponse.setArg("value", value);
            wtResponse.send(response);
        } else if (method.equalsIgnoreCase("setKeyValue")) {
            int ret = storeprofile(request, response);
            wtResponse.setArg("value", String.valueOf(ret));
            wtResponse.send(response);
        } else if (method.equalsIgnoreCase("getSkinAndLanguage")) {
            returnSkinAndLanguage(request, response);
            wtResponse.send(response);
        } else if (method.equalsIgnoreCase("setCompoundKeyValues")) {
            setCompoundKeyValues(request, response);
            wtResponse.send(response);
        } else if (method.equalsIgnoreCase("saveUserContext")) {
            saveUserContext(request, response);
        } else if (method.equalsIgnoreCase("load")) {
            load(request, response);
        } else if (method.equalsIgnoreCase("save")) {
            save(request, response);
        } else if (method.equalsIgnoreCase("getFragment")) {
            String value = ReadFragmentFromProfile(request, response);
            wtResponse.setArg("value", value);
            wtResponse.send(response);
        } else if (method.equalsIgnoreCase("deleteFragment")) {
            DeleteFromProfile(request, response);
            wtResponse.send(response);
        } else if (method.equalsIgnoreCase("RemoveObsoleteSession")) {
            removeObsoleteSession(request);
            wtResponse.send(response);
        } else {
            LOG.error("doPost: request does not contain a valid \"method\" parameter");
            throw new ServletException("doPost: request does not contain a valid \"method\" parameter");
        }

    }

    /**
     * Takes the user context of the session over from the connection that still holds it for
     * editing (the client's answer to the locked-profile question), as the pool does for a session
     * marked "forceAccess".
     */
    private static void removeObsoleteSession(HttpServletRequest request) throws ServletException {
        HttpSession session = request.getSession(false);
        session.setAttribute("forceAccess", "1");
        try {
            new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"),
                    (String) getAttribute(session, "webtop.user.context"), session);
        } catch (UserContextException ex) {
            throw new ServletException("could not take over the user context", ex);
        } finally {
            session.removeAttribute("forceAccess");
        }
    }

    /**
     * put useful WUC paramaters in the session
     */
    private static void storeWUCParamsInSession(HttpSession session) {
        // May be null if user has signed out and is in a state where the
        // home page displays the signon form
        if (session == null) {
            return;
        }

        // save the user context object so all other servlets can use it
        // modes: 0 = new messages only, 1 = on login and new, 2 = on request, 3 = disabled
        int systemMessageMode = 1;
        UserContext uc = getUserContext(session);
        if (uc != null) {
            session.setAttribute("webtop.user.context.object", uc);

            // non-essential to set these parameters if they throw exceptions
            try {
                String systemMessageModeString = uc.getWUCValue("erp", "BaanERP", "systemMessage", "mode");
                if (systemMessageModeString == null) {
                    systemMessageMode = 1;
                } else if (systemMessageModeString.equalsIgnoreCase("NewMessageOnly")) {
                    systemMessageMode = 0;
                } else if (systemMessageModeString.equalsIgnoreCase("LoginAndNewMessage")) {
                    systemMessageMode = 1;
                } else if (systemMessageModeString.equalsIgnoreCase("OnRequest")) {
                    systemMessageMode = 2;
                } else if (systemMessageModeString.equalsIgnoreCase("Disabled")) {
                    systemMessageMode = 3;
                }
            } catch (Exception e) {
                systemMessageMode = 1;
            }
        }

        session.setAttribute("systemMessage.mode", new Integer(systemMessageMode));

    }

    /**
     * saveUserContext - save updated WUCParams in existing UserContext *
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public final void saveUserContext(HttpServletRequest request, HttpServletResponse response) {

        LOG.debug("*** SAVING USER CONTEXT ***");
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }

        UserContext uc = null;
        try {
            uc = new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"), (String)
                    getAttribute(session, "webtop.user.context"), session, true);
        } catch (UserContextException ex) {
            ex.printStackTrace();
            return;
        }

        // Extract WEBMODE info if it exists and remove it
        String parm = request.getParameter("UserContext");
        int i = parm.indexOf("<WEBMODE>");
        int j = parm.indexOf("</WEBMODE>");
        if (i >= 0 && j > i) {
            String ucDocBefore = parm.substring(0, i);
            String ucDocAfter = parm.substring(j + "</WEBMODE>".length());
            parm = ucDocBefore + ucDocAfter;
        }

        // Update webtop brick fragment in WUC Doc in memory
        try {
            uc.setUserContext(session, parm);
        } catch (UserContextException ex) {
            ex.printStackTrace();
            return;
        }

        // Close the UserContext if closer parameter is yes
        String p = request.getParameter("close");
        if ("yes".equals(p)) {
            uc.close(session);
        }
    }

    /**
     * ReturnSkinAndLanguage - Return the skin and language in use by the
     * application
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public final void returnSkinAndLanguage(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        HttpSession session = request.getSession(false);
        String user = (String) session.getAttribute("webtop.user");
        String userContextName = request.getParameter("userContextName");

        WebTopResponse wtResponse = new WebTopResponse();
        try {
            UserContext uc = null;
            uc = new UserContext(getWebtopTenant(session), user, userContextName);

            Iterator elems = uc.getWUCValues("webtop", "framework", "look", "NameValue");
            String nameValue = (String) elems.next();
            String skin = nameValue.substring(nameValue.indexOf("=") + 1);

            elems = uc.getWUCValues("webtop", "framework", "i18n", "NameValue");
            nameValue = (String) elems.next();
            String lang = nameValue.substring(nameValue.indexOf("=") + 1);

            wtResponse.setArg("skin", skin);
            wtResponse.setArg("lang", lang);
        } catch (Throwable e) {
        }
        wtResponse.send(response);
    }

    /**
     * for multi key-value pairs
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public void setCompoundKeyValues(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession(false);
        UserContext uc = null;
        try {
            uc = new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"), (String)
                    getAttribute(session, "webtop.user.context"), session, true);
        } catch (UserContextException ex) {
            return;
        }
        for (int i = 0;; ++i) {
            String app = request.getParameter("application" + String.valueOf(i));
            String cat = request.getParameter("category" + String.valueOf(i));
            String comp = request.getParameter("component" + String.valueOf(i));
            String prop = request.getParameter("property" + String.valueOf(i));
            String value = request.getParameter("value" + String.valueOf(i));
            if (app == null) {
                break;
            }
            try {
                uc.deleteWUCFragment(app, cat, comp, prop); // first delete
                // fragment
                if (value != null && value.length() > 0) {
                    Element fragment = uc.addWUCFragment(app, cat, comp, prop); // then
                    // recreate
                    // it
                    if (fragment != null) {
                        uc.setWUCValue(fragment, value); // set desired value
                    }
                }
            } catch (UserContextException ex) {
            }
        }

        try {
            uc.flush(session);
        }
        // unable to flush, fail quietly
        catch (UserContextException ex) {
        }

    }

    /**
     * storeprofile - Merge and store user parameters against existing UserContext
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public int storeprofile(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        int ret = 0;
        String app = request.getParameter("application");
        String cat = request.getParameter("category");
        String comp = request.getParameter("component");
        String prop = request.getParameter("property");
        String value = request.getParameter("value");
        HttpSession session = request.getSession(false);

        if (app == null || cat == null || comp == null || prop == null || value == null) {
            LOG.error("setKeyValue does not have all mandatory parameters");
            throw new ServletException("setKeyValue does not have all mandatory parameters");
        }

        try {
            UserContext uc = null;
            uc = new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"), (String)
                    getAttribute(session, "webtop.user.context"), session, true);
            uc.deleteWUCFragment(app, cat, comp, prop); // first delete
				// fragment
            Element fragment = uc.addWUCFragment(app, cat, comp, prop); // then
				// recreate
				// it
            if (fragment == null) {
                ret = 0;
                LOG.error("setKeyValue could not get wucfragment");
                throw new ServletException("setKeyValue could not get wucfragment");
            }
            uc.setWUCValue(fragment, value); // set desired value
            uc.flush(session);
            if (LOG.isDebugEnabled()) {
                LOG.debug("setKeyValue");
            }
            ret = 1;
        }catch (UserContextException ex) {
            ret = 0;
            LOG.error("setKeyValue");
            throw new ServletException("setKeyValue", ex);
        }
        return ret;
    }

    /**
     * readprofile - Read user parameters from existing UserContext
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public String readprofile(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        String ret = "";
        HttpSession session = request.getSession(false);
        String app = request.getParameter("application");
        String cat = request.getParameter("category");
        String comp = request.getParameter("component");
        String prop = request.getParameter("property");
        LOG.debug("-->" + app + " " + cat + " " + comp + " " + prop);
        try {
            UserContext uc = null;
            uc = new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"), (String)
                    getAttribute(session, "webtop.user.context"), session, true);
            String value = uc.getWUCValue(app, cat, comp, prop);
            LOG.debug("----->" + value);
            if (value == null){
                value = "";
            }
            ret = value;

        } catch (UserContextException ex) {
            LOG.error("getKeyValue failed to retrieve key-value pair from the UserContext");
            throw new ServletException("getShortcuts: failed to retrieve key-value pair from the UserContext", ex);
        }
        return ret;
    }

    /**
     * DeleteFromProfile - Delete user parameters from existing UserContext
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public void DeleteFromProfile(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        HttpSession session = request.getSession(false);

        // get parameters from client's request
        String app = request.getParameter("application");
        String cat = request.getParameter("category");
        String comp = request.getParameter("component");
        String prop = request.getParameter("property");
        try {

            UserContext uc = null;
            uc = new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"), (String)
                    getAttribute(session, "webtop.user.context"), session, true);

            if (prop != null) {
                uc.deleteWUCFragment(app, cat, comp, prop);
            } else if (comp != null) {
                uc.deleteWUCFragment(app, cat, comp);
            } else if (cat != null) {
                uc.deleteWUCFragment(app, cat);
            } else if (app != null) {
                uc.deleteWUCFragment(app);
            } else {
                LOG.error("deleteFragment has nothing to delete");
                throw new ServletException("deleteFragment has nothing to delete");
            }
            uc.flush(session);
        } catch (UserContextException ex) {
            LOG.error("DeleteFromProfile");
            throw new ServletException("DeleteFromProfile", ex);

        }
        LOG.debug("DeleteFromWUC " + app + " " + cat + " " + comp + " " + prop);
    }

    /**
     * ReadFragmentFromProfile - Get a fragment user parameters from existing UserContext
     * 
     * @param request
     *            pointer to client request
     * @param response
     *            pointer to woker thread reply back to client
     */
    public String ReadFragmentFromProfile(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        HttpSession session = request.getSession(false);

        // get parameters from client's request
        String app = request.getParameter("application");
        String cat = request.getParameter("category");
        String comp = request.getParameter("component");
        String prop = request.getParameter("property");

        try {

            UserContext uc = null;
            uc = new UserContext(getWebtopTenant(session), (String) getAttribute(session, "webtop.user"), (String)
                    getAttribute(session, "webtop.user.context"), session, true);

            String value = "";
            if (prop != null) {
                value = uc.getWUCFragmentAsString(app, cat, comp, prop);
            } else if (comp != null) {
                value = uc.getWUCFragmentAsString(app, cat, comp);
            } else if (cat != null) {
                value = uc.getWUCFragmentAsString(app, cat);
            } else if (app != null) {
                value = uc.getWUCFragmentAsString(app);
            } else {
                value = uc.getWUCFragmentAsString();
            }

            return value;

        } catch (UserContextException ex) {
            LOG.error("getFragment");
            throw new ServletException("getFragment", ex);
        }
    }

    /**
     * send the WUC to the client
     */
    private static String loadWUC(HttpServletRequest request, HttpServletResponse response) {

        // if user is signed in we can return wuc and we have a session
        HttpSession session = request.getSession(false);
        String user = null;
        if (session != null) {
            user = (String) getAttribute(session, "webtop.user");
        }
        boolean skipExtract = false;
        if (user == null) {
            skipExtract = true;
            String userParam = request.getParameter("userid");
            // a named user's profile only for the logged on administrator (the admin console), else anonymous
            if (userParam != null && userParam.length() > 0 && session != null
                    && "true".equals(getAttribute(session, "isAdministrator"))) {
                session = handleNamedUser(request);
            } else {
                session = handleAnonymousUser(request, response);
            }
        }
        // Send WEBMODE Info to the client
        StringBuffer webModeInfo = new StringBuffer();
        if (skipExtract == false) {
            // Return WebMode settings
            WebtopProperties webProps = WebtopProperties.getInstance();
            Collection webModeInfoVals = webProps.getPropertyNames("WebMode");
            if (!webModeInfoVals.isEmpty()) {
                webModeInfo.append("<WEBMODE>");
                for (Iterator iterator = webModeInfoVals.iterator(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    String val = webProps.getProperty("WebMode", key);
                    webModeInfo.append("<" + key + ">" + val + "</" + key + ">");
                }
                webModeInfo.append("</WEBMODE>");
            }
        }

        // get document from user context
        UserContext uc = null;
        String sessionUser = (String) getAttribute(session, "webtop.user");
        String userContext = (String) getAttribute(session, "webtop.user.context");
        try {
            uc = new UserContext(getWebtopTenant(session), sessionUser, userContext, session);
        } catch (Exception e) {
            LOG.info("UserContext unavailable! On remote systems this is not a problem.");
        }
        if (uc == null) {
            storeWUCParamsInSession(session);
            return "";
        }

        // the admin console's "Suppress Warning for Multiple Login" goes on the root, where the client reads it
        String ucDocPlusWebModeInfo = uc.toString().replaceFirst("<USERCONTEXT ", "<USERCONTEXT SUPPRESSWARNINGINUSE=\""
                + WebtopProperties.getInstance().getUserContextSuppressWarningInUse() + "\" ");
        // make the returning document well formed again after adding the
        // WEBMODE StringBuffer
        int i = ucDocPlusWebModeInfo.lastIndexOf("</");
        String ucDocStart = ucDocPlusWebModeInfo.substring(0, i);
        String ucDocEnd = ucDocPlusWebModeInfo.substring(i);

        // save the user context object in the session
        // in case anyone else wants it
        storeWUCParamsInSession(session);

        return (ucDocStart + webModeInfo + ucDocEnd);
    }

    /*
     * send the WUC to the client
     */
    public static void load(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String xmlUserContext = loadWUC(request, response);

        BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream());
        DataOutputStream dos = new DataOutputStream(bos);

        dos.write(xmlUserContext.getBytes("UTF8"));
        bos.flush();
        dos.flush();

    }

    private static HttpSession handleNamedUser(HttpServletRequest request) {
        String user = request.getParameter("userid");
        String language = request.getParameter("language");

        HttpSession session = request.getSession(true);

        // put user on session
        session.setAttribute("webtop.user", user);

        // put user context name on session
        session.setAttribute("webtop.user.context", user);

        // put language on session
        session.setAttribute("language", language);

        return session;
    }

    /**
     * 
     *  create a session for the anonymous user
     * 
     */
    private static HttpSession handleAnonymousUser(HttpServletRequest request, HttpServletResponse response) {
        String user = ANONYMOUS_USER_ID;

        // always store general WUC in user and user context
        String userContextName = request.getRemoteHost().replace('.', '_');

        HttpSession session = request.getSession(true);

        // put user on session
        session.setAttribute("webtop.user", user);

        // put user context name on session
        session.setAttribute("webtop.user.context", userContextName);

        return session;
    }

    private static synchronized String generateUniqueID() {
        StringBuffer uniqueID = new StringBuffer();
        Calendar now = Calendar.getInstance();
        uniqueID.append("WUC");
        uniqueID.append(now.get(Calendar.DATE));
        uniqueID.append(now.get(Calendar.MONTH) + 1);
        uniqueID.append(now.get(Calendar.YEAR));
        uniqueID.append(now.getTime().getTime());
        return uniqueID.toString();
    }

    public void save(HttpServletRequest request, HttpServletResponse response) {
    }

}
