/*
 * Builds the Gantt chart for the builder and binds its edit commands. createChart makes an
 * IlvGanttChart with mouse-wheel scrolling, and registerMappings ties each action name to a
 * command method and to a matching "State" method that enables it. addListeners refreshes the
 * delete and structure actions when the selection changes. It also keeps the Gantt selector
 * context in step with model events. Each command works on the chart's Gantt model or the
 * inherited row helpers. Each state method enables its action only in edit mode and returns true.
 */
package ilog.views.gantt.builder.docview;

import ilog.views.IlvManagerView;
import ilog.views.appframe.docview.IlvAbstractDocument;
import ilog.views.appframe.event.IlvMessageMapper;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvActivityFactory;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityPropertyEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintPropertyEvent;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.SelectionEvent;
import ilog.views.gantt.event.SelectionListener;
import ilog.views.gantt.graphic.interactor.IlvMakeConstraintInteractor;
import ilog.views.util.time.IlvCalendarFactory;
import ilog.views.util.time.IlvCalendarUtil;

import java.util.Calendar;
import java.util.Date;

import javax.swing.Action;

/**
 * Document of the Gantt Builder for Gantt charts.
 *
 * Registers the Gantt chart actions.
 *
 */
public class IlvGanttChartDocument
    extends IlvGanttBuilderDocument
{
    // Default CSS for gantt builder
    public static final String DEFAULT_CSS = "file:data/themes/gantt/defaultGantt.css";

    public IlvGanttChartDocument() {
    }

    protected IlvHierarchyChart createChart() {
        IlvHierarchyChart result = new IlvGanttChart();
	result.setMouseWheelEnabled(true);
	return result;
    }

    public String getDefaultCSS(){
    	return DEFAULT_CSS;
    }

    protected boolean isGanttType() {
        return true;
    }

    /**
     * The cast holds as long as getChart returns the chart made by createChart.
     */
    private IlvGanttChart getGanttChart() {
	return (IlvGanttChart) getChart();
    }

    protected void registerMappings(IlvMessageMapper mm) {
        // The superclass mappings are registered first so they stay in place. The names below are
        // plain strings, so each must match a public method of this class exactly, and renaming a
        // method silently breaks its action.
        super.registerMappings(mm);
        // InsertActivity
        mm.registerActionMethod("InsertActivity", "insertActivity");
        mm.registerActionStateMethod("InsertActivity", "insertActivityState");
        // DeleteActivity
        mm.registerActionMethod("DeleteActivity", "deleteActivity");
        mm.registerActionStateMethod("DeleteActivity", "deleteActivityState");
        // CreateConstraint
        mm.registerActionMethod("CreateConstraint", "createConstraint");
        mm.registerActionStateMethod("CreateConstraint", "createConstraintState");
        // DeleteConstraint
        mm.registerActionMethod("DeleteConstraint", "deleteConstraint");
        mm.registerActionStateMethod("DeleteConstraint", "deleteConstraintState");
        // Delete
        mm.registerActionMethod("DeleteSelectedGanttObject", "delete");
        mm.registerActionStateMethod("DeleteSelectedGanttObject", "deleteState");
        // Structure
        mm.registerActionMethod("ExpandCollapseActivity", "expandCollapseActivity");
        mm.registerActionStateMethod("ExpandCollapseActivity", "expandCollapseActivityState");
        mm.registerActionMethod("OutdentActivity", "outdentActivity");
        mm.registerActionStateMethod("OutdentActivity", "outdentActivityState");
        mm.registerActionMethod("IndentActivity", "indentActivity");
        mm.registerActionStateMethod("IndentActivity", "indentActivityState");
        mm.registerActionMethod("MoveActivityUp", "moveActivityUp");
        mm.registerActionStateMethod("MoveActivityUp", "moveActivityUpState");
        mm.registerActionMethod("MoveActivityDown", "moveActivityDown");
        mm.registerActionStateMethod("MoveActivityDown", "moveActivityDownState");

    }

    protected void addListeners() {
        super.addListeners();
	// The model is read once and captured as final for the anonymous listeners, so they stay
	// attached to this model instance.
	final IlvGanttModel m = ((IlvHierarchyChart)getGanttChart()).getGanttModel();

        // Add a selection Listener to update the actions when the selection changes
        ((IlvHierarchyChart)getGanttChart()).addSelectionListener(new SelectionListener(){
            public void selectionChanged(SelectionEvent event) {
                // A new selection changes which delete and structure actions apply.
                // CreateConstraint is not refreshed here because its state depends on the root's
                // child count, not on the selection.
                getApplication().updateAction("DeleteActivity");
                getApplication().updateAction("DeleteConstraint");
                getApplication().updateAction("DeleteSelectedGanttObject");
                updateActivityActions();
            }
        });
        // Add an ActivityListener to keep the Gantt selector context up to date
        m.addActivityListener(new ActivityListener(){
		public void activityChanged(ActivityEvent e) {
		    if (e instanceof ActivitiesRemovedEvent) {
			// On removal the context is rebuilt from the whole model m. Insertions and property
			// changes only update the affected nodes.
			getGanttSelectorContext().analyseActivities(m);
		    } else if (e instanceof ActivitiesInsertedEvent) {
			IlvHierarchyNode[] children = ((ActivitiesInsertedEvent)e).getChildNodes();
			for (int i = 0; i < children.length; i++) {
			    getGanttSelectorContext().update(children[i]);
			}
		    } else if (e instanceof ActivityPropertyEvent) {
			getGanttSelectorContext().update(e.getActivity());
		    }
		}
	    });
        // Add a ConstraintListener to keep the Gantt selector context up to date
        m.addConstraintListener(new ConstraintListener(){
                public void constraintChanged(ConstraintEvent e) {
                    if (e instanceof ConstraintRemovedEvent) {
			// Constraints follow the same pattern as activities: removal reanalyses every
			// constraint in m, while an insert or property change updates just that constraint.
			getGanttSelectorContext().analyseConstraints(m);
                    } else if (e instanceof ConstraintInsertedEvent || e instanceof ConstraintPropertyEvent) {
			getGanttSelectorContext().update(e.getConstraint());
		    }
                }
            });
    }

    /**
     * Creates a four-day activity that starts at the beginning of today and places it in the tree.
     * With no root it becomes the root. If the first selected activity is not the root, the new
     * activity is inserted right after it under the same parent. For example, a selection at index
     * 2 under P puts it at index 3 under P. Otherwise it becomes the root's last child. Nothing
     * happens when there is no model.
     */
    public void insertActivity() {
	IlvGanttChart gantt = getGanttChart();
        IlvGanttModel m = ((IlvHierarchyChart)gantt).getGanttModel();
        if (m == null) return;
        IlvActivityFactory aF = ((IlvHierarchyChart)gantt).getActivityFactory();

        Calendar cal = IlvCalendarFactory.createInstance();
        // Truncates the calendar to the start of the current day, so an activity created at 14:37
        // starts at 00:00.
        IlvCalendarUtil.dayFloor(cal);
        Date date = cal.getTime();

        IlvActivity activity = aF.createActivity(new IlvTimeInterval(date,
                                                                     IlvDuration.ONE_DAY.multiply(4)));
        IlvActivity rootActivity = m.getRootActivity();
        if (rootActivity == null) {
            m.setRootActivity(activity);
        } else {
            IlvActivity[] selection = gantt.getSelectedActivities();
            // Only the first selected activity decides the position. Selecting the root alone
            // sends the new activity to the end of the root's children.
            if (selection.length > 0 && !selection[0].equals(rootActivity)) {
                // the new activity is added after the selection activity
                IlvActivity selectedActivity = selection[0];
                m.addActivity(activity,
                              m.getParentActivity(selectedActivity),
                              m.getParentActivityIndex(selectedActivity) + 1);
            } else {
                // the new activity is added at the end of the list of children
                m.addActivity(activity, rootActivity, m.getChildActivityCount(rootActivity));
            }
        }
        ((IlvHierarchyChart)gantt).deSelectAllRows();
        // Clearing all rows first leaves the new activity as the only selection.
        gantt.select(activity, true);
	makeRowDisplayedLater(gantt,activity);
        // Adding a child can bring the root to two children, which enables constraint creation.
        getApplication().updateAction("CreateConstraint");
    }

    public boolean insertActivityState(Action a) {
        a.setEnabled(isEditMode());
        return true;
    }

    public void deleteActivity() {
        // Removing rows can drop the root's child count, so CreateConstraint is refreshed as well.
        removeSelectedRows();
        getApplication().updateAction("CreateConstraint");
    }

    public boolean deleteActivityState(Action a) {
        a.setEnabled(isEditMode() && ((IlvHierarchyChart)getGanttChart()).getSelectedRows().length > 0);
        return true;
    }

    public void createConstraint() {
        // Returns early when a make-constraint interactor is already on top of the sheet, so
        // repeated clicks don't stack duplicates. Otherwise the new interactor is pushed to let
        // the user draw the link.
        if (((IlvManagerView)((IlvHierarchyChart)getGanttChart()).getGanttSheet()).getInteractor() instanceof IlvMakeConstraintInteractor) return;
        IlvMakeConstraintInteractor interactor = new IlvMakeConstraintInteractor();
        ((IlvManagerView)((IlvHierarchyChart)getGanttChart()).getGanttSheet()).pushInteractor(interactor);
    }

    public boolean createConstraintState(Action a) {
        IlvGanttModel m = ((IlvHierarchyChart)getGanttChart()).getGanttModel();
        IlvActivity rootActivity = m.getRootActivity();
        if (rootActivity != null) {
            // Only the root's direct children are counted. A root with one child that holds five
            // subactivities keeps the action disabled, and a root with two children enables it.
            a.setEnabled(isEditMode() && m.getChildCount(rootActivity) > 1);
        } else {
            a.setEnabled(false);
        }
        return true;
    }

    public void deleteConstraint() {
        IlvGanttModel m = ((IlvHierarchyChart)getGanttChart()).getGanttModel();
        IlvConstraint[] selection = ((IlvHierarchyChart)getGanttChart()).getSelectedConstraints();
        for (int i = 0; i < selection.length; i++) {
            // Each selected constraint goes through the helper, which skips any constraint the
            // model no longer contains.
            removeConstraintFromModel(m, selection[i]);
        }
    }

    public boolean deleteConstraintState(Action a) {
        a.setEnabled(isEditMode() && ((IlvHierarchyChart)getGanttChart()).getSelectedConstraints().length > 0);
        return true;
    }

    public void delete() {
	IlvHierarchyChart chart = getGanttChart();
        IlvGanttModel m = chart.getGanttModel();
        // Rows are removed before the constraint selection is read. The helper's contains check
        // then skips selected constraints that are no longer in the model.
        removeSelectedRows();
        IlvConstraint[] selection = chart.getSelectedConstraints();
            for (int i = 0; i < selection.length; i++) {
                removeConstraintFromModel(m, selection[i]);
            }
    }

    public boolean deleteState(Action a) {
        // Enabled when rows are selected or when any graphic is selected on the chart.
        a.setEnabled(isEditMode() &&  (((IlvHierarchyChart)getGanttChart()).getSelectedRows().length > 0 ||
                                       ((IlvHierarchyChart)getGanttChart()).getSelectedGraphics().length > 0));
        return true;
    }

    public void expandCollapseActivity() {
        expandCollapseSelectedRow();
    }

    public boolean expandCollapseActivityState(Action a) {
        a.setEnabled(isEditMode() && expandCollapseSelectedRowState());
        return true;
    }

    public void outdentActivity() {
        // This and the indent and move commands delegate to an inherited row helper, then refresh
        // the five structure actions, because the row's new position changes which moves remain
        // possible.
        outdentSelectedRow();
        updateActivityActions();
    }

    public boolean outdentActivityState(Action a) {
        a.setEnabled(isEditMode() && outdentSelectedRowState());
        return true;
    }

    public void indentActivity() {
        indentSelectedRow();
        updateActivityActions();
    }

    public boolean indentActivityState(Action a) {
        a.setEnabled(isEditMode() && indentSelectedRowState());
        return true;
    }

    public void moveActivityUp() {
        moveUpSelectedRow();
        updateActivityActions();
    }

    public boolean moveActivityUpState(Action a) {
        a.setEnabled(isEditMode() && moveUpSelectedRowState());
        return true;
    }

    public void moveActivityDown() {
        moveDownSelectedRow();
        updateActivityActions();
    }

    public boolean moveActivityDownState(Action a) {
        a.setEnabled(isEditMode() && moveDownSelectedRowState());
        return true;
    }

    private void removeConstraintFromModel(IlvGanttModel model,
                                           IlvConstraint constraint) {
        // The guard makes removal tolerate duplicates in the selection and constraints that have
        // already been removed.
        if (!model.contains(constraint)) return;
        model.removeConstraint(constraint);
    }

    private void updateActivityActions() {
        // These names must match the action names registered in registerMappings.
        getApplication().updateAction("ExpandCollapseActivity");
        getApplication().updateAction("OutdentActivity");
        getApplication().updateAction("IndentActivity");
        getApplication().updateAction("MoveActivityUp");
        getApplication().updateAction("MoveActivityDown");
    }
}
