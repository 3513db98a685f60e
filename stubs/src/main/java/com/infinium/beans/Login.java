// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the login bean.
package com.infinium.beans;

public class Login extends Bean
{
}
