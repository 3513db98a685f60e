package com.calravio.erp.server.connection;

import com.branerix.webui.server.sso.SSOSessionAccess;
import com.calravio.webtop.server.usercontext.UserContext;
import com.calravio.webtop.server.usercontext.UserContextException;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides services to create a Baan connection to the Baan server and to close
 * the connection. The class is the public interface to the connection provided
 * by the server. Users typically start a connection with createConnection(),
 * after which results can be obtained via the returned Connection object.<br>
 * <br>
 * This class has methods to get information about connections, such as the
 * current and peak number of connections.
 * 
 */
public class ConnectionManager
{
	private final static Logger LOG = Logger.getLogger(ConnectionManager.class);

	/**
	 * Registry of every connection created here and not yet closed or removed. It is a plain
	 * ArrayList; adding, removing and updating the peak counter lock on the list itself.
	 */
	private final static List<ConnectionID> s_connectionIDs = new ArrayList<ConnectionID>();

	private static final String CONN_ID = "connection.id";

	/**
	 * Sent to getUserInfo as the webtoptiv attribute of the inout result parameter.
	 */
	private static final int s_webtopTIV = 2020;

	/**
	 * Bumped only inside the synchronized getUniqueID, so two IDs in one millisecond still differ.
	 */
	private static long s_counter = 0;

	/**
	 * High-water mark of s_connectionIDs.size(), raised in newConnection and lowered only by
	 * resetPeakNumberOfConnections.
	 */
	private static int s_peakNumberOfConnections = 0;

	/**
	 * Runs once when the class loads, so any BAANLOGIN connection created afterwards becomes a JCA
	 * connection in SaaS mode.
	 */
	static
	{
		// Switch to JCA if running in Saas mode
		if (WebtopProperties.getInstance().isSaasMode())
			ConnectionMethod.setPreferJca(true);
	}

	/**
	 * Creates a new connection with the Baan server.
	 * 
	 * @param connectionMethod
	 *           the connection method
	 * 
	 * @return the connection to the Baan server
	 */
	public static Connection createConnection(ConnectionMethod connectionMethod)
	{
		// The connection is registered but not connected; callers open it later with connect() or
		// validate().
		Connection newConnection = newConnection(connectionMethod);
		return newConnection;
	}

	/**
	 * Create new connection..
	 * 
	 * @param connMethod
	 * @return connection
	 */
	private static Connection newConnection(ConnectionMethod connMethod)
	{
		// Can return null for an unmapped method, and then setID below throws a
		// NullPointerException.
		Connection conn = connMethod.createConnection();
		String identification = getUniqueID();
		ConnectionID connID = new ConnectionID(identification, conn);
		// The ID must be set before registration, because removal from the registry looks it up
		// with conn.getID().
		conn.setID(connID);
		synchronized (s_connectionIDs)
		{
			s_connectionIDs.add(connID);
			int nrConnections = s_connectionIDs.size();
			// Example: with 3 connections registered and a peak of 2, the peak becomes 3.
			if (nrConnections > s_peakNumberOfConnections)
				s_peakNumberOfConnections = nrConnections;
		}
		return conn;
	}

	/**
	 * Gets the modification date of the system message.
	 * 
	 * @param session
	 *           the http session
	 * @return milliseconds of the modification date of the system message, or 0
	 *         if there is none.
	 */
	public static long getSystemMessageModDate(HttpSession session)
	{
		// Passes null on when the session holds no connection; how null is handled is up to
		// SystemMessageManager.
		return getSystemMessageModDate(getConnection(session));
	}

	/**
	 * Gets the modification date of the system message.
	 * 
	 * @param conn
	 *           the connection
	 * @return milliseconds of the modification date of the system message, or 0
	 *         if there is none.
	 */
	public static long getSystemMessageModDate(Connection conn)
	{
		SystemMessageManager systemMessageManager = SystemMessageManager.getInstance();
		SystemMessage message = systemMessageManager.getSystemMessage(conn);
		if (message != null)
			return message.getLastModified();
		return 0;
	}

