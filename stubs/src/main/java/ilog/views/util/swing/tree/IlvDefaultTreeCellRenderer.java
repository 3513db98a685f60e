/*
 * Plain stand-in for the gantt/graphics library, which no registry serves.
 * Written from its callers in this tree; holds only the members they use.
 */
package ilog.views.util.swing.tree;

import javax.swing.tree.DefaultTreeCellRenderer;

/** The default tree cell renderer of the library's trees. */
public class IlvDefaultTreeCellRenderer extends DefaultTreeCellRenderer
{
}
