/*
 * Loads images and other resources named as "backend/path" and turns images into ImageIcons. A
 * name goes from the alias table through makeIcon and createIcon, which may first try a
 * language-specific path. It then reaches doGetResource, which checks the shared icon cache before
 * getResource reads the bytes from getResourceStream. That stream comes from the class path for
 * "/client/" paths and the "laf" backend, and from a URL under the last webtop base URL otherwise.
 * Any icon that cannot be loaded comes back as the single shared MISSING_ICON instance, and loaded
 * icons stay cached until cleanCache removes them.
 */
package com.calravio.webtop.client.utils;

import com.calravio.laf.InforLookAndFeel;
import com.calravio.webtop.client.Base64;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.resource.MultiFileProperties;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Static Factory Class to provide ImageIcon and Resource utility methods.
 * 
 */
public class ResourceFactory implements MultiFileProperties.ResourceStreamProvider {

  /**
   * Wraps an icon and draws it flipped left to right; the flipped image is built on the first
   * paint or getImage call and then reused.
   */
  private static class MirroredImageIcon extends ImageIcon {

    private ImageIcon m_originalImageIcon;
    private Image     m_mirroredImage;

    public MirroredImageIcon(ImageIcon a_icon) {
      this.m_originalImageIcon = a_icon;
    }

