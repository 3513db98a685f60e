/*
 * A class loader that fetches class bytes over the network, either as one archive or as a single
 * class file, and defines classes from them on demand. readArchive picks the archive format from
 * the Java version. readArchiveFromUrl keeps a copy in the temporary directory and asks a servlet
 * whether that copy is current, then passes the bytes to the zip reader or the packed-jar reader.
 * Every reader fills one shared in-memory map from dotted class name to bytes. loadClass then
 * looks in already-defined classes, then in that map, then in the parent, so archives must be read
 * before their classes are requested.
 */
package com.calravio.webtop.client.utils;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.trusted.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Classloader that loads classes from external jar files. Similar to the
 * AppletClassLoader, this classloader will automatically download and
 * decompress the external jar files.
 */
public class ExternalJarLoader extends SecureClassLoader
{

    /**
     * Create a new ExternalJarLoader Class initializer
     * 
     * @param In -
     *            the parent ClassLoader (for role delegation)
     */
    public ExternalJarLoader(ClassLoader In) throws java.io.IOException
    {
        super(In);
    }

    // Data members
    private byte[] m_copyBuffer = new byte[512];
    /**
     * Keys are dotted names for ".class" entries and the raw entry path for any other entry; a
     * later put for the same key replaces the bytes, and findClass removes an entry once it is
     * defined.
     */
    private java.util.HashMap m_classMap = new java.util.HashMap();

    /**
     * Read the external jar
     * 
     * @param name -
     *            The external archive's url without extension
     */
    public void readArchive(String name) throws java.io.IOException
    {
        // For example "1.4.2" loads name + ".zip", while "1.5" or "1.6" loads name +
        // ".jar.pack.gz".
        if (java.lang.System.getProperty("java.specification.version").startsWith("1.4"))
            readArchiveFromUrl(name + ".zip");
        else
            readArchiveFromUrl(name + ".jar.pack.gz");
    }

    /**
     * The filename is the text after the last slash, so "lib/app.jar.pack.gz" gives
     * "app.jar.pack.gz"; the cached copy lives at the temporary directory path plus that filename.
     */
    private void readArchiveFromUrl(String url) throws java.io.IOException
    {
        // extract the filename from the url
        String filename = url.substring(url.lastIndexOf("/") + 1);
        // check if we have this file cached...
        boolean isCached = isCachedLocally(filename);
        java.io.InputStream in = null;
        if (isCached)
        {
            // check if this file is up to date
            java.io.File localFile = new java.io.File(SystemUtil.getTemporaryDirectory() + filename);
            // The servlet gets the local file's last-modified time in milliseconds, so it can
            // compare it with the server copy of lib/filename.
            Request request = new Request(Framework.getInstance(), "JarServlet");
            request.setArg("method", "isUptoDate");
            request.setArg("filename", filename);
            request.setArg("dirname", "lib");
            request.setArg("lastmodified", localFile.lastModified() + "");
            Response response = request.send();
            // With no response the archive is not read at all and no exception reaches the caller;
            // only a message is printed.
            if (null != response)
            {
                String returnValue = response.getArg("returnValue");
                try
                {
                    // Any reply other than a case-insensitive "TRUE", including a missing
                    // returnValue, counts as stale and triggers a fresh download.
                    if (!"TRUE".equalsIgnoreCase(returnValue))
                    {
                        cacheFileInLocalTempDirectory(url, filename);
                        // this is the temp file
                        java.io.File tempFile = new java.io.File(SystemUtil.getTemporaryDirectory() + filename);
                        // Passing true makes a packed archive be unpacked again from the new
                        // download; the up-to-date branch passes false, so an existing unpacked
                        // jar is reused.
                        readArchiveFromInputStream(new java.io.FileInputStream(tempFile), url, true);
                    }
                    else
                        readArchiveFromInputStream(new java.io.FileInputStream(localFile), url, false);
                }
                catch (java.io.IOException e)
                {
                    // Download and read failures on the cached path are printed and swallowed, so
                    // readArchive returns normally with nothing added to the map.
                    e.printStackTrace();
                }
            }
            else
                java.lang.System.out.println("Something went wrong");
        }
        else
        {
            // Stores a copy for later runs, then reads the archive from a new connection to the
            // same url rather than from the stored file.
            cacheFileInLocalTempDirectory(url, filename);
            in = new java.net.URL(url).openConnection().getInputStream();
            readArchiveFromInputStream(in, url, true);
        }
    }

