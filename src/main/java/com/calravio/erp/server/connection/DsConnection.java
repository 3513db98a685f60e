/*
 * Connects to the backend through a session layer picked from the connection method. It forwards
 * validate, connect, DLL calls and server file access to that layer. A single m_connected flag
 * gates every operation. connect sets the flag, close clears it and removes the connection from
 * ConnectionManager. executeDLLCall sends the request bytes, turns connection failures into
 * BaanDLLCallException, hands the reply and collected errors to the call, then runs the registered
 * hooks.
 */
package com.calravio.erp.server.connection;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.erp.server.ds.DsSessionLayer;
import com.calravio.erp.server.ds.SessionLayer;
import com.calravio.erp.server.ds.SocketSessionLayer;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A connection to an ERP LN backend through a session layer chosen by the connection method.
 */
public class DsConnection extends AbstractConnection implements Connection, Serializable
{
	private static Logger LOG;

	/**
	 * Transient, so after deserialization it is null and getSessionLayer builds a new layer on its
	 * next use.
	 */
	private transient SessionLayer m_sessionLayer;
	/**
	 * Set by connect, including the reason 7 failure path, and cleared by close; DLL calls and
	 * file access refuse to run while it is false.
	 */
	private boolean m_connected;
	/**
	 * Created lazily by addHook; the hooks run in insertion order after each DLL call that
	 * returned a reply.
	 */
	private List<ConnectionHook> m_hooks;

	static
	{
		LOG = Logger.getLogger(DsConnection.class);		
	}
	
	DsConnection(ConnectionMethod a_connectionMethod)
	{
		super(a_connectionMethod);
		m_connected = false;
	}

	/**
	 * Skipped once connected; otherwise the session layer checks the connection data and may
	 * throw. The flag is not changed here.
	 */
	public void validate()  throws BaanConnectionException
	{
		LOG.debug("Starting 'validate'");
		if (m_connected)
		{
			LOG.info("Calling 'validate' on an already established connection");
			return;
		}
		
		getSessionLayer().validate(getConnectionData());
		
		LOG.debug("'validate' was successful");
	}

	/**
	 * A second call on an open connection only logs and returns, so the session layer is never
	 * connected twice.
	 */
	public void connect() throws BaanConnectionException
	{
		LOG.debug("Starting 'connect'");
		if (m_connected)
		{
			LOG.info("Calling 'connect' on an already established connection");
			return;
		}

		try
		{
			getSessionLayer().connect(getConnectionData());
		
			if (LOG.isDebugEnabled())
			{
				ConnectionData connectionData = getConnectionData();
				LOG.debug("Environment: " + connectionData.getEnvironment());
				LOG.debug("Connected with: " + connectionData.getBackend());
				LOG.debug("Method: " + connectionData.getConnectionMethod());
				LOG.debug("Port: " + connectionData.getPort());
				LOG.debug("User: " + connectionData.getUser());
				LOG.debug("Bshell: " + connectionData.getBshellName());
				LOG.debug("BSE: " + connectionData.getBSE());
				LOG.debug("Command: " + connectionData.getCommand());
			}
		}
		catch (BaanConnectionException ex)
		{
			// reason 7: the bshell reported messages, the connection may still be usable
			if (ex.getReason() == 7)
			{
				// isOpen() then reports true even though the caller still receives the exception.
				m_connected = true;
				LOG.debug("'connect' (possibly) succeeded with bshell messages");
			}
			throw ex;
		}
		m_connected = true;
		LOG.debug("'connect' succeeded'");
	}	

	/**
	 * Closes the session layer and deregisters from ConnectionManager even if the connection was
	 * never opened; only a log line marks that case.
	 */
	public void close()
	{
		LOG.debug("Closing connection");
		if (!m_connected)
			LOG.info("Calling 'close' on a not-open connection");

		getSessionLayer().close();
		
		ConnectionManager.removeConnectionAdministration(this);
		m_connected = false;
	}

	public boolean isOpen()
	{
		return m_connected;
	}
	
