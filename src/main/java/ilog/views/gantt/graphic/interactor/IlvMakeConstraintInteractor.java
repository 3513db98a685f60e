package ilog.views.gantt.graphic.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLinkImage;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintFactory;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.model.general.IlvGeneralConstraint;
import ilog.views.interactor.IlvLinkImageFactory;
import ilog.views.interactor.IlvMakeLinkInteractor;

import java.awt.event.KeyEvent;

/**
 * An interactor that makes it possible to create constraints between
 * activities, and to add them to the selection of a manager view.
 * <p>
 * The constraints are created in the model according to the curve graphic
 * created, which makes this interactor easy to use. It is typically used
 * temporarily from another interactor.
 */
public class IlvMakeConstraintInteractor
        extends IlvMakeLinkInteractor {

    /**
     * Constructor.
     */
    public IlvMakeConstraintInteractor() {
        // Oriented links keep the direction: the first activity clicked is the source and the
        // second the target.
        setOriented(true);
        allowEnsureVisible(false);
        // The factory writes the constraint into the model instead of adding a link image itself.
        setLinkFactory(new ConstraintFactory());
        enableEvents(KeyEvent.KEY_EVENT_MASK);
    }

    /**
     * Returns the gantt model.
     *
     * @return The gantt model attached to the Gantt sheet pointed by the view.
     */
    public final IlvGanttModel getGanttModel() {
        // The view must be an IlvGanttSheet or null. A null view gives a null model.
        IlvGanttSheet sheet = (IlvGanttSheet) getManagerView();
        return sheet != null ? sheet.getGanttModel() : null;
    }

    /**
     * Returns <code>true</code> if point p is located in the left half of the
     * activity graphic definition rectangle.
     *
     * @param graphic the <code>IlvActivityGraphic</code>.
     * @param p the point.
     * @return true if the point p is located in the left half of the
     * activity graphic's definition rectangle.
     */
    static boolean isInLeftHalf(IlvActivityGraphic graphic, IlvPoint p) {
        IlvRect r = graphic.getDefinitionRect();
        // With r.x=100 and width 50, the left half is p.x < 125.
        return (p.x - r.x) < r.width / 2.0f;
    }

    protected void processKeyEvent(KeyEvent evt) {
        super.processKeyEvent(evt);
        if (evt.getID() == KeyEvent.KEY_PRESSED
                && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            abort();
        }
    }
    
    /**
     * Aborts this interactor execution.
     */
    public void abort() {
        // count() > 0 means points have been picked, so the ghost is erased and those points are
        // dropped.
        if (count() > 0) {
            drawGhost();
            reInitialize();
        }
        getManagerView().popInteractor();
    }
    
    class ConstraintFactory implements IlvLinkImageFactory {
        public IlvLinkImage createObject(IlvGraphic from, IlvGraphic to,
                IlvPoint[] points, boolean oriented) {
            // A constraint from an activity to itself is refused.
            if (from == to)
                return null;
            if (from instanceof IlvActivityGraphic) {
                IlvActivityGraphic af = (IlvActivityGraphic) from;
                if (to instanceof IlvActivityGraphic) {
                    IlvActivityGraphic at = (IlvActivityGraphic) to;
                    int last = points.length - 1;
                    // At least a start and an end point are needed to tell which half of each
                    // activity was hit.
                    if (last < 1)
                        return null;
                    // The constraint type comes from the half of the source where the link started
                    // and the half of the target where it ended.
                    IlvConstraint constraint = createConstraint(af, at,
                            IlvConstraintType.get(isInLeftHalf(af, points[0]),
                                    isInLeftHalf(at, points[last])));
                    if (getManagerView() instanceof IlvGanttSheet) {
                        IlvGanttSheet sheet = (IlvGanttSheet) getManagerView();
                        IlvConstraintGraphic g = sheet
                                .getConstraintGraphic(constraint);
                        if (g != null)
                            sheet.getManager().setSelected(g, true, true);
                    }
                }
            }
            // Always null, so the link interactor adds no image. The constraint graphic comes from
            // the sheet's view of the model.
            return null;
        }

        public IlvConstraint createConstraint(IlvActivityGraphic af,
                IlvActivityGraphic at, IlvConstraintType constraintType) {
            IlvConstraint constraint = constraintFactory().createConstraint(
                    af.getActivity(), at.getActivity(), constraintType);
            // Check whether the model contains the from activity or not.
            IlvGanttModel model = getGanttModel();
            // The constraint is returned even when the model lacks the source activity, but it is
            // then never added.
            if (model.contains(af.getActivity()))
                model.addConstraint(constraint);
            return constraint;
        }

        public Class getLinkImageClass() {
            return IlvConstraintGraphic.class;
        }

        private IlvConstraintFactory constraintFactory() {
            IlvGanttSheet sheet = (IlvGanttSheet) getManagerView();
            if (sheet != null)
                return sheet.getConstraintFactory();
            else
                return new IlvGeneralConstraint.Factory();
        }

    }

}
