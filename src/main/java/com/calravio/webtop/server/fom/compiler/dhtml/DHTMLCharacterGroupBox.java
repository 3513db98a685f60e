/*
 * Models a character-grid group box that carries an optional label and a Border. A Border breaks
 * the box outline into pieces one cell thick, called BorderRectangles, and tags each piece with a
 * BorderType side or corner. The constructor lays the pieces out from row 0, column 0 and keeps
 * the box position apart in m_position. remove, complete and optimize shift each incoming
 * rectangle with moveBack(m_position) into that frame, while getBorderRectangles shifts copies
 * back out with moveForward. Each of those three passes rebuilds m_rectangles from scratch and
 * lets BorderRectangle decide per piece what survives. A piece's merge value starts from its type,
 * and complete adds the merge value of each overlapping piece of another border.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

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
 * @tag FOM
 */
public class DHTMLCharacterGroupBox extends DHTMLBaseWidget
{
    /**
     * Both fields stay null with the no-argument constructor until the setters run.
     */
    private Border m_border;
    private String m_label;

    public DHTMLCharacterGroupBox()
    {
    }
    
    /**
     * The Border is stored by reference, so later remove, complete or optimize calls on that
     * object show through getBorder.
     */
    public DHTMLCharacterGroupBox(String a_label, Border a_border)
    {
       setLabel(a_label);
       m_border  = a_border;
       setBorder(a_border);
    }

    public void setBorder(Border a_border)
    {
        m_border = a_border;
    }
    
    public Border getBorder()
    {
        return m_border;
    }
    
    public void setLabel(String a_label)
    {
        m_label = a_label;
    }
    
    public String getLabel()
    {
        return m_label;
    }
    
    public boolean hasLabel()
    {
        // Only null counts as no label, so an empty string still reports a label.
        return m_label != null;
    }
    
    /**
     * @tag FOM
     * Represents a partial border around a CharacterGroupBox
     */
    public static class Border
    {
        /**
         * Pieces sit in the frame that starts at row 0, column 0 of the box; only
         * getBorderRectangles hands out copies placed at m_position.
         */
        private List m_rectangles = new ArrayList();
        /**
         * Top-left of the box, taken from the constructor's rectangle; the no-argument constructor
         * leaves it null and the piece list empty.
         */
        private Position m_position;
        
        public Border()
        {
        }
        
        /**
         * A box 4 rows high and 5 columns wide yields eight pieces: TOPLEFT at (0,0), TOP at row 0
         * columns 1–3, TOPRIGHT at (0,4), RIGHT at rows 1–2 column 4, BOTTOMRIGHT at (3,4), BOTTOM
         * at row 3 columns 1–3, BOTTOMLEFT at (3,0) and LEFT at rows 1–2 column 0.
         */
        public Border(Rectangle a_rectangle)
        {
           int sizex = a_rectangle.getSize().getWidth();
           int sizey = a_rectangle.getSize().getHeight();
           m_position = a_rectangle.getPosition();
           
           //If one-line high
           if (sizey == 1 )
           {
               // A single-row box becomes one TOP strip spanning the full width, with no corner
               // pieces.
               addRectangleRC(BorderType.TOP, 0, 0 , 1, sizex);
           }
           else 
           // If one-line wide
               if (sizex == 1)
               {
                   // A single-column box taller than one row becomes one LEFT strip; a 1x1 box
                   // already took the first branch and is a TOP piece.
                   addRectangleRC(BorderType.LEFT, 0, 0, sizey , 1);
               }
               else
               //A good multi-line box
               {
                   // Arguments go row, column, row span, column span. For a box only two rows
                   // high, sizey-2 is 0, and addRectangleRC drops the LEFT and RIGHT pieces. For a
                   // box only two columns wide it drops TOP and BOTTOM, leaving the corners.
                   addRectangleRC(BorderType.TOPLEFT, 0, 0, 1, 1);
                   addRectangleRC(BorderType.TOP, 0, 1, 1, sizex-2);
                   addRectangleRC(BorderType.TOPRIGHT, 0, sizex-1, 1, 1);
                   addRectangleRC(BorderType.RIGHT, 1, sizex-1, sizey-2, 1);
                   addRectangleRC(BorderType.BOTTOMRIGHT, sizey-1, sizex-1, 1, 1);
                   addRectangleRC(BorderType.BOTTOM, sizey-1, 1, 1, sizex-2);
                   addRectangleRC(BorderType.BOTTOMLEFT, sizey-1, 0, 1, 1);
                   addRectangleRC(BorderType.LEFT, 1, 0, sizey-2, 1);
               }
        }
        
