/*
 * Adapts TableLayout to a table-style panel with fixed header sizes and computes vertical divider
 * lines between panels. The overrides return constants for header label height, label and panel
 * width adjustments and the starting x, and calcCellDimension reserves header-plus-padding height
 * for each shifted label. getDividers records the layout direction in rtl and builds a line at the
 * trailing edge of every shifted panel. DividerGrid then groups the lines by their top y and drops
 * the outermost one in each row, so dividers appear only between neighbouring panels.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.widgets.Line;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CommonUITableLayout extends TableLayout {

    private static final int TABLE_HEADER_HEIGHT = 22;

    private static final int LEFT_TABLE_HEADER_LABEL_PADDING = -1;
    
    private boolean rtl = false;

    private static final int X_POSITION_START = 5;

    /**
     * Get the amount of additional width for the panel in the right column.
     */
    @Override
    protected int getExtraShiftedPanelWidth() {
        // Panels in the right column are made one pixel narrower.
        int extraWidth = -1;
        return extraWidth;
    }

    /**
     * Get the extra height of label.
     */
    @Override
    protected int getExtraShiftedLabelHeight(int currentHeight) {
        // The current height is ignored; labels always get the fixed header height.
        int height = TABLE_HEADER_HEIGHT;
        return height;
    }

    /**
     * Get the extra width of label.
     */
    @Override
    protected int getExtraShiftedLabelWidth() {
        int extraWidth = LEFT_TABLE_HEADER_LABEL_PADDING;
        return extraWidth;
    }

    /**
     * Get the amount of additional height for the panel in the right column.
     */
    @Override
    protected int extraHeight() {
        return 0;
    }

    @Override
    protected int getXStartPos() {
        int startXPosition = X_POSITION_START;
        return startXPosition;
    }

    @Override
    protected void calcCellDimension(Component comp) {
        // The superclass call runs first and is expected to have stored this component's rectangle
        // in m_constraints, which is read next.
        super.calcCellDimension(comp);

        Rectangle r;
        r = m_constraints.get(comp);

        if (comp instanceof TableLayout.ShiftedLabel) {
            int titleHeight = TABLE_HEADER_HEIGHT;
            int padding = 10;
            // Passes the last index covered by the constraint rectangle and a height of 22 + 10 =
            // 32; a label at y 2 with height 1 gives index 2.
            setCellHeight(r.y + r.height - 1, titleHeight + padding);
        }
    }

    public List<Line> getDividers(Container c) {
        // rtl is an instance field read later by DividerGrid, so it must be set before any lines
        // are grouped.
        rtl = c.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT;
        DividerGrid dividerGrid = new DividerGrid();

        for (int i = 0; i < c.getComponentCount(); i++) {
            Component comp = c.getComponent(i);

            if (comp instanceof TableLayout.ShiftedPanel) {
                int xStartPos = comp.getX();
                int yStartPos = comp.getY();
                // In right-to-left layout the line sits one pixel left of the panel's x instead of
                // at its right edge; both cases start one pixel below the panel's top.
                int width = rtl ? -1: comp.getWidth();
                int height = comp.getHeight();

                int yDown = 1;
                Point point1 = new Point(xStartPos + width, yStartPos + yDown);
                Point point2 = new Point(xStartPos + width, yStartPos + height + yDown);
                Line line = new Line(point1, point2);

                dividerGrid.setLine(line);
            }
        }
        // Row order follows HashMap iteration and is not sorted by y.
        return dividerGrid.getAllFirstLinesByRow();
    }

    private class DividerGrid {
        /**
         * Keyed by each line's start y, the panel's top plus one, so panels sharing a top form one
         * row.
         */
        HashMap<Integer, List<Line>> yMap = new HashMap<Integer, List<Line>>();

        public void setLine(Line line) {
            Integer key = new Integer(line.getPoint1().y);

            if (yMap.containsKey(key)) {
                yMap.get(key).add(line);
            } else {
                List<Line> linesAtY = new ArrayList<Line>();
                linesAtY.add(line);
                yMap.put(key, linesAtY);
            }
        }

        public List<Line> getAllFirstLinesByRow() {
            List<Line> lines = new ArrayList<Line>();
            for(Integer yPos : yMap.keySet()) {
                List<Line> linesAtY = yMap.get(yPos);
                // A row holding a single panel gets no divider.
                if (linesAtY.size() > 1) {
                    lines.addAll(getLinesExceptTheLast(linesAtY));
                }
            }
            return lines;
        }

        /**
         * Sorts the row list in place by start x and removes the trailing line: left to right,
         * panels at x 0, 100, 200 of width 90 give lines at 90, 190, 290 and 290 is dropped; right
         * to left, lines at -1, 99, 199 lose -1.
         */
        private Collection<Line> getLinesExceptTheLast(List<Line> linesAtY) {
            Comparator<Line> xLineComparator = new Comparator<Line>() {
                public int compare(Line line1, Line line2) {
                    return line1.getPoint1().x < line2.getPoint1().x ? -1 :
                            (line1.getPoint1().x == line2.getPoint1().x ? 0 : 1);
                }
            };
            Collections.sort(linesAtY, xLineComparator);
            linesAtY.remove(rtl? 0: linesAtY.size() - 1);
            return linesAtY;
        }
    }
}
