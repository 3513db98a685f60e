/*
 * Writes every character to two writers, flushing the second after each write; close always closes
 * the first writer, but the second only when the ignore-close flag is false, leaving it open.
 */
package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.Writer;

public class TeeWriter extends Writer
{
    private final Writer m_writer;
    private final Writer m_secondWriter;
    private final boolean m_ignoreClose;

    public TeeWriter(Writer a_writer,
                     Writer a_secondWriter,
                     boolean a_ignoreClose)
    {
        m_writer = a_writer;
        m_secondWriter = a_secondWriter;
        m_ignoreClose = a_ignoreClose;
    }

    public void write(char[] a_chars, int a_off, int a_len) throws IOException
    {
        m_writer.write(a_chars, a_off, a_len);
        m_secondWriter.write(a_chars, a_off, a_len);
        // Only the second writer is flushed per write; the first keeps its buffering until flush
        // or close.
        m_secondWriter.flush();
    }

    public void flush() throws IOException
    {
        m_writer.flush();
        m_secondWriter.flush();
    }

    public void close() throws IOException
    {
        m_writer.close();

        if (!m_ignoreClose)
        {
            m_secondWriter.close();
        }
    }
}
