// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): counts the actions of a user.
package com.infinium.tracking;

public class ActionTracker
{
    private int m_actions;

    public void actionCreate()
    {
        m_actions++;
    }
}
