/*
 * Supplies SPNEGO filter settings in place of the container's own. The filter name and servlet
 * context come from the wrapped configuration, but every init parameter is answered from a map
 * filled once in the constructor. The map holds fixed switches, the krb5.conf and login.conf paths
 * from SsoKrb5ConfigBuilder, preauth credentials read from properties, and a logger level.
 */
package com.branerix.webui.server.sso.wia;

import com.branerix.webui.server.util.EncryptionHelper;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Filter configuration with the SPNEGO parameters, wrapping the parent configuration.
 *
 */
public class Krb5FilterConfiguration implements FilterConfig
{
   private static final Logger LOG = Logger.getLogger(Krb5FilterConfiguration.class);

   private static final int LOG_WARN = 6;
   private static final int LOG_ALL = 1;
   private static final String SPNEGO_LOGGER_LEVEL = "spnego.logger.level";
   private static final String CAT_SSO_WIA = "KRB5_SSO";
   private static final String PROP_WIA_USER = "domain.user";
   private static final String PROP_WIA_PASSWD = "domain.password";
   private static final String UNDEFINED = "undefined";

   private final FilterConfig parent;
   private final Map<String, String> parameters = new HashMap<>();

   @Override
   public String getFilterName()
   {
      return parent.getFilterName();
   }

   /**
    * Only names put in the map are known. Parameters of the wrapped configuration are not passed
    * through, so any other name gives null.
    */
   @Override
   public String getInitParameter(String name)
   {
      return parameters.get(name);
   }

   @SuppressWarnings("rawtypes")
   @Override
   public Enumeration getInitParameterNames()
   {
      return Collections.enumeration(parameters.keySet());
   }

   @Override
   public ServletContext getServletContext()
   {
      return parent.getServletContext();
   }

   /**
    * Returns a new wrapper on each call, each one reading the properties afresh.
    */
   public static FilterConfig getInstance(FilterConfig parent)
   {
      return new Krb5FilterConfiguration(parent);
   }

   /**
    * Force use of static factory
    */
   Krb5FilterConfiguration(FilterConfig parent)
   {
      this.parent = parent;

      parameters.put("spnego.allow.basic", Boolean.FALSE.toString());
      parameters.put("spnego.allow.unsecure.basic", Boolean.FALSE.toString());
      parameters.put("spnego.prompt.ntlm", Boolean.FALSE.toString());
      parameters.put("spnego.allow.localhost", Boolean.FALSE.toString());
      parameters.put("spnego.login.client.module", "spnego-client");
      parameters.put("spnego.krb5.conf", SsoKrb5ConfigBuilder.getInstance().getKrb5Filename());
      parameters.put("spnego.login.conf", SsoKrb5ConfigBuilder.getInstance().getLoginFilename());
      parameters.put("spnego.login.server.module", "spnego-server");

      String username = WebtopProperties.getInstance().getProperty(CAT_SSO_WIA, PROP_WIA_USER, "");
      // A missing or empty user or password becomes the literal "undefined", so the map never
      // holds an empty credential.
      if( StringUtil.isEmpty(username))
      {
         username = UNDEFINED;
      }
      parameters.put("spnego.preauth.username", username);

      // The password is stored encrypted under the same category and decrypted here.
      String password = EncryptionHelper.getInstance().getDecrypted(WebtopProperties.getInstance(), CAT_SSO_WIA, PROP_WIA_PASSWD);
      if( password.isEmpty())
      {
         password = UNDEFINED;
      }
      parameters.put("spnego.preauth.password", password);

      if( UNDEFINED.equals(username) || UNDEFINED.equals(password))
      {
         LOG.warn("Property "+PROP_WIA_USER+" and/or "+PROP_WIA_PASSWD+" not found (category "+CAT_SSO_WIA+")");
      }

      int logLevel = LOG_WARN;

      try
      {
         // A missing parameter passes null, which parseInt rejects with NumberFormatException.
         // Both missing and non-numeric values therefore fall back to level 6.
         logLevel = Integer.parseInt(parent.getInitParameter(SPNEGO_LOGGER_LEVEL));
      }
      catch( NumberFormatException e )
      {
         logLevel = LOG_WARN;
      }

      parameters.put(SPNEGO_LOGGER_LEVEL, Integer.toString(logLevel));

      // Level 1 also turns on Kerberos and SPNEGO debug output through JVM-wide system properties,
      // affecting the whole process; they are not reset here.
      if( logLevel == LOG_ALL )
      {
         System.setProperty("sun.security.krb5.debug", Boolean.TRUE.toString());
         System.setProperty("sun.security.spnego.debug", Boolean.TRUE.toString());
      }
   }
}
