/*
 * Hosts a Swing desktop client that runs either as a browser applet or inside its own WebtopFrame.
 * In applet mode, init reads applet parameters and splits the webtopurl string into
 * m_urlParameters, then derives the base URL, mode flags and language from them. In common-UI
 * mode, multiAppletStartup attaches this applet to a BackendConnection that is shared per browser
 * window. start adds a JarLoader to the content pane, and stop tears down listeners, connection
 * state and the Framework. Methods prefixed js, and onMessage, are entry points for page script;
 * executeJavaScript calls back into the page, with arguments passed through escapeJavaScript.
 */
package com.calravio.webtop.client.init;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.IMessageListener;
import com.calravio.webtop.client.MessageHandler;
import com.calravio.webtop.client.NavigationService;
import com.calravio.webtop.client.SharepointEntityType;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.util.StringUtil;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Provides a Webtop implementation
 * 
 */
public class Webtop extends JApplet implements PropertyChangeListener, IMessageListener, IWebApplet
{
  /**
   * Constants
   */
  public final static String PARAM_WEBTOP_METHOD = "webtop.method";
  /**
   * Names of keys looked up in m_urlParameters; the mere presence of the theme-name key is enough
   * to switch on common-UI mode in init.
   */
  public final static String PARAM_THEMENAME_INDICATOR = "inforThemeName"; //$NON-NLS-1$
  public final static String PARAM_LOGICAL_ID = "LogicalId"; //$NON-NLS-1$
  /**
   * logOffAndLogin searches the document query for this text and forces the login path when it is
   * found.
   */
  public final static String PARAM_BAAN_ENVIRONMENT = "baan.environment"; //$NON-NLS-1$
  public final static String PARAM_WEBTOP_USER_CONTEXT= "webtop.user.context";
  public final static String PARAM_COMMONUI = "commonui"; //$NON-NLS-1$ 
  public final static String PARAM_INFOR_STYLE = "inforStyle"; //$NON-NLS-1$ 
  public final static String PARAM_ORIGINATOR = "originator"; //$NON-NLS-1$
  public final static String VALUE_SILENT_LOGIN = "silent.login"; //$NON-NLS-1$
  /**
   * isStartedAsNewWebUI compares the originator URL parameter against this value.
   */
  public final static String VALUE_NEW_WEBUI = "new.webui"; //$NON-NLS-1$

  /**
   * isUx3Style compares both spellings of the style URL parameter against this value.
   */
  public final static String STYLE_UX3 = "3.0"; //$NON-NLS-1$

  /**
   * These strings become the first argument of the page's sendMessage function; sendMessage picks
   * one of them according to the entity type.
   */
  private final static String SET_SHORTCUT_CONTEXT = "setShortcutContext"; //$NON-NLS-1$
  private final static String CONTEXT_HELP = "contextHelp"; //$NON-NLS-1$

  /**
   * A non-empty value of this URL parameter makes isWebPartApplet true. Its presence alone, even
   * with an empty value, also turns on common-UI mode.
   */
  private final static String PARAM_WEBPART_SESSION   = "wpsession"; 
  
  /**
   * When false, init skips all applet-parameter parsing, and getTheRootPaneContainer and
   * changeWindowTitle work on m_frame instead of the applet.
   */
  protected boolean m_startedAsApplet = true;
  private WebtopFrame m_frame;
  private Framework m_framework;
  private String m_webPartSession;
  /**
   * Held only for its getter and setter; it is separate from m_webPartSession, which comes from
   * the URL.
   */
  private String m_webPartSessionID = null;
    
  /** Runtime only properties used to identify connection information */
  private int m_webUIId;
  /**
   * Stays null unless multiAppletStartup found a browser window; the connection-backed getters
   * below then fall back to fixed defaults.
   */
  private BackendConnection m_connection = null;
  /**
   * Defaults to the construction time in milliseconds and is replaced by the shared connection's
   * id when one is found.
   */
  private String m_connId;  // track which BrowserWindow we belong to
  private String m_parentId;
  private String m_cookie;

  protected String m_webtopBaseUrl;
  protected boolean m_webhelponly = false;
  protected boolean m_adminonly = false;
  protected boolean m_debug = false;
  protected static boolean s_guiTest = false;
  protected boolean m_sso = false;
  /**
   * Set by restartWithUrl and cleared by logOffAndLogin and setInRestart(true). While set, it
   * disables skipping environment selection and the SSO branch of gotoLogin.
   */
  private boolean m_restartedWithUrl = false;
  protected boolean m_skipEnvSelect = false;
  protected String m_language;
  private String m_user = null;
  protected String m_silentWebtopUrl;
  /**
   * Filled only by initUrlParameters from m_silentWebtopUrl; the keys are raw and the values
   * URL-decoded.
   */
  Map<String, String> m_urlParameters = new HashMap<String, String>();
  private boolean m_gotoLogin = false;
  protected String m_erpVersion = "";
  /**
   * Setting the first listener counts this Webtop as open. stop runs it and then clears it, while
   * the second listener is run but left in place.
   */
  private ActionListener m_closeListener;
  private ActionListener m_closeListener2;
  private boolean m_inCommonUI;
  private boolean m_started = false;
  private boolean m_inRestart = false;
  /**
   * Last JComponent that held permanent focus, or the component last passed to
   * requestFocusInWindow; requestFocus restores it.
   */
  private Component m_mostRecentFocusOwner = null;
  private MessageHandler m_messageHandler;
  protected boolean m_bidiTest;

