/*
 * Entry point that runs either as an applet or, through main, as a standalone application. Static
 * fields hold the start mode, base URL, mode flags, language, user and silent login URL. init
 * fills them from applet parameters, main fills them from arguments, and other client classes read
 * them through the static getters. start puts a JarLoader into the content pane to load and start
 * the framework, while stop and destroy run close listeners that the framework registers. As an
 * application, createAndShowFramework moves a new instance's content pane into a maximised frame
 * and calls init and start itself; under Web Start, a single-instance listener routes later
 * launches to changeUrl.
 */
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
import java.io.File;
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
import javax.swing.WindowConstants;

/*
*  This applet does nothing more than to create a framework object.
*/
public class Webtop extends javax.swing.JApplet implements PropertyChangeListener
{

    /**
     * main and restartWithUrl set this false before creating an instance, which sends init down
     * the Web Start branch.
     */
    private static boolean s_startedAsApplet = true;
    private static Webtop s_applet;
    private static JFrame s_frame;
    private static String s_webtopBaseUrl;
    private static boolean s_webhelponly = false;
    private static boolean s_adminonly  = false;
    private static boolean s_debug      = false;
    private static boolean s_guiTest    = false;
    private static boolean s_sso        = false;
    private static String s_language;
    private static String s_user = null;
    private static String s_silentWebtopUrl;
    private static boolean s_gotoLogin = false;
    private ActionListener m_closeListener;
    private ActionListener m_closeListener2;
    /**
     * Static, so a second instance in the same VM can see that one is already running.
     */
    private static boolean s_started = false;
    /**
     * Held as Object; casts to the JNLP types are made only after the lookup has succeeded.
     */
    Object m_webStartSingleInstanceService = null;
    Object m_singleInstanceListener = null;
    JComponent m_mostRecentFocusOwner = null;

    public void init()
    {
	s_applet = this;
	// Track the focus owner so that requestFocus() can restore it
	boolean ok = true;
	// Listens to every focus change so that propertyChange can record the last Swing focus owner.
	KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(this);

	if (s_startedAsApplet) {
	    String codeBase = getCodeBase().toString();
	    // Example: a code base ending in ".../webtop/applets/" gives a base URL ending in
	    // ".../webtop/", since lastIndex + 1 keeps the slash.
	    int lastIndex = codeBase.lastIndexOf("/applets");
	    if (lastIndex == -1)
	    {
		// No applets directory in the code base: use the webtopurl parameter
		codeBase = getParameter("webtopurl");
                s_webtopBaseUrl = codeBase;
	    } else
	    {
                s_webtopBaseUrl = codeBase.substring(0, lastIndex + 1);
	    }
	    // first check what to show....
		s_webhelponly = "true".equals(getParameter("webhelponly"));
		s_adminonly = "true".equals(getParameter("admin"));
		s_debug = "true".equals(getParameter("debug"));
		s_guiTest = "true".equals(getParameter("guitest"));
                s_sso = "true".equals(getParameter("sso"));
		// A silent URL is taken only when the code base had an applets folder; otherwise webtopurl
		// was already used as the base URL.
		s_silentWebtopUrl = lastIndex == -1 ? null : getParameter("webtopurl");
		if ("".equals(s_silentWebtopUrl))
		{
			s_silentWebtopUrl = null;
		}
		 if (getParameter("language") != null)
	        {
	            s_language = getParameter("language");
	        } else
	        {
	            if (s_silentWebtopUrl != null)
	            {
	                // Example: "user=x&lang=dutch&env=y" yields "dutch"; when no ampersand
	                // follows, the rest of the string is used.
	                int index = s_silentWebtopUrl.indexOf("lang=");
	                if (index != -1)
	                {
	                    String lang = s_silentWebtopUrl.substring(index + 5);
	                    index = lang.indexOf("&");
	                    if (index != -1)
	                    {
	                        lang = lang.substring(0, index);
	                    }
	                    s_language = lang;
	                }
	            }
	        }
	    if (s_language == null)
	    {
	        // now determine the language from the current client Locale
	        s_language = getLanguageFromLocale().toLowerCase();
	    }

	    // The version is parsed as a float, so "1.4" fails the 1.5 check and "1.8" passes. A value
	    // that cannot be parsed also counts as too old, and the browser is sent to the install
	    // page.
	    String version = System.getProperty("java.specification.version");
	    try{
		float v = Float.parseFloat(version);
		if (v < (float)1.5){
		    ok = false;
		}
	    }catch (Exception e){
		ok = false;
	    }
	    if (!ok){
		// redirect the user to the install java page
		try{
		    getAppletContext().showDocument(new URL(s_webtopBaseUrl + "servlet/com.calravio.webtop.servlet.login.AppletBuilderServlet?jre=install"));
		}catch (Exception e){}
	    }
        } else
        {
            //When started using Web Start, check if the Web Start Single Instance Service is installed
	    try {
		// Outside Web Start the lookup throws, the field stays null, and destroy then skips
		// removing the listener.
		m_webStartSingleInstanceService = ServiceManager.lookup("javax.jnlp.SingleInstanceService");
		m_singleInstanceListener = new SingleInstanceListener() {
		    public void newActivation(String[] params) {
			// Only the second activation parameter is used, as the new URL.
			if (params.length > 1) {
			    changeUrl(params[1]);
                        }
		    }
                };
                ((SingleInstanceService)m_webStartSingleInstanceService).addSingleInstanceListener((SingleInstanceListener)m_singleInstanceListener);
	    } catch (Exception e) {
		m_webStartSingleInstanceService = null;
	    }
        }
        
    }
    
