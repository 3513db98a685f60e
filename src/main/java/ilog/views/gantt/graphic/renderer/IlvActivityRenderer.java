package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.swing.IlvPopupMenuManager;

import java.awt.Graphics;

import javax.swing.JPopupMenu;

/**
 * Provides a generic interface for renderers associated with an
 * activity graphic.
 * See {@link ilog.views.gantt.graphic.IlvActivityGraphic}.
 * All methods in the interface take an activity graphic as first parameter,
 * allowing renderers to be shared between several activity graphics.
 * @see ilog.views.gantt.graphic.renderer.IlvActivityGraphicRenderer
 * @see ilog.views.gantt.graphic.renderer.IlvBasicActivityBar
 * @see ilog.views.gantt.graphic.renderer.IlvActivityBar
 * @see ilog.views.gantt.graphic.renderer.IlvBasicActivitySymbol
 * @see ilog.views.gantt.graphic.IlvActivityGraphic
 */
public interface IlvActivityRenderer
{
    /** Returns the bounding rectangle of this renderer. This method will be
     * called by the parent activity graphic when it needs to know how
     * much space it needs for displaying or editing this renderer.
     * @param g The activity graphic
     * @param t The transformer providing the current zoom factor
     * @return the bounding rectangle
     */
    public IlvRect getBounds(IlvActivityGraphic g, IlvTransformer t);

    /** Returns whether mouse event at the specified location can be processed
     * by the renderer. This method will be
     * called by the parent activity graphic when it needs to know if a
     * mouse event (ex: tooltip) needs to be
     * processed or not by a renderer.
     * @param activityGraphic The activity graphic
     * @param mousePoint The mouse location in the manager coordinates.
     * @param modelPoint The mouse location in the model coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     */
    public boolean contains(IlvActivityGraphic activityGraphic, 
			    IlvPoint mousePoint, IlvPoint modelPoint, 
			    IlvTransformer t);

    /** Draws the renderer on the specified graphics context.
     * The specified transformer gives the current zoom factor of the viewer.
     * @param g The graphics context to draw on.
     * @param activityGraphic The associated activity graphic
     * @param t The transformer providing the current zoom factor
     */
    public void draw(Graphics g, IlvActivityGraphic activityGraphic, IlvTransformer t);

    /**
     * Returns whether the event needs to trigger a relayout.
     */
    public boolean isRelayoutNeeded(IlvActivityGraphic activityGraphic,
				    ActivityEvent evt);

    /**
     * Returns whether the event needs to trigger a redraw.
     */
    public boolean isRedrawNeeded(IlvActivityGraphic activityGraphic,
				  ActivityEvent evt);

    /**
     * Returns a selection associated to this renderer.
     * IlvSelection returned by this method will be used when renderer
     * is selected.
     * @see ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection
     */
    public IlvSelection makeSelection(IlvActivityGraphic activityGraphic);

    /**
     * Returns the tooltip associated to this renderer.
     * Implementation in a concrete renderer can for instance depend on the
     * point at which the mouse was moved.
     * @param activityGraphic The gantt chart activity
     * @param mousePoint The mouse location in the manager coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     */
    public String getToolTipText(IlvActivityGraphic activityGraphic,
				 IlvPoint mousePoint, IlvTransformer t);

    /**
     * Returns the pop-up menu associated to this renderer.
     * @param activityGraphic The gantt chart activity
     * @param mousePoint The mouse location in the manager coordinates.
     * @param t The transformer used to compute the bounding rectangle.
     * @param view the manager view where the click occurred.
     * @param popupMenuManager The pop-up menu manager.
     */
    public JPopupMenu getPopupMenu(IlvActivityGraphic activityGraphic, 
                                   IlvPoint mousePoint, IlvTransformer t, 
                                   IlvManagerView view, 
                                   IlvPopupMenuManager popupMenuManager);

    /**
     * Returns the name of the Gantt Chart pop-up menu if any is attached to this renderer.
     */
    public String getPopupMenuName();
}
