package com.calravio.webtop.server.util;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends character output to one or more writers.
 */
public class MultiplexingWriter extends java.io.Writer {

    /**
     * The writers are kept in the order the enumeration gave them.
     */
    private final Vector m_writers = new Vector();

    /**
     * The enumeration is read once at construction; every element must be a Writer, or a
     * ClassCastException is thrown.
     */
    public MultiplexingWriter(Enumeration a_writers) {
        Enumeration e = a_writers;
        while (e.hasMoreElements()) {
            Writer writer = (Writer) e.nextElement();
            m_writers.addElement(writer);
        }
    }

    /**
     * Write data to this writer.
     * @param a_chars An array containing the characters to write.
     * @param a_start The index of the first character to write.
     * @param a_length The number of characters to write.
     * @throws IOException if an I/O error occurs.
     */
    public void write(char[] a_chars, int a_start, int a_length) throws IOException {
        // Writes go to each writer in turn. An IOException stops the loop, so the remaining
        // writers do not get the data.
        Enumeration e = m_writers.elements();
        while (e.hasMoreElements()) {
            Writer writer = (Writer) e.nextElement();
            writer.write(a_chars, a_start, a_length);
        }
    }

    /**
     * Flush all writers managed by this instance of a multiplexor.
     * @throws IOException If an I/O error occurs.
     */
    public void flush() throws IOException {
        Enumeration e = m_writers.elements();
        while (e.hasMoreElements()) {
            Writer writer = (Writer) e.nextElement();
            writer.flush();
        }
    }

    /**
     * Close all writers managed by this instance of a multiplexor.
     * @throws IOException If an I/O error occurs.
     */
    public void close() throws IOException {
        // An exception from one close leaves the later writers open.
        Enumeration e = m_writers.elements();
        while (e.hasMoreElements()) {
            Writer writer = (Writer) e.nextElement();
            writer.close();
        }
    }
}
