package ilog.views.gantt.swing;

import ilog.views.gantt.IlvGanttConfiguration;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.tree.TreeCellEditor;

/**
 * Defines a skeletal implementation of the {@link IlvJTreeRenderPolicy}
 * interface. By default, nodes are not editable and there is no editor.
 * 
 */
public abstract class IlvAbstractJTreeRenderPolicy implements IlvJTreeRenderPolicy {
    /**
     * The associated {@link IlvJTree}.
     */
    protected IlvJTree tree;

    /**
     * Returns the rendered tree.
     * 
     * @return The rendered tree.
     * @see #setTree
     */
    public IlvJTree getTree() {
        return tree;
    }

    /**
     * Sets the {@link IlvJTree} being rendered with this class.
     * <p>
     * This tree is used to fire notifications to the tree display when cells
     * must be refreshed.
     * 
     * @param tree The associated tree.
     */
    public void setTree(IlvJTree tree) {
        // The tree may be null; rowUpdated then does nothing.
        this.tree = tree;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTreeRenderPolicy#setGanttConfiguration(ilog
     * .views.gantt.IlvGanttConfiguration)
     */
    public void setGanttConfiguration(IlvGanttConfiguration configuration) {}

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.gantt.swing.IlvJTreeRenderPolicy#getEditor()
     */
    public TreeCellEditor getEditor() {
        // There is no editor and no node is editable by default. A subclass that enables editing
        // has to override both this method and isEditable.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.gantt.swing.IlvJTreeRenderPolicy#isEditable(ilog.views.gantt
     * .IlvHierarchyNode)
     */
    public boolean isEditable(IlvHierarchyNode node) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ilog.views.gantt.swing.IlvJTreeRenderPolicy#setValue(ilog.views.gantt
     * .IlvHierarchyNode, java.lang.Object)
     */
    public void setValue(IlvHierarchyNode node, Object value) {}

    /**
     * Notifies that the render of the specified node has changed.
     * 
     * @param node The node whose render has changed.
     */
    public void rowUpdated(IlvHierarchyNode node) {
        // Goes through getTree so that an overriding getTree is used.
        IlvJTree tree = getTree();
        if (tree != null) {
            tree.rowUpdated(node);
        }
    }
}