	/**
	 * Gets the name of the Baan system the connection is made to.
	 * 
	 * @param session
	 *           HttpSession
	 * @return name of the Baan system connected to
	 */
	public static String getSystemName(HttpSession session)
	{
		if (session != null)
		{
			Connection conn = getConnection(session);
			if (conn != null)
				return conn.getConnectionData().getBackend();
		}
		// Used both for a null session and for a session without a connection.
		return "(unknown)";
	}

	/**
	 * See getSystemMessage(connection).
	 * 
	 * @param session
	 *           HttpSession
	 * @return contents of the system message
	 */
	public static String getSystemMessage(HttpSession session)
	{
		return getSystemMessage(getConnection(session));
	}

	/**
	 * Gets the contents of the system message for the connection.
	 * 
	 * @param conn
	 *           the connection object
	 * @return contents of the system message, or an empty string if there is
	 *         none.
	 */
	private static String getSystemMessage(Connection conn)
	{
		SystemMessageManager systemMessageManager = SystemMessageManager.getInstance();
		SystemMessage message = systemMessageManager.getSystemMessage(conn);
		if (message != null)
			return message.getMessage();
		return "";
	}

	/**
	 * Checks if a system message can be shown for this connection, i.e. if the
	 * connection is connected to ERP.
	 * 
	 * @param session
	 *           HttpSession
	 * @return true if system message can be shown
	 */
	public static boolean systemMessageIsAllowed(HttpSession session)
	{
		SystemMessageManager systemMessageManager = SystemMessageManager.getInstance();
		return systemMessageManager.systemMessageIsAllowed(getConnection(session));
	}

	/**
	 * Gets the connection with the Baan server.
	 * 
	 * @param connMethod
	 *           the connection method
	 * @param httpSession
	 *           the HttpSession
	 * 
	 * @return the connection to the Baan server
	 */
	public static Connection createConnection(ConnectionMethod connMethod, HttpSession httpSession)
	{
		Connection conn = createConnection(connMethod);
		// Always stores the new ID, replacing any earlier one without closing the connection it
		// referred to.
		WebTopServlet.setAttribute(httpSession, CONN_ID, conn.getID());
		return conn;
	}

	/**
	 * Gets the Connection object referred to by a ConnectionID.
	 * 
	 * @param connectionID
	 *           the ConnectionID
	 * 
	 * @return the Connection object
	 */
	private static Connection getConnection(ConnectionID connectionID)
	{
		return connectionID.getConnection();
	}

	/**
	 * So that test cases can use this
	 * 
	 * @param connectionID
	 * @return Connection Object
	 */
	public static Connection getConnectionForTest(ConnectionID connectionID)
	{
		return getConnection(connectionID);
	}

	/**
	 * Gets the Connection object referred to by the Connection ID that is stored
	 * in the HttpSession object.
	 * 
	 * @param httpSession
	 *           the HttpSession object
	 * 
	 * @return the Connection object
	 */
	public static Connection getConnection(HttpSession httpSession)
	{
		// The session attribute holds only the ConnectionID; the Connection is reached through it.
		ConnectionID connectionID = (ConnectionID) WebTopServlet.getAttribute(httpSession, CONN_ID);
		if (connectionID != null)
			return connectionID.getConnection();
		return null;
	}

	/**
	 * So that test cases can use this
	 * 
	 * @param httpSession
	 * @return Connection Object
	 */
	public static Connection getConnectionForTest(HttpSession httpSession)
	{
		return getConnection(httpSession);
	}

	/**
	 * Get an existing connection or create a new one.
	 * 
	 * @param connectionMethod
	 * @param httpSession
	 * @return connection
	 */
	public static Connection getOrCreateConnection(ConnectionMethod connectionMethod, HttpSession httpSession)
	{
		Connection conn = getConnection(httpSession);
		if (conn == null)
			conn = createConnection(connectionMethod, httpSession);
		return conn;
	}

