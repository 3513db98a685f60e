package ilog.views.gantt.scale;

import com.ibm.icu.util.ULocale;

import ilog.views.util.IlvLocaleUtil;

import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * A row of a time scale. {@link IlvTimeScale} displays one or more of such rows, for instance,
 * corresponding to days and again corresponding to months.
 * 
 */
public abstract class IlvTimeScaleRow implements Serializable {
    /**
     * Constructs a row that is visible by default.
     */
    public IlvTimeScaleRow() {
    }

    /**
     * Controls whether a row is visible.
     */
    public void setVisible(boolean value) {
        // Only a real change triggers work. Revalidation is needed because a hidden row no longer
        // takes up height in the layout.
        if (visible != value) {
            visible = value;
            if (timeScale != null) {
                timeScale.revalidate();
                timeScale.repaint();
            }
        }
    }

    /**
     * Checks whether this row is visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Rows start out visible.
     */
    private boolean visible = true;

    /**
     * Returns the preferred height of this row.
     */
    public abstract int getPreferredHeight();

    /**
     * Specifies which time scale a row belongs to.
     * 
     * @param timeScale
     *            The time scale this row belongs to.
     */
    void setTimeScale(IlvTimeScale timeScale) {
        // This is package-private, so only code in this package can attach a row to a time scale.
        this.timeScale = timeScale;
    }

    protected IlvTimeScale getTimeScale() {
        return timeScale;
    }

    /**
     * Subclasses in this package read this field directly and repaint through it only when it is
     * non-null.
     */
    IlvTimeScale timeScale = null;

    /**
     * Returns the time following a specified time, as represented on this row.
     */
    public abstract Date nextUnitTime(Date start);

    /**
     * Returns the time prior to a specified time, as represented on this row.
     */
    public abstract Date previousUnitTime(Date start);

    /**
     * Paints a row.
     * 
     * @param g
     *            The graphic context.
     * @param bounds
     *            The bounds on which to draw the label text.
     */
    protected abstract void paintRow(Graphics g, Rectangle bounds);

    /**
     * Paints a row using the specified paint context.
     * 
     * @param g
     *            The graphic context.
     * @param bounds
     *            The bounds on which to draw the label text.
     * @param ctx
     *            The paint context.
     */
    protected abstract void paint(Graphics g, Rectangle bounds,
            IlvTimeScale.PaintContext ctx);

    public Locale getLocale() {
        // A detached row falls back to the current default locale.
        if (timeScale != null)
            return timeScale.getLocale();
        return IlvLocaleUtil.getCurrentLocale();
    }

    public ULocale getULocale() {
        if (timeScale != null)
            return timeScale.getULocale();
        return IlvLocaleUtil.getCurrentULocale();
    }

    /**
     * Returns the orientation of the date format.
     */
    public ComponentOrientation getComponentOrientation() {
        // A detached row reports UNKNOWN orientation.
        return (timeScale != null) ? timeScale.getComponentOrientation()
                : ComponentOrientation.UNKNOWN;
    }
}
