package com.calravio.webtop.client;

import java.io.IOException;

/**
 * Base64 coding for the client, handed on to the served net.iharder Base64 coder. The option
 * values the callers pass are those of its 2.2 API: GZIP (2) compresses first, DONT_BREAK_LINES
 * (8) keeps the text on one line; without it, lines are broken as that API did.
 */
public class Base64
{
  public static final int GZIP = 2;
  public static final int DONT_BREAK_LINES = 8;

  public static String encodeBytes(byte[] a_source)
  {
    return encodeBytes(a_source, 0);
  }

  /**
   * @return the encoded text, or null when the source cannot be compressed
   */
  public static String encodeBytes(byte[] a_source, int a_options)
  {
    // Only the GZIP bit is passed on. Every other option bit of the caller is dropped.
    int options = a_options & GZIP;
    if ((a_options & DONT_BREAK_LINES) == 0)
    {
      // The served coder breaks lines only when asked, so this is added unless the caller wants
      // one line.
      options |= net.iharder.Base64.DO_BREAK_LINES;
    }
    try
    {
      return net.iharder.Base64.encodeBytes(a_source, options);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Null is also returned when compression fails with an IOException.
      return null;
    }
  }

  /**
   * Decodes the text, and unzips it when it holds GZIP data.
   * @return the bytes, or null when the text is no Base64
   */
  public static byte[] decode(String a_text)
  {
    try
    {
      return net.iharder.Base64.decode(a_text);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
