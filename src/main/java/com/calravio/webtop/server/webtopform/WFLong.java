/*
 * Integer data type limited to 32 bits, twice WFInteger's 16.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IntegerType;

public class WFLong extends WFDataType
{
	public WFLong()
	{
		super(new IntegerType());
		((IntegerType)this.getDataType()).setBits(32);
	}
}
