/*
 * One enumeration value. It builds a single fom Value from the value, description and type, and
 * getFOMValue always returns that same instance.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.Value;

/**
 * One value of a WFEnumerate.
 */
public class WFEnumValue
{
    private final Value m_value;

    WFEnumValue(String a_value, String a_description, String a_type)
    {
        m_value = new Value(a_value, a_description, a_type);
    }

    final Value getFOMValue()
    {
        return m_value;
    }
}
