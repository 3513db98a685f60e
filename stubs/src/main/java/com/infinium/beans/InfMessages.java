// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the messages of a response.
package com.infinium.beans;

public class InfMessages extends Bean
{
}
