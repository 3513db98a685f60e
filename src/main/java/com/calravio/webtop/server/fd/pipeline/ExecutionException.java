/*
 * Exception thrown by the code generation pipeline, tagged with a type code that tells generator
 * failures apart from XFE failures. Each static factory fixes the tag and passes the message,
 * cause and stack trace flag to the protected constructor, which hands them to the base exception.
 */
package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.util.WebTopException;

public class ExecutionException extends WebTopException
{
    /**
     * Values returned by getType: createGeneratorException yields GENERATOR, createXFEException
     * yields XFE.
     */
    public final static int GENERATOR = 1;
    public final static int XFE = 2;

    public static final ExecutionException createGeneratorException(String message,
                                                                    Throwable innerException,
                                                                    boolean printStackTrace)
    {
        return new ExecutionException(GENERATOR, message, innerException, printStackTrace);
    }

    public static final ExecutionException createXFEException(String message,
                                                              Throwable innerException,
                                                              boolean printStackTrace)
    {
        return new ExecutionException(XFE, message, innerException, printStackTrace);
    }

    protected ExecutionException(int type, String message, Throwable innerException,
                                 boolean printStackTrace)
    {
        // The base class gets a fixed 3 and a null, whatever the type.
        super(3, message, null, innerException, printStackTrace);
        m_type = type;
    }

    public int getType()
    {
        return m_type;
    }

    private final int m_type;
}