    public void stop()
    {
        // The mode flags are reset before the early return, so they are cleared even for a refused
        // duplicate instance.
        s_gotoLogin = false;
        s_webhelponly = false;
        s_adminonly = false;
        s_silentWebtopUrl = null;
        // start names the pane "STOP" when another instance was already running. Nothing was
        // loaded here, so nothing is unloaded, and s_started stays true for the running instance.
        if ("STOP".equals(getContentPane().getName()))
                return;
        
    	s_started = false;
        Thread t = null;
        if (m_closeListener != null)
        {
        	// The first listener runs on the calling thread, then the content is removed, and then
        	// the second listener runs on its own thread; stop waits at most 10 seconds for that
        	// thread.
        	m_closeListener.actionPerformed(null);
        	Container container = getContentPane();
	        container.removeAll();
	        if (m_closeListener2  != null)
	        {
	             t = new Thread()
	             {
	                 public void run()
	                 {
	                     m_closeListener2.actionPerformed(null);
	                 }
	             };
	             t.start();
	        }
        }
        try 
        {
            if (t != null)
        	t.join(10000);
        } catch (InterruptedException ex) 
        {
        }
        m_closeListener = null;
        super.stop();
    }
    
    public void start()
    {
    	Container container = getContentPane();
    	// A true static flag means another instance in this VM is active, so only a notice is
    	// shown.
    	if (s_started)
    	{
    	    container.setName("STOP"); // mark that we will not do a stop
    	    container.add(new JLabel("Infor WebTop is already running somewhere else. Please close this browser."));
    	} else
    	{
            container.add(new JarLoader("system=framework", null));
    	    container.validate();
    	    s_started = true;
        }
        super.start();
    }

    public void destroy()
    {
        // stop runs here only while a close listener is still set, that is, when stop has not yet
        // unloaded the framework.
        if (m_closeListener != null)
        {
            stop();
        }
       
        if (m_webStartSingleInstanceService != null)
        {
            ((SingleInstanceService)m_webStartSingleInstanceService).removeSingleInstanceListener((SingleInstanceListener)m_singleInstanceListener);
        }
        
        super.destroy();
    }

    public void propertyChange(PropertyChangeEvent ev) {
	if (ev.getPropertyName().equals("permanentFocusOwner")) {
	    // Focus owners that are not JComponents are ignored, so the last Swing owner is kept.
	    if ((Component)ev.getNewValue() instanceof JComponent) {
		m_mostRecentFocusOwner = (JComponent)ev.getNewValue();
            }
        }
    }

    public void requestFocus() {
	if (m_mostRecentFocusOwner != null) {
	    m_mostRecentFocusOwner.requestFocus();
        }
    }

    //processes for releasing Framework
    public void setCloseListenerCalledInAWTThread(ActionListener listener)
    {
        m_closeListener = listener;
    }
    
    // called after the other unloading has taken place
    public void setCloseListenerCalledOutsideAWTThread(ActionListener listener)
    {
        m_closeListener2 = listener;
    }

    /**
     * Forwards to the framework by reflection. Any failure, including having no framework, is
     * swallowed.
     */
    public void changeUrl(String a_newUrl) {
	try {
	    Object framework = getFramework();
	    Class c = framework.getClass();
	    Method m = c.getMethod("changeUrl", new Class[]{String.class});
	    m.invoke(framework, new Object[]{a_newUrl});
	} catch (Exception e) {
	}
    }
    
    /**
     * Stops this instance and the stored one, disposes the frame, and switches to application
     * mode. The frame is then rebuilt later on the event thread using the new silent URL.
     */
    public void restartWithUrl(String a_newUrl){
	stop();
	s_applet.stop();	
	if (s_frame != null) {
	    s_frame.dispose();
	}
    s_startedAsApplet = false;
    s_started = false;
	s_silentWebtopUrl = a_newUrl;
	SwingUtilities.invokeLater(new Runnable(){
	    public void run(){
		createAndShowFramework();
	    }
	});
    }

