package ilog.views.gantt.graphic;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The <code>IlvActivityTileLayout</code> class implements a layout manager
 * that stacks graphics that represent activities that do not overlap in time on
 * top of each other for the same row. This layout prevents potential user
 * interface clutter due to overlapping activity graphics in cases where visual
 * overlap does not represent the actual activity relationship.
 * <p>
 * The row height is devided by the number of subrows depending on how many activities overlap
 * or by defining the row height manually.
 * </p>
 * <p>
 * The order in which activities are put into the subrows is given by a
 * {@link TilingPolicy} that can be given in the constructor.
 * </p>
 */
public class IlvActivityTileLayout extends IlvActivitySimpleLayout {

    private IlvGanttSheet ganttSheet;

    private Comparator<GraphicBounds> boundsComparator;
    private TilingPolicy tilingPolicy;
    private boolean compareBoundingBoxes;
    private boolean constantRowHeight;
    private float subrowPadding = 2.0F;

    /**
     * Creates an activity tile layout. The top and bottom margins are set to 2.0F.
     * The default tiling policy is {@link DefaultTilingPolicy}. Bounding boxes are compared,
     * whereby constant row height is set to false.
     */
    public IlvActivityTileLayout() {
        this((IlvHierarchyChart) null);
    }

    /**
     * Creates an activity tile layout for the given chart, using the {@link DefaultTilingPolicy}.
     * The top and bottom margins are set to 2.0F.
     * Bounding boxes are compared, whereby constant row height is set to false.
     *
     * @param chart The chart. Can be null.
     */
    public IlvActivityTileLayout(IlvHierarchyChart chart) {
        this(chart, new DefaultTilingPolicy(), true, false);
    }

    /**
     * Creates a simple activity tile layout with given parameters and
     * the {@link DefaultTilingPolicy}.
     *
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     * @param topMargin The top margin. Must be greater than or equal to zero.
     * @param bottomMargin The bottom margin. Must be greater than or equal to zero.
     * @param subrowPadding The height between the subrows
     */
    public IlvActivityTileLayout(boolean compareBoundingBoxes, boolean constantRowHeight, float topMargin, float bottomMargin, float subrowPadding) {
        this((IlvHierarchyChart) null, compareBoundingBoxes, constantRowHeight, topMargin, bottomMargin, subrowPadding);
    }

    /**
     * Creates a simple activity tile layout with given parameters and the default tiling policy.
     *
     * @param chart The chart. Can be null.
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     * @param topMargin The top margin. Must be greater than or equal to zero.
     * @param bottomMargin The bottom margin. Must be greater than or equal to zero.
     * @param subrowPadding The height between the subrows
     */
    public IlvActivityTileLayout(IlvHierarchyChart chart, boolean compareBoundingBoxes, boolean constantRowHeight, float topMargin, float bottomMargin, float subrowPadding) {
        this(chart, new DefaultTilingPolicy(), compareBoundingBoxes, constantRowHeight, topMargin, bottomMargin, subrowPadding);
    }

    /**
     * Creates a simple activity tile layout with given parameters. The top and bottom margin are defaulted to 2.0F.
     *
     * @param tilingPolicy The tilingPolicy that is used for ordering activities in sub rows.
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     */
    public IlvActivityTileLayout(TilingPolicy tilingPolicy, boolean compareBoundingBoxes, boolean constantRowHeight) {
        this((IlvHierarchyChart) null, tilingPolicy, compareBoundingBoxes, constantRowHeight);
    }

    /**
     * Creates a simple activity tile layout with given parameters. The top and bottom margin are defaulted to 2.0F.
     *
     * @param chart The chart. Can be null.
     * @param tilingPolicy The tilingPolicy that is used for ordering activities in sub rows.
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     */
    public IlvActivityTileLayout(IlvHierarchyChart chart, TilingPolicy tilingPolicy, boolean compareBoundingBoxes, boolean constantRowHeight) {
        this(chart, tilingPolicy, compareBoundingBoxes, constantRowHeight, 2.0F, 2.0F, 2.0F);
    }

