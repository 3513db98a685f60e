/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.gantt.model;

import ilog.views.gantt.*;
import ilog.views.gantt.event.*;
import java.util.*;
import ilog.views.gantt.model.IlvAbstractGanttModel;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvUnaryPredicate;

/** A resource with an ID, a name and a quantity. */
public class IlvSimpleResource implements IlvResource
{
  private String id;
  private String name;
  private float quantity;
  private transient IlvGanttModel model;

  public IlvSimpleResource(String id, String name) { this(id, name, 1f); }
  public IlvSimpleResource(String id, String name, float quantity) { this.id = id; this.name = name; this.quantity = quantity; }

  public IlvGanttModel getGanttModel() { return model; }
  public void setGanttModelImpl(IlvGanttModel model) { this.model = model; }

  protected void fireResourceEvent(ResourceEvent e)
  {
    if (model instanceof IlvAbstractGanttModel) ((IlvAbstractGanttModel) model).fireResourceEvent(e);
  }

  public String getID() { return id; }
  public void setID(String newID)
  {
    if (Objects.equals(id, newID)) return;
    ResourceIDEvent e = new ResourceIDEvent(this, newID); e.setOldID(id); fireResourceEvent(e);
    if (e.isVetoed()) return;
    String old = id; id = e.getNewID();
    ResourceIDEvent c = new ResourceIDEvent(this, id); c.setOldID(old); c.setChangedEvent(); fireResourceEvent(c);
  }
  public String getName() { return name; }
  public void setName(String newName)
  {
    if (Objects.equals(name, newName)) return;
    ResourceNameEvent e = new ResourceNameEvent(this, newName); e.setOldName(name); fireResourceEvent(e);
    if (e.isVetoed()) return;
    String old = name; name = e.getNewName();
    ResourceNameEvent c = new ResourceNameEvent(this, name); c.setOldName(old); c.setChangedEvent(); fireResourceEvent(c);
  }
  public float getQuantity() { return quantity; }
  public void setQuantity(float newQuantity)
  {
    if (quantity == newQuantity) return;
    ResourceQuantityEvent e = new ResourceQuantityEvent(this, newQuantity); e.setOldQuantity(quantity); fireResourceEvent(e);
    if (e.isVetoed()) return;
    float old = quantity; quantity = e.getNewQuantity();
    ResourceQuantityEvent c = new ResourceQuantityEvent(this, quantity); c.setOldQuantity(old); c.setChangedEvent(); fireResourceEvent(c);
  }
  public IlvUnaryPredicate<ResourceEvent> getChildEventFilter() { return IlvCollections.falseUnaryPredicate(); }
  public void processChildEvent(ResourceEvent event) { }
  public String toString() { return name; }
}