    /**
     * Returns null on any failure. Callers then fail at getClass inside their own try blocks.
     */
    private Object getFramework(){
	try {
	    Class c = Class.forName("com.calravio.webtop.client.Framework");
	    Method m = c.getMethod("getInstance", new Class[0]);
	    Object framework = m.invoke(null, new Object[0]);
	    return framework;
	} catch (Exception e) {
	    return null;
	}
    }

   public boolean shouldShowCloseMessage() {
    try{
           Object framework = getFramework();
           Class c = framework.getClass();
           Method m = c.getMethod("shouldShowCloseMessage", new Class[0]);
           return ((Boolean)m.invoke(framework, new Object[0])).booleanValue();
    }catch (Exception e){
           e.printStackTrace();
        }
        // Any failure falls back to showing the close message.
        return true;
   }

   public void showCloseForJWS(){
    try{
           Object framework = getFramework();
           Class c = framework.getClass();
           Method m = c.getMethod("showCloseForJWS", new Class[0]);
           m.invoke(framework, new Object[0]);
        }catch (Exception e){
           e.printStackTrace();
        }
   }

    public static boolean isStartedAsApplet()
    {
        return s_startedAsApplet;
    }

    public static Webtop getInstance()
    {
	return s_applet;
    }
    
    public static boolean webHelpOnly()
    {
        return s_webhelponly;
    }

    public static boolean inAdminMode()
    {
        return s_adminonly;
    }
    /**
     * Debug is on if the parameter said so or if a fixed flag file exists on the local disk; the
     * file is checked on every call.
     */
    public static boolean inDebugMode()
    {
        File file = new File("C:\\debugwebtop.flg");
	return s_debug || file.exists();
    }

    public static void setGuiTestMode(boolean guitest)
    {
        s_guiTest = guitest;
    }

    public static boolean inGuiTestMode()
    {
        return s_guiTest;
    }

    public static boolean inSSOMode()
    {
        return s_sso;
    }
    
    public static boolean gotoLogin()
    {
        // Example: web-help-only mode with no silent URL and no other flag gives false. With
        // neither web-help-only nor a silent URL set, the result is true.
        return s_gotoLogin || s_sso || inDebugMode() || (!s_webhelponly && s_silentWebtopUrl == null);
    }

    public static void setGotoLogin()
    {
        s_gotoLogin = true;
    }

    /**
     * After a normal stop, s_started is false, so start adds a fresh JarLoader and the framework
     * loads again.
     */
    public void logOffAndLogin()
    {
        stop();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
	start();
    }

    public static String getSilentWebtopUrl()
    {
        return s_silentWebtopUrl;
    }

    public static String getWebtopBaseUrl()
    {
        return s_webtopBaseUrl;
    }

    public static String getLanguage()
    {
    	if (s_language == null)
    	{
        	// Lowercased, as in init: "English" becomes "english".
        	s_language = getLanguageFromLocale().toLowerCase();
    	}
        return s_language;
    }

    public static void setLanguage(String a_language)
    {
        s_language = a_language;
    }

    public static String getLanguageFromLocale()
    {
        Locale locale = Locale.getDefault();
        // Gives the language name in English; for example, a German default locale gives "German",
        // which callers lowercase.
        return locale.getDisplayLanguage(Locale.ENGLISH);
    }

    public static String getUser()
    {
    	// In admin mode with no user set, the user becomes "admin" and stays so.
    	if (s_user == null && s_adminonly)
    	{
    		s_user = "admin";
    	}
        return s_user;
    }
    public static void setUser(String a_user)
    {
        s_user = a_user;
    }
    
