/*
 * Builds a list of MenuElement entries from menu XML, which comes from a DOM node, a file, a
 * reader, or a generated read request whose MENUDEF reply message holds the menu markup. Top-level
 * entries are kept in m_menuElements. Each MenuElement built from a node registers itself through
 * addMenuElement into m_allNodes, which getMenuElement searches by ID. HTTP calls run service,
 * then doXML, then getResponse. getResponse parses either the posted body or a request built from
 * the sys and ver parameters, using a chain of TransactionParser, InfRequestParser and an outer
 * reader, and then dispatches on the type of the root bean.
 */
package com.calravio.inabler.server.tree;

import com.infinium.base.Application;
import com.infinium.base.Config;
import com.infinium.base.Context;
import com.infinium.base.ProcessingException;
import com.infinium.base.Session;
import com.infinium.base.User;
import com.infinium.beans.Bean;
import com.infinium.beans.Errors;
import com.infinium.beans.InfMessage;
import com.infinium.beans.InfMessages;
import com.infinium.beans.InfRequest;
import com.infinium.beans.InfResponse;
import com.infinium.beans.InfSession;
import com.infinium.beans.ServerBean;
import com.infinium.beans.Transactions;
import com.infinium.license.License;
import com.infinium.license.LicenseException;
import com.infinium.so.SoParser;
import com.infinium.so.SoServletProxy;
import com.infinium.tracking.ActionTracker;
import com.infinium.xml.InfParser;
import com.infinium.xml.InfRequestParser;
import com.infinium.xml.TransactionParser;
import com.infinium.xml.XMLBeanUtils;
import com.infinium.xml.XMLEngine;
import com.calravio.inabler.server.InablerEnviroment;
import com.calravio.webtop.server.lang.Contract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Builds a tree of MenuElement objects from menu XML and also answers menu requests over HTTP.
 * m_menuElements holds the entries found under the root and the menu, ms and m elements in it (not
 * their sub-entries), while m_allNodes indexes every element with a non-empty ID.
 */
public class Menu {
	
	/**
	 * Root element of the parsed menu XML. fillMenu compares its argument with this field to
	 * decide when to reset both collections.
	 */
	private Node        m_rootNode     = null;

	/**
	 * Replaced with a new Vector, not cleared, by readNodes and by fillMenu at the root, so a
	 * Vector returned earlier by getMenuElements keeps its old entries.
	 */
	private Vector      m_menuElements = new Vector();

	/**
	 * Filled only through addMenuElement. Because it is keyed by ID, a later entry with the same
	 * ID replaces the earlier one.
	 */
	private Hashtable   m_allNodes     = new Hashtable();
	/**
	 * Fixed at "So" and only read by getId.
	 */
	private String _id = "So";

	/**
	 *
	 * @param a_rootNode Node - the root node
	 */
	public Menu(Node a_rootNode) {
		// Precondition
		Contract.require(Contract.isOff() || null!=a_rootNode?null:"Null argument not allowed");

		m_rootNode = a_rootNode;
		// Uses readNodes rather than fillMenu, so menu, ms and m wrappers are not flattened: each
		// direct child that has attributes becomes an entry, and its own children become its
		// sub-entries.
		readNodes(m_rootNode);
	}

	/**
	 *
	 * @param a_fileName String
	 * @throws IOException
	 * @throws SAXException
	 */
	public Menu(String a_fileName) throws IOException, SAXException {
		// The name becomes a File, then a UTF8 reader, then a DOM root element. readXMLFile closes
		// the reader after parsing.
		this(readXMLFile(getInputSource(a_fileName)));
	}

	/**
	 *
	 * @param a_file File
	 * @throws IOException
	 * @throws SAXException
	 */
	public Menu(File a_file) throws IOException, SAXException {
		this(readXMLFile(getInputSource(a_file)));
	}

	/**
	 *
	 * @param a_reader Reader
	 * @throws IOException
	 * @throws SAXException
	 */
	public Menu(Reader a_reader)  throws IOException, SAXException {
		// The caller's reader is closed by readXMLFile once parsing succeeds, so it cannot be
		// reused afterwards.
		this(readXMLFile(getInputSource(a_reader)));
	}