    /**
     * Read the external class
     * 
     * @param urlBase -
     *            The base url
     * @param url -
     *            The class path relative to the base url, without extension
     */
    public void readClass(String urlBase, String url) throws java.io.IOException
    {
        // Ensures exactly one slash at the join, e.g. base "lib" and url "com/x/Foo" give
        // "lib/com/x/Foo.class".
        if (!urlBase.endsWith("/"))
            urlBase += "/";
        String classUrl = urlBase + url + ".class";
        InputStream is = new java.net.URL(classUrl).openConnection().getInputStream();

        if (null == is)
        {
            throw new java.util.MissingResourceException("required resource not found:" + classUrl, classUrl, null);
        }

        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.io.BufferedOutputStream bout = new java.io.BufferedOutputStream(bos);
        java.io.BufferedInputStream bin = new java.io.BufferedInputStream(is);

        int bytesRead = 0;

        // Copies through the shared 512-byte buffer until end of stream.
        while (-1 != (bytesRead = bin.read(m_copyBuffer)))
        {
            bout.write(m_copyBuffer, 0, bytesRead);
        }

        // The flush is needed before toByteArray, or bytes still held in the buffered stream would
        // be lost.
        bout.flush();
        bout.close();
        try
        {
            is.close();
        }
        catch (java.io.IOException ieInner)
        {
            // ignore
        }

        // "com/x/Foo" becomes "com.x.Foo", the form in which findClass receives names.
        String className = url.replace('/', '.');
        m_classMap.put(className, bos.toByteArray());

    }

    // Find the given class
    public Class findClass(String name) throws ClassNotFoundException
    {
        // Returns null instead of throwing when the name is unknown, which lets loadClass fall
        // through to the parent.
        byte[] bytecode = (byte[]) m_classMap.get(name);
        if (null == bytecode)
        {
            return null;
        }
        Class cl = null;

        // Removing the bytes first means each name is defined at most once from the map; later
        // requests are answered by findLoadedClass, and getResourceAsStream no longer finds those
        // bytes.
        m_classMap.remove(name);
        // The code source has no location and no certificates; SecureClassLoader builds its
        // protection domain through getPermissions below.
        cl = defineClass(name, bytecode, 0, bytecode.length, new java.security.CodeSource(null, (java.security.cert.Certificate[]) null));

        return cl;
    }

    // Looks in loaded classes, then in the downloaded archives, then in the parent
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
    {
        // A class already defined by this loader is returned without looking in the map again.
        Class cl = findLoadedClass(name);
        if (null == cl)
        {

            cl = findClass(name);
        }

        if (null == cl)
        {
            // For these names loadClass returns null rather than throwing ClassNotFoundException
            // when the map has no bytes.
            if (name.startsWith("ilog"))
                cl = null; // ilog classes are never delegated to the parent
            else
                cl = super.loadClass(name, resolve);
        }
        return cl;
    }

    public URL getResource(String url)
    {
        URL resource = null;
        try
        {
            // The URL is built from the webtop base url plus "lib/" without checking that the
            // resource exists; a malformed result is printed and null is returned.
            resource = new URL(Framework.getInstance().getWebtop().getWebtopBaseUrl() + "lib/" + url);
        }
        catch (MalformedURLException mue)
        {
            mue.printStackTrace();
        }
        return resource;
    }

    // Get an input stream on the resource
    public java.io.InputStream getResourceAsStream(String name)
    {
        // Only map entries are served: a non-class entry is found by its archive path, e.g.
        // "images/a.gif", but a class stored as "com.x.Foo" is not found under "com/x/Foo.class".
        byte[] bytecode = (byte[]) m_classMap.get(name);
        if (bytecode == null)
            return null;

        return new java.io.ByteArrayInputStream(bytecode);

    }

    // Allow permissions to be assigned to codebases
    // Default - We give everything permission
    public java.security.PermissionCollection getPermissions(java.security.CodeSource source)
    {
        // Every code source gets AllPermission, whatever its location or signers.
        java.security.PermissionCollection pc = new java.security.Permissions();
        pc.add(new java.security.AllPermission());
        return pc;
    }

    /**
     * Only tests that the file exists; freshness is checked separately through the servlet.
     */
    private boolean isCachedLocally(String filename)
    {
        java.io.File localFile = new java.io.File(SystemUtil.getTemporaryDirectory() + filename);
        if (localFile.exists())
            return true;
        return false;
    }