    /**
     * Paint the icon. This is a form of renderer that handles painting the
     * image. {@inheritDoc}
     */
    @Override
    public synchronized void paintIcon(final Component c, final Graphics g, final int x, final int y) {
      if (this.m_mirroredImage == null) {
        this.m_mirroredImage = horizontalflip(m_originalImageIcon.getImage());
      }
      g.drawImage(this.m_mirroredImage, x, y, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconWidth() {
      // Size comes from the wrapped icon, so layout sees the right size before the flipped image
      // exists.
      return (this.m_originalImageIcon.getIconWidth());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconHeight() {
      return (this.m_originalImageIcon.getIconHeight());
    }

    public BufferedImage horizontalflip(Image img) {
      int w = img.getWidth(null);
      int h = img.getHeight(null);
      BufferedImage dimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = dimg.createGraphics();
      // The source corners run from x=w back to x=0 while the destination runs from 0 to w, so
      // each row is reversed and the rightmost source column lands in the leftmost destination
      // column.
      g.drawImage(img, 0, 0, w, h, w, 0, 0, h, null);
      g.dispose();

      return dimg;
    }

    @Override
    public Image getImage() {
      if (this.m_mirroredImage == null) {
        this.m_mirroredImage = horizontalflip(m_originalImageIcon.getImage());
      }
      return this.m_mirroredImage;
    }
  }

  /**
   * "Missing" name for GIF file.
   */
  public static final String TYPE_MISSING          = "missing";
  /**
   * Icon directories.
   */
  private static final String[] ICON_DIRECTORIES    = { "laf/icons/", "webtop/client/icons/" };
  /**
   * "Missing" GIF file.
   */
  private static final String MISSING_IMAGE_NAME   = "webtop/client/icons/missing.gif";

  /**
   * Cache to hold images for reuse.
   */
  private static final Hashtable<String, ImageIcon> s_cache            = new Hashtable<String, ImageIcon>();
  /**
   * "Missing" image.
   */
  private static final ImageIcon MISSING_ICON        = initMissingIcon();
  /**
   * Hashtable to store list of Imagename/Iconname mappings.
   */
  private static Hashtable<String, String>   s_imgStore        = new Hashtable<String, String>();

  /**
   * Directory URL prefix used in local mode, worked out on first need; null means not yet computed
   * and empty means the lookup failed.
   */
  private static String	   m_localWebAppDir;

  /**
   * Setter found by reflection on the applet plugin class loader; stays null when that loader is
   * not the one in use.
   */
  private static Method  s_setCodeBaseLookupMethod;
  /**
   * Set before the first reflective lookup, so the lookup is tried once even when it fails.
   */
  private static boolean s_lookedForSetCodeBaseLookupMethod;

  /**
   * Associate an image name to an icon name. This association is only valid on
   * the client side
   * 
   * @param a_backend
   *          Backend name.
   * @param a_name
   *          Resource name.
   * @param a_small
   *          Small icon or not.
   * @param a_resource
   *          Resource.
   */
  public static synchronized void storeResource(String a_backend, String a_name, boolean a_small, String a_resource) {
    // The first small resource stored for a backend also becomes its generic "icon" entry, and
    // later ones do not replace it. Example: storeResource("erp","open",true,"erp/o.gif") on an
    // empty table adds "erp,icon,true" and "erp,open,true", both mapped to "erp/o.gif".
    if ((a_small) && (s_imgStore.get(a_backend + ",icon,true") == null)) {
      s_imgStore.put(a_backend + ",icon,true", a_resource);
    }

    // Keys join backend, name and size flag with commas, the same form getNameViaAlias reads; a
    // repeated call for the same triple overwrites the earlier entry.
    s_imgStore.put(a_backend + "," + a_name + "," + a_small, a_resource);

  }

  /**
   * Get resource via an alias.
   * 
   * @param a_backend
   *          Backend name.
   * @param a_name
   *          Resource name.
   * @param a_small
   *          Small icon or not.
   * @return Resource in byte array.
   */
  public static byte[] getResourceViaAlias(String a_backend, String a_name, boolean a_small) {
    String resource = getNameViaAlias(a_backend, a_name, a_small);
    return getResource(resource);
  }

  private static String getNameViaAlias(String a_backend, String a_name, boolean a_small) {
    String resource = s_imgStore.get(a_backend + "," + a_name + "," + a_small);

    // Without a stored alias the name is used as a path: ("erp","x.gif",false) becomes
    // "erp/x.gif", while a name already starting with the backend, or an empty backend, keeps the
    // name as is. A null name with no alias gives null, which getResource and makeIcon treat as
    // not found.
    if ((resource == null) && (a_name != null)) {
      if (a_backend == null || a_backend.equals("") ||
               a_name.startsWith(a_backend)) {
        resource = a_name;
      } else {
        resource = a_backend + "/" + a_name;
      }
    }

    return resource;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public InputStream getPropertiesResourceStream(String a_resourceName) {
    // Lets MultiFileProperties read properties files through the same lookup as icons, with
    // connection caching and server lookup both on.
    return getResourceStream(a_resourceName);
  }

  /**
   * Seek and find icon by name in a series of directories
   * 
   * @param iconName
   *          Icon name.
   * @param component
   *          Component used to determine the icon language.
   * @param paths
   *          Path.
   * @return ImageIcon.
   */
  public static ImageIcon seekIcon(String iconName, Component component, String... paths) {
    // Tries each path prefix in order and stops at the first result that is not the shared
    // MISSING_ICON instance, compared by identity because makeIcon returns that object on failure;
    // no paths, or no hit, gives MISSING_ICON.
    ImageIcon imageIcon = MISSING_ICON;
    if (paths.length > 0) {
      for (int i = 0; (imageIcon == MISSING_ICON) && (i < paths.length); i++) {
        String path = paths[i];
        imageIcon = makeIcon(path + iconName, true, component);
      }
    }
    return imageIcon;
  }

  @SuppressWarnings("unchecked")
  private static void onlyLookInJarFilesForResourcesIfApplet (Class a_class,
                                                              boolean a_only)
  {
    final ClassLoader classLoader = a_class.getClassLoader();
    // The plugin loader class is looked up once; when it is absent Class.forName throws, the trace
    // is printed that one time and the method stays null, so later calls do nothing.
    if (!s_lookedForSetCodeBaseLookupMethod) {
      s_lookedForSetCodeBaseLookupMethod = true;
      try {
        final Class appletClassLoader = Class.forName("sun.plugin2.applet.Plugin2ClassLoader");
        if (appletClassLoader.isInstance(classLoader)) {
          s_setCodeBaseLookupMethod = classLoader.getClass().getMethod("setCodebaseLookup",
                                                                       boolean.class);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (s_setCodeBaseLookupMethod != null) {
      try {
        // Passing !a_only turns the loader's codebase lookup off for true and back on for false.
        s_setCodeBaseLookupMethod.invoke(classLoader,
                     !a_only);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static InputStream getResourceAsStream(Class a_class,
                                                 String a_resourcename)
  {
    // Names under this prefix are never read from the class path and give null at once.
    if (a_resourcename.startsWith("language/homepages-")) {
      return null;
    }
    InputStream resource = null;
    // A .gif name is first tried as .png through one recursive call; the .png name no longer ends
    // in .gif, so the recursion stops there, and the .gif file is read only when no .png is found.
    if (a_resourcename.endsWith(".gif"))  {
      resource = getResourceAsStream(a_class,
                                     a_resourcename.replaceFirst(".gif", ".png"));
    }
    
    if (resource == null) {
      // Codebase lookup is switched off only around this read, so under the applet plugin loader
      // the read is limited to its jar files, and it is switched back on right after.
      onlyLookInJarFilesForResourcesIfApplet(a_class, true);
      resource = a_class.getResourceAsStream(a_resourcename);
      onlyLookInJarFilesForResourcesIfApplet(a_class, false);
      // A stream whose class name ends in EmptyInputStream counts as not found.
      if (resource != null && resource.getClass().getName().endsWith("EmptyInputStream")) {
        resource = null;
      }
    }
    return resource;
  }

  /**
   * Get resource as stream. Applet code creates an HttpURLConnection to read
   * the resource from the webserver.
   * 
   * @param a_resourcename
   *          Resource name.
   * @return InputStream.
   */
  public static InputStream getResourceStream(String a_resourcename) { return getResourceStream (a_resourcename, true, true); }

  /**
   * Splits the name at its first slash into a backend and a path that keeps the slash, then picks
   * a source. Names such as "webtop/client/icons/a.gif" are read from the class path next to
   * Framework or a backend class, "laf/..." names next to InforLookAndFeel, and all others from a
   * URL. a_useCache only sets URLConnection caching, and a_lookOnServer false restricts the lookup
   * to the class path.
   */
  public static InputStream getResourceStream(String a_resourceName, boolean a_useCache, boolean a_lookOnServer) {

    InputStream resource = null;
    String backendName = "";

    if (a_resourceName == null || a_resourceName.equals(""))
      return null;

    // parse the resource name in to backend and resource

    int index = a_resourceName.indexOf('/');

    // No slash, or a slash at position 0, leaves no backend name, so the name is rejected.
    if (index <= 0) {
      return null;
    }

    backendName = a_resourceName.substring(0, index);
    String resourceName = a_resourceName.substring(index, a_resourceName.length());

    if (resourceName.equals("") || resourceName.equals("null")) {
      return null;
    }

    if (resource == null && resourceName.startsWith("/client/")) {

      // local resource
      Class clazz = null;
      // For "laf/client/..." no class is used, so only the server lookup below can find it.
      if (backendName.equals("webtop")) {
        clazz = Framework.class;
      } else if (backendName.equals("laf")) {
        clazz = null;
      } else {
        clazz = Framework.getBackendClass(backendName);
        if (clazz == null) {
          Tracer.getInstance().trace("Backend " + backendName + " not found.");
        }
      }

      if (clazz != null) {
        // substring(8) drops the "/client/" prefix, giving a path relative to the chosen class's
        // package.
        resource = ResourceFactory.getResourceAsStream(clazz, resourceName.substring(8, resourceName.length()));
      }

      // yet another place to look for the client resource...

      if (resource == null && a_lookOnServer) {
        try {
          // Fallback for client resources: in local mode the system class loader reads
          // "com/calravio/webtop/client/icons/a.gif", otherwise the same path is fetched under
          // "applets/" of the base URL; any failure leaves the result null.
          if (CommLib.getLastWebtopBaseUrl().startsWith ("local")) {
            resource = ClassLoader.getSystemResourceAsStream ("com/calravio/" + backendName + resourceName);
          } else {
            String urlString = CommLib.getLastWebtopBaseUrl() + "applets/com/calravio/" + backendName + resourceName;
            URL url = new URL(urlString);

            resource = url.openConnection().getInputStream();
          }
        } catch (Exception e) {
        }
      }
    } else if (resource == null && "laf".equals (backendName)) {
     Class clazz = InforLookAndFeel.class;
     // substring(1) drops the leading slash, so "laf/icons/x.gif" is read as "icons/x.gif" next to
     // InforLookAndFeel.
     resource = ResourceFactory.getResourceAsStream(clazz, resourceName.substring(1));
    } else {
      if (a_lookOnServer) {
        // local webserver resource

        try {
          String urlString = null;

          // In local mode urlString starts from m_localWebAppDir. If that is empty, the URL below
          // throws, and the catch below turns it into a null result.
          if (CommLib.getLastWebtopBaseUrl().startsWith("local")) {
        	
        	// Determine the local web application directory once
        	if (m_localWebAppDir == null) {
        	  try {
        	    Class dispatchClass = Class.forName("com.calravio.webtop.servlet.LocalWebtopDispatcher");
        	    String fileName = "/english.properties";
        	    URL url = dispatchClass.getResource(fileName);
        	    String path = url.getFile().substring(0, url.getFile().length() - fileName.length() + 1);
        	    File check = new File(path);
        	    if (check.exists()) {
        	  	  m_localWebAppDir = "file://localhost" + path + "../../";
        	    } else {
        	      m_localWebAppDir = "";
        	    }
        	  } catch (Exception e) {
        	    // Any failure, including the dispatcher class not being found, leaves an empty
        	    // prefix so the lookup is not repeated.
        	    m_localWebAppDir = "";
        	  }
        	}              
        	urlString = m_localWebAppDir;
          } else {
            urlString = CommLib.getLastWebtopBaseUrl();
          }

          // The webtop backend's images sit directly under "images", while other backends add
          // their own folder; "erp/a.gif" becomes the base URL plus "erp/images/a.gif".
          if (!backendName.equals("webtop")) {
            urlString += backendName + "/";
          }
          urlString += "images" + resourceName;

          URL url = new URL(urlString);

          URLConnection openConnection = url.openConnection();
          openConnection.setUseCaches(a_useCache);

          resource = openConnection.getInputStream();

        }

        catch (Exception e) {
          // Ignore, we get here if a resource is not found and the
          // resource == null test will catch it
          resource = null;
        }
      }
    }
    return resource;
  }

  /**
   * Load resource.
   * 
   * @param a_resourceName
   *          Resource name.
   * @return Resource in byte array.
   */
  public static byte[] getResource(String a_resourceName) { return getResource (a_resourceName, true, true); }

  /**
   * Copies the whole stream into a byte array in 1024-byte reads. Returns null when no stream can
   * be opened, on an IOException (which is traced), or when the resource is empty.
   */
  public static byte[] getResource(String a_resourceName, boolean a_useCache, boolean a_lookOnServer) {
    if (a_resourceName == null) return null;

    // read resource as stream

    byte[] buffer = new byte[1024];
    try {
      InputStream resource = ResourceFactory.getResourceStream(a_resourceName, a_useCache, a_lookOnServer);

      if (resource == null) {
        return null;
      }

      BufferedInputStream in = new BufferedInputStream(resource);
      ByteArrayOutputStream out = new ByteArrayOutputStream(1024);

      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }

      in.close();
      out.flush();

      buffer = out.toByteArray();

    }

    catch (IOException ioe) {
      Tracer.getInstance().trace(ioe.toString());
      return null;
    }

    if (buffer == null) {
      Tracer.getInstance().trace(a_resourceName + " not found.");
      return null;
    }

    // A zero-length resource is traced as a warning and treated like a missing one.
    if (buffer.length == 0) {
      Tracer.getInstance().trace("warning: " + a_resourceName + " is zero-length");
      return null;
    }

    return buffer;
  }

  /**
   * Make Icon via name
   * 
   * @param a_backend
   *          Backend name.
   * @param a_name
   *          Icon name.
   * @param a_small
   *          Small icon or not.
   * @return ImageIcon.
   */
  public static ImageIcon makeIconViaAlias(String a_backend, String a_name, boolean a_small) {

    // Resolves the alias as getNameViaAlias does, so an unknown alias is loaded as "backend/name".
    String resource = getNameViaAlias(a_backend, a_name, a_small);
    return makeIcon(resource);

  }

  /**
   * Returns the ImageIcon for the given file name. If the file does not exists,
   * will return the image "missing.GIF"
   * 
   * @param a_gifFile
   *          - icon to map as a file name
   * @return Image
   */
  public static ImageIcon makeIcon(String a_gifFile) {
    return makeIcon(a_gifFile, true);
  }

  /**
   * a_mirror true routes to mirrorIcon; false gives the plain cached icon.
   */
  public static ImageIcon makeIcon(String a_gifFile, boolean a_cache, boolean a_mirror) {
    if (a_mirror) {
      return mirrorIcon(a_gifFile, a_cache);
    }
    
    return makeIcon(a_gifFile, a_cache);
  }
  
  /**
   * A cached mirrored icon is returned at once; otherwise the plain icon is loaded, wrapped and
   * the wrapper cached. MISSING_ICON is returned unwrapped and nothing is cached for it, so a
   * later call tries again.
   */
  public static ImageIcon mirrorIcon (String a_gifFile, boolean a_cache) {
    // The mirrored icon is cached under its own key, so the plain icon of the same name stays
    // unflipped.
    ImageIcon icon = s_cache.get ("mirrored:" + a_gifFile);
    if (icon == null) {
      icon = makeIcon (a_gifFile, a_cache);
    }
    if (!(icon instanceof MirroredImageIcon) &&
        icon != MISSING_ICON) {
      MirroredImageIcon mii = new MirroredImageIcon (icon);
      icon = mii;
      s_cache.put ("mirrored:" + a_gifFile, mii);
    }
    return icon;
  }

  public static synchronized ImageIcon makeIcon(String a_gifFile, boolean a_useCache) {
    return makeIcon(a_gifFile, a_useCache, null);
  }

  public static synchronized ImageIcon makeIcon(String a_gifFile, Component a_component) {
    return makeIcon(a_gifFile, true, a_component);
  }

  /**
   * A null name, a null result from createIcon or an IOException all give the shared MISSING_ICON;
   * the component only chooses the language for the localized lookup.
   */
  public static synchronized ImageIcon makeIcon(String a_gifFile, boolean a_useCache, Component a_component) {

    if (a_gifFile == null) {
      return MISSING_ICON;
    }

    ImageIcon icon = null;

    try {
      icon = createIcon(a_gifFile, a_useCache, a_component);
      if (icon == null) {
        icon = MISSING_ICON;
      }
    } catch (IOException e) {
      icon = MISSING_ICON;
    }

    return icon;
  }

  /**
   * Runs during class initialization through the MISSING_ICON field, which relies on s_cache being
   * declared and created above that field, since doGetResource reads and writes the cache. The
   * empty language skips the localized lookup, and an IOException yields a blank ImageIcon.
   */
  private static synchronized ImageIcon initMissingIcon() {

    ImageIcon icon = null;
    try {
      icon = createIcon(MISSING_IMAGE_NAME , true, "");
      icon.setDescription(TYPE_MISSING);
    } catch (IOException e) {
      icon = new ImageIcon();
    }

    return icon;
  }

  /**
   * Return "missing" icon.
   * 
   * @return Missing icon.
   */
  public static ImageIcon getMissingIcon() {
    return ResourceFactory. MISSING_ICON;
  }

  /**
   * The cache is keyed by a_cacheFilename when given, else by the name itself, and is read
   * whatever a_useCache says; a_useCache only reaches the URL connection. Null bytes are not
   * cached, so a later call reads again.
   */
  private static ImageIcon doGetResource(String a_gifFile,
                                         boolean a_useCache,
                                         String a_cacheFilename,
                                         boolean a_lookOnServer)
                                         throws IOException {
    ImageIcon icon = s_cache.get(a_cacheFilename == null ? a_gifFile : a_cacheFilename);

    if (icon == null) {

      byte[] bytes = getResource(a_gifFile, a_useCache, a_lookOnServer);

      if (bytes != null) {
        try {
          // A NullPointerException from building the icon is traced and rethrown as an
          // IOException, so callers treat the image as missing.
          icon = new ImageIcon(bytes);
        }

        catch (NullPointerException e) {
          Tracer.getInstance().trace("Image resource '" + a_gifFile + "' not found.");
          throw new IOException("Image resource '" + a_gifFile + "' not found.", e);
        }
        s_cache.put(a_cacheFilename == null ? a_gifFile : a_cacheFilename, icon);
      }
    }
    return icon;
  }


  /**
   * A null component, or one for which WebtopFinder finds no Webtop, yields an empty language,
   * which turns off the localized lookup.
   */
  private static String getComponentLanguage(Component a_component) {
    Component component = a_component;
    String language = "";

    Webtop webtop = WebtopFinder.find(component);

    if (webtop != null) {
      language = webtop.getLanguage();
    }

    return language;
  }

  private static synchronized ImageIcon createIcon(String a_gifFile,
                                                   boolean a_useCache,
                                                   Component c)
                                                   throws IOException {

    ImageIcon icon = createIcon(a_gifFile, a_useCache, getComponentLanguage(c));

    return icon;
  }

  private static synchronized ImageIcon createIcon(String a_gifFileName,
                                                   boolean a_useCache,
                                                   String a_language)
                                                   throws IOException {
    // Names starting with "bin:" carry Base64 image data and are decoded directly, without the
    // cache.
    if (a_gifFileName.startsWith("bin:")) {
      return createIconFromBase64String(a_gifFileName.substring(4));
    } else {

      // && binds tighter than ||, so the server is searched for any "webtop/ssa/" name and for
      // "erp/" names outside "erp/client/"; "erp/x.gif" gives true and "erp/client/x.gif" false.
      final boolean lookOnServer = a_gifFileName.startsWith("webtop/ssa/") ||
                                   a_gifFileName.startsWith("erp/") &&
                                   !a_gifFileName.startsWith("erp/client/");
      ImageIcon icon = null;

      if (StringUtil.notEmpty(a_language)) {
        String langGifFile = getLanguageGifFilePath(a_gifFileName, a_language);

        try {
          // The localized file is never searched on the server and is cached under its own path;
          // if it is absent or fails to load, the plain name is tried with the normal server rule.
          icon = doGetResource(langGifFile, a_useCache, langGifFile, false);
          if (icon == null) {
            icon = doGetResource(a_gifFileName, a_useCache, null, lookOnServer);
          }
        }

        catch (IOException e) {
          icon = doGetResource(a_gifFileName,  a_useCache, null, lookOnServer);
        }

      } else {
        icon = doGetResource(a_gifFileName, a_useCache, null, lookOnServer);
      }

      return icon;
    }
  }

  /**
   * Inserts the language folder after a known icon directory: "laf/icons/save.gif" with "de"
   * becomes "laf/icons/de/save.gif"; names under neither directory come back unchanged.
   */
  private static String getLanguageGifFilePath(String a_gifFileName,
                                               String a_language) {
    String langGifFile = a_gifFileName;
    if (StringUtil.notEmpty(a_language)) {
      String currentIconDir = null;
      for (String iconDir : ICON_DIRECTORIES) {
        if (a_gifFileName.startsWith(iconDir)) {
          currentIconDir = iconDir;
        }
      }
      if (currentIconDir != null) {
        langGifFile = currentIconDir + a_language + "/" + a_gifFileName.substring(currentIconDir.length());
      }
    }
    return langGifFile;
  }

  /**
   * Returns false for "bin:" data and for "erp/" names outside "erp/client/", true otherwise;
   * unlike createIcon's server rule, "webtop/ssa/" names count as client side here.
   */
  public static boolean isAvailableAtClient(String a_gifFileName) {
    if (a_gifFileName.startsWith("bin:")) {
      return false;
    }
    final boolean webserverIcon =  a_gifFileName.startsWith("erp/") &&
                                   !a_gifFileName.startsWith("erp/client/");

    return !webserverIcon;
  }

  /**
   * Any decoding or image error gives MISSING_ICON.
   */
  private static ImageIcon createIconFromBase64String(String base64Image) {
    try {
      byte[] imageData = Base64.decode(base64Image);
      return new ImageIcon(imageData);
    } catch (Exception e) {
      return MISSING_ICON;
    }
  }

  /**
   * Drops both the plain and the mirrored cache entries for a name, so the next request loads it
   * again.
   */
  public static synchronized void cleanCache(String a_gifFile) {
    s_cache.remove(a_gifFile);
    s_cache.remove("mirrored:" + a_gifFile);
  }

  /**
   * Preloads the cache under a_name, so a later makeIcon with that exact name is served from it
   * with no lookup; a bad string caches MISSING_ICON under that name.
   */
  public static synchronized void cacheBase64Icon(String a_name, String a_base64Image) {
    s_cache.put(a_name, createIconFromBase64String(a_base64Image));
  }

  public static void cacheBase64Icon(String a_backend, String a_name, String a_base64Image) {
    // Joins with "/" into the "backend/name" form that getNameViaAlias builds for names without an
    // alias.
    cacheBase64Icon(a_backend + "/" + a_name, a_base64Image);
  }

}
