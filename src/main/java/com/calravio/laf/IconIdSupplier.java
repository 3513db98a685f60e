package com.calravio.laf;

/**
 * Provides some data elements from which an IconId can be obtained.
 */
public interface IconIdSupplier {
    /**
     * Returns the id of the additional data element
     */
    public String getId();

    /**
     * Returns the alias of the additional data element
     */
    public String getAlias();
}
