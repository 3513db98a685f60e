package ilog.views.gantt.property;

/**
 * This class provides an interface for Gantt-independent (bean) classes that 
 * define the property(ies) of a number in a Gantt chart. For example,
 * such classes are used to define properties in a table or in an 
 * external component that is linked to a Gantt chart.
 */
public interface IlvNumberProperty extends IlvProperty {

    /**
     * Returns the <code>Number</code> value of <code>node</code>.
     * @param node the node we want to get the value of
     * @return the <code>Number</code> value of <code>node</code>
     */
    public Number getValue(Object node);

    /**
     * Sets the <code>Number</code> value of <code>node</code>.
     * @param node the node that we want to update
     * @param value the new value of the <code>node</code>
     */
    public void setValue(Object node, Number value);

}
