/*
 * Turns the query part of a URI into a map of UTF-8-decoded keys and values. If a key repeats, its
 * later value replaces the earlier one.
 */
package com.calravio.webtop.server.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URIUtil {
	
	
	private static final String PARAMSSTART = "?";
	private static final String PARAMSPLIT = "&";
	private static final String KEY_VALUESPLIT = "=";
	private static final String DEFAULT_ENCODING = "UTF-8";
	
	public static Map<String, String> splitUrl(String uri) throws MalformedURLException, UnsupportedEncodingException 
	{ 
		Map<String, String> result = new HashMap<String, String>(); 
		// The "?" is escaped because split takes a regex; with no "?" or more than one, the map
		// stays empty.
		String[] split = uri.split("\\" + PARAMSSTART); 
		if(split.length == 2) 
		{ 
			String[] params = split[1].split(PARAMSPLIT); 
			for (String param : params) 
			{ 
				// Pairs without exactly one "=" are skipped, e.g. "a=b=c"; "a=" also yields one
				// part, because split drops trailing empty strings.
				String[] part = param.split(KEY_VALUESPLIT); 
				if(part.length == 2) 
				{ 
					String key = URLDecoder.decode(part[0], DEFAULT_ENCODING); 
					String value = URLDecoder.decode(part[1], DEFAULT_ENCODING); 
					result.put(key, value); 
				} 
			} 
		} 
		return result; 
	}
}
