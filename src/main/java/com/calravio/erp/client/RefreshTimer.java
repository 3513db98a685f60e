/*
 * Runs one shared background timer per erp backend that periodically asks the session handler for
 * a progress check while sessions are registered. createInstance builds and starts the timer on
 * first use and otherwise only registers the session. reset and setTimeout move the fire time and
 * interrupt the sleeping thread so it rechecks the new time.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.Framework;

import java.util.Date;
import java.util.Vector;

public class RefreshTimer
{
	private int m_timeout;
	private long m_fireTime;
	private Vector<String> m_sessions;
	private SessionHandler m_handler;
	private Thread m_timer = null;

	private RefreshTimer(int myTimeout, String sessionId, SessionHandler handler)
	{
		m_timeout = myTimeout;
		m_sessions = new Vector<String>();
		m_handler = handler;

		registerSession(sessionId);

		// The thread loops back to the wait after each refresh or interrupt.
		m_timer = new Thread()
		{
			public void run()
			{
				while (true)
				{
					long now = new Date().getTime();
					if (m_fireTime > now)
					{
						try
						{
							sleep(m_fireTime - now);
						}
						catch (InterruptedException e)
						{
							continue;
						}
					}
					// The thread ends once the session list is empty, but this is only checked
					// after a wait has finished.
					if (m_sessions.size() <= 0)
						return;
					executeRefresh();
					setFireTime();
				}
			}
		};
	}

	public static RefreshTimer createInstance(int myTimeout, String sessionId, SessionHandler handler)
	{
		Backend backend = ((Backend) handler.getFramework().getBackend("erp"));
		if (backend.getRefreshTimer() == null)
		{
			backend.setRefreshTimer(new RefreshTimer(myTimeout, sessionId, handler));
			backend.getRefreshTimer().start();
		}
		else
		{
			backend.getRefreshTimer().registerSession(sessionId);
		}

		return backend.getRefreshTimer();
	}

	public static RefreshTimer getInstance(Framework client)
	{
		return ((Backend) client.getBackend("erp")).getRefreshTimer();
	}

	public void start()
	{
		setFireTime();
		m_timer.start();
	}

	public void reset()
	{
		setFireTime();
		m_timer.interrupt();
	}

	private void executeRefresh()
	{
		// Skipped while the response thread is busy; the fire time still advances, so the next
		// check waits a full timeout.
		if(!m_handler.getFramework().getCommLib().getResponseHandleThread().isBusy())
			m_handler.handleRequest(m_handler.new ProgressBarCmd("-1", "progress.check")); 
	}

	private void setFireTime()
	{
		// The timeout is in seconds, so a timeout of 30 schedules the next firing 30000 ms from
		// now.
		m_fireTime = new Date().getTime() + m_timeout * 1000;
	}

	private void registerSession(String sessionId)
	{
		m_sessions.add(sessionId);
	}

	public void setTimeout(int myTimeout)
	{
		m_timeout = myTimeout;
		setFireTime();
		m_timer.interrupt();
	}

	public void unRegisterSession(String sessionId)
	{
		m_sessions.remove(sessionId);
		// When the last session leaves, the backend forgets the timer, so the next createInstance
		// builds a new one.
		if (m_sessions.size() <= 0)
			((Backend) m_handler.getFramework().getBackend("erp")).setRefreshTimer(null);
	}
}
