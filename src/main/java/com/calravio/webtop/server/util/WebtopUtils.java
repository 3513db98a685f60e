package com.calravio.webtop.server.util;

import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The WebtopUtils class is a collection of methods helping in writing code for the Webtop
 * environment.
 * The following methods are provided:
 *<UL>
 *<LI>Method to retrieve the path for the webtop configuration files</LI>
 *<LI>Method to retrieve the HTML-directory, (e.g. /mywebtop)</LI>
 *<LI>Method to retrieve an init parameter from the servlet context (See WEB-INF/web.xml)</LI>
 *<LI>Method to retrieve a resource from the servlet context or the class loader</LI>
 *</UL>
 */
public class WebtopUtils
{
    /**
     * Set the <CODE>ServletConfig</CODE> variable in <CODE>WebtopUtils</CODE> class
     * @param a_ServletConfig
     */ 
    public static void setServletConfig(ServletConfig a_ServletConfig)
    {
      // Only the first config sets the context; later calls with another config are ignored.
      if(servletContext == null)
          servletContext = a_ServletConfig.getServletContext();
    }

    public static void setServletConfig(FilterConfig a_filterConfig){
    	if (servletContext==null){
    		servletContext=a_filterConfig.getServletContext();
        }
    }

    public static final void setWebtopConfigPath(String a_configPath)
    {
      // Make sure the value ends with a "/"
      m_webtopConfigPath = (a_configPath.endsWith("/")||a_configPath.endsWith("\\"))?a_configPath:a_configPath+File.separator;
    }

    /**
     * Returns the path for the webtop configuration files. By default, this is the local directory
     * /webtop/config Use the configuration.properties file to overwrite this default location. 
     */
    public static String getWebtopConfigPath()
    {
      if (StringUtil.notEmpty(m_webtopConfigPath))
      { // If it is initialized do nothing ...
      } else {
          // Read only once: after this, m_webtopConfigPath keeps whatever value it gets, so later
          // changes to the system property are not seen.
          m_webtopConfigPath = System.getProperty("WT_CONFIGPATH", "");
          // Make sure a WT_CONFIGPATH value ends with a "/"
          if (StringUtil.notEmpty(m_webtopConfigPath) && !m_webtopConfigPath.endsWith(File.separator))
                  m_webtopConfigPath += File.separator;
      }
      
      // The block below runs only when neither a stored value nor WT_CONFIGPATH gave a path; a
      // WT_CONFIGPATH value gets its trailing separator above.
      if (StringUtil.notEmpty(m_webtopConfigPath))
      { 		  
      } else {
          // Without a servlet context this is the WT_WEBAPPPATH system property, which may be ""
          // and is not forced to end with a separator.
          String webappDir = getFullHTMLDirectory();
      
          try {
        	  // Built from the parent-directory form so that a webappDir without a trailing
        	  // separator still resolves to the file inside it.
        	  File res = new File (new File(webappDir), "configuration.properties");
        	  Properties props = new Properties();

        	  // A missing or unreadable file lands in the catch below and falls through to the
        	  // other sources; the stream is not closed here.
        	  props.load(new FileInputStream(res));
                  m_webtopConfigPath = props.getProperty("WebtopConfigPath");
          } catch (IOException e) {
                  // Ignore, and use the default value below
          }
      
          if (StringUtil.isEmpty(m_webtopConfigPath))
          {// Try to get the path via the web.xml init param ...
                  // Reached only when neither the WT_CONFIGPATH system property nor a
                  // WebtopConfigPath entry in configuration.properties gave a value; returns null
                  // when no servlet context has been set yet.
                  m_webtopConfigPath = getInitParameter("WebtopConfigPath");	    
          }
      
          if (StringUtil.isEmpty(m_webtopConfigPath))
          {
                // For example, a webappDir of "/tomcat/webapps/webtop/" gives
                // "/tomcat/webapps/webtop/config", which gets its separator below.
                if (StringUtil.notEmpty(webappDir)) { // Determine the config path relative to "/webtop"
                   File configFile = new File(new File(webappDir), "config");
                   m_webtopConfigPath = configFile.getPath();
                } else {
                   // In normal situations, this should never happen. But let's have an alternate solution anyway.
                   m_webtopConfigPath = System.getProperty("java.io.tmpdir");
                }
          }
      
          // Make sure the value ends with a "/"
          if (m_webtopConfigPath != null && !m_webtopConfigPath.endsWith(File.separator))
                  m_webtopConfigPath += File.separator;
  
      }
      return m_webtopConfigPath;
    }
    