    /**
     * Creates a simple activity tile layout with given parameters.
     *
     * @param tilingPolicy The tilingPolicy that is used for ordering activities in sub rows.
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     * @param topMargin The top margin. Must be greater than or equal to zero.
     * @param bottomMargin The bottom margin. Must be greater than or equal to zero.
     * @param subrowPadding The height between the subrows
     */
    public IlvActivityTileLayout(TilingPolicy tilingPolicy, boolean compareBoundingBoxes, boolean constantRowHeight, float topMargin, float bottomMargin, float subrowPadding) {
        this((IlvHierarchyChart) null, tilingPolicy, compareBoundingBoxes, constantRowHeight, topMargin, bottomMargin, subrowPadding);
    }

    /**
     * Creates a simple activity tile layout with given parameters.
     *
     * @param chart The chart. Can be null.
     * @param tilingPolicy The tilingPolicy that is used for ordering activities in sub rows.
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     * @param topMargin The top margin. Must be greater than or equal to zero.
     * @param bottomMargin The bottom margin. Must be greater than or equal to zero.
     * @param subrowPadding The height between the subrows
     */
    public IlvActivityTileLayout(IlvHierarchyChart chart, TilingPolicy tilingPolicy, boolean compareBoundingBoxes, boolean constantRowHeight, float topMargin, float bottomMargin, float subrowPadding) {
        this(chart != null ? chart.getGanttSheet() : null, tilingPolicy, compareBoundingBoxes, constantRowHeight, topMargin, bottomMargin, subrowPadding);
    }

    /**
     * Creates a simple activity tile layout with given parameters.
     * If no gantt sheet is given, the sheet of the chart of the arranged row is used.
     *
     * @param sheet The gantt sheet. Can be null.
     * @param tilingPolicy The tilingPolicy that is used for ordering activities in sub rows.
     * @param compareBoundingBoxes Determines whether graphic bounding boxes are used for comparison
     *                             or not. If not activity start and end times are used for comparison.
     * @param constantRowHeight Determines whether the row height is constant or
     *                          changes due to the number of subrows that are displayed.
     * @param topMargin The top margin. Must be greater than or equal to zero.
     * @param bottomMargin The bottom margin. Must be greater than or equal to zero.
     * @param subrowPadding The height between the subrows
     */
    public IlvActivityTileLayout(IlvGanttSheet sheet, TilingPolicy tilingPolicy, boolean compareBoundingBoxes, boolean constantRowHeight, float topMargin, float bottomMargin, float subrowPadding) {
        super(topMargin, bottomMargin);
        this.ganttSheet = sheet;
        setTilingPolicy(tilingPolicy);
        setSubrowPadding(subrowPadding);
        setCompareBoundingBoxes(compareBoundingBoxes);
        setConstantRowHeight(constantRowHeight);
    }



    /**
     * A policy determining in which order the activities are put in to subrows. The algorithm
     * firstly tries to put activity in the first subrow, then it tries to put activity in second subrow
     * and so forth.
     * The overlap of activities is checked by the bounding boxes if the comparison property is set to true.
     * Otherwise, the activity start and end time is used for comparison.
     *
     * @return TilingPolicy which should be used for ordering of activities in sub rows.
     */
    public TilingPolicy getTilingPolicy() {
        return tilingPolicy;
    }

    /**
     * Sets the tiling policy to determine the order in which the activities are put into the subrows
     * @param tilingPolicy TilingPolicy which should be used for ordering of activities in sub rows.
     */
    public void setTilingPolicy(TilingPolicy tilingPolicy) {
        this.tilingPolicy = tilingPolicy;
    }

    /**
     * Returns whether bounding boxes of graphics or activity start/end times are used when comparing two activities.
     * This is necessary for the {@link TilingPolicy} to determine in which subrow a graphic should be put.
     * @return <code>true</code> if bounding boxes are used for comparison, <code>false</code> if activity start and end times.
     */
    public boolean isCompareBoundingBoxes() {
        return compareBoundingBoxes;
    }

