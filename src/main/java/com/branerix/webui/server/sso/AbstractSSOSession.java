package com.branerix.webui.server.sso;

import javax.servlet.http.HttpServletRequest;

/**
 * basic implementation of interface ISSOSession. Concrete sub classes
 * pass the ISSOBackendHandler and ISSOJNLPHandler to use.
 */
public abstract class AbstractSSOSession implements ISSOSession {
    private final ISSOBackendHandler ssoBackendHandler;
    private final ISSOJNLPHandler ssoJNLPHandler;
    /**
     * False until a subclass calls setValidEnvironment.
     */
    private boolean hasEnvironment;

    /**
     * Handlers are kept exactly as passed. Null is not rejected.
     */
    public AbstractSSOSession(ISSOBackendHandler ssoBackendHandler, ISSOJNLPHandler ssoJNLPHandler) {
        this.ssoBackendHandler = ssoBackendHandler;
        this.ssoJNLPHandler = ssoJNLPHandler;
    }

    @Override
    public ISSOBackendHandler getSSOBackendHandler() {
        return ssoBackendHandler;
    }

    @Override
    public ISSOJNLPHandler getSSOJNLPHandler() {
        return ssoJNLPHandler;
    }

    protected void setValidEnvironment(boolean tf) {
        hasEnvironment = tf;
    }

    /**
     * valid environment for SSO.
     */
    public boolean hasValidEnvironment() {
        return hasEnvironment;
    }

    /**
     * The signed-out page, as without single sign-on.
     */
    public String getLogoffURI(HttpServletRequest a_request) {
        // The context path is empty for the root application, giving "/signedout.jsp".
        return a_request.getContextPath() + "/signedout.jsp";
    }
}
