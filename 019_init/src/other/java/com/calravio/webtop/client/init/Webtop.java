/*
 * Starts a desktop client either as a browser applet or as a standalone Swing application, and
 * hosts a framework object that is reached mostly by reflection. In applet mode init reads page
 * parameters and a query-style "webtopurl" string into a parameter map. When that string marks an
 * embedded host page, init also joins a backend connection that other applets in the same browser
 * window share. In application mode showAsApp parses command-line arguments and
 * createAndShowFramework puts the content pane into a frame before calling init and start. The js*
 * methods and onMessage run their work inside privileged actions, and messages that arrive before
 * the framework reports itself initialized are parked in a map.
 */
package com.calravio.webtop.client.init;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IMessageListener;
import com.calravio.webtop.client.MessageHandler;
import com.calravio.webtop.client.SharepointEntityType;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.util.StringUtil;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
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
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The same instance serves both launch modes; m_startedAsApplet picks which one, and with it
 * whether the applet itself or m_frame is the root pane container.
 */
public class Webtop extends JApplet implements PropertyChangeListener, IMessageListener, IWebApplet {
	private static final String SET_SHORTCUT_CONTEXT = "setShortcutContext";
	private static final String CONTEXT_HELP = "contextHelp";
	/**
	 * The presence of this key among the URL parameters puts the instance in common-UI mode, and
	 * its value is what getThemeColour returns.
	 */
	public static final String THEMENAME_INDICATOR = "inforThemeName";
	private static final String WEBPART_SESSION = "wpsession";
	private static final String LOGICAL_ID = "LogicalId";

	/**
	 * True by default and cleared only by showAsApp, which skips all applet parameter reading in
	 * init.
	 */
	protected boolean m_startedAsApplet = true;
	private WebtopFrame m_frame;
	private Object m_framework;
	/**
	 * Read from the "wpsession" URL parameter and tested by isWebPartApplet; this is a different
	 * field from m_webPartSessionID, which only its setter writes.
	 */
	private String m_webPartSession;
	private String m_webPartSessionID = null;
	/**
	 * Id handed out by the shared connection's registerApplet, and passed back to deRegisterApplet
	 * in stop.
	 */
	private int m_webUIId;
	/**
	 * Stays null unless multiAppletStartup obtained a shared connection; every method that
	 * delegates to it falls back to a default while it is null.
	 */
	private BackendConnection m_connection = null;
	private String m_connId;

	private String m_cookie;
	protected String m_webtopBaseUrl;
	protected boolean m_webhelponly = false;
	protected boolean m_adminonly = false;
	protected boolean m_debug = false;
	protected static boolean s_guiTest = false;
	protected boolean m_sso = false;
	private boolean m_restartedWithUrl = false;
	protected boolean m_skipEnvSelect = false;
	protected String m_language;
	private String m_user = null;
	protected String m_silentWebtopUrl;
	/**
	 * Filled by initUrlParameters from m_silentWebtopUrl; later duplicate keys overwrite earlier
	 * ones.
	 */
	Map<String, String> m_urlParameters = new HashMap<String, String>();
	private boolean m_gotoLogin = false;
	protected String m_erpVersion = "";
	private ActionListener m_closeListener;
	private ActionListener m_closeListener2;
	private boolean m_inCommonUI;
	private String m_commonuiThemeName;
	/**
	 * Set by start once the loader component is added, and cleared by stop, destroy and
	 * restartWithUrl; init checks it to avoid running its setup twice.
	 */
	private boolean m_started = false;

	/**
	 * While true, stop hands the shared connection back for reuse instead of deregistering this
	 * applet.
	 */
	private boolean m_inRestart = false;

	ISingleInstanceHandler m_singleInstanceListener = null;

	private JComponent m_mostRecentFocusOwner = null;
	private MessageHandler m_messageHandler;
	/**
	 * Holds messages that arrived before the framework was initialized, keyed by message name;
	 * putIfAbsent keeps only the first context for each name.
	 */
	private ConcurrentMap<String, String> m_typeMap = new ConcurrentHashMap<String, String>();
	protected boolean m_bidiTest;
	/**
	 * Incremented when a close listener is registered and decremented in stop only while that
	 * listener is still set, so the two calls pair up.
	 */
	private static int s_openWebtops = 0;
	/**
	 * Each constructor overwrites this, so getAppletContainer always answers for the most recently
	 * created instance.
	 */
	private static Webtop s_lastWebtop;
	private String m_windowTitle;