    public static String getFedletConfigPath()
    {
          return getWebtopConfigPath() + "fedlet"+File.separator+"conf";
    }
    
    public static String getFedletTemplatePath()
    {
    	String path = null;    	
      if (servletContext != null)
    	  path = servletContext.getRealPath("/WEB-INF/fedletConf");
      return  path;
    }

    /**
     * Change the path for the webtop configuration files. 
     * This method will also create the specified config dir if it doesnot exist.
     * Two things happen when you change the path for the webtop configuration files: 
     * 1) Webtop configuration files are moved to the new location, and
     * 2) the <code>WebtopConfigPath</code> property is updated in configuration.properties file.
     */
    public static boolean changeWebtopConfigPath(String path) throws IOException {
    	// For example, on a system with "/" as separator, "/data/cfg" becomes "/data/cfg/". The
    	// same form is then stored in the properties file and in m_webtopConfigPath.
    	if (!path.endsWith(File.separator)) // Make sure the value ends with a "/"
			path += File.separator;
		// Create a folder at the new path if the folder doesnot exist already.
		File newConfigDir = new File(path);
		newConfigDir.mkdirs();
		
		// mkdirs returns false both on failure and when the directory already exists, so the
		// result is checked with exists instead.
		if (!newConfigDir.exists()) 
			return false;
		
    	// Plain concatenation depends on getFullHTMLDirectory ending in a separator, which holds
    	// only when a servlet context is set.
    	File res = new File (getFullHTMLDirectory() + "configuration.properties");
    	Properties props = new Properties();
    	props.load(new FileInputStream(res));
    	props.setProperty("WebtopConfigPath", path);
    	FileOutputStream os = new FileOutputStream(res);
    	props.store(os, "By default, the 'config' directory under the WebTop web application is used for\n" +
    			"#WebTop configuration files. Unless the web.xml specifies the WebtopConfigPath\n" + 
    			"#init-parameter. In that case, this init-parameter is used as default.\n\n" + 
    			"#This property is used to override this default.\n" + 
    			"#Do not change this value manually, but use the WebTop Administration console\n" + 
    			"#to change the directory path of Webtop configuration files.");
    	// The old value in m_webtopConfigPath is read here as the source, so it must not be
    	// overwritten before this call.
    	WebtopProperties.getInstance().moveTo (m_webtopConfigPath, path);
    	m_webtopConfigPath = path;	    	
    	
    	return true;
    }

    /**
     * Returns the directory where the index.html file is, e.g. "/webtop"
     */
    public static String getHTMLDirectory(HttpServletRequest a_request)
    {
      // The first non-null request fixes the value for the life of the class; later requests from
      // other paths do not change it.
      if(m_htmlDirectory != null)
        return m_htmlDirectory;

      if(a_request != null)
      {
        String uri = a_request.getRequestURI();
        int index = uri.indexOf("/servlet");
        // For example, "/mywebtop/servlet/x" gives "/mywebtop". A URI without "/servlet", or
        // starting with it, gives "/webtop".
        if (index == -1 || index == 0)
          m_htmlDirectory = "/webtop";
        else
          m_htmlDirectory = uri.substring(0,index);
          
        return m_htmlDirectory;
      }
      else
      {
        System.err.println("m_htmlDirectory not set in WebtopUtils");
        // Nothing is cached on this path, so a later call with a request can still set the value.
        return "";
      }
    }

