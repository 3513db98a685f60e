// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a request to a controller.
package com.infinium.base;

public interface Request
{
    void setAttribute(String a_name, Object a_value);

    Object getAttribute(String a_name);

    String getSourceInfo();
}
