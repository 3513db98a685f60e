package com.calravio.webtop.client.communication.external;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.xml.XMLElement;
import com.calravio.webtop.client.xml.XMLParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * <code> ExternalConnectionHandler </code> represents the connection between a
 * request sender and the WebUI client session. It parses the incoming request,
 * passes it on to an <code> IExternalMessageHandler </code> and replies to
 * the request client with the answer message.
 */
public class ExternalConnectionHandler {

	/**
	 * Utility class that provides access to some useful information about the
	 * connection to the WebUI client. It is passed to an
	 * <code> IExternalMessageHandler </code> when a new instance is created.
	 */
	public class ConnectionInfo {

		public String getWebUIVersion () {
			return m_framework.getVersion ();
		}

		public String getWebUIBuildNumber () {
			return m_framework.getBuildNumber ();
		}

		public int getWebUIPortNumber () {
			return m_socket.getLocalPort ();
		}

		public int getExternalClientPortNumber () {
			return m_socket.getPort ();
		}

		public String getWebUIURL () {
			return m_framework.getWebtop ().getWebtopBaseUrl ();
		}

		public Framework getFramework () {
			return m_framework;
		}
	}

	/**
	 * Utility class for reading complete XML messages from an
	 * <code> InputStream </code>. We cannot rely on having received the whole
	 * message in one chunk. Therefore we read line by line until the buffered
	 * content can be parsed as a complete XML element.
	 */
	public static class LinewiseXMLReader {
		
		// setting System.out to this output stream masks any XML content that 
		// the XMLElement.parseString (String) method writes to System.out when it encounters an error 
		private static PrintStream DEV_NULL = new PrintStream (new OutputStream () {			
			@Override
			public void write (int b) throws IOException {
				// do nothing
			}});
		
		private BufferedReader m_reader;
		
		private final StringBuilder m_buffer = new StringBuilder ();
		
		public LinewiseXMLReader (InputStream in) {
			try {
				m_reader = new BufferedReader (new InputStreamReader (in, "UTF-8")); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				m_reader = new BufferedReader (new InputStreamReader (in));
			}
		}
		
		public XMLElement readXML () throws IOException, XMLParseException {
			// The buffer is cleared per call, so each call returns one message built from the
			// lines it reads; leftover text after a complete element is not kept.
			m_buffer.setLength (0);
			XMLElement result = new XMLElement (new Hashtable (), false, false);
			boolean validXML = false;

			// Every new line is appended and the whole buffer is parsed again, so a message of n
			// lines is parsed up to n times.
			while (!validXML) {
				try {
					String line = m_reader.readLine ();
					if (line == null) {
						// A closed stream ends the loop with an IOException, which the caller
						// treats as a broken connection.
						throw new IOException ("End of input reached"); //$NON-NLS-1$
					}
					
					m_buffer.append (line).append ("\n"); //$NON-NLS-1$
					synchronized (LinewiseXMLReader.class) {
						PrintStream originalSystemOut = System.out;
						try {
							// System.out is global to the JVM, so other threads printing during this
							// parse are silenced too; the finally block always restores it.
							System.setOut (DEV_NULL);
							result.parseString (m_buffer.toString ());
						} finally {
							System.setOut (originalSystemOut);
						}
					}
					
					validXML = true;
				} catch (IOException e) {
					throw e;
				} catch (XMLParseException e) {
					// an incomplete message: keep reading further lines
					if (e.getMessage () != null && e.getMessage ().contains ("Unexpected end")) { //$NON-NLS-1$
						continue;
					}
					throw e;
				}
			}
			return result;
		}
	}
	
	private final Socket m_socket;
	private final Framework m_framework;
	private boolean m_keepRunning;

	/**
	 * Constructs a new <code> ExternalConnectionHandler </code> instance. It
	 * can be started by calling
	 * {@link ExternalConnectionHandler#start()}.
	 */
	public ExternalConnectionHandler (Socket socket, Framework framework) {
		m_socket = socket;
		m_framework = framework;
	}

	/**
	 * Starts handling messages coming from the request sender.
	 * The messages are handled in a separate thread.
	 */
	public void start () {
		Runnable handleMessages = new Runnable () {
			public void run () {
				LinewiseXMLReader inReader;
				OutputStreamWriter outWriter;

				try {
					inReader = new LinewiseXMLReader (m_socket.getInputStream ());
					outWriter = new OutputStreamWriter (m_socket.getOutputStream (), "UTF-8"); //$NON-NLS-1$
				} catch (IOException e) {
					if (Tracer.getInstance ().isEnabled ()) {
						e.printStackTrace ();
					}
					closeConnection ();
					finish ();
					return;
				}

				// m_keepRunning is a plain field, so a finish() from another thread is not
				// guaranteed to be seen by this loop at once.
				while (m_keepRunning) {
					try {
						XMLElement xml = inReader.readXML ();
						
						// Elements with any other root tag are read and dropped without a reply.
						if (RequestMessage.TAG_REQUEST.equals (xml.getName ())) {
							RequestMessage request = new RequestMessage (xml);
							// A fresh message handler is created for every request.
							ReplyMessage reply = getMessageHandler (request).handleMessage (request);
							
							outWriter.write (reply.toXMLString ());
							// The reply is followed by a newline and flushed so a line-reading
							// client can see the end of each reply.
							outWriter.write ("\n"); //$NON-NLS-1$
							outWriter.flush ();
						}
					} catch (IOException e) {
						Tracer.getInstance ().trace ("ExternalConnectionHandler: Connection to WebUI was broken"); //$NON-NLS-1$
						// After a broken connection finish() clears m_keepRunning, so the loop
						// ends after this pass.
						closeConnection ();
						finish ();
					} catch (XMLParseException e) {
						// A malformed message is skipped and the connection stays open for the
						// next one.
						Tracer.getInstance ().trace ("ExternalConnectionHandler: Ignoring invalid XML message"); //$NON-NLS-1$
					}
				}
			}
		};

		// Set before the thread starts, so the loop runs at least one pass.
		m_keepRunning = true;

		new Thread (handleMessages, "ExternalConnectionHandler_" + m_socket.getPort ()).start ();  //$NON-NLS-1$
		Tracer.getInstance ().trace ("Started new thread for handling external messages from port " + m_socket.getPort ()); //$NON-NLS-1$
	}

	/**
	 * Ask this <code> ExternalConnectionHandler </code> to finish handling
	 * messages. It will no longer accept incoming messages and removes itself
	 * from the external connection listener.
	 */
	public void finish () {
		m_keepRunning = false;
		Tracer.getInstance ().trace ("Trying to remove ExternalConnectionHandler for port " + m_socket.getPort ()); //$NON-NLS-1$
		
		// finish() always deregisters this handler from the framework's listener, even if it is no
		// longer registered there.
		m_framework.getExternalConnectionListener ().removeHandler (this);
	}

	/**
	 * Close the connection to the request sender immediately.
	 */
	public void closeConnection () {
		try {
			m_socket.close ();
		} catch (Exception ex) { /* We can't do much about it anyway */ }
	}

	/**
	 * Factory method for creating a new message handler.
	 */
	private IExternalMessageHandler getMessageHandler (RequestMessage request) {
		// The request is not used; every request gets the same kind of handler.
		return new ExternalMessageHandler (new ConnectionInfo ());
	}
}
