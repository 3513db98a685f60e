package ilog.views.gantt.swing;

import ilog.views.IlvGraphic;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvConstraint;
import ilog.views.swing.IlvPopupMenuContext;

import javax.swing.JComponent;

/**
 * This class represents a context for use when displaying a popup menu
 * on a constraint.
 */
public class IlvPopupMenuConstraintContext extends IlvPopupMenuContext{

    /**
     * Set only in the constructor; no setter exists.
     */
    private IlvConstraint constraint;

    /**
     * Create an object that represents the context in which a popup menu
     * is displayed on a constraint.
     * @param location   The location in user space.
     * @param comp       The base component.
     * @param obj        The underlying graphic object.
     * @param constraint The Gantt constraint.
     * @param transformer The transformer used to transform the manager view's
     *                   coordinates into the component's java coordinates.
     * @param view       The view in which the context occurred.
     */
    public IlvPopupMenuConstraintContext(IlvPoint location,
                                         JComponent comp,
                                         IlvGraphic obj,
                                         IlvConstraint constraint,
                                         IlvTransformer transformer,
                                         IlvManagerView view)
    {
        // Everything but the constraint goes to the base context unchanged.
        super(location, comp, obj, transformer, view);
        this.constraint = constraint;
    }

    /**
     * Return the Gantt constraint on which the popup was requested.
     */
    public IlvConstraint getConstraint() {
        // Returns the constraint exactly as passed to the constructor.
        return constraint;
    }
}