	/**
	 * Reads the menu definition for the environment's system and version.
	 * @param environment
	 * @param a_session
	 */
	public Menu(InablerEnviroment environment, HttpSession a_session) {

		InfResponse res         = null;
		// Key of the reply message that carries the menu markup.
		String      msgKey      = "MENUDEF";
		
        // The user is stored in the HTTP session under the User class name.
        User user = (User)a_session.getAttribute(User.class.getName());


		try {

			XMLEngine xmlEngine = new XMLEngine();
			// The environment must also be an Application. If it is not, the cast fails and the
			// catch below leaves the menu empty.
			Application appl = (Application) environment;
			Context ctx = user.getContext();
			
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			TransactionParser p1 = new TransactionParser(xmlReader, ctx);
			InfRequestParser p2 = new InfRequestParser(p1, ctx);
			// Uses this class's getXMLReader, which wraps p2 in a SoParser. The result is cast to
			// InfParser.
			InfParser parser = (InfParser)getXMLReader(p2, ctx);
			
			// System and version are escaped into attribute values of a Read request for the menu
			// source.
			String req = getMenuRequest(environment.getSystem(), environment.getVersion());
			System.out.println(">>>>>>>>>>>>>>In Do getResponse.."+req);
			// getBytes uses the platform default charset.
			parser.parse(new InputSource(new ByteArrayInputStream(req.getBytes())));
			
			String httpSessionID = a_session.getId();
			// p1 sits closest to the raw SAX reader in the chain, and it is the parser that holds
			// the root bean after parsing.
			Bean bean = (Bean)p1.getDocumentRoot();    
			
			if(bean instanceof InfRequest) {  
				InfRequest request = (InfRequest)p1.getDocumentRoot();    
				System.out.println("XML Request:\n"+XMLBeanUtils.getXML(request));
				if (user != null) {
					request.setLogin(user.getName(), user.getPassword());
				}
				request.addAttribute("_contextPath" , environment.getContextPath());
				// Keeps the session ID from index 23 onward. For example, a 32-character ID keeps
				// its last 9 characters. An ID shorter than 23 characters throws, and the catch
				// below handles it.
				request.setUniqueID(httpSessionID.substring(23));
				request.setPort( environment.getPort() );
				// The host is fixed as localhost here, while getResponse takes it from the
				// request's server name.
				request.setHost("localhost");
				// This is where we get the client platform
				request.setPlatform(environment.getPlatform());

				res = new InfResponse();

				// process the XML request
				xmlEngine.processInfRequest(
						request,
						appl,
						user,
						res);
				if (res != null){
					Enumeration en = res.getHeaderNames();
					if (en != null){
						String key   = null;
						String value = null;
						while(en.hasMoreElements()){
							key = (String)en.nextElement();
							value = res.getHeader(key);
							if (value != null && value.length() > 0){
							}
						}
					}
				}
				if (res != null) {

					if(res instanceof InfResponse) {

						InfMessages infMessages = ((InfResponse)res).getInfMessages();
						InfMessage  infMessage  = null;

						if (infMessages != null) {
							// Stops at the first message whose key is MENUDEF. If none matches,
							// infMessage is null and an exception is thrown.
							for(int i=0; i<infMessages.size(); i++) {
								infMessage = (InfMessage)infMessages.getAttribute(i);
								if (infMessage.getMsgKey().equals(msgKey)) {
									break;
								}
								infMessage = null;
							}
							if (infMessage == null) {
								throw new ProcessingException("No " + msgKey + " message in response");
							}

							// Wraps the message text in a menu element and appends any errors. For
							// example, the text <m j="A"/> becomes <?xml version="1.0"?><menu><m
							// j="A"/></menu>.
							StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><menu>");
							sb.append(infMessage.getMsgMessage());
							Errors errs = res.getErrors();
							if(errs!= null &&  errs.size() > 0) {
								sb.append(XMLBeanUtils.getXML(errs));
							}                  
							sb.append("</menu>");
							

							// m_rootNode has to be assigned before fillMenu runs, because fillMenu
							// resets the collections only when it is given that exact node.
							Reader r = new StringReader(sb.toString());
							//*****STEP 1: ********* initialize the node of Menu
							 m_rootNode        = readXMLFile(getInputSource(r));
							 
							//*****STEP 2: ********* fill Menus
							 fillMenu(m_rootNode, this);
							 System.out.println("menu read"); 
				
						}
					}

				} 
			}

		}catch(Exception e) {
			// Any failure is printed and the Menu is left as it was. If the failure happened
			// before fillMenu, getMenuElements returns an empty Vector.
			System.out.println(e);
		}
	}

