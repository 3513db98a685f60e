package com.calravio.webtop.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Static string helpers for JS, HTML-entity, splitting, joining and replacing work; the private
 * constructor plus abstract keeps it from being instantiated.
 */
public abstract class StringUtil
{
	/**
	 * C'tor (empty to prevent instantiation)
	 */
	private StringUtil ()
	{
		// empty to prevent instantiation
	}

	/**
	 * Escape a string for usage in Javascript or SQL
	 */
	public static String escape (
	        final String a_string, final char a_charToEscape)
    {
        return escape (a_string, new char[] {a_charToEscape}, '\\');
    }

    /**
     * Escape a string for usage in Javascript or SQL
     */
    public static String escape (
            final String a_string, final char a_charToEscape,
            final char a_escapeChar)
    {
        return escape (a_string, new char[] {a_charToEscape}, a_escapeChar);
    }

    /**
     * Escape a string for usage in Javascript or SQL
     */
    public static String escape (
            final String a_string, final char[] a_charToEscape)
    {
        return escape (a_string, a_charToEscape, '\\');
    }

    /**
     * Escape a string for usage in Javascript or SQL
     */
    public static String escape (
            final String a_string, final char[] a_charsToEscape,
            final char a_escapeChar)
    {
        // Null and "" come back unchanged, so null never reaches jsUniCode, which would throw on
        // it.
        if (isEmpty (a_string))
        {
            return a_string;
        }
        final StringBuffer result = new StringBuffer ();
        for (int i = 0, length = a_string.length (); i < length; i++)
        {
            final char c = a_string.charAt (i);
            // The escape char itself is doubled too, so with '\\' the input a\b becomes a\\b and a
            // reader can tell it from an escaped quote.
            if (inCharArray (a_charsToEscape, c) || c == a_escapeChar)
            {
                result.append (a_escapeChar);
            }
            result.append (c);
        }
        return jsUniCode( result.toString() );
    }

    /**
     * Check if a key is in an array...
     *
     * @return <code>true</code> if a_key was in a_array
     */
    private static boolean inCharArray (
            final char[] a_array, final char a_key)
    {
        for (int i = 0; i < a_array.length; i++)
        {
            final char c = a_array[i];
            if (c == a_key)
            {
                return true;
            }
        }
        return false;
    }

