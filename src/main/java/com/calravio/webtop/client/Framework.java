/*
 * Framework is the single main panel of the webtop client: it sets the look and fonts, owns the
 * CommLib connection, resources and back ends, and routes requests to open forms. The constructor,
 * reached through createInstance, either places a login page or calls initFramework on the silent
 * URL, which parses URL parameters into back ends and startup options and then prepares icons,
 * fonts, back ends and the navigation window. showFramework comes next: it builds the header,
 * splitters and workbook, then queues showStartPages, which sets m_initialized. Forms open on the
 * CommLib response thread and are shown on the event thread under a busy counter; close saves
 * state and clears the static instance.
 */
package com.calravio.webtop.client;

import com.calravio.eboks.client.EBoksForm;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.communication.ResponseHandleThread;
import com.calravio.webtop.client.communication.TimerThread;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.communication.external.ExternalConnectionListener;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.HourGlass;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.jscroll.widgets.JScrollInternalFrame;
import com.calravio.webtop.client.shortcutbar.ShortcutItem;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.utils.XMLFileWriter;
import com.calravio.webtop.client.widgets.JComponentPool;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.VersionInfo;
import com.calravio.webtop.util.resource.Resource;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.JColorChooser;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Framework extends JPanel
{
  /**
   * The one instance. The constructor sets it and createInstance reuses it; close sets it back to
   * null so that a later createInstance builds a new framework.
   */
  private static Framework           s_framework = null;
  /**
   * The SSA look is registered with UIManager only once per JVM. close does not reset this flag,
   * so a framework created after a log-off does not register it again.
   */
  private static boolean             s_ssaLookAndFeelInstalled = false;
  /**
   * Class name of the look and feel last applied. The constructor compares the cookie's skin with
   * it and skips setLookAndFeel when they match. initFramework may replace it with the user
   * context's look, which checkSkinAndFont then applies. close resets it to null, so the next
   * framework applies its skin again.
   */
  private static String              s_skin;

  private HeaderPanel                m_headerPanel;
  ContainerGroups       m_shortcutPanel;
  /**
   * -1 means no width is known yet; the toggle methods restore the divider only when this is not
   * -1. showFramework seeds it from the stored layout.
   */
  private int                        m_lastKnownShortcutPanelWidth = -1;
  /**
   * The user's choice to show the shortcut panel. It differs from the panel's visibility while the
   * panels are auto-hidden, and autoShow reads it to decide which panels come back.
   */
  boolean                            m_shortcutPanelShown = true;
  private ContainerWithTitleBar      m_navigationPanel;
  private int                        m_lastKnownNavigationPanelWidth = -1;
  boolean                            m_navigationPanelShown = true;
  NavigationWindow        m_navigationWindow;
  JSplitPane                         m_splitter;
  JSplitPane                         m_splitter2;

  /**
   * Back ends keyed by their name from the URL (for example "erp" or "eboks"). Adding a second
   * back end under the same name replaces the first.
   */
  private Hashtable                  m_availableBackends = new Hashtable();
  /**
   * Array cache of m_availableBackends. getAvailableBackends rebuilds it when the number of back
   * ends changes.
   */
  private AbstractBackend[]          m_availableBackendArray;

  /**
   * Holds either "this" or an absolute base that ends in '/'; setEboksServer keeps to this form.
   */
  private String                     m_eboksAbsoluteBase; // whether to use eboks on the this or a different server.

  protected Resource                 m_resource;
  private CommLib                    m_commLib;
  /**
   * Running form number. startApplicationOther hands it to openForm and increments it there, on
   * the response-handle thread.
   */
  private int                        m_formCount = 0;
  /**
   * Nesting depth of busy periods. The hourglass turns busy on the step from 0 to 1 and idle when
   * the count falls back to 0. initFramework sets it to 1, and the setBusy(false) at the start of
   * showFramework releases that count.
   */
  private int                        m_isBusyCount = 0;
  private Workbook                   m_workbook;

  /**
   * Set to true only in showStartPages. Until then addFrame queues frames and setDefaultFont
   * refreshes the component tree itself.
   */
  private boolean                    m_initialized = false;

  private Stack                      m_hourGlassMsgs = new Stack();
  private HourGlass                  m_hourGlass;
  private Webtop                     m_webtop;
  /**
   * Set at the very start of close, so code that asks isClosing during shutdown sees true before
   * anything is torn down.
   */
  private boolean                    m_closing = false;
  private boolean                    m_bidiMode = false;
  /**
   * Static copy of the bidi mode for callers that have no framework instance; setBidiMode updates
   * both this and m_bidiMode.
   */
  private static boolean             s_lastBidiMode = false;
  private DockableHolderPanel        m_dockableHolderPanel;
  private Vector                     m_messageListeners = new Vector();
  private NavigationService          m_navigationService;
  private ExternalConnectionListener m_externalConnectionListener = new ExternalConnectionListener();
  private InforUIDefaultsCustomizer  m_uiDefaultsCustomizer = new InforUIDefaultsCustomizer(this);
  /**
   * Port returned by the external connection listener in showFramework;
   * stopExternalConnectionListener sets it back to 0.
   */
  private int                        m_listenPort = 0;
  private Vector                     m_frameworkListeners = new Vector();
  /**
   * When true, close skips saving the user context and closing the back ends; logOff(boolean) sets
   * it.
   */
  private boolean                    m_skipSave = false;
  private StackPanel                 m_stackPanel;
  private boolean                    m_newWindow = false;
  private boolean                    m_openSessionsInNewPage = false;
  private ScreenCapturePage          m_lastAccessedFormsPage;
  private Hashtable                  m_filterOperators = new Hashtable();
  private Hashtable                  m_fieldTypes = new Hashtable();
  private boolean                    m_accessibility = false;
  private boolean                    m_mandatoryFieldIndication = false;
  private boolean                    m_mouseOverInGrid = false;
  private JColorChooser              m_colorChooser;
  /**
   * The same desk form is kept under its numeric id here and under its connection id in the next
   * table; register and deregister update both tables together.
   */
  private Hashtable                  m_externalDesksById = new Hashtable();
  private Hashtable                  m_externalDesksByConId = new Hashtable();

  /**
   * Frames passed to addFrame before initialization. showStartPages replays them once
   * m_initialized is true.
   */
  private Vector                     m_framesToShowAfterInit;

  /**
   * Startup form, back end and options read from the URL's "startup..." parameters in
   * initFramework and opened by showStartPages.
   */
  protected String                   m_startupForm;
  protected String                   m_startupBackend;
  protected Hashtable                m_startupOptions;

  /**
   * Background timer whose tick runs sendKeepAliveRequest; restartPing resets it after each
   * request and close terminates it.
   */
  private TimerThread                m_keepAliveThread;

  private String                     m_version = "";
  private String                     m_buildnumber = "";

  /**
   * m_autohideMode is the user's setting; m_autoHidden is whether the side panels are collapsed
   * right now. The two 200 ms one-shot timers below switch between the collapsed and shown states.
   */
  private boolean                    m_autohideMode = false;
  private boolean                    m_autoHidden = false;
  private Timer                      m_autoHideTimer;
  private Timer                      m_autoShowTimer;
  /**
   * Label.font of the current look and feel. It is refreshed each time the look changes and is the
   * fallback when no font of the user's own is set.
   */
  private static Font                s_defaultFontForCurrentSkin;
  /**
   * The user's font and fixed font. They are static although they carry the m_ prefix, so the
   * static getters can read them.
   */
  private static Font                m_defaultFont;
  private static Font                m_defaultFixedFont;
  /**
   * Text metrics of the default font, recomputed by calculatePixelPerChar after each skin or font
   * change; see there for how each value is derived.
   */
  public static double               PIXELS_PER_CHAR;
  public static double               AVG_PIXELS_PER_CHAR;
  public static int                  CHAR_HEIGHT;
  public static int                  TEXTFIELD_HEIGHT;
  public static boolean              IS_FIXEDFONT;

  private Framework(final HourGlass a_hourGlass)
  {
    // Set before anything else so that getInstance already returns this object to code reached
    // during the rest of construction, such as requests made by initFramework.
    s_framework = this;

    m_hourGlass = a_hourGlass;
    m_webtop = a_hourGlass.getWebtop();

    // Close the framework when webtop is closed.
    m_webtop.setCloseListenerCalledInAWTThread(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            close();
        }
    });

    // The docking UI classes are put into the defaults each time the docking extension is installed
    // for a look and feel.
    LookAndFeelFactory.addUIDefaultsCustomizer(m_uiDefaultsCustomizer);
    // Any failure while setting the look or fonts is printed and construction goes on with
    // whatever look is in place.
    try
    {
      if (!s_ssaLookAndFeelInstalled)
      {
        s_ssaLookAndFeelInstalled = true;
        UIManager.installLookAndFeel("SSA","com.calravio.laf.SSALookAndFeel");
      }

      // The skin comes from a cookie property; an empty value means the SSA look.
      String theSkin = SystemUtil.getCookieProperty("skin");
      
      if (theSkin.equals("")) 
      {
        theSkin = "com.calravio.laf.SSALookAndFeel";
      }
      // setLookAndFeel runs only when the wanted skin differs from the one last applied; s_skin is
      // null on the first run and after close.
      if (!theSkin.equals(s_skin))
      {
        try
        {
          s_skin = theSkin;
          
          UIManager.setLookAndFeel( s_skin ); 
          s_defaultFontForCurrentSkin = UIManager.getLookAndFeel().getDefaults().getFont( "Label.font" );
        }
        catch (ClassNotFoundException e)
        {
          // just fallback to SSALaf
          s_skin = "com.calravio.laf.SSALookAndFeel";

          UIManager.setLookAndFeel( s_skin );
          s_defaultFontForCurrentSkin = UIManager.getLookAndFeel().getDefaults().getFont( "Label.font" );
        }
      }
      String theFont = SystemUtil.getCookieProperty("fixedfont");
      if (theFont!=null && !theFont.equals(""))
      {
        setDefaultFixedFont(theFont);
      }

      // The cookie font is applied only when it differs from the skin's own Label.font. Otherwise
      // the skin font becomes the default, and the whole webtop and the hourglass are refreshed so
      // they take it on.
      theFont = SystemUtil.getCookieProperty("font");
      if (theFont!=null && !theFont.equals("") && 
        !s_defaultFontForCurrentSkin.equals(getFont(theFont)))
      {
        setDefaultFont(theFont);
      }
      else
      {
        m_defaultFont=s_defaultFontForCurrentSkin; 
        SwingUtilities.updateComponentTreeUI(m_webtop);
        m_hourGlass.updateUI();
      }
      // The metrics depend on the default font chosen just above, so they are computed last.
      calculatePixelPerChar();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    EventBlocker.push();

    // The CommLib talks to the server at the webtop's base URL; requests made from here on,
    // including the silent log-on in initFramework, go through it.
    m_commLib = new CommLib(this, m_webtop.getWebtopBaseUrl());
    m_resource = new Resource(new ResourceFactory(), true);

    setLayout(new BorderLayout());

    if (m_keepAliveThread == null)
    {
      TimerThread.TimerListener listener = new TimerThread.TimerListener()
      {
        public void tick()
        {
          sendKeepAliveRequest();
        }
      };
      // The tick handler runs sendKeepAliveRequest on the timer's own thread, not on the event
      // thread.
      m_keepAliveThread = new TimerThread("WebTop Keep-alive Timer",
                                          listener,
                                          600L);
    }
    m_keepAliveThread.start();

    // only set up the language for now (the log-on and the silent log-on's errors need the texts)
    m_resource.setLocalResources(true);
    m_resource.setLanguage(m_webtop.getLanguage());
    setResources();
    // Without the log-on screen, initFramework runs here on the constructing thread with the
    // silent URL, before the UI swap below.
    if (!m_webtop.gotoLogin())
    {
      // don't have to login
      // initialize normally (all info is in the Webtop url)
      initFramework(m_webtop.getSilentWebtopUrl());
    }


    // The hourglass is replaced by this panel on the event thread; then either the login page or
    // the full framework is shown.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        try
        {
          Container theContainer = m_webtop.getContentPane();

          // Remove the hourglass from its parent.
          m_hourGlass.getParent().remove(m_hourGlass); 

          // Clear the container and add this instance
          theContainer.removeAll();
          theContainer.add(Framework.this);

          // With the log-on screen, the Login panel fills this panel's centre and its login call
          // receives the hourglass.
          if (m_webtop.gotoLogin())
          {
            Login login = new Login();
            Framework.this.add(login, BorderLayout.CENTER);
            login.login(m_hourGlass);
          }
          else
          {
            // load the first screen.
            showFramework();
         }
         
          theContainer.validate();
          }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
 /**
  * Second entry after a log-on: initFramework runs on the calling thread, then on the event thread
  * the panel is emptied (the login page goes) and showFramework builds the full layout.
  */
 public void initAndShowAfterLogin(String url)
 {
   initFramework(url);

   // - show the framework (init already called)
   SwingUtilities.invokeLater(new Runnable() {
       public void run() {
           Framework.getInstance().removeAll();
           validate();
           showFramework();
       }
   });
  }

  /**
   * Sets up the session from a webtop URL: back ends, startup form and options, language and user.
   * It then loads the look from the user context and ends with initialize.
   */
  public void initFramework(final String url)
  {
    // Counts the session as busy from here on; the setBusy(false) at the start of showFramework
    // releases this count.
    m_isBusyCount = 1;

    String theWebtopUrl = url;

    // When started as an application (not an applet) with a silent URL, no log-on and not
    // web-help-only, the raw URL is first sent to LoginServlet, and the converted URL in its reply
    // is parsed instead.
    if (theWebtopUrl != null)
    {
      // the user came in via a (webtop) url, without the log-on screen
      if (!m_webtop.isStartedAsApplet() && m_webtop.getSilentWebtopUrl() != null && !m_webtop.gotoLogin() && !m_webtop.webHelpOnly())
      {
          // this is an application make a request to the login servlet with the webtopurl as parameter.
          // The login servlet will generate the converted webtop url and send it back as response.

          Request request = new Request(this, "LoginServlet", "webtop");
          request.setArg("webtop.method", "silent.login");
          request.setArg("startedAsApp","true");
          // Every '&' part of the silent url must contain '=', or ss[1] throws; an empty value is sent as empty.
          String rawUrl[]= url.split("&");
          for(int i = 0; i < rawUrl.length; ++i)
          {
             String ss[] = rawUrl[i].split("=", -1);
             request.setArg(ss[0],ss[1]);
          }
          Response response = request.send();
          // No reply, or a reply without "webtopurl", leaves an empty string, so only the fixed
          // back ends below are added.
          theWebtopUrl = (response != null) ? response.getArg("webtopurl") : null;

          if (theWebtopUrl == null)
          {
            theWebtopUrl = "";
          }


      }
    }
    else
    {
      // the user came in via the startup form
      theWebtopUrl = "";
    }

    // Only the query after the first '?' is parsed; for example "x?system=erp&lang=EN" becomes
    // "system=erp&lang=EN".
    int idx = theWebtopUrl.indexOf('?');
    if (idx != -1)
    {
      theWebtopUrl = theWebtopUrl.substring(idx + 1, theWebtopUrl.length());
    }
    // Splitting with limit -1 keeps an empty value, so "lang=" gives name "lang" and value "". A
    // part without '=' yields a one-element array, and that is safe because index 1 is read only
    // in the branches where a known name matched; an empty URL gives a single "" part that matches
    // nothing.
    String[] urlParts = theWebtopUrl.split("&");
    for (int i=0; i < urlParts.length; i++)
    {
      String urlPart = urlParts[i];
      String[] nameValPart = urlPart.split("=", -1);

      if (nameValPart[0].equals("system"))
      {
        addBackend(nameValPart[1], false);
      }
      else if (nameValPart[0].equals("hiddenSystem"))
      {
        addBackend(nameValPart[1], true);
      }
      else if (nameValPart[0].equals("startupform"))
      {
        m_startupForm = nameValPart[1];
      }
      else if (nameValPart[0].equals("lang"))
      {
        // The language is stored in lower case, so "lang=EN" sets "en".
        m_webtop.setLanguage(nameValPart[1].toLowerCase());
      }
      else if (nameValPart[0].equals("userid"))
      {
        m_webtop.setUser(nameValPart[1]);
      }
      else if (nameValPart[0].equals("startupbackend"))
      {
        m_startupBackend = nameValPart[1];
      }
      else if (nameValPart[0].startsWith("startup"))
      {
        if (m_startupOptions==null)
        {
          m_startupOptions = new Hashtable();
        }
        // Any other parameter starting with "startup" goes into the options without that prefix:
        // "startupargument1=5" gives key "argument1". startupform and startupbackend are tested
        // first, so they never land here.
        m_startupOptions.put(nameValPart[0].substring("startup".length(), nameValPart[0].length()),
        nameValPart[1]);
      }
    }
    // These backends are always added, whatever the url lists (home pages hidden in admin mode).
    addBackend("internet", false);
    addBackend("eboks", false);
    addBackend("homepages", m_webtop.inAdminMode());

    // The URL may have changed the language and added back ends, so language and resource names
    // are set again; setResources registers the language folder of each back end added above.
    m_resource.setLocalResources(true);
    m_resource.setLanguage(m_webtop.getLanguage());
    m_commLib.setLanguage(m_webtop.getLanguage());

    setResources();

    // get the look specified in the UserContext
    UserContext wuc = UserContext.getInstance(m_commLib);
    String theValue = wuc.getWUCValue("webtop","framework","look","NameValue");
    if(theValue != null)
    {
      // The stored value has the form "name=look"; with no '=' the index is -1 and the whole value
      // is taken, which is how the plain "SSA" stored below is read back.
      int pos = theValue.indexOf("=");
      String look = theValue.substring(pos+1,theValue.length());
      UIManager.LookAndFeelInfo[] installedLooks = UIManager.getInstalledLookAndFeels();
      for (int i = 0; i < installedLooks.length; i++)
      {
        // Only a look installed in UIManager under that name is taken, and its class name becomes
        // s_skin; checkSkinAndFont applies the switch later. An unknown name leaves s_skin
        // unchanged.
        if (look.equals(installedLooks[i].getName()))
        {
          if (!s_skin.equals(installedLooks[i].getClassName()))
          {
            s_skin = installedLooks[i].getClassName();
          }
          break;
        }
      }
    }
    else
    {
      wuc.setWUCValue("webtop","framework","look","NameValue","SSA");
    }

    // get the build version and buildnumber
    m_version = VersionInfo.getVersion();
    m_buildnumber = VersionInfo.getBuildNumber();

    initialize();
  }

  /**
   * Runs after the back ends have been added and the user context is reachable. The skin and font
   * check must precede building the navigation window so that the window is made with the final
   * look.
   */
  public void initialize()
  {
    // Preload icons so they are fully loaded when added to tree.
    preLoadImages();

    // check the current skin and font

    checkSkinAndFont();

    // Hashtable enumeration order is unspecified, so back ends are not initialized in any fixed
    // order.
    Enumeration aEnum = m_availableBackends.elements();
    while (aEnum.hasMoreElements())
    {
      final AbstractBackend theBackend = (AbstractBackend)aEnum.nextElement();
      theBackend.initialize();
    }

    m_navigationWindow = new NavigationWindow(this); 
    m_navigationWindow.initialize();
   
    // Instantiate the JComponentPool singleton.
    JComponentPool.getInstance();

  }

  /**
   * Writes seven comma-separated fields in the order loadLayout reads them: navmin, navshown,
   * grpmin, grpshown, grpwidth, navwidth, autohide; for example
   * "false,true,false,true,200,250,false". It needs the panels built by showFramework; saveWUC
   * catches the failure when they do not exist yet.
   */
  private void saveLayout()
  {
    int groupsWidth;

    // A minimized or hidden panel's current width does not reflect the size the user chose, so the
    // last width recorded while it was shown is saved instead.
    if (m_shortcutPanel.isMinimized() || !m_shortcutPanel.isVisible())
    {
      groupsWidth = m_lastKnownShortcutPanelWidth;
    }
    else
    {
      groupsWidth = m_shortcutPanel.getWidth();
    }

    int navwidth;

    if (m_navigationPanel.isMinimized() || !m_navigationPanel.isVisible())
    {
      navwidth = m_lastKnownNavigationPanelWidth;
    }
    else
    {
      navwidth = m_navigationPanel.getWidth();
    }

    StringBuffer layout = new StringBuffer();
    layout.append(m_navigationPanel.isMinimized());
    layout.append(",");
    layout.append(m_navigationPanelShown);
    layout.append(",");
    layout.append(m_shortcutPanel.isMinimized());
    layout.append(",");
    layout.append(m_shortcutPanelShown);
    layout.append(",");
    layout.append(groupsWidth);
    layout.append(",");
    layout.append(navwidth);
    layout.append(",");
    layout.append(m_autohideMode);

    UserContext wuc = UserContext.getInstance(getCommLib());
    wuc.setWUCValue("webtop","framework","look","layout",layout.toString());
  }

  /**
   * Parses the string saveLayout wrote. Fields are split on ',' by hand, and the default array is
   * overwritten field by field.
   */
  private Hashtable loadLayout()
  {
    Hashtable result = null;

    // Defaults used when nothing is stored: the navigation panel shown and not minimized, the
    // groups bar 125 px wide, the navigation panel 250 px, auto-hide off.
    String layout[] = new String[] { "false", "true", "false", "true", "125", "250", "false", };
    UserContext wuc = UserContext.getInstance(getCommLib());
    String theValue = wuc.getWUCValue("webtop","framework","look","layout");

    if (theValue!=null && theValue.length()>0)
    {
      try
      {
        int begin = 0;
        int idx = 0;
        int pos = theValue.indexOf(",");

        // A value with no comma makes substring(0, -1) throw, and the catch keeps all the
        // defaults. More than seven fields overflow the array and keep the fields already parsed.
        layout[idx] = theValue.substring(begin, pos);

        while(pos > 0)
        {
          begin = pos + 1;
          pos = theValue.indexOf(",", begin);
          ++idx;

          if(pos > 0)
          {
            // not-last word
            layout[idx] = theValue.substring(begin, pos);
          }
          else
          {
            // last-word
            layout[idx] = theValue.substring(begin);
          }
        }
      }
      catch (Exception e)
      {
      }
    }

    result = new Hashtable(6);
    // new Boolean(s) is true only for "true" in any case, so any other text reads as false. A
    // non-numeric width makes new Integer throw here, outside the try, and showFramework's catch
    // then keeps its own defaults for every field.
    result.put("navmin", new Boolean(layout[0]));
    result.put("navshown", new Boolean(layout[1]));
    result.put("grpmin", new Boolean(layout[2]));
    result.put("grpshown", new Boolean(layout[3]));
    result.put("grpwidth", new Integer(layout[4]));
    result.put("navwidth", new Integer(layout[5]));
    result.put("autohide", new Boolean(layout[6]));

    return result;
  }

  /**
   * The user context is written to the server. On the event thread the work is handed to the
   * response-handle thread so the UI is not held up; on any other thread it runs at once.
   */
  public void saveUserContext()
  {
    Runnable r = new Runnable()
    {
      public void run()
      {
        Framework.getInstance().updateUserContext();
        UserContext.getInstance(Framework.getInstance().getCommLib()).save();
      }
    };

    if (SwingUtilities.isEventDispatchThread())
    {
      getCommLib().getResponseHandleThread().addRunnable(r);
    }
    else
    {
      r.run();
    }
  }
  /**
   * Applies s_skin when the active look differs, as initFramework may have changed it from the
   * user context. It then reconciles the fixed font and the font stored in the user context with
   * the current defaults, and recomputes the text metrics.
   */
  private void checkSkinAndFont()
  {
    boolean isSkinChanged = false;
    String theValue;
    if (!UIManager.getLookAndFeel().getClass().getName().equals(s_skin))
    {
      // The cookie is updated before the switch, so the next start picks up this skin from the
      // constructor.
      SystemUtil.setCookieProperty("skin", s_skin);

      try
      {
        UIManager.setLookAndFeel( s_skin);

        m_hourGlass.updateUI();

        isSkinChanged = true;
      }
      catch (Exception exc)
      {
        exc.printStackTrace();
      }
      // Refreshed even if setLookAndFeel failed, so it reflects whichever look is active.
      s_defaultFontForCurrentSkin = UIManager.getLookAndFeel().getDefaults().getFont( "Label.font" );
    }

    theValue = UserContext.getInstance(getCommLib()).getWUCValue("webtop","framework","fixedfont","NameValue");
    if (theValue!=null && !theValue.equals(""))
    {
      setDefaultFixedFont(theValue);
    }

    theValue = UserContext.getInstance(getCommLib()).getWUCValue("webtop","framework","font","NameValue");
    if (theValue!=null && !theValue.equals(""))
    {
      // If the skin has been changed, check whether
      //  the stored font differs from the skin's font.
      if (isSkinChanged && !s_defaultFontForCurrentSkin.equals(getFont(theValue)))
      {
        // Case table: after a skin change, a stored font that differs from the new skin's font is
        // applied; one that equals it needs only a tree refresh. With no skin change the stored
        // font is applied only if it differs from the current default. With no stored font, a
        // default differing from the skin's font is written back through setDefaultFont.
        setDefaultFont(theValue);
      }
      else if ( isSkinChanged )
      {
        SwingUtilities.updateComponentTreeUI(m_webtop);
      }
      else if (m_defaultFont!=null && !m_defaultFont.equals(getFont(theValue)))
      {
        // font different then one stored at the server
        setDefaultFont(theValue);
      }
    }
    else if (m_defaultFont!=null && !m_defaultFont.equals(s_defaultFontForCurrentSkin))
    {
      // no font stored, store the current one
      setDefaultFont(m_defaultFont.getFontName() + "," + m_defaultFont.getSize());
    }
    else if ( isSkinChanged )
    {
        SwingUtilities.updateComponentTreeUI(m_webtop);
    }

    // Skin and font may both have changed above, so the metrics are derived again.
    calculatePixelPerChar();

  }
  /**
   * Builds the working layout after initFramework: header on top, the shortcut panel left of the
   * docking work area in m_splitter, and the stored layout, auto-hide timers and key bindings
   * applied. It then queues the start pages.
   */
  public void showFramework()
  {
      // Releases the busy count that initFramework set to 1, which turns the hourglass idle.
      setBusy(false,null);

    m_headerPanel = new HeaderPanel(this, m_hourGlass);

    add(m_headerPanel, BorderLayout.NORTH);

    // initialize ContainerGroups

    m_shortcutPanel = new ContainerGroups(this, getResource("WT_SCTITLEBAR.text"), null);
    // The shortcut panel is initialized before the layout is loaded, so the toggles below act on a
    // complete panel.
    m_shortcutPanel.init();

    m_navigationPanel = new ContainerWithTitleBar(this, getResource("WT_NAVTITLEBAR.text"), null);

    int groupsWidth = 200;
    int navwidth = 250;
    boolean navmin = false;
    boolean grpmin = false;
    boolean navshown = true;
    boolean grpshown = true;
    boolean autohide = false;

    // Any failure while reading the layout, such as a non-numeric width, keeps every default set
    // just above.
    try
    {
      Hashtable layout = loadLayout();

      groupsWidth = ((Integer)layout.get("grpwidth")).intValue();
      navwidth = ((Integer)layout.get("navwidth")).intValue();
      navmin = ((Boolean)layout.get("navmin")).booleanValue();
      grpmin = ((Boolean)layout.get("grpmin")).booleanValue();
      navshown = ((Boolean)layout.get("navshown")).booleanValue();
      grpshown = ((Boolean)layout.get("grpshown")).booleanValue();
      autohide = ((Boolean)layout.get("autohide")).booleanValue();
    }
    catch (Exception e)
    {
    }

    // Seeding the last-known widths lets the toggles, autoShow and saveLayout use the stored sizes
    // before the user moves a divider.
    m_lastKnownNavigationPanelWidth = navwidth;
    m_lastKnownShortcutPanelWidth = groupsWidth;

    // Only the width counts; the height of 0 is replaced by the layout's height for the panel.
    m_shortcutPanel.setPreferredSize(new Dimension(m_lastKnownShortcutPanelWidth, 0));
    m_navigationPanel.setPreferredSize(new Dimension(m_lastKnownNavigationPanelWidth, 0));

    m_splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    m_splitter2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

    m_splitter2.add(m_navigationPanel);

    m_splitter.add(m_shortcutPanel);

    add(m_splitter, BorderLayout.CENTER);

    m_dockableHolderPanel = new DockableHolderPanel(this, "");
    m_workbook = new Workbook(this);

    // The navigation trees are docked frames of the work area, so the work area takes the
    // Navigation panel's place; the panel and m_splitter2 stay out of the window.
    m_splitter.add(m_dockableHolderPanel);
    m_navigationWindow.show();
    // The listener opens a port for outside connections, and its number is written with the base
    // URL and the user context's environment to an XML port entry.
    m_listenPort = m_externalConnectionListener.startListening(this);
    XMLFileWriter.writePortEntry(m_listenPort, m_webtop.getWebtopBaseUrl(), UserContext.getInstance(m_commLib).getEnvironment());
    
   
    validate();

    // Both timers fire once, 200 ms after their last restart, so a rapid series of mouse events
    // results in a single hide or show.
    m_autoHideTimer = new Timer(200, new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            autoHide();
        }
    });
    m_autoHideTimer.setRepeats(false);

    m_autoShowTimer = new Timer(200, new java.awt.event.ActionListener()
    {
        public void actionPerformed(ActionEvent evt)
        {
            autoShow();
        }
    }

    );
    m_autoShowTimer.setRepeats(false);

    // Both panels start visible, so a toggle here hides one and records it as not shown; for
    // example a stored navshown of false hides the navigation panel.
    if (!navshown)
    {
      toggleShowHideNavigationWindow();
    }
    if (!grpshown)
    {
      toggleShowHideGroupsBar();
    }
    if (autohide)
    {
       // m_autohideMode is still false here, so negating it turns auto-hide on. The panels are
       // hidden directly without recording widths, since the last-known widths were just seeded
       // from the layout.
       m_autohideMode = !m_autohideMode;    // negate
       m_autoHidden = true;

       if (m_navigationPanel.isVisible())
       {
           m_navigationPanel.setVisible(false);
       }
       if (m_shortcutPanel.isVisible())
       {
           m_shortcutPanel.setVisible(false);
       }

       m_navigationPanel.updateUI();
       m_splitter2.updateUI();
       m_shortcutPanel.updateUI();
       m_splitter.updateUI();
    }

    // Ctrl+Shift+N and Ctrl+Shift+C are bound while the window has focus; the toggle methods
    // remove a binding while its panel is hidden and put it back when the panel is shown.
    InputMap theInputMap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);
    ActionMap theActionMap = this.getActionMap();

    theInputMap.put(KeyStroke.getKeyStroke("control shift N"), "navigationfocus");
    theActionMap.put("navigationfocus", new FrameworkClosure8(this));

    theInputMap.put(KeyStroke.getKeyStroke("control shift C"), "shortcutfocus");
    theActionMap.put("shortcutfocus", new FrameworkClosure9(this));
  
   // Start pages open, and a profile in use asks to be taken over, only after this layout is realized.
   SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        showStartPages();
        UserContext.getInstance(getCommLib()).showInUseMessageIfNeeded();
      }
    });
  }

  /**
   * The log-off runs on the response-handle thread, not the event thread; with m_skipSave set by
   * logOff(boolean), close skips saving.
   */
  public void logOff()
  {
    getCommLib().getResponseHandleThread().addRunnable(new Runnable()
    {
      public void run()
      {
        m_webtop.logOffAndLogin();
      }
    });
  }

  /**
   * Runs on the keep-alive timer thread. It waits while any busy period is open, polling every 200
   * ms; an interrupt is ignored and the wait goes on. Then it pings, copies the shortcut panel's
   * state into the user context and saves it.
   */
  private void sendKeepAliveRequest()
  {
    // during busy, do not use UserContext
    while (getBusy())
    {
        try 
        {
            Thread.sleep(200);
        }
        catch (InterruptedException e) 
        {
        }
    }

    Tracer.getInstance().trace("WebTopApplet::sendKeepAliveRequest");

    ping();
    
    if (m_shortcutPanel!=null)
    {
      m_shortcutPanel.updateUserContext();
    }

    saveWUC();
  }

  /**
   * Layout and user context are saved in separate try blocks, so a layout failure, such as before
   * showFramework built the panels, still lets the user context be saved.
   */
  public void saveWUC()
  {

    try
    {
      saveLayout();
    }
    catch (Exception e)
    {
      getCommLib().trace("Can not save the layout in the user context");
    }

    try
    {
      UserContext.getInstance(getCommLib()).save();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      getCommLib().trace("Can not save the save the user context");
    }
  }

  /**
   * With an "erp" back end the keep-alive asks DataServlet for system message info; otherwise
   * DispatchServlet gets a plain ping. The reply is not read.
   */
  private void ping()
  {
    if( getBackend("erp") != null)
    {
        Request request = new Request(this, "DataServlet", "erp");
        request.setArg("method", "getSystemMessageInfo");
        request.send();
    }
    else{
        Request request = new Request(this, "DispatchServlet");
        request.setArg("method", "ping");
        request.send();
    }
  }
  /**
  * @param      a_modal     True if this frame need to be modal
  *                         False otherwise
  */
  public void addFrame(InternalFrame a_frame, boolean a_modal, boolean a_activateFrame)
  {
    // Frames arriving before initialization are queued. showStartPages replays them as modal and
    // not activated, whatever flags were passed. A modal frame opened from the log-on screen (no
    // workbook yet), such as the profile dialog's font chooser, shows at once.
    if (!m_initialized && (m_workbook != null || !a_modal))
    {
      if (m_framesToShowAfterInit==null)
      {
        m_framesToShowAfterInit = new Vector();
      }

      m_framesToShowAfterInit.addElement(a_frame);
    }
    else
    {
      // After initialization a frame is shown only while a workbook exists. Before initialization
      // this branch is reached only for a modal frame with no workbook, which is shown at once.
      if (getInstance().getWorkbook() != null || !m_initialized)
      {
        a_frame.showForm(a_modal);
        a_frame.setVisible(true);
      }
    }

  }

  /**
   * Opens the form a new webtop URL names. The back end and form come from "startupbackend" and
   * "startupform"; with no back end, or "eboks", it goes to eboks, with "helpid" as fallback form.
   * A form id containing "baanerp/nothing" is ignored.
   */
  public void changeUrl(String a_newUrl)
  {
    a_newUrl = a_newUrl.trim();

    String theBackend = getPropertyValue("startupbackend",a_newUrl);
    String theFormId = getPropertyValue("startupform",a_newUrl);

    if(theBackend == null || theBackend.equals("eboks"))
    {
      theBackend = "eboks";

      if(theFormId == null)
      {
        theFormId = getPropertyValue("helpid",a_newUrl);
      }

      if(theFormId.indexOf("baanerp/nothing") != -1)
      {
        // do nothing
        return;
      }
    }

    // The keys are copied into a list before new "X" entries are put, because adding to the
    // Hashtable while iterating its key set would fail. The original "startupX" entries stay in
    // the table as well.
    Hashtable nameValues = getNameValues(a_newUrl);
    // As at start, an option "startupX" reaches the application as "X" (startupargument1 as argument1).
    for (Object name : new ArrayList(nameValues.keySet()))
      if (((String)name).startsWith("startup"))
        nameValues.put(((String)name).substring("startup".length()), nameValues.get(name));
    startApplication(theBackend, theFormId, nameValues);
  }

  /**
   * Finds the first occurrence of the name anywhere in the string, then skips the name and one
   * character, assumed to be '='. It collects up to the next '&'. For example "x?startupform=abc&y=1"
   * with "startupform" gives "abc". It returns null when the name is absent.
   */
  private static String getPropertyValue(String a_property, String a_url)
  {
    // Edge case: a name standing at the very end of the URL, as in "a?startupform", puts begin
    // past the end and the result is "". A missing name is printed to standard output before null
    // is returned.
    int begin = a_url.indexOf(a_property); // Find the index of the property

    String value = null;
    // property not in url

    if ( begin == -1 )
    {
      System.out.println("Property not given: " + a_property);
      return null;
    }

    begin = begin + 1 + a_property.length();

    int length = a_url.length();
    value = "";

    // Collect the value up to the next '&'
    for (int index = begin ; index < length ; index++)
    {
      char c = a_url.charAt(index);

      if ( c == '&' )
      {
        break;
      }
      else
      {
        value = value + c;
      }
    }
    return value;
  }

  /**
   * Parses the part after the last '?' (the whole string when there is none) into a name-to-value
   * table; for example "p?a=1&b=&c=3" gives a=1, b="" and c=3. A later duplicate name replaces the
   * earlier one. The part after the last '?' must not be empty, since its last character is read.
   */
  public static Hashtable getNameValues(String a_newUrl)
  {
    Hashtable result = new Hashtable();

    int idx = a_newUrl.lastIndexOf('?');
    String fullName = a_newUrl.substring(idx + 1,a_newUrl.length());

    // The trailing '&' makes the loop store the last pair as well.
    if(fullName.charAt(fullName.length() - 1) != '&')
    {
      fullName += '&';
    }

    StringBuffer name = new StringBuffer();
    StringBuffer value = new StringBuffer();
    boolean getname = true;
    int length = fullName.length();
    for(int i = 0; i < length; ++i)
    {
      char c = fullName.charAt(i);
      if(getname)
      {
        if(c == '=')
        {
          // Only the first '=' of a pair ends the name: "x=a=b" gives x = "a=b". A part with no
          // '=' runs into the next name, so "a&b=1" gives the name "a&b".
          getname = false;
        }
        else
        {
          name.append(c);
        }
      }
      else
      {
        if(c == '&')
        {
          getname = true;
          result.put(name.toString(),value.toString());
          name = new StringBuffer();
          value = new StringBuffer();
        }
        else
        {
          value.append(c);
        }
      }
    }

    return result;
  }

  /**
   * With an active form, that form shows its own help; otherwise eboks opens the welcome
   * introduction for the current version.
   */
  public void onHelp()
  {

    if (getWorkbook().getActiveForm()!=null)
    {
      getWorkbook().getActiveForm().onHelp();
    }
    else
    {
      String[] helpText = { "/webtop/welcome/introduction", VersionInfo.getVersion()};
      onHelp(helpText);
    }
  }

  public void onHelp(final IPopupHelpProvider a_helpProvider)
  {
    onHelp(a_helpProvider.getHelpId());
  }

  /**
   * Element 0 is the help id and element 1 the version; a null array opens nothing.
   */
  public void onHelp(final String[] helpNamesValuePairs)
  {
    if (helpNamesValuePairs!=null)
    {
      startApplicationEboks(helpNamesValuePairs[0], helpNamesValuePairs[1], null, true);
    }
  }

  /**
   * Shuts the session down in order: stop the keep-alive timer, clear the component pool and
   * notify listeners. When initialized and not skipped, it saves and closes the user context and
   * back ends. Last it closes floating form windows, destroys the hourglass and CommLib, and
   * resets the statics.
   */
  public void close()
  {   
    m_closing = true;
    if (m_keepAliveThread != null)
    {
        m_keepAliveThread.terminate();
        m_keepAliveThread = null;
    }

    JComponentPool.clear();

    // Listeners are notified from a copy, so a listener may remove itself in onClose without
    // disturbing the loop.
    Enumeration listeners = ((Vector)m_frameworkListeners.clone()).elements();
    while (listeners.hasMoreElements())
    {
      ((IFrameworkListener)listeners.nextElement()).onClose();
    }

    if (isInitialized() && !m_skipSave)
    {
      updateUserContext();
      saveWUC();
      // the server's copy is the one the next log-on reads
      UserContext.getInstance(getCommLib()).save(true, this);
      // Back ends close after the user context has been saved and before it is closed, so they can
      // still reach it.
      closeBackends();
      UserContext.getInstance(getCommLib()).close();
      validate();
    }

    // The log-off empties the main window; forms in windows of their own that their back end left
    // open are not in it, so their windows are closed here.
    for (int i = 0; m_workbook != null && i < m_workbook.getNumberOfTabs(); i++)
    {
      // Floating tab pages live in windows of their own; closing the first frame added to each
      // takes its window down.
      if (m_workbook.getTabPage(i).isFloating())
      {
        m_workbook.getTabPage(i).getFirstAddedFrame().close();
      }
    }

    if (m_hourGlass!=null)
    {
       m_hourGlass.destroy();
    }

    if ( m_commLib != null )
    {
         m_commLib.destroy();
    }

    // Clearing s_skin and s_framework lets a following createInstance build a new framework that
    // applies its skin from scratch.
    LookAndFeelFactory.removeUIDefaultsCustomizer(m_uiDefaultsCustomizer);
    s_skin = null;
    s_framework = null;
  }

  public void updateUserContext()
  {
    m_shortcutPanel.updateUserContext();
  }

  private void closeBackends()
  {
    AbstractBackend[] backends = getAvailableBackends();
    for (int i = 0; i < backends.length; i++)
    {
      backends[i].close();
    }
  }

  public CommLib getCommLib() { return m_commLib; }

  /**
   * Registers the webtop's own language folder and then "<id>/client/language/" for each back end
   * present; initFramework calls it again after adding back ends so that they get their folders
   * too.
   */
  public void setResources()
  {
    // set the resource location to the general resource location
    m_resource.setResourceName("webtop", "webtop/client/language/");


    // addition for each backend
    Enumeration backends = m_availableBackends.elements();
    AbstractBackend backend;
    while (backends.hasMoreElements()) 
    {
      backend = (AbstractBackend)backends.nextElement();
      m_resource.setResourceName(backend.getId(), backend.getId()+"/client/language/");
    }
  }

  /**
  * Preload images so they are fully loaded when added to tree or UI.
  */
  public void preLoadImages()
  {
    ResourceFactory.makeIcon("webtop/client/icons/arrow-left.gif");
    ResourceFactory.makeIcon("webtop/client/icons/arrow-left_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/arrow-right.gif");
    ResourceFactory.makeIcon("webtop/client/icons/arrow-right_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/browse.gif");
    ResourceFactory.makeIcon("webtop/client/icons/browse_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/calendar.gif");
    ResourceFactory.makeIcon("webtop/client/icons/calendar_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/close.gif");
    ResourceFactory.makeIcon("webtop/client/icons/customizebutton.gif");
    ResourceFactory.makeIcon("webtop/client/icons/document_data.gif");
    ResourceFactory.makeIcon("webtop/client/icons/document_nodata.gif");
    ResourceFactory.makeIcon("webtop/client/icons/downbutton.gif");
    ResourceFactory.makeIcon("webtop/client/icons/downbutton_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/error.gif");
    ResourceFactory.makeIcon("webtop/client/icons/filter.gif");
    ResourceFactory.makeIcon("webtop/client/icons/filter_dis.gif");
    ResourceFactory.makeIcon("webtop/client/icons/filter_dis_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/filter_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/first_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/hidecolumns.gif");
    ResourceFactory.makeIcon("webtop/client/icons/info.gif");
    ResourceFactory.makeIcon("webtop/client/icons/last_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/leftbutton.gif");
    ResourceFactory.makeIcon("webtop/client/icons/leftbutton_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/missing.gif");
    ResourceFactory.makeIcon("webtop/client/icons/next_item.gif");
    ResourceFactory.makeIcon("webtop/client/icons/next_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/previous_item.gif");
    ResourceFactory.makeIcon("webtop/client/icons/previous_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/program.gif");
    ResourceFactory.makeIcon("webtop/client/icons/program_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/program_details.gif");
    ResourceFactory.makeIcon("webtop/client/icons/program_details_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/rightbutton.gif");
    ResourceFactory.makeIcon("webtop/client/icons/rightbutton_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/smart_link.gif");
    ResourceFactory.makeIcon("webtop/client/icons/upbutton.gif");
    ResourceFactory.makeIcon("webtop/client/icons/upbutton_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/url16.gif");
    ResourceFactory.makeIcon("webtop/client/icons/url16_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/url32.gif");
    ResourceFactory.makeIcon("webtop/client/icons/url32_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/warning.gif");
    ResourceFactory.makeIcon("webtop/client/icons/webtop.gif");

    // load action icons
    ResourceFactory.makeIcon("webtop/client/icons/actions/add_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/attachments.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/def_find.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/dupl_occur.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/end_program.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/first_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/first_view.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/last_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/last_view.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/mark_delete.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/new_group.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/next_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/next_view.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/prev_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/prev_view.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/print_data.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/recover_set.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/refresh.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/text_manager.gif");
    ResourceFactory.makeIcon("webtop/client/icons/actions/update_db.gif");

    // load icons for popup menus
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/copy.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/copy_dis.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/copy_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/cut.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/cut_dis.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/cut_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/delete.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/delete_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/open.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/open_dis.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/open_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/paste.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/paste_dis.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/paste_mo.gif");
    ResourceFactory.makeIcon("webtop/client/icons/popupmenu/working.gif");
  }

  /**
   * The back end class is found by the naming convention and built with its no-argument
   * constructor. Any Throwable is printed and the name is skipped. A second call with the same
   * name replaces the earlier back end, so "system=internet" in the URL ends up replaced by
   * initFramework's own internet back end.
   */
  public void addBackend(String backendName, boolean a_backendHidden)
  {
    String theBackendHtmlClassName = "com.calravio."+backendName+".client.Backend";
    try
    {
      // Backend classes are found by naming convention "com.calravio.<name>.client.Backend". A
      // failure is only printed and the backend is skipped.
      AbstractBackend backend = (AbstractBackend)(Class.forName(theBackendHtmlClassName).getConstructor().newInstance());
      backend.setFramework(this);
      backend.setHidden(a_backendHidden);
      m_availableBackends.put(backendName, backend);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  public boolean isInitialized()
  {
    return m_initialized;
  }

  /**
   * Runs once on the event thread after showFramework. It shows each back end's start page, queues
   * its startup processing, opens the URL's startup form and sets m_initialized. Queued frames are
   * replayed next, then the start pages stored in the user context are opened.
   */
  protected void showStartPages()
  {
    // get all backends with startpages
    AbstractBackend[] backends = getAvailableBackends();
    for (int i = 0; i < backends.length; i++)
    {
      AbstractFormWidget startPage = backends[i].getStartPage();
      if (startPage!=null)
      {
        m_workbook.showForm(startPage);
      }
      // the backend's startup sessions open after its start page (asked off the event thread)
      final AbstractBackend backend = backends[i];
      // processStartupInfo is queued on the response-handle thread, so each back end's startup
      // sessions open after its start page was shown here.
      getCommLib().getResponseHandleThread().addRunnable(new Runnable()
      {
        public void run()
        {
          backend.processStartupInfo();
        }
      });
    }

    if(m_startupForm != null && !"".equals(m_startupForm))
    {
      // m_startupBackend may be null, and startApplication then sends the form to eboks.
      startApplication(m_startupBackend,m_startupForm,m_startupOptions);
    }

    // Set before the queued frames are replayed, so addFrame now shows them (as modal, not
    // activated) instead of queueing them again.
    m_initialized = true;

    if (m_framesToShowAfterInit!=null)
    {
      Enumeration e = m_framesToShowAfterInit.elements();
      while (e.hasMoreElements())
      {
        InternalFrame frame = (InternalFrame)e.nextElement();
        addFrame(frame, true, false);
      }
    }

    XMLElement startPages = UserContext.getInstance(getCommLib()).getWUCElement("webtop", "startpages");

    if (startPages==null)
    {
      return;
    }

    // Each child is one start page whose own children carry a NAME property: "backend" and
    // "formcode" are required, and every other entry becomes a parameter. addInternetView writes
    // entries in this form.
    Enumeration e = startPages.enumerateChildren();
    while(e.hasMoreElements())
    {
      XMLElement startup = (XMLElement)e.nextElement();
      if(startup != null)
      {
        String formCode = null;
        String backend = null;
        Hashtable nameValuePairs = new Hashtable();

        Enumeration e2 = startup.enumerateChildren();
        while(e2.hasMoreElements())
        {
          XMLElement current = (XMLElement)e2.nextElement();
          String name = current.getProperty("NAME");
          String value = current.getContent();
          if(name.equals("backend"))
          {
            backend = value;
          }
          else if(name.equals("formcode"))
          {
            formCode = value;
          }
          else
          {
            nameValuePairs.put(name, value);
          }
        }

        // A start page that lacks its back end or form code is skipped.
        if(formCode != null && backend != null)
        {
          startApplication(backend,formCode,nameValuePairs);
        }
      }
    }
  }

  public void startApplication(String a_backendId, String a_code, Hashtable a_nameValuePairs )
  {
    startApplication(a_backendId,a_code,a_nameValuePairs,false, null, null);
  }

  public void startApplication(String a_backendId, String a_code, Hashtable a_nameValuePairs,IAppStarter a_starter)
  {
    startApplication(a_backendId,a_code,a_nameValuePairs,false,null, a_starter);
  }

  public void startApplication(String a_backendId,
                               String a_code,
                               Hashtable a_nameValuePairs,
                               boolean a_selectIfAlreadyOpen,
                               Runnable a_invokeLater)
  {
    startApplication(a_backendId,a_code,a_nameValuePairs,a_selectIfAlreadyOpen,a_invokeLater, null);
  }

  /**
   * Entry point for opening a form. In auto-hide mode with the panels shown they collapse at once.
   * A null or "eboks" back end goes to startApplicationEboks, which receives only the code and
   * parameters: a_selectIfAlreadyOpen, a_invokeLater and a_starter are not passed on there.
   */
  public void startApplication(String a_backendId,
                               String a_code,
                               Hashtable a_nameValuePairs,
                               boolean a_selectIfAlreadyOpen,
                               Runnable a_invokeLater,
                               IAppStarter a_starter)
  {
	  if (m_autohideMode && !m_autoHidden)
	  {
	      autoHide();
	  }
      if (a_backendId == null || a_backendId.equals("eboks"))
      {
        startApplicationEboks(a_code,
                         null,
                         a_nameValuePairs,
                         false);
      }
      else
      {
        startApplicationOther(a_backendId, a_code, a_nameValuePairs,
                              null,a_selectIfAlreadyOpen,a_invokeLater, a_starter);
      }
  }

  /**
  * showPopupHelp
  *
  * @param a_form: the form that will be used for showing the popup help
  */
  public void showPopupHelp(final EBoksForm a_form)
  {
    m_workbook.showForm(a_form);
  }

  /**
   * Normalizes the eboks base: null, fewer than three characters or no '/' means "this" (the same
   * server); any other value gets a trailing '/'. For example "host:8080/ebox" becomes
   * "host:8080/ebox/" and "ab" becomes "this".
   */
  public void setEboksServer(final String a_eboksServerAbsoluteUrl)
  {
    m_eboksAbsoluteBase = a_eboksServerAbsoluteUrl;

    if ( m_eboksAbsoluteBase == null || m_eboksAbsoluteBase.length() < 3 || a_eboksServerAbsoluteUrl.indexOf('/') == -1)
    {
      m_eboksAbsoluteBase = "this";
    }
    if (! m_eboksAbsoluteBase.equals("this") && ! m_eboksAbsoluteBase.endsWith("/"))
    {
      m_eboksAbsoluteBase = m_eboksAbsoluteBase + "/";
    }
  }

  /**
   * With an "erp" back end a server already set is kept and only an unset one becomes "this";
   * without one the base is reset to "this" on every call.
   */
  public String getEboksServer()
  {
      if(getBackend("erp")!=null)
      {
          if (m_eboksAbsoluteBase == null)
          {
            setEboksServer("this");
          }
      }
      else
      {
          setEboksServer("this");
      }

      return m_eboksAbsoluteBase;
  }

  /**
  * Call this method to open eBoks.
  * @return always true
  */
  public boolean startApplicationEboks(final String a_helpId,
                                       final String a_version,
                                       Hashtable a_inputParams,
                                       final boolean a_openAlways)
  {
    return startApplicationEboks(a_helpId, a_version, a_inputParams, a_openAlways, null);
  }

  /**
   * The version is taken from a_version, then the "version" parameter, then "noversion", and is
   * written back into the table, which changes a caller's Hashtable. With a_openAlways eboks opens
   * even for an empty help id; otherwise a null or empty id or one containing "baanerp/nothing"
   * opens nothing. The result is true in every case.
   */
  public boolean startApplicationEboks(final String a_helpId,
                                       final String a_version,
                                       Hashtable a_inputParams,
                                       final boolean a_openAlways,
                                       IAppStarter a_starter)
  {
    if (a_inputParams == null)
    {
      a_inputParams = new Hashtable();
    }

    String theVersion = a_version;
    if ( null == theVersion )
    {
      theVersion = (String)a_inputParams.get("version");
    }
    if ( null == theVersion )
    {
      theVersion = "noversion";
    }
    a_inputParams.put("version", theVersion);

    String theFromBackend = (String)a_inputParams.get("frombackend");
    if (theFromBackend == null)
    {
      theFromBackend = "";
    }

    if (a_openAlways)
    {
      startApplicationOther("eboks", a_helpId, a_inputParams, null, false,null, a_starter);
      return true;
    }

    if (a_helpId == null || a_helpId.equals("") || a_helpId.indexOf("baanerp/nothing") != -1)
    {
      // no help id, so don't show the eboks panel
      return true;
    }

    // Start eboks
    startApplicationOther("eboks", a_helpId, a_inputParams, null, false,null, a_starter);

    return true;
  }

  /**
   * Opens a form in three steps. The busy count rises on the calling thread, the back end builds
   * the form on the response-handle thread, and the event thread shows or swaps it in and drops
   * the busy count. Each path through the runnable lowers the count it raised.
   */
  private void startApplicationOther(final String a_backendId,
                                     final String a_code,
                                     final Hashtable a_nameValuePairs,
                                     final AbstractFormWidget a_formToBeReplaced,
                                     final boolean a_selectIfAlreadyOpen,
                                     final Runnable a_invokeLater,                                     
                                     final IAppStarter a_appStarter)
  {

    setBusy(true,"");
    getCommLib().getResponseHandleThread().addRunnable(new Runnable()
    {
      public void run()
      {
        Hashtable theNameValuePairs = a_nameValuePairs;
        if (theNameValuePairs == null)
        {
          theNameValuePairs = new Hashtable();
        }
        // An unknown back end id ends the busy period and shows an error dialog; no form is made.
        AbstractBackend theBackend = (AbstractBackend)m_availableBackends.get(a_backendId);
        if (theBackend==null)
        {
          setBusy(false,null);
          alert("Unknown backend " + a_backendId);
        }
        else
        {
          // openForm may return null, for example when the back end runs the program itself; the
          // starter is then told success only if the back end left "runprogram_ok" in the table.
          final AbstractFormWidget theForm = theBackend.openForm(a_code, theNameValuePairs,m_formCount++, a_selectIfAlreadyOpen);

          if(a_appStarter != null)
          {
            // The starter is told whether a form was created or the back end took the start ("runprogram_ok", its title).
            a_appStarter.formCreated(theForm != null || theNameValuePairs.get("runprogram_ok") != null,a_backendId,a_code,theForm != null ? theForm.getTitle(): (String)theNameValuePairs.get("runprogram_ok"));
          }
          // Queue for all concurrent accesses to the Swing GUI.
          SwingUtilities.invokeLater(new Runnable()
          {
              // With a form to replace it takes that form's place; with a form below it is placed
              // on top of that one; otherwise it is shown normally. The busy count drops after the
              // form is placed.
              public void run()
              {
                if (theForm!=null)
                {
                  if (a_formToBeReplaced!=null)
                  {
                    m_workbook.replaceForm(theForm, a_formToBeReplaced);
                  }
                  else
                  {
                    // show the form on top of the form below it, if any
                    if (theForm.getFormBelowThisForm()!=null)
                    {
                        m_workbook.showFormOnTopOfOtherForm(theForm, theForm.getFormBelowThisForm());
                    }
                    else
                    {
                        m_workbook.showForm(theForm);
                    }
                  }
                }
                setBusy(false,null);
              }
          });
          // Queued after the show runnable, and event-thread tasks run in order, so a_invokeLater
          // runs after the form has been placed.
          if (a_invokeLater!=null)
          {
            SwingUtilities.invokeLater(a_invokeLater);
          }
        }
      }
    });
  }

  public void alert (String a_message)
  {
    ModalDialog.showError(this, a_message);
  }

  public void setStatus(String a_message)
  {
  }

  /**
   * Opens a form in place of a_formToBeReplaced, through the same path as startApplication but
   * with no starter and no select-if-open.
   */
  public void replaceApplication(final String a_backendId,
                                 final String a_code,
                                 final Hashtable a_nameValuePairs,
                                 final AbstractFormWidget a_formToBeReplaced,
                                 final Runnable a_invokeLater)
  {
    startApplicationOther(a_backendId, a_code, a_nameValuePairs, a_formToBeReplaced, false, a_invokeLater, null);
  }

  /**
   * The array is rebuilt only when the number of back ends changes. Its order follows the
   * Hashtable's enumeration.
   */
  public AbstractBackend[] getAvailableBackends()
  {
    if ( (m_availableBackendArray == null ) ||
         (m_availableBackendArray.length != m_availableBackends.size()) )
    {
      Vector backends = new Vector();
      Enumeration e = m_availableBackends.elements();
      while(e.hasMoreElements()) {
        backends.addElement(e.nextElement());
      }
      m_availableBackendArray = new AbstractBackend[backends.size()];
      backends.copyInto(m_availableBackendArray);
    }
    return m_availableBackendArray;
  }

  public AbstractBackend getBackend(String a_backendId)
  {
    return (AbstractBackend)m_availableBackends.get(a_backendId);
  }

  /**
   * A null argument list means a plain lookup. Any Throwable from the lookup is printed, and the
   * result is then null.
   */
  public String getResource(String a_resourceId, String[] a_args)
  {
      String result = null;
      try
      {
           if ( a_args == null)
           {
                    result = getResource(a_resourceId);
           }
           else
           {
                    result = m_resource.getResource(a_resourceId, a_args);
           }
      }
      catch (Throwable t)
      {
           System.out.println("Resource exception! ID=" + a_resourceId);
      }
       return result;
  }

  public String getResource(String a_resourceId)
  {
    return m_resource.getResource(a_resourceId);
  }

  public String getResourceJS(String a_resourceId)
  {
    return getResource(a_resourceId);
  }

  public boolean resourceExists(String a_resourceId)
  {
    return m_resource.exists(a_resourceId);
  }

  /**
   * Returns "ssa" whatever look s_skin holds.
   */
  public String getSkin()
  {
    return "ssa";
  }

  public Workbook getWorkbook()
  {
    return m_workbook;
  }

  /**
   * Synchronized so that two threads cannot both construct a framework; after close has cleared
   * s_framework a call builds a new one.
   */
  public static synchronized Framework createInstance (HourGlass a_hourGlass)
  {
    if (s_framework == null)
    {
      s_framework = new Framework(a_hourGlass);
    }

    return s_framework;
  }

  /**
  * @return the created instance
  */
  public static Framework getInstance()
  {
    // Null before createInstance and after close.
    return s_framework;
  }

  public void updateComponentTreeUI()
  {
      SwingUtilities.updateComponentTreeUI(this);
      // Also refreshes the work area that showFramework set as m_splitter's right component.
      SwingUtilities.updateComponentTreeUI(m_splitter.getRightComponent());
  }

  public String getLanguage()
  {
    return m_webtop.getLanguage();
  }

  public boolean isLocalApp()
  {
    // A base URL starting with "local" counts as a local application.
    return m_commLib.getWebtopBaseUrl().startsWith("local");
  }

  /**
   * Busy periods nest. Two starts raise the count to 2, the first completion lowers it to 1 and
   * the hourglass stays busy, and the second returns it to 0 and idle. An extra false is clamped
   * to 0 and calls idle again.
   */
  public void setBusy(boolean a_busy, String a_message)
  {
    if (a_busy)
    {
      m_isBusyCount++;
      if (m_isBusyCount == 1)
      {
        m_hourGlass.busy();
      }
    }
    else
    {
      m_isBusyCount--;
      if (m_isBusyCount <= 0)
      {
        m_isBusyCount = 0;
        m_hourGlass.idle();
      }
    }
  }

  public boolean isSmallIconsInGroupbar()
  {
    return m_shortcutPanel.isSmallIconsInGroupbar();
  }

  public void setIsSmallIconsInGroupbar(boolean a_isSmall)
  {
    m_shortcutPanel.setIsSmallIconsInGroupbar(a_isSmall);
  }

  /**
   * Hiding records the divider as the panel's width, unless the panels are auto-hidden or the
   * divider sits at 0, where it would not be the user's width. It also clears the menu check and
   * the Ctrl+Shift+C binding. Showing restores that width when one is known and not auto-hidden,
   * and binds the key again.
   */
  public void toggleShowHideGroupsBar()
  {
    InputMap theInputMap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);

    if (m_shortcutPanel.isVisible())
    {
      if (!m_autoHidden && m_splitter.getDividerLocation()>0)
      {
        m_lastKnownShortcutPanelWidth = m_splitter.getDividerLocation();
      }
      m_shortcutPanel.setVisible(false);
      m_headerPanel.getMainMenuBar().updateShortcutBarMenuItem(false);
      m_shortcutPanelShown = false;

      theInputMap.remove(KeyStroke.getKeyStroke("control shift C"));
    }
    else
    {
      m_shortcutPanel.setVisible(true);
      m_headerPanel.getMainMenuBar().updateShortcutBarMenuItem(true);
      m_shortcutPanelShown = true;

      if (m_lastKnownShortcutPanelWidth!=-1 && !m_autoHidden)
      {
        m_splitter.setDividerLocation(m_lastKnownShortcutPanelWidth);
      }

      theInputMap.put(KeyStroke.getKeyStroke("control shift C"), "shortcutfocus");
    }

    // force a relayout
    m_shortcutPanel.updateUI();
    // updateUI on the panel and the splitter makes the split pane lay out again after the
    // visibility change.
    m_splitter.updateUI();
  }

  /**
   * Same pattern as the groups bar, for the navigation panel in m_splitter2, with Ctrl+Shift+N and
   * the navigation menu item.
   */
  public void toggleShowHideNavigationWindow()
  {
    InputMap theInputMap = this.getInputMap(WHEN_IN_FOCUSED_WINDOW);

    if (m_navigationPanel.isVisible())
    {
      if (!m_autoHidden && m_splitter2.getDividerLocation()>0)
      {
        m_lastKnownNavigationPanelWidth = m_splitter2.getDividerLocation();
      }
      m_navigationPanel.setVisible(false);
        m_headerPanel.getMainMenuBar().updateNavigationBarMenuItem(false);
      m_navigationPanelShown = false;

      theInputMap.remove(KeyStroke.getKeyStroke("control shift N"));
    }
    else
    {
      m_navigationPanel.setVisible(true);
        m_headerPanel.getMainMenuBar().updateNavigationBarMenuItem(true);

      m_navigationPanelShown = true;

      if (m_lastKnownNavigationPanelWidth!=-1 && !m_autoHidden)
      {
        m_splitter2.setDividerLocation(m_lastKnownNavigationPanelWidth);
      }

      theInputMap.put(KeyStroke.getKeyStroke("control shift N"), "navigationfocus");
    }

    // force a relayout
    m_navigationPanel.updateUI();
    m_splitter2.updateUI();
  }

  /**
   * Turning the mode on starts the hide timer unless the panels are already collapsed; turning it
   * off starts the show timer. Either way the change happens 200 ms later.
   */
  public void toggleAutoHideMode()
  {
      m_autohideMode = !m_autohideMode;

      if (m_autohideMode)
      {
          if (!m_autoHidden)
          {
                m_autoHideTimer.restart();
          }
      }
      else
      {
           m_autoShowTimer.restart();
      }
  }

  /**
   * Called with mouse events. While the panels are shown, movement inside a frame restarts the
   * hide timer. While they are collapsed, a pointer within 10 px of the component's left edge
   * restarts the show timer. On a JScrollInternalFrame the frame itself must also sit within 10 px
   * of its parent's left, so x = 4 on a frame at x = 300 does nothing.
   */
  public void autoHide(final MouseEvent a_evt, final boolean a_isInFrame)
  {
      if (m_autohideMode)
      {
         if (a_isInFrame && !m_autoHidden)
         {
            m_autoHideTimer.restart();
         }
         else if (m_autoHidden && a_evt.getX() < 10)
         {
               if (a_evt.getComponent() instanceof JScrollInternalFrame)
               {
                    if (((JScrollInternalFrame)a_evt.getComponent()).getX() < 10)
                    {
                         m_autoShowTimer.restart();
                    }
               }
               else
               {
                    m_autoShowTimer.restart();
               }
         }
      }
  }

  /**
   * Widths are recorded before the panels are hidden, because hiding moves the dividers;
   * m_autoHidden is set before the change so the other methods see the collapsed state.
   */
  private void autoHide()
  {
        if (m_navigationPanel.isVisible())
        {
            m_lastKnownNavigationPanelWidth = m_splitter2.getDividerLocation();
        }
        if (m_shortcutPanel.isVisible())
        {
            m_lastKnownShortcutPanelWidth = m_splitter.getDividerLocation();
        }
        m_autoHidden = true;
        if (m_navigationPanel.isVisible())
        {
            m_navigationPanel.setVisible(false);
        }
        if (m_shortcutPanel.isVisible())
        {
            m_shortcutPanel.setVisible(false);
        }

        m_navigationPanel.updateUI();
        m_splitter2.updateUI();
        m_shortcutPanel.updateUI();
        m_splitter.updateUI();
  }

  /**
   * Brings back only the panels the user has shown and puts the dividers at the last recorded
   * widths.
   */
  void autoShow()
  {
       m_autoHidden = false;
       if (m_navigationPanelShown)
       {
            m_navigationPanel.setVisible(true);
            m_splitter2.setDividerLocation(m_lastKnownNavigationPanelWidth);
       }
       if (m_shortcutPanelShown)
       {
            m_shortcutPanel.setVisible(true);
            m_splitter.setDividerLocation(m_lastKnownShortcutPanelWidth);
       }

       // force a relayout
       m_navigationPanel.updateUI();
       m_splitter2.updateUI();
       m_shortcutPanel.updateUI();
       m_splitter.updateUI();
  }

  public boolean getBusy()
  {
    return m_isBusyCount > 0;
  }

  /**
   * Replaces only the first "%%": ("Open %% now", "X") gives "Open X now". A null text gives "",
   * and a text without "%%" comes back unchanged.
   */
  public static String replaceText(String a_text, String a_value)
  {
    if (a_text == null)
    {
      a_text = "";
    }
    else
    {
      int pos = a_text.indexOf("%%");

      if (pos > -1)
      {
        String start = a_text.substring(0, pos);
        String end = a_text.substring(pos + 2);
        a_text = start + a_value + end;
      }
    }
    return a_text;
  }

  /**
   * Returns the webtop's root pane, not the one Swing would find by walking up from this panel.
   */
  public JRootPane getRootPane()
  {
    return m_webtop.getTheRootPane();
  }

  public TreeNode showNavigationPath(String a_path, String a_value)
  {
     return showNavigationPath(a_path, a_value, false, null);
  }

  public TreeNode showNavigationPath(String a_path, String a_value, NavigationPathCallback a_callback)
  {
     return showNavigationPath(a_path, a_value, false, a_callback);
  }

  /**
   * Delegates to the navigation window only when the navigation panel is visible or a_scroll is
   * set; otherwise it returns null.
   */
  public TreeNode showNavigationPath(String a_path, String a_value, boolean a_scroll, NavigationPathCallback a_callback)
  {
    if (m_navigationPanel.isVisible() || a_scroll)
    {
      return m_navigationWindow.showNavigationPath(a_path, a_value, a_scroll, a_callback);
    }
    return null;
  }

  public void configureHelpContent()
  {
    m_navigationWindow.configureHelpContent();
  }

  public String getVersion()
  {
    return m_version;
  }

  public String getBuildNumber()
  {
    return m_buildnumber;
  }

  public void addShortcut(ShortcutItem item)
  {
      m_shortcutPanel.addShortcut(item); 
  }

  /**
   * Maps a point size to a CSS size keyword, with a step of 3 (2 for small fonts). Step 3: below
   * 10 xx-small, below 13 x-small, below 16 small, below 105 medium, else large. Step 2: 9, 11, 13
   * and 70. Size 12 gives x-small normally and small with small fonts.
   */
  public String getFontSizeHtml(int a_size, boolean a_smallFonts)
  {
    String theSize = "";
    int correction = a_smallFonts ? 2 : 3;
    if (a_size < 7+correction)
    {
      theSize = "xx-small";
    }
    else if (a_size < 7+2*correction)
    {
      theSize = "x-small";
    }
    else if (a_size < 7+3*correction)
    {
      theSize = "small";
    }
    else if (a_size < 35*correction)
    {
      theSize = "medium";
    }
    else
    {
      theSize = "large";
    }
    return theSize;
  }

  /**
   * CSS fragment for the fixed font, falling back to Monospaced 10 when none is set; that fallback
   * gives "font-family:Monospaced;font-size:x-small" at the normal step.
   */
  public String getDefaultFixedFontStyle(boolean a_smallFonts)
  {
    Font theFont = m_defaultFixedFont;
    if (theFont == null)
    {
      theFont = new Font("Monospaced", Font.PLAIN, 10);
    }
    return  "font-family:" + theFont.getName() +
            ";font-size:" + getFontSizeHtml(theFont.getSize(),a_smallFonts);
  }

  /**
   * Returns the "name,size" form that getFont parses, falling back to "Monospaced,10".
   */
  public static String getDefaultFixedFont()
  {
    Font theFont = m_defaultFixedFont;
    if (theFont == null)
    {
      return getDefaultFixedFontForSkin();
    }
    return theFont.getName() + "," + theFont.getSize();
  }

  public String getDefaultFontStyle(boolean a_smallFonts)
  {
    Font theFont = m_defaultFont!=null ? m_defaultFont : s_defaultFontForCurrentSkin;
    return  "font-family:" + theFont.getName() +
            ";font-size:" + getFontSizeHtml(theFont.getSize(),a_smallFonts);
  }

  /**
   * Same "name,size" form for the user's font, falling back to the current skin's Label.font.
   */
  public static String getDefaultFont()
  {
    Font theFont = m_defaultFont;
    if (theFont == null)
    {
      return getDefaultFontForSkin();
    }
    else
    {
      return theFont.getName() + "," + theFont.getSize();
    }
  }

  public static String getDefaultFontForSkin()
  {
    return s_defaultFontForCurrentSkin.getName() + "," + s_defaultFontForCurrentSkin.getSize();
  }

  public static String getDefaultFixedFontForSkin()
  {
    return "Monospaced,10";
  }

  /**
   * Parses "name,size" into a plain font, for example "Tahoma,11". Null or exactly "Default" gives
   * the skin's font. Any other number of comma parts gives null, and a non-numeric size throws
   * NumberFormatException.
   */
  public static Font getFont(String a_fontString)
  {
    if(a_fontString == null || "Default".equals(a_fontString))
    {
      return s_defaultFontForCurrentSkin;
    }
    Font theFont = null;
    String[] parts = a_fontString.split(",");
    if (parts.length==2)
    {
      theFont = new Font(parts[0], Font.PLAIN, Integer.parseInt(parts[1]));
    }
    return theFont;
  }

  /**
   * The cookie is written every time, and the user context only once it is loaded. "default" in
   * any case becomes "Monospaced,10" before parsing, while getFont itself accepts only "Default".
   */
  public void setDefaultFixedFont(String a_fontString)
  {
    SystemUtil.setCookieProperty("fixedfont", a_fontString);

    if (UserContext.isLoaded(getCommLib()))
    {
      UserContext.getInstance(getCommLib()).setWUCValue("webtop","framework","fixedfont","NameValue", a_fontString);
    }

    if(a_fontString.equalsIgnoreCase("default"))
    {
      a_fontString = getDefaultFixedFontForSkin();
    }
    m_defaultFixedFont = getFont(a_fontString);
  }

  /**
   * 'M' gives the widest character width; the average is the lowercase alphabet's width over 26,
   * so 182 px gives 7.0. The font counts as fixed when 'i' and 'M' are equally wide. The text
   * field height comes from a fresh JTextField under the current look and font defaults.
   */
  private void calculatePixelPerChar()
  {
        FontMetrics f = getFontMetrics(getFont(getDefaultFont()));

        PIXELS_PER_CHAR = f.charWidth('M');
        AVG_PIXELS_PER_CHAR = f.stringWidth("abcdefghijklmnopqrstuvwxyz") / 26.0;
        CHAR_HEIGHT = f.getHeight();
        TEXTFIELD_HEIGHT = new JTextField().getPreferredSize().height;
        IS_FIXEDFONT = f.charWidth('i') == f.charWidth('M');
  }

  /**
   * Persists the font in the cookie and, when loaded, the user context. It then makes it the UI
   * default: every FontUIResource key gets the plain font, and a few keys get bold, so "Tahoma,11"
   * yields plain 11, bold 11 and 13 for WebtopLabel. After initialization no refresh happens here.
   */
  public void setDefaultFont(String a_fontString)
  {
    SystemUtil.setCookieProperty("font", a_fontString);

    if (UserContext.isLoaded(getCommLib()))
    {
      UserContext.getInstance(getCommLib()).setWUCValue("webtop","framework","font","NameValue", a_fontString);
    }

    Font theFont = getFont(a_fontString);
    UIDefaults defaults = UIManager.getDefaults();

    FontUIResource fontResource = new FontUIResource(new Font(theFont.getName(), Font.PLAIN, theFont.getSize()));
    FontUIResource boldFontResource = new FontUIResource(new Font(theFont.getName(), Font.BOLD, theFont.getSize()));
    FontUIResource mediumBoldFontResource = new FontUIResource(new Font(theFont.getName(), Font.BOLD, theFont.getSize()+2));
    
    m_defaultFont = theFont;

    // All font keys are set to plain first and the bold ones after, so the bold values are not
    // overwritten by the loop.
    Enumeration aEnum = defaults.keys();
    while (aEnum.hasMoreElements())
    {
      Object a_key = aEnum.nextElement();
      if (UIManager.get(a_key) instanceof FontUIResource)
      {
        UIManager.put(a_key, fontResource);
      }
    }

    UIManager.put("GroupBarGroup.font", boldFontResource);
    UIManager.put("InternalFrame.titleFont", boldFontResource);
    UIManager.put("Label.fontBold", boldFontResource);
    UIManager.put("TitledBorder.font", boldFontResource);
    
    UIManager.put("WebtopLabel.font", mediumBoldFontResource);

    if (!m_initialized)
    {
      // refresh the UI while not yet initialized
      SwingUtilities.updateComponentTreeUI(this);
    }
  }

  /**
   * The user's font size when set, else the skin's.
   */
  public int getDefaultFontSize()
  {
    Font theFont = m_defaultFont!=null ? m_defaultFont : s_defaultFontForCurrentSkin;
    return theFont.getSize();
  }

  public Webtop getWebtop()
  {
    return m_webtop;
  }

  public boolean isClosing()
  {
    return m_closing;
  }

  public String getConnId()
  {
    return m_webtop.getConnId();
  }

  public int getWebUIId()
  {
    return m_webtop.getWebUIId();
  }

  /**
   * Every request restarts the keep-alive count, so a ping is only sent after a quiet interval.
   */
  public void restartPing()
  {
    if (m_keepAliveThread != null)
    {
      m_keepAliveThread.reset();
    }
  }

  /**
   * @param a_seconds the keep-alive interval the server asks for, in seconds
   */
  public void setPingInterval(int a_seconds)
  {
    // The server gives seconds and the timer takes milliseconds, so 300 becomes 300000.
    if (m_keepAliveThread != null)
    {
      m_keepAliveThread.setInterval(a_seconds * 1000L);
    }
  }

  public boolean isInBidiMode()
  {
    return m_bidiMode;
  }

  public void setBidiMode(boolean a_bidiMode)
  {
    m_bidiMode = a_bidiMode;
    s_lastBidiMode = a_bidiMode;
  }

  /**
   * The bidi mode of the framework that set it last; for look-and-feel classes that have no
   * framework at hand.
   */
  public static boolean getLastBidiMode()
  {
    return s_lastBidiMode;
  }

  /**
   * Null before showFramework has built the docking panel.
   */
  public DockingManager getDockingManager()
  {
    return m_dockableHolderPanel != null ? m_dockableHolderPanel.getDockingManager() : null;
  }

  public void addMessageListener(IMessageListener a_listener)
  {
    m_messageListeners.addElement(a_listener);
  }

  /**
   * Hands a message from the host page to every registered listener.
   */
  public void dispatchMessage(String a_type, String a_context)
  {
    Enumeration e = m_messageListeners.elements();
    while (e.hasMoreElements())
    {
      ((IMessageListener)e.nextElement()).messageReceived(a_type, a_context);
    }
  }

  public NavigationService getNavigationService()
  {
    // Built on first use and kept for the rest of the session.
    if (m_navigationService == null)
    {
      m_navigationService = new NavigationService(this);
    }
    return m_navigationService;
  }

  public void refreshCommonUIMenu(String a_backendId)
  {
    getNavigationService().refreshProvider(a_backendId);
  }

  public void showNavigationPathInCommonUI(TreeNode a_node)
  {
    getNavigationService().showNavigationPath(a_node);
  }

  /**
   * Saves the navigation tree of each backend that keeps its state.
   */
  public void saveBackendNavigation()
  {
    AbstractBackend[] backends = getAvailableBackends();
    for (int i = 0; i < backends.length; i++)
    {
      // Only back ends of the saving-state kind are asked to save; the others are passed over.
      if (backends[i] instanceof AbstractBackendSavingState)
      {
        ((AbstractBackendSavingState)backends[i]).save();
      }
    }
  }

  public ExternalConnectionListener getExternalConnectionListener()
  {
    return m_externalConnectionListener;
  }

  public int getListenPort()
  {
    return m_listenPort;
  }

  /**
   * A port of 0 again means no listener is running.
   */
  public void stopExternalConnectionListener()
  {
    m_externalConnectionListener.stopListening();
    m_listenPort = 0;
  }

  /**
   * Registers a form whose desk is shown in a browser window outside the webtop.
   */
  public void registerExternalDesk(int a_id, String a_conId, AbstractFormWidget a_form)
  {
    // Both tables point at the same form, so a desk can be reached by its numeric id or its
    // connection id.
    m_externalDesksById.put(Integer.valueOf(a_id), a_form);
    m_externalDesksByConId.put(a_conId, a_form);
  }

  public void deRegisterExternalDesk(int a_id, String a_conId)
  {
    m_externalDesksById.remove(Integer.valueOf(a_id));
    m_externalDesksByConId.remove(a_conId);
  }

  /**
   * The browser window of desk a_id was closed: the form behind it is closed too.
   */
  public void externalDeskClosed(int a_id)
  {
    // An id that is not registered is ignored. The table entry is not removed here.
    AbstractFormWidget form = (AbstractFormWidget)m_externalDesksById.get(Integer.valueOf(a_id));
    if (form != null)
    {
      form.close();
    }
  }

  public void externalDeskClosedByConId(String a_conId)
  {
    AbstractFormWidget form = (AbstractFormWidget)m_externalDesksByConId.get(a_conId);
    if (form != null)
    {
      form.close();
    }
  }

  /**
   * A command from the desk window: a_urlParams ("name=value&...") become the command's
   * parameters.
   */
  public void externalDeskOnFormCommand(String a_conId, String a_cmdId, String a_urlParams, boolean a_acknowledge)
  {
    // An unknown connection id is ignored. A null or empty parameter string becomes an empty
    // table, since getNameValues needs a non-empty query.
    AbstractFormWidget form = (AbstractFormWidget)m_externalDesksByConId.get(a_conId);
    if (form != null)
    {
      form.onFormCommand(a_cmdId, (a_urlParams == null || a_urlParams.length() == 0 ? new Hashtable() : getNameValues(a_urlParams)), a_acknowledge);
    }
  }

  public void addFrameworkListener(IFrameworkListener a_listener)
  {
    m_frameworkListeners.addElement(a_listener);
  }

  public void removeFrameworkListener(IFrameworkListener a_listener)
  {
    m_frameworkListeners.removeElement(a_listener);
  }

  /**
   * Tells the listeners (for example browser panes that float above the workbook) to hide while
   * an auto-hidden frame slides over them, and to show again afterwards.
   */
  public void tempHideFrameworkListeners(boolean a_hide)
  {
    // A copy is walked so that listeners may register or remove themselves while hiding.
    Enumeration e = ((Vector)m_frameworkListeners.clone()).elements();
    while (e.hasMoreElements())
    {
      ((IFrameworkListener)e.nextElement()).tempHide(a_hide);
    }
  }

  /**
   * @param a_skipSave true when the connection is gone, so the user context is not saved to it
   */
  public void logOff(boolean a_skipSave)
  {
    // m_skipSave is read later by close, when the log-off reaches it.
    m_skipSave = a_skipSave;
    logOff();
  }

  /**
   * Logs off and starts again with the same start url.
   */
  public void restart(boolean a_skipSave)
  {
    // The restart flag is set on the webtop before the log-off begins, so it is in place by the
    // time the log-off runs.
    m_webtop.setInRestart(true);
    logOff(a_skipSave);
  }

  public StackPanel getStackPanel()
  {
    // Created on first use and shared afterwards.
    if (m_stackPanel == null)
    {
      m_stackPanel = new StackPanel();
    }
    return m_stackPanel;
  }

  public ContainerGroups getShortcutPanel()
  {
    return m_shortcutPanel;
  }

  public int getLabelWidth(String a_text)
  {
    // Measured with UIManager's current Label.font, which setDefaultFont replaces.
    return getFontMetrics(UIManager.getFont("Label.font")).stringWidth(a_text);
  }

  public int getHorizontalAlignment()
  {
    // In bidi mode text aligns right, otherwise left.
    return isInBidiMode() ? SwingConstants.RIGHT : SwingConstants.LEFT;
  }

  /**
   * No first day of the week is configured: 0 lets the calendar use the locale's.
   */
  public int getFirstDayOfWeek()
  {
    return 0;
  }

  public boolean isNewWindow()
  {
    return m_newWindow;
  }

  public void setNewWindow(boolean a_newWindow)
  {
    m_newWindow = a_newWindow;
  }

  public boolean isOpenSessionsInNewPage()
  {
    return m_openSessionsInNewPage;
  }

  public void setOpenSessionsInNewPage(boolean a_openSessionsInNewPage)
  {
    m_openSessionsInNewPage = a_openSessionsInNewPage;
  }

  public ScreenCapturePage getLastAccessedFormsPage()
  {
    return m_lastAccessedFormsPage;
  }

  public void setLastAccessedFormsPage(ScreenCapturePage a_page)
  {
    m_lastAccessedFormsPage = a_page;
  }

  /**
   * Hands the shortcut of the active form to the hosting page.
   */
  public void setShortcutContext(ShortcutContext a_context)
  {
    // Name, description, absolute URL and context of the shortcut are sent as a "sendMessage" call
    // to the hosting page.
    new CompanyOnWebPartsClient(new CompanyOnAppletClient(m_webtop, "sendMessage")).setShortcutContext(
      a_context.getName(), a_context.getDescription(), a_context.getAbsoluteURL(), a_context.getContext());
  }

  public void addFilterOperator(String a_id, String a_description)
  {
    m_filterOperators.put(a_id, a_description);
  }

  public String getOperatorDescription(String a_id)
  {
    return (String)m_filterOperators.get(a_id);
  }

  public void addFieldType(String a_fieldType, Vector<String> a_operators)
  {
    m_fieldTypes.put(a_fieldType, a_operators);
  }

  /**
   * @return the filter operators of the field type; empty when the server named none
   */
  public Vector<String> getfilterOperators(String a_fieldType)
  {
    // A miss returns a new empty Vector, so adding to it registers nothing for the field type.
    Vector<String> operators = (Vector<String>)m_fieldTypes.get(a_fieldType);
    return operators != null ? operators : new Vector<String>();
  }

  /**
   * Starts the application only when its backend allows the program to be run.
   */
  public void startApplicationIfAllowed(String a_backendId, String a_code, Hashtable a_nameValuePairs)
  {
    // A missing back end, or one that refuses the program code, opens nothing and reports nothing.
    AbstractBackend backend = getBackend(a_backendId);
    if (backend != null && backend.isRunProgramAllowed(a_code))
    {
      startApplication(a_backendId, a_code, a_nameValuePairs);
    }
  }

  public void onHelp(final String[] a_helpNamesValuePairs, Hashtable a_inputParams, boolean a_openAlways)
  {
    if (a_helpNamesValuePairs != null)
    {
      startApplicationEboks(a_helpNamesValuePairs[0], a_helpNamesValuePairs[1], a_inputParams, a_openAlways);
    }
  }

  /**
   * Opens a web page in the internet backend. A page shown at startup is kept in the user
   * context's start pages, which showStartPages opens again at the next start.
   */
  public void addInternetView(String a_url, String a_description, boolean a_showAtStartup, boolean a_docked)
  {
    // Every parameter is a string. When shown at startup, the start page is stored under the URL
    // with "backend" and "formcode" plus these parameters, which is the form showStartPages reads
    // back.
    Hashtable params = new Hashtable();
    params.put("description", a_description);
    params.put("docked", String.valueOf(a_docked));
    params.put("showAtStartup", String.valueOf(a_showAtStartup));
    if (a_showAtStartup)
    {
      UserContext wuc = UserContext.getInstance(getCommLib());
      wuc.setWUCValue("webtop", "startpages", a_url, "backend", "internet");
      wuc.setWUCValue("webtop", "startpages", a_url, "formcode", a_url);
      Enumeration e = params.keys();
      while (e.hasMoreElements())
      {
        String name = (String)e.nextElement();
        wuc.setWUCValue("webtop", "startpages", a_url, name, (String)params.get(name));
      }
    }
    startApplication("internet", a_url, params);
  }

  public void removeInternetView(String a_url)
  {
    // Removes the start page stored under this URL by addInternetView, so it no longer opens at
    // the next start.
    UserContext.getInstance(getCommLib()).deleteWUCFragment("webtop", "startpages", a_url, null);
  }

  /**
   * Opens the login page with the given parameters (environment and user context of a profile)
   * in a new page of the hosting browser.
   */
  public void startNewProfile(Map<String,String> a_parameters)
  {
    // Values are URL-encoded as UTF-8 and keys are used as given; each pair ends in '&', so a
    // value "en us" becomes "en+us&". HashMap order decides the order of the pairs.
    StringBuffer url = new StringBuffer(m_webtop.getWebtopBaseUrl() + "servlet/login?");
    for (Map.Entry<String,String> entry : a_parameters.entrySet())
    {
      try
      {
        url.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
    }
    m_webtop.openProfile(url.toString());
  }

  /**
   * Accessibility mode (read-only fields take the focus too); nothing switches it on yet.
   */
  public boolean isAccessibility()
  {
    return m_accessibility;
  }

  public boolean isMandatoryFieldIndicationOn()
  {
    return m_mandatoryFieldIndication;
  }

  public void setShowMandatoryFieldIndication(boolean a_show)
  {
    m_mandatoryFieldIndication = a_show;
  }

  public boolean isMouseOverInGrid()
  {
    return m_mouseOverInGrid;
  }

  public void setMouseOverInGrid(boolean a_mouseOver)
  {
    m_mouseOverInGrid = a_mouseOver;
  }

  public void toggleMandatoryFieldIndication(Command a_command)
  {
    // Each of these toggles flips its flag, updates the command's selected state, and stores the
    // flag as "1" or "0" under the user context's "options".
    m_mandatoryFieldIndication = !m_mandatoryFieldIndication;
    a_command.select(m_mandatoryFieldIndication);
    UserContext.getInstance(getCommLib()).setWUCValue("webtop", "framework", "options", "mandatory.indication", m_mandatoryFieldIndication ? "1" : "0");
  }

  public void toggleMouseOverInGrid(Command a_command)
  {
    m_mouseOverInGrid = !m_mouseOverInGrid;
    a_command.select(m_mouseOverInGrid);
    UserContext.getInstance(getCommLib()).setWUCValue("webtop", "framework", "options", "mouse.over.in.grid", m_mouseOverInGrid ? "1" : "0");
  }

  public void toggleNewWindow(Command a_command)
  {
    m_newWindow = !m_newWindow;
    a_command.select(m_newWindow);
    UserContext.getInstance(getCommLib()).setWUCValue("webtop", "framework", "options", "new.window", m_newWindow ? "1" : "0");
  }

  /**
   * Looks a navigation path up in the tree of the backend without showing it.
   */
  public TreeNode getTreeNode(String a_backendId, String a_path)
  {
    return m_navigationWindow.showNavigationPath(a_backendId, a_path, true, null);
  }

  public JColorChooser getColorChooser()
  {
    // One chooser is created on first use and shared, so its last settings carry over between
    // uses.
    if (m_colorChooser == null)
    {
      m_colorChooser = new JColorChooser();
    }
    return m_colorChooser;
  }

  /**
   * The class of a loaded backend, the anchor of its resources; null when it is not loaded.
   */
  public static Class getBackendClass(String a_backendId)
  {
    // Static, so it returns null both when no framework exists and when the back end is not
    // loaded.
    AbstractBackend backend = s_framework != null ? s_framework.getBackend(a_backendId) : null;
    return backend != null ? backend.getClass() : null;
  }

  public int getAppletWidth()
  {
    return m_webtop.getWidth();
  }

  /**
   * Opens a copy of the current profile in a new Web UI page: the same environment and user
   * context, marked as started from this Web UI, in the language the session asks for.
   */
  public void startCopyOfProfileWithNewWebUIInfo(NewWebUIInfo a_info)
  {
    // Only the environment and user-context parameters present in the current URL are copied; the
    // originator marker is always added, and the language only when the session gives one.
    Map<String,String> parameters = new HashMap<String,String>();
    parameters.put(Webtop.PARAM_ORIGINATOR, Webtop.VALUE_NEW_WEBUI);
    String[] names = { Webtop.PARAM_BAAN_ENVIRONMENT, Webtop.PARAM_WEBTOP_USER_CONTEXT };
    for (int i = 0; i < names.length; i++)
    {
      if (m_webtop.getUrlParameter(names[i]) != null)
      {
        parameters.put(names[i], m_webtop.getUrlParameter(names[i]));
      }
    }
    if (a_info.getLanguage() != null)
    {
      parameters.put("language", a_info.getLanguage());
    }
    startNewProfile(parameters);
  }

  /**
   * The parameter order differs from the other onHelp overloads, but the call reaches
   * startApplicationEboks in the same way.
   */
  public void onHelp(String a_helpId, String a_version, boolean a_openAlways, Hashtable a_inputParams)
  {
    startApplicationEboks(a_helpId, a_version, a_inputParams, a_openAlways);
  }

}
