/*
 * Loads byte resources and image icons by names of the form 'type/path', where the first segment
 * chooses where to look. Paths under '/client/' are read from the class path of a class chosen for
 * the type, then from the web server or a local system resource. Other 'laf' paths are read next
 * to the look-and-feel class, and all remaining names are fetched as images from the web base URL
 * or a local web app directory. Icons are built from those bytes and cached in a static table by
 * name. They can be tried first in a language subfolder, and they fall back to one shared
 * placeholder icon when nothing loads. Aliases stored through storeResource map short names to
 * full resource names.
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
 * This class acts as a central repository of all resources used by
 * the client.
 */
public class ResourceFactory implements MultiFileProperties.ResourceStreamProvider {
    //////////////////////////////////////////////////////////////////////////
    //                            CONSTANTS                                 //
    //////////////////////////////////////////////////////////////////////////

    // Various types of Resources that can be used as keys
    public static final String TYPE_MISSING = "missing";

    /**
     * Name prefixes after which getLanguageGifFilePath inserts a language folder; for example,
     * 'laf/icons/save.gif' with language 'de' becomes 'laf/icons/de/save.gif'.
     */
    private static final String [] ICON_DIRECTORIES = new String [] {"laf/icons/", "webtop/client/icons/"};

    // Name of gif file to use as substitute for when we can't locate
    // requested image.
    private static final String MISSING_IMAGE_NAME = "webtop/client/icons/missing.gif";

    //////////////////////////////////////////////////////////////////////////
    //                             VARIABLES                                //
    //////////////////////////////////////////////////////////////////////////

    // Cache of loaded icons, providing optimized lookup for desired icon.
    private static final Hashtable<String, ImageIcon> s_cache = new Hashtable<String, ImageIcon>();

    // Must be initialized after the cache, which it uses.
    private static final ImageIcon MISSING_ICON = initMissingIcon();

    /** 
     * Map of (alias,type,useCID) keys to resource names.
     */
    private static Hashtable<String, String> s_imgStore = new Hashtable<String, String>();

    /**
     * Result of locating the local web app directory. It is null until first computed and empty
     * when the directory could not be found; because it is no longer null after the first attempt,
     * that attempt is never repeated.
     */
    private static String m_localWebAppDir;

    /**
     * Keys take the form 'name,type,useCID'. With useCID set, the 'name,icon,true' entry is
     * written only if it is absent, so an existing icon entry is kept unless type is itself
     * 'icon'. The type-specific entry is written on every call.
     */
    public static synchronized void storeResource(String name, String type, boolean useCID, String value)
    {
        if ( useCID && s_imgStore.get(name + ",icon,true" ) == null )
        {
            s_imgStore.put(name + ",icon,true", value );
        }

        s_imgStore.put(name + "," + type + "," + useCID , value );
    }

    public static byte[] getResourceViaAlias(String alias, String name, boolean useCID)
    {
        return getResource( getNameViaAlias( alias, name, useCID) );
    }

    private static String getNameViaAlias(String alias, String name, boolean useCID)
    {
        // Uses the same key layout that storeResource writes, with the name argument in the type
        // position.
        String value = s_imgStore.get( alias + "," + name + "," + useCID );

        // Without a stored entry, the name is used as it is when alias is null or empty or already
        // starts the name; otherwise the result is 'alias/name'. For example, alias 'webtop' and
        // name 'client/icons/a.gif' give 'webtop/client/icons/a.gif'. A null name gives null.
        if ( value == null && name != null )
        {
            if ( alias == null || alias.equals("") || name.startsWith(alias) )
            {
                value = name;
            }
            else
            {
                value = alias + "/" + name;
            }
        }
        return value;
    }

    public InputStream getPropertiesResourceStream(String name)
    {
        // Serves the multi-file properties loader with caching and local lookup both allowed.
        return getResourceStream(name);
    }

