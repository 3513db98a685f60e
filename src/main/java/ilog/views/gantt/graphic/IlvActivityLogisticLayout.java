package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.gantt.property.IlvPropertyComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * 
 * The <CODE>IlvActivityLogisticLayout</CODE> class is a layout for activities
 * that places activities whose time intervals overlap on different lanes,
 * using as few lanes as possible.
 * The layout can arrange the activities using three distinct modes:
 * <UL>
 * <LI><CODE>CASCADE</CODE> : in this mode the outter
 * activities do not overlap and the center of the activities may overlap.</LI>
 * <LI><CODE>PRETTY</CODE> : in this mode the outter activities do not overlap,
 * the center of the activities may overlap and the activities are sorted so the
 * activity cross the least activity possible.</LI>
 * <LI><CODE>TILE</CODE> : in this mode the activity does not overlap. This
 * mode is adapted to show only few activities in the case of overlapping.</LI>
 * </UL>
 */
public class IlvActivityLogisticLayout extends IlvActivitySimpleLayout
{
    static private class StartTimeComparator
        implements Comparator<IlvActivityGraphic>
    {
        /**
         * Orders graphics by the "startTime" property of their activities.
         */
        private static final IlvPropertyComparator comparator =
            new IlvPropertyComparator("startTime");

        public int compare(IlvActivityGraphic activityGraphic,
                           IlvActivityGraphic activityGraphic1) {
            return comparator.compare(activityGraphic.getActivity(),
                                      activityGraphic1.getActivity());
        }

        public boolean equals(Object object) {
            throw new UnsupportedOperationException("Method equals() not yet implemented.");
        }
    }

    private static final Comparator<IlvActivityGraphic> startTimeComparator =
        new StartTimeComparator();
    
    /**
     * Arrange mode CASCADE
     */
    public static final int CASCADE = 1;
    /**
     * Arrange mode PRETTY
     */
    public static final int PRETTY = 2;
    /**
     * Arrange mode TILE
     */
    public static final int TILE = 3;

    /**
     * Used only when there is more than one lane and the mode is not TILE.
     */
    private float cascadeOffset = 5;
    /**
     * The mode is not checked. Any value other than TILE is laid out as a cascade, and only PRETTY
     * reorders the caller's array.
     */
    private int arrangeMode;

    /**
     * Creates a new activity layout using the specified arrange mode and
     * margins.
     * 
     * @param arrangeMode
     *            the arrange mode. It can be one of the following:
     *            <UL>
     *            <LI><CODE>PRETTY</CODE> : in this mode the outter activities do not overlap, the center of the activities may overlap and the activities are sorted  to cross the least activities possible.</LI>
     *            <LI><CODE>CASCADE</CODE> : in this mode the outter activities do not overlap and the center of the activities may overlap.</LI>
     *            <LI><CODE>TILE</CODE> : in this mode the activity does not overlap. This mode is adapted to show only few activities in the case of overlapping.</LI>
     *            </UL>
     * @param topMargin
     *            Upper margin of the channel
     * @param bottomMargin
     *            Lower margin of the channel.
     */
    public IlvActivityLogisticLayout(int arrangeMode, float topMargin,
                                     float bottomMargin) {
        super(topMargin, bottomMargin);
        this.arrangeMode = arrangeMode;
    }

    /**
     * Creates a new activity layout using the specified arrange mode. The
     * default margin is used (<CODE>DEFAULT_VERTICAL_MARGIN</CODE>)
     * 
     * @param arrangeMode
     *            the arrange mode. It can be one of the following:
     *            <UL>
     *            <LI><CODE>PRETTY</CODE>: in this mode the outter activities do not overlap, the center of the activities may overlap and the activities are sorted  to cross the least activities possible.</LI>
     *            <LI><CODE>CASCADE</CODE>: in this mode the outter activities do not overlap and the center of the activities may overlap.</LI>
     *            <LI><CODE>TILE</CODE>: in this mode the activity does not overlap. This mode is adapted to show only few activities in the case of overlapping.</LI>
     *            </UL>
     */
    public IlvActivityLogisticLayout(int arrangeMode) {
        // The implicit super() call sets both margins to DEFAULT_VERTICAL_MARGIN.
        this.arrangeMode = arrangeMode;
    }

    /**
     * Returns the arrange mode. It can be one of the following:
     * <UL>
     * <LI><CODE>PRETTY</CODE>: in this mode the outter activities do not overlap, the center of the activities may overlap and the activities are sorted  to cross the least activities possible.</LI>
     * <LI><CODE>CASCADE</CODE>: in this mode the outter activities do not overlap and the center of the activities may overlap.</LI>
     * <LI><CODE>TILE</CODE>: in this mode the activity does not overlap. This mode is adapted to show only few activities in the case of overlapping.</LI>
     * </UL>
     */
    public int getArrangeMode() {
        return this.arrangeMode;
    }

    /**
     * Sets the arrange mode.
     * 
     * @param arrangeMode
     *            the arrange mode. It can be one of the following:
     *            <UL>
     *            <LI><CODE>PRETTY</CODE>: in this mode the outter activities do not overlap, the center of the activities may overlap and the activities are sorted  to cross the least activities possible.</LI>
     *            <LI><CODE>CASCADE</CODE>: in this mode the outter activities do not overlap and the center of the activities may overlap.</LI>
     *            <LI><CODE>TILE</CODE>: in this mode the activity does not overlap. This mode is adapted to show only few activities in the case of overlapping.</LI>
     *            </UL>
     */
    public void setArrangeMode(int arrangeMode) {
        this.arrangeMode = arrangeMode;
    }

