package com.calravio.webtop.server.fd.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * This is a stream that can be used to collect the error output of the
 * compiler. After doing the compilation the error message can be printed.
 */
class CompilerErrorStream extends PrintStream
{
    /**
     * The byte buffer is kept so the collected text can be read back once the stream has been
     * written to.
     */
    ByteArrayOutputStream m_byteArrayOutputStream;

    /**
     * Constructor
     * 
     * @param out
     *            The stream collecting the output
     */
    public CompilerErrorStream(ByteArrayOutputStream out)
    {
        super(out);
        m_byteArrayOutputStream = out;
    }

    /**
     * Constructor with an autoflush option
     */
    public CompilerErrorStream(ByteArrayOutputStream out, boolean autoflush)
    {
        // With autoflush the compiler's println output reaches the buffer without an explicit
        // flush.
        super(out, autoflush);
        m_byteArrayOutputStream = out;
    }

    /**
     * @return Return Error message
     */
    public String getErrorMessage()
    {
        // Converts with the platform default charset; call after the compiler has finished
        // writing.
        return m_byteArrayOutputStream.toString();
    }
}
