package com.calravio.webtop.server.login;

import javax.servlet.http.HttpServletRequest;

import com.calravio.webtop.server.util.WebTopException;

/**
 * Checks the credentials a user logs in with. The class is named by the Login property
 * webtoplogin.authenticator.
 */
public interface IAuthenticate
{
    /**
     * @return true if the user may log in; a refusal may also be thrown as a WebTopException
     */
    boolean authenticate(String a_user, String a_password, HttpServletRequest a_request) throws WebTopException;
}