    /**
     * Returns the cascade offset. This field is used in <CODE>CASCADE</CODE>
     * and <CODE>PRETTY</CODE> mode to control the space between the cascading
     * bars.
     */
    public float getCascadeOffset() {
        return this.cascadeOffset;
    }

    /**
     * Sets the cascade offset. This field is used in <CODE>CASCADE</CODE> and
     * <CODE>PRETTY</CODE> mode to control the space between the cascading
     * bars.
     * 
     * @param cascadeOffset
     *            the actual offset that is used between each cascading bar.
     */
    public void setCascadeOffset(float cascadeOffset) {
        this.cascadeOffset = cascadeOffset;
    }

    public void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics) {
        // An empty array returns here, before any sorting or channel lookup, so a row with no
        // activities is left untouched.
        int graphicsLength = graphics.length;
        if (graphicsLength == 0)
            return;

        // Set the horizontal bounds
        super.arrange(row, graphics);

        // Compute the lanes at which the activities should be drawn
        boolean pretty = arrangeMode == PRETTY;
        // The lanes are computed on a copy so that the caller's array keeps its order. Only PRETTY
        // mode writes the sorted order back at the end.
        IlvActivityGraphic[] sorted = new IlvActivityGraphic[graphicsLength];
        System.arraycopy(graphics, 0, sorted, 0, graphicsLength);
        // computeLanes needs its input sorted by start time. Without the sort, the greedy lane
        // choice no longer gives the smallest number of lanes.
        sortByStartTime(sorted);
        int[] lanes = new int[sorted.length];
        int numLanes = computeLanes(sorted, lanes);

        // Set the vertical bounds of each activity.
        // Start with default values
        float verticalOffset = 0f;
        IlvRect bounds = getChannelVerticalBounds(row);
        float height = bounds.height;
        if (numLanes > 1) {
            if (arrangeMode == TILE) {
                // TILE splits the channel evenly. For example, height 20 with 4 lanes gives bars 5
                // high, and lane i starts at y + 5*i.
                verticalOffset = bounds.height / numLanes;
                height = verticalOffset;
            } else {
                verticalOffset = getCascadeOffset();
                // Cascaded bars step down by the offset and share the remaining height. With
                // height 20, 4 lanes and offset 5, each bar is 20 - 5*3 = 5 high, and the last bar
                // ends exactly at the channel bottom.
                height = Math.max(bounds.height - getCascadeOffset()
                                  * (numLanes - 1), 0);
                // When the offsets alone exceed the channel, the height is clamped to 0 and the
                // offset is dropped. All bars then collapse onto the channel top instead of
                // spilling below it.
                if (height == 0)
                    verticalOffset = 0;
            }
        }

        // Finally, set the vertical bounds
        for (int i = 0; i < sorted.length; i++) {
            // lanes[i] belongs to sorted[i], so this loop must walk the sorted copy, not the
            // caller's array. The horizontal values set by super.arrange are kept.
            IlvRect rect = sorted[i].getDefinitionRect();
            rect.y = bounds.y + (verticalOffset * lanes[i]);
            rect.height = height;
            sorted[i].setDefinitionRect(rect);
        }

        // Rearrange the graphics array if needed
        if (pretty && numLanes > 1)
            System.arraycopy(sorted, 0, graphics, 0, graphics.length);
    }

    private void sortByStartTime(IlvActivityGraphic[] graphics) {
        Arrays.sort(graphics, startTimeComparator);
    }

    public void arrange(IlvGanttRow row, IlvActivityGraphic graphic) {
        int numActivities = row.a(graphic.getActivity().getTimeInterval()).size();
        // Only when the count is at most one does the base class lay out the single graphic
        // directly.
        if (numActivities > 1)
            row.i();
        else
            super.arrange(row, graphic);
    }

    // Returns the lanes to be used for displaying "graphics"
    private static int computeLanes(IlvActivityGraphic[] graphics, int[] lanes)
    {
        ArrayList ends = new ArrayList();

        for (int i = 0; i < graphics.length; i++) {
            int j = 0;
            int sz = ends.size();
            while (j < sz) {
                Date end = (Date) ends.get(j);
                Date start = graphics[i].getActivity().getStartTime();
                // A start equal to a lane's end counts as free, so touching intervals share a
                // lane. For example, [0,10], [5,15] and [10,20] get lanes 0, 1 and 0, and the
                // method returns 2.
                if (start.equals(end) || start.after(end))
                    break;
                ++j;
            }
            // The first lane whose last end is at or before this start is reused. If none is free,
            // a new lane is opened at index sz.
            lanes[i] = j;
            if (j < sz)
                ends.set(j, graphics[i].getActivity().getEndTime());
            else
                ends.add(graphics[i].getActivity().getEndTime());
        }
        // The lane count is the number of lanes ever opened, so it is at least 1 for non-empty
        // input.
        return ends.size();
    }

}
