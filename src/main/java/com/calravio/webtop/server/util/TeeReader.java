/*
 * Passes reads through to a wrapped Reader and copies each chunk read to a Writer, flushing it at
 * once; close always closes the reader, but the writer only when the ignore-close flag is false.
 */
package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class TeeReader extends Reader
{
    private final Reader m_reader;
    private final Writer m_writer;
    private final boolean m_ignoreClose;

    public TeeReader(Reader a_reader,
                     Writer a_writer,
                     boolean a_ignoreClose)
    {
        m_reader = a_reader;
        m_writer = a_writer;
        m_ignoreClose = a_ignoreClose;
    }

    public int read(char[] a_chars, int a_off, int a_len) throws IOException
    {
        int length = m_reader.read(a_chars, a_off, a_len);

        // At end of stream (-1) nothing is copied; the count is returned unchanged either way.
        if (length != -1)
        {
            m_writer.write(a_chars, a_off, length);
            m_writer.flush();
        }

        return length;
    }

    public void close() throws IOException
    {
        m_reader.close();

        if (!m_ignoreClose)
        {
            m_writer.flush();
            m_writer.close();
        }
    }
}