  /**
   * Incremented per call of setCloseListenerCalledInAWTThread and decremented in stop while a
   * close listener is set.
   */
  private static int s_openWebtops = 0;
  /**
   * The most recently constructed instance; getAppletContainer reads it.
   */
  private static Webtop s_lastWebtop;

  private boolean m_localeHasChanged = false;

  /**
   * Frame used outside the browser; createAndShowFramework stores the owning Webtop in it so
   * frame-level code can find it.
   */
  public static class WebtopFrame extends JFrame
  {
    private Webtop m_webtop;

    public WebtopFrame()
    {
      super();
    }

    public WebtopFrame(String a_title)
    {
      super(a_title);
    }

    public void setWebtop(Webtop a_webtop)
    {
      m_webtop = a_webtop;
    }

    public Webtop getWebtop()
    {
      return m_webtop;
    }
  }

  public Webtop()
  {
    super();
    // Default connection id; multiAppletStartup overwrites it with the shared connection's id.
    m_connId = Long.toString(new Date().getTime());
    s_lastWebtop = this;
    // enable tracer if necessary
    String property = System.getProperty("trace");
    if (Boolean.parseBoolean(property))
    {
      Tracer.getInstance().enable();
    }
  }

  public static int getNumberOfOpenWebtops()
  {
    return s_openWebtops;
  }

  /**
   * WebUI specific method which sets the web part session ID
   * @param id
   */
  public void setWebPartSessionID(String id)
  {
    m_webPartSessionID = id;
  }
  
