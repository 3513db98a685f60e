package com.calravio.webtop.servlet.login;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the Java Web Start (JNLP) file that starts the client.
 */
public interface IJNLPWriter
{
    /**
     * Implementations write the JNLP content to the response; the servlet config supplies init
     * parameters.
     */
    void writeJNLP(HttpServletRequest a_request, HttpServletResponse a_response, ServletConfig a_config)
            throws IOException, ServletException;
}
