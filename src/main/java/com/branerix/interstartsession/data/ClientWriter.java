/*
 * Saves a list of clients as XML at XMLConstants.CHANNEL_XML, in the layout ClientReader reads
 * back: a clients root holding one client element per ClientVO, with its fields as attributes.
 * writeClients builds an empty DOM, fills it, then serializes it with indentation, replacing any
 * earlier file contents.
 */
package com.branerix.interstartsession.data;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClientWriter implements IClientWriter {
	
	public ClientWriter() {
	}
	
	@Override
	public void writeClients(List<ClientVO> clients) throws ParserConfigurationException, IOException {  
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
       
        Document document = builder.newDocument();   
        
        // The tree must be complete before writeXML runs, since the serializer writes whatever the
        // document holds at that moment.
        populateDocument(clients, document);

        writeXML(document);
	}

	/**
	 * Write xml document to disk
	 */
	@SuppressWarnings("resource")
	private void writeXML(Document document) throws IOException {
		// Opening the stream truncates any existing file; it throws FileNotFoundException if the
		// parent directory is missing, as nothing here creates it.
		OutputStream fos = new FileOutputStream(XMLConstants.CHANNEL_XML);
        try {
            OutputFormat outputFormat = new OutputFormat(document);
            outputFormat.setIndenting(true);
            //XMLSerializer (xerces) does the XML serialization
            XMLSerializer serializer = new XMLSerializer(fos, outputFormat);
            serializer.serialize(document);  
        } finally {
            // Closing in finally releases the file even when serialization fails, though the file
            // may then be left partly written.
            fos.close();
        }
	}
	
	/**
	 * Fill document model with client objects
	 */
	private void populateDocument(List<ClientVO> clients, Document document) {
		// With an empty list only an empty clients element is written, which the reader turns back
		// into an empty list.
		Element rootofClients = document.createElement("clients");
		
		for(ClientVO client : clients){
            Element currentClient = document.createElement("client");
            currentClient.setAttribute("baseurl", client.getBaseURL());
            currentClient.setAttribute("environment", client.getEnvironment());
            currentClient.setAttribute("port", String.valueOf(client.getPort()));
            // A null start time throws NullPointerException here; the time is stored as epoch
            // milliseconds.
            currentClient.setAttribute("starttime", String.valueOf(client.getStartTime().getTime()));
            rootofClients.appendChild(currentClient);
		}
        
        document.appendChild(rootofClients);
	}
}
