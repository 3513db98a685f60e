package com.calravio.webtop.client.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes properties to a file
 * 
 */

public class PropertiesFileWriter {
	
	private final static String EXTERNAL_CONNECTION_PROPERTIES_FILE = "channel.properties";
	/**
	 * Directory below user.home that holds the properties file, used for all OSes.
	 */
	private final static String EXTERNAL_CONNECTION_PROPERTIES_DIR = System.getProperty("user.home") + "/.Infor/WebUI";
	private final static String EXTERNAL_CONNECTION_KEY_PORT = "listen.port";
	/**
	 * A key that represents the time the property was written. The value of 
	 * this property is in milliseconds since January 1, 1970, 00:00:00 GMT.
	 */
	private final static String EXTERNAL_CONNECTION_KEY_TIME = "start.time";

	/**
	 * writes the external connection listener port to file system, so external applications can read it
	 * @param portNumber the port the listener is bound to
	 * @return true if writing properties file was a success
	 */
	public static boolean writeExternalConnectionListenPort(int portNumber) {
		// The directory path is fixed from user.home when the class loads. Any existing file is
		// overwritten. Any exception, or a directory that cannot be created, gives false.
		File directory = new File(EXTERNAL_CONNECTION_PROPERTIES_DIR);
		try {
			if(!directory.exists()) {
				directory.mkdirs();
			}
			// The result of mkdirs is not used, and this second exists() test decides instead.
			if(!directory.exists()) {
				return false;
			}
			File file = new File(directory, EXTERNAL_CONNECTION_PROPERTIES_FILE);
			OutputStream out = new FileOutputStream(file);
			Properties externalConnectionProps = new Properties();
			externalConnectionProps.setProperty(EXTERNAL_CONNECTION_KEY_PORT, String.valueOf(portNumber));
			externalConnectionProps.setProperty(EXTERNAL_CONNECTION_KEY_TIME, String.valueOf(System.currentTimeMillis()));
			// A null comment still leaves Properties.store writing its date comment line.
			externalConnectionProps.store(out, null);
			out.close();	
			return file.exists();
		} catch (Exception ex) {
			return false;
		}		
	}
}
