/*
 * Decodes URL-encoded text as UTF-8 with the standard library decoder; null yields an empty
 * string, and an unsupported charset returns the input undecoded.
 */
package com.calravio.webtop.util;

import java.io.UnsupportedEncodingException;

public abstract class URLDecoder
{
    public static String URLdecode(String aString)
    {
        if (aString != null)
        {
            try
            {
                // A '+' becomes a space and each %XX escape is read as a UTF-8 byte, so "a%20b+c"
                // gives "a b c"; a malformed escape throws IllegalArgumentException to the caller.
                return java.net.URLDecoder.decode(aString, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return aString;
            }
        }
        else
        {
            return "";
        }
    }
}
