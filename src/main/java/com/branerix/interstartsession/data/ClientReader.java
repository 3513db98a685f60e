/*
 * Loads the saved client list from the XML file at XMLConstants.CHANNEL_XML. readClients parses
 * the file into a DOM tree, then walks every client element and builds one ClientVO from its
 * attributes. An empty or absent file yields no document and so an empty list. The port and
 * starttime attributes must be numeric, with starttime in epoch milliseconds, the form
 * ClientWriter produces.
 */
package com.branerix.interstartsession.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ClientReader implements IClientReader {   
	private static final String CLIENT_ELEMENT = "client";
	private static final String BASE_URL_ELEMENT = "baseurl";
	private static final String ENVIRONMENT_ELEMENT = "environment";
	private static final String PORT_ELEMENT = "port";
	private static final String START_TIME_ELEMENT = "starttime";
	
	public ClientReader() {
		
	}

	@Override
	public List<ClientVO> readClients() throws ParserConfigurationException, SAXException, IOException {
		List<ClientVO> clients = new ArrayList<ClientVO>();
		// The document is null when the file was empty or missing, and parseDocument turns that
		// into an empty list.
		Document document = parseXmlFile();
		clients.addAll(parseDocument(document));
       
        return clients;
	}
	
	/**
	 * Create tree of objects describing the xml document. 
	 */
	private Document parseXmlFile() throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// No DOCTYPE, so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
        File xmlFile = XMLConstants.CHANNEL_XML;
        Document document = null;
     
        // File.length() also returns 0 for a file that does not exist, so both cases skip parsing
        // and return null rather than throwing.
        if(xmlFile.length() > 0){//File exists and contains some data
        	document = builder.parse(xmlFile);
        }

        return document;
	}
	
	/**
	 * Create list of clients by iterating over Document model
	 */
	private List<ClientVO> parseDocument(Document document) {
		List<ClientVO> clients = new ArrayList<ClientVO>();
		if(document == null){
	        return clients;
		}
		
        Element root = document.getDocumentElement();
        // getElementsByTagName matches client elements at any depth below the root, not only its
        // direct children.
        NodeList clientNodes = root.getElementsByTagName(CLIENT_ELEMENT);
        
        if(clientNodes == null || clientNodes.getLength() <= 0){
			return clients;
		}
        
        for (int clientIndex = 0; clientIndex < clientNodes.getLength(); clientIndex++) {
            // The cast holds because getElementsByTagName returns only element nodes.
            Element clientElement = (Element) clientNodes.item(clientIndex);
            ClientVO currentClient = getClient(clientElement);
            clients.add(currentClient);
        }
		
		return clients;
	}

	/**
	 * Collect property information out of document and return client
	 */
	private ClientVO getClient(Element element) {
		String baseURL = element.getAttribute(BASE_URL_ELEMENT);
		String environment = element.getAttribute(ENVIRONMENT_ELEMENT);
		// A missing or non-numeric port throws the unchecked NumberFormatException, which aborts
		// the whole read instead of skipping this client.
		int port = Integer.parseInt(element.getAttribute(PORT_ELEMENT));
		// starttime is epoch milliseconds, so "1000" gives one second past the epoch.
		Date startTime = new Date(Long.parseLong(element.getAttribute(START_TIME_ELEMENT)));
		
		return new ClientVO(baseURL, environment, port, startTime);
	}
}
