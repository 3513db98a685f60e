package com.calravio.webtop.util.resource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Resource
{
	// whether to load the files locally (file system or classpath) or through URLs
	private boolean m_localResources = false;

	// the location for finding the resources
	private String m_basePath;

	// the merged properties of the properties files of langauge and client type
	private MultiFileProperties m_allResources;

	// the merged properties of the properties files of the default langauge and client type (only if
	// the current language is not the
	// default language, for finding keys that are not yet translated)
	private MultiFileProperties m_defaultResources;

	// map of the prefixes of the properties files and their associated location
	// Example for the key is "action" and the value is "com/ssagloabl/webtop/action" (at runtime the
	// language and client type are added to this value)
	private Hashtable m_resourceNames = new Hashtable(5);

	/**
	 * Keeps keys in the order first added, as the Hashtable has no order; a repeated key keeps its
	 * place but takes the new name.
	 */
	private Vector m_resourceNameKeys = new Vector(5);

	// the current language (not null after init)
	private String m_language;

	public static final String DEFAULT_LANGUAGE = "english";

	private MultiFileProperties.ResourceStreamProvider m_provider;
	private boolean m_clientSide;

	private int m_retryCount = 0;

	public Resource(MultiFileProperties.ResourceStreamProvider provider, boolean clientSide)
	{
		m_provider = provider;
		m_clientSide = clientSide;
	}

	/**
	 * Get the localized text for a particular id
	 */
	public String getResource(String id)
	{
		return getResource(id, null);
	}
	
	private void printUntranslatable(String id)
	{
		System.out.println("Cannot translate id: " + id);
		System.out.println("Current language: " + m_language);
		System.out.println("Current resources name: " + m_resourceNames.toString());
		System.out.println("Local files: " + m_localResources);
		System.out.println("Client side: " + m_clientSide);
		System.out.println("Base path: " + m_basePath);
	}
	
	private String getResource(String id, String[] args, boolean reloadOnError)
	{
		init();
		
		String result = m_allResources.getProperty(id);
		if (result == null)
		{
			// Keys missing from the current language fall back to the default language.
			if (m_language != DEFAULT_LANGUAGE && !m_language.equals(DEFAULT_LANGUAGE))
			{
				result = m_defaultResources.getProperty(id);
			}
			
			if (result == null)
			{
				// Keys with these suffixes are optional, so their absence is neither logged nor
				// retried.
				boolean mightNotExist = id.endsWith(".shortcut") ||
					id.endsWith(".accesskey") ||
					id.endsWith(".tooltip") ||
					id.endsWith(".description") ||
					id.endsWith(".text");

				// On the client side only, up to three reloads are tried; the counter is reset
				// only by a setter, so further misses return the placeholder at once. The retried
				// call passes false so it cannot recurse again.
				if (reloadOnError && !mightNotExist && m_retryCount < 3 && m_clientSide)
				{
					printUntranslatable(id);
					m_retryCount++;
					System.out.println("Reloading resource properties files ... (" + m_retryCount + ")");
					// Clearing both caches makes init() reread every file on the next lookup.
					m_allResources = null;
					m_defaultResources = null;
					return getResource(id, args, false);
				}
				else
				{
					if (!mightNotExist)
					{
						printUntranslatable(id);
					}
					return "Untranslatable text (id=" + id + ")";
				}
			}
		}
		
		if (args != null)
		{
			int size = args.length;
			// Each argument replaces the next remaining "%s" in turn; extra arguments are ignored
			// and surplus "%s" stay. For "%s of %s" with {"1","5"} the result is "1 of 5".
			for (int index = 0; index < size; index++)
			{
				int argIndex = result.indexOf("%s");
				if (argIndex != -1)
				{
					result = result.substring(0, argIndex) + args[index] + result.substring(argIndex + 2);
				}
			}
		}
		return result;
	}

	/**
	 * Get the localized text for a particular id, and any parameterized replacements
	 */
	public String getResource(String id, String[] args)
	{
		return getResource(id, args, true);
	}

	public boolean exists(String id)
	{
		init();
		
		return m_allResources.getProperty(id) != null;
	}

	/**
	 * Synchronized so concurrent callers build the caches once; both are built lazily from the
	 * current settings.
	 */
	private synchronized void init()
	{
		if (m_allResources == null)
		{
			if (m_language == null)
			{
				throw new NullPointerException("First the language has to be set, before a call to getResource can be made.");
			}
			if (m_resourceNames == null)
			{
				throw new NullPointerException("First the resource file names have to be set, before a call to getResource can be made.");
			}
			m_allResources = init(m_language);
		}
		if (m_defaultResources == null)
		{
			// For the default language both fields share one instance, avoiding a second load.
			if (m_language == DEFAULT_LANGUAGE || m_language.equals(DEFAULT_LANGUAGE))
			{
				m_defaultResources = m_allResources;
			}
			else
			{
				m_defaultResources = init(DEFAULT_LANGUAGE);
			}
		}
	}

	private MultiFileProperties init(String language)
	{
		{
			// Keys are read in insertion order from m_resourceNameKeys, so files merge in the
			// order their names were first set.
			String[] resourceFileNames = new String[m_resourceNames.size()];

			Enumeration enumeration = m_resourceNameKeys.elements();
			int index = 0;

			while (enumeration.hasMoreElements())
			{
				String key = (String) enumeration.nextElement();

				resourceFileNames[index] = getFileName(language, key, (String) m_resourceNames.get(key));

				index++;
			}

			return new MultiFileProperties(m_provider, m_localResources, m_basePath, resourceFileNames);
		}
	}

	public void setLanguage(String language)
	{
		// Languages are compared in lower case; the caches are cleared even when the language is
		// unchanged.
		language = language.toLowerCase();
		if (language != m_language && !language.equals(m_language))
		{
			m_language = language;
		}
		reset();
	}

	public void setResourceName(String resourceKey, String resourceName)
	{
		m_resourceNames.put(resourceKey, resourceName);
		if (!m_resourceNameKeys.contains(resourceKey))
		{
			m_resourceNameKeys.addElement(resourceKey);
		}
		reset();
	}

	private String getFileName(String language, String key, String name)
	{
		if (!name.endsWith("/") && !name.endsWith("\\"))
		{
			name = name.concat("/");
		}

		// For key "action", name "com/x", client side and "english":
		// "com/x/action-english.properties"; server side inserts "server-" before the language.
		String fileName = name + key + '-';
		if (!m_clientSide)
		{
			fileName = fileName + "server-";
		}
		fileName += language + ".properties";

		return fileName;
	}

	public void setBasePath(String basePath)
	{
		m_basePath = basePath;
		reset();
	}

	public void setLocalResources(boolean designerOrServer)
	{
		m_localResources = designerOrServer;
		reset();
	}
	
	private void reset()
	{
		m_allResources = null;
		m_defaultResources = null;
		m_retryCount = 0;
	}
}
