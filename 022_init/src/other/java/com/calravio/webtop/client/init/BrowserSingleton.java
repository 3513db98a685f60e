/*
 * Keeps one shared instance that caches a BrowserWindow per key, hands out increasing parent ids
 * as strings, and offers a one-permit semaphore that callers take with getLock and give back with
 * releaseLock.
 */
package com.calravio.webtop.client.init;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class BrowserSingleton {
	private static final BrowserSingleton s_theInstance = new BrowserSingleton();

	private final Map<String, BrowserWindow> m_windows;
	private final Semaphore m_lock;
	private int m_parentId;

	private BrowserSingleton() {
		m_windows = new HashMap<String, BrowserWindow>();
		m_lock = new Semaphore(1);
		m_parentId = 0;
	}

	public static BrowserSingleton getInstance() {
		return s_theInstance;
	}

	/**
	 * Get-or-create, so every call with the same key returns the same window.
	 */
	public BrowserWindow getBrowserWindow(String key) {
		BrowserWindow browserWindow = m_windows.get(key);
		if (browserWindow == null) {
			browserWindow = new BrowserWindow(key);
			m_windows.put(key, browserWindow);
		}
		return browserWindow;
	}

	/**
	 * If interrupted, returns without holding the permit.
	 */
	public void getLock() {
		try {
			m_lock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void releaseLock() {
		m_lock.release();
	}

	/**
	 * The first call returns "1", the second "2".
	 */
	public String getNewParentId() {
		m_parentId++;
		return String.valueOf(m_parentId);
	}
}
