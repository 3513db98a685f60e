package com.branerix.webui.server.sso.wia;

import java.io.File;

/**
 * A new instance is returned on each call; the OS check is evaluated once per class load.
 */
public class IwaConfigHelper
{
   private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().contains("win");

   public static IwaConfigHelper getInstance()
   {
      return new IwaConfigHelper();
   }

   /**
    * Waffle is used if the OS is Windows and there is no krb5.conf file.
    */
   public boolean useWaffle()
   {
      boolean useWaffle = false;

      if (IS_WINDOWS)
      {
         File krbfConfFile = new File(SsoKrb5ConfigBuilder.getInstance().getKrb5Filename());
         if (!krbfConfFile.exists())
         {
            useWaffle = true;
         }
      }

      return useWaffle;
   }
}