	/**
	 * 
	 * Gets an open connection to the Baan server. If the connection is not
	 * open, the connection will be opened.
	 * 
	 * @param httpSession
	 *           the HttpSession
	 * 
	 * @return an open connection to the Baan server
	 */
	public static Connection getOpenConnection(HttpSession httpSession) throws WebTopException
	{
		return getOpenConnection(null, null, httpSession);
	}

	/**
	 * Gets an open connection to the Baan server. If the connection is not open,
	 * the connection will be opened and log in is done using the supplied user
	 * name and password.
	 * 
	 * @param user
	 *           username supplied for log in
	 * @param password
	 *           password supplied for log in
	 * @param httpSession
	 *           the HttpSession
	 * 
	 * @return an open connection to the Baan server
	 * @exception WebTopException
	 *               when an error occurs while connecting
	 */
	public static Connection getOpenConnection(String user, String password, HttpSession httpSession)
			throws WebTopException
	{
		Connection conn = getConnection(httpSession);
		// A connection that exists but is not open is set up again and reconnected.
		if (conn == null || !conn.isOpen())
		{
			// The "connection.killed" marker is checked only when the session holds no connection,
			// and then the user gets a fatal lost-connection error instead of a silent new login.
			if (conn == null && "yep".equals(WebTopServlet.getAttribute(httpSession, "connection.killed")))
			{
				throw WebTopException.createWebtopFatalException("erp.connection.lost",
						"Connection is closed via another browser.", null, true);
			}
			try
			{
				conn = initConnection(user, password, httpSession);
				conn.connect();
			}
			catch (BaanConnectionException connException)
			{
				// Reason 7 still counts as a connection; its message is kept under
				// "startup.messages" and opening goes on. Any other reason closes the connection
				// and fails.
				if (connException.getReason() != 7)
				{
					// conn is still null here if initConnection itself threw a
					// BaanConnectionException.
					conn.close();
					throw WebTopException.createGeneralException(null, "Failed to establish connection to bshell:\n"
							+ connException.getMessage(), connException, false);
				}
				else
				{
					conn.getConnectionData().putString("startup.messages", connException.getMessage());
				}
			}

			// reset connection killed attribute
			WebTopServlet.removeAttribute(httpSession, "connection.killed");

			// User info must be read before "previous.login" is copied, because getUserInfo
			// overwrites it with the date it returns.
			initJustOpenedConnection(conn);
			copyLastLoginToSession(httpSession, conn);
		}
		return conn;
	}

	private static void copyLastLoginToSession(HttpSession session, Connection conn)
	{
		WebTopServlet.setAttribute(session, "previous.login", conn.getConnectionData().getString("previous.login"));
	}

	/**
	 * Reads user info only once per connection; a failure closes the connection but leaves it
	 * registered and in the session.
	 */
	public static void initJustOpenedConnection(Connection conn)
	{
		try
		{
			if (!conn.getConnectionData().hasUserInfo())
				ConnectionManager.collectUserInfo(conn);
		}
		catch (BaanDLLCallException callException)
		{
			conn.close();
			throw WebTopException.createGeneralException(null, "Failed to retrieve user info:\n"
					+ callException.getMessage(), callException, false);
		}

		if (LOG.isDebugEnabled())
		{
			LOG.debug("Opened connection " + conn.getID().toString() + " for user "
					+ conn.getConnectionData().getUser() + " on client "
					+ conn.getConnectionData().getClientLocation());
		}
	}

	/**
	 * Validates the connection to the Baan server.
	 * 
	 * @param user
	 *           the user name to login
	 * @param password
	 *           the password to use
	 * @param httpSession
	 *           the HttpSession
	 * 
	 * @return the validated connection
	 * @exception WebTopException
	 *               when the validation fails
	 */
	public static Connection validateConnection(String user, String password, HttpSession httpSession)
			throws WebTopException
	{
		// This reuses or creates the session's connection, so a failed validation below closes
		// that session connection and unbinds it.
		Connection connection = initConnection(user, password, httpSession);
		try
		{
			connection.validate();
		}
		catch (BaanConnectionException connException)
		{
			closeConnection(httpSession);
			// Reason 1 gets a message key with no cause attached; every other reason is shown as a
			// bshell failure.
			if (connException.getReason() == 1)
			{
				throw WebTopException.createGeneralException("webtop.connect.failed", connException.getMessage(), null,
						true);
			}
			else
			{
				throw WebTopException.createGeneralException(null, "Failed to establish connection to bshell:\n"
						+ connException.getMessage(), connException, false);
			}
		}
		return connection;
	}

