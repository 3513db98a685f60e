package com.calravio.example2.server;

import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.util.WebTopException;

import javax.servlet.http.HttpServletRequest;

/**
 * Authenticator for example2, which accepts any user providing
 * the password "example2".
 */
public class Authenticator implements IAuthenticate {

    /**
     * Is the user valid ?
     * Any user name is accepted with the password "example2".
     *
     * @param a_webtopuser is the name of the user.
     * @param a_webtoppassword is the password of the user.
     * @return true if the password is "example2", else false.
     */
    public boolean authenticate(String a_webtopuser, String a_webtoppassword,
                              HttpServletRequest httpRequest)
        throws WebTopException
    {

        // To validate a user, we just make sure they provide the 
        // password "example2"
        return "example2".equals(a_webtoppassword);
    }
}