        /**
         * Removes an area from the collection of BorderRectangle's in this Border.
         */
        public void remove(Rectangle a_removedRectangle)
        {
            // Puts the removed area into the same frame as the stored pieces, so the intersection
            // tests in splitAround compare like with like.
            Rectangle  relativeRemovedRectangle = a_removedRectangle.moveBack(m_position);
            List oldRectangles = m_rectangles;
            // A fresh list is swapped in before refilling, so the list being iterated is never the
            // one being appended to.
            m_rectangles = new ArrayList();
            
            // Iterate over the original rectangles; for each one, set the current rectangle parameter
            // and let BorderRectangle do some of the remove work.
            for(Iterator iter1 = oldRectangles.iterator(); iter1.hasNext();)
            {
                BorderRectangle oldBorderRectangle = (BorderRectangle)iter1.next();
                // Each piece is replaced by what splitAround returns: the piece itself if
                // untouched, or the zero, one or two leftover parts outside the removed span, so a
                // fully covered piece vanishes.
                for(Iterator iter2 = oldBorderRectangle.splitAround(relativeRemovedRectangle).iterator(); iter2.hasNext();)
                {
                    BorderRectangle newBorderRectangle = (BorderRectangle)iter2.next();
                    addRectangle(newBorderRectangle);
                }
            }
        }
        
        /**
         * Complete the border.
         * <p>
         * Splits the rectangles of this border where they overlap the given borders and adds
         * the merge type of the overlapping border to each overlapping part.
         */
        public void complete(Border cgBorders)
        {

            // The other border's pieces come from getBorderRectangles, already moved to that
            // border's own m_position and carrying only the base merge value of their type.
            for(Iterator iter = cgBorders.getBorderRectangles().iterator(); iter.hasNext();)
            {
                BorderRectangle a_completeBorder = (BorderRectangle)iter.next();
                // For example, when this border's TOP piece meets the other border's LEFT piece,
                // the overlapping part gets 8704 + 32896 = 41600.
                int iOverlap = a_completeBorder.getMergeType();
                
                Rectangle relativeCompleteRectangle = a_completeBorder.moveBack(m_position);
                List oldRectangles = m_rectangles;
                // The list is rebuilt once per incoming piece, so a part produced by one incoming
                // piece can be split again by the next.
                m_rectangles = new ArrayList();
                    
                // Iterate over the original rectangles; for each one, set the current rectangle parameter
                // and let BorderRectangle do some of the complete work.
                for(Iterator iter1 = oldRectangles.iterator(); iter1.hasNext();)
                {
                    BorderRectangle oldBorderRectangle = (BorderRectangle)iter1.next();
                    // split returns an untouched piece as is; otherwise it returns the parts
                    // before and after the overlap plus the overlap, all new objects whose merge
                    // value restarts from the base value of the type.
                    for(Iterator iter2 = oldBorderRectangle.split(relativeCompleteRectangle, iOverlap).iterator(); iter2.hasNext();)
                    {
                        BorderRectangle newBorderRectangle = (BorderRectangle)iter2.next();
                        addRectangle(newBorderRectangle);
                    }
                }
            }
        }
        
