package com.calravio.webtop.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Utility class supporting String manipulation.
 */
public abstract class StringUtil {

	// class is not designed to be instantiated
	private StringUtil() {
	}

	/**
	 * Escape with backslash
	 * 
	 * @param str original string
	 * @param ch characters escaped
	 * @return escaped string
	 */
	public static String escape(String str, char ch) {
		return escape(str, new char[]{ch}, '\\');
	}

	/**
	 * Escape with escapeChar
	 * 
	 * @param str   original string
	 * @param ch characters escaped
	 * @param escapeChar character for escaping
	 * @return escaped string
	 */
	public static String escape(String str, char ch, char escapeChar) {
		return escape(str, new char[]{ch}, escapeChar);
	}

	/**
	 * Escape with backslash
	 * 
	 * @param str   original string
	 * @param chars characters escaped
	 * @return escaped string
	 */
	public static String escape(String str, char[] chars) {
		return escape(str, chars, '\\');
	}

	/**
	 * Escape with escapeChar
	 * 
	 * @param str       original string
	 * @param chars     characters escaped
	 * @param escapeChar character for escaping
	 * @return escaped string
	 */
	public static String escape(String str, char[] chars, char escapeChar) {
		// Null and "" are returned as given, so null stays null. Callers that wrap the result in
		// quotes get 'null' or '' respectively.
		if (isEmpty(str)) return str;
		
		StringBuffer buffer = new StringBuffer();
		int len = str.length();
		
		for (int i=0; i<len; i++) {
			char c = str.charAt(i);
			// The escape character is itself escaped. For example, with '\'' and '\\', the input
			// a\b'c becomes a\\b\'c. Without this, a reader could not tell a literal backslash
			// from an escape.
			if (inCharArray(chars,c) || c==escapeChar) {
				buffer.append( escapeChar );
			}
			buffer.append(c);
		}
		
		return jsUniCode(buffer.toString());
	}
	
	private static boolean inCharArray(char[] chars, char c) {
		for (int i=0;i<chars.length;i++) {
			if (chars[i]==c)
				return true;
		}
		return false;
	}

