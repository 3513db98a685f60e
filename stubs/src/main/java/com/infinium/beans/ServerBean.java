// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a bean exchanged with the server.
package com.infinium.beans;

public class ServerBean extends Bean
{
}
