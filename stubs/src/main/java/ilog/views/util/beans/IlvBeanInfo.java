/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.beans;

import java.beans.*;
import java.util.*;

/**
 * A bean info built from descriptors whose attributes are given as name/value pairs:
 * "displayName", "shortDescription", "propertyEditorClass", "expert", "hidden", "preferred",
 * "bound"; any other pair (such as "resourceBundle") is kept as a named value.
 */
public class IlvBeanInfo extends SimpleBeanInfo
{
  private static void apply(FeatureDescriptor d, Object[] attributes)
  {
    if (attributes == null) return;
    for (int i = 0; i + 1 < attributes.length; i += 2) {
      String key = String.valueOf(attributes[i]);
      Object v = attributes[i + 1];
      if ("displayName".equals(key)) d.setDisplayName((String) v);
      else if ("shortDescription".equals(key)) d.setShortDescription((String) v);
      else if ("expert".equals(key)) d.setExpert(Boolean.TRUE.equals(v));
      else if ("hidden".equals(key)) d.setHidden(Boolean.TRUE.equals(v));
      else if ("preferred".equals(key)) d.setPreferred(Boolean.TRUE.equals(v));
      else if ("propertyEditorClass".equals(key) && d instanceof PropertyDescriptor) ((PropertyDescriptor) d).setPropertyEditorClass((Class) v);
      else if ("bound".equals(key) && d instanceof PropertyDescriptor) ((PropertyDescriptor) d).setBound(Boolean.TRUE.equals(v));
      else d.setValue(key, v);
    }
  }

  public static BeanDescriptor createBeanDescriptor(Class beanClass, Object[] attributes)
  {
    BeanDescriptor d = new BeanDescriptor(beanClass);
    apply(d, attributes);
    return d;
  }

  public static PropertyDescriptor createPropertyDescriptor(Class beanClass, String name, Object[] attributes)
  {
    try {
      PropertyDescriptor d = new PropertyDescriptor(name, beanClass);
      apply(d, attributes);
      return d;
    } catch (IntrospectionException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public static IndexedPropertyDescriptor createIndexedPropertyDescriptor(Class beanClass, String name, Object[] attributes)
  {
    try {
      IndexedPropertyDescriptor d = new IndexedPropertyDescriptor(name, beanClass);
      apply(d, attributes);
      return d;
    } catch (IntrospectionException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /** The descriptors of both arrays; with replace, a later one of the same name replaces the parent's. */
  public static PropertyDescriptor[] mergePropertyDescriptors(Class beanClass, PropertyDescriptor[] parent, PropertyDescriptor[] own, boolean replace)
  {
    Map<String, PropertyDescriptor> m = new LinkedHashMap<String, PropertyDescriptor>();
    if (parent != null) for (PropertyDescriptor d : parent) m.put(d.getName(), d);
    if (own != null) for (PropertyDescriptor d : own) if (replace || !m.containsKey(d.getName())) m.put(d.getName(), d);
    return m.values().toArray(new PropertyDescriptor[0]);
  }

  /** The bean infos of the superclass of the bean class. */
  public static BeanInfo[] getSuperClassBeanInfo(Class beanClass)
  {
    try {
      return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
    } catch (IntrospectionException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
