/*
 * Looks up localized messages by language and message code, and falls back to the code itself when
 * no usable text is found. getResource lazily builds one Resource per language and keeps it in a
 * static cache until clearResourceCache empties it. Each Resource gets this class as its stream
 * provider, so its property files are read through getPropertiesResourceStream.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.util.resource.MultiFileProperties;
import com.calravio.webtop.util.resource.Resource;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

public class ResourceManager implements MultiFileProperties.ResourceStreamProvider {

	/**
	 * Keyed by language name and shared by all callers; an entry is added only after a Resource
	 * has been fully set up.
	 */
	private static Hashtable m_resources = new Hashtable();

	/**
	 * Returns the code unchanged when properties are not initialised, no resource exists, or the
	 * text is null or empty; a null language means "default".
	 */
	public static final String getMessage(String aLanguage, String aMessageCode) {
		final WebtopProperties webtopProperties = WebtopProperties.getInstance();
		if (webtopProperties == null)
			return aMessageCode;
		if (aLanguage == null)
			aLanguage = "default";
		final Resource resource = getResource(aLanguage);
		if (resource == null)
			return aMessageCode;
		final String message = resource.getResource(aMessageCode);
		return (message == null || message.equals("")) ? aMessageCode : message;
	}

	/**
	 * The message with the arguments put in its placeholders; like getMessage(String, String).
	 */
	public static final String getMessage(String aLanguage, String aMessageCode, String[] aArgs) {
		if (WebtopProperties.getInstance() == null)
			return aMessageCode;
		final Resource resource = getResource(aLanguage == null ? "default" : aLanguage);
		if (resource == null)
			return aMessageCode;
		final String message = resource.getResource(aMessageCode, aArgs);
		return (message == null || message.equals("")) ? aMessageCode : message;
	}

	/**
	 * Registers "webtop" and every available backend id, each under the prefix "id/", so that one
	 * Resource covers all backends' files.
	 */
	private static Resource getResource(String a_language) {
		Resource resource = (Resource) m_resources.get(a_language);
		if (resource == null) {
            try {
                resource = new Resource(new ResourceManager(), false);
                resource.setLocalResources(true);
                resource.setLanguage(a_language);
                resource.setResourceName("webtop", "webtop/");
                for (Iterator i = WebtopProperties.getInstance().getAvailableBackends(true).iterator(); i.hasNext();) {				        
                    String backendId = (String) i.next();
                    resource.setResourceName(backendId, backendId + "/");
                }
                m_resources.put(a_language, resource);
            } catch (Exception e) {
                // if the specified language is not there and it is not
                // english, lets try english.
                if (!a_language.equals("english")) {
                    // The recursion stops at "english"; if that also fails, nothing is cached, so
                    // the next call tries again.
                    return getResource("english");
                }
            }
		}
		return resource;
	}

	public static void clearResourceCache() {
		m_resources.clear();
	}

    public InputStream getPropertiesResourceStream(String a_fileName) {

    	// a_fileName will look something like this...
    	//
    	// webtop/webtop-server-english.properties
    	// fom/webtop-server-fom-english.properties
    	// organization/webtop-server-organization-english.properties
    	
    	// The backend stuff is just for handling backend containers
    	String backendName = "";
    	// For "fom/webtop-server-fom-english.properties", the backend name is "fom" and the
    	// remaining file name keeps its leading slash.
    	int index = a_fileName.indexOf('/');
    	backendName = a_fileName.substring(0, index);
    	a_fileName = a_fileName.substring(index, a_fileName.length());
    	
        Class clazz = null;
        // "webtop" files are read relative to AbstractBackend; other prefixes use the registered
        // backend's runtime class.
        if (backendName.equals("webtop")) {
        	clazz = AbstractBackend.class;
        }
        else {
        	// For all other backend containers (like fom, organization, auth, etc)
	        AbstractBackend backend = WebtopProperties.getInstance().getBackend(backendName);
	        clazz = backend.getClass();
        }

        // The path is resolved against that class's package, for example
        // "language/webtop-server-fom-english.properties"; the result is null when no such
        // resource exists.
        InputStream stream = clazz.getResourceAsStream("language" +
       		a_fileName);
        return stream;
    }
}
