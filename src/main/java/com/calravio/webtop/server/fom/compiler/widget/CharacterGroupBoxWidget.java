/*
 * Models a character-UI group box as a label plus a Border, which is a list of strips one cell
 * thick (BorderRectangle), each tagged with a BorderType and a packed merge code. A Border is
 * built from a bounding rectangle and keeps its strips relative to that rectangle's position. The
 * methods remove, complete and optimize take rectangles in absolute coordinates, move them back
 * into local ones, and rebuild the strip list by splitting every strip against them. complete adds
 * a parent border's merge codes onto the overlapping pieces, optimize drops pieces that overlap
 * the parent, and getBorderAsString serializes the result grouped by type.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.Position;
import com.calravio.webtop.server.util.Rectangle;
import com.calravio.webtop.server.util.Size;
import com.calravio.webtop.server.util.VectorUtil;
import com.calravio.webtop.util.EnumeratedType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A groupbox in a <em>character based UI</em>, so anything
 * with a border is a line with line-drawing characters. This thing
 * is a border around some stuff.
 */
public class CharacterGroupBoxWidget extends BaseWidget
{
    /*
     * A border, made up of several border rectangles.
     */
    static public class Border
    {
        /**
         * Strips in coordinates relative to m_position; remove, complete and optimize replace this
         * list with a new one rather than editing it in place.
         */
        private List<BorderRectangle> m_rectangles = new ArrayList<BorderRectangle>();
        /**
         * Origin of the bounding rectangle; it stays null when the no-argument constructor is
         * used.
         */
        private Position m_position;

        public Border()
        {
        }

        /**
         * A rectangle one row high becomes a single TOP strip, and one that is one column wide
         * becomes a single LEFT strip; otherwise the outline is cut into four corners and four
         * edges. For width 5 and height 3 this gives TOPLEFT at row 0 column 0, TOP at row 0
         * columns 1-3, TOPRIGHT at column 4, RIGHT at row 1 column 4, with BOTTOM and LEFT built
         * the same way. A width or height of 2 gives edges with span 0, which addRectangleRC
         * skips.
         */
        public Border(Rectangle boundingRect)
        {
            int width = boundingRect.getSize().getWidth();
            int height = boundingRect.getSize().getHeight();
            m_position = boundingRect.getPosition();
            if (height == 1) // horizontal strip
            {
                addRectangleRC(BorderType.TOP, 0, 0, 1, width);
            }
            else if (width == 1) // vertical strip
            {
                addRectangleRC(BorderType.LEFT, 0, 0, height, 1);
            }
            else
            {
                addRectangleRC(BorderType.TOPLEFT, 0, 0, 1, 1);
                addRectangleRC(BorderType.TOP, 0, 1, 1, width - 2);
                addRectangleRC(BorderType.TOPRIGHT, 0, width - 1, 1, 1);
                addRectangleRC(BorderType.RIGHT, 1, width - 1, height - 2, 1);
                addRectangleRC(BorderType.BOTTOMRIGHT, height - 1, width - 1, 1, 1);
                addRectangleRC(BorderType.BOTTOM, height - 1, 1, 1, width - 2);
                addRectangleRC(BorderType.BOTTOMLEFT, height - 1, 0, 1, 1);
                addRectangleRC(BorderType.LEFT, 1, 0, height - 2, 1);
            }
        }

        /**
         * Cuts the given absolute rectangle out of every strip. Strips that do not touch it are
         * kept unchanged, and a strip it fully covers disappears.
         */
        public void remove(Rectangle rectangle)
        {
            // Converts the rectangle into the local coordinates in which the strips are stored.
            Rectangle rect = rectangle.moveBack(m_position);
            List<BorderRectangle> oldrectangle = m_rectangles;
            m_rectangles = new ArrayList<BorderRectangle>();
            for (BorderRectangle borderRect : oldrectangle)
            {
                Collection<BorderRectangle> borderRects = borderRect.splitAround(rect);
                for(BorderRectangle rectangle1 : borderRects)
                {
                    addRectangle(rectangle1);
                }
            }
        }

