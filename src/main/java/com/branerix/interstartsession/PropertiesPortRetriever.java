/*
 * Reads the listen port from a properties file in a fixed directory under the user's home,
 * returning -1 when no port can be found. getPortNumber ignores its baseURL and environment
 * arguments. getFileProperties loads the file and throws FileNotFoundException if it does not
 * exist.
 */
package com.branerix.interstartsession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesPortRetriever implements IPortRetriever {

    private static final String FILE_NAME = "channel.properties";
    private static final String EXTERNAL_CONNECTION_KEY_PORT = "listen.port";
    /**
     * Built once when the class loads, from the user.home system property.
     */
    private static final String EXTERNAL_CONNECTION_PROPERTIES_DIR = 
        System.getProperty("user.home")+"/.Infor/WebUI/";

    @Override
    public int getPortNumber(String baseURL, String environment) {
        int port = (-1);
        
        try {
            Properties props = getFileProperties(EXTERNAL_CONNECTION_PROPERTIES_DIR, FILE_NAME);
            final String portStr = props.getProperty(EXTERNAL_CONNECTION_KEY_PORT);
            
            // A missing key, missing file or read error all leave port at -1, which SessionOpener
            // treats as having no port.
            if (portStr != null) {
            	port = Integer.parseInt(portStr);
            }
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return port;
    }

    private Properties getFileProperties(String dirPath, String fileName) throws FileNotFoundException, IOException {
        final File file = new File(dirPath + fileName);
        Properties defaultProps = new Properties();

        // Throws instead of returning empty properties, so getPortNumber reaches its catch block
        // and returns -1.
        if (file.exists() == false) {
        	throw new FileNotFoundException("File " + fileName + " could not be found.");
        } else {
	        if (file.exists()) {
	            InputStream in = new FileInputStream(file);
	            defaultProps.load(in);
	            in.close();
	        }
        }
        return defaultProps;
    }
}
