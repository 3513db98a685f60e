/*
 * Turns the configured class names into fresh authenticator and authorizer objects by reflection.
 */
package com.calravio.webtop.server.login;

import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;

/**
 * The authenticator and authorizer named by the Login properties webtoplogin.authenticator and
 * webtoplogin.authorizer.
 */
public class LoginParameters
{
    private static final LoginParameters s_instance = new LoginParameters();

    private LoginParameters()
    {
    }

    public static LoginParameters getInstance()
    {
        return s_instance;
    }

    /**
     * Each call makes a new instance; nothing is cached.
     */
    public IAuthenticate getAuthenticator() throws WebTopException
    {
        // The cast sits outside instantiate, so a class of the wrong type fails with
        // ClassCastException, not WebTopException.
        return (IAuthenticate)instantiate(WebtopProperties.getInstance().getLoginAuthenticator());
    }

    public IAuthorize getAuthorizer() throws WebTopException
    {
        return (IAuthorize)instantiate(WebtopProperties.getInstance().getLoginAuthorizer());
    }

    private static Object instantiate(String a_className) throws WebTopException
    {
        try
        {
            // The class needs a no-argument constructor; a missing class, a missing constructor or
            // a failing constructor all end in the fatal exception below.
            return Class.forName(a_className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw WebTopException.createWebtopFatalException(null, "Cannot instantiate " + a_className, e, false);
        }
    }
}