	/**
	 *
	 * @param a_rootNode Node
	 */
	private void fillMenu(Node a_rootNode, Menu a_parent) {

		// Resets both collections on the call for the root only, so the entries of every level
		// that is descended into are kept together.
		NodeList    nodeChildren = a_rootNode.getChildNodes();
		String      xmlNodeName  = null;
		Node        node         = null;
		MenuElement element      = null;

		if (a_rootNode == m_rootNode) {
			m_menuElements = new Vector();
			m_allNodes     = new Hashtable();
		}

		// Walks direct children only. Nested menu, ms and m wrappers are handled by the recursive
		// call, and their children are added to the same m_menuElements.
		for(int i = 0; i < nodeChildren.getLength(); i++) {
			
			node = nodeChildren.item(i);

			xmlNodeName = node.getNodeName();
			
			// When a menu, ms or m element is found, the method descends into it and then goes on
			// with its siblings.
			if (xmlNodeName.equals("menu") || xmlNodeName.equals("ms") || xmlNodeName.equals("m")) {
				// try next level
				fillMenu(node, this);
				continue;
			}

			// Every other child becomes a MenuElement, including whitespace text nodes. A text
			// node has no attributes, so j and d read as empty and its ID stays empty. The check
			// below then drops it, and addMenuElement does not index it.
			element = new MenuElement(node, a_parent);

			if (!element.getID().equals("")) {
				m_menuElements.add(element);
			}
		}
	}

	/**
	 *
	 * @param a_fileName String
	 * @return InputSource
	 * @throws IOException
	 */
	private static InputSource getInputSource(String a_fileName) throws IOException {
		// Delegates to the File overload, so a relative name resolves against the process working
		// directory.
		return getInputSource(new File(a_fileName));
	}

	/**
	 *
	 * @param a_file File
	 * @return InputSource
	 * @throws IOException
	 */
	private static InputSource getInputSource(File a_file) throws IOException {
		// The menu XML file is read as UTF8
		return getInputSource(new InputStreamReader(new FileInputStream(a_file), "UTF8"));
	}

	/**
	 *
	 * @param a_reader Reader
	 * @return InputSource
	 */
	private static InputSource getInputSource(Reader a_reader) {
		return new InputSource(a_reader);
	}

	/**
	 *
	 * @return Vector
	 */
	public Vector getMenuElements() {
		// Returns the live Vector held in the field, so changes made by the caller are seen by
		// this Menu.
		return m_menuElements;
	}

	/**
	 *
	 * @param a_inputSource InputSource
	 * @return Node
	 * @throws IOException
	 * @throws SAXException
	 */
	private static Node readXMLFile(InputSource a_inputSource) throws IOException, SAXException {
		// Parse the XML file.
		DOMParser   parser = new DOMParser();
		// Xerces DOM parse of the whole source. Any parse failure propagates as SAXException or
		// IOException.
		parser.parse(a_inputSource);

		// After parsing, closes whichever stream the source holds: the character stream if there
		// is one, otherwise the byte stream. Sources built in this class always have a character
		// stream.
		Reader      reader      = a_inputSource.getCharacterStream();
		InputStream inputStream = null;

		if (null!=reader) {
			reader.close();
		}
		else {
			inputStream = a_inputSource.getByteStream();
			if (null!=inputStream) {
				inputStream.close();
			}
		}

		// Returns the document element rather than the document, so callers iterate over the
		// root's children.
		return parser.getDocument().getDocumentElement();
	}

