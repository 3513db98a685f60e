/*
 * Checked exception that carries only a message string.
 */
package com.calravio.erp.client.bi;

public class ThreeGLException extends Exception {
    public ThreeGLException(String message) {
        super(message);
    }
}
