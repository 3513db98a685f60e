package com.calravio.webtop.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is responsible for reading and caching system properties
 * files.
 * 
 */
public class PropertiesResource extends PropertiesView {
	private static final String CACHE_PROPERTIES_PROPERTY = "properties.cache";
	private static final boolean CACHE_PROPERTIES_BY_DEFAULT = false;

	/**
	 * Shared by all instances and keyed by resource name; an entry is only added when the resource
	 * itself sets properties.cache=true.
	 */
	private static final Hashtable s_propertiesCache = new Hashtable();
	private final String m_resourceName;

	/**
	 * @param a_resourceName the name of the system resource to read properties from
	 * @throws IOException if resource could not be read
	 */
	public PropertiesResource(String a_resourceName) throws IOException {
		m_resourceName = a_resourceName;

		// The properties have to be loaded first, because mustCacheProperties reads its flag out
		// of them.
		refresh();

		if (mustCacheProperties()) {
			s_propertiesCache.put(a_resourceName, getProperties());
		}
	}

	/*
	 * If the properties were cached, return the cached ones,
	 * otherwise get them from the system resource. 
	 */
	private Properties getPropertiesFor(String a_resourceName) throws IOException {
		// Only reached through this method, whereas refresh always rereads the resource and does
		// not update the cache.
		Properties cachedProperties = (Properties) s_propertiesCache.get(a_resourceName);
		if (cachedProperties != null) {
			return cachedProperties;
		}
		return getFreshPropertiesFor(a_resourceName);
	}

	/*
	 * Make sure that fresh properties are read from the resource file.
	 */
	private Properties getFreshPropertiesFor(String a_resourceName) throws IOException {
		// The class's own loader is used, and the system loader is used when the class came from
		// the bootstrap loader and its loader is null.
		InputStream inputStream = getResourceAsStream(a_resourceName);
		if (inputStream == null) {
			return null; /* resource not found */
		}
		Properties properties = new Properties();
		properties.load(inputStream);
		inputStream.close();
		return properties;
	}

	private InputStream getResourceAsStream(String a_resourceName) {
		Class clazz = getClass();
		ClassLoader classLoader = clazz.getClassLoader();
		if (classLoader != null) {
			return classLoader.getResourceAsStream(a_resourceName);
		}
		else {
			return ClassLoader.getSystemResourceAsStream(a_resourceName);
		}
	}

	/**
	 * Resets the properties read from the system resource
	 * @throws IOException if resource cannot be read
	 */
	public void refresh() throws IOException {
		Properties properties = getFreshPropertiesFor(m_resourceName);
		if (properties == null) {
			throw new IOException("Could not find system resource " + m_resourceName);
		}
		setProperties(properties);
	}

	/**
	 * use in subclasses to make caching a behavior. For instance, static resources can
	 * have the attribute <code>properties.cache=true</code> saved there itself
	 * return true if must cache
	 */
	protected boolean mustCacheProperties() {
		String cacheProperty = getProperty(CACHE_PROPERTIES_PROPERTY);
		if (cacheProperty == null) {
			return CACHE_PROPERTIES_BY_DEFAULT;
		}
		// The comparison ignores case, so "TRUE" also turns caching on.
		return cacheProperty.toLowerCase().equals("true");
	}
}
