/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

/** Host identification for host-bound keys. No host id or host name is known, so none matches. */
public final class JlmHostID
{
  private JlmHostID() { }
  public static String getLocalHostID() { return null; }
  public static String getHostName() { return null; }
}
