/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.graphic;

import ilog.views.*;
import java.util.*;

/** The layer of the time indicators of a sheet. */
public class IlvTimeIndicatorLayer extends IlvManagerLayer
{
  public void addTimeIndicator(IlvTimeIndicator ti)
  {
    IlvManager m = getManager();
    if (m != null) {
      Enumeration v = m.getViews();
      if (v.hasMoreElements()) ti.setTimeConverter(((IlvGanttSheet) v.nextElement()).getTimeConverter());
      m.addObject(ti, getIndex(), true);
    } else addObject(ti);
  }
  public void removeTimeIndicator(IlvTimeIndicator ti)
  {
    IlvManager m = getManager();
    if (m != null) m.removeObject(ti, true); else removeObject(ti);
  }
  public Collection<IlvTimeIndicator> getTimeIndicators()
  {
    List<IlvTimeIndicator> l = new ArrayList<IlvTimeIndicator>();
    for (IlvGraphic g : getObjects()) if (g instanceof IlvTimeIndicator) l.add((IlvTimeIndicator) g);
    return l;
  }
  public Iterator<IlvTimeIndicator> timeIndicatorsIterator() { return getTimeIndicators().iterator(); }
  public IlvTimeIndicator getTimeIndicator(Date time)
  {
    for (IlvTimeIndicator t : getTimeIndicators()) if (t.getTime().equals(time)) return t;
    return null;
  }
}
