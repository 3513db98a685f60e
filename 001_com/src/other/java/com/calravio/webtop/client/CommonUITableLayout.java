/*
 * Table layout that supplies fixed header and padding metrics and computes vertical divider lines
 * between ShiftedPanel children sharing a row. getDividers records the container's orientation in
 * the rtl field, builds one line along the trailing edge of each ShiftedPanel, and groups lines by
 * starting y in a DividerGrid. For each row with two or more panels it returns every line except
 * the one on the row's outer edge. The inner grid reads rtl, so the field must be set before its
 * lines are collected.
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
import java.util.Iterator;
import java.util.List;

public class CommonUITableLayout extends TableLayout
{
	
	//this is to make room for the labels on the left
	@Override
	protected int getExtraShiftedPanelWidth() {
		return LEFT_TABLE_HEADER_LABEL_PADDING;
	}
	
	
	/**
	 * Header height in pixels; shifted label cells are given 22 + 10 = 32.
	 */
	private static final int TABLE_HEADER_HEIGHT = 22;
    private boolean rtl = false;

    protected int getExtraShiftedLabelHeight(int p_gapHeight)
	{
	    return TABLE_HEADER_HEIGHT;
	}
	
	private static final int LEFT_TABLE_HEADER_LABEL_PADDING = -1;
    
    protected int getExtraShiftedLabelWidth() {
		return LEFT_TABLE_HEADER_LABEL_PADDING;
	}
	
	protected int extraHeight() {
		return 0;
	}
	
	private static final int X_POSITION_START = 5;
	protected int getXStartPos() {
		return X_POSITION_START;
	}
	
	/**
	 * After the superclass records the component's constraint rectangle, a ShiftedLabel gets
	 * height 32 for the last index its rectangle covers, y + height - 1 (y 2 and height 3 give 4).
	 */
	protected void calcCellDimension(Component p_component)
    {
		super.calcCellDimension(p_component);
		Rectangle rect = (Rectangle) m_constraints.get(p_component);
		
		
		if (p_component instanceof TableLayout.ShiftedLabel) {
            
	        int cellY2 = rect.y + rect.height - 1;
	        setCellHeight(cellY2,TABLE_HEADER_HEIGHT + 10);
	    } 
    }
	
	
	
	/**
	 * Returns collection of edge lines for this layout
	 * @return the divider lines between the shifted panels of each row
	 */
	public List<Line> getDividers(Container target) {
		
		// Stored in a field rather than a local because DividerGrid reads it when choosing which
		// line to drop.
		rtl =
            target.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT;
		
		DividerGrid dividerGrid = new DividerGrid();
		
		for (int i = 0; i < target.getComponentCount(); i++) {
		    
		    Component comp = target.getComponent(i);
		    
			if (comp instanceof ShiftedPanel) {
			    int x = comp.getX();
			    int y = comp.getY();
			    // Left-to-right the line sits on the panel's right edge (x + width); right-to-left
			    // it sits one pixel left of the panel's x.
			    int xWidthAdjustment = rtl ? -1 : comp.getWidth() - 0;
			    // Both ends move down one pixel; a left-to-right panel at x 10, y 20, width 100,
			    // height 30 gives a line from (110, 21) to (110, 51).
			    int xHeightAdjustment = 1;
			    int height = comp.getHeight();
			    
			    Point point1 = new Point(x + xWidthAdjustment,y + xHeightAdjustment);
			    Point point2 = new Point(x + xWidthAdjustment,y + height + xHeightAdjustment);
			    
				// Grouped by starting y, so panels with the same top edge fall into one row.
				dividerGrid.setLine(new Line(point1,point2));
			}
		}
		
		return dividerGrid.getAllFirstLinesByRow();
	}
	
	private class DividerGrid {
		/**
		 * Keyed by a line's starting y; HashMap iteration means rows come back in no fixed order.
		 */
		HashMap<Integer, List<Line>> yMap = new HashMap<Integer, List<Line>>();  
		
		public void setLine(Line line) {
		    
		  	Integer y1 = new Integer(line.getPoint1().y);
		  	
			if (yMap.containsKey(y1)) {
		  	    yMap.get(y1).add(line);
		  	} else {
		  	    List<Line> lines = new ArrayList<Line>();
		  	    lines.add(line);
		  	    yMap.put(y1, lines);
				}
		}
    
        // get all first lines by row
		public List<Line> getAllFirstLinesByRow() {
			List<Line> allFirstLinesByRow = new ArrayList<Line>();
			Iterator<Integer> iterator = yMap.keySet().iterator();
			while (iterator.hasNext()) {
				Integer y1 = (Integer) iterator.next();
				List<Line> lines = (List<Line>) yMap.get(y1);
				// A row with one panel produces no divider.
				if (lines.size() > 1) {
					allFirstLinesByRow.addAll(getLinesExceptTheLast(lines));
				}
			}
			return allFirstLinesByRow;
		}
		
		/**
		 * Sorts the stored list in place by starting x, then drops the outer edge: the last line
		 * left-to-right, the first right-to-left. Lines at x 100, 200 and 300 return 100 and 200.
		 */
		private Collection<Line> getLinesExceptTheLast(List<Line> list) {
		    
		    // sort based on x point of the first point
		    Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Line line1 = (Line)o1;
                    Line line2 = (Line)o2;
                    return line1.getPoint1().x < line2.getPoint1().x ? -1 :
                           (line1.getPoint1().x == line2.getPoint1().x ? 0 : 1);
                }
            });
		  
		    // remove either the first or last based on layout
			list.remove(rtl ? 0 : list.size() - 1 );
			return list;
		}
		
	}
}
