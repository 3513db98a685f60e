/*
 * Fixed location of the client XML file, under the user's home directory.
 */
package com.branerix.interstartsession.data;

import java.io.File;

public interface XMLConstants {
	public static final File CHANNEL_XML = new File(System.getProperty("user.home") + "/.Infor/WebUI", "channel.xml");
}