    /**
     * Copies the url byte by byte into the temporary file. On any failure the output is closed,
     * the partial file deleted and the error rethrown as an IOException with the same message.
     */
    private void cacheFileInLocalTempDirectory(String url, String filename) throws java.io.IOException
    {
        InputStream is = new java.net.URL(url).openConnection().getInputStream();
        int c;
        java.io.BufferedOutputStream bout = null;
        try
        {
            java.io.File localFile = new java.io.File(SystemUtil.getTemporaryDirectory() + filename);
            bout = new java.io.BufferedOutputStream(new java.io.FileOutputStream(localFile));
            while ((c = is.read()) != -1)
            {
                bout.write(c);
            }
            is.close();
            bout.flush();
            bout.close();
        }
        catch (Exception e)
        {
            java.lang.System.out.println(e.getMessage());
            try { if (bout != null) bout.close(); } catch (java.io.IOException e2) {}
            new java.io.File(SystemUtil.getTemporaryDirectory() + filename).delete();
            throw new java.io.IOException(e.getMessage());
        }
    }

    /**
     * @param is the archive data
     * @param name the archive url, whose extension selects the format
     * @param cache whether a packed archive is unpacked again
     */
    private void readArchiveFromInputStream(java.io.InputStream is, String name, boolean cache) throws java.io.IOException
    {
        // Names with any other extension are ignored and the stream is not read.
        if (name.endsWith(".zip"))
            readZipArchiveFromInputStream(is, name);
        else if (name.endsWith(".jar.pack.gz"))
            readJarArchiveFromPackedGZip(is, name, cache);
    }

