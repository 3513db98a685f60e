package com.calravio.webtop.servlet.login;

import Acme.Crypto.SE;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains the logic to write JNLP from a org.w3c.dom.Document, to an output stream.  The JNLP
 * launches the intermediate application that opens a session in the web UI.
 */

public class BrowserJNLPWriter implements IJNLPWriter {
	private static final Logger LOG = Logger.getLogger(BrowserJNLPWriter.class);
	
	private static final String RBHP_BAAN_ENVIRONMENT_KEY = "rbhp.baan.environment";
	private static final String BAAN_ENVIRONMENT_KEY = "baan.environment";
	private static final String SSO_PROTOCOL = "jca.baanlogin.ssl";
	
	/**
	 * Writes JNLP to response per implementors specifications
	 * 
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws IOException
	 */
	public void writeJNLP(HttpServletRequest request, HttpServletResponse response, ServletConfig config)
		throws IOException, ServletException 
	{
		String baanEnvironment = getEnvironment(request);
		String webtopURL = getWebtopURL(request, baanEnvironment);
		boolean isSSO = getIsSSO(baanEnvironment);
		String codeBase = getCodeBase(request);
		
		String heapSpaceSize = WebtopProperties.getInstance().getHeapSpaceSize();
		
		// The instance heapSpaceSize is passed through as memSize, but the static writer does not
		// place it in the generated JNLP.
		writeJNLP(request, response, codeBase, webtopURL, isSSO, heapSpaceSize, baanEnvironment);
	}
	
	/**
	 * Gets the environment for the request.  The environment stored in the session
	 * is used first; if there is none, the baan.environment request parameter is used.
	 * 
	 * @param request
	 * @return String The baan.environment located in either the session or the parameters.
	 */
	private String getEnvironment(HttpServletRequest request) {
		
		// getSession() creates a session when none exists, so reading the environment can start
		// one.
		HttpSession session = request.getSession();
		
		// A value stored in the session takes precedence over the baan.environment request
		// parameter.
		String baanEnvironment = (String)WebTopServlet.getAttribute(session, RBHP_BAAN_ENVIRONMENT_KEY);
		
		if (baanEnvironment == null)
		    baanEnvironment = request.getParameter(BAAN_ENVIRONMENT_KEY);
		
		return baanEnvironment;
	    
	}
	
	/**
	 * For a given baanEnvironment determines whether we are dealing with a SSO Environment or not.
	 * 
	 * @param baanEnvironment
	 * @return boolean True if SSO False if not.
	 */
	private boolean getIsSSO(String baanEnvironment) {
	    
	    	boolean isSSO = false;
	    	
	    	WebtopProperties webtopProperties = WebtopProperties.getInstance();
	    	
	    	// Check SSO first
        	if (baanEnvironment != null) {
        	    
        	    	// A null environment skips this lookup and yields false.
        	    	String protocol = webtopProperties.getBaanEnvironmentParam(baanEnvironment,"PROTOCOL");
        	    	
	    	   	// The null check covers environments that have no PROTOCOL entry.
	    	   	if (protocol != null && protocol.equals(SSO_PROTOCOL))
	    	   	    isSSO = true;
        	}
	
        	return isSSO;
	    
	}
	
	/**
	 * Returns the URL to the webtop server.
	 * 
	 * @param request
	 * @return String
	 */
	private String getCodeBase(HttpServletRequest request) {
	    
		StringBuffer 	theURL 			= new StringBuffer();
		String 			contextPath 	= null;
		boolean 		isSSL 			= false;
		
		isSSL = request.isSecure();
		
		theURL.append((!isSSL ? "http://" : "https://" ));
		theURL.append(request.getServerName());
		if (request.getServerPort() != ((!isSSL) ? 80 : 443))
		{
			theURL.append(':');
			theURL.append(request.getServerPort());
		}
		contextPath = request.getContextPath();
		if (contextPath != null)
		{
			if (!contextPath.startsWith("/"))
				theURL.append("/");
			theURL.append(contextPath);	
		}
		// The trailing slash is required because callers append relative paths such as
		// "servlet/login?" directly.
		theURL.append("/");
		return theURL.toString();
	    
	}
	
	/**
	 * Creates query string for launching a webtop session.
	 * 
	 * @param request
	 * @param baanEnvironment
	 * @return String
	 */
	private String getWebtopURL(HttpServletRequest request,String baanEnvironment) {
	    	
	    	HttpSession session = request.getSession();
	    	String user = (String)WebTopServlet.getAttribute(session,"webtop.user");
		
		String queryString = request.getQueryString();
		
		if (queryString == null)
		    queryString = "";
		
		// Check for SSO environment
		boolean isSSO = (WebTopServlet.getAttribute(session, "pgt") != null);
		
		// SSO here means a "pgt" session attribute is present. The isSSO argument in the JNLP
		// comes instead from the environment's PROTOCOL in getIsSSO, so the two flags can differ.
		if (isSSO) {
		    
		    	// The session id goes through SE before it is put in the query string; the raw id
		    	// itself is never appended.
		    	String nonRandomSessionId = SE.getInstance().es(session.getId());
		    
			// This runs after the null check, so an empty query string becomes
			// "&sso_id=...&sso_user=...". A null webtop.user is concatenated as the text "null".
			queryString += "&sso_id=" + nonRandomSessionId +
				       "&sso_user=" + user;
			
			if (baanEnvironment != null)
			    queryString += "&skipenv=true";
		}
		
		// Don't allow the magic silent login to start a web session, ever.
		
		queryString = queryString.replaceAll("webtop.method=silent.login", "silent.login=handled");
		
		// The silent-login rewrite above is done with replaceAll, whose pattern is a regex in
		// which each dot matches any character. It runs after the SSO parameters are appended, so
		// they are rewritten too.
		return queryString.trim();
	    
	}
	
