/*
 * A double data type backed by a fom FloatType, just like WFFloat.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.FloatType;

public class WFDouble extends WFDataType
{
	public WFDouble()
	{
		super(new FloatType());
	}
}
