/*
 * Holds a type string fixed at construction.
 */
package com.calravio.dem.client.processviewer;

public class IType {
    private String m_type;

    public IType(String a_type) {
        m_type = a_type;
    }
    
    public String getType() {
        return m_type;
    }
}
