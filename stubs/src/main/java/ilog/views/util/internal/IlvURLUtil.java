/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.internal;

import java.io.File;
import java.net.*;

public final class IlvURLUtil
{
  private IlvURLUtil() { }
  /** A URL as it is, else the file of that name. */
  public static URL convertFilenameToURL(String name) throws MalformedURLException
  {
    try { return new URL(name); }
    catch (MalformedURLException e) { return new File(name).toURI().toURL(); }
  }
}