        /**
         * Works through the strips of parentBorder one at a time: every current strip is split
         * against the parent strip, and the overlapping piece gets that parent strip's merge code
         * added. Later parent strips therefore split the pieces made by earlier ones, and a piece
         * under two parent strips gets both codes summed.
         */
        public void complete(Border parentBorder)
        {
            for (BorderRectangle parentBorderRect : parentBorder.getBorderRectangles())
            {
                int type = parentBorderRect.getMergeType();
                Rectangle  rect = parentBorderRect.moveBack(m_position);
                List<BorderRectangle> oldrectangle = m_rectangles;
                m_rectangles = new ArrayList<BorderRectangle>();
                for (BorderRectangle borderRect : oldrectangle)
                {
                    for(BorderRectangle rectangle1 : borderRect.split(rect,type))
                    {
                        addRectangle(rectangle1);
                    }
                }
            }
        }

        /**
         * Drops every strip that intersects any strip of parentBorder. Unlike remove, an
         * overlapping strip is dropped whole rather than cut.
         */
        public void optimize(Border parentBorder)
        {
            for (BorderRectangle parentBorderRect : parentBorder.getBorderRectangles())
            {
                Rectangle  rect = parentBorderRect.moveBack(m_position);
                List<BorderRectangle> oldrectangle = m_rectangles;
                m_rectangles = new ArrayList<BorderRectangle>();
                for (BorderRectangle borderRect : oldrectangle)
                {
                    for(BorderRectangle rect2 : borderRect.removeDoubleBorder(rect))
                    {
                        addRectangle(rect2);
                    }
                }
            }
        }

        /**
         * Row and column are relative to the border's position; Position.createXY takes the column
         * as x, and Size.create takes colspan as the width. A zero span adds nothing, which is how
         * the constructor avoids empty edges on boxes 2 wide or 2 high.
         */
        public void addRectangleRC(BorderType type, int row, int column, int rowspan, int colspan)
        {
            if (colspan == 0 || rowspan == 0)
            {
                return;
            }

            addRectangle(
                new BorderRectangle(
                    type,
                    new Rectangle(
                        Position.createXY(column, row),
                        Size.create(colspan, rowspan))));
        }

        public void addRectangle(BorderRectangle borderRectangle)
        {
            m_rectangles.add(borderRectangle);
        }

        /**
         * Builds one quoted string, with the types in the order BorderType.info yields them and
         * types that have no strips left out, for example "top:[[0,1,1,3,8704]],
         * left:[[1,0,1,1,32896]]".
         */
        public String getBorderAsString()
        {
            String border = "\"";
            String delim = "";
            for (Iterator iter = BorderType.info.iterator(); iter.hasNext();)
            {
                BorderType element = (BorderType) iter.next();
                if (!"".equals(getBorderTypeAsString(element)))
                {
                    border += delim + getBorderTypeAsString(element);
                    delim = ", ";
                }
            }
            border += "\"";
            return border;
        }

        /**
         * Returns "type:[...]" listing each matching strip's row, column, rowspan, colspan and
         * merge code, or an empty string when no strip has this type. Types are matched by their
         * string form.
         */
        private String getBorderTypeAsString(BorderType type)
        {
            String border = "";
            String list = "[";
            String delim = "";
            for (BorderRectangle borderRectangle : m_rectangles)
            {
                if (type.toString().equals(borderRectangle.getType().toString()))
                {
                    list += delim + borderRectangle.toRectangleStringPair();
                    delim = ",";
                }
            }
            list += "]";
            if (!"[]".equals(list))
            {
                border += type.toString().toLowerCase() + ":" + list;
            }
            return border;
        }

        public String toString()
        {
            String r = "{";
            String delim = "";
            for (BorderRectangle borderRectangle : m_rectangles)
            {
                r += delim + borderRectangle.toString();
                delim = ", ";
            }
            r += "}";
            return r;
        }

