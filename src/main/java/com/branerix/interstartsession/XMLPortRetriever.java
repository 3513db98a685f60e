/*
 * Finds the port of a client whose base URL and environment both match the given ones, using the
 * list that ClientReader returns. The result is -1 when either argument is null, when no client
 * matches, or when reading fails with any of the four caught exceptions.
 */
package com.branerix.interstartsession;

import com.branerix.interstartsession.data.ClientReader;
import com.branerix.interstartsession.data.ClientVO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XMLPortRetriever implements IPortRetriever {
 
    @Override
    public int getPortNumber(String baseURL, String environment) {
        int port = (-1);
        ClientReader reader = new ClientReader();
        try {
        	ClientLogger.log("XMLPortRetriever about to read clients ... ");
        	
            // The clients are read before the null check, so a read failure returns -1 even when
            // the arguments are null.
            final List<ClientVO> clients = reader.readClients();
            
            ClientLogger.log("XMLPortRetriever clients read ... ");
            
            // A null argument skips the search, since equals against null could never match a
            // stored value.
            if ((baseURL == null) || (environment == null)) {
            	ClientLogger.log("XMLPortRetriever. Either baseURL or environment null. Returning -1. baseURL = " 
           				 + baseURL + " environment = " + environment );
            } else {
	            // The first client in list order that matches exactly, case-sensitively, wins;
	            // clients with a null base URL or environment are skipped.
	            for (ClientVO client : clients) {
	                if ((client.getBaseURL() != null) && (client.getEnvironment() != null)) {
	                    if (client.getBaseURL().equals(baseURL) && client.getEnvironment().equals(environment)) {
	                    	ClientLogger.log("XMLPortRetriever port number " + client.getPort() + " found with baseURL = " 
	                    			 + baseURL + " environment = " + environment );
	                        port = client.getPort();
	                        break;
	                    }
	                }
	            }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return port;
    }
}
