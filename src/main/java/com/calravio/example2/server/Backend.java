package com.calravio.example2.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.fd.pipeline.IRuntimeSessionPipeLine;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * Backend for example2, which has a navigation tree panel.
 */
public class Backend extends AbstractBackend {

    public Backend() {

        addService("NavigationServlet", "com.calravio.example2.servlet.NavigationServlet");
        addService("DataServlet", "com.calravio.example2.servlet.DataServlet");

    }

    /**
     * Return the unique name for this backend.
     *
     * @return the backend identifier.
     */
    public String getIdentifier() {

        return "example2";

    }

    /**
     * Is the user valid ?
     * Any user name is accepted with the password of the setting
     * example2/password, "example2" when it is not set.
     *
     * @param a_username is the name of the user.
     * @param a_password is the password of the user.
     * @return true if the password is that of the setting, else false.
     */
    public boolean validateUser(String a_username, String a_password, HttpServletRequest a_request)
        throws WebTopException
    {

        // To validate a user, we just make sure they provide the 
        // password of the setting
        return WebtopProperties.getInstance().getProperty("example2", "password", "example2").equals(a_password);

    }

    /**
     * Get the object connection object which is responsible for the
     * connection to the backend.
     * <p>
     * Since there is no real backend, we return a dummy object which
     * only signifies a valid user login.
     *
     * @param a_username is the name of the user.
     * @param a_password is the password of the user.
     * @return if the user is valid a dummy object is returned else <TT>null</TT>.
     */
    public Object getConnection(String a_username, String a_password, HttpServletRequest a_request)
        throws UserContextException, WebTopException
    {

        if (validateUser(a_username, a_password, a_request)) {

            return new Object();
            
        } else {

            return null;

        }            

    }

    /**
     * Get the session pipeline for the current user session.
     *
     * @param a_request is the incomming http request.
     * @param a_classCacheDir is the name of the cache directory
     *     where the class files can be put and read.
     * @param a_baseClassPath is the java classpath used for compiling
     *     java source files.
     * @return a session pipeline instance for the current session.
     */
    public IRuntimeSessionPipeLine getSessionPipeLine(HttpServletRequest a_request, String a_classCacheDir,
                                                   String a_baseClassPath)
    {
        return new OnLineSessionPipeLine(a_request, null, a_classCacheDir, a_baseClassPath);

    }
}
