/*
 * Presents a Properties object through a key prefix, so names are read and listed relative to it.
 * Nested views share the same Properties and only extend the prefix. The stored prefix is either
 * empty or ends in a dot, and every listing strips it from the names it returns.
 */
package com.calravio.webtop.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class PropertiesView {
  private Properties m_properties;
  private String m_prefix;

  public PropertiesView(Properties properties) {
    this(properties, null);
  }

  public PropertiesView(Properties properties, String prefix) {
    setProperties(properties);
    setPrefix(prefix);
  }

  /**
   * Leaves the properties null, so a subclass must call setProperties before any lookup.
   */
  protected PropertiesView() {
    setPrefix(null);
  }

  private static String withDot(String p) {
    if (p.endsWith("."))
      return p;
    else
      return p + ".";
  }
  
  public final Enumeration propertyNames() {
    return getPropertyNamesPrefixedBy(m_prefix);
  }

  public final Enumeration propertyNamesStartingWith(String prefix) {
    // With view prefix "db." and argument "pool", names starting with "db.pool." are listed, so
    // "db.pool.size" is returned as "size".
    return getPropertyNamesPrefixedBy(withDot(m_prefix + prefix));
  }

  public final Enumeration propertyNamePrefixes() {
    Vector prefixes = new Vector();
    Enumeration iterator = propertyNames();
    while (iterator.hasMoreElements()) {
      String name = (String)iterator.nextElement();
      int dotIndex = name.indexOf('.');
      if (dotIndex != -1) {
        // Keeps the part before the first dot of each relative name once, in first-seen order;
        // names with no dot contribute nothing.
        String prefix = name.substring(0, dotIndex);
        if (!prefixes.contains(prefix))
          prefixes.addElement(prefix);
      }
    }
    return prefixes.elements();
  }
    
  public final String getProperty(String name) {
    return m_properties.getProperty(m_prefix + name);
  }

  public final String getProperty(String name, String defaultValue) {
    return m_properties.getProperty(m_prefix + name, defaultValue);
  }

  public final PropertiesView getPropertiesStartingWith(String prefix) {
    return new PropertiesView(m_properties, m_prefix + prefix);
  }

  public final boolean isEmpty() {
    return !propertyNames().hasMoreElements();
  }

  protected final void setProperties(Properties properties) {
    m_properties = properties;
  }
    
  protected final Properties getProperties() {
    return m_properties;
  }

  private void setPrefix(String p) {
    // A null or empty argument gives no prefix, while "db" and "db." both become "db.".
    m_prefix = ((p == null || p.equals("")) ? "" : withDot(p));
  }

  private Enumeration getPropertyNamesPrefixedBy(String prefix) {
    Enumeration iterator = m_properties.propertyNames();
    int prefixLength = prefix.length();
    if (prefixLength == 0)
      return iterator;
    else {
      Vector names = new Vector();
      for (; iterator.hasMoreElements(); ) {
        String currentName = (String)iterator.nextElement();
        if (currentName.startsWith(prefix))
          names.addElement(currentName.substring(prefixLength));
      }
      return names.elements();
    }
  }
}
