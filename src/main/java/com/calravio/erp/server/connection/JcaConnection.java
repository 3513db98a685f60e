/*
 * Wraps a CCI connection obtained from the JCA connector's ConnectionFactoryImpl. connect installs
 * the local keystore when it exists and gets the connection using a spec built lazily from the
 * connection data. DLL calls and file streams go through ConnectionImpl, with connector exceptions
 * mapped to BaanDLLCallException or IOException. The connection counts as open only while the
 * wrapped connection is a ConnectionImpl. validate connects and initializes the new connection
 * through ConnectionManager.
 */
package com.calravio.erp.server.connection;

import com.branerix.erpln.jca.ConnectionFactoryImpl;
import com.branerix.erpln.jca.ConnectionImpl;
import com.branerix.webui.server.security.KeystoreFactory;
import com.branerix.webui.server.security.Store;
import com.calravio.webtop.server.util.WebTopException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;

import org.apache.log4j.Logger;

public class JcaConnection extends AbstractConnection
{
	private static final Logger LOG = Logger.getLogger(JcaConnection.class);
	/**
	 * Each instance has its own factory; connect sets the key and trust store on it before every
	 * attempt.
	 */
	private ConnectionFactoryImpl m_jcaConnectionFactory = new ConnectionFactoryImpl();
	/**
	 * Built once on the first connect. Its getters read the shared ConnectionData on every call.
	 */
	private JcaConnectionSpec m_connectionSpec;
	/**
	 * Null until connect succeeds and again after close; isOpen depends only on this field.
	 */
	private javax.resource.cci.Connection m_realConnection;
	private List<ConnectionHook> m_hooks;

	public JcaConnection(ConnectionMethod a_method)
	{
		super(a_method);
	}

	@Override
	public void addHook(ConnectionHook a_hook)
	{
		if (m_hooks == null)
			m_hooks = new ArrayList<ConnectionHook>();
		
		if (!m_hooks.contains(a_hook))
			m_hooks.add(a_hook);
	}

	@Override
	public void close()
	{
		// The field is cleared in finally, so a failing close still leaves the connection reported
		// as closed. The ResourceException is logged, not thrown.
		if (m_realConnection != null)
		{
			try
			{
				m_realConnection.close();
			}
			catch (ResourceException e)
			{
				LOG.error("Exception when closing connection", e);
			}
			finally
			{
				m_realConnection = null;
			}		
		}
	}

	@Override
	public void connect() throws BaanConnectionException
	{
		// Returns early when already open, which makes repeated validate calls reuse the
		// connection.
		if (isOpen())
		{
			LOG.info("Calling 'connect' on an already open connection");
			return;
		}

		try
        {
            Store store = KeystoreFactory.getLocalKeystore();
            String storeFilename = store.getPath();
            // The same store file and password serve as both truststore and keystore. A missing
            // store only logs a warning, and the connection is attempted anyway.
            if (store.exists())
            {
                m_jcaConnectionFactory.setTrustStore(storeFilename, store.getPassword());
                m_jcaConnectionFactory.setKeyStore(storeFilename, store.getPassword());
                LOG.info("connect(): JCA key/truststore set to " + storeFilename);
            }
            else
            {
                LOG.warn("connect(): JCA key/truststore not found (" + storeFilename + ")");
            }
            m_realConnection = m_jcaConnectionFactory.getConnection(getConnectionSpec());
        }
		catch (ResourceException ex)
		{
			// A protocol BaanConnectionException in the cause keeps its message and reason. Any
			// other ResourceException is rethrown with reason 0.
			Throwable cause = ex.getCause();
			if (cause instanceof com.branerix.erpln.protocol.BaanConnectionException)
			{
				LOG.error("'connect' failed ", cause);
				String message = cause.getMessage();
				int reason = ((com.branerix.erpln.protocol.BaanConnectionException) cause).getReason();
				throw new BaanConnectionException(message, ex, reason);
			}
			LOG.error("'connect' failed ", ex);
			throw new BaanConnectionException(ex.getMessage(), ex, 0);
		}
		
		// Startup messages, when present, are stored under "startup.messages" in the shared
		// connection data.
		String startupMessages = ((ConnectionImpl) m_realConnection).getStartupMessages();
		if (startupMessages != null)
			getConnectionData().putString("startup.messages", startupMessages);
	}

