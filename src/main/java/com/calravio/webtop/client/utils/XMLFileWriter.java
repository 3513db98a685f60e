package com.calravio.webtop.client.utils;

import com.branerix.interstartsession.data.ClientReader;
import com.branerix.interstartsession.data.ClientVO;
import com.branerix.interstartsession.data.ClientWriter;
import com.branerix.interstartsession.data.IClientWriter;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class utilizes the com.branerix.interstartsession.data.IClientWriter to write a new port entry into the 
 * client port xml file.
 */
public class XMLFileWriter {
	
	/**
	 * Writes a new XML port entry into the XML file pool, dropping entries whose port is no longer connected
	 */
	public static void writePortEntry(int port, String webtopBaseUrl, String environment){
		ClientReader reader= new ClientReader(); 
		try {
			List<ClientVO> clients = reader.readClients();
			
			// Entries whose port no longer accepts a local connection are dropped first, so the
			// file written below holds only live ports plus the new one.
			Iterator i = clients.iterator();
			while (i.hasNext()) {
				ClientVO client = (ClientVO) i.next();
				// A port that refuses the connection, or throws while connecting, counts as dead
				// and its entry is removed.
				if (!verifyPort(client.getPort()))
					i.remove();
			}
			
			// The new entry is stamped with the current time and appended last, after the pruning.
			ClientVO newClient = new ClientVO(webtopBaseUrl,environment,port, new Date(System.currentTimeMillis()));
			clients.add(newClient);
			
			IClientWriter writer = new ClientWriter();
			writer.writeClients(clients);
		} catch (Exception e) {
			// Read and write failures are printed and swallowed; the caller is never told that the
			// file was not updated.
			e.printStackTrace();
		}
	}
	
	/**
	 * Check that port is actually connected 
	 * @param port
	 * @return true if the specified port is actually connected to a server
	 */
	private static boolean verifyPort(int port) {
		boolean isSuccessful = false;
		try {
			// getByName(null) resolves to the loopback address, so only ports on this machine are
			// probed.
			Socket socket = new Socket(InetAddress.getByName(null), port);
			// Any exception, including a refused connection, skips this line and leaves the result
			// false.
			isSuccessful = socket.isConnected();
			if (isSuccessful)
					socket.close();
		} catch (Exception e) {}
		
		return isSuccessful;
	}
	

	public static void removePort(int port) {
		ClientReader reader= new ClientReader(); 
		try {
			List<ClientVO> clients = reader.readClients();
			
			Iterator i = clients.iterator();
			while (i.hasNext()) {
				ClientVO client = (ClientVO) i.next();
				// Every entry with this port is removed, not just the first, and the list is
				// written back even when nothing matched.
				if (port == (client.getPort()))
					i.remove();
			}
			
			IClientWriter writer = new ClientWriter();
			writer.writeClients(clients);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
