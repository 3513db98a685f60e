/*
 * Wraps one object fixed at construction.
 */
package com.calravio.dem.client.processviewer;

public class IValue {
    private Object m_obj;

    public IValue(Object a_obj) {
        m_obj = a_obj;
    }

    public Object getValue() {
        return m_obj;
    }
}
