// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a session of a user at the server.
package com.infinium.base;

public interface Session
{
}
