/*
 * A byte data type: a fom IntegerType limited to 8 bits.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.IntegerType;

public class WFByte extends WFDataType
{
	public WFByte()
	{
		// Integer type limited to 8 bits.
		super(new IntegerType());
		((IntegerType)this.getDataType()).setBits(8);
	}
}
