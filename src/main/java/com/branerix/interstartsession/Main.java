/*
 * Reads four positional arguments and hands them to SessionOpener.openSession, which delivers the
 * URL to a running client or launches it directly.
 */
package com.branerix.interstartsession;

public class Main {

    public static void main(String[] args) {
    	
    	ClientLogger.log("Got num args " + args.length);
    	
        // Fewer than four arguments throws ArrayIndexOutOfBoundsException, and parseBoolean gives
        // true only for "true" in any case.
        final String url = args[0];
        final boolean isSilentLogin = Boolean.parseBoolean(args[1]);
        final String baseURL = args[2];
        final String environment = args[3];
        
    	ClientLogger.log("url = " + url);
    	ClientLogger.log("isSilentLogin = " + isSilentLogin);
    	ClientLogger.log("baseURL = " + baseURL);
    	ClientLogger.log("environment = " + environment);
    	
        SessionOpener.openSession(baseURL, environment, isSilentLogin, url);
    }
}
