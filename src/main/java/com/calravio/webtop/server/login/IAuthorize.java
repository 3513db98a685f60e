package com.calravio.webtop.server.login;

/**
 * Decides what a logged-in user may change. The class is named by the Login property
 * webtoplogin.authorizer.
 */
public interface IAuthorize
{
    /**
     * PropertiesAuthorizer ignores a_user in this check and uses it only for settings.
     */
    boolean canUserOverridePassword(String a_user);

    boolean canUserChangeSettings(String a_user);
}
