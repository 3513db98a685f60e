package com.branerix.webui.server.sso.wia;

import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Finds the Kerberos servers (KDCs) of a realm through the DNS SRV records _kerberos._udp.REALM
 * and _kerberos._tcp.REALM.
 */
final class KrbServiceLocator
{
    private KrbServiceLocator()
    {
    }

    /**
     * @param a_protocol "_udp." or "_tcp."
     * @return the servers as "host.:port" (the host with its trailing dot), or null if none is found
     */
    static String[] getKerberosService(String a_realm, String a_protocol)
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        // The JDK DNS provider; without a provider URL it asks the DNS servers configured for this
        // host.
        env.put(DirContext.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        try
        {
            DirContext ctx = new InitialDirContext(env);
            try
            {
                // The realm is used as the DNS domain exactly as given, so it must name the zone
                // that holds the records.
                Attribute srv = ctx.getAttributes("_kerberos." + a_protocol + a_realm, new String[] { "SRV" }).get("SRV");
                if (srv == null || srv.size() == 0)
                    return null;
                String[] result = new String[srv.size()];
                NamingEnumeration<?> records = srv.getAll();
                for (int i = 0; records.hasMore(); i++)
                {
                    // priority weight port target
                    String[] fields = records.next().toString().split(" ");
                    // The record "0 100 88 kdc.example.com." gives "kdc.example.com.:88"; results
                    // keep the DNS order, not priority or weight.
                    result[i] = fields[3] + ":" + fields[2];
                }
                return result;
            }
            finally
            {
                ctx.close();
            }
        }
        catch (NamingException e)
        {
            // Any lookup failure, such as a realm without SRV records, is reported like finding
            // none.
            return null;
        }
    }
}
