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

/** A constraint that also holds user properties. */
public class IlvGeneralConstraint extends IlvSimpleConstraint implements IlvUserPropertyHolder
{
  /** Creates general constraints. */
  public static class Factory implements IlvConstraintFactory
  {
    public IlvConstraint createConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type)
    {
      return new IlvGeneralConstraint(from, to, type);
    }
  }

  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  public IlvGeneralConstraint(IlvActivity from, IlvActivity to, IlvConstraintType type) { super(from, to, type); }

  public Object getProperty(String property) { return properties.get(property); }
  public Object setProperty(String property, Object value)
  {
    return value == null ? properties.remove(property) : properties.put(property, value);
  }
  public Iterator<String> propertyNameIterator() { return new ArrayList<String>(properties.keySet()).iterator(); }
  public boolean isUserProperty(String name) { return properties.containsKey(name); }
}
