package com.calravio.erp.server.testutil;

/**
 * Checked exception for configuration file problems; carries only an optional message.
 */
class ConfigFileException extends Exception {

	/**
	 * Default parameterless constructor.
	 */
	public ConfigFileException() {
	}

	/**
	 * Constructor taking an exception string.
	 */
	public ConfigFileException( String a_message ) {
		super( a_message );
	}

}
