/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util;

import com.ibm.icu.util.ULocale;
import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.util.Locale;

/** The locale in use: a per-thread override, else the default. */
public final class IlvLocaleUtil
{
  private static final ThreadLocal<ULocale> THREAD = new ThreadLocal<ULocale>();
  private IlvLocaleUtil() { }
  public static ULocale getThreadULocale() { return THREAD.get(); }
  public static void setThreadULocale(ULocale l) { THREAD.set(l); }
  public static ULocale getCurrentULocale() { ULocale l = THREAD.get(); return l != null ? l : ULocale.forLocale(Locale.getDefault()); }
  public static Locale getCurrentLocale() { return getCurrentULocale().toLocale(); }
  public static ULocale getComponentULocale(Component c)
  {
    try { return ULocale.forLocale(c.getLocale()); } catch (IllegalComponentStateException e) { return getCurrentULocale(); }
  }
}
