package com.calravio.webtop.client.communication;

import Acme.Crypto.SE;

import com.calravio.webtop.client.EventBlocker;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * provides request header, arguments and methods to send the request to the HttpServerInterface
 *
 */
public class Request {
    
    /**
     * Severity levels for server messages; only the constants are defined here, nothing in this
     * class reads them.
     */
    public static final int INFO=1;
    public static final int GENERAL=2;
    public static final int SESSION_FATAL=3;
    public static final int WEBTOP_FATAL=4;
    /**
     * Matches "> <" between two tags unless the ">" closes a "?" processing instruction or the "<"
     * opens a closing tag; the lookbehind and lookahead keep those two cases unchanged.
     */
    public static final String SPACE_REGEXP = "(?<!\\?)> <(?!/)";
    /**
     * Replacement for SPACE_REGEXP: the single space becomes a character reference so the parser
     * keeps it as content instead of dropping it as whitespace between elements. For example "<a>
     * <b>" becomes "<a>&#x20;<b>".
     */
    public static final String SPACE_ENTITY = ">&#x20;<";
    private static Tracer s_tracer = Tracer.getInstance();
           
	/**
	 * Replay queue. Each entry is either {request text, response text} or {form class name,
	 * "form"}; entries are consumed from index 0.
	 */
	private static Vector<String []> s_responsesToReplay;
	private static boolean s_replayTraceFile = false;
    
    private Hashtable<String,String> m_args = new Hashtable<String,String>();
    private Framework m_framework;
    private  boolean m_showHourGlass = true;
    
    
    /**
     * Constructs a new request
     *
     * @param a_fw the framework
     * @param aService the service name that will be called
     */
    public Request (Framework a_fw,String aService) {    
        this(a_fw, aService, null);
    }
    
    /**
     * Creates a new Request object
     *
     * @param a_fw  a_fw  the framework
     * @param aService the service name that will be called
     * @param aTarget  the name of the target that will handle the service call
     */
    public Request(Framework a_fw, String aService, String aTarget) {
        m_framework = a_fw;
        
        // The "forward" argument is added only for the "eboks" target, and only when the
        // framework's eboks server is not "this".
        if (aTarget != null && aTarget.equals("eboks") && !"this".equals(m_framework.getEboksServer())) {            
            setArg("forward" , "helpServer");            
        }         
        // A null target defaults to "webtop", so the "target" argument is always sent.
        final String target = (aTarget == null) ? "webtop" : aTarget;
        setArg("service", aService);
        setArg("target", target);
    }
    
    /**
     * returns the framework
     *
     * @return framework
     */
    public Framework getFramework() {
        return m_framework;
    }
    
    /**
     * sets the HourGlass mode to false
     */
    public void noHourGlass() {
    	m_showHourGlass = false;
    }

    /**
     * Sends a request and calls the given continue object just with
     * unimportant errors; all others will be handled by the framework
     *
     * @param a_continue the continue with your real stuff
     */
    public void send(CommLib.InvokeLater a_continue) {
    	send(false, false, false, a_continue);
    }
    
    /**
     * Sends a request and waits for the response
     *
     * @return response The server response of the request
     */
    public Response send() {
        return send(false,false,false);
    }
    
