package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyChart;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class IlvJTableHeader
    extends JTableHeader
{
    private Dimension preferredSizeOverride = null;
    /**
     * -1 leaves the height computed by JTableHeader; 0 or more replaces it.
     */
    private int preferredHeight = -1;

    /**
     * Computes the preferred height of the JTable header from the chart
     * header height, taking into account the top insets of the enclosing
     * scroll pane and of its viewport border.
     * 
     * @param chart The Gantt chart
     * @return The preferred height
     */
    public int computePreferredHeight(IlvHierarchyChart chart) {
        // compute height
        int x = chart.getHeaderHeight();
        // The scroll pane's top inset and its viewport border's top inset are subtracted, so that
        // header and insets together match the chart header height. For example, a header height
        // of 40, a pane inset of 2 and a border inset of 1 give 37.
        Container parent = getParent();
        if (parent instanceof JViewport) {
            parent = ((JViewport) parent).getParent();
            if (parent instanceof JScrollPane) {
                JScrollPane sp = (JScrollPane) parent;
                Insets si = sp.getInsets();
                int extra_top = 0;
                Border b = sp.getViewportBorder();
                if (b != null)
                    extra_top = b.getBorderInsets(sp).top;
                x -= si.top + extra_top;
            }
        }

        // Clamped to zero when the insets exceed the chart header height.
        return Math.max(x, 0);
    }

    public IlvJTableHeader(TableColumnModel columnModel) {
        super(columnModel);
    }

    /**
     * Sets the preferred height of the header.
     * 
     * @param height The preferred height
     */
    public void setPreferredHeight(int height) {
        // With an explicit preferred size, its width is kept and only the height is replaced. A
        // negative height removes the override.
        if (preferredSizeOverride != null) {
            // preferred size is overidden, adjust it
            if (height >= 0) {
                setPreferredSize(new Dimension(preferredSizeOverride.width,
                                               height));
            } else {
                setPreferredSize(null);
            }
        } else {
            // fire preferred size changed event
            Dimension oldSize = getPreferredSize();
            this.preferredHeight = height;
            // The height is stored in a field rather than through Component.setPreferredSize, so
            // the property change event is fired here by hand.
            firePropertyChange("preferredSize", oldSize, getPreferredSize());
        }
    }

    /**
     * Returns the preferred height of the header.
     * 
     * @return The preferred height
     */
    public int getPreferredHeight() {
        return getPreferredSize().height;
    }

    @Override
    public void setPreferredSize(Dimension size) {
        this.preferredSizeOverride = size;
        if (size != null) {
            preferredHeight = size.height;
        } else {
            preferredHeight = -1;
        }
        super.setPreferredSize(size);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // The stored height replaces whatever height the superclass computes, while the width
        // stays as computed.
        if (preferredHeight >= 0) {
            preferredSize = new Dimension(preferredSize.width, preferredHeight);
        }
        return preferredSize;
    }

}
