/*
 * Lays out a grid with the X and Y roles of XGrid swapped, so the inherited grid logic places each
 * record along the horizontal axis instead of the vertical one. Every GridBagConstraints passed
 * through addComponentToPanel has its position, weight and span axes exchanged before the parent
 * adds the component. The frozen part and the slidable column header part are moved into the
 * scroll pane's column and row headers. The sizing hooks report widths where XGrid uses heights.
 * The private YGridLayout places the main parts side by side and puts the data scrollbar
 * underneath them.
 */
package com.calravio.webtop.client.widgets;

import com.calravio.webtop.client.AbstractDatasource;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.Framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * Grid that lays out its records with rows and columns swapped compared to
 * XGrid. The grid inherits from XGrid to reuse most of the logic behind a
 * normal grid.
 */
@SuppressWarnings("serial")
public class YGrid extends XGrid
{
  /**
   * Placement keys for YGridLayout: BOTTOM marks the single component stretched full width under
   * the others, and MAIN, which is also the fallback for any other constraint, marks a component
   * in the side-by-side row.
   */
  private static enum  GridLayoutConstraint
  {
    BOTTOM, MAIN
  };
  /**
   * Creates a YGrid
   * @param a_fw the framework on which the grid will be drawn
   * @param a_ds the associated Datasource
   * @param a_form the associated form
   */
  public YGrid(Framework a_fw, AbstractDatasource a_ds, AbstractFormWidget a_form) {
    super(a_fw, a_ds, a_form);

    // adapt some property of the scroll pane according
    // to the YGrid's model
    m_scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

    setFillOut(false);
  }

    @Override
    protected LayoutManager2 getLayoutManager() {
        // Returns a fresh YGridLayout on each call; that layout reads m_widestWidgetInRow and the
        // framework's bidi flag from this grid.
        return new YGridLayout();
    }
  @Override
protected void addDataScrollbar(DataScrollBar a_scrollbar) {
    // BOTTOM gives the scrollbar the full width below the main parts; adding a second BOTTOM
    // component replaces the first one's slot in the layout.
    add(a_scrollbar, GridLayoutConstraint.BOTTOM);
  }

  @Override
public void initialize() {
    super.initialize();
    // Runs after super.initialize so the parent's setup cannot leave a frozen column count in the
    // first entry.
    m_noOfFrozenColumns[0] = 0;

  }

  @Override
public Dimension getFrozenPartSize() {
    // the column header part is used as the frozen part
    return m_frozenColumnHeaderPart.getSize();
  }


  @Override
public void resetLayoutInPanes() {
    super.resetLayoutInPanes();
    createHeader();
  }

  @Override
public boolean isFilterHeaderShown() {
    return false;
  }



  @Override
protected boolean hasColumnSizingSupport() {
    return false;
  }


  @Override
public void rowChangeCompleted() {}


  @Override
protected void addComponentToPanel(JPanel panel, Component component, GridBagConstraints c) {

    // switchXY is its own inverse, so the second call restores c for the caller. For example,
    // gridx=3, gridy=1, gridwidth=2 is added as gridx=1, gridy=3, gridheight=2 and then returned
    // unchanged.
    switchXY(c);
    super.addComponentToPanel(panel, component, c);
    switchXY(c);
  }




  @Override
protected void addFrozenRowsPartToScrollPane() {
    // As the column header view, the frozen part scrolls horizontally with the data but stays in
    // place when the view scrolls vertically.
    m_scrollPane.setColumnHeaderView(m_frozenPart);
  }

  @Override
protected void addSlidableColumnHeaderPartToScrollPane() {
    m_scrollPane.setRowHeaderView(m_slidableColumnHeaderPart);
  }

  @Override
protected FixedScrollBar createDataScrollBar() {
    return new FixedScrollBar(false); // we want a horizontal scrollbar
  }

  @Override
protected GridScrollPane createGridScrollPane(Component component) {
    return new GridScrollPane(component, false);
  }

  @Override
protected boolean canHaveRealScrollBar() {
    return false;
  }


