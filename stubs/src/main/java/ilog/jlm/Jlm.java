/*
 * Plain stand-in for the licence manager of the gantt/graphics library, which no registry serves.
 * It always refuses: no bundle, module or key is ever licensed, nothing is decoded.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.jlm;

import java.io.*;
import java.net.*;
import java.util.*;

/** The licence manager. Registered bundles are kept, but none of them is ever licensed. */
public final class Jlm
{
  /** A product that a bundle accepts, from a minimum version on. */
  public static class ProductAtMinimumVersion
  {
    private final String product;
    private final float version;
    public ProductAtMinimumVersion(String product, float version) { this.product = product; this.version = version; }
    public String getProduct() { return product; }
    public float getVersion() { return version; }
  }

  /** A licensed bundle: its name and the products that grant it. */
  public static class Bundle
  {
    private final String name;
    private final ProductAtMinimumVersion[] products;
    public Bundle(String name, ProductAtMinimumVersion[] products) { this.name = name; this.products = products; }
    public String getName() { return name; }
    public ProductAtMinimumVersion[] getProducts() { return products; }
    public int getBundleVersion() { return 0; }
    public int getBundleMinorVersion() { return 0; }
    public int getBundleSubMinorVersion() { return 0; }
    public int getBundlePatchLevel() { return 0; }
    public int getBundleReleaseDate() { return 0; }
  }

  private static final List<Bundle> bundles = new ArrayList<Bundle>();
  private static final Map<String, List<Runnable>> listeners = new HashMap<String, List<Runnable>>();

  private Jlm() { }

  public static synchronized void registerBundle(Bundle b) { bundles.add(b); }

  /** Always false: no module is licensed. */
  public static boolean isLicensed(String module) { return false; }

  /** Listens for changes of the licence state of a module; as the state never changes, it is never called. */
  public static synchronized void addPropertyChangeListener(String module, Class product, int releaseDate, Runnable l)
  {
    List<Runnable> ls = listeners.get(module);
    if (ls == null) listeners.put(module, ls = new ArrayList<Runnable>());
    ls.add(l);
  }

  /** Always false: there is no maintenance. */
  public static boolean isMaintenanceAlive(int maintenanceEnd, String module) { return false; }

  /** Messages are shown by their id. */
  public static String translate(String msgID) { return msgID; }

  /** The preferences file of the licence dialogs, in the user's home folder. */
  public static URL getPropertiesFileURL(boolean forWriting)
  {
    try {
      return new File(System.getProperty("user.home"), ".jlm.properties").toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static Properties loadProperties(URL url)
  {
    Properties p = new Properties();
    if (url == null) return p;
    try (InputStream in = url.openStream()) {
      p.load(in);
    } catch (IOException e) {
      // no preferences yet
    }
    return p;
  }

  public static void saveProperties(URL url, Properties p)
  {
    if (url == null || !"file".equals(url.getProtocol())) return;
    try (OutputStream out = new FileOutputStream(new File(url.getPath()))) {
      p.store(out, null);
    } catch (IOException e) {
      // the preferences are not kept
    }
  }
}
