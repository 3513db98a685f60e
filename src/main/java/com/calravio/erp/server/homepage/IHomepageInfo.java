package com.calravio.erp.server.homepage;

/**
 * Details of a stored homepage: its file name, title, package and module, and the id and type
 * taken from the name.
 */
public interface IHomepageInfo
{
    String getName();

    String getTitle();

    String getPackage();

    String getModule();

    /**
     * Type and id are taken from the name rather than stored separately.
     */
    String getType();

    String getId();
}
