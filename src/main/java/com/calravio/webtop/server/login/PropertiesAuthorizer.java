/*
 * Reads rights from the Login section; a user is refused only by the value false, in any letter
 * case.
 */
package com.calravio.webtop.server.login;

import com.calravio.webtop.server.util.WebtopProperties;

/**
 * Takes the rights from the Login properties: webtoplogin.allowoverridepassword and
 * webtoplogin.allowmodifyusercontext, the latter also per user (webtoplogin.allowmodifyusercontext.USER).
 */
public class PropertiesAuthorizer implements IAuthorize
{
    private static final String MODIFY = "webtoplogin.allowmodifyusercontext";

    public boolean canUserOverridePassword(String a_user)
    {
        // An absent or any other value allows; a_user is not used.
        return !"false".equalsIgnoreCase(WebtopProperties.getInstance().getProperty("Login", "webtoplogin.allowoverridepassword"));
    }

    public boolean canUserChangeSettings(String a_user)
    {
        WebtopProperties properties = WebtopProperties.getInstance();
        // For user guest the key webtoplogin.allowmodifyusercontext.guest is read first, with the
        // general value passed as its default.
        String value = properties.getProperty("Login", MODIFY + "." + a_user, properties.getProperty("Login", MODIFY));
        return !"false".equalsIgnoreCase(value);
    }
}
