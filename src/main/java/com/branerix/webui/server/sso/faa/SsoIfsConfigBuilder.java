/*
 * Singleton that registers this server with a federation services web service and records the
 * result locally. configure derives the HTTPS base URL, reads the Tomcat keystore details, writes
 * the identity provider metadata to idp.xml, creates or looks up the relying party, then saves all
 * gathered values through FAASSOConfig. The fields act as scratch state filled in by configure and
 * read by saveConfiguration, so setContextPath and any setPrintStream call must come before
 * configure. Progress and errors go to the print stream, which is standard output by default.
 */
package com.branerix.webui.server.sso.faa;

import com.branerix.fis.configuration.WebUIConfigurationServiceProvider;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.Store;
import com.branerix.webui.server.security.TomcatHttpsConfig;
import com.branerix.webui.server.sso.SsoConfigurationException;
import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Configure Identity Federation Services (IFS).
 * --
 * The necessary IFS records will be created if they do not
 * exist yet and must then be activated using the IFS Application.
 *
 */
public final class SsoIfsConfigBuilder
{
   private static final SsoIfsConfigBuilder INSTANCE = new SsoIfsConfigBuilder();
   private static final Logger LOG = Logger.getLogger(SsoIfsConfigBuilder.class);

   private String relyingPartyIdentifier;
   private String httpsUrl;
   private String keystoreLocation;
   private String keystorePassword;
   private String keypairAlias;
   private PrintStream printStream = new PrintStream(System.out);
   private String contextPath;

   public static SsoIfsConfigBuilder getInstance()
   {
      return INSTANCE;
   }

   public String getRelyingPartyID()
   {
      return relyingPartyIdentifier;
   }

   public void setPrintStream( PrintStream printStream )
   {
      this.printStream = printStream;
   }

   /**
    * Failures are reported, not thrown. After logging, a WebTopException prints its details
    * message and any other exception prints its stack trace, both to the print stream.
    */
   public void configure(String webservice, String httpsPort) 
   {
      try
      {
         printStream.println("Calling IFS webservice\n");

         // Needs contextPath set first; if it is still null, the text "null" ends up at the end of
         // the URL.
         httpsUrl = buildWebUiUrl(httpsPort);

         TomcatHttpsConfig tomcatConfig = new TomcatHttpsConfig(null);
         tomcatConfig.getFilenameAndPassword();

         Store trustStore = KeystoreFactory.getTomcatKeystore(tomcatConfig.getKeystoreFilename(), tomcatConfig.getKeystorePassword());

         keystoreLocation = trustStore.getPath();
         keystorePassword = trustStore.getPassword();
         keypairAlias = trustStore.getAlias();

         WebUIConfigurationServiceProvider provider = new WebUIConfigurationServiceProvider(webservice);

         // The IDP XML is written before the relying party step, so it is saved even if
         // registration then fails.
         saveIdpXmlFile(provider.getIDP());

         // build Relying Party ID
         boolean existed = buildRelyingPartyID(provider);

         printStream.println("The IFS application with Relying Party ID <" + relyingPartyIdentifier + ">:" );

         if (existed) 
         {
            printStream.println(" ==> already exists and is active\n");
         }
         else 
         {
            printStream.println(" ==> must be activated using the IFS Application at "
               + getIfsHost(webservice) + "\n");
         }
         
         saveConfiguration();

         HostUtil.promptRestart(printStream);
      }
      catch (WebTopException e)
      {
         LOG.error("configure fails: ", e);
         printStream.println("\nFailure to configure Federation Services\n");
         printStream.println(e.getDetailsMessage());
      }
      catch (Exception e)
      {
         LOG.error("configure fails: ", e);
         printStream.println("\nFailure to configure Federation Services\n");
         e.printStackTrace(printStream);
      }
   }

   private String getIfsHost(String wsUrl) 
   {
      StringBuffer text = new StringBuffer();

      try 
      {
         text.append(new URL(wsUrl).getHost());
      } 
      catch (MalformedURLException e) 
      {
         text.append(wsUrl);
      }

      return text.toString();
   }