	/**
	 *
	 * @param parentNode Node
	 */
	private void readNodes(Node parentNode) {
		// Unlike fillMenu, this does not descend into menu, ms or m wrappers. Each child's
		// sub-entries are built inside the MenuElement constructor.
		NodeList nodeList = parentNode.getChildNodes();
		Node menuNode   = null;

		// Fresh collections, so a second call on the same Menu discards the earlier entries.
		m_menuElements = new Vector();
		m_allNodes     = new Hashtable();

		for(int i = 0; i < nodeList.getLength(); i++) {
			
			menuNode = nodeList.item(i);
			// Only element children have attributes, so text and comment nodes are skipped here.
			if(menuNode.hasAttributes())
				m_menuElements.add(new MenuElement(menuNode, this));
		}
	}

	/**
	 *
	 * @param a_menuElement MenuElement
	 */
	protected void addMenuElement(MenuElement a_menuElement) {

		// Entries with a null or empty ID are not indexed and cannot be found through
		// getMenuElement.
		if ( null!=a_menuElement.getID() && !a_menuElement.getID().equals("")) {
			m_allNodes.put(a_menuElement.getID(), a_menuElement);
		}
	}

	public MenuElement getMenuElement(String anId) {

		// Returns null for an unknown ID, including when no menu was read.
		return (MenuElement) m_allNodes.get(anId);
	}

	public String getId(){
		
		return this._id;
	}
	
    /**
     * Service an HTTP request.
     *
     * @param req the servlet request
     * @param resp the servlet response
     * @exception ServletException declared for servlet compatibility
     * @exception IOException if the response cannot be written
     */
    protected void service(
        HttpServletRequest req,
        HttpServletResponse resp)
        throws ServletException, IOException {

            // Every request is handled by doXML, whatever its HTTP method.
            doXML(req, resp);
            
    }
    
    private String getMenuRequest( String sys,String ver){
    	
    	// Builds a Read request for the menu source with System and Version attributes. For
    	// example, sys S1 and ver 2 give <Attribute Value="S1" Name="System"/><Attribute Value="2"
    	// Name="Version"/>. A null value appends the text null.
    	StringBuffer req = new StringBuffer("<?xml version=\"1.0\"?><InfRequest Type=\"Read\"><Source AppID=\"w3app\" SourceID=\"menu\" Mode=\"Existing\">");
    						req.append("<Source Name=\"menu\">");
    						req.append("<Attributes>");
    						req.append("<Attribute Value=\"");
    						req.append(escapeAttribute(sys));
    						req.append("\" Name=\"System\"/>");
    								req.append("<Attribute Value=\"");
    								req.append(escapeAttribute(ver));
    								req.append("\" Name=\"Version\"/>");
    						req.append("</Attributes></Source></Source></InfRequest>");
    						    						
    	return req.toString();
    }

