package com.branerix.webui.server.sso;

public interface ISSOSession {
    /**
     * @return an instance of the ISSOBackendHandler interface
     */
    ISSOBackendHandler getSSOBackendHandler();

    /**
     * @return an instance of the ISSOJNLPHandler interface
     */
    ISSOJNLPHandler getSSOJNLPHandler();
}
