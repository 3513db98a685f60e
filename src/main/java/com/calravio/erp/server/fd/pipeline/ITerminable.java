package com.calravio.erp.server.fd.pipeline;

/**
 * This interface should permit a class to be possibly stopped before the normal execution of 
 * the class runs to completion.
 */
public interface ITerminable {
    
	/**
	 * Sets the condition that is checked to decide whether processing should stop early.
	 */
	public void setTerminator(ITerminator terminator);
}
