/*
 * Adapts the text field editor to trees. It remembers the tree being edited, fills the field with
 * the tree's own text for the node, and lets a parent's font override a look-and-feel font.
 */
package ilog.views.gantt.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.tree.TreeCellEditor;

/**
 * An implementation of the text field editor to be used for
 * tree cells.
 */
public class IlvTextFieldTreeEditor
    extends IlvTextFieldEditor
    implements TreeCellEditor
{

    private JTree tree;

    public IlvTextFieldTreeEditor() {
        super();
        this.setBorder(UIManager.getBorder("Tree.editorBorder")); //$NON-NLS-1$
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * FontUIResource marks a font set by the look and feel, so any font set explicitly on the
     * field is kept.
     */
    @Override
    public Font getFont() {
        // A font coming from the look and feel is replaced by the
        // parent's font, if the parent has one.
        Font font = super.getFont();
        if (font instanceof FontUIResource) {
            Container parent = getParent();
            if ((parent != null) && (parent.getFont() != null)) {
                font = parent.getFont();
            }
        }
        return font;
    }

    protected void initField(JTree tree, Object value,
                             boolean isSelected,
                             boolean expanded,
                             boolean leaf, int row)
    {
        // Passing false for focus makes the text match what the tree displays for the node, not
        // the raw node object.
        setText(tree.convertValueToText(value, isSelected, expanded, leaf,
                                        row, false));
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected,
                                                boolean expanded,
                                                boolean leaf, int row)
    {
        // The tree is stored before initField runs, so overriding initField implementations can
        // already read it through getTree.
        this.tree = tree;
        initField(tree, value, isSelected, expanded, leaf, row);
        return this;
    }
}
