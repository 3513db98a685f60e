package com.calravio.erp.server.homepage;

import java.io.File;

/**
 * <code>HomepageArchive</code> is a basic implementation of the homepage exported in the WebtopArchvive format.
 *
 * <p/>
 * Description:  Homepage that can be imported/exported from/to a file system. More specifically from/to a directory.
 * <p/>
 *
 */
public class HomepageArchive implements IHomepageArchive
{
    /** Information about the homepage that will be imported. */
    private final IHomepageInfo m_homepageInfo;

    /** Location of the directory where homepages as WebtopArchive format are stored. */
    private final File m_location;


    /**
     * Constructs an object that represents a homepage.
     *
     * @param a_location          directory that contains homepages in a WebtopArchive format
     * @param a_homepageInfo       homepage identifier to be exported
     *
     * @throws HomepageException     if the location doesn't exist or it is not a directory
     */
    public HomepageArchive(File a_location, IHomepageInfo a_homepageInfo) throws HomepageException
    {
        // Both checks run before any field is set, so a constructed archive always has an existing
        // directory.
        if (!a_location.exists())
        {
            throw new HomepageException("Location does not exists", HomepageException.ERROR_PARAMETER);
        }

        if (!a_location.isDirectory())
        {
            throw new HomepageException("Location must be a directory", HomepageException.ERROR_PARAMETER);
        }

        m_location = a_location;
        // The info is not checked for null; a null value only fails later in getFile.
        m_homepageInfo = a_homepageInfo;
    }

    /**
     * @see com.calravio.erp.server.homepage.IHomepageArchive#getFile()
     */
    @Override
    public File getFile()
    {
        // The archive file is named after the homepage inside the location directory; it may not
        // exist yet.
        return new File(m_location, m_homepageInfo.getName());
    }

    /**
     * @see com.calravio.erp.server.homepage.IHomepageArchive#getHomepageInfo()
     */
    @Override
    final public IHomepageInfo getHomepageInfo()
    {
        return m_homepageInfo;
    }
}
