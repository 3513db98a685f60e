package com.branerix.interstartsession;

/**
 * All logging in this package goes through here.
 */
public class ClientLogger {
	
    // Logging is disabled; messages are discarded.
    public static void log(String msg) {
    }
}
