/*
 * Registers each constructed value of a subclass in a static table keyed by its runtime class.
 * Each value gets an index equal to the number of values of that class registered before it. Info
 * lists the values of one class and finds one by its id string. Equality needs the exact same
 * class and the same id string, and hashing uses only the id string.
 */
package com.calravio.webtop.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class EnumeratedType implements Serializable
{
    public static class Info
    {
        private final Class m_class;
        public Info(Class a_class)
        {
            m_class = a_class;
        }
        public Enumeration elements()
        {
            return valuesForClass(m_class).elements();
       }
        public Iterator iterator()
        {
            return valuesForClass(m_class).iterator();
        }
        public EnumeratedType value(String a_string)
        {
            for(Enumeration e = elements(); e.hasMoreElements();)
            {
                EnumeratedType value = (EnumeratedType) e.nextElement();
                if(value.m_idString.equals(a_string))
                      return value;
                }
            // Returns null when no registered value of the class has that id string.
            return null;
        }
    }

    private static final Hashtable s_typeValueCombinations =
        new Hashtable();
    private final String m_idString;
    private int m_index;
    protected EnumeratedType(String a_valueName)
    {
        Class theClass = getClass();
        // The first value of a class creates its list and later values append to it, so values A,
        // B and C constructed in that order get index 0, 1 and 2.
        if(!s_typeValueCombinations.containsKey(theClass))
            s_typeValueCombinations.put(theClass, new Vector());

        Vector values = valuesForClass(theClass);
        m_index = values.size();
        m_idString = a_valueName;
        values.addElement(this);
    }

    private static Vector valuesForClass(Class a_class)
    {
          return (Vector) s_typeValueCombinations.get(a_class);
    }

    public boolean equals(Object a_object)
    {
        if((a_object != null) && a_object.getClass().equals(getClass()))
            return m_idString.equals(((EnumeratedType) a_object).m_idString);
        else
            return false;
    }

    public int hashCode()
    {
        return m_idString.hashCode();
    }

    public String toString()
    {
        return m_idString;
    }
    
    public int index()
    {
        return m_index;
    }
    
    
}
