package ilog.views.gantt.servlet.internal;

import ilog.views.gantt.IlvHierarchyChart;

import javax.swing.JComponent;

/**
 * Utility class for the servlet rendering
 * 
 *
 */
public class IlvGanttServletUtil {
    private static final String EDITING_ALLOWED_KEY = "ilog.views.gantt.servlet.isEditingAllowed";

    /**
     * Sets the editing allowed.
     * 
     * @param chart
     *            the chart
     * @param editingAllowed
     *            the editing allowed
     */
    public static void setEditingAllowed(IlvHierarchyChart chart, boolean editingAllowed) {
        ((JComponent) chart).putClientProperty(EDITING_ALLOWED_KEY, editingAllowed);
    }

    /**
     * Checks if is editing allowed.
     * 
     * @param chart
     *            the chart
     * 
     * @return true, if is editing allowed
     */
    public static boolean isEditingAllowed(IlvHierarchyChart chart) {
        // The chart must also be a JComponent, or this cast throws ClassCastException.
        Boolean b = (Boolean) ((JComponent) chart).getClientProperty(EDITING_ALLOWED_KEY);
        // With no client property set, editing counts as allowed; only an explicit false turns it
        // off.
        return b == null ? true : b.booleanValue();
    }
}