    /**
     * Escapes the five XML special characters so the value stays inside the attribute's double
     * quotes. For example, a"b&c becomes a&quot;b&amp;c. Null is returned unchanged.
     */
    private static String escapeAttribute(String value) {
    	if (value == null) {
    		return null;
    	}
    	// The initial capacity is the input length. The buffer grows as entities expand the text.
    	StringBuffer sb = new StringBuffer(value.length());
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		switch (c) {
    			case '&':  sb.append("&amp;");  break;
    			case '<':  sb.append("&lt;");   break;
    			case '>':  sb.append("&gt;");   break;
    			case '"':  sb.append("&quot;"); break;
    			case '\'': sb.append("&apos;"); break;
    			default:   sb.append(c);
    		}
    	}
    	return sb.toString();
    }
	
	
    /**
     * Process an object server XML request and return a response.
     *
     * @param httpRequest
     * @param httpResponse
     * @return InfResponse
     * @exception IOException if the request cannot be read
     */
    private synchronized InfResponse getResponse(
        HttpServletRequest httpRequest,
        HttpServletResponse httpResponse)
        throws IOException {

        byte[] ba = null;
        Context ctx     = null;
        Application appl    = null;
        InfResponse res     = null;
        ActionTracker actTracker = null;
        String transactionResponse = null;
        InfRequest request = null;
        InputStream in = null;
        
        // The m parameter switches getResponse to the generated menu request. sys and ver are read
        // only when m is present.
        String menu = httpRequest.getParameter("m");
        String sys = null;
        String ver = null;
        
        if(menu != null){
        	
        	   	  sys = httpRequest.getParameter("sys");
        	   	  ver = httpRequest.getParameter("ver");
        }
        
        
        try {

        	// A new proxy is built for every call, and it supplies the context, the user and the
        	// outer XML reader.
        	appl = new SoServletProxy(httpRequest, httpResponse, null);
        	
        	
        	((SoServletProxy)appl).setContentType("XML");

            /* Get the Context */
            ctx = appl.getContext();

            User user = appl.getUser(false);
            if (user != null) {
                License license = appl.getUser(false).getLicense();
                // Users whose license level is below DEMO are rejected with a LicenseException,
                // which the catch turns into the handleException result.
                if(! license.getLevel().greaterOrEqual(License.DEMO)) {
                    throw new LicenseException(LicenseException.LEVEL_NOT_SUPPORTED);
                }
                
                XMLEngine _xmlEngine = new XMLEngine();
    			
    			/* Enable Action Tracking */
    			actTracker = ctx.getActionTracker();
    			// Counts one action for this request when the context has a tracker.
    			if(actTracker != null) actTracker.actionCreate();  // increment action count

    			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
    			// The request body comes from the client: do not resolve external entities
    			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			SAXParser saxParser = saxFactory.newSAXParser();
    			XMLReader xmlReader = saxParser.getXMLReader();
    			TransactionParser p1 = new TransactionParser(xmlReader, ctx);
    			InfRequestParser p2 = new InfRequestParser(p1, ctx);
    			InfParser parser = (InfParser)appl.getXMLReader(p2, ctx);
    			// The generated menu request is used only when m, sys and ver are all present.
    			// Otherwise the raw request body is parsed.
    			if(menu != null && sys != null && ver != null){
    				String req = getMenuRequest(sys,ver);
    				System.out.println(">>>>>>>>>>>>>>In Do getResponse.."+req);
    				parser.parse(new InputSource(new ByteArrayInputStream(req.getBytes())));
    			}
    			else
    				parser.parse(new InputSource(httpRequest.getInputStream()));
    			
    			String httpSessionID = httpRequest.getSession().getId();
    			Bean bean = (Bean)p1.getDocumentRoot();    
    			
    			// Three paths depend on the parsed root. An InfRequest goes to processInfRequest,
    			// Transactions go to processTransactions, and anything else goes to
    			// XMLEngine.process, which reads the request stream.
    			if(bean instanceof InfRequest) {
    				request = (InfRequest)p1.getDocumentRoot();    
    				System.out.println("XML Request:\n"+XMLBeanUtils.getXML(request));
    				if (user != null) {
	    				request.setLogin(user.getName(), user.getPassword());
	    			}
    				if(actTracker != null) {
    					request.addActionTracker(actTracker);
	    			}
    				request.addAttribute("_contextPath" ,httpRequest.getContextPath());
    				// Here the full HTTP session ID is used, unlike the environment constructor,
    				// which keeps only the part from index 23.
    				request.setUniqueID(httpSessionID);
    				request.setPort(new Integer(httpRequest.getServerPort()).toString() );
					request.setHost(httpRequest.getServerName());
    				// This is where we get the client platform
    				request.setPlatform(httpRequest.getParameter("p") != null ? httpRequest.getParameter("p") : "");
    				res = new InfResponse();
    				// process the XML request
    				_xmlEngine.processInfRequest(
    						request,
    						appl,
    						appl.getUser(false),
    						res);
    				
    				// Check if the Session should be updated with the new httpSessionID
    				String SessionID = ((InfRequest)bean).getRequestedSessionId();
    				// If the request names an earlier session, that session, when it is an
    				// InfSession, takes the current HTTP session ID as its unique ID.
    				if(SessionID != null) {
	    				Context _ctx = appl.getUser(false).getContext();
	    				Session _session = _ctx.getSession(SessionID);
	    				if(_session != null && _session instanceof InfSession) {
	    					((InfSession)_session).setUniqueID(httpSessionID);
	    				}
    				}
    			} else if (bean instanceof Transactions) {
    				res = new InfResponse();
    				Transactions trans = (Transactions)bean;
    				Object[] trAtts = trans.getAttributes();
    				if(trAtts != null && trAtts.length>0) {
	    				// Only the first attribute of the first transaction receives the session
	    				// ID.
	    				ServerBean tr = (ServerBean)trAtts[0];
	    				ServerBean trReq = (ServerBean)tr.getAttributes()[0];
	    				if(trReq != null && trReq instanceof InfRequest ) {
	    				((InfRequest)trReq).setUniqueID(httpSessionID);
	    				}
    				}
    				// process the XML request
    				transactionResponse=_xmlEngine.processTransactions(
    						(Transactions)bean,
    						appl,
    						res);
    				if(transactionResponse != null) {
    					ba = transactionResponse.getBytes();
    				}                  
    			} else {
    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
    				_xmlEngine.process(
    						httpRequest.getInputStream(),
    						appl,
    						baos);
    				ba = baos.toByteArray();
    				baos.close();
    			}
            }else {
				// With no user, the reply is built from a SESSIONTIMEOUT processing error.
				res = handleException(new InfResponse(), new ProcessingException("ID:SESSIONTIMEOUT:: Your Session has timed out. Closing browser."));
			}
        } catch (Throwable e) {
			e.printStackTrace();
			res = handleException(new InfResponse(), e);
          
        }
        return res;
        
    } // getResponse
    
    /**
     * Ignores both arguments and returns null, so getResponse returns null when no user is found
     * and after any caught Throwable.
     */
    private InfResponse handleException(InfResponse response, Throwable t) {
    	return null;
    } // handleException

    /**
     * Process an XML request and send back a response.
     *
     * @param httpRequest the servlet request
     * @param httpResponse the servlet response
     * @exception IOException if the servlet has a problem
     */
    public void doXML(
        HttpServletRequest httpRequest,
        HttpServletResponse httpResponse)
        throws IOException {

        Application appl    = null;
        OutputStream out    = null;
        byte[]       ba     = null;
        // m values a and m fetch a menu through getResponse, and u reads a user's custom menu. Any
        // other value does nothing.
        String menu = httpRequest.getParameter("m");
        
        // When x is present, the wrapped menu XML is written as is instead of being transformed.
        String xml = httpRequest.getParameter("x");

        try {
        	
                appl = new SoServletProxy(httpRequest, httpResponse, null);
                
                if(menu != null && (menu.equalsIgnoreCase("a") || menu.equalsIgnoreCase("m"))){

			        	InfResponse res = getResponse(httpRequest, httpResponse);
			            
			        	// These three headers ask clients and proxies not to cache the menu reply.
			        	httpResponse.setHeader("Pragma", "No-cache");
                       
                        httpResponse.setDateHeader("Expires", 0);
                       
                        httpResponse.setHeader("Cache-Control", "no-cache");
                        // Copies each non-empty header from the engine's reply onto the HTTP
                        // response.
                        if (res != null){
    						Enumeration en = res.getHeaderNames();
    						if (en != null){
    							String key   = null;
    							String value = null;
    							while(en.hasMoreElements()){
    								key = (String)en.nextElement();
    								value = res.getHeader(key);
    								if (value != null && value.length() > 0){
    									httpResponse.setHeader(key,value);
    								}
                                 }
                             }
                        }
                       
                        
                        Templates templates   = null;
			            Transformer tr        = null;
			            // AUTHSYS is the default message key. MENUDEF is used when m is a.
			            String      msgKey    = "AUTHSYS";
			            
			            
			        	if(menu.equalsIgnoreCase("m"))
			             	templates = null;
			            else if(menu.equalsIgnoreCase("a")){
			             	msgKey    = "MENUDEF";
			             	templates = null;
			            }
			            
			        	
                        
                        // Picks the first message whose key matches, wraps it in a menu element
                        // with any errors, and then either writes the raw XML or runs the
                        // stylesheet over it.
                        if (templates != null){
                            if (res != null) {
                               if(res instanceof InfResponse) {

                                    InfMessages infMessages = ((InfResponse)res).getInfMessages();
                                    InfMessage  infMessage  = null;

                                    if (infMessages != null) {
                                        for(int i=0; i<infMessages.size(); i++) {
                                            infMessage = (InfMessage)infMessages.getAttribute(i);
                                            if (infMessage.getMsgKey().equals(msgKey)) {
                                                break;
                                            }
                                        }

                                    
                                    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?><menu>");
                                    sb.append(infMessage.getMsgMessage());
                                    Errors errs = res.getErrors();
                                    if(errs!= null &&  errs.size() > 0)
                                        sb.append(XMLBeanUtils.getXML(errs));
                                    sb.append("</menu>");
                                    
                                    if(xml != null){
                                    	System.out.println("Sending Menu as XML>>>>>>"+sb.toString());
                                    	out = httpResponse.getOutputStream();
                                    	 out.write(sb.toString().getBytes());
                                    	 out.flush();
                                    	 out.close();
                                    	 return;
                                    }
                                    System.out.println("Sending Menu as HTML>>>>>>"+sb.toString());
                                    tr = templates.newTransformer();
                                    // Passes the web application's context path to the stylesheet
                                    // as the ctx parameter.
                                    tr.setParameter("ctx", httpRequest.getContextPath());
                                    tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                    StreamSource ss = new StreamSource(new ByteArrayInputStream(sb.toString().getBytes()));
                                    StreamResult result = new StreamResult(httpResponse.getWriter()); 
                                    tr.transform(ss, result);
                                    return;
                                    }
                               }
                            }
                        }
                
                } else if (menu != null && menu.equalsIgnoreCase("u")) {
                        Templates templates = null;
                        // The a parameter selects the custom-menu action: r reads the stored file,
                        // and u has no handling.
                        String action = httpRequest.getParameter("a");
                        if (action != null) {
                            if (action.equalsIgnoreCase("r")) {
                                // read the user's custom menu
                                User user = appl.getUser(false);
                                String path = null;
                                String dir = user.getConfig().getProperty("user.menu.path");
                                // The file name joins path, the user.menu.path property, the user
                                // name and the suffix CustomMenu.xml.
                                String filename = path + dir + user.getName() + "CustomMenu.xml";
                                FileInputStream fis = new FileInputStream(filename);
                                // The buffer is sized from available(), and the file is read with
                                // a single read call.
                                ba = new byte[fis.available()];
                                fis.read(ba);
                                Transformer tr = templates.newTransformer();
                                tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                                StreamSource ss = new StreamSource(new ByteArrayInputStream(ba));
                                StreamResult result = new StreamResult(httpResponse.getWriter());
                                tr.transform(ss, result);
                            } else if (action.equalsIgnoreCase("u")) {
                            }
                        }
                }

        }
        catch (Exception e) {
            // Errors are only logged to standard error, and no error body is written to the
            // client.
            System.err.println(e);
            e.printStackTrace(System.err);
        }
    } // doXML
	

	//*****************************************************************************
	//* Utility Methods
	//*****************************************************************************

	public void init(Config cfg) throws ProcessingException {
    }

	/**
	 * Both init overloads do nothing.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
    }
	
    public String getPath() {
        return "";
    }

    public String getProtocol() {
        return null;
    }

    /**
     * Wraps the given parser in a SoParser. The environment constructor uses this to build its
     * outermost reader.
     */
    public XMLReader getXMLReader(XMLReader parentParser, Context ctx )
        throws ProcessingException {

        return new SoParser(parentParser, ctx);
    }
	
}
