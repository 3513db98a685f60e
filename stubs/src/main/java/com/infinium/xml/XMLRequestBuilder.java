// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): builds an InfRequest from request parameters.
package com.infinium.xml;

import java.util.Map;

import com.infinium.beans.InfRequest;

public class XMLRequestBuilder
{
    public Object buildRequest(Map a_params) throws Exception
    {
        InfRequest request = new InfRequest();
        for (Object key : a_params.keySet())
        {
            request.setAttribute(String.valueOf(key), a_params.get(key));
        }
        return request;
    }
}
