package com.calravio.webtop.client.init;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * The entry class for the WebTop framework. This is an applet so it can be
 * called from the browser. The applet uses JarLoader to fill its content
 * pane and that will load the framework from the WebTop server jars.
 */

public class Webtop extends JApplet implements PropertyChangeListener {

	// indicates whether Webtop is started as an applet or as an application
	private static boolean s_startedAsApplet = true;

	// the Webtop applet instance
	private static Webtop s_applet;

	private static JFrame s_frame;

	// the url of a WebTop jwp, usually http://servername/webtop
	private static String s_webtopBaseUrl;

	// indicates whether only web help is needed (and no production). In that
	// case, Webtop was started with parameter "webhelponly".
	private static boolean s_webhelponly = false;

	// indicates whether the admin console is needed (and no production). In
	// that case, Webtop was started with parameter "admin".
	private static boolean s_adminonly = false;
	
	// indicates that debug output is required
	private static boolean s_debug = false;

	// the language to be used by default, e.g. "english"
	private static String s_language;

	// the user to be used
	private static String s_user = null;

	// the login information when auto logon is needed, e.g.
	// "webtop.user=jdoe&language=english"
	private static String s_silentWebtopUrl;

	// indicates that the login page must be used, no matter what the user
	// specified for online registration
	private static boolean s_gotoLogin = false;

	// this listener is called when the applet quits
	private ActionListener m_closeListener;

	// this listener is called when the applet quits
	private ActionListener m_closeListener2;

	// indicates whether an instance of this applet is already started
	private static boolean s_started = false;

	// the SingleInstanceService of WebStart
	Object m_webStartSingleInstanceService = null;

	// the SingleInstanceListener of WebStart
	Object m_singleInstanceListener = null;

	// The component that most recently had the permanent focus. This is used
	// when the applet gets the focus again after the focus has been away from
	// the Webtop applet
	JComponent m_mostRecentFocusOwner = null;

	public void init() {
		s_applet = this;
		boolean ok = true;
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addPropertyChangeListener(this);

		if (s_startedAsApplet) {
			String codeBase = getCodeBase().toString();
			int lastIndex = codeBase.lastIndexOf("/applets");
			// If the code base is not under /applets then the parameter must
			// give the base url.
			if (lastIndex == -1) {
				codeBase = this.getParameter("webtopurl");
				s_webtopBaseUrl = codeBase;
			} else
				s_webtopBaseUrl = codeBase.substring(0, lastIndex + 1);
			s_webhelponly = "true".equals(getParameter("webhelponly"));
			s_adminonly = "true".equals(getParameter("admin"));
			s_debug = "true".equals(getParameter("debug"));
			// The "webtopurl" parameter is the silent login string, unless it gave the base url
			// above; an empty value counts as no silent login.
			s_silentWebtopUrl = lastIndex == -1 ? null : getParameter("webtopurl");
			if ("".equals(s_silentWebtopUrl))
				s_silentWebtopUrl = null;
			if (getParameter("language") != null)
				s_language = getParameter("language");
			else if (s_silentWebtopUrl != null) {
				// The value runs from just after "lang=" up to the next "&", or to the end. For
				// "webtop.user=jdoe&lang=english&x=1" this gives "english". The search also
				// matches inside a longer key such as "xlang=".
				int index = s_silentWebtopUrl.indexOf("lang=");
				if (index != -1) {
					String lang = s_silentWebtopUrl.substring(index + 5);
					index = lang.indexOf("&");
					if (index != -1)
						lang = lang.substring(0, index);
					s_language = lang;
				}
			}

			if (s_language == null) {
				s_language = getLanguageFromLocale().toLowerCase();
			}

			String version = System.getProperty("java.specification.version");
			try {
				// For example "1.6" parses to 1.6 and passes, "1.4" fails, and any value that is
				// not a plain float also fails. When the check fails, the browser is sent to the
				// JRE install page, but init still finishes.
				float v = Float.parseFloat(version);
				if (v < 1.5f)
					ok = false;
			} catch (Exception e) {
				ok = false;
			}

			if (!ok) {
				try {
					getAppletContext().showDocument(
							new URL(s_webtopBaseUrl
									+ "servlet/com.calravio.webtop.servlet.login.AppletBuilderServlet?jre=install"));
				} catch (Exception e) {
				}
			}
		} else {
			// This block is for cases when Webtop is started with WebStart
			// Check for Webtop already started (possibly with another webtop
			// URL),
			// these listeners will take care of this
			try {
				m_webStartSingleInstanceService = ServiceManager
						.lookup("javax.jnlp.SingleInstanceService");
				m_singleInstanceListener = new SingleInstanceListener() {
					public void newActivation(String[] params) {
						// Only the second activation argument is used, as the new url; a call with
						// one argument or none is ignored.
						if (params.length > 1)
							changeUrl(params[1]);
					}
				};
				((SingleInstanceService) m_webStartSingleInstanceService)
						.addSingleInstanceListener((SingleInstanceListener) m_singleInstanceListener);
			} catch (Exception e) {
				// Cleared so that destroy() does not try to remove a listener from a service that
				// was never found.
				m_webStartSingleInstanceService = null;
			}
		}
	}

