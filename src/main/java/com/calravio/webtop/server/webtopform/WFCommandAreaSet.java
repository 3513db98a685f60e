package com.calravio.webtop.server.webtopform;

import java.util.Hashtable;

/**
 * The WFCommandAreaSet keeps one command area per area type
 * for a container.
 */

class WFCommandAreaSet
{
    /**
     * Maps each AreaType to its single WFCommandArea; the Hashtable is synchronized, but this
     * check-then-put is not atomic as a whole.
     */
    private Hashtable m_commandAreas = new Hashtable();

    private WFContainer m_parent;
    
    WFCommandAreaSet(WFContainer a_parent)
    {
        m_parent = a_parent;
    }

    /**
     * Returns the WFCommandArea of a particular area type,
     * creating it on first request.
     * @param an_areaType the area type 
     * @return the command area.
     */
    WFCommandArea getWFCommandArea(WFCommandArea.AreaType an_areaType)
    {
        WFCommandArea wfCommandArea = null;
        if (m_commandAreas.containsKey(an_areaType))
        {
            wfCommandArea = (WFCommandArea)m_commandAreas.get(an_areaType);
        }
        else
        {
            // The area goes into the parent's command container, which subclasses may redirect by
            // overriding getCommandContainer.
            wfCommandArea = new WFCommandArea(m_parent.getCommandContainer(), an_areaType);
            m_commandAreas.put(an_areaType, wfCommandArea);
        }
        return wfCommandArea;
    }

}
