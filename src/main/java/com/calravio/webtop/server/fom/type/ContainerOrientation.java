package com.calravio.webtop.server.fom.type;

/**
 *  An enumeration that lists the orientation types available.
 */
public enum ContainerOrientation
{
	/**
	 * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based
	 * comparisons.
	 */
	SINGLE_ROW, SINGLE_COLUMN, MULTI_ROW_AND_COLUMN
}