  @Override
protected void adjustRowToBiggestWidget(int a_row) {
    GridBagLayout frozenLayout = (GridBagLayout)m_frozenPart.getLayout();
    GridBagLayout slidableLayout = (GridBagLayout)m_slidablePart.getLayout();
    // A record index here names a GridBag column, so both parts get the same width for it to stay
    // aligned. columnWidths must already be allocated past a_row, or this throws.
    frozenLayout.columnWidths[a_row] = m_widestWidgetInRow;
    slidableLayout.columnWidths[a_row] = m_widestWidgetInRow;
  }

  @Override
protected void adjustColumnHeaderToBiggestWidget() {
       GridBagLayout frozenLayout = (GridBagLayout)m_frozenColumnHeaderPart.getLayout();
       GridBagLayout slidableLayout = (GridBagLayout)m_slidableColumnHeaderPart.getLayout();
       // when in YGrid mode, the row of index 0 really is the columnHeader (1 length)
       frozenLayout.columnWidths[0] = m_widestWidgetInColumnHeader;
       slidableLayout.columnWidths[0] = m_widestWidgetInColumnHeader;
       // In the swapped layout, the tallest widget in a row sets the header height of the fixed
       // column.
       getFixedColumn().setColumnHeaderHeight(m_tallestWidgetInRow);
  }

  @Override
protected void handleGridSpecificRowAdded(int a_row) {
  };



  @Override
protected void syncColumnHeaderWithColumns() {
    // Hidden columns are skipped, so their headers keep their previous height.
    for (Enumeration e = m_columns.elements(); e.hasMoreElements(); ) {
      Column agColumn = (Column) e.nextElement();
      if (agColumn.isVisible()) {
        agColumn.syncColumnHeaderWithColumnHeight();
      }
    }
  }



  @Override
protected void freezeColumn(Column a_column) {
    // do nothing, yGrid is a table.
  }


  @Override
protected boolean isFixedRightPanelActive() {
    return false;
  }

  @Override
protected void defrostColumn(Column a_column) {
    // do nothing
  }



  private void switchXY(GridBagConstraints c) {
    int temp = c.gridx;
    c.gridx = c.gridy;
    c.gridy = temp;

    double temp2 = c.weightx;
    c.weightx = c.weighty;
    c.weighty = temp2;


    int temp3 = c.gridheight;
    c.gridheight = c.gridwidth;
    c.gridwidth = temp3;

  }

  /**
   * Keeps the main components in the order they were added. layoutContainer fills them from the
   * right edge leftwards, each at its preferred width, and the first one takes whatever width is
   * left.
   */
  private class YGridLayout implements LayoutManager2 {

    private Component m_bottomComponent;
    private ArrayList<Component> m_mainComponents = new ArrayList<Component>();

