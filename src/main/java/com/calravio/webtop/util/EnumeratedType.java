/*
 * Base class for type-safe enumerations: each constructed instance registers itself in a static
 * list for its concrete class, which Info reads to iterate values or find one by its id string.
 * Equality and hashing use only the class and the id string.
 */
package com.calravio.webtop.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class EnumeratedType implements Serializable {
  private static final Hashtable s_typeValueCombinations = new Hashtable();

  private final String m_idString;
  private int m_index;

  protected EnumeratedType(String idString) {
    Class type = this.getClass();
    if (!s_typeValueCombinations.containsKey(type)) 
      s_typeValueCombinations.put(type, new Vector());
    
    Vector values = valuesForClass(type);
    // The index is the count of earlier instances of the same concrete class, so the first gets 0
    // and the second 1; a repeated id gets a new index but still equals the earlier instance.
    m_index = values.size();
    m_idString = idString;
    values.addElement(this);
  }

  private static Vector valuesForClass(Class type) {
    // Returns null for a class with no constructed instance, so Info methods throw
    // NullPointerException until at least one instance of that class exists.
    return (Vector)(s_typeValueCombinations.get(type));
  }
  
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (!(other.getClass().equals(this.getClass())))
      return false;
    return m_idString.equals(((EnumeratedType)other).m_idString);
  }

  public int hashCode() {
    return m_idString.hashCode();
  }

  public String toString() {
    return m_idString;
  }

  public int index() {
    return m_index;
  }

  public static class Info {
    private final Class m_class;
    
    public Info(Class type) {
      m_class = type;
    }

    public Enumeration elements() {
      return valuesForClass(m_class).elements();
    }

    public Iterator iterator() {
      return valuesForClass(m_class).iterator();
    }

    public EnumeratedType value(String idString) {
      Enumeration iterator = elements();
      while (iterator.hasMoreElements()) {
        EnumeratedType value = (EnumeratedType)iterator.nextElement();
        if (value.m_idString.equals(idString)) 
          return value;
      }
      return null;
    }
  }
}
