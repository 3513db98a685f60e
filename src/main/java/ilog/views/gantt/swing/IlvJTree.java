package ilog.views.gantt.swing;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvVerticalExpandable;
import ilog.views.gantt.event.GanttModelChangedEvent;
import ilog.views.gantt.event.RootRowVisibilityChangedEvent;
import ilog.views.gantt.event.RowCollapsedEvent;
import ilog.views.gantt.event.RowExpandedEvent;
import ilog.views.gantt.event.RowHeightChangedEvent;
import ilog.views.gantt.event.RowMovedEvent;
import ilog.views.gantt.event.RowsInsertedEvent;
import ilog.views.gantt.event.RowsRemovedEvent;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.text.IlvBidiUtil;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A vertical expandable tree able to visualize a TreeModel and a GanttModel.
 *
 */
public class IlvJTree
        extends JTree
        implements IlvVerticalExpandable {

    private static final String ROW_SEPARATORS_PROPERTY = "IlvJTree.rowSeparators";

    abstract class VerticalAdapter
            implements TreeExpansionListener {

        /**
         * Returns the hierarchy's root node.
         */
        protected abstract IlvHierarchyNode getRootNode();

        /**
         * Expands the given path without forwarding the expansion to the Gantt configuration.
         */
        protected abstract void expandPathQuietly(TreePath path);

        protected void preSetExpandedState(TreePath path, boolean isExpanded) {
        }

        protected void postSetExpandedState(TreePath path, boolean isExpanded) {
        }

        public abstract void ganttModelChanged(GanttModelChangedEvent e);
    }

    class VerticalExpandableAdapter
            extends VerticalAdapter {

        private boolean expandingQuietly = false;
        private boolean expandingRows = false;
        private boolean collapsingRows = false;

        protected IlvHierarchyNode getRootNode() {
            if (ganttConfiguration == null) {
                return null;
            } else {
                return ganttConfiguration.getRootRow();
            }
        }

        /**
         * The flag makes treeExpanded ignore this expansion, so a state that came from the
         * configuration is not sent back to it.
         */
        protected void expandPathQuietly(TreePath path) {
            expandingQuietly = true;

            expandPath(path);

            expandingQuietly = false;
        }

        public void ganttModelChanged(GanttModelChangedEvent e) {
            if (!e.isChangedEvent()) {
                return;
            }

            // A new or different model has been set.
            IlvHierarchyNode rootNode = getRootNode();

            // The model is cleared before being set again so that the JTree drops its cached paths
            // and expansion state, then asks the same tree model for the new root.
            setModel(null);
            if (rootNode == null) {
                return;
            }

            // The model is attached only when a root row exists; otherwise the tree stays without
            // a model.
            setModel(treeModel);
            expandVisibleRows();

        }

        public void rowsInserted(RowsInsertedEvent event) {
            if (event.getParent() == null) {
                // A tree has been inserted. A new root node is now accessible.
                setModel(treeModel);
            } else {
                IlvHierarchyNode parent = event.getParent();
                IlvHierarchyNode nodes[] = event.getChildren();
                treeModel.fireRowsInserted(parent, nodes, event.getChildIndices());

                // When the child count equals the number of inserted nodes, the parent had no
                // children before this insertion.
                if (getGanttModel().getChildCount(parent) == nodes.length) {
                    // The parent just lost its leaf characteristic.
                    if (event.getVisibleRowCount() > 0) {
                        // The inserted nodes are visible, expand the parent node now.
                        expandPathQuietly(getPathForRow(parent));
                    }
                }
            }
        }

        public void rowsRemoved(RowsRemovedEvent event) {
            if (event.getParent() == null) {
                // A tree has been removed. The root node is no more accessible.
                setModel(null);
            } else {
                treeModel.fireRowsRemoved(event.getParent(), event.getChildren(), event.getChildIndices());
            }
        }

        public void rowMoved(RowMovedEvent event) {
            treeModel.fireRowMoved(event.getNode(), event.getOldParent(), event.getOldIndex(),
                    event.getNewParent(), event.getNewIndex());

            // Some collapsed nodes may have been expanded.
            IlvHierarchyNode[] visibleNodes = event.getNewVisibleNodes();
            // Several visible nodes can share a parent, and the set makes sure each parent is
            // expanded only once.
            HashSet expandedNodes = new HashSet();
            for (int i = 0; i < visibleNodes.length; i++) {
                IlvHierarchyNode parent = getGanttModel().getParent(visibleNodes[i]);

                if (parent != null && !expandedNodes.contains(parent)) {
                    expandPathQuietly(getPathForRow(parent));
                    expandedNodes.add(parent);
                }
            }
        }

        public void rowExpanded(RowExpandedEvent event) {
            // While this flag is set, treeExpanded does not call back into the configuration that
            // raised this event, which prevents an expansion loop.
            expandingRows = true;
            IlvGanttModel model = getGanttModel();
            IlvHierarchyNode[] visibleNodes = event.getVisibleNodes();
            Set expanded = new HashSet(visibleNodes.length);
            for (int i = 0; i < visibleNodes.length; ++i) {
                IlvHierarchyNode parent = model.getParent(visibleNodes[i]);
                if (parent != null && !expanded.contains(parent)) {
                    expandPath(getPathForRow(parent));
                    expanded.add(parent);
                }
            }
            expandingRows = false;
        }

        public void rowCollapsed(RowCollapsedEvent event) {
            // Same guard as for expansion, so the collapse is not echoed back to the
            // configuration.
            collapsingRows = true;
            TreePath collapsedPath = getPathForRow(event.getCollapsedNode());
            collapsePath(collapsedPath);
            collapsingRows = false;
        }

        /**
         * A quiet expansion is ignored whatever the other flags say.
         */
        public void treeExpanded(TreeExpansionEvent event) {
            if (expandingQuietly) {
                return;
            }

            if (ganttConfiguration != null && !expandingRows) {
                ganttConfiguration.expandRow((IlvHierarchyNode) event.getPath().getLastPathComponent());
            }
        }

        public void treeCollapsed(TreeExpansionEvent event) {
            if (ganttConfiguration != null && !collapsingRows) {
                ganttConfiguration.collapseRow((IlvHierarchyNode) event.getPath().getLastPathComponent());
            }
        }
    }

    class GanttTreeModel implements TreeModel {

        private IlvEventListenerCollection<TreeModelListener> listeners
                = new IlvEventListenerList();

        public Object getRoot() {
            return IlvJTree.this.verticalAdapter == null ? null : verticalAdapter.getRootNode();
        }

        public Object getChild(Object parent, int index) {
            return getGanttModel().getChild((IlvHierarchyNode) parent, index);
        }

        public int getChildCount(Object parent) {
            return getGanttModel().getChildCount((IlvHierarchyNode) parent);
        }

        public boolean isLeaf(Object node) {
            return !IlvGanttModelUtil.hasChildren(getGanttModel(), (IlvHierarchyNode) node);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            if (renderPolicy != null) {
                IlvHierarchyNode item = (IlvHierarchyNode) path.getLastPathComponent();
                renderPolicy.setValue(item, newValue);
            }
        }

        public int getIndexOfChild(Object parent, Object child) {
            return getGanttModel().getChildIndex((IlvHierarchyNode) parent, (IlvHierarchyNode) child);
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.addListener(l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.removeListener(l);
        }

        void fireNodeChanged(IlvHierarchyNode node) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return;
            }

            // If it's the root node that has changed, we need to create a root node changed
            // event. Otherwise, we create an event indicating that the parent node has changed.
            // In this latter case, we need to add a second event about the node itself.
            TreeModelEvent event = null, eventNode = null;
            // For the root, there is no parent to report against, so the event carries the root
            // path with null indices and children.
            if (node == getRoot()) {
                // The root node has changed.
                event = new TreeModelEvent(this, getPathForRow(node), null, null);
            } else {
                // Create a tree event for the parent node.
                IlvGanttModel model = getGanttModel();
                // A node that is no longer in the model has no parent to report, and no event is
                // fired in that case.
                IlvHierarchyNode parent = (model != null && model.contains(node)) ? model.getParent(node) : null;
                if (parent != null) {
                    event = new TreeModelEvent(this, getPathForRow(parent),
                            new int[]{getGanttModel().getChildIndex(parent, node)},
                            new Object[]{node});

                    // Add a root event for the node itself.
                    eventNode = new TreeModelEvent(this, getPathForRow(node),
                            EMPTY_INDICES, EMPTY_OBJECTS);

                }
            }
            if (event == null) {
                return;
            }

            // A do-while loop is used because the emptiness check above already guarantees at
            // least one listener.
            do {
                TreeModelListener l = (TreeModelListener) it.next();
                l.treeNodesChanged(event);
                if (eventNode != null) {
                    l.treeNodesChanged(eventNode);
                }
            } while (it.hasNext());
        }

        void fireRowsInserted(IlvHierarchyNode parent,
                IlvHierarchyNode[] inserted,
                int[] indices) {
            fireNodesInserted(parent, inserted, indices);
        }

        void fireRowsRemoved(IlvHierarchyNode parent,
                IlvHierarchyNode[] removed,
                int[] indices) {
            // The model is expected to already be updated. If the parent has no children left, it
            // has become a leaf, and a structure change refreshes its handle rather than a removal
            // event.
            if (!IlvGanttModelUtil.hasChildren(getGanttModel(), parent)) {
                // The parent's last child has been removed.
                fireStructureChanged(parent);
            } else {
                fireNodesRemoved(parent, removed, indices);
            }
        }

        /**
         * The model is expected to already reflect the move when this runs, because paths are
         * rebuilt from the current parents.
         */
        void fireRowMoved(IlvHierarchyNode removedRow,
                IlvHierarchyNode fromParent,
                int fromIndex,
                IlvHierarchyNode toParent,
                int toIndex) {
            // To deal with "move" events, we take the simplest (but slowest) approach:
            // we iterate over all the children of the lowest common ancestor of the 
            // old and new parent (that is, each node that might be affected by the 
            // move operation). We save the ones that were expanded before the move operation 
            // and fire a "structureChanged" event for the lowest common ancestor. 
            // At the end of the move operation, we expand the nodes that were expanded before.
            IlvGanttModel ganttModel = getGanttModel();
            // Only the subtree under the lowest common ancestor can change shape, so only that
            // subtree is scanned and reset.
            IlvHierarchyNode r = findCommonAncestor(ganttModel, fromParent, toParent);
            ArrayList expandedPaths = new ArrayList();
            Iterator it = IlvGanttModelUtil.preorderIterator(ganttModel, r);
            // Skip the root node.
            it.next();
            for (; it.hasNext();) {
                IlvHierarchyNode node = (IlvHierarchyNode) it.next();
                TreePath path = getPathForRow(node);
                if (isExpanded(path)) {
                    expandedPaths.add(path);
                }
            }
            // The structure-changed event makes the JTree drop the expansion state below the
            // ancestor. That is why the expanded paths are captured before this call and expanded
            // again after it.
            fireStructureChanged(r);
            for (TreePath path : (ArrayList<TreePath>) expandedPaths) {
                expandPath(path);
            }
        }

        /**
         * Both nodes must lie in the same tree; the asserts check that climbing never runs past
         * the root. The deeper node is first lifted to the other node's depth. For example, if n1
         * is at depth 4 and n2 at depth 2, n1 climbs two parents. After that, n1 keeps climbing
         * until n2 is its descendant.
         */
        private IlvHierarchyNode findCommonAncestor(IlvGanttModel model,
                IlvHierarchyNode n1,
                IlvHierarchyNode n2) {
            int depth1 = IlvGanttModelUtil.getDepth(model, n1);
            int depth2 = IlvGanttModelUtil.getDepth(model, n2);
            // Make n1 and n2 both positioned at the same level.
            if (depth2 < depth1) {
                for (int i = depth1; i > depth2; --i) {
                    n1 = model.getParent(n1);
                    assert n1 != null;
                }
            } else if (depth2 > depth1) {
                for (int i = depth2; i > depth1; --i) {
                    n2 = model.getParent(n2);
                    assert n2 != null;
                }
            }
            // Once both nodes sit at the same depth, identical nodes are their own common
            // ancestor.
            if (n1 == n2) {
                return n1;
            }
            boolean found = false;
            while (!found) {
                if (IlvGanttModelUtil.isDescendant(model, n1, n2)) {
                    found = true;
                } else {
                    n1 = model.getParent(n1);
                    assert n1 != null;
                }
            }
            return n1;
        }

        void fireNodeStructureChanged(IlvHierarchyNode node) {
            fireStructureChanged(node);
        }

        private void fireNodesInserted(IlvHierarchyNode parent,
                IlvHierarchyNode[] nodes,
                int[] indices) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return;
            }

            // Create a tree event for the parent node.
            TreePath parentPath = getPathForRow(parent);
            TreeModelEvent event = new TreeModelEvent(this, parentPath, indices, nodes);

            do {
                TreeModelListener l = (TreeModelListener) it.next();
                l.treeNodesInserted(event);
            } while (it.hasNext());
        }

        private void fireNodesRemoved(IlvHierarchyNode parent,
                IlvHierarchyNode[] nodes,
                int[] indices) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return;
            }

            // Create a tree event for the parent node.
            TreePath parentPath = getPathForRow(parent);
            TreeModelEvent event = new TreeModelEvent(this, parentPath, indices, nodes);

            do {
                TreeModelListener l = (TreeModelListener) it.next();
                l.treeNodesRemoved(event);
            } while (it.hasNext());
        }

        void fireStructureChanged(IlvHierarchyNode parent) {
            Iterator it = listeners.getListeners();
            if (!it.hasNext()) {
                return;
            }

            // Create a tree event for the parent node.
            TreeModelEvent event = new TreeModelEvent(this, getPathForRow(parent));

            do {
                TreeModelListener l = (TreeModelListener) it.next();
                l.treeStructureChanged(event);
            } while (it.hasNext());
        }
    }
    
   /**
     * A tree cell editor that gives access to the real editor it wraps.
     */
    public static class DefaultEditor 
	extends DefaultTreeCellEditor 
	implements IlvWrappedEditor
    {
        /**
         * Creates a new <code>DefaultEditor</code> for the specified tree.
         * 
         * @param tree The tree that uses this default editor.
         * @param renderer The renderer that renders the tree.
         */
        public DefaultEditor(IlvJTree tree, 
                             DefaultTreeCellRenderer renderer) 
        {
            super(tree, renderer);
        }
        
        /**
         * Creates a new <code>DefaultEditor</code> for the specified tree.
         * 
         * @param tree The tree that uses this default editor.
         * @param renderer The renderer that renders the tree.
         * @param editor The real cell editor that is wrapped within this editor.
         */
        public DefaultEditor(IlvJTree tree, 
                             DefaultTreeCellRenderer renderer,
                             TreeCellEditor editor)
        {
            super(tree, renderer, editor);
        }
        
        /**
         * Follows nested wrapped editors down to the innermost one. The loop stops when a wrapper
         * returns itself, so a self-reference cannot loop forever.
         */
        public CellEditor getRealEditor() {
            CellEditor realEditor = this.realEditor;
            while(true) {
                if(realEditor instanceof IlvWrappedEditor) {
                    CellEditor base = ((IlvWrappedEditor)realEditor).getRealEditor();
                    if (realEditor != base) {
                        realEditor = base;
                        continue;
                    }
                }
                break;
            }
            return realEditor;
        }
   }


    private static final Object EMPTY_OBJECTS[] = new Object[0];
    private static final int EMPTY_INDICES[] = new int[0];

    private IlvGanttConfiguration ganttConfiguration;
    private GanttTreeModel treeModel = new GanttTreeModel();
    private VerticalAdapter verticalAdapter;
    private IlvJTreeRenderPolicy renderPolicy;
    private boolean rowSeparatorsVisible = true;
    // 513 means that the default base text direction is used.
    private int baseTextDirection = 513;
    // 514 means that the direction follows the component orientation.
    private int defaultBaseTextDirection = 514;

    /**
     * Creates a <code>IlvJTree</code>.
     */
    public IlvJTree() {
        this(null);
    }

    /**
     * Creates a <code>IlvJTree</code>with a render policy.
     * @param renderPolicy The policy used to render or edit the rows.
     */
    public IlvJTree(IlvJTreeRenderPolicy renderPolicy) {
        // The tree starts without a model; one is set when a Gantt configuration provides a root.
        super((TreeModel) null);    // A TreeModel will be set when a GanttModel is defined.

        setRenderPolicy(renderPolicy);
    }

    private IlvGanttModel getGanttModel() {
        return ganttConfiguration == null ? null : ganttConfiguration.getGanttModel();
    }

    /**
     * Returns the currently visible root row.
     *
     */
    public IlvHierarchyNode getRootVisibleRow()
    {
        return getFirstVisibleRow();
    }

    /**
     * Returns the first visible row.
     */
    public IlvHierarchyNode getFirstVisibleRow() {
        return getRow(0);
    }

    /**
     * Returns the row displayed at the specified index, or null if there is none.
     */
    public IlvHierarchyNode getRow(int index) {
        TreePath path = getPathForRow(index);
	if( path == null ) {
	    return null;
	}
	else {
	    return (IlvHierarchyNode) path.getLastPathComponent();
	}
    }

    /**
     * Returns the index at which the specified row is displayed.
     */
    public int getRowIndex(IlvHierarchyNode item) {
        TreePath path = getPathForRow(item);
	return getRowForPath(path);
    }

    /**
     * Returns the height of the specified row, taken from the Gantt configuration if any.
     */
    public int getRowHeight(IlvHierarchyNode row) {
        if(ganttConfiguration != null) {
            return ganttConfiguration.getRowHeight(row);
        }
        else {
            return getRowHeight();
        }
    }

    /**
     * Overridden to notify the vertical adapter before and after the expansion state changes.
     * Invoked from the expandPath and collapsePath methods.
     */
    protected void setExpandedState(TreePath path, boolean state) {
        if( verticalAdapter != null ) {
            verticalAdapter.preSetExpandedState(path, state);
        }

        super.setExpandedState(path, state);
        
        if( verticalAdapter != null ) {
            verticalAdapter.postSetExpandedState(path, state);
        }
    }

    /**
     * Expands or collapses the given path according to its current state.
     */
    public void toggleExpandState(TreePath path) {
        if( isExpanded(path) ) {
            collapsePath(path);
        } else {
            expandPath(path);
        }
    }

    /**
     * Expands or collapses the childs at the specified row according to its current state.
     */
    public void toggleExpandState(int row) {
        toggleExpandState(getPathForRow(row));
    }

    /**
     * Returns true if the row is currently expanded.
     * @param r The row to test.
     * @return true if the row is expanded.
     */
    public boolean isExpanded(IlvHierarchyNode r) {
       return isExpanded(getPathForRow(r));
    }

    /**
     * Returns true if the row is visible. All ancestors rows must be
     * expanded.
     * @param r The row to test.
     * @return true if the row is visible row.
     */
    public boolean isVisible(IlvHierarchyNode r) {
        return isVisible(getPathForRow(r));
    }

    public TreePath getPathForRow(IlvHierarchyNode row) {
        return new TreePath(getNodePath(row));
    }

    private IlvHierarchyNode[] getNodePath(IlvHierarchyNode row) {
        return getNodePath(row, 0);
    }

    /**
     * Builds the path from the root down to the row by recursing up the parents and filling the
     * array on the way back. The array is allocated once, at the topmost ancestor, with a length
     * equal to the depth reached. Example with root R, child A and grandchild B: the call for B
     * reaches depth 1, A reaches depth 2, and R reaches depth 3. R has no parent, so the array
     * gets length 3 and holds R, A, B in that order. A null row at depth 0 yields null.
     */
    private IlvHierarchyNode[] getNodePath(IlvHierarchyNode row, int currentDepth) {
        IlvHierarchyNode path[];
        if (row == null) {
            if (currentDepth == 0) {
                return null;
            }
            path = new IlvHierarchyNode[currentDepth];
        } else {
            currentDepth++;
            IlvGanttModel ganttModel = getGanttModel();
            IlvHierarchyNode parent = ganttModel.getParent(row);
            if (parent == null) {
                path = new IlvHierarchyNode[currentDepth];
            } else {
                path = getNodePath(parent, currentDepth);
            }
            // The index is the length minus the depth at which this row was seen, so the caller's
            // row lands last. With length 3, R goes to index 0, A to index 1 and B to index 2.
            path[path.length - currentDepth] = row;
        }
        return path;
    }

    /**
     * Returns whether the location lies in the expand control of the path.
     * Rows without any children have no expand control.
     */
    protected boolean isLocationInExpandControl(TreePath path, int mouseX, int mouseY) {
        TreeModel model = getModel();
        if (path != null && model != null
                && !model.isLeaf(path.getLastPathComponent())) {
            int boxWidth;
            Rectangle pathBounds = getPathBounds(path);
            if (pathBounds == null) {
                return false;
            }
            // This check assumes left-to-right orientation; only clicks left of the row content
            // can hit the box.
            if(mouseX >= pathBounds.x) {
                return false;
            }
            BasicTreeUI ui = getBasicUI();
            if (ui != null) {
                Icon expandedIcon = ui.getExpandedIcon();
                if( expandedIcon != null) {
                    boxWidth = expandedIcon.getIconWidth();
                } else {
                    boxWidth = 8;
                }
                // The expand box is centred one right-child indent to the left of the row's
                // content. For example, with x at 40, an indent of 7 and a box width of 9, the box
                // spans 29 to 38 inclusive. When the icon is absent, a width of 8 is used.
                int boxLeftX = pathBounds.x - ui.getRightChildIndent() - boxWidth / 2;
                return mouseX >= boxLeftX
                    && mouseX <= boxLeftX + boxWidth;
            }
        }
        return false;
    }

    
    /**
     * Returns the path whose expand control contains the specified coordinates.
     * A hierarchy node row cannot be expanded/collapsed if it does not have any
     * children. The component orientation is taken into account.
     *
     * @param x an x value
     * @param y a y value
     * @return <code>null</code> if the given x/y location is not
     * in the expand control of a path.
     * 
     */
    TreePath getPathForExpandControl(int x, int y) {
	// Negative x values are rejected before any path lookup.
	if (x < 0)
	    return null;

        TreeModel model = getModel();
        if (model == null) {
            return null;
        }
        TreePath path = getClosestPathForLocation(x, y);
	if (path == null || model.isLeaf(path.getLastPathComponent()))
	    return null;
	// the bounds of the path of interest
	Rectangle pathBounds = getPathBounds(path);
	if (pathBounds == null)
	    return null;
	// determine whether x is inside that path
	boolean ltr = getComponentOrientation().isLeftToRight();
	// In left-to-right orientation the handle is left of the content. In right-to-left orientation
	// it is mirrored to the right of the content's right edge.
	if (ltr) {
	    if (x >= pathBounds.x) {
		return null;
	    }
	} else {
	    if ((x <= pathBounds.x + pathBounds.width)) {
		return null;
	    }
	}
	// compute the handle bounds of the control column
	BasicTreeUI ui = getBasicUI();
	if (ui == null) {
	    return null;
	}
	Icon expandedIcon = ui.getExpandedIcon();
	int boxWidth;
	if( expandedIcon != null) {
	    boxWidth = expandedIcon.getIconWidth();
	} else {
	    boxWidth = 8;
	}		
	int boxLeftX;
	if (ltr) {
	    boxLeftX = pathBounds.x - ui.getRightChildIndent() - boxWidth / 2;
	} else {
	    // This is the mirror of the left-to-right formula, measured from the right edge of the
	    // path bounds.
	    boxLeftX = pathBounds.x + pathBounds.width + ui.getRightChildIndent() - boxWidth / 2;
	}
	if (x >= boxLeftX && x <= boxLeftX + boxWidth) {
	    return path;
	} else {
	    return null;
	}
    }

    /**
     * Returns true if the path is editable.
     * @param path The path to test.
     * @return true if the path is editable.
     */
    public boolean isPathEditable(TreePath path) {
        IlvJTreeRenderPolicy policy = getRenderPolicy();
        if (policy == null) {
            return false;
        }

        IlvHierarchyNode item = (IlvHierarchyNode) path.getLastPathComponent();
        return policy.isEditable(item);
    }

    /**
     * Returns the current <code>ULocale</code> used by this component for formatting labels.
     */
    public ULocale getULocale() {
        return IlvLocaleUtil.getComponentULocale(this);
    }

    /**
     * Sets the current <code>ULocale</code> value used by this component for formatting labels.
     */
    public void setULocale(ULocale ulocale) {
        // Nothing happens when the locale is unchanged. A null locale is passed to the superclass
        // as a null Locale.
        if (!getULocale().equals(ulocale)) {
            putClientProperty("ulocale", ulocale);
            super.setLocale(ulocale != null ? ulocale.toLocale() : null);
        }
    }

    /**
     * Sets the locale used by the tree.
     */
    @Override
    public void setLocale(Locale l) {
        // All locale changes go through the ULocale setter, so the client property and the AWT
        // locale stay in step.
        setULocale(ULocale.forLocale(l));
    }

    @Override
    public void setComponentOrientation(ComponentOrientation o) {
        ComponentOrientation orig = getComponentOrientation();
        super.setComponentOrientation(o);
        // The hook runs only when the orientation object actually changes.
        if (o != orig) { 
            componentOrientationChanged(orig, o);
        }
    }

    /**
     * Called whenever the component orientation of this tree has changed.
     * <p>Notifies a base text direction change when the resolved
     * base text direction depends on the component orientation.
     * @param old The previous component orientation.
     * @param current The new component orientation.
     */
    protected void componentOrientationChanged(ComponentOrientation old, 
                                               ComponentOrientation current) 
    {
        // Only a direction that follows the orientation, or one that resolves to 527, depends on
        // the orientation. A change between left-to-right and right-to-left matters only for
        // those.
        boolean contextualForced = getEffectiveBaseTextDirection() == 514;
        if (current.isLeftToRight() != old.isLeftToRight() &&
            (contextualForced  || getResolvedBaseTextDirection() == 527)) {
            baseTextDirectionChanged();
        }
    }

    /**
     * Returns the local base text direction.
     * By default, this property is set to 513, meaning that the default
     * base text direction is used.
     * @return The current base text direction.
     */
    public final int getBaseTextDirection() {
        return baseTextDirection;
    }

    /**
     * Updates the base text direction of this tree. <p>This method calls
     * {@link #baseTextDirectionChanged()} if the resolved base text direction changes.
     */
    public void setBaseTextDirection(int value) {
        // Only the listed values are accepted; any other value throws IllegalArgumentException
        // before any state changes.
        switch (value) {
            case 514:
            case 527:
            case 516:
            case 520:
            case 513:
                break;
            default:
                throw new IllegalArgumentException();
        }
        if (value != baseTextDirection) {
            // Old values must be captured before the field is assigned, because both getters read
            // it.
            int old = getResolvedBaseTextDirection();
            int eOld = getEffectiveBaseTextDirection();
            baseTextDirection = value;
            int current = getResolvedBaseTextDirection();
            int eCurrent = getEffectiveBaseTextDirection();
            // The notification is gated on the effective value, but it receives the resolved
            // values, and the callee repaints only if those differ.
            if (eCurrent != eOld) {
                onResolvedBaseTextDirectionChanged(old, current);
            }
        }
    }

    /**
     * Returns the default base text direction.
     * @return The default base text direction.
     */
    final int getDefaultBaseTextDirection() {
        return defaultBaseTextDirection;
    }

    /**
     * Sets the default base text direction.
     * @param value One of 514, 527, 516 or 520.
     */
    void setDefaultBaseTextDirection(int value) {
        // 513 is not accepted here, since the default cannot defer to itself.
        switch (value) {
            case 514:
            case 527:
            case 516:
            case 520:
                break;
            default:
                throw new IllegalArgumentException();
        }
        if (value != defaultBaseTextDirection) {
            int old = getResolvedBaseTextDirection();
            int eOld = getEffectiveBaseTextDirection();
            defaultBaseTextDirection = value;
            int current = getResolvedBaseTextDirection();
            int eCurrent = getEffectiveBaseTextDirection();
            if (eCurrent != eOld) {
                onResolvedBaseTextDirectionChanged(old, current);
            }
        }
    }

    /**
     * Resolves the base text direction to be used by this tree.
     * @return The effective base text direction.
     */
    int getEffectiveBaseTextDirection() {
        int value = getBaseTextDirection();
        // 513 defers to the default direction; every other value is used as is.
        int result = value == 513
            ? getDefaultBaseTextDirection()
            : value;
        return result;
    }

    /**
     * Returns the resolved base text direction for this tree.
     * A direction that follows the component orientation is resolved
     * to 516 for left-to-right and 520 for right-to-left.
     * @return The resolved base text direction.
     */
    public int getResolvedBaseTextDirection() {
        int value = getEffectiveBaseTextDirection();
        // The orientation-following value resolves to 516 for left-to-right and 520 for
        // right-to-left.
        if (value == 514) {
            value = getComponentOrientation().isLeftToRight()
                ? 516
                : 520;
        }
        return value;
    }

    /**
     * Invoked when the resolved base text direction may have changed.
     * @param old The previous resolved base text direction.
     * @param current The current resolved base text direction.
     */
    void onResolvedBaseTextDirectionChanged(int old, int current) {
        if (current != old) {
            baseTextDirectionChanged();
        }
    }

    /**
     * Invoked when the resolved base text direction has changed.
     */
    protected void baseTextDirectionChanged() {
        repaint();
    }

    /**
     * Returns the {@link IlvJTreeRenderPolicy} used by this tree.
     *
     */
    public IlvJTreeRenderPolicy getRenderPolicy()
    {
        return renderPolicy;
    }

    /**
     * Changes the {@link IlvJTreeRenderPolicy} of this tree.
     * @param renderPolicy the {@link IlvJTreeRenderPolicy}
     */
    public void setRenderPolicy(IlvJTreeRenderPolicy renderPolicy) {
        // The old policy is detached from the configuration and the tree before the new one is
        // installed.
        if(this.renderPolicy != null) {
            unconfigureRenderPolicy();
            this.renderPolicy.setTree(null);
        }
        this.renderPolicy = renderPolicy;
        if(this.renderPolicy != null) {
            this.renderPolicy.setTree(this);
        	configureRenderPolicy();
        	setCellRenderer(this.renderPolicy.getRenderer());
        	setCellEditor(this.renderPolicy.getEditor());
        }
        else {
        	// Without a policy, the renderer and editor are reset to null.
        	setCellRenderer(null);
        	setCellEditor(null);
        }        
    }

    private void configureRenderPolicy() {
        if(ganttConfiguration != null && renderPolicy != null) {
            renderPolicy.setGanttConfiguration(ganttConfiguration);
        }
    }

    private void unconfigureRenderPolicy() {
        if(ganttConfiguration != null && renderPolicy != null) {
            renderPolicy.setGanttConfiguration(null);
        }

    }

    public String convertValueToText(Object value,
                                     boolean selected,
                                     boolean expanded,
                                     boolean leaf,
                                     int row,
                                     boolean hasFocus)
    {
        if(!(value instanceof IlvHierarchyNode)) {
            // Only hierarchy nodes are accepted as values; anything else throws.
            throw new IllegalArgumentException(value + " must be an activity or a resource");
        }

        String ret;
        IlvJTreeRenderPolicy policy = getRenderPolicy();
        if(policy != null) {
            ret = policy.getValueAsText((IlvHierarchyNode) value);
        }
        else {
            ret = super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }
        // Bidi direction marks are applied after the text is obtained, whichever source supplied
        // it.
        if (IlvBidiUtil.isAdvancedBidiOn()) {
            ret = IlvBidiUtil.getDirectedString(ret, getResolvedBaseTextDirection(), getComponentOrientation());
        }
        return ret;
    }

    /**
     * Fires a change event for the specified node.
     */
    public void rowUpdated(IlvHierarchyNode row) {
        treeModel.fireNodeChanged(row);
    }

    private void updateRowHeight() {
        if(ganttConfiguration != null) {
            if(ganttConfiguration.isFixedRowHeight()) {
                setRowHeight(ganttConfiguration.getRowHeight());
            }
            else {
                // A non-positive JTree row height makes each row take its height from the
                // renderer.
                setRowHeight(-1);       // Variable row heights.
            }
        }
    }

    private void expandVisibleRows() {
        // The root visibility is applied before the visible rows are walked.
        setRootVisible(ganttConfiguration.isRootRowVisible());

        // Parse the visible rows and expand the ones that are expanded in the configuration.
        IlvHierarchyNode rootItem = verticalAdapter.getRootNode();
        if(rootItem == null) {
            return;
        }

        // Only rows that the configuration reports as visible are expanded, and this is done
        // quietly.
        for(Iterator it = ganttConfiguration.visibleRowsIterator(rootItem); it.hasNext(); ) {
            IlvHierarchyNode item = (IlvHierarchyNode) it.next();

            if (ganttConfiguration.isRowExpanded(item)) {
                TreePath itemPath = getPathForRow(item);
                verticalAdapter.expandPathQuietly(itemPath);
            }
        }
    }

    /**
     * Returns the <code>BasicTreeUI</code> used by this component or null if the UI is not a BasicTreeUI.
     */
    public BasicTreeUI getBasicUI() {
        TreeUI treeUI = getUI();
        return treeUI instanceof BasicTreeUI ? (BasicTreeUI) treeUI : null;
    }

    public void updateUI() {
        super.updateUI();

        // Update the row separators visibility according to the client property.
        Object prop = getClientProperty(ROW_SEPARATORS_PROPERTY);
        // A missing property means separators are shown; any value other than Boolean.TRUE hides
        // them.
        rowSeparatorsVisible = prop == null || prop.equals(Boolean.TRUE);

        updateRowHeight();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Draw row separators if needed.
        if(rowSeparatorsVisible) {
            paintHorizontalRowSeparators(g);
        }
    }

    protected void paintHorizontalRowSeparators(Graphics g) {

        g.setColor(Color.lightGray);

        Rectangle clip = g.getClipBounds();
        // JTree returns -1 when there is no row, and nothing is drawn in that case.
        int topRow = getClosestRowForLocation(0, clip.y);
        int bottomRow = getClosestRowForLocation(0, clip.y + clip.height - 1);
        if(topRow > -1 && bottomRow > -1) {
            for(int row = topRow; row <= bottomRow; row++) {
                Rectangle cellRect = getRowBounds(row);
                if(cellRect != null) {
                    // The separator is drawn on the last pixel line inside each row.
                    final int separatorPos = cellRect.y + cellRect.height - 1;
                    g.drawLine(clip.x, separatorPos, clip.x + clip.width, separatorPos);
                }
            }
        }
    }

    public void ganttModelChanged(GanttModelChangedEvent e) {
        verticalAdapter.ganttModelChanged(e);
    }

    public void rowHeightChanged(RowHeightChangedEvent event) {
        IlvHierarchyNode row = event.getRow();
        if(row == null) {
            // A new default row height is asked.
            setRowHeight(event.getNewRowHeight());
        }
        else {
            // The height of the specified row has changed.
            if(getRowHeight() > 0) {
                // Fixed row height, ignore the event, and set JTree row height to default.
                setRowHeight(-1);
            }
            else {
                // Not fixed row height.
                rowUpdated(row);
            }
        }
    }

    public void rootRowVisibilityChanged(RootRowVisibilityChangedEvent event) {
        boolean visible = event.getNewRootVisible();
        setRootVisible(visible);
    }

    public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
        // A second configuration cannot be attached while one is present. Detaching with null is
        // allowed only while attached.
        if( ganttConfiguration != null && this.ganttConfiguration != null ) {
            throw new IllegalStateException(this + " is already associated with a Gantt configuration");
        }

        if( ganttConfiguration == null && !(verticalAdapter instanceof VerticalExpandableAdapter)) {
            throw new IllegalStateException(this + " cannot be removed because it is not currently a vertical expandable");
        }

        if( this.ganttConfiguration != null ) {
            unconfigureRenderPolicy();

            // The expansion listener is removed before the model is cleared, so the reset is not
            // forwarded as collapses to the old configuration.
            removeTreeExpansionListener(verticalAdapter);

            setModel(null);

            verticalAdapter = null;
        }

        this.ganttConfiguration = ganttConfiguration;

        if( this.ganttConfiguration != null ) {
            // Create the vertical adapter which will forward JTree and Gantt event to each other.
            verticalAdapter = new VerticalExpandableAdapter();

            // If some rows are visible, expand the rows properly.
            if( verticalAdapter.getRootNode() != null ) {
                // The model must be set before expandVisibleRows, because expansion needs paths
                // that resolve in the tree.
                setModel(treeModel);
                expandVisibleRows();
            }

            updateRowHeight();

            // The listener is added last, so the initial expansions are never sent back to the
            // configuration.
            addTreeExpansionListener(verticalAdapter);

            configureRenderPolicy();
        }
    }

    public void validateRowHeights() {
        // Does nothing.
    }

    public void rowsInserted(RowsInsertedEvent event) {
        ((VerticalExpandableAdapter)verticalAdapter).rowsInserted(event);
    }

    public void rowsRemoved(RowsRemovedEvent event) {
        ((VerticalExpandableAdapter)verticalAdapter).rowsRemoved(event);
    }

    public void rowMoved(RowMovedEvent event) {
        ((VerticalExpandableAdapter)verticalAdapter).rowMoved(event);
    }

    public void rowExpanded(RowExpandedEvent event) {
        ((VerticalExpandableAdapter)verticalAdapter).rowExpanded(event);
    }

    public void rowCollapsed(RowCollapsedEvent event) {
        ((VerticalExpandableAdapter)verticalAdapter).rowCollapsed(event);
    }

    public void setExpansionMasterGanttConfigurationImpl(IlvGanttConfiguration ganttConfiguration) {
        throw new UnsupportedOperationException("IlvJTrees can not be used as an IlvVerticalExpansionMaster");
    }

    public void rowsInserted(IlvHierarchyNode parent, IlvHierarchyNode[] children, int[] indices)
    {
    }

    public void rowsRemoved(IlvHierarchyNode parent, IlvHierarchyNode[] children, int[] indices)
    {
    }

    public void rowMoved(IlvHierarchyNode node, IlvHierarchyNode oldParent, int oldIndex, IlvHierarchyNode newParent, int newIndex)
    {
    }

    public void rowExpanded(IlvHierarchyNode node)
    {
    }

    public void rowCollapsed(IlvHierarchyNode node)
    {
    }

    /**
     * Iterates the rows in preorder, descending only into expanded nodes. The two stacks are kept
     * in step: each iterator on the iterator stack pairs with its parent path on the path stack.
     */
    class VisibleIterator implements Iterator {

        private Stack iteratorStack = new Stack();
        private Stack pathStack = new Stack();

        public VisibleIterator(IlvHierarchyNode root, TreePath path) {
            // The iterator starts empty when the root's path is not visible.
            if (IlvJTree.this.isVisible(path.pathByAddingChild(root))) {
                List<IlvHierarchyNode> l = Collections.singletonList(root);
                iteratorStack.push(l.iterator());
                pathStack.push(path);
            }
        }

        public boolean hasNext() {
            return !iteratorStack.empty();
        }

        public Object next() {
            Iterator it = (Iterator) iteratorStack.peek();
            TreePath path = (TreePath) pathStack.peek();

            IlvHierarchyNode node = (IlvHierarchyNode) it.next();
            final TreePath nodePath = path.pathByAddingChild(node);
            Iterator childIt = childIterator(node, nodePath);
            if (childIt.hasNext()) {
                iteratorStack.push(childIt);
                pathStack.push(nodePath);
            } else {
                // Exhausted iterators are popped eagerly so that hasNext is exact without any
                // look-ahead.
                if (!it.hasNext()) {
                    // End of Iterator, pop.
                    iteratorStack.pop();
                    pathStack.pop();
                    while (!iteratorStack.isEmpty()) {
                        if (((Iterator) iteratorStack.peek()).hasNext()) {
                            break;
                        }
                        iteratorStack.pop();
                        pathStack.pop();
                    }
                }
            }
            return node;
        }

        private Iterator childIterator(IlvHierarchyNode parent, TreePath parentPath) {
            // A collapsed node contributes no children, so none of its descendants are returned.
            if (IlvJTree.this.isExpanded(parentPath)) {
                // Iterate over the children of the expanded parent.
                IlvGanttModel ganttModel = getGanttModel();
                return IlvGanttModelUtil.childIterator(ganttModel, parent);
            } else {
                // If the parent's node is collapsed, skip all its descendants.
                return IlvCollections.emptyIterator();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