    /**
     * Sets whether bounding boxes of graphics or activity start/end times are used when comparing two activities.
     * This is necessary for the {@link TilingPolicy} to determine in which subrow a graphic should be put.
     * @param compareBoundingBoxes whether bounding boxes of graphics or activity start/end times are used.
     */
    public void setCompareBoundingBoxes(boolean compareBoundingBoxes) {
        // The comparator must match the overlap test used by the tiling policy: x order for
        // bounding boxes, start-time order for times.
        this.compareBoundingBoxes = compareBoundingBoxes;
        if (compareBoundingBoxes) {
            boundsComparator = new GraphicBoundsXComparator();
        } else {
            boundsComparator = new GraphicBoundsStartTimeComparator();
        }
    }

    /**
     * Returns whether row height is determined by the graphic properties of this chart or
     * whether it changes due to the number of subrows.
     *
     * @return <code>true</code> if the layout uses the row height from the gantt configuration.
     *         <code>false</code> if the layout changes the row height depending on the number of subrows.
     */
    public boolean isConstantRowHeight() {
        return constantRowHeight;
    }

    /**
     * Sets to whether row height is determined by the graphic properties
     * of this chart or whether it changes due to the number of subrows.
     *
     * @param constantRowHeight if <code>true</code> the layout uses the row height from the gantt configuration.
     * if <code>false</code> the layout changes the row height depending on the number of subrows.
     */
    public void setConstantRowHeight(boolean constantRowHeight) {
        this.constantRowHeight = constantRowHeight;
    }

    /**
     * Returns the height between the subrows.
     */
    public float getSubrowPadding() {
        return subrowPadding;
    }

    /**
     * Sets the height between the subrows.
     * @param subrowPadding the height between the subrows.
     */
    public void setSubrowPadding(float subrowPadding) {
        this.subrowPadding = subrowPadding;
    }


