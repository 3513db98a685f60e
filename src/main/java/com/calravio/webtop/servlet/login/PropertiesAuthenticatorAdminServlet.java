/*
 * Serves an HTML page that lets a session flagged as administrator list, add and remove
 * username/password pairs held in a shared credential properties store. GET and POST both go
 * through handleDoPost. It works out the web-app context prefix used in stylesheet links, turns
 * off caching, checks the session flag, then dispatches on the propertiesauthenticator.method
 * parameter. Add and remove change the store, call save, and redraw the page, passing an error
 * text when save throws. The store is fetched once in init, so init must run before any request is
 * handled.
 */
package com.calravio.webtop.servlet.login;

import com.calravio.webtop.server.login.CredentialProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.URLDecoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet handles online changes to the PropertiesAuthenticator
 * configuration. It prints a web page to handle managing a Properties Store.
 *
 */
public class PropertiesAuthenticatorAdminServlet extends WebTopServlet {

    /**
     * Shared by all requests; set in init. Each add or remove is followed by save().
     */
    private CredentialProperties m_credentialProperties;

    /**
     * GET is handled like POST so that the remove links, which are plain hrefs, reach the dispatch
     * in handleDoPost.
     */
    public void handleDoGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleDoPost(request, response);
    }

    public void handleDoPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // -------------------------------------------------------------------------
        // 1- Build the image/style sheet context
        // -------------------------------------------------------------------------
        String requestURL = request.getRequestURI();
        // The context is the part of the URI before "/servlet"; for example, "/app/servlet/X"
        // gives "/app". When "/servlet" is absent or starts the URI, "/webtop" is used instead.
        int iPosContext = requestURL.indexOf("/servlet");
        String sContext = "";
        if (iPosContext == -1 || iPosContext == 0)
            sContext = "/webtop";
        else
            sContext = requestURL.substring(0, iPosContext);


        // -------------------------------------------------------------------------
        // 2- Set the content type and disable caching
        // -------------------------------------------------------------------------
        response.setContentType("text/html");
        // These three headers together keep the page out of caches, so the list shown after an add
        // or remove matches the store. An Expires value of 0 is the epoch, which is already past.
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        PrintWriter out = response.getWriter();

        // If they are an administrator
        HttpSession session = request.getSession(true);
        // Only the string "true", in any letter case, grants access. A missing attribute or any
        // other value leads to the refusal page. getSession(true) creates a new session when none
        // exists, and a new session lacks this flag.
        String isAdministrator = (String) session.getAttribute("isAdministrator");
        if (isAdministrator != null && isAdministrator.equalsIgnoreCase("true")) {
            String propertiesAuthenticatorMethod = request.getParameter("propertiesauthenticator.method");

            // A missing method parameter is treated as empty, which only shows the list.
            if (propertiesAuthenticatorMethod == null)
                propertiesAuthenticatorMethod = "";

            if (propertiesAuthenticatorMethod.equals("")) {
                createConfigPropertiesAuthenticatorPage(out, sContext, null);
            } else if (propertiesAuthenticatorMethod.equalsIgnoreCase("add.user")) {
                // Values are decoded and then trimmed, so spaces at either end never reach the
                // store. A username of only spaces becomes empty and is rejected before any put.
                String username = URLDecoder.URLdecode(request.getParameter("username"));
                String password = URLDecoder.URLdecode(request.getParameter("password"));
                username = username.trim();
                password = password.trim();

                if (username.equals("")) {
                    createConfigPropertiesAuthenticatorPage(out, sContext, "An empty username is not allowed");
                    return;
                }
                // Putting an existing username replaces that user's password.
                m_credentialProperties.put(username, password);

                try {
                    // If save throws, the page is drawn with an error message instead of the plain
                    // list.
                    m_credentialProperties.save();
                    createConfigPropertiesAuthenticatorPage(out, sContext, null);
                } catch (IOException e) {
                    createConfigPropertiesAuthenticatorPage(out, sContext, "Unable to write to configuration file.");
                }
            } else if (propertiesAuthenticatorMethod.startsWith("remove")) {
                // The user name is everything after the first dot, so "remove.alice.b" removes
                // "alice.b". Any method value starting with "remove" takes this branch.
                String removeUser = propertiesAuthenticatorMethod.substring(propertiesAuthenticatorMethod.indexOf(".") + 1, propertiesAuthenticatorMethod.length());
                m_credentialProperties.remove(removeUser);
                try {
                    m_credentialProperties.save();
                    createConfigPropertiesAuthenticatorPage(out, sContext, null);
                } catch (IOException e) {
                    createConfigPropertiesAuthenticatorPage(out, sContext, "Unable to write to configuration file.");
                }
            }
        } else {
            // Non-administrators get only this message; the store is neither read nor written.
            out.println("<HTML>");
            out.println("<TITLE>Webtop Administration Console</TITLE>");
            out.println("<link rel='stylesheet' type='text/css' href='" + sContext + "/stylesheets/ssa/dialog.css'>");
            out.println("<BODY oncontextmenu='return false'>");
            out.println("<TABLE HEIGHT='100%' ALIGN='CENTER'>");
            out.println("<TR valign='middle'>");
            out.println("<TD>");
            out.println("Sorry, you are not authenticated as an Administrator");
            out.println("</TD>");
            out.println("</TR>");
            out.println("</TABLE>");
            out.println("</BODY>");
            out.println("</HTML>");
        }
    }

    /**
     * The base servlet is initialised before the credential store is fetched.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        m_credentialProperties = CredentialProperties.getInstance();
    }

    /**
     * Draws the whole page from the current store. A non-null, non-empty error is shown in a
     * failure box under the table.
     */
    private void createConfigPropertiesAuthenticatorPage(PrintWriter out, String sContext, String error) {
        out.println("<HTML>");
        out.println("<link rel='stylesheet' type='text/css' href='" + sContext + "/stylesheets/ssa/dialog.css'>");
        out.println("<BODY oncontextmenu='return false' LINK='#001D61' ALINK='#001D61' VLINK='#001D61'>");
        out.println("<CENTER>");
        out.println("<TABLE>");
        out.println(" <TR CLASS='clsAdminLabel'>");
        out.println("     <TD COLSPAN=3>Basic Authenticator configuration <BR><BR></TD>");
        out.println(" </TR>");
        out.println(" <TR CLASS='clsAdminTableHeader'>");
        out.println("     <TD COLSPAN=3>User name / password combinations:<BR></TD>");
        out.println(" </TR>");
        out.println(" <TR CLASS='clsAdminTableHeader'>");
        out.println("     <TD>User name</TD>");
        out.println("     <TD>Password</TD>");
        out.println("     <TD></TD>");
        out.println(" </TR>");
        // Copying the keys into a TreeSet lists users in sorted string order. The casts require
        // every key and value to be a String.
        for (Iterator keys = new TreeSet(m_credentialProperties.keySet()).iterator(); keys.hasNext();) {
            String user = (String) keys.next();
            String password = (String) m_credentialProperties.get(user);
            out.println(" <TR CLASS='dialogText'>");
            out.println("     <TD><INPUT type=text value='" + escapeHtml(user) + "' size=20 READONLY STYLE='BACKGROUND-COLOR: transparent;'></TD>");
            out.println("     <TD><INPUT type=text value='" + escapeHtml(password) + "' size=20 READONLY STYLE='BACKGROUND-COLOR: transparent;'></TD>");
            // Each link calls this servlet with method "remove." plus the URL-encoded name; the
            // remove branch splits that value at its first dot.
            out.println("     <TD><A href='com.calravio.webtop.servlet.login.PropertiesAuthenticatorAdminServlet?propertiesauthenticator.method=remove." + URLEncoder.encode(user) + "'>remove</A></TD>");
            out.println(" </TR>");
        }
        out.println(" <TR CLASS='dialogText'>");
        // The form posts username, password and the hidden method "add.user", which the add branch
        // handles.
        out.println("     <FORM NAME='add' ACTION='com.calravio.webtop.servlet.login.PropertiesAuthenticatorAdminServlet' METHOD='post' TARGET='_self'>");
        out.println("     <TD><INPUT name='username' type=text value='' size=20></TD>");
        out.println("     <TD><INPUT name='password' type=text value='' size=20></TD>");
        out.println("     <TD><INPUT type=submit value='add'><INPUT type=hidden name='propertiesauthenticator.method' value='add.user'></TD>");
        out.println("     </FORM>");
        out.println(" </TR>");
        out.println("</TABLE>");
        if (error != null && !error.equals("")) {
            out.println("<BR>");
            out.println("<BR>");
            out.println("<TABLE width=600px>");
            out.println(" <TR CLASS='clsAdminTableHeader'>");
            out.println("     <TD>*Failure: " + error + "</TD>");
            out.println(" </TR>");
            out.println("</TABLE>");
        }
        out.println("</CENTER>");
        out.println("</HTML>");
    }

    // Escapes text for use inside an HTML attribute value
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped twice; "<" becomes "&lt;", not "&amp;lt;". Single quotes are escaped because the
        // page puts these values in single-quoted attributes.
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
    }
}
