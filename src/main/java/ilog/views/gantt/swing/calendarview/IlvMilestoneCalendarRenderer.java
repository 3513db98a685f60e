package ilog.views.gantt.swing.calendarview;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Calendar;

/**
 * An interface used to render milestones in the calendar views.
 * <p>
 * To perform custom rendering of milestones, you must implement this interface and pass an instance 
 * of your implementation to {@link IlvMonthPanel#setMilestoneRenderer}.
 * 
 */
public interface IlvMilestoneCalendarRenderer {

    /**
     * Draws a milestone activity.
     * 
     * @param g the graphics to draw on
     * @param activity the activity to draw
     * @param selected the selection status of the activity
     * @param bounds the bounding rectangle of the activity
     * @param background a background color
     * @param orientation the orientation
     */
    void draw(Graphics g,
              IlvActivity activity,
              boolean selected,
              Rectangle bounds,
              Color background,
              ComponentOrientation orientation);

    /**
     * Returns a string as a tooltip for the specified event.
     * @param activity the activity object on which the mouse is
     * @param model the model
     * @param pos	the calendar of the mouse position
     * @param event the mouse event
     * @return the text to display as a tooltip
     */
    public String getToolTipText(IlvActivity activity, IlvGanttModel model,
                                 Calendar pos, MouseEvent event);
}
