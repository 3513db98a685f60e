package com.calravio.erp.server.ds;

/*
 * A special class to wrap user error calls from DSCALL
 */
public class ThreeGLException
    extends Exception
{
    /**
     * The message holds the user error text.
     */
    public ThreeGLException(String a_description)
    {
        super(a_description);
    }
}
