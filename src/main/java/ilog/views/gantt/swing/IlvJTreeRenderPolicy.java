package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * This interface describes the interface an IlvJTree renderer must implement
 * to use the Gantt data model.
 */
public interface IlvJTreeRenderPolicy {
    /**
     * Associates a Gantt JTree with this renderer.
     * 
     * @param tree The Gantt JTree.
     */
    public void setTree(IlvJTree tree);

    /**
     * Associates a Gantt configuration with this renderer.
     * 
     * @param configuration The Gantt configuration.
     */
    public void setGanttConfiguration(IlvGanttConfiguration configuration);

    /**
     * Returns the tree cell renderer used to display tree values from this
     * render policy.
     * 
     * @return The cell renderer.
     */
    public TreeCellRenderer getRenderer();

    /**
     * Returns the tree cell editor used to edit tree values from this render
     * policy.
     * 
     * @return The cell editor.
     */
    public TreeCellEditor getEditor();

    /**
     * Returns whether or not the specified tree node is editable.
     * 
     * @param node The tree node to test.
     * @return <code>true</code> if the node is editable; <code>false</code>
     *         otherwise.
     */
    public boolean isEditable(IlvHierarchyNode node);

    /**
     * Returns the text displayed in the specified tree node row.
     * 
     * @param node The tree node to render.
     * @return The text for which the cell should be drawn.
     */
    public String getValueAsText(IlvHierarchyNode node);

    /**
     * Modifies the displayed value managed by the specified tree node to the
     * specified object. This method is called by the editor after edition.
     * 
     * @param node The tree node to modify.
     * @param value The value to set for this node.
     */
    public void setValue(IlvHierarchyNode node, Object value);
}
