/*
 * Converts line endings to LF: CR-LF pairs, LF-CR pairs and lone CRs each become a single LF. Null
 * and empty input are returned unchanged.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.StringUtil;

public class LineFeed
{
   public static final String CONVERT_TO = "\n";

   private LineFeed()
   { /* static utility class */
   }

   public static String convert(String a_string)
   {
      String result = a_string;
      if (a_string != null && !a_string.equals(""))
      {
         // Pairs are collapsed before lone CRs are replaced, so "a\r\nb" becomes "a\nb" with one
         // LF, not two.
         result = StringUtil.replace(a_string, "\r\n", "\n"); // CR-LF in one block
         result = StringUtil.replace(result, "\n\r", "\n"); // LF-CR in one block
         result = StringUtil.replace(result, "\n", "\n");
         result = StringUtil.replace(result, "\r", "\n");

      }
      return result;
   }
}
