package com.calravio.webtop.util;

/**
 * Escapes the XML special characters in a string.
 * 
 */
public class SpecialCharacterEscaper
{
    private static final String ENTITY_AMP = "&amp;";
    
	private static final String ENTITY_APOS = "&apos;";
	
	private static final String ENTITY_QUOT = "&quot;"; 
	
	private static final String ENTITY_GT = "&gt;";
	
	private static final String ENTITY_LT = "&lt;";
	
	/**
	 * Converts String by adding or skipping escape sequences.<br>
	 * 
	 * Flow.<br>
	 * * loop through each character using for loop<br>
	 * * When you get to & character, check if it begins one of &amp;, &apos;, &gt;, &lt;, &quot;. If yes then add & and continue, OTHERWISE use &amp;<br>
	 * * When you get to a character in the set, use &lt;, &apos; etc<br>
	 * * Append everything that doesn't need escaping<br>
	 * * When done, you have a new, escaped, escape sequence
	 * 
	 * @param str string to be converted / modified
	 * @return converted / modified string
	 */
	public String convert(String str)
	{

	    // A null string throws NullPointerException.
	    if (str.length() == 0)
	        return str;

	    StringBuffer escStrBuff = new StringBuffer();

	    char[] s = str.toCharArray();

	    for (int loop = 0; loop < s.length; loop++)
	    {
	        /*
	         * An & character means that it may or may not be an escape
	         *  sequence.  Check if it is an escape sequence; if yes
	         *  then append it else append &amp;
	         */
	        if (s[loop] == '&')
	        {
	            // Copies the rest of the string for every '&', which is quadratic for input with
	            // many ampersands.
	            String checkVal = str.substring(loop);

	            // An existing entity is kept as written, so the method does not double-escape.
	            // Numeric references such as "&#38;" are still escaped.
	            if (encounteredEntity(checkVal))
	                escStrBuff.append(s[loop]);
	            else
	                escStrBuff.append(ENTITY_AMP);
	        }
	        else if (s[loop] == '<')
	        {
	            escStrBuff.append(ENTITY_LT);
	        }
	        else if (s[loop] == '>')
	        {
	            escStrBuff.append(ENTITY_GT);
	        }
	        else if (s[loop] == '\'')
	        {
	            escStrBuff.append(ENTITY_APOS);
	        }
	        else if (s[loop] == '"')
	        {
	            escStrBuff.append(ENTITY_QUOT);
	        }
	        /*
	         * Nothing to escape so append character as-is
	         */
	        else
	            escStrBuff.append(s[loop]);
	    }

	    return escStrBuff.toString();
	}
	
	/**
	 * determine if param input begins with an escape sequence
	 * 
	 * @param val value to determine
	 * @return true if begins with an escape sequence; false otherwise
	 */
	private boolean encounteredEntity(String val)
	{
	    return val.startsWith(ENTITY_AMP) ||
	           val.startsWith(ENTITY_APOS) || 
	           val.startsWith(ENTITY_GT) ||
	           val.startsWith(ENTITY_LT) ||
	           val.startsWith(ENTITY_QUOT);
	}

}
