package com.calravio.webtop.server.util;

/**
 * Represents a <code>Map</code> entry represented as name value pair.
 */

public class KeyValuePair
{
    /** Name of this entry in name/value pair. */
    private Object m_key;
    /** Value of this entry in name/value pair. */
    private Object m_value;

    /**
     * Create a new <code>KeyValuePair</code> object.
     */
    public KeyValuePair()
    {
    }
    
    /**
     * Create a new <code>KeyValuePair</code> object with
     * some values already set.
     */
    public KeyValuePair(
        Object a_key,
        Object a_value)
    {
        // Both fields may be null; no checks are made.
        m_key = a_key;
        m_value = a_value;
    }

    /**
     * Set the key for this name/value pair.
     * @param a_key An object representing the label or name for the <code>value</code>.
     */
    public void setKey(
        Object a_key)
    {
        // Replaces the key in place, so a pair already stored under its old key in a hashed
        // collection is not re-indexed.
        m_key = a_key;
    }

    /**
     * Get the key for this name/value pair.
     * @return The name portion of this name/value pair.
     */
    public Object getKey()
    {
        return m_key;
    }

    /**
     * Set the value for this name/value pair.
     * @param a_value An object representing the value of the <code>key</code>.
     */
    public void setValue(Object a_value)
    {
        m_value = a_value;
    }

    /**
     * Get the value for this name/value pair.
     * @return The value portion of this name/value pair.
     */
    public Object getValue()
    {
        return m_value;
    }
}
