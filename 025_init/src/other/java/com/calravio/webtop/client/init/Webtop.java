/*
 * Starts the client either as a browser applet or from main, which turns command-line arguments
 * into static settings and wraps a new instance in a frame. Both paths put the base URL,
 * help-only, admin and debug flags, language and silent login URL into static fields that the
 * static getters expose. Under WebStart, init registers a single-instance listener. start adds a
 * JarLoader to the content pane, and stop and destroy remove it after calling the close listener.
 * The static s_started flag is shared across instances, so a second start shows only a message.
 * changeUrl and shouldShowCloseMessage reach the loaded component by reflection.
 */
package com.calravio.webtop.client.init;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class Webtop extends JApplet {
	/**
	 * Only main sets this to false, before any instance exists; it selects the branch in init and
	 * the root pane returned by getTheRootPane.
	 */
	private static boolean s_startedAsApplet = true;
	private static Webtop s_applet = null;
	static JFrame s_frame;
	private static String s_webtopBaseUrl = null;
	private static boolean s_webhelponly = false;
	private static boolean s_adminonly = false;
	private static boolean s_debug = false;
	private static String s_language = null;
	private static String s_user = null;
	private static String s_silentWebtopUrl = null;

	private static boolean s_gotoLogin = false;
	ActionListener m_closeListener;
	
	/**
	 * Static, so it covers every instance in the VM; start uses it to allow one running framework
	 * at a time.
	 */
	private static boolean s_started = false;

	/**
	 * Held as Object and cast to the JNLP types where used; stays null outside WebStart or when
	 * the lookup throws, and destroy checks that before removing the listener.
	 */
	Object m_webStartSingleInstanceService = null;
	Object m_singleInstanceListener = null;
	
    /**
     * Initialises the applet, or the WebStart instance when started from main.
     */
	public void init(){
	  s_applet = this;
	  boolean supportedVM = true;
	  if(s_startedAsApplet){
	  	
		String baseUrl = getCodeBase().toString();
		int index = baseUrl.lastIndexOf("/applets");
		if(index == -1){
		  s_webtopBaseUrl = getParameter("webtopurl");
		}
		else{
		  s_webtopBaseUrl = baseUrl.substring(0,index+1);
		}
		  
        //more parameters  -  params MUST be set at the time the applet is initialized
        s_webhelponly = "true".equals(getParameter("webhelponly"));
        s_adminonly = "true".equals(getParameter("admin"));
        s_debug = "true".equals(getParameter("debug"));

        // The webtopurl parameter carries a silent login URL only when the base came from the code
        // base; otherwise it is already used as the base.
        s_silentWebtopUrl = index == -1 ? null : getParameter("webtopurl");
        
        if (getParameter("language") != null) {
			s_language = getParameter("language");
		}
        else if (s_silentWebtopUrl != null) {
			// take the language from the "lang=" parameter of the silent login url
			int posLang = s_silentWebtopUrl.indexOf("lang=");
			if (posLang != -1) {
			    // Example: "...&lang=de&x=1" gives "de&x=1" after "lang=", then the text is cut at
			    // "&" to "de".
			    String subVal = s_silentWebtopUrl.substring(posLang + 5);
				int posSep = subVal.indexOf("&");
				if (posSep != -1) {
					subVal = subVal.substring(0, posSep);
				}
			    s_language = subVal;
			}
		}
        
        if (s_language == null) {
            s_language = getLanguageFromLocale().toLowerCase();
        }
        
	    // Check for JRE 1.4 .... 
	    String javaVer = System.getProperty("java.specification.version");
        try {
	  	  // Example: "1.8" parses to 1.8 and is accepted, while "1.3" is rejected; an unparsable
	  	  // value also counts as unsupported.
	  	  float ver = Float.parseFloat(javaVer);
	  	  if (ver < (float)1.4) {
				supportedVM = false;
			}
          }
        catch(Exception e) {
          supportedVM = false;
          }

        if (!supportedVM) {
		  try {
			// Unsupported VMs are sent to the servlet's JRE install page; any failure to open it
			// is ignored.
			getAppletContext().showDocument(new URL(s_webtopBaseUrl + "servlet/com.calravio.webtop.servlet.login.AppletBuilderServlet?jre=install"));
			}
		  catch (Exception pd) {
			}
		  }
	    }
	  else{
	    /* if we run in webstart, support singleinstance */
		try {
		  m_webStartSingleInstanceService = ServiceManager.lookup("javax.jnlp.SingleInstanceService");
		  m_singleInstanceListener = new SingleInstanceListener(){
			public void newActivation(String[] params){
			  if(params.length>1){
				String[] command = params[1].split(" ");
				if(command.length>1){
					// If we have an open operation, do that
					changeUrl(command[1]);
					}
				}
			  }
			};
		  ((SingleInstanceService)m_webStartSingleInstanceService).addSingleInstanceListener((SingleInstanceListener)m_singleInstanceListener);
		  } 
		catch(Exception e) {
		  m_webStartSingleInstanceService = null;
		  }			
		}
	  }

	public void stop(){
		// Clears the per-session flags so that a later start, for example from logOffAndLogin,
		// makes gotoLogin return true; the language, user and base URL are kept.
		s_gotoLogin = false;
		s_webhelponly = false;
		s_adminonly = false;
		s_silentWebtopUrl = null;
		// an instance that only shows the "already running" message leaves the running one alone
		if ("STOP".equals(getContentPane().getName())) {
				// Returning here leaves s_started set, so the running instance keeps its state.
				return;
			}
		s_started = false;
		Thread doCallBackThread = null;
	    if(m_closeListener!=null){
		  // The listener runs on its own thread, but join waits for it, so it finishes before the
		  // content is removed; an interrupt skips the wait.
		  doCallBackThread = new Thread(){
				public void run() {
				m_closeListener.actionPerformed(null);
				}
		  };
		  doCallBackThread.start();
		  }
	      try{
		  	if(doCallBackThread!=null){
		 		doCallBackThread.join();
			  }
			}
	      catch(InterruptedException e){}
		m_closeListener = null;
		getContentPane().removeAll();
		super.stop();
		}
   		
    
	public void start(){
		if (s_started) {
			Container contentPanea = getContentPane();
			contentPanea.setName("STOP");
			contentPanea.add(new JLabel("SSA WebTop is already running somewhere else. Please close this browser.")); 
			}
		else {
			getContentPane().add(new JarLoader("system=framework", null));
			s_started = true;
			}
    	super.start();
		}
  
    public void destroy() {
    	// stop clears m_closeListener, so destroy calls stop only when it has not already run.
    	if (m_closeListener!=null) {
    		stop();
    		}
	  	if (m_webStartSingleInstanceService!=null) {
			((SingleInstanceService)m_webStartSingleInstanceService).removeSingleInstanceListener((SingleInstanceListener)m_singleInstanceListener);
			}
		super.destroy();
		}
    
	public void setCloseListener(ActionListener listener){
		m_closeListener = listener;
		}

	public void changeUrl(String url){
		try{
			System.out.println(url);
			// Component 0 is the JarLoader added by start. On a duplicate instance it is the
			// JLabel, whose missing method throws, and that exception is ignored like any other.
			Component jar = getContentPane().getComponent(0);
			Method invoke = jar.getClass().getMethod("changeUrl", new Class[]{String.class});
			invoke.invoke(jar,new Object[]{url});
			}
		catch(Exception e){
		  //ignore exceptions here
			}
		}
 	public boolean shouldShowCloseMessage(){
 		try{
			// Falls back to true when the component or the method is missing or the call fails.
			Component jar = getContentPane().getComponent(0);
			Method shouldShow = jar.getClass().getMethod("shouldShowCloseMessage", new Class[]{});
			return ((Boolean)shouldShow.invoke(jar,new Object[]{})).booleanValue();
			}
		catch(Exception e){
			e.printStackTrace();
			}
		return true;
		}

	public static boolean isStartedAsApplet(){
	  return s_startedAsApplet;	
	  }
	
	public static Webtop getInstance(){
	    return s_applet;	
	}

	public static boolean webHelpOnly(){
	    return s_webhelponly;	
	}
	
	public static boolean inAdminMode(){
	  return s_adminonly;
	  }

	public static boolean inDebugMode(){
	  return s_debug;
	  }

	public static boolean gotoLogin(){
	  // Example: in help-only mode with no silent URL this returns false unless setGotoLogin was
	  // called.
	  return s_gotoLogin || (!s_webhelponly && s_silentWebtopUrl==null);
	}
	
	public static void setGotoLogin(){
	  s_gotoLogin = true;
	}
	
	public void logOffAndLogin() {
	  stop();
	  start();
	}
    
    public static String getSilentWebtopUrl(){
        return s_silentWebtopUrl;
    }
	
	public static String getWebtopBaseUrl(){
	  return s_webtopBaseUrl;
	  }
    
    public static String getLanguage(){
      	if (s_language == null) {
			// The locale fallback is lowercased, as in init: "English" becomes "english".
			s_language = getLanguageFromLocale().toLowerCase();
      	    }		
      	return s_language;
      }	
    
    public static void setLanguage(String fllang){
    	s_language = fllang;
    	}	

	public static String getLanguageFromLocale() {
		Locale loc = Locale.getDefault();
		String displayLang = loc.getDisplayLanguage(Locale.ENGLISH);
		return displayLang;
		}
    
	public static String getUser(){
		// In admin mode a missing user becomes "admin" and stays set.
		if (s_user == null && s_adminonly) {
			s_user = "admin";
			}
	    return s_user;	
		}
	
	public static void setUser(String user){
	    s_user = user;	
		}

	
	public static JFrame createAndShowFramework(){
	  	// Created after main cleared s_startedAsApplet, so init takes the WebStart branch.
	  	final JApplet applet = new Webtop();
	  	
	  	String name = "SSA WebTop";
	  	if(webHelpOnly()){
			name = "SSA Web Help";
	  	}
	  	
	  	if(inAdminMode()){
    		name = "SSA WebTop administration console";
	  	}
	  	
		s_frame = new JFrame(name);
	  	
	  	applet.init();
	  	
	  	// The frame shows the instance's own content pane, so the JarLoader that start adds
	  	// appears in the frame.
	  	s_frame.setContentPane(applet.getContentPane());
	  	
	  	s_frame.addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent event) {
	            applet.stop();
	            s_frame.dispose();
	            System.exit(0);
	        }
	    });
	  	
	  	if(webHelpOnly()){
	  		s_frame.setIconImage(loadImage("webhelp.gif").getImage());
	  	}else{
		  	s_frame.setIconImage(loadImage("webtop.gif").getImage());
	  	}
	  	s_frame.setState(Frame.NORMAL);
	  	
	  	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	  	// Example: a 1920x1080 screen gives a 1920x1030 frame.
	  	dim.height -= 50;

	  	s_frame.setSize(dim);
    	s_frame.setVisible(true);
    	// start runs after the frame is visible, so the JarLoader is added to a showing window.
    	applet.start();

    	return s_frame;
	}
	
	public static int getLeft(){
		if(s_frame!=null) return (int)s_frame.getX();
		return (int)s_applet.getX();
		}

	public static int getTop(){
		if(s_frame!=null) return (int)s_frame.getY();
		return (int)s_applet.getY();
		}

	public static JRootPane getTheRootPane(){
		if(s_startedAsApplet) return s_applet.getRootPane();
		return s_frame.getRootPane();
		}
	
	public static ImageIcon loadImage(String image){
	  ImageIcon icon = null;
	  try{
		// The resource name is resolved relative to this class's package; any exception while
		// reading leaves the icon null.
		InputStream stream=com.calravio.webtop.client.init.Webtop.class.getResourceAsStream(image);
		BufferedInputStream imageStream = new BufferedInputStream(stream);
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		    
		byte buff[] = new byte[1024];
		// Starts at 1 so the loop is entered; read returns -1 at end of stream, which ends it.
		int read = 1;
		while(read>0){
			read = imageStream.read(buff);
			if(read>0) out.write(buff,0,read);
			}
			    
		imageStream.close();
		out.flush();
			    
		buff = out.toByteArray();
		out.close();
		    
		if(buff!=null){
			icon = new ImageIcon(buff);
			}
		}
	  catch(Exception e){
	    e.printStackTrace();
		}
	  return icon;
	  }
	
	public static void main(String[] args) {
	  s_startedAsApplet = false;
	  
	  if(args.length==0){
	  	System.out.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
	  	System.out.println("example 1: Webtop http://localhost/webtop/");
		System.out.println("example 2: Webtop http://webtop-one.example/webtop/ webhelponly");
	 	System.out.println("example 3: Webtop local webhelponly english");
	    System.out.println("example 4: Webtop http://localhost/webtop/ admin");
	    System.out.println("example 5: Webtop http://localhost/webtop/ debug");
	    System.out.println("example 6: Webtop http://webtop-two.example/webtop_ja/ webtop.user=jdoe&webtop.password=PASSWORD&baan.environment=test-env&language=japanese");
	    // With no arguments, the usage is printed and the local server URL is used.
	    args = new String[]{"http://localhost/webtop/"};
	    	
	}

	  // with -open, all parameters come in the second argument, separated by spaces
	  String[] params = null;
	  if(args[0].equalsIgnoreCase("-open")){
	  	// With -open, args[1] holds every parameter separated by spaces.
	  	params = args[1].split(" ");
	  }
	  else{
	  	params = args;
	  }
	  s_webtopBaseUrl = params[0];
	  if(!s_webtopBaseUrl.endsWith("/") && !s_webtopBaseUrl.equals("local")){
	      s_webtopBaseUrl = s_webtopBaseUrl + "/";
	  }
	  
	  if(params.length>1){
        // At most one of these three flags can be true, since params[1] is compared against each.
        s_webhelponly = params[1].equalsIgnoreCase("webhelponly");
	    s_adminonly = params[1].equalsIgnoreCase("admin");
	    s_debug = params[1].equalsIgnoreCase("debug");
        if (s_webhelponly || s_adminonly || s_debug) {
	  		// With a mode flag, four parameters give the language and then the silent URL. With
	  		// three, the third is the silent URL if it contains '=', and the language otherwise.
	  		if (params.length>3) {
		  		s_language = params[2];
		  		s_silentWebtopUrl = params[3];
	  			}
	  		else if (params.length>2){
	  			if (params[2].indexOf('=') != -1) {
	  				s_silentWebtopUrl = params[2];
	  				}
	  			else {
	  			 	s_language = params[2];
	  				}
	  			}
	  		}
        else {
        	// Without a mode flag, an entry containing '=' is the silent URL, as in usage example
        	// 6; otherwise it is the language.
        	if (params[1].indexOf('=') != -1) {
  				s_silentWebtopUrl = params[1];
  				}
        	else {
        		s_language = params[1];
        		}
        	}
	    }

    // The frame is built and shown on the Swing event thread.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
        	createAndShowFramework();
        }
    });
	}
}
