// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the login controller, which checks the user at the host server.
// No such server is part of this tree, so every login is refused.
package com.infinium.syscom;

import com.infinium.base.Controller;
import com.infinium.base.ProcessingException;
import com.infinium.base.Request;

public class Profile implements Controller
{
    public void process(Request a_request, Object a_response) throws ProcessingException
    {
        throw new ProcessingException("No inabler application server is available");
    }
}
