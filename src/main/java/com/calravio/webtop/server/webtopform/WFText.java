/*
 * String data type with case set to NOCASE and input capped at the given maximum length.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.StringType;

public class WFText extends WFDataType
{
	public WFText(final int a_maxInputLength)
	{
		super(new StringType(StringType.Case.NOCASE,a_maxInputLength));
	}
}
