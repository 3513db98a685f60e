package com.branerix.webui.server.sso;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

// check and prepare for jnlp here
public interface ISSOJNLPHandler {
    /**
     * check the HTTP request
     * @param httpServletRequest - the HTTP request
     */
    void check(HttpServletRequest httpServletRequest);

    /**
     * prepare for the execution of a JNLP file
     * @param httpSession - http session in the context of http servlet
     * @param webAppName - name of the web application
     * @return true if JNLP file can be executed otherwise false
     */
    boolean prepare(HttpSession httpSession, String webAppName);
}
