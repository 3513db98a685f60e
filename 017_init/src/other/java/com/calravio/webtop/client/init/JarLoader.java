/*
 * Loads the client's backend classes on a background thread while showing a busy bar above a
 * status label, then hands control to the framework through reflection. The constructor collects
 * backend names from the "system" and "hiddenSystem" URL parameters, builds the two-row layout and
 * starts preLoad. preLoad turns the names into class names with fill, loads each one with
 * Class.forName and shows a message per item, then calls the framework's static createInstance
 * and, unless only the framework was requested, initAndShowAfterLogin.
 */
package com.calravio.webtop.client.init;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JarLoader extends JPanel{
    String m_backends;
    String m_webtopUrl;
    private static int s_currentSize;

    String m_urlBase;

    private static boolean s_login = false;
    private String m_msg = "";
    private Image m_buffer;
    private Graphics m_bufferGraphics;
    private Date m_startTime;
    boolean m_finished = false;
    HourGlass m_hourGlass;
    JLabel m_label;

    /**
     * Pairs a jar path, relative to the webtop base URL and used here only in the status message,
     * with the class whose loading pulls that backend in.
     */
    public class DownloadItem {
        public String item;
        public String clazz;

        public DownloadItem(String a_item, String a_clazz) {
            item = a_item;
            clazz = a_clazz;
        }
    }

    public JarLoader( String webtopUrlParams, HourGlass hourGlass ) {
        setBackground(Color.white);            
        // For example, "system=framework&hiddenSystem=foo&lang=en" gives m_backends
        // "framework;foo;", with each name ending in a semicolon.
        String[] args = webtopUrlParams.split("&");
        String backends = "";
        for (int i=0; i < args.length;i++) {
            String[] paramAndValue = args[i].split("=");
            if(paramAndValue[0].equals("system") || paramAndValue[0].equals("hiddenSystem")) {
                backends = backends + paramAndValue[1] + ";";
            }
        }
        m_backends = backends;
        m_webtopUrl = webtopUrlParams;
        // Must run before preLoad, which builds download URLs from m_urlBase.
        init();
        
        // With no hourglass given, a new one is made; a given one is detached from whatever
        // container holds it before it is added here.
        if(hourGlass == null) {
            m_hourGlass = new HourGlass();
            m_hourGlass.init();            
        } else {
            m_hourGlass = hourGlass;
            if(m_hourGlass.getParent() != null) {
                // remove from the other pane
                m_hourGlass.getParent().remove(m_hourGlass);
            }
        }

        setLayout(new GridBagLayout());        
        GridBagConstraints gbc = new GridBagConstraints();        
        
        gbc.gridx = 0;
        gbc.gridy = 0;
      
        add(m_hourGlass, gbc);

        m_label = new JLabel();
        gbc.gridy = 1;


        add(m_label, gbc);
        preLoad();
    }

    public void init() {
        m_urlBase = Webtop.getWebtopBaseUrl();
    }

    /**
     * For each backend name this adds applets/<name>.jar and that backend's client Backend class,
     * with "framework" mapped to the Framework class instead.
     */
    final void fill(Vector items) {
        String[] backends = m_backends.split(";");
        for(int i=0;i < backends.length;i++) {
            String backend = backends[i];
            // Every backend must provide com.calravio.<backend>.client.Backend; "framework" is
            // the one exception.
            String clazz = "com.calravio."+backend+".client.Backend";
            if(backend.equals("framework")) {
                clazz = "com.calravio.webtop.client.Framework";
            }
            items.addElement(new DownloadItem("applets/" + backend +".jar", clazz));
        }
    }

    public void preLoad() {
        new Thread () {          
            public void run() {
                try {
                    String downloadUrl;

                    Vector items = new Vector();
                    fill(items);
                    for (int i = 0; i < items.size(); i++) {
                        DownloadItem item = (DownloadItem) items.elementAt(i);
                        downloadUrl = m_urlBase + item.item;

                        m_label.setText("");
                        // Each message goes to m_label only if that item is still loading 200 ms
                        // later.
                        m_hourGlass.busy(m_label, "downloading: " + downloadUrl);
                        try {
                            // A class that fails to load is reported and skipped, so the remaining
                            // backends are still tried.
                            Class.forName(item.clazz);
                        } catch(Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    m_hourGlass.busy();
                    Class c = Class.forName("com.calravio.webtop.client.Framework");
                    // The method is looked up by the runtime class of the hourglass, so
                    // createInstance must declare exactly that parameter type.
                    Method m = c.getMethod("createInstance", m_hourGlass.getClass());
                    Object ob = m.invoke(null,  m_hourGlass);
                    // Only when the framework is the sole backend does it stop after
                    // createInstance; any other list also runs the post-login setup with the full
                    // URL parameters.
                    if(!m_backends.equals("framework;")) {
                        m = c.getMethod("initAndShowAfterLogin", String.class);
                        m.invoke(ob, m_webtopUrl);
                    }
                } catch(Exception e) {
                    e.printStackTrace();

                }                    
                // Set whether loading succeeded or threw.
                m_finished = true;
            };
        }.start();
    }

}
