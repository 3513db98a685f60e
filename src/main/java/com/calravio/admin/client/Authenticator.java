package com.calravio.admin.client;

import com.calravio.webtop.client.AbstractAuthenticator;

/**
 * This is the class that specifies the Authenticator class that is to be used
 * with the admin backend.
 */
public class Authenticator extends AbstractAuthenticator
{
    public final String getName()
    {
        // This name identifies the authenticator; the class is paired with the server-side class
        // named below.
        return "Basic Authenticator";
    }

    public final String getServerClassName()
    {
        // This fully qualified name is resolved on the server, so it must match a server class
        // exactly.
        return "com.calravio.webtop.server.login.PropertiesAuthenticator";
    }
}
