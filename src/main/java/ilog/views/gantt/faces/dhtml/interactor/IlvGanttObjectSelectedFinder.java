package ilog.views.gantt.faces.dhtml.interactor;

import ilog.views.faces.component.IlvBasicView;
import ilog.views.faces.dhtml.interactor.IlvObjectSelectedFinder;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.faces.component.IlvFacesHierarchyChartView;

/**
 * An implementation of <code>IlvObjectSelectedFinder</code> that finds the
 * object selected in an <code>IlvHierarchyChart</code> given the position
 */
public class IlvGanttObjectSelectedFinder
    implements IlvObjectSelectedFinder  {

    /**
     * Constructor.
     */
    public IlvGanttObjectSelectedFinder() {
    }

    // --------------------------------------------------------------------------
    // Computing the object selected.
    // --------------------------------------------------------------------------

    /**
     * The method for selecting the interactive object. 
     * Overrides the parent implementation.
     * @param view The <code>IlvBasicView</code>
     * @param args The array of strings describing the selected object.
     * @return The selected node, or <code>null</code>.
     */ 
    public Object computeObjectSelected(IlvBasicView view, 
                                        String[] args) {

        // The first argument is the y position
        int y   = Integer.parseInt(args[0]);

        // Select the visible node at the y position
        return computeObjectSelected((IlvFacesHierarchyChartView)view, y);
    }

    /**
     * Computes and return the node located at the given position, by using the
     * visible node list.
     * @param view The chart view.
     * @param y The coordinate of the position we want to get the node.
     * @return The node located at the given y position or <code>null</code>
     * if the chart view is <code>null</code>
     */
    public Object computeObjectSelected(IlvFacesHierarchyChartView view, int y) {
        // A null view yields null instead of an exception.
        IlvHierarchyNode selectedNode = null;
        if (view != null) {
            // The cast requires the row found at y to be an IlvHierarchyNode or null; any other
            // row type raises ClassCastException.
            selectedNode = (IlvHierarchyNode) computeObjectSelected(view.
                                                                    getChart(), 
                                                                    y);
        }
        return selectedNode;
    }

    /**
     * Computes and return the node located at the given position, by using the
     * visible node list.
     * @param ganttChart The chart.
     * @param y The coordinate of the position we want to get the node.
     * @return The node located at the given y position
     */
    public Object computeObjectSelected(IlvHierarchyChart ganttChart, int y) {
        // There is no null check here, so a null chart throws NullPointerException. y is passed to
        // the chart unchanged, so the caller must already use the chart's coordinates. The result
        // is the visible row at y, whatever the chart returns when no row is there.
        return ganttChart.getVisibleRowAtPosition(y);
    }
}
