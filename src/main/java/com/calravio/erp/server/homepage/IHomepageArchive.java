package com.calravio.erp.server.homepage;

import java.io.File;

/**
 * A homepage together with the file that holds it.
 */
public interface IHomepageArchive
{
    /**
     * The file that holds the homepage described by getHomepageInfo.
     */
    File getFile();

    IHomepageInfo getHomepageInfo();
}