    public static JFrame createAndShowFramework()
    {
        // This instance is never placed in a browser. Only its content pane moves into the frame,
        // and init and start are called in applet lifecycle order.
        JApplet applet = new Webtop();
	String title = "Infor WebTop";
	if (webHelpOnly()){
	    title = "Infor Web Help";
	}
	if (inAdminMode()){
	    title = "Infor WebTop administration console";
	}
	s_frame = new JFrame(title);
	applet.init();
        s_frame.setContentPane(applet.getContentPane());
	s_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	s_frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // When started as an application, let the framework show its
                // close message instead of closing if it asks for that
                if (!s_startedAsApplet && ((Webtop)applet).shouldShowCloseMessage()) {
                    ((Webtop)applet).showCloseForJWS();
                } else {
                    ((Webtop)applet).doClose();
                }
            }
        });
	if (webHelpOnly()){
	    s_frame.setIconImage(loadImage("webhelp.gif").getImage());
	}else{
	    s_frame.setIconImage(loadImage("webtop.gif").getImage());
	}
	if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
	    s_frame.setExtendedState(Frame.MAXIMIZED_BOTH);
	} else {
	    s_frame.setState(Frame.NORMAL);
	}
	Toolkit toolkit = Toolkit.getDefaultToolkit ();
	Dimension dimension = toolkit.getScreenSize();
	// The frame is the screen size less 50 pixels in height, e.g. 1080 becomes 1030, applied after
	// the maximise request.
	dimension.height -= 50;
	s_frame.setSize(dimension);
        s_frame.setVisible(true);
        applet.start();
        return s_frame;
    }
    
    public void doClose()
    {
     	
        // s_applet is whichever instance ran init last, since init overwrites it.
        s_applet.stop();
		s_frame.dispose();
        System.exit(0);
    }
    
    public static int getLeft()
    {
        Point p = new Point(0, 0);
        // Screen position of the top-left corner of the applet or of the frame, depending on the
        // start mode.
        SwingUtilities.convertPointToScreen(p, (Component) getTheRootPaneContainer());
        return p.x;
    }
    
    public static int getTop()
    {
        Point p = new Point(0, 0);
        SwingUtilities.convertPointToScreen(p, (Component) getTheRootPaneContainer());
        return p.y;
    }
    
    public static JRootPane getTheRootPane()
    {
        return getTheRootPaneContainer().getRootPane();
    }

    public static RootPaneContainer getTheRootPaneContainer()
    {
	if (s_startedAsApplet){
            return s_applet;
	}
        return s_frame;
    }
    
    public static ImageIcon loadImage(String a_image)
    {
        ImageIcon image = null;
        try
        {
            // load the icon as a stream (works as app, applet or jnlp)
            InputStream resource = Webtop.class.getResourceAsStream(a_image);
            BufferedInputStream in = new BufferedInputStream(resource);
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int n;
            // Copies the resource in 1 KB chunks until read returns -1. Any exception is printed
            // and null is returned.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.flush();
            buffer = out.toByteArray();
            out.close();
            image = new ImageIcon(buffer);
         } catch (Exception e)
         {
	     e.printStackTrace();
         }
         return image;
    }
    
    public static void main(String[] args)
    {
	s_startedAsApplet = false;
	// With no arguments, usage is printed and a default local server URL is used.
	if (args.length == 0){
	    System.out.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
	    System.out.println("example 1: Webtop http://localhost/webtop/");
	    System.out.println("example 2: Webtop http://server-one.example/webtop/ webhelponly");
	    System.out.println("example 3: Webtop local webhelponly english");
	    System.out.println("example 4: Webtop http://localhost/webtop/ admin");
	    System.out.println("example 5: Webtop http://localhost/webtop/ debug");
	    System.out.println("example 6: Webtop http://server-two.example/webtop_ja/ webtop.user=someuser&webtop.password=PASSWORD&baan.environment=some-environment&language=japanese");
	    args = new String[]{"http://localhost/webtop/"};
	}
        String[] arguments = null;
        // With "-open", the second argument holds all the real arguments, separated by spaces.
        if (args[0].equalsIgnoreCase("-open")){
            arguments = args[1].split(" ");

        }else{
            arguments = args;
        }
	s_webtopBaseUrl = arguments[0];
	// "local" is left without a slash because JarLoader checks that prefix to skip the network
	// steps.
	if (!s_webtopBaseUrl.endsWith("/") && !s_webtopBaseUrl.equals("local")){
	    s_webtopBaseUrl += "/";
	}
	if (arguments.length > 1){
	    s_webhelponly = arguments[1].equalsIgnoreCase("webhelponly");
	    s_adminonly = arguments[1].equalsIgnoreCase("admin");
	    s_debug = arguments[1].equalsIgnoreCase("debug");
	    s_guiTest = arguments[1].equalsIgnoreCase("guitest");
	    // A non-keyword second argument is a silent URL if it contains '=', otherwise a language.
	    // After a keyword, four or more arguments give the language and then the URL, while
	    // exactly three are decided by '='.
	    if (!s_webhelponly && !s_adminonly && !s_debug && !s_guiTest){
		if (arguments[1].indexOf('=') != -1){
		    s_silentWebtopUrl = arguments[1];
		}else{
		    s_language = arguments[1];
		}
	    }else if (arguments.length > 3){
		s_language = arguments[2];
		s_silentWebtopUrl = arguments[3];
	    }else if (arguments.length > 2){
		if (arguments[2].indexOf('=') != -1){
		    s_silentWebtopUrl = arguments[2];
		}else{
		    s_language = arguments[2];
		}
	    }
	}
	SwingUtilities.invokeLater(new Runnable(){
	    public void run(){
		createAndShowFramework();
	    }
	});
    }
}
