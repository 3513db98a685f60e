/*
 * Enumerated clock setting for a control with three shared constants, no, before and after, each
 * identified by its name; info is built from this class.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.util.EnumeratedType;

/**
 * The clocktype of the webtop control
 */
public class ClockType
    extends EnumeratedType
{
    public static final ClockType NO = new ClockType("no");
    public static final ClockType BEFORE = new ClockType("before");
    public static final ClockType AFTER = new ClockType("after");

    public static final EnumeratedType.Info info = new EnumeratedType.Info(ClockType.class);

    public ClockType(String name)
    {
        super(name);
    }
}
