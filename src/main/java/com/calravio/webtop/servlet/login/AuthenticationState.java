package com.calravio.webtop.servlet.login;

/**
 * How far the single sign-on of a session has come.
 */
public enum AuthenticationState
{
    /**
     * Only two states exist; AuthenticationObject starts at NOT_AUTHENTICATED.
     */
    NOT_AUTHENTICATED, AUTHENTICATED
}