    public void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics) {
        if (graphics.length == 0) {
            return;
        }

        // A sheet given at construction takes precedence; otherwise the sheet of the row's own
        // chart is used, so a null chart is fine here but the row must belong to a chart.
        IlvGanttSheet ionSheet = ganttSheet;
        if (ionSheet == null) {
            ionSheet = row.getHierarchyChart().getGanttSheet();
        }

        // The sheet is cast to a manager view to obtain the transformer used for the bounding
        // boxes. This means the sheet must be an IlvManagerView.
        IlvTransformer transformer = ((IlvManagerView) ionSheet).getTransformer();
        float rowHeight;

        // Constant mode keeps the row's current height and divides it among the subrows. Otherwise
        // each subrow gets the sheet's default row height and the row is grown to fit them.
        if (constantRowHeight) {
            rowHeight = row.getHeight();
        } else {
            rowHeight = ionSheet.getRowHeight();
        }
        float topMargin = getTopMargin();
        float bottomMargin = getBottomMargin();

        // Usable height for one subrow before tiling, e.g. a row height of 20 with margins of 2
        // and 2 leaves 16.
        float h = rowHeight - topMargin - bottomMargin;

        // If the margins consume the whole row, the content height is forced to 1 and the rest of
        // the row is split between the margins in their original ratio. For example, a row height
        // of 3 with margins of 2 and 2 gives margins of 1 and 1. If both margins are zero, h
        // cannot be zero or less unless the row height is, and then the denominator of zero yields
        // NaN margins.
        if (h <= 0) {
            // force some size and share the rest between the margins
            h = 1f;
            float remaining = rowHeight - h;
            float denominator = topMargin + bottomMargin;
            topMargin = remaining * topMargin / denominator;
            bottomMargin = remaining - topMargin;
        }

        // Prepare activity graphics
        arrangeGraphics(row, graphics, new IlvRect(0, 0, 0, h));

        // avoid using the comparator and the getboundingBox() on every
        // call.
        GraphicBounds[] graphicBounds = new GraphicBounds[graphics.length];
        // compute the bounding box for each graphic
        for (int i = 0; i < graphics.length; i++) {
            IlvActivityGraphic gr = graphics[i];
            graphicBounds[i] = new GraphicBounds(gr, gr.boundingBox(transformer));
        }
        // sort
        Arrays.sort(graphicBounds, boundsComparator);

        // put in place
        for (int i = 0; i < graphics.length; i++) {
            graphics[i] = graphicBounds[i].getActivityGraphic();
        }

        // assign based on the tiling policy
        List<List<GraphicBounds>> subRows = tilingPolicy.assignGraphicsToSubRows(graphicBounds, isCompareBoundingBoxes());
        // calculate the height of each level using the height of the row
        int numberSubRows = subRows.size();

        float subRowPadding = this.subrowPadding;

        // With a single subrow the padding term is zero, so it never applies. When the total
        // padding would eat up all of h, the padding is shrunk so that the subrow heights become
        // zero rather than negative. For example, h of 16 with 3 subrows and a padding of 2 gives
        // (16 - 4) / 3 = 4 per subrow.
        if (constantRowHeight) {
            // modify h if padding would generate negative outcome
            if ((subRowPadding * (numberSubRows - 1)) >= h) {
                // Reached only when numberSubRows is greater than 1, so the division is by at
                // least 1.
                subRowPadding = h / (numberSubRows - 1);
            }
            h = (h - (subRowPadding * (numberSubRows - 1))) / numberSubRows;
        } else {
            // Change height of this row if necessary
            ionSheet.getGanttConfiguration().setRowHeight((IlvHierarchyNode) row.getIdentifier(), Math.round(topMargin + bottomMargin + numberSubRows * h + subRowPadding * (numberSubRows - 1)));
        }


        //for each level, calculate the top, bottom and assign all its nodes to this level
        float topRow = row.getTop();
        //set bounds
        for (int i = 0; i < numberSubRows; i++) {
            // Subrow i starts after the top margin and i steps of subrow height plus padding. Only
            // the y and the height of this rect matter to the placement.
            IlvRect boundingBox = new IlvRect(0, topRow + topMargin + i * (h + subRowPadding), 0, h);

            List<GraphicBounds> currentLevelGraphics = subRows.get(i);
            for (GraphicBounds graphic : currentLevelGraphics) {
                setVerticalBounds(graphic.getActivityGraphic(), boundingBox);
            }

        }

    }

    /**
     * Moving a single graphic can change the tiling of the whole row, so the whole row is
     * rearranged and the argument is ignored.
     */
    public void arrange(IlvGanttRow row, IlvActivityGraphic graphic) {
        arrange(row, row.getActivityGraphics());
    }


    /**
     * The policy is asked for, in which order the graphics are assigned to the sub rows.
     */
    public interface TilingPolicy {

        /**
         * After the graphics are sorted by the value given by the chosen comparator, this method assign Graphics to sub rows.
         * @param graphicsSortedByComparator The graphics, sorted by the chosen comparator.
         * @param compareBoundingBoxes If <code>true</code> use the bounding box x coordinate to compare. If <code>false</code> use the activity start and end time.
         * @return The list of subrows, each holding the graphics assigned to it.
         */
        public abstract List<List<GraphicBounds>> assignGraphicsToSubRows(GraphicBounds[] graphicsSortedByComparator, boolean compareBoundingBoxes);
    }

    /**
     * Stacks the activity graphics on top of each other, starting with the first subrow.
     * Gets the start of the activities according to the comparison property and adds
     * the graphic to the first subrow that has space.
     * If there are no sub rows remaining, a new subrow is created.
     * Overlap is determined if the start bounds or activity is lower than the end of the last in the subrow.
     */
    public static class DefaultTilingPolicy implements TilingPolicy {

        /**
         * The subrow must hold graphics in ascending start order, so that only its last element
         * needs to be checked for overlap. Touching counts as fitting, because a start equal to
         * the previous end is not less than it. An empty subrow always accepts the graphic.
         */
        protected boolean addGraphicToSubRowIfFits(GraphicBounds graphicBounds, List<GraphicBounds> subRow, boolean compareBoundingBoxes) {
            if (subRow.isEmpty()) {
                // an empty subrow always fits
                subRow.add(graphicBounds);
                return true;
            }

            GraphicBounds lastElement = subRow.get(subRow.size() - 1);
            boolean fitting = true;

            if (compareBoundingBoxes) {
                // If the activity graphics for a row are sorted
                // by x in the IlvRow, they are sorted by x here also so we
                // can use
                // the bounding box x coordinated to compute the layout.

                IlvRect rect = lastElement.getBounds();
                float maxx = rect.x + rect.width;

                if (graphicBounds.getBounds().x < maxx) {
                    // overlaps the last graphic of the subrow
                    fitting = false;
                }
            } else if (graphicBounds.getActivity().getStartTime().compareTo(lastElement.getActivity().getEndTime()) < 0) {
                fitting = false;
            }
            if (fitting) {
                subRow.add(graphicBounds);
                return true;
            }
            return false;
        }

        /**
         * First-fit: the graphic goes into the lowest existing subrow that has room, and a new
         * subrow is appended only when none fits. A graphic therefore never gets a subrow above
         * one it could have used.
         */
        private void addToSubRows(GraphicBounds graphicBounds, List<List<GraphicBounds>> subRows, boolean compareBoundingBoxes) {
            for (List<GraphicBounds> current : subRows) {
                if (addGraphicToSubRowIfFits(graphicBounds, current, compareBoundingBoxes)) {
                    // if the graphic has been added to an existing subrow, we're done
                    return;
                }
            }
            // if it has not be added, we create a new subrow
            List<GraphicBounds> newRow = new ArrayList<GraphicBounds>();
            // A new subrow is empty, so this call always adds the graphic.
            addGraphicToSubRowIfFits(graphicBounds, newRow, compareBoundingBoxes);
            subRows.add(newRow);
        }


        public List<List<GraphicBounds>> assignGraphicsToSubRows(GraphicBounds[] boundsArray, boolean compareBoundingBoxes) {
            // Sized for the worst case, where every graphic overlaps all the others and each needs
            // its own subrow.
            List<List<GraphicBounds>> subRows = new ArrayList<List<GraphicBounds>>(boundsArray.length);
            for (GraphicBounds current : boundsArray) {
                addToSubRows(current, subRows, compareBoundingBoxes);
            }
            return subRows;
        }
    }


    /**
     * The GraphicBounds  is a value holder for the {@link IlvActivityGraphic}
     * including its bounding box for performance reasons
     */
    public static class GraphicBounds {
        private IlvActivityGraphic graphic;
        private IlvRect bounds;

        /**
         * Private, so instances only come from the layout, which pairs each graphic with the
         * bounds it computed.
         */
        private GraphicBounds(IlvActivityGraphic graphic, IlvRect bounds) {
            this.graphic = graphic;
            this.bounds = bounds;
        }

        /**
         * @return the activity graphic.
         */
        public IlvActivityGraphic getActivityGraphic() {
            return graphic;
        }

        /**
         * @return the activity.
         */
        public IlvActivity getActivity() {
            return getActivityGraphic().getActivity();
        }

        /**
         * @return the graphic's bounding box.
         */
        public IlvRect getBounds() {
            return bounds;
        }

    }

    private static class GraphicBoundsStartTimeComparator implements Comparator<GraphicBounds> {

        public int compare(GraphicBounds o1,
                           GraphicBounds o2) {
            if (o1 == null) {
                throw new IllegalArgumentException(o1 + " is not a GraphicBounds");
            }
            if (o2 == null) {
                throw new IllegalArgumentException(o2 + " is not a GraphicBounds");
            }

            IlvActivity activity1 = o1.getActivityGraphic().getActivity();
            IlvActivity activity2 = o2.getActivityGraphic().getActivity();

            // Orders by start time only, so graphics with equal starts keep their input order
            // because Arrays.sort on objects is stable.
            return activity1.getStartTime().compareTo(activity2.getStartTime());

        }

        public boolean equals(Object object) {
            throw new UnsupportedOperationException("Method equals() not yet implemented.");
        }

    }

    private static class GraphicBoundsXComparator implements Comparator<GraphicBounds> {

        public int compare(GraphicBounds o1,
                           GraphicBounds o2) {
            if (o1 == null) {
                throw new IllegalArgumentException(o1 + " is not a GraphicBounds");
            }
            if (o2 == null) {
                throw new IllegalArgumentException(o2 + " is not a GraphicBounds");
            }
            // Float.compare gives a consistent total order even for NaN and negative zero, which
            // Arrays.sort requires.
            return Float.compare(o1.getBounds().x, o2.getBounds().x);
        }

        public boolean equals(Object object) {
            throw new UnsupportedOperationException("Method equals() not yet implemented.");
        }

    }
}