    /**
     * Seeks an icon in the specified prefixes.
     */
    public static ImageIcon seekIcon(String name, Component relativeTo, String... prefixes)
    {
        // Starts at the placeholder and stops at the first prefix whose combined name loads
        // something other than the placeholder; with no prefixes the placeholder is returned.
        ImageIcon retval = MISSING_ICON;
        if (prefixes.length > 0)
        {
            int i = 0;
            while (retval == MISSING_ICON && i < prefixes.length)
                retval = makeIcon(prefixes[i++] + name, true, relativeTo);
        }
        return retval;
    }
    
	// Switches codebase lookup of the Java Plug-in class loader on or off,
	// so resources can be looked up in jar files only.
	private static Method s_setCodeBaseLookupMethod;
	private static boolean s_lookedForSetCodeBaseLookupMethod;
    private static void onlyLookInJarFilesForResourcesIfApplet(Class instantiator, boolean yes) {
    	ClassLoader loader = instantiator.getClassLoader();
    	if (!s_lookedForSetCodeBaseLookupMethod) {
	    	try {
				// Set before the reflective lookup, so the lookup is tried at most once even if it
				// throws.
				s_lookedForSetCodeBaseLookupMethod = true;		
				// Only the plug-in class loader has the codebase switch; with any other loader the
				// method stays null and later calls only fetch the class loader.
				if (Class.forName("sun.plugin2.applet.Plugin2ClassLoader").isInstance(loader)) { 
					s_setCodeBaseLookupMethod = loader.getClass().getMethod("setCodebaseLookup", new Class[] { boolean.class } );
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    	if (s_setCodeBaseLookupMethod != null) {
    		try {
				// The argument is inverted: yes=true turns codebase lookup off so that only jars
				// are searched, and false turns it back on.
				s_setCodeBaseLookupMethod.invoke(loader, new Object[] { !yes });
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    private static InputStream
			getResourceAsStream(Class instantiationClass, String path) {
    	// Names under this prefix are never looked up on the class path and always give null.
    	if (path.startsWith("language/homepages-"))
    		return null;
    	InputStream str = null;
    	// For .gif names, a .png variant is tried first
        if (path.endsWith(".gif")) {
        	// A .png variant is tried first. The recursive call replaces one '.gif' per step, so
        	// the recursion ends.
        	str = getResourceAsStream(instantiationClass, path.replaceFirst(".gif", ".png"));
        }
        if (str == null) {
        	// Codebase lookup is switched off around the class-path read so that the plug-in
        	// loader searches only jars, then switched back on.
        	onlyLookInJarFilesForResourcesIfApplet(instantiationClass, true);
			str = instantiationClass.getResourceAsStream(path);
			onlyLookInJarFilesForResourcesIfApplet(instantiationClass, false);
			// A stream whose class name ends in EmptyInputStream counts as not found.
			if (str != null && str.getClass().getName().endsWith("EmptyInputStream")) {
				str = null;
			}
        }
        return str;
	}

    public static InputStream
			getResourceStream(String name) {
    	return getResourceStream(name, true, true);
    }

    /**
     * Splits the name at the first '/' into a type and a path that keeps its leading slash; for
     * example, 'webtop/client/icons/a.gif' gives type 'webtop' and path '/client/icons/a.gif'. A
     * null or empty name, or a name with no '/' or starting with '/', returns null. doLocalLookup
     * enables the server and local fallbacks, and allowCached affects only the final web fetch.
     */
    public static InputStream
			getResourceStream(String name, boolean allowCached, boolean doLocalLookup) {

        InputStream inStr = null;
        int pkgIdx = 0;
        String type = "";

        if (name == null || name.equals("")) {
            return null;
        }

        // Try to load the resource
        if (name != null)
        {
            pkgIdx = name.indexOf('/');
            if(pkgIdx > 0)
            {
                type = name.substring(0, pkgIdx);
                name = name.substring(pkgIdx, name.length());
            }
            else
                return null;
        }

        if (name.equals("") || name.equals("null"))
            return null;

        if ((inStr == null) && name.startsWith("/client/")) {
        	//In usual order of precedence, check class system first.
        	Class instantiationClass = null;
        	// 'webtop' resolves through the framework class, other types through a backend class
        	// looked up by type, and 'laf' through no class, so 'laf' relies on the fallbacks
        	// below.
        	if (type.equals("webtop")) {
        		instantiationClass = Framework.class;
        	} else if (type.equals("laf")) {
        		instantiationClass = null;
        	} else {
		        instantiationClass = Framework.getBackendClass(type);
		        
		        if (instantiationClass == null) {
		            Tracer.getInstance().trace("Backend " + type + " not found.");
		        }
        	}
        	
        	if (instantiationClass != null)
        		inStr = getResourceAsStream(instantiationClass, name.substring(8, name.length()));
			// try to get resource from webserver instead, if needed.
			if (inStr == null) {
				if (doLocalLookup) {
					// Try to load the resource from jarfile in alternate position of webfarm.
					try {
						// A base URL starting with 'local' means a local setup, where the
						// package-style path is read from the system class loader; otherwise the
						// same path is fetched under the base URL plus 'applets/'. Any failure
						// leaves the stream null.
						if (CommLib.getLastWebtopBaseUrl().startsWith("local")) {
							String jarFileRelativePath = "com/calravio/" + type + name;
							inStr = ClassLoader.getSystemResourceAsStream(jarFileRelativePath);
						} else {
							String webtopWebAppBase = CommLib.getLastWebtopBaseUrl() + "applets/";
							String jarFilePath = webtopWebAppBase + "com/calravio/" + type + name;
							URL url  = new URL(jarFilePath);
							inStr = url.openConnection().getInputStream();
						}
					} catch (Exception ex) {
						// ignore 
					}
				}
			}
		} else if (inStr == null && "laf".equals(type)) {
			// The leading '/' is removed, so the path is resolved relative to the look-and-feel
			// class's package.
			inStr = getResourceAsStream(InforLookAndFeel.class, name.substring(1));
		} else if (doLocalLookup && inStr == null) {
            // Try to get resource from webfarm.
            try
			{
    			String url = null;

    			if (CommLib.getLastWebtopBaseUrl().startsWith("local")) {
   					// In the local case, the web app directory is derived from where the
   					// dispatcher class finds english.properties, and the result is computed only
   					// once.
   					if (m_localWebAppDir == null) {
						try {
							Class dispatcherClass = Class.forName("com.calravio.webtop.servlet.LocalWebtopDispatcher");
							String englishPropFile = "/english.properties";

							URL propFileURL = dispatcherClass.getResource(englishPropFile);
							// Cuts only the file name and keeps the trailing '/': for
							// '/x/y/english.properties' (length 23), 23 - 19 + 1 = 5 gives
							// '/x/y/'.
							String localWebAppDirPath = propFileURL.getFile().substring(0, propFileURL.getFile().length() - englishPropFile.length() + 1);
							File appDir = new File(localWebAppDirPath);
							if (appDir.exists()  ) {
								// The web app directory is taken as two levels above the folder
								// that holds the properties file.
								m_localWebAppDir = "file://localhost" + localWebAppDirPath + "../../";
							} else {
								m_localWebAppDir = "";
							}
						} catch (Exception ex) {
							m_localWebAppDir = "";
						}
					}
   					url = m_localWebAppDir;
    			}
    			else {
    				url = CommLib.getLastWebtopBaseUrl();
    			}

    			// In the local case url holds the local web app directory, which may be empty.
    			if(!type.equals("webtop"))
    				url += type + "/";
    			url += "images" + name;
    			URL URL = new URL(url);
    			URLConnection urlCon = URL.openConnection();
				// allowCached decides whether the connection may use cached content.
				urlCon.setUseCaches(allowCached);
    			inStr = urlCon.getInputStream();
			}
			catch(Exception e)
			{
			    // Any failure, including a bad URL or an unreachable server, makes the result
			    // null.
			    inStr = null;
			}
	}
        return inStr;
    }
    
    public static byte[] getResource(String name) {
        return getResource(name, true, true);
    }

    /**
     * Reads the whole stream in 1 KB chunks into a byte array. It returns null for a null name, a
     * missing stream, a read error (traced) or an empty result (traced as zero-length), so callers
     * never receive an empty array.
     */
    public static byte[] getResource(
            String name,
            boolean allowCached,
            boolean doLocalLookup)
    {
        if (name == null)
            return null;

        byte [] byteBuff = null;

        try
        {
        	InputStream inStr = getResourceStream(name, allowCached, doLocalLookup);
        	if (inStr != null) {
	        	BufferedInputStream bin = new BufferedInputStream( inStr );
	
	            int numRead = 0;
	            byte [] buffer = new byte[1024];
	            ByteArrayOutputStream b = new ByteArrayOutputStream(1024);
	
	            // The loop ends when read reports end of stream with -1.
	            while( (numRead = bin.read(buffer)) > 0 )
	            {
	            	b.write(buffer, 0, numRead);
	            }
	            bin.close();
	            b.flush();
	            byteBuff = b.toByteArray();
        	} else {
        		return null;
        	}
        }
        catch (IOException e) {
			Tracer.getInstance().trace(e.toString());
			return null;
        }

        if (byteBuff == null) {
        	Tracer.getInstance().trace(name + " not found.");
 			return null;
        }
        if (byteBuff.length == 0) {
        	Tracer.getInstance().trace("warning: " + name + " is zero-length");
 			return null;
        }

        return byteBuff;
    }

    public static ImageIcon makeIconViaAlias(String alias, String name, boolean useCID)
    {
        // Resolves the alias mapping first, and a name that resolves to null gives the
        // placeholder.
        return makeIcon( getNameViaAlias( alias, name, useCID ) );
    }

    /**
     * Returns a pre-loaded icon.
     * @param name Name of desired icon.
     * @return ImageIcon for desired icon or the missing icon.
     */
    public static ImageIcon makeIcon(String name)
    {
        return makeIcon(name, true);
    }

    /**
     * Returns a pre-loaded icon.
     * @param name
     * @param showOnDiskCopyFirst
     * @return ImageIcon for desired icon or the missing icon.
     */
    public static synchronized ImageIcon makeIcon(String name, boolean showOnDiskCopyFirst)
    {
        return makeIcon(name, showOnDiskCopyFirst, null);
    }
    /**
     * Returns a pre-loaded icon.
     * @param name
     * @param component
     * @return ImageIcon for desired icon or the missing icon.
     */
    public static synchronized ImageIcon makeIcon(String name, Component component)
    {
        return makeIcon(name, true, component);
    }
    /**
     * Never returns null: a null name, a resource that is not found or an IOException all give the
     * shared placeholder, which seekIcon compares by identity.
     */
    public static synchronized ImageIcon makeIcon(String name, boolean showOnDiskCopyFirst, Component component)
    {
        
        if (name == null) {
            return MISSING_ICON;
        }

        ImageIcon img = null;
        try
        {
            img = createIcon(name, showOnDiskCopyFirst, component);

            // If icon could not be found, use the missing icon
            if (img == null)
            {
                img = MISSING_ICON;
            }
        }
        catch(IOException ie)
            {
                img = MISSING_ICON;
            }
        return img;
    }

    /**
     * Runs during static initialization after s_cache exists, because createIcon stores the loaded
     * placeholder there. The empty language means no language folder is tried, and an IOException
     * gives an empty icon.
     */
    private static synchronized ImageIcon initMissingIcon() {
    	
    	ImageIcon img = null;
    	try {
			img = createIcon(MISSING_IMAGE_NAME, true, "");
			img.setDescription("missing");
		} catch (IOException e) {
			img = new ImageIcon();
		}
		return img;
	}

	public static ImageIcon getMissingIcon() {
    	return MISSING_ICON;
    }
    
    /**
     * Returns the icon cached under cacheKey, or under searchName when cacheKey is null; otherwise
     * it loads the bytes, builds the icon and caches it. Nothing is cached when no bytes are
     * found, so a later call tries again. showOnDiskCopyFirst is passed on as the allowCached
     * flag.
     */
    private static ImageIcon doGetResource(String searchName, boolean showOnDiskCopyFirst, String cacheKey, boolean doLocalLookup) throws IOException {
		ImageIcon ico = s_cache.get(cacheKey == null? searchName : cacheKey);

        if (ico == null)
        {
            // Attempt to find and create an Image object for
            // the given icon name.
            byte[] contents = getResource(searchName, showOnDiskCopyFirst, doLocalLookup);

            // Check if an Icon object was created
            if (contents != null)
            {
                try {
	                ico = new ImageIcon(contents);
				} catch (NullPointerException e) {
					// A NullPointerException from building the icon becomes an IOException, which
					// makeIcon turns into the placeholder.
					Tracer.getInstance().trace("Image resource '" + searchName
							+ "' not found.");

					throw new IOException("Image resource '" + searchName
							+ "' not found.", e);
				}
				// Store newly loaded icon in cache
				s_cache.put(cacheKey == null ? searchName : cacheKey, ico);
            }
        }
		return ico;
	}

    private static String getComponentLanguage(Component component) {
		// Stays empty when no Webtop is found for the component, which skips the language lookup
		// in createIcon.
		String language = "";
		Webtop webtop = WebtopFinder.find(component);
		if (webtop != null) {
			language = webtop.getLanguage();
		}
		return language;
	}

    private static synchronized ImageIcon createIcon(String name, boolean showOnDiskCopyFirst, Component component) throws IOException {
    	return createIcon(name, showOnDiskCopyFirst, getComponentLanguage(component));
    }

    private static synchronized ImageIcon createIcon(String name, boolean showOnDiskCopyFirst, String language) throws IOException 
    {
    	if (name.startsWith("bin:")) {
    		// Names starting with 'bin:' carry Base64 image data after the prefix; the data is
    		// decoded directly and not cached.
    		return createIconFromBase64String(name.substring(4));
    	} else {
			ImageIcon ico = null;

	    	if (StringUtil.notEmpty(language))
	        {
	    		// Inserts the language code after the icon directory prefix of the name
				String languageGifFilePath = getLanguageGifFilePath(name, language);
				try {
					// The language variant is looked up without local lookup and cached under its
					// own path. When it is absent or fails, the plain name is loaded with local
					// lookup on and cached under that name.
					ico = doGetResource(languageGifFilePath, showOnDiskCopyFirst, languageGifFilePath, false);
					if (ico == null) {
						// Falls back on the icon without language
						ico = doGetResource(name, showOnDiskCopyFirst, null, true);
					}
				} catch (IOException e) {
					// Falls back on the icon without language
					ico = doGetResource(name, showOnDiskCopyFirst, null, true);
				}
	        }
	    	else
	    	{
	        	ico = doGetResource(name, showOnDiskCopyFirst, null, true);
	    	}
	    	return ico;
    	}
	}

	/**
	 * Names outside both icon directories, or calls with an empty language, come back unchanged.
	 */
	private static String getLanguageGifFilePath(String name, String language) {
		String languageGifFileName = name;
		if (StringUtil.notEmpty(language))
		{
			String iconDirectory = null;
			for (String iconDir: ICON_DIRECTORIES) {
				if (name.startsWith(iconDir)) {
					iconDirectory = iconDir;
				}
			}
			if (iconDirectory != null) {
				languageGifFileName = iconDirectory + language + "/" + name.substring(iconDirectory.length());
			}
		}
		return languageGifFileName;
	}

	private static ImageIcon createIconFromBase64String(String binaryImageData) {
    	try {
			byte[] resource = Base64.decode(binaryImageData);
			return new ImageIcon(resource);
		} catch (Exception e) {
			// Any decoding or image failure gives the placeholder instead of null.
			return MISSING_ICON;
		}
	}

	public static synchronized void cleanCache(String name)
    {
        // Removes the entry by its exact cache key, which is the resource name or language path
        // used when the icon was loaded.
        s_cache.remove(name);
    }

    public static synchronized void cacheBase64Icon(String name, String binaryImageData)
    {
    	// Fills the cache so that a later load reaching this name finds this icon without a
    	// resource lookup; invalid data caches the placeholder.
    	ImageIcon icon = createIconFromBase64String(binaryImageData);
        s_cache.put(name, icon);
    }

    public static void cacheBase64Icon(String prefix, String name, String binaryImageData)
    {
    	// The key has the 'prefix/name' form that getNameViaAlias builds for names not found in
    	// the alias table.
    	cacheBase64Icon(prefix + "/" + name, binaryImageData);
    }
}
