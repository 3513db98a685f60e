package com.branerix.webui.server.sso;

/**
 * Thrown when there is any exception in configuration of Single Sign-On
 */
public class SsoConfigurationException extends Exception {
    /**
     * The cause is kept. Its toString becomes this exception's message.
     */
    public SsoConfigurationException(Exception e) {
        super(e);
    }
}