	/**
	 * Closes a specific connection with the Baan server.
	 * 
	 * @param connectionID
	 *           the connection ID of the connection to be closed
	 */
	public static void closeConnection(ConnectionID connectionID)
	{
		closeConnection(connectionID.getConnection());
	}

	/**
	 * Closes a specific connection with the Baan server.
	 * 
	 * @param conn
	 *           the connection to be closed
	 */
	public static void closeConnection(Connection conn)
	{
		// Closes first and unregisters after; the session attribute is left alone, and only
		// closeConnection(HttpSession) clears it.
		conn.close();
		removeConnectionAdministration(conn);
	}

	/**
	 * Remove the connection from the internal administration without closing
	 * it.
	 * 
	 * @param conn
	 */
	public static void removeConnectionAdministration(Connection conn)
	{
		// Removes by ConnectionID equality; a connection that is not registered is ignored.
		synchronized (s_connectionIDs)
		{
			s_connectionIDs.remove(conn.getID());
		}
	}

	/**
	 * Closes the connection connected to the HttpSession object.
	 * 
	 * @param httpSession
	 *           the HttpSession object connected to the Connection.
	 */
	public static void closeConnection(HttpSession httpSession)
	{
		ConnectionID connectionID = (ConnectionID) WebTopServlet.getAttribute(httpSession, CONN_ID);
		if (connectionID != null)
		{
			closeConnection(connectionID);
			// Unbinding after closing makes getConnection(session) return null afterwards.
			WebTopServlet.removeAttribute(httpSession, CONN_ID);
		}
	}

	/**
	 * Gets the number of connections with the Baan server. The number can be
	 * zero.
	 * 
	 * @return number of connections
	 */
	public static int getNumberOfConnections()
	{
		return s_connectionIDs.size();
	}

	/**
	 * Get max. number of connections since start of webtop, or since
	 * resetPeakNumberOfConnections was called.
	 * 
	 * @return number of connections
	 */
	public static int getPeakNumberOfConnections()
	{
		return s_peakNumberOfConnections;
	}

	/**
	 * Reset peak number of connections.
	 */
	public static void resetPeakNumberOfConnections()
	{
		// The peak is set to the current count, not to 0, so it never drops below the live number.
		synchronized (s_connectionIDs)
		{
			s_peakNumberOfConnections = s_connectionIDs.size();
		}
	}

	/**
	 * Get information about all current users.
	 * 
	 * @return Collection of String[3] arrays. The arrays hold the user name, the
	 *         hostname, and the BSE
	 */
	public static Collection<String[]> getConnectedUsersAndEnvironments()
	{
		List<String[]> info = new ArrayList<String[]>();
		// Walks a copy of the list taken under its lock, so a connection added or closed at the same
		// time does not break the iteration.
		Iterator<ConnectionID> iter;
		synchronized (s_connectionIDs)
		{
			iter = new ArrayList<ConnectionID>(s_connectionIDs).iterator();
		}
		while (iter.hasNext())
		{
			ConnectionID id = iter.next();
			ConnectionData data = id.getConnection().getConnectionData();
			info.add(new String[] { data.getUser(), data.getBackend(), data.getBSE() });
		}
		return info;
	}

	/**
	 * Closes all connections with the Baan server.
	 */
	public static void closeAllConnections()
	{
		// Always takes the head, because closeConnection removes that entry from the list; an
		// index loop would skip entries.
		while (s_connectionIDs.size() > 0)
			closeConnection(s_connectionIDs.get(0));
	}

