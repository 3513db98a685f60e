/*
 * Stand-in for the container of the Exchange synchronizer, a separate product not in this tree and
 * served by no registry. Written from the calls this program makes; it is not the product: it
 * synchronizes nothing, start and stop only change what isRunning and getStatus report.
 */
package com.branerix.pim.synchronizer.configportal;

import com.branerix.pim.synchronizer.config.IConfigurationRetriever;

/**
 * The one synchronizer of the server.
 */
public class SynchronizerContainer
{
	private static final SynchronizerContainer s_instance = new SynchronizerContainer();

	private IConfigurationRetriever m_retriever;
	private boolean m_running;
	private String m_status = "stopped";

	public static SynchronizerContainer getInstance()
	{
		return s_instance;
	}

	public synchronized void setConfigurationRetriever(IConfigurationRetriever a_retriever)
	{
		m_retriever = a_retriever;
	}

	/**
	 * Starts the synchronizer; without a configuration it fails to start ("start_failing").
	 */
	public synchronized void start()
	{
		m_running = m_retriever != null;
		m_status = m_running ? "started" : "start_failing";
	}

	public synchronized void stop()
	{
		m_running = false;
		m_status = "stopped";
	}

	public synchronized boolean isRunning()
	{
		return m_running;
	}

	public synchronized String getStatus()
	{
		return m_status;
	}
}
