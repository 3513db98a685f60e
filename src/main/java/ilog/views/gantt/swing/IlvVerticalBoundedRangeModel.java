package ilog.views.gantt.swing;

import ilog.views.gantt.IlvVerticalScrollable;
import ilog.views.gantt.event.VerticalScrollEvent;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.swing.IlvAbstractBoundedRangeModel;

import java.util.Iterator;

/**
 * A BoundedRangeModel implemented on top of an IlvVerticalScrollable object.
 * This class acts as an adapter between the JScrollBar and an IlvVerticalScrollable object.
 *
 * This is being passed to the <code>setModel()</code>
 * call of an <code>JScrollBar</code> object.
 */
public class IlvVerticalBoundedRangeModel
	extends IlvAbstractBoundedRangeModel
	implements IlvVerticalScrollable
{
	/**
	 * The setters keep 0 <= position and position + extent <= maxPosition. These starting values
	 * satisfy that before any setter has run.
	 */
	private int maxPosition = 100;
	private int position = 0;
	private int extent = 0;
	private boolean valueAdjusting = false;
	private IlvEventListenerCollection listenerList;

	public IlvVerticalBoundedRangeModel() {
		// Vertical scroll listeners are kept in this list, apart from the change listeners
		// notified by fireStateChanged().
		listenerList = new IlvEventListenerList();
	}

	/**
	 * Returns the bounded range model minimum value. 0 for this implementation.
	 */
	public int getMinimum() {
		return 0;
	}

	/**
	 * Implementation note: the minimum value is enforced at 0 in this implementation
	 * so this method does nothing.
	 */
	public void setMinimum(int newMinimum) {
		// minimum is always 0 in this implementation
	}

	/**
	 * Returns the bounded range model maximum value.
	 */
	public int getMaximum() {
		return getMaxVerticalPosition();
	}

	/**
	 * Set the maximum value for the model.
	 * Backed by <code>setMaxVerticalPosition()</code> method in IlvVerticalScrollable.
	 */
	public void setMaximum(int newMaximum) {
		setMaxVerticalPosition(newMaximum);
	}

	/**
	 * Returns the model's value.
	 * Backed by the <code>getVerticalPosition()</code> method in IlvVerticalScrollable.
	 */
	public int getValue() {
		return getVerticalPosition();
	}

	/**
	 * Sets the model's value.
	 * Backed by the <code>setVerticalPosition()</code> method in IlvVerticalScrollable.
	 */
	public void setValue(int value) {
		// Negative values are raised to 0 here, because setVerticalPosition() rejects them with an
		// IllegalArgumentException.
		setVerticalPosition(Math.max(0, value));
	}

	/**
	 * Returns the bounded range model's extent.
	 * Backed by the <code>getVerticalExtent()</code> method in IlvVerticalScrollable.
	 */
	public int getExtent() {
		return getVerticalExtent();
	}

	/**
	 * Sets the bounded range model's extent, the range of values <I>value</I> to
	 * <I>value + extent</I>.
	 * Backed by the <code>setVerticalExtent()</code> method in IlvVerticalScrollable.
	 */
	public void setExtent(int newExtent) {
		setVerticalExtent(newExtent);
	}

	/**
	 * True if the value is in the process of changing as a result of actions being taken by the user.
	 * Backed by the internal <code>valueAdjusting</code> value in this class.
	 */
	public boolean getValueIsAdjusting() {
		return valueAdjusting;
	}

	/**
	 * Set the value of the <code>valueAdjusting</code> internal property.
	 */
	public void setValueIsAdjusting(boolean b) {
		// Setting the same flag again returns early, so no redundant state change is fired.
		if (b == valueAdjusting) return;
		valueAdjusting = b;
		fireStateChanged();
	}

	/**
	 * As there is no simple way to implement the <code>setRangeProperties()</code>
	 * call in the IlvVerticalScrollable, the implementation is done here directly.
	 */
	public void setRangeProperties(int value,
								   int extent,
								   int min,
								   int max,
								   boolean adj) {
		// The min argument is ignored, since the minimum is always 0. The value is clamped into
		// [0, max] first, and the extent is then cut so that value + extent <= max. Example: value
		// 90, extent 20, max 100 gives an extent of 10.
		value = Math.min(value, max);
		value = Math.max(value, getMinimum());
		// The sum is computed in long so that a large value plus extent cannot overflow int and
		// skip the cut.
		if (((long)extent + (long)value) > max) {
			extent = max - value;
		}
		if (extent < 0) {
			extent = 0;
		}
		// We can't call the usual method <code>getVerticalPosition()</code>
		// or <code>setting</code> methods, since all the changes are done at once.
		// Instead update the fields directly.
		boolean valueChange = (value != position);
		boolean extentChange = (extent != this.extent);
		boolean maxChange = (max != maxPosition);
		boolean adjChange = (adj != valueAdjusting);
		boolean stateChanged = (valueChange || extentChange || maxChange || adjChange);
		// All four fields are assigned before any event fires, so every listener reads one
		// consistent state.
		if (stateChanged) {
			position = value;
			this.extent = extent;
			maxPosition = max;
			valueAdjusting = adj;
		}
		// Now that all the fields have been updated. So we can call external listeners.
		if (maxChange) {
			// Events fire in this order: max, position, extent, then the generic state change. The
			// state change fires only once, even if several fields changed.
			fireMaxVerticalPositionChanged();
		}
		if (valueChange) {
			fireVerticalPositionChanged();
		}
		if (extentChange) {
			fireVerticalExtentChanged();
		}
		if (stateChanged) {
			fireStateChanged();
		}
	}

	/**
	 * Returns the maximum scroll value.
	 */
	public int getMaxVerticalPosition() {
		return maxPosition;
	}

	/**
	 * Sets the maximum value.
	 */
	public void setMaxVerticalPosition(int verticalMax) {
		// An unchanged maximum returns before validation and fires nothing.
		if (verticalMax == maxPosition) return;
		if (verticalMax < 0) {
			throw new IllegalArgumentException("The maximum position must be >= 0.");
		}
		maxPosition = verticalMax;
		boolean valueChanged = false;
		// The position is clamped first, and the allowed extent is derived from that clamped
		// position. Example: max 100 changed to 50 with position 70 and extent 20 gives position
		// 50 and extent 0.
		if (position > maxPosition) {
			position = maxPosition;
			valueChanged = true;
		}
		boolean extentChanged = false;
		int maximumExtent = maxPosition - position;
		if (extent > maximumExtent) {
			extent = maximumExtent;
			extentChanged = true;
		}
		// Now that all the fields have been updated. So we can call external listeners.
		if (extentChanged) {
			fireVerticalExtentChanged();
		}
		if (valueChanged) {
			fireVerticalPositionChanged();
		}
		// Once past the early return, the max and state events always fire, even if position and
		// extent kept their values.
		fireMaxVerticalPositionChanged();
		fireStateChanged();
	}

	/**
	 * Returns the scroll position, which must be in [0, getMaxVerticalPosition - getVerticalExtent].
	 */
	public int getVerticalPosition() {
		return position;
	}

	/**
	 * Sets the scroll position, which must be in [0, getMaxVerticalPosition - getVerticalExtent].
	 */
	public void setVerticalPosition(int verticalPosition) {
		if (verticalPosition < 0) {
			throw new IllegalArgumentException("The position must be >= 0.");
		}
		// A position too large to show the full extent is pulled back. Example: max 100, extent
		// 30, request 90 gives 70.
		int newPosition = Math.min(verticalPosition, maxPosition - extent);
		if (newPosition == position) return;
		position = newPosition;
		fireVerticalPositionChanged();
		fireStateChanged();
	}

	/**
	 * Returns the vertical extent, i.e. the visible range starting at the scroll position.
	 */
	public int getVerticalExtent() {
		return extent;
	}

	/**
	 * Sets the verticalExtent.
	 */
	public void setVerticalExtent(int verticalExtent) {
		if (verticalExtent < 0) {
			throw new IllegalArgumentException("The extent must be >= 0.");
		}
		int newExtent = verticalExtent;
		// The extent is cut to the room left below the position. Example: max 100, position 80,
		// request 30 gives 20.
		if (position + newExtent > maxPosition) {
			newExtent = maxPosition - position;
		}
		if (newExtent == extent) return;
		extent = newExtent;
		fireVerticalExtentChanged();
		fireStateChanged();
	}

	/**
	 * Register a new vertical scroll listener.
	 */
	public void addVerticalScrollListener(VerticalScrollListener l) {
		listenerList.addListener(l);
	}

	/**
	 * Remove a registered vertical scroll listener.
	 */
	public void removeVerticalScrollListener(VerticalScrollListener l) {
		listenerList.removeListener(l);
	}

	/**
	 * Notify all listeners that <code>MaxVerticalPosition</code> have changed.
	 */
	protected void fireMaxVerticalPositionChanged() {
		// Each event carries the new value of the field that changed.
		VerticalScrollEvent evt = new VerticalScrollEvent(this, maxPosition);
		Iterator it = listenerList.getListeners();
		while (it.hasNext()) {
			((VerticalScrollListener)it.next()).maxVerticalPositionChanged(evt);
		}
	}

	/**
	 * Notify all listeners that <code>VerticalPosition</code> have changed.
	 */
	protected void fireVerticalPositionChanged() {
		VerticalScrollEvent evt = new VerticalScrollEvent(this, position);
		Iterator it = listenerList.getListeners();
		while (it.hasNext()) {
			((VerticalScrollListener)it.next()).verticalPositionChanged(evt);
		}
	}

	/**
	 * Notify all listeners that <code>VerticalExtent</code> have changed.
	 */
	protected void fireVerticalExtentChanged() {
		VerticalScrollEvent evt = new VerticalScrollEvent(this, extent);
		Iterator it = listenerList.getListeners();
		while (it.hasNext()) {
			((VerticalScrollListener)it.next()).verticalExtentChanged(evt);
		}
	}
} // class IlvVerticalBoundedRangeModel
