package ilog.views.gantt;

import ilog.views.gantt.event.ResourceEvent;
import ilog.views.util.collections.IlvUnaryPredicate;

/**
 * A <code>IlvResource</code> provides the common properties
 * of a resource in the Gantt data model, such as the ID, the name and
 * the quantity, and its place in the resource hierarchy.
 *
 * @see IlvHierarchyNode
 */
public interface IlvResource
    extends IlvHierarchyNode {
    
    /**
     * Returns the resource ID.
     */
    public String getID();

    /**
     * Sets the resource ID.
     */
    public void setID(String ID);
    
    /**
     * Returns the resource name.
     */
    public String getName();

    /**
     * Sets the resource name.
     */
    public void setName(String name);

    /**
     * Returns the resource quantity.
     */
    public float getQuantity();

    /**
     * Sets the resource quantity.
     * @see #getQuantity()
     */
    public void setQuantity(float quantity);

    /**
     * Returns the filter that selects the child resource events that are
     * passed to {@link #processChildEvent(ResourceEvent)}.
     *
     * @return the filter for child events.
     */
    public IlvUnaryPredicate<ResourceEvent> getChildEventFilter();

    /**
     * Processes an event of a child resource.
     * @param event The child resource event.
     */
    public void processChildEvent(ResourceEvent event);

    /**
     * Sets the associated model.
     * @param ganttModel The <code>IlvGanttModel</code> to associate with the
     * resource.
     */
    public void setGanttModelImpl(IlvGanttModel ganttModel);

}
