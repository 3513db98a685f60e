/*
 * Builds a panel with a busy indicator above a status label, and the constructor starts a
 * background thread. That thread loads a known class from each backend jar and from two library
 * jars, then creates the framework object if the webtop has none and starts it. The backends come
 * from the "system" and "hiddenSystem" parameters of the webtop URL. The framework class is
 * reached only through reflection.
 */
package com.calravio.webtop.client.init;

import ilog.views.util.IlvProductUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The JarLoader is responsible for preloading the jars while the hourglass is visible.
 */

public class JarLoader extends JPanel {

  private static class DownloadItem {

    public String item;
    public String clazz;

    public DownloadItem(String a_item, String a_class) {
      item = a_item;
      clazz = a_class;
    }
  }
  private String m_backends; // backends to preload, separated by ';'
  private String m_webtopUrl;
  private String m_urlBase;
  private HourGlass m_hourGlass; // busy indicator shown while loading
  private JLabel m_label; // status label below the hourglass
  private Webtop m_webtop;  // the main applet instance

  public JarLoader(Webtop a_webtop, String webtopUrl, HourGlass a_hg, Color bg) {
    m_webtop = a_webtop;
    setBackground(bg);
    // Splits on "&" and then "="; for example, "system=framework&hiddenSystem=erp" gives
    // m_backends "framework;erp;".
    String[] args = webtopUrl.split("&");
    String backends = "";
    for (int i = 0; i < args.length; i++) {
      String[] nameVal = args[i].split("=");
      if (nameVal[0].equals("system") || nameVal[0].equals("hiddenSystem")) {
        backends += nameVal[1] + ";";
      }
    }
    m_backends = backends;
    m_webtopUrl = webtopUrl;
    init();

    if (a_hg == null) {
      m_hourGlass = new HourGlass(m_webtop); // does not unload!
    } else {
      m_hourGlass = a_hg;
      // when it will be re-used we need to remove it from its hierarchy
      if (m_hourGlass.getParent() != null) {
        // A Swing component has only one parent, so a reused indicator is detached before it is
        // added here.
        m_hourGlass.getParent().remove(m_hourGlass);
      }
    }
    m_hourGlass.setBackground(getBackground());
    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    add(m_hourGlass, c);
    m_label = new JLabel();;
    c.gridy = 1;
    add(m_label, c);

    // Runs last so the indicator and label exist before the thread uses them.
    preLoad();
  }

  public void init() {
    m_urlBase = m_webtop.getWebtopBaseUrl();
  }

  private void fill(Vector v) {
    String[] backends = m_backends.split(";");
    for (int i = 0; i < backends.length; i++) {
      String backend = backends[i];
      String clazz = "com.calravio." + backend + ".client.Backend";
      if (backend.equals("framework")) {
        clazz = "com.calravio.webtop.client.Framework";
      }

      // For example, backend "erp" gives applets/erp.jar with class
      // com.calravio.erp.client.Backend, while "framework" maps to the Framework class instead.
      v.addElement(new DownloadItem("applets/" + backend + ".jar", clazz));
    }
    v.addElement(new DownloadItem("applets/jide-common.jar", "com.jidesoft.utils.Lm"));
    v.addElement(new DownloadItem("applets/jide-dock.jar", "com.jidesoft.docking.DockableHolder"));
  }

  public void preLoad() {
    Thread t = new Thread() {

      @Override
      public void run() {
        try {
          Vector v = new Vector();

          fill(v);

          Class c;

          for (int i = 0; i < v.size(); i++) {
            DownloadItem item = (DownloadItem) v.elementAt(i);
            m_label.setText("");
            m_hourGlass.busy(null, "");
            if (m_webtop.isStartedAsApplet()) {
              m_webtop.showStatus("");
            }
            // Errors are caught per item, so a class that fails to load is logged and the
            // remaining items are still loaded.
            try {

              // loading a known class of the jar forces the jar to be loaded
              c = Class.forName(item.clazz);

              if (item.item.endsWith("jide-common.jar")) {
                // For the common JIDE jar, the loaded class's static verifyLicense method is
                // called through reflection with three string arguments.
                Method verify = c.getMethod("verifyLicense",
                        new Class[]{
                          String.class,
                          String.class,
                          String.class
                        });
                verify.invoke(null,
                        new Object[]{
                          "Example Company",
                          "Example Product",
                          "JIDE_LICENSE_KEY_PLACEHOLDER"
                        });
              }
              if (item.item.startsWith("jviews-")) {
                IlvProductUtil.DeploymentLicenseRequired("JViews-Gantt");
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          m_hourGlass.busy();
          c = Class.forName("com.calravio.webtop.client.Framework");
          Object fw = m_webtop.getFramework();
          // createInstance is looked up with the indicator's runtime class as its parameter type
          // and receives the indicator, so the framework reuses it.
          if (fw == null) {
            // create a framework instance
            Method m = c.getMethod("createInstance", new Class[]{
                      m_hourGlass.getClass()
                    });
            fw = m.invoke(null, new Object[]{
                      m_hourGlass
                    });
            m_webtop.setFramework(fw);
          }
          // initAndShowAfterLogin runs with the full webtop URL unless framework is the only
          // backend, in which case the framework is only created.
          if (!m_backends.equals("framework;")) {
            Method initFramework =
                    c.getMethod("initAndShowAfterLogin", new Class[]{
                      String.class
                    });
            initFramework.invoke(m_webtop.getFramework(), m_webtopUrl);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    t.start();
  }
}
