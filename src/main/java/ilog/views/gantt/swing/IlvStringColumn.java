package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.gantt.util.event.GenericEventListener;

import java.text.ParseException;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.table.TableCellEditor;

/**
 * A column that displays String values coming from an Ilv Property.
 */
public class IlvStringColumn
    extends IlvAbstractJTableColumn
    implements GenericEventListener
{

    private static final boolean debug = false;
    private IlvStringProperty property;
    private IlvGanttConfiguration config;
    private boolean parentsEditable = true;
    private boolean childrenEditable = true;

    /**
     * No configuration is set here; property events arrive only after setGanttConfiguration.
     */
    public IlvStringColumn(Object identifier,
                           IlvStringProperty property) {
        super(identifier);
        setProperty(property);
    }

    /**
     * @param identifier The identifier of the column.
     * @param property The Gantt property.
     * @param prototypeValue The prototype value of the column.
     */
    public IlvStringColumn(Object identifier,
                           IlvStringProperty property,
                           Object prototypeValue) {
        super(identifier, prototypeValue);
        setProperty(property);
    }

    /**
     * @param identifier The identifier of the column.
     * @param property The Gantt property.
     * @param columnModelIndex The column model index.
     */
    public IlvStringColumn(Object identifier,
                           IlvStringProperty property,
                           int columnModelIndex) {
        super(identifier, columnModelIndex);
        setProperty(property);
    }

    /**
     * @param identifier The identifier of the column.
     * @param property The Gantt property.
     * @param columnModelIndex The column model index.
     * @param prototypeValue The prototype value of the column.
     */
    public IlvStringColumn(Object identifier,
                           IlvStringProperty property,
                           int columnModelIndex,
                           Object prototypeValue) {
        super(identifier, columnModelIndex, prototypeValue);
        setProperty(property);
    }

    /**
     * Set only by the constructors. The property is not null-checked, yet getValue, setValue and
     * setGanttConfiguration dereference it.
     */
    private void setProperty(IlvStringProperty property) {
        this.property = property;
    }

    /**
     * Creates a cell editor for this column.
     */
    @Override
    protected TableCellEditor createEditor() {
        // Each call creates a new editor.
        return new IlvTextFieldTableEditor();
    }

    /**
     * Returns the Gantt configuration.
     */
    protected final IlvGanttConfiguration getGanttConfiguration() {
        return config;
    }

    /**
     * Sets the Gantt configuration. This step is mandatory so that
     * the column can install an event listener and listen to
     * the Ilv Property change events.
     * @see IlvGanttConfiguration
     */
    @Override
    public void setGanttConfiguration(IlvGanttConfiguration config) {
        // Stop listening to the previous configuration before switching. Only events of the
        // property's event class are subscribed.
        if (this.config != null)
            this.config.removeListener(this);
        this.config = config;
        if (this.config != null)
            this.config.addListener(this, property.getEventClass());
    }

    /**
     * Returns the Gantt model.
     */
    protected final IlvGanttModel getGanttModel() {
        final IlvGanttConfiguration config = getGanttConfiguration();
        return (config == null) ? null : config.getGanttModel();
    }

    /**
     * Returns the Ilv Property.
     */
    public IlvStringProperty getProperty() {
        return property;
    }

    /**
     * Gets the value of the column (the gantt property) for the specified row.
     * @param row The row.
     */
    @Override
    public Object getValue(IlvHierarchyNode row) {
        // No null guard here, unlike getValueAsText in the tree render policy.
        return property.getValue(row);
    }

    /**
     * Set the value of the column (gantt property) for the specified row.
     */
    @Override
    public void setValue(IlvHierarchyNode row, Object value) {
        try {
            // A non-String value throws ClassCastException; only ParseException is caught.
            String newValue = (String) value;
            property.setValue(row, newValue);
        }
        catch (ParseException e) {
            // Values that cannot be parsed are ignored.
        }
    }

    /**
     * Test whether the specified row of the column is editable.
     * This returns the parents editable flag for nodes with children,
     * and the children editable flag otherwise.
     *
     * @param node The node.
     * @return <code>true</code> if the column is editable.
     */
    @Override
    public boolean isEditable(IlvHierarchyNode node) {
        // Nodes with children use the parents flag and leaves use the children flag.
        return (IlvGanttModelUtil.hasChildren(getGanttModel(), node) ?
                isParentsEditable() : isChildrenEditable());
    }

    /**
     * Return whether the cell values for parent nodes are editable
     * or not.
     * @return <code>true</code> if the cell are editable.
     */
    public boolean isParentsEditable() {
        return parentsEditable;
    }

    /**
     * Sets whether the cell values for parent nodes are editable
     * or not.
     * @param newValue <code>true</code> if the cell are editable.
     */
    public void setParentsEditable(boolean newValue) {
        // Only the flag is stored; no table or editor state is touched.
        parentsEditable = newValue;
    }

    /**
     * Return whether the cell values for children nodes are editable
     * or not.
     * @return <code>true</code> if the cell are editable.
     */
    public boolean isChildrenEditable() {
        return childrenEditable;
    }

    /**
     * Sets whether the cell values for children nodes are editable
     * or not.
     * @param newValue <code>true</code> if the cell are editable.
     */
    public void setChildrenEditable(boolean newValue) {
        // Only the flag is stored; no table or editor state is touched.
        childrenEditable = newValue;
    }

    /**
     * Called when the column is informed of an event.
     * @param eo The event.
     */
    public void inform(EventObject eo) {
        // Each row the property reports as changed is refreshed separately.
        Iterator iter = property.changedRowsIterator(eo);
        while (iter.hasNext())
            cellUpdated((IlvHierarchyNode) iter.next());
    }
}