    /**
     * Returns the directory where the index.html file is, e.g. "/tomcat/webapps/webtop"
     */
    public static String getFullHTMLDirectory()
    {
      String fullHtlmDirectory;
      if (servletContext == null) {
          fullHtlmDirectory = System.getProperty("WT_WEBAPPPATH", "");
      } else {
          fullHtlmDirectory = servletContext.getRealPath("/");
          // Make sure the value ends with File.separator
          if (!fullHtlmDirectory.endsWith(File.separator))
            fullHtlmDirectory += File.separator;
       }
      return fullHtlmDirectory;
    }

    /**
     * @param a_parameterName - The name of the servlet init parameter
     * @return the init parameter from the web.xml file, or null if no servlet context is set
     */
    public static String getInitParameter(String a_parameterName)
    {
      if (servletContext == null)
        return null;
      else
        return servletContext.getInitParameter(a_parameterName);
    }

    /**
     * @param a_fileName - the file name for which we wish to get the directory
     * @return null in case the file is not found
     */
    public static String getDirectory(String a_fileName)
    {
      try
      {
        Class<WebtopUtils> thisClass = WebtopUtils.class;
        String fileName = "/" + a_fileName;
        URL url = thisClass.getResource(fileName);
        // The resource name and its leading "/" are cut from the end of the URL file part, leaving
        // the directory that contains it. A missing resource gives a null URL, and the
        // NullPointerException is caught below and returns null.
        String path = url.getFile().substring(0,url.getFile().length()- fileName.length()); 

          File check = new File(path);
          if (!check.exists())
          {
                  // Strip a leading "file:" and a trailing "!/" as found in jar URLs
                  path = url.getFile().substring(5,url.getFile().length()-fileName.length()-1);
          }

          // Make sure the value ends with a "/"
          if (!path.endsWith(File.separator))
                  path += File.separator;

          check = new File(path);
          if (!check.exists())
          {
              return null;
          }
          return path;
      }
      catch(Exception e)
      {
        return null;
      }
    }

    public static InputStream getResourceAsStream(String aFileName)
    {
      if(servletContext != null){
    	  // The servlet context expects a path starting with "/", whereas the class loader below
    	  // takes the name without it.
    	  InputStream in = servletContext.getResourceAsStream("/" + aFileName);
    	  if(in != null){
    		  return in;
    	  }
      }

      // try to use a classloader
      return m_instance.innerGetResourceAsStream(aFileName);
    }

    private InputStream innerGetResourceAsStream(String aFileName)
    {
      Class clazz  = this.getClass();
      ClassLoader classLoader = clazz.getClassLoader();

      if(classLoader != null)
        return classLoader.getResourceAsStream(aFileName);
      else
        return ClassLoader.getSystemResourceAsStream(aFileName);
    }

    public static String formatXMLString(StringBuffer callInfo)
    {
      DOMParser parser = new DOMParser();
      org.w3c.dom.Document document = null;
      try
      {
        // Do not resolve external entities or DTDs
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        StringReader reader = new StringReader(callInfo.toString());
        InputSource in = new InputSource(reader);
        // Parse errors are ignored, so a document that fails to parse may still be printed in part
        // or as empty.
        parser.parse(in);
      }
      catch(Exception e)
      {
      }

      document = parser.getDocument();

      StringWriter out = new StringWriter();
      DOMWriter writer = new DOMWriter(out);
      writer.print(document, 0);
      
      return out.toString();    
    }
    
    public static String formatXMLString(Node a_xml)
    {        
      StringWriter out = new StringWriter();
      DOMWriter writer = new DOMWriter(out);
      writer.print(a_xml, 0);
      
      return out.toString();    
    }
    
    public static void checkFilePath(String a_path) {
    	if (a_path != null) {
    		// ".." after a slash or backslash, or at the start of the path, is rejected; a null
    		// path passes without a check.
    		if (a_path.contains("/..") ||
    				a_path.contains("\\..") ||
    				a_path.equals("..") ||
    				a_path.startsWith("../") ||
    				a_path.startsWith("..\\")) {
    			throw new SecurityException("Path contains .. characters");
    		}
    	}
    }
    
    private WebtopUtils()
    {
    }

    private static WebtopUtils m_instance = new WebtopUtils();

    private static ServletContext servletContext;
    private static String m_webtopConfigPath = null;
    private static String m_htmlDirectory = null;
}
