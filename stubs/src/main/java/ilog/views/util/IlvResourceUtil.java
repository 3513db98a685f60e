/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util;

import java.util.*;

public final class IlvResourceUtil
{
  private IlvResourceUtil() { }
  public static ResourceBundle getBundle(String name, Locale locale, ClassLoader loader) { return ResourceBundle.getBundle(name, locale, loader); }
  public static ResourceBundle getBundle(String name, Locale locale) { return ResourceBundle.getBundle(name, locale); }
  public static ResourceBundle getBundle(String name) { return ResourceBundle.getBundle(name); }
}
