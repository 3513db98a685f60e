/*
 * Shows the visible rows of a Gantt configuration as the rows of a Swing table, with one
 * IlvJTableColumn wrapper behind each table column. The private GanttTableModel turns a row index
 * into a hierarchy node through the configuration, and a model column index into a wrapper through
 * TableColumnCache. The row event handlers turn hierarchy changes into table model events and
 * per-row heights, and they keep any open cell editor on the node it was editing. A table-level
 * base text direction falls back to a parent value, and each column's direction falls back to the
 * table's, before any of them reaches renderers, editors and tree columns. A custom selection
 * model holds back outside listeners while a row move is replayed.
 */
package ilog.views.gantt.swing;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvRowRange;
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
import ilog.views.util.annotation.NoWarning;
import ilog.views.util.text.IlvBidiUtil;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Swing table tied to at most one Gantt configuration at a time. Columns must be added as
 * IlvJTableColumn wrappers. The model, the column cache and the selection model are internal, and
 * they stay consistent only when the change methods and row event handlers below are used.
 */
@NoWarning("javax.swing.JTable.<init>")
public class IlvJTable extends JTable implements IlvVerticalExpandable {
    /**
     * Private model created once in the constructor; its fire methods are the only way row and
     * column changes reach JTable.
     */
    private GanttTableModel tableModel;
    /**
     * Maps model column indices to wrappers; indices come from an increasing counter and are not
     * handed out again.
     */
    private TableColumnCache columnCache;
    /**
     * Tree columns currently in the table, kept so that direction changes can be pushed to their
     * trees.
     */
    private List<IlvTreeColumn> treeColumns;
    private TreeColumnExpandListener treeColumnExpandListener;
    private IlvGanttConfiguration ganttConfiguration;
    /**
     * Table's own direction; the value 513 makes getEffectiveBaseTextDirection use
     * parentBaseTextDirection instead.
     */
    private int baseTextDirection;
    /**
     * Fallback used when the table's own value is 513; the setter rejects 513, so the effective
     * direction is never 513.
     */
    private int parentBaseTextDirection;
    /**
     * Strategy for tooltip text and position; when null, the plain JTable tooltip behaviour is
     * used.
     */
    private ToolTipPolicy toolTipPolicy;
    /**
     * Node whose cell is being edited, so the editing row can be found again after rows shift
     * above it.
     */
    private transient IlvHierarchyNode editingNode;
    /**
     * Key event that is being dispatched through key bindings, or null outside processKeyBinding.
     */
    private KeyEvent currentKeyEvent;
    
    public IlvJTable() {
        baseTextDirection = 513;
        parentBaseTextDirection = 514;
        toolTipPolicy = new DefaultToolTipPolicy();
        tableModel = new GanttTableModel();
        columnCache = new TableColumnCache();
        treeColumns = new ArrayList<IlvTreeColumn>();
        treeColumnExpandListener = new TreeColumnExpandListener();
        // With automatic creation off, setModel and header-row events never replace the
        // wrapper-backed columns with plain TableColumns built from the model.
        this.setAutoCreateColumnsFromModel(false);
        this.setModel(tableModel);
    }
    
    /**
     * Looks up by model index, not view index, so the result does not depend on how the user has
     * reordered columns.
     */
    private IlvJTableColumn getColumnByModelIndex(int modelIndex) {
        return columnCache.get(modelIndex);
    }
    
