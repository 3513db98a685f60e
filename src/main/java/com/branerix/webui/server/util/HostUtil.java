package com.branerix.webui.server.util;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Names of this host.
 */
public final class HostUtil
{
    private HostUtil()
    {
    }

    /**
     * @return the name of this host; "localhost" if it cannot be found
     */
    public static String getLocalHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }

    /**
     * @return the fully qualified name of the host; the name itself if it cannot be resolved
     */
    public static String getFullyQualifiedHostName(String a_hostName)
    {
        try
        {
            // getCanonicalHostName returns the address text when the reverse lookup fails, so the
            // result need not be a name.
            return InetAddress.getByName(a_hostName).getCanonicalHostName();
        }
        catch (UnknownHostException e)
        {
            // An unresolvable name comes back unchanged.
            return a_hostName;
        }
    }

    /**
     * Tells the administrator that the web server must be restarted for the change to take effect.
     */
    public static void promptRestart(PrintStream a_out)
    {
        // a_out must not be null.
        a_out.println("Restart the web server to make the changes take effect.");
    }
}
