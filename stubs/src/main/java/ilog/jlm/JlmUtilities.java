/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

public final class JlmUtilities
{
  private JlmUtilities() { }
  /** The module name as it is. */
  public static String prettyProductName(String module) { return module; }
}
