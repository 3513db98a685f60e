// Stand-in for the Kopi compiler (com.kopiright), which is not served: only what the form pipeline calls.
package com.kopiright.compiler.tools.antlr.extra;

import java.io.IOException;
import java.io.Reader;

/**
 * A named source read from a reader.
 */
public class InputBuffer
{
    private final String m_name;

    private final Reader m_reader;

    public InputBuffer(String a_name, Reader a_reader, boolean a_unused)
    {
        m_name = a_name;
        m_reader = a_reader;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * @return the whole text of the source
     */
    public String readAll() throws IOException
    {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int count = m_reader.read(buffer); count != -1; count = m_reader.read(buffer))
            text.append(buffer, 0, count);
        return text.toString();
    }

    public void close() throws IOException
    {
        m_reader.close();
    }
}
