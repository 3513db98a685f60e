/*
 * Wraps a StringType as a form data type. The constructor creates it with NOCASE and a maximum
 * length, and the setters change its case and its single- or multibyte setting in place through a
 * cached cast of that same object.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.StringType;
import com.calravio.webtop.util.EnumeratedType;
import com.calravio.webtop.util.StringUtil;

public class WFString extends WFDataType
{
	/**
	 * Field initializers run after the superclass constructor, so this cast sees the StringType
	 * passed to super in the constructor below.
	 */
	private StringType m_stringType=(StringType)getDataType();

	public enum Case {UPPER, LOWER, NOCASE}


	public static class CharType extends EnumeratedType
	{
		static public final CharType SINGLEBYTE = new CharType("singlebyte");
			static public final CharType MULTIBYTE = new CharType("multibyte");

			private CharType(final String a_constantName)
			{
				super(a_constantName);
			}

			static public final EnumeratedType.Info info = new EnumeratedType.Info(CharType.class);
	}


	public WFString(final int a_maxLength)
	{
		super(new StringType(StringType.Case.NOCASE,a_maxLength));
	}


	public void setCase( final String a_case )
	{
		// An empty or null case means NOCASE.
		if(StringUtil.isEmpty(a_case))
		{
			m_stringType.setCase(StringType.Case.NOCASE);
		}
		else
		{
			// Matched case-insensitively against StringType.Case names, so "upper" gives UPPER;
			// unknown names throw IllegalArgumentException.
			m_stringType.setCase(StringType.Case.valueOf(a_case.toUpperCase()));
		}
	 }

	 public int getMaxLength()
	 {

		 return m_stringType.getMaxLength();
	 }


	 /**
	  * A null argument throws NullPointerException at the equals call.
	  */
	 public void setCharacterType( final CharType a_charType)
	 {
		 // Any value other than MULTIBYTE switches multibyte off.
		 if(a_charType.equals(CharType.MULTIBYTE))
		 {		 	
			 m_stringType.setMultiByte(true);
		 }
		 else
		 {
			m_stringType.setMultiByte(false);
		 }
	 }
}
