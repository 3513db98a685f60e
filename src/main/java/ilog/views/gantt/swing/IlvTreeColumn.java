package ilog.views.gantt.swing;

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
import ilog.views.util.swing.IlvSwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class IlvTreeColumn extends IlvAbstractJTableColumn {

    /**
     * The Gantt configuration this column is attached to.
     * @see #setGanttConfiguration(IlvGanttConfiguration)
     */
    private IlvGanttConfiguration ganttConfiguration;
    /**
     * Forwards the vertical expansion events of the Gantt configuration
     * to the tree of this column.
     */
    private ExpandableAdapter expandableAdapter = new ExpandableAdapter();
    private TreeTableCellRenderer renderer;
    private TreeTableCellEditor editor;
    private boolean rootExpandIconVisible = false;

    /**
     * Creates an instance of <code>IlvTreeColumn</code> with the given 
     * header value.
     * @param headerValue A column header value.
     */
    public IlvTreeColumn(Object headerValue) {
        this(headerValue, null);
    }

    /**
     * Creates an instance of <code>IlvTreeColumn</code> with the given
     * header value and the given model identifier.
     * @param headerValue A column header value.
     * @param identifier A model identifier.
     */
    public IlvTreeColumn(Object headerValue, Object identifier) {
        // The cast picks the render-policy constructor. A bare null would match both two-argument
        // constructors.
        this(headerValue, (IlvJTreeRenderPolicy) null);
        getColumn().setIdentifier(identifier);
    }

    /**
     * Creates an instance of <code>IlvTreeColumn</code> with the given
     * header value and tree render policy.
     * @param headerValue A column header value.
     * @param renderPolicy A tree render policy.
     */
    public IlvTreeColumn(Object headerValue,
                         IlvJTreeRenderPolicy renderPolicy) {
        // 75 is the default column width.
        this(headerValue, renderPolicy, 75);
    }

    /**
     * Creates an instance of <code>IlvTreeColumn</code> with the given
     * header value, tree render policy, and model identifier.
     * @param headerValue A column header value.
     * @param renderPolicy A tree render policy.
     * @param identifier A model identifier.
     */
    public IlvTreeColumn(Object headerValue,
                         IlvJTreeRenderPolicy renderPolicy,
                         Object identifier) {
        this(headerValue, renderPolicy, 75);
        getColumn().setIdentifier(identifier);
    }

    /**
     * Creates an instance of <code>IlvTreeColumn</code> with the given
     * header value, tree render policy, and width.
     * @param headerValue A column header value.
     * @param renderPolicy A tree render policy.
     * @param width A column width.
     */
    public IlvTreeColumn(Object headerValue,
                         IlvJTreeRenderPolicy renderPolicy,
                         int width) {
        // renderer and editor are assigned only in createRenderer and createEditor, so those must
        // have run before super returns. The lines below dereference both.
        super(headerValue, width);
        renderer.setRenderPolicy(renderPolicy);
        editor.setWrappedEditor(renderer.getCellEditor());
        // Keeps the table editor pointing at the tree's current cell editor whenever the tree's
        // "cellEditor" property changes, for example after a new render policy is set.
        renderer.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if ("cellEditor".equals(evt.getPropertyName())) {
                        editor.setWrappedEditor((TreeCellEditor) evt.getNewValue());
                    }
                }
            });
    }

    /**
     * Creates an instance of <code>IlvTreeColumn</code> with the given
     * header value, tree render policy, width, and model identifier.
     * @param headerValue A column header value.
     * @param renderPolicy A tree render policy.
     * @param width A column width.
     * @param identifier A model identifier.
     */
    public IlvTreeColumn(Object headerValue,
                         IlvJTreeRenderPolicy renderPolicy,
                         int width,
                         Object identifier) {
        this(headerValue, renderPolicy, width);
        getColumn().setIdentifier(identifier);
    }
    
    /**
     * final because the renderer and editor fields depend on these exact types.
     */
    @Override
    protected final TableCellRenderer createRenderer() {
        renderer = new TreeTableCellRenderer();
        return renderer;
    }

    @Override
    protected final TableCellEditor createEditor() {
        editor = new TreeTableCellEditor();
        return editor;
    }

    /**
     * The renderer itself is the tree.
     */
    public IlvJTree getTree() {
        return renderer;
    }
    
    /**
     * Returns the Gantt configuration this column is attached to.
     *
     * @return the Gantt configuration this column is attached to.
     */
    protected final IlvGanttConfiguration getGanttConfiguration() {
        return ganttConfiguration;
    }

    /**
     * Sets the Gantt configuration this column is attached to.
     *
     * @param ganttConfiguration 
     * the Gantt configuration this column is attached to.
     */
    @Override
    public void setGanttConfiguration(IlvGanttConfiguration ganttConfiguration) {
        // The adapter leaves the old configuration before joining the new one, so it never gets
        // events from both. Passing null just detaches it.
        if (this.ganttConfiguration != null) {
            this.ganttConfiguration.removeVerticalExpandable(expandableAdapter);
        }
        this.ganttConfiguration = ganttConfiguration;
        if (this.ganttConfiguration != null) {
            this.ganttConfiguration.addVerticalExpandable(expandableAdapter);
        }
    }

    /**
     * Returns null while no configuration is attached.
     */
    protected final IlvGanttModel getGanttModel() {
        IlvGanttConfiguration config = getGanttConfiguration();
        return config == null ? null : config.getGanttModel();
    }

    public IlvJTreeRenderPolicy getRenderPolicy() {
        return getTree().getRenderPolicy(); 
    }

    public void setRenderPolicy(IlvJTreeRenderPolicy renderPolicy) {
        getTree().setRenderPolicy(renderPolicy); 
    }

    public TreeCellRenderer getRenderer() {
        return getRenderPolicy().getRenderer();
    }

    public TreeCellEditor getEditor() {
        return getRenderPolicy().getEditor();
    }

    @Override
    public String getValueAsText(IlvHierarchyNode row) {
        IlvJTree tree = getTree();
        IlvGanttConfiguration config = getGanttConfiguration();
        // The configuration's row index is used when attached, otherwise the tree's own.
        int index = (config != null) ? config.getRowIndex(row)
                                     : tree.getRowIndex(row);
        return tree.convertValueToText(row, false, false, false, index, false);
    }

    @Override
    public Object getValue(IlvHierarchyNode row) {
        return row;
    }

    @Override
    public void setValue(IlvHierarchyNode row, Object value) {
        // Without a render policy, the value is ignored.
        IlvJTreeRenderPolicy renderPolicy = getRenderPolicy();
        if (renderPolicy != null) {
            renderPolicy.setValue(row, value);
        }
    }

    @Override
    public boolean isEditable(IlvHierarchyNode row) {
        IlvJTree tree = getTree();
        TreePath tp = tree.getPathForRow(row);
        return tree.isPathEditable(tp);
    }

    /** 
     * Converts the point specified by <code>(xAbs, yAbs)</code> to coordinates 
     * relative to the cell at <code>rowIndex</code>. Only the x coordinate
     * is translated.
     * @param xAbs The absolute x coordinate to convert. 
     * @param yAbs The absolute y coordinate to convert. 
     * @param rowIndex The row containing the cell.
     * @return The converted point.
     */
    Point toCellPoint(int xAbs, int yAbs, int rowIndex) {
        // Throws IllegalStateException when the column is not in a table. For example, xAbs 150 in
        // a cell starting at x 100 gives x 50, while y is unchanged.
        int col = getColumnIndex();
        if (col < 0) {
            throw new IllegalStateException("Column is not part of a table");
        }
        JTable table = getTable();
        table.getIntercellSpacing();
        Rectangle cellRect = table.getCellRect(rowIndex, col, false);
        return new Point(xAbs - cellRect.x, yAbs);
    }

    /**
     * Returns the row height.
     * @return The row height.
     */
    public int getRowHeight() {
        return renderer.getRowHeight();
    }

    /**
     * Sets the row height.
     * @param height The height to set.
     */
    public void setRowHeight(int height) {
        // Skipped when unchanged, to avoid relayout of the tree.
        if (renderer.getRowHeight() != height) {
            renderer.setRowHeight(height);
        }
    }

    /**
     * Returns whether the root row always shows its expand handle in the gantt
     * chart, even if the root row is not visible.
     * @return A boolean indicating if the expand handles are visible.
     */
    public boolean isRootExpandIconVisible() {
        return rootExpandIconVisible;
    }

    /**
     * Sets whether the root row always shows its expand handle in the gantt
     * chart, even if the root row is not visible.
     * @param visible <code>true</code> to show the expand handles.
     */
    public void setRootExpandIconVisible(boolean visible) {
        if (rootExpandIconVisible != visible) {
            rootExpandIconVisible = visible;
            updateRootHandles();
        }
    }

    void updateRootHandles() {
        // Handles are shown when the root row is hidden or the flag forces them. A visible root
        // with the flag off shows none.
        boolean handles = !renderer.isRootVisible() || rootExpandIconVisible;
        if (handles != renderer.getShowsRootHandles()) {
            renderer.setShowsRootHandles(handles);
        }
    }

    @Override
    public void updateUI() {
        renderer.updateUI();
    }

    // ----------------------------------------------------------------------
    // Vertical expansion support
    // ----------------------------------------------------------------------

    /**
     * An adapter implementing {@link ilog.views.gantt.IlvVerticalExpandable}
     * that forwards the events of the Gantt configuration to the tree and
     * repaints the affected cells.
     */
    private class ExpandableAdapter implements IlvVerticalExpandable {
        public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration config) {
            getTree().setExpandableGanttConfigurationImpl(config);
        }

        @Override
        public void ganttModelChanged(final GanttModelChangedEvent event) {
            getTree().ganttModelChanged(event);
        }

        @Override
        public void validateRowHeights() {
        }

        @Override
        public void rowsInserted(RowsInsertedEvent event) {
            getTree().rowsInserted(event);

            final IlvHierarchyNode parent = event.getParent();
            if (parent == null) {
                // Root row inserted
                return;
            }

            final IlvGanttModel model = event.getGanttModel();

            // When the inserted rows are the only children, we have to force
            // a repaint because our renderer cannot manage expand / collapse handles.
            if (event.getChildren().length == model.getChildCount(parent)) {
                // ganttConfiguration is non-null here, because the adapter is only registered
                // while a configuration is set.
                if (ganttConfiguration.isRowVisible(parent)) {
                    if (event.getVisibleRowCount() == 0) {
                        // No inserted child is visible. We have to repaint
                        // the parent manually
                        IlvSwingUtil.invokeLater(new Runnable() {
                                public void run() {
                                    cellUpdated(parent);
                                }
                            });
                    }
                }
            }
        }

        @Override
        public void rowsRemoved(RowsRemovedEvent event) {
            getTree().rowsRemoved(event);

            final IlvHierarchyNode parent = event.getParent();
            if (parent == null) {
                // Root row removed
                return;
            }
            final IlvGanttModel model = event.getGanttModel();

            // Once the last child is removed, we have to force a repaint
            // because our renderer cannot manage expand / collapse handles.
            if (IlvGanttModelUtil.hasChildren(model, parent)) {
                // Still has children, no need to repaint it
                return;
            }

            if (ganttConfiguration.isRowVisible(parent)) {
                boolean mustRepaint = true;
                int[] rows = event.getChildRows();
                // A non-negative child row means that child was visible, and its removal already
                // repaints the area. Only when every removed child was hidden must the parent be
                // repainted by hand to drop its handle.
                for (int i = 0; i < rows.length && mustRepaint; i++) {
                    if (rows[i] >= 0) {
                        // A child was visible
                        mustRepaint = false;
                    }
                }

                if (mustRepaint) {
                    IlvSwingUtil.invokeLater(new Runnable() {
                            public void run() {
                                cellUpdated(parent);
                            }
                        });
                }
            }
        }

        @Override
        public void rowMoved(RowMovedEvent event) {
            getTree().rowMoved(event);

            IlvGanttModel gm = event.getGanttModel();

            IlvHierarchyNode oldParent = event.getOldParent();
            IlvHierarchyNode newParent = event.getNewParent();

            // Queue the repaints
            HashSet<IlvHierarchyNode> rowSet = new HashSet<IlvHierarchyNode>();
            rowSet.add(oldParent);
            rowSet.add(newParent);
            int i = event.getOldIndex();
            if (i > 0) {
                rowSet.add(gm.getChild(oldParent, i - 1));
            }

            i = event.getNewIndex();
            if (i > 0) {
                rowSet.add(gm.getChild(newParent, i - 1));
            }

            // These repaints run at once, unlike the deferred ones for inserts and removals.
            for (IlvHierarchyNode node : rowSet) {
                cellUpdated(node);
            }
        }

        @Override
        public void rowExpanded(RowExpandedEvent event) {
            getTree().rowExpanded(event);
        }

        @Override
        public void rowCollapsed(RowCollapsedEvent event) {
            getTree().rowCollapsed(event);
        }

        @Override
        public void rowHeightChanged(RowHeightChangedEvent event) {
            getTree().rowHeightChanged(event);
        }

        @Override
        public void rootRowVisibilityChanged(RootRowVisibilityChangedEvent event) {
            getTree().rootRowVisibilityChanged(event);
        }
    }

    // -------------------------------------------------------------------------
    // Implementation of the CellEditor classes to support mouse transformation
    // -------------------------------------------------------------------------

    /**
     * A TreeTableCellEditor implementation.
     */
    class TreeTableCellEditor implements TableCellEditor, IlvWrappedEditor {

        // The enclosing container that participates in the
        // table layout. It contains the actual cell editor
        // component.
        private Container container;
        private TreeCellEditor wrappedEditor;
        private TreeCellEditor realEditor;
        private boolean wrapInContainer = true;
        private Component editorComponent;
        private List<CellEditorListener> listeners =
                new ArrayList<CellEditorListener>();
        
        public TreeTableCellEditor() {
            if (!wrapInContainer) {
                container = createContainer();
            }
        }

        private Container createContainer() {
            return new EditorContainer();
        }

        private void setWrappedEditor(TreeCellEditor newEditor) {
            // Listeners are moved from the old real editor to the new one, so table listeners keep
            // receiving events across editor changes. The listeners list is the master copy.
            if (realEditor != null) {
                for (CellEditorListener l : listeners) {
                    realEditor.removeCellEditorListener(l);
                }
            }
            this.wrappedEditor = newEditor;
            realEditor = (TreeCellEditor) findRealEditor();
            if (realEditor != null) {
                for (CellEditorListener l : listeners) {
                    realEditor.addCellEditorListener(l);
                }
            }
        }
 
        /**
         * Finds and returns the first non IlvWrappedEditor.
         */
        private CellEditor findRealEditor() {
            CellEditor editor = wrappedEditor;
            CellEditor newEditor;
            // Walks a chain of wrapped editors down to the first editor that is not a wrapper. It
            // stops when a wrapper returns itself, which avoids an endless loop. A null wrapped
            // editor gives null.
            while (editor != null &&
                    editor instanceof IlvWrappedEditor) {
                newEditor = ((IlvWrappedEditor)editor).getRealEditor();
                if (editor == newEditor) {
                    break;
                } else {
                    editor = newEditor;
                }
            }
            return editor;
        }

        public CellEditor getRealEditor() {
            return realEditor;
        }

        public Object getCellEditorValue() {
            if (realEditor == null) {
                return null;
            }
            return realEditor.getCellEditorValue();
        }

        /**
         * Asks the real editor if cell is editable with the specified
         * <code>anEvent</code>. If the <code>anEvent</code> is a
         * <code>MouseEvent</code>, the coordinates of the
         * <code>MouseEvent</code> are first transformed to tree coordinates.
         * @param anEvent The event to consider.
         * @return The result of the delegation.
         */
        public boolean isCellEditable(EventObject anEvent) {
            // Without a real editor, nothing is editable.
            if (realEditor == null) {
                return false;
            }
            IlvJTree tree = getTree();
            JTable table = getTable();
            if (table == null) {
                return false;
            }
            if (anEvent instanceof MouseEvent) {
                MouseEvent mouseEvent = (MouseEvent) anEvent;
                // The row comes from the table, and the path from the tree. Clicks outside any
                // row, or on a row without a path, are not edits.
                int rowIndex = table.rowAtPoint(mouseEvent.getPoint());
                if (rowIndex < 0) {
                    return false;
                }
                IlvJTree tt = getTree();
                TreePath path = tt.getPathForRow(rowIndex);
                if (path == null) {
                    return false;
                }
                // Check if the point is on the line corresponding to
                // rowIndex.
                Rectangle rect = tt.getPathBounds(path);
                if (rect == null) {
                    return false;
                }
                Point p = toCellPoint(mouseEvent.getX(), mouseEvent.getY(),
                        rowIndex);
                // Clicks before the node's label are rejected: left of it in left-to-right trees,
                // right of it otherwise. That area is the indent and expand handle.
                if (tree.getComponentOrientation().isLeftToRight()) {
                    if (p.x < rect.x) {
                        return false;
                    }
                } else {
                    if (p.x > (rect.x + rect.width)) {
                        return false;
                    }
                }
                // The event is retargeted to the tree. x is relative to the cell, and y stays
                // absolute because the tree spans the full table height.
                MouseEvent newME = new MouseEvent(tree,
                        mouseEvent.getID(),
                        mouseEvent.getWhen(),
                        mouseEvent.getModifiersEx(),
                        p.x,
                        p.y,
                        mouseEvent.getClickCount(),
                        mouseEvent.isPopupTrigger(),
                        mouseEvent.getButton());
                return realEditor.isCellEditable(newME);
            } else {
                return realEditor.isCellEditable(anEvent);
            }
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            if (realEditor != null) {
                return realEditor.shouldSelectCell(anEvent);
            }
            return false;
        }

        public boolean stopCellEditing() {
            boolean retval;
            if (realEditor != null) {
                retval = realEditor.stopCellEditing();
            } else {
                retval = true;
            }
            // The editor component is released only if stopping succeeded. A refused stop keeps
            // the edit in place.
            if (retval && editorComponent != null) {
                if (container != null) {
                    container.remove(editorComponent);
                }
                editorComponent = null;
            }
            return retval;
        }

        public void cancelCellEditing() {
            if (realEditor != null) {
                realEditor.cancelCellEditing();
            }

            if (editorComponent != null) {
                editorComponent = null;
                if (container != null) {
                    container.remove(editorComponent);
                }
            }
        }

        /**
         * Listeners are also kept locally so they can be moved when the real editor changes.
         */
        public void addCellEditorListener(CellEditorListener l) {
            listeners.add(l);
            if (realEditor != null) {
                realEditor.addCellEditorListener(l);
            }
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.remove(l);
            if (realEditor != null) {
                realEditor.removeCellEditorListener(l);
            }
        }

        /**
         * Returns the component used to edit the specified table cell.
         * The component is obtained from the real editor with the tree
         * of this column, using the expanded and leaf state of the tree
         * path at <code>row</code>.
         * @param table The component asking for the editor.
         * @param value Indicates the cell value.
         * @param isSelected If true, the cell is to be rendered with selection highlighting.
         * @param row The row index to render.
         * @param column The column index to render.
         * @return The editor component, or the container if this editor
         * wraps it in a container. 
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            if (realEditor == null) {
                return null;
            }
            JTree tt = getTree();
            TreeModel treeModel = tt.getModel();
            TreePath path = tt.getPathForRow(row);
            boolean expanded = tt.isExpanded(path);
            // leaf is false when the tree has no model or no path exists for the row.
            boolean leaf = treeModel != null && path != null &&
                treeModel.isLeaf(path.getLastPathComponent());
            editorComponent = realEditor.getTreeCellEditorComponent(tt,
                    value,
                    isSelected,
                    expanded,
                    leaf,
                    row);
            editorComponent.setFont(table.getFont());
            // Without a container, the editor component goes to the table directly.
            if (container == null) {
                return editorComponent;
            } else {
                container.add(editorComponent);
                return container;
            }
        }
    } // end of class TreeTableCellEditor

    // -------------------------------------------------------------------------

    /*
     * A tree used as table cell renderer, supporting cell focus.
     */
    class TreeTableCellRenderer
        extends IlvJTree
        implements TableCellRenderer {

        private int row;
        private IlvHierarchyNode node;
        private boolean hasFocus;
        private Border focusBorder;
        private Color focusForeground;
        private Color focusBackground;
        private Rectangle cellRect;

        // Only needed at initialization
        private boolean initialized = false;

        TreeTableCellRenderer() {
            super();
            // Disable row separators.
            putClientProperty("IlvJTree.rowSeparators", Boolean.FALSE);
            // Draw angled lines between the nodes.
            putClientProperty("JTree.lineStyle", "Angled");
            initialized = true;
            updateUI();
        }

        @Override
        public void updateUI() {
            // The JTree constructor calls updateUI before this subclass has set its fields. That
            // first call is skipped, and the constructor calls updateUI again once initialized is
            // true, so the focus border and colors get loaded.
            if (!initialized) {
                // Update UI can be called by the super's constructor.
                // We ignore this first call.
                return;
            }
            super.updateUI();
            focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
            focusForeground = UIManager.getColor("Table.focusCellForeground");
            focusBackground = UIManager.getColor("Table.focusCellBackground");
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            if (x < 0 || y < 0 || width <= 0 || height <= 0) {
                return;
            }
            JComponent tc = IlvTreeColumn.this.getTable();
            if (tc == null) {
                super.setBounds(x, y, width, height);
                return;
            }
            int h = tc.getHeight();
            // The tree always sits at y 0 and spans the full table height, so its rows line up
            // with table rows. paint then shifts it to the rendered node. Calls with negative or
            // empty bounds are ignored.
            super.setBounds(x, 0, width, h);
        }

        @Override
        public void rowUpdated(IlvHierarchyNode row) {
            super.rowUpdated(row);
            // The table cell is repainted too, since the tree is only drawn through it.
            IlvTreeColumn.this.cellUpdated(row);
        }

        @Override
        public void setRootVisible(boolean rootVisible) {
            super.setRootVisible(rootVisible);
            // The handle setting depends on root visibility, so it is recomputed here.
            IlvTreeColumn.this.updateRootHandles();
        }

        private Rectangle getRowBounds(IlvHierarchyNode row) {
            IlvGanttConfiguration config = IlvTreeColumn.this.getGanttConfiguration();
            Rectangle ret = config.getVisibleRowBounds(row);
            // Consider the row margin defined in the JTable
            ret.y += IlvTreeColumn.this.getTable().getRowMargin() / 2;
            return ret;
        }
        @Override
        public void paint(Graphics g) {
            // The renderer is a tree as tall as the whole table, so it is translated up by the
            // row's y to bring this node's row to the top of the cell. For example, with bounds.y
            // = 120, tree row 120 is painted at cell y 0. The translation is floored to whole
            // pixels so rows are not drawn at fractional offsets.
            Rectangle bounds = getRowBounds(node);
            // Clip the drawing area
            Shape clip = g.getClip();
            Graphics2D g2d = (Graphics2D) g;
            AffineTransform tr = g2d.getTransform();
            AffineTransform at = g2d.getTransform();
            AffineTransform t = new AffineTransform(1.0, 0.0, 0.0, 1.0, 0.0, -(double) bounds.y);
            at.concatenate(t);
            at.setTransform(at.getScaleX(),
                            at.getShearY(),
                            at.getShearX(),
                            at.getScaleY(),
                            Math.floor(at.getTranslateX()),
                            Math.floor(at.getTranslateY()));
            g2d.setTransform(at);
            // The clip is set after the transform, so it is in tree coordinates and covers only
            // this node's row, one pixel short of the cell edge.
            g2d.clipRect(0, 
                         bounds.y,
                         getWidth() - 1,
                         bounds.height - 1);
            if (g2d.getClipBounds().height >= bounds.height) {
                // Shrink the clip once more to keep off the cell border.
                g2d.clipRect(0, bounds.y, getWidth() - 2, bounds.height - 2);
            }
            super.paint(g);
            // Restore transform and clip
            g2d.setTransform(tr);
            g.setClip(clip);

            if (hasFocus) {
                focusBorder.paintBorder(IlvTreeColumn.this.getTable(),
                                        g,
                                        0,
                                        0,
                                        cellRect.width,
                                        cellRect.height);
            }
        }

        @Override
        public String getToolTipText(MouseEvent event) {
            if (event == null) {
                return null;
            }
            Rectangle bounds = getRowBounds(node);
            Point pt = event.getPoint();
            // Consider the peculiar rendering algorithm
            event = new MouseEvent(this,
                                   event.getID(),
                                   event.getWhen(),
                                   event.getModifiersEx(),
                                   pt.x,
                                   pt.y + bounds.y,
                                   event.getClickCount(),
                                   event.isPopupTrigger(),
                                   event.getButton());
            return super.getToolTipText(event);
        }

        /**
         * Returns the component associated with the specified row index and column index. 
         * @param table The component asking for the TableCellRenderer.
         * @param value The value of the cell to render.
         * @param isSelected Indicates if this cell is selected.
         * @param hasFocus Indicates if this cell has focus.
         * @param row The row index of the cell to render.
         * @param column The column index of the cell to render.
         * @return This tree, which is also the TableCellRenderer.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            Color fg;
            Color bg;
        
            // Focus colors apply only to a focused cell that is also editable. Otherwise selection
            // colors apply, then the table's own colors.
            if (hasFocus && table.isCellEditable(row, column)) {
                fg = focusForeground;
                bg = focusBackground;
            } else if (isSelected) {
                fg = table.getSelectionForeground();
                bg = table.getSelectionBackground();
            } else {
                fg = table.getForeground();
                bg = table.getBackground();
            }

            setBackground(bg);
            setFont(table.getFont());
            TreeCellRenderer renderer = getCellRenderer();
            // A DefaultTreeCellRenderer takes the colors as its non-selection colors. Other
            // component renderers get them set directly.
            if (renderer instanceof DefaultTreeCellRenderer) {
                DefaultTreeCellRenderer dtr = (DefaultTreeCellRenderer) renderer;
                dtr.setTextNonSelectionColor(fg);
                dtr.setBackgroundNonSelectionColor(bg);
            } else if (renderer instanceof JComponent) {
                JComponent c = (JComponent) renderer;
                c.setForeground(fg);
                c.setBackground(bg);
                c.setFont(table.getFont());
            }

            // cellRect is refreshed only for the focused cell, and paint uses it only while
            // hasFocus is true.
            if (hasFocus) {
                cellRect = table.getCellRect(row, column, false);
            }

            this.hasFocus = hasFocus;
            // The value must be an IlvHierarchyNode, as getValue returns the row itself.
            node = (IlvHierarchyNode) value;
            this.row = row;

            return this;
        }
    } // End TreeTableCellRenderer
    
    /**
     * A container holding a single table cell editor component. It
     * overrides {@link #addImpl} and {@link #remove(Component)} to manage
     * that component.
     */
    static class EditorContainer extends JComponent {

        private int editorX = 40;
        private Component editorComponent;

        public EditorContainer() {
            setLayout(null);
            setOpaque(false);
        }

        /**
         * Every add goes to the single editor slot and replaces any previous editor component.
         */
        @Override
        protected void addImpl(Component comp, Object constraints, int index) {
            setEditorComponent(comp, index);
        }

        private void setEditorComponent(Component newComp, int index) {
            // Changes to the component hierarchy are made under the AWT tree lock.
            synchronized(getTreeLock()) {
                if (editorComponent != null) {
                    remove(editorComponent);
                }
                editorComponent = newComp;
                // Set the border
                if (editorComponent instanceof JComponent) {
                    JComponent c = (JComponent) editorComponent;
                    // The container takes over the editor's border. Text fields keep the standard
                    // text field border, and other components lose theirs until removal gives it
                    // back.
                    setBorder(c.getBorder());
                    if (c instanceof JTextField) {
                        // Restore the TextField border.
                        c.setBorder(UIManager.getBorder("TextField.border"));
                    } else {
                        c.setBorder(null);
                    }
                }
                super.addImpl(editorComponent, null, index);
            }
        }

        @Override
        public void remove(Component comp) {
            synchronized(getTreeLock()) {
                // Removing the editor component goes through removeEditorComponent, so its border
                // is given back.
                if (editorComponent == comp) {
                    // Let's remove this components and get rid of our references
                    // to it.
                    removeEditorComponent();
                } else {
                    super.remove(comp);
                }
            }
        }

        private void removeEditorComponent() {
            synchronized(getTreeLock()) {
                if (editorComponent != null ) {
                    if (editorComponent instanceof JComponent) {
                        ((JComponent) editorComponent).setBorder(getBorder());
                        setBorder(null);
                    }
                    super.remove(editorComponent);
                }
                editorComponent = null;
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            paintBackground(g);
            super.paintComponent(g);
        }

        private void paintBackground(Graphics g) {
            // Fills the area left of the editor component.
            g.setColor(Color.green);
            g.fillRect(0, 0, editorX, getHeight());
        }

        @Override
        public void doLayout() {
            Dimension d = getSize();
            if (editorComponent != null) {
                Insets ins = getInsets();
                // Place the editor inside the insets, with a 1 pixel
                // margin.
                editorComponent.getPreferredSize();
                editorComponent.setLocation(editorX, 0);
                // The editor starts at editorX and keeps a one-pixel margin inside the insets. For
                // example, size 200x20 with no insets gives bounds (40, 1, 159, 18).
                editorComponent.setBounds(editorX,
                                          ins.top + 1,
                                          (d.width - (editorX + ins.right + 1)),
                                          (d.height - (ins.top + ins.bottom + 2)));
            }
        }
    } // End of class EditorContainer

}
