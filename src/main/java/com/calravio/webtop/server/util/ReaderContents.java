/*
 * Reads the whole of a file into a String once, in the constructor, decoding it with the platform
 * default charset. contents returns that same text on every call.
 */
package com.calravio.webtop.server.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The whole text of a file.
 */
public class ReaderContents
{
    private final String m_contents;

    public ReaderContents(String a_fileName) throws IOException
    {
        StringBuffer contents = new StringBuffer();
        Reader reader = new InputStreamReader(new FileInputStream(a_fileName));
        try
        {
            char[] buffer = new char[4096];
            // Each read can return fewer characters than the buffer holds, so only count
            // characters are appended. The loop ends when read returns -1.
            for (int count = reader.read(buffer); count != -1; count = reader.read(buffer))
                contents.append(buffer, 0, count);
        }
        finally
        {
            // The reader is closed even when a read throws.
            reader.close();
        }
        m_contents = contents.toString();
    }

    public String contents()
    {
        return m_contents;
    }
}
