/*
 * Picks a file name out of a URL: the value of the first query parameter ending with one of the
 * given extensions, case ignored and extensions tried in order, or the whole URL if none matches
 * or it cannot be parsed.
 */
package com.calravio.webtop.client.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlParser {

  public static String parse(String a_url, String[] a_extensions) {
    try {
      URI uri = new URI(a_url);
      String[] parameters;
      if (uri.getQuery() == null) {
        parameters = a_url.split("&");
      } else {
        parameters = uri.getQuery().split("&");
      }
      for (String supportedExtension : a_extensions) {
        String suffix = supportedExtension.toLowerCase();
        for (String parameter : parameters) {
          if (parameter.toLowerCase().endsWith(suffix)) {
            String[] nameValue = parameter.split("=");
            // A parameter without "=" is returned whole; for "?f=a.PDF" and ".pdf" the result is
            // "a.PDF".
            return nameValue[nameValue.length > 1 ? 1 : 0];
          }
        }
      }
    } catch (URISyntaxException e) {
    }
    return a_url;
  }
}
