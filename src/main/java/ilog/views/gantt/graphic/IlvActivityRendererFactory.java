package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

/**
 * Interface for factories for activity renderers. The implementation of the
 * <CODE>IlvActivityRendererFactory</CODE> associates an activity renderer to
 * an activity instance.
 * @see IlvActivityRenderer
 */
public interface IlvActivityRendererFactory
{

    /**
     * Creates an activity renderer for the given activity.
     * 
     * @param activity
     *            The activity being rendered.
     */
    IlvActivityRenderer createActivityRenderer(IlvActivity activity);
}
