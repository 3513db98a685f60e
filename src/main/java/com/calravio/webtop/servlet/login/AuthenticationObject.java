package com.calravio.webtop.servlet.login;

import java.io.Serializable;

/**
 * The single sign-on state of a session, kept in the session under "AuthObject".
 */
public class AuthenticationObject implements Serializable
{
    /**
     * Every new object starts unauthenticated until setState is called.
     */
    private AuthenticationState m_state = AuthenticationState.NOT_AUTHENTICATED;

    public AuthenticationState getState()
    {
        return m_state;
    }

    public void setState(AuthenticationState a_state)
    {
        m_state = a_state;
    }
}
