// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a set of transactions sent to the server.
package com.infinium.beans;

public class Transactions extends ServerBean
{
}
