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

/** A reservation that also holds user properties. */
public class IlvGeneralReservation extends IlvSimpleReservation implements IlvUserPropertyHolder
{
  /** Creates general reservations. */
  public static class Factory implements IlvReservationFactory
  {
    public IlvReservation createReservation(IlvResource resource, IlvActivity activity)
    {
      return new IlvGeneralReservation(resource, activity);
    }
  }

  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  public IlvGeneralReservation(IlvResource resource, IlvActivity activity) { super(resource, activity); }

  public Object getProperty(String property) { return properties.get(property); }
  public Object setProperty(String property, Object value)
  {
    return value == null ? properties.remove(property) : properties.put(property, value);
  }
  public Iterator<String> propertyNameIterator() { return new ArrayList<String>(properties.keySet()).iterator(); }
  public boolean isUserProperty(String name) { return properties.containsKey(name); }
}
