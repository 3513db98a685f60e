/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model.general;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import ilog.views.gantt.model.*;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import java.util.*;

/** An activity that also holds user properties. */
public class IlvGeneralActivity extends IlvSimpleActivity implements IlvPropertyHolderActivity
{
  /** Creates general activities. */
  public static class Factory implements IlvActivityFactory
  {
    private int count;
    public IlvActivity createActivity(IlvTimeInterval interval)
    {
      String id = "NewActivity" + (++count);
      return new IlvGeneralActivity(id, id, interval.getStart(), interval.getEnd());
    }
  }

  private String[] timeProperties;

  public IlvGeneralActivity(String id, String name, Date start, Date end) { super(id, name, start, end); }
  public IlvGeneralActivity(String id, String name, IlvTimeInterval interval) { super(id, name, interval); }

  private void fire(ActivityEvent e) { fireActivityEvent(e); }

  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  public Object getProperty(String property) { return properties.get(property); }

  /** Sets a user property (null removes it) and returns the previous value. */
  public Object setProperty(String property, Object value)
  {
    Object old = properties.get(property);
    if (Objects.equals(old, value)) return old;
    ActivityUserPropertyEvent e = new ActivityUserPropertyEvent(this, property, old, value);
    fire(e);
    if (e.isVetoed()) return old;
    if (e.getNewValue() == null) properties.remove(property); else properties.put(property, e.getNewValue());
    ActivityUserPropertyEvent c = new ActivityUserPropertyEvent(this, property, old, e.getNewValue());
    c.setChangedEvent();
    fire(c);
    return old;
  }

  public Iterator<String> propertyNameIterator() { return new ArrayList<String>(properties.keySet()).iterator(); }
  public boolean isUserProperty(String name) { return properties.containsKey(name); }

  public String[] getTimeProperties() { return timeProperties; }
  public void setTimeProperties(String[] timeProperties) { this.timeProperties = timeProperties; }
}
