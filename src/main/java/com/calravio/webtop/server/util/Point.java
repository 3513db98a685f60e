/*
 * An immutable pair of whole numbers with value equality. It can be parsed from "x,y" text, and
 * toString writes that same form, so its output can be fed back into the string constructor.
 */
package com.calravio.webtop.server.util;

/**
 * An x,y pair of whole numbers.
 */
public class Point
{
    private final int m_x;

    private final int m_y;

    protected Point(int a_x, int a_y)
    {
        m_x = a_x;
        m_y = a_y;
    }

    /**
     * @param a_xCommaY the two numbers as "x,y", for example "3,12"
     */
    protected Point(String a_xCommaY)
    {
        // The string is split at the first comma and each side is trimmed, so " 3 , 12" gives 3
        // and 12. A string without a comma throws from substring.
        int comma = a_xCommaY.indexOf(',');
        m_x = Integer.parseInt(a_xCommaY.substring(0, comma).trim());
        m_y = Integer.parseInt(a_xCommaY.substring(comma + 1).trim());
    }

    public int getX()
    {
        return m_x;
    }

    public int getY()
    {
        return m_y;
    }

    public boolean equals(Object a_object)
    {
        // The classes must match exactly, so an instance of a subclass never equals a plain Point
        // with the same coordinates.
        return a_object != null && a_object.getClass() == getClass()
                && ((Point)a_object).m_x == m_x && ((Point)a_object).m_y == m_y;
    }

    public int hashCode()
    {
        // For example, (1,2) gives 31 + 2 = 33.
        return 31 * m_x + m_y;
    }

    public String toString()
    {
        return m_x + "," + m_y;
    }
}
