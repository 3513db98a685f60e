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

/** A resource that also holds user properties. */
public class IlvGeneralResource extends IlvSimpleResource implements IlvUserPropertyHolder
{
  /** Creates general resources. */
  public static class Factory implements IlvResourceFactory
  {
    private int count;
    public IlvResource createResource()
    {
      String id = "NewResource" + (++count);
      return new IlvGeneralResource(id, id);
    }
  }

  public IlvGeneralResource(String id, String name) { super(id, name); }
  public IlvGeneralResource(String id, String name, float quantity) { super(id, name, quantity); }

  private void fire(ResourceEvent e) { fireResourceEvent(e); }

  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  public Object getProperty(String property) { return properties.get(property); }

  /** Sets a user property (null removes it) and returns the previous value. */
  public Object setProperty(String property, Object value)
  {
    Object old = properties.get(property);
    if (Objects.equals(old, value)) return old;
    ResourceUserPropertyEvent e = new ResourceUserPropertyEvent(this, property, old, value);
    fire(e);
    if (e.isVetoed()) return old;
    if (e.getNewValue() == null) properties.remove(property); else properties.put(property, e.getNewValue());
    ResourceUserPropertyEvent c = new ResourceUserPropertyEvent(this, property, old, e.getNewValue());
    c.setChangedEvent();
    fire(c);
    return old;
  }

  public Iterator<String> propertyNameIterator() { return new ArrayList<String>(properties.keySet()).iterator(); }
  public boolean isUserProperty(String name) { return properties.containsKey(name); }

}