	public void stop() {
		// Reset the start-up state so that a restart goes to the login page
		s_gotoLogin = false;
		s_webhelponly = false;
		s_adminonly = false;
		s_silentWebtopUrl = null;
		// start() names the content pane "STOP" when another instance was already running; that
		// instance owns no framework and no listeners, so there is nothing to shut down here.
		if ("STOP".equals(getContentPane().getName()))
			return;

		// Cleared before the close listeners run so that a later start() loads the framework again
		// instead of showing the "already running" label.
		s_started = false; // to allow start
		Thread t = null;
		if (m_closeListener != null) {
			m_closeListener.actionPerformed(null);
			Container container = getContentPane();
			container.removeAll();
			if (m_closeListener2 != null) {
				t = new Thread() {
					public void run() {
						m_closeListener2.actionPerformed(null);
					}
				};
				t.start();
			}
		}
		try {
			// Waits at most 10 seconds for the non-AWT close listener, so a listener that hangs
			// cannot block stop() for ever.
			if (t != null)
				t.join(10000);
		} catch (InterruptedException ex) {
		}
		// Cleared so that destroy() does not call stop() a second time after the applet has
		// already been stopped.
		m_closeListener = null;
		super.stop();
	}

	public void start() {
		Container container = getContentPane();
		// Only one framework is loaded per JVM, because s_started is static. A second applet only
		// shows a message and marks its pane so that its stop() does nothing.
		if (s_started) {
			container.setName("STOP");
			container
					.add(new JLabel(
							"Infor WebTop is already running somewhere else. Please close this browser."));
		} else {
			container.add(new JarLoader("system=framework", null));
			container.validate();
			s_started = true;
		}
		super.start();
	}

	public void destroy() {
		if (m_closeListener != null)
			stop();
		if (m_webStartSingleInstanceService != null)
			((SingleInstanceService) m_webStartSingleInstanceService)
					.removeSingleInstanceListener((SingleInstanceListener) m_singleInstanceListener);
		super.destroy();
	}

	/**
	 * Remember which component has the focus when this applet does not have the
	 * focus. At that point, the focus goes to the applet itself.
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		// Only Swing components are remembered; other focus owners, and a null value when focus
		// leaves, keep the previous one.
		if (ev.getPropertyName().equals("permanentFocusOwner")
				&& ev.getNewValue() instanceof JComponent) {
			m_mostRecentFocusOwner = (JComponent) ev.getNewValue();
		}
	}

	/**
	 * Give the focus to the component that had the focus before the applet
	 * received the focus itself.
	 */
	public void requestFocus() {
		// If no JComponent has had focus yet, nothing is requested, and the applet itself does not
		// take focus here.
		if (m_mostRecentFocusOwner != null)
			m_mostRecentFocusOwner.requestFocus();
	}

	/**
	 * Sets the listener that is called when the applet has been deloaded. The
	 * listener is called in the AWT thread.
	 */
	public void setCloseListenerCalledInAWTThread(ActionListener listener) {
		m_closeListener = listener;
	}

	/**
	 * Sets the listener that is called when the applet has been deloaded. The
	 * listener is called in a non AWT thread so that means that AWT methods
	 * cannot be called here.
	 */
	public void setCloseListenerCalledOutsideAWTThread(ActionListener listener) {
		m_closeListener2 = listener;
	}

