// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): hands requests to the inabler application server. No such server is part of this
// tree, so every request is refused.
package com.infinium.xml;

import java.io.InputStream;
import java.io.OutputStream;

import com.infinium.base.Application;
import com.infinium.base.ProcessingException;
import com.infinium.base.User;
import com.infinium.beans.InfRequest;
import com.infinium.beans.InfResponse;
import com.infinium.beans.Transactions;

public class XMLEngine
{
    public void processInfRequest(InfRequest a_request, Application a_application, User a_user, InfResponse a_response) throws ProcessingException
    {
        throw new ProcessingException("No inabler application server is available");
    }

    public String processTransactions(Transactions a_transactions, Application a_application, InfResponse a_response) throws ProcessingException
    {
        throw new ProcessingException("No inabler application server is available");
    }

    public void process(InputStream a_in, Application a_application, OutputStream a_out) throws ProcessingException
    {
        throw new ProcessingException("No inabler application server is available");
    }
}
