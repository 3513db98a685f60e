package com.calravio.webtop.client;

/**
 * Represents the integration entity type of incoming shortcuts and drillbacks
 * in the Sharepoint integration context.
 */
public enum SharepointEntityType {
	/**
	 * Entity types for incoming Sharepoint requests.
	 */
	DRILLBACK,
	SHORTCUT,
	HELP,
	
	/**
	 * This is only used when the entity cannot be determined based on the input from Sharepoint.
	 */
	UNKNOWN
}