    /**
     * Sends a request and calls the given continue object with information
     * about the error
     *
     * @param a_continue the continue with your real stuff
     * @param a_useCache a boolean saying whether to use a cache
     * @param a_ignoreMsg a boolean whether to ignore messages from the server
     * @param a_returnErrorResponse a boolean whether to return a response that caused a message
     */
    public void send(boolean a_useCache, boolean a_ignoreMsg, boolean a_returnErrorResponse, final CommLib.InvokeLater a_continue) {
    	// The work is wrapped in a Runnable so it can be queued when called on the event thread.
    	// If a_continue is null, the response or exception is dropped after the send.
    	Runnable r = new Runnable() {
    		public void run() {
    			try {
    				Response response = send(a_useCache,a_ignoreMsg,a_returnErrorResponse);
    				if (a_continue == null)
    					return;
    				a_continue.m_response = response;
    			} catch (Exception e) {
    				if (a_continue == null)
    					return;
    				a_continue.m_exception = e;
    			}
    			if (a_continue.m_callRunInAWTThread) {
    				SwingUtil.invokeOnEventDispatchThreadAndWait(m_framework, a_continue);
    			} else {
    				a_continue.run();
    			}
    		}
    	};
    	// Sends from the event dispatch thread go to the response handler thread so the UI is not
    	// blocked. While the framework is closing, or on any other thread, the request runs
    	// synchronously in the caller.
    	if (SwingUtilities.isEventDispatchThread()  && !m_framework.isClosing()) {
    		// put request into queue
    		m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
    	} else {
    		r.run();
    	}
    }
    
    public static boolean isReplayingTraceFile() {
        return s_replayTraceFile;
    }
    
    /**
     * The head of the replay queue must be a form entry; otherwise this throws. The queue must
     * also be non-empty, or elementAt(0) throws.
     */
    public static String getNextFormClassName() {
		if (s_responsesToReplay.elementAt(0)[1].equals("form")) {
            String next = s_responsesToReplay.elementAt(0)[0];
            removeRequest();
            return next;
		} else {
			throw new RuntimeException("No form on top of replay stack.");
		}
    }
    
    /**
     * Toggles trace replay.
     */
    public static void toggleReplayTraceFile() {
        // Replay can only be toggled while tracing is enabled. Every failure path calls this
        // method again to flip the flag back off.
        if (s_tracer.isEnabled()) {
	        s_replayTraceFile = !s_replayTraceFile;
	        s_tracer.trace("Replay trace file is " + (s_replayTraceFile ? "ON" : "OFF"));
	        if (s_replayTraceFile) {
		        // The trace file path is fixed. If the file is missing, replay is switched
		        // straight back off.
		        File traceFile = new File("C:\\test\\trace.txt");
		        if (!traceFile.exists()) {
		    		s_tracer.trace("File C:\\test\\trace.txt does not exist.");
		    		toggleReplayTraceFile();
		    		return;
		        }
		        try {
		            s_responsesToReplay = new Vector<String []>();
		            StringBuffer response = null;
		            StringBuffer request = null;
		            boolean doingRequest = false;
		            boolean doingResponse = false;
		            FileReader fr = new FileReader(traceFile);
		            BufferedReader br = new BufferedReader(fr);
		            String line = br.readLine();
		            while (line != null) {
		                // Parser states: a "Sending request..." line starts collecting request
		                // lines, "<RESPONSE>" starts collecting response lines, and "</RESPONSE>"
		                // stores the finished pair. A response that comes before any request
		                // aborts the parse.
		                if (line.startsWith("<RESPONSE>")) {
		                	if (request == null) {
		                		throw new RuntimeException("Trace does not start with \"Sending request...\"");
		                	}
		                    response = new StringBuffer();
		                    response.append(line);
		                    response.append("\n");
		                    doingResponse = true;
		                    doingRequest = false;
		                }
		                else if (line.startsWith("</RESPONSE>")) {
	                        response.append(line);
	                        response.append("\n");
		                    // getPackageVersion pairs are never queued, because send answers that
		                    // method with a fixed response during replay.
		                    if (request.toString().indexOf("method=getPackageVersion") == -1) {
		                    	s_responsesToReplay.add(new String [] {request.toString(), response.toString()});
		                    }
		                    doingResponse = false;
		                    doingRequest = false;
		                }
		                else if (line.indexOf("Sending request...") != -1) {
		                	request = new StringBuffer();
		                    doingRequest = true;
		                    doingResponse = false;
		                }
		                else if (line.indexOf("done(") != -1) {
		                	if (doingRequest) {
		                		doingResponse = false;
		                		doingRequest = false;
		                	}
		                }
		                else if (line.indexOf("Getting form class for") != -1) {
		                	// The class name runs from the first "com." up to, but not including,
		                	// the last character of the line.
		                	String form = line.substring(line.indexOf("com."),line.length()-1);
				            s_responsesToReplay.add(new String[] {form, "form"});
		                	// Lines are skipped up to and including the next "Getting form class for"
		                	// line, the second load of the same form (loadClass uses one replayed name
		                	// for two loads). If no such line follows, the skipping stops at the end
		                	// of the file.
		                	do {
		                		line = br.readLine();
		                	} while (line != null && line.indexOf("Getting form class for") == -1);
		                    doingRequest = false;
		                    doingResponse = false;
		                }
		                else if (doingRequest) {
		                	request.append(line);
		                	request.append("\n");
		                }
		                else if (doingResponse) {
		                	response.append(line);
		                	response.append("\n");
		                }
		                line = br.readLine();
		            }
		            // An empty trace is treated as an error, so replay switches off instead of
		            // starting with nothing to serve.
		            if (s_responsesToReplay.size() == 0) {
		            	throw new RuntimeException("No requests/responses in the trace");
		            }
		            printRequestToBeTriggered();
		        }
		        catch (Exception e) {
		        	e.printStackTrace();
		        	toggleReplayTraceFile();
		        }
	        }
        }        
    }
    
