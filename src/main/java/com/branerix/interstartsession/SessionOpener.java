package com.branerix.interstartsession;

/**
 * Makes the connection to an external client.
 * This class chooses to use a socket connection or launch the URL directly.
 * The URL is launched directly if no port is found for the client or if
 * sending the message via socket does not succeed.
 */
public class SessionOpener {

    /**
     * Sends the URL to the running client, or launches the URL directly as a fallback.
     */
    public static void openSession(String baseURL, String environment, boolean isSilentLogin, String url) {
        
        // Port comes from the client registry matched on base URL and environment; -1 means none
        // found.
        IPortRetriever portRetriever = new XMLPortRetriever();
        int portNumber = portRetriever.getPortNumber(baseURL, environment);
        ClientLogger.log("SessionOpener portNumber = " + portNumber);
        MessageStatus status = MessageStatus.UNKNOWN;
        
        if (portNumber != -1) {
            ExternalConnectionHandler connectionHandler = new ExternalConnectionHandler(url, portNumber);
            status = connectionHandler.sendMessage();
            ClientLogger.log("SessionOpener status = " + status);
        }
        
        // Falls back to opening the URL directly when no port is known or the socket send failed.
        if (portNumber == -1 || !status.equals(MessageStatus.SUCCESS)) {
        	ClientLogger.log("SessionOpener Launching URL directly... ");
            final URLLauncher urlLauncher = new URLLauncher();
            urlLauncher.launchURL(url, isSilentLogin);
        }
    }
}
