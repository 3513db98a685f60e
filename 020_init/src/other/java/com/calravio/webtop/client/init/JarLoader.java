/*
 * Start-up panel that shows an hourglass above a status label while a background thread preloads
 * client classes and then starts the framework by reflection. The constructor collects backend
 * names from the "system" and "hiddenSystem" entries of an ampersand-separated parameter string
 * and lays out the two components. It then calls preLoad. Unless the base URL starts with "local",
 * preLoad first installs the desktop integration jar if it is out of date and adds it to the class
 * loader. It then loads each class listed by fill and finally calls Framework.createInstance,
 * followed by initAndShowAfterLogin unless the only backend is the framework.
 */
package com.calravio.webtop.client.init;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import javax.swing.JLabel;

public class JarLoader extends javax.swing.JPanel
{
    private String m_backends;
    private String m_webtopUrl;
    private String m_urlBase;
    private HourGlass m_hourGlass;
    private JLabel m_label;

    /**
     * Pairs a jar path, relative to the base URL, with a class name whose loading causes that jar
     * to be fetched.
     */
    public class DownloadItem
    {
        public String item;
        public String clazz;

        public DownloadItem(String a_item, String a_class)
        {
            item = a_item;
            clazz = a_class;
        }
    }

    public JarLoader(String webtopUrl, HourGlass a_hg)
    {
        setBackground(Color.white);
        // Example: "system=framework&system=mail&lang=english" gives backends "framework;mail;",
        // and the lang entry is ignored.
        String[] args = webtopUrl.split("&");
        String backends = "";
        for (int i = 0; i < args.length; i++)
        {
            String[] nameVal = args[i].split("=");
            if (nameVal[0].equals("system") || nameVal[0].equals("hiddenSystem"))
            {
                backends += nameVal[1] + ";";
            }
        }
        m_backends = backends;
        m_webtopUrl = webtopUrl;
        // init must run before preLoad so that m_urlBase is set when the loader thread builds its
        // URLs.
        init();
        if (a_hg == null)
        {
            m_hourGlass = new com.calravio.webtop.client.init.HourGlass();
        } else
        {
            m_hourGlass = a_hg;
            // A Swing component can have only one parent, so a supplied hourglass is detached from
            // its old container before being added here.
            if (m_hourGlass.getParent() != null)
            {
                m_hourGlass.getParent().remove(m_hourGlass);
            }
        }
        // Matching the panel background makes the hourglass buffer fill blend into the white
        // panel.
        m_hourGlass.setBackground(getBackground());
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        add(m_hourGlass, c);
        m_label = new JLabel();
        c.gridy = 1;
        add(m_label, c);
        // preLoad returns at once; all loading runs on its own thread.
        preLoad();
    }

    public void init()
    {
        m_urlBase = Webtop.getWebtopBaseUrl();
    }

    /**
     * A backend name maps to "com.calravio.<name>.client.Backend" and the jar
     * "applets/<name>.jar", except framework. The two extra jars are always appended after the
     * backends.
     */
    private void fill(Vector v)
    {
        String[] backends = m_backends.split(";");
        for (int i = 0; i < backends.length; i++)
        {
            String backend = backends[i];
            String clazz = "com.calravio." + backend + ".client.Backend";
            if (backend.equals("framework"))
            {
                clazz = "com.calravio.webtop.client.Framework";
            }
            v.addElement(new DownloadItem("applets/" + backend + ".jar", clazz));
        }
        v.addElement(new DownloadItem("applets/jide-common.jar", "com.jidesoft.utils.Lm"));
        v.addElement(new DownloadItem("applets/jide-dock.jar", "com.jidesoft.docking.DockableHolder"));
    }