        /**
         * Remove double borders.
         * <p>
         * Drops the rectangles of this border that overlap any of the given borders.
         */
        public void optimize(Border cgBorders)
        {
            // Unlike complete, pieces are not trimmed: any piece touching one of the given pieces
            // is dropped whole, and the rest are kept unchanged.
            for(Iterator iter = cgBorders.getBorderRectangles().iterator(); iter.hasNext();)
            {
                BorderRectangle a_completeBorder = (BorderRectangle)iter.next();
                        
                Rectangle relativeCompleteRectangle = a_completeBorder.moveBack(m_position);
                List oldRectangles = m_rectangles;
                m_rectangles = new ArrayList();

                /*
                    Iterate over the original rectangles; for each one, set the current rectangle parameter
                    and let BorderRectangle do the optimize work.
                */
                for(Iterator iter1 = oldRectangles.iterator(); iter1.hasNext();)
                {
                    BorderRectangle oldBorderRectangle = (BorderRectangle)iter1.next();

                    for (Iterator iter2 = oldBorderRectangle.removeDoubleBorder(relativeCompleteRectangle).iterator(); iter2.hasNext();)
                    {
                        BorderRectangle newBorderRectangle = (BorderRectangle)iter2.next();
                        addRectangle(newBorderRectangle);
                    }
                }
            }
        }
       
        /**
         * Position arrives as row then column and size as rows then columns, while
         * Position.createXY and Size.create take column and width first, hence the swapped order
         * below.
         */
        public void addRectangleRC(BorderType a_type, int a_posy, int a_posx, int a_sizey, int a_sizex)
        {
            // Zero-span pieces are skipped; this is how the constructor's sizex-2 and sizey-2
            // sides disappear for boxes only two cells across.
            if (a_sizex == 0 || a_sizey == 0)
                return;
            addRectangle(new BorderRectangle(a_type,new Rectangle
               (Position.createXY(a_posx,a_posy), Size.create(a_sizex, a_sizey))));
        }            
        
        /**
         * Pieces are appended in call order with no check for duplicates or overlaps.
         */
        public void addRectangle(BorderRectangle a_rectangle)
        {
            m_rectangles.add(a_rectangle);
        }
        
        /**
         * Produces a quoted list of per-type groups in the order BorderType.info yields the types,
         * separated by a comma and a space, skipping types with no pieces. A one-row box five
         * columns wide gives top:[[0,0,1,5,8704]] inside double quotes. Coordinates are in the
         * relative frame, not moved to m_position.
         */
        public String getBorderAsString()
        {
            String result = "\"";
            String separator = "";
            for(Iterator iter = BorderType.info.iterator(); iter.hasNext();)
            {
                BorderType borderType = (BorderType)iter.next();
                String borderString = getBorderTypeAsString(borderType);
                if (!"".equals(borderString))
                {
                    result += separator + getBorderTypeAsString(borderType);
                    separator = ", ";
                }
            }
            result += "\"";
            return result;
        }
        
        /**
         * Returns an empty string when no piece has the type, which tells the caller to skip it.
         * Otherwise it gives the lower-cased type name, a colon and the piece lists joined by
         * commas without spaces.
         */
        private String getBorderTypeAsString(BorderType a_type)
        {
            String result = "";
            String rectangleStrings = "[";
            String separator = "";
            for(Iterator iter = m_rectangles.iterator(); iter.hasNext();)
            {
                BorderRectangle rectangle = (BorderRectangle)iter.next();
                // Types are matched by their toString text rather than by reference.
                if (a_type.toString().equals(rectangle.getType().toString()))
                {
                    rectangleStrings += separator + rectangle.toRectangleStringPair();
                    separator = ",";
                }
            }
            
            rectangleStrings += "]";

            if (!"[]".equals(rectangleStrings))
            {
                result += a_type.toString().toLowerCase() + ":" + rectangleStrings;
            }
            
            return result;
        }
        
        /**
         * Lists each piece's type and position without merge values, e.g. {top:[0,0,1,5]}.
         */
        public String toString()
        {
            String result = "{";
            String separator = "";
            for(Iterator iter = m_rectangles.iterator(); iter.hasNext();)
            {
                BorderRectangle rectangle = (BorderRectangle)iter.next();
                result += separator + rectangle.toString();
                separator = ", ";
            }
            result += "}";
            
            return result;
        }
        
