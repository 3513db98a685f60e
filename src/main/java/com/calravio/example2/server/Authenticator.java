package com.calravio.example2.server;

import com.calravio.webtop.server.login.IAuthenticate;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;

import javax.servlet.http.HttpServletRequest;

/**
 * Authenticator for example2, which accepts any user providing
 * the password of the setting example2/password, "example2" when it is not set.
 */
public class Authenticator implements IAuthenticate {

    /**
     * Is the user valid ?
     * Any user name is accepted with the password of the setting
     * example2/password, "example2" when it is not set.
     *
     * @param a_webtopuser is the name of the user.
     * @param a_webtoppassword is the password of the user.
     * @return true if the password is that of the setting, else false.
     */
    public boolean authenticate(String a_webtopuser, String a_webtoppassword,
                              HttpServletRequest httpRequest)
        throws WebTopException
    {

        // To validate a user, we just make sure they provide the 
        // password of the setting
        return WebtopProperties.getInstance().getProperty("example2", "password", "example2").equals(a_webtoppassword);
    }
}
