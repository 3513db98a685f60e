/*
 * Reads the system and hiddenSystem parameters from a webtop URL into a semicolon-separated
 * backend list and shows an hourglass above a label in a grid. A background thread then loads each
 * backend's class and two fixed library classes. Next it creates the framework by reflection if
 * the webtop has none. Unless the framework is the only backend, it asks the framework to
 * initialize and show itself with the full URL. The constructor must set m_urlBase before starting
 * that thread.
 */
package com.calravio.webtop.client.init;

import ilog.views.util.IlvProductUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JarLoader extends JPanel {
    private String m_backends;
    private String m_webtopUrl;
    private String m_urlBase;
    private HourGlass m_hourGlass;
    private JLabel m_label;
    private Webtop m_webtop;
    
    public JarLoader(Webtop webtop, String webtopUrl, HourGlass hourGlass, Color backgroundColor) {
        super();
        this.m_webtop = webtop;
        setBackground(backgroundColor);
        // Pairs keep their URL order and duplicates are kept, e.g.
        // "system=crm&hiddenSystem=framework&x=1" gives m_backends "crm;framework;".
        String[] temp2 = webtopUrl.split("&");
        String backends = "";
        for (int i = 0; i < temp2.length; i++) {
            String[] temp3 = temp2[i].split("=");
            if (temp3[0].equals("system") || temp3[0].equals("hiddenSystem")) {
                backends += temp3[1] + ";";
            }
        }
        m_backends = backends;
        this.m_webtopUrl = webtopUrl;
        // init has to run before preLoad, because the thread builds each item's URL from
        // m_urlBase.
        init();
        
        if(hourGlass == null)
            m_hourGlass = new HourGlass(m_webtop);
        else{
            m_hourGlass = hourGlass;
            // A Swing component has only one parent, so a supplied hourglass is detached from its
            // old container before it is added here.
            if(m_hourGlass.getParent() != null)
                m_hourGlass.getParent().remove(m_hourGlass);
        }
        m_hourGlass.setBackground(getBackground());
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(m_hourGlass, gbc);
        m_label = new JLabel();
        gbc.gridy = 1;
        add(m_label, gbc);
        
        // The thread starts only after the hourglass and label are in the panel, because it
        // updates both while it runs.
        preLoad();
    }
    
    public void init() {
        m_urlBase = m_webtop.getWebtopBaseUrl();
    }
    
    /**
     * Each backend name maps to a jar and a class, e.g. "crm" gives applets/crm.jar with
     * com.calravio.crm.client.Backend. An empty m_backends still yields one item, for
     * "applets/.jar".
     */
    private void fill(Vector items) {
        String[] bes = m_backends.split(";");
        for (int i = 0; i < bes.length; i++) {
            String be = bes[i];
            String clazz = "com.calravio." + be + ".client.Backend";
            if (be.equals("framework"))
                clazz = "com.calravio.webtop.client.Framework";
            
            items.addElement(new DownloadItem("applets/" + be + ".jar", clazz));
        }
        
        items.addElement(new DownloadItem("applets/jide-common.jar", "com.jidesoft.utils.Lm"));
        items.addElement(new DownloadItem("applets/jide-dock.jar", "com.jidesoft.docking.DockableHolder"));

    }
    
    public void preLoad() {
        new Thread() {
            public void run() {
                try {
                    Vector items = new Vector();
                    fill(items);
                    
                    for (int i = 0; i < items.size(); i++) {
                        DownloadItem item = (DownloadItem)items.elementAt(i);
                        String url = m_urlBase + item.item;
                        
                        m_label.setText("");
                        m_hourGlass.busy(null, "");
                        
                        if(m_webtop.isStartedAsApplet())
                            m_webtop.showStatus("");
                        
                        // initialize some of the classes included in the jars
                        try {
                            // Class.forName loads and initializes the class. Any failure here is
                            // swallowed, whether the class is missing or the static call below
                            // throws, so the remaining items still load.
                            Class cls = Class.forName(item.clazz);
                            // handle jide initialization here
                            if (item.item.endsWith("jide-common.jar")) {
                                // Calls the static verifyLicense(String, String, String) by
                                // reflection, because the class is only known once its jar is
                                // loaded.
                                cls.getMethod("verifyLicense", new Class[] { String.class, String.class, String.class }).invoke(null, new Object[] { "Example Company", "Example Product", "LICENSE_KEY_PLACEHOLDER" });
                            }
                            // handle ilog initialization here
                            if (item.item.startsWith("jviews-")) {
                                IlvProductUtil.DeploymentLicenseRequired("JViews-Gantt");
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Called with no arguments once every item has been processed.
                    m_hourGlass.busy();
                    
                    Class cls = Class.forName("com.calravio.webtop.client.Framework");
                    // An existing framework is reused, so a second loader on the same webtop does
                    // not create another one.
                    if(m_webtop.getFramework() == null){
                        Object framework = cls.getMethod("createInstance", new Class[]{m_hourGlass.getClass()}).invoke(null, new Object[]{m_hourGlass});
                        m_webtop.setFramework(framework);
                    }
                    // do not init if there is only the framework
                    if (!m_backends.equals("framework;"))
                        cls.getMethod("initAndShowAfterLogin", new Class[]{String.class}).invoke(m_webtop.getFramework(), new Object[]{m_webtopUrl});
                    
                } catch (Exception e) {
                    // Any failure in creating or initializing the framework is printed, and the
                    // thread ends.
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    /**
     * item is a path relative to the webtop base URL; clazz names the class loaded once that jar
     * is available.
     */
    public class DownloadItem {
        public String item;
        public String clazz;
        
        public DownloadItem(String item, String clazz) {
            this.item = item;
            this.clazz = clazz;
        }

    }
}
