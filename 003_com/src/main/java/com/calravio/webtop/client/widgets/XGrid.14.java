package com.calravio.webtop.client.widgets;

import com.calravio.laf.InvisibleSeparatorUI;
import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.IDataSourceRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class XGrid extends JPanel implements IDataSourceRowListener, MouseWheelListener, ClipboardOwner, ChangeListener,
    MouseListener, FrameworkReferent
{

    protected int MAX_ROWS;
	protected int MAX_COLS = 100; 

	protected JPanel m_frozenColumnHeaderPart;
	protected JPanel m_frozenPart;

	protected JPanel m_slidableColumnHeaderPart;
	protected JPanel m_slidablePart;

    private AbstractFormWidget m_form;
    protected AbstractDatasource m_dataSource;
    
    protected Framework m_framework;

    private ComponentSet m_gridComponentSet = new ComponentSet();
    private JComponent m_gridButton;
    private JComponent m_filterButton;

    public class InvisibleHeaderSeparator extends HeaderSeparator {
        public InvisibleHeaderSeparator(Column parent)
        {
            super(parent);
        }

        public InvisibleSeparatorUI getUI()
        {
            // The cast relies on updateUI having installed an InvisibleSeparatorUI.
            return (InvisibleSeparatorUI) ui;
        }
        
        public void updateUI()
        {
            setUI(new InvisibleSeparatorUI());
        }
    }
    
	/**
	 * Abstract base class for the fixed columns part (Left or Right) of the grid
	 */
    protected abstract class AbstractFixedColumn extends JPanel
    {

        public AbstractFixedColumn(LayoutManager layout)
        {
            super(layout);
        }
        public AbstractFixedColumn()
        {
        }        
        
        public abstract void setRowHeight(int a_i, int a_height);

        public abstract void setColumnHeaderHeight(int a_height);

        public abstract void rebuild();

        public abstract void setLayoutInRows();

        public abstract void createColumnBottomFiller(GridBagConstraints a_fillerConstraints);

        public abstract void handleRowAddedEvent(int a_row);
        
        public abstract void renderColumnHeader();

    }
    
    /**
	 * Base implementation for the fixed columns part (Left or Right) of the grid
	 */
    protected class FixedColumn extends AbstractFixedColumn
	{

		private JPanel m_frozenRightPart;
		private JPanel m_frozenRightColumnHeaderPart;
		private boolean m_headerCreated = false;

		public FixedColumn()
		{
		    super(new BorderLayout());

			m_frozenRightPart = new JPanel();
			// This must run after m_frozenRightPart is created, because it replaces that panel's
			// layout.
			setLayoutInRows();
			
			GridBagLayout frozenRightCH = new GridBagLayout();			
			// The row and column arrays are sized once from MAX_ROWS and MAX_COLS. setRowHeight
			// writes into rowHeights by index, so a row at or beyond MAX_ROWS throws
			// ArrayIndexOutOfBoundsException.
			frozenRightCH.rowHeights = new int[XGrid.this.MAX_ROWS];
			frozenRightCH.columnWidths = new int[XGrid.this.MAX_COLS];			
			m_frozenRightColumnHeaderPart = new JPanel(frozenRightCH);
									
			add(m_frozenRightColumnHeaderPart,BorderLayout.NORTH);
			add(m_frozenRightPart,BorderLayout.CENTER);			
		}
        /* Creates the column header on the first call only. */  
        public void renderColumnHeader()
        {
            // This guard keeps the header built only once, even after rebuild. That is because
            // rebuild clears the frozen header part but does not reset this flag or touch the
            // right header part.
            if (!m_headerCreated) {
                createColumnHeader();
                m_headerCreated = true;
            }          
        }
        private void createColumnHeader()
        {
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.gridheight = 1;
            c.gridx = 0;
            c.gridy = 0;
            c.weighty = 0;
            c.weightx = 0;
            c.ipady = 0;

            //don't add column separator for right part
            ColumnHeader header = createRightColumnHeader();
            header.setLayout(new BorderLayout());
            // The grid and filter buttons are created lazily and shared through XGrid fields, so a
            // button set beforehand is reused as it is.
            if(m_gridButton==null)
                m_gridButton = new JLabel();
            if(m_filterButton==null)
                m_filterButton = new JLabel();
            header.add(m_gridButton,BorderLayout.CENTER);

            // When the filter header is off, a blank label takes the filter button's place,
            // keeping the header's row structure the same.
            JComponent filterButton = m_form.isFilterHeaderEnabled() ? m_filterButton : new JLabel();
            createNonColumnHeader(m_frozenRightColumnHeaderPart, filterButton, header, c);

            //add blank border in place of the visible header border from looknFeel
            m_frozenRightColumnHeaderPart.setBorder(getDummyCellBorder4UI());
        }

        public void handleRowAddedEvent(int a_row)
        {          
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.gridx = 0;
            // Each data row goes into its own GridBag row, so a_row must stay below MAX_ROWS.
            c.gridy = a_row;
            c.weightx = 1.0;
            c.weighty = 0;
            c.ipady = 0;
            JPanel rightDummyPanel = getFixedRightFillPanel(m_dataSource.getFieldRow(a_row), a_row);
            m_frozenRightPart.add(rightDummyPanel, c);            
        }
      
        public void createColumnBottomFiller(GridBagConstraints a_fillerConstraints)
        {
            JPanel frozenFillerRight = new JPanel();
            m_frozenRightPart.add(frozenFillerRight, a_fillerConstraints);

            //add blank border in place of the visible header border from looknFeel
            m_frozenRightPart.setBorder(getDummyCellBorder4UI());
        }

        public void setRowHeight(int a_i, int a_height)
        {
            GridBagLayout layout = (GridBagLayout) m_frozenRightPart.getLayout();
            // This writes into the array made by setLayoutInRows. Valid indexes are 0 to MAX_ROWS
            // - 1.
            layout.rowHeights[a_i] = a_height;
        }

        public void setColumnHeaderHeight(int a_height)
        {
            GridBagLayout layout = (GridBagLayout) m_frozenRightColumnHeaderPart.getLayout();
            // The header panel uses only its first GridBag row.
            layout.rowHeights[0] = a_height;
        }

        public void rebuild()
        {
            // This clears the outer grid's frozen header part, not the right header part owned by
            // this column.
            m_frozenRightPart.removeAll();
            m_frozenColumnHeaderPart.removeAll();
        }

        public void setLayoutInRows()
        {
            GridBagLayout frozenRightRows = new GridBagLayout();           
            // Fresh arrays are created, so calling this again drops any row heights set before.
            frozenRightRows.rowHeights = new int[XGrid.this.MAX_ROWS];
            frozenRightRows.columnWidths = new int[XGrid.this.MAX_COLS];           
            m_frozenRightPart.setLayout(frozenRightRows);
        }
	}

    public Component getFirstGridComponent()
    {
        return m_gridComponentSet.getFirst();
    }

    public Component getFirstGridFilterComponent()
    {
        return m_filterComponentSet.getFirst();
    }
    
    public static XGrid getContainingXGrid(Component a_component)
    {
        Container xgrid = findContainingXGrid(a_component);
        return (xgrid != null) ? (XGrid) xgrid : null;        
    }

    
    /**
     * This walks up the parent chain until it reaches an XGrid. It returns null for a null
     * component or when no ancestor is an XGrid, and the component itself is never tested.
     */
    private static Container findContainingXGrid(Component a_component)
    {
        Container parent = null;
        if (a_component != null) {
            parent = a_component.getParent();
        }
        if (parent != null) {
            if (parent instanceof XGrid) {
                return parent;
            } else {
                return findContainingXGrid(parent);
            }
        }
        return parent;
    }

    public Component getNextComponent(Component a_component)
    {
        Component next = m_gridComponentSet.getNext(a_component);
        // When the next stop is a row header that has an editable cell, focus jumps to that cell
        // instead of landing on the header.
        if (next instanceof RowHeader) {
            RowHeader rowHeader = (RowHeader) next;
            if (rowHeader.getFirstEditableComponentInRow() != null) {
                return rowHeader.getFirstEditableComponentInRow();
            }
        }
        // Once the grid set is exhausted or does not hold the component, traversal falls back to
        // the filter components. The same applies in both directions.
        if (next == null && m_filterComponentSet.contains(a_component)) {
            next = m_filterComponentSet.getNext(a_component);
        }
        return next;
    }

    public Component getPreviousComponent(Component a_component)
    {
        Component previous = m_gridComponentSet.getPrevious(a_component);
        if (previous == null && m_filterComponentSet.contains(a_component)) {
            previous = m_filterComponentSet.getPrevious(a_component);
        }
        return previous;
    }
    
    /**
     * Orders the components of an XGrid by their row, column and index
     * coordinates in the Grid.
     */
    public class ComponentSet
    {
        private class Coordinate
        {
            private final int rowNumber;
            private final int columnNumber;
            private final int indexNumber;
            private Coordinate(int a_rowNumber, int a_columnNumber, int a_indexNumber)
            {
                rowNumber = a_rowNumber;
                columnNumber = a_columnNumber;
                indexNumber = a_indexNumber;
            }
        }
        
        private class CoordinateComparator implements Comparator<Coordinate>
        {
            public int compare(Coordinate a_o1, Coordinate a_o2)
            {
                // Rows compare before columns, and columns before the index, so Tab order runs
                // across a whole row before moving down. Subtraction is used instead of
                // Integer.compare, which is exact only while the numbers stay far from the int
                // limits.
                int compareResult = a_o1.rowNumber - a_o2.rowNumber;
                if (compareResult != 0) return compareResult;
                compareResult = a_o1.columnNumber - a_o2.columnNumber;
                if (compareResult != 0) return compareResult;
                compareResult = a_o1.indexNumber - a_o2.indexNumber;
                if (compareResult != 0) return compareResult;
                return compareResult;
            }
        }
        
        /**
         * The TreeMap and the HashMap are kept as mirror images. Two components added at the same
         * row, column and index share one key, so the second replaces the first in the sorted map
         * while the first stays in the reverse map.
         */
        private final SortedMap<Coordinate, Component> m_sortedComponents = new TreeMap<Coordinate, Component>(
            new CoordinateComparator());
        private final Map<Component, Coordinate> m_componentCoordinates = new HashMap<Component, Coordinate>();
               
        private void add(Component a_component, int a_columnNumber, int a_rowNumber)
        {
            add(a_component, a_columnNumber, a_rowNumber, 0);
        }

        /**
         * Adds a component to the ComponentSet, creating and storing a coordinate based on
         * its column and row numbers. If an XWidget is passed, the component returned by
         * its getMainComponent() is stored in the set, not the XWidget itself.
         */
        private void add(Component a_component, int a_columnNumber, int a_rowNumber, int a_indexNumber)
        {         
            Component component = a_component;
            // For an XWidget, the inner main component is stored instead of the widget. Later
            // lookups must therefore pass that same inner component, or they find nothing.
            if (a_component instanceof XWidget) {
                component = ((XWidget) a_component).getMainComponent();
            }

            Coordinate coordinate = new Coordinate(a_rowNumber, a_columnNumber, a_indexNumber);         
            m_sortedComponents.put(coordinate, component);
            m_componentCoordinates.put(component, coordinate);
        }
        
        private Coordinate getCoordinateFor(Component a_component)
        {
            return m_componentCoordinates.get(a_component);
        }
        
        /**
         * Retrieves the component following the specified component
         * in the component set.
         * @param a_component
         * @return The next widget in the component set, or null if the specified
         * component is not present or if there is no next component.
         */
        Component getNext(Component a_component)
        {
            Component ret = null;
            
            Coordinate coordinate = getCoordinateFor(a_component);
            if (coordinate != null) {
                // tailMap includes the key itself, so the first entry is always the component
                // passed in. A size of 1 means it is the last one, and the result is null.
                SortedMap<Coordinate, Component> tailMap = m_sortedComponents.tailMap(coordinate);
                if (tailMap.size() > 1) {
                    Iterator<Coordinate> iterator = tailMap.keySet().iterator();
                    // This skips the component itself so that the entry after it is returned.
                    iterator.next();
                    ret = tailMap.get(iterator.next());
                }
            }
            return ret;
        }

        Component getPrevious(Component a_component)
        {
            Component ret = null;
            
            Coordinate coordinate = getCoordinateFor(a_component);
            if (coordinate != null) {
                // headMap excludes the key, so its last key is the nearest component before the
                // one passed in.
                SortedMap<Coordinate, Component> headMap = m_sortedComponents.headMap(coordinate);
                if (headMap.size() > 0) {
                    ret = headMap.get(headMap.lastKey());
                }
            }
            return ret;            
        }        

        private Component getFirst()
        {
            if (m_sortedComponents.isEmpty()) return null;
            return m_sortedComponents.get(m_sortedComponents.firstKey());
        }

        private Component getLast()
        {
            if (m_sortedComponents.isEmpty()) return null;
            return m_sortedComponents.get(m_sortedComponents.lastKey());
        }

        private boolean contains(Component a_component)
        {
            // Membership is checked by the stored component, which is the main component for an
            // XWidget.
            return m_componentCoordinates.keySet().contains(a_component);
        }
        
        private void clear()
        {
            m_sortedComponents.clear();
            m_componentCoordinates.clear();
        }
        
        private Component remove(Component a_component)
        {
            // When the component is not in the set, the coordinate is null. The TreeMap comparator
            // then dereferences it, so removing an unknown component throws instead of returning
            // null.
            Coordinate coordinate = m_componentCoordinates.get(a_component);
            m_componentCoordinates.remove(a_component);
            return m_sortedComponents.remove(coordinate);
        }
    }
    
    /**
     * This is the listener that is responsible for checking whether the mouse
     * is over a row so that the correct background color is displayed.
     */
    public class MouseRepaintListener implements MouseListener
    {
        private RepaintingClass repaintingClass;
        
        public MouseRepaintListener(RepaintingClass repaintingClass)
        {
            this.repaintingClass = repaintingClass;
        }
        
        public void mouseClicked(MouseEvent e) {}

        public void mousePressed(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}

        /**
         * Hover state is set on enter and cleared on exit. Press and click events do not change
         * it.
         */
        public void mouseEntered(MouseEvent e) {
            repaintingClass.setIsMouseOver(true);
        }

        public void mouseExited(MouseEvent e) {
            repaintingClass.setIsMouseOver(false);
        }
        
    }

    /**
     * This is the interface that XGrid components have to implement to support the painting
     * of the background color depending whether or not the mouse is over a row
     */
    public interface RepaintingClass
    {
        public void setIsMouseOver(boolean mouseOver);

        public boolean isMouseOver();
        
        boolean isRepaintEnabled();
    }

    public JPanel getFrozenColumnHeaderPart()
    {
        return m_frozenColumnHeaderPart;
    }

    /**
     * returns the frozen part of xgrid
     * @return frozen part of the xgrid
     */
    public JPanel getFrozenPart()
    {
        return m_frozenPart;
    }
    
    /**
     * returns the slidable column header part of xgrid
     * @return slidable column header part of the xgrid
     */
    public JPanel getSlidableColumnHeaderPart()
    {
        return m_slidableColumnHeaderPart;
    }
    
    /**
     * returns the slidable part of xgrid
     * @return slidable part of the xgrid
     */
    public JPanel getSlidablePart()
    {
        return m_slidablePart;
    }
    
    /**
     * Creates a resizing tab header for the specified component and the specified column.
     * @param a_comp Cell component
     * @param a_column column which will be resized
     * @param a_easyFilterWidget filter widget containing the cell component
     * @return The Header separator or null if column sizing is not supported
     */
    private HeaderSeparator addHeaderSeparator(Component a_comp, Column a_column, EasyFilterWidget a_easyFilterWidget)
    {             
        // Without column sizing support, no separator is added and null is returned. Callers must
        // handle that null.
        if(hasColumnSizingSupport())
        {
            HeaderSeparator colSeparator = new HeaderSeparator(a_column);
            colSeparator.addMouseMotionListener(a_column);
            colSeparator.addMouseListener(a_column);
            // For a label cell, glue is added to the XGrid panel itself, not to the filter widget.
            if(a_comp instanceof JLabel)
                add(Box.createHorizontalGlue());
            a_easyFilterWidget.add(colSeparator);
            
            return colSeparator;
        }
        
        return null;
    }

    /**
     * Creates an invisible resizing tab header for the specified component and the specified column. Used for pseudo column header alignment
     * @param a_Column column which will be invisibly resized (for alignment)
     * @param a_easyFilterWidget filter widget containing the cell component
     */
    private void addInvisibleHeaderSeparator(Column a_Column, EasyFilterWidget a_easyFilterWidget)
    {
        if(hasColumnSizingSupport())
        {
            // This has the same listeners as a visible separator, so dragging the invisible one
            // still resizes its column and keeps pseudo headers aligned.
            InvisibleHeaderSeparator colSeparator = new XGrid.InvisibleHeaderSeparator(a_Column);
            colSeparator.addMouseMotionListener(a_Column);
            colSeparator.addMouseListener(a_Column);
            a_easyFilterWidget.add(colSeparator);
        }
    }
    
    /**
     * A GridBagLayout which allows a "same size" layout to be linked to this layout.
     * This layout is intended for use with XGrids where two different sets of columns
     * are displayed in different parts of the Grid.
     */
    public class XGridGridBagLayout extends GridBagLayout
    {
        private XGridGridBagLayout m_sameColumnsGridLayout;
        private Container m_sameColumnsPanel;

        public void setSameColumnsGridLayout(Container a_parent, XGridGridBagLayout a_layout)
        {
            m_sameColumnsPanel = a_parent;
            m_sameColumnsGridLayout = a_layout;
        }
        
        /**
         * Returns the preferred dimensions for this layout based on the "parent"
         * container's components' preferred sizes.
         * If a second XGridGridBagLayout is linked and the framework is in BIDI mode,
         * the preferred width of the linked layout is used instead.
         */
        public Dimension preferredLayoutSize(Container parent)
        {
            Dimension d = super.preferredLayoutSize(parent);
            
            // A YGrid returns the layout's own preferred size, even when a linked layout is set.
            if (XGrid.this instanceof YGrid) {
                // Y-Grids are not adjusted
                return d;
            }
            
            // Only the width is taken from the linked layout, and the height remains this layout's
            // own. The linked panel must be set together with the layout, or it is measured as
            // null.
            if (m_sameColumnsGridLayout != null && m_framework.isInBidiMode()) {
                // In BIDI mode, take the preferred width of the linked layout.
                Dimension d2 = m_sameColumnsGridLayout.preferredLayoutSize(m_sameColumnsPanel);
                d.width = d2.width;
            }
            
            return d;
        }
    }
    
}