	/**
	 * Requires an open connection. Errors reported by the session layer are collected in a list
	 * rather than thrown.
	 */
	public void executeDLLCall(BaanDLLCall a_dllCall) throws BaanDLLCallException
	{
		LOG.debug("Starting 'executeDLLCall'");

		if (!m_connected)
			throw new BaanDLLCallException(a_dllCall, null, "Trying to execute a DLL call without an open connection", null, false);

		byte[] request = a_dllCall.getRequestMessage();
		List<String> errors = new ArrayList<String>();
		byte[] reply = null;

		if (LOG.isDebugEnabled()) 
			LOG.debug("Sending request: " + new String(request));
		
		ByteArrayOutputStream ds = null;
		
		// The buffer exists only for calls that ask for DS messages; otherwise null goes both to
		// the session layer and to parseReplyMessage.
		if (a_dllCall.isInterestedInDsMessages())
			ds = new ByteArrayOutputStream();
		
		try
		{
			reply = getSessionLayer().sendRequest(request, errors, ds);
		}
		catch (BaanConnectionException e)
		{
			// Reasons 4 and 5 map to the "erp.connection.lost" key and 8 to
			// "erp.connection.timeout", both with the last flag true. Any other reason gives a
			// plain message with the flag false.
			switch(e.getReason())
			{
				case 4:
				case 5:
					throw new BaanDLLCallException(a_dllCall, "erp.connection.lost", null, e, true);
				case 8:
					throw new BaanDLLCallException(a_dllCall, "erp.connection.timeout", null, e, true);
				default:
					throw new BaanDLLCallException(a_dllCall, null, "'executeDLLCall' failed with BaanConnectionException", e, false);
			}
		}
		if (LOG.isDebugEnabled()) 
			LOG.debug("Received reply: " + new String(reply));
		
		// Exactly 1100 collected errors triggers the limit notice. The localized text is formatted
		// with 1100 and appended, giving 1101 entries. The language code is fetched through a call
		// that takes this same connection.
		if(errors.size() == 1100)
		{
			String isoLanguageCode = BaanDLLCallUtil.callIsoLanguageCode(this);
			String message = ResourceManager.getMessage(LanguageToLCConverter.getLanguage(isoLanguageCode), "erp.error.message.limit.exceeded");
			message = String.format(message, 1100);
			errors.add(message);
		}

		// The reply is parsed before the errors are attached, so the call holds both before the
		// hooks see this connection.
		a_dllCall.parseReplyMessage(reply, ds);
		a_dllCall.addErrors(errors);

		// Not reached when sendRequest throws, so hooks only follow calls that got a reply.
		executeHooks();
		
		LOG.debug("'executeDLLCall' ended");
	}

    private void executeHooks()
    {
    	if (m_hooks != null)
    	{
    		for (ConnectionHook hook: m_hooks)
    			hook.executeHook(this);
    	}
    }
    					
	public InputStream openForRead(String a_serverFile, boolean a_textMode) throws IOException
	{
		LOG.debug("Starting 'openForRead' File " + a_serverFile);
		if (!m_connected)
		{
			LOG.error("Trying to open a server file for read without an open connection");
			throw new IOException("Trying to open a server file for read without an open connection");
		}
		return getSessionLayer().openForRead(a_serverFile, a_textMode);		
	}

	public OutputStream openForWrite(String a_serverFile, boolean a_textMode) throws IOException
	{
		LOG.debug("Starting 'openForWrite' File " + a_serverFile);
		if (!m_connected)
		{
			LOG.error("Trying to open a server file for write without an open connection");
			throw new IOException("Trying to open a server file for write without an open connection");
		}
		return getSessionLayer().openForWrite(a_serverFile, a_textMode);		
	}
	
	/**
	 * BAANLOGIN and REXEC share DsSessionLayer, SOCKET gets SocketSessionLayer. The choice is made
	 * once and cached in the field.
	 */
	private SessionLayer getSessionLayer()
	{
		if (m_sessionLayer == null)
		{
			ConnectionMethod cm = getConnectionData().getConnectionMethod();
			if (ConnectionMethod.BAANLOGIN.equals(cm) || ConnectionMethod.REXEC.equals(cm))
				m_sessionLayer = new DsSessionLayer();
			else if (ConnectionMethod.SOCKET.equals(cm))
				m_sessionLayer = new SocketSessionLayer();
		}
		return m_sessionLayer;
	}

	public void addHook(ConnectionHook a_hook)
	{
		if (m_hooks == null)
		{
			m_hooks = new ArrayList<ConnectionHook>();
		}
		// contains() uses equals, so registering the same hook twice leaves one entry and it runs
		// once per call.
		if (!m_hooks.contains(a_hook))
		{
			m_hooks.add(a_hook);
		}
	}

	public void removeHook(ConnectionHook a_hook) 
    {
    	if (m_hooks != null)
    	{
    		m_hooks.remove(a_hook);
    	}
    }

}