	public Webtop()
	{
		// Until a shared connection replaces it, the connection id is the creation time in
		// milliseconds written as a decimal string.
		m_connId = Long.toString(new java.util.Date().getTime());
		s_lastWebtop = this;
		// Boolean.parseBoolean accepts "true" in any case; a missing property counts as false.
		if(Boolean.parseBoolean(System.getProperty("trace")))
			Tracer.getInstance().enable();	
	}

	public static int getNumberOfOpenWebtops()
	{
		return s_openWebtops;
	}

	public void setWebPartSessionID(String webPartSessionId) {
		m_webPartSessionID = webPartSessionId;
	}

	public String getWebPartSessionID() {
		return m_webPartSessionID;
	}

	public String getConnId()
	{
		return m_connId;
	}

	public int getWebUIId()
	{
		return m_webUIId;
	}

	public String getCookie()
	{
		return m_cookie;
	}

	/**
	 * Sets the cookie.
	 */
	public void setCookie(String cookie)
	{
		m_cookie = cookie;
	}

	@Override
	public void init() {
		ParserDelegator parserDelegator = new ParserDelegator();
		// createAndShowFramework calls init itself, so once start has run, a second init only runs
		// the superclass part.
		if (m_started)
		{
			super.init();
			return;
		}
		boolean versionOk = true;
		// Focus owner changes arrive in propertyChange, which records the last JComponent so
		// requestFocus can restore it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(this);
		if (m_startedAsApplet)
		{
			String url = getCodeBase().toString();
			int index = url.lastIndexOf("/applets");
			if (index==-1) throw new RuntimeException("Unexpected code base: "+url);
			m_webtopBaseUrl = url.substring(0,index+1);
			// parseBoolean returns false for a missing parameter, so absent flags stay off.
			m_webhelponly = Boolean.parseBoolean(getParameter("webhelponly"));
			m_adminonly = Boolean.parseBoolean(getParameter("admin"));
			m_debug = Boolean.parseBoolean(getParameter("debug"));
			s_guiTest = Boolean.parseBoolean(getParameter("guitest"));
			m_bidiTest = Boolean.parseBoolean(getParameter("biditest"));
			m_sso = Boolean.parseBoolean(getParameter("sso"));
			m_silentWebtopUrl = getParameter("webtopurl");
			initUrlParameters();
			// Unlike the flags above, only the exact lowercase "true" enables skipping here.
			m_skipEnvSelect = "true".equals(getParameter("skipenv"));
			
			String a_class_name = getParameter("class_to_instantiate");

			// The named class is constructed and the instance is thrown away; any failure is
			// printed and init continues.
			if (a_class_name != null)
			{
				try
				{
					Class c = Class.forName(a_class_name);
					c.newInstance();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if(m_sso) {
				m_erpVersion = getParameter("erpVersion"); 
			}
			
			// An empty parameter is turned into null so that every later null check treats it as
			// absent.
			if("".equals(m_silentWebtopUrl))
			{
				m_silentWebtopUrl = null;
			}

			// Language precedence is the page parameter, then "lang" from the URL parameters, then
			// the default locale's English display name lowercased, for example "english".
			if(getParameter("language")!= null)
			{
				m_language = getParameter("language");
			}
			else
			{
				if (m_silentWebtopUrl!=null) {
					m_language = m_urlParameters.get("lang");
				}
			}
			if (m_language==null) m_language = getLanguageFromLocale().toLowerCase();

			// Example: "1.8" parses to 1.8 and passes, and "11" parses to 11.0 and passes; an
			// unparsable value leaves version at 0 and fails.
			String versionString = System.getProperty("java.specification.version");
			float version = 0f;
			try {
				version = Float.parseFloat(versionString);
			} catch (Exception e) {
				versionOk = false;
			}
			if (version<1.5f)
				versionOk = false;

			// On failure the browser is sent to the install page; errors are ignored and init
			// still carries on.
			if (!versionOk)
			{
				try {
					getAppletContext().showDocument(new URL(m_webtopBaseUrl+"servlet/com.calravio.webtop.servlet.login.AppletBuilderServlet?jre=install"));
				} catch(Exception e) {}
			}
		} else {
			// The handler is created only once; if construction throws it stays null and listening
			// is skipped.
			if (m_singleInstanceListener == null) {
				try  {
					m_singleInstanceListener = new SingleInstanceHandler();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (m_singleInstanceListener != null) {
				m_singleInstanceListener.startToListenIfNeeded(this);
			}
		}

		// Common UI needs a silent URL plus one of three markers: commonui=true, a theme name, or
		// a web-part session. In application mode showAsApp has already filled the map before this
		// line runs.
		m_inCommonUI = ((m_silentWebtopUrl!=null) && (("true".equals(m_urlParameters.get("commonui"))) || (m_urlParameters.containsKey(THEMENAME_INDICATOR)) || (m_urlParameters.containsKey(WEBPART_SESSION))));

		if (m_inCommonUI) {
			m_commonuiThemeName = m_urlParameters.get(THEMENAME_INDICATOR);
			// Only applets join a shared connection; the LogicalId parameter selects which one and
			// may be null.
			if (m_startedAsApplet) {
				m_webPartSession = m_urlParameters.get(WEBPART_SESSION);
				multiAppletStartup(m_urlParameters.get(LOGICAL_ID));
			}
		}
	}

	protected void initUrlParameters()
	{
		try {
			if(m_silentWebtopUrl != null) {
				// Example: "a=1&b=x%20y&c&d=" gives a→"1" and b→"x y". "c", "d=" and any pair with
				// a second '=' are dropped because the split does not yield exactly two parts.
				String[] pairs = m_silentWebtopUrl.split("&");
				for(String pair : pairs) {
					String[] keyval = pair.split("=");
					if(keyval.length == 2) {
						m_urlParameters.put(keyval[0], URLDecoder.decode(keyval[1], "UTF-8"));
					}
				}
			}
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	public String getUrlParameter(String name)
	{
		return m_urlParameters.get(name);
	}

	private void multiAppletStartup(String logicalId)
	{
		//synchronized to make sure only one applet is getting the connection.
		BrowserSingleton.getInstance().getLock();
		// The lock is taken before the try, so the finally releases only a lock that was actually
		// acquired, on both success and failure.
		try
		{
			// Only a String window id is used; any other result leaves m_connection null, and the
			// applet then behaves as if it were unconnected.
			Object swindowId = executeJavaScript(this, "infor.erpln.getwindowid()");
			System.out.println("Applet: "+logicalId+" windowId: "+swindowId);
			if (swindowId instanceof String)
			{
				String windowId = (String)swindowId;
				m_connection = BrowserSingleton.getInstance().getBrowserWindow(windowId).getBackendConnection(logicalId);
				// Taking the shared connection's id replaces the timestamp id, so all applets on
				// the connection report the same id.
				m_connId = m_connection.getConnectionId();
				m_webUIId = m_connection.registerApplet(this);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			BrowserSingleton.getInstance().releaseLock();
		}

	}

	public void jsStop()
	{
		// Code called from page script runs inside doPrivileged so that the applet's own
		// permissions apply rather than those of the calling script.
		AccessController.doPrivileged(new PrivilegedAction() { 
								public Object run() {                
									stop();
									return null;
								}
							});
	}
	
	/**
	 * Unlike the reflective bridges, this casts the framework directly, so it needs a Framework
	 * instance to be set.
	 */
	public void jsCloseSession(Object swtrace)
	{
		((Framework)m_framework).externalDeskClosed(swtrace);
	}

	@Override
	public void stop() {
		// The close listener marks a counted open instance. Because it is cleared below, a second
		// stop does not decrement again. The in-AWT listener runs before the content is removed,
		// and the outside-AWT listener runs after.
		if(m_closeListener != null)
		{
			s_openWebtops--;
			m_closeListener.actionPerformed(null);
			getContentPane().removeAll();
			if (m_closeListener2!=null)
				m_closeListener2.actionPerformed(null);
		}
		
		if(m_connection != null) {
			// During a restart the connection is kept: this applet is marked disconnected, the
			// user context is dropped, and the applet is made first so the next start proceeds.
			// Otherwise the applet deregisters, but only while the connection is connected.
			if(m_inRestart)
			{
				m_connection.setConnected(this, false);
				m_connection.setUserContext(null);
				m_connection.setFirstApplet(this);
			}
			else if(m_connection.isConnected())
			{
				m_connection.deRegisterApplet(m_webUIId);
			}
		}

		// Resets the mode flags so a later start begins from defaults; m_debug and m_sso are left
		// as they are.
		m_gotoLogin = false;
		m_webhelponly = false;
		m_adminonly = false;
		m_started = false;
		m_closeListener = null;
		m_framework = null;

		super.stop();
	}

	@Override
	public void start()
	{
		// Applets that share a connection wait here unless they are first or the connection is
		// already connected; onConnected calls start again later.
		if (m_connection == null || (m_connection.isFirstApplet(this)) || m_connection.isConnected()) {
			// if there is an existing backend connection, only the first webui applet's
			// init should proceed.
			Container contentPane = getContentPane();
			contentPane.add(new JarLoader(this, "system=framework", null, getBackground()));
			contentPane.validate();
			m_started = true;
		}
		super.start();
	}

	public void jsSaveBackendNavigation()
	{
		AccessController.doPrivileged(new PrivilegedAction() { 
										public Object run() {                
											saveBackendNavigation();
											return null;
										}
									});
	}

	public void saveBackendNavigation()
	{
		try
		{
			// A null framework raises an exception on the getClass call, which the catch prints.
			Object framework = getFramework();
			Method method = framework.getClass().getMethod("saveBackendNavigation");
			method.invoke(framework);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * stop runs here only if it has not already run, which shows as the close listener still being
	 * set.
	 */
	@Override
	public void destroy()
	{
		m_started = false;

		if (m_closeListener!=null)
			stop();

		if(m_singleInstanceListener != null) {
			m_singleInstanceListener.removeListenerIfNeeded();
		}
		super.destroy();
	}
	
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Non-JComponent values, including null, are ignored, so the last focused JComponent is
		// remembered across them.
		if("permanentFocusOwner".equals(evt.getPropertyName()))
		{
			if ((Component)evt.getNewValue() instanceof JComponent)
			{
				m_mostRecentFocusOwner = (JComponent)evt.getNewValue();
			}
		}
	}

	/**
	 * Restores the remembered focus owner later on the event thread; requestFocusForApplet reaches
	 * the inherited behaviour.
	 */
	public void requestFocus()
	{
		SwingUtilities.invokeLater(new Runnable() {
										public void run()
										{
											if (m_mostRecentFocusOwner!=null)
											{
												m_mostRecentFocusOwner.requestFocus();
											}
										}
									}
		);
	}

	public void requestFocusForApplet()
	{
		super.requestFocus();
	}

	/**
	 * Registers a listener with the webtop that is called with a null action when the
	 * webtop stops. Calling this method increases the webtop-open count.
	 */
	public void setCloseListenerCalledInAWTThread(ActionListener al)
	{
		// Pairs with the decrement in stop, which fires only while this listener is set.
		m_closeListener = al;
		s_openWebtops++;
		Tracer.getInstance().trace("Number of open WebUI's: "+s_openWebtops);
	}

	/** listener to be called outside the awt thread */
	public void setCloseListenerCalledOutsideAWTThread(ActionListener al)
	{
		m_closeListener2 = al;
	}

	public void jsChangeUrl(final String a_newUrl)
	{
		AccessController.doPrivileged(new PrivilegedAction() { 
										public Object run() {                
											changeUrl(a_newUrl);
											return null;
										}
									});
	}

	/**
	 * Every failure is swallowed without output, including a missing framework or a missing
	 * method.
	 */
	public void changeUrl(String url)
	{
		try
		{
			Object framework = getFramework();
			Method method = framework.getClass().getMethod("changeUrl", String.class);
			method.invoke(framework, url);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Setting m_restartedWithUrl turns off env-select skipping and the SSO branch of gotoLogin.
	 * Application mode rebuilds the frame on the event thread, while an applet restarts in place.
	 */
	public void restartWithUrl(String url)
	{
		stop();
		if(m_frame != null)
			m_frame.dispose();
		m_started = false;
		m_silentWebtopUrl = url;
		m_restartedWithUrl = true;
		if(!m_startedAsApplet)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					createAndShowFramework();
				}
			});
		}
		else
			start();
	}

	public Object getFramework()
	{
		return m_framework;
	}
	
	public void setFramework(Object fw)
	{
		m_framework = fw;
		// Only a Framework instance gets this object registered as its message listener; any other
		// object is reached by reflection alone.
		if (m_framework instanceof Framework)
		{
			((Framework)m_framework).addMessageListener(this);
		}
	}
	
	public boolean jsShouldShowCloseMessage()
	{
		// Web-part applets never ask; a missing framework or a reflective failure also answers
		// false.
		if(isWebPartApplet()) {
			return false;
		}
		try
		{
			Object framework = getFramework();
			if (framework==null)
			{
				return false;
			}
			else
			{
				Method method = framework.getClass().getMethod("shouldShowCloseMessage");
				boolean bShow = ((Boolean)method.invoke(framework)).booleanValue();
				return bShow;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public void showCloseForJWS()
	{
		try 
		{
			Object framework = getFramework();
			Method method = framework.getClass().getMethod("showCloseForJWS");
			method.invoke(framework);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isStartedAsApplet()
	{
		return m_startedAsApplet;
	}
	
	public boolean isWebPartApplet() {
		return m_webPartSession != null && m_webPartSession.length() > 0;
	}
	
	public String getWebPartSession() {
		return m_webPartSession;
	}
	
	public boolean webHelpOnly()
	{
		return m_webhelponly;
	}

	public boolean inAdminMode()
	{
		return m_adminonly;
	}

	/**
	 * Debug mode is on when either the flag is set or the fixed flag file exists, and the file is
	 * checked again on every call.
	 */
	public boolean inDebugMode()
	{
		File testFile = new File("C:\\debugwebtop.flg");
		return m_debug || testFile.exists();
	}

	public static void setGuiTestMode(boolean mode)
	{
		s_guiTest = mode;
	}

	public static boolean inGuiTestMode()
	{
		return s_guiTest;
	}

	public boolean inSSOMode()
	{
		return m_sso;
	}

	public boolean isSkipEnvSelect()
	{
		// A restart with a new URL always shows environment selection.
		return m_skipEnvSelect && !m_restartedWithUrl;
	}

	public boolean gotoLogin()
	{
		// if connected
		if (m_connection != null && m_connection.isConnected()) {
			return false;
		}
		// && binds tighter than ||. Example: a plain launch with only a server URL has no silent
		// URL and no web-help mode, so the result is true.
		return m_gotoLogin
			|| (m_sso && !m_restartedWithUrl)
			|| inDebugMode()
			|| !m_webhelponly && m_silentWebtopUrl == null;
	}

	public void setGotoLogin()
	{
		m_gotoLogin = true;
	}

	public void logOffAndLogin()
	{
		// In SSO mode outside a restart, an applet goes to the logoff servlet with its connection
		// id and the application exits. Otherwise the instance restarts, showing login when
		// required.
		stop();
		Runtime.getRuntime().gc();
		Runtime.getRuntime().gc();

		if(m_sso && !isInRestart())
		{
			if(isStartedAsApplet())
			{
				try
				{
					getAppletContext().showDocument(new URL(m_webtopBaseUrl+"servlet/com.calravio.webtop.servlet.login.LoginServlet?"+"logoff=true"+"&conn.id="+getConnId()));
				}
				catch(MalformedURLException e)
				{
					//swallow
				}
			}
			else
				doClose();
		}
		else
		{			  			
			// isInRestart is read here before setInRestart(false) clears it, so the silent URL
			// survives only a restart.
			if(!isInRestart())
				m_silentWebtopUrl = null;
			setInRestart(false);
			// check if login must be shown
			if (isStartedAsApplet() && !StringUtil.isEmpty(getDocumentBase().getQuery())
					&& getDocumentBase().getQuery().indexOf("baan.environment") != -1)
			{
				// Forces login when the page query carries the environment key.
				setGotoLogin();
			}
			
			start();
		}		
	}

	public String getSilentWebtopUrl()
	{
		return m_silentWebtopUrl;
	}

	public String getWebtopBaseUrl()
	{
		return m_webtopBaseUrl;
	}

	public boolean inCommonUI()
	{
		return m_inCommonUI;
	}

	public String getThemeColour()
	{
		return m_commonuiThemeName;
	}

	public String getLanguage()
	{
		// This lowercases the locale fallback, as init does.
		if (m_language == null) m_language = getLanguageFromLocale().toLowerCase();
		return m_language;
	}

	public void setLanguage(String a_language)
	{
		m_language=a_language;
	}

	/**
	 * Example: a German default locale gives "German"; init and getLanguage lowercase it to
	 * "german".
	 */
	public String getLanguageFromLocale()
	{
		return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
	}

	public String getUser()
	{
		if (m_user==null && m_adminonly) m_user = "admin";
		return m_user;
	}

	// normally there is no user, only in "admin" mode it is set "admin" in getUser.
	public void setUser(String user)
	{
		m_user = user;
	}

	/**
	 * Admin mode wins over web-help mode because it is checked last. The frame takes over the
	 * applet's content pane, and closing is handled only in application mode.
	 */
	public JFrame createAndShowFramework()
	{
		String title = "Infor Web UI";
		if (webHelpOnly())
		{
			title = "Infor Web Help";
		}
		if (inAdminMode())
		{
			title = "Infor Web administration console";
		}
		m_frame = new WebtopFrame(title);
		m_frame.setWebtop(this);
		// Orientation is applied only when a Framework is already set.
		if (m_framework instanceof Framework)
		{
			setComponentOrientation(((Framework)m_framework).getComponentOrientation());
		}
		// No browser calls init in application mode, so it is called here before the content pane
		// is used.
		this.init();
		m_frame.setContentPane(getContentPane());
		m_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_frame.addWindowListener(new WindowAdapter()
									{
										public void windowClosing(WindowEvent e)
										{
											if (m_startedAsApplet)
												return;
											
											if(jsShouldShowCloseMessage()) {
												showCloseForJWS();
											} else {
												doClose();
											}
										}
									}
		);
		if (webHelpOnly()) {
			m_frame.setIconImage(loadImage("webhelp.gif").getImage());
		} else {
			m_frame.setIconImage(loadImage("webtop.gif").getImage());
		}
		if(Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH))
		{
			m_frame.setExtendedState(Frame.MAXIMIZED_BOTH);			
		}
		else
		{
			m_frame.setState(Frame.NORMAL);
		}
		// Example: a 1920x1080 screen gives a 1920x1030 frame; this size is set after the maximize
		// request.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		screenSize.height -= 50;
		m_frame.setSize(screenSize);
		m_frame.setVisible(true);
		start();
		return m_frame;
	}

	public void doClose()
	{
		// Ends the whole JVM after releasing the connection and the frame.
		stop();
		m_frame.dispose();
		System.exit(0);
	}

	public int getLeft()
	{
		Point p = new Point(0,0);
		// Converts the container's origin to screen coordinates; getTop does the same for y.
		SwingUtilities.convertPointToScreen(p, (Component)getTheRootPaneContainer());
		return p.x;
	}

	public int getTop()
	{
		Point p = new Point(0,0);
		SwingUtilities.convertPointToScreen(p, (Component)getTheRootPaneContainer());
		return p.y;
	}

	public JRootPane getTheRootPane()
	{
		return getTheRootPaneContainer().getRootPane();
	}
	
	public RootPaneContainer getTheRootPaneContainer()
	{
		if (m_startedAsApplet)
		{
			return this;
		}
		else
		{
			return m_frame;
		}
	}

	/**
	 * Reads a resource relative to this class's package in 1 KB chunks into a byte array. A
	 * missing resource or any read error is printed and null is returned.
	 */
	public static ImageIcon loadImage(String name) {
		ImageIcon imageIcon = null;
		try {
			InputStream is = Webtop.class.getResourceAsStream(name);
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] buf = new byte[1024];
			int actread = -1;
			while ((actread=bis.read(buf))>0)
				bos.write(buf,0,actread);
			bis.close();
			bos.flush();
			byte[] b = bos.toByteArray();
			imageIcon = new ImageIcon(b);
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageIcon;
	}

	public void showAsApp(String[] args)
	{
		m_startedAsApplet=false;

		// Without arguments the usage text is printed and a local server URL is used as the
		// default.
		if (args.length==0)
		{
			System.out.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
			System.out.println("example 1: Webtop http://localhost/webtop/");
			System.out.println("example 2: Webtop http://webhelp-server.example/webtop/ webhelponly");
			System.out.println("example 3: Webtop local webhelponly english");
			System.out.println("example 4: Webtop http://localhost/webtop/ admin");
			System.out.println("example 5: Webtop http://localhost/webtop/ debug");
			System.out.println("example 6: Webtop http://webui-server.example/webtop_ja/ webtop.user=demouser&webtop.password=<password>&baan.environment=demo-env&language=japanese");
			args = new String[1];
			args[0]= "http://localhost/webtop/";
		}
		String[] startupArgs = null;

		// "-open" expects the real arguments as one space-separated string in the second element.
		if("-open".equalsIgnoreCase(args[0]))
		{
			startupArgs = args[1].split(" ");
		}
		else
		{
			startupArgs = args;
		}
		m_webtopBaseUrl = startupArgs[0];
		if (!m_webtopBaseUrl.endsWith("/") && !m_webtopBaseUrl.equals("local"))
		{
			m_webtopBaseUrl+="/";
		}
		if (startupArgs.length>1)
		{
			m_webhelponly = startupArgs[1].equalsIgnoreCase("webhelponly");
			m_adminonly = startupArgs[1].equalsIgnoreCase("admin");
			m_debug = startupArgs[1].equalsIgnoreCase("debug");
			s_guiTest = startupArgs[1].equalsIgnoreCase("guitest");
			m_bidiTest = startupArgs[1].equalsIgnoreCase("biditest");
			// After a mode keyword, four or more arguments give language then URL; with exactly
			// three, the third is a URL if it has '=' and a language otherwise.
			if (m_webhelponly || m_adminonly || m_debug || s_guiTest || m_bidiTest) {
				if (startupArgs.length>3) {
					m_language = startupArgs[2];
					m_silentWebtopUrl = startupArgs[3];
				} else if (startupArgs.length>2) {
					if (startupArgs[2].indexOf('=') != -1 ) {
						m_silentWebtopUrl = startupArgs[2];
					} else {
						m_language = startupArgs[2];
					}
				}
			} else {
				// Without a mode keyword, the second argument is a silent URL if it contains '='
				// and a language otherwise.
				if (startupArgs[1].indexOf('=') != -1 ) {
					m_silentWebtopUrl = startupArgs[1];
				} else {
					m_language = startupArgs[1];
				}
			}
		}
		if(m_silentWebtopUrl != null)
		{
			initUrlParameters();
			// The sso_id key turns SSO on whatever its value; the skipenv key, with any value,
			// enables skipping and reads the ERP version.
			if(m_urlParameters.containsKey("sso_id")) {
				m_sso = true;
			}
			if(m_urlParameters.containsKey("skipenv")) {
				m_skipEnvSelect = true;
				m_erpVersion = m_urlParameters.get("erpVersion");
			}
		}

		// The frame is built on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
										public void run()
										{
											createAndShowFramework();
										}
									}
		);
	}
	
	/**
	 * Opens the URI in the default browser; syntax and I/O errors are printed.
	 */
	private void launch(String cmd)
	{
		Desktop f = Desktop.getDesktop();
		try
		{
			f.browse(new URI(cmd));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A JFrame that keeps a reference back to the instance that owns it.
	 */
	public static class WebtopFrame extends JFrame
	{
		public WebtopFrame()
		{
			super();
		}

		public WebtopFrame(String title)
		{
			super(title);
		}

		public void setWebtop(Webtop webtop)
		{
			m_webtop=webtop;
		}

		public Webtop getWebtop()
		{
			return m_webtop;
		}


		private Webtop m_webtop;
	}

	public void setInRestart(boolean inRestart)
	{
		m_inRestart = inRestart;
		// Starting a restart clears the restarted-with-URL flag, so SSO and env-select skipping
		// act as they do on a first start.
		if(inRestart)
			m_restartedWithUrl = false;
	}

	public boolean isInRestart()
	{
		return m_inRestart;
	}

	public String getErpVersion()
	{
		return m_erpVersion;
	}

	public void changeWindowTitle(String webtopVersion, String server, String environment)
	{
		// Example: ("10.5", "srv", "env") gives "10.5 Web UI [srv:env]".
		changeWindowTitle(webtopVersion + " Web UI ["+server+":"+environment+"]");
	}

	public void changeWindowTitle(String windowTitle)
	{
		m_windowTitle = windowTitle;
		// An applet sets the page's document.title through escaped script; an application sets the
		// frame title.
		if (m_startedAsApplet)
		{
			try
			{
				executeJavaScript(this, new String("document.title = \"" + escapeJavaScript(m_windowTitle) + "\";"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			m_frame.setTitle(m_windowTitle);
		}
	}

	public String getWindowTitle()
	{
		return m_windowTitle;
	}

	public static Container getAppletContainer()
	{
		return s_lastWebtop.getContentPane();
	}

	public void sendMessage(String messageName, SharepointEntityType type, Map<String, String> contextMap)
	{
		// Only common-UI mode sends; a null type or a null map also ends the call silently.
		if(!inCommonUI()) return;
		if(type == null || contextMap == null) {
			return;
		}
		try {
			// Builds an object literal with bare keys and single-quoted escaped values, for
			// example {id:'42',n:'a\'b'}. An empty map leaves no comma, so substring throws, the
			// catch prints it and nothing is sent.
			String json = "{";
			
			for(String key: contextMap.keySet())
			{
				json = json +key + ":" +"'" + escapeJavaScript(contextMap.get(key))+"',";
			}
			// removing last ","
			String contextString = json.substring(0, json.lastIndexOf(','));
			contextString = contextString + "}";
			
			String jsFunctionName = "";
			// Types other than the two handled here send an empty function name.
			switch (type) {
				case SHORTCUT:
					jsFunctionName = Webtop.SET_SHORTCUT_CONTEXT;
					break;
				case HELP:
					jsFunctionName = Webtop.CONTEXT_HELP;
					break;
				default:
					break;
			}
			executeJavaScript(this, new String("sendMessage('"+jsFunctionName+"', " + contextString + ");"));

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void openProfile(String message)
	{
		// Only applets have a page to call.
		if (!isStartedAsApplet())
		{
			return;
		}
		try {
			executeJavaScript(this, new String("openProfile('"+escapeJavaScript(message) +"');"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// escapes text so it can be placed inside a quoted JavaScript string literal
	private static String escapeJavaScript(String text)
	{
		// Each character is examined once, so the order of the cases does not matter. Example: say
		// "hi" becomes say \"hi\". A null value returns null, which concatenation then writes as
		// the text null.
		if (text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * JSObject is loaded by reflection, so no compile-time dependency on it exists; getWindow
	 * binds to the applet's page and eval runs the script, and any failure is passed to the
	 * caller.
	 */
	public static Object executeJavaScript(Applet applet, String script) throws Exception
	{
		Tracer.getInstance().trace("JavaScript:"+script);
		Class jsObjectClass = Class.forName("netscape.javascript.JSObject");
		Object jso = jsObjectClass.getMethod("getWindow", Applet.class).invoke(null, applet);
		return jsObjectClass.getMethod("eval", String.class).invoke(jso, script);
	}

	/**
	 * Any exception, including a framework that is not a Framework or is missing, falls back to
	 * messageReceived, which queues the message until the framework is ready.
	 */
	private void onMessageImpl(String a_type, String a_context) {
		try {
			((Framework)m_framework).dispatchMessage(a_type,a_context);
		} catch (Exception e) {
			messageReceived(a_type, a_context);
		}
	}

	public void onMessage(final String a_type, final String a_context) {
		AccessController.doPrivileged(new PrivilegedAction() { 
										public Object run() {                
											onMessageImpl(a_type, a_context);
											return null;
										}
									});
	}

	public void messageReceived(String messageName, String context)
	{
		// Null names are ignored.
		if(messageName != null)
		{
			if(isFrameworkInitialized()) {
				SharepointEntityType messageType = SharepointEntityType.UNKNOWN;
				try {
					// Names are matched in uppercase, and unknown names map to UNKNOWN.
					messageType = SharepointEntityType.valueOf(messageName.toUpperCase());
				} catch(IllegalArgumentException iae) {
					messageType = SharepointEntityType.UNKNOWN;
				}
				// The queued entry is removed only if it still holds this same context.
				if(m_typeMap.containsKey(messageName)) {
					m_typeMap.remove(messageName, context);
				}
				// A new handler is built for every message against the current framework.
				m_messageHandler = new MessageHandler(getFramework());
				m_messageHandler.onMessage(messageType, context);

			} else {
				// While the framework is not initialized, only the first context per name is kept;
				// later ones for the same name are dropped.
				m_typeMap.putIfAbsent(messageName,context);
			}

		}
	}

	public boolean isFrameworkInitialized()
	{
		try
		{
			Object framework = getFramework();
			// A missing framework or a reflective failure counts as not initialized.
			if (framework==null) return false;
			Method method = framework.getClass().getMethod("isInitialized");
			boolean isInitialized= ((Boolean)method.invoke(framework)).booleanValue();
			return isInitialized;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public ConcurrentMap<String, String> getTypeMap()
	{
		return m_typeMap;
	}

	public int getHeightToRemainVisible()
	{
		try
		{
			Object framework = getFramework();
			// Answers 0 when there is no framework or the reflective call fails.
			if (framework==null) return 0;
			Method method = framework.getClass().getMethod("getHeightToRemainVisible");
			Integer retVal = (Integer)method.invoke(framework);
			return retVal.intValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
   public void printToConsole(String message)
    {
        // Prints each line of the message separately.
        String[] messageElements = message.split("\n");
        for (String msg: messageElements)
        {
            System.out.println(msg);
        }           
    }

    public Object getSvSessionHeight()
    {
        try {           
            // Returns the page's result, or null if the script call fails.
            return executeJavaScript(this, new String("getSvSessionHeight();"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

	public boolean isFirstApplet()
	{
		// Without a shared connection the applet counts as first, connected and the only
		// reference, and connection setters do nothing.
		if(m_connection != null) {
			return m_connection.isFirstApplet(this);
		} else {
			return true; // no connection: this is the first applet
		}
	}

	public boolean isConnected()
	{
		if(m_connection != null) {
			return m_connection.isConnected();
		} else {
			return true;
		}
	}

	public void setConnected(boolean connected)
	{
		if(m_connection != null) {
			m_connection.setConnected(this, connected);
		}
	}

	public int getNumConnectionReferences()
	{
		if(m_connection != null) {
			return m_connection.getNumConnectionReferences();
		}

		return 1;
	}

	public void setUserContext(Object userContext)
	{
		if(m_connection != null)
		{
			m_connection.setUserContext(userContext);
		}
	}

	public Object getUserContext()
	{
		if(m_connection != null)
		{
			return m_connection.getUserContext();
		}

		return null;
	}

	/**
	 * Connection callbacks map straight onto the applet life cycle, so a connected connection lets
	 * a waiting start proceed.
	 */
	public void onConnected()
	{
		this.start();
	}

	public void onDisconnected()
	{
		this.stop();
	}

	public static void main(String[] args)
	{
		// Application entry point; showAsApp switches the instance out of applet mode before any
		// frame is built.
		Webtop webtopApp = new Webtop();
		webtopApp.showAsApp(args);
	}

	public final boolean isInBidiTest()
	{
		return m_bidiTest;
	}
}
