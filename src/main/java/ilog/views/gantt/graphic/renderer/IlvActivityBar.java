package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.property.IlvProperty;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.swing.IlvSwingUtil;
import ilog.views.util.text.IlvDateFormatFactory;

import java.awt.Graphics;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.SwingConstants;

/**
 * The basic graphic representation for an activity with start time and end
 * time.
 * This class extends {@link ilog.views.gantt.graphic.renderer.IlvBasicActivityBar}
 * to provide the ability to use a different property than the name of the
 * activity to display.
 * This is useful when drawing a summary, for instance.
 * @see #setDisplayedProperty
 */
public class IlvActivityBar
    extends IlvBasicActivityBar
{
    /**
     * Label given through setLabel. It is kept apart from the base label because draw overwrites
     * the base label with the displayed property value whenever that property is set.
     */
    private String label = null;

    /**
     * The default displays the activity name, so setLabel has no visible effect until
     * setDisplayedProperty(null) is called.
     */
    private IlvStringProperty displayedProperty = new IlvActivityNameProperty();

    /**
     * Built once per bar with the locale current at construction. Later locale changes do not
     * reach this format unless a new one is set.
     */
    private DateFormat toolTipDateFormat = IlvDateFormatFactory
        .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                             IlvLocaleUtil.getCurrentULocale());

    /**
     * Creates a new activity bar.
     */
    public IlvActivityBar()
    {
    }

    /**
     * Writes the superclass label directly, bypassing the overridden setLabel, so values taken
     * from the displayed property never replace the stored label field.
     */
    private void setBaseLabel(String label)
    {
        super.setLabel(label);
    }

    /**
     * Sets the label used when the displayedProperty property
     * is not set.
     */
    public void setLabel(String label)
    {
        this.label = label;
        // When a displayed property is set, the base label is left alone because the next draw
        // overwrites it anyway.
        if (getDisplayedProperty() == null)
            setBaseLabel(label);
    }

    /**
     * Returns the label used when the displayedProperty property
     * is not set.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Specifies the property to be used to display a label.
     * If the property is <code>null</code>, the label
     * set with {@link #setLabel setLabel} will be used.
     * @param displayedProperty Definition of the property to be used to display a label
     */
    public void setDisplayedProperty(IlvStringProperty displayedProperty)
    {
        this.displayedProperty = displayedProperty;
        // Switching back to null restores the stored label at once. A non-null property only takes
        // effect at the next draw.
        if (displayedProperty == null)
            setBaseLabel(label);
    }

    /**
     * Returns the property used to display a label, or <code>null</code>
     * if the label set with {@link #setLabel setLabel} is used.
     */
    public IlvStringProperty getDisplayedProperty()
    {
        return displayedProperty;
    }

    /**
     * Returns the format used to display the start and end time of an
     * activity in the tooltip text associated to a activity bar.
     * By default, a format produced by
     * <code>IlvDateFormatFactory.getDateTimeInstance( DateFormat.MEDIUM,
     * DateFormat.MEDIUM, IlvLocaleUtil.getCurrentULocale())</code>
     * is used.
     */
    public DateFormat getToolTipDateFormat()
    {
        return toolTipDateFormat;
    }

    /**
     * Sets the format used to display the start and end time of an
     * activity in the tooltip text associated to a activity bar.
     * @param toolTipDateFormat The date formatter.
     */
    public void setToolTipDateFormat(DateFormat toolTipDateFormat)
    {
        this.toolTipDateFormat = toolTipDateFormat;
    }

    public void draw(Graphics g, IlvActivityGraphic activityGraphic, IlvTransformer t)
    {
        IlvStringProperty p = getDisplayedProperty();
        // The base label is refreshed from the current activity on every draw. Renderers may be
        // shared between several graphics, so the previous value can belong to another activity.
        if (p != null)
            setBaseLabel(p.getValue(activityGraphic.getActivity()));
        super.draw(g, activityGraphic, t);
    }

    public boolean isRedrawNeeded(IlvActivityGraphic activityGraphic,
                                  ActivityEvent evt) {
        if (super.isRedrawNeeded(activityGraphic, evt)) {
            return true;
        } else {
            IlvProperty p = getDisplayedProperty();
            // A change to the displayed property alters the label text, so it needs a redraw even
            // when the superclass ignores it.
            return (p != null && p.isPropertyChangedEvent(evt));
        }
    }

    /**
     * Returns the text to associate as the tooltip to an activity bar renderer.
     * When the "mouse move" events occur in the activity bar near its left edge,
     * the tooltip text is built using this function.
     * It returns a formatted string containing:
     * <ul>
     * <li>the start time.</li>
     * </ul>
     * @param activityGraphic The gantt chart activity
     * @param mousePoint The mouse location in the manager coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     */
    protected String getToolTipStartText(IlvActivityGraphic activityGraphic,
                                         IlvPoint mousePoint,
                                         IlvTransformer t)
    {
        Date start = getStartTime(activityGraphic);
        String time = toolTipDateFormat.format(start);
        // With HTML tooltips, the activity name is shown on the first line and the time on the
        // second.
        if (IlvSwingUtil.isHTMLToolTipsSupported()) {
            String sub = getToolTipCenterText(activityGraphic, mousePoint, t);
            return IlvSwingUtil.createMultiLineToolTipText(
                new String[] {sub, time},
                SwingConstants.LEFT
                );
        } else // Can't create multi-line HTML tool tips
            return time;
    }

    /**
     * Returns the text to associate as the tooltip to an activity bar renderer.
     * When the "mouse move" events occur in the activity bar near its right edge,
     * the tooltip text is built using this function.
     * It returns a formatted string containing:
     * <ul>
     * <li>the end time.</li>
     * </ul>
     * @param activityGraphic The gantt chart activity
     * @param mousePoint The mouse location in the manager coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     */
    protected String getToolTipEndText(IlvActivityGraphic activityGraphic,
                                       IlvPoint mousePoint,
                                       IlvTransformer t)
    {
        Date end = getEndTime(activityGraphic);
        String time = toolTipDateFormat.format(end);
        if (IlvSwingUtil.isHTMLToolTipsSupported()) {
            String sub = getToolTipCenterText(activityGraphic, mousePoint, t);
            return IlvSwingUtil.createMultiLineToolTipText(
                new String[] {sub, time},
                SwingConstants.LEFT
                );
        } else // can't create a multi-line HTML tool tip
            return time;
    }

    /**
     * Returns the text to associate as the tooltip to an activity bar renderer.
     * When the "mouse move" events occur in the activity bar center,
     * the tooltip text is built using this function.
     * It returns a formatted string containing the name of the activity.
     * @param activityGraphic The gantt chart activity
     * @param mousePoint The mouse location in the manager coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     */
    protected String getToolTipCenterText(IlvActivityGraphic activityGraphic,
                                          IlvPoint mousePoint,
                                          IlvTransformer t)
    {
        return activityGraphic.getActivity().getName();
    }

    /**
     * Returns the tooltip associated to an activity bar renderer.
     * The tooltip text is built depending on the mouse location.
     * @param activityGraphic The gantt chart activity
     * @param mousePoint The mouse location in the manager coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     * @return a string or null
     */
    public String getToolTipText(IlvActivityGraphic activityGraphic,
                                 IlvPoint mousePoint, IlvTransformer t)
    {
        String message = null;
        IlvRect bbox = getBounds(activityGraphic, t);

        int       delta     = 0;

        // Bars 4 wide or narrower keep delta 0, so only a point exactly on an edge gets edge text.
        // For example, width 100 gives delta 20, width 300 is capped to 40, and width 5 gives 1.
        if (bbox.width > 4)
            {
                // The edge delta is 20% of the bar length but bound between 1 and 40
                delta = Math.min(40, Math.max(1, (int)(bbox.width * 0.2)));
            }

        // In right-to-left layout the left edge is the end of the activity, so start and end text
        // swap sides.
        boolean isLTR = activityGraphic.isLeftToRight();
        if (Math.abs(mousePoint.x - bbox.x) <= delta) {
            message = isLTR ?
                getToolTipStartText(activityGraphic, mousePoint, t) :
                getToolTipEndText(activityGraphic, mousePoint, t);
        } else if (Math.abs(mousePoint.x - (bbox.x + bbox.width)) <= delta) {
            message = isLTR ?
                getToolTipEndText(activityGraphic, mousePoint, t) :
                getToolTipStartText(activityGraphic, mousePoint, t);
        } else {
            message = getToolTipCenterText(activityGraphic, mousePoint, t);
        }

        // A null text, such as an activity with a null name, falls back to the superclass tooltip.
        if (message == null)
            message = super.getToolTipText(activityGraphic, mousePoint, t);
        return message;
    }

}
