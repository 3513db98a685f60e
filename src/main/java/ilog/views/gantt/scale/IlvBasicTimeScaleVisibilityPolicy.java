/*
 * Holds an ordered list of candidate row sets and, on each adjustRows call, installs into the time
 * scale the rows of the first non-null entry that reports itself visible for the given Graphics
 * and paint context. Adding, inserting or setting an entry clears its stale flag. rowsChanged
 * calls invalidate on every entry, and adjustRows throws ConcurrentModificationException on
 * meeting a stale entry, so entries must be re-registered after the scale's rows change.
 */
package ilog.views.gantt.scale;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * A simple implementation of a time scale visibility policy.
 * 
 */
public class IlvBasicTimeScaleVisibilityPolicy implements
		IlvTimeScaleVisibilityPolicy {

	/**
	 * List order is priority order, since adjustRows stops at the first visible entry; slots may
	 * be null after padding in setVisibleTimeScaleRows.
	 */
	private ArrayList<IlvVisibleTimeScaleRows> rows;

	public IlvBasicTimeScaleVisibilityPolicy() {
		rows = new ArrayList<IlvVisibleTimeScaleRows>();
	}

	public int getVisibleTimeScaleRowsSize() {
		return rows.size();
	}

	/**
	 * Indexes past the end give null instead of an exception.
	 */
	public IlvVisibleTimeScaleRows getVisibleTimeScaleRows(int index) {
		if (index < rows.size()) {
			return rows.get(index);
		}
		return null;
	}

	public void addVisibleTimeScaleRows(IlvVisibleTimeScaleRows rows) {
		if (rows == null) {
			return;
		}
		rows.stale = false;
		this.rows.add(rows);
	}

	public void insertVisibleTimeScaleRowsAt(IlvVisibleTimeScaleRows rows,
			int index) {
		if (rows == null) {
			return;
		}
		rows.stale = false;
		this.rows.add(index, rows);
	}

	/**
	 * Pads with nulls so an index past the end works; with size 2 and index 4 the loop adds three
	 * nulls (i = 2, 3, 4) and then replaces slot 4.
	 */
	public void setVisibleTimeScaleRows(int index, IlvVisibleTimeScaleRows row) {
		if (index >= rows.size()) {
			for (int i = rows.size(); i <= index; i++) {
				rows.add(null);
			}
		}
		row.stale = false;
		this.rows.set(index, row);
	}

	public void adjustRows(Graphics g, IlvTimeScale.PaintContext ctx) {
		for (int i = 0; i < getVisibleTimeScaleRowsSize(); i++) {
			IlvVisibleTimeScaleRows row = getVisibleTimeScaleRows(i);
			if (row != null) {
				if (row.stale) {
					throw new ConcurrentModificationException(
							"invalid time scale row references: "
									+ this
									+ " still in use "
									+ "(and not updated) "
									+ "after some time scale rows in its IlvTimeScale have changed. "
									+ "You need to update or install a fresh IlvTimeScaleVisibilityPolicy "
									+ "when some time scale rows have changed.");
				}
				// A null Graphics skips the visibility test, so the first non-null, non-stale
				// entry is used.
				if (g == null || row.getVisibilityStatus(g, ctx)) {
					IlvTimeScale ts = ctx.getTimeScale();
					// The updating flag stays set only while the rows are replaced and is cleared
					// in finally even if setRow throws.
					ts.updating = true;
					try {
						updateRows(ts, i);
					} finally {
						ts.updating = false;
					}
					break;
				}
			}
		}
	}

	protected void updateRows(IlvTimeScale ts, int index) {
		ts.setRow(getVisibleTimeScaleRows(index).getRows());
	}

	public void rowsChanged(IlvTimeScale timeScale) {
		for (int i = 0; i < rows.size(); i++) {
			IlvVisibleTimeScaleRows row = getVisibleTimeScaleRows(i);
			if (row != null) {
				row.invalidate();
			}
		}
	}
}
