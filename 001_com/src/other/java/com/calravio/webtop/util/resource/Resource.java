/*
 * Looks up translated strings by id for a chosen language. The strings come from one
 * MultiFileProperties built from a file per registered resource name. setLanguage and
 * setResourceName configure the lookup, and every setter calls reset so that the next lookup
 * rebuilds the tables lazily in init. A missing id is looked up again in the English table; on the
 * client side it may then trigger a full reload before a placeholder text is returned. Parameters
 * are substituted into the first free "%s" slots of the result.
 */
package com.calravio.webtop.util.resource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Resource
{
    /**
     * Always lower case once set; it must be set before the first lookup, or init throws.
     */
    private String m_language;
    private boolean m_localResources = false;
    private String m_basePath;

    private MultiFileProperties m_allResources;
    private MultiFileProperties m_defaultResources;

    /**
     * The Hashtable maps each resource name to its relative path; the Vector keeps the names in
     * registration order, which fixes the file load order.
     */
    private Hashtable m_resourceNames = new Hashtable(5);
    private Vector m_resourceNameKeys = new Vector(5);

    public static final String DEFAULT_LANGUAGE = "english";

    private MultiFileProperties.ResourceStreamProvider m_provider;
    private boolean m_clientSide;

    /**
     * Counts forced reloads since the last reset; capped at three.
     */
    private int m_retryCount = 0;

    public Resource(MultiFileProperties.ResourceStreamProvider a_provider, boolean a_clientSide)
    {
        m_provider = a_provider;
        m_clientSide = a_clientSide;
    }

    public String getResource(String a_id)
    {
        return getResource(a_id, null);
    }
    
    private void printUntranslatable(String a_id)
    {
        System.out.println("Cannot translate id: "+a_id);
        System.out.println("Current language: "+m_language);
        System.out.println("Current resources name: "+m_resourceNames.toString());
        System.out.println("Local files: "+m_localResources);
        System.out.println("Client side: "+m_clientSide);
        System.out.println("Base path: "+m_basePath);
    }

    /**
     * a_rebuildIfUntranslatable is true only on the public entry, so the recursive call made after
     * a reload cannot reload again.
     */
    private String getResource(String a_id, String[] a_params, boolean a_rebuildIfUntranslatable)
    {
        init();

        String translation = m_allResources.getProperty(a_id);

        if (translation==null)
        {
            // The English fallback is consulted only when the current language differs from it;
            // otherwise both tables are the same object.
            if ((m_language != DEFAULT_LANGUAGE) && (!m_language.equals(DEFAULT_LANGUAGE)))
            {
                translation = m_defaultResources.getProperty(a_id);
            }

            if (translation==null)
            {

		// Ids with these suffixes are treated as optional: their absence is not printed and never
		// forces a reload.
		boolean ignore =    a_id.endsWith(".shortcut") || 
                                    a_id.endsWith(".accesskey")|| 
                                    a_id.endsWith(".tooltip") || 
                                    a_id.endsWith(".description") || 
                                    a_id.endsWith(".text");



		// Reloading happens only on the client side, once per call, and at most three times until
		// the next reset; clearing both tables makes the recursive call rebuild them from the
		// files.
		if (a_rebuildIfUntranslatable && !ignore && (m_retryCount < 3) && m_clientSide)
                {
                    printUntranslatable(a_id);
                    m_retryCount++;
                    System.out.println("Reloading resource properties files ... ("+m_retryCount+")");
                    m_allResources = null;
                    m_defaultResources = null;
                    return getResource(a_id, a_params, false);
                }
                if (!ignore) 
                {
                    printUntranslatable(a_id);
                }

                // A placeholder is returned instead of null, so callers always get text.
                return "Untranslatable text (id="+a_id+")";
            }
        }

        if (a_params != null)
        {
            int n = a_params.length;
            // Each parameter replaces the first remaining "%s"; for "Copy %s to %s" with ["a","b"]
            // the result is "Copy a to b", and parameters beyond the available slots are ignored.
            for (int i=0; i<n; i++)
            {
                int index;
                index = translation.indexOf("%s");
                if (index != -1)
                {
                    translation = translation.substring(0, index) + a_params[i] + translation.substring(index+2);
                }
            }
        }

        return translation;
    }


    public String getResource(String a_id, String[] a_params)
    {
        return getResource(a_id, a_params, true);
    }


    /**
     * Checks only the current language's table, not the English fallback.
     */
    public boolean exists(String a_id)
    {
        init();
        return (m_allResources.getProperty(a_id) != null);
    }

    /**
     * Synchronized so concurrent lookups serialize here and the second caller finds the tables
     * already built; the current table is built first so that the English case can reuse it as the
     * default.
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

        if (m_defaultResources  == null)
        {
            if ((m_language != DEFAULT_LANGUAGE) && (!m_language.equals(DEFAULT_LANGUAGE)))
            {
                m_defaultResources = init(DEFAULT_LANGUAGE);
            }
            else
            {
                m_defaultResources = m_allResources;
            }
        }
    }

    private MultiFileProperties init(String a_language)
    {
        // The array is sized from the map and filled in the Vector's order; both hold the same
        // names because setResourceName updates them together.
        String[] resourceFileNames = new String[m_resourceNames.size()];

        int i=0;
        Enumeration resourceKeys = m_resourceNameKeys.elements();
        while (resourceKeys.hasMoreElements())
        {
            String key = (String) resourceKeys.nextElement();

            resourceFileNames[i] = getFileName(a_language, key, (String) m_resourceNames.get(key));

            i++;
        }

        // Uses the current local-file flag and base path, so changing either one needs a rebuild,
        // which the setters trigger through reset.
        MultiFileProperties mfp =
            new MultiFileProperties(m_provider, m_localResources, m_basePath, resourceFileNames);

        return mfp;
    }

    public void setLanguage(String a_language)
    {
        // Lower-casing makes "English" match DEFAULT_LANGUAGE; setting the same language again
        // still resets and forces a reload.
        String newLanguage = a_language.toLowerCase();
        if ((newLanguage == m_language) || (newLanguage.equals(m_language)))
        {
            reset();
            return;
        }

        m_language = newLanguage;
        reset();
    }

    public void setResourceName(String a_name, String a_relativePath)
    {
        // Registering a name again replaces its path but keeps its original position in the load
        // order.
        m_resourceNames.put(a_name, a_relativePath);
        if (!m_resourceNameKeys.contains(a_name))
        {
            m_resourceNameKeys.addElement(a_name);
        }
        reset();
    }

    /**
     * Builds the file name: for path "res", name "webtop" and language "german" it gives
     * "res/webtop-german.properties" on the client and "res/webtop-server-german.properties" on
     * the server.
     */
    private String getFileName(String a_language, String a_resourceArchive, String a_relativePath)
    {
        if (!a_relativePath.endsWith("/") && !a_relativePath.endsWith("\\"))
        {
            a_relativePath = a_relativePath.concat("/");
        }

        String fileName = a_relativePath+a_resourceArchive+'-';

        if (!m_clientSide)
        {
            fileName += "server-";
        }


        fileName += a_language+".properties";

        return fileName;
    }

    public void setBasePath(String a_basePath)
    {
        m_basePath = a_basePath;
        reset();
    }

    public void setLocalResources(boolean a_localResources)
    {
        m_localResources = a_localResources;
        reset();
    }

    /**
     * Drops both tables and the reload counter, so the next lookup rebuilds them in init.
     */
    private void reset()
    {
        m_allResources = null;
        m_defaultResources = null;
        m_retryCount = 0;
    }
}
