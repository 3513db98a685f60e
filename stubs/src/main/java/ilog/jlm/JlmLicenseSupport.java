/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

/** Support of the licence manager. It decodes nothing: a text is handed back as it was given. */
public final class JlmLicenseSupport
{
  private JlmLicenseSupport() { }
  public static String decode(String text) { return text; }
}
