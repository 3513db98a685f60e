/*
 * Stand-in for the connector library of the business-logic server (not in this tree, served by
 * no registry). Written from the calls this program makes; it is not the library.
 */
package com.branerix.erpln.util;

/**
 * Names the single sign-on target service of one business-logic environment, for which proxy
 * tickets are asked (SSOTicketServlet, Backend.getTargetServiceName).
 */
public final class TargetService
{
    private TargetService()
    {
    }

    /**
     * @return "erpln:" followed by the host and the BSE path, e.g. "erpln:host1:/opt/bse".
     */
    public static String getTargetService(String a_host, String a_bse)
    {
        return "erpln:" + a_host + ":" + a_bse;
    }
}