    public int getColumnIndex(Object identifier) {
        TableColumnModel columnModel = getColumnModel();
        return columnModel.getColumnIndex(identifier);
    }
    
    
    /**
     * Compares by identity with each column in view order and returns the view index, or -1 when
     * the column is not in this table.
     */
    public int getColumnIndex(TableColumn aColumn) {
        TableColumnModel columnModel = getColumnModel();
        for (int i = 0, n = columnModel.getColumnCount(); i < n; i++) {
            if (columnModel.getColumn(i) == aColumn) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Resolves through the wrapper's TableColumn, so a wrapper that is not added yields -1.
     */
    public int getColumnIndex(IlvJTableColumn aColumn) {
        return this.getColumnIndex(this.getColumn(aColumn));
    }
    
    public TableColumn getColumn(int index) {
        return getColumnModel().getColumn(index);
    }
    
    public TableColumn getColumn(IlvJTableColumn aColumn) {
        return aColumn.getColumn();
    }
    
    /**
     * The index is a view index; JTable's getColumn throws for an out-of-range index.
     */
    public IlvJTableColumn getTableColumn(int index) {
        return getTableColumn(getColumn(index));
    }
    
    /**
     * JTable's getColumn(Object) throws IllegalArgumentException when no column has this
     * identifier.
     */
    public IlvJTableColumn getTableColumn(Object identifier) {
        return getTableColumn(getColumn(identifier));
    }
    
    /**
     * Null when the TableColumn is not registered, or when its model index belongs to a different
     * wrapper.
     */
    public IlvJTableColumn getTableColumn(TableColumn aColumn) {
        return columnCache.get(aColumn);
    }
    
    /**
     * Null for columns that are not tree columns, so callers can use a null check as the type
     * test.
     */
    public IlvTreeColumn getTreeColumn(int index) {
        IlvJTableColumn tableColumn = getTableColumn(index);
        return (tableColumn instanceof IlvTreeColumn)?
            (IlvTreeColumn) tableColumn : null;
    }
    
    public IlvTreeColumn getTreeColumn(Object identifier) {
        IlvJTableColumn tableColumn = getTableColumn(identifier);
        return (tableColumn instanceof IlvTreeColumn)?
            (IlvTreeColumn) tableColumn : null;
    }
    
    public IlvTreeColumn getTreeColumn(TableColumn aColumn) {
        IlvJTableColumn tableColumn = getTableColumn(aColumn);
        return (tableColumn instanceof IlvTreeColumn)?
            (IlvTreeColumn) tableColumn : null;
    }
    
    /**
     * A bare TableColumn would have no wrapper in the cache, so the model could neither read nor
     * write its cells.
     */
    @Override
    public void addColumn(TableColumn aColumn) {
        throw new UnsupportedOperationException(
            "Use addColumn(IlvJTableColumn) instead");
    }
    
    /**
     * Registers the wrapper first so it gets the next model index, then gives tree columns the
     * table's effective direction, links table and configuration, and stamps the index on the
     * TableColumn before JTable sees it. Example: adding three columns gives model indices 0, 1
     * and 2; removing the first and adding another gives 3, not 0.
     */
    public void addColumn(IlvJTableColumn aColumn) {
        int modelIndex = columnCache.add(aColumn);
        if (aColumn instanceof IlvTreeColumn) {
            IlvTreeColumn treeColumn = (IlvTreeColumn) aColumn;
            treeColumn.getTree().
                setDefaultBaseTextDirection(getEffectiveBaseTextDirection());
            treeColumns.add(treeColumn);
        }
        aColumn.setTable(this);
        if (ganttConfiguration != null) {
            aColumn.setGanttConfiguration(ganttConfiguration);
        }
        TableColumn column = aColumn.getColumn();
        column.setModelIndex(modelIndex);
        super.addColumn(column);
    }
    
    /**
     * Routes JTable's own removal path through the wrapper-aware overload so the cache and the
     * tree-column list stay in step.
     */
    @Override
    public void removeColumn(TableColumn column) {
        removeColumn(getTableColumn(column));
    }
    
    /**
     * Does nothing when the cache does not hold this exact wrapper under its model index. After
     * removal, a tree column's tree gets its default direction reset to 514 instead of the table's
     * value.
     */
    public void removeColumn(IlvJTableColumn aColumn) {
        if (columnCache.remove(aColumn) == null) {
            return;
        }
        super.removeColumn(aColumn.getColumn());
        if (ganttConfiguration != null) {
            aColumn.setGanttConfiguration(null);
        }
        aColumn.setTable(null);
        if (aColumn instanceof IlvTreeColumn) {
            IlvTreeColumn treeColumn = (IlvTreeColumn) aColumn;
            treeColumns.remove(treeColumn);
            treeColumn.getTree().setDefaultBaseTextDirection(514);
        }
    }
    
    /**
     * Fails like JTable's getColumn(Object) when the identifier is unknown.
     */
    public void removeColumn(Object identifier) {
        removeColumn(getColumn(identifier));
    }
    
    /**
     * Visits every registered wrapper, whether or not JTable still shows it; null detaches them.
     */
    private void setGanttConfigurationOnColumns(
        IlvGanttConfiguration configuration) {
        for(Iterator it = columnCache.iterator(); it.hasNext(); ) {
            IlvJTableColumn aColumn = (IlvJTableColumn) it.next();
            aColumn.setGanttConfiguration(configuration);
        }
    }
    
    public ULocale getULocale() {
        return IlvLocaleUtil.getComponentULocale(this);
    }

    /**
     * Stores the ULocale as a client property and mirrors it into the AWT locale, but only when it
     * differs from the current one; a null ULocale clears the AWT locale.
     */
    public void setULocale(ULocale l) {
        if (!getULocale().equals(l)) {
            putClientProperty("ulocale", l);
            super.setLocale((l != null) ? l.toLocale() : null);
        }
    }
    
    /**
     * Goes through setULocale so the client property and the AWT locale cannot drift apart.
     */
    @Override
    public void setLocale(Locale l) {
        setULocale(ULocale.forLocale(l));
    }
    
    @Override
    public void setComponentOrientation(ComponentOrientation newOrientation) {
        // The old value is read before super changes it, so the change hook gets the real before
        // and after states.
        ComponentOrientation oldOrientation = getComponentOrientation();
        super.setComponentOrientation(newOrientation);
        if (newOrientation != oldOrientation) {
            // ComponentOrientation values are compared by reference here, which works because they
            // are shared constants.
            componentOrientationChanged(oldOrientation, newOrientation);
        }
    }
    
    /**
     * Only a flip between left-to-right and right-to-left can change rendering. That happens when
     * the effective direction is 514, which resolves from the orientation, or when the resolved
     * direction is 527.
     */
    protected void componentOrientationChanged(
        ComponentOrientation oldValue, ComponentOrientation newValue) {
        // If the direction is resolved when component orientation changes, also
        // fire resolved direction change
        if (newValue.isLeftToRight() != oldValue.isLeftToRight()
            && (getEffectiveBaseTextDirection() == 514
            || getResolvedBaseTextDirection() == 527))
            baseTextDirectionChanged();
    }
    
    public final int getBaseTextDirection() {
        return baseTextDirection;
    }
    
    /**
     * Accepts only the five listed values. Listeners are notified only if the effective direction
     * changes. Example: parent 514 and own 513, then own set to 514 gives effective 514 before and
     * after, so nothing is fired.
     */
    public void setBaseTextDirection(int baseTextDirection) {
        if (baseTextDirection != 514 
            && baseTextDirection != 527
            && baseTextDirection != 516
            && baseTextDirection != 520
            && baseTextDirection != 513)
            throw new IllegalArgumentException();
        
        if (baseTextDirection != this.baseTextDirection) {
            int oldResolved = getResolvedBaseTextDirection();
            int oldEffective = getEffectiveBaseTextDirection();
            this.baseTextDirection = baseTextDirection;
            int newResolved = getResolvedBaseTextDirection();
            int newEffective = getEffectiveBaseTextDirection();
            if (newEffective != oldEffective)
                baseTextDirectionResolvedChanged(oldResolved, newResolved);
        }
    }
    
    public final int getParentBaseTextDirection() {
        return parentBaseTextDirection;
    }

    /**
     * Same pattern as setBaseTextDirection, but 513 is rejected, which guarantees the fallback
     * chain ends at a concrete value.
     */
    public void setParentBaseTextDirection(int baseTextDirection) {
        if (baseTextDirection != 514 &&
            baseTextDirection != 527 &&
            baseTextDirection != 516 &&
            baseTextDirection != 520)
            throw new IllegalArgumentException();

        if (baseTextDirection != this.parentBaseTextDirection) {
            int oldResolved = getResolvedBaseTextDirection();
            int oldEffective = getEffectiveBaseTextDirection();
            this.parentBaseTextDirection = baseTextDirection;
            int newResolved = getResolvedBaseTextDirection();
            int newEffective = getEffectiveBaseTextDirection();
            if (newEffective != oldEffective)
                baseTextDirectionResolvedChanged(oldResolved, newResolved);
        }
    }
    
    /**
     * Own value unless it is 513, in which case the parent's value is returned.
     */
    int getEffectiveBaseTextDirection() {
        int btd = getBaseTextDirection();
        if (btd == 513)
            btd = getParentBaseTextDirection();
        return btd;
    }
    
    /**
     * Turns 514 into 516 for a left-to-right component or 520 otherwise; other values pass
     * through, so the result is 516, 520 or 527.
     */
    public int getResolvedBaseTextDirection() {
        int btd = getEffectiveBaseTextDirection();
        if (btd == 514)
            btd = getComponentOrientation().isLeftToRight()?
                516 : 520;
        return btd;
    }
    
    /**
     * Tree columns get the new effective value even when the resolved value is unchanged; the
     * table repaints only when the resolved value changed.
     */
    void baseTextDirectionResolvedChanged(int oldResolved, int newResolved) {
        // Notify the tree columns that their inherited bidi direction
        // may have changed
        for(IlvTreeColumn column : treeColumns) {
            column.getTree().setDefaultBaseTextDirection(getEffectiveBaseTextDirection());
        }
        if (newResolved != oldResolved)
            baseTextDirectionChanged();
    }
    
    /**
     * Scans view columns until one needs the table direction: any non-tree column, or a tree
     * column whose tree has 513 as its own direction. Because the loop breaks on the first true,
     * the flag ends true exactly when such a column exists. A table with no columns is not
     * repainted.
     */
    protected void baseTextDirectionChanged() {
        boolean baseTextDirectionRequiredForRendering = false;
        for(int i = 0, n = getColumnCount(); i < n; i++) {
            IlvTreeColumn treeColumn = getTreeColumn(i);
            if (treeColumn != null) {
                // For tree columns, the change is needed only when the
                // tree inherits its text direction
                baseTextDirectionRequiredForRendering =
                    treeColumn.getTree().getBaseTextDirection() ==
                    513;
            } else {
                // Always needed for other kinds of columns
                baseTextDirectionRequiredForRendering = true;
            }
            if (baseTextDirectionRequiredForRendering)
                break;
        }
        if (baseTextDirectionRequiredForRendering)
            repaint();
    }	
    
    /**
     * Only TableColumns implementing IlvTableColumnWithBTD carry a direction; all others report
     * 513, which means they follow the table.
     */
    public int getColumnBaseTextDirection(IlvJTableColumn aColumn) {
        TableColumn column = aColumn.getColumn();
        if (column instanceof IlvTableColumnWithBTD)
            return ((IlvTableColumnWithBTD) column).getBaseTextDirection();
        else
            return 513;
    }
    
    /**
     * View-index form; an unregistered column also reports 513.
     */
    public final int getColumnBaseTextDirection(int columnIndex) {
        IlvJTableColumn aColumn = getTableColumn(columnIndex);
        if (aColumn != null)
            return getColumnBaseTextDirection(aColumn);
        else
            return 513;
    }
    
    /**
     * Validates first, so an invalid value throws even for a column that cannot store it. Columns
     * without IlvTableColumnWithBTD silently keep 513. Notification happens only when the column's
     * effective direction changes.
     */
    public void setColumnBaseTextDirection(IlvJTableColumn aColumn, int textBaseDirection) {
        if (textBaseDirection != 514 &&
            textBaseDirection != 527 &&
            textBaseDirection != 516 &&
            textBaseDirection != 520 &&
            textBaseDirection != 513)
            throw new IllegalArgumentException();
        
        TableColumn column = aColumn.getColumn();
        if (column instanceof IlvTableColumnWithBTD) {
            if (textBaseDirection != ((IlvTableColumnWithBTD) column).getBaseTextDirection()) {
                int oldResolved = getResolvedColumnBaseTextDirection(aColumn);
                int oldEffective = getEffectiveColumnBaseTextDirection(aColumn);
                ((IlvTableColumnWithBTD) column).setBaseTextDirection(textBaseDirection);
                int newResolved = getResolvedColumnBaseTextDirection(aColumn);
                int newEffective = getEffectiveColumnBaseTextDirection(aColumn);
                if (newEffective != oldEffective)
                    columnBaseTextDirectionResolvedChanged(aColumn, oldResolved, newResolved);
            }
        }
    }
    
    /**
     * Unknown view index is ignored without error.
     */
    public void setColumnBaseTextDirection(int columnIndex, int textBaseDirection) {
        IlvJTableColumn aColumn = getTableColumn(columnIndex);
        if (aColumn != null) {
            setColumnBaseTextDirection(aColumn, textBaseDirection);
        }
    }
    
    /**
     * Falls back to the table's resolved value, not its effective value, so a column on 513 gets
     * 516, 520 or 527.
     */
    int getEffectiveColumnBaseTextDirection(IlvJTableColumn aColumn) {
        int btd = getColumnBaseTextDirection(aColumn);
        if (btd == 513)
            btd = getResolvedBaseTextDirection();
        return btd;
    }
    
    /**
     * Only a column set explicitly to 514 reaches the orientation test here; inherited values are
     * already resolved.
     */
    public int getResolvedColumnBaseTextDirection(IlvJTableColumn aColumn) {
        int btd = getEffectiveColumnBaseTextDirection(aColumn);
        if (btd == 514)
            btd = getComponentOrientation().isLeftToRight()?
                516 : 520;
        return btd;
    }
    
    /**
     * When no wrapper is found at this view index, the table's own resolved direction is used.
     */
    public int getResolvedColumnBaseTextDirection(int columnIndex) {
        IlvJTableColumn aColumn = getTableColumn(columnIndex);
        if (aColumn != null)
            return getResolvedColumnBaseTextDirection(aColumn);
        else
            return getResolvedBaseTextDirection();
    }
    
    void columnBaseTextDirectionResolvedChanged(IlvJTableColumn column,
        int oldResolved, int newResolved) {
        if (newResolved != oldResolved)
            columnBaseTextDirectionChanged(column);
    }
    
    /**
     * Repaints the whole table, but only while the column is still in the view.
     */
    protected void columnBaseTextDirectionChanged(IlvJTableColumn column) {
        int index = getColumnIndex(column);
        if (index >= 0)
            repaint();
    }
    
    /**
     * JTable can start editing the focused cell from a typed key; typed keys with Alt or Ctrl held
     * are consumed so they never reach that handling.
     */
    @Override
    protected void processKeyEvent(final KeyEvent evt) {
        // Consume key typed events while Alt or Ctrl is down
        if (evt.getID() == KeyEvent.KEY_TYPED &&
            (evt.isAltDown() || evt.isControlDown()))
            evt.consume();
        if (!evt.isConsumed())
            super.processKeyEvent(evt);
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Kept only while super dispatches the bindings, so an edit started by a binding receives
        // the triggering key event.
        this.currentKeyEvent = e;
        boolean result = super.processKeyBinding(ks, e, condition, pressed);
        // Cleared afterwards so edits started later, for example by the mouse, pass null as their
        // event.
        this.currentKeyEvent = null;
        return result;
    }

    @Override
    public boolean editCellAt(int row, int column) {
        return editCellAt(row, column, currentKeyEvent);
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        // After a successful start, focus moves into the editor and the edited node is recorded so
        // the row handlers can move or cancel the editor when rows change.
        boolean result = super.editCellAt(row, column, e);
        if (result) {
            editorComp.requestFocus();
            editingNode = ganttConfiguration.getRow(row);
        }
        return result;
    }

    @Override
    public void removeEditor() {
        // Clears the node after super has removed the editor, so handlers no longer try to follow
        // it.
        super.removeEditor();
        editingNode = null;
    }

    // Bidi : defines the component orientation of the rendered component.
    @Override
    public Component prepareRenderer(TableCellRenderer renderer,
                                     int row, int column) {
        // Every renderer component gets the table's orientation. With advanced bidi on, plain
        // DefaultTableCellRenderer text is also rewritten using the column's resolved direction,
        // with the view column index used to look it up.
        Component tableCellRendererComponent = super.prepareRenderer(renderer,
                                                                     row,
                                                                     column);
        tableCellRendererComponent.setComponentOrientation(this.getComponentOrientation());
        
        // Bidi : direct the text by the column base text direction if
        //        Advanced Bidi is on and the renderer is a DefaultTableCellRenderer
        if (tableCellRendererComponent instanceof DefaultTableCellRenderer
            && IlvBidiUtil.isAdvancedBidiOn()) {
            DefaultTableCellRenderer tableCellRenderer = (DefaultTableCellRenderer)tableCellRendererComponent;
            int btd = getResolvedColumnBaseTextDirection(column);
            tableCellRenderer.setText(
                IlvBidiUtil.getDirectedString(tableCellRenderer.getText(),
                                              btd,
                                              this.getComponentOrientation()));
        }
        return tableCellRendererComponent;
    }

    /**
     * Prepares the cell editor for the View.
     * The component orientation of the component and the jtextcomponent
     * wrapped inside it need to be setup explicitly.
     *
     * @param editor cell editor.
     * @param row row number.
     * @param column column number.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // With advanced bidi on, text editors get the marks stripped that the renderer added, an
        // orientation chosen from the text and the column direction, and a bidi document handler
        // when the direction is 527. Every other editor simply takes the table orientation,
        // applied to it and its children.
        Component cellEditorComponent = super.prepareEditor(editor, row, column);

        // Bidi : removes the marks of the text of the cell editor.
        if (cellEditorComponent instanceof JTextComponent &&
            IlvBidiUtil.isAdvancedBidiOn()) {
            JTextComponent jTextComponent = (JTextComponent)cellEditorComponent;
            int btd = getResolvedColumnBaseTextDirection(column);
            String text = jTextComponent.getText();
            text = IlvBidiUtil.removeMarksFromString(text);
            jTextComponent.applyComponentOrientation(
                IlvBidiUtil.isStringRTL(text,
                                        btd,
                                        this.getComponentOrientation()) ?
                ComponentOrientation.RIGHT_TO_LEFT :
                ComponentOrientation.LEFT_TO_RIGHT);
            jTextComponent.setText(text);
            if (btd == 527) {
                IlvBidiUtil.setBidiDocumentHandler(jTextComponent,
                                                   jTextComponent.getComponentOrientation());
            }
        }
        else {
            cellEditorComponent.applyComponentOrientation(this.getComponentOrientation());
        }
        return cellEditorComponent;
    }
    
    /**
     * JTable calls this while it is being constructed, so every IlvJTable starts with the
     * move-aware model below.
     */
    @Override
    protected ListSelectionModel createDefaultSelectionModel() {
        return new DefaultSelectionModel();
    }
    
    /**
     * JTable's setRowHeight(int) drops all per-row heights, so the uniform height comes first and
     * per-row overrides are reapplied only for rows that differ from it. With fixed row heights
     * the uniform height is enough. Without a configuration nothing changes.
     */
    private void applyRowHeights() {
        if (ganttConfiguration == null) {
            return;
        }
        int defaultRowHeight = ganttConfiguration.getRowHeight();
        setRowHeight(defaultRowHeight);
        if (ganttConfiguration.isFixedRowHeight()) {
            return;
        }
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++) {
            IlvHierarchyNode row = ganttConfiguration.getRow(i);
            int rowHeight = ganttConfiguration.getRowHeight(row);
            if (rowHeight != defaultRowHeight) {
                setRowHeight(i, rowHeight);
            }
        }
    }
    
    /**
     * Node i belongs at row range.getFirst() + i; for example, a range starting at 5 puts nodes[2]
     * on row 7. A configuration must be attached.
     */
    private void applyRowHeights(IlvHierarchyNode[] nodes, IlvRowRange range) {
        if (ganttConfiguration.isFixedRowHeight()) {
            return;
        }
        int defaultRowHeight = ganttConfiguration.getRowHeight();
        int offset = range.getFirst();
        for (int i = 0; i < nodes.length; i++) {
            IlvHierarchyNode node = nodes[i];
            int rowHeight = ganttConfiguration.getRowHeight(node);
            if (rowHeight != defaultRowHeight) {
                setRowHeight(offset + i, rowHeight);
            }
        }
    }

    @Override
    public int getEditingRow() {
        return super.getEditingRow();
    }
    
    @Override
    public void updateUI() {
        super.updateUI();
        // JTable's constructor calls updateUI before this class's fields are assigned, so the
        // cache may still be null here.
        if (columnCache == null) return;
        for(Iterator it = columnCache.iterator(); it.hasNext(); ) {
            IlvJTableColumn aColumn = (IlvJTableColumn) it.next();
            aColumn.updateUI();
        }
    }
    
    public IlvJTableHeader getHeader() {
        // Null when the header has been replaced with one that is not an IlvJTableHeader.
        JTableHeader header = getTableHeader();
        return (header instanceof IlvJTableHeader)? (IlvJTableHeader) header : null;
    }
    
    @Override
    protected JTableHeader createDefaultTableHeader() {
        // Installs the custom header type that getHeader expects.
        return new IlvJTableHeader(columnModel);
    }
    
    public ToolTipPolicy getToolTipPolicy() {
        return toolTipPolicy;
    }
    
    public void setToolTipPolicy(ToolTipPolicy toolTipPolicy) {
        this.toolTipPolicy = toolTipPolicy;
    }
    
    /**
     * Outside any cell the policy receives a null node, an empty value and the negative index from
     * Swing. Inside a cell the value is the column's text for that row's node.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        ToolTipPolicy policy = getToolTipPolicy();
        if (policy == null) return super.getToolTipText(event);
        Point p = event.getPoint();
        int col = columnAtPoint(p);
        int row = rowAtPoint(p);
        IlvHierarchyNode node = null;
        String value = "";
        if ((col >= 0) && (row >= 0)) {
            node = ganttConfiguration.getRow(row);
            value = getTableColumn(col).getValueAsText(node);
        }
        return policy.getToolTipText(this, event, node, value, row, col);
    }
    
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        ToolTipPolicy policy = getToolTipPolicy();
        if (policy == null) return super.getToolTipLocation(event);
        // Row and column indices come from the same point hit-tests as the tooltip text, so the
        // policy sees a consistent cell.
        Point p = event.getPoint();
        int col = columnAtPoint(p);
        int row = rowAtPoint(p);
        return policy.getToolTipLocation(this, event, row, col);
    }
    
    public void cellUpdated(IlvHierarchyNode row, int column) {
        if (ganttConfiguration == null) return;
        // Rows that are not visible have a negative index and produce no event.
        int index = ganttConfiguration.getRowIndex(row);
        if (index >= 0)
            tableModel.fireTableCellUpdated(index, column);
    }
    
    /**
     * Fires a header-row event, which JTable handles like a structure change; because automatic
     * column creation is off, the existing columns remain.
     */
    public void columnHeaderUpdated(int column) {
        tableModel.fireTableColumnHeaderUpdated(column);
    }
    
    public void columnUpdated(int column) {
        tableModel.fireTableColumnUpdated(column);    
    }
    
    public void rowUpdated(IlvHierarchyNode row) {
        if (ganttConfiguration == null) return;
        int index = ganttConfiguration.getRowIndex(row);
        if (index >= 0)
            tableModel.fireTableRowsUpdated(index, index);
    }
    
    /**
     * A new configuration can be set only after the current one has been cleared with null;
     * otherwise IllegalStateException. Columns are detached before the field changes and attached
     * after it, and a full refresh then reloads every row and its height.
     */
    public void setExpandableGanttConfigurationImpl(IlvGanttConfiguration configuration) {
        if (configuration != null && ganttConfiguration != null)
            throw new IllegalStateException(
                this + " is already associated with a " + "Gantt configuration");
        if (ganttConfiguration != null)
            setGanttConfigurationOnColumns((IlvGanttConfiguration) null);
        ganttConfiguration = configuration;
        if (ganttConfiguration != null)
            setGanttConfigurationOnColumns(ganttConfiguration);
        tableModel.fireTableDataChanged();
    }
    
    public void ganttModelChanged(GanttModelChangedEvent evt) {
        // Other kinds of model events are left to the specific row handlers.
        if (!evt.isChangedEvent()) {
            // Only changed events refresh the table data
            return;
        }
        tableModel.fireTableDataChanged();
    }
    
    public void validateRowHeights() {
    }
    
    /**
     * Each sizing query and the paint pass first ask the configuration to validate row heights, so
     * the measured and painted rows match the configuration.
     */
    @Override
    public Dimension getPreferredSize() {
        if (ganttConfiguration != null) {
            ganttConfiguration.validateRowHeights();
        }
        return super.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        if (ganttConfiguration != null) {
            ganttConfiguration.validateRowHeights();
        }
        return super.getMinimumSize();
    }

    @Override
    public Dimension getMaximumSize() {
        if (ganttConfiguration != null) {
            ganttConfiguration.validateRowHeights();
        }
        return super.getMaximumSize();
    }

    @Override
    public void paintComponent(Graphics g) {
        if (ganttConfiguration != null) {
            ganttConfiguration.validateRowHeights();
        }
        super.paintComponent(g);
    }
    
    /**
     * An open editor is moved to its node's new row, or cancelled if the node is no longer
     * visible. New top-level rows force a full refresh. Otherwise each visible row is inserted one
     * at a time, and visibleNodes is read in parallel, so visibleRows[i] gets the height of
     * visibleNodes[i]. Example: rows {3, 4} insert row 3 and then row 4.
     */
    public void rowsInserted(RowsInsertedEvent evt) {
        TableCellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            int editingRow = ganttConfiguration.getRowIndex(editingNode);
            if (editingRow < 0) {
                cellEditor.cancelCellEditing();
            } else {
                setEditingRow(editingRow);
            }
        }
        if (evt.getParent() == null) {
            // Root nodes have been added, or recreated
            tableModel.fireTableDataChanged();
        } else {
            // Nodes and the default height are read only when row heights can vary; with fixed
            // heights visibleNodes stays null and is never used.
            boolean fixedRowHeight = ganttConfiguration.isFixedRowHeight();
            int[] visibleRows = evt.getVisibleRows();
            IlvHierarchyNode[] visibleNodes = null;
            int defaultRowHeight = 0;
            if (!fixedRowHeight) {
                defaultRowHeight = ganttConfiguration.getRowHeight();
                visibleNodes = evt.getVisibleNodes();
            }
            for(int i = 0; i < visibleRows.length; i++) {
                int row = visibleRows[i];
                tableModel.fireTableRowsInserted(row, row);
                if (fixedRowHeight) {
                    continue;
                }
                int rowHeight = ganttConfiguration.getRowHeight(visibleNodes[i]);
                if (rowHeight != defaultRowHeight) {
                    setRowHeight(row, rowHeight);
                }
            }
        }
    }
    