    public void preLoad()
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    if (!Webtop.getWebtopBaseUrl().startsWith("local"))
                    {
                        // The desktop integration jar lives in a platform-specific folder under
                        // applets.
                        if (!ExtensionLoader.isJarUpToDate(m_urlBase + "applets/" + ExtensionLoader.getPlatform() + "/jdic.jar"))
                        {
                            // We are installing the JDIC extensions 
                            m_label.setText("");
                            // The label is blanked first; the hourglass shows the install message
                            // only if the install takes longer than its delay.
                            m_hourGlass.busy(m_label, "Installing JDeskTop extensions");
                            boolean loaded = ExtensionLoader.installJDICExtensions();
                            if (!loaded)
                                System.err.println("Failed to install JDIC extensions");
                        }
                        // Add the jdic jar to the application classpath so it can be used.
                        addJdicToApplicationClasspath();
                    }
                    //preload
                    Vector v = new Vector<DownloadItem>();
                    fill(v);
                    for (int i = 0; i < v.size(); i++)
                    {
                        DownloadItem item = (DownloadItem) v.elementAt(i);
                        String urlString = m_urlBase + item.item;
                        m_label.setText("");
                        // Each item gets its own message, and each busy call restarts the
                        // hourglass delay.
                        m_hourGlass.busy(m_label, "downloading: " + urlString);
                        if (Webtop.isStartedAsApplet())
                        {
                            Webtop.getInstance().showStatus("");
                        }
                        try
                        {
                            // Loading the class by name makes the class loader fetch its jar. A
                            // failure is printed, and the loop continues with the next item.
                            Class clazz = Class.forName(item.clazz);
                            //Licensing Application
                            if (item.item.endsWith("jide-common.jar"))
                            {
                                // For the common library jar, its static three-string
                                // verifyLicense method is invoked right after the class loads.
                                Method verify = clazz.getMethod("verifyLicense", new Class[]{String.class, String.class, String.class});
                                verify.invoke(null, new Object[]{"Baan Global", "Infor WebTop", "JIDE_LICENSE_KEY_PLACEHOLDER"});
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Calling busy with no label blanks the status label and keeps animating with
                    // no message while the framework is created.
                    m_hourGlass.busy();
                    Class c = Class.forName("com.calravio.webtop.client.Framework");
                    // The parameter type is the hourglass's runtime class, and the same hourglass
                    // instance is handed to the framework.
                    Method m = c.getMethod("createInstance", new Class[]{m_hourGlass.getClass()});
                    Object framework = m.invoke(null, new Object[]{m_hourGlass});
                    // Webtop.start passes "system=framework", which makes m_backends exactly
                    // "framework;"; in that case the framework is created but not initialised
                    // here.
                    if (!m_backends.equals("framework;"))
                    {
                        Method initFramework = c.getMethod("initAndShowAfterLogin", new Class[]{String.class});
                        initFramework.invoke(framework, new Object[]{m_webtopUrl});
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private void addJdicToApplicationClasspath()
    {
        // If the JDIC classes can already be loaded there is nothing to add.
        try
        {
            // If this probe class already loads, the jar is on the class path and no URL is added.
            Class.forName("org.jdesktop.jdic.browser.WebBrowser");
            return;
        } catch (ClassNotFoundException ex)
        {
        }
        String jdicPath = ExtensionLoader.findJarPath("jdic.jar");
        if (jdicPath != null)
        {
            // Example: "C:\lib\jdic.jar" becomes "/C:/lib/jdic.jar", giving the URL
            // "file:/C:/lib/jdic.jar".
            if (File.separatorChar == '\\')
            {
                // windows so we replace the backslashes with forward slashes
                // and we prepend it with a forward slash -> file:/c:/...
                jdicPath = "/" + jdicPath.replace('\\', '/');
            }
            try
            {
                URL jdicURL = new URL("file:" + jdicPath);

                ClassLoader loader = getClass().getClassLoader();
                if (loader instanceof URLClassLoader)
                {
                    // addURL is protected on URLClassLoader, so it is reached by reflection. If
                    // the loader is any other type, nothing is added.
                    Method addURLMethod = URLClassLoader.class.getDeclaredMethod("addURL", new Class[]{URL.class});
                    addURLMethod.setAccessible(true);

                    // we add the JDIC jar to the classpath of this classloader
                    addURLMethod.invoke(loader, new Object[]{jdicURL});
                }
            } catch (Exception e)
            {
                // the exception is reflection related.
            }
        }
    }
}
