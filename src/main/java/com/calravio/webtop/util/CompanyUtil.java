/*
 * Pads company numbers with leading zeros to at least three digits: 7 gives "007", while 1234
 * stays "1234".
 */
package com.calravio.webtop.util;

import java.text.DecimalFormat;

public class CompanyUtil {
	public static String formatCompanyNr(int companyNr) {
		DecimalFormat format = new DecimalFormat("000");
		return format.format(companyNr);
	}

	public static String formatCompanyNr(String companyNrStr) {
		try {
			// Integer.valueOf throws NumberFormatException for null, blanks or letters, so input
			// such as " 42" or null comes back unchanged.
			int companyNr = Integer.valueOf(companyNrStr).intValue();
			companyNrStr = CompanyUtil.formatCompanyNr(companyNr);
		} catch (NumberFormatException e) {
			// not numeric: the original string is returned unchanged
		}
		return companyNrStr;
	}
}