    private void readZipArchiveFromInputStream(java.io.InputStream is, String name) throws java.io.IOException
    {
        if (null == is)
        {
            throw new java.util.MissingResourceException("required resource not found:" + name, name, null);
        }
        long start = java.lang.System.currentTimeMillis();

        // The outer zip is expected to hold an inner zip; entries before the first one ending in
        // ".zip" are skipped.
        ZipInputStream classLibZip = new ZipInputStream(new java.io.BufferedInputStream(is));
        // Skip entries until the nested zip file
        ZipEntry zipEntry = classLibZip.getNextEntry();
        while ((null != zipEntry) && (!zipEntry.getName().endsWith(".zip")))
        {
            zipEntry = classLibZip.getNextEntry();
        }

        // Now we have the second zip file
        classLibZip = new ZipInputStream(classLibZip);

        // Unzip the nested zip file into m_classMap.
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.io.BufferedOutputStream bout = new java.io.BufferedOutputStream(bos);
        // Each entry of the inner zip becomes one map entry.
        while (null != (zipEntry = classLibZip.getNextEntry()))
        {
            String className = zipEntry.getName();

            // "com/x/Foo.class" is stored as "com.x.Foo"; other entries keep their path as key.
            if (className.endsWith(".class"))
            {
                className = className.substring(0, className.lastIndexOf(".class"));
                className = className.replace('/', '.');
            }

            int bytesRead = 0;
            // The inner zip stream reports end of input at the end of each entry, so this loop
            // reads exactly one entry's bytes.
            java.io.BufferedInputStream bin = new java.io.BufferedInputStream(classLibZip);
            while (-1 != (bytesRead = bin.read(m_copyBuffer)))
            {
                bout.write(m_copyBuffer, 0, bytesRead);
            }
            bout.flush();
            m_classMap.put(className, bos.toByteArray());
            // The reset clears the byte buffer so the next entry does not start with this entry's
            // bytes.
            bos.reset();

        }
        try
        {
            bout.close();
            classLibZip.close();
        }
        catch (java.io.IOException ex)
        {  }

        try
        {
            classLibZip.close();
        }
        catch (java.io.IOException ex)
        {}
        java.lang.System.out.println("readArchive() in " + (java.lang.System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Decompresses a gzip-compressed Pack200 stream into a jar in the temporary directory, then
     * loads every jar entry into the map the same way as the zip reader.
     */
    public void readJarArchiveFromPackedGZip(java.io.InputStream is, String name, boolean refresh) throws java.io.IOException
    {
        if (null == is)
        {
            throw new java.util.MissingResourceException("required resource not found:" + name, name, null);
        }
        long start = java.lang.System.currentTimeMillis();
        // For "lib/app.jar.pack.gz" this gives "app.jar.pack.gz", then temp_file ends in
        // "app.jar.pack" and temp_jarfile ends in "app.jar".
        String filename = name.substring(name.lastIndexOf("/") + 1);// extract
        // the
        // filename
        // from
        // the
        // url
        String temp_file = SystemUtil.getTemporaryDirectory() + filename.substring(0, filename.lastIndexOf("."));
        String temp_jarfile = temp_file.substring(0, temp_file.lastIndexOf("."));

        boolean exists = new java.io.File(temp_jarfile).exists();

        // When no refresh is asked for and the jar already exists, the given stream is not read
        // and the cached jar is loaded.
        if (refresh || !exists)
        {
            // Create a packed GZip input stream
            GZIPInputStream gs = new GZIPInputStream(new java.io.BufferedInputStream(is));

            // Read the compressed file
            java.io.FileOutputStream fos = new java.io.FileOutputStream(temp_file);
            int bytesRead = 0;
            // Writes the gunzipped pack data to temp_file, which becomes the input of the
            // unpacker.
            while ((bytesRead = gs.read(m_copyBuffer)) > 0)
            {
                fos.write(m_copyBuffer, 0, bytesRead);
            }
            gs.close();
            fos.close();

            // Now I read the uncompressed pack file
            java.io.File packFile = new java.io.File(temp_file);

            // This wil be the output jar file
            java.io.FileOutputStream fojarstream = new java.io.FileOutputStream(temp_jarfile);
            JarOutputStream jarOutput = new JarOutputStream(fojarstream);

            // Unpack the pack file into the jar output file
            // We program to the public java.util.jar.Pack200 Api through reflection
            try
            {
                // Pack200 is reached by reflection, so on a runtime without it the exception below
                // deletes the jar and reports an IOException.
                Class p200 = Class.forName("java.util.jar.Pack200");

                Method newUnpackerMethod = p200.getMethod("newUnpacker", new Class[0]);
                Object unpacker = newUnpackerMethod.invoke(null, new Object[0]);

                // The parameter types File and JarOutputStream are looked up once and kept in the
                // static fields below.
                Method unpackMethod = unpacker.getClass().getMethod("unpack", new Class[] { fileClass == null ? (fileClass = classForName("java.io.File"))
                        : fileClass, jarOutputStreamClass == null ? (jarOutputStreamClass = classForName("java.util.jar.JarOutputStream"))
                        : jarOutputStreamClass });
                unpackMethod.invoke(unpacker, new Object[] { packFile, jarOutput });
            }
            catch (Exception e)
            {
                System.out.println("EXCEPTION " + e.getMessage());
                e.printStackTrace();
                // The partly written jar is deleted so a later call does not reuse it as a
                // finished jar.
                fojarstream.close();
                new java.io.File(temp_jarfile).delete();
                throw new java.io.IOException(e.getMessage());
            }
            // Closing the jar stream writes the jar's central directory, which the JarInputStream
            // below needs.
            jarOutput.close();
        } // if

        File jarFile = new File(temp_jarfile);
        // JarInputStream handles the manifest itself, so a leading manifest is not returned as an
        // entry and is not added to the map.
        JarInputStream jis = new JarInputStream(new FileInputStream(jarFile));

        // Read the jar entries into m_classMap.
        java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        java.io.BufferedOutputStream bout = new java.io.BufferedOutputStream(bos);
        JarEntry entry;
        while (null != (entry = jis.getNextJarEntry()))
        {
            String className = entry.getName();

            if (className.endsWith(".class"))
            {
                className = className.substring(0, className.lastIndexOf(".class"));
                className = className.replace('/', '.');
            }

            int bytesRead = 0;
            java.io.BufferedInputStream bin = new java.io.BufferedInputStream(jis);
            while (-1 != (bytesRead = bin.read(m_copyBuffer)))
            {
                bout.write(m_copyBuffer, 0, bytesRead);
            }
            bout.flush();
            m_classMap.put(className, bos.toByteArray());
            bos.reset();

        }
        try
        {
            bout.close();
            jis.close();
        }
        catch (java.io.IOException ex)
        {  }

        java.lang.System.out.println("readArchive() in " + (java.lang.System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Filled lazily by readJarArchiveFromPackedGZip and shared by all instances.
     */
    static Class fileClass;
    static Class jarOutputStreamClass;

    // Looks up a class by name, turning a missing class into a NoClassDefFoundError
    static Class classForName(String name)
    {
        // Turns the checked ClassNotFoundException into an error so that it can be used inside an
        // expression.
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
