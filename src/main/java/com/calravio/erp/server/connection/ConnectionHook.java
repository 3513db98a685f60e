package com.calravio.erp.server.connection;

/**
 * Modifiable class to be used by Connections to set/override the data in a
 * ConnectionData object right before the Connection connects.
 * 
 */

public interface ConnectionHook
{
    
    /**
     * Executes the hook. This method modifies the Connection it receives as a
     * parameter, usually its ConnectionData object.
     * 
     * @param a_connection
     *            The connection that has requested the hook to be executed.
     */
    public void executeHook(Connection a_connection);
}
