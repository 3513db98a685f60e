/*
 * Places components on a grid, each given a Rectangle constraint whose x and y are the first
 * column and row and whose width and height count the cells spanned. calcCellDimensions sizes
 * every column and row from the components' preferred sizes, then turns those sizes into start
 * positions; the result is cached until recalculateLayout is called. layoutContainer reads the
 * start positions to set each component's bounds, mirrors them for right-to-left containers and
 * stretches a single big row into the leftover space. Subclasses supply the start offset, extra
 * height and the adjustments for shifted panels and labels.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XLabel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class TableLayout implements LayoutManager2 {
	public static class ShiftedPanel extends JPanel {
	}

	public static class ShiftedLabel extends JPanel {
	}

    public static class WidgetPanel extends JPanel {
    }

    /**
     * Grid rectangle for each component, filled only through addLayoutComponent with a Rectangle;
     * components without an entry are not placed.
     */
    protected Hashtable<Component,Rectangle> m_constraints;

    /**
     * Highest column index used by the grid; it is inclusive, since the sizing and start-position
     * loops run up to and including it.
     */
    private int m_width = 1;
    private int m_height = 1;

    /**
     * Width given to the divider columns beside each component; it is taken from getXStartPos in
     * the constructor.
     */
    private double m_horizontalPixelsForDividerCell;
    private int m_verticalPixelsPerCell;
    private int m_horizontalGap;
    private int m_verticalGap;

    /**
     * Per-column start pixels and widths; every column index, including the divider column two
     * past a component's last column, must stay below 500 or the array access throws.
     */
    protected int [] m_cellStartPosX = new int [500];
    private double [] m_cellWidths = new double [500];

    protected int [] m_cellStartPosY = new int [500];
    private int [] m_cellHeights = new int [500];
    
    private boolean m_layoutIsCalculated = false;
    private TableGridPainter m_gridPainter = null;
    private static boolean s_debug = false;
    private boolean m_useAllSpaceAvailable = false;
    private Vector<Component> m_bigRowComponents = null;

    /**
     * Debug overlay that draws dashed light grey lines at each column start and a grey rectangle
     * around each sibling that has a grid constraint. It is added at index 0, so Swing paints it
     * on top of the other children.
     */
    public class TableGridPainter extends JComponent
    {
        public TableGridPainter()
        {
            super();
            setOpaque(false);
        }

        public void paint(Graphics g)
        {
            super.paint(g);
            Graphics2D g2d = (Graphics2D)g;
            float dash[] = { 4.0f, 2.0f };
            Stroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dash, 0.0f);
            g2d.setStroke(stroke);
            g2d.setColor(Color.LIGHT_GRAY);
            // Only columns 0 to m_width-1 get a line; the start of the last column is not drawn.
            for(int i = 0; i < m_width; i++){
                g2d.drawLine(m_cellStartPosX[i], 0, m_cellStartPosX[i], getHeight());
            }

            g2d.setColor(Color.GRAY);
            // The painter itself has no constraint, so the null check skips it along with any
            // other unconstrained child.
            for(int i = 0; i < getParent().getComponentCount(); i++){
                Component comp = getParent().getComponent(i);
                Rectangle r = m_constraints.get(comp);
                if(r != null){
                    int x = comp.getX();
                    int y = comp.getY();
                    int w = comp.getWidth();
                    int h = comp.getHeight();
                    g2d.drawRect(x, y, w, h);   
                }
            }
        }
    }

    public TableLayout()
    {
        m_constraints = new Hashtable<Component,Rectangle>();

        int xStartingPosition = getXStartPos();
        m_horizontalPixelsForDividerCell = xStartingPosition;
        // Standard row height is the text field height plus two pixels; every row a component
        // touches gets at least this much.
        m_verticalPixelsPerCell = Framework.TEXTFIELD_HEIGHT + 2;
        m_horizontalGap = 0;
        m_verticalGap = 0;
    }
    
    protected abstract int getXStartPos();
    
    /**
     * The flag is static, so it switches every TableLayout into debug mode; the grid painter is
     * added to a container on its next cell calculation.
     */
    public static void setInDebug() {
        s_debug = true;
    }

    /**
     * This is the only place that clears the cache flag; invalidateLayout does nothing, so without
     * this call later layouts keep the old cell sizes.
     */
    public void recalculateLayout()  // call this after objects change size, visibility, or font
    {
        m_layoutIsCalculated = false;
    }

    // This allows one component, generally a listview, to use all of the space available.
    public void setUseAllSpace(boolean a_useAll) {
    	m_useAllSpaceAvailable = a_useAll;
    }
    
    /**
     * Rows of big-row components take the component's preferred height; when there is exactly one,
     * layoutContainer also gives it all the spare height and width. Each must already have a
     * Rectangle constraint.
     */
    public void addBigRow(Component a_component) {
    	if (m_bigRowComponents == null) {
    		m_bigRowComponents = new Vector<Component>();
    	}
    	m_bigRowComponents.add(a_component);
    }

    /**
     * The grid extent grows to the component's far edge and never shrinks; for a
     * Rectangle(2,0,3,1) m_width becomes at least 5. Adding the same component again replaces its
     * rectangle.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if( constraints instanceof Rectangle) {
            Rectangle r = (Rectangle)constraints;
            if(r.x + r.width > m_width) {
                m_width = r.x + r.width;
            }

            if(r.y + r.height > m_height) {
                m_height = r.y + r.height;
            }

            m_constraints.put(comp,r);
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return (float)0.0;
    }

    public float getLayoutAlignmentY(Container target) {
        return (float)0.0;
    }

    public void invalidateLayout(Container target) {
    }

    public Dimension maximumLayoutSize(java.awt.Container target) {
        return null;
    }
    
    /**
     * Width is the start of the last column plus that column's width plus the right inset; the
     * left inset is already part of the start positions. Height is built the same way, plus the
     * subclass's extra height.
     */
    private Dimension getDimension(Container target, int a_horizontalPixelsPerCell) {
    	calcCellDimensions(target);

        Insets insets = target.getInsets();
        int width = m_cellStartPosX[m_width] + (int)m_cellWidths[m_width] + insets.right;
        int height = m_cellStartPosY[m_height] + m_cellHeights[m_height] +
                     insets.bottom + extraHeight();

        return new Dimension(width, height);
    }
    
    protected abstract int extraHeight();
    
    /**
     * With all space in use, the row count is how many standard rows fit in the form container,
     * less four; a 400-pixel container with 22-pixel rows and no gap gives 18 - 4 = 14.
     */
    public int getNumberOfLines(AbstractFormWidget a_form) {
    	if (m_useAllSpaceAvailable) {
    		int height = a_form.getFormContainer().getHeight();
    		return (height / (m_verticalPixelsPerCell + m_verticalGap)) - 4;
    	}
    	return m_height;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return getDimension(target, (int)(Math.floor(Framework.PIXELS_PER_CHAR)));
    }

    public Dimension minimumLayoutSize(Container target) {
        return preferredLayoutSize(target);
    }
    
    // increase column width to the new value, if its wider
    private void setCellWidth(int a_x, double a_width)
    {
        // Widths only ever grow here, and writing past the current extent widens the grid to that
        // column.
        if(a_x > m_width) {
            m_width = a_x;
        }

        if(m_cellWidths[a_x] < a_width){
        	m_cellWidths[a_x] = a_width;
        }
    }

    /**
     * Like setCellWidth, this only raises a row's height and extends m_height to cover the row.
     */
    protected void setCellHeight(int a_y, int a_height)
    {
        if(a_y > m_height) {
            m_height = a_y;
        }

        if(m_cellHeights[a_y] < a_height) {
            m_cellHeights[a_y] = a_height;
        }
    }

    /**
     * Sums the current widths of the spanned columns and widens them if the preferred width does
     * not fit, then sets minimum row heights, divider columns on both sides and the extra space
     * for shifted panels.
     */
    protected void calcCellDimension(Component comp) {
        Rectangle rectangle = m_constraints.get(comp);
        if( rectangle == null) {
            return;
        }

        int w = 0;
        int h = 0;

        for(int j = 0; j < rectangle.width; j++) {
            w += m_cellWidths[rectangle.x + j] + m_horizontalGap;
        }

        for(int j = 0; j < rectangle.height; j++) {
            h += m_cellHeights[rectangle.y + j] + m_verticalGap;
        }

        // Widen the columns when the component does not fit into its cells.
        // Do not remove unless you really know what you are doing.
        Dimension prefSize = comp.getPreferredSize();
        // Example with gap 0: spanning columns of width 10, 50 and 0 with a preferred width of 90
        // gives w = 60, an even share of 30.01, one column already wide enough (ok = 50) and two
        // too small, which each become (90 - 50) / 2 + 0.01 = 20.01, for a total just over 90.
        if (prefSize.getWidth() > w) {
            // columns already wide enough keep their width; the rest share what remains
            double newCellWidth = (prefSize.getWidth() / rectangle.width) - m_horizontalGap + 0.01;

            double ok = 0;
            int numberOfTooSmallColumns = 0;
            for (int j=0; j<rectangle.width; j++) {
                if (m_cellWidths[rectangle.x+j] >= newCellWidth) {
                    ok += m_cellWidths[rectangle.x+j];
                }
                else {
                    numberOfTooSmallColumns++;
                }
            }
            if (numberOfTooSmallColumns > 0) {
                double newCellWidth2 = ((prefSize.getWidth() - ok) / numberOfTooSmallColumns) - m_horizontalGap + 0.01;
                for (int j=0; j<rectangle.width; j++) {
                    if (m_cellWidths[rectangle.x+j] < newCellWidth) {
                        setCellWidth( rectangle.x + j, newCellWidth2 );
                    }
                }
            }
        }

        for(int j = 0; j < rectangle.height; j++) {
            setCellHeight(rectangle.y + j, m_verticalPixelsPerCell);
        }
        
        // add a vertical divider to the left of the field
        if (rectangle.x > 0) {
            setCellWidth(rectangle.x - 1, m_horizontalPixelsForDividerCell);
        }

        // add a vertical divider to the right of the field
        setCellWidth(rectangle.x + rectangle.width + 1, m_horizontalPixelsForDividerCell);

        // add an extra border so that the middle of the panel tab page is visible

        if(comp instanceof ShiftedPanel) {
            // it's a panel tab page, needs extra space around it
            setCellHeight(rectangle.y, m_verticalPixelsPerCell);
            // A shifted panel also makes the column just past its right edge at least 6 pixels
            // wide, on top of the divider two columns over.
            setCellHeight(rectangle.y + rectangle.height-1, m_verticalPixelsPerCell);
            setCellWidth(rectangle.x + rectangle.width, 6);
        }
    }

    /**
     * Calculate the dimensions for every cell in the table.  Rows and columns that are spaces and
     * blank still have a small height or width.
     * @param target		the target container
     */
    protected void calcCellDimensions(Container target)
    {
        // adding a grid for debugging the formdesigner forms
        if(m_gridPainter == null && s_debug)
        {
            // Added only once per layout instance and only in debug mode; it sits at child index 0
            // and is sized to the whole container in layoutContainer.
            m_gridPainter = new TableGridPainter();
            target.add(m_gridPainter, 0);
        }

        // Cached sizes are reused until recalculateLayout clears the flag, so adding components
        // alone does not resize the grid.
        if(m_layoutIsCalculated) {
            return;
        }

        Tracer.getInstance().trace("(Re)calculating cell dimensions");
        m_layoutIsCalculated = true;

        int ncomponents = target.getComponentCount();
        // fill cell dimensions with default values
        int i;
        // Resetting before each pass lets columns and rows shrink again, since setCellWidth and
        // setCellHeight only ever grow them.
        for(i = 0; i <= m_width; i++)
        {
        	m_cellWidths[i] = 0;

        	// in debug mode every column gets at least one pixel
        	if(s_debug)
        		m_cellWidths[i] = 1;
        }

        for(i = 0; i <= m_height; i++) {
            m_cellHeights[i] = 0;
        }

        // first, calculate cell dimensions around XEdit objects
        for(i = 0; i < ncomponents; i++) {
            Component comp = target.getComponent(i);
            if(comp instanceof XEdit) {
                calcCellDimension(comp);
            }
        }
        
        //next, around everything except XEdit and XLabel objects
        for (i = 0; i < ncomponents; i++) {
            Component comp = target.getComponent(i);
            if(!(comp instanceof XEdit) && !(comp instanceof XLabel)) {
                calcCellDimension(comp);
            }
        }

        //lastly, around XLabel objects
        for (i = 0; i < ncomponents; i++) {
            Component comp = target.getComponent(i);
            if(comp instanceof XLabel) {
                calcCellDimension(comp);
            }
        }
        
        if (m_bigRowComponents != null) {
        	for (Component rowComponent : m_bigRowComponents) {
                Rectangle rectangle = m_constraints.get(rowComponent);
                Dimension prefSize = rowComponent.getPreferredSize();
	            // A big row takes at least its component's preferred height, overriding the
	            // standard row height when taller.
	            setCellHeight(rectangle.y, prefSize.height);
        	}
        }
        // Leading empty rows keep zero height; from the first row with a height on, each row up to
        // m_height-1 is raised to the standard height, so heights 0, 0, 22, 0 leave rows 0 and 1
        // at zero and raise row 3.
        boolean dummyRows = true;  // True while only empty rows have been seen.
        
        //from the first non-empty row on, every row gets at least the standard height;
        //this prevents missing row spaces ("gaps") between buttons

        for (i = 0; i < m_height; i++)
        {
        	if (m_cellHeights[i] != 0) {
        		dummyRows = false;
        	}
        	if (dummyRows)
        		continue;

            if (m_cellHeights[i] < m_verticalPixelsPerCell)
            {
                setCellHeight( i, m_verticalPixelsPerCell);
            }
        }

        // fill the array of cell starting positions going horizontally and vertically
        fillStartPosX(target);
        fillStartPosY(target);
    }

    private void fillStartPosX(Container target)
    {
        // Positions are accumulated as doubles and only truncated when stored, so fractional
        // widths do not drift; widths 20.01 and 20.01 from inset 0 give starts 0, 20 and 40.
        double pos = target.getInsets().left;

        for(int i = 0; i <= m_width; i++)
        {
            m_cellStartPosX[i] = (int)pos;
            pos += m_cellWidths[i] + (double)m_horizontalGap;
        }
    }

    private void fillStartPosY(Container target)
    {
        double pos = target.getInsets().top;

        for(int i = 0; i <= m_height; i++)
        {
            m_cellStartPosY[i] = (int)pos;
            pos += (double)(m_cellHeights[i] + m_verticalGap);
        }
    }
     
    /**
     * Uses the cached cell sizes, then sets each constrained component's bounds from the start
     * positions of its first cell and the cell just past its span.
     */
    public void layoutContainer(Container target)
    {
        boolean isBiDi = target.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT;
        
        int ncomponents = target.getComponentCount();

        calcCellDimensions(target);
        // With exactly one big row and a real height, that row gets whatever height the other rows
        // and insets leave, less 10; a 300-pixel target whose other rows total 200 gives it 90.
        // The new height stays in the cached cell heights until recalculateLayout.
        if (m_bigRowComponents != null && m_bigRowComponents.size() == 1 && target.getHeight() > 0) {
            Rectangle rectangle = m_constraints.get(m_bigRowComponents.elementAt(0));
        	// Now we might have extra room left for the final row.
            int height = target.getInsets().top + target.getInsets().bottom;
            for (int i = 0; i <= m_height; i++) {
            	if (i != rectangle.y) {
            		height += m_cellHeights[i] + m_verticalGap;
            	}
            }
            int remainderHeight = target.getHeight() - height - 10;
            if (remainderHeight > 0) {
	            m_cellHeights[rectangle.y] = remainderHeight;
	            fillStartPosY(target);
            }
        }

        for(int i = 0; i < ncomponents; i++)
        {
            final Component comp = target.getComponent(i);
            final Rectangle r = m_constraints.get(comp);

            if(comp instanceof TableGridPainter) {
                comp.setBounds(0, 0, target.getWidth(), target.getHeight());
            }
            else if(r != null) {
                int x = m_cellStartPosX[r.x];
                int y = m_cellStartPosY[r.y];
                // The span's size is the distance between start positions less one gap, so a
                // component ends where the next cell begins.
                int w = m_cellStartPosX[r.x + r.width] - x - m_horizontalGap;
                int h = m_cellStartPosY[r.y + r.height] - y - m_verticalGap;

                // Shifted panels move down 5 pixels and shifted labels 6; the subclass hooks then
                // adjust the width and, for labels, the height.
                if(comp instanceof ShiftedPanel) {
                    // It's a panel with a tab strip  but the tab strip goes above
                    // not below, so correct the rect itself
                    y += 5;
                    w += getExtraShiftedPanelWidth();
                } else if(comp instanceof ShiftedLabel) {
                    // it's a tab text field. Move it down and reduce height
                	y += 6;
                    h = getExtraShiftedLabelHeight(h);
                    w += getExtraShiftedLabelWidth();
                }

                if (isBiDi) {
                    // Right-to-left containers mirror the x position; in a 500-wide target a
                    // component at x 20 with width 100 moves to 380.
                    x = target.getWidth() - x - w;
                }
                
                if (m_bigRowComponents != null && m_bigRowComponents.size() == 1 && m_bigRowComponents.elementAt(0) == comp && target.getHeight() > 0) {
                	// The single big-row component stretches to 10 pixels short of the target's
                	// right edge, measured from its x after any mirroring.
                	w = target.getWidth() - x - 10;
                }
                comp.setBounds(x, y, w, h);
            }
        }
    }

    /**
     * Hooks for shifted components; StandardUITableLayout adds 3 pixels to a panel's width, cuts 6
     * from a label's height and adds no label width.
     */
    protected abstract int getExtraShiftedPanelWidth();

    protected abstract int getExtraShiftedLabelHeight(int currentHeight);

    protected abstract int getExtraShiftedLabelWidth();

}
