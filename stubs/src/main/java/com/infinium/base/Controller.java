// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a controller that processes requests of an application at the server.
package com.infinium.base;

public interface Controller extends Resource
{
    void process(Request a_request, Object a_response) throws ProcessingException;
}
