package ilog.views.gantt;

import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.event.RootRowVisibilityChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.gantt.event.VerticalExpansionListener;
import ilog.views.gantt.event.VerticalExpansionListener2;
import ilog.views.gantt.event.VerticalScrollListener;
import ilog.views.gantt.util.event.IlvEventDemultiplexer;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvPreorderIterator;
import ilog.views.util.collections.IlvSelectiveIterator;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;

import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * This class allows to handle the vertical display of a Gantt component. It
 * can display either activities (<code>getRowType()</code> returns
 * <code>ACTIVITY_ROWS</code>) or resources (<code>getRowType()</code>
 * returns <code>RESOURCE_ROWS</code>).
 * <p>This class coordinates the different components that can take part in the
 * management of the vertical display:
 * <ul>
 * <li><b>Event subscription</b>: when the Gantt configuration is set, this
 * controller subscribes to Gantt model events, and monitors the changes
 * applied to the model (see <code>IlvGanttConfiguration.addListener</code>).
 * <li><b>Row height management</b>: the Gantt chart can display rows with
 * constant height, or variable height. This class maintains a cache of values
 * for row height (see <code>IlvRowHeightCache</code>), so that any
 * controller that owns an instance of this class can ask for a given row
 * height.
 * <li><b>Row expansion management</b>: the actual displayed rows in a Gantt
 * chart can be expanded or collapsed within the Gantt chart (see
 * <code>IlvVerticalExpansionMaster</code>).
 * <li><b>Scrolling management</b>: the vertical scrolling is delegated to
 * an <code>IlvVerticalScrollController</code>.
 * </ul>
 * <p>
 * Applications that use the Gantt component can profit from this class, using
 * the methods it defines for controlling the vertical display and behavior. In
 * particular, methods of this class can be used:
 * <ol>
 * <li>To retrieve information about the displayed data objects:
 * <code>IlvVerticalDisplayController.getRootNode</code>,
 * <code>IlvVerticalDisplayController.getRootDataNode</code>,
 * <code>IlvVerticalDisplayController.getNodeForRow</code>,
 * <code>IlvVerticalDisplayController.getRowForNode</code>,
 * <code>IlvVerticalDisplayController.getNodeAtPosition</code>,
 * <code>IlvVerticalDisplayController.getRowCount</code>,
 * <code>IlvVerticalDisplayController.isRootNodeVisible</code>,
 * <code>IlvVerticalDisplayController.setRootNodeVisible</code>,
 * <code>IlvVerticalDisplayController.isExpanded</code>,
 * <code>IlvVerticalDisplayController.isVisible</code>,
 * <code>IlvVerticalDisplayController.visibleNodesIterator</code>,
 * <code>IlvVerticalDisplayController.getRowBounds</code>,
 * <code>IlvVerticalDisplayController.getNodeBounds</code>.
 * <li>To deal with row height:
 * <code>IlvVerticalDisplayController.setRowHeight</code> (two versions:
 * <code>(int rowHeight)</code> and <code>(IlvHierarchyNode node, int
 * rowHeight)</code>,
 * <code>IlvVerticalDisplayController.getRowHeight</code> (two versions:
 * <code>()</code> and <code>(IlvHierarchyNode node)</code>,
 * <code>IlvVerticalDisplayController.isFixedRowHeight</code>.
 * <li>To expand or collapse rows:
 * <code>IlvVerticalDisplayController.expandNode</code>,
 * <code>IlvVerticalDisplayController.collapseNode</code>,
 * <code>IlvVerticalDisplayController.makeVisible</code>.
 * <li>To notify changes to this controller, for example when creating a
 * specific custom controller (e.g. to present data that is different from what
 * the standard <code>IlvGanttModel</code> offers): use method
 * <code>IlvVerticalDisplayController.inform(GanttModelChangedEvent)</code>.
 * <li>To configure the behavior of the vertical display. Possible actions
 * include:
 * <ul>
 * <li>Adding listeners (see <code>IlvVerticalExpandable</code>): these objects
 * provide ways of handling the events and changes linked to vertical
 * display.</li>
 * <li>Setting a vertical expansion master (see
 * <code>IlvVerticalExpansionMaster</code>): it allows to handle
 * the rows expansion operations.</li>
 * <li>Adding listeners (see <code>VerticalExpansionListener</code>): it
 * allows applications to be notified of the events applied to the Gantt
 * component.</li>
 * </ul>
 * </ol>
 * 
 * @see IlvGanttConfiguration
 * @see IlvVerticalExpandable
 * @see IlvVerticalExpansionMaster
 * @see IlvVerticalScrollable
 * @see IlvVerticalScrollController
 */
public class IlvVerticalDisplayController {

    /**
     * Constant for indicating a controller dealing with activities.
     */
    public static final int ACTIVITY_ROWS = 0;

    /**
     * Constant for indicating a controller dealing with resources.
     */
    public static final int RESOURCE_ROWS = 1;

    /**
     * The default row height, in pixels.
     */
    public static final int DEFAULT_ROW_HEIGHT = 20;

    // Instance data.
    private int               rowType;
    private IlvRowHeightCache rowHeightCache;
    private IlvGanttConfiguration    ganttConfiguration;
    private DataModelAdapter        adapter;
    private IlvEventDemultiplexer        demultiplexer;

    /** The master vertical row expansion handler. */
    private IlvVerticalExpansionMaster verticalExpansionMaster;

    private IlvEventListenerCollection<IlvVerticalExpandable> expandableListeners;
    private IlvEventListenerCollection<VerticalExpansionListener> expansionListeners;
   
    // Scroll controller for the vertical axis.
    private IlvVerticalScrollController scrollController;

    /**
     * This constructor creates a new instance of
     * <code>IlvVerticalDisplayController</code> .
     * 
     * @param rowType the type of the displayed elements:
     *            <code>ACTIVITY_ROWS</code> or <code>RESOURCE_ROWS</code>.
     * @throws IllegalArgumentException if <code>rowType</code> is invalid.
     */
    public IlvVerticalDisplayController(int rowType) {
        // The adapter chosen here fixes which hierarchy and which insert, remove and move events
        // this controller follows; it is never changed afterwards.
        if (rowType == ACTIVITY_ROWS) {
            adapter = new ActivityAdapter();
        } else if(rowType == RESOURCE_ROWS){
            adapter = new ResourceAdapter();
        } else throw new IllegalArgumentException("Invalid row type: " + rowType);
        
        this.rowType = rowType;

        rowHeightCache = new IlvRowHeightCache();
        demultiplexer = new IlvEventDemultiplexer(this);

        // Raw casts, because IlvEventListenerList is created without type arguments.
        expandableListeners = (IlvEventListenerCollection) new IlvEventListenerList();
        expansionListeners = (IlvEventListenerCollection) new IlvEventListenerList();

        scrollController = new IlvVerticalScrollController();
    }

    /**
     * This method returns the type of the objects that this controller
     * displays.
     * 
     * @return The row type: either <code>ACTIVITY_ROWS</code> or
     *         <code>RESOURCE_ROWS</code>.
     * @see IlvVerticalDisplayController#ACTIVITY_ROWS
     * @see IlvVerticalDisplayController#RESOURCE_ROWS
     */
    public int getRowType() {
        return rowType;
    }
    
    /**
     * Returns the Gantt configuration that contains this controller.
     * @return The Gantt configuration that contains this controller or
     * <code>null</code> if there is no configuration for this controller.
     */
    public IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }
    
    /**
     * Sets the Gantt configuration that contains this controller.
     * <p>
     * This method is internal. An application never has to call this method to
     * build a working Gantt component.
     * @param ganttConfiguration the configuration that contains this controller
     */
    protected void setGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
        // Setting the same configuration again is a no-op; this prevents subscribing the
        // demultiplexers twice.
        if(ganttConfiguration == this.ganttConfiguration) return;
        // Unsubscribe from the old configuration before the field is replaced, because the adapter
        // reads the ganttConfiguration field to remove its listener.
        if(this.ganttConfiguration != null){
            this.ganttConfiguration.removeListener(demultiplexer);
            adapter.unsubscribeToDataModelEvents();
        }
        // The field must be assigned before the adapter subscribes, because
        // subscribeToDataModelEvents registers on this field.
        this.ganttConfiguration = ganttConfiguration;
        if(this.ganttConfiguration != null){
            this.ganttConfiguration.addListener(demultiplexer, GanttModelChangedEvent.class);
            adapter.subscribeToDataModelEvents();
        }
    }
    
    private IlvGanttModel ganttModel(){
        if(ganttConfiguration == null) return null;
        return ganttConfiguration.getGanttModel();
    }

    /**
     * This method returns the root of the displayed tree. The returned object
     * can be an instance of an activity or a resource, depending on the kind of
     * data displayed by this controller.
     * <p>
     * The root may not be visible, depending on whether method
     * <code>IlvVerticalDisplayController.isRootNodeVisible</code> returns
     * <code>false</code> or <code>true</code>.
     * 
     * @return The root of the displayed tree, as returned by the Gantt model,
     *         or <code>null</code> if there is no Gantt model.
     */
    public IlvHierarchyNode getRootDataNode() {
        IlvGanttModel model = ganttModel();
        if (model == null) return null;
        return adapter.getRootNode(model);
    }
    
    /**
     * This method returns the first visible row, which can be different from
     * the root of the data tree.
     * 
     * @return The first visible row, as returned by <code>getFirstNode</code>.
     */
    public IlvHierarchyNode getRootNode() {
        return getFirstNode();
    }

    /**
     * This method returns the first visible row of the displayed tree, as
     * given by the vertical expansion master.
     * 
     * @return The first visible row, or <code>null</code> if there is no
     *         vertical expansion master.
     */
    public IlvHierarchyNode getFirstNode() {
        if (verticalExpansionMaster == null) {
            return null;
        }
        return verticalExpansionMaster.getFirstVisibleRow();
    }

    /**
     * This method returns the instance of <code>IlvHierarchyNode</code> that
     * corresponds to the given row number. This method takes account of the row
     * expansion. In other words, the row number is related to the actual
     * display, accounting for the expansions that may have been made.
     * 
     * @param row The row number.
     * @return The instance of <code>IlvHierarchyNode</code> that is
     *         displayed on the specified row.
     */
    public IlvHierarchyNode getNodeForRow(int row) {
        if (verticalExpansionMaster == null) {
            return null;
        }
        return verticalExpansionMaster.getRow(row);
    }

    /**
     * This method returns the row number that corresponds to the given
     * instance of <code>IlvHierarchyNode</code> . This method takes account of
     * the row expansion. In other words, the row number is related to the
     * actual display, accounting for the expansions that may have been made.
     * 
     * @param node The instance of <code>IlvHierarchyNode</code> displayed on
     *            the returned row.
     * @return The row number that corresponds to the given node.
     */
    public int getRowForNode(IlvHierarchyNode node) {
        if (verticalExpansionMaster == null) {
            return -1;
        }
        return verticalExpansionMaster.getRowIndex(node);
    }

    /**
     * This method returns the number of rows that are currently visible on the
     * display.
     * 
     * @return The number of visible rows, taking into account the hidden tree
     *         nodes.
     */
    public int getRowCount() {
        if (verticalExpansionMaster == null) {
            return 0;
        }
        return verticalExpansionMaster.getRowCount();
    }

    /**
     * Asks all the added expandables to validate their row heights.
     */
    public void validateRowHeights() {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.validateRowHeights();
        }
    }

    /**
     * This method returns whether the view displays rows that all have the
     * same height, or if some rows have a customized height. See the
     * <code>IlvVerticalDisplayController.setRowHeight</code> method.
     * 
     * @return Whether the rows that are displayed have a fixed height.
     */
    public boolean isFixedRowHeight() {
        return rowHeightCache.isFixedRowHeight();
    }

    /**
     * This method returns value of the row height. See the
     * <code>IlvVerticalDisplayController.setRowHeight</code> method.
     * <p>
     * <b>Note:</b> This value is not reliable for variable row heights.
     * 
     * @return The default value for the row height, in pixels.
     */
    public int getRowHeight() {
        return rowHeightCache.getRowHeight();
    }

    /**
     * This method returns value of the row height. See the
     * <code>IlvVerticalDisplayController.setRowHeight</code> method.
     * 
     * @param node The object for which the current row height is required.
     * @return The current row height, in pixels.
     */
    public int getRowHeight(IlvHierarchyNode node) {
        return rowHeightCache.getRowHeight(node);
    }

    /**
     * This method sets the specified row height for all the elements that are
     * not configured individually.
     * 
     * @param rowHeight The default value for the row height, in pixels.
     * @throws IllegalArgumentException if <code>rowHeight</code> is not
     *         greater than 0.
     */
    public void setRowHeight(int rowHeight) {
        if (rowHeight <= 0) {
            throw new IllegalArgumentException("row height must be > 0.");
        }

        int oldRowHeight = rowHeightCache.getRowHeight();
        // When the global height is unchanged and the cache is already in fixed mode, nothing is
        // done. If some rows have their own heights, setting the same value still goes to the
        // cache and listeners are notified.
        if (rowHeight == oldRowHeight && rowHeightCache.isFixedRowHeight())
            return;

        rowHeightCache.setRowHeight(rowHeight);
        // A null node in the event stands for a change to the default height of all rows.
        notifyRowHeightChanged(null, oldRowHeight, rowHeight);
    }

    /**
     * This method sets the specified row height for one element.
     * 
     * @param node The object whose displayed row height is to be changed.
     * @param rowHeight The new value for the row height, in pixels.
     * @throws IllegalArgumentException if <code>rowHeight</code> is not
     *         greater than 0.
     */
    public void setRowHeight(IlvHierarchyNode node, int rowHeight) {
        if (rowHeight <= 0) {
            throw new IllegalArgumentException("row height must be > 0.");
        }

        int oldRowHeight = rowHeightCache.getRowHeight(node);
        if (rowHeight == oldRowHeight) return;

        rowHeightCache.setRowHeight(node, rowHeight);
        notifyRowHeightChanged(node, oldRowHeight, rowHeight);
    }

    /**
     * Returns the row index for the event at the specified position.
     * @param y the position to test
     * @return the row index if there is a row at this position, -1 otherwise
     */
    public int getRowAtPosition(int y) {
        if (y < 0) return -1;

        // Fixed heights allow a direct division; for example, y 45 with 20 pixel rows gives row 2.
        // Variable heights need a linear walk that sums each row height.
        if (rowHeightCache.isFixedRowHeight()) {
            int rowHeight = getRowHeight();
            int row = y / rowHeight;
            if (row >= getRowCount()) return -1;
            else return row;
        } else {
            int r = 0;
            int c = getRowCount();
            for (int i = 0, pos = 0; i < c; i++) {
                r = getRowHeight(getNodeForRow(i));
                // The row spans from pos inclusive to pos + r exclusive, so a y exactly on a
                // boundary belongs to the lower row.
                if (y < pos + r) return i;
                pos += r;
            }
            // y lies below the last row.
            return -1;
        }
    }

    /**
     * Returns the row index for the event at the specified position
     * that takes into account the vertical scroll position.
     * @param y the position to test
     * @return the row index if there is a row at this position, -1 otherwise
     */
    public int getDisplayedRowAtPosition(int y) {
        return getRowAtPosition(y + getPosition());
    }

    /**
     * Returns the node at the specified position, without taking into account
     * the vertical scroll position.
     * 
     * @param y the position to test
     * @return the node if there is a row at this position; <code>null</code> otherwise.
     */
    public IlvHierarchyNode getNodeAtPosition(int y) {
        int index = getRowAtPosition(y);
        return (index < 0) ? null : getNodeForRow(index);
    }

    /**
     * Returns the node for the event at the specified position that takes into
     * account the vertical scroll position.
     * @param y The position to test.
     * @return The node if there is a row at this position; <code>null</code>
     * otherwise.
     */
    public IlvHierarchyNode getDisplayedNodeAtPosition(int y) {
        return getNodeAtPosition(y + getPosition());
    }

    /**
     * This method returns the row bounds for one row. Only the y and height
     * values are significant.
     * 
     * @param row The number of the requested row.
     * @return The rectangle for this row. Returns <code>null</code> if the
     *         row does not exist.
     */
    public Rectangle getRowBounds(int row) {
        if (row >= 0 && row < getRowCount()) {
            if (rowHeightCache.isFixedRowHeight()) {
                int rowHeight = getRowHeight();
                // x and width are left at 0; callers should use only y and height.
                return new Rectangle(0, row * rowHeight, 0, rowHeight);
            } else {
                int r = 0;
                int y = 0;
                // Accumulates the heights of the rows before the requested one; after the loop y
                // is the top of the row and r its own height. This is linear in the row index.
                for (int i = 0; i <= row; i++) {
                    y += r;
                    r = getRowHeight(getNodeForRow(i));
                }
                return new Rectangle(0, y, 0, r);
            }
        } else {
            return null;
        }
    }

    /**
     * This method returns the row bounds for one row. Only the y and height
     * values are significant.
     * 
     * @param node The node.
     * @return The rectangle for this row. Returns <code>null</code> if the
     *         node is not displayed on a row.
     */
    public Rectangle getNodeBounds(IlvHierarchyNode node) {
        return getRowBounds(getRowForNode(node));
    }

    /**
     * This method returns whether the root of the displayed tree is visible.
     * 
     * @return Whether the root of the supported hierarchical structure is
     *         displayed in the Gantt chart.
     */
    public boolean isRootNodeVisible() {
        // Unlike most queries here, this one and setRootNodeVisible have no null check on the
        // expansion master, so one must be set first.
        return verticalExpansionMaster.isRootRowVisible();
    }

    /**
     * This method determines whether the root of the displayed tree is
     * displayed in the Gantt chart.
     * 
     * @param visibility <code>true</code> if the root should be visible.
     */
    public void setRootNodeVisible(boolean visibility) {
        verticalExpansionMaster.setRootRowVisible(visibility);
    }

    /**
     * This method checks whether the given row is expanded.
     * 
     * @param node The row to check.
     * @return Whether the specified row is expanded or not.
     */
    public boolean isExpanded(IlvHierarchyNode node) {
        return verticalExpansionMaster != null && verticalExpansionMaster.isExpanded(node);
    }

    /**
     * This method checks whether the given row is currently displayed.
     * 
     * @param node The row to check.
     * @return Whether the specified row is displayed on the controller area.
     */
    public boolean isVisible(IlvHierarchyNode node) {
        return verticalExpansionMaster != null && verticalExpansionMaster.isVisible(node);
    }

    /**
     * This method returns the iterator that allows to iterate over all
     * the expanded (visible) elements starting from the specified node.
     * <p>
     * For a node that is not visible, this method returns an empty iterator.
     * 
     * @param startPoint The node to start from.
     * @return The visible objects.
     */
    public Iterator<IlvHierarchyNode> visibleNodesIterator(IlvHierarchyNode startPoint) {
        IlvHierarchyNode root = getRootDataNode();
        if (root == null || startPoint == null)
            return IlvCollections.emptyIterator();
        // Only the data root can be hidden by root visibility, so only an iteration that starts at
        // the root is filtered. Other start nodes must be visible, otherwise the result is empty.
        if (startPoint == root) {
            return new IlvSelectiveIterator(new ExpandedTreeIterator(root), 
                                            new FilterHiddenDataRoot(root));
        } else {
            if (isVisible(startPoint))
                return new ExpandedTreeIterator(startPoint);
            else return IlvCollections.emptyIterator();
        }
    }
    
    /**
     * This method returns the iterator that allows to iterate over all
     * the expanded (visible) elements.
     * <p>
     * This method calls <code>visibleNodesIterator(getRootDataNode())</code>.
     * 
     * @return The visible objects.
     */
    public Iterator<IlvHierarchyNode> visibleNodesIterator() {
        return visibleNodesIterator(getRootDataNode());
    }
    
    /**
     * This method ensures that the specified element is displayed in the
     * controller area, if this element exists in the displayed tree.
     * <p>
     * This method expands the parent row of the given node; the displayed
     * area is not scrolled.
     * 
     * @param node The node to make visible.
     */
    public void makeVisible(IlvHierarchyNode node) {
        // Expand the parent row of this node.
        IlvHierarchyNode parent = ganttModel().getParent(node);
        if (parent != null) expandNode(parent);
    }

    /**
     * This method expands the specified row.
     * 
     * <h4>Convenience Method</h4>
     * This method is provided for convenience. It simply calls the
     * <code>expandRow</code> method.
     * 
     * @param node The node to expand.
     * @see #expandRow(IlvHierarchyNode)
     */
    public void expandNode(IlvHierarchyNode node) {
        expandRow(node);
    }

    /**
     * This method collapses the specified row.
     * 
     * <h4>Convenience Method</h4>
     * This method is provided for convenience. It simply calls the
     * <code>collapseRow</code> method.
     * 
     * @param node The node to collapse.
     * @see #collapseRow(IlvHierarchyNode)
     */
    public void collapseNode(IlvHierarchyNode node) {
        collapseRow(node);
    }

    /**
     * This method allows to add an <code>IlvVerticalExpandable</code> object
     * to this controller.
     * 
     * @param expandableListener The object to add.
     * @throws IllegalStateException if this controller is not part of a
     *         Gantt configuration.
     * @see #removeExpandable
     */
    public synchronized void addExpandable(IlvVerticalExpandable expandableListener) {
        IlvGanttConfiguration ganttConfiguration = this.getGanttConfiguration();
        if (ganttConfiguration == null) {
        	throw new IllegalStateException(this+" must be part of a Gantt configuration");
        }
        expandableListeners.addListener(expandableListener);
        // The listener is registered before it receives the configuration.
        expandableListener.setExpandableGanttConfigurationImpl(ganttConfiguration);
    }

    /**
     * This method allows to remove an <code>IlvVerticalExpandable</code> object
     * from this controller.
     * <p>
     * For more information, see the <code>addExpandable</code> method.
     * 
     * @param expandbleListener The object to remove.
     * @see #addExpandable
     */
    public synchronized void removeExpandable(IlvVerticalExpandable expandbleListener) {
        if (expandableListeners.contains(expandbleListener)) {
            expandableListeners.removeListener(expandbleListener);
            // The configuration is cleared only when the object was actually registered here.
            expandbleListener.setExpandableGanttConfigurationImpl(null);
        }
    }

    /**
     * Sets the expansion master for this controller.
     * <p>The previous master, if any, is detached from the Gantt configuration,
     * and the new master, if any, is attached to it.
     * 
     * @param master The expansion master, or <code>null</code>.
     * @throws IllegalStateException if this controller is not part of a
     *         Gantt configuration.
     */
    public void setVerticalExpansionMaster(IlvVerticalExpansionMaster master) {
        // Throws even when the master is null, so a master cannot be set or cleared without a
        // configuration.
        IlvGanttConfiguration ganttConfiguration = this.getGanttConfiguration();
        if(ganttConfiguration == null){
        	throw new IllegalStateException(this+" must be part of a Gantt configuration");
        }
        if(master == verticalExpansionMaster) return;
        // The old master is detached before the new one is attached, so both are never bound at
        // once.
        if(verticalExpansionMaster != null) verticalExpansionMaster.setExpansionMasterGanttConfigurationImpl(null);
        verticalExpansionMaster = master;
        if(verticalExpansionMaster != null) verticalExpansionMaster.setExpansionMasterGanttConfigurationImpl(ganttConfiguration);
    }

    /**
     * This method adds a listener for receiving the vertical expansion
     * events emitted by this controller.
     * 
     * @param listener The listener to be added.
     * @see #removeExpansionListener
     */
    public void addExpansionListener(VerticalExpansionListener listener) {
        expansionListeners.addListener(listener);
    }

    /**
     * This method removes a previously added vertical expansion
     * listener.
     * 
     * @param listener The listener to be removed.
     * @see #addExpansionListener
     */
    public void removeExpansionListener(VerticalExpansionListener listener) {
        expansionListeners.removeListener(listener);
    }

    /**
     * @see IlvVerticalScrollController
     */
    public int getMaxPosition() {
        return scrollController.getMaxVerticalPosition();
    }

    /**
     * @see IlvVerticalScrollController
     */
    public void setMaxPosition(int max) {
        scrollController.setMaxVerticalPosition(max);
    }

    /**
     * @see IlvVerticalScrollController
     */
    public int getPosition() {
        return scrollController.getVerticalPosition();
    }

    /**
     * @see IlvVerticalScrollController
     */
    public void setPosition(int position) {
        scrollController.setVerticalPosition(position);
    }

    /**
     * @see IlvVerticalScrollController
     */
    public int getExtent() {
        return scrollController.getVerticalExtent();
    }

    /**
     * @see IlvVerticalScrollController
     */
    public void setExtent(int extent) {
        scrollController.setVerticalExtent(extent);
    }

    /**
     * @see IlvVerticalScrollController
     */
    public void addScrollable(IlvVerticalScrollable v) {
        scrollController.addVerticalScrollable(v);
    }

    /**
     * @see IlvVerticalScrollController
     */
    public void removeScrollable(IlvVerticalScrollable v) {
        scrollController.removeVerticalScrollable(v);
    }

    /**
     * @see IlvVerticalScrollController
     */
    public void addScrollListener(VerticalScrollListener listener) {
        scrollController.addVerticalScrollListener(listener);
    }

    /** 
     * @see IlvVerticalScrollController
     */
    public void removeScrollListener(VerticalScrollListener listener) {
        scrollController.removeVerticalScrollListener(listener);
    }

    /**
     * This method scrolls the graphic area to display the given object.
     * 
     * @param node The displayed object that should appear in the graphic area.
     */
    public void makeDisplayed(final IlvHierarchyNode node) {
        makeVisible(node);
        // Deferred so that the node bounds are computed after the expansion.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Rectangle r = getNodeBounds(node);
                scrollBoundsToDisplay(r);
            }
        });
    }

    /**
     * Scrolls the chart to display the specified rectangle in the visible area.
     * <p>
     * If the rectangle is already entirely visible, or if it covers the
     * whole visible area, then the scrolling is not changed.
     * Otherwise, the visible area is scrolled so that the rectangle is
     * displayed; if the rectangle is higher than the visible area, only
     * part of it can be displayed.
     * @param rect the rectangle to display
     */
    public void scrollBoundsToDisplay(Rectangle rect) {
    	if(rect == null) return;
        int position = getPosition();
        int extent = getExtent();

        // Despite its name, topBound is the y of the bottom edge of the visible area, position
        // plus extent.
        int topBound = position + extent;
        int boundExtremity = rect.y + rect.height;
        if (position <= rect.y) {
            // Top of the rect is not above the visible area.
            if (topBound >= boundExtremity) {
                // Bottom is visible too. No scroll.
                return;
            }
            // Scroll down.
            if (extent >= rect.height) {
                // The rect fits in the visible area: scroll just enough to align its bottom with
                // the bottom edge. For example, position 0, extent 100 and a rect at y 90 with
                // height 30 give a position of 20.
                position = boundExtremity - extent;
            } else {
                // The rect is taller than the visible area, so its top is aligned with the top
                // edge and its lower part stays hidden.
                position = rect.y;
            }
        } else {
            // Top of the rect is above the visible area.
            if (topBound <= boundExtremity) {
                // The rect covers the whole visible area.
                return;
            }
            // Scroll up.
            if (extent >= rect.height) {
                // Scrolling up with a rect that fits: align its top with the top edge.
                position = rect.y;
            } else {
                // Scrolling up with a rect taller than the view: align its bottom with the bottom
                // edge, so the top part stays hidden.
                position = boundExtremity - extent;
            }
        }
        setPosition(position);
    }

    /**
     * Returns the new scroll position that should be used for scrolling
     * up if the specified <code>increment</code> is negative, and down
     * if the increment is positive. This method does not change
     * the scroll position.
     * <p>
     * The returned value is the top of the row that lies
     * <code>increment</code> rows from the first displayed row, limited to
     * the existing rows. When scrolling up while the first displayed row is
     * partially hidden, reaching the top of this row counts as one step.
     * <p>
     * If there is no displayed row or the increment is 0, the current
     * position is returned.
     * @param increment The increment to apply, in rows;
     * negative to scroll up, 
     * positive to scroll down.
     * @return The new scroll position.
     */
    public int computeScrollPosition(int increment) {
        int position = getPosition();
        int firstRow = getDisplayedRowAtPosition(0);
        // No row at the top of the visible area, for example an empty chart, or a zero increment
        // leaves the position unchanged.
        if(firstRow < 0 || increment == 0) return position;
        int row = firstRow + increment;
        Rectangle bounds = getRowBounds(firstRow);
        // When scrolling up and the first displayed row is partly scrolled off, the first step
        // only realigns to that row's top. For example, with 20 pixel rows, position 30 and
        // increment -1, firstRow is 1 and bounds.y is 20, so row is 1 again and 20 is returned.
        if(increment < 0 && position > bounds.y) ++row;
        // Clamp to the existing rows so a large increment stops at the first or last row instead
        // of producing an out of range index.
        row = Math.min(Math.max(row, 0), getRowCount() - 1);
        // Skip recomputing bounds when clamping brought us back to the first row; in the
        // variable-height case getRowBounds walks every row up to the index.
        if(row != firstRow) {
            bounds = getRowBounds(row);
        }
        return bounds.y;
    }

    /**
     * This method is used to report changes in the Gantt model to a Gantt
     * controller. Normally, a Gantt controller is automatically aware of the
     * changes applied to the Gantt model (see the class description above).
     * This method is useful if a customized display controller wants to display
     * different structures of data, and does not use the data hierarchy as
     * it is defined in the Gantt model.
     * 
     * @param event The event that notifies the changes that happened in the
     *            Gantt model.
     */
    public void inform(GanttModelChangedEvent event) {
        informGanttModelChanged(event);
    }

    /**
     * Model change events go to the expansion master when one is set; otherwise they go straight
     * to the expandables.
     */
    private void informGanttModelChanged(GanttModelChangedEvent event) {
        if (verticalExpansionMaster != null) {
            verticalExpansionMaster.ganttModelChanged(event);
        } else fireGanttModelChanged(event);
    }
    
    private void insertRow(IlvHierarchyNode row) {
        // A null parent and index 0 are passed, because the row position is not known here.
        insertRows(null, new IlvHierarchyNode[] { row }, new int[] { 0 });
    }
    
    private void removeRow(IlvHierarchyNode row) {
        removeRows(null, new IlvHierarchyNode[] { row }, new int[] { 0 });
    }

    private void insertRows(IlvHierarchyNode parent, IlvHierarchyNode[] inserted, int[] indices){
        if (verticalExpansionMaster != null) {
            verticalExpansionMaster.rowsInserted(parent, inserted, indices);
        }        
    }
    
    private void removeRows(IlvHierarchyNode parent, IlvHierarchyNode removed[], int indices[]){
        if (verticalExpansionMaster != null) {
            verticalExpansionMaster.rowsRemoved(parent, removed, indices);
        }
    }

    private void moveRow(IlvHierarchyNode row, IlvHierarchyNode oldParent, int oldIndex, IlvHierarchyNode newParent, int newIndex){
        if (verticalExpansionMaster != null) {
            verticalExpansionMaster.rowMoved(row, oldParent, oldIndex, newParent, newIndex);
        }
    }
    
    private void expandRow(IlvHierarchyNode row){
        if (verticalExpansionMaster != null) verticalExpansionMaster.rowExpanded(row);
    }
    
    private void collapseRow(IlvHierarchyNode row){
        if (verticalExpansionMaster != null) verticalExpansionMaster.rowCollapsed(row);
    }
    /**
     * Sends the given event to all the listeners that
     * registered one of their methods to receive notification about it.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>added to this display controller using the <code>IlvVerticalDisplayController.addExpandable</code>
     * method,
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>ganttModelChanged</code>
     * method registered for receiving the <code>GanttModelChangedEvent</code>
     * event.
     * </ul>
     * 
     * @param event The Gantt model event.
     */
    public void fireGanttModelChanged(GanttModelChangedEvent event) {
        Iterator e = expandableListeners.getListeners();
        // Returns early when there are no expandables.
        if(!e.hasNext()) return;
        while (e.hasNext()) {
            ((IlvVerticalExpandable) e.next()).ganttModelChanged(event);
        }
    }

    /**
     * This method sends the given event to some of the listeners of this
     * controller.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose
     * <code>rowsInserted</code> method registered for receiving the
     * <code>RowsInsertedEvent</code> event.
     * <li>whose <code>VerticalExpansionListener.rowsInserted</code> method
     * registered for receiving this event.
     * </ul>
     * 
     * @param event The rows inserted event.
     */
    public void fireNodesInserted(RowsInsertedEvent event) {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rowsInserted(event);
        }

        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            listener.rowsInserted(event);
        }
    }

    /**
     * This method sends the given event to some of the listeners of this
     * controller.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>rowsRemoved</code> method registered for receiving the
     * <code>RowsRemovedEvent</code> event.
     * <li>whose <code>VerticalExpansionListener.rowsRemoved</code> method
     * registered for receiving this event.
     * </ul>
     * 
     * @param event The event that allows to compute information about the
     *            removed subtree.
     */
    public void fireNodesRemoved(RowsRemovedEvent event) {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rowsRemoved(event);
        }

        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            listener.rowsRemoved(event);
        }
    }

    /**
     * This method sends the given event to some of the listeners of this
     * controller.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>rowMoved</code> method registered for receiving the
     * <code>RowMovedEvent</code> event.
     * <li>whose <code>VerticalExpansionListener.rowMoved</code> method
     * registered for receiving this event.
     * </ul>
     * 
     * @param event The row moved event.
     */
    public void fireNodeMoved(RowMovedEvent event) {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rowMoved(event);
        }

        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            listener.rowMoved(event);
        }
    }

    /**
     * This method sends the given event to some of the listeners of this
     * display controller.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>rowExpanded</code> method registered for receiving the
     * <code>RowExpandedEvent</code> event.
     * <li>whose <code>VerticalExpansionListener.rowExpanded</code> method
     * registered for receiving this event.
     * </ul>
     * 
     * @param event The row expanded event.
     */
    public void fireNodeExpanded(RowExpandedEvent event) {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rowExpanded(event);
        }

        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            listener.rowExpanded(event);
        }
    }

    /**
     * This method send the given event to some of the listeners of this
     * display controller.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>rowCollapsed</code> method registered for receiving the
     * <code>RowCollapsedEvent</code> event.
     * <li>whose <code>VerticalExpansionListener.rowCollapsed</code> method
     * registered for receiving this event.
     * </ul>
     * 
     * @param event The row collapsed event.
     */
    public void fireNodeCollapsed(RowCollapsedEvent event) {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rowCollapsed(event);
        }

        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            listener.rowCollapsed(event);
        }
    }

    /**
     * Notifies all the registered listeners about a change in the height of a
     * row. A <code>RowHeightChangedEvent</code> is created using the specified
     * row and the given old and new heights. This event is sent to
     * some of the listeners of this controller:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>rowHeightChanged</code> method registered for receiving the
     * <code>RowHeightChangedEvent</code> event.
     * <li>whose <code>VerticalExpansionListener.rowHeightChanged</code>
     * method registered for receiving this event.
     * </ul>
     * Nothing is sent if this controller has no Gantt configuration.
     * 
     * @param row The row whose height has changed.
     * @param oldHeight The value for the height before the change.
     * @param newHeight The value for the height after the change.
     * @see RowHeightChangedEvent
     */
    private void notifyRowHeightChanged(IlvHierarchyNode row, int oldHeight, int newHeight) {
    	IlvGanttConfiguration ganttConfiguration = this.getGanttConfiguration();
    	// Height changes made before a configuration is set update the cache but notify nobody.
    	if(ganttConfiguration == null) return;
        RowHeightChangedEvent rhc = new RowHeightChangedEvent(
            ganttConfiguration, row, oldHeight, newHeight);
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rowHeightChanged(rhc);
        }

        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            listener.rowHeightChanged(rhc);
        }
    }

    /**
     * This method sends the given event to some of the listeners of this
     * controller.
     * <p>
     * This method is used internally and is publicly accessible for extension
     * objects. The specified event is sent to all the listeners:
     * <ul>
     * <li>that implement the <code>IlvVerticalExpandable</code> interface,
     * whose <code>rootRowVisibilityChanged</code> method registered for
     * receiving the <code>RootRowVisibilityChangedEvent</code> event.
     * <li>added as <code>VerticalExpansionListener</code> that also implement
     * the <code>VerticalExpansionListener2</code> interface.
     * </ul>
     * 
     * @param event The event that describes the change in visibility in the
     *            root node.
     */
    public void fireRootRowVisibilityChanged(RootRowVisibilityChangedEvent event) {
        Iterator e = expandableListeners.getListeners();
        while (e.hasNext()) {
            IlvVerticalExpandable listener = (IlvVerticalExpandable) e.next();
            listener.rootRowVisibilityChanged(event);
        }

        // Expandables are always notified before expansion listeners, in this method and in the
        // other fire methods.
        e = expansionListeners.getListeners();
        while (e.hasNext()) {
            VerticalExpansionListener listener = (VerticalExpansionListener) e.next();
            // Listeners that implement only VerticalExpansionListener have no method for this
            // event and are skipped.
            if (listener instanceof VerticalExpansionListener2) {
                ((VerticalExpansionListener2) listener)
                    .rootRowVisibilityChanged(event);
            }
        }
    }

    /**
     * Preorder walk that only descends into expanded nodes, so a collapsed node appears but none
     * of its descendants do; children come from the current Gantt model on each visit.
     */
    final class ExpandedTreeIterator extends IlvPreorderIterator<IlvHierarchyNode> {
        
        ExpandedTreeIterator(IlvHierarchyNode root) {
            init(root);
        }

        protected Iterator<IlvHierarchyNode> getChildren(IlvHierarchyNode node) {
            if (isExpanded(node))
                return IlvGanttModelUtil.childIterator(ganttModel(), node);
            else return IlvCollections.emptyIterator();
        }

    }
    
    /**
     * Predicate that drops the data root from the walk when the root row is hidden and keeps every
     * other node; the root's visibility is looked up once on first use and cached for the life of
     * this filter.
     */
    final class FilterHiddenDataRoot implements IlvUnaryPredicate<IlvHierarchyNode> {
        private IlvHierarchyNode dataRoot;
        private Boolean rootVisible;

        FilterHiddenDataRoot(IlvHierarchyNode dataRoot) {
            this.dataRoot = dataRoot;
        }
        
        public boolean evaluate(IlvHierarchyNode element) {
            if (dataRoot == null) return false;
            if (element != dataRoot) return true;
            // Lazy and cached, so a root visibility change during one iteration is not seen; a new
            // filter is built for each call to visibleNodesIterator.
            if (rootVisible == null) {
                rootVisible = isVisible(dataRoot);
            }
            return rootVisible.booleanValue();
        }
    }
    // Abstraction of superclass depending on the layer type.
    abstract class DataModelAdapter {
        /**
         * Each adapter has its own demultiplexer, so unsubscribing removes only the adapter's
         * data-model listeners and leaves the controller's model change listener in place.
         */
        protected IlvEventDemultiplexer adapterDemux      = new IlvEventDemultiplexer(this);
        /**
        		 * Returns the root node of the Gantt data model.
        		 * @param ganttModel The Gantt model being used.
        		 * @return The root node of the data model.
        		 */
        protected abstract IlvHierarchyNode getRootNode(IlvGanttModel ganttModel);
        
       /**
               * Called after the Gantt configuration has been set to allow the adapter to
               * subscribe to the relevant events from the data model.
               */

        protected abstract void subscribeToDataModelEvents();
        /**
        		 * Called when the Gantt configuration is unset to allow the adapter to
        		 * unsubscribe from data model events.
        		 */
        protected abstract void unsubscribeToDataModelEvents();
    }
    
    /**
     * Adapter class for interfacing an
     * <code>IlvVerticalDisplayController</code> with the object model for being able to represent
     * elements of the <code>IlvActivity</code> data hierarchy.
     * <p>
     * The main purpose of this class is to display activities hierarchically. This class provides all
     * what is needed to fulfill this fonction.
     * 
     */
    public class ActivityAdapter extends DataModelAdapter {
        
        ActivityAdapter() {
        }
        
        @Override
        protected IlvHierarchyNode getRootNode(IlvGanttModel ganttModel) {
            return ganttModel.getRootActivity();
        }
        
        @Override
        protected void subscribeToDataModelEvents() {
            ganttConfiguration.addListener(adapterDemux, ActivitiesInsertedEvent.class);
            ganttConfiguration.addListener(adapterDemux, ActivitiesRemovedEvent.class);
            ganttConfiguration.addListener(adapterDemux, ActivityMovedEvent.class);
        }
        
        @Override
        protected void unsubscribeToDataModelEvents() {
            // Removes every subscription held by the adapter's demultiplexer, which covers all
            // three event types registered above.
            ganttConfiguration.removeListener(adapterDemux);
        }
        
        /**
         * Receives the events registered in subscribeToDataModelEvents through the adapter's
         * demultiplexer and forwards them to the expansion master, if there is one.
         */
        public void inform(ActivitiesInsertedEvent event) {
            insertRows(event.getActivity(), event.getChildNodes(), event.getChildIndices());
        }
        
        public void inform(ActivitiesRemovedEvent event) {
            removeRows(event.getActivity(), event.getChildNodes(), event.getChildIndices());
        }
        
        public void inform(ActivityMovedEvent event) {
            moveRow(event.getActivity(), event.getOldParent(), event.getOldIndex(), event.getNewParent(), event.getNewIndex());
        }


    }
    
    /**
     * Adapter class for interfacing an
     * <code>IlvVerticalDisplayController</code> with the object model for being able to represent
     * elements of the <code>IlvResource</code> data hierarchy.
     * <p>
     * The main purpose of this class is to display resources hierarchically. This class provides all
     * what is needed to fulfill this fonction.
     * 
     */
    public class ResourceAdapter extends DataModelAdapter {
        
        ResourceAdapter() {
        }
        
        @Override
        protected IlvHierarchyNode getRootNode(IlvGanttModel ganttModel) {
            return ganttModel.getRootResource();
        }
        
        @Override
        protected void subscribeToDataModelEvents() {
            ganttConfiguration.addListener(adapterDemux, ResourcesInsertedEvent.class);
            ganttConfiguration.addListener(adapterDemux, ResourcesRemovedEvent.class);
            ganttConfiguration.addListener(adapterDemux, ResourceMovedEvent.class);

        }
        
        @Override
        protected void unsubscribeToDataModelEvents() {
            // Removes every subscription held by the adapter's demultiplexer, which covers all
            // three event types registered above.
            ganttConfiguration.removeListener(adapterDemux);
        }
        
        // Listeners.
        public void inform(ResourcesInsertedEvent event) {
            // Receives the events registered in subscribeToDataModelEvents through the adapter's
            // demultiplexer and forwards them to the expansion master, if there is one.
            insertRows(event.getResource(), event.getChildNodes(), event.getChildIndices());
        }
        
        public void inform(ResourcesRemovedEvent event) {
            removeRows(event.getResource(), event.getChildNodes(), event.getChildIndices());
        }
        
        public void inform(ResourceMovedEvent event) {
            moveRow(event.getResource(), event.getOldParent(), event.getOldIndex(), event.getNewParent(), event.getNewIndex());
        }
    }
}
