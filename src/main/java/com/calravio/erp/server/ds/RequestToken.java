package com.calravio.erp.server.ds;

import org.apache.log4j.Logger;

/**
 * This class is used by classes that handle communication with the server to
 * create synchronization with other requests (threads).
 * Certain requests should be executed only when the previous one finished.
 * <br>
 * Before sending a request the token must be obtained with getRequestToken.
 * If the reply has been received, the token must be released with releaseRequestToken.
 */
public class RequestToken {
	private static Logger LOG = Logger.getLogger(RequestToken.class);
	
	/**
	 * Request is pending still
	 */
	private boolean m_busy = false;


	/**
	 * This method can be called by different requests, used to wait until the token is free
	 * and then take it.
	 * <p> When the thread recieves an interrupt, it continous waiting.
	 */
	public synchronized void getRequestToken() {
		LOG.debug("Enter: getRequestToken()");
		// Re-checks m_busy after every wake-up. An interrupt is swallowed and the thread keeps
		// waiting.
		while(m_busy) {
			try {
				wait();
			}
			catch (InterruptedException e) {}
		}
		m_busy = true;
		LOG.debug("Leave: getRequestToken()");
	}

	/**
	 * This method can be called by reply-listening classes, to release the token
	 * and wake up a waiting request.
	 */
	public synchronized void releaseRequestToken() {
		LOG.debug("Enter: releaseRequestToken()");
		m_busy = false;
		// notify wakes a single waiter, since only one can take the token. Any thread may release
		// it; no owner is checked.
		notify();
		LOG.debug("Leave: releaseRequestToken()");
	}
	
}
