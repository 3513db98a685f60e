/*
 * Abstract base for tokens that write themselves to a writer and parse themselves from a
 * StringTokenizer, sharing readUntil to gather text up to a delimiter.
 */
package com.calravio.dem.client.spods;

import java.io.BufferedWriter;
import java.util.StringTokenizer;

public abstract class Token
{
  public abstract void write(BufferedWriter writer);

  public abstract void parse(StringTokenizer strtok);

  protected static String readUntil(StringTokenizer strTok, char delim)
  {
    StringBuffer buf = new StringBuffer("");
    String token = null;

    while(strTok.hasMoreTokens())
    {
      token = strTok.nextToken();
      // The delimiter token is consumed but not appended, so tokens "ab", "c", ">" with delim '>'
      // yield "abc".
      if (token.charAt(0) == delim)
        break;
      else
      {
        buf.append(token);
      }
    }

    return(buf.toString());
  }
}