    private static void printRequestToBeTriggered() {
        System.out.println("Trigger this request (the response will be replayed from the trace-file):");
        System.out.println(s_responsesToReplay.elementAt(0)[0]);
    }
    
    /**
     * Once the queue drains, replay switches itself off.
     */
    private static void removeRequest() {
        s_responsesToReplay.remove(0);
        if (s_responsesToReplay.size() == 0) {
        	System.out.println("REPLAY IS READY, SWITCHING IT OFF.");
            toggleReplayTraceFile();
        }
    }
    
    /**
     * trigger the execution given methods
     *
     * @param a_useCache use a cache entry?
     * @param a_ignoreMsg ignore a message send by the server?
     * @param a_returnErrorResponse return a response that caused a message?
     * 
     * @return the response of the request
     */
    public Response send(boolean a_useCache, boolean a_ignoreMsg, boolean a_returnErrorResponse){
        // The "Sending request..." marker is the same text the trace parser looks for, so live
        // traces can be replayed later.
        s_tracer.traceStart("Sending request...\n");
        
        m_framework.getCommLib().addLanguageToRequest(this);
        
        // Ctrl held on its own, or a floating selected tab page, marks the request with float=yes.
        if (EventBlocker.onlyCtrlIsDown() || (m_framework.getWorkbook() != null && m_framework.getWorkbook().getSelectedTabPage() != null && m_framework.getWorkbook().getSelectedTabPage().isFloating())) {
			this.setArg("float", "yes");
		}
        
        try {
            String url = getRequestUrl();
            String responseStr = null;
            if (s_replayTraceFile) {
                System.out.println("*************************************************************************************");
            	System.out.println("* Triggered request: " + constructQueryString());
                System.out.println("*************************************************************************************");
            	// In replay, version checks and package-version calls get canned answers and leave
            	// the queue alone. Every other request takes the next queued response, whatever
            	// request was actually sent.
            	if (url.indexOf("action=check") != -1) {
	            	responseStr = "uptodate";
	            }
	            else if (url.indexOf("method=getPackageVersion") != -1) {
	             	responseStr = "<RESPONSE><ARG NAME=\"packageVersion\"><![CDATA[B61Uadbg]]></ARG></RESPONSE>";
	            }
	            else {
	                responseStr = s_responsesToReplay.elementAt(0)[1];
	                removeRequest();
	            }
            }
            else {
            	
            	responseStr = m_framework.getCommLib().loadURL(this.m_framework.getCommLib(), url,a_useCache,m_showHourGlass,a_ignoreMsg);
            }
            // A null or blank server response is returned as null and skips error checking.
            Response response = getResponseFromString(responseStr);
            if (response == null) {
                return null;
            }
            response = m_framework.getCommLib().checkResponse4Error(this.m_framework.getCommLib(), response, a_ignoreMsg, a_returnErrorResponse);
            CommLib.checkResponse4SystemMessage(this.m_framework.getCommLib(), response);
            s_tracer.traceEnd("done");
            if (s_replayTraceFile) {
            	printRequestToBeTriggered();
            }
            return response;
        } catch (CommLib.IgnoreMsgException ime) {
            throw ime;
        } catch (Exception t) {
            // With a_ignoreMsg the failure goes back to the caller as a RuntimeException.
            // Otherwise an error dialog is shown and null is returned.
            if (a_ignoreMsg)
                throw new RuntimeException (t.getLocalizedMessage());
            
            ModalDialog.showError(m_framework, t.getLocalizedMessage());
            return null;
        }
    }
    
