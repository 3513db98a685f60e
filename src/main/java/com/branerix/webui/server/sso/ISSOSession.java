package com.branerix.webui.server.sso;

import javax.servlet.http.HttpServletRequest;

/**
 * SSO state for one HTTP session, stored under the "sso" attribute by SSOSessionAccess.
 */
public interface ISSOSession {
    /**
     * @return an instance of the ISSOBackendHandler interface
     */
    ISSOBackendHandler getSSOBackendHandler();

    /**
     * @return an instance of the ISSOJNLPHandler interface
     */
    ISSOJNLPHandler getSSOJNLPHandler();

    /**
     * @return where the browser goes after the user logged off
     */
    String getLogoffURI(HttpServletRequest a_request);
}
