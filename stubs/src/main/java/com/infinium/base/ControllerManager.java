// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): keeps the controllers.
package com.infinium.base;

public class ControllerManager extends Manager
{
    private static final ControllerManager INSTANCE = new ControllerManager();

    public static ControllerManager getInstance()
    {
        return INSTANCE;
    }
}
