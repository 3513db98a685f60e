/*
 * Singleton that owns the location of the Kerberos files, a krb5 directory under the webtop
 * configuration path, and generates them. configure makes the directory if needed, then writes
 * krb5.conf from the domain and KDC names, and login.conf, through Krb5FileBuilder. The same file
 * name getters are read by the SPNEGO filter configuration and the Windows check.
 */
package com.branerix.webui.server.sso.wia;

import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class SsoKrb5ConfigBuilder
{
   private static final Logger LOG = Logger.getLogger(SsoKrb5ConfigBuilder.class);

   private static final SsoKrb5ConfigBuilder INSTANCE = new SsoKrb5ConfigBuilder();

   /**
    * The config path is joined directly, so it must end with a separator.
    */
   private static final String krb5Directory = WebtopUtils.getWebtopConfigPath() + "krb5" + File.separator;

   public static SsoKrb5ConfigBuilder getInstance()
   {
      return INSTANCE;
   }

   public void configure(String domain, String kdcHostname)
   {
      LOG.info("configure(): domain=" + domain + ", kdc=" + kdcHostname);

      boolean directoryCreated = createKrb5Directory();

      LOG.info("configure(): directory " + krb5Directory + (directoryCreated ? " created " : " exists"));

      Krb5FileBuilder fileBuilder = Krb5FileBuilder.getInstance();
      fileBuilder.buildKrb5Conf(getKrb5Filename(), domain, kdcHostname);
      fileBuilder.buildLoginConf(getLoginFilename());

      LOG.info("configure(): files " + getKrb5Filename() + " and " + getLoginFilename() + " created");
   }

   /**
    * @return true if it has been created
    */
   public boolean createKrb5Directory()
   {
      // mkdirs returns false both when the directory already exists and when it cannot be created.
      return new File(krb5Directory).mkdirs();
   }

   public String getKrb5Filename()
   {
      return krb5Directory + "krb5.conf";
   }

   public String getLoginFilename()
   {
      return krb5Directory + "login.conf";
   }

   /**
    * Force use of static factory
    */
   private SsoKrb5ConfigBuilder()
   {
   }
}
