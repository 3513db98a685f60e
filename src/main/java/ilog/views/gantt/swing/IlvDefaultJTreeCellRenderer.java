package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.util.swing.tree.IlvDefaultTreeCellRenderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTree;

/**
 * This class implements a renderer for {@link IlvJTree} whose preferred
 * height follows the row height of the rendered node when the tree has no
 * fixed row height.
 * 
 */
public class IlvDefaultJTreeCellRenderer extends IlvDefaultTreeCellRenderer {
    /**
     * -1 means no per-node height; only a value above 0 overrides the preferred height.
     */
    private int rowHeight = -1;

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.util.swing.tree.IlvDefaultTreeCellRenderer#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        // For example, with rowHeight 22 a preferred size of 80x16 becomes 80x22. A rowHeight of 0
        // or less keeps the computed height.
        return rowHeight > 0 ? new Dimension(dim.width,
                                             rowHeight) : dim;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * ilog.views.util.swing.tree.IlvDefaultTreeCellRenderer#getTreeCellRendererComponent
     * (javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int,
     * boolean)
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Reset on every call so that a height computed for a previous row does not carry over to
        // a row that does not qualify.
        rowHeight = -1;
        if (tree instanceof IlvJTree && value instanceof IlvHierarchyNode) {
            IlvHierarchyNode node = (IlvHierarchyNode) value;
            // The per-node height is used only when the tree has variable row heights (row height
            // 0 or less). With a fixed row height, the tree sizes its rows itself.
            if (tree.getRowHeight() <= 0)
                rowHeight = ((IlvJTree) tree).getRowHeight(node);
        }
        return this;
    }
}
