/*
 * Shows an hourglass and a status label while a background thread prepares the client. The
 * constructor pulls backend names out of an ampersand-separated parameter string, lays out the
 * panel and starts that thread last. The thread may first install the native browser extension
 * jars and put them on the class path, then resolves each backend's entry class by name. At the
 * end it creates the framework object by reflection and hands it the full parameter string.
 */
package com.calravio.webtop.client.init;

import ilog.views.util.IlvProductUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * This will load and display a small progress monitor while the jar files are downloading.
 */
public class JarLoader extends JPanel 
{
	private Webtop m_webtop;
	private String m_backends;
	private String m_webtopUrl;
	private String m_urlBase;
	private HourGlass m_hourGlass;
	private JLabel m_label;
	
	public JarLoader(Webtop webtop, String system, HourGlass existing, Color backColor)
	{
	   m_webtop = webtop;
	   setBackground(backColor);
	   // Only the system and hiddenSystem keys count, so "system=a&hiddenSystem=b&x=1" gives the
	   // backend list "a;b;" and the x entry is ignored.
	   String[] params = system.split("&");
	   String backends = "";
	   for (int ii = 0; ii < params.length; ++ii)
	   {
	      String[] elems = params[ii].split("=");
	      if (elems[0].equals("system") || elems[0].equals("hiddenSystem"))
	         backends += elems[1] + ";";
	   }
	   m_backends = backends;
	   m_webtopUrl = system;
	   // init must run before preLoad, because the background thread reads the base URL that it
	   // sets.
	   init();
      if(existing==null)
      {
         m_hourGlass = new HourGlass(m_webtop);
      }
      else
      {
         m_hourGlass = existing;
         // A Swing component can only sit in one parent, so a reused hourglass is detached from
         // its old container before being added here.
         if (m_hourGlass.getParent() != null)
         {
            m_hourGlass.getParent().remove(m_hourGlass); 
         }
      }
      m_hourGlass.setBackground(getBackground());
      setLayout(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx=0;
      constraints.gridy=0;
      add(m_hourGlass, constraints);
      m_label = new JLabel();
      constraints.gridy=1;
      add(m_label, constraints);
      preLoad();
	}

	public void init()
	{
	   m_urlBase = m_webtop.getWebtopBaseUrl();
	}
	/**
	 * For the list "a;framework;" this adds applets/a.jar with com.calravio.a.client.Backend, then
	 * applets/framework.jar with the Framework class, and always ends with the two docking-library
	 * jars.
	 */
	private void fill(Vector elements)
	{
	   String[] backEndNames = m_backends.split(";");
		for (int i = 0; i < backEndNames.length; i++)
		{
		    String myName = backEndNames[i];
		    String fName = "com.calravio." + myName + ".client.Backend";
		    if (myName.equals("framework"))
		    {
		       fName = "com.calravio.webtop.client.Framework";
		    }
			elements.addElement(new DownloadItem("applets/" + myName + ".jar", fName));
		}
		elements.addElement(new DownloadItem("applets/jide-common.jar", "com.jidesoft.utils.Lm"));
		elements.addElement(new DownloadItem("applets/jide-dock.jar", "com.jidesoft.docking.DockableHolder"));
	}

	public class DownloadItem
	{
		public DownloadItem(String item, String clazzpath)	{this.item = item;this.clazz = clazzpath;}
		public String item;
		public String clazz;
	}
	public void preLoad()
	{
		Thread job = new Thread()
		{
		    
			public void run()
			{
				try
				{
				    // The extension install is skipped when running as an applet or when the base
				    // URL starts with "local".
				    if (m_webtop.isStartedAsApplet() || m_webtop.getWebtopBaseUrl().startsWith("local"))
				    {
				        // Nothing to install.
				    }
				    else
				    {
					   // Reinstalls when the local jar is missing or is not newer than the server
					   // copy. A failed install is only logged, and the class-path step still
					   // runs.
					   if (!ExtensionLoader.isJarUpToDate(m_urlBase + "applets/" +
					                                      ExtensionLoader.getPlatform() +
					                                      "/jdic.jar"))
					   {
          				   m_label.setText("");
   					       m_hourGlass.busy(m_label, "Installing JDeskTop extensions");
          				   if (!ExtensionLoader.installJDICExtensions(m_webtop))
          				   {
          				       System.err.println("Failed to install JDIC extensions");
          				   }
					   }
                       addJdicToApplicationClasspath();
				    }
					Vector elem = new Vector();
					fill(elem);
					// Each item is only resolved with Class.forName from the existing class path;
					// any exception for one item is swallowed so the loop moves on to the next.
					for (int i = 0; i < elem.size(); i++)
					{
						DownloadItem item = (DownloadItem)elem.elementAt(i);
						String strJarURL = m_urlBase + item.item; 
            m_label.setText("");
            m_hourGlass.busy(null, "");
            if (m_webtop.isStartedAsApplet())
            {
               m_webtop.showStatus("");
            }
						try
						{
							Class clazz = Class.forName(item.clazz);
							// For the docking library's common jar, its static verifyLicense
							// method is invoked reflectively with three string arguments.
							if (item.item.endsWith("jide-common.jar"))
							{
							    Class[] parmTypes = new Class[3];
							    Object[] args = new String[3];
							    parmTypes[0] = String.class;
							    parmTypes[1] = String.class;
							    parmTypes[2] = String.class;
							    args[0] = "Example Company";
                  args[1] = "Example Product";
                  args[2]= "YOUR_JIDE_LICENSE_KEY";
							    Method meth;
							    meth = clazz.getMethod("verifyLicense", parmTypes);
							    meth.invoke(null, args);
							}
							if (item.item.startsWith("jviews-"))
							{
	              IlvProductUtil.DeploymentLicenseRequired("JViews-Gantt");
							}
						}
						catch (Exception e)
						{
							// Class not available; continue with the next item
						}
					}// eo for items loop
					m_hourGlass.busy();
					Object result;
				    // The framework object is created only if the webtop has none yet. The lookup
				    // uses the hourglass's runtime class, so createInstance must declare exactly
				    // that parameter type.
				    Class framework = Class.forName("com.calravio.webtop.client.Framework");
				    if (m_webtop.getFramework() == null)
				    {
				        Method createInstance = framework.getMethod("createInstance", m_hourGlass.getClass());
				        result = createInstance.invoke(null, m_hourGlass);
				        m_webtop.setFramework(result);
				    }
				    // When the list holds only "framework;", the login step is skipped; otherwise
				    // the unparsed parameter string is passed on.
				    if (!m_backends.equals("framework;"))
				    {
				        Method initAndShowAfterLogin = framework.getMethod("initAndShowAfterLogin", String.class);
				        result = initAndShowAfterLogin.invoke(m_webtop.getFramework(), m_webtopUrl);
				    }
				} // eo try
				catch (Exception e)
				{
				    // Any failure in the whole sequence is only printed, and the panel stays on
				    // screen as it was.
				    e.printStackTrace();
				}
			}
		};// eo Thread job
		job.start();
	}
	
	/**
	 * Does nothing if the browser class already resolves. Otherwise it adds the installed jar to
	 * this class's loader, but only when that loader is a URLClassLoader; any failure is ignored.
	 */
	private void addJdicToApplicationClasspath()
	{
        try
        {
            Class.forName("org.jdesktop.jdic.browser.WebBrowser");
        }
        catch (ClassNotFoundException notFound)
        {
            String fileName = ExtensionLoader.findJarPath("jdic.jar");
            if (fileName == null)
            {
                return;
            }
            // On Windows, "C:\x\jdic.jar" becomes "/C:/x/jdic.jar", which yields the URL
            // "file:/C:/x/jdic.jar".
            if (File.separatorChar == '\\')
            {
                fileName = fileName.replace('\\', '/');
                fileName = "/" + fileName;
            }
            try
            {
                URL extensionURL = new URL("file:" + fileName);
                ClassLoader classLoader = getClass().getClassLoader();
                if (classLoader instanceof URLClassLoader)
                {
                  Method methodAddURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
                  methodAddURL.setAccessible(true);
                  methodAddURL.invoke(classLoader, extensionURL);          
                }
            }
            catch (Exception caught)
            {
            }
        }
	}
}
