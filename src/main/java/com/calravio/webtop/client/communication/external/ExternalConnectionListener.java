package com.calravio.webtop.client.communication.external;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <code> ExternalConnectionListener </code> opens a server port and starts
 * a thread listening to it. Each time a new connection is established a 
 * {@link ExternalConnectionHandler} is instantiated. The instances of
 * {@link ExternalConnectionHandler} represent the respective connections
 * and take care of parsing incoming messages and retrieving answers.
 */
public class ExternalConnectionListener {

	private Framework m_framework;
	private ServerSocket m_serverSocket;
	private Thread m_listenThread;
	private boolean m_keepRunning;
	
	private final List<ExternalConnectionHandler> m_handlers =  
			Collections.synchronizedList (new ArrayList<ExternalConnectionHandler> ());

	/**
	 * Opens a server socket on a free port and starts listening for connections.
	 * Incoming connections are handled by an {@link ExternalConnectionHandler}.
	 * 
	 * @param framework the <code>Framework</code> instance used for handling the
	 * 					incoming messages
	 * @return the port that is now listening for connections, or 0 on failure
	 */
	public int startListening (Framework framework) {
		// Any earlier server socket and its handlers are shut down first, so at most one listening
		// port is open per listener.
		stopListening ();
		
		m_framework = framework;
		
		try {
			// use any free port
			// limit the maximum queue length of the socket to 50
			// bind the socket to localhost only
			m_serverSocket = new ServerSocket (0, 50, InetAddress.getByName (null));
			startListenThread ();
		} catch (IOException e) {
			e.printStackTrace ();
			// 0 tells the caller that no port is listening.
			return 0;
		}
		
		return m_serverSocket.getLocalPort ();
	}
	
	/**
	 * Stops the listen thread and forcefully closes all active connections.
	 * The {@link ExternalConnectionHandler}s are removed after their respective
	 * connection has been closed.
	 */
	public void stopListening () {
		m_keepRunning = false;
		if (m_serverSocket != null) {
			try {
				m_serverSocket.close ();
				// Closing the server socket makes the blocked accept() fail, so the listen thread
				// can see m_keepRunning as false and exit; the join waits at most one second.
				m_listenThread.join (1000l);
			} catch (Exception e) {
				// We can't do much about this
			}
		}

		// Always removes the head entry, so the loop ends once each handler has been removed.
		while (m_handlers.size () > 0) {
			ExternalConnectionHandler handler;
			synchronized (m_handlers) {
				if (m_handlers.isEmpty ()) {
					break;
				}
				handler = m_handlers.get (0);
			}
			handler.closeConnection ();
			removeHandler (handler);
		}
	}

	/**
	 * Remove an <code>ExternalConnectionHandler</code> from this listener.
	 * Usually this will be called from
	 * {@link ExternalConnectionHandler#finish()}.
	 * 
	 * @param handler the <code>ExternalConnectionHandler</code> to remove
	 */
	public void removeHandler (ExternalConnectionHandler handler) {
		boolean success = m_handlers.remove (handler);
		Tracer.getInstance ().trace ("Removing ExternalConnectionHandler " + (success ? "succeeded" : "failed")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}		

	/**
	 * Opens a thread that listens on the server socket and launches a
	 * {@link ExternalConnectionHandler} as soon as a new session is established.
	 */
	private void startListenThread () {
		Runnable listener = new Runnable () {
			public void run () {
				while (m_keepRunning) {
					try {
						Tracer.getInstance ().trace ("Listening for external connections on port " //$NON-NLS-1$
							+ m_serverSocket.getLocalPort ());
						// accept() blocks until a client connects or the server socket is closed.
						Socket clientSocket = m_serverSocket.accept ();
						launchHandler (clientSocket);
					} catch (IOException e) {
						// No further action is necessary
					}
				}
				Tracer.getInstance ().trace ("Stopped listening for external connections on port " //$NON-NLS-1$
						+ m_serverSocket.getLocalPort ());
				try {
					m_serverSocket.close ();
				} catch (IOException e) {
					e.printStackTrace ();
				} finally {
					// Both fields are cleared once the thread ends, so a later stopListening()
					// skips closing and joining.
					m_serverSocket = null;
					m_listenThread = null;
				}
			}
		};
		m_listenThread = new Thread (listener, "PortListener_" + m_serverSocket.getLocalPort ()); //$NON-NLS-1$
		// As a daemon thread the listener does not keep the JVM alive.
		m_listenThread.setDaemon (true);

		// Set before start() so the new thread's first loop check passes.
		m_keepRunning = true;
		m_listenThread.start ();
	}

	/**
	 * Creates a new {@link ExternalConnectionHandler} to handle the new session.
	 * 
	 * @param clientSocket the socket connecting the client to WebUI
	 */
	protected void launchHandler (Socket clientSocket) {
		ExternalConnectionHandler handler = new ExternalConnectionHandler (clientSocket, m_framework);
		handler.start ();
		Tracer.getInstance ().trace ("Added ExternalConnectionHandler for remote port " + clientSocket.getPort ()); //$NON-NLS-1$
		// The handler is registered after it starts, so a handler that fails at once may call
		// removeHandler before it is in the list; that removal is then traced as failed.
		m_handlers.add (handler);
	}
}
