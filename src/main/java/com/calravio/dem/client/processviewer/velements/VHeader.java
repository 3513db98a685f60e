/*
 * Builds a diagram header by adding a label child and a text child for every visible header
 * definition in the diagram. syncIn looks up the diagram's header label and header text templates
 * once. For each visible header member it then creates a pair through the factory, using those
 * templates as fallbacks, and fills in their descriptions.
 */
package com.calravio.dem.client.processviewer.velements;

import com.calravio.dem.client.spods.sAttribute;
import com.calravio.dem.client.spods.sElement;
import com.calravio.dem.client.spods.sFinder;
import com.calravio.dem.client.spods.sKey;

public class VHeader extends VSymbol 
{
    private VEAttrObFactory m_fact = new VEAttrObFactory();

    public void syncIn() 
    {
        super.syncIn();
      
        sElement diagram = getDiagram().getPostFallback();
      
        sElement headertextFallback;
        sElement headerlabelFallback;
        sElement textElement,newElement;
        sKey textKey;
      
        // The diagram's post-fallback is searched recursively, and the first element of each type
        // found is the fallback for every child created below.
        sFinder findht = new sFinder(new sElement(), s_headertextType, 0);
        diagram.recurse(findht);
        headertextFallback = findht.getResult();

        sFinder findhl = new sFinder(new sElement(), s_headerlabelType, 0);
        diagram.recurse(findhl);
        headerlabelFallback = findhl.getResult();

        for (int x=0; x < diagram.getNMembers(); x++)
        {
            sElement elem = diagram.getMember(x);
            if (elem.isOfType(s_GEHeaderType)) 
            {
                // A header shows only when its visible value equals one; a missing value hides it.
                if (((m_tmpval = elem.getValue(s_visibleKey)) != null) && (m_tmpval.isEqual(s_oneVal))) 
                {
                    newElement = m_fact.createElement(s_headerlabelType, headerlabelFallback, 0);
                    insert(newElement);
                    textElement = m_fact.createElement(s_headertextType, headertextFallback, 0); 
                    insert(textElement);
         
                    // The attr value is the label text and, turned into a key, names the parent
                    // attribute shown as text. For example, attr "owner" labels the row "owner"
                    // and shows the parent's owner value, or leaves the text description unset if
                    // there is none.
                    if ((m_tmpval = elem.getValue(s_attrKey)) != null) 
                    {
                        newElement.setValue(s_descriptionKey, m_tmpval);
                        textKey = sAttribute.str2key(m_tmpval.getString()); 
                        if ((m_tmpval = getParent().getValue(textKey)) != null) 
                            textElement.setValue(s_descriptionKey, m_tmpval);
                    }
                }
            }
        }
    }

    public void syncToGraph() 
    {
        super.syncToGraph();
        if (m_comp != null)
        {
            // Fixed size, applied after the base class has synced the component.
            m_comp.setWidth(295);
            m_comp.setHeight(128);
        }
    }

    public void onClick() 
    {
        super.onClick();
    }
}
