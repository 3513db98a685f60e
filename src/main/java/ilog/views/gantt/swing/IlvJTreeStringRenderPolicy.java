package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.gantt.util.event.GenericEventListener;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * A render policy for a JTree component that can display String values
 * coming from an Ilog Views Gantt {@link IlvStringProperty}.
 */
public class IlvJTreeStringRenderPolicy
    extends IlvAbstractJTreeRenderPolicy
    implements GenericEventListener
{

    private static final boolean debug = false;

    private IlvStringProperty property;
    private IlvGanttConfiguration config;
    private TreeCellRenderer renderer;
    private TreeCellEditor editor;
    private boolean parentsEditable = true;
    private boolean childrenEditable = true;

    // Listener added directly to the JTree so the programmer can adjust
    // the editable properties through calls to JTree.setEditable.
    private PropertyChangeListener treeListener;

    /**
     * Constructor.
     * @param p The string property.
     */
    public IlvJTreeStringRenderPolicy(IlvStringProperty p) {
        super();
        property = p;
        treeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Only a switch to non-editable is passed on to the flags; making the tree
                    // editable again leaves both flags as they are.
                    if ("editable" == e.getPropertyName()) {
                        Boolean b = (Boolean)e.getNewValue();
                        if (!b.booleanValue()) {
                            // The setters return early when a flag is unchanged, which ends the
                            // round trip from JTree.setEditable back into this listener.
                            setParentsEditable(false);
                            setChildrenEditable(false);
                        }
                    }
                }
            };
    }

    /**
     * Starting fonts only; updateFont replaces them with the component's or the look and feel's
     * font.
     */
    private Font plainFont = new Font("SansSerif", Font.PLAIN, 12); //$NON-NLS-1$
    private Font boldFont = new Font("SansSerif", Font.BOLD, 12); //$NON-NLS-1$

    // Keeps the plain and bold fonts in sync with the component's font.
    private void updateFont(boolean isLeaf, Component comp) {
        Font defaultFont = comp.getFont();
        // With no component font, the look and feel's tree font is used; if that is also null both
        // fonts stay as they were.
        if (defaultFont == null)
            defaultFont = UIManager.getFont("Tree.font"); //$NON-NLS-1$
        // The bold font is rebuilt only when the base font changes, so repeated calls with the
        // same font allocate nothing.
        if ((defaultFont != null) && !defaultFont.equals(plainFont)) {
            plainFont = defaultFont;
            boldFont = new Font(plainFont.getName(), Font.BOLD,
                                plainFont.getSize());
        }
    }

    /**
     * Get the Ilv Property displayed by this component.
     */
    public IlvStringProperty getProperty() {
        return property;
    }

    /**
     * Set the JTree component that uses this policy.
     * @see #setGanttConfiguration
     */
    @Override
    public void setTree(IlvJTree tree) {
        Component old = getTree();

        // Detach from the previous tree first, so one policy never reacts to editable changes of
        // two trees.
        if ((old != null) && (treeListener != null))
            old.removePropertyChangeListener(treeListener);
        super.setTree(tree);
        if (tree != null) {
            tree.addPropertyChangeListener(treeListener);
            // The tree is editable when either flag is set; isEditable then decides per node.
            tree.setEditable(parentsEditable || childrenEditable);
        }
    }

    /**
     * Return the Gantt configuration.
     */
    private IlvGanttConfiguration getConfiguration() {
        return config;
    }

    /**
     * Set the Gantt configuration.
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

    private IlvGanttModel getGanttModel() {
        final IlvGanttConfiguration config = getConfiguration();
        return (config == null) ? null : config.getGanttModel();
    }

    /**
     * Return the underlying <code>TreeCellRenderer</code> for the Ilv
     * Property.  If no renderer is not set, this will lazily create
     * one.
     */
    public TreeCellRenderer getRenderer() {
        if (renderer == null)
            renderer = createDefaultRenderer();
        return renderer;
    }

    /**
     * Create the default renderer for the Ilv Property.
     */
    protected TreeCellRenderer createDefaultRenderer() {
        return new PropertyRenderer();
    }

    /**
     * Return the underlying <code>TreeCellEditor</code> for the Ilv
     * Property.  If no editor has been set, this will lazily create
     * one.
     */
    @Override
    public TreeCellEditor getEditor() {
        if (editor == null)
            editor = createDefaultEditor();
        return editor;
    }

    /**
     * Create the default editor for editing this property.
     */
    protected TreeCellEditor createDefaultEditor() {
        IlvJTree tree = getTree();
        // Returning null leaves the editor field unset, so getEditor tries again once a tree is
        // present.
        if (tree == null)
            return null;

        TreeCellRenderer renderer = getRenderer();
        PropertyEditor propEditor = new PropertyEditor();
        IlvJTree.DefaultEditor editor;
        // The renderer is handed to the editor only when it is a DefaultTreeCellRenderer; any
        // other renderer type gives null.
        if ((renderer == null) ||
            !(renderer instanceof DefaultTreeCellRenderer)) {
            editor = new IlvJTree.DefaultEditor(tree, null, propEditor);
        } else {
            editor =
                new IlvJTree.DefaultEditor(tree,
                                           (DefaultTreeCellRenderer)renderer,
                                           propEditor);
        }
        return editor;
    }

    /**
     * Test whether the specified node is editable.
     * This returns the parents editable flag for nodes with children,
     * and the children editable flag otherwise.
     *
     * @param node The node.
     * @return <code>true</code> if the node is editable.
     */
    @Override
    public boolean isEditable(IlvHierarchyNode node) {
        // Nodes with children use the parents flag and leaves use the children flag, whatever
        // JTree.isEditable says.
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
        // Unchanged values return at once, with no call into the tree.
        if (parentsEditable == newValue)
            return;
        parentsEditable = newValue;
        boolean b = parentsEditable || childrenEditable;
        JTree tree = getTree();

        // setEditable is called only on a real change, so the tree fires no redundant editable
        // event.
        if ((tree != null) && (tree.isEditable() != b))
            tree.setEditable(b);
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
        if (childrenEditable == newValue)
            return;
        childrenEditable = newValue;
        boolean b = parentsEditable || childrenEditable;
        JTree tree = getTree();

        if ((tree != null) && (tree.isEditable() != b))
            tree.setEditable(b);
    }

    /**
     * Get the value of this property for the specified row.
     * @param row The row.
     */
    public String getValueAsText(IlvHierarchyNode row) {
        final IlvStringProperty p = getProperty();
        // With no property the text is the empty string.
        return (p != null) ? p.getValue(row) : ""; //$NON-NLS-1$
    }

    /**
     * Set the value of this property for the specified row.
     */
    @Override
    public void setValue(IlvHierarchyNode row,
                         Object value)
    {
        try {
            // A non-String value throws ClassCastException; only ParseException is caught.
            property.setValue(row, (String) value);
        }
        catch (ParseException e){
            // Values that cannot be parsed are ignored.
        }
    }

    /// Event handling

    /**
     * Updates the rows changed by the specified event.
     * @param eo The event.
     */
    public void inform(EventObject eo) {
        // Events that arrive before a tree is set are dropped.
        if (tree == null)
            return;
        Iterator iter = property.changedRowsIterator(eo);
        while (iter.hasNext())
            rowUpdated((IlvHierarchyNode) iter.next());
    }

    // Editors
    protected class PropertyEditor
        extends IlvTextFieldTreeEditor
    {
        @Override
        protected void initField(JTree tree,
                                 Object value,
                                 boolean isSelected,
                                 boolean expanded,
                                 boolean leaf,
                                 int row)
        {
            super.initField(tree, value, isSelected, expanded, leaf, row);
            // Parent rows are edited in bold and leaves in plain, matching PropertyRenderer.
            updateFont(leaf, this);
            setFont(leaf ? plainFont : boldFont);
        }
    }

    // Renderers
    public static class PropertyRenderer extends IlvDefaultJTreeCellRenderer {
        private boolean leaf;
        /**
         * Not serialized; getFont rebuilds both, since it checks plainFont for null.
         */
        private transient Font boldFont;
        private transient Font plainFont;

        protected PropertyRenderer() {
            super();
            // No icons are drawn for any node type.
            setLeafIcon(null);
            setClosedIcon(null);
            setOpenIcon(null);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                                               leaf, row, hasFocus);
            // Recorded because getFont runs during painting, after this call, and must know
            // whether the row is a leaf.
            this.leaf = leaf;
            return this;
        }

        @Override
        public Font getFont() {
            Font font = super.getFont();
            // Leaves and a null font are returned as is.
            if ((font == null) || leaf)
                return font;
            // The bold variant is cached and derived again only when the base font changes; OR-ing
            // BOLD keeps an italic style.
            if ((plainFont == null) || !plainFont.equals(font)) {
                plainFont = font;
                boldFont = font.deriveFont(font.getStyle() | Font.BOLD);
            }
            return boldFont;
        }
    }
}