   public void setContextPath(String contextPath)
   {
      this.contextPath = contextPath;
   }

   private String buildWebUiUrl(String httpsPort)
   {
      String webUiUrl = "";

      webUiUrl = "https://" + HostUtil.getFullyQualifiedHostName(HostUtil.getLocalHostName()) + ":" + httpsPort + contextPath;

      LOG.info("buildWebUiUrl(): URL: " + webUiUrl);

      return webUiUrl;
   }

   /**
    * Based on HTTPS server URL, retrieve ID from IFS or create a new IFS record.
    * @return true if existed, false created
    */
   private boolean buildRelyingPartyID(WebUIConfigurationServiceProvider provider) throws SsoConfigurationException
   {
      // The first pass tries to create the application. If that fails with a message containing
      // "exists and is active", existed becomes true and the next pass skips creation and only
      // looks up the ID. Any other failure ends the loop by throwing.
      boolean workToDo = true;
      boolean existed = false;

      while (workToDo)
      {
         try
         {
            if (!existed)
            {
               provider.createApplication(httpsUrl);
            }

            relyingPartyIdentifier = provider.getRelyingPartyIdByUrl(httpsUrl);
            // The looked-up ID is also stored as property rpid under category ADFS_SSO.
            WebtopProperties.getInstance().changeProperty("ADFS_SSO", "rpid", relyingPartyIdentifier);

            workToDo = false;
            LOG.info("buildRelyingPartyID(): Relying Party ID set to <" + relyingPartyIdentifier + "> for URL " + httpsUrl);
         }
         catch (MalformedURLException e)
         {
            // Caught before the general catch, so a bad URL is wrapped without the message check.
            throw new SsoConfigurationException(e);
         }
         catch (Exception e)
         {
            if (e.getMessage().contains("exists and is active"))
            {
               LOG.info("buildRelyingPartyID(): " + e);
               existed = true;
            }
            else
            {
               throw new SsoConfigurationException(e);
            }
         }
      }

      return existed;
   }

   /**
    * Write IDP XML content to file
    */
   private void saveIdpXmlFile(String sourceIdpXml) throws SsoConfigurationException
   {
      // The directory, including parents, is created first so the file can be opened. The mkdirs
      // result is ignored because the directory may already exist.
      File fedletConfigPath = new File(WebtopUtils.getFedletConfigPath());
      fedletConfigPath.mkdirs();

      File targetIdpXmlFile = new File(WebtopUtils.getFedletConfigPath() + File.separator + "idp.xml");
      try
      {
         FileOutputStream fos = new FileOutputStream(targetIdpXmlFile);
         // Written as UTF-8, replacing any existing idp.xml.
         fos.write(sourceIdpXml.getBytes("UTF8"));
         fos.flush();
         fos.close();
      }
      catch (IOException e)
      {
         LOG.error("saveIdpXmlFile(): " + e);
         throw new SsoConfigurationException(e);
      }

      LOG.info("saveIdpXmlFile(): IDP XML file done: " + targetIdpXmlFile.getAbsolutePath());
   }

   /**
    * Copies the values gathered by configure into ConfigParams and persists them. It must run
    * after buildRelyingPartyID has set the ID.
    */
   private void saveConfiguration()
   {
      ConfigParams configParams = new ConfigParams();

      configParams.setRelyingPartyId(relyingPartyIdentifier);
      configParams.setWebUIBaseUrl(httpsUrl);
      configParams.setKeystorePath(keystoreLocation);
      configParams.setKeystorePassword(keystorePassword);
      configParams.setKeystoreAlias(keypairAlias);

      FAASSOConfig.save(configParams);

      LOG.info("saveConfiguration(): done");
   }

   /**
    * Force use of static factory
    */
   private SsoIfsConfigBuilder()
   {
   }

}
