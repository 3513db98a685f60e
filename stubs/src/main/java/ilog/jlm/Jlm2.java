/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

import java.net.URL;
import java.util.*;

/** The key manager. It holds no keys and finds no resource, so no key is ever usable through it. */
public final class Jlm2
{
  private static Jlm2 instance;
  private String siteName;
  /** The manager; created when asked for with create true. */
  public static synchronized Jlm2 getInstance(boolean create)
  {
    if (instance == null && create) instance = new Jlm2();
    return instance;
  }
  public Collection<JlmKey> getKeys() { return Collections.emptyList(); }
  public String getSiteName() { return siteName; }
  public void setSiteName(String siteName) { this.siteName = siteName; }
  /** Always null: no class on the class path stands for a licence. */
  public static URL findResource(String name) { return null; }
}
