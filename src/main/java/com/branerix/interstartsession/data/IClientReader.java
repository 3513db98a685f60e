package com.branerix.interstartsession.data;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Reads the client list stored on the local machine by an IClientWriter.
 */
public interface IClientReader {

	/**
	 * @return the clients of the channel file; empty when there is none
	 */
	public List<ClientVO> readClients() throws ParserConfigurationException, SAXException, IOException;
}
