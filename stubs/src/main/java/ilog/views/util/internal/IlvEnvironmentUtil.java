/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.internal;

public final class IlvEnvironmentUtil
{
  private IlvEnvironmentUtil() { }
  /** This program does not run as an applet in the library's sense. */
  public static boolean isInApplet() { return false; }
}
