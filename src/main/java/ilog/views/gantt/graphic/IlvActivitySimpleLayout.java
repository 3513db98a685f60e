package ilog.views.gantt.graphic;

import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * <CODE>IlvActivitySimpleLayout</CODE> is a basic layout that sets
 * all the vertical bounds of activities to a constant value. It is possible to
 * define some margins at the top and the bottom of the channel. By default the two margins are set to the
 * constant <CODE>DEFAULT_VERTICAL_MARGIN</CODE>.
 * 
 */
public class IlvActivitySimpleLayout
    implements IlvActivityLayout
{
    /**
     * The default vertical margins of the channel.
     */
    public static final float DEFAULT_VERTICAL_MARGIN = 2;

    private float topMargin, bottomMargin;
    /**
     * This one rectangle is refilled and passed to setDefinitionRect for every graphic. It is
     * transient, so readObject recreates it, because field initializers do not run during
     * deserialization.
     */
    private transient IlvRect reusableRect = new IlvRect();

    /**
     * Creates a new activity layout using the specified margins.
     * 
     * @param topMargin
     *            Upper margin of the channel.
     * @param bottomMargin
     *            Lower margin of the channel.
     */
    public IlvActivitySimpleLayout(float topMargin, float bottomMargin) {
        setTopMargin(topMargin);
        setBottomMargin(bottomMargin);
    }

    /**
     * Creates a new activity layout using the default margin ( DEFAULT_VERTICAL_MARGIN ) for
     * the channel.
     */
    public IlvActivitySimpleLayout() {
        this(DEFAULT_VERTICAL_MARGIN, DEFAULT_VERTICAL_MARGIN);
    }

    /**
     * Arranges the given graphics in the given row.
     * 
     * @param row
     *            The row in which to arrange the <CODE>IlvActivityGraphic</CODE>s.
     * @param graphics
     *            The <CODE>IlvActivityGraphic</CODE>s to be arranged in the
     *            row.
     */
    public void arrange(IlvGanttRow row, IlvActivityGraphic[] graphics) {
        // The channel bounds are computed once and shared by all graphics in the row.
        arrangeGraphics(row, graphics, getChannelVerticalBounds(row));
    }

    /**
     * Arranges the given graphic in the given row.
     * 
     * @param row
     *            The row in which to arrange the <CODE>IlvActivityGraphic</CODE>s.
     * @param graphic
     *            The <CODE>IlvActivityGraphic</CODE> to be arranged in the
     *            row.
     */
    public void arrange(IlvGanttRow row, IlvActivityGraphic graphic) {
        arrangeGraphic(row, graphic, getChannelVerticalBounds(row));
    }

    final void arrangeGraphics(IlvGanttRow row, IlvActivityGraphic graphics[],
                               IlvRect verticalBounds) {
        for (IlvActivityGraphic g : graphics)
            arrangeGraphic(row, g, verticalBounds);
    }

    final void arrangeGraphic(IlvGanttRow row, IlvActivityGraphic graphic,
                              IlvRect verticalBounds) {
        // Null arguments are rejected, but a row without a time converter returns without touching
        // the graphic.
        if (graphic == null)
            throw new IllegalArgumentException("Graphic cannot be null");
        if (row == null)
            throw new IllegalArgumentException("Row cannot be null");
        IlvTimeConverter tc = row.getTimeConverter();
        if (tc == null)
            return;
        IlvActivity act = graphic.getActivity();
        // The x position and width come from the activity's times in converter units. For example,
        // a start at 10 and an end at 25 give x = 10 and width 15. The x and width of
        // verticalBounds are ignored.
        float left = (float)tc.getUnits(act.getStartTime());
        float right = (float)tc.getUnits(act.getEndTime());
        reusableRect.reshape(left, verticalBounds.y, right - left, verticalBounds.height);
        graphic.setDefinitionRect(reusableRect);
    }

    /**
     * Changes a graphic's top and bottom bound so that it conforms to
     * this layout.
     * @param verticalBounds Vertical bounds of the row's channel.
     * The horizontal bounds are unchanged.
     */
    final void setVerticalBounds(IlvActivityGraphic graphic, IlvRect verticalBounds) {
        // Only y and height change here; the x position and width are kept.
        IlvRect rect = graphic.getDefinitionRect();
        rect.y = verticalBounds.y;
        rect.height = verticalBounds.height;
        graphic.setDefinitionRect(rect);
    }

    /**
     * Retrieves the top margin of the channel.
     * 
     * @return The top margin of the channel.
     */
    public float getTopMargin() {
        return topMargin;
    }

    /**
     * Sets the top margin of the channel.
     * 
     * @param topMargin
     *            The top margin of the channel.
     */
    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Retrieves the bottom margin of the channel.
     * 
     * @return The bottom margin of the channel.
     */
    public float getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Sets the bottom margin of the channel.
     * 
     * @param bottomMargin
     *            The bottom margin of the channel.
     */
    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * This protected method returns the "channel" vertical bounds.
     * That is the small rectangle in the row that is occupied by the activities drawn
     * by this layout.
     * 
     * <P>
     * By default the channel fills the row's height minus the top and bottom margins.
     * If the margins leave no room, the channel has zero height and is placed
     * in the vertical middle of the row.
     */
    protected IlvRect getChannelVerticalBounds(IlvGanttRow row) {
        float height = row.getHeight();

        float topMargin = getTopMargin();
        // For example, a row 30 high with margins 2 and 2 gives a channel 26 high at top + 2.
        // Margins of 20 and 15 leave no room, so the channel gets height 0 at top + 15.
        float h = height - (topMargin + getBottomMargin());
        if (h <= 0) {
            topMargin = height / 2;
            h = 0;
        }

        float minY = row.getTop() + topMargin;
        // Only y and height are meaningful, and x and width are always 0.
        return new IlvRect(0, minY, 0, h);
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        reusableRect = new IlvRect();
    }
}
