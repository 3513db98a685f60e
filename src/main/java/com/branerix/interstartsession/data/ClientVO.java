package com.branerix.interstartsession.data;

import java.util.Date;

/**
 * One running client registered in the channel file: the base URL and environment it was started
 * for, the local port it listens on and when it started.
 */
public class ClientVO {
	private String baseURL;
	private String environment;
	private int port;
	private Date startTime;

	/**
	 * Nothing is checked or copied; the Date is kept as given, so changing it afterwards changes
	 * this client's start time.
	 */
	public ClientVO(String baseURL, String environment, int port, Date startTime) {
		this.baseURL = baseURL;
		this.environment = environment;
		this.port = port;
		this.startTime = startTime;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getEnvironment() {
		return environment;
	}

	public int getPort() {
		return port;
	}

	public Date getStartTime() {
		return startTime;
	}
}
