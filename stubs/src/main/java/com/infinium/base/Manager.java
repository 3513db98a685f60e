// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): keeps named resources.
package com.infinium.base;

import java.util.Hashtable;

public class Manager
{
    private final Hashtable<String, Object> m_resources = new Hashtable<String, Object>();

    public Object get(String a_name)
    {
        return m_resources.get(a_name);
    }

    public Object get(String a_name, boolean a_create)
    {
        return get(a_name);
    }

    public void add(String a_name, Object a_resource)
    {
        m_resources.put(a_name, a_resource);
    }

    public void add(Resource a_resource)
    {
        add(a_resource.getClass().getName().replaceFirst(".*\\.", ""), a_resource);
    }

    /** Creates an instance of the named class. */
    public Object create(String a_className) throws ProcessingException
    {
        try
        {
            return Class.forName(a_className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new ProcessingException("Cannot create " + a_className + ": " + e);
        }
    }
}
