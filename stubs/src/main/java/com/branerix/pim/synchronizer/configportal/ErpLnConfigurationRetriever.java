/*
 * Stand-in for the business-logic server configuration source of the Exchange synchronizer, a
 * separate product not in this tree and served by no registry. Written from the calls this program
 * makes; it is not the product: it only holds the connection settings and the company it is given.
 */
package com.branerix.pim.synchronizer.configportal;

import java.util.Properties;

import com.branerix.pim.synchronizer.config.IConfigurationRetriever;

/**
 * The configuration of the synchronizer as the business-logic server would give it.
 */
public class ErpLnConfigurationRetriever implements IConfigurationRetriever
{
	private final Properties m_connection;
	private final String m_company;

	/**
	 * @param a_connection the connection settings (JCA_HOSTNAME, JCA_PORT, JCA_USERNAME, ...)
	 * @param a_company the company to read the configuration from
	 */
	public ErpLnConfigurationRetriever(Properties a_connection, String a_company)
	{
		m_connection = a_connection;
		m_company = a_company;
	}
}