	@Override
	public void executeDLLCall(BaanDLLCall a_call) throws BaanDLLCallException
	{
		if (!isOpen())
			throw new BaanDLLCallException(a_call, null, "Trying to execute a DLL call without an open connection", null, false);
	
		byte[] request = a_call.getRequestMessage();
		// Filled by executeBaanDll and attached to the call after the reply is parsed.
		Vector<String> errors = new Vector<String>();
		byte[] reply = null;

		ByteArrayOutputStream ds = null;
		
		if (a_call.isInterestedInDsMessages())
			ds = new ByteArrayOutputStream();
		
		try
		{
			reply = ((ConnectionImpl) m_realConnection).executeBaanDll(request, errors, ds);
		}
		catch (ResourceException ex)
		{
			Throwable cause = ex.getCause();
			String message = ex.getMessage();
			// A null message becomes empty, so the default branch can produce text like
			// "'executeDLLCall' failed with ResourceException: ; Cause = ...".
			if (message == null)
				message = "";
			
			if (cause instanceof com.branerix.erpln.protocol.BaanConnectionException)
			{
				com.branerix.erpln.protocol.BaanConnectionException connectionException = (com.branerix.erpln.protocol.BaanConnectionException) cause;
				// Same mapping as the session-layer path: reasons 4 and 5 map to
				// "erp.connection.lost", 8 to "erp.connection.timeout". Other reasons fall through
				// to the generic exception with the cause message added.
				switch (connectionException.getReason())
				{
					case 4:
					case 5:
						throw new BaanDLLCallException(a_call, "erp.connection.lost", null, ex, true);
					case 8:
						throw new BaanDLLCallException(a_call, "erp.connection.timeout", null, ex, true);
					default:
						message += "; Cause = " + connectionException.getMessage();
				}
			}
			throw new BaanDLLCallException(a_call, null, "'executeDLLCall' failed with ResourceException: " + message, ex, false);
		}

		a_call.parseReplyMessage(reply, ds);
		a_call.addErrors(errors);

		// Reached only after a reply, so hooks never run for a failed call.
		executeHooks();
	}

	@Override
	public boolean isOpen()
	{
		// instanceof is false for null, so a closed or never-connected instance reports false.
		return (m_realConnection instanceof ConnectionImpl);
	}

	@Override
	public InputStream openForRead(String a_file, boolean a_mode) throws IOException
	{
		if (!isOpen())
		{
			LOG.error("Trying to open a server file for read without an open connection");
			throw new IOException("Trying to open a server file for read without an open connection");
		}
		try
		{
			return ((ConnectionImpl) m_realConnection).openForRead(a_file, a_mode);
		}
		catch (ResourceException ex)
		{
			// Only the message is carried into the IOException, taken from the protocol cause when
			// there is one.
			Throwable cause = ex.getCause();
			if (cause instanceof com.branerix.erpln.protocol.BaanConnectionException)
			{
				throw new IOException(cause.getMessage());
			}
			throw new IOException(ex.getMessage());
		}
	}

	@Override
	public OutputStream openForWrite(String a_file, boolean a_mode) throws IOException
	{
		if (!isOpen())
		{
			LOG.error("Trying to open a server file for write without an open connection");
			throw new IOException("Trying to open a server file for write without an open connection");
		}

		try
		{
			return ((ConnectionImpl) m_realConnection).openForWrite(a_file, a_mode);
		}
		catch (ResourceException ex)
		{
			Throwable cause = ex.getCause();
			if (cause instanceof com.branerix.erpln.protocol.BaanConnectionException)
				throw new IOException(cause.getMessage());
			
			throw new IOException(ex.getMessage());	
		}
	}

	@Override
	public void removeHook(ConnectionHook a_hook)
	{
		if (m_hooks != null)
			m_hooks.remove(a_hook);
	}

	@Override
	public void validate() throws BaanConnectionException
	{
		// Unlike DsConnection, validation opens the connection and initializes it through
		// ConnectionManager. A successful validate leaves the connection open.
		try
		{
			connect();
			ConnectionManager.initJustOpenedConnection(this);
		}
		catch (BaanConnectionException ex)
		{
			LOG.error("JcaConnection.validate() failed");
			throw ex;
		}
	}
	
	public static String startJCADeamon(Connection connection, boolean secure, boolean once, boolean trace)
	{
		// Start the JCA daemon through a DLL call on the given connection;
		// the call returns the daemon's URI

		String jcaStartCall = "startjcadaemon";
		// The secure flag only switches the function name. The two booleans travel as "in"
		// parameters, and the function returns a string.
		if (secure)
			jcaStartCall = "startjcadaemon.sec";
		
		Parameter paramOnce = new Parameter("i.once", "in");
		paramOnce.setType("boolean");
		paramOnce.setValue(once);
		Parameter paramTrace = new Parameter("i.trace", "in");
		paramTrace.setType("boolean");
		paramTrace.setValue(trace);

		BaanDLLCall dllCall = connection.createDLLCall("ottstppubapi", jcaStartCall, "string", new Parameter[] { paramOnce, paramTrace });
    					
		try
		{
			dllCall.execute();
			String uri = dllCall.getReturnStringValue();
			return uri;
		}
		catch (BaanDLLCallException exa)
		{
			// A failed call becomes a session-fatal WebTopException, thrown without a declared
			// throws clause.
			throw WebTopException.createSessionFatalException("Could not start up JCA daemon", null, exa, false);
		}
	}

	private ConnectionSpec getConnectionSpec()
	{
		if (m_connectionSpec == null)
			m_connectionSpec = new JcaConnectionSpec(getConnectionData());

		return m_connectionSpec;
	}

	private void executeHooks()
	{
		if (m_hooks != null)
		{
			for (Iterator<ConnectionHook> iter = m_hooks.iterator(); iter.hasNext();)
			{
				ConnectionHook hook = iter.next();
				hook.executeHook(this);
			}
		}
	}

}
