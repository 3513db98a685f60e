package com.branerix.webui.server.sso;

import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpSession;

/**
 * The class is responsible for handling SSO session related actions
 */
public final class SSOSessionAccess {
    /**
     * The same name is used for the plain HttpSession attribute and the WebTopServlet storage, and
     * promoteSSOSession relies on that.
     */
    private static final String SSO_SESSION_ATTRIBUTE_NAME = "sso";

    private SSOSessionAccess() {
        // Utility
    }

    /**
     * Returns the SSO session stored for the given HttpSession, or null.
     */
    public static ISSOSession getSSOSession(final HttpSession httpSession) {
        return (ISSOSession) WebTopServlet.getAttribute(httpSession, SSO_SESSION_ATTRIBUTE_NAME);
    }

    /**
     * Whether an SSO session is stored for the given HttpSession.
     */
    public static boolean hasSSOSession(final HttpSession httpSession) {
        return WebTopServlet.getAttribute(httpSession, SSO_SESSION_ATTRIBUTE_NAME) != null;
    }

    /**
     * Put SSO session as attribute in current HttpSession
     */
    public static void setSSOSession(final ISSOSession ssoSession, final HttpSession httpSession) {
        WebTopServlet.setAttribute(httpSession, SSO_SESSION_ATTRIBUTE_NAME, ssoSession);
    }

    /**
     * Moves a plain session attribute to the WebTopServlet attribute storage once a connection id is known.
     */
    public static void promoteSSOSession(final HttpSession httpSession) {
        final String connId = WebTopServlet.getConnectionId(httpSession);

        // Both conditions are needed: a plain attribute to move, and a connection id to store it
        // under.
        if (httpSession.getAttribute(SSO_SESSION_ATTRIBUTE_NAME) != null && connId != null) {
            // Read before the plain attribute is removed, otherwise the session object would be
            // lost.
            final ISSOSession ssoSession = getSSOSession(httpSession);

            httpSession.removeAttribute(SSO_SESSION_ATTRIBUTE_NAME);

            setSSOSession(ssoSession, httpSession);
        }
    }
}