  /**
   * Returns the web part session ID.
   * @return String webpart session id
   */
  public String getWebPartSessionID()
  {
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

  public void setCookie(String a_cookie)
  {
    m_cookie = a_cookie;
  }

  public void init() 
  {
    new ParserDelegator();
    // A second init after start has run only delegates to JApplet, so parameters are not parsed
    // twice.
    if (m_started)
    {
      // webtop already started
      super.init();
      return;
    }
    
    // ok turns false if the JRE check below fails. The focus listener registered next feeds
    // propertyChange, which tracks the last focus owner.
    boolean ok = true;

    // listen to Tab navigation between different components on the page
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(this);

    if (m_startedAsApplet)
    {
      String codeBase = getCodeBase().toString();
      int lastIndex = codeBase.lastIndexOf("/applets");
      if (lastIndex == -1)
      {
        throw new RuntimeException("Unexpected code base: " + codeBase);
      }
      m_webtopBaseUrl = codeBase.substring(0, lastIndex + 1);
      m_webhelponly = Boolean.parseBoolean(getParameter("webhelponly"));
      m_adminonly = Boolean.parseBoolean(getParameter("admin"));
      m_debug = Boolean.parseBoolean(getParameter("debug"));
      s_guiTest = Boolean.parseBoolean(getParameter("guitest"));
      m_bidiTest = Boolean.parseBoolean(getParameter("biditest"));
      m_sso = Boolean.parseBoolean(getParameter("sso"));
      m_silentWebtopUrl = getParameter("webtopurl");
      // Needs m_silentWebtopUrl to be set first, since the map is parsed from it. skipenv is
      // compared case-sensitively, unlike the flags parsed above.
      initUrlParameters();
      m_skipEnvSelect = "true".equals(getParameter("skipenv"));
      
      // The named class is loaded and built with its no-argument constructor only for its side
      // effects; any failure is printed and init continues.
      final String classToInstantiate = getParameter("class_to_instantiate");
      if (classToInstantiate != null)
      {
        try
        {
          final Class clazz = Class.forName(classToInstantiate);
          clazz.newInstance();
        }
        catch (final Exception e)
        {
          e.printStackTrace();
        }
      }

      // With SSO, only the ERP version is read. Otherwise, a LogicalId URL parameter forces the
      // login screen.
      if (m_sso)
      {
        m_erpVersion = getParameter("erpVersion");
      }
      else
      {
        if (m_urlParameters.get(PARAM_LOGICAL_ID) != null)
        {
          setGotoLogin();
        }
      }

      // An empty webtopurl is treated the same as a missing one, so the later null checks cover
      // both.
      if ("".equals(m_silentWebtopUrl)) //$NON-NLS-1$
        m_silentWebtopUrl = null;
      
      // Set Default Locale for Unix OS
      if( SystemUtil.isUnixOS() && (m_silentWebtopUrl != null) )
      {
    	  // Only on Unix with a silent URL: a value such as "en-US" splits into Locale("en","US"),
    	  // which becomes the default if it differs, and the change is flagged. Only the first two
    	  // parts are used.
    	  String currentLanguage  = m_urlParameters.get("inforCurrentLanguage");
          if ((currentLanguage != null) && (!currentLanguage.isEmpty()) && (currentLanguage.contains("-")))
          {
              String[] parts = currentLanguage.split("-");
              Locale locale = new Locale(parts[0],parts[1]);
              if(!locale.equals(Locale.getDefault()))
              {
            	  Locale.setDefault(locale);
            	  this.setLocaleHasChanged(true);
              }
          }
      }
      
      if (m_silentWebtopUrl != null)
      {
        // The first two characters select the language. For example, "de-DE" gives Locale("de"),
        // whose English display name lowercased is "german".
        String currentLanguage  = m_urlParameters.get("inforCurrentLanguage");
        if ((currentLanguage != null) && (currentLanguage.length() > 1))
        {
          String lang = currentLanguage.substring(0, 2);
          Locale locale = new Locale(lang);
          m_language = locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase();
        }
      }

      // Fallback order: the language applet parameter, then the lang URL parameter (only with a
      // silent URL), then the default locale.
      if (m_language == null)
      {
        if (getParameter("language") != null)
        {
          m_language = getParameter("language");
        }
        else
        {
          if (m_silentWebtopUrl != null)
          {
            m_language = m_urlParameters.get("lang"); //$NON-NLS-1$
          }
        }
        if (m_language == null)
        {
          m_language = getLanguageFromLocale();
        }
      }

      // check JRE version
      String version = System.getProperty("java.specification.version");

      // The specification version is parsed as a float: "1.8" gives 1.8 and "11" gives 11.0, both
      // accepted, while "1.4" or a value that does not parse fails.
      try
      {
        float v = Float.parseFloat(version);
        if (v < 1.5f)
        {
          // wrong version
          ok = false;
        }
      }
      catch (Exception e)
      {
        // wrong version
        ok = false;
      }

      // A failed check only opens the JRE install page; init keeps going. Errors from showDocument
      // are ignored.
      if (!ok)
      {
        try
        {
          getAppletContext().showDocument(new URL(m_webtopBaseUrl + "servlet/com.calravio.webtop.servlet.login.AppletBuilderServlet?jre=install"));
        }
        catch (Exception e)
        {
        }
      }
    }

    // Common-UI mode needs a silent URL plus any one of these: commonui=true, a theme-name key or
    // a web-part-session key.
    m_inCommonUI = (m_silentWebtopUrl != null) &&
        ("true".equals(m_urlParameters.get(PARAM_COMMONUI)) || //$NON-NLS-1$ 
         (m_urlParameters.containsKey(PARAM_THEMENAME_INDICATOR)) ||
         (m_urlParameters.containsKey(PARAM_WEBPART_SESSION))
        );

   // Only applets in common-UI mode join the shared per-window connection.
   if (m_inCommonUI && m_startedAsApplet)
   {
     m_webPartSession = m_urlParameters.get(PARAM_WEBPART_SESSION);
     multiAppletStartup(m_urlParameters.get(PARAM_LOGICAL_ID));
   }
  }

  /**
   * Is Ux3 style.
   * @return boolean
   */
  public boolean isUx3Style() 
  {
    // Both the lowercase and the capitalised style key are accepted, and only inside common UI.
    return m_inCommonUI &&
        (
            (STYLE_UX3.equals(m_urlParameters.get(PARAM_INFOR_STYLE)) ||
            (STYLE_UX3.equals(m_urlParameters.get("InforStyle")) //$NON-NLS-1$
            )));
  }

  public boolean localeHasChanged()
  {
	  return this.m_localeHasChanged;
  }

  public void setLocaleHasChanged(boolean changed)
  {
	  this.m_localeHasChanged = changed;
  }
  
  void initUrlParameters()
  {
    try
    {
      if (m_silentWebtopUrl != null)
      {
        // The URL is split on "&" and each piece on "=". Only pieces with exactly two parts are
        // kept, so "a=b=c" and "flag" are dropped; a repeated name keeps its last value. For
        // example, "lang=en&x=a%20b" yields lang→"en" and x→"a b".
        String[] params = m_silentWebtopUrl.split("&");
        for (String param : params)
        {
          String[] nameval = param.split("=");
          if (nameval.length == 2)
          {
            m_urlParameters.put(nameval[0], URLDecoder.decode(nameval[1], "UTF-8"));
          }
        }
      }
    }
    catch(UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
  }

  public String getUrlParameter(String name)
  {
    return m_urlParameters.get(name);
  }

  private void multiAppletStartup(String logicalId)
  {
    // The singleton lock is held across both script calls and the connection lookup, so applets
    // starting together in one page get distinct parent ids. finally releases it even when a
    // script call fails.
    BrowserSingleton.getInstance().getLock();
    String newParentId = BrowserSingleton.getInstance().getNewParentId();
    try
    {
      // The page reports the window id and a parent id for the new id; non-String results are
      // ignored, and then m_connection stays null.
      Object windowId = executeJavaScript(this, "infor.erpln.getwindowid()");
      Object parentId = executeJavaScript(this, "infor.erpln.getparentid('" + escapeJavaScript(newParentId) + "')");
      System.out.println("Applet: " + logicalId + " windowId:" + windowId + " parentId:" + parentId);
      if (parentId instanceof String)
      {
        m_parentId = (String)parentId;
      }
  
      if (windowId instanceof String)
      {
        BrowserWindow browserWindow = BrowserSingleton.getInstance().getBrowserWindow((String)windowId);
        m_connection = browserWindow.getBackendConnection(logicalId);
        m_connId = m_connection.getConnectionId();
        m_webUIId = m_connection.registerApplet(this);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      BrowserSingleton.getInstance().releaseLock();
    }
  }

  /**
   * Method required by Java Script to stop the current applet.
   */
  public void jsStop()
  {
    // Each js method runs its work inside doPrivileged, so calls that page script starts run with
    // the applet's own permissions.
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        stop();
        return null;
      }
    });
  }

