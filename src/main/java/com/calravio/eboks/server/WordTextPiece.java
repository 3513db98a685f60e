package com.calravio.eboks.server;

/**
 * One piece of the text of a Word document, as listed in its piece table: the file offset of the
 * text, its length in characters and whether it is stored as unicode.
 */
public class WordTextPiece
{
    private final int m_start;
    private final int m_length;
    private final boolean m_usesUnicode;

    /**
     * Values are stored as given; nothing checks that the piece lies inside the file.
     */
    public WordTextPiece(int a_start, int a_length, boolean a_usesUnicode)
    {
        m_start = a_start;
        m_length = a_length;
        m_usesUnicode = a_usesUnicode;
    }

    public int getStart()
    {
        return m_start;
    }

    public int getLength()
    {
        return m_length;
    }

    public boolean usesUnicode()
    {
        return m_usesUnicode;
    }
}
