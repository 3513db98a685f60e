package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.FloatType;

/**
 * This uses the same FloatType as WFDouble, so the two differ only by class.
 */
public class WFFloat extends WFDataType
{
	public WFFloat()
	{
		super(new FloatType());
	}
}