    @Override
    public void removeLayoutComponent(Component comp) {
      // comp must not be null; the remove below is a no-op for a component that is not in the
      // list.
      if (comp.equals(m_bottomComponent)) {
        m_bottomComponent = null;
      }
      m_mainComponents.remove(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
      // Width simply echoes the parent's current width; height is the tallest main part plus the
      // bottom part's height.
      int height=0;
      int width =parent.getWidth();
      for (Component comp: m_mainComponents) {
        height = Math.max(height, comp.getPreferredSize().height);
      }
      if (m_bottomComponent != null)
        height += m_bottomComponent.getPreferredSize().height;
      return new Dimension(width, height);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
      final int height=0;
      int width=0;
      for (Component comp: m_mainComponents) {
        width+= comp.getMinimumSize().width;
      }
      if (m_bottomComponent != null)
        width = Math.max(width, m_bottomComponent.getMinimumSize().width);
      // Reserves the non-record area plus room for four records, since getRecordSize also returns
      // m_widestWidgetInRow; the minimum height is always 0.
      width = Math.max(width, YGrid.this.getNoneRecordSize() + (m_widestWidgetInRow *4));
      return new Dimension(width, height);
    }

    @Override
    public void layoutContainer(Container parent){
      int totalWidth = parent.getWidth();
      int totalHeight = parent.getHeight();
      int curX = totalWidth;
      int curY = 0;
      int mainHeight = totalHeight;
      if (m_bottomComponent != null) {
        mainHeight -= m_bottomComponent.getPreferredSize().height;
      }
      // Example: totalWidth 500 with main widths [?, 100, 80]. i=2 is placed at x=420 with width
      // 80, i=1 at x=320 with width 100, and i=0 at x=0 with width 320. In bidi mode i=2 is
      // mirrored to 500-80-420=0.
      for (int i=m_mainComponents.size()-1; i >= 0; i--) {
        Component component = m_mainComponents.get(i);
        Rectangle r = new Rectangle();
        if (i==0) {
          r.x=0;
          r.width = curX;
        }else {
          curX -= component.getPreferredSize().width;
          r.x = curX;
          r.width = component.getPreferredSize().width;
        }
        r.y = curY;
        r.height = mainHeight;
        if (YGrid.this.m_framework.isInBidiMode()) {
          r.x = totalWidth - r.width - r.x; // mirror for right-to-left layouts
        }
        component.setBounds(r);
      }
      if (m_bottomComponent != null) {
        Rectangle r = new Rectangle();
        r.x = 0;
        // The bottom component starts just below the main parts' height and spans the full width
        // at its preferred height.
        r.y = mainHeight;
        r.width = totalWidth;
        r.height = m_bottomComponent.getPreferredSize().height;
        m_bottomComponent.setBounds(r);
      }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
      // Components added by string name always go to the main row.
      addLayoutComponent(comp, GridLayoutConstraint.MAIN);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
      int height=0;
      int width=0;
      for (Component comp: m_mainComponents) {
        width+= comp.getMaximumSize().width;
        height = Math.max(height, comp.getMaximumSize().height);
      }
      if (m_bottomComponent != null) {
        width = Math.max(width, m_bottomComponent.getMaximumSize().width);
        height += m_bottomComponent.getMaximumSize().height;
    }
    return new Dimension(width, height);
  }

    @Override
    public void invalidateLayout(Container target) {
      // Lays out the container at once instead of only discarding cached sizes.
      layoutContainer(target);
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
     return 0f;
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
      return 0f;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
      GridLayoutConstraint constraint;
      // null or any non-GridLayoutConstraint value is treated as MAIN.
      if (constraints != null && constraints instanceof GridLayoutConstraint) {
        constraint = (GridLayoutConstraint) constraints;
      }else {
        constraint = GridLayoutConstraint.MAIN;
      }

      if (constraint.equals(GridLayoutConstraint.BOTTOM)) {
        m_bottomComponent = comp;
      }else {
        m_mainComponents.add(comp);
      }
    }

  }
//  end of YGridLayout
  // ********** sizing parameters used by XGrid ***************
  @Override
protected boolean doResizeCall(int gridSize, int headerAndFooterSize) {
    // Resizing is held back while m_widestWidgetInRow is still -1.
    return super.doResizeCall(gridSize, headerAndFooterSize)
    && m_widestWidgetInRow != -1;
  }

  @Override
protected int getRecordSize() {
    return m_widestWidgetInRow;
  }

  @Override
protected int getGridSize() {
    // Records run horizontally, so the grid is measured by its width.
    return this.getWidth();
  }
  @Override
protected int getBorderSize() {
    int width = 0;
    Border border = getBorder();

    if (border != null) {
      // Only the horizontal insets count, matching the width-based record size.
      width = border.getBorderInsets(this).left + border.getBorderInsets(this).right;
    }
    return width;
  }

  @Override
protected int getNoneRecordSize() {
    // The non-record width is the frozen header part's width plus the vertical scrollbar's width
    // when that scrollbar is showing.
    int width = m_frozenColumnHeaderPart.getWidth();
    if (m_scrollPane.getVerticalScrollBar().isVisible()) {
      width += m_scrollPane.getVerticalScrollBar().getWidth();
    }
    return width;

  }

  @Override
public Cursor getColumnSelectionCursor() {
    // The cursors are swapped relative to the axes: column selection uses the horizontal arrow and
    // row selection uses the vertical one.
    return getHorizontalArrowCursor();
  }

  @Override
public Cursor getRowSelectionCursor() {
    return getVerticalArrowCursor();
  }

}