	public void changeUrl(String a_newUrl) {
		try {
			// Called through reflection, so that this entry class does not depend on the framework
			// classes at load time. Any failure, including a framework that is not loaded yet, is
			// silently ignored.
			Object framework = getFramework();
			Class c = framework.getClass();
			Method m = c.getMethod("changeUrl", new Class[] { String.class });
			m.invoke(framework, new Object[] { a_newUrl });
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the Framework object.
	 * 
	 * @return the Framework object.
	 */
	private Object getFramework() {
		try {
			Class c = Class.forName("com.calravio.webtop.client.Framework");
			Method m = c.getMethod("getInstance", null);
			Object framework = m.invoke(null, null);
			return framework;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Indicates whether the close message should indeed be shown when Webtop is
	 * closed. There are certain cases when Webtop decides to close itself
	 * automatically.
	 */
	public boolean shouldShowCloseMessage() {
		try {
			Object framework = getFramework();
			Class c = framework.getClass();
			Method m = c.getMethod("shouldShowCloseMessage", null);
			// On any failure the close message is shown, which is the cautious default.
			return ((Boolean) m.invoke(framework, null)).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public void showCloseForJWS() {
		try {
			Object framework = getFramework();
			Class c = framework.getClass();
			Method m = c.getMethod("showCloseForJWS", null);
			m.invoke(framework, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Indicates whether Webtop is started as an applet or with WebStart
	 * 
	 * @return whether Webtop is running as an applet.
	 */
	public static boolean isStartedAsApplet() {
		return s_startedAsApplet;
	}

	/**
	 * Returns the Webtop applet itself.
	 * 
	 * @return the Webtop applet itself.
	 */
	public static Webtop getInstance() {
		return s_applet;
	}

	/**
	 * Returns whether Webtop is started as a web help containter (no
	 * production).
	 * 
	 * @return whether Webtop is started as a web help containter (no
	 *         production).
	 */
	public static boolean webHelpOnly() {
		return s_webhelponly;
	}

	public static boolean inAdminMode() {
		return s_adminonly;
	}
	
	public static boolean inDebugMode() {
		return s_debug;
	}

	/**
	 * Returns whether Webtop must go to the login page, no matter what the user
	 * specified for online registration.
	 * 
	 * @return whether Webtop must go to the login page, no matter what the user
	 *         specified for online registration.
	 */
	public static boolean gotoLogin() {
		// The login page is needed either when it was asked for explicitly, or in a normal
		// production start with no silent login string.
		return s_gotoLogin
				|| (!s_webhelponly && s_silentWebtopUrl == null);
	}

	/**
	 * Indicates that Webtop must go to the login page, no matter what the user
	 * specified for online registration.
	 */
	public static void setGotoLogin() {
		s_gotoLogin = true;
	}

	/**
	 * Stops Webtop and starts it again, which shows the login page.
	 */
	public void logOffAndLogin() {
		stop();
		// Run between stop and start to free what the unloaded framework held before it is loaded
		// again.
		Runtime.getRuntime().gc();
		Runtime.getRuntime().gc();
		start();
	}

	/**
	 * Returns the login url for silent login. If null then Webtop must process
	 * the registration.
	 * 
	 * @return the login url for silent login.
	 */
	public static String getSilentWebtopUrl() {
		return s_silentWebtopUrl;
	}

	/**
	 * Returns the base (first part) of the WebTop url.
	 * 
	 * @return the base (first part) of the WebTop url.
	 */
	public static String getWebtopBaseUrl() {
		return s_webtopBaseUrl;
	}

	/**
	 * Returns the language, e.g. "english"
	 * 
	 * @return the language, e.g. "english"
	 */
	public static String getLanguage() {
		if (s_language == null) {
			// The locale name is lower-cased, for example "English" becomes "english".
			s_language = getLanguageFromLocale().toLowerCase();
		}
		return s_language;
	}

	public static void setLanguage(String a_language) {
		s_language = a_language;

	}

	/**
	 * Returns the language, e.g. "english". It reads the default locale.
	 * 
	 * @return the language, e.g. "english"
	 */
	public static String getLanguageFromLocale() {
		Locale locale = Locale.getDefault();
		return locale.getDisplayLanguage(Locale.ENGLISH);
	}

	/**
	 * Returns the user. In admin mode "admin" is returned when no user has
	 * been set; otherwise this may return null.
	 * 
	 * @return the user.
	 */
	public static String getUser() {
		if (s_user == null && s_adminonly)
			s_user = "admin";
		return s_user;
	}

	public static void setUser(String a_user) {
		s_user = a_user;
	}

	public static JFrame createAndShowFramework() {
		final Webtop applet = new Webtop();
		String title = "Infor WebTop";

		if (webHelpOnly())
			title = "Infor Web Help";

		if (inAdminMode())
			title = "Infor WebTop administration console";

		s_frame = new JFrame(title);

		applet.init();
		// The applet is never added to the frame; only its content pane is moved over, so the
		// applet serves as a holder for the lifecycle and the static state.
		s_frame.setContentPane(applet.getContentPane());
		// Closing is handled by the listener below, so that the framework can show its own close
		// dialog under WebStart instead of exiting at once.
		s_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		s_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (!s_startedAsApplet && applet.shouldShowCloseMessage()) {
					applet.showCloseForJWS();
					return;
				}
				applet.doClose();
			}
		});

		if (webHelpOnly())
			s_frame.setIconImage(loadImage("webhelp.gif").getImage());
		else
			s_frame.setIconImage(loadImage("webtop.gif").getImage());
		
		s_frame.setState(Frame.NORMAL);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dimension = toolkit.getScreenSize();
		// The frame is 50 pixels shorter than the screen, for example 1024x718 on a 1024x768
		// screen.
		dimension.height -= 50;
		s_frame.setSize(dimension);
		s_frame.setVisible(true);
		applet.start();
		return s_frame;
	}

	public void doClose() {
		s_applet.stop();
		s_frame.dispose();
		System.exit(0);
	}

	public static int getLeft() {
		Point p = new Point(0, 0);
		SwingUtilities.convertPointToScreen(p,
				(Component) getTheRootPaneContainer());
		return p.x;
	}

	public static int getTop() {
		Point p = new Point(0, 0);
		SwingUtilities.convertPointToScreen(p,
				(Component) getTheRootPaneContainer());
		return p.y;
	}

	public static JRootPane getTheRootPane() {
		return getTheRootPaneContainer().getRootPane();
	}

	public static RootPaneContainer getTheRootPaneContainer() {
		// As an application, s_applet has no window of its own, so positions and the root pane
		// come from the frame.
		if (s_startedAsApplet)
			return s_applet;
		else
			return s_frame;
	}

	public static ImageIcon loadImage(String a_image) {
		ImageIcon image = null;
		try {
			InputStream resource = Webtop.class.getResourceAsStream(a_image);
			final BufferedInputStream in = new BufferedInputStream(resource);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			// Reads until read returns -1 at end of stream. A missing resource gives a null
			// stream, and the exception this causes is caught below, which returns null.
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			in.close();
			out.flush();

			buffer = out.toByteArray();
			out.close();

			image = new ImageIcon(buffer);
		} catch (Exception e) {
			// ignore the error
			// just don't show a window icon
			e.printStackTrace();
			return null;
		}
		return image;
	}

	/**
	 * Starts Webtop as an application, e.g. with WebStart.
	 */
	public static void main(String[] args) {
		s_startedAsApplet = false;

		if (args.length == 0) {
			System.out
					.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
			System.out.println("example 1: Webtop http://localhost/webtop/");
			System.out.println("example 2: Webtop http://helpserver.example/webtop/ webhelponly");
			System.out.println("example 3: Webtop local webhelponly english");
			System.out.println("example 4: Webtop http://localhost/webtop/ admin");
			System.out.println("example 5: Webtop http://localhost/webtop/ debug");
			System.out
					.println("example 6: Webtop http://appserver.example/webtop_ja/ webtop.user=jdoe&webtop.password=<password>&baan.environment=demo-env&language=japanese");
			args = new String[] { "http://localhost/webtop/" };
		}

		String[] arguments = null;
		// A "-open" activation passes all the arguments as one space-separated string in args[1].
		if (args[0].equalsIgnoreCase("-open"))
			arguments = args[1].split(" ");
		else
			arguments = args;
		
		s_webtopBaseUrl = arguments[0];
		// "local" is a special value and is kept without the slash.
		if (!s_webtopBaseUrl.endsWith("/")
				&& !s_webtopBaseUrl.equals("local"))
			s_webtopBaseUrl = s_webtopBaseUrl + "/";

		if (arguments.length > 1) {
			// Only one mode can be given, and any other word in this position is taken as a
			// language or a silent login string, told apart by whether it contains "=".
			s_webhelponly = arguments[1].equalsIgnoreCase("webhelponly");
			s_adminonly = arguments[1].equalsIgnoreCase("admin");
			s_debug = arguments[1].equalsIgnoreCase("debug");
			if (s_webhelponly || s_adminonly || s_debug) {
				if (arguments.length > 3) {
					s_language = arguments[2];
					s_silentWebtopUrl = arguments[3];
				} else if (arguments.length > 2) {
					if (arguments[2].indexOf('=') != -1)
						s_silentWebtopUrl = arguments[2];
					else
						s_language = arguments[2];
				}
			} else if (arguments[1].indexOf('=') != -1)
				s_silentWebtopUrl = arguments[1];
			else
				s_language = arguments[1];
		}
		// The frame is created on the event dispatch thread, after all static settings are in
		// place, because init and the title both read them.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowFramework();
			}
		});
	}
}
