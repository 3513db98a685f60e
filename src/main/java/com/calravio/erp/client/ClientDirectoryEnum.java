package com.calravio.erp.client;

/**
 * Client directories the server may ask the client for (CLIENT_DIRECTORY action); the id is the
 * name the action carries.
 */
public enum ClientDirectoryEnum
{
	/**
	 * The id is the exact name the CLIENT_DIRECTORY action carries, so changing it changes what
	 * the server must send.
	 */
	BSE_TMP("BSE_TMP");

	private final String m_id;

	private ClientDirectoryEnum(String a_id)
	{
		m_id = a_id;
	}

	public String getId()
	{
		return m_id;
	}
}
