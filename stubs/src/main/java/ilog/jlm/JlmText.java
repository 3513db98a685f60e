/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

import java.util.TimeZone;

public final class JlmText
{
  private JlmText() { }
  /** Key dates are in UTC. */
  public static TimeZone getTimeZone() { return TimeZone.getTimeZone("UTC"); }
}
