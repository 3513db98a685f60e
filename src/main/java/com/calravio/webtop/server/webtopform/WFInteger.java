/*
 * Integer data type limited to 16 bits, where WFLong uses 32.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IntegerType;

public class WFInteger extends WFDataType
{
	public WFInteger()
	{
		super(new IntegerType());
		((IntegerType)this.getDataType()).setBits(16);
	}
}
