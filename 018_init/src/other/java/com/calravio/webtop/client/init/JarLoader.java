/*
 * Shows a busy panel while preparing the client, then starts the framework by reflection. The
 * constructor pulls the system and hiddenSystem values out of the &-separated URL into a ;-joined
 * list, puts the hourglass above a status label, and starts preLoad. preLoad runs on its own
 * thread. It reinstalls the extension jars when they are outdated, makes jdic.jar loadable, and
 * loads one class per backend plus two fixed library classes. It then calls the framework's
 * createInstance and, unless framework is the only backend, initAndShowAfterLogin.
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
import javax.swing.JPanel;

public class JarLoader extends JPanel {

	public class DownloadItem {
		public String item;
		public String clazz;

		public DownloadItem(String a_item, String a_class) {
			item = a_item;
			clazz = a_class;
		}
	}

	private String m_backends;
	private String m_webtopUrl;

	private String m_urlBase;
	private HourGlass m_hourGlass;
	private JLabel m_label;

	public JarLoader(String webtopUrl, HourGlass a_hg) {
		setBackground(Color.white);

		// Split string by '&', and get 'system' and 'hiddenSystem' param(s).
		String[] args = webtopUrl.split("&");
		// For example, a=1&system=crm&hiddenSystem=framework gives crm;framework;, with a ; after
		// each value.
		String backends = "";
		for (int i = 0; i < args.length; i++) {
			String nameVal[] = args[i].split("=");
			if (nameVal[0].equals("system") || nameVal[0].equals("hiddenSystem"))
				backends = backends + nameVal[1] + ";";
		}

		m_backends = backends;
		m_webtopUrl = webtopUrl;

		// init must run before preLoad, which reads m_urlBase.
		init();

		if (a_hg == null)
			this.m_hourGlass = new HourGlass();
		else {
			this.m_hourGlass = a_hg;
			// A passed-in hourglass is detached from its old parent before it is added here.
			if (this.m_hourGlass.getParent() != null)
				this.m_hourGlass.getParent().remove(this.m_hourGlass);
		}
		this.m_hourGlass.setBackground(getBackground());

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		add(this.m_hourGlass, c);
		m_label = new JLabel();
		c.gridy = 1;
		add(this.m_label, c);

		preLoad();
	}

	public void init() {
		m_urlBase = Webtop.getWebtopBaseUrl();
	}

	private void fill(Vector v) {

		String[] backends = m_backends.split(";");
		for (int i = 0; i < backends.length; i++) {
			String backend = backends[i];

			// Each backend maps to applets/<name>.jar and the class
			// com.calravio.<name>.client.Backend, e.g. crm gives com.calravio.crm.client.Backend.
			// The name framework maps to the Framework class instead.
			String clazz = "com.calravio." + backend + ".client.Backend";
			if (backend.equals("framework"))
				clazz = "com.calravio.webtop.client.Framework";
			v.addElement(new DownloadItem("applets/" + backend + ".jar", clazz));
		}

		v.addElement(new DownloadItem("applets/jide-common.jar", "com.jidesoft.utils.Lm"));
		v.addElement(new DownloadItem("applets/jide-dock.jar", "com.jidesoft.docking.DockableHolder"));
	}

	public void preLoad() {
		Thread t = new Thread() {
			public void run() {
				try {

					// Reinstall the JDIC extensions when the local jdic.jar is missing or older than the server copy.
					boolean upToDate = ExtensionLoader.isJarUpToDate(
						m_urlBase + "applets/" + ExtensionLoader.getPlatform() + "/jdic.jar");
					// A missing or outdated extension jar triggers an install with a visible
					// message. A failed install is only logged, and start-up goes on.
					if (!upToDate) {
						m_label.setText("");
						m_hourGlass.busy(m_label, "Installing JDeskTop extensions");

						boolean loaded = ExtensionLoader.installJDICExtensions();
						if (!loaded) {
							System.err.println("Failed to install JDIC extensions");
						}
					}
					// Make jdic.jar loadable if it isn't already.
					addJdicToApplicationClasspath();

					Vector v = new Vector();
					fill(v);

					for (int i = 0; i < v.size(); i++) {
						DownloadItem item = (DownloadItem) v.elementAt(i);
						String urlString = m_urlBase + item.item;
						m_label.setText("");
						// For each item, the label is reset and a message is shown, then the class
						// is loaded by name. A failing item is printed and skipped so the rest
						// still load.
						m_hourGlass.busy(m_label, "downloading: " + urlString);
						if (Webtop.isStartedAsApplet()) {
							Webtop.getInstance().showStatus("");
						}

						try {
							// If extension JARs are not on classpath or loaded, this will fail.
							Class clazz = Class.forName(item.clazz);
							// Only the common library item also has its static verifyLicense
							// method invoked, with three String arguments.
							if (item.item.endsWith("jide-common.jar")) {
								Method verify = clazz.getMethod("verifyLicense", new Class[] { String.class, String.class, String.class });
								verify.invoke(null, new Object[] { "Example Company", "Example Product", "YOUR_LICENSE_KEY" });
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// busy() with no label keeps the animation running without a message while the
					// framework starts.
					m_hourGlass.busy();
					Class c = Class.forName("com.calravio.webtop.client.Framework");

					Method m = c.getMethod("createInstance", new Class[] { m_hourGlass.getClass() });
					Object framework = m.invoke(null, new Object[] { m_hourGlass });
					// m_backends equals exactly framework; when framework was the only system, and
					// in that case login and display are not started here.
					if (!m_backends.equals("framework;")) {
						Method initFramework = c.getMethod("initAndShowAfterLogin", new Class[] { String.class });
						initFramework.invoke(framework, new Object[] { m_webtopUrl });
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	private void addJdicToApplicationClasspath() {
		try {
			Class.forName("org.jdesktop.jdic.browser.WebBrowser");
			// Already loadable, nothing to do.
			return;
		} catch (ClassNotFoundException ex) {
			// We need to add it
		}

		String jdicPath = ExtensionLoader.findJarPath("jdic.jar");
		if (jdicPath != null) {
			// On Windows, a path like C:\x\jdic.jar becomes /C:/x/jdic.jar, giving the URL
			// file:/C:/x/jdic.jar.
			if (File.separatorChar == '\\') {
				jdicPath = "/" + jdicPath.replace('\\', '/');
			}
			try {
				URL jdicURL = new URL("file:" + jdicPath);
				ClassLoader loader = getClass().getClassLoader();
				// addURL is protected, so it is reached by reflection. With any other class
				// loader, or if the call fails, the jar is not added.
				if (loader instanceof URLClassLoader) {
					Method addURLMethod = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
					addURLMethod.setAccessible(true);
					addURLMethod.invoke(loader, jdicURL);
				}
			} catch (Exception ex) {
			}
		}
	}

}
