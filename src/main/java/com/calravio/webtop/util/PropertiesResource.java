/*
 * Loads a named properties file from the class path and exposes it through the unprefixed
 * PropertiesView API; refresh rereads the resource and replaces the view's properties. When the
 * loaded file sets properties.cache to true, the constructor also stores the result in a static
 * table keyed by resource name.
 */
package com.calravio.webtop.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class PropertiesResource extends PropertiesView 
{
  private static final String CACHE_PROPERTIES_PROPERTY = "properties.cache";
  private static final boolean CACHE_PROPERTIES_BY_DEFAULT = false;
  private static final Hashtable s_propertiesCache = new Hashtable();
  private final String m_resourceName;

  public PropertiesResource(String resourceName) throws IOException {
    m_resourceName = resourceName;
    // refresh must run before mustCacheProperties, which reads through getProperty and so needs
    // the properties already set.
    refresh();
    if (mustCacheProperties())
      s_propertiesCache.put(resourceName, getProperties());
  }

  private Properties getPropertiesFor(String path) throws IOException {
    Properties result = (Properties)s_propertiesCache.get(path);
    if (result != null)
      return result;
    else
      return getFreshPropertiesFor(path);
  }

  private Properties getFreshPropertiesFor(String path) throws IOException {
    InputStream stream = getResourceAsStream(path);
    if (stream == null)
      return null;
    else {
      Properties result = new Properties();
      result.load(stream);
      stream.close();
      return result;
    }
  }

  private InputStream getResourceAsStream(String p) {
    // getClassLoader returns null for classes loaded by the bootstrap loader, which is why the
    // system class loader is used as a fallback.
    ClassLoader loader = getClass().getClassLoader();
    if (loader != null) 
      return loader.getResourceAsStream(p);
    else
      return ClassLoader.getSystemResourceAsStream(p);
  }

  public void refresh() throws IOException {
    Properties newProperties = getFreshPropertiesFor(m_resourceName);
    if (newProperties != null) 
      setProperties(newProperties);
    else
      throw new IOException("Could not find system resource " + m_resourceName);
  }

  protected boolean mustCacheProperties() {
    String property = getProperty(CACHE_PROPERTIES_PROPERTY);
    if (property != null) 
      return property.toLowerCase().equals("true");
    else
      return CACHE_PROPERTIES_BY_DEFAULT;
  }
}
