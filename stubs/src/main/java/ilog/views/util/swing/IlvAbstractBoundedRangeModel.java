/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.swing;

import javax.swing.BoundedRangeModel;
import javax.swing.event.*;

/** A bounded range model that keeps its change listeners; subclasses hold the values. */
public abstract class IlvAbstractBoundedRangeModel implements BoundedRangeModel
{
  protected final EventListenerList listenerList = new EventListenerList();
  private final ChangeEvent changeEvent = new ChangeEvent(this);
  public void addChangeListener(ChangeListener l) { listenerList.add(ChangeListener.class, l); }
  public void removeChangeListener(ChangeListener l) { listenerList.remove(ChangeListener.class, l); }
  public ChangeListener[] getChangeListeners() { return listenerList.getListeners(ChangeListener.class); }
  protected void fireStateChanged()
  {
    for (ChangeListener l : getChangeListeners()) l.stateChanged(changeEvent);
  }
}
