package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.interactor.IlvActivityGraphicSelection;
import ilog.views.gantt.model.IlvPropertyHolderActivity;
import ilog.views.swing.IlvPopupMenuManager;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;

/**
 * A renderer that handles a list of sub-renderers.
 * By default, the bounds of the graphic is computed using the union of 
 * the bounds of the sub-renderers.
 * @see ilog.views.gantt.graphic.IlvActivityGraphic
 */
public class IlvActivityCompositeRenderer
    implements IlvActivityRenderer
{
    /**
     * Entries may be null because setRenderer pads with nulls, and every loop skips them. Index
     * order is drawing order, so later renderers paint on top and win hit tests.
     */
    private List<IlvActivityRenderer> renderers;
    private String popupMenuName;

    /**
     * Creates a new IlvActivityCompositeRenderer with zero renderers.
     */
    public IlvActivityCompositeRenderer()
    {
        renderers = new ArrayList<IlvActivityRenderer>();
    }

    /**
     * Returns the number of embedded renderers.
     */
    public int getSize()
    {
        return renderers.size();
    }

    /**
     * Returns the IlvActivityRenderer at the position specified by pos.
     * @param pos the position of the activity renderer.
     * @return the activity renderer at position pos, or <code>null</code>
     * if pos is not lower than the number of renderers.
     */
    public IlvActivityRenderer getRenderer(int pos)
    {
        // Only indices that are too large return null. A negative pos throws from the list.
        if (pos < renderers.size())
            return renderers.get(pos);
        else
            return null;
    }

    /**
     * Adds a renderer to the composite renderer.
     * @param renderer The new renderer.
     */
    public void addRenderer(IlvActivityRenderer renderer)
    {
        // A null renderer is silently ignored here, although setRenderer accepts null.
        if (renderer == null) {
            return;
        }
        renderers.add(renderer);
    }

    /**
     * Inserts a renderer to the composite renderer.
     * @param renderer The new renderer.
     * @param index The index of the renderer.
     */
    public void insertRendererAt(IlvActivityRenderer renderer, int index)
    {
        if (renderer == null) {
            return;
        }
        // index must lie between 0 and getSize() inclusive, or the list throws.
        renderers.add(index, renderer);
    }

    /**
     * Sets the renderer at this position.
     * @param pos the position of the activity renderer, starting at 0.
     * @param activityRendererToSet the new activity renderer.
     */
    public void setRenderer(int pos, IlvActivityRenderer activityRendererToSet)
    {
        // If pos >= size, set the renderer, padding with null elements if needed.
        if (pos >= renderers.size()) {
            // Pads up to pos. For example, with size 1 and pos 3, null is added at indices 1, 2
            // and 3 and then index 3 is replaced. A negative pos throws at the set call.
            for (int i = renderers.size(); i <= pos; i++) {
                renderers.add(null);
            }
        }
        renderers.set(pos, activityRendererToSet);
    }    

    public IlvRect getBounds(IlvActivityGraphic activityGraphic, IlvTransformer t)
    {
        IlvRect r = null;
        for (int i = 0; i < getSize(); i ++) {
            IlvActivityRenderer renderer = getRenderer(i);
            if (renderer == null)
                continue;
            IlvRect b = renderer.getBounds(activityGraphic, t);
            // The first bounds are copied so that widening the union never mutates a rectangle
            // owned by a sub-renderer.
            if (r == null)
                r = new IlvRect(b);
            else {
                float minX = Math.min(r.x, b.x);
                float maxX = Math.max(r.x + r.width, b.x + b.width);
                float minY = Math.min(r.y, b.y);
                float maxY = Math.max(r.y + r.height, b.y + b.height);
                r.x = minX;
                r.y = minY;
                r.width = maxX - minX;
                r.height = maxY - minY;
            }                
        }
        // With no renderers, or only null ones, the graphic's definition rectangle is used.
        if (r == null)
            r = activityGraphic.getDefinitionRect(t);
        return r;
    }

    public boolean contains(IlvActivityGraphic activityGraphic, 
                            IlvPoint mousePoint, IlvPoint modelPoint, 
                            IlvTransformer t)
    {
        return getRendererContaining(activityGraphic, mousePoint, modelPoint, t) != null;
    }

    public void draw(Graphics g, IlvActivityGraphic activityGraphic, IlvTransformer t)
    {
        Shape sh = g.getClip();
        // A missing clip means no culling, so every renderer is drawn.
        Rectangle clipRect = sh != null ? sh.getBounds() : null;
        IlvRect r = clipRect == null ? null : new IlvRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        for (int i = 0; i < getSize(); i++) {
            IlvActivityRenderer renderer = getRenderer(i);
            if (renderer == null)
                continue;
            // Check if the renderer bounds intersect with the clip rectangle, in which
            // case draw the renderer
            IlvRect b = renderer.getBounds(activityGraphic, t);
            // Renderers outside the clip are skipped, and the rest are drawn in index order.
            if (r == null || r.intersects(b))
                renderer.draw(g, activityGraphic, t);
        }
    }

    public boolean isRelayoutNeeded(IlvActivityGraphic activityGraphic, ActivityEvent evt)
    {
        for (int i = 0, n = getSize(); i < n; i++) {
            IlvActivityRenderer renderer = getRenderer(i);
            if (renderer != null) {
                if (renderer.isRelayoutNeeded(activityGraphic, evt))
                    return true;
            }
        }
        return false;
    }

    public boolean isRedrawNeeded(IlvActivityGraphic activityGraphic, ActivityEvent evt)
    {
        for (int i = 0, n = getSize(); i < n; i++) {
            IlvActivityRenderer renderer = getRenderer(i);
            if (renderer != null) {
                if (renderer.isRedrawNeeded(activityGraphic, evt))
                    return true;
            }
        }
        // Also asks the event-only variant, which looks into nested composites and graphic
        // renderers.
        if (isRedrawNeeded(evt))
            return true;
        return false;
    }

    /**
     * Returns whether the event needs to trigger a redraw.
     */
    public boolean isRedrawNeeded(ActivityEvent evt)
    {
        // Only composite and IlvActivityGraphicRenderer children are consulted. Null entries fail
        // instanceof and are skipped.
        for (int i = 0, n = getSize(); i < n; i++) {
            IlvActivityRenderer res = getRenderer(i);
            if (res instanceof IlvActivityCompositeRenderer) {
                if (((IlvActivityCompositeRenderer)res).isRedrawNeeded(evt))
                    return true;
            }
            if (res instanceof IlvActivityGraphicRenderer) {
                if (((IlvActivityGraphicRenderer)res).isRedrawNeeded(evt))
                    return true;
            }
        }
        return false;
    }

    public IlvSelection makeSelection(IlvActivityGraphic activityGraphic)
    {
        // Check if the only properties to be edited are the start time and end time of the activity.
        IlvActivity activity = activityGraphic.getActivity();
        if (activity instanceof IlvPropertyHolderActivity) {
            // Default start/end names are used only when the holder defines no custom time
            // properties.
            boolean defaultTimes = ((IlvPropertyHolderActivity)activity).getTimeProperties() == null;
            // The set removes names reported by several sub-renderers and keeps first-seen order.
            Set<String> s = new LinkedHashSet<String>();
            collectTimeProperties(defaultTimes, s);
            // Exactly the two default names yields a null column list, the plain selection.
            // Anything else, including an empty set, passes the explicit list.
            if (s.size() == 2 && s.contains("startTime") && s.contains("endTime"))
                return createSelection(activityGraphic, null);
            else
                return createSelection(activityGraphic, s.toArray(new String[s.size()]));
        } else
            return createSelection(activityGraphic, null);
    }

    /**
     * Creates an activity graphic selection with the given properties.
     * @param activityGraphic The activity graphic
     * @param selectedColumns The columns that can be changed through selection, or <code>null</code>.
     * @return The activity selection, with appropriate fields.
     */
    public IlvSelection createSelection(IlvActivityGraphic activityGraphic, String[] selectedColumns)
    {
        return new IlvActivityGraphicSelection(activityGraphic, selectedColumns);
    }

    /*
      Collects the editable time properties of the sub-renderers, recursing into
      composite sub-renderers.
      If a sub-renderer returns a non null startTimeProperty (resp. endTimeProperty),
      it is added if and only if it is editable.
      Otherwise, the "startTime" (resp. "endTime") property is added if and
      only if the defaultTimes parameter is true.
     */
    private void collectTimeProperties(boolean defaultTimes, Collection<String> properties)
    {
        // Nested composites are walked recursively, so their sub-renderers contribute to the same
        // collection.
        for (int i = 0, n = getSize(); i < n; i++) {
            IlvActivityRenderer renderer = getRenderer(i);
            if (renderer instanceof IlvActivityGraphicRenderer) {
                IlvActivityGraphicRenderer agRenderer = (IlvActivityGraphicRenderer)renderer;
                String p = agRenderer.getStartTimeProperty();
                if (p != null) {
                    if (agRenderer.isPropertyEditable(p))
                        properties.add(p);
                } else if (defaultTimes) {
                    properties.add("startTime");
                }
                p = agRenderer.getEndTimeProperty();
                if (p != null) {
                    if (agRenderer.isPropertyEditable(p))
                        properties.add(p);
                } else if (defaultTimes) {
                    properties.add("endTime");
                }
            } else if (renderer instanceof IlvActivityCompositeRenderer) {
                ((IlvActivityCompositeRenderer)renderer).collectTimeProperties(defaultTimes, properties);
            }
        }
    }

    /**
     * Returns the last sub renderer whose bounding box and shape contains the specified model point.
     * @param activityGraphic The concerned graphic.
     * @param mousePoint The mouse point (the one to be used later for invoking the <code>getToolTipText</code> method).
     * @param modelPoint The mouse point translated into the model space.
     * @param t The transformer.
     * @return The sub renderer that contains the point or <code>null</code> if none of the subrenderers 
     * contain the specified point.
     */
    protected IlvActivityRenderer getRendererContaining(IlvActivityGraphic activityGraphic, IlvPoint mousePoint, IlvPoint modelPoint, IlvTransformer t)
    {
        // Walks backwards so the topmost, last-drawn renderer wins when several overlap.
        for (int i = getSize() - 1; i >= 0; i--) {
            IlvActivityRenderer basicr = getRenderer(i);
            // The bounds test runs before the more specific contains call of the sub-renderer.
            if (basicr != null && 
                basicr.getBounds(activityGraphic, t).inside(modelPoint.x, modelPoint.y) &&
                basicr.contains(activityGraphic, mousePoint, modelPoint, t)) {
                return basicr;
            }
        }
        return null;
    }

    /**
     * Returns the tooltip for the last sub-renderer that contains the specified point.
     */
    public String getToolTipText(IlvActivityGraphic activityGraphic,
                                 IlvPoint mousePoint, IlvTransformer t)
    {
        IlvPoint p = new IlvPoint(mousePoint);
        // Without a transformer the copy keeps the mouse coordinates unchanged.
        if (t != null)
            t.inverse(p);

        IlvActivityRenderer r = getRendererContaining(activityGraphic, p, mousePoint, t);
        // No sub-renderer under the point means no tooltip. The caller receives null.
        if (r == null) 
            return null;
        else
            return r.getToolTipText(activityGraphic, mousePoint, t);
    }

    public JPopupMenu getPopupMenu(IlvActivityGraphic activityGraphic, 
                                   IlvPoint mousePoint, IlvTransformer t, 
                                   IlvManagerView view, IlvPopupMenuManager popupMenuManager)
    {
        IlvPoint p = new IlvPoint(mousePoint);
        if (t != null)
            t.inverse(p);

        // The sub-renderer found by the same hit test as the tooltip supplies the menu, and it
        // receives the untouched mouse point.
        IlvActivityRenderer r = getRendererContaining(activityGraphic, p, mousePoint, t);
        if (r == null) 
            return null;
        else
            return r.getPopupMenu(activityGraphic, mousePoint, t, view, popupMenuManager);
    }

    /**
     * Specifies the name of the Gantt Chart pop-up menu if any.
     * @param popupMenuName The name of the pop-up menu of this graphic, or <code>null</code> if
     * no pop-up menu is attached to this graphic.
     */
    public void setPopupMenuName(String popupMenuName)
    {
        this.popupMenuName = popupMenuName;
    }

    /**
     * Returns the name of the Gantt Chart pop-up menu if any is attached to this renderer.
     */
    public String getPopupMenuName()
    {
        return popupMenuName;
    }
}