    /**
     * delegates a GetModel Request Object to the HttpServerInterface
     *
     * @param a_fw the framework
     * @param aUseCache a boolean saying whether to use a cache
     * @param a_continue the continue with your real stuff
     */
    public void sendGetString(Framework a_fw, boolean aUseCache, CommLib.InvokeLater a_continue) {
        sendGetString(a_fw, aUseCache, false, a_continue);
    }
    
    /**
     * delegates a GetModel Request Object to the HttpServerInterface
     *
     * @param a_fw the framework
     * @param a_useCache use a cache entry?
     * @param a_ignoreMsg ignore a message send by the server?
     * @param a_continue the continue with your real stuff
     */
    public void sendGetString(Framework a_fw, boolean a_useCache, boolean a_ignoreMsg, final CommLib.InvokeLater a_continue) {
    	
    	// Unlike send, this assumes a_continue is non-null; passing null throws
    	// NullPointerException inside the runnable.
    	Runnable r = new Runnable() {
    		public void run() {
    			try {
    				String response = sendGetString(a_useCache, a_ignoreMsg);
    				a_continue.m_responseString = response;
    			} catch (Exception e) {
    				a_continue.m_exception = e;
    			}
    			
    			
    			if (a_continue.m_callRunInAWTThread)
    				SwingUtil.invokeOnEventDispatchThreadAndWait(m_framework, a_continue);
    			else
    				a_continue.run();
    		}
    	};

    	
    	if (SwingUtilities.isEventDispatchThread()  && !a_fw.isClosing())
    		m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
    	else
    		r.run();
    }