    public static String jsUniCode(String utf8)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < utf8.length(); i++ )
        {
            char c = utf8.charAt( i );
            if (c < 128)
            {
                result.append(c);
            }
            else
            {
                result.append("\\u"+formatHex(Integer.toHexString(c), 4));
            }
        }
        return result.toString();
    }

    private static String formatHex(String hexString, int leading_zeros)
    {
        StringBuffer result = new StringBuffer();
        // Pads on the left up to leading_zeros; a longer hex string is left as is, e.g. "e9" with
        // 4 gives "00E9".
        for(int i=0; i<leading_zeros-hexString.length(); i++)
        {
            result.append("0");
        }
        result.append(hexString);

        return result.toString().toUpperCase();
    }
	/**
	 * Convert a string to an identifier: spaces are dropped, every other
	 * character that is not a letter or digit becomes '_'.
	 *
	 * @param  a_string A string that is to be converted to an identifier
	 *
	 * @return result Resulting identifier, upper-cased
	 */
    public static String stringToIdentifier (final String a_string)
    {
    	return stringToIdentifier (a_string, true);
    }

    /**
     * Convert a string to an identifier: spaces are dropped, every other
     * character that is not a letter or digit becomes '_'.
     *
     * @param  a_string   A string that is to be converted to an identifier
     * @param  a_upperCase  Only when true, the resulting identifier is upper-cased
     * @return result Resulting identifier
     */
     public static String stringToIdentifier (final String a_string, 
     							final boolean a_upperCase)
     {
     	 final StringBuffer result   = new StringBuffer ();
     	 final char         escape   = '_';
     	 // A null a_string throws here.
     	 for (int i = 0; i < a_string.length (); i++)
		
     	 {
     	 	if (a_string.charAt (i) != ' ')
     	 	{
     	 		// Letters and digits are judged by Character.isLetterOrDigit, so non-ASCII letters
     	 		// stay; e.g. "a-b c" gives "A_BC" when upper-cased.
     	 		final char c = (Character.isLetterOrDigit (a_string.charAt (i)))
     	 					       ? a_string.charAt (i) : escape;
     	 		result.append (c);
     	 	}
     	 }
     	 
     	 if (a_upperCase)
 	     {
     		return result.toString ().toUpperCase ();
     	 }
     	 return result.toString ();
     }

	/**
	 * Handle single quote escapes from the input string
	 * Generic on all strings
	 *
	 * @param  a_string A string to be output as single quoted JS string
	 *
	 * @return Quoted and escaped string
	 */
    public static String jsSingleQuoted (final String a_string)
	{
		return ("'" + StringUtil.escape (a_string, '\'') + "'");
	}

	/**
	 * Handle double quote escapes from the input string
	 * Generic on all strings
	 *
	 * @param  a_string A string to be output as double quoted JS string
	 *
	 * @return Quoted and escaped string
	 */
	public static String jsDoubleQuoted (final String a_string)
	{
		return ("\"" + StringUtil.escape (a_string, '"') + "\"");
	}

	/**
	 * Convert a string into a JS array literal, one single quoted and
	 * escaped element per line (lines are separated by carriage returns).
	 *
	 * @param  a_string The string to convert
	 *
	 * @return JS array literal of single quoted, escaped elements
	 */
	public static String jsTextArray (final String a_string)
	{
		int index = 0;
		String textArray = "[";
		// A '\r' or a "\r\n" pair splits elements. A trailing '\r' yields a last empty element, e.g.
		// "a\r" gives ['a',''].
		for (int idx = a_string.indexOf ('\r', index); idx >= 0;
										idx = a_string.indexOf ('\r', index))
		{
			textArray += jsSingleQuoted (a_string.substring (index, idx)) + ",";
			index = a_string.startsWith ("\n", idx + 1) ? idx + 2 : idx + 1;
		}

		// add also last part
		textArray += jsSingleQuoted
				(a_string.substring (index, a_string.length ())) + "]";

		return textArray;
	}

    /**
     * Split a string into a vector.
     * @param a_string The string to split (where to look for separator)
     * @param a_separator The separator char
     * @return A vector filled with the split values
     */
	public static Vector<String> split (String a_string, final char a_separator)
	{
		// remove possible trailing separator...
		if (a_string.endsWith (a_separator + ""))
		{
			// Only one trailing separator is stripped here; further ones are handled by the skip
			// loops below.
			a_string = a_string.substring (0, a_string.length () - 1);
		}
		int beginOfWord     = 0;
		int separatorPos    = 0;
		boolean done        = false;
		final int lastPos   = a_string.length () - 1;
		final Vector<String> words   = new Vector<String> ();

		// walk through the front, skip separator characters
		while (a_string.substring (beginOfWord).length () > 0 &&
			   a_string.charAt (beginOfWord) == a_separator)
		{
			beginOfWord++;
		}

		if (a_string.substring (beginOfWord).length () == 0)
		{
			return words;
		}

		// Current position of the separator
		if ((separatorPos =	a_string.indexOf (a_separator, beginOfWord)) == -1)
		{
			words.addElement (a_string.substring (beginOfWord));
		}
		else
		{
			while (!done)
			{
				words.addElement (a_string.substring (beginOfWord, separatorPos));
				if (separatorPos < lastPos)
				{
					beginOfWord = separatorPos + 1;
					// Runs of separators count as one, so "a,,b" gives [a, b]; the bound check
					// stops at lastPos so charAt never runs past the end.
					while (a_string.charAt (beginOfWord) == a_separator &&
													beginOfWord < lastPos)
					{
						beginOfWord++;
					}
					separatorPos = a_string.indexOf (a_separator, beginOfWord);
				}
				else
				{
					done = true;
				}
				// No separator left: the rest, if any, is the last word.
				if (separatorPos == -1)
				{
					if (beginOfWord <= lastPos)
					{
						words.addElement (a_string.substring (beginOfWord));
					}
					done = true;
				}
				// A separator in the last position closes the loop; without this check the loop
				// would not end, since the position would not advance.
				if (!done && separatorPos == lastPos)
				{
					if (beginOfWord != separatorPos)
					{
						words.addElement (a_string.substring (
												beginOfWord, separatorPos));
					}
					done = true;
				}
			}
		}
		return words;
	}

	/**
	 * Split a String into a vector, only one splitter allowed.
	 * When original string does not contain splitter, the vector holds
	 * only the original string.
	 * 
	 * Example: 
	 * <PRE>
	 * 			Vector<String> result;
	 * 			String 		   original = "ABC_DEF_123"
	 * 			String		   splitter = "_"
	 * 			result = split (original, splitter)
	 * 	// returns ["ABC", "DEF", "123"]
	 * </PRE>
	 * 
	 * @param a_string 	 The input string to be split 
	 * @param a_splitter The splitter string
	 * @return Vector with splitted strings
	 */
	public final static Vector<String> split (final String a_string, 
											  final String a_splitter)
	{
		// Unlike split(String, char), empty pieces between splitters are kept, e.g. "a__b" on "_"
		// gives [a, "", b]; only an empty tail is dropped. An empty splitter never ends the loop,
		// because indexOf("") is always 0.
		String                 original = a_string;
		final Vector<String>   result   = new Vector<String>();
		final int			   splitterLen  = a_splitter.length();
		int                    index    = original.indexOf (a_splitter);
		
		while (index > -1)
		{
			result.addElement (original.substring (0, index));
			original = original.substring (index + splitterLen);
			index = original.indexOf (a_splitter);
		}
		
		if ((original != null) && !"".equals (original))
		{
			result.addElement (original);
		}
		return result;
	}
	
	/**
     * Joins a vector of a_joins into a string, separates all joined strings
     * with the splitter.
     * @param a_toJoin    Vector with strings to join
     * @param a_splitter  The separator string to separate joined elements
     * @return String with joined elements from a_toJoins including splitter elements
     */
    public final static String join (final Vector<String> a_toJoin, 
    								 final String a_splitter)
    {
    	if ((a_toJoin != null) && (a_splitter != null))
    	{
    		final StringBuffer   joined = new StringBuffer();
    		final Enumeration<String>   toJoin = a_toJoin.elements();
    		while (toJoin.hasMoreElements())
    		{
    			joined.append (toJoin.nextElement());
    			// A splitter follows every element, including the last, so [a, b] with "," gives
    			// "a,b,".
    			joined.append (a_splitter);
    		}
    		return joined.toString();
    	}
    	return "";
    }
    
    /**
     * Joins a string array <code>a_toJoin</code> into a string, separates 
     * all joined strings with the splitter.
     * @param a_toJoin    Array with strings to join
     * @param a_splitter  The separator string to separate joined elements
     * @return String with joined elements from a_toJoins including splitter elements
     */
    public final static  String join (final String [] a_toJoin,
    								  final String a_splitter)
    {
        if ((a_toJoin != null) && (a_splitter != null))
        {
            final Vector<String> toJoin = new Vector<> ();
            for (final String element : a_toJoin)
            {
                toJoin.addElement (element);
            }
            // Same trailing-splitter rule as the Vector version; null elements are appended as
            // "null".
            return join(toJoin, a_splitter);
        }
        return "";
    }
    
    /**
     * Replace a substring within a bigger string from a start position.
     * Replaces from the start position onwards up to the end of the input
     * string('a_string'), every occurrence of the string to replace 
     * ('a_replace'), with the replace string ('a_with').
     * Example:
     * <pre>
     * 		replace ("User should disconnect active session", 
     * 				 "disconnect", "terminate", 0, true)
     * 		returns "User should terminate active session"
     * </pre>
     * <p><b>Note</b>:<br>
     * The methods is case sensitive.
     * A replacement of "String" with "string" does <b>not</b> occur in  
     * the string "String and string should be replaced with String only".
     * 
     * @param   a_string    The string to look for replaces (input)
     * @param   a_replace   The string to replace (look for)
     * @param   a_with      The string to put in 
     * @param   a_fromIndex The start index for replacement
     * @param   a_replaceOnce Only when <code>true</code>, the method replaces
     * 						the first occurrence only
     * @return  The new string with replaced strings.
     */
    public static String replace (final String a_string,
    						 		    final String a_replace,
    						 		    final String a_with,
    						 		    final int a_fromIndex,
    						 		    final boolean a_replaceOnce)
    {
        if (a_string == null)
        {
        	return null;
        }
        
        int index    = 0; 
        // A null or empty a_replace is not guarded: indexOf(null) throws, and "" matches at every
        // position.
        int replace  = a_string.indexOf (a_replace, a_fromIndex);
        final StringBuffer  result = new StringBuffer ();
        if (replace != -1)
        {
        	while (true)
        	{
        		// Text before a_fromIndex is copied unchanged, since index starts at 0.
        		result.append (a_string.substring (index, replace) + a_with);
        		// The search resumes after the inserted text's source match, so a_with containing
        		// a_replace does not loop, e.g. "too" with "not too" replaces once per source
        		// match.
        		index   = replace + a_replace.length ();
        		if (!a_replaceOnce)
        		{
        			replace = a_string.indexOf (a_replace, index);
        		}
        		// With a_replaceOnce the search is not repeated, so only the first match at or
        		// after a_fromIndex is changed.
        		if (replace == -1 || a_replaceOnce)
        		{
        			result.append (a_string.substring (index, a_string.length ()));
        			break;
        		}
        	}
        }
        else
        {
        	result.append (a_string);
        }
        return result.toString ();
    }

    /**
     * Replace a substring within a bigger string from a start position.
     * Replaces from the start position onwards up to the end of the input
     * string('a_string'), every occurrence of the string to replace 
     * ('a_replace'), with the replace string ('a_with').
     * Example:
     * <pre>
     * 		replace ("User should disconnect active session", 
     * 				 "disconnect", "terminate", 0)
     * 		returns "User should terminate active session"
     * </pre>
     * <p><b>Note</b>:<br>
     * The methods is case sensitive.
     * A replacement of "String" with "string" does <b>not</b> occur in  
     * the string "String and string should be replaced with String only".
     * 
     * @param   a_string    The string to look for replaces (input)
     * @param   a_replace   The string to replace (look for)
     * @param   a_with      The string to put in 
     * @param   a_fromIndex The start index for replacement
     * @return  The new string with replaced strings.
     */
    public static String replace (final String a_string,
    						 		    final String a_replace,
    						 		    final String a_with,
    						 		    final int a_fromIndex)
    {
    	return replace (a_string, a_replace, a_with, a_fromIndex, false);
    }
    
    /**
     * Replace all occurrences of a string within a bigger input string.
     * Replaces the first to the second string within the input string.
     * Example: 
     * <pre>
     *   replace ("A too stupid example", "too", "not too") 
     *   returns "A not too stupid example"
     * </pre>
     *
     * @param   a_string   The string to look for replaces (input)
     * @param   a_replace  The string to replace (look for)
     * @param   a_with     The string to put in 
     * @return  The new string with replaced strings.
    */
    public static String replace (final String a_string,
							 		    final String a_replace,
							 		    final String a_with)
	{
		return replace (a_string, a_replace, a_with, 0);
	}
    
    /**
     * Retrieve only one part of a complex string.
     * <p>Example: <br>
     * <pre>
     * 		getStringPart ("do this well", 2, " ");
     * </pre>
     * Would return <code>this</code>.
     * 
     * @param a_source String to be split into parts
     * @param a_part Number of part to be retrieved. Note that count starts at 1. 
     * 			  Not 0
     * @param a_delem The delimiter characters that separate the string
     * @return The substring when range is ok. In case it is out of range
     * 	       the input string is returned without changes.
     */
    public static String getStringPart (final String a_source, 
    									final int a_part, 
    									final String a_delem)
    {
        // StringTokenizer drops empty tokens, so adjacent delimiters do not count as parts, and
        // a_part below 1 or past the end returns a_source whole.
        final StringTokenizer tok = new StringTokenizer (a_source, a_delem);
        int count = 1;
        while (tok.hasMoreTokens())
        {
            final String part = tok.nextToken();
			if (count == a_part)
			{
			    return part;
			}
			count++;
        }
        return a_source;
    }
    
    /**
     * Replace only the part <code>&lt;</code>, <code>&gt;</code>
     * <code>&amp;</code> and <code>&quot;</code> so return a string with
     * only standard chars left.
     * 
     * @param s String to denormalize
     * @return Part with &lt;, &gt;, &amp; or &quot; converted to 
     * 		   <code>&lt;</code>, <code>&gt;</code>
     * <code>&amp;</code> and <code>&quot;</code>
     */
    public static String denormalize(String s)
    {
        // "&amp;" is decoded after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" in one pass,
        // not "<". The patterns are regexes but hold no metacharacters.
        s = s.replaceAll ("&lt;", "<"); 
        s = s.replaceAll ("&gt;", ">"); 
        s = s.replaceAll ("&amp;", "&");        
        s = s.replaceAll ("&quot;", "\"");
        return s;
    }    

    /**
     * Normalize the string. Converts all the special chars in the string to
     * the special char sequences for their corresponding named entity
     * 
     * @param s The string to normalize
     * @return the normalized string
     * @see #denormalize
     */
    public static String normalize(String s)
    {
        final StringBuffer str = new StringBuffer();

        // Null gives "" rather than throwing.
        final int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++)
        {
            final char ch = s.charAt(i);
            switch (ch)
            {
            case 60 : // '<'
                str.append("&lt;");
                break;

            case 62 : // '>'
                str.append("&gt;");
                break;

            case 38 : // '&'
                str.append("&amp;");
                break;

            case 34 : // '"'
                str.append("&quot;");
                break;

            // Newline, CR and tab become numeric references, e.g. '\n' gives "&#10;", so they
            // survive in attribute values; other control chars below 32 are dropped.
            case 10 : // '\n'
            case 13 : // '\r'
            case 9 : // '\t'
                str.append("&#");
                str.append(Integer.toString(ch));
                str.append(';');
                break;

            default:
                if (ch >= 32)
                {
                    str.append(ch);
                }
                break;
            }
        }
        return str.toString();
    }
    
    public static String escapeNonAscii(String a_string)
    {
        return jsUniCode(a_string);
    }
    
    
    /**
     * Estimates the width needed for a column.
     * 
     * @param a_label A potentially multi-lined label
     * @return Estimated max width of the sublines
     */
    public static int getColumnLabelWidth(String a_label)
    {

        if (a_label != null && a_label.length() > 0)
        {
            // split and look what is left

            // check for <br>
            String lineBreak = "<br>";
            int brIndex = a_label.indexOf(lineBreak); 

            if( brIndex == -1 )
            {
                // no <br>, homologous check for \n
                lineBreak = "\n";
                brIndex = a_label.indexOf( lineBreak ); 
            }

            // Each line is measured on its own and the widest wins; "<br>" is split on first, "\n"
            // only when no "<br>" remains.
            if( brIndex >= 0 )
            {
                // found a lineBreak
                return Math.max( getColumnLabelWidth( a_label.substring( 0, brIndex ) ),
                        getColumnLabelWidth( a_label.substring( brIndex + lineBreak.length(), a_label.length() ) ) );
            }

            // no more lineBreaks
            int len = 0;
            // Surrounding quotes do not count toward width, so "\"ab\"" scores ceil(4 * 0.86) - 2
            // = 2.
            if( a_label.charAt(0) == '"' )
            {
                // first char is = "
                len -= 1; // compensate for first char = "
            }
            if( a_label.charAt( a_label.length()-1 ) == '"' )
            {
                // last char is = "
                len -= 1; // compensate for last char = "
            }
            // look for a field on screen, they are usually longer
            int fieldIndex = a_label.indexOf("<field ");
           
            while ( fieldIndex >= 0)
            {
                // Text before a field is weighted at 0.86 per char, e.g. 10 chars add 9.
                len += (int) Math.ceil(0.86 * fieldIndex);

                int fieldStartEnd = a_label.indexOf(">", fieldIndex);
                int fieldEnd = a_label.indexOf("</field>");

                // the field's width is read from its start tag, 14 chars after "<field "
                len += Integer.parseInt (a_label.substring(fieldIndex+14,
                    fieldStartEnd));

                a_label = a_label.substring(fieldEnd +8);
                fieldIndex = a_label.indexOf("<field ");
            }
            // no more fields
            len += (int) Math.ceil( a_label.length() * 0.86);
            return len;
        }

        return 0;
    }

    public static boolean isEmpty(String a_string)
    {
        // Only null and "" count as empty; blank strings like " " are not empty.
        return ((a_string == null) || (a_string.equals(EMPTY_STRING)));
    }
    
    public static boolean notEmpty(String a_string)
    {
        return !isEmpty(a_string);
    }

    public static boolean isEmptyArray(String[] a_stringArray)
    {
        if (a_stringArray == null)
        {
            return true;
        }
        
        // An array counts as empty when every element is null or "", including a zero-length
        // array.
        for (String string : a_stringArray)
        {
            if (notEmpty(string))
            {
                return false;
            }
        }
        
        return true;
    }

    public static boolean isNotEmptyArray(String[] a_stringArray)
    {
        return !isEmptyArray(a_stringArray);
    }
    
    public static boolean isNumeric(String s)
    {
    	// Only ASCII-style digit runs of length 1 or more match; "" is false and null throws.
    	return s.matches("\\d+");  
    }
    
    public static String wrapTextWithMaxCharacters(String text, int maxChars)
    {
    	StringBuffer returnBuffer = new StringBuffer();
    	// br is the two-char text backslash-n, not a newline char, so only already-escaped JS line
    	// breaks are found and inserted.
    	String br = "\\n";
    	String tail = text;
    	while (tail.length() > maxChars)
    	{
			int nextBr = tail.indexOf(br);
			if (nextBr == -1)
				nextBr = tail.length();
			if (nextBr > maxChars)
				returnBuffer.append(wrapLineWithMaxCharacters(tail.substring(0, nextBr), br, maxChars) + (nextBr < tail.length() ? br : ""));
			else
				returnBuffer.append(tail.substring(0, nextBr + br.length()));
				
			// When the break is the last thing left (or no break was found) the tail is cleared,
			// so the loop ends.
			if (nextBr >= tail.length() - br.length())
				tail = "";
			else
				tail = tail.substring(nextBr + br.length());
		}
    	returnBuffer.append(tail);
    	return returnBuffer.toString();
    }
    
    private static String wrapLineWithMaxCharacters(String line, String br, int maxChars)
    {
    	StringBuffer returnBuffer = new StringBuffer();
    	String tail = line;
    	while (tail.length() > maxChars)
    	{
    		// Breaks at the last space within maxChars and drops that space; with no space the
    		// line is cut hard at maxChars. maxChars below 1 makes substring throw or never shrink
    		// the tail.
    		int pos = tail.substring(0, maxChars).lastIndexOf(' ');
    		String head;
    		
    	    if (pos == -1)
    	    {
    	      pos = maxChars;
    	      head = tail.substring(0, pos);
    	      tail = tail.substring(pos);
    	    } else
    	    {
    	      head = tail.substring(0, pos);
    	      tail = tail.substring(pos + 1);
    	    }
    	    
    	    returnBuffer.append(head);
    	    returnBuffer.append(br);
    	}
    	returnBuffer.append(tail);
    	return returnBuffer.toString();
    }
    
    /**
     * Unlike join, no separator follows the last element; a null array or separator gives null, an
     * empty array gives "".
     */
    public static String arrayToString (String [] a_array, String a_seperator)
    {
        if ((a_array == null) || (a_seperator == null))
        {
            return null;
        }
        
        final StringBuilder result = new StringBuilder();
        
        if (a_array.length > 0)
        {
            result.append(a_array[0]);
            
            for (int i= 1; i < a_array.length; i++)
            {
                result.append(a_seperator);
                result.append(a_array[i]);
            }
        }
        
        return result.toString();
    }
    
    /**
     * Extract all name-value pairs of the a_urlstring after the (first) '?'.
     * 
     * @param a_urlstring the string to extract the parameters from.
     * @param a_prefix prefix put in front of every parameter name
     * @return table of the prefixed parameter names and their URL-decoded values
     */
    public static Hashtable<String, String> extractParameters(String a_urlstring, String a_prefix)
    {
    	Hashtable<String, String> nameValuePairs = new Hashtable<String, String>();
    	// Only text after the first '?' is read; the split on "?" uses a quoted pattern since '?'
    	// is a regex metacharacter.
    	String[] args = a_urlstring.split(Pattern.quote("?"));

    	if (args.length > 1)
    	{
    		String[] argsAfter = args[1].split("&");
    		for (String arg : argsAfter)
    		{
    			// Pairs without '=' or with an empty value are skipped; with several '=' only the
    			// text up to the second is kept as value.
    			String[] nameValue = arg.split("=");
    			if (nameValue.length >= 2)
    			{
    				String value = null;
   					try
					{
						value = java.net.URLDecoder.decode(nameValue[1], "utf-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
    				// A duplicate name keeps the last value. A decode failure leaves value null,
    				// and Hashtable.put then throws NullPointerException.
    				nameValuePairs.put(a_prefix+nameValue[0], value);
    			}
    		}
    	}
    	return nameValuePairs;
    }
    
    private final static String EMPTY_STRING          = "";

}
