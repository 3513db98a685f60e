/*
 * Sends client requests either to the server servlet over HTTP or, for a local app, to a
 * dispatcher method loaded by reflection, then reads the reply as UTF-8 text, unzipping it when
 * the server marks it gzip. The blocking loadURL refuses to run on the Swing event thread, so the
 * variant taking an InvokeLater queues the work on the ResponseHandleThread started in the
 * constructor and hands the text or exception to the callback. checkResponse4Error inspects a
 * parsed Response for backend messages, error dialogs, restart requests and server traces. Shared
 * fields keep at most one connection-lost dialog and one backend-message frame open, and the
 * session cookie kept in the Webtop is refreshed from each HTTP reply.
 */
package com.calravio.webtop.client.communication;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.dialogs.MessageFrame;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.util.StringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class CommLib {
	/**
	 * Heap thresholds derived from the JVM maximum heap; getResponse forces garbage collection
	 * only when both the free committed heap and the uncommitted headroom fall below
	 * FREE_MEM_TO_FORCE_GC, and warns only when both are still below MINIMAL_FREE_MEM afterwards.
	 */
	public static final long MINIMAL_FREE_MEM = Runtime.getRuntime().maxMemory() * 0;
	public static final long FREE_MEM_TO_FORCE_GC = Runtime.getRuntime().maxMemory() * 0;
	/**
	 * When the low-memory warning fires and the workbook already holds this many tabs or more, the
	 * TOO_MANY_TABS text is shown instead of LOW_MEM.
	 */
	public static final int MAX_OPEN_TABS_IN_WORKBOOK = 15;
	
    /**
     * Thrown by checkResponse4Error in place of a dialog when the caller asked to ignore server
     * messages; the message becomes the exception text and the icon name is kept in m_icon.
     */
    public static class IgnoreMsgException extends RuntimeException {
    	public String m_icon;
    	
    	public IgnoreMsgException(String a_msg, String a_icon) {
    		super(a_msg);
    		m_icon = a_icon;
    	}
    }

    /**
     * Started by the constructor; the callback form of loadURL queues its work here when called
     * from the event thread, and destroy passes on to it.
     */
    private ResponseHandleThread m_responseHandleThread;
    
    private static Tracer s_tracer = Tracer.getInstance();

	private String m_servletmapping; //long form
	private String m_webtopBaseUrl;
	/**
	 * Static, so it holds the base URL of the most recently constructed CommLib.
	 */
	private static String s_lastWebtopBaseUrl;
	/**
	 * When non-null, addLanguageToRequest uses this ahead of the Webtop language.
	 */
	private String m_language;
	
	/**
	 * Encodes special characters (&, =, ?) to private use unicode characters.
	 * @param a_string the string to be encoded
	 * @return the encoded string
	 */
	protected static String encodeLight(String a_string) {
		// Each character is swapped one for one, so decodeLight returns the original as long as
		// the input held none of the three private-use characters beforehand.
		a_string=a_string.replace('&', '\uE001');
		a_string=a_string.replace('=', '\uE002');
		a_string=a_string.replace('?', '\uE003');
		return a_string;
	}

	/**
	 * Decodes special characters (&, =, ?) from private use unicode characters.
	 * @param a_string the string to be decoded
	 * @return the decoded string
	 */
	protected static String decodeLight(String a_string) {
		// getResponse passes its trace text through here so encoded values print with their real
		// characters.
		a_string=a_string.replace('\uE001', '&');
		a_string=a_string.replace('\uE002', '=');
		a_string=a_string.replace('\uE003', '?');
		return a_string;
	}

    /**
     * Non-null while a connection-lost dialog is up; showConnectionLostMessage checks it so a
     * second dialog is not opened.
     */
    private ConnectionLostDialog m_connectionLostDlg = null;
    /**
     * Backend messages received so far, created lazily in checkResponse4Error and shared with the
     * frame, which replays them when built and empties them on Clear.
     */
    private Vector m_bwMessages = null;
    /**
     * Reset to null by the frame's close, so the next bwerror builds and shows a fresh frame.
     */
    private BWMessageFrame m_bwMessageFrame;

    private class ConnectionLostDialog extends InternalFrame {
    	public ConnectionLostDialog(Framework a_fw) {
    		super(a_fw);
    		setContent(ModalDialog.getMessagePanel(a_fw, a_fw.getResource("WT.offline"), "warning.png", false));
    		setClosable(false);
    		addOKButton();
    	}
    	
    	/**
    	 * Clearing the field lets a later network failure open a new dialog.
    	 */
    	public boolean beforeOK() {
    		m_connectionLostDlg = null;
    		return true;
        }
    }

    /** Message frame for bwerrors */
    private class BWMessageFrame extends MessageFrame {
    	/** Command to clear the text area */
    	private String CMD_CLEAR = "CLEAR";
    	
        public BWMessageFrame(Framework fw, String title) {
            super(fw, title);
            
            getTextPane().setPreferredSize(new Dimension(550, 250));
            addCloseButton();
            
            // A new frame starts with every stored message, so closing and reopening keeps the
            // text unless Clear was pressed; m_bwMessages must already exist at this point.
            for (int i = 0; i < m_bwMessages.size(); i++) {
                writeMessage((String)m_bwMessages.get(i));
            }
            
            setPreferredSize(new Dimension(550,300));
        }
        
        /** Writes the messageString */
        private void writeMessage(String a_message) {
            Document doc = getTextPane().getDocument();
            try {
                doc.insertString(doc.getLength(), a_message, null);
                doc.insertString(doc.getLength(), "\n", null);
            } catch (BadLocationException e) {}
        }
        
        /** Adds a message to BW Message frame */
        public void addMessage(String a_message) {
            // Stores the message for any later frame and shows it in this one now.
            m_bwMessages.add(a_message);
            writeMessage(a_message);
        }
        
        /**
         * Show or hide this component depending on the value of parameter
         * <code>a_visible</code>.
         * 
         * @param a_visible
         *            if <code>true</code>, shows this component; otherwise,
         *            hides this component
         */
        public void setVisible(boolean a_visible) {
            super.setVisible(a_visible);
        }
        
        public void setSelected(boolean select) throws PropertyVetoException {
            super.setSelected(select);
        }
        
        /** Adds a clear button to the button panel. */
        protected void addOtherButtons(JPanel buttonPanel) {
            // The button reports CMD_CLEAR back to this frame's actionPerformed.
            JButton clearButton = new JButton(getFramework().getResource("CLEAR"));
            clearButton.addActionListener(this);
            clearButton.setActionCommand(CMD_CLEAR);
            buttonPanel.add(clearButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        }
        
        /** Handles the clear command; other actions are passed on. */
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals(CMD_CLEAR)) {
                doClear();
            } else {
                super.actionPerformed(e);
            }
        }
        
        /** Hide frame for OK and close buttons. */
        public void doOk() {
            // Only hides the frame, so m_bwMessageFrame stays set and later messages are appended
            // to this same frame.
            super.setVisible(false);
        }
        
        /** Close the message window */
        public void close() {
            // Dropping the reference makes checkResponse4Error create and show a new frame on the
            // next bwerror.
            m_bwMessageFrame = null;
            super.close();
        }
        
        /** Clears the text area */
        public void doClear() {
            // Both the stored list and the visible text are emptied, so a frame rebuilt later also
            // starts blank.
            m_bwMessages.removeAllElements();
            Document doc = getTextPane().getDocument();
            try {
                doc.remove(0, doc.getLength());
            } catch (BadLocationException e1) {}
        }
    }
    
    /**
     * Callback for the asynchronous loadURL, which fills m_responseString or m_exception and then
     * calls run on the thread that performed the request.
     */
    public abstract static class InvokeLater implements Runnable {
        public Response m_response;
        public String m_responseString;
        public Exception m_exception;
        
        public boolean m_callRunInAWTThread = true;
        
        public boolean hasError() {
            // True when a failure was stored or no parsed Response has been set.
            return m_exception != null || m_response == null;
        }
        
    }
    
    /**
     * Reflective handle to the local dispatcher's static dispatch method, looked up on the first
     * local request and reused afterwards.
     */
    private Method s_localDispatcher = null;
        
    private Framework m_framework;
    private UserContext m_userContext;
    private SystemMessage m_systemMessage;
    
    public CommLib(Framework a_fw, String a_webtopBaseUrl) {
        m_framework = a_fw;
        m_systemMessage = new SystemMessage(a_fw);
        
        if (!a_webtopBaseUrl.endsWith("/")) {
            a_webtopBaseUrl += "/";
        }
        m_webtopBaseUrl = a_webtopBaseUrl;
        s_lastWebtopBaseUrl = m_webtopBaseUrl;
        m_servletmapping = a_webtopBaseUrl + "servlet";
        
        m_responseHandleThread = new ResponseHandleThread(m_framework);
        m_responseHandleThread.start();
    }
    
    public ResponseHandleThread getResponseHandleThread() {
        return m_responseHandleThread;
    }
    
    public UserContext getUserContext() {
        // Fetched lazily from the Webtop and cached; after setUserContext(null) the next call
        // fetches it again.
        if (m_userContext == null) {
            m_userContext = (UserContext) m_framework.getWebtop().getUserContext();
        }
        return m_userContext;
    }
    
    public void setUserContext(UserContext a_uc) {
        m_userContext = a_uc;
        // A null argument only clears the cached field; the Webtop keeps its own context.
        if (a_uc != null) {
            m_framework.getWebtop().setUserContext(a_uc);
        }
    }
    
    public Framework getFramework() {
        return m_framework;
    }
    
    public SystemMessage getSystemMessage() {
        return m_systemMessage;
    }
    
    public void destroy() {
        m_responseHandleThread.destroy();
    }
        
    public String getServletMapping() {
        return m_servletmapping;
    }
        
    public String getAbsoluteServletMapping() {
        return m_servletmapping;
    }
    
    public String getWebtopBaseUrl() {
        return m_webtopBaseUrl;
    }
    
    public static String getLastWebtopBaseUrl() {
        return s_lastWebtopBaseUrl;
    }

    protected void addLanguageToRequest(Request a_request) {
		// A language already on the request wins; otherwise the value from setLanguage, and
		// failing that the Webtop language.
		if(a_request.getArg("language") == null) {
			if (m_language != null) {
				a_request.setArg("language", m_language);
			} else 
				a_request.setArg("language", m_framework.getWebtop().getLanguage());
		}
    }
    
    public void setLanguage(String a_language) {
    	m_language = a_language;
    }
    
    public boolean setKeyValue(String a_application, String a_category, String a_component, String a_property, String a_value) {
        // Goes through UserContext.getInstance rather than the cached m_userContext, and returns
        // true whatever the outcome.
        UserContext.getInstance(this).setWUCValue(a_application, a_category, a_component, a_property, a_value);
        return true;
    }
    
    public String getKeyValue(String a_application, String a_category, String a_component, String a_property) {
	    	return UserContext.getInstance(this).getWUCValue(a_application, a_category, a_component, a_property);
    }
    
    public void removeKeyValue(String a_application, String a_category, String a_component, String a_property) {
        UserContext.getInstance(this).deleteWUCFragment(a_application, a_category, a_component, a_property);
    }

    /** Writes message to debug output */
    public final void trace(String aMessage) {
        s_tracer.trace(aMessage);
    }

    /** Writes message to debug output and start a tracing context */
    public final void traceStart(String aMessage) {
        s_tracer.traceStart(aMessage);
    }

    /** Writes message to debug output and stops a tracing context */
    public final void traceEnd(String aMessage) {
        s_tracer.traceEnd(aMessage);
    }

    private static void showMessage(Framework a_fw, String message, String title, String image, String detailMessage) {
        ModalDialog.showMessage(a_fw, message, title, image, detailMessage);
    }
        
    public Request createRequest(String aService) {
        return new Request(getFramework(), aService);
    }

    public Request createRequest(String aService, String aTarget) {
        return new Request(getFramework(), aService, aTarget);
    }

    public Response createResponse() {
        return new Response();
    }

    public void loadServletURL(String aURL, boolean aUseCache, InvokeLater a_continue) {
        // Adds a missing leading slash, so data becomes m_servletmapping plus /data; aUseCache
        // then chooses a cached GET (true) or a POST of the query (false) in getResponse.
        if (!aURL.startsWith("/")) {
            aURL = "/" + aURL;
        }
        String url = m_servletmapping + aURL;

        loadURL(this, url, aUseCache, true,false, a_continue);    
    }

    public String loadServletURL(String aURL, boolean aUseCache) {
        if (!aURL.startsWith("/")) {
            aURL = "/" + aURL;
        }
        String url = m_servletmapping + aURL;

        // Blocking form: loadURL throws on the event dispatch thread unless the framework is
        // closing, and returns null after showing any failure.
        return loadURL(this, url, aUseCache, true, false);    
    }

    public void loadPlainURL(String aURL, boolean aUseCache, InvokeLater a_continue) {
        // No slash is added since the base always ends with one, and aUseCache is not passed on:
        // the request always goes out as a cached GET.
        String urlString = m_webtopBaseUrl + aURL;

        loadURL(this, urlString, true, true, false, a_continue);      
    }
    
    public void addCookie(URLConnection a_con) {
        if (m_framework.getWebtop().getCookie() != null) {
            a_con.setRequestProperty("Cookie",m_framework.getWebtop().getCookie());
        }
    }
    
	/**
	 * Posts (servlet URLs) or gets a URL and returns the response stream.
	 */
	public InputStream getResponse(Framework a_fw, String a_url, boolean a_useCache, boolean a_showHourGlass, StringBuffer a_encoding)
		throws Exception {
		URL url;
		InputStream in;
		// Stays empty for GET requests; for POSTs it receives everything after the first ?, which
		// becomes the request body.
		String query = "";
		if (a_showHourGlass) {
            Framework fw = a_fw;
            fw.setBusy(true, a_url);
		}

		// The ids are appended with a leading &, which joins them to an existing query after the
		// ?.
		a_fw.restartPing();
		a_url += "&conn.id=" + a_fw.getConnId();

        if (a_fw.getWebtop().isWebPartApplet()) {
            a_url += "&webui.id=" + a_fw.getWebUIId();
        }
		
		try {
			// Example: .../servlet/x?a=1&conn.id=7 splits into the URL .../servlet/x and the query
			// a=1&conn.id=7, which is posted below.
			if (a_useCache == false)	//servlet:
			{
				int index = a_url.indexOf('?');
				if (index != -1) {
					query = a_url.substring(index + 1, a_url.length());
					a_url = a_url.substring(0, index);
				}
			}
			// The trace puts the URL and each parameter on its own line: the & separators and the
			// first ? become newlines, and decodeLight restores encoded characters.
			if (s_tracer.isEnabled()) {
				String trace = a_url + "?" + query;
				trace = trace.replace('&', '\n');
				int index = trace.indexOf('?');
				if (index != -1) {
					trace = trace.substring(0, index) + '\n' + trace.substring(index + 1, trace.length());
				}
				String type = "Posting ";
				if (a_useCache)
					type = "Getting ";
				s_tracer.trace( type + "request: "+decodeLight(trace)+'\n');
			}
			if (a_fw.isLocalApp()) {	//local app. no servlet engine available.
				// Method.invoke with a null target calls the static dispatch method, passing the
				// full URL with its query and the a_encoding buffer.
				if (s_localDispatcher == null) {
					Class dispatchClass = Class.forName("com.calravio.webtop.servlet.LocalWebtopDispatcher");
					s_localDispatcher = dispatchClass.getMethod("dispatch", new Class[] { String.class, StringBuffer.class });
				}
				InputStream is = (InputStream) s_localDispatcher.invoke(null, new Object[] { a_url + "?" + query, a_encoding });
				return is;
			} else {
				url = new URL(a_url);
				URLConnection con = url.openConnection();
				con.setDoInput(true);
				// Output is enabled for both methods, but only the POST branch below writes a
				// body.
				con.setDoOutput(true);

				if (m_framework.getWebtop().getCookie() != null) {
					con.setRequestProperty("Cookie", m_framework.getWebtop().getCookie());
				} 

				// With caching on, the query stays in the URL and the request is sent as a GET;
				// otherwise the UTF-8 query bytes become the POST body.
				con.setUseCaches(a_useCache);
				if (a_useCache)
					con.setRequestProperty("Content-Type", "text/html; charset=UTF8");
				else {
					BufferedOutputStream bos = new BufferedOutputStream(con.getOutputStream());
					DataOutputStream dos = new DataOutputStream(bos);
					byte[] bytes = query.getBytes("UTF8");
					dos.write(bytes);
					dos.flush();
					// Failures while closing are only traced, since the body has already been
					// flushed.
					try {
						dos.close();
						bos.close();
						con.getOutputStream().close();
					}
					catch (Exception ex) {
						s_tracer.trace("Found exception during closing of the stream " + ex.getMessage());
						ex.printStackTrace();
					}
				}
				in = con.getInputStream();
				// A missing header makes append add the text null, which loadURL treats like any
				// other non-gzip encoding.
				a_encoding.append(con.getHeaderField("Content-Encoding"));

				// Each cookie comes in a Set-Cookie header of its own. Only the cookie part starting
				// with JSESSIONID= is kept, and attributes such as Path are dropped. A response
				// without a session id keeps the stored cookie.
				String cookieToBeSet = "";
				// Index 0 is the HTTP status line with a null key; the loop ends at the first
				// index with no header value, and when several JSESSIONID values arrive the last
				// one wins.
				for (int h = 0; con.getHeaderField(h) != null; h++) {
					String cookie = con.getHeaderField(h);
					if ("Set-Cookie".equalsIgnoreCase(con.getHeaderFieldKey(h))) {
						String[] values = cookie.split(";"); //the cookie's attributes are separated by ;
						for (int i = 0; i < values.length; i++) {
							String value =values[i].trim();
							if(value.startsWith("JSESSIONID=")) {
								cookieToBeSet = values[i].trim(); //only add the session cookie, not attributes like Path
							}

						}
					}
				}
				if (!cookieToBeSet.equals("")) {
					m_framework.getWebtop().setCookie(cookieToBeSet);
				}
			}
			return in;
		} finally {
			// The hourglass is cleared even when the request throws.
			if (a_showHourGlass) {
                Framework fw = a_fw;
                fw.setBusy(false, null);
			}
			//Collect garbage if free memory drops below FREE_MEM_TO_FORCE_GC
			if((Runtime.getRuntime().freeMemory() < FREE_MEM_TO_FORCE_GC) &&
			        (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() < FREE_MEM_TO_FORCE_GC)) {                
			    if(Tracer.getInstance().isEnabled()) {
		            System.out.println("Total mem         : " + Runtime.getRuntime().totalMemory() / (1024D*1024D));
			       System.out.println("Free mem before gc: " + Runtime.getRuntime().freeMemory()  / (1024D*1024D));
			    }
			    //for safety reasons we call the gc 2 times
			    Runtime.getRuntime().gc();
			    Runtime.getRuntime().gc();
			    if(Tracer.getInstance().isEnabled()) {
			       System.out.println("Free mem after gc: " + Runtime.getRuntime().freeMemory()  / (1024D*1024D));
			    }
			    //no message dialog if we are about to close the connection
			    if((Runtime.getRuntime().freeMemory() < MINIMAL_FREE_MEM) && (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() < MINIMAL_FREE_MEM)
			            && (query.indexOf("close") == -1)) {
	                // Requests whose query mentions close get no warning; an initialized framework
	                // with MAX_OPEN_TABS_IN_WORKBOOK tabs or more gets the tab warning, every
	                // other case the low-memory one.
	                if(a_fw.isInitialized()) {
				        if(a_fw.getWorkbook().getNumberOfTabs() >= MAX_OPEN_TABS_IN_WORKBOOK) {
				            showMessage(a_fw, a_fw.getResource("TOO_MANY_TABS"), "", "warning.gif", null);
				        } else {
				            showMessage(a_fw, a_fw.getResource("LOW_MEM"), "", "warning.gif", null);
				        }
				    } else {
	                    showMessage(a_fw, a_fw.getResource("LOW_MEM"), "", "warning.gif", null);
	                }
			    }
			}
		}
	}

	private void showConnectionLostMessage(Framework a_fw) {
	    // Only one dialog at a time: while the field is set, further connection failures add
	    // nothing.
	    if (m_connectionLostDlg == null) { 
            m_connectionLostDlg = new ConnectionLostDialog(a_fw);
            m_connectionLostDlg.showModal();
	    }
	}

    public String loadURL(final CommLib a_commLib, final String a_url, final boolean a_useCache, final boolean a_showHourGlass, boolean a_ignoreMsgException) {
        
        // Blocking network I/O on the event thread would freeze the GUI, so the exception is
        // printed and rethrown to the caller; during shutdown the check is skipped.
        if (SwingUtilities.isEventDispatchThread() && !a_commLib.getFramework().isClosing()) {
            try {
                throw new RuntimeException("Cannot call servlets/urls from the event-dispatch-thread. Use a void method instead.");
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        }
        
        String response;
        // The busy state is managed here, so getResponse is called with its own hourglass flag off
        // to avoid a nested set and clear.
        if (a_showHourGlass) {
            Framework fw = a_commLib.getFramework();
            fw.setBusy(true, a_url);
        }
        try {
	        StringBuffer encoding = new StringBuffer();
	        InputStream in = getResponse(a_commLib.getFramework(), a_url, a_useCache, false, encoding);
	        InputStreamReader reader;
	        try {
				// encoding holds the Content-Encoding header value; only gzip replies are
				// unzipped, and both paths decode as UTF-8.
				if(encoding.toString().equalsIgnoreCase("gzip")) {
					GZIPInputStream zippedIn = new GZIPInputStream(in);
					reader = new InputStreamReader(zippedIn,"UTF8");
				} else {
					reader = new InputStreamReader(in,"UTF8");
				}
			} catch (UnsupportedEncodingException e) {
				reader = null;
				s_tracer.trace("UTF-8 Encoding not supported! Some characters may not display correctly!!");
				e.printStackTrace();
			}
	        StringBuffer responseBuilder = new StringBuffer();
	       
			char[] buffer = new char[16*1024];
	        // Reads in chunks of 16K chars until read stops returning a positive count, joining
	        // them into one string.
	        for (int cnt = reader.read(buffer); cnt >0; cnt = reader.read(buffer)) {
	            responseBuilder.append(new String(buffer,0,cnt));
	        }
	        response = responseBuilder.toString();
			
			if (Tracer.getInstance().isEnabled()) {
				// n is the nesting depth, starting at -1 so the root tag gets no indent; tracing
				// <RESPONSE><A/></RESPONSE> prints <RESPONSE>, then <A/> on a new line indented
				// three spaces, then </RESPONSE> back at column zero.
				if(response.startsWith("<RESPONSE")) {		//trace XML responses only and pretty print it;
					int n = -1;
					
					// Three spaces of padding keep the chars[i+1] look-ahead inside the array at
					// the last character.
					String paddedResponse = response + "   ";
					char[] chars = paddedResponse.toCharArray();

					boolean didEndTag = false;
					boolean cdata = false;
					for(int i = 0; i < chars.length; i++) {
						
						char c = chars[i];
						
						if(c == '>') {
							System.out.print(c);
							// A self-closing tag lowers the depth and records that an end was just
							// printed, so a following closing tag starts a new line.
							if(chars[i-1] == '/') {
								//empty tag: <xyz/>
								didEndTag = true;
								n--;
							} else if(chars[i-1] == ']' && chars[i-2] == ']') {
								//CDATA
								cdata = false;
							}
						}  
						else if(c=='<') {		
							// A closing tag gets its own line only when it directly follows
							// another end, so <B>text</B> stays on one line.
							if(chars[i+1] == '/') {
								//end tag
								if(didEndTag) {
									System.out.println();
									printSpaces(n);
								}
								didEndTag = true;
								n--;
							} else if(chars[i+1] == '!') {
								//CDATA
								cdata = true;
							} else if(!cdata){
								//start tag
								didEndTag = false;
								// Start tags outside CDATA open a new line one level deeper;
								// inside CDATA, set by <! and cleared by ]]>, a < is printed as
								// plain text.
								System.out.println();
								n++;
								printSpaces(n);
							}
							System.out.print(c);
						} else {
							System.out.print(c);
						}
					}
					System.out.println();
				} else {
					System.out.println(response);
					System.out.println();
				}
			}
	        // On failure these closes are skipped and handleException decides whether the caller
	        // gets null or an exception.
	        reader.close();
	        in.close();
        } catch (Exception e) {
           // When messages are not ignored, handleException shows a dialog and returns, leaving
           // response null; otherwise it clears the hourglass itself and throws, skipping the
           // cleanup below.
           handleException(e, a_ignoreMsgException,a_showHourGlass,a_commLib);
           response=null;
        }
		
        if (a_showHourGlass) {
            Framework fw = a_commLib.getFramework();
            fw.setBusy(false, null);
	    }
	    return response;
	}
    
    private void printSpaces(int c) {
    	for(int i=0; i < c; i++) {
    		System.out.print("   ");
    	}
    }
    private void handleException(Throwable e, boolean a_ignoreMsgException, boolean a_showHourGlass, CommLib a_commLib){
            e.printStackTrace();
            if (a_ignoreMsgException == false) {
                // Socket-level failures show the single connection-lost dialog; anything else
                // shows its localized message under the generic unknown-error title.
                if ((e instanceof NoRouteToHostException) || (e instanceof SocketException)) {
				    showConnectionLostMessage(a_commLib.getFramework());
                } else {
                    showMessage(a_commLib.getFramework(), e.getLocalizedMessage(), a_commLib.getFramework().getResource("WT_APPS.unknown"), "error.gif", null);
                }
                return;
            }
            if (a_showHourGlass) {
                Framework fw = a_commLib.getFramework();
                fw.setBusy(false, null);
            }
            // Rethrows as unchecked with only the message, which the asynchronous loadURL then
            // stores in InvokeLater.m_exception.
            throw new RuntimeException(e.getLocalizedMessage());
	}
    
    
    public void loadURL(final CommLib a_commLib, final String a_url, final boolean a_useCache, final boolean a_showHourGlass,
            final boolean a_ignoreMsgException, final InvokeLater a_continue)
    {
    	Runnable r = new Runnable() {
    		public void run() {
    			try {
    				// Any exception is captured instead of propagated, and the callback still runs
    				// whether the request succeeded or failed.
    				String response = loadURL(a_commLib,a_url,a_useCache,a_showHourGlass,a_ignoreMsgException);
    				if (a_continue != null) {
    					a_continue.m_responseString = response;
    				}
    			} catch (Exception e) {
    				if (a_continue != null) {
    					a_continue.m_exception = e;
    				}
    			}
    			if (a_continue != null) {
    				a_continue.run();
    			}
    		}
    	};
    	// From the event thread the work is queued on the response thread; from any other thread,
    	// or while the framework is closing, it runs synchronously in the caller.
    	if (SwingUtilities.isEventDispatchThread() && !a_commLib.getFramework().isClosing()) {
    	    m_responseHandleThread.addRunnable(r);
    	} else {
    	    r.run();
    	}
    }
    
    /** parses the response and checks if it contains any errors.
     * @return true if an error was found, false if none was found or the response could not be parsed
     */
    public boolean hasError(Framework a_fw,String a_responseStr) {
    	try {
	        // checkResponse4Error is asked to show messages and not return error responses, so it
	        // yields null when error.message is set; a response that fails to parse counts as no
	        // error.
	        Response r = Request.getResponseFromString(a_responseStr);
	        return checkResponse4Error(a_fw.getCommLib(),r,false,false)==null;
    	} catch (Exception e) {
    		return false;
    	}
    }
    
    
    protected Response checkResponse4Error(final CommLib a_commLib, Response a_response, boolean a_ignoreMsg,boolean a_returnErrorResponse) {
        // Checks for BW errors or fatal error messages (dialog or exceptions)  
        String bwError = a_response.getArgAsString("bwerror", "null");
        if (!bwError.equals("null")) {
            if (m_bwMessages == null) {
                m_bwMessages = new Vector();
            }
            if (m_bwMessageFrame == null) {
                m_bwMessageFrame = new BWMessageFrame(a_commLib.getFramework(), a_commLib.getFramework().getResource("REQUEST_BWERROR.title"));
                m_bwMessageFrame.showFrame(false, true);
            }
            m_bwMessageFrame.addMessage(bwError);
        }

        // The string null serves as the marker for an absent argument here.
        String message = a_response.getArgAsString("error.message", "null");
        String trace = a_response.getArgAsString("trace", "null");
        if (!message.equals("null")) {
            String icon = a_response.getArgAsString("error.icon", "error.gif");
            String details = a_response.getArgAsString("error.detail", "");
            
            if (!a_ignoreMsg) {
                // Category 3 or above offers a reconnect, except that a detail text about a
                // connection closed via another browser offers a logoff instead.
                if(restartNeeded(a_response)) {
                    //try a reconnect:
                    String errorMessage = "";
                    if (StringUtil.notEmpty(message)) {
                    	errorMessage = a_commLib.getFramework().getResource("RESTART.returned",new String[] {message});
                    }
                    
                    // Special case - cannot reconnect if connection has been closed at server.
                    if (details != null && details.indexOf("Connection is closed via another browser") != -1) {
                    	Runnable onYes = new Runnable() {
                    		public void run() {
                    			a_commLib.getFramework().logOff(true);
                    		}
                    	};
                    	ModalDialog.showQuestion(a_commLib.getFramework(), a_commLib.getFramework().getResource("CONNECTION.closed"), "", onYes);
                    } else {
	                    ModalDialog.showQuestion(a_commLib.getFramework(),
	                    		a_commLib.getFramework().getResource("RESTART.title"),
	                        	errorMessage + a_commLib.getFramework().getResource("RESTART.description"),
								icon, details,
	                            new Runnable() {
	                        		public void run() {
	                        			a_commLib.getFramework().restart(true);
	                        		}
	                            } 
	                    );
                    }
                    // On the response handle thread an Error is thrown so processing of this
                    // response does not continue; being an Error, it passes through the catch
                    // (Exception) blocks in loadURL and hasError.
                    if (ResponseHandleThread.isResponseHandleThread()) {
                        throw new Error("Connection broken");
                    }
                } else {
                    
                	showMessage(a_commLib.getFramework(), message, "", icon, details);
                	
                }
                String messageId = a_response.getArgAsString("error.message.id","");
                
                if(messageId.equals("erp.connection.lost")) {
                    //the ERP has been lost => we terminate this connection
                    a_commLib.getFramework().logOff(true);
                }
                
                if(a_returnErrorResponse) { //return the response with its error category set
                    try {
	                    // The category defaults to 2; for example error.category 4 is stored as 4,
	                    // while a non-numeric value is printed and the method returns null.
	                    String category=a_response.getArgAsString("error.category", "2");
	                    int severity=Integer.parseInt(category);
	                    a_response.setErrorCategory(severity);
	                    return a_response;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return null;  
                } else {
                    return null;  
                }
            }
            // Reached only when messages are ignored: the caller gets the message and icon as an
            // exception instead of a dialog.
            throw new IgnoreMsgException(message, icon);
        } 
        
        // Server trace data reaches the client trace only when trace is on and no error message
        // was present.
        if (trace.equals("on")) {
            XMLElement traceXML = a_response.getArgAsElt("traceXML");
            a_commLib.trace(traceXML.toString());
        }

        return a_response;
    }
    
    /**
     * Checks whether the error category of the response requires a restart
     * of the web client (category 3 or higher).
     * 
     * @return true: restart needed; false: no restart needed.
     */
    private boolean restartNeeded(Response response) {
        // Examples: 3 or 5 give true; 2 gives false; a missing (empty) or non-numeric category
        // gives false through the catch.
        String categoryAsString=response.getArgAsString("error.category","");
        boolean restartNeeded=false;
        try {
            int category=Integer.parseInt(categoryAsString);
            if(category>=3) {
                restartNeeded = true;
            }
        } catch (NumberFormatException e) {
            restartNeeded=false;
        }
        return restartNeeded;
    }
    
	protected static void checkResponse4SystemMessage(CommLib a_commLib, Response a_response) {
		if (null != a_response) {
		    a_commLib.getFramework().getWebtop();
			// Skipped only when GUI test mode and the web-part applet case hold together;
			// otherwise a response carrying systemmessagetype goes to the framework's
			// SystemMessage instance.
			if ((!Webtop.inGuiTestMode())
			|| (!a_commLib.getFramework().getWebtop().isWebPartApplet())) {
				String systemMessageType = a_response.getArgAsString("systemmessagetype", "null");
				if (systemMessageType.equals("null") == false) {
				    SystemMessage systemMessage = SystemMessage.getInstance(a_commLib.getFramework());
				    systemMessage.handleSystemMessageResponse(a_response);
				}
			}
		}
	}
}
