/*
 * Turns a launch URL into a DOM shaped as a request element whose backend attribute comes from the
 * startupbackend value. Inside it sits a command named runprogram with one arg holding the
 * startupform value, followed by one parameter element per query key. getURLValue scans the raw
 * URL for a single key, while getURLParamMap splits the query into pairs. Values are used as they
 * appear, with no URL decoding.
 */
package com.branerix.interstartsession;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ExternalMessageGenerator {
	
	private static final String COMMAND_NAME = "runprogram";
	private static final String STARTUP_BACKEND = "startupbackend";
	private static final String STARTUP_FORM = "startupform";
	
	private static final String REQUEST_LABEL = "request";
	private static final String BACKEND_LABEL = "backend";
	private static final String COMMAND_LABEL = "command";
	private static final String ARG_LABEL = "arg";
	private static final String NAME_LABEL = "name";
	private static final String PARAMETER_LABEL = "parameter";
	
    /**
     * Keys left out of the parameter list; startupbackend is already carried as the backend
     * attribute.
     */
    private static final Set<String> IGNORE_PARAM_KEYS;
    
    static {
    	IGNORE_PARAM_KEYS = new HashSet<String>();
        IGNORE_PARAM_KEYS.add(STARTUP_BACKEND);
        IGNORE_PARAM_KEYS.add("webtop.method");
    }
    
    Document generateMessage(String url) throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document dom = db.newDocument();  
        
        Element requestElement = dom.createElement(REQUEST_LABEL);
        requestElement.setAttribute(BACKEND_LABEL, getURLValue(STARTUP_BACKEND, url));

        Element commandEle = dom.createElement(COMMAND_LABEL);
        commandEle.setAttribute(NAME_LABEL, COMMAND_NAME);

        Element argEle = dom.createElement(ARG_LABEL);
        Text startupFormText = dom.createTextNode(getURLValue(STARTUP_FORM, url));
        argEle.appendChild(startupFormText);
        commandEle.appendChild(argEle);

        requestElement.appendChild(commandEle);
        
        // HashMap iteration makes the parameter order unspecified, and startupform is not ignored,
        // so its value appears both in arg and as a parameter.
        Map<String, String> urlMap = getURLParamMap(url);
        Iterator<String> iter = urlMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (IGNORE_PARAM_KEYS.contains(key)) {
                continue;
            }
            
            Element parameterEle = dom.createElement(PARAMETER_LABEL);
            parameterEle.setAttribute(NAME_LABEL, key);

            Text paramValue = dom.createTextNode(urlMap.get(key));
            parameterEle.appendChild(paramValue);
            
            requestElement.appendChild(parameterEle);
        }
        
        dom.appendChild(requestElement);
        return dom;
    }

    private Map<String, String> getURLParamMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        String urlString = url;
        
        // Without a '?', the whole string is split as a query.
        if (urlString.indexOf("?") != -1) {
        urlString = urlString.substring(urlString.indexOf("?")+1, urlString.length());
        }
        
        StringTokenizer urlStringTokenizer = new StringTokenizer(urlString, "&");
        while (urlStringTokenizer.hasMoreTokens()) {
            // StringTokenizer skips empty tokens, so "&&" adds nothing, and for "x=a=b" only "a"
            // is kept as the value.
            StringTokenizer keyValueStringTokenizer = new StringTokenizer(urlStringTokenizer.nextToken(), "=");
            String key = keyValueStringTokenizer.nextToken();
            // A pair with no value, such as "a" or "a=", gets an empty value;
            // a repeated key keeps its last value.
            String value = keyValueStringTokenizer.hasMoreTokens() ? keyValueStringTokenizer.nextToken() : "";
            map.put(key, value);
        }
        return map;
    }
    
    /**
     * Starts at the first place the key text occurs anywhere in the URL, cuts at the next '&' and
     * then keeps what follows the first '='. For "p?startupform=F1&startupbackend=B", the key
     * startupform gives "F1". If no '=' follows, the text from the key onward is returned.
     */
    private String getURLValue(String paramKey, String url) {
        // A key absent from the URL makes indexOf return -1, and substring(-1) then throws
        // StringIndexOutOfBoundsException.
        String value = url.substring(url.indexOf(paramKey));
        if (value.indexOf("&") != (-1)) {
            value = value.substring(0, value.indexOf("&"));
        }
        if (value.indexOf("=") != (-1)) {
            value = value.substring(value.indexOf("=")+1, value.length());
        }
        return value;
    }
    
    private void printToSystemOut(Document dom) {
        try {
            OutputFormat format = new OutputFormat(dom);
            format.setIndenting(true);
            XMLSerializer serializer = new XMLSerializer(System.out, format);
            serializer.serialize(dom);
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }
}
