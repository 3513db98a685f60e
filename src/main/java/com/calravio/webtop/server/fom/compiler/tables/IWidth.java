package com.calravio.webtop.server.fom.compiler.tables;

/**
 * The width of a table column or cell. Widths are not negative.
 */
public interface IWidth
{
    IWidth ZERO = ZeroWidth.instance();

    IWidth add(IWidth a_width);

    IWidth max(IWidth a_width);

    IWidth subtract(IWidth a_width);

    /**
     * @return this width minus the other, or zero where that would be negative
     */
    IWidth subtractOrZero(IWidth a_width);

    /**
     * The ratio of this width to a_width; for example, 30 divided by 60 gives 0.5.
     */
    double divide(IWidth a_width);

    boolean isZero();

    int getValue();
}
