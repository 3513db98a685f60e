/*
 * Declares three constants, in ordinal order FIRST_ALIGNED, ALL_ALIGNED, NONE_ALIGNED.
 */
package com.calravio.webtop.server.webtopform.type;

public enum WFAlignment
{
	FIRST_ALIGNED,
	ALL_ALIGNED,
	NONE_ALIGNED;
}