	/**
	 * Escape a String to pass into javascript.
	 * Escape all characters that are not in the regular ASCII Hex range
	 * keep all ASCII characters the same
	 * convert all higher order single byte values and all double byte values to unicode hex strings
	 */
	public static String jsUniCode (String s) {
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < s.length(); i++){
			char ch = s.charAt(i);
			if(ch < 0x80)
				buf.append(ch);
			else
				buf.append("\\u" + formatHex(Integer.toHexString(ch), 4));
				
		}
		return buf.toString();
	}
	private static  String formatHex(String str, int num) {
		final String q = "0";
		StringBuffer buf = new StringBuffer();
		// Pads on the left to num digits. For example, 0xE9 gives "e9", which becomes "00E9".
		// Longer input is not truncated, but a char never needs more than 4 hex digits.
		for(int i=0; i<num - str.length(); i++) {
			buf.append(q);
		}
		buf.append(str);
		return buf.toString().toUpperCase();
		
	}
	
	/**
	 * Remove the spaces in the string and replace other non-alphanumeric characters with underscore to make an identifier.
	 * 
	 * @see #stringToIdentifier(String, boolean)
	 * @param str String to be converted
	 * @return String with with spaces removed and other non-alphanumeric characters replaced with _
	 */
	public static String stringToIdentifier(String str) {
		return stringToIdentifier( str, true );
	}

	/**
	 * Remove the spaces in the string and replace other non-alphanumeric characters with underscore to make an identifier.
	 * 
	 * @param str String to be converted
	 * @param toUpper convert entire String to upper case if true
	 * @return String with with spaces removed and other non-alphanumeric characters replaced with _
	 */
	public static String stringToIdentifier(String str, boolean toUpper) {
		StringBuffer buf = new StringBuffer();
		char underscore = '_';
		
		for (int i=0; i<str.length(); i++) {
			if (str.charAt(i)==' ') {
				continue;
			} else {
				buf.append( Character.isLetterOrDigit(str.charAt(i)) ? str.charAt(i) : underscore);
			}
		}
		if (toUpper) str = buf.toString().toUpperCase();
		else str = buf.toString();
    	 
		return str;
	}

	/**
	 * Return a String of value s escaped with single quotes. Replace meaningful characters with their escaped equivalent.
	 * 
	 * @param valueStr String to be converted
	 * @return String escaped and quoted
	 */
	public static String jsSingleQuoted(String valueStr) {
		String escaped = escape(valueStr, '\'');
		return "'" + escaped + "'";
	}

	/**
	 * Return a String of value s escaped with double quotes. Replace meaningful characters with their escaped equivalent.
	 * 
	 * @param str String to be converted
	 * @return String escaped and quoted
	 */
	public static String jsDoubleQuoted(String str) {
		String escaped = escape(str, '"');
		
		return "\"" + escaped + "\"";
	}

    /**
     * Take a value which may be a multiline string, with \r's and return
     * an array with each line as a different quoted string on each line.
     * 
     * @param str Original String to be converted.
     * @return Javascript style array
     */
    public static String jsTextArray(String str) {
		int startIndex = 0;
		int endIndex = str.indexOf( '\r', startIndex );
		String newStr = "[";
		
		while (endIndex >= 0) {
			newStr += jsSingleQuoted(str.substring(startIndex, endIndex))+",";
			startIndex = endIndex+1;
			if (startIndex < str.length() && str.charAt(startIndex) == '\n') {
				startIndex++;
			}
			endIndex = str.indexOf( '\r', startIndex );
		}
		newStr += jsSingleQuoted(str.substring(startIndex, str.length()))+"]";
		return newStr;
    }


	/**
	 * This fuction is taking a string and breaking it down based on
	 * a delimiter character which is passed in.
	 * @param str
	 * @param delimeter
	 * @return Vector
	 */
	public static Vector<String> split(String str, char delimeter) {
		// Only one trailing delimiter is dropped. For example, "a,," with ',' becomes "a,". The
		// loops below then skip runs of delimiters, so empty fields are never added.
		if(str.endsWith("" + delimeter)) {
			str = str.substring(0, str.length() - 1);
		}
    	int start   = 0;
		int end     = str.length() - 1;
    	Vector<String> values = new Vector<String>();

    	// Leading delimiters are skipped. If the string is only delimiters, an empty Vector is
    	// returned.
    	while(str.substring(start).length() > 0 && str.charAt(start)==delimeter) {
    		start+=1;
    	}

    	if(str.substring(start).length()==0) {
    		return values;
    	}
    	int index = str.indexOf(delimeter, start);
    	if (index == -1) {
			   values.addElement(str.substring(start)) ;
    	} else {
    	  boolean stop = false;
            while (!stop)
            {
              values.addElement(str.substring(start, index)) ;

              if (index < end)
              {
            	// Skips consecutive delimiters after the current one. For example, "a,,b" yields
            	// [a, b], not [a, "", b].
            	for (start = index + 1; str.charAt(start)==delimeter && start<end; start++) { }
            	index  = str.indexOf(delimeter, start);
              }
              else
              {
                stop = true;
              }

              if (index == -1)
              {
                 if (start<=end) {
            	   values.addElement(str.substring(start));
                 }
                 stop = true;
              }
              // Reached when the last char is a delimiter. The piece before it is added, but only
              // if it is non-empty.
              if (!stop && index == end)
              {
            	if (start!=index) {
            	  values.addElement(str.substring(start, index));
            	}
                stop = true;
              }
            }
		}
	    return values;
     }
	

    /**
	 * Effectivley creates a string tokenizer for strings on steroids. Uses
	 * the java built-in indexOf and subStrings functions to manipulate source
	 * rather than a stream (like the StringTokenizer class). Also supports
	 * strings (not jsut single chars) for delimeters.
	 * 
	 * @param source
	 *            The source string.
	 * @param separator
	 *            The string used to delimit fields in the source string.
	 * @return Vector of strings split on sepeartor
	 */
	public static final Vector<String> split(String source, String separator) {
		Vector<String> pieces = new Vector<String>();
		int sepLength = separator.length();
		int sepIndex;

		sepIndex = source.indexOf(separator);
		// With an empty separator, indexOf returns 0 on every pass and source never shrinks, so
		// this loop never ends. Callers must pass a non-empty separator.
		while (sepIndex > -1) {
			pieces.addElement(source.substring(0, sepIndex));
			source = source.substring(sepIndex + sepLength);
			sepIndex = source.indexOf(separator);
		}

		// A trailing separator leaves no empty last piece, but empty pieces between separators are
		// kept. For example, "a,,b," with "," gives [a, "", b].
		if (source != null && !"".equals(source)) {
			pieces.addElement(source);
		}
		return pieces;
	}

	
	/**
	 * This function takes a vector of strings and creates a new string.  
	 * Joining elements based on a delimiter.
	 * 
	 * @param elements The elements to be joined
	 * @param delimeter
	 *            The string appended after each element.
	 * @return String joined on sepeartor
	 */
	public static final String join(Vector<String> elements, String delimeter) {
		if(elements == null || delimeter == null) {
			return "";
		}
		StringBuffer buff = new StringBuffer();
		Enumeration<String> elem = elements.elements();
		while(elem.hasMoreElements()) {
			buff.append((String)elem.nextElement());
			// The delimiter also follows the last element. For example, [a, b] with "," gives
			// "a,b,", not "a,b". Use arrayToString for separators only between elements.
			buff.append(delimeter);
		}
		return buff.toString();	
		
	}
	
	
	/**
	 * This function takes an array of strings and creates a new string.  
	 * Joining elements based on a delimiter.
	 * 
	 * @param elements The elements to be joined
	 * @param delimeter
	 *            The string appended after each element.
	 * @return String joined on sepeartor
	 */
	public static final String join(String[] elements, String delimeter) {
		if(elements == null || delimeter == null) {
			return "";
		}
		
		Vector<String> joined = new Vector<String>(Arrays.asList(elements));
		return join(joined, delimeter);
	}
	
	/**
	 * Replace all instances of searchStr in str with replaceStr
	 * @param str String to be operated on
	 * @param searchStr String to search for
	 * @param replaceStr String to use as replacement
	 * @return String with all instances of searchStr replaced.
	 */
	public static String replace(String str, String searchStr, String replaceStr) {
		return replace(str, searchStr, replaceStr, 0);
	}
	
		
	/**
	 * Replace all instances of searchStr in str with replaceStr
	 * 
	 * @param str   String to operate on
	 * @param searchStr   String to search for
	 * @param replaceStr  String to use as replacement
	 * @param start not used; the search always begins at the start of str
	 * @param doCount	replace only the first instance if true
	 * @return String with all instances of searchStr replaced.
	 */
	static public String replace(String str, String searchStr, String replaceStr, int start, boolean doCount ) {
		if (str == null) return null;
		int startIndex = 0;
		int endIndex = str.indexOf(searchStr, startIndex);

		StringBuffer strBuffer = new StringBuffer();

		if (endIndex != -1) {
			strBuffer.append(str.substring(startIndex, endIndex)
					+ replaceStr);
			// An empty searchStr matches at 0 with length 0, so startIndex never advances. Without
			// doCount, that loops forever.
			startIndex = endIndex + searchStr.length();

			while (true) {
				//check the boolean for optional count argument
				if (!doCount){
					endIndex = str.indexOf(searchStr, startIndex);
				}
				if (endIndex != -1 && !doCount) {
					strBuffer.append(str.substring(startIndex, endIndex)
							+ replaceStr);
					startIndex = endIndex + searchStr.length();
				} else {
					strBuffer.append(str.substring(startIndex, str.length()));
					break;
				}
			}
		} else {
			strBuffer.append(str);
		}
		return strBuffer.toString();
	}
	
	/**
	 * Replace all instances of searchStr in str with replaceStr
	 * 
	 * @param str   String to operate on
	 * @param searchStr   String to search for
	 * @param replaceStr  String to use as replacement
	 * @param start not used; the search always begins at the start of str
	 * @return String with all instances of searchStr replaced.
	 */
	public static String replace(String str, String searchStr, String replaceStr, int start) {
		return replace(str, searchStr, replaceStr, start, false);
 	}

	public static String getStringPart(String str, int partNumber, String delimeters) {
	    StringTokenizer st = new StringTokenizer(str, delimeters);
		int count = 1;
		while (st.hasMoreElements()) {
			String part = st.nextToken();
		    if (count == partNumber) {
				return part;
		    }
	    count++;
	}
	// A partNumber below 1, or one beyond the token count, returns the whole input string
	// unchanged.
	return str;
	}

    /**
     * Remove any entities
     * <br/>
     * &lt; &gt; &amp; &quot;
     *
     * @param text original string
     * @return denormalized text
     */
	public static String denormalize(String text) {
		// The &amp; step runs after &lt; and &gt;. So "&amp;lt;" decodes to "&lt;" in one pass,
		// not to "<". replaceAll treats its first argument as a regex; these patterns have no
		// special characters.
		return text.replaceAll("&lt;","<").replaceAll("&gt;", ">").replaceAll("&amp;", "&").replaceAll("&quot;", "\"");
    }
	
    /**
     * Normalize problem characters within the text so they can be displayed properly in client
     * <br/>
     * <br/>
     * &lt; to &amp;lt;<br/>
     * &gt; to &amp;gt;<br/>
     * " to &amp;quot;<br/>
     * &amp; to &amp;amp;<br/>
     * \t \r \n to &#<br/>
     * 
     *
     * @param text original text
     * @return normalized text
     */
	public static String normalize(java.lang.String text) {
        StringBuffer strBuffer = new StringBuffer();
        // A null text yields "" rather than an exception.
        int len = (text != null) ? text.length() : 0;
        for (int i = 0; i < len; ++i) {
            char ch = text.charAt(i);
            switch (ch) {
              case '<':
                strBuffer.append("&lt;");
                break;
              case '>':
                strBuffer.append("&gt;");
                break;
              // Must stay in the same pass as the other cases. If it ran after them, the '&' of
              // the entities already written would be encoded again.
              case '&':
                strBuffer.append("&amp;");
                break;
              case '"':
                strBuffer.append("&quot;");
                break;
              case '\t':
              case '\n':
              case '\r':
                // Tab, LF and CR become numeric entities, for example '\n' becomes "&#10;". Every
                // other control char below 0x20 is dropped.
                strBuffer.append("&#");
                strBuffer.append(Integer.toString(ch));
                strBuffer.append(';');
                break;
              default:
            	  if (ch >= 0x20) {
                    strBuffer.append(ch);
                }
                break;
            }
        }
        return strBuffer.toString();
    }	
    
    /**
     * Escape all characters that are not in the regular ASCII Hex range
     * keep all ASCII characters the same
     * convert all higher order single byte values and all double byte values to unicode hex strings
     */
	public static String escapeNonAscii(String str) {
		return jsUniCode(str);
	}


    public static int getColumnLabelWidth(java.lang.String refType)
    {
        // Handle the <br> and "\n" scenario
        if (refType != null && refType.length() > 0)
        {
            String br = "<br>";
            int lineBreak = refType.indexOf(br);
            if (lineBreak == -1)
            {
                br="\n";
                lineBreak = refType.indexOf(br);
            }
            if (lineBreak >= 0)
            {
                int len1 = getColumnLabelWidth(refType.substring(0,lineBreak));
                int len2 = getColumnLabelWidth(refType.substring(lineBreak + br.length(),refType.length()));
                return Math.max(len1,len2);
            }
        }
        else
        {
            return 0;
        }
 
        // Quotes at either end are not counted
        int quotes = 0;
        // A leading and a trailing double quote each take one from the count. A label of only one
        // quote char hits both checks.
        if (refType.charAt(0) == '"')
        {
            --quotes;
        }
        if (refType.charAt(refType.length() - 1) == '"')
        {
            --quotes;
        }
 
        int numChars = quotes;
 
        // Each <field> tag contributes the width given inside its opening tag
        int startField = refType.indexOf("<field ");
        while (startField >= 0)
        {
            // Text before each <field ...> tag counts at 0.86 per char, rounded up. For example,
            // 10 chars count as 9.
            numChars += Math.ceil(((double)startField) * 0.86d);
            int endTag = refType.indexOf(">",startField);
            int endField = refType.indexOf("</field>");
            // Offset 14 skips "<field " plus seven more chars, and the number up to '>' must parse
            // as an int. If it does not, a NumberFormatException is thrown. endField is searched
            // from index 0, so it assumes the first "</field>" follows this tag.
            numChars += Integer.parseInt(refType.substring(startField + 14,endTag));
            refType = refType.substring(endField + 8);
            startField = refType.indexOf("<field ");
        }
 
        numChars += Math.ceil(((double)refType.length()) * 0.86d);
        return numChars;
    }
    
    /**
     * Returns TRUE if the specified string is null or has a zero length.
     */
    public static boolean isEmpty(String str) {
    	return str == null || str.equals("");
    }

    /**
     * Returns TRUE if the specified string is NOT null and does NOT have a zero length.
     */
    public static boolean notEmpty(String str) {
    	return !isEmpty(str);
    }
    
    /**
     * Wraps a text string based on a maximum number of characters per line.
     * 
     * Use Case: A text string needs to be formatted so that no line has more 
     * than a specified number of characters. Groups of non-whitespace characters 
     * cannot be split across lines. Whitespace consists of the "\\n" marker and ' ' only. Use 
     * explicit "\\n" markers to determine the start of a new line. This method 
     * accomodates text too long for applications that require separate display 
     * fields for line and word wrap (ex. combo boxes and list boxes).
     * 
     * Logic: The technique is based on finding the nearest whitespace character 
     * from the right to split the text and this occurs in 2 processing loops as follows:
     * 
     * 1. The outer loop works as follows:  
     * - Sets the text to be processed.
     * - Finds the first eol. If no eol is found, the whole remaining text is used.
     * - If the eol is more than maxCharacters into the text,
     *   send the text to the inner loop for processing.  Else, just append it.
     * - Repeat while the remaining text is longer than maxCharacters, then append the rest.
     *
     * 2. The inner loop works as follows:
     * - Substring the text string to match maxChars and look for the last [' '] character.
     * - If blank char is found, tokenize the string. Else, break the string at maxChars.
     * - Also, append the EOL marker at the end of the returned text. 
     * - If the text has a length more than maxChars, then repeat the loop. Else, append and break out.
     * - Return the text.
     * 
     * @param str string to be wrapped
     * @param maxChars maximum number of characters in each line of the resulting string
     * @return string wrapped based on maxChars value
     */
    public static String wrapTextWithMaxCharacters(String str, int maxChars) {
    	
    	StringBuffer formatted = new StringBuffer();
    	// The marker is the two chars backslash and 'n', not a newline char.
    	String WRAP_WORD_WITH_EOL_CHAR="\\n";
    	
    	// outer loop
    	while(str.length()>maxChars) {
    		
    		// search for EOL
    		int eolIndex = str.indexOf(WRAP_WORD_WITH_EOL_CHAR);
    		if(eolIndex==-1) {
    			eolIndex = str.length();
    		}
    		if(eolIndex>maxChars) {
    			//call inner loop
    			formatted.append(wrapLineWithMaxCharacters(str.substring(0,eolIndex), WRAP_WORD_WITH_EOL_CHAR, maxChars) + (eolIndex<str.length() ? WRAP_WORD_WITH_EOL_CHAR : ""));
        		
    		} else {
    			// add substring to formatted
   				formatted.append(str.substring(0, eolIndex+WRAP_WORD_WITH_EOL_CHAR.length()));
    		}
    		// If nothing but the marker, or nothing at all, follows, the remaining text is cleared
    		// and the loop ends.
    		if(eolIndex>=str.length()-WRAP_WORD_WITH_EOL_CHAR.length()) {
    			str="";
    		} else {
        		str=str.substring(eolIndex+WRAP_WORD_WITH_EOL_CHAR.length());
    		}
    	}
    	formatted.append(str);
    	return formatted.toString();
    }

    /**
     * Helper method - wraps a line of text.
     */
    private static String wrapLineWithMaxCharacters(String line, String WRAP_WORD_WITH_EOL_CHAR, int maxChars) {
    	StringBuffer wrappedText = new StringBuffer();
    	String temp=line;
    	int breakIter;
    	
    	while(temp.length()>maxChars) {
    		// Breaks at the last space within the first maxChars chars and drops that space.
    		// Without a space, the word is cut hard at maxChars. A maxChars of 0 or less never
    		// shortens temp.
    		breakIter = temp.substring(0, maxChars).lastIndexOf(' ');
    		String subString;
    		if(breakIter==-1) {
    			subString=temp.substring(0, maxChars);
    			temp=temp.substring(maxChars);
    		} else {
    			subString=temp.substring(0, breakIter);
    			temp=temp.substring(breakIter+1);
    		}
    		wrappedText.append(subString);
    		wrappedText.append(WRAP_WORD_WITH_EOL_CHAR);
    	}
    	wrappedText.append(temp);
    	return wrappedText.toString();
    }
    
    /**
     * Converts a string array to a string by joining an array of 
     * strngs using a separator.
     * 
     * @param arr
     * @param separator
     * @return
     */
    public static String arrayToString(String[] arr, String separator) {
    	// Unlike join, a null array or separator gives null, not "". An empty array gives "", and
    	// a null element appends "null".
    	if(arr == null || separator == null) { return null; } 
    	StringBuilder sb = new StringBuilder();
    	if (arr.length > 0) {
    		sb.append(arr[0]);
    		for (int i=1; i<arr.length; i++) {
    			sb.append(separator).append(arr[i]);
    		}
    	}
    	return sb.toString();
    
	}
    
    /**
     * Get the query parameters from a URL in a query string.
     * 
     * @param url
     * @param prefix for the key that is stored in the Hashtable 
     * @return Hashtable containing key/value parameter pairs
     */
    public static Hashtable<String, String> extractParameters(String url, String prefix) {
    	// Split off all the params (they are separated by "&")
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Only the part between the first and second '?' is parsed.
        String[] requestData = url.split(Pattern.quote("?"));
        if (requestData.length > 1) {
        	String[] paramPairs = requestData[1].split("&");
        	for (String param : paramPairs) {
        		// A pair without '=' or with an empty value is skipped. Any text after a second
        		// '=' is lost. A later duplicate key overwrites an earlier one.
        		String[] paramSplit = param.split("=");
        		if (paramSplit.length >= 2) {
        			String paramValue = null;
        			try {
        				paramValue = java.net.URLDecoder.decode(paramSplit[1], "utf-8");
        			} catch (UnsupportedEncodingException e) {
        				// "utf-8" is a standard charset, so this catch is not expected to run. If
        				// it did, put would throw on the null value, because Hashtable rejects
        				// null.
        				e.printStackTrace();
	                }
        			params.put(prefix + paramSplit[0], paramValue);
        		}
        	}
        }
        return params;
    }
}