        /**
         * Compares the strip lists as bags, so their order does not matter; the position is not
         * compared.
         */
        public boolean equals(Object o)
        {
            if (o == null || !(o instanceof Border))
            {
                return false;
            }
            Border that = (Border) o;
            return VectorUtil.equalBags(this.m_rectangles, that.m_rectangles);
        }

        /**
         * A constant hash stays consistent with the order-insensitive equals.
         */
        public int hashCode()
        {
            return 0;
        }

        // Getters for the border rectangles in absolute coordinates.
        public List<BorderRectangle> getBorderRectangles()
        {
            List<BorderRectangle> result = new ArrayList<BorderRectangle>(m_rectangles.size());
            for(BorderRectangle rect : m_rectangles)
            {
                // Each copy is a new BorderRectangle, so its merge code is the type's base code;
                // codes added by complete are not carried over.
                result.add(new BorderRectangle(rect.getType(), rect.moveForward(m_position)));
            }
            return result;
        }
    }

    /**
     * A pair of rectangle and the border type that applies to it.
     */
    static public class BorderRectangle extends Rectangle
    {
        private final BorderType m_type;

        /**
         * Line and corner codes 1 to 8, which setMergeType shifts into one of four hexadecimal
         * digits.
         */
        private final int TOP_LEFT_CORNER = 0x1;
        private final int TOP_LINE = 0x02;
        private final int TOP_RIGHT_CORNER = 0x03;
        private final int RIGHT_LINE = 0x04;
        private final int BOTTOM_RIGHT_CORNER = 0x05;
        private final int BOTTOM_LINE = 0x06;
        private final int BOTTOM_LEFT_CORNER	= 0x07;
        private final int LEFT_LINE = 0x08;


        private final int FIRST_QUADRANT = 0x01;
        private final int SECOND_QUADRANT = 0x10;
        private final int THIRD_QUADRANT = 0x100;
        private final int FOURTH_QUADRANT = 0x1000;

        /**
         * Merge code: starts as the type's base code and grows when split adds a parent's code to
         * it.
         */
        private int m_merged_type = 0;


        /**
         * The rectangle is meant to be a strip one row or one column thick; the check produces its
         * message only when contracts are on.
         */
        public BorderRectangle(BorderType type, Rectangle rectangle)
        {
            super(rectangle.getPosition(), rectangle.getSize());
            Contract.require(!Contract.isOff() && !isHorizontalStrip() && !isVerticalStrip()
                ? "Border must have size 1." : null);
            m_type = type;
            m_merged_type  = setMergeType(type);
        }

