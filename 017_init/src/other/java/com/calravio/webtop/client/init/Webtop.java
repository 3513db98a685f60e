/*
 * Starts the client either as an applet or as a standalone program and keeps its global settings
 * in static fields. As an applet, init reads the base URL, mode flags, language and silent login
 * URL from the code base and the applet parameters, and redirects to a JRE install page on
 * versions below 1.4. As a program, main parses the same settings from the command line, then on
 * the event thread createAndShowFramework creates an instance, calls init, moves its content pane
 * into a JFrame, shows the frame and calls start. start adds a JarLoader for the framework, a
 * static flag allows only one running instance per JVM, and stop runs the registered close
 * listener before clearing the pane.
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

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class Webtop extends JApplet   {
    /**
     * Cleared by main before anything else runs, so init skips applet-only parsing and
     * getTheRootPane uses the frame.
     */
    private static boolean s_startedAsApplet = true;
    private static Webtop s_applet;
    static JFrame s_frame;
    private static String s_webtopBaseUrl;
    private static boolean s_webhelponly = false;
    private static boolean s_adminonly = false;// true for admin or not
    private static boolean s_debug = false;
    private static String s_language; // the language (english, japanese, german) of the webtop gui.
    private static String s_user = null;
    private static String s_silentWebtopUrl;
    ActionListener m_closeListener;
    /**
     * Static, so it is shared by every instance in the JVM; it is set by start and cleared by
     * stop.
     */
    private static boolean s_started = false;

    public void init() {
    		s_applet = this;
    		boolean ok = true;
    		/* JRE Check*/
    		if (s_startedAsApplet) {
	    		String u = getCodeBase().toString();
	           // get the base of the host
    			int appletsDir = u.lastIndexOf("/applets");
	    		if (appletsDir==-1) {
	    			s_webtopBaseUrl = getParameter("webtopurl");
	    		} else {
	    			s_webtopBaseUrl = u.substring(0, appletsDir+1);
	    		}
	    		s_webhelponly = "true".equals(getParameter("webhelponly"));
	    		s_adminonly = "true".equals(getParameter("admin"));
	    		s_debug = "true".equals(getParameter("debug"));
	    		// "webtopurl" counts as a silent login URL only when the base came from the code
	    		// base.
	    		s_silentWebtopUrl = appletsDir == -1 ? null : getParameter("webtopurl");
				if (getParameter("language") != null) {
					s_language = getParameter("language");
				} else {
					if (s_silentWebtopUrl != null) {
						System.out.println(s_silentWebtopUrl);
						// The language is taken from the text after "lang=" up to the next '&';
						// for example "a=b&lang=german&c=d" gives "german".
						int start = s_silentWebtopUrl.indexOf("lang=");
						if (start != -1) {
							String tmp = s_silentWebtopUrl.substring(start + 5);
							int end = tmp.indexOf("&");
							if (end != -1) {
								tmp = tmp.substring(0, end);
							}
							s_language = tmp;
						}
						System.out.println(s_language);
					}
				}
				
				if (s_language == null) {
					// Last fallback: the default locale's language name in English, lowercased,
					// such as "english".
					s_language = getLanguageFromLocale().toLowerCase();
				}
				
	    		String jver = System.getProperty("java.specification.version");
	    		try {
	    		    // A specification version such as "1.3" parses to 1.3 and fails the check, and
	    		    // a version that can't be parsed also counts as failing; either way the
	    		    // browser is sent to the JRE install page.
	    		    if (Float.parseFloat(jver) < 1.4f) {
	    		        ok = false;
	    		    }
	    		}
	    		catch (Exception e) {
	    		    ok = false;
	    		}
	            
	            if (!ok) {
		           	try {        	        
	    	           	s_applet.getAppletContext().showDocument(
	    	           	        new URL(s_webtopBaseUrl + "servlet/com.calravio.webtop.servlet.login.AppletBuilderServlet?jre=install"));
	    	        } catch (Exception e) {
	    	        }
	            }        
    		} // end if started as applet     
    }

    public void stop() {
        // A pane named "STOP" belongs to an instance that start refused, so returning here keeps
        // it from clearing s_started for the instance that is actually running.
        if ("STOP".equals(getContentPane().getName())) {
            return;
        }
        s_started = false;
        Thread t2 = null;
        if(m_closeListener != null) {
            // The close listener runs on its own thread, and join blocks until it finishes, before
            // the listener is dropped and the pane is emptied.
            t2 = new Thread() {
                public void run() {m_closeListener.actionPerformed(null);};
            };
            t2.start();
        }
        try {
            if(t2 != null) t2.join();
        } catch(InterruptedException e) {
        }
        m_closeListener = null;
        
        getContentPane().removeAll();
        super.stop();
    }

    public void start() {
        // Another instance already holds the flag, so this one only shows a message and names its
        // pane "STOP" for stop to recognise.
        if(s_started) {
            Container container = getContentPane();
            container.setName("STOP");
            container.add(new JLabel("SSA Webtop is already running somewhere else. Please close this browser."));
        } else {
            // Loads only the framework; JarLoader then creates it without the post-login step.
            getContentPane().add(new JarLoader("system=framework", null));
            
            s_started = true;
        }
        super.start();
    }

    public void destroy() {
        // A listener that is still set means stop has not run yet, since stop clears it.
        if(m_closeListener != null) {
            stop();
        }
        super.destroy();
    }

    public void setCloseListener(ActionListener l) {
        m_closeListener = l;
    }

    public void changeUrl(String url) {
        System.out.println("Calling changeUrl: "+url);
        try {        	
            Component c = getContentPane().getComponent(0);
            // Passed by reflection to whichever component is first in the content pane; if it has
            // no such method, the exception is printed and nothing changes.
            Method m = c.getClass().getMethod("changeUrl", String.class);
            m.invoke(c, url);
         } catch(Exception e) {
            e.printStackTrace();
         }
    }

    public static boolean isStartedAsApplet() {
		return s_startedAsApplet;
	}

    public static Webtop getInstance() {
		return s_applet;
	}


    public static boolean webHelpOnly() {
		return s_webhelponly;
	}
	
	public static boolean inAdminMode() {
	  return s_adminonly;
	}
	
	public static boolean inDebugMode() {
	    return s_debug;
	}

    public static boolean gotoLogin() {
        // True only when neither web-help-only mode nor a silent login URL is in effect.
        return !s_webhelponly && s_silentWebtopUrl==null;
    }

    public void logOffAndLogin() {
        // Clearing the modes and the silent URL makes gotoLogin true; stop then clears s_started,
        // so start loads a fresh framework.
        s_webhelponly = false;
        s_adminonly = false;
        s_silentWebtopUrl = null;
        stop();
        start();
    }


    public static String getSilentWebtopUrl() {
		return s_silentWebtopUrl;
	}

    public static String getWebtopBaseUrl() {
		return s_webtopBaseUrl;
	}
    
    public static String getLanguage() {
    	if (s_language == null) {
    	    // As in init(), the locale fallback is lowercased, e.g. "english".
    	    s_language = getLanguageFromLocale().toLowerCase();
    	}
        return s_language;
    }

	public static void setLanguage(String language) {
		s_language = language;
	}
    
    public static String getLanguageFromLocale() {
        return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
    }
    
    public static String getUser() {
        // In admin mode a missing user defaults to "admin" and is kept.
        if (s_user == null && s_adminonly) {
            s_user = "admin";
        }
        return s_user;
    }
    
    public static void setUser(String userName) {
        s_user = userName;
    }

    public static JFrame createAndShowFramework() {
        final Webtop applet = new Webtop();
		String title = "SSA Webtop";
		if (webHelpOnly()) {
		    title = "SSA Web Help";
		}
		// Admin mode is checked last, so its title wins if both flags are set.
		if (inAdminMode()) {
		    title = "SSA Webtop administration console";
		}
        s_frame = new JFrame(title);
        // init must run before its content pane is moved into the frame, and start after show, so
        // the loader is added to a visible frame.
        applet.init();
        s_frame.setContentPane(applet.getContentPane());        
        s_frame.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {                        
                        // stop runs the close listener and waits for it before the process exits.
                        applet.stop();
                        s_frame.dispose();
                        System.exit(0);
                    }
                });
        if ( Webtop.webHelpOnly() ) {
            s_frame.setIconImage(Webtop.loadImage("webhelp.gif").getImage());
      	} else {
      	    s_frame.setIconImage(Webtop.loadImage("webtop.gif").getImage());
      	}        
        s_frame.setState(Frame.NORMAL);
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    // The frame takes the full screen width and the screen height less 50 px.
	    screenSize.height -= 50;
	    s_frame.setSize(screenSize);
        s_frame.show();
        applet.start();
        return s_frame;
    }

    public static int getLeft() {
        // Uses the frame when running standalone; otherwise the applet's position.
        if(s_frame != null) {
            return s_frame.getX();
        } else {
            return s_applet.getX();
        }
    }

    public static int getTop() {
        if(s_frame != null) {
            return s_frame.getY();
        } else {
            return s_applet.getY();
        }
    }

    public static JRootPane getTheRootPane() {
    	if (s_startedAsApplet) {
    		return s_applet.getRootPane();
    	} else {
    		return s_frame.getRootPane();
    	}	
    }
    	
    
    public static ImageIcon loadImage(String filename) {
        ImageIcon image = null;
        try {
            InputStream inputStream = Webtop.class.getResourceAsStream(filename);
            BufferedInputStream bufferedInput = new
                BufferedInputStream(inputStream);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buf = new byte[1024];
            int n;
            // Reads the resource in 1 KB chunks until read returns -1; any failure, including a
            // missing resource, is printed and null is returned.
            while ((n = bufferedInput.read(buf)) > 0)
                baos.write(buf, 0, n);
            bufferedInput.close();
            baos.flush();
            byte[] imageData = baos.toByteArray();
            baos.close();
            image = new ImageIcon(imageData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    
    public static void main(final String[] args) {
        s_startedAsApplet = false;
        String[] aargs = args;
        // With no arguments, usage is printed and a localhost base is used.
        if (args.length == 0) {
            System.out.println("Usage: Webtop webserver [webhelponly|admin|debug] [language] [silent login url]");
            System.out.println("example 1: Webtop http://localhost/webtop/");
            System.out.println("example 2: Webtop http://webserver1.example/webtop/ webhelponly");
            System.out.println("example 3: Webtop local webhelponly english");
            System.out.println("example 4: Webtop http://localhost/webtop/ admin");
            System.out.println("example 5: Webtop http://localhost/webtop/ debug");
            System.out.println("example 6: Webtop http://webserver2.example/webtop_ja/ webtop.user=jdoe&webtop.password=<password>&baan.environment=demo-env&language=japanese");
            aargs = new String[]{"http://localhost/webtop/"};
        }
        s_webtopBaseUrl= aargs[0];
        // A missing trailing slash is added so paths can be appended, except for the keyword
        // "local".
        if(!s_webtopBaseUrl.endsWith("/") && !s_webtopBaseUrl.equals("local")) {
            s_webtopBaseUrl = s_webtopBaseUrl + "/";
        }

        if (args.length > 1) {
            // The second argument is matched case-insensitively against the three mode keywords,
            // so at most one flag is set; otherwise it is a silent URL if it contains '=' and a
            // language if not.
            s_webhelponly = aargs[1].equalsIgnoreCase("webhelponly");
            s_adminonly = aargs[1].equalsIgnoreCase("admin");
            s_debug = aargs[1].equalsIgnoreCase("debug");

            if(!s_webhelponly && !s_adminonly && !s_debug) {
    		    if(aargs[1].indexOf('=') != -1) {
    		        s_silentWebtopUrl = aargs[1];
    		    } else {
    		        s_language = aargs[1];
    		    }
            } else {
                // After a mode keyword, four or more arguments mean a language followed by a
                // silent URL; with exactly three, the third is told apart by '='. For example,
                // "base admin japanese" sets admin mode and the language "japanese".
                if(aargs.length > 3) {
                    s_language = aargs[2];
                    s_silentWebtopUrl = aargs[3];
                } else if(aargs.length > 2) {
                    if(aargs[2].indexOf('=') != -1) {
                        s_silentWebtopUrl = aargs[2];
                    } else {
                        s_language = aargs[2];
                    }
                }                
            }
        }

        // The frame is built on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Webtop.createAndShowFramework();
            }
        });
    }
}