	/**
	 * Gets a unique ID string used for identification of a connection.
	 * 
	 * @return Unique ID string
	 */
	private synchronized static String getUniqueID()
	{
		// Wraps to 0 just before Long.MAX_VALUE; the timestamp suffix keeps IDs apart after a
		// wrap.
		s_counter++;
		if (s_counter == Long.MAX_VALUE)
			s_counter = 0;
		// Example: the 5th call made at time 1700000000000 gives "5-1700000000000".
		return s_counter + "-" + System.currentTimeMillis();
	}

	/**
	 * Initializes the connection object. The connection object is initialized
	 * from parameters stored in the properties object and user supplied
	 * parameters if present.
	 * 
	 * @param user
	 *           user name (used for log in)
	 * @param password
	 *           password (used for log in)
	 * @param httpSession
	 *           the HttpSession object (used alternative for the user and
	 *           password parameter)
	 * @return the connection object
	 */
	private static Connection initConnection(String user, String password, HttpSession httpSession)

	{
		// The environment must already be present in the session.
		String envName = (String) WebTopServlet.getAttribute(httpSession, "baan.environment");
		if (envName == null)
		{
			String errmsg = "No value present for \"baan.environment\"";
			LOG.error(errmsg);
			throw WebTopException.createWebtopFatalException("erp.connection.lost",
					"no baan.environment in session object", null, true);
		}
		WebtopProperties props = WebtopProperties.getInstance();
		Hashtable<String, String> environmentProperties = props.getBaanEnvironmentParams(envName);

		String protocol = environmentProperties.get("PROTOCOL");
		// The enum method is called through an instance; an unknown PROTOCOL gives null here.
		ConnectionMethod connMethod = ConnectionMethod.info.value(protocol);

		String host = environmentProperties.get("HOST");
		String bse = environmentProperties.get("BSE");
		String bshell;
		String bshellDefault = environmentProperties.get("BSHELL");
		String command;
		String commandDefault = environmentProperties.get("COMMAND");

		String portString = environmentProperties.get("PORT");
		String baanversion = environmentProperties.get("BAANVERSION");
		if (baanversion == null)
			baanversion = "BaanERP";

		boolean isDebugConnection = "true".equals(WebTopServlet.getAttribute(httpSession, "debug.connection"));
		String debugURI = (String) WebTopServlet.getAttribute(httpSession, "jca.debug.uri");
		LOG.info("jca.debug.uri = " + debugURI);
		boolean isJcaDebugConnection = debugURI != null && debugURI.startsWith("tcp://");

		if (isDebugConnection || isJcaDebugConnection)
		{
			// protocol is dereferenced here and throws if PROTOCOL is missing in plain debug mode.
			if (isJcaDebugConnection || protocol.startsWith("jca."))
			{
				connMethod = ConnectionMethod.JCA_SOCKETOUT;
			}
			else
			{
				connMethod = ConnectionMethod.SOCKET;
			}
		}

		if (user != null)
		{
			Connection conn = getConnection(httpSession);
			if (conn != null)
			{
				ConnectionData data = conn.getConnectionData();
				// A login as another user or into another environment must not reuse the session's
				// connection, so it is closed first.
				if (!(user.equals(data.getUser())) || !(envName.equals(data.getEnvironment())))
				{
					// close existing connection of another user or environment
					closeConnection(httpSession);
				}
			}
		}
		Connection connection = ConnectionManager.getOrCreateConnection(connMethod, httpSession);

		if (isDebugConnection)
		{
			portString = (String) WebTopServlet.getAttribute(httpSession, "debug.port");
			connection.setUser(user != null ? user : (String) WebTopServlet.getAttribute(httpSession, "erp.username"));
		}
		else if (isJcaDebugConnection)
		{
			int idx = debugURI.lastIndexOf(":");
			portString = debugURI.substring(idx + 1);
			host = debugURI.substring(6, idx);
			connection.setUser(user != null ? user : (String) WebTopServlet.getAttribute(httpSession, "erp.username"));
			// From here on, JCA debug is treated like plain debug, so the explicit password below
			// is not applied.
			isDebugConnection = isJcaDebugConnection;
		}

		UserContext wuc = (UserContext) WebTopServlet.getAttribute(httpSession,
				"webtop.user.context.object");

		bshell = bshellDefault;
		// The user context values override the environment defaults only when present; a
		// UserContextException keeps the defaults.
		command = commandDefault;/*This block will pick the bshell and command programs from the User Context*/

        if(wuc!=null){
            String userBshell = null;
            String userCommand = null;
            try {
                userBshell = wuc.getWUCValue("erp", "settings",
                        "environment", "bshell");
                userCommand = wuc.getWUCValue("erp", "settings",
                        "environment", "command");

                if (userBshell != null)
                    bshell = userBshell;
                if (userCommand != null)
                    command = userCommand;
            }
            catch(UserContextException ex){
                // keep the defaults from the environment properties
            }
        }

		// SSO credentials are set first so that an explicit user argument takes precedence over
		// them.
		if (SSOSessionAccess.hasSSOSession(httpSession))
		{
			connection.setUser((String) WebTopServlet.getAttribute(httpSession, "erp.username"));
			connection.setPassword((String) WebTopServlet.getAttribute(httpSession, "erp.password"));
		}
		if (user != null)
		{
			connection.setUser(user);
		}

		if (!isDebugConnection && password != null)
			connection.setPassword(password);

		connection.setBackend(host);
		connection.setBSE(bse);
		connection.setBshellName(bshell);
		connection.setCommand(command);
		// Throws NumberFormatException when the port is missing or not numeric, including a
		// missing "debug.port" in debug mode.
		connection.setPort(Integer.parseInt(portString));

		// The chosen bshell and command are also kept in the session.
		WebTopServlet.setAttribute(httpSession, "conn.bshell", bshell);
		WebTopServlet.setAttribute(httpSession, "conn.command", command);

		String tenantString = WebTopServlet.getWebtopTenant(httpSession);
		if (StringUtil.notEmpty(tenantString))
		{
			connection.setTenant(tenantString);
		}

		String clientLocation = (String) WebTopServlet.getAttribute(httpSession, "webtop.clientlocation");
		if (clientLocation != null)
		{
			connection.setClientLocation(clientLocation);
		}
		if ("BaanIV".equals(baanversion))
			connection.setBaanIV(true);

		String theEnv = (String) WebTopServlet.getAttribute(httpSession, "baan.environment");
		if (theEnv != null)
			connection.setEnvironment(theEnv);

		return connection;
	}

