package com.branerix.webui.server.sso;

import com.calravio.webtop.server.AbstractBackend;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

// must be implemented by back end
public interface ISSOBackendHandler {
    /**
     * @param backend - handle the back end
     * @param httpSession - http session in the context of http servlet
     */
    void handleBackend(AbstractBackend backend, HttpSession httpSession);

    /**
     * SsoUtil.getEnvironments has the same shape and lists environments configured for
     * jca.baanlogin.ssl.
     */
    public Iterator<String> getEnvironments();
}
