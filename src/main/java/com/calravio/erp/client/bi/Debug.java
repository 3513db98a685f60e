/*
 * Keeps a process-wide trace mask that callers turn on and off bit by bit and test with isTraceOn;
 * the three mask methods synchronize on the class. detachDebugWindow puts back a saved System.out
 * stream when one is held.
 */
package com.calravio.erp.client.bi;

import java.io.PrintStream;

public class Debug {

	private static int    s_debugLevel = 0;
	private static PrintStream s_oldSystemOut = null;

	public static final int TRACE_NONE =            0x00000000;
	public static final int TRACE_CONNECTION =      0x00000001;
	public static final int TRACE_OBJECTLIFETIME =  0x00000002;
	public static final int TRACE_MESSAGES =        0x00000004;
	public static final int TRACE_EVENTS =          0x00000008;
	public static final int TRACE_SSL =             0x00000010;
	public static final int TRACE_TIME =            0x00000020;
	
	public static final int TRACE_ALL =             0x0000FFFF;

	/**
	 * Bits are OR-ed in: setTraceOn(TRACE_MESSAGES | TRACE_EVENTS) starting from 0 gives 0xC, and
	 * a following setTraceOff(TRACE_MESSAGES) leaves 0x8.
	 */
	public static synchronized void setTraceOn(int debugLevel) {
		s_debugLevel |= debugLevel;
	}

	public static synchronized void setTraceOff(int debugLevel) {
		s_debugLevel &= ~debugLevel;
	}

	/**
	 * True if any requested bit is set, so testing TRACE_NONE is always false.
	 */
	public static synchronized boolean isTraceOn(int debugLevel) {
		return (s_debugLevel & debugLevel) != 0;
	}

	public static void attachDebugWindow() {
	}
	public static void detachDebugWindow() {
		if (s_oldSystemOut != null) {
			System.setOut(s_oldSystemOut);
		}
	}

}