        public boolean equals(Object a_object)
        {
            // The border position is not compared, and BorderRectangle.equals ignores merge
            // values. Two borders with matching pieces are therefore equal even at different
            // positions or with different merge values.
            if (a_object != null && a_object instanceof Border)
            {
                Border that = (Border)a_object;
                return VectorUtil.equalBags(m_rectangles, that.m_rectangles);
            }
            else
                return false;
        }

        public int hashCode()
        {
            // A constant hash stays consistent with equals whatever the piece order; every Border
            // hashes alike.
            return 0;
        }
        
        /**
         * Returns new pieces with the same types, moved forward by m_position. The copies get the
         * base merge value of their type, so values added by complete do not carry over, and
         * changing the returned list leaves this border untouched.
         */
        public List getBorderRectangles()
        {
            List fixedRectangles = new ArrayList(m_rectangles.size());
            for(Iterator iter = m_rectangles.iterator(); iter.hasNext();)
            {
            
                BorderRectangle rectangle = (BorderRectangle)iter.next();
                BorderRectangle newBorderRectangle = new BorderRectangle(rectangle.getType(),rectangle.moveForward(m_position));
                fixedRectangles.add(newBorderRectangle);
            }
            return fixedRectangles;
        }
        
    }

    /*
     * @tag FOM
     * Represents one side of a border around a CharacterGroupBox
    */
    public static class BorderType extends EnumeratedType
    {
        /**
         * Each constant is one side or corner piece of the outline; setMergeType maps each to its
         * starting merge value.
         */
        public static final BorderType TOPLEFT     = new BorderType("TOPLEFT");
        public static final BorderType TOP         = new BorderType("TOP");
        public static final BorderType TOPRIGHT    = new BorderType("TOPRIGHT");
        public static final BorderType RIGHT       = new BorderType("RIGHT");
        public static final BorderType BOTTOMRIGHT = new BorderType("BOTTOMRIGHT");
        public static final BorderType BOTTOM      = new BorderType("BOTTOM");
        public static final BorderType BOTTOMLEFT  = new BorderType("BOTTOMLEFT");
        public static final BorderType LEFT        = new BorderType("LEFT");
       
         private BorderType(String a_name)
        {
            super(a_name);
        }
        
        /**
         * getBorderAsString walks this to decide which type groups appear and in what order.
         */
        public static final Info info = new Info(BorderType.class);
    }
 
    /**
     * Represents one rectangle in the border around a CharacterGroupBox
     */
    public static class BorderRectangle extends Rectangle
    {
    	/*
    	 * The base types are the lines drawn in the grid for each line 
    	 * segment.
    	 */
        private final int TOP_LEFT_CORNER     = 0x00000001; //  1
        private final int TOP_LINE            = 0x00000002; //  2
        private final int TOP_RIGHT_CORNER    = 0x00000003; //  3
        private final int RIGHT_LINE          = 0x00000004; //  4
        private final int BOTTOM_RIGHT_CORNER = 0x00000005; //  5
        private final int BOTTOM_LINE         = 0x00000006; //  6
        private final int BOTTOM_LEFT_CORNER  = 0x00000007; //  7
        private final int LEFT_LINE           = 0x00000008; //  8

        private final int FIRST_QUADRANT      = 0x00000001; //  1
        private final int SECOND_QUADRANT     = 0x00000010; // 16
        private final int THIRD_QUADRANT      = 0x00000100; // 256
        private final int FOURTH_QUADRANT     = 0x00001000; // 4096

        private final BorderType m_type;
        /**
         * Starts at the value setMergeType gives for m_type; split adds the other border's merge
         * value only on the overlap part it creates.
         */
        private int m_merged_type = 0;
        
