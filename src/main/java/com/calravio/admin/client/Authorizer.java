package com.calravio.admin.client;

import com.calravio.webtop.client.AbstractAuthorizer;

/**
 * This is the class that specifies the authorizor class that is to be used
 * with the admin backend.
 */
public class Authorizer extends AbstractAuthorizer
{

    public String getName()
    {
        return "Basic Authorizor";
    }

    public String getServerClassName()
    {
        // This fully qualified name is resolved on the server, so it must match a server class
        // exactly.
        return "com.calravio.webtop.server.login.PropertiesAuthorizer";
    }

}
