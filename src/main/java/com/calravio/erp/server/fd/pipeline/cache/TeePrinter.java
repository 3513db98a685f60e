/*
 * Duplicates PrintStream-style output: each print, println and write goes first to an optional
 * PrintWriter, skipped when null, and then to a required PrintStream. The stream is flushed after
 * every call, while the writer is flushed only by flush. close and flush act on both, writer
 * first. checkError, equals, hashCode and toString are driven by the stream, so two tee printers
 * sharing a stream compare equal whatever their writers.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import java.io.PrintStream;
import java.io.PrintWriter;

class TeePrinter
{
    /**
     * Required: every method dereferences it without a null check.
     */
    private final PrintStream m_delegatedStream;
    /**
     * May be null, in which case output goes to the stream alone.
     */
    private final PrintWriter m_printWriter;

    public TeePrinter(PrintStream delegatedStream, PrintWriter printWriter)
    {
        m_delegatedStream = delegatedStream;
        m_printWriter = printWriter;
    }

    /**
     * Reports an error only when both targets do. A missing writer counts as in error, so the
     * result then equals the stream's own flag. PrintStream.checkError flushes the stream before
     * reporting.
     */
    public boolean checkError()
    {
        final boolean printWriterError = (m_printWriter == null) ? true : m_printWriter.checkError();
        return (m_delegatedStream.checkError() && printWriterError);
    }

    public void close()
    {
        if (m_printWriter != null) m_printWriter.close();
        m_delegatedStream.close();
    }

    /**
     * Equality and hash code both depend only on the delegated stream, which keeps them consistent
     * with each other for hash-based collections.
     */
    public boolean equals(Object other)
    {
        if (other instanceof TeePrinter)
        {
            return (m_delegatedStream.equals(((TeePrinter)other).m_delegatedStream));
        }

        return false;
    }

    public void flush()
    {
        if (m_printWriter != null) m_printWriter.flush();
        m_delegatedStream.flush();
    }

    public int hashCode()
    {
        return (m_delegatedStream.hashCode());
    }

    /**
     * Flushing the stream after each call makes every fragment appear at once, without waiting for
     * a newline or an explicit flush; the writer keeps its own buffering until flush or close.
     */
    public void print(boolean value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(char value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(char[] value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(double value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(float value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(int value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(long value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(Object value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void print(String value)
    {
        if (m_printWriter != null) m_printWriter.print(value);
        m_delegatedStream.print(value);
        m_delegatedStream.flush();
    }

    public void println()
    {
        if (m_printWriter != null) m_printWriter.println();
        m_delegatedStream.println();
        m_delegatedStream.flush();
    }

    public void println(boolean value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(char value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(char[] value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(double value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(float value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(int value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(long value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(Object value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public void println(String value)
    {
        if (m_printWriter != null) m_printWriter.println(value);
        m_delegatedStream.println(value);
        m_delegatedStream.flush();
    }

    public String toString()
    {
        return (m_delegatedStream.toString());
    }

    /**
     * PrintWriter.write(int) writes the value as one character, while PrintStream.write(int)
     * writes only its low eight bits as a byte, so values above 255 differ between the two
     * targets; for example, 321 reaches the stream as byte 65 (321 - 256).
     */
    public void write(int value)
    {
        if (m_printWriter != null) m_printWriter.write(value);
        m_delegatedStream.write(value);
        m_delegatedStream.flush();
    }
}
