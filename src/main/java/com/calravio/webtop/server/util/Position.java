/*
 * Wraps a Point as a position created only through static factories, readable as x/y or
 * row/column, shiftable by another Point and convertible to a JDOM element.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.server.fom.Util;

import org.jdom.Element;

public class Position extends Point {
    private Position(int a_x, int a_y) {
        super(a_x, a_y);
    }

    private Position(String a_s) {
        super(a_s);
    }

    public static Position createXY(int a_x, int a_y) {
        return new Position(a_x, a_y);
    }

    public static Position createRC(String a_s) {
        return new Position(a_s);
    }

    public int getX() {
        return super.getX();
    }

    public int getY() {
        return super.getY();
    }

    /**
     * Row maps to y and column to x, so createXY(3, 5) has row 5 and column 3.
     */
    public int getRow() {
        return getY();
    }

    public int getColumn() {
        return getX();
    }

    /**
     * Builds a new Position, leaving this one unchanged: (2, 3) plus (1, 4) gives (3, 7).
     */
    public Position add(Point a_point) {
        final int x = getX() + a_point.getX();
        final int y = getY() + a_point.getY();
        return createXY(x, y);
    }

    /**
     * The element is named from the runtime class and stores the coordinates as decimal attributes
     * X and Y.
     */
    public Element toXML() {
        final Element element = new Element(Util.getShortClassname(getClass()));
        element.setAttribute("X", new Integer(getX()).toString());
        element.setAttribute("Y", new Integer(getY()).toString());
        return element;
    }

}
