// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a failure of the server to process a request.
package com.infinium.base;

public class ProcessingException extends Exception
{
    public ProcessingException(String a_message)
    {
        super(a_message);
    }
}
