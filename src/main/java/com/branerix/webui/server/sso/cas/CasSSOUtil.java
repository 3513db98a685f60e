/*
 * Obtains CAS proxy tickets. sendPTRequest takes the proxy-granting ticket from the session's
 * CasSSOSession and builds a "proxy" request. send fetches the reply from the CAS server and
 * getDocument parses it into a DOM. getValue then extracts the ticket text. The server base URL
 * comes from a Login property, with "cas/" appended.
 */
package com.branerix.webui.server.sso.cas;

import com.branerix.webui.server.sso.ISSOSession;
import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpSession;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CasSSOUtil
{
    public static String sendPTRequest(HttpSession a_session, String a_targetService)
    	throws Exception
    {
    	// Fails when the session has no SSO session, or when that session is not a CAS session.
    	if (! SSOSessionAccess.hasSSOSession(a_session))
    		throw new RuntimeException("No PGT available");

    	ISSOSession ssoSession = SSOSessionAccess.getSSOSession(a_session);
    	if (!(ssoSession instanceof CasSSOSession))
    		throw new RuntimeException("SSO Session is not an instance of CasSSOSession");

    	CasSSOSession cassSsoSession = (CasSSOSession)ssoSession;
        String ticket = cassSsoSession.getProxyGrantingTicket();
        // Values are appended as given. Target "svc" and ticket "T1" give
        // "proxy?targetService=svc&pgt=T1".
        String url = "proxy?targetService=" + a_targetService + "&pgt=" + ticket;
        String xml = send(url);
        Document doc = getDocument(xml);
        // This throws when the reply contains no cas:proxyTicket element.
        return getValue(doc, "cas:proxyTicket");
    }

    public static String send(String a_relativeCasUrl)
    	throws Exception
    {
        // With a base "srv" and "proxy?x", the request goes to "srv/cas/proxy?x".
        String casUrl = getCasServer() + a_relativeCasUrl;

	    URL serviceValidate = new URL(casUrl);
	    URLConnection conn = serviceValidate.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);

	    InputStream in = conn.getInputStream();
	    InputStreamReader reader = new InputStreamReader(in, "UTF8");
	    StringBuffer str = new StringBuffer();
	    char[] buffer = new char[16384];
	    // The reply is decoded as UTF-8 and read in 16384-character chunks until read returns -1
	    // at end of stream.
	    for (int cnt= reader.read(buffer); cnt>0; cnt= reader.read(buffer))
	        str.append(new String(buffer, 0, cnt));
	    reader.close();
	    in.close();

	    return str.toString();
    }

    public static Document getDocument(String a_xml)
    	throws Exception
    {
		DOMParser parser = new DOMParser();
		// Do not resolve external entities or DTDs from the server response.
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		StringReader sreader = new StringReader(a_xml);
 		InputSource source = new InputSource(sreader);
		parser.parse(source);
		Document document = parser.getDocument();
		return document;
    }

    public static String getCasServer()
    {
		// An empty or missing property gives "/cas/". Both "srv" and "srv/" become "srv/cas/".
		String casServer = WebtopProperties.getInstance().getProperty("Login", "infor.sso.url", "");
 	    if (! casServer.endsWith("/"))
 	        casServer += "/";
 	    casServer += "cas/";
 	    return casServer;
    }

    public static String getValue(Document a_document, String a_tagName)
    {
    	String value = null;
    	if (a_document != null)
    	{
	    	// getElementsByTagName matches the full tag name, so the "cas:" prefix must be part of
	    	// a_tagName.
	    	NodeList list = a_document.getElementsByTagName(a_tagName);
	    	if ((list != null) && (list.getLength() > 0))
	    	{
			    // Only the first matching element is used.
			    Node node = list.item(0);
			    value = node.getTextContent();
	    	}
    	}
    	// A null document also ends here with an exception instead of a null return.
    	if (value == null)
    		throw new RuntimeException("Could not get the text value of xml-node with tag: " + a_tagName + ".");

    	return value;
    }
}
