/*
 * A fixed set of four text alignments, each an EnumeratedType constant named by its string. The
 * private constructor means no other instances can exist.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.util.EnumeratedType;

/**
 * Alignment of the text in a field.
 */
public class WFFieldAlignment extends EnumeratedType
{
    public static final WFFieldAlignment NONE = new WFFieldAlignment("none");
    public static final WFFieldAlignment LEFT = new WFFieldAlignment("left");
    public static final WFFieldAlignment RIGHT = new WFFieldAlignment("right");
    public static final WFFieldAlignment CENTRE = new WFFieldAlignment("centre");
    /**
     * Declared after the four constants, so they are already created when the Info for this class
     * is built.
     */
    public static final Info info = new Info(WFFieldAlignment.class);

    private WFFieldAlignment(String a_constantName)
    {
        super(a_constantName);
    }
}
