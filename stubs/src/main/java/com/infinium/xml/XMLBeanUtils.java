// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): writes a bean as XML.
package com.infinium.xml;

import com.infinium.beans.Bean;

public class XMLBeanUtils
{
    public static String getXML(Object a_bean)
    {
        StringBuilder sb = new StringBuilder("<" + a_bean.getClass().getSimpleName() + ">");
        if (a_bean instanceof Bean)
        {
            for (Object attribute : ((Bean) a_bean).getAttributes())
            {
                sb.append(getXML(attribute));
            }
        }
        return sb.append("</" + a_bean.getClass().getSimpleName() + ">").toString();
    }
}
