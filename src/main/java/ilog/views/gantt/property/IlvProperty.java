package ilog.views.gantt.property;

import ilog.views.gantt.IlvHierarchyNode;

import java.util.EventObject;
import java.util.Iterator;

/**
 * This class provides an interface for Gantt-independent (bean) classes that 
 * define the property(ies) of a rectangular object in a Gantt chart. For example,
 * such classes are used to define the properties in a table or in an 
 * external component that is linked to a Gantt chart.
 */
public interface IlvProperty {

    /**
     * Returns the value of <code>node</code>.
     * 
     * @param node The node whose value is to be retrieved.
     * @return the property's value of <code>node</code>
     */
    public Object getValue(Object node);

    /**
     * Returns either the class of the events that update this property or a
     * class assignable to it.
     * @return either the class of the events that update this property or a
     * class assignable to it
     */
    public Class getEventClass();

    /**
     * Indicates whether this property is updated by <code>event</code> or not.
     * If so, the value of a node can be obsolete.
     * If this method returns true, {@link #changedRowsIterator(EventObject)}
     * should return an iterator on the obsolete nodes.
     * @param event the event generated when a node's property value has changed.
     * @return <code>true</code> if this property is updated by <code>event</code>,
     *         <code>false</code> otherwise.
     */
    public boolean isPropertyChangedEvent(EventObject event);
    
    /**
     * Returns an Iterator on the list of nodes that <code>event</code> can modify.
     * @param event an event fired by a node
     * @return an Iterator on the list of nodes that <code>event</code> can modify
     */
    public Iterator<IlvHierarchyNode> changedRowsIterator(EventObject event);
}
