package com.branerix.interstartsession.data;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Persists the client list to the local machine; implementations replace the stored contents.
 */
public interface IClientWriter {
	
	/**
	 * Write list of channels to XML stored on the local machine
	 * @param clients List of Channels to write to disk.
	 */
	public void writeClients(List<ClientVO> clients) throws ParserConfigurationException, IOException;

}
