/*
 * Wraps a SPNEGO HTTP filter configured from Krb5FilterConfiguration. If init fails with a
 * SecurityException or ServletException, the exception is kept. Every later request then fails
 * with a ServletException wrapping it. Otherwise, each request's session gets an
 * AuthenticationObject under "AuthObject" if it has none, and the request is handed to the SPNEGO
 * filter along with the chain.
 */
package com.calravio.webtop.servlet.login;

import com.branerix.webui.server.sso.wia.Krb5FilterConfiguration;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.codelibs.spnego.SpnegoHttpFilter;

import org.apache.log4j.Logger;

public class Krb5Filter implements Filter {

    private static final Logger LOG = Logger.getLogger(Krb5Filter.class);

    private final SpnegoHttpFilter spnegoHttpFilter = new SpnegoHttpFilter();
    /**
     * Null means init succeeded. It is written only in init and read on every request.
     */
    private Exception initException;

    public void init(final FilterConfig filterConfig) throws ServletException {
        try {
            this.spnegoHttpFilter.init(Krb5FilterConfiguration.getInstance(filterConfig));
            LOG.info("Initialization completed");
        } catch (final SecurityException e) {
            this.initException = e;
            LOG.warn("Initialization aborted: " + e.getMessage());
        } catch (final ServletException e) {
            this.initException = e;
            LOG.warn("Initialization aborted: " + e.getMessage());
        }
    }

    public void destroy() {
        // Delegates even when init failed.
        this.spnegoHttpFilter.destroy();
    }

    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException,
            ServletException {
        if (this.initException == null) {
            // the session's sign-on state, which Krb5LoginServlet sets once the user is known
            final HttpSession session = ((HttpServletRequest) request).getSession();
            // Created only once per session, so a state that Krb5LoginServlet sets on the object
            // survives later requests.
            if (session.getAttribute("AuthObject") == null) {
                session.setAttribute("AuthObject", new AuthenticationObject());
            }
            this.spnegoHttpFilter.doFilter(request, response, chain);
        } else {
            // Requests are refused for the filter's whole lifetime, because init is not retried.
            throw new ServletException(this.initException);
        }
    }

}
