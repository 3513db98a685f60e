package com.calravio.webtop.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class is responsible for handling properties and property names
 * that actually have the same prefix.
 * 
 * For instance you can call <code>getProperty("xxx")</code> on an object
 * of this class  that is based on a <code>Properties</code> object and
 * a prefix <code>yyy</code> to actually get the properties stored in 
 * the <code>Properties</code> object with the name
 * <code>yyy.xxx</code>.
 */ 
public class PropertiesView {
	private Properties m_properties;
	private String m_prefix;

	/**
	 * Constructs a view on <code>a_properties</code> without a prefix
	 */
	public PropertiesView(Properties a_properties) {
		this(a_properties, null);
	}
	
	/**
	 * Constructs a view on <code>a_properties</code> with a prefix
	 * @param a_properties the properties object
	 * @param a_prefix the prefix to be used to select properties from
	 */
	public PropertiesView(Properties a_properties, String a_prefix) {
		setProperties(a_properties);
		setPrefix(a_prefix);
	}
	
	protected PropertiesView() {
		setPrefix((String) null);
	}

	/**
	 * Adds a trailing '.' unless one is already there, e.g. "a" becomes "a." and "a." stays as it
	 * is.
	 */
	private static String withDot(String a_string) {
		return (a_string.endsWith(".") ? a_string : a_string + ".");
	}

	/**
	 * @return the stripped property names with the prefix used for filtering.
	 */
	public final Enumeration propertyNames() {
		return getPropertyNamesPrefixedBy(m_prefix);
	}
	
	/**
	 * @return the stripped property names with a prefix for this object and another
	 * prefix used for filtering
	 */
	public final Enumeration propertyNamesStartingWith(String a_prefix) {
		// A view with no prefix plus "x" gives "x."; a view with prefix "a." plus "x" gives
		// "a.x.".
		return getPropertyNamesPrefixedBy(withDot(m_prefix + a_prefix));
	}

	/**
	 * @return the first segments of property names enumerating up to the first '.' and returning only those ones once
	 * that start with the prefix of this view if given
	 */
	public final Enumeration propertyNamePrefixes() {
		Vector result = new Vector();
		for (Enumeration e = propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Names without a '.' are left out, and each first segment is listed once in the order
			// it is first met.
			int dotIndex = name.indexOf('.');
			if (dotIndex != -1) {
				String prefix = name.substring(0, dotIndex);
				if (!result.contains(prefix)) {
					result.addElement(prefix);
				}
			}
		}
		return result.elements();
	}

	/**
	 * @param a_name the property name to look for without the prefix for this view
	 */
	public final String getProperty(String a_name) {
		// The view's prefix is put in front of the name as it is, e.g. prefix "a." with "b" looks
		// up "a.b".
		return m_properties.getProperty(m_prefix + a_name);
	}

	/**
	 * @param a_name the property name to look for without the prefix for this view
	 * @param a_default the default value is no property with the name <code>a_name</code>is found.
	 */
	public final String getProperty(String a_name, String a_default) {
		return m_properties.getProperty(m_prefix + a_name, a_default);
	}

	/**
	 * @param a_prefix the prefix to be filtered for in addition to the prefix of this object
	 * @return a view of this one with an additional prefix filtering
	 */
	public final PropertiesView getPropertiesStartingWith(String a_prefix) {
		return new PropertiesView(m_properties, m_prefix + a_prefix);
	}

	/**
	 * @return true if no property names are there.
	 */
	public final boolean isEmpty() {
		return !propertyNames().hasMoreElements();
	}

	/**
	 * a method not for general use that sets the properties object on which
	 * this view acts
	 */
	protected final void setProperties(Properties a_properties) {
		m_properties = a_properties;
	}

	/**
	 * a method not for general use that allows access the properties object
	 * on which this view acts
	 */
	protected final Properties getProperties() {
		return m_properties;
	}

	private void setPrefix(String a_prefix) {
		// An empty or null prefix is stored as "" so the concatenations never produce "null"; any
		// other prefix always ends in '.'.
		m_prefix = (a_prefix == null || a_prefix.equals("")) ? "" : withDot(a_prefix);
	}
	
	/*
	 * Strip the prefix from all properties starting with the given prefix
	 */
	private Enumeration getPropertyNamesPrefixedBy(String a_prefix) {
		Enumeration propertyNames = m_properties.propertyNames(); 
		// With an empty prefix the names are returned without any filtering or copying.
		if (a_prefix.length() == 0) {
			return propertyNames;
		}
		Vector result = new Vector();
		for (Enumeration e = propertyNames; e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (name.startsWith(a_prefix)) {
				result.addElement(name.substring(a_prefix.length()));
			}
		}
		return result.elements();
	}
}
