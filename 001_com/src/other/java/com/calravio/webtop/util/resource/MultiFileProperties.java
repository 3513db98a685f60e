/*
 * Merges several UTF-8 key=value files into one string lookup. A constructor stores the stream
 * provider, then init creates a single inner PropertiesResource and passes it each file name in
 * array order. The inner resource opens each file from disk, from the provider or system class
 * path, or from a URL, and parses its lines into one shared Properties table. Because every file
 * writes into that same table, a key found in a later file replaces the value from an earlier one.
 * getProperty then reads the merged table.
 */
package com.calravio.webtop.util.resource;

import com.calravio.webtop.util.PropertiesResource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class MultiFileProperties
{
    /**
     * Callback supplied by the caller to open a properties file by name when local files are used
     * without a base path; it may return null or throw, and in either case the system class loader
     * is tried next.
     */
    public interface ResourceStreamProvider
    {
        public InputStream getPropertiesResourceStream(String a_propertiesFileName);
    }

    /**
     * Non-static inner class, so addProperties can read the outer m_provider; it holds the
     * settings used to locate files.
     */
    private class MultiPropertiesFilesPropertiesResource extends PropertiesResource
    {
        /**
         * True selects disk, provider or class-path loading; false treats every name as a URL.
         */
        private boolean m_localFiles = true;
        /**
         * Prefix concatenated directly to every file name with no separator added, so it must
         * carry its own trailing separator.
         */
        private String m_basePath;

        public MultiPropertiesFilesPropertiesResource(String a_id) throws IOException
        {
            super(a_id);
        }

        protected boolean mustCacheProperties()
	{
	    return true;
	}

        /**
         * Discards everything loaded so far by installing an empty Properties.
         */
        public void refresh() throws IOException
        {
            setProperties(new Properties());
        }

        protected void addProperties(InputStream a_propertiesStream) throws IOException
        {
            // A null stream, as when the file is not on the class path, adds nothing and raises no
            // error.
            if (a_propertiesStream != null)
            {
                BufferedInputStream bis = new BufferedInputStream(a_propertiesStream);
                InputStreamReader reader = new InputStreamReader(bis,"UTF8");
                BufferedReader br = new BufferedReader(reader);
                String line = br.readLine();
                Properties properties = getProperties();
                while (line != null)
                {
                    // Parsing is done by hand rather than with Properties.load: each line splits
                    // at its first '=', both halves are trimmed, lines without '=' are skipped,
                    // and no escapes or continuations are handled; for example "title = a=b"
                    // stores key "title" with value "a=b".
                    int index = line.indexOf("=");
                    if (index != -1)
                    {
                        String prop =  line.substring(0, index).trim();
                        String value = line.substring(index+1, line.length()).trim();
                        // put overwrites, so a key repeated within a file or in a later file keeps
                        // its last value.
                        properties.put(prop, value);
                    }
                    line = br.readLine();
                }
                br.close();
                reader.close();
            }
        }

        public void addProperties(String a_propertiesFileName) throws IOException
        {
            String propertiesFileName = a_propertiesFileName;
            if (m_basePath != null)
            {
                propertiesFileName = m_basePath + propertiesFileName;
            }

            InputStream is;

            if (m_localFiles)
            {
                // With a base path, the combined name is read straight from disk; without one, the
                // provider is asked first and the system class loader is the fallback.
                if (m_basePath != null)
                {
                    is = new FileInputStream(propertiesFileName);
                }
                else
                {
                    //Special case to map the chinese and portugese file names to their specific variants
		    if(propertiesFileName.indexOf("chinese.properties")!=-1){  
			propertiesFileName = propertiesFileName.replaceFirst("chinese.properties", "chinesesimplified.properties");
		    }
		    else if (propertiesFileName.indexOf("portugese.properties")!=-1){ 
			propertiesFileName = propertiesFileName.replaceFirst("portugese.properties", "portugeseeuropean.properties");
		    }

		    // Any exception from the provider is printed and treated like a null result, so the
		    // class-path lookup still runs.
		    try{
		        is = m_provider.getPropertiesResourceStream(propertiesFileName);
		    }
		    catch(Exception t){
		        t.printStackTrace();
		        is = null;
		    }
		    if (is==null){
		        is = ClassLoader.getSystemResourceAsStream(propertiesFileName);
                    }
                }
            }
            else
            {
                // Non-local mode opens the same combined name as a URL and lets the connection use
                // its cache.
                URL url = new URL(propertiesFileName);
                URLConnection con = url.openConnection();
                con.setUseCaches(true);
                is = con.getInputStream();
            }
            // Runs the parser on whichever stream was found, which may be null.
            addProperties(is);
            if (is != null)
            {
                is.close();
            }
        }

        public void setBasePath(String a_basePath)
        {
            m_basePath = a_basePath;
        }

        public void setLocalFiles(boolean a_localFiles)
        {
            m_localFiles = a_localFiles;
        }
    }

    private MultiPropertiesFilesPropertiesResource m_allProperties;
    private ResourceStreamProvider m_provider;    

    public MultiFileProperties(ResourceStreamProvider a_provider, boolean a_localFiles, String a_basePath, String[] a_propertiesFileNames)
    {
        init(a_provider, a_localFiles, a_basePath, a_propertiesFileNames);
    }

    public MultiFileProperties(ResourceStreamProvider a_provider, String[] a_propertiesFileNames)
    {
        init(a_provider, true, null, a_propertiesFileNames);
    }

    public MultiFileProperties(ResourceStreamProvider a_provider, boolean a_localFiles, String[] a_propertiesFileNames)
    {
        init(a_provider, a_localFiles, null, a_propertiesFileNames);
    }

    private void init(ResourceStreamProvider a_provider, boolean a_localFiles, String a_basePath, String[] a_propertiesFileNames)
    {
        // The provider must be stored before any file is added, because the inner resource reads
        // it while loading.
        m_provider = a_provider;

        try
        {
            m_allProperties = new MultiPropertiesFilesPropertiesResource("allproperties");

            m_allProperties.setBasePath(a_basePath);
            m_allProperties.setLocalFiles(a_localFiles);

            // Files are added in array order, so a later file overrides keys from an earlier one.
            int len = a_propertiesFileNames.length;
            for (int i=0;i<len;i++)
            {
                // Each file is loaded on its own, so a missing or unreadable file is reported and
                // the remaining files still load.
                try
                {
                    addProperties(a_propertiesFileNames[i]);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    System.out.println("Properties file not found or not UTF8: "+a_propertiesFileNames[i]);
                }
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Adds one more file on top of the current table, under the same override rule.
     */
    public void addProperties(String a_propertiesFileName) throws IOException
    {
        m_allProperties.addProperties(a_propertiesFileName);
    }

    /**
     * Returns the value from the merged table; Resource treats a null result as a missing key.
     */
    public String getProperty(String a_id)
    {
        return m_allProperties.getProperty(a_id);
    }
}