        public BorderRectangle(BorderType a_type, Rectangle a_rectangle)
        {
            super(a_rectangle.getPosition(), a_rectangle.getSize());
            // The message is non-null only when contracts are on and the rectangle is neither one
            // row high nor one column wide.
            Contract.require(!Contract.isOff() && !isHorizontalStrip() && !isVerticalStrip()
                ? "Border must have size 1." : null);
            m_type = a_type;
            m_merged_type = setMergeType(a_type);
        }
        
        /**
         * Cuts the given rectangle out of this strip along one axis, and a 1x1 piece counts as
         * horizontal. A TOP strip at columns 1–8 minus columns 3–5 gives columns 1–2 (width 3-1=2)
         * and columns 6–8 (width 9-6=3).
         */
        public Collection splitAround(Rectangle a_rectangle)
        {
            List stripParts = new ArrayList();
            
            Rectangle intersectRectangle = intersectionWith(a_rectangle);
            if (intersectRectangle == null)
            {
               // Returns this same object rather than a copy, so it keeps any merge value it has
               // gathered.
               stripParts.add(this);
            }
            else
            {
                if (isHorizontalStrip())
                {
                    // Only column edges are tested here because the intersection test has already
                    // settled that the rows meet.
                    if (getColumn() < a_rectangle.getColumn()) 
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                            (Position.createXY(getColumn(), getRow()),
                            Size.create(a_rectangle.getColumn() - getColumn(), 1))));
                    }
                        
