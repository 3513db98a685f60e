package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.GanttModelListener;
import ilog.views.gantt.event.RootRowVisibilityChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.VerticalExpansionListener2;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;

/**
 * A JScrollBar to handle vertical scrolling in gantt charts.
 *
 * The feature is more precisely handled by the
 * <B>IlvVerticalScrollable</B> interface, but there can be be
 * circumstances where UI-specific features have
 * to be added on top of this basic scrollable feature.
 * Additionnal features also include the way scrolls are made, as this
 * depends on the vertical display mode of the configuration object.
 */
public class IlvVerticalScrollBar
	extends JScrollBar
{
	/**
	 * The unit increment for <code>getUnitIncrementMode()</code>.
	 * The property returns a fixed number of pixels.
	 */
	public static final int UNIT_PIXELS = 0;

	/**
	 * The unit increment for <code>getUnitIncrementMode()</code>.
	 * With this mode, unit increments are equals to the height of rows.
	 */
	public static final int UNIT_ROWS = 1;

	/**
	 * The block increment for <code>getBlockIncrementMode()</code>.
	 * With this mode, block increments are equals to a fixed number of pixels.
	 */
	public static final int BLOCK_PIXELS = 0;

	/**
	 * The block increment for <code>getBlockIncrementMode()</code>.
	 * With this mode, block increments are equals to 90% of the scrollbar visible amount.
	 */
	public static final int BLOCK_PAGE_PIXELS = 1;

	/**
	 * The block increment for <code>getBlockIncrementMode()</code>.
	 * With this mode, block increments are equal to the height of the displayed rows.
	 */
	public static final int BLOCK_ROWS = 2;

	/**
	 * The block increment for <code>getBlockIncrementMode()</code>.
	 * With this mode, block increments are about 90% of the scrollbar visible amount,
	 * aligned on row boundaries.
	 */
	public static final int BLOCK_PAGE_ROWS = 3;

	private IlvGanttConfiguration ganttConfiguration;
	/**
	 * The model is created with the field, so the constructor can install it and
	 * setGanttConfiguration() can register it.
	 */
	private IlvVerticalBoundedRangeModel rangeModel = new IlvVerticalBoundedRangeModel();
	private int unitIncrementMode;
	private int blockIncrementMode;
	private ExpansionHandler expansionHandler;
	
	private IlvVerticalBoundedRangeModel getVerticalRangeModel() { return rangeModel; }

	/**
	 * Creates a JScrollBar with the specified <b>VERTICAL</b> scroll orientation.
	 */
	public IlvVerticalScrollBar() {
		super(JScrollBar.VERTICAL);
    
		// Uses an IlvVerticalBoundedRangeModel instead of the regular 
		// BoundedRangeModel.
		setModel(rangeModel);
    
		// Row-based behaviour by default.
		unitIncrementMode = UNIT_ROWS;
		blockIncrementMode = BLOCK_PAGE_ROWS;
    
		// Updating the whole range when this element is resized
		// to ensure the increment behaviour is still valid.
		addComponentListener( new ComponentAdapter() {
				// The scrollbar height becomes the model extent, so a resize has to recompute the
				// whole range.
				public void componentResized(ComponentEvent e) {
					updateRange();
				}
			});
    
		expansionHandler = new ExpansionHandler();
	}
  
	// --------------------------------------------------------------------------
	// Chart accessors
	//

	/**
	 * Returns the IlvGanttConfiguration with which the IlvVerticalScrollBar is associated.
	 * @return a IlvGanttConfiguration object.
	 */
	public IlvGanttConfiguration getGanttConfiguration() {
		return ganttConfiguration;
	}

	/**
	 * Associates an IlvGanttConfiguration element with this scrollbar.
	 * This will ensure that this element is handled correctly.
	 *
	 * @param c the IlvGanttConfiguration to which this element is attached
	 */
	public void setGanttConfiguration(IlvGanttConfiguration c) {
		// The model and handler are detached from the previous configuration before being attached
		// to the new one. This prevents events from both configurations from reaching this
		// scrollbar. With null, nothing is attached and the range is left as is.
		IlvVerticalBoundedRangeModel model = getVerticalRangeModel();
		if (ganttConfiguration != null) {
			ganttConfiguration.removeVerticalScrollable(model);
			ganttConfiguration.removeVerticalExpansionListener(expansionHandler);
			ganttConfiguration.removeGanttModelListener(expansionHandler );
		}
		ganttConfiguration = c;
		if (ganttConfiguration != null) {
			ganttConfiguration.addVerticalScrollable(model);
			ganttConfiguration.addVerticalExpansionListener(expansionHandler);
			ganttConfiguration.addGanttModelListener(expansionHandler);
			updateRange();
		}
	}
  
  
	// --------------------------------------------------------------------------
	// Internal
	//

	private int getContentHeight() {
		// This is the bottom edge of the last visible row, or 0 with no configuration or no
		// visible rows. Example: a last row at y 200 with height 20 gives 220.
		IlvGanttConfiguration gc = getGanttConfiguration();
		if (gc == null) {
			return 0;
		}
		int nrows = gc.getVisibleRowCount();
		if (nrows <= 0) {
			return 0;
		}
		Rectangle b = gc.getVisibleRowBounds(nrows - 1);
		return b.y + b.height;
	}
  
	/**
	 * Update the rendering to display the new range of values.
	 */
	private void updateRange() {
		// The maximum is never below the height, so the extent always fits. Example: content 220
		// and height 300 give max 300 and force the value to 0. Passing false also clears the
		// adjusting flag.
		int height = Math.max(getHeight(), 0);
		int max = Math.max(getContentHeight(), height);
		int value = Math.min(getValue(), max - height);
		getModel().setRangeProperties(value, height, 0, max, false);
	}
  
	/**
	 * Tells the way the unit increment is computed, i.e., if
	 * the <i>Up</i> and <i>Down</i> arrows make
	 * the scroll position move by a number of pixels, or by a number of rows.
	 *
	 * @return the current unit mode.
	 */
	public int getUnitIncrementMode() {
		return unitIncrementMode;
	}  
  
	/**
	 * Specifies whether the <i>Up</i> and <i>Down</i> arrows
	 * make the scroll position move by a number of pixels, or by a number of rows.
	 *
	 * @param mode the new unit mode.
	 */
	public void setUnitIncrementMode(int mode) {
		unitIncrementMode = mode;
	}  
  
	public int getUnitIncrement(int direction) {
		IlvGanttConfiguration gc = getGanttConfiguration();
		// In pixel mode, or with no configuration, the fixed JScrollBar increment is used.
		if (getUnitIncrementMode() == UNIT_PIXELS|| gc == null) {
			return super.getUnitIncrement(direction);
		}  
		int position = getScrollPositionDelta(direction);
		if (position < 0) {
			// A negative delta means no row-based step was available.
			position = super.getUnitIncrement(direction);
		}
		return position;
	}
    
	/**
	 * Tells which kind of block increment mode is being used by this scrollbar.
	 *
	 * @see #setBlockIncrementMode(int)
	 * @return a value amongst <b>BLOCK_PIXELS</b>, <b>BLOCK_PAGE_PIXELS</b>,
	 * <b>BLOCK_ROWS</b> and <b>BLOCK_PAGE_ROWS</b>.
	 */
	public int getBlockIncrementMode() {
		return blockIncrementMode;
	}
  
	/**
	 * Sets up the block increment mode, for special esthetic needs.
	 * Possible values: <b>BLOCK_PIXELS</b>, <b>BLOCK_PAGE_PIXELS</b> and <b>BLOCK_ROWS</b>, and <b>BLOCK_PAGE_ROWS</b>.
	 *
	 * @param mode the new block increment mode.
	 */
	public void setBlockIncrementMode(int mode) {
		blockIncrementMode = mode;
	}
    
	public int getBlockIncrement(int direction) {
		IlvGanttConfiguration gc = getGanttConfiguration();
		int mode = getBlockIncrementMode();
		if (mode == BLOCK_PIXELS) {
			return super.getBlockIncrement(direction);
		} else if ((mode == BLOCK_PAGE_PIXELS) || (gc == null)) {
			// With no configuration, both row modes also fall back to the page amount.
			return getPageAmount();
		}
		int value;
		if (mode == BLOCK_ROWS) {
			value = getScrollPositionDelta(direction);
		} else {
			value = getRowBlockDelta(direction);
		}
		if (value < 0) {  
      // No row-based delta could be computed.
			value = getPageAmount();
		}
		return value;
	}

	private int getPageAmount() {
		// The result is 90% of the visible amount, truncated. Example: 400 gives 360.
		return (int)(getVisibleAmount() * 0.9);
	}
  
	/**
	 * Returns the delta in pixels between the current position and the next
	 * row-based scroll position in the required direction.
	 */
	private int getScrollPositionDelta(int direction) {
		IlvGanttConfiguration gc = getGanttConfiguration();
		if (gc == null) {
			return -1;
		}
		// Only the sign of direction is passed on. The magnitude is returned because JScrollBar
		// applies the direction itself.
		int newPosition =  gc.getVerticalDisplayController().computeScrollPosition(direction < 0 ? -1 : 1);
		return Math.abs(gc.getVerticalPosition() - newPosition);
	}
  
  /**
   * Returns the delta between the current position and the last visible displayed y.
   */
  private int getRowBlockDelta(int direction) {
	  IlvGanttConfiguration gc = getGanttConfiguration();
	  if (gc == null) {
		  return -1;
	  }
	  // This is the row at the top of the view, used below to tell whether a page step reaches a
	  // new row.
	  int first_row_index = gc.getDisplayedRowIndexAtPosition(0);
	  if (first_row_index < 0)
	    return -1;

	  int original_y = gc.getVerticalPosition();
	  int new_y = original_y;
	  int pageAmount = getPageAmount();
    
	  if (direction >= 0)
	    new_y += pageAmount;
	  else
	    new_y -= pageAmount;
    
	  // The position must be in [0, maxY].
	  new_y = Math.min(Math.max(new_y, 0), gc.getMaxVerticalPosition());
    
	  // Look for the row at this position.
	  int row_index = gc.getVisibleRowIndexAtPosition(new_y);
	  if (row_index < 0)
	    return -1;
    
	  // If we already have the row for the page up/down.
	  // The row index should be different as expected.
	  if (row_index == first_row_index && direction >= 0) {
	    // A forward page that lands in the current top row, as with a row taller than the page,
	    // moves on one row, capped at the last visible row.
	    row_index += 1;
	    row_index = Math.min(row_index, gc.getVisibleRowCount()-1);

	    // If we really didn't change the row index, I guess we reached the 
	    // end of the data, so go to the end of it.
	    if (row_index == first_row_index)
	      return new_y - original_y;
	  }

	  Rectangle r = gc.getVisibleRowBounds(row_index);
	  // The result is the distance to the top of the target row, so paging stops on a row
	  // boundary.
	  return Math.abs(original_y - r.y);
	} 
    
	/**
	 * Specialized to take into account the UnitIncrementMode.
	 */
	public void setValue(int value) {
		IlvGanttConfiguration gc = getGanttConfiguration();
		if (getUnitIncrementMode() == UNIT_PIXELS || gc == null) {
			super.setValue(value);
			return;
		}  
				  
		int max = getMaximum();
		// The value is clamped into [0, max]. Snapping is skipped when the view reaches the end,
		// so the last page can still show the bottom exactly.
		int newValue = Math.min(Math.max(value, 0),  max);
		if ((newValue + getVisibleAmount()) < max) {
			int row_index = gc.getVisibleRowIndexAtPosition(newValue);
			if (row_index < 0) {
				// A position inside the content must map to a row. Otherwise this throws instead
				// of snapping.
				throw new IllegalStateException();
			}   
			Rectangle r = gc.getVisibleRowBounds(row_index);
			// The value snaps to the nearest row edge, the top if it lies in the upper half.
			// Example: a row at y 100 with height 20 maps 108 to 100 and 112 to 120.
			if (newValue <= (r.y + (r.height / 2))) {
				newValue = r.y;
			} else {
				newValue = r.y + r.height;
			} 
		}  
		super.setValue(newValue);
	}

	// --------------------------------------------------------------------------
	// Listens to row and model changes to keep the range up to date.
	// --------------------------------------------------------------------------
  
	private class ExpansionHandler implements VerticalExpansionListener2, GanttModelListener {

		/**
		 * Every row or model change can alter the content height, so each one recomputes the
		 * range.
		 */
		public void rowsInserted(RowsInsertedEvent evt) { updateRange(); }

		public void rowsRemoved(RowsRemovedEvent evt) { updateRange();  }

		public void rowMoved(RowMovedEvent evt) { updateRange(); }

		public void rowExpanded(RowExpandedEvent evt) { updateRange(); }

		public void rowCollapsed(RowCollapsedEvent evt) { updateRange(); }

		public void rowHeightChanged(RowHeightChangedEvent evt) {
			updateRange();
		}

		public void rootRowVisibilityChanged(RootRowVisibilityChangedEvent evt) {
			updateRange();
		}

		public void ganttModelChanged(GanttModelChangedEvent evt) {
			updateRange();
		}
	}
}
