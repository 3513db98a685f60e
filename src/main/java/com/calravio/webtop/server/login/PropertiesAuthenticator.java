package com.calravio.webtop.server.login;

import javax.servlet.http.HttpServletRequest;

import com.calravio.webtop.server.util.WebTopException;

/**
 * Checks the user and password against the credentials file that the administrator keeps
 * (CredentialProperties).
 */
public class PropertiesAuthenticator implements IAuthenticate
{
    public boolean authenticate(String a_user, String a_password, HttpServletRequest a_request) throws WebTopException
    {
        String password = (String)CredentialProperties.getInstance().get(a_user);
        // A user missing from the file and a wrong password both end in the same exception; this
        // method never returns false.
        if (password == null || !password.equals(a_password))
            throw WebTopException.createGeneralException("Invalid user name or password", null, null, false);
        return true;
    }
}
