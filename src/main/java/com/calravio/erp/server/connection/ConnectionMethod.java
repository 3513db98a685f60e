/*
 * Maps protocol identifiers to connection kinds and builds the matching Connection object. The
 * info constant is used to call value, which parses an identifier string and yields null for
 * unknown input. createConnection then returns a JCA, direct or dummy connection, where BAANLOGIN
 * depends on a static JCA preference that ConnectionManager switches on in SaaS mode.
 */
package com.calravio.erp.server.connection;

/**
 * This class specifies how the Connection creates the connection. When creating
 * a connection, this class must be used.
 * 
 */

public enum ConnectionMethod
{
	REXEC("rexec"), JCA_REXEC("jca.rexec"), BAANLOGIN("BaanLogin"), JCA_BAANLOGIN("jca.baanlogin"), JCA_BAANLOGIN_SSL(
			"jca.baanlogin.ssl"), JCA_BAANLOGIN_SSO("jca.baanlogin.sso"), SOCKET("socket"), JCA_SOCKETOUT("jca.socketout"), DUMMY("dummy");

	/**
	 * value is an instance method, so this constant serves as a receiver for lookups such as
	 * ConnectionMethod.info.value(protocol).
	 */
	public final static ConnectionMethod info = DUMMY;

	/**
	 * Matching is exact and case-sensitive, so a null or unknown string returns null; for example,
	 * "JCA.REXEC" gives null.
	 */
	public ConnectionMethod value(String idString)
	{
		if (REXEC.m_idString.equals(idString))
			return REXEC;
		if (JCA_REXEC.m_idString.equals(idString))
			return JCA_REXEC;
		if (BAANLOGIN.m_idString.equals(idString))
			return BAANLOGIN;
		if (JCA_BAANLOGIN.m_idString.equals(idString))
			return JCA_BAANLOGIN;
		if (JCA_BAANLOGIN_SSL.m_idString.equals(idString))
			return JCA_BAANLOGIN_SSL;
		if (JCA_BAANLOGIN_SSO.m_idString.equals(idString))
			return JCA_BAANLOGIN_SSO;
		if (SOCKET.m_idString.equals(idString))
			return SOCKET;
		if (JCA_SOCKETOUT.m_idString.equals(idString))
			return JCA_SOCKETOUT;
		if (DUMMY.m_idString.equals(idString))
			return DUMMY;
		return null;
	}

	/**
	 * Read only when BAANLOGIN creates a connection; when true, BAANLOGIN yields a JcaConnection
	 * built for JCA_BAANLOGIN.
	 */
	private static boolean s_preferJca = false;

	public static void setPreferJca(boolean preferJca)
	{
		s_preferJca = preferJca;
	}

	ConnectionMethod(String anIDString)
	{
		m_idString = anIDString;
	}

	/**
	 * @return String value for this ConnectionMethod
	 */
	public String toString()
	{
		return m_idString;
	}

	public Connection createConnection()
	{
		if (this == BAANLOGIN)
		{
			return (s_preferJca) ? new JcaConnection(JCA_BAANLOGIN) : new DsConnection(this);
		}
		if (this == REXEC || this == SOCKET)
			return new DsConnection(this);
		if (this == JCA_REXEC || this == JCA_BAANLOGIN || this == JCA_SOCKETOUT || this == JCA_BAANLOGIN_SSL || this == JCA_BAANLOGIN_SSO)
			return new JcaConnection(this);
		if (this == DUMMY)
			return new DummyConnection(this);
		return null;
	}

	private String m_idString;
}
