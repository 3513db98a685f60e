/*
 * Runs after Kerberos sign-on and takes the authenticated remote user as the user name. It
 * rebuilds the request URI plus query string as the relay state, then creates a Krb5SSOSession and
 * registers it through SSOSessionAccess. It then marks the session's AuthenticationObject as
 * AUTHENTICATED and writes the SSO applet page. IOException and ServletException are only logged.
 */
package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.branerix.webui.server.sso.wia.Krb5SSOSession;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Krb5LoginServlet extends WebTopServlet {

    private static final Logger LOG = Logger.getLogger(Krb5LoginServlet.class);

    private static final String AUTHENTICATION_OBJECT = "AuthObject";

    @Override
    public void init(final ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        LOG.info("Initialization completed");
    }

    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) {
        handleGetAndPost(request, response);
    }

    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) {
        handleGetAndPost(request, response);
    }

    /**
     * The user the Kerberos filter authenticated.
     */
    protected String getUserName(final HttpServletRequest request) {
        // Overridable source of the user name. getRemoteUser returns null when the container has
        // no authenticated user.
        return request.getRemoteUser();
    }

    private void handleGetAndPost(final HttpServletRequest request, final HttpServletResponse response) {
        final HttpSession session = request.getSession();
        final String username = getUserName(request);
        // getRequestURI excludes scheme, host and query. URI "/webtop/servlet/krb5" with query
        // "env=a" gives "/webtop/servlet/krb5?env=a", and an empty or null query leaves the URI
        // alone.
        final StringBuffer relayState = new StringBuffer(request.getRequestURI().toString());
        final String queryString = request.getQueryString();
        if (StringUtil.notEmpty(queryString)) {
            relayState.append('?').append(queryString);
        }
        try {
            final Krb5SSOSession ssoSession = new Krb5SSOSession(session, username, relayState.toString());
            SSOSessionAccess.setSSOSession(ssoSession, session);

            // Krb5Filter stored it under "AuthObject" before the SPNEGO filter let the request through.
            final AuthenticationObject authObject = (AuthenticationObject) session.getAttribute(AUTHENTICATION_OBJECT);
            // Requires the "AuthObject" session attribute to exist. The state is set only after
            // the SSO session is registered, so a ServletException from the constructor leaves it
            // unchanged.
            authObject.setState(AuthenticationState.AUTHENTICATED);

            // Passes the raw query string, not the relay state, to the applet page.
            AppletBuilderServlet.writeSSOApplet(request, response, queryString);

        } catch (final IOException e) {
            LOG.error("Failed to create SSO applet: " + e);
        } catch (final ServletException e) {
            LOG.error("Failed to create SSO applet: " + e);
        }
    }

}
