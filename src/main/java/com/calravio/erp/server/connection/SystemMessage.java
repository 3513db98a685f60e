/*
 * Holds a message text with a last-modified stamp, plus a static table naming the display modes.
 * update replaces the message only when given a strictly newer stamp, and clear resets to empty
 * text with stamp 0 so any positive stamp is accepted afterwards.
 */
package com.calravio.erp.server.connection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SystemMessage {
	private String m_message;
	private long m_lastModified;

	public static final int NEW_MESSAGE_ONLY = 0;
	public static final int LOGIN_AND_NEW_MESSAGE = 1;
	public static final int ON_REQUEST = 2;
	public static final int DISABLED = 3;

	public static final int DEFAULT_MODE = LOGIN_AND_NEW_MESSAGE;

	/**
	 * A HashMap, so getSelectableModes returns the names in no defined order.
	 */
	private static Map<Integer,String> modeNames = new HashMap<Integer,String>();
	static{
		modeNames.put(new Integer(NEW_MESSAGE_ONLY), "newmessageonly");
		modeNames.put(new Integer(LOGIN_AND_NEW_MESSAGE), "loginandnewmessage");
		modeNames.put(new Integer(ON_REQUEST), "onrequest");
		modeNames.put(new Integer(DISABLED), "disabled");

	}

	SystemMessage() {
		m_message = "";
		m_lastModified = 0;
	}

	SystemMessage(String a_systemMessage, long a_lastModified) {
		m_message = a_systemMessage;
		m_lastModified = a_lastModified;
	}

	public static Collection<String> getSelectableModes(){
		return modeNames.values();
	}

	/**
	 * Returns null for a value that is not one of the four mode constants.
	 */
	public static String getModeName(int a_mode){
		return modeNames.get(new Integer(a_mode));
	}

	long getLastModified() {
		return m_lastModified;
	}

	public final String getMessage() {
		return m_message;
	}

	/**
	 * A null message and an empty one both count as no message.
	 */
	public final boolean hasMessage(){
		return ((m_message !=null) && (!m_message.equals("")));
	}

	public final int size() {
		return (m_message != null) ? m_message.length() : 0;
	}

	/**
	 * An equal stamp leaves the current message unchanged.
	 */
	void update(String a_message, long a_lastModified) {
		// only update if this message is newer than current
		if (a_lastModified > m_lastModified) {
			m_message = a_message;
			m_lastModified = a_lastModified;
		}
	}

	public void clear(){
		m_message= "";
		m_lastModified = 0;
	}
}
