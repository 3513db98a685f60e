package ilog.views.gantt.scale;

import ilog.views.util.text.IlvDateFormatFactory;
import ilog.views.util.time.IlvTimeIncrementPolicy;
import ilog.views.util.time.IlvTimeIterator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingConstants;

/**
 * This class is an abstract base class for time scale rows.
 * <P>
 * This class displays intervals of time with a tick of a small line at the
 * boundary of each time interval and a text in the interval.
 * <p>
 * The default additional string is "...". If other customization is needed
 * use the <code>set</code> methods.
 * <p>
 * The date format created by default for the titles of the intervals is
 * specified by the pattern "yyyy", which is a four-digit year.
 */
public abstract class IlvBasicTimeScaleRow extends IlvTimeScaleRow
    implements SwingConstants
{

    /**
     * Pixel gap between an interval boundary and its title. It is also the smallest x for a
     * LEADING_TICK title.
     */
    private static final int TEXT_MARGIN = 3;

    /**
     * Same value as SwingConstants.TOP. Used as textAlignment for LEADING_TICK so the text sits
     * above the tick.
     */
    private static final int TICK_ALIGNMENT = 1; // TOP

    /**
     * Extra preferred height reserved below the text for LEADING_TICK rows.
     */
    private static final int TICK_HEIGHT = 5;

    /**
     * This value tells the time scale row to paint the tick and the text for a
     * time unit on the same line.
     */
    public static final int LEADING_TICK = 27;

    private Color tickColor;

    private Color textColor;

    private Font textFont;

    private int textPosition;

    private int textAlignment;

    private String additionalString = "...";

    private int intervalMinWidth;

    private String formatString = "yyyy";

    private Format dateFormat;

    private Locale locale;

    private TimeZone timeZone;

    private int height;

    private boolean overlappingLabelAllowed;

    /**
     * Titles from the last paint, keyed by interval start. Replaced after every paint and dropped
     * when the format, locale or time zone changes.
     */
    private Map<Date, String> dateTextCache;

    private IlvTimeIncrementPolicy timeIncrementPolicy;

    /**
     * Paint state set by the long paintTick and paintText overloads and read by the short ones.
     * The short overloads depend on the long ones having run first.
     */
    private transient Rectangle clipBounds;

    private transient FontMetrics metrics;

    private transient int baseline;

    public IlvBasicTimeScaleRow() {
        super();
        // This abstract method runs during construction, before any subclass field initializers
        // have run.
        timeIncrementPolicy = createTimeIncrementPolicy();
        // Goes through the setter so the value is validated and textAlignment is derived from it.
        setTextPosition(LEADING);
        // -1 means the height is computed from the text, and the -1 below means every title is
        // drawn.
        height = -1;
        intervalMinWidth = -1;
    }

    /**
     * Sets the color of the line making up the tick at the beginning of a time
     * interval.
     * <p>
     * If you do not call set tick color, you use the foreground color of the
     * component.
     * 
     * @param color The fill color to use.
     * @see #setTextColor
     * @see #setTextFont
     * @see #getTickColor
     * @see #getHeight
     */
    public void setTickColor(Color color) {
        // Compared by reference. Repaint happens only on a change while b is set and the row is
        // visible.
        if (tickColor != color) {
            tickColor = color;
            if (b != null && isVisible()) {
                b.repaint();
            }
        }
    }

    /**
     * Returns the color of the tick intervals.
     * 
     * @return The color to use or <code>null</code> if unspecified.
     * @see #setTickColor
     * @see #setTextColor
     * @see #setTextFont
     */
    public Color getTickColor() {
        // With no color set, b's foreground is read on every call, so later changes to it are
        // followed.
        if (tickColor != null) {
            return tickColor;
        } else if (b != null) {
            return b.getForeground();
        } else {
            return null;
        }
    }

    /**
     * Sets the fill color for the text.
     * <p>
     * The default text color is the foreground color of the component.
     * 
     * @param color The color to use.
     * @see #setTickColor
     * @see #getTextColor
     * @see #setTextFont
     * @see #getHeight
     */
    public void setTextColor(Color color) {
        if (textColor != color) {
            textColor = color;
            if (b != null && isVisible()) {
                b.repaint();
            }
        }
    }

    /**
     * Return the color of the text.
     * 
     * @return The color to use or <code>null</code> if unspecified.
     * @see #setTextColor
     * @see #setTextFont
     * @see #setTickColor
     * @see #getHeight
     */
    public Color getTextColor() {
        if (textColor != null) {
            return textColor;
        } else if (b != null) {
            return b.getForeground();
        } else {
            return null;
        }
    }

    /**
     * Set the font for the text.
     * <p>
     * By default the font of the component is used.
     * 
     * @param font The font to use.
     * @see #setTickColor
     * @see #getTextFont
     * @see #setTextColor
     * @see #getHeight
     */
    public void setTextFont(Font font) {
        // The font drives the preferred height, so layout is revalidated as well as repainted.
        if (textFont != font) {
            textFont = font;
            if (b != null && isVisible()) {
                b.revalidate();
                b.repaint();
            }
        }
    }

    /**
     * Return the font of the text.
     * 
     * @return The font to use or <code>null</code> if unspecified.
     * @see #setTextFont
     * @see #setTickColor
     * @see #getHeight
     */
    public Font getTextFont() {
        if (textFont != null) {
            return textFont;
        } else if (b != null) {
            return b.getFont();
        } else {
            return null;
        }
    }

    /**
     * Sets the text position.
     * <p>
     * <UL>
     * <LI> 2 : LEFT (left to right) / RIGHT (right to left)</LI>
     * <LI> 4 : RIGHT (left to right) / LEFT (right to left)</LI>
     * <LI> 10 (default): LEADING, sets text position according to component
     * orientation: on the left in left to right mode, on the right in right to
     * left mode.</LI>
     * <LI> 11 : TRAILING, the reverse of LEADING</LI>
     * <LI> 0 : CENTER</LI>
     * <LI> 27 : LEADING_TICK, sets tick and time unit at the same place, and
     * trailing.</LI>
     * </UL>
     * 
     * @param position The position.
     * @see #getTextPosition
     */
    public void setTextPosition(int position) {
        // Only the SwingConstants LEFT, RIGHT, CENTER, LEADING and TRAILING values plus
        // LEADING_TICK are accepted. TOP, BOTTOM and others throw.
        if (position != LEFT && position != LEADING && position != CENTER
                && position != RIGHT && position != TRAILING
                && position != LEADING_TICK) {
            throw new IllegalArgumentException(
                    "Text position must be LEFT, LEADING, CENTER, RIGHT, TRAILING, or LEADING_TICK");
        }
        if (textPosition != position) {
            textPosition = position;
            // LEADING_TICK aligns text to the top. Every other position uses 0, which is
            // SwingConstants.CENTER.
            textAlignment = (position == LEADING_TICK) ? TICK_ALIGNMENT : 0;
            if (b != null && isVisible()) {
                b.revalidate();
                b.repaint();
            }
        }
    }

    /**
     * Return the text position.
     * 
     * @see #setTextPosition
     */
    public int getTextPosition() {
        return textPosition;
    }

    /**
     * Return the additional string to be displayed at the beginning of this
     * scale row.
     * 
     * @see #setAdditionalString
     */
    public String getAdditionalString() {
        return additionalString;
    }

    /**
     * Sets the string prepended to the title of the first visible interval.
     * 
     * @param s The additional string.
     * @see #getAdditionalString
     */
    public void setAdditionalString(String s) {
        // Null is refused so the equals test below and the label concatenation in paint never see
        // it.
        if (s == null) {
            throw new IllegalArgumentException(
                    "additional string must not be null");
        }
        if (!additionalString.equals(s)) {
            additionalString = s;
            if (b != null && isVisible()) {
                b.repaint();
            }
        }
    }

    /**
     * Sets the minimal width required for the interval to have a title
     * displayed in it.
     * <p>
     * Intervals of this row that have a width less than this value do not
     * display their title.
     * <p>
     * By default Charts display all titles (a negative value).
     * 
     * @param width The minimal width (in pixels), or -1 to have all titles be
     * displayed.
     * @see #getIntervalMinWidth
     */
    public void setIntervalMinWidth(int width) {
        // No range check. Any negative value shows every title. With 40, a 40-pixel interval gets
        // no title and a 41-pixel one does.
        if (intervalMinWidth != width) {
            intervalMinWidth = width;
            if (b != null && isVisible()) {
                b.repaint();
            }
        }
    }

    /**
     * Returns the minimal width of an interval required for it to have its
     * title displayed.
     * 
     * @see #setIntervalMinWidth
     */
    public int getIntervalMinWidth() {
        return intervalMinWidth;
    }

    /**
     * Returns the height of this scale row.
     * <p>
     * This value returned by this method is the value set using <code>setHeight</code>,
     * or -1 if the height has been left unspecified. In this case, the preferred
     * height of the row is computed using the text height.
     * 
     * @see #setHeight
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the height of this scale row.
     * <p>
     * The default height uses the following sizes:
     * <ul>
     * <li><code>text height + 2</code> if the <code>textPosition</code> is <code>LEADING</code>,
     * <code>TRAILING</code>, <code>LEFT</code>, <code>RIGHT</code>
     * or <code>CENTER</code>,</li>
     * <li><code>text height + TICK_HEIGHT + 2</code> otherwise.</li>
     * </ul>
     * @param height The new height (in pixels), or -1 for the default height.
     * @see #getHeight
     */
    public void setHeight(int height) {
        // -1 is the "computed" sentinel. 0 is accepted as a fixed height.
        if (height < -1) {
            throw new IllegalArgumentException("row height must be >= -1");
        }
        if (this.height != height) {
            this.height = height;
            if (b != null && isVisible()) {
                b.revalidate();
                b.repaint();
            }
        }
    }

    /**
     * Returns the preferred height of this row.
     * 
     * @see #setHeight
     * @see #getHeight
     */
    public int getPreferredHeight() {
        if (height != -1) {
            return height;
        }
        // Example: ascent 12 and descent 3 give 15 + 2 = 17, or 22 with LEADING_TICK. With no
        // font, the result stays 0 and no margin is added.
        int prefHeight = computeTextHeight();
        if (prefHeight != 0) {
            prefHeight += 2;
            if (getTextPosition() == LEADING_TICK) {
                prefHeight += TICK_HEIGHT;
            }
        }
        return prefHeight;
    }

    private int computeTextHeight() {
        int result = 0;
        Font font = getTextFont();
        if (font != null) {
            FontMetrics metrics = b.getFontMetrics(font);
            result = metrics.getAscent() + metrics.getDescent();
        }
        return result;
    }

    /**
     * Tells if labels in intervals of this row are allowed to overlap.
     * 
     * @see #setOverlappingLabelAllowed
     */
    public boolean isOverlappingLabelAllowed() {
        return overlappingLabelAllowed;
    }

    /**
     * Determines if labels in intervals of this row are allowed to overlap.
     * <p>
     * When a box header row is rendered the space available for each label is
     * determined by the domain location of the adjacent marks specified when
     * the row is initialized. If these labels are too long the
     * <code>setOverlappingLabelAllowed(false)</code> prevents them from
     * overlapping further up the row, but does not prevent them from
     * overlapping down the row (ie. the label previous to a long label may be
     * overlapped). Setting <code>setOverlappingLabelAllowed(true)</code>
     * allows them to be overlapped in both directions and causes the current
     * label to be painted over the previous one.
     * <p>
     * The default is false.
     * 
     * @param b <code>true</code> to allow labels in the row to overlap,
     * <code>false</code> to prevent them from overlapping.
     * @see #isOverlappingLabelAllowed
     */
    public void setOverlappingLabelAllowed(boolean b) {
        if (overlappingLabelAllowed != b) {
            overlappingLabelAllowed = b;
            if (this.b != null && isVisible()) {
                this.b.repaint();
            }
        }
    }

    /**
     * Returns the baseline of the text according to the text alignment.
     */
    private int computeBaseline(FontMetrics metrics, int top, int bottom) {
        // Example with top 0, bottom 20, ascent 12, descent 3: TOP gives min(13, 17) = 13, and
        // CENTER gives 0 + 12 + (20 - 15) / 2 = 14.
        int ascent = metrics.getAscent();
        int descent = metrics.getDescent();
        int baseline = 0;
        switch (textAlignment) {
            case BOTTOM:
                baseline = Math.max(bottom - 1 - descent, top + ascent);
                break;
            case TOP:
                baseline = Math.min(top + 1 + ascent, bottom - descent);
                break;
            case CENTER:
                int height = bottom - top;
                int textHeight = ascent + descent;
                baseline = top + ascent + (height - textHeight) / 2;
                break;
            default:
                assert (false);
        }
        return baseline;
    }

    protected void paint(Graphics g, Rectangle clip, IlvTimeScale.PaintContext context) {
        // Limits painting to the given region.
        int y = clip.y;
        int ymax = y + clip.height;
        int xmax = clip.x + clip.width;
        // The caller's clip is saved here and restored at the end of the method.
        Shape oldClip = g.getClip();
        g.clipRect(clip.x, y, clip.width, clip.height);
        // A font in the paint context wins over the row's own font.
        Font f = context.getFont();
        if (f == null) {
            f = getTextFont();
        }
        g.setFont(f);
        FontMetrics metrics = g.getFontMetrics();
        int textHeight = metrics.getAscent() + metrics.getDescent();
        int baseline = computeBaseline(metrics, y, ymax);
        Locale l = b.getLocale();
        TimeZone tz = b.getTimeZone();
        // A locale or time zone change drops the format and the text cache, so titles are
        // reformatted on this pass.
        if (!l.equals(getLocale()) || !tz.equals(timeZone)) {
            this.locale = l;
            this.timeZone = tz;
            resetDateFormat();
        }
        boolean ltr = getComponentOrientation().isLeftToRight();
        // Titles are drawn only when the row is strictly taller than the text.
        boolean labelAllowed = (clip.height > textHeight);
        Date visibleTime = context.getVisibleTime();
        TimeIterator iterator = new TimeIterator(visibleTime, dateTextCache);
        Date date = iterator.next();
        Point start;
        Point end;
        // Context locations are offsets added to clip.x. Left to right, the first segment runs
        // from the clip's left edge to the first boundary. Right to left, it runs from the first
        // boundary to the right edge.
        if (ltr) {
            start = new Point(clip.x, y);
            end = new Point(clip.x + (int) iterator.getLocation(context), ymax);
        } else {
            start = new Point(clip.x + (int) iterator.getLocation(context), y);
            end = new Point(xmax, ymax);
        }

        // When the first boundary is not the visible time, the view starts inside an interval.
        // That partial interval is labelled with the visible time plus additionalString, before
        // the date left to right and after it right to left.
        if (!date.equals(visibleTime) && labelAllowed) {
            String text = computeDateText(visibleTime);
            if (ltr) {
                text = additionalString + ' ' + text;
            } else {
                text = text + ' ' + additionalString;
            }
            paintText(g, text, start, end, clip, metrics, baseline);
        }
        int tickX = end.x - start.x;
        if (ltr) {
            while (start.x < xmax) {
                // A zero-width previous segment gets no tick, nor does a boundary past the right
                // edge of the clip.
                if (tickX > 0 && end.x <= xmax) {
                    paintTick(g, end, clip.height, metrics, baseline);
                }
                // The text is read before next() because it belongs to the interval that starts at
                // the current boundary.
                String text = iterator.currentText();
                iterator.next();
                start.setLocation(end.x, y);
                end.setLocation(clip.x + iterator.getLocation(context), ymax);
                tickX = end.x - start.x;
                // A title needs a strictly positive width and, when intervalMinWidth >= 0, a width
                // greater than it.
                if (labelAllowed
                        && tickX > 0
                        && (intervalMinWidth < 0 || intervalMinWidth < end.x
                                - start.x)) {
                    paintText(g, text, start, end, clip, metrics, baseline);
                }
            }
        } else {
            // Mirror of the loop above, walking leftward. The tick for each boundary is drawn at
            // start.x with its bottom at ymax.
            Point ticktab = new Point();
            while (end.x > clip.x) {
                if (tickX > 0 && start.x >= clip.x) {
                    ticktab.setLocation(start.x, end.y);
                    paintTick(g, ticktab, clip.height, metrics, baseline);
                }
                String text = iterator.currentText();
                iterator.next();
                end.setLocation(start.x, ymax);
                start.setLocation(clip.x + iterator.getLocation(context), y);
                tickX = end.x - start.x;
                if (labelAllowed
                        && tickX > 0
                        && (intervalMinWidth < 0 || intervalMinWidth < end.x
                                - start.x)) {
                    paintText(g, text, start, end, clip, metrics, baseline);
                }
            }
        }
        // Only titles used in this pass are kept, so the cache never holds more than one visible
        // range.
        dateTextCache = iterator.getTextCache();
        g.setClip(oldClip);
    }

    protected void paintRow(Graphics g, Rectangle area) {
        paint(g, area, b.getPaintContext());
    }

    /**
     * Paints a tick.
     * 
     * @param g The graphics context to use.
     * @param to The bottom point of the tick.
     * @param height The height of the row.
     */
    protected void paintTick(Graphics g, Point to, int height,
            FontMetrics metrics, int baseline) {
        // Stored for the short overload, which reads metrics and baseline from fields.
        this.metrics = metrics;
        this.baseline = baseline;
        paintTick(g, to, height);
    }

    /**
     * Paints a tick.
     * 
     * @param g The graphics context to use.
     * @param to The bottom point of the tick.
     * @param height The height of the row.
     */
    protected void paintTick(Graphics g, Point to, int height) {
        g.setColor(getTickColor());
        int from; 
        // LEADING_TICK ticks start just below the text, clamped to the tick's bottom. Example:
        // baseline 13, descent 3 and to.y 20 give from = 17.
        if (textPosition == LEADING_TICK) {
            from = Math.min(baseline + metrics.getDescent() + 1, to.y);
        } else {
            from = to.y - height;
        }
        g.drawLine(to.x, to.y, to.x, from);
    }

    /**
     * Paints the title of a time interval.
     */
    protected void paintText(Graphics g, String text, Point start, Point end,
            Rectangle clipBounds, FontMetrics metrics, int baseline) {
        this.clipBounds = clipBounds;
        this.metrics = metrics;
        this.baseline = baseline;
        paintText(g, start, end, text);
    }

    /**
     * Paints a string on a time interval.
     */
    protected void paintText(Graphics g, Point start, Point end, String text) {
        // Text is bounded by the interval end or the clip's right edge, whichever is smaller.
        int xMax = Math.min(end.x, clipBounds.x + clipBounds.width);
        int titleWidth = metrics.stringWidth(text);
        int textPosition = getTextPosition();
        boolean ltr = getComponentOrientation().isLeftToRight();
        // LEADING and TRAILING are resolved to LEFT or RIGHT from the component orientation.
        if (textPosition == LEADING) {
            textPosition = ltr ? LEFT : RIGHT;
        } else if (textPosition == TRAILING) {
            textPosition = ltr ? RIGHT : LEFT;
        }
        int textX = 0;
        switch (textPosition) {
            case RIGHT:
                // Example: start 100, xMax 200 and width 50 give max(147, 103) = 147. A title too
                // wide still starts at start + margin.
                textX = Math.max(xMax - TEXT_MARGIN - titleWidth, start.x
                        + TEXT_MARGIN);
                break;
            case LEFT:
                textX = start.x + TEXT_MARGIN;
                break;
            case CENTER:
                textX = start.x + Math.max((xMax - start.x - titleWidth) / 2, TEXT_MARGIN);
                break;
            case LEADING_TICK:
                // The title is centred on the boundary at start.x, but never left of TEXT_MARGIN.
                // Example: start 100 and width 40 give 80.
                textX = Math.max(start.x - (titleWidth / 2), TEXT_MARGIN);
                break;
            default:
                assert (false);
                break;
        }
        // When overlap is not allowed, titles crossing xMax are skipped. A LEADING_TICK title
        // whose interval ends inside the clip must also leave half its width free before that end,
        // where the next title is centred.
        if (!isOverlappingLabelAllowed()) {
            if (textPosition != LEADING_TICK) {
                if ((textX + titleWidth + TEXT_MARGIN) > xMax) {
                    return;
                }
            } else {
                if (end.x <= xMax) {
                    if ((textX + titleWidth + TEXT_MARGIN) > (xMax - (titleWidth / 2))) {
                        return;
                    }
                } else if ((textX + titleWidth + TEXT_MARGIN) > xMax) {
                    return;
                }
            }
        }
        // paint text
        g.setColor(getTextColor());
        g.drawString(text, textX, baseline);
    }

    // Returns the calendar of the time scale.
    Calendar currentCalendar() {
        return b.getCalendar();
    }

    // Returns the input (Date) in Calendar format.
    Calendar toCalendar(Date date) {
        return b.getCalendar(date);
    }

    /**
     * Returns the format used for the titles of the intervals.
     * 
     * @see #setFormatString
     */
    public Format getDateFormat() {
        // Created lazily. resetDateFormat nulls it when the pattern, locale or time zone changes.
        if (dateFormat == null) {
            createDateFormat();
        }
        return dateFormat;
    }

    // Resets dateFormat assuming it should be re-created lazily later.
    private void resetDateFormat() {
        dateFormat = null;
        invalidateDateTextCache();
    }

    // Creates a new date format based on formatString
    private void createDateFormat() {
        // Built from formatString and the timeZone field, which paint updates from b.
        dateFormat = IlvDateFormatFactory.getInstance(formatString, getULocale(), timeZone);
    }

    /**
     * Sets the format string used to display the title of the time intervals.
     * <p>
     * The default value is "yyyy". Note: if there is an additionalString, the
     * date format string is not used the first time the interval is displayed.
     * 
     * @param format The new format string.
     * @see #getFormatString
     * @see #setAdditionalString
     */
    public void setFormatString(String format) {
        if (format == null) {
            throw new IllegalArgumentException("formatString must not be null");
        }
        if (!formatString.equals(format)) {
            formatString = format;
            // A new pattern invalidates both the format and the cached titles.
            resetDateFormat();
            if (b != null && isVisible()) {
                b.repaint();
            }
        }
    }

    /**
     * Returns the format used for the strings displayed in the intervals of
     * this row.
     * 
     * @see #setFormatString
     */
    public String getFormatString() {
        return formatString;
    }

    /**
     * Invalidates the time text cache so that a new text is computed for a time
     * interval.
     * 
     * @see #computeDateText
     */
    protected void invalidateDateTextCache() {
        dateTextCache = null;
    }

    /**
     * Computes the text of a time interval.
     * <p>
     * The text is computed from the format returned by <code>getDateFormat()</code>
     * and the specified time.
     * 
     * @param date The starting time of the time interval.
     * @see #invalidateDateTextCache
     */
    protected String computeDateText(Date date) {
        return getDateFormat().format(date);
    }

    /**
     * Invoked internally by this subclass to create the time increment policy
     * for the time scale row.
     */
    protected abstract IlvTimeIncrementPolicy createTimeIncrementPolicy();

    /**
     * Returns the time increment policy of this row.
     */
    public IlvTimeIncrementPolicy getTimeIncrementPolicy() {
        return timeIncrementPolicy;
    }

    /**
     * Returns the time to the floor of this date.
     * 
     * @param time The time to start with.
     * @see #nextUnitTime
     */
    public Date previousUnitTime(Date time) {
        Calendar calendar = toCalendar(time);
        getTimeIncrementPolicy().floorTime(calendar);
        return calendar.getTime();
    }

    /**
     * Returns the time to increment this date.
     * <p>
     * If the date is equal to the floor of this date, the floor date is
     * returned; otherwise the floor date incremented by one unit is returned.
     * 
     * @param time The time to start with.
     * @see #previousUnitTime
     */
    public Date nextUnitTime(Date time) {
        // A time already on a unit boundary is returned unchanged. Otherwise the following
        // boundary is returned.
        Date date = previousUnitTime(time);
        if (!time.equals(date)) {
            return incrementTime(date);
        }
        return date;
    }

    /**
     * Computes the time to increment a time by one unit of this row.
     */
    protected Date incrementTime(Date base) {
        Calendar calendar = toCalendar(base);
        getTimeIncrementPolicy().incrementTime(calendar);
        return (calendar.getTime());
    }

    /**
     * A time iterator used to paint a time scale row.
     * <p>
     * This iterator creates all the information that is used to display the titles
     * of this row.
     */
    private class TimeIterator extends IlvTimeIterator
    {

        private Date currentTime;

        private Map<Date, String> textCache = new HashMap<Date, String>();

        private Map<Date, String> externalCache;

        /**
         * The passed cache is only read here. New texts go into textCache, which replaces the
         * row's cache after paint.
         */
        TimeIterator(Date startDate, Map<Date, String> cache) {
            super(IlvBasicTimeScaleRow.this.getTimeIncrementPolicy(), IlvBasicTimeScaleRow.this.toCalendar(startDate));
            externalCache = cache;
        }

        String currentText() {
            // Lookup order is this pass's texts, then the previous paint's, then the date format.
            String text = textCache.get(currentTime);
            if (text == null) {
                if (externalCache != null) {
                    text = externalCache.get(currentTime);
                    if (text == null) {
                        text = IlvBasicTimeScaleRow.this.computeDateText(currentTime);
                    }
                } else {
                    text = IlvBasicTimeScaleRow.this.computeDateText(currentTime);
                }
                textCache.put(currentTime, text);
            }
            return text;
        }

        Map<Date, String> getTextCache() {
            return textCache;
        }

        long getCurrentLocation() {
            return IlvBasicTimeScaleRow.super.b.getLocation(currentTime);
        }

        long getLocation(IlvTimeScale.PaintContext context) {
            return context.getLocation(currentTime);
        }

        public Date next() {
            // currentTime tracks the last date returned, and currentText and the location methods
            // use it. They return meaningful values only after next() has been called.
            return currentTime = super.next();
        }
    }

}
