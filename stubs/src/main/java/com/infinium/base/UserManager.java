// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): creates and keeps the users.
package com.infinium.base;

public class UserManager extends Manager
{
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance()
    {
        return INSTANCE;
    }

    public Object get(Config a_config, boolean a_create)
    {
        Object user = get(a_config.getName());
        if (user == null && a_create)
        {
            user = new User(a_config);
            add(a_config.getName(), user);
        }
        return user;
    }
}
