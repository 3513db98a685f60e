package com.calravio.webtop.util;

import java.text.DecimalFormat;

public class CompanyUtil 
{
	/**
	 * Formats company number with three digits.
	 */	
	public static String formatCompanyNr(int company)
	{
		// Pads to at least three digits, e.g. 7 becomes "007"; values of 1000 and above keep all
		// their digits.
		DecimalFormat df = new DecimalFormat("000");
		return df.format(company);
	}
	
	/**
	 * Formats company number with three digits.
	 */	
	public static String formatCompanyNr(String company)
	{
		try
		{
			// Input that is not a number is returned unchanged instead of throwing.
			company = formatCompanyNr(Integer.valueOf(company).intValue());
		}
		catch (NumberFormatException nfe)
		{
			// ignore
		}
		return company;
	}

}
