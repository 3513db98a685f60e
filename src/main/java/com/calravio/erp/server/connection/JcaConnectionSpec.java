/*
 * Presents the ConnectionData to the connector's ConnectionSpecImpl, reading values live through
 * the stored reference. The connection method name is turned into a numeric code, and
 * getActivationType derives an activation string from that code. User and password are never null,
 * and the company is fixed to -1 at construction. clone copies the ConnectionData together with
 * the current activation type.
 */
package com.calravio.erp.server.connection;

import com.branerix.erpln.jca.ConnectionSpecImpl;

public class JcaConnectionSpec extends ConnectionSpecImpl
{
	private ConnectionData m_connectionData;

	public JcaConnectionSpec(ConnectionData a_connectionData) 
	{
		// Every spec starts with company -1, whatever the connection data holds.
		setCompany(-1);
		m_connectionData = a_connectionData;
	}

	public String getActivationType()
	{
		// Example: code 6 gives "baanlogin_sso". Code 3, the fallback for non-"jca." methods,
		// gives an empty string.
		switch (getConnectionMethod())
		{
			case 1:
				return "rexec";
			case 2:
				return "baanlogin";
			case 6:
				return "baanlogin_sso";
			case 8:
				return "baanlogin_ssl";
			default:
				return "";
		}
	}

	public String getBSE()
	{
		return m_connectionData.getBSE();
	}

	public String getBackend()
	{
		return m_connectionData.getBackend();
	}

	public String getBshellName()
	{
		return m_connectionData.getBshellName();
	}

	public String getClientLocationHost()
	{
		return m_connectionData.getClientLocationHost();
	}

	public String getClientLocationIP()
	{
		return m_connectionData.getClientLocationIP();
	}

	public String getCommand()
	{
		return m_connectionData.getCommand();
	}

	public int getConnectionMethod()
	{
		// Suffixes are tested in order: rexec gives 1, baanlogin 2, .sso 6 or 2, .ssl 8. Any name
		// without the "jca." prefix, or with another suffix, gives 3. Example: "jca.baanlogin.sso"
		// with a password "ST-" plus 13 characters (16 in all) gives 6.
		String connMethod = m_connectionData.getConnectionMethod().toString();
		
		if (connMethod.startsWith("jca."))
		{
			if (connMethod.endsWith("rexec"))
				return 1;
			
			if (connMethod.endsWith("baanlogin"))
				return 2;
			
			if (connMethod.endsWith(".sso"))
			{
				// only a ticket-like password selects single sign-on
				String password = getPassword(); 
				if (password != null && (password.startsWith("ST-") || password.startsWith("PT-")) && password.length() > 15)
				{
					return 6;
				}
				else
				{
					return 2;
				}
			}
	
			if (connMethod.endsWith(".ssl"))
				return 8;
		}

		return 3;
	}

	public String getPassword()
	{
		String password = m_connectionData.getPassword();
		// Null becomes an empty string, which the SSO test above then treats as a non-ticket
		// password.
		return password == null ? "" : password;
	}

	public int getPort()
	{
		return m_connectionData.getPort();
	}

	public String getUser()
	{
		String username = m_connectionData.getUser();
		return username == null ? "" : username;
	}

	public boolean isBaanIV()
	{
		return m_connectionData.isBaanIV();
	}

	public String getTenant()
	{
		return m_connectionData.getTenant();
	}

	@Override
	public Object clone()
	{
		// The ConnectionData is cloned, so the copy no longer follows later changes to the
		// original data.
		JcaConnectionSpec copy = new JcaConnectionSpec((ConnectionData) m_connectionData.clone());
		copy.setActivationType(getActivationType());
		return copy;
	}
    
}
