package com.branerix.webui.server.sso.wia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Build krb5.conf and login.conf from StringTemplate.
 *
 */
public class Krb5FileBuilder
{
   private static final String TEMPLATES = "com/branerix/webui/server/sso/wia/krb5.conf.stg";
   private static final String FILE_KRB5_CONF = "krb5_conf";
   private static final String FILE_LOGIN_CONF = "login_conf";
   /**
    * The group file is loaded from the classpath when an instance is created; it must define
    * templates krb5_conf and login_conf.
    */
   private final STGroup group = new STGroupFile(TEMPLATES);

   public static Krb5FileBuilder getInstance()
   {
      return new Krb5FileBuilder();
   }

   /**
    * Build krb5.conf file while configuring the Application.
    * @param krb5ConfFilename the path + name of the file
    * @param domain domain name, will be stored in lower and upper-case
    * @param kdc colon-delimited
    */
   public void buildKrb5Conf(String krb5ConfFilename,  String domain, String kdc)
   {
      // For example, domain "Corp.Local" and kdc "DC1:dc2" give DOMAIN=CORP.LOCAL,
      // domain=corp.local and the kdcs dc1 and dc2.
      ST template = group.getInstanceOf(FILE_KRB5_CONF);
      template.add("DOMAIN", domain.toUpperCase());
      template.add("domain", domain.toLowerCase());

      // Each colon-separated name becomes one "kdcs" entry with a "name" property. An empty kdc
      // still yields one empty entry.
      for( String kdcName : kdc.toLowerCase().split(":") )
      {
         template.addAggr("kdcs.{name}", new Object[]{kdcName});
      }

      buildFromTemplate(template, krb5ConfFilename);
   }

   /**
    * Build login.conf file while configuring the Application.
    * @param loginConfFilename the path + name of the file
    */
   public void buildLoginConf(String loginConfFilename)
   {
      ST template = group.getInstanceOf(FILE_LOGIN_CONF);
      buildFromTemplate(template, loginConfFilename);
   }

   /**
    * Any existing file is replaced. If the file cannot be opened, the stack trace is printed and
    * no file is written.
    */
   private void buildFromTemplate(ST template, String destinationFile)
   {
      try
      {
         PrintStream output = new PrintStream(new File(destinationFile));
         output.println(template.render());
         output.close();
      }
      catch (FileNotFoundException e)
      {
         e.printStackTrace();    // TODO better handling
      }
   }

   /**
    * Force use of static factory
    */
   private Krb5FileBuilder()
   {
   }
}
