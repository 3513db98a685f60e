// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the controller of the So application.
package com.infinium.so;

import com.infinium.base.Controller;
import com.infinium.base.ProcessingException;
import com.infinium.base.Request;

public class SoController implements Controller
{
    private final String m_name;

    public SoController(String a_name)
    {
        m_name = a_name;
    }

    public void process(Request a_request, Object a_response) throws ProcessingException
    {
        throw new ProcessingException("No inabler application server is available");
    }
}
