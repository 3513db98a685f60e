package com.branerix.webui.servlet;

/**
 * Administration settings shared by the server classes.
 */
public class Admin
{
    /**
     * Whether single sign-on finds the user by the user principal name (Login property
     * sso.upn.usage). DISABLED is never stored.
     */
    public enum SsoUpnUsage
    {
        OFF, ON, DISABLED;

        /**
         * @return the value of the name (any case); OFF for null or an unknown name
         */
        public static SsoUpnUsage parse(String a_value)
        {
            // Every value is matched, so "disabled" also parses to DISABLED.
            for (SsoUpnUsage usage : values())
            {
                if (usage.name().equalsIgnoreCase(a_value))
                    return usage;
            }
            // Null matches no name, since equalsIgnoreCase is false for null.
            return OFF;
        }
    }
}
