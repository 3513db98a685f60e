package com.calravio.example1.server;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * Backend for example1.
 */
public class Backend extends AbstractBackend {

    public Backend() {

        addService("AdminServlet", "com.calravio.example1.servlet.AdminServlet");

    }

    /**
     * Return the unique name for this backend.
     *
     * @return the backend identifier.
     */
    public String getIdentifier() {

        return "example1";

    }

    /**
     * Return the default properties for this backend.
     *
     * @return the default properties for this backend.
     */
    public DefaultProperty [] getDefaultProperties() {

        return new DefaultProperty [] {
            new DefaultProperty("example1", "description", "SSA WebTop simple example backend")
        };

    }

    /**
     * Is the user valid ?
     * Any user name is accepted with the password of the setting
     * example1/password, "example1" when it is not set.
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
        return WebtopProperties.getInstance().getProperty("example1", "password", "example1").equals(a_password);

    }

    /**
     * Get the object connection object which is responsible for the
     * connection to the backend.
     * <p>
     * Since there is no real backend, we return a dummy object which
     * only signifies a valid user login.
     *
     * @return if the user is valid a dummy object is returned else <TT>null</TT>.
     * @exception UserContextException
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

}