    /**
     * trigger the sending of a given model
     *
     * @param a_useCache a boolean saying whether to use a cache
     * @param a_ignoreMsg a boolean whether to ignore messages from the server
     * @return the response string
     */
    public String sendGetString(boolean a_useCache, boolean a_ignoreMsg) {
        Response response = send(a_useCache, a_ignoreMsg,false);
        if (response == null) 
            return null;
        // The string comes from the "response" argument, which is where getResponseFromString puts
        // a plain-text reply.
        return response.getArg("response");
    }

    
    /**
     * extracts the response object from the given responseString
     *
     * @param a_responseStr the responseString
     * @return the response object for the tree traversal
     */    
    protected static Response getResponseFromString(String a_responseStr) {
        
        if (a_responseStr == null)
            return null;
        
        String responseStr = a_responseStr.trim();
        
        if (responseStr.length() == 0)
            // Pure whitespace
            return null;
        
        Response response = new Response();
        // A reply without "<RESPONSE>" is wrapped whole as CDATA under the "response" argument.
        if (responseStr.indexOf("<RESPONSE>") == -1) {
            XMLElement element = new XMLElement();
            element.setName("response");
            element.setContentCDATA(responseStr);
            response.setArg("response", element);
            
        } else {
            // Read XML-response
            
            // special handling to prevent big memory consumption
            // as soon as we have a XML-data type in our response,
            // we switch off hashing and use a Vector which is very likely
            // to have less memory consumption (small amount)...
            // so if you see a OutOfMemoryError in XMLElement$HashTable with a big recurrence
            // you should check, if it really was in some workbook client, because it
            // must not be.
            
            XMLElement xmlDoc;
            // Large spreadsheet XML payloads are parsed with non-hashing element storage to reduce
            // memory use.
            if (responseStr.indexOf("xmlnz")>0
            && responseStr.indexOf("Workbook")>0
            && responseStr.indexOf("urn:schemas-microsoft-com:office")>0)
                xmlDoc = new XMLElement( new Hashtable(), false, false);
            else
                xmlDoc = new XMLElement();
                
            try {
            	// NanoXML-Lite fails on an empty CDATA section; an empty element has the same content.
            	String processedString = responseStr.replaceAll(Request.SPACE_REGEXP, Request.SPACE_ENTITY).replace("<![CDATA[]]>", "");
            	xmlDoc.parseString(processedString);
            } catch (XMLParseException e) {
                Tracer.getInstance().trace("Valid XML expected!");
                e.printStackTrace();
                return null;
            }
                        
            // Only direct ARG children are kept, keyed by their NAME attribute; other children are
            // ignored.
            Enumeration<XMLElement> args = xmlDoc.enumerateChildren();
            while (args.hasMoreElements()) {
                XMLElement arg = args.nextElement();
                // get the name
                if (arg.getName().equals("ARG")) {
                    String name = arg.getStringAttribute("NAME");
                    response.setArg(name, arg);
                }
            }    
        }
        
        return response;
    }
        
    /**
     * Adds a value that is send with each method call
     *
     * @param aName new parameter is added under this name
     * @param aValue value to be added
     */
    public void setArg(String aName,String aValue) {
        // Null names or values are silently ignored, because Hashtable rejects nulls.
        if (aName == null || aValue == null)
            return;
        m_args.put(aName,aValue);
    }
    
    /**
     * Adds a value that is send with each method call and encrypts it
     *
     * @param aName new parameter is added under this name
     * @param aValue value to be added
     */
    public void setEncryptedArg(String aName,String aValue) {
        if (aName == null || aValue == null)
            return;
        String encryptedValue = SE.getInstance().es(aValue);
        m_args.put(aName, encryptedValue);
    }
    
    /**
     * Get the value associated with the name.
     *
     * @param aName the name of the parameter that is looked up
     * @return value the value associated with the name
     */
    public String getArg(String aName) {
        return m_args.get(aName);
    }
    
    /**
     * Get the value associated with the name.
     *
     * @param aName the name of the parameter that is looked up
     * @param aDefault default value if parameter does not exist
     * @return value the value associated with the name
     */    
    public String getArg(String aName, String aDefault) {
        String value = m_args.get(aName);
        if (value == null) {
            value = aDefault;
        }
        return value;
    }

	public Enumeration<String> getArgs() {
		return m_args.keys();
	}

	/**
	 * Arguments come out in Hashtable order, so their order in the query string is not defined.
	 * Names and values are encoded with encodeLight.
	 */
	private final String constructQueryString() {
		StringBuffer buffer = new StringBuffer();
		Enumeration<String> args = getArgs();
		while (args.hasMoreElements()) {
			String name = args.nextElement();
			String value = getArg(name);
            name = CommLib.encodeLight(name);
            value = CommLib.encodeLight(value);
			
			buffer.append(name + "=" + value);
			if (args.hasMoreElements()) {
				buffer.append('&');
			}
		}
		return buffer.toString();
	}

    public String getRequestUrl() {
        String url = m_framework.getCommLib().getServletMapping() + "/com.calravio.webtop.servlet.DispatchServlet?";
        url += constructQueryString();
        
        return url;
	}
}
