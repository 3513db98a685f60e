package com.calravio.webtop.client;

/**
 * This custom object maintains an identifier for a satellite frame 
 * associated to a table that can be sorted along with the label
 * which is displayed to the end user, the field labels and the actual keys.
 */
public final class SortOrder {
   
    /**
     * The satellite identifier that represents a SortOrder.
     */
    String m_satelliteId;    
    
    /** 
     * The label (component)
     */
    String m_label; 
    
    /**
     * The field labels.
     */
    String m_fieldLabels;
    
    /**
     * The keys.
     */
    String m_keys;       
    
    /**
     * Constructor for a sort order object.
     * 
     * @param id  the identifier to correlate to this sort order
     * @param label the label used to represent this sort order
     * @param fieldLabels the field labels (descriptors) that represent 
     *            the list of columns being sorted.
     * @param keys the list of keys that the field labels represent using 
     *            the same index.  In other words, the 1st field label will 
     *            be the label that represents the key value at index 0. 
     */
    public SortOrder(String id, String label, String fieldLabels, String keys) {
        // All four values are stored as given. Nothing checks them for null or parses the label
        // and key lists.
        m_satelliteId = id;
        m_label = label;
        m_fieldLabels = fieldLabels;
        m_keys = keys;
    }
    
    /**
     * Gets the satellite identifier.
     * 
     * @return the unique id representing the set of keys 
     *         and the label.
     */
    public String getSatelliteId() {
        return m_satelliteId;
    }

    /**
     * Gets the label used to represent this sort order.
     * 
     * @return the label
     */
    public String getLabel() {
        return m_label;
    }

    /**
     * Gets the field labels (descriptors) that represent 
     * the list of columns being sorted.
     * 
     * @return the field labels
     */
    public String getFieldLabels() {
        return m_fieldLabels;
    }

    /**
     * Gets the list of keys that the field labels represent using 
     * the same index.  In other words, the 1st field label will 
     * be the label that represents the key value at index 0.
     * 
     * @return the keys
     */
    public String getKeys() {
        // The keys come back as the one string passed to the constructor; pairing them with the
        // field labels by index is left to the caller.
        return m_keys;
    }
}
