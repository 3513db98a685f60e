package ilog.views.gantt.scale;

import java.awt.Graphics;

/**
 * A policy that specifies which rows are visible, and how the rows are formatted, depending on the
 * layout information provided by an {@link IlvTimeScale}.
 * 
 * 
 */
public interface IlvTimeScaleVisibilityPolicy {
    /**
     * Adjusts the visibility of rows and/or changes their format.
     * 
     * @param g
     *            The graphic context.
     * @param ctx
     *            The paint context.
     */
    public void adjustRows(Graphics g, IlvTimeScale.PaintContext ctx);
}
