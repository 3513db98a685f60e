/*
 * Holds one module code and a mutable list of SessionInfo entries that are added, looked up and
 * removed by session code. Lookups are linear scans, and the list stays in insertion order until
 * getSessionInfoList sorts it.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.webtop.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Groups the {@link SessionInfo}s of one module, identified by the module code.
 */
public class ModuleInfo {

	private String m_code;
	/**
	 * Duplicates are allowed, because addSession does not check for an existing code.
	 */
	private List<SessionInfo> m_sessions;
	
	private ModuleInfo() {
		m_sessions = new ArrayList<SessionInfo>();
	}
	
	ModuleInfo(String a_code) {
		this();
		m_code = a_code;
	}

	final void addSession(SessionInfo a_sessionInfo) {
		m_sessions.add(a_sessionInfo);
	}

	/**
	 * Sorts the backing list itself by session code, so later getSessionInfo and removeSession
	 * scans see the sorted order. The returned view is read-only but still reflects later adds and
	 * removals.
	 */
	final List<SessionInfo> getSessionInfoList() {
		// sort the sessions before returning
		Collections.sort(m_sessions, new Comparator<SessionInfo>() {
			public int compare(SessionInfo first, SessionInfo second) {
				String code0 = first.getCode();
				String code1 = second.getCode();
				return code0.compareTo(code1);
			}
		});
		return Collections.unmodifiableList(m_sessions);
	}

	/**
	 * Returns the first session whose code equals the argument, or null when none matches.
	 */
	final SessionInfo getSessionInfo(String a_code) {
		for (Iterator<SessionInfo> iter = m_sessions.iterator(); iter.hasNext(); ) {
			SessionInfo sessionInfo = iter.next();
			if (sessionInfo.getCode().equals(a_code)) {
				return sessionInfo;
			}
		}
		return null;
	}

	final int getSessionInfoCount() {
		return m_sessions.size();
	}

	final String getCode() {
		return m_code;
	}

	/**
	 * Removes only the first matching session, so a duplicate code stays behind; an unknown code
	 * changes nothing.
	 */
	final void removeSession(String a_code) {
		ListIterator<SessionInfo> iter = m_sessions.listIterator();
		while (iter.hasNext()) {
			SessionInfo moduleInfo = iter.next();
			if (moduleInfo.getCode().equals(a_code)) {
				iter.remove();
				return;
			}
		}
	}

	/**
	 * A null or empty code gives false without scanning.
	 */
	final boolean contains(String a_sessionCode) {
		if (m_sessions != null && StringUtil.notEmpty(a_sessionCode)) {
			for (Iterator<SessionInfo> iter = m_sessions.iterator(); iter.hasNext(); ) {
				SessionInfo sessionInfo = iter.next();
				if (a_sessionCode.equals(sessionInfo.getCode())) {
					return true;
				}
			}
		}
		return false;
	}

	final void clearSessionList() {
		m_sessions.clear();
	}
	
    public String toString() {
    	
		StringBuffer sb = new StringBuffer();
		sb.append("code:" + m_code + "; ");
		sb.append("#s:" + ((m_sessions != null) ? String.valueOf(m_sessions.size()) : "null") + "; ");
		return sb.toString();
    }	
}