    /**
     * Keeps the editor on its node like rowsInserted. Deletions run from the last entry back so
     * earlier indices are not shifted by later removals. Each entry removes its row plus the rows
     * counted in the matching count; for example, row 6 with a count of 3 deletes rows 6 to 8. A
     * negative row is skipped.
     */
    public void rowsRemoved(RowsRemovedEvent evt) {
        TableCellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            int editingRow = ganttConfiguration.getRowIndex(editingNode);
            if (editingRow < 0) {
                cellEditor.cancelCellEditing();
            } else {
                setEditingRow(editingRow);
            }
        }
        if (evt.getParent() == null) {
            // Root nodes have been removed, or recreated
            tableModel.fireTableDataChanged();
        } else {
            int[] rows = evt.getChildRows();
            int[] hiddenRows = evt.getHiddenRowCounts();
            for(int i = rows.length - 1; i >= 0; i--) {
                int row = rows[i];
                if (row >= 0) {
                    tableModel.fireTableRowsDeleted(row, row + hiddenRows[i] - 1);
                }
            }
        }
    }
    
    /**
     * After moving the editor, the old range is deleted and the new range inserted, with heights
     * reapplied. The table selection is then made to match the configuration's. While this runs,
     * moving is set so selection events reach only listeners of class IlvJTable. It is reset at
     * the end.
     */
    public void rowMoved(RowMovedEvent evt) {
        TableCellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            int editingRow = ganttConfiguration.getRowIndex(editingNode);
            if (editingRow < 0) {
                cellEditor.cancelCellEditing();
            } else {
                setEditingRow(editingRow);
            }
        }
        ListSelectionModel selectionModel = getSelectionModel();
        DefaultSelectionModel defaultSelectionModel = null;
        if (selectionModel instanceof DefaultSelectionModel) {
            defaultSelectionModel = (DefaultSelectionModel) selectionModel;
        }
        if (defaultSelectionModel != null) {
            defaultSelectionModel.setMoving(true);
        }
        // Describes the areas of the old row range that are removed
        IlvRowRange oldRange = evt.getOldRowRange();
        if (!oldRange.isEmpty()) {
            tableModel.fireTableRowsDeleted(oldRange.getFirst(), oldRange.getLast());
        }
        // Describes the areas of the new row range that are added
        IlvRowRange newRange = evt.getNewRowRange();
        if (!newRange.isEmpty()) {
            tableModel.fireTableRowsInserted(newRange.getFirst(), newRange.getLast());
            applyRowHeights(evt.getNewVisibleNodes(), newRange);
        }
        // Use the selection of the Gantt configuration as reference
        Set selectedNodes = new HashSet();
        for(Iterator selIt = ganttConfiguration.selectedRowsIterator(); selIt.hasNext(); ) {
            selectedNodes.add(selIt.next());
        }
        if (!selectionModel.isSelectionEmpty()) {
            int max = selectionModel.getMaxSelectionIndex();
            // Each selected table row whose node the configuration does not select is deselected;
            // rows that match are taken out of the set so they are not added again.
            for(int i = selectionModel.getMinSelectionIndex(); i <= max; i++) {
                if (selectionModel.isSelectedIndex(i)) {
                    IlvHierarchyNode row = ganttConfiguration.getRow(i);
                    if (selectedNodes.contains(row))
                        selectedNodes.remove(row);
                    else
                        selectionModel.removeSelectionInterval(i, i);
                }
            }
        }
        // Adds the remaining configuration selections at their current row; nodes that are not
        // visible have a negative index and are skipped.
        for(Iterator it = selectedNodes.iterator(); it.hasNext(); ) {
            int row = ganttConfiguration.getRowIndex((IlvHierarchyNode) it.next());
            if (row >= 0) {
                selectionModel.addSelectionInterval(row, row);
            }
        }
        if (defaultSelectionModel != null) {
            defaultSelectionModel.setMoving(false);
        }
    }
    
    /**
     * The range is inclusive; a last index below the first means no rows became visible. Heights
     * are applied after the insertion so the new rows exist.
     */
    public void rowExpanded(RowExpandedEvent evt) {
        // Newly visible rows
        int first = evt.getFirstVisibleRow();
        int last = evt.getLastVisibleRow();
        if (last < first) return;
        tableModel.fireTableRowsInserted(first, last);
        // Row heights
        applyRowHeights(evt.getVisibleNodes(), new IlvRowRange(first, last));
    }
    
    /**
     * The editor is dealt with before the hidden rows are deleted, so it is never left on a row
     * that is being removed.
     */
    public void rowCollapsed(RowCollapsedEvent evt) {
        TableCellEditor cellEditor = getCellEditor();
        if (cellEditor != null) {
            int editingRow = ganttConfiguration.getRowIndex(editingNode);
            if (editingRow < 0) {
                cellEditor.cancelCellEditing();
            } else {
                setEditingRow(editingRow);
            }
        }
        // Newly hidden rows
        int first = evt.getFirstHiddenRow();
        int last = evt.getLastHiddenRow();
        if (last >= first) {
            tableModel.fireTableRowsDeleted(first, last);
        }
    }
    
    /**
     * A null row means the default height changed; JTable's setRowHeight(int) then also clears any
     * per-row heights. Otherwise only that row changes, if it is visible.
     */
    public void rowHeightChanged(RowHeightChangedEvent evt) {
        IlvHierarchyNode row = evt.getRow();
        if (row == null) {
            setRowHeight(evt.getNewRowHeight());
        } else {
            int index = ganttConfiguration.getRowIndex(row);
            if (index >= 0) {
                setRowHeight(index, evt.getNewRowHeight());
            }
        }
    }
    
    /**
     * The root row is always at index 0. Showing it inserts row 0; hiding it cancels an editor on
     * the root itself, otherwise moves the editor to its node's row, and then deletes row 0.
     */
    public void rootRowVisibilityChanged(RootRowVisibilityChangedEvent evt) {
        IlvHierarchyNode row = evt.getRootRow();
        if (row == null) {
            return;
        } else if (evt.getNewRootVisible()) {
            tableModel.fireTableRowsInserted(0, 0);
        } else {
            TableCellEditor cellEditor = getCellEditor();
            if (cellEditor != null) {
                if (editingNode == row) {
                    cellEditor.cancelCellEditing();
                } else {
                    setEditingRow(ganttConfiguration.getRowIndex(editingNode));
                }
            }
            tableModel.fireTableRowsDeleted(0, 0);
        }
    }
    
    /**
     * Null when no configuration is attached; otherwise the configuration decides what an
     * out-of-range index gives.
     */
    public IlvHierarchyNode getNode(int rowIndex) {
        IlvHierarchyNode row = null;
        if (this.ganttConfiguration != null) {
            row = ganttConfiguration.getRow(rowIndex);
        }
        return row;
    }
    
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // JTable handles the press first, so selection and editing run before the expand handle is
        // toggled.
        super.processMouseEvent(e);
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            treeColumnExpandListener.mousePressed(e);
        }
    }
    
    /**
     * Lets callers replace how tooltip text and position are worked out from the hovered cell.
     */
    public interface ToolTipPolicy {
        String getToolTipText(IlvJTable table, MouseEvent event, IlvHierarchyNode row, String value, int rowIndex, int columnIndex);
        Point getToolTipLocation(IlvJTable table, MouseEvent event, int rowIndex, int columnIndex);
    }
    
    /**
     * Builds an HTML tooltip listing, for the hovered node, the header and text value of every
     * column in view order. It keeps the tooltip's x position fixed while the mouse stays on the
     * same node.
     */
    public static class DefaultToolTipPolicy implements ToolTipPolicy {
        private IlvHierarchyNode lastNode;
        /**
         * Holds -10000 until the first location request for the current node, then holds the mouse
         * x of that request.
         */
        private int lastX;
        
        public DefaultToolTipPolicy() {
        }
        
        public String getToolTipText(IlvJTable table, MouseEvent event, IlvHierarchyNode row, String value, int rowIndex, int columnIndex) {
            // Entering a different node resets the saved x, so the next location request takes the
            // new mouse position.
            if (row != lastNode) {
                lastNode = row;
                lastX = -10000;
            }
            StringBuffer text = new StringBuffer("<html>");
            for(int i = 0; i < table.getColumnCount(); i++) {
                if (i > 0) {
                    text.append("<br>");
                }
                IlvJTableColumn column = table.getTableColumn(i);
                text.append(column.getColumn().getHeaderValue());
                text.append(": ");
                text.append(column.getValueAsText(row));
            }
            text.append("</html>");
            return text.toString();
        }
        
        /**
         * Puts the tooltip one pixel below the row's full-height cell rectangle, at the x saved
         * for this node.
         */
        public Point getToolTipLocation(IlvJTable table, MouseEvent event, int rowIndex, int columnIndex) {
            if (lastX == -10000) {
                lastX = event.getPoint().x;
            }
            Rectangle rect = table.getCellRect(rowIndex, 0, true);
            return new Point(lastX, rect.y + rect.height + 1);
        }
    }
    
    /**
     * Toggles a tree node when a left-button press lands on its expand control inside a tree
     * column cell. Presses in any other column, outside a row, or in the inter-cell spacing (the
     * cell rectangle excludes spacing) are ignored.
     */
    private class TreeColumnExpandListener extends MouseAdapter {
        TreeColumnExpandListener() {
        }
        
        @Override
        public void mousePressed(MouseEvent me) {
            if (!SwingUtilities.isLeftMouseButton(me)) return;
            int column = columnAtPoint(me.getPoint());
            if (column < 0) return;
            IlvTreeColumn treeColumn = getTreeColumn(column);
            if (treeColumn == null) return;
            int row = rowAtPoint(me.getPoint());
            if (row < 0) return;
            int x = me.getX();
            int y = me.getY();
            Rectangle cellRect = getCellRect(row, column, false);
            if (!cellRect.contains(x, y)) return;
            // The tree column converts table coordinates into the cell's own coordinates, which
            // the tree's expand-control hit-test expects.
            Point point = treeColumn.toCellPoint(x, y, row);
            IlvJTree tree = treeColumn.getTree();
            TreePath path = tree.getPathForExpandControl(point.x, point.y);
            if (path != null) tree.toggleExpandState(path);
        }
    }
    
    /**
     * Rows come from the configuration's visible rows and columns from the cache; column indices
     * here are model indices. Without a configuration it reports no rows, null values and no
     * editable cells.
     */
    private class GanttTableModel extends AbstractTableModel {
        GanttTableModel() {
        }
        
        public int getColumnCount() {
            return columnCache.size();
        }
        
        public int getRowCount() {
            if (ganttConfiguration == null) return 0;
            return ganttConfiguration.getVisibleRowCount();
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (ganttConfiguration == null) return null;
            IlvHierarchyNode row = ganttConfiguration.getRow(rowIndex);
            return getColumnByModelIndex(columnIndex).getValue(row);
        }
        
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if (ganttConfiguration == null) return;
            IlvHierarchyNode row = ganttConfiguration.getRow(rowIndex);
            getColumnByModelIndex(columnIndex).setValue(row, value);
        }
        
        /**
         * A cell is editable only if the wrapper allows it for this node and its TableColumn has a
         * cell editor.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (ganttConfiguration == null) return false;
            IlvHierarchyNode row = ganttConfiguration.getRow(rowIndex);
            IlvJTableColumn column = getColumnByModelIndex(columnIndex);
            return column.isEditable(row) &&
                (column.getColumn().getCellEditor() != null);
        }
        
        /**
         * JTable drops per-row heights when the whole table changes, so they are rebuilt right
         * after the event.
         */
        @Override
        public void fireTableDataChanged() {
            super.fireTableDataChanged();
            applyRowHeights();
        }
        
        /**
         * Covers every row, up to Integer.MAX_VALUE, of the single given column.
         */
        public void fireTableColumnUpdated(int columnIndex) {
            fireTableChanged(
                new TableModelEvent(this, 0, Integer.MAX_VALUE, 
                    columnIndex));
        }   
        
        public void fireTableColumnHeaderUpdated(int columnIndex) {
            fireTableChanged(
                new TableModelEvent(this, TableModelEvent.HEADER_ROW, 
                    TableModelEvent.HEADER_ROW, columnIndex));
        }
    }
    
    /**
     * Gives each added wrapper a fresh model index and maps indices back to wrappers.
     */
    private static class TableColumnCache {
        private int lastModelIndex;
        private Map<Integer,IlvJTableColumn> columns;
        
        public TableColumnCache() {
            // Starting at -1 makes the first index handed out 0.
            lastModelIndex = -1;
            columns = new HashMap<Integer,IlvJTableColumn>();
        }
        
        public synchronized int add(IlvJTableColumn column) {
            int modelIndex = ++lastModelIndex;
            columns.put(modelIndex, column);
            return modelIndex;
        }
        
        /**
         * Removes only when this exact wrapper is stored under its TableColumn's model index;
         * otherwise, including for null, returns null and leaves the map unchanged.
         */
        public synchronized IlvJTableColumn remove(IlvJTableColumn column) {
            if (column == null) return null;
            TableColumn c = column.getColumn();
            int modelIndex = c.getModelIndex();
            if (column == columns.get(modelIndex)) {
                columns.remove(modelIndex);
                return column;
            } else {
                return null;
            }
        }
        
        public synchronized IlvJTableColumn get(int modelIndex) {
            Object aColumn = columns.get(modelIndex);
            return (aColumn == null)? null : (IlvJTableColumn) aColumn;
        }
        
        /**
         * Guards against a foreign TableColumn whose model index happens to match a registered
         * wrapper.
         */
        public synchronized IlvJTableColumn get(TableColumn aColumn) {
            int modelIndex = aColumn.getModelIndex();
            IlvJTableColumn column = get(modelIndex);
            // this column is in the model, but with a different {@code TableColumn}
            if (column != null && column.getColumn() != aColumn) {
                return null;
            }
            return column;
        }
        
        public int size() {
            return columns.size();
        }
        
        /**
         * Returns a live view over the map values, so adding or removing columns during iteration
         * changes what it sees.
         */
        public Iterator<IlvJTableColumn> iterator() {
            return columns.values().iterator();
        }
    }
    
    /**
     * Bitset-based list selection model with lead, anchor, value-adjusting handling and batched
     * change events, plus a moving flag that limits which listeners are notified.
     */
    private static class DefaultSelectionModel
        implements ListSelectionModel, Cloneable, Serializable {
        private static final int NO_INDEX = -1;
        
        /**
         * With minIndex at MAX_INDEX and maxIndex at NO_INDEX the selection is empty, since min
         * exceeds max.
         */
        private static final int MAX_INDEX = Integer.MAX_VALUE;
        
        private int selectionMode;
        
        /**
         * Bounds of the selected bits; bits outside them are never read as selected.
         */
        private int minIndex;
        
        private int maxIndex;
        
        private int anchorIndex;
        
        private int leadIndex;
        
        /**
         * Smallest and largest index touched since the last change event; the pair (MAX_INDEX,
         * NO_INDEX) means nothing is pending.
         */
        private int changedFirst;
        
        private int changedLast;
        
        private boolean valueIsAdjusting;
        
        /**
         * Range collected while the value is adjusting and fired once when adjusting ends.
         */
        private int adjustingFirst;
        
        private int adjustingLast;
        
        private BitSet selectedIndices;
        
        protected EventListenerList listenerList;
        
        protected boolean leadAnchorNotificationEnabled;

        /**
         * Set by rowMoved for the duration of a move replay.
         */
        private boolean moving;
        
        void setMoving(boolean moving) {
            this.moving = moving;
        }
        
        public DefaultSelectionModel() {
            selectionMode = MULTIPLE_INTERVAL_SELECTION;
            minIndex = MAX_INDEX;
            maxIndex = NO_INDEX;
            anchorIndex = NO_INDEX;
            leadIndex = NO_INDEX;
            changedFirst = MAX_INDEX;
            changedLast = NO_INDEX;
            valueIsAdjusting = false;
            adjustingFirst = MAX_INDEX;
            adjustingLast = NO_INDEX;
            selectedIndices = new BitSet(32);
            listenerList = new EventListenerList();
            leadAnchorNotificationEnabled = true;
        }
        
        /**
         * Returns -1 when empty; the maximum needs no such check because deselectIndex resets it
         * to -1 once the selection empties.
         */
        public int getMinSelectionIndex() {
            return isSelectionEmpty() ? NO_INDEX : minIndex;
        }
        
        public int getMaxSelectionIndex() {
            return maxIndex;
        }
        
        public boolean getValueIsAdjusting() {
            return valueIsAdjusting;
        }
        
        public int getSelectionMode() {
            return selectionMode;
        }
        
        public void setSelectionMode(int selectionMode) {
            switch (selectionMode) {
                case (SINGLE_SELECTION):
                case (SINGLE_INTERVAL_SELECTION):
                case (MULTIPLE_INTERVAL_SELECTION):
                    this.selectionMode = selectionMode;
                    break;
                default:
                    throw new IllegalArgumentException("invalid selectionMode");
            }
            
        }
        
        public boolean isSelectedIndex(int index) {
            return ((index < minIndex) || (index > maxIndex)) ?
                false : selectedIndices.get(index);
        }
        
        public boolean isSelectionEmpty() {
            return (minIndex > maxIndex);
        }
        
        public void addListSelectionListener(ListSelectionListener x) {
            listenerList.add(ListSelectionListener.class, x);
        }
        
        public void removeListSelectionListener(ListSelectionListener x) {
            listenerList.remove(ListSelectionListener.class, x);
        }
        
        /**
         * Fires the collected adjusting range and resets it; does nothing when no change was
         * collected.
         */
        protected void fireValueChanged(boolean isAdjusting) {
            if (adjustingLast == NO_INDEX) {
                return;
            }
            
            int fi = adjustingFirst;
            int li = adjustingLast;
            adjustingFirst = MAX_INDEX;
            adjustingLast = NO_INDEX;
            fireValueChanged(fi, li, isAdjusting);
        }
        
        protected void fireValueChanged(int firstIndex, int lastIndex) {
            fireValueChanged(firstIndex, lastIndex, getValueIsAdjusting());
        }
        
        protected void fireValueChanged(int firstIndex, int lastIndex,
            boolean isAdjusting) {
            // EventListenerList stores class and listener pairs, so the scan steps by two from the
            // end; one event object is created lazily and shared.
            Object[] listeners = listenerList.getListenerList();
            ListSelectionEvent e = null;
            
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ListSelectionListener.class) {
                    if (e == null) {
                        e = new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
                    }
                    ListSelectionListener listener = (ListSelectionListener)listeners[i+1];
                    // While rows are moved, only the table itself is notified
                    if (!moving || listener.getClass() == IlvJTable.class) {
                        listener.valueChanged(e);
                    }
                }
            }
        }
        
        /**
         * While adjusting, the pending range is also merged into the adjusting range, so the final
         * non-adjusting event covers everything that changed.
         */
        private void fireAccumulatedChange() {
            if (changedLast == NO_INDEX) {
                return;
            }
            if (getValueIsAdjusting()) {
                adjustingFirst = Math.min(adjustingFirst, changedFirst);
                adjustingLast = Math.max(adjustingLast, changedLast);
            }
            int fi = changedFirst;
            int li = changedLast;
            
            changedFirst = MAX_INDEX;
            changedLast = NO_INDEX;
            fireValueChanged(fi, li);         
        }
        
        /**
         * Widens the pending range; for example, marks at 7 and then 3 give a range of 3 to 7.
         */
        private void markChanged(int index) {
            changedFirst = Math.min(changedFirst, index);
            changedLast = Math.max(changedLast, index);
        }
        
        /**
         * Already selected indices are left alone, so no change is recorded for them.
         */
        private void selectIndex(int index) {
            if (selectedIndices.get(index)) return;
            selectedIndices.set(index);
            markChanged(index);
            minIndex = Math.min(minIndex, index);
            maxIndex = Math.max(maxIndex, index);            
        }
        
        /**
         * When a bound is cleared, it moves inward to the next selected bit. Example: {2, 5, 9}
         * minus 2 moves minIndex through 3 and 4 to 5. When the bounds cross, the empty sentinels
         * are restored.
         */
        private void deselectIndex(int index) {
            if (!selectedIndices.get(index)) return;
            selectedIndices.clear(index);
            markChanged(index);
            if (index == minIndex) {
                while (minIndex <= maxIndex && !selectedIndices.get(++minIndex)) {
                    // do nothing
                }
            }
            if (index == maxIndex) {
                while (minIndex <= maxIndex && !selectedIndices.get(--maxIndex)) {
                    // do nothing
                }
            }
            if (isSelectionEmpty()) {
                minIndex = MAX_INDEX;
                maxIndex = NO_INDEX;
            }   
        }
        
        public void setLeadAnchorNotificationEnabled(boolean flag) {
            leadAnchorNotificationEnabled = flag;
        }
        
        public boolean isLeadAnchorNotificationEnabled() {
            return leadAnchorNotificationEnabled;
        }
        
        /**
         * When notification is enabled, the old and new lead and anchor positions are both marked,
         * so listeners repaint where the markers left and where they arrived.
         */
        private void updateLeadAnchor(int anchorIndex, int leadIndex) {
            if (leadAnchorNotificationEnabled) {
                if (this.anchorIndex != anchorIndex) {
                    if (this.anchorIndex != -1) { // The unselected case
                        markChanged(this.anchorIndex);
                    }
                    markChanged(anchorIndex);
                }
                if (this.leadIndex != leadIndex) {
                    if (this.leadIndex != -1) { // The unselected case
                        markChanged(this.leadIndex);
                    }
                    markChanged(leadIndex);
                }
            }
            this.anchorIndex = anchorIndex;
            this.leadIndex = leadIndex;
        }

        private boolean inRange(int index1, int index2, int aIndex) {
            return (aIndex >= index1 && aIndex <=  index2);
        }
        
        /**
         * Walks the union of both inclusive ranges. Where they overlap, clearFirst true keeps the
         * index selected and false clears it. Example: clear 2..6, set 4..8, clearFirst true gives
         * 2 and 3 cleared and 4 to 8 selected. An empty range is passed as (MAX_INDEX, NO_INDEX).
         */
        private void changeSelection(int clearMin, int clearMax,
            int setMin, int setMax, boolean clearFirst) {
            for (int i = Math.min(setMin, clearMin); i <= Math.max(setMax, clearMax); i++) {
                boolean shouldClear = inRange(clearMin, clearMax, i);
                boolean shouldSet = inRange(setMin, setMax, i);
                if (shouldSet && shouldClear) {
                    if (clearFirst) {
                        shouldClear = false;
                    } else {
                        shouldSet = false;
                    }
                }
                if (shouldSet) selectIndex(i);
                if (shouldClear) deselectIndex(i);
            }
            fireAccumulatedChange();
        }
        
        private void changeSelection(int clearMin, int clearMax,
            int setMin, int setMax) {
            changeSelection(clearMin, clearMax, setMin, setMax, true);
        }
        
        public void clearSelection() {
            // On an empty selection maxIndex is -1, so the remove call returns at once.
            removeSelectionInterval(minIndex, maxIndex);
        }
        
        /**
         * Single selection collapses the range to index1. The current range is cleared and the new
         * one set in a single pass, so an index that stays selected produces no change.
         */
        public void setSelectionInterval(int index0, int index1) {
            if (index0 == NO_INDEX || index1 == NO_INDEX) {
                return;
            }
            
            if (getSelectionMode() == SINGLE_SELECTION) {
                index0 = index1;
            }
            updateLeadAnchor(index0, index1);
            changeSelection(minIndex, maxIndex, Math.min(index0, index1),
                Math.max(index0, index1)); 
        }
        
        public void addSelectionInterval(int index0, int index1) {
            if (index0 == NO_INDEX || index1 == NO_INDEX) {
                return;
            }
            // Outside multiple-interval mode, adding replaces the current selection instead of
            // creating a second interval.
            if (getSelectionMode() != MULTIPLE_INTERVAL_SELECTION) {
                setSelectionInterval(index0, index1);
                return;
            }
            updateLeadAnchor(index0, index1);
            changeSelection(MAX_INDEX, NO_INDEX, Math.min(index0, index1),
                Math.max(index0, index1)); 
        }
        
        public void removeSelectionInterval(int index0, int index1) {
            if (index0 == NO_INDEX || index1 == NO_INDEX) {
                return;
            }
            
            updateLeadAnchor(index0, index1);
            
            int clearMin = Math.min(index0, index1);
            int clearMax = Math.max(index0, index1);
            
            int setMin = MAX_INDEX;
            int setMax = NO_INDEX;
            
            // Outside multiple-interval mode, a removal inside the range would split it, so
            // everything above the removed part is cleared too. Example: 2..8 selected, remove
            // 4..5, leaves 2..3.
            if ((getSelectionMode() != MULTIPLE_INTERVAL_SELECTION)
                && (clearMin > minIndex && clearMax < maxIndex)) {
                clearMax = maxIndex;
            }
            
            changeSelection(clearMin, clearMax, setMin, setMax); 
        }
        
        private void setIndexSelected(int i, boolean v) {
            if (v) {
                selectIndex(i);
            } else {
                deselectIndex(i);
            }
        }
        
        /**
         * Copies bits upward from the top so none are overwritten before they are read, then
         * clears the gap. Example: {3, 4}, insert at 2 with length 2 before, gives {5, 6}.
         */
        public void insertIndexInterval(int index, int length, boolean before) {
            // Move the indices >= index
            int start = ((before) ? index : index + 1);
            int end = start + length - 1;
            
            for (int i = this.maxIndex; i >= start; i--) {
                setIndexSelected(i + length, selectedIndices.get(i));
            }
            
            // Clear the indices in the interval.
            for (int i = start; i <= end; i++) {
                setIndexSelected(i, false);
            }  
        }
        
        /**
         * Each index from start up takes the bit gapLength above it; maxIndex is re-read on every
         * pass as it shrinks. Example: {5, 7} with 2..3 removed gives {3, 5}.
         */
        public void removeIndexInterval(int index0, int index1) {
            int start = Math.min(index0, index1);
            int end = Math.max(index0, index1);
            int gapLength = (end - start) + 1;
            
            // Move the indices > end
            for (int i = start; i <= this.maxIndex; i++) {
                setIndexSelected(i, selectedIndices.get(i + gapLength));
            }       
        }
        
        /**
         * Fires only on a real change; ending an adjustment reports the collected range with
         * isAdjusting false.
         */
        public void setValueIsAdjusting(boolean isAdjusting) {
            if (isAdjusting != valueIsAdjusting) {
                valueIsAdjusting = isAdjusting;
                this.fireValueChanged(isAdjusting);
            }
        }
        
        @Override
        public String toString() {
            String state = ((getValueIsAdjusting()) ? "~" : "=") + selectedIndices.toString();
            return getClass().getName() + " " + Integer.toString(hashCode()) + " " + state;
        }
        
        @Override
        public Object clone() throws CloneNotSupportedException {
            // The clone gets its own bitset and an empty listener list, so it shares neither
            // selection state nor listeners with the original.
            DefaultSelectionModel clone = (DefaultSelectionModel)super.clone();
            clone.selectedIndices = (BitSet)selectedIndices.clone();
            clone.listenerList = new EventListenerList();
            return clone;
        }
        
        public int getAnchorSelectionIndex() {
            return anchorIndex;
        }
        
        public int getLeadSelectionIndex() {
            return leadIndex;
        }
        
        /**
         * Records the move for notification and fires it right away.
         */
        public void setAnchorSelectionIndex(int anchorIndex) {
            updateLeadAnchor(anchorIndex, leadIndex);
            this.anchorIndex = anchorIndex;
            this.fireAccumulatedChange();
        }
        
        /**
         * Moves the lead while keeping the anchor: the old anchor-to-lead range is replaced by the
         * anchor-to-new-lead range, with the anchor's own state deciding whether the new range
         * ends up selected or cleared. Example: anchor 2, lead 5, new lead 7 with the anchor
         * selected gives 2 to 7 selected. Returns when the anchor or the new lead is -1.
         */
        public void setLeadSelectionIndex(int leadIndex) {
            int clearMin;
            int clearMax;
            int setMin;
            int setMax;
            
            int a = anchorIndex;
            if ((a == NO_INDEX) || (leadIndex == NO_INDEX)) {
                return;
            }
            // With no previous lead, the clear range is just the anchor up to the new lead.
            if (this.leadIndex == NO_INDEX) {
                this.leadIndex = leadIndex;
            }
            if (getSelectionMode() == SINGLE_SELECTION) {
                a = leadIndex;
            }
            
            clearMin = Math.min(anchorIndex, this.leadIndex);
            clearMax = Math.max(anchorIndex, this.leadIndex);
            setMin = Math.min(a, leadIndex);
            setMax = Math.max(a, leadIndex);
            
            // If the anchor is selected, make sure we don't trigger
            // selecting and then immediately deselecting the range between
            // the anchor and the old lead.
            if (selectedIndices.get(anchorIndex)) {
                changeSelection(clearMin, clearMax, setMin, setMax);
            } else {
                // Swapped ranges with clearFirst false: the new range is cleared and the overlap
                // stays cleared, so the selection follows the unselected anchor.
                changeSelection(setMin, setMax, clearMin, clearMax, false);
            }
            
            anchorIndex = a;
            this.leadIndex = leadIndex;
        }
        
    }
}
