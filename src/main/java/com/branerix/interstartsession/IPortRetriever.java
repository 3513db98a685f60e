/*
 * Declares a lookup that maps a base URL and environment to a port number.
 */
package com.branerix.interstartsession;

public interface IPortRetriever {
    
    int getPortNumber(String aBaseURL, String anEnvironment);

}
