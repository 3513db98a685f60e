/*
 * Event object wrapping a request's context element and reading its attributes as strings:
 * getRequestType and getName look up the fixed "type" and "name" keys, getValue converts any key
 * string first, and getContextAttrs copies every attribute into a table keyed by attribute name.
 */
package com.calravio.dem.client.processviewer.event;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sKey;

import java.util.EventObject;
import java.util.Hashtable;

/**
 *	ViewerRequestEvent
 */
public class ViewerRequestEvent extends EventObject
{
    private sElement m_context;

    /**
     * Built once per class and reused by every lookup rather than converting the string on each
     * call.
     */
    private static final sKey s_typeKey = sAttribute.str2key("type");
    private static final sKey s_nameKey = sAttribute.str2key("name");

    /**
     * Leaves m_context null, while every getter reads it, so only events built with a context can
     * answer them.
     */
    public ViewerRequestEvent(Object source)
    {
        super(source);
    }

    public ViewerRequestEvent(Object source, sElement acont)
    {
        this(source);
        m_context = acont;
    }

    public Hashtable getContextAttrs()
    {
       Hashtable hash = new Hashtable();
       for(int x=0; x<m_context.getNAttrs(); x++){
          hash.put(m_context.getAttr(x).getKey().getName(),
                   m_context.getAttr(x).getValue().getString());
       }

       return hash;
    }

    /**
     *  return the request type (string)
     */
    public String getRequestType()
    {
        return m_context.getValue(s_typeKey).getString();
    }


    /**
     *  return the name of the request (string)
     */
    public String getName()
    {
        return m_context.getValue(s_nameKey).getString();
    }


    /**
     *  given a key (string) return the value (string)
     */
    public String getValue(String key)
    {              
        // Unlike type and name, an arbitrary key is converted on each call.
        sKey akey = sAttribute.str2key(key);

        return m_context.getValue(akey).getString();
    }
}
