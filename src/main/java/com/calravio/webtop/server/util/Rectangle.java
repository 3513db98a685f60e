package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

public class Rectangle {

    private final Position m_position;
    private final Size m_size;

    public Rectangle( Position leftTopCorner ) {
        this( leftTopCorner, Size.create( 1, 1 ) );
    }

    public Rectangle( Position leftTopCorner, Size size ) {
        // The argument is the message only when the check fails and contracts are on, and null
        // otherwise.
        Contract.require( !Contract.isOff() && leftTopCorner == null ? "a position should be present" : null );
        Contract.require( !Contract.isOff() && size == null ? "a size should be present" : null );
        m_position = leftTopCorner;
        m_size = size;
	    }

    /**
     * Takes row/column order but builds x/y objects, so the column becomes x and the row becomes
     * y.
     */
    private static Rectangle createRC ( int rowStart, int colStart, int rowSize, int colSize ) {
        Position position = Position.createXY( colStart, rowStart );
        Size size = Size.create( colSize, rowSize );
        return new Rectangle( position, size );
	    }

    public String toString() {
        // Gives only the top-left cell for a 1x1 rectangle, otherwise both corners inclusive: at
        // (2,3) with 2 rows and 4 columns the result is "(2,3)-(3,6)".
        String result = "(" + getRow()+ "," + getColumn() + ")";
        if (getRowSpan() != 1 || getColSpan() != 1) {
            result += "-(" + (getRow() + getRowSpan() -1) + "," + (getColumn() + getColSpan() - 1) + ")";
		}
        return result;
	    }

    public boolean equals( Object object ) {
        if( object == null || !( object instanceof Rectangle )) {
            return false;
		    }
        Rectangle other = (Rectangle) object;
        return getRow() == other.getRow() && getColumn() == other.getColumn() &&
             getRowSpan() == other.getRowSpan() && getColSpan() == other.getColSpan();
	    } 

	/**
	 * @see java.lang.Object#hashCode()
	 */
    public int hashCode() {
        // XOR of the four fields, so any rectangles equal under equals() get the same hash;
        // collisions are common because swapped values cancel out.
        return getRow() ^ getColumn() ^ getRowSpan() ^ getColSpan();
	    }

	/**
	 * returns the row( the y-value ) of the upper left corner of the rectangle
	 * @see com.calravio.webtop.server.util.Point#getY()
	 */
    public int getRow() {
        return m_position.getY();
	    }

	/**
	 * returns the column( the x-value ) of the upper left corner of the rectangle
	 * @see com.calravio.webtop.server.util.Point#getX()
	 */
    public int getColumn() {
        return m_position.getX();
	    }

	/**
	 * returns the height of the rectangle in rc-coodinates( not in cartesian coordinates ),
	 * in other words, a rectangle of 1x1-size has a height of 1
	 * @return a positive value
	 */
    public int getRowSpan() {
        return m_size.getY();
	    }

	/**
	 * returns the width of the rectangle in rc-coodinates( not in cartesian coordinates ),
	 * in other words, a rectangle of 1x1-size has a width of 1
	 * @return a positive value
	 */
    public int getColSpan() {
        return m_size.getX();
	    }

    public Position getPosition() {
        return m_position;
	    }

    public Size getSize() {
        return m_size;
	    }

    /**
     * Returns a new rectangle shifted by minus the point's x and y and keeps the size; this
     * rectangle is not changed.
     */
    public Rectangle moveBack( Point point ) {
        int row = getRow() - point.getY();
        int rowSpan = getRowSpan();
        int column = getColumn() - point.getX();
        int colSpan = getColSpan();
        return createRC( row, column, rowSpan, colSpan );
	    }

    public Rectangle moveForward( Point point ) {
        int row = getRow() + point.getY();
        int rowSpan = getRowSpan();
        int column = getColumn() + point.getX();
        int colSpan = getColSpan();
        return createRC( row, column, rowSpan, colSpan );
	    }

    /**
     * The right and bottom edges are exclusive (start plus size), so rectangles that only touch
     * give a size of 0 and the result is null.
     */
    public Rectangle intersectionWith( Rectangle other ) {
        int colStart = Math.max( getPosition().getX()
                                    ,other.getPosition().getX() );
        // Example: columns 2..5 (x 2, width 4) and 4..9 give start 4 and size min(6,10)-4 = 2.
        int colSize = Math.min( getPosition().getX() + getSize().getX()
                                  , other.getPosition().getX() + other.getSize().getX() )
                            - colStart;
        int rowStart = Math.max( getPosition().getY()
                                    , other.getPosition().getY() );
        int rowSize = Math.min( getPosition().getY() + getSize().getY()
                                  , other.getPosition().getY() + other.getSize().getY() )
                            - rowStart;
        // Returns null, not an empty rectangle, when the rectangles do not overlap, so callers
        // must check for null.
        if( colSize <= 0 || rowSize <= 0 ) {
            return null;
		    }
        else {
            return createRC( rowStart, colStart, rowSize, colSize );
		    }
	    }
}