                    if (a_rectangle.getColumn() + a_rectangle.getColSpan() < getColumn() + getColSpan())
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                           (Position.createXY(a_rectangle.getColumn() + a_rectangle.getColSpan(), getRow()),
                           Size.create(getColumn() + getColSpan() - (a_rectangle.getColumn() + a_rectangle.getColSpan()), 1))));
                    }
                }
                else
                {
                    if (getRow() < a_rectangle.getRow())
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                           (Position.createXY(getColumn(), getRow()),
                           Size.create(1, a_rectangle.getRow() - getRow()))));
                    }
                    
                    if (a_rectangle.getRow() + a_rectangle.getRowSpan() < getRow() + getRowSpan())
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                           (Position.createXY(getColumn(), a_rectangle.getRow() + a_rectangle.getRowSpan()),
                           Size.create(1, getRow() + getRowSpan() - (a_rectangle.getRow() + a_rectangle.getRowSpan())))));
                    }
                }
            }
            
            return stripParts;
        }        
        
        /**
         * Same cut as splitAround, but the overlap is kept as a third part with iOverlap added. A
         * LEFT strip at rows 1–6 split by rows 3–4 gives rows 1–2, rows 5–6, and an overlap at
         * rows 3–4 worth 32896 + iOverlap.
         */
        public List split(Rectangle a_rectangle, int iOverlap)
        {
            List stripParts = new ArrayList();
            
            Rectangle intersectRectangle = intersectionWith(a_rectangle);
            if (intersectRectangle == null)
            {
               stripParts.add(this);
            }
            else
            {
                // TOP & BOTTOM lines only
                if (isHorizontalStrip())
                {

		            /*
		             * Part left of the given rectangle
		             */
                    if (getColumn() < a_rectangle.getColumn()) 
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                            (Position.createXY(getColumn(), getRow()),
                            Size.create(a_rectangle.getColumn() - getColumn(), 1))));
                    }
		            /*
		             * Part right of the given rectangle
		             */
                    if (a_rectangle.getColumn() + a_rectangle.getColSpan() < getColumn() + getColSpan())
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                           (Position.createXY(a_rectangle.getColumn() + a_rectangle.getColSpan(), getRow()),
                           Size.create(getColumn() + getColSpan() - (a_rectangle.getColumn() + a_rectangle.getColSpan()), 1))));
                    }
		            /*
		             * FILL the middle of the rectangle
		             */
                    BorderRectangle overlap = new BorderRectangle(m_type, intersectRectangle);
                    // The overlap starts from the base value of m_type, not from this piece's
                    // current merge value.
                    overlap.m_merged_type += iOverlap;
                    stripParts.add(overlap);
                }
                
                // LEFT & RIGHT lines only
                else
                {
                    if (getRow() < a_rectangle.getRow())
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                           (Position.createXY(getColumn(), getRow()),
                           Size.create(1, a_rectangle.getRow() - getRow()))));
                    }
                    
                    if (a_rectangle.getRow() + a_rectangle.getRowSpan() < getRow() + getRowSpan())
                    {
                        stripParts.add(new BorderRectangle(m_type, new Rectangle
                           (Position.createXY(getColumn(), a_rectangle.getRow() + a_rectangle.getRowSpan()),
                           Size.create(1, getRow() + getRowSpan() - (a_rectangle.getRow() + a_rectangle.getRowSpan())))));
                    }
                    BorderRectangle overlap = new BorderRectangle(m_type, intersectRectangle);
                    overlap.m_merged_type += iOverlap;
                    stripParts.add(overlap);
                }
            }
            
            return stripParts;
        }
        
      /**
       * Removes the double borders.
       * 
       * Keeps this rectangle only when it does not intersect the given rectangle.
       */
        public List removeDoubleBorder(Rectangle a_rectangle)
        {
            // The list is empty whenever the two rectangles intersect at all, so the caller drops
            // the whole piece.
            List stripParts = new ArrayList();
            Rectangle intersectRectangle = intersectionWith(a_rectangle);
            if (intersectRectangle == null)
            {
               stripParts.add(this);
            }

            return stripParts;
        }
        
        public BorderType getType()
        {
            return m_type;
        }
        
        /**
         * A 1x1 corner is both a horizontal and a vertical strip; the splitting methods test
         * horizontal first.
         */
        public boolean isHorizontalStrip()
        {
            return getRowSpan() == 1;
        }
        
        public boolean isVerticalStrip()
        {
            return getColSpan() == 1;
        }
        
        /**
         * Gives row, column, row span, column span and merge value in brackets, the form
         * getBorderAsString emits.
         */
        public String toRectangleStringPair()
        {
            return "[" + getRow() + "," + getColumn() + "," + getRowSpan() + "," + getColSpan() + "," + getMergeType() + "]";
        }
        
        public String toString()
        {
            return m_type.toString().toLowerCase() + ":[" + getRow() + "," + getColumn() + "," + getRowSpan() + "," + getColSpan() + "]";
        }
        
        public boolean equals(Object a_object)
        {
            if (a_object != null && a_object instanceof BorderRectangle)
            {
                BorderRectangle that = (BorderRectangle)a_object;
                // The merge value is left out of equality, matching hashCode, which also uses only
                // the type and the rectangle.
                return m_type.equals(that.m_type) && super.equals(that);
            }
            else
                return false;
        }

        public int hashCode()
        {
            return m_type.hashCode() ^ super.hashCode();
        }
       
	   /**
	    * Returns the starting merge value for each type and 0 for a type not listed; the values
	    * added in split build on these.
	    */
	   private int setMergeType(BorderType a_type)
	   {
	       if (a_type.equals(BorderType.TOPLEFT))
	       {
	           return 4096; 
	       }
	       else if (a_type.equals(BorderType.TOP))
	       {
	           return 8704;
	       }
	       else if (a_type.equals(BorderType.TOPRIGHT))
	       {
	           return 768;
	       }
	       else if (a_type.equals(BorderType.RIGHT))
	       {
	           return 1028;
	       }
	       else if (a_type.equals(BorderType.BOTTOMRIGHT))
	       {
	           return 5;
	       }
	       else if (a_type.equals(BorderType.BOTTOM))
	       {
	           return 102;
	       }
	       else if (a_type.equals(BorderType.BOTTOMLEFT))
	       {
	           return 112;
	       }
	       else if (a_type.equals(BorderType.LEFT))
	       {
	           return 32896;
	       }
	       else
	       {
	           return 0;
	       }
	   }
       
       public int getMergeType()
       {
           return m_merged_type;
       }
    }

	public void accept(IDHTMLWidgetVisitor a_visitor) {
		a_visitor.visitCharacterGroupBox(this);
	}
}
