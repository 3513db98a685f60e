/*
 * Holds one PrintWriter on whatever target it is given. Each constructor wraps its argument and
 * passes it down the chain to the PrintWriter constructor. close flushes, reads the writer's error
 * flag, closes, and only then throws an IOException if writing failed, since PrintWriter itself
 * does not throw on write errors.
 */
package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * A PrintWriter on a file, stream or writer, closed together with the target.
 */
public class PrintWriterTarget
{
    private final PrintWriter m_printWriter;

    public PrintWriterTarget(String a_fileName) throws IOException
    {
        // A file opened by name is overwritten, not appended to.
        this(new File(a_fileName), false);
    }

    public PrintWriterTarget(File a_file, boolean a_append) throws IOException
    {
        this(new FileOutputStream(a_file, a_append));
    }

    public PrintWriterTarget(OutputStream a_outputStream)
    {
        // The OutputStreamWriter is made without a charset, so it encodes text with the platform
        // default.
        this(new OutputStreamWriter(a_outputStream));
    }

    public PrintWriterTarget(Writer a_writer)
    {
        // A writer that is already a PrintWriter is used as it is, not wrapped a second time.
        this(a_writer instanceof PrintWriter ? (PrintWriter)a_writer : new PrintWriter(a_writer));
    }

    public PrintWriterTarget(PrintWriter a_printWriter)
    {
        m_printWriter = a_printWriter;
    }

    public PrintWriter getPrintWriter()
    {
        return m_printWriter;
    }

    public void close() throws IOException
    {
        m_printWriter.flush();
        // The flag is read after the flush, so errors from writing out buffered text are counted
        // too.
        boolean failed = m_printWriter.checkError();
        m_printWriter.close();
        if (failed)
            throw new IOException("Writing the target failed");
    }
}
