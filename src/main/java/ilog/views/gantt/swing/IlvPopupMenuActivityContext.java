package ilog.views.gantt.swing;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.swing.IlvPopupMenuContext;

import javax.swing.JComponent;

/**
 * This class represents a context for use when displaying a popup menu
 * on an activity.
 */
public class IlvPopupMenuActivityContext extends IlvPopupMenuContext {

    /**
     * Set only in the constructor; no setter exists.
     */
    private IlvActivity activity;

    /**
     * Create an object that represents the context in which a popup menu
     * is displayed on an activity.
     * @param location   The location in user space.
     * @param comp       The base component.
     * @param obj        The underlying graphic object.
     * @param activity   The Gantt activity.
     * @param transformer The transformer used to transform the grapher view's
     *                   coordinates into the java Component's coordinates.
     * @param view       The view in which the context occurred.
     */
    public IlvPopupMenuActivityContext(IlvPoint location,
                                       JComponent comp,
                                       IlvGraphic obj,
                                       IlvActivity activity,
                                       IlvTransformer transformer,
                                       IlvManagerView view)
    {
        // Everything but the activity goes to the base context unchanged.
        super(location, comp, obj, transformer, view);
        this.activity = activity;
    }

    /**
     * Return the activity on which the popup menu was requested.
     */
    public IlvActivity getActivity() {
        // Returns the activity exactly as passed to the constructor.
        return activity;
    }
}
