package com.calravio.webtop.server.util;

import com.calravio.webtop.util.StringUtil;

public class CommaSeparatedList
{
	
	private StringBuffer m_commaSeparatedList = new StringBuffer(100);

	/**
	 * A null string is written as the literal null, with no quotes.
	 */
	public void append(String a_string)
	{
		appendComma();
      
		if (a_string != null)
			m_commaSeparatedList .append(a_string);
		else
			m_commaSeparatedList .append("null");
	}

	public void appendNull()
	{
		appendComma();
		m_commaSeparatedList.append("null");
	}
	
	public void append(int an_int)
	{
		append(String.valueOf(an_int));
	}
	
	public void append(boolean a_boolean)
	{
		append(String.valueOf(a_boolean));
	}

	/**
	 * A null value is written as an unquoted null, which sets it apart from the string "null".
	 */
	public void appendInDoubleQuotes(String a_string)
	{
		if (a_string != null)
			appendSurroundedWith(escape(a_string, '"'), '\"');
		else
		{
			appendComma();
			m_commaSeparatedList.append("null");
		}
	}

	public void appendInDoubleQuotes(int an_int)
	{
		appendInDoubleQuotes(String.valueOf(an_int));
	}
	
	public void appendInDoubleQuotes(boolean a_boolean)
	{
		appendInDoubleQuotes(String.valueOf(a_boolean));
	}

	 public void appendSurroundedWith(String a_string, char a_surrounder)
	 {
		 appendComma();
      
		 m_commaSeparatedList.append(a_surrounder);
		 m_commaSeparatedList.append(a_string);
		 m_commaSeparatedList.append(a_surrounder);
	 }

	private void appendComma()
	{
		// A separator is added only when text already exists, so the first item has no leading
		// comma.
		if (m_commaSeparatedList.length() != 0)
			m_commaSeparatedList .append(", ");
	}

	public String get()
	{
		return m_commaSeparatedList.toString();
	}

	public String getInBrackets()
	{
		return "(" + get() + ")";
	}
	
	public String getInBraces()
	{
		return "{" + get() + "}";
	}

	/**
    Returns a new version of a_string in which tabs, line breaks, backslashes and a_charToEscape
    have been escaped, passed through jsUniCode().
    @param a_string String in which we should escape special characters and then jsUniCode().
    @param a_charToEscape Character (e.g. single quote or double quote) that we should escape.
 	*/
	private String escape(String a_string, char a_charToEscape)
	{
		if (a_string == null || a_string.equals(""))
		{
			return a_string;
		}
       
		StringBuffer result = new StringBuffer();
       
		int length = a_string.length();
       
		for (int i = 0; i < length; i++)
		{
			char c = a_string.charAt(i);

			switch (c)
			{
				case '\r':
					result.append("\\r");
					break;
				case '\n':
					result.append("\\n");
					break;
				case '\t':
					result.append("\\t");
					break;
				case '\\':
					// Fall through
				default:
					// The backslash case falls through so it is escaped in the same way as
					// a_charToEscape, e.g. a"b becomes a\"b.
					if (c == a_charToEscape || c == '\\')
					{
						result.append('\\');
					}
					result.append(c);
			}
		}
		return StringUtil.jsUniCode(result.toString());
	}
}
