package com.calravio.erp.server.fd.pipeline;

/**
 * The implementors of this interface would check some sort of condition to be met.
 * If the condition was met then the "terminate" would return true, else false.   
 */
public interface ITerminator {
    
    /**
     * Returns true when processing should stop.
     */
    public boolean terminate();

}
