/*
 * Mutable holder for the settings that FAASSOConfig.save writes into the federation files:
 * relying-party id, WebUI base URL, debug level, and keystore path, password and alias. Fields
 * start as empty strings and level 0. A value that is never set is therefore written as empty
 * text, or as the "error" debug level.
 */
package com.branerix.webui.server.sso.faa;

public class ConfigParams
{
	private String	m_relyingPartyId = "";
	private String	m_baseUrl = "";
	/**
	 * FAASSOConfig maps 1 to "warning", 2 to "message" and any other value to "error".
	 */
	private int		m_debugLevel = 0;
	private String	m_keystorePath = "";
	/**
	 * Written as plain text into both password files by FAASSOConfig.
	 */
	private String	m_keystorePassword = "";
	private String	m_keystoreAlias = "";

	public ConfigParams()
	{
	}

	public String getRelyingPartyId()
	{
		return this.m_relyingPartyId;
	}

	public void setRelyingPartyId(String a_relyingPartyId)
	{
		this.m_relyingPartyId = a_relyingPartyId;
	}

	public String getWebUIBaseUrl()
	{
		return this.m_baseUrl;
	}

	public void setWebUIBaseUrl(String a_baseUrl)
	{
		this.m_baseUrl = a_baseUrl;
	}

	public int getDebugLevel()
	{
		return this.m_debugLevel;
	}

	public void setDebugLevel(int a_debugLevel)
	{
		this.m_debugLevel = a_debugLevel;
	}

	public String getKeystorePath()
	{
		return this.m_keystorePath;
	}

	public void setKeystorePath(String a_keystorePath)
	{
		this.m_keystorePath = a_keystorePath;
	}

	public String getKeystorePassword()
	{
		return this.m_keystorePassword;
	}

	public void setKeystorePassword(String a_keystorePassword)
	{
		this.m_keystorePassword = a_keystorePassword;
	}

	public String getKeystoreAlias()
	{
		return this.m_keystoreAlias;
	}

	public void setKeystoreAlias(String a_keystoreAlias)
	{
		this.m_keystoreAlias = a_keystoreAlias;
	}
}