        /**
         * Returns the parts of this strip that lie outside rect. With no overlap it returns this
         * strip itself; otherwise a horizontal strip keeps the pieces to the left and right of
         * rect, and any other strip keeps the pieces above and below. For example, a strip at
         * columns 0-9 with rect at columns 3-4 gives columns 0-2 (span 3) and columns 5-9 (span
         * 5).
         */
        public Collection<BorderRectangle> splitAround(Rectangle rect)
        {
            List<BorderRectangle> result = new ArrayList<BorderRectangle>();
            Rectangle intersect = this.intersectionWith(rect);
            if (intersect == null)
            {
                result.add(this);
            }
            else
            {
                // A single-cell strip also has rowspan 1, so only its columns are cut.
                if (this.isHorizontalStrip()) // left of the rect, right of the rect
                {
                    if (this.getColumn() < rect.getColumn())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(this.getColumn(), this.getRow()),
                                    Size.create(rect.getColumn() - this.getColumn(), 1))));
                    }
                    // Compares the exclusive right edge of rect with this strip's exclusive right
                    // edge.
                    if (rect.getColumn() + rect.getColSpan() < this.getColumn() + this.getColSpan())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(rect.getColumn() + rect.getColSpan(), this.getRow()),
                                    Size.create(
                                        this.getColumn()
                                            + this.getColSpan()
                                            - (rect.getColumn() + rect.getColSpan()),
                                        1))));
                    }
                }
                else // above the rect, below the rect
                {
                    if (this.getRow() < rect.getRow())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(this.getColumn(), this.getRow()),
                                    Size.create(1, rect.getRow() - this.getRow()))));
                    }
                    if (rect.getRow() + rect.getRowSpan() < this.getRow() + this.getRowSpan())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(this.getColumn(), rect.getRow() + rect.getRowSpan()),
                                    Size.create(
                                        1,
                                        this.getRow()
                                            + this.getRowSpan()
                                            - (rect.getRow() + rect.getRowSpan())))));
                    }
                }
            }
            return result;
        }

        /**
         * Cuts the strip the same way as splitAround, but also keeps the overlapping piece, with
         * type added to its merge code. The pieces outside are new strips whose codes are
         * recomputed from m_type.
         */
        public List<BorderRectangle> split(Rectangle rectangle, int type)
        {
            List<BorderRectangle> result = new ArrayList<BorderRectangle>();
            Rectangle interSection = this.intersectionWith(rectangle);
            if (interSection == null)
            {
                result.add(this);
            }
            else
            {
                if (this.isHorizontalStrip()) // left of the rect, right of the rect
                {
                    if (this.getColumn() < rectangle.getColumn())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(this.getColumn(), this.getRow()),
                                    Size.create(rectangle.getColumn() - this.getColumn(), 1))));
                    }
                    if (rectangle.getColumn() + rectangle.getColSpan() < this.getColumn() + this.getColSpan())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(rectangle.getColumn() + rectangle.getColSpan(), this.getRow()),
                                    Size.create(
                                        this.getColumn()
                                            + this.getColSpan()
                                            - (rectangle.getColumn() + rectangle.getColSpan()),
                                        1))));
                    }
                    BorderRectangle splitRect = new BorderRectangle(this.m_type, interSection);
                    // Adds the parent's code to this piece's own code; for example, a TOP piece
                    // with 0x2200 under a parent LEFT code of 0x8080 becomes 0xA280.
                    splitRect.m_merged_type += type;
                    result.add(splitRect);
                }
                else // vertical strip: above the rect, below the rect
                {
                    if (this.getRow() < rectangle.getRow())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(this.getColumn(), this.getRow()),
                                    Size.create(1, rectangle.getRow() - this.getRow()))));
                    }
                    if (rectangle.getRow() + rectangle.getRowSpan() < this.getRow() + this.getRowSpan())
                    {
                        result.add(
                            new BorderRectangle(
                                m_type,
                                new Rectangle(
                                    Position.createXY(this.getColumn(), rectangle.getRow() + rectangle.getRowSpan()),
                                    Size.create(
                                        1,
                                        this.getRow()
                                            + this.getRowSpan()
                                            - (rectangle.getRow() + rectangle.getRowSpan())))));
                    }

                    BorderRectangle splitRect = new BorderRectangle(this.m_type, interSection);
                    splitRect.m_merged_type += type;
                    result.add(splitRect);
                }
            }
            return result;
        }

        /**
         * Keeps this strip only when it does not touch rect; any overlap removes the whole strip.
         */
        public List<BorderRectangle> removeDoubleBorder(Rectangle rect)
        {
            List<BorderRectangle> result = new ArrayList<BorderRectangle>();
            Rectangle intersect = this.intersectionWith(rect);
            if (intersect == null)
            {
                result.add(this);
            }
            return result;
        }

        public BorderType getType()
        {
            return m_type;
        }

        public boolean isHorizontalStrip()
        {
            return this.getRowSpan() == 1;
        }

        public boolean isVerticalStrip()
        {
            return this.getColSpan() == 1;
        }

        /**
         * Gives [row,column,rowspan,colspan,mergecode], the entry format used by
         * getBorderAsString.
         */
        public String toRectangleStringPair()
        {
            return "["
                + getRow()
                + ","
                + getColumn()
                + ","
                + getRowSpan()
                + ","
                + getColSpan()
                + ","
                + getMergeType()
                + "]";
        }

        /**
         * Includes the type and the rectangle but not the merge code.
         */
        public String toString()
        {
            return m_type.toString().toLowerCase()
                + ":["
                + getRow()
                + ","
                + getColumn()
                + ","
                + getRowSpan()
                + ","
                + getColSpan()
                + "]";
        }

        /**
         * Equality uses only the type and the rectangle; the merge code is ignored.
         */
        public boolean equals(Object o)
        {
            if (o == null || !(o instanceof BorderRectangle))
            {
                return false;
            }

            BorderRectangle that = (BorderRectangle) o;
            return this.m_type.equals(that.m_type) && super.equals(that);
        }

        public int hashCode()
        {
            return m_type.hashCode() ^ super.hashCode();
        }

        /**
         * Packs the type's code into hexadecimal digits by shifting it 12, 8, 4 or 0 bits: a
         * corner fills one digit and an edge fills two. For example, TOP gives
         * (2<<12)+(2<<8)=0x2200, LEFT gives (8<<12)+(8<<4)=32896, and BOTTOMRIGHT gives 0x0005.
         */
        private int setMergeType(BorderType borderType)
        {
            if(borderType.equals(BorderType.TOPLEFT)){
                return TOP_LEFT_CORNER << 12;
            }
            if(borderType.equals(BorderType.TOP)){
                return (TOP_LINE << 12) + (TOP_LINE << 8);
            }
            if(borderType.equals(BorderType.TOPRIGHT)){
                return TOP_RIGHT_CORNER << 8;
            }
            if(borderType.equals(BorderType.RIGHT)){
                return (RIGHT_LINE << 8) + RIGHT_LINE;
            }
            if(borderType.equals(BorderType.BOTTOMRIGHT)){
                return BOTTOM_RIGHT_CORNER;
            }
            if(borderType.equals(BorderType.BOTTOM)){
                return (BOTTOM_LINE << 4) + BOTTOM_LINE;
            }
            if(borderType.equals(BorderType.BOTTOMLEFT)){
                return BOTTOM_LEFT_CORNER << 4;
            }
            if(borderType.equals(BorderType.LEFT)){
                return (LEFT_LINE << 12) + (LEFT_LINE << 4);
            }
            return 0;
        }

        public int getMergeType()
        {
            return m_merged_type;
        }
    }

    /*
     * The type of border.
     */
    static public class BorderType extends EnumeratedType
    {
        private BorderType(String name)
        {
            super(name);
        }
        static public final BorderType TOPLEFT = new BorderType("TOPLEFT");
        static public final BorderType TOP = new BorderType("TOP");
        static public final BorderType TOPRIGHT = new BorderType("TOPRIGHT");
        static public final BorderType RIGHT = new BorderType("RIGHT");
        static public final BorderType BOTTOMRIGHT = new BorderType("BOTTOMRIGHT");
        static public final BorderType BOTTOM = new BorderType("BOTTOM");
        static public final BorderType BOTTOMLEFT = new BorderType("BOTTOMLEFT");
        static public final BorderType LEFT = new BorderType("LEFT");

        /**
         * Registry of the eight constants; getBorderAsString iterates over it.
         */
        static public final Info info = new Info(BorderType.class);
    }

    /**
     * A null label means there is no label.
     */
    private String m_label;
    private Border m_border;

    public CharacterGroupBoxWidget()
    {
    }

    public CharacterGroupBoxWidget(String label, Border border)
    {
        setLabel(label);
        m_border = border;
        setBorder(m_border);
    }

    public void setBorder(Border border)
    {
        m_border = border;
    }

    public Border getBorder()
    {
        return m_border;
    }

    public void setLabel(String label)
    {
        m_label = label;
    }

    public String getLabel()
    {
        return m_label;
    }

    /**
     * Only null counts as having no label; an empty string still counts as a label.
     */
    public boolean hasLabel()
    {
        return m_label != null;
    }

}
