/*
 * Event object pairing a context element with an element-type string; getContextAttrs flattens the
 * context's attributes into a table of attribute name to string value.
 */
package com.calravio.dem.client.processviewer.event;

import com.calravio.dem.client.spods.sElement;

import java.util.EventObject;
import java.util.Hashtable;

/**
 *	ViewerElementEvent
 */
public class ViewerElementEvent extends EventObject
{
    private sElement m_context;
    private String m_elementType;

    /**
     * Leaves context and element type null; only the two-argument form gives getContextAttrs a
     * context to read.
     */
    public ViewerElementEvent(Object source)
    {
        super(source);
    }

    public ViewerElementEvent(Object source, sElement context, String type)
    {
        this(source);
        m_context = context;
        m_elementType = type;
    }

    public Hashtable getContextAttrs()
    {
       Hashtable hash = new Hashtable();
       // Attributes sharing a key name overwrite earlier entries in the table.
       for(int x=0; x<m_context.getNAttrs(); x++){
          hash.put(m_context.getAttr(x).getKey().getName(),
                   m_context.getAttr(x).getValue().getString());
       }

       return hash;
    }


     public String getElementType()
    {
    	return m_elementType;
    }
}