  /**
   * Method required by Java Script to close the current desk.
   */
  public void jsCloseSession(final int id)
  {
    AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
        m_framework.externalDeskClosed(id);
        return null;
      }
    });
  }

  /**
   * External call to close a desk.
   */
  public void jsCloseRequestDesk(final String conId)
  {
    AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            m_framework.externalDeskClosedByConId(conId);
            return null;
        }
    });
  }

  /**
   * Js Form command
   * 
   * @param a_conId
   * @param a_cmdId
   * @param a_urlparams
   * @param a_acknowledge
   */
  public void jsFormCommandDesk(final String a_conId, final String a_cmdId, final String a_urlparams,
      final boolean a_acknowledge)
  {
    AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            m_framework.externalDeskOnFormCommand(a_conId, a_cmdId, a_urlparams, a_acknowledge);
            return null;
        }
    });
  }

  public void stop()
  {
    // Order: uncount this Webtop, run the first close listener, empty the content pane, then run
    // the second listener. All of this happens only while a close listener is set.
    if (m_closeListener != null)
    {
      s_openWebtops--;
      m_closeListener.actionPerformed(null);
      // remove all objects from the content pane to release memory
      Container container = getContentPane();
      container.removeAll();
      if (m_closeListener2 != null)
      {
        m_closeListener2.actionPerformed(null);
      }
    }
    if (m_connection != null)
    {
      // During an environment change, the shared connection is marked disconnected and its user
      // context cleared, and this applet becomes the first applet, so start may load again.
      if (m_inRestart)
      {
        // always release the connection if we are changing environment
        m_connection.setConnected(this, false);
        m_connection.setUserContext(null);
        m_connection.setFirstApplet(this);
      }
      else
      {
        // Otherwise the applet deregisters only from a connection that is still connected.
        if (m_connection.isConnected())
        {
          m_connection.deRegisterApplet(m_webUIId);
        }
      }
    }
    m_gotoLogin = false;
    m_webhelponly = false;
    m_adminonly = false;
    m_started = false;
    m_closeListener = null;
    // The Framework's external-connection listener is stopped before the reference is dropped.
    if (m_framework != null)
    {
      // stop Framework listener thread
      m_framework.stopExternalConnectionListener();
    }
    m_framework = null;
    super.stop();
  }
  
  public void start()
  {
    // only start if the first applet or if we have a connection
    if (m_connection == null || m_connection.isFirstApplet(this) || m_connection.isConnected())
    {
      // Runs only for a stand-alone applet, the connection's first applet, or a connected one.
      // Other applets wait until onConnected calls start again.
      Container container = getContentPane();
      container.add(new JarLoader(this, "system=framework", null, getBackground()));
      container.validate();
      m_started = true;
    }
    
    super.start();
  }

  public void jsSaveBackendNavigation()
  {
    // Navigation is saved only when a Framework exists and this is not a web part applet.
    AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
          // only when a framework exists and not in Web Part mode
          if (m_framework != null && !isWebPartApplet() )
          {
                  m_framework.saveBackendNavigation();
          }
          return null;
          }
    });
  }
  
  
  public void destroy()
  {
    m_started = false;
    // stop is run here only if it has not already run, since stop clears m_closeListener.
    if (m_closeListener != null)
    {
      stop();
    }
    super.destroy();
  }

  public void propertyChange(PropertyChangeEvent ev)
  {
    if ("permanentFocusOwner".equals(ev.getPropertyName()))
    {
      // Only JComponents are remembered, while the workbook is told about every new permanent
      // focus owner.
      if (ev.getNewValue() instanceof JComponent)
      {
        m_mostRecentFocusOwner = (JComponent)ev.getNewValue();
      }

      if (getFramework() != null)
      {
        if (getFramework().getWorkbook() != null)
        {
          getFramework().getWorkbook().permanentFocusOwnerChanged((Component)ev.getNewValue());
        }
      }
    }
  }

  public void requestFocus()
  {
    Runnable r = new Runnable()
    {
      public void run()
      {
        if (m_mostRecentFocusOwner != null)
        {
          m_mostRecentFocusOwner.requestFocus();
        }
      }
    };
    // Deferred to the Swing event thread and aimed at the remembered component instead of the
    // applet. requestFocusForApplet keeps the JApplet default.
    SwingUtilities.invokeLater(r);
  }

  public void requestFocusInWindow(Component a_component)
  {
    if (a_component != null)
    {
      m_mostRecentFocusOwner = a_component;
      m_mostRecentFocusOwner.requestFocusInWindow();
    }
  }

  public void requestFocusForApplet()
  {
    super.requestFocus();
  }

  public void setCloseListenerCalledInAWTThread(ActionListener listener)
  {
    m_closeListener = listener;
    // Each call counts one more open Webtop, even if a listener was already set.
    s_openWebtops++;
    Tracer.getInstance().trace("Number of open WebUI's: " + s_openWebtops);
  }

  public void setCloseListenerCalledOutsideAWTThread(ActionListener listener)
  {
    m_closeListener2 = listener;
  }

  /**
   * Method required by Java Script to change the URL
   */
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
   * Method required by Java Script to change the URL
   */
  public void changeUrl(final String a_newUrl)
  {
    // Looked up by reflection. Any failure, including a null Framework, is swallowed silently.
    try
    {
      Object framework = getFramework();
      Class c = framework.getClass();
      Method m = c.getMethod("changeUrl",new Class[]{String.class});
      m.invoke(framework, new Object[]{a_newUrl});
    }
    catch (Exception e)
    {
    }
  }

  
  public void restartWithUrl(String a_newUrl)
  {
    // Marked first, so the stop below and later isSkipEnvSelect and gotoLogin calls see the
    // restart.
    m_restartedWithUrl = true;
    stop();
    if (m_frame != null)
    {
      m_frame.dispose();
    }
    m_started = false;
    m_silentWebtopUrl = a_newUrl;

    // Stand-alone mode rebuilds the frame on the event thread (createAndShowFramework calls init
    // and then start); applet mode just calls start again.
    if (!m_startedAsApplet)
    {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          createAndShowFramework();
        }
      });
    }
    else
    {
      start();
    }
  }

  /**
   * Returns the Framework
   */
  public Framework getFramework()
  {
    return m_framework;
  }

  /**
   * Sets the Framework
   */
  public void setFramework(Object a_framework)
  {
    // The argument must be a Framework or the cast throws. This Webtop registers itself as the
    // Framework's message listener.
    m_framework = (Framework)a_framework;
    m_framework.addMessageListener(this);
  }

  /**
   * Method required by Java Script to determine whether a shutdown message should be displayed 
   * when the application is closed.
   */
  public boolean jsShouldShowCloseMessage()
  {
    // Web part applets never ask. A null Framework is still starting, and it or any reflection
    // failure yields false.
    if (isWebPartApplet())
    {
      return false;
    }
    try
    {
      Object framework = getFramework();
      if (framework == null)
      {
        // it is still initializing
        return false;
      }
      Class c = framework.getClass();
      Method m = c.getMethod("shouldShowCloseMessage");
      return ((Boolean)m.invoke(framework)).booleanValue();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public void showCloseForJWS()
  {
    // Reflective call; failures are printed.
    try
    {
      Object framework = getFramework();
      Class c = framework.getClass();
      Method m = c.getMethod("showCloseForJWS");
      m.invoke(framework);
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

  public boolean isWebPartApplet()
  {
    // True only for a non-null, non-empty session value from the URL.
    return (m_webPartSession != null && !m_webPartSession.isEmpty());
  }

  public String getWebPartSession()
  {
    return m_webPartSession;
  }

  // is web help only mode active ?
  public boolean webHelpOnly()
  {
    return m_webhelponly;
  }

  // should admin mode be used ?
  public boolean inAdminMode()
  {
    return m_adminonly;
  }

  public boolean inDebugMode()
  {
    // The flag file is checked on each call, so creating it switches debug mode on without a
    // restart.
    File file = new File("C:\\debugwebtop.flg");
    return (m_debug || file.exists());
  }

  public static void setGuiTestMode(boolean guitest)
  {
    s_guiTest = guitest;
  }
  
  // should gui test mode be used ?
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
    // Skipping environment selection is refused after a restart with a new URL.
    return (m_skipEnvSelect && !m_restartedWithUrl);
  }

  public boolean isRestartedWithUrl()
  {
    return m_restartedWithUrl;
  }

  // should we go to login ?
  public boolean gotoLogin()
  {
    // A connected shared connection always skips login.
    if (m_connection != null)
    {
      if (m_connection.isConnected())
      {
        // always assume we are ok for initial connection
        return false;
      }
    }

    // && binds tighter than ||, so login is shown if any line holds. For example, with webhelponly
    // false, a silent URL "lang=en" (no "startup") gives true, while a URL containing "startup"
    // and no other condition gives false.
    return m_gotoLogin ||
    m_sso && !m_restartedWithUrl && !isStartedAsNewWebUI() ||
    inDebugMode() ||
    !m_webhelponly && m_silentWebtopUrl == null ||
    !m_webhelponly && m_silentWebtopUrl != null && m_silentWebtopUrl.indexOf("startup") == -1;
  }

  public boolean isStartedAsNewWebUI()
  {
    return VALUE_NEW_WEBUI.equals(getUrlParameter(PARAM_ORIGINATOR));
  }
  public void setGotoLogin()
  {
    m_gotoLogin = true;
  }

  public void logOffAndLogin()
  {
    // Cleared so that the SSO branch of gotoLogin can apply again.
    m_restartedWithUrl = false;

    // stop first, then two explicit collection requests before the new start.
    stop();
    Runtime.getRuntime().gc();
    Runtime.getRuntime().gc();
    // SSO log-off not part of a restart: applet mode opens the log-off servlet page, while
    // stand-alone mode exits the VM through doClose.
    if (m_sso && !isInRestart())
    {
      // log off for SSO
      if (isStartedAsApplet())
      {
        try
        {
          getAppletContext().showDocument(new URL(m_webtopBaseUrl + "servlet/fslogin?doLogoff"));
        }
        catch (MalformedURLException e1)
        {
          // ignore
        }
      }
      else
      {
        doClose();
      }
    }
    else
    {
      // A plain log-off drops the silent URL; a restart keeps it. The restart flag is cleared only
      // after stop has read it.
      if (!isInRestart())
      {
        m_silentWebtopUrl = null; // skip silent login
      }
      setInRestart(false);

      // A document query that names the environment parameter forces the login screen.
      if (isStartedAsApplet() && !StringUtil.isEmpty(getDocumentBase().getQuery()))
      {
        if (getDocumentBase().getQuery().indexOf(PARAM_BAAN_ENVIRONMENT) != -1)
        {
          setGotoLogin();
        }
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

  public String getLanguage()
  {
    // Filled lazily when init has not set it, for example in stand-alone mode.
    if (m_language == null)
    {
      m_language = getLanguageFromLocale().toLowerCase();
    }
    return m_language;
  }

  public void setLanguage(String a_language)
  {
    m_language = a_language;
  }

  public String getLanguageFromLocale()
  {
    // English display name in lowercase; for example, Locale.GERMANY gives "german".
    Locale locale = Locale.getDefault();
    return locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase();
  }

  public String getUser()
  {
    if (m_user == null)
    {
      // In admin mode an unset user defaults to "admin"; otherwise it stays null.
      if (m_adminonly)
      {
        m_user = "admin";
      }
    }
    return m_user;
  }

  public void setUser(String a_user)
  {
    m_user = a_user;
  }

  /**
   * JWS starts up the framework here. it creates the frame, adds the applet content, and starts the applet.
   */
  public JFrame createAndShowFramework()
  {
    // Admin mode's title wins over web-help mode because it is checked last.
    String title = "Infor Web UI"; //$NON-NLS-1$

    if (webHelpOnly())
    {
      title = "Infor Web Help"; //$NON-NLS-1$
    }

    if (inAdminMode())
    {
      title = "Infor Web administration console"; //$NON-NLS-1$
    }

    m_frame = new WebtopFrame(title);
    m_frame.setWebtop(this);
    if (m_framework != null)
    {
      // The orientation of an existing Framework is carried over, which matters when this runs
      // again after restartWithUrl.
      setComponentOrientation(m_framework.getComponentOrientation());
    }
    // init runs before the content pane is shared. In stand-alone mode it only registers the focus
    // listener and computes the common-UI flag.
    init();
    // The frame shows the applet's own content pane, so the JarLoader added by start appears in
    // the frame.
    m_frame.setContentPane(this.getContentPane());

    // Closing is handled only by the listener below. It asks the Framework whether to show a close
    // message and otherwise exits the VM.
    m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    m_frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e)
      {
        if (m_startedAsApplet)
        {
          return;
        }
        if (jsShouldShowCloseMessage())
        {
          showCloseForJWS();
        }
        else
        {
          // in JWS we always terminate the VM when closing the workbook
          doClose();
        }
      }
    });

    // Icons are loaded from resources next to this class.
    if (webHelpOnly())
      m_frame.setIconImage(loadImage("webhelp.gif").getImage()); //$NON-NLS-1$
    else
      m_frame.setIconImage(loadImage("webtop.gif").getImage());

    // maximize the frame
    if (Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH))
    {
      // Maximized where the platform supports it. The size set below is the screen minus 50 pixels
      // of height.
      m_frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
    }
    else
    {
      m_frame.setState(JFrame.NORMAL);
    }

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Dimension dimension = toolkit.getScreenSize();
    dimension.height -= 50;
    m_frame.setSize(dimension);
    m_frame.setVisible(true);

    // start the applet (framework)
    this.start();

    return m_frame;
  }

  public void doClose()
  {
    // Stops, disposes the frame and ends the whole VM; it needs m_frame to exist.
    stop();
    m_frame.dispose();
    System.exit(0);
  }

  public int getLeft()
  {
    // Screen position of the container's origin, using the applet in applet mode and the frame
    // otherwise.
    Point p = new Point(0, 0);
    SwingUtilities.convertPointToScreen(p, (Component)getTheRootPaneContainer());
    return p.x;
  }

  public int getTop()
  {
    Point p = new Point(0, 0);
    SwingUtilities.convertPointToScreen(p, (Component)getTheRootPaneContainer());
    return p.y;
  }

  public JRootPane getTheRootPane()
  {
    return (getTheRootPaneContainer().getRootPane());
  }

  public RootPaneContainer getTheRootPaneContainer()
  {
    // Used for root pane and screen coordinates: the applet in applet mode, the frame otherwise.
    if (m_startedAsApplet)
    {
      return (this);
    }
    else
    {
      return (m_frame);
    }
  }

  public static ImageIcon loadImage(String a_image)
  {
    ImageIcon image = null;
    try
    {
      // Resolved relative to this class's package. The stream is read fully into memory before the
      // icon is built.
      InputStream resource = Webtop.class.getResourceAsStream(a_image);
      BufferedInputStream in = new BufferedInputStream(resource);
      ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
      byte[] buffer = new byte[1024];

      int n;

      // read returns -1 at end of stream, which ends the loop.
      while ((n = in.read(buffer)) > 0)
      {
        out.write(buffer, 0, n);
      }

      in.close();
      out.flush();

      buffer = out.toByteArray();
      out.close();

      image = new ImageIcon(buffer);
      return image;
    }
    catch (Exception e)
    {
      // A missing resource or any read error is printed and yields null.
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Used when Swing application is run stand alone. The user must pass in the WebtopBaseUrl as a parameter
   */
  public void showAsApp(String[] args)
  {
    if (args.length > 0)
    {
      m_webtopBaseUrl = args[0];

      if (!m_webtopBaseUrl.endsWith("/") && !m_webtopBaseUrl.equals("local"))
      {
        m_webtopBaseUrl += "/";
      }
      
      m_webtopBaseUrl += "servlet/login?";
      launch(m_webtopBaseUrl);
    }
  }

  /**
   * Method required by stand alone application to launch the Browser
   */
  private void launch(String url)
  {
    // Uses the desktop's default browser; URI or I/O errors are printed only.
    Desktop desktop = Desktop.getDesktop();
    try
    {
      URI uri = new URI(url);
      desktop.browse(uri);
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

  public void setInRestart(boolean inRestart)
  {
    // Entering a restart clears the restart-with-URL flag, so gotoLogin and isSkipEnvSelect behave
    // as on a fresh start.
    m_inRestart = inRestart;
    if (inRestart)
    {
      m_restartedWithUrl = false;
    }
  }

  public boolean isInRestart()
  {
    return m_inRestart;
  }

  public String getErpVersion()
  {
    return m_erpVersion;
  }

  /**
   * Last title set, kept so getWindowTitle can return it in both modes.
   */
  private String m_windowTitle;

  public void changeWindowTitle(String erpVersion, String environment, String profile)
  {
    // For example, ("10", "prod", "std") gives "10 Web UI [prod:std]".
    String title = erpVersion + " Web UI [" + environment + ":" + profile + "]";
    changeWindowTitle(title);
  }

  public void changeWindowTitle(String title)
  {
    m_windowTitle = title;
    // In applet mode the browser page title is set through escaped script; otherwise the frame
    // title is set.
    if (m_startedAsApplet)
    {
      try
      {
        executeJavaScript(this, new String("document.title = \"" + escapeJavaScript(title) + "\";"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      m_frame.setTitle(title);
    }
  }

  public String getWindowTitle()
  {
    return m_windowTitle;
  }

  /**
   * Obtain an applet container for any available applet.
   */
  public static java.awt.Container getAppletContainer()
  {
    // Needs at least one Webtop to have been constructed, since it reads s_lastWebtop.
    return s_lastWebtop.getContentPane();
  }

  /**
   * Sends a message to the client browser
   * @param a_functionName Name of a method exposed by the sharepoint client
   * @param a_type indicator for sharepoint handlers on how to process the data
   * @param a_data message to be passed to the client browser
   */
  public void sendMessage(String a_functionName, SharepointEntityType a_type, Map<String,String> a_data)
  {
    // Runs only for an applet in common UI with a type and data present.
    if(inCommonUI() && isStartedAsApplet()
       && a_type != null && a_data != null)
    {
      try
      {
        // Builds an object literal with every key and value escaped, then trims the trailing
        // comma. For example, {a=1,b=2} gives {'a':'1','b':'2'}. An empty map has no comma, so
        // substring throws; the exception is printed and nothing is sent.
        String dataStr = "{";
        for(String key : a_data.keySet())
        {
          dataStr += "'" + escapeJavaScript(key) + "':" + "'" + escapeJavaScript(a_data.get(key)) + "',";
        }
        dataStr = dataStr.substring(0, dataStr.lastIndexOf(','));
        dataStr += "}";

        String typeString = "";

        // Types other than HELP and SHORTCUT send an empty type string.
        switch (a_type)
        {
          case HELP:
            typeString = CONTEXT_HELP;
            break;
          case SHORTCUT:
            typeString = SET_SHORTCUT_CONTEXT;
            break;
          default:
            break;
        }
        executeJavaScript(this,
                          new String("sendMessage('" + typeString + "', " +
                          dataStr + ");"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only applets can call the page; the URL is escaped into a quoted literal.
   */
  public void openProfile(String url)
  {
    if (isStartedAsApplet())
    {
      try
      {
        executeJavaScript(this, new String("openProfile('" + escapeJavaScript(url) + "');"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public static Object executeJavaScript(Applet applet, String functionCall) throws Exception
  {
    Tracer tracer = Tracer.getInstance();
    tracer.trace("JavaScript: " + functionCall);

    // use reflection, so we do not require a class to be present at compile time
    Class clsJSObject = Class.forName("netscape.javascript.JSObject");
    // Reflective form of JSObject.getWindow(applet).eval(call); it returns whatever eval returns.
    // It throws if the plug-in class is absent.
    Method getWindow = clsJSObject.getMethod("getWindow", new Class[] { Applet.class });
    Object objWindow = getWindow.invoke(null, new Object[] { applet });

    Method eval = clsJSObject.getMethod("eval", new Class[] { String.class });
    return (eval.invoke(objWindow, new Object[] { functionCall }));
  }

  /**
   * Escapes a value for use inside a quoted JavaScript string literal.
   */
  private static String escapeJavaScript(String a_value)
  {
    String value = String.valueOf(a_value);
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>')
          {
            sb.append(String.format("\\u%04x", (int)c));
          }
          else
          {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * Dispatches a message to the framework, falling back to local message handling
   * @param a_type
   * @param a_context
   */
  private void onMessageImpl(String a_type, String a_context)
  {
    // Any exception, including a null Framework, falls back to local handling in messageReceived.
    try
    {
      m_framework.dispatchMessage(a_type, a_context);
    }
    catch (Exception ex)
    {
      // m_framework does not yet exist, so the call will fail and we do message handling instead
      messageReceived(a_type, a_context);
    }
  }
  
  public void onMessage(final String a_type, final String a_context)
  {
    // Queued on the Framework's response-handling thread, so a Framework must exist when this is
    // called.
    Runnable r = new Runnable(){ public void run(){onMessageImpl(a_type, a_context);} };
    getFramework().getCommLib().getResponseHandleThread().addRunnable(r);
   
  }
  /**
   * Invoked by the sharepoint client when a message is sent to the host
   * @param a_type String representing the entity type for which the message is intended (help or shortcut)
   * @param a_context String representing the context data passed to WEB UI for the entity type specified
   */
  public void messageReceived(String a_type, String a_context)
  {
    // extract message arguments and process accordingly
    if (a_type != null)
    {
      // we want the messages to be processed after framework is initialized
      if (isFrameworkInitialized())
      {
        // The type is upper-cased and mapped to the enum. For example, "help" gives HELP, and an
        // unmatched name gives UNKNOWN. A new MessageHandler is built per message. Before the
        // Framework is initialized, messages are only traced and dropped.
        SharepointEntityType sharepointEntityType = SharepointEntityType.UNKNOWN;
        try
        {
          sharepointEntityType = SharepointEntityType.valueOf(a_type.toUpperCase());
        }
        catch (IllegalArgumentException ex)
        {
          sharepointEntityType = SharepointEntityType.UNKNOWN;
        }
        m_messageHandler = new MessageHandler(getFramework());
        m_messageHandler.onMessage(sharepointEntityType, a_context);
      }
      else
      {
        Tracer.getInstance().trace("WARNING --- Webtop.messageReceived() was called while Framework was not initialized yet");
      }
    }
  }

  public boolean isFrameworkInitialized()
  {
    try
    {
      // A null Framework or any reflection failure counts as not initialized.
      Object framework = getFramework();
      if (framework == null)
      {
        // it is still initializing
        return false;
      }
      Class c = framework.getClass();
      Method m = c.getMethod("isInitialized");
      return ((Boolean)m.invoke(framework)).booleanValue();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  /**
   * Used by JavaScript to print a text on the console.
   * @param text The text to print.
   */
  public void printToConsole(String text)
  {
    // Each line of the text is printed separately.
    String[] lines = text.split("\n");
    for (String line : lines)
    {
      System.out.println(line);
    }
  }
  
  /**
   * Used by JavaScript to get the current SV session height.
   */
  public Object getSvSessionHeight()
  {
    try
    {
      // Returns the page function's result, or null if the script call fails.
      return(executeJavaScript(this, new String("getSvSessionHeight();")));
    }
    catch (Exception e)
    {
        e.printStackTrace();
        return(null);
    }
  }
  
  public boolean isFirstApplet()
  {
    // Without a shared connection, these methods report first applet, connected, one reference and
    // no user context.
    if (m_connection != null)
    {
      return m_connection.isFirstApplet(this);
    }
    return true; // just in case we are calling this method too early
  }

  public boolean isConnected()
  {
    if (m_connection != null)
    {
      return m_connection.isConnected();
    }
    return true; //just in case, we should never hit this
  }

  public void setConnected(boolean connected)
  {
    if (m_connection != null)
    {
      m_connection.setConnected(this, connected);
    }
  }

  public int getNumConnectionReferences()
  {
    if (m_connection != null)
    {
      return m_connection.getNumConnectionReferences();
    }
    return 1;
  }

  public void setUserContext(Object userContext)
  {
    if (m_connection != null)
    {
      m_connection.setUserContext(userContext);
    }
  }

  public Object getUserContext()
  {
    if (m_connection != null)
    {
      return m_connection.getUserContext();
    }
    return null;
  }

  /**
   * Connection callbacks: connecting runs start, which then passes its connection check, and
   * disconnecting runs stop.
   */
  public void onConnected()
  {
    start();
  }

  public void onDisconnected()
  {
    stop();
  }

  public String getParentId()
  {
    return m_parentId;
  }

  /**
   * This is called from the stand alone application.
   * @param args
   */
  public static void main(String[] args)
  {
    // Stand-alone entry: it only opens the login page in a browser from the base URL in args[0].
    Webtop webtop = new Webtop();
    webtop.showAsApp(args);
  }

  public final boolean isInBidiTest()
  {
    return m_bidiTest;
  }
  
  public NavigationService getNavigationService()
  {
    // Null until a Framework has been set.
    if (m_framework != null)
    {
      NavigationService navigationService = m_framework.getNavigationService();
      return navigationService;
    }
    return null;
  }
  
  public void handleLNMessageInWorkspace(boolean a_register, String a_messageType)
  {
     // The page function is chosen by the flag, and the message type is passed as an escaped
     // string; failures are printed.
     String operation = a_register ? "registerLNMessage" : "unregisterLNMessage"; 
      try
      {
        executeJavaScript(this, new String(operation + "('" + escapeJavaScript(a_messageType) + "');"));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }
}
