/*
 * Collects everything written to it as text in an in-memory StringBuffer, decoding each write
 * call's bytes with the encoding given at construction, so toString, length and getBuffer read the
 * text so far and clear empties it for reuse.
 */
package com.calravio.erp.server.fd.pipeline.cache;

import java.io.IOException;
import java.io.OutputStream;

public class StringOutputStream extends OutputStream
{
    private StringBuffer m_buffer = new StringBuffer();
    private String m_encoding;

    public StringOutputStream(String encoding)
    {
        m_encoding = encoding;
    }

    public void write(int i) throws IOException
    {
        // Decodes the single byte with the stream's encoding, like the array writes.
        m_buffer.append(new String(new byte[] {(byte) i}, m_encoding));
    }

    public void close() throws IOException
    {
    }

    public void flush() throws IOException
    {
    }

    /**
     * Copies the len bytes starting at off before decoding, so only that slice becomes text; a
     * range past the array's end throws.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        byte[] newBuf = new byte[len];
        for (int i = 0; i < newBuf.length; i++)
        {
            newBuf[i] = b[i+off];
        }
        m_buffer.append(new String(newBuf, m_encoding));
    }

    public void write(byte[] b) throws IOException
    {
        m_buffer.append(new String(b, m_encoding));
    }

    public String toString()
    {
        return m_buffer.toString();
    }

    public StringBuffer getBuffer()
    {
        return  m_buffer;
    }

    public int length()
    {
        return m_buffer.length();
    }

    public void clear()
    {
        m_buffer.setLength(0);
    }
}
