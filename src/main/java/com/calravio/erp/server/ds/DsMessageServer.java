/*
 * Runs a thread that reads DS messages from a DsNetReader, answers them through a DsNetWriter and
 * keeps a table of DsProcess objects keyed by process id. Caller threads use sendRequest and the
 * FileServices methods to send work through the DsConnector, then block on this object's monitor
 * until another thread stores a reply or a file result through setReply or a receiveFile*Reply
 * method and calls notify. The running flag, the last exception and the error list are shared by
 * both sides; an exception, a 3GL error or a lost stream ends the loop and makes pending waits
 * end. Calls must follow the order start, then setConnectorObject (which waitForConnectorCreation
 * waits for), then requests, and a server file must be opened before it is read, written or
 * closed.
 */
package com.calravio.erp.server.ds;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.util.FifoBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DsMessageServer extends Thread implements FileServices
{
	private DsNetReader m_netReader;
	private DsNetWriter m_netWriter;
	private Map<Integer, DsProcess> m_processTable;
	private DsConnector m_connector;
	/**
	 * Set by signalException. A non-null value ends the waits in waitForConnectorCreation and
	 * sendRequest, and throwBaanException turns its type into an error code.
	 */
	private Exception m_exception;
	/**
	 * Set true only by start, before the thread begins. It is cleared by signalException,
	 * closeServer and stopServer, and every wait loop checks it so that waiters return once the
	 * server stops.
	 */
	private boolean m_running;
	/**
	 * Filled by setReply and taken by sendRequest, which resets it to null so that the next
	 * request waits again.
	 */
	private byte[] m_reply;
	private String m_clientLocation;
	/**
	 * 0 means no open reply has arrived yet. A positive value is the file handle, and a negative
	 * value means the open failed.
	 */
	private int m_fileOpenId;
	/**
	 * Id of the file whose read, write or close reply is waiting to be taken, or 0 when none is
	 * waiting. The get*Reply methods and closeFile wait until it equals their own id.
	 */
	private int m_fileId;
	/**
	 * Acts as a single slot between receiveFileReadReply and getReadReply. A non-null value means
	 * the last chunk has not been taken yet.
	 */
	private byte[] m_readBuffer;
	private boolean m_eof;
	private int m_status;
	/**
	 * Taken before a request or a file operation and released on each exit path. After a
	 * successful open it stays held until a later read, write or close reply releases it.
	 */
	private RequestToken m_token;
	/**
	 * Set by forceCloseFile so that receiveFileCloseReply drops the next close reply and wakes no
	 * one.
	 */
	private boolean m_ignoreCloseResponse;
	/**
	 * Collects texts from sendMessage and from 3GL errors. It is cleared at start and at each
	 * request, and its texts are handed to callers or used in exception messages.
	 */
	private Collection<String> m_errors;
    /**
     * Null unless the current sendRequest was given a stream. While it is non-null, checkForBI
     * copies character-mode messages into it.
     */
    private Vector<DsMessage> m_dsMessagesForBI;

    
	private static Logger LOG = Logger.getLogger(DsMessageServer.class);

	private static final int DS_BW = 3;
	private static final int DS_OSWEBTOP = 5;
	private static final String PORTINGSET = "6.2.01";
	/**
	 * The four flags are ORed in initServer, so their combined value is 0x0F, which is 15.
	 */
	private static final int DS_GRAPHICS = 0x01;
	private static final int DS_HAS_MENUS = 0x02;
	private static final int DS_HAS_BUTTONS = 0x04;
	private static final int DS_RESIZABLE = 0x08;

	/**
	 * Values of attribute 36 that sendMessage maps to a label. Any other value, or a missing
	 * attribute, is labelled as an error.
	 */
	private static final int DS_MESSAGE = 1;
	private static final int DS_WARNING = 2;
	private static final int DS_ERROR = 3;
	private static final int DS_FATAL_ERROR = 4;
	
	public DsMessageServer(DsNetReader a_netReader, DsNetWriter a_netWriter, String a_clientLocation)
	{
		super("DsMessageServer");
		m_processTable = new HashMap<Integer, DsProcess>();
		m_netReader = a_netReader;
		m_netWriter = a_netWriter;
		m_exception = null;
		m_connector = null;
		m_reply = null;
		m_clientLocation = a_clientLocation;
		m_fileId = 0;
		m_token = new RequestToken();
		m_ignoreCloseResponse = false;
		// Created with a size of 1100.
		m_errors = new FifoBuffer<String>(1100);
	}

	/**
	 * Waits in slices of 5 seconds so that errors can be checked between them. Errors that arrive
	 * before a connector exists fail at once, and errors that arrive after it exists are returned
	 * as warnings.
	 */
	public synchronized Vector<String> waitForConnectorCreation() throws BaanConnectionException
	{
		LOG.debug("Enter: waitForConnectorCreation()");
		
		Vector<String> result = new Vector<String>();
		
		// If start has not been called, m_running is false and the method returns at once without
		// a connector.
		while (m_running && m_connector == null && m_exception == null)
		{	
			try 
			{
				wait(5000);
			}
			catch (InterruptedException e) 
			{
			}
			
			if (m_connector == null && !m_errors.isEmpty())
			{
				throwBaanException();
			}
		}

		if (m_exception != null)
		{
			throwBaanException();
		}

		if (!m_errors.isEmpty())
		{
			result.addAll(m_errors);
		}
		
		LOG.debug("Leave: waitForConnectorCreation()");
		
		return result;
	}

	/**
	 * Wakes the thread waiting in waitForConnectorCreation.
	 */
	public synchronized void setConnectorObject(DsConnector a_connector)
	{
		m_connector = a_connector;
		notify();
	}

	/**
	 * Stops the server and wakes one waiter. Each wait loop also checks m_running, so waiters that
	 * are woken later by any other notify also see the stop.
	 */
	private synchronized void signalException(Exception a_exception)
	{
		LOG.debug("signalException: " + a_exception);

		m_exception = a_exception;
		m_running = false;
		notify();
	}

	/**
	 * Sends one request through the connector and blocks until a reply, an exception or a stop. If
	 * no connector is set, nothing is sent and null is returned. Errors collected during the
	 * request are copied into a_errors, and character-mode messages are written to a_dsMessages
	 * when that stream is given.
	 */
	public byte[] sendRequest(byte[] a_request, Collection<String> a_errors, ByteArrayOutputStream a_dsMessages) throws BaanConnectionException
	{
		byte[] reply = null;
		
		LOG.debug("Enter: sendRequest()");

		if (!m_running)
		{
			// Code 4 means the connection was lost. Code 8 is chosen when a collected error
			// contains the session-timeout text.
			int reason = 4;

			if (isSessionTimeoutMessage(getErrorMessage().toLowerCase()))
			{
				reason = 8;	
			}
			
			throw new BaanConnectionException("Baan connection is lost.", reason);
		}

		if (a_dsMessages != null)
		{
			m_dsMessagesForBI = new Vector<DsMessage>();
		}

		if (m_connector != null)
		{
			m_token.getRequestToken();
			
			synchronized(this)
			{
				// Old state is cleared before sending, so that only exceptions and errors from
				// this request are seen.
				m_exception = null;
				m_errors.clear();
				m_connector.sendRequest(a_request);
				
				while (m_reply == null && m_exception == null && m_running)
				{
					try
					{
						wait();
					}
					catch(InterruptedException e) 
					{
					}
				}
				
				if (m_exception != null)
				{
					m_token.releaseRequestToken();
					throwBaanException();
				}
				
				reply = m_reply;
				m_reply = null;
				
				if (a_dsMessages != null && m_dsMessagesForBI != null)
				{
					// The collected messages are written in the same wire format the reader
					// parses, one after another into the caller's stream.
					DsNetWriter writer = new DsNetWriter(new DataOutputStream(a_dsMessages));
	                try
	                {
		                for (DsMessage mess : m_dsMessagesForBI)
		                {
		                	writer.writeMessage(mess);
		                }
	                    
	                }
	                catch (IOException e)
	                {
	                	// Should never occur!
	                    LOG.error("Error serializing Ds Messages for BI");
	                }
	                m_dsMessagesForBI.clear();
	                m_dsMessagesForBI = null;
				}
				
				if (!m_errors.isEmpty())
				{
					a_errors.addAll(m_errors);
				}
			}
			
			// The reply is still read and then discarded if the server stopped meanwhile. The
			// token is released before throwing on this path.
			if (!m_running)
			{
				m_token.releaseRequestToken();
				throwBaanException();
			}

			m_token.releaseRequestToken();
		}
		
		LOG.debug("Leave: sendRequest()");
		
		return reply;
	}

	/**
	 * Wakes the thread blocked in sendRequest. Only one waiter is woken, so a single request
	 * should be pending at a time.
	 */
	public synchronized void setReply(byte[] a_reply)
	{
		m_reply = a_reply;
		notify();
	}

	/**
	 * Returns null when no connector is set. On success the request token stays held, and the
	 * returned stream drives the later read requests and the close through this object.
	 */
	public InputStream openForRead(String a_serverFile, boolean a_textMode) throws IOException
	{
		InputStream is = null;

		LOG.debug("Enter: openForRead()");

		if (m_connector != null)
		{
			m_token.getRequestToken();
			m_fileId = 0;
			m_readBuffer = null;
			// Read state left over from an earlier file is reset, so that a stale id or buffer
			// cannot satisfy the new wait.
			m_status = 0;
			m_eof = false;
			m_ignoreCloseResponse = false;

			synchronized (this)
			{
				// open for reading
				int openMode = 1;
				if (a_textMode)
				{
					// text mode flag
					openMode |= 0x10;
				}

				m_fileOpenId = 0;
				
				m_connector.sendFileOpenRequest(a_serverFile, openMode);
				
				// 0 means no open reply yet. A negative id from receiveFileOpenReply means the
				// open failed. If the server stops, the loop exits with 0 and the open is treated
				// as failed.
				while (m_fileOpenId == 0 && m_running)
				{
					try
					{
						wait();
					}
					catch(InterruptedException e) 
					{
					}
				}
				
				if (m_fileOpenId <= 0)
				{
					m_token.releaseRequestToken();
					throw new IOException("Open of server file failed: " + m_fileOpenId);
				}
					
				is = new ServerFileInputStream(m_fileOpenId, this);
			}
		}
		
		LOG.debug("Leave: openForRead()");

		return is;
	}

	public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException
	{
		OutputStream os = null;

		LOG.debug("Enter: openForWrite()");

		if (m_connector != null)
		{
			m_token.getRequestToken();
			m_ignoreCloseResponse = false;

			synchronized (this)
			{
				// open for writing
				int openMode = 2;
				
				if (a_textMode)
				{
					// text mode flag
					openMode |= 0x10;
				}

				m_fileOpenId = 0;
				
				m_connector.sendFileOpenRequest(a_serverFile, openMode);

				while (m_fileOpenId == 0 && m_running)
				{
					try
					{
						wait();
					}
					catch(InterruptedException e) 
					{
					}
				}

				if (m_fileOpenId <= 0)
				{
					m_token.releaseRequestToken();
					throw new IOException("Open of server file failed");
				}

				os = new ServerFileOutputStream(m_fileOpenId, this);
			}
		}

		LOG.debug("Leave: openForWrite()");
		
		return os;
	}

	@Override
	public synchronized void sendFileReadRequest(int a_fileId) throws IOException
	{
		LOG.debug("Enter: sendFileReadRequest()");
		
		if (m_connector != null)
		{
			m_connector.sendFileReadRequest(a_fileId);
		}
		
		LOG.debug("Leave: sendFileReadRequest()");
	}

	/**
	 * Takes one chunk for a_fileId and sets a_eof[0]. If there is no connector or the server has
	 * stopped, it reports end of file and returns null.
	 */
	@Override
	public synchronized byte[] getReadReply(int a_fileId, boolean[] a_eof) throws IOException
	{
		byte[] buffer = null;
		
		LOG.debug("Enter: getReadReply()");

		if (m_connector != null && m_running)
		{
			// Waits for the reader thread to deliver a reply for this file id. A lost connection
			// ends the wait and the read fails.
			while (m_fileId != a_fileId && m_running)
			{
				try
				{
					wait();
				}
				catch(InterruptedException e) 
				{
				}
			}

			if (m_fileId != a_fileId)
			{
				m_token.releaseRequestToken();
				throw new IOException("Read of server file failed");
			}

			// Clearing the slot and notifying lets receiveFileReadReply, which may be blocked on a
			// full slot, store the next chunk.
			m_fileId = 0;
			a_eof[0] = m_eof;
			buffer = m_readBuffer;
			int status = m_status;
			m_readBuffer = null;
			notify();

			// The token is released when the last chunk arrives or when the read fails. A read
			// still in progress keeps holding it.
			if (m_eof || status != 0)
			{
				m_token.releaseRequestToken();

				if (status != 0)
				{
					throw new IOException("Read of server file failed");
				}
			}
		}
		else
		{
			a_eof[0] = true;
		}

		LOG.debug("Leave: getReadReply()");
		
		return buffer;
	}

	@Override
	public synchronized void sendFileWriteRequest(int a_fileId, boolean a_eof, byte[] a_buffer) throws IOException
	{
		LOG.debug("Enter: sendFileWriteRequest()");
		
		if (m_connector != null)
		{
			m_connector.sendFileWriteRequest(a_fileId, a_eof, a_buffer);
		}
		
		LOG.debug("Leave: sendFileWriteRequest()");
	}

	/**
	 * Waits for the write reply for a_fileId and releases the token whether or not the write
	 * succeeded.
	 */
	@Override
	public synchronized void getWriteReply(int a_fileId) throws IOException
	{
		LOG.debug("Enter: getWriteReply()");
		
		if (m_connector != null && m_running)
		{
			while (m_fileId != a_fileId && m_running)
			{
				try
				{
					wait();
				}
				catch(InterruptedException e) 
				{
				}
			}

			// If the wait ended because the server stopped, the id does not match, and the write
			// is reported as failed.
			boolean replied = (m_fileId == a_fileId);
			m_fileId = 0;
			m_token.releaseRequestToken();

			if (!replied || m_status != 0)
			{
				throw new IOException("Write of server file failed");
			}
		}
		
		LOG.debug("Leave: getWriteReply()");
	}

	/**
	 * Sends the close request and waits for the matching reply or a stop, then releases the token.
	 * A nonzero status throws.
	 */
	@Override
	public synchronized void closeFile(int a_fileId) throws IOException
	{
		LOG.debug("Enter: closeFile()");
		
		if (m_connector != null)
		{
			m_connector.sendFileCloseRequest(a_fileId);

			while (m_fileId != a_fileId && m_running)
			{
				try
				{
					wait();
				}
				catch(InterruptedException e) 
				{
				}
			}

			m_fileId = 0;
			m_token.releaseRequestToken();

			if (m_status != 0)
			{
				throw new IOException("Close of server file failed");
			}
		}
		
		LOG.debug("Leave: closeFile()");
	}

	/**
	 * Not synchronized and does not wait. Any reply to this close is dropped by
	 * receiveFileCloseReply.
	 */
	@Override
	public void forceCloseFile(int a_fileId) throws IOException
	{
		LOG.debug("Enter: forceCloseFile()");
		
		if (m_connector != null)
		{
			m_ignoreCloseResponse = true;
			m_connector.sendFileCloseRequest(a_fileId);
		}
		
		LOG.debug("Leave: forceCloseFile()");
	}

	public synchronized void receiveFileOpenReply(int a_fileId)
	{
		m_fileOpenId = a_fileId;
		notify();
	}

	/**
	 * Blocks while the previous chunk has not been taken, so that a second reply cannot overwrite
	 * the first. A reply with a null buffer leaves the slot counted as empty.
	 */
	public synchronized void receiveFileReadReply(int a_fileId, boolean a_eof, int a_status, byte[] a_buffer)
	{
		while (m_readBuffer != null)
		{
			try
			{
				wait();
			}
			catch(InterruptedException e) 
			{
			}
		}

		m_fileId = a_fileId;
		m_eof = a_eof;
		m_status = a_status;
		m_readBuffer = a_buffer;

		notify();
	}

	public synchronized void receiveFileWriteReply(int a_fileId, int a_status)
	{
		m_fileId = a_fileId;
		m_status = a_status;
		notify();
	}

	public synchronized void receiveFileCloseReply(int a_fileId, int a_status)
	{
		// The flag is consumed by exactly one close reply and then reset, so later close replies
		// are delivered as usual.
		if (m_ignoreCloseResponse)
		{
			m_ignoreCloseResponse = false;
		}
		else
		{
			m_fileId = a_fileId;
			m_status = a_status;
			notify();
		}
	}
	
	/**
	 * Always throws. Code 4 is used when no exception is stored, 5 for an IOException or an
	 * exception of any other type, and 6 for a ThreeGLException. The text is the collected error
	 * list.
	 */
	private void throwBaanException() throws BaanConnectionException
	{
		LOG.debug("throwsBaanException()");
		
		String errors = getErrorMessage();

		if (m_exception == null)
		{
			throw new BaanConnectionException(errors, 4);
		}
		else if (m_exception instanceof IOException)
		{
			errors = "Communication failure\n" + errors;
			throw new BaanConnectionException(errors, 5);			
		}
		else if (m_exception instanceof ThreeGLException)
		{
			throw new BaanConnectionException(errors, 6);			
		}
		else
		{
			errors = "Unknow exception in DsMessageServer\n" + errors;
			throw new BaanConnectionException(errors, 5);
		}
	}
	
	public void removeObject(DsObject object)
	{
		for (DsProcess process : m_processTable.values())
		{
			process.removeObject(object);
		}
	}

	public DsProcess getProcess(int pid)
	{
		return m_processTable.get(new Integer(pid));
	}

	public void sendEvent(DsMessage event)
	{
		try
		{
			m_netWriter.writeMessage(event);
		}
		catch (IOException e)
		{
			signalException(e);
		}
	}

	/**
	 * Counts the processes that hold an object with this oid, so 0 means that no process uses it.
	 */
	public int objectReferenceCount(int oid)
	{
		int retval = 0;

		for (DsProcess process : m_processTable.values())
		{
			if (process.getObject(oid) != null)
			{
				retval++;
			}
		}

		return retval;
	}

	/**
	 * Signal message type 1 for the given process. A write failure stops the server, as in
	 * sendEvent.
	 */
	public void killProcess(int pid, String feature)
	{
		DsMessage signal = new DsMessage();
		signal.setSignal(1, pid, 0);

		try
		{
			m_netWriter.writeMessage(signal);
		}
		catch (IOException e)
		{
			signalException(e);
		}
	}

	@Override
	public void start()
	{
		// Set before the thread starts, so that run does not see false and exit at once, and so
		// that waiters started right away see a live server.
		m_running = true;
		
		m_errors.clear();

		super.start();
	}

	@Override
	public void run()
	{
		// The flag is checked only between messages, because readMessage blocks until the next
		// message arrives.
		while (m_running)
		{
			DsMessage request = null;
			DsMessage reply = null;

			try
			{
				request = m_netReader.readMessage();

				try
				{
					reply = handleIncomingMessage(request);
					
					// After each message, a session-timeout text among the errors stops the server
					// with code 8.
					for (String error : m_errors)
					{
						if (isSessionTimeoutMessage(error))
						{
							signalException(new BaanConnectionException(error, 8));
							break;
						}
					}				
				}
				catch (ThreeGLException e)
				{
					m_errors.add("3GL programming error for " + request.getName() + ": " + e.getMessage());
					
					// The peer is sent an error reply if it waits for one, so that it is not left
					// blocked. The server is then stopped.
					if (request.expectReply())
					{
						reply = new DsMessage();
	
						reply.setErrorReply(request);
					}
	
					signalException(e);
				}
				catch (BaanConnectionException e)
				{
					signalException(e);
				}

				if (reply != null)
				{
					m_netWriter.writeMessage(reply);
				}
			}
			catch (IOException e)
			{
				// A read failure after the server has stopped is expected and is ignored.
				if (m_running)
				{
					signalException(e);
				}
			}
		}
	}

	/**
	 * Asks the connector to stop and waits up to 2 seconds. The wait releases the monitor, so
	 * closeServer can run and end the wait early before the flag is cleared.
	 */
	public synchronized void stopServer()
	{
		LOG.debug("Enter: stopServer()");
		
		if (m_connector != null)
		{
			m_connector.sendStopConnector();
			
			try
			{
				wait(2000);
			}
			catch (InterruptedException e) 
			{
			}
		}

		LOG.debug("Leave: stopServer()");
		
		m_running = false;
	}
	
    /**
     * Example: a type 23 message whose attribute 15 is "charwindow" is always kept, and a type 24
     * message is looked up by its attribute 55 instead of its own pid. Otherwise a message is kept
     * only when its process is in character mode, and type 25 is never kept.
     */
    private void checkForBI(DsMessage request) throws ThreeGLException
    {
        boolean add = false;
        int pid = request.getPid();

        if (request.getType() == 23)
        {
            DsAttribute title = request.getAttribute(15);
            if (title != null && "charwindow".equals(title.getValueString()))
            {
                add = true;
            }
        }
        else if (request.getType() == 24)
        {
            DsAttribute processGroup = request.getAttribute(55);
            if (processGroup != null)
            {
                pid = processGroup.getValueInt();
            }
        }
        
        DsProcess process = getProcess(pid);
        if (add || (process != null && process.isCharmode()))
        {
            if (request.getType() != 25)
            {
                m_dsMessagesForBI.addElement(request.clone());
            }
        }
    }
	
	private DsMessage handleIncomingMessage(DsMessage request) throws ThreeGLException, BaanConnectionException
	{
		DsMessage reply = null;

		// Only families 1 and 7 are handled. A message of any other family yields no reply.
		switch (request.getFamily())
		{
			case 1 :
			{
                // The BI check runs before the handler, so it also records messages whose handling
                // throws later.
                if (m_dsMessagesForBI != null)
                {
                    checkForBI(request);
                }
				
				switch (request.getType())
				{
					case 0 :
						reply = initServer(request);
						break;
					case 1 :
						createProcess(request);
						break;
					case 2 :
					case 7 :
					case 13 :
					case 14 :
					case 15 :
					case 18 :
						reply = dispatchToProcess(request);
						break;
					case 8 :
						destroyProcess(request);
						break;
					case 10 :
						closeServer(request);
						break;
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 12 :
					case 16 :
					case 17 :
					case 21 :
					case 22 :
					case 33 :
					case 38 :
					case 40 :
					case 41 :
						throw new ThreeGLException("request no longer supported");
					case 11 :
					case 19 :
						// ignored
						break;
					case 20 :
						sendMessage(request);
						break;
					case 34 :
						reply = DsObject.getObjectClassList(request);
						break;
					case 35 :
						reply = DsObject.getObjectClass(request);
						break;
					case 36 :
						reply = DsObject.getSubObjectClass(request);
						break;
					case 37 :
						reply = DsAttribute.getResource(request);
						break;
					case 39 :
						reply = DsMessage.getEventClass(request);
						break;
					default :
						reply = dispatchToProcess(request);
						break;
				}
				break;
			}
			case 7 :
			{
				// Family 7 messages are sent back unchanged as their own reply.
				reply = request;
				break;
			}
		}
		return reply;
	}

	/**
	 * Registers the init process under the request's pid and answers with the client's display
	 * data, server type 3, version, program id, flags 15 and the client location.
	 */
	private DsMessage initServer(DsMessage request) throws ThreeGLException
	{
		// create the init process.
		DsProcess initProcess = new DsProcess(this, request.getPid(), "init process");
		m_processTable.put(new Integer(request.getPid()), initProcess);

		// return server information to the baan ds.
		DsMessage reply = new DsMessage();
		reply.setReply(request);

		/* width and height of the client (1024x768). */
		short[] displayInfo = new short[8];
		displayInfo[0] = 1024;
		displayInfo[1] = 768;
		displayInfo[2] = 0;
		displayInfo[3] = 0;
		displayInfo[4] = 32767;
		displayInfo[5] = 128;
		displayInfo[6] = 5;
		displayInfo[7] = 0;
		
		DsAttribute shortArray = new DsAttribute(42);
		shortArray.setValue(displayInfo);
		reply.addAttribute(shortArray);
		
		DsAttribute serverType = new DsAttribute(61);
		serverType.setValue(DS_BW);
		reply.addAttribute(serverType);

		DsAttribute serverVersion = new DsAttribute(62);
		serverVersion.setValue(PORTINGSET);
		reply.addAttribute(serverVersion);

		DsAttribute progId = new DsAttribute(210);
		progId.setValue("Baan.Application");
		reply.addAttribute(progId);

		DsAttribute flags = new DsAttribute(50);
		flags.setValue(DS_GRAPHICS | DS_HAS_MENUS | DS_HAS_BUTTONS | DS_RESIZABLE);
		reply.addAttribute(flags);

		DsAttribute clientAddr = new DsAttribute(14);
		clientAddr.setValue(m_clientLocation);
		reply.addAttribute(clientAddr);
		
		return reply;
	}

	/**
	 * Processes are disposed but kept in the table. The notify wakes stopServer or any other
	 * waiter.
	 */
	private synchronized void closeServer(DsMessage request)
	{
		m_running = false;

		for (DsProcess process : m_processTable.values())
		{
			process.dispose();
		}

		notify();
	}

	private void createProcess(DsMessage request) throws ThreeGLException
	{
		int pid = request.getPid();

		DsAttribute attr = request.getAttribute(14);

		if (attr == null)
		{
			throw new ThreeGLException("Process " + pid + " has no name");
		}

		String procName = attr.getValueString();
		DsProcess newProcess = new DsProcess(this, pid, procName);
		
		// These three process names are flagged as character mode, which makes checkForBI collect
		// their messages.
		if (procName.equals("ttaad4500") || procName.equals("ttaad4100") || procName.equals("ottstpmess"))
		{
			newProcess.setCharmode(true);
		}

		// A message with a pid that is already in use replaces the earlier process without
		// disposing it.
		m_processTable.put(new Integer(pid), newProcess);		
	}

	private void destroyProcess(DsMessage request) throws ThreeGLException
	{
		int pid = request.getPid();

		DsProcess process = m_processTable.get(new Integer(pid));

		if (process == null)
		{
			throw new ThreeGLException("Invalid process identifier " + pid);
		}

		process.dispose();

		m_processTable.remove(new Integer(pid));
	}

	/**
	 * Example: pid 12, attribute 36 set to 2 and text "Disk full" give "Process 12 - Warning :
	 * Disk full". Pid 0 leaves out the prefix, and a missing text gives "?".
	 */
	private void sendMessage(DsMessage request) throws ThreeGLException
	{
		StringBuilder sb = new StringBuilder();

		int pid = request.getPid();
		
		if (pid != 0)
		{
			sb.append("Process ").append(pid).append(" - ");
		}

		DsAttribute type = request.getAttribute(36);

		// message is an error by default.
		int msgType = DS_ERROR;

		if (type != null)
		{
			msgType = type.getValueInt();
		}

		switch (msgType)
		{
			case DS_MESSAGE :
			{
				LOG.debug("Message type \"Message\" received");
				sb.append("Message");
				break;
			}
			case DS_WARNING :
			{
				LOG.debug("Message type \"Warning\" received");
				sb.append("Warning");
				break;
			}
			case DS_FATAL_ERROR :
			{
				LOG.debug("Message type \"Fatal Error\" received");
				sb.append("Fatal Error");
				break;
			}
			case DS_ERROR :
			default :
			{
				LOG.debug("Message type \"Error\" received");
				sb.append("Error");
				break;
			}
		}
		sb.append(" : ");

		DsAttribute text = request.getAttribute(11);
		String msgText = "?";
		if (text != null)
		{
			msgText = text.getValueString();
		}
		sb.append(msgText);
		
		m_errors.add(sb.toString());
	}
	
	
	/**
	 * The match is case-insensitive and searches for the text anywhere in the message; null never
	 * matches.
	 */
	private boolean isSessionTimeoutMessage(String a_message)
	{
		return (a_message != null && a_message.toLowerCase().contains("stopped by session timeout timer"));
	}
	
	/**
	 * Puts a newline before each error, so that a list that is not empty starts with a line break.
	 * An empty list gives "".
	 */
	private String getErrorMessage()
	{
		StringBuilder sb = new StringBuilder();		
		
		if (!m_errors.isEmpty())
		{
			for (String error : m_errors)
			{
				sb.append("\n");
				sb.append(error);
			}
		}

		return sb.toString();
	}

	/**
	 * Forwards to the process with the same pid and returns its reply. An unknown pid is a 3GL
	 * error, which stops the server in run.
	 */
	private DsMessage dispatchToProcess(DsMessage request) throws ThreeGLException	
	{
		int pid = request.getPid();

		DsProcess process = m_processTable.get(new Integer(pid));

		if (process == null)
		{
			throw new ThreeGLException("Invalid process identifier " + pid);
		}

		return process.handleIncomingMessage(request);
	}
}