	/**
	 * Gets the connection IDs. This method is non-public; it is intended for
	 * inspection from the test suite.
	 * 
	 * @return Collection with connection IDs of all current connections
	 */
	static Collection<ConnectionID> getConnectionIDs()
	{
		// Returns the live list itself, not a copy.
		return s_connectionIDs;
	}

	/**
	 * Get information about the current user. The name of the preferred language
	 * will be added to the properties (as property "erp.language.string"). The
	 * numeric code for the preferred language will be added to the properties (as
	 * property "erp.language.number").
	 * 
	 * @param connection
	 *           the connection object to the Baan server
	 * @exception BaanDLLCallException
	 *               when the DLL call fails
	 */
	public static void collectUserInfo(Connection connection) throws BaanDLLCallException
	{

		ConnectionData data = connection.getConnectionData();

		Parameter[] params = null;
		String lastLogin = data.getString("previous.login");
		// A stored last login is sent to the call as its only input; with none, params stays null.
		if (lastLogin != null && !"".equals(lastLogin))
		{
			Parameter previousLogin = new Parameter("previous.login", "in");
			previousLogin.setValue(lastLogin);
			params = new Parameter[] { previousLogin };
		}

		BaanDLLCall callObj = connection.createDLLCall("ottstptcintdll", "getUserInfo", "void", params);
		Parameter parm = new Parameter("result", "inout");
		// The reply replaces the value of this inout parameter and is read back after execute.
		parm.setXMLValue("<result webtoptiv='" + Integer.toString(s_webtopTIV) + "'/>");
		callObj.setParameters(new Parameter[] { parm });
		callObj.execute();
		Node result = parm.getXMLValue();

		if (LOG.isInfoEnabled())
			LOG.info("getUserInfo:" + WebtopUtils.formatXMLString(result));

		// Expects a reply of the form <root><child>...items...</child></root>. The items are
		// siblings of the first grandchild, and tag names are matched without regard to case.
		Node userInfo = result.getFirstChild().getFirstChild();
		while (userInfo != null)
		{
			String tagName = userInfo.getNodeName();
			if (tagName.equalsIgnoreCase("thinerpversion"))
			{
				Node node = userInfo.getFirstChild();
				if (node != null)
				{
					String value = node.getNodeValue();
					data.putString("thinerp.version", value);
				}
			}
			else if (tagName.equalsIgnoreCase("firstdayofweek"))
			{
				Node node = userInfo.getFirstChild();
				if (node != null)
				{
					String value = node.getNodeValue();
					data.putString("erp.calendar.firstdayofweek", value);
				}
			}
			else if (tagName.equalsIgnoreCase("language"))
			{
				// getAttribute returns an empty string, not null, when "bidi" is absent.
				String languageBOCATOEncodingLibrary = ((Element) userInfo).getAttribute("bidi");
				data.putString("erp.language.bidi", languageBOCATOEncodingLibrary);
				Node node = userInfo.getFirstChild();
				while (node != null)
				{
					String nodeName = node.getNodeName();
					// Per the DOM specification, getNodeName is never null for standard nodes, so
					// this branch is reached only with a nonstandard DOM.
					if (nodeName == null)
					{
						// Workaround for language text in a node without a name
						String value = node.getNodeValue();
						if (value != null)
							data.putString("erp.language.string", value.trim());

						LOG.error("This (workaround) code should be removed ");
						LOG.info("ERP language: " + value);
					}
					else if (nodeName.equalsIgnoreCase("description"))
					{
						Node valueNode = node.getFirstChild();
						if (valueNode != null)
						{
							String value = valueNode.getNodeValue();
							if (value != null)
								value = value.trim();

							data.putString("erp.language.string", value);
						}
					}
					else if (nodeName.equalsIgnoreCase("code"))
					{
						Node valueNode = node.getFirstChild();
						if (valueNode != null)
						{
							String value = valueNode.getNodeValue();
							data.putString("erp.language.number", value);
						}
					}
					node = node.getNextSibling();
				}
			}
			else if (tagName.equalsIgnoreCase("currentpack"))
			{
				// currentpack, currentcompany, runprogramallowed, startupsessions and
				// lastlogindate assume a child node and throw a NullPointerException when the
				// element is empty.
				String pack = userInfo.getFirstChild().getNodeValue();
				data.putString("package.combination", pack);
			}
			else if (tagName.equalsIgnoreCase("currentcompany"))
			{
				String company = userInfo.getFirstChild().getNodeValue();
				data.putString("company.number", company);
				String description = ((Element) userInfo).getAttribute("description");
				if (description != null)
					data.putString("company.description", description);
			}
			else if (tagName.equalsIgnoreCase("cufiauthorization"))
			{
				if (userInfo.getFirstChild() != null)
				{
					String cufiAuthorization = userInfo.getFirstChild().getNodeValue();
					data.putString("cufi.authorization", cufiAuthorization);
				}
			}
			else if (tagName.equalsIgnoreCase("cdfauthorization"))
			{
				if (userInfo.getFirstChild() != null)
				{
					String cdfAuthorization = userInfo.getFirstChild().getNodeValue();
					data.putString("cdf.authorization", cdfAuthorization);
				}
			}
			else if (tagName.equalsIgnoreCase("helpserver"))
			{
				if (userInfo.getFirstChild() != null)
				{
					String help = userInfo.getFirstChild().getNodeValue();
					data.putString("help.server", help);
				}
			}
			else if (tagName.equalsIgnoreCase("messagemode"))
			{
				if (userInfo.getFirstChild() != null)
				{
					String mode = userInfo.getFirstChild().getNodeValue();
					data.putString("message.mode", mode);
				}
			}
			else if (tagName.equalsIgnoreCase("thinerpfeatures"))
			{
				String featuresXMLString = WebtopUtils.formatXMLString(userInfo);
				data.putString("thinerp.features", featuresXMLString);

				// Get and save server-side features of interest
				saveServerSideFeatures(data, userInfo);
			}
			else if (tagName.equalsIgnoreCase("runprogramallowed"))
			{
				String runProgramAllowed = userInfo.getFirstChild().getNodeValue();
				// Anything other than "false" (case and whitespace ignored) counts as "true".
				if (runProgramAllowed == null || (!runProgramAllowed.trim().equalsIgnoreCase("false")))
					runProgramAllowed = "true";
				data.putString("run.program.allowed", runProgramAllowed);
			}
			else if (tagName.equalsIgnoreCase("startupsessions"))
			{
				String hasStartupSessions = userInfo.getFirstChild().getNodeValue();
				// Only "true" (case and whitespace ignored) counts as true; everything else is
				// stored as "false".
				if (hasStartupSessions == null || (!hasStartupSessions.trim().equalsIgnoreCase("true")))
				{
					hasStartupSessions = "false";
				}
				data.putString("startup.sessions", hasStartupSessions);
			}
			else if (tagName.equalsIgnoreCase("datalang"))
			{
				Node datalang = userInfo.getFirstChild();
				while (datalang != null)
				{
					String currentNodeTag = datalang.getNodeName();
					if ("code".equalsIgnoreCase(currentNodeTag))
					{
						// get the datalang code
						Node datalangCodeNode = datalang.getFirstChild();
						if (datalangCodeNode != null)
						{
							String datalangCode = datalangCodeNode.getNodeValue();
							if (datalangCode != null)
								datalangCode = datalangCode.trim();
							data.putString("erp.datalang.code", datalangCode);
						}
					}
					else if ("description".equalsIgnoreCase(currentNodeTag))
					{
						// get the datalang description
						Node datalangCodeDesc = datalang.getFirstChild();
						if (datalangCodeDesc != null)
						{
							String datalangDesc = datalangCodeDesc.getNodeValue();
							if (datalangDesc != null)
								datalangDesc = datalangDesc.trim();
							data.putString("erp.datalang.desc", datalangDesc);
						}
					}

					datalang = datalang.getNextSibling();
				}
			}
			else if (tagName.equalsIgnoreCase("lastlogindate"))
			{
				String lastLoginDate = userInfo.getFirstChild().getNodeValue();
				// Overwrites the value that was sent in, so the next call sends this login date.
				data.putString("previous.login", lastLoginDate);
			}
			else if (tagName.equalsIgnoreCase("licenseInfo"))
			{
				String licenseXMLString = WebtopUtils.formatXMLString(userInfo);
				data.putString("licenseInfo", licenseXMLString);
			}

			userInfo = userInfo.getNextSibling();
		}
		// When the server sends no thinerpversion, the version defaults to "1.0".
		if (data.getString("thinerp.version") == null)
			data.putString("thinerp.version", "1.0");

		// Marked only after the whole reply is parsed, so a parse failure lets the next open try
		// again.
		data.setHasUserInfo();
		LOG.debug("GOT USER INFO");
	}

	private static void saveServerSideFeatures(ConnectionData data, Node userInfo)
	{
		if (userInfo instanceof Element)
		{
			// Only the first XMLFORM anywhere below this element is used, and an empty VERSION is
			// not stored.
			NodeList nodeList = ((Element) userInfo).getElementsByTagName("XMLFORM");
			if (nodeList != null && nodeList.getLength() > 0)
			{
				org.w3c.dom.Element xmlFormElem = (Element) nodeList.item(0);
				String xmlFormVersion = xmlFormElem.getAttribute("VERSION");
				if (xmlFormVersion != null && xmlFormVersion.length() > 0)
					data.putString("erp.xmlform", xmlFormVersion);
			}
		}
	}
}
