package com.branerix.webui.server.sso.wia;

import com.calravio.webtop.server.util.WebTopException;

public class Krb5Validator
{
   /**
    * Look up the KDCs of the realm through DNS (UDP first, then TCP)
    * and return them as a space-separated string.
    */
   public static String getKdcList(String realm)
   {
      String kdcs = null;

      String[] srvs = null;

      srvs = KrbServiceLocator.getKerberosService(realm,"_udp.");

      if(srvs == null)
      {
         srvs = KrbServiceLocator.getKerberosService(realm,"_tcp.");
      }

      if(srvs == null)
      {
         throw WebTopException.createInfoException("Failed to retrieve KDCList through DNS.", null, null, false);
      }

      for (int i = 0; i < srvs.length; i++)
      {
    	  // Each entry must contain ".:", or substring throws, e.g. "kdc1.corp.local.:88" gives
    	  // "kdc1.corp.local".
    	  String value = srvs[i].substring(0, srvs[i].indexOf(".:"));

    	  kdcs = ((kdcs == null ? "" : kdcs + " ") + value);
      }

      return kdcs;
   }

}