	/**
	 * Writes the JNLP of the Java Web Start (JWS) application
	 * for Intermediate Start Session (ISS) to the response for delivery
	 * 
	 * @param response - the response to direct JNLP delivery to 
	 * @param codeBase - the URL to the webtop server
	 * @param webtopURL - the query string of the session to open
	 * @param isSSO - whether we are dealing with an SSO environment or not
	 * @param baanEnvironment - the environment, or null if none
	 */
	public static void writeJNLP(HttpServletRequest request, HttpServletResponse response, String codeBase, String webtopURL, boolean isSSO,String memSize, String baanEnvironment) throws IOException 
	{
	    	
		// Headers must be set before the output stream is obtained and written, or the container
		// may already have committed the response.
		response.setContentType("application/x-java-jnlp-file;charset=UTF-8"); 
		response.setDateHeader("Last-Modified", new Date().getTime());
		ServletOutputStream stream = response.getOutputStream();
		Element rootElement = null;
		Element updateElement = null;
		Element resourcesElement = null;
		Element secElement = null;
		Element permElement = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try 
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document xmldoc = builder.newDocument();
			
			rootElement = xmldoc.createElement("jnlp");
			// The codebase becomes the base for the relative jar and icon hrefs, so it must end in
			// "/".
			rootElement.setAttribute("spec", "1.0+");
			rootElement.setAttribute("codebase",  codeBase);

			rootElement.appendChild(getInformationXML(xmldoc));
			secElement =  xmldoc.createElement("security");
			permElement =  xmldoc.createElement("all-permissions");
			secElement.appendChild(permElement);
			rootElement.appendChild(secElement);
			
			updateElement =  xmldoc.createElement("update");
			// With check="always", the client checks the codebase for a newer interapp.jar on each
			// launch.
			updateElement.setAttribute("check", "always");
			rootElement.appendChild(updateElement);

			resourcesElement =  xmldoc.createElement("resources");

			Element jar = xmldoc.createElement("jar");
			jar.setAttribute("href", "applets/interapp.jar");
			
			resourcesElement.appendChild(jar);
			
			rootElement.appendChild(resourcesElement);
			// The main class reads these arguments by position. Keep the order: launch URL, SSO
			// flag, codebase, environment.
			Element ad = xmldoc.createElement("application-desc");
			ad.setAttribute("main-class", "com.branerix.interstartsession.Main");
			
			// Build up the argument list
			addArgument(xmldoc, ad,  codeBase + "servlet/login?" + webtopURL);
			// Built from getIsSSO, meaning PROTOCOL equals jca.baanlogin.ssl for the environment.
			addArgument(xmldoc, ad,  Boolean.toString(isSSO));
			addArgument(xmldoc, ad,  codeBase);
			// "none" stands in for a missing environment because an argument element always needs
			// text.
			addArgument(xmldoc, ad,  baanEnvironment ==  null ? "none" : baanEnvironment);
			
			rootElement.appendChild(ad);
			xmldoc.appendChild(rootElement);
			
			OutputFormat format   = new OutputFormat(xmldoc);
			format.setIndenting(true);
			
			XMLSerializer serializer = new XMLSerializer(stream, format);					
		
			serializer.serialize(xmldoc);
		} 
		catch (ParserConfigurationException e) 
		{
			LOG.error("Parse Exception occured attempting to construct Intermediate Start Session application from JNLPBuilderServlet");
			e.printStackTrace();
		}		
	}
	
	/**
	 * Each call adds one argument element; the position of the call sets the argument's index.
	 */
	private static void addArgument(Document document, Element element, String parameterValue)
	{
		Element elem = document.createElement("argument");
		elem.appendChild(document.createTextNode(parameterValue));
		element.appendChild(elem);		
	}
	
	private static Element getInformationXML(Document document)
	{
		Element elem = document.createElement("information");
		Element childElement = null;

		childElement = document.createElement("title");
		childElement.appendChild(document.createTextNode("Intermediate Application starting Infor Web UI"));
		elem.appendChild(childElement);
			
		childElement = document.createElement("vendor");
		childElement.appendChild(document.createTextNode("Infor Global Solutions"));
		elem.appendChild(childElement);
		
		childElement = document.createElement("homepage");
		childElement.setAttribute("href", "http://www.branerix.com");
		elem.appendChild(childElement);
				
		childElement = document.createElement("description");
		childElement.appendChild(document.createTextNode("Intermediate application to open session in Infor Web UI, Web-based Rich Client User Inferface"));
		elem.appendChild(childElement);
				
		childElement = document.createElement("description");
		childElement.setAttribute("kind", "short");
		childElement.appendChild(document.createTextNode("Infor Web UI"));
		elem.appendChild(childElement);
				
		childElement = document.createElement("icon");
		childElement.setAttribute("href", "webtop.gif");
		elem.appendChild(childElement);
				
		return elem;
	}
	
	private static void printToSystemOut(Document document)
	{
		try
		{
			OutputFormat format   = new OutputFormat(document);
			format.setIndenting(true);
			XMLSerializer serializer = new XMLSerializer(System.out, format);
			serializer.serialize(document);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}		
	}
}
