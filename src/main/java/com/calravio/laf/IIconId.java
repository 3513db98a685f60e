package com.calravio.laf;

/**
 * Interface for objects that provide an icon id.
 */
public interface IIconId {
    /**
     * Returns the icon id for this instance.
     * @return the icon id which this instance is associated with.
     */
    public String getIconId();

}
