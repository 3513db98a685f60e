/*
 * Presents a filtered view of another Gantt model. An activity or resource is visible when its
 * filter accepts it or when it has a visible child, so every visible node keeps its visible
 * ancestors up to the root. Visible activities, resources, constraints and reservations are held
 * in hash sets, and per-parent child lists are cached lazily and dropped whenever a set changes.
 * Listeners built by the factory methods turn events of the underlying model into events of this
 * model, either including hidden ancestors or pruning ancestors left without visible children. A
 * filter change triggers a post-order pass that groups removal and insertion events under the
 * nearest node that was already visible, and link events follow hierarchy events.
 */
package ilog.views.gantt.model.filter;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityPropertyEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintInsertedEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.ConstraintRemovedEvent;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationInsertedEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ReservationRemovedEvent;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcePropertyEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvSelectiveIterator;
import ilog.views.util.collections.IlvUnaryPredicate;
import ilog.views.util.collections.internal.IlvArrayIterator;
import ilog.views.util.filter.IlvAbstractFilter;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Structure queries such as the root, child counts, child lookups and indexes are answered from
 * the cached filtered lists. getParentActivity and getParentResource are not overridden here, and
 * the link iterators delegate to the superclass and then keep only the members of the visible
 * sets.
 */
public class IlvBasicFilterGanttModel
        extends IlvFilterGanttModel {
    // ----------------------------------------------------------------------
    // Inner classes
    // ----------------------------------------------------------------------
    private static class TrueFilter
            extends IlvAbstractFilter {
        /**
         * Accepts every element. It is installed when a null filter is passed, so evaluate can be
         * called without a null check, and the getters report it as null.
         */
        public boolean evaluate(Object elt) {
            return true;
        }
    }

    /**
     * Relays activity change events from the underlying model for visible activities. For
     * completed property changes it first re-evaluates visibility, which may include the activity
     * together with its hidden ancestors or prune it.
     */
    private class FilteredActivityEventHandler
            implements ActivityListener, Serializable {
        public void activityChanged(ActivityEvent event) {
            IlvActivity activity = event.getActivity();
            if (event instanceof ActivityPropertyEvent) {
                // About-to-change events are relayed based on the current visibility, before the
                // filter is consulted, because the new value is not set yet.
                boolean aboutToChangeEvent = ((ActivityPropertyEvent) event).isAboutToChangeEvent();
                if (aboutToChangeEvent) {
                    if (isFilteredActivity(activity)) {
                        fireActivityEvent(event);
                    }
                } else {
                    // First, refresh filter evaluation result.
                    boolean hadChildren = isFilteredActivity(activity);
                    // hadChildren holds whether the activity was visible and hasChildren whether
                    // it is visible now. A visible child keeps it visible even when the filter now
                    // rejects it; for example, a rejected activity with two visible children stays
                    // visible with a count of 2.
                    boolean hasChildren =
                            (getChildActivityCount(activity) > 0) ||
                                    activityFilter.
                                            evaluate(activity);
                    // If the activity is visible and already was, only the event is relayed. If it
                    // was hidden, includeActivity adds it and any hidden ancestors and fires one
                    // insertion at the topmost newly visible node.
                    if (hasChildren) {
                        if (hadChildren) {
                            fireActivityEvent(event);
                        } else {
                            // Need to include each node from the activity upwards.
                            includeActivity(activity);
                        }
                    } else {
                        // The activity was visible and is not any more. It is removed from its
                        // filtered parent, and removeFilteredActivities climbs further while each
                        // parent is left with no visible child and does not match the filter.
                        if (hadChildren) {
                            // Need to remove the activity and all ascendants with no
                            // child.
                            // Most of the work is done in removeFilteredActivities.
                            IlvActivity parent =
                                    getFilteredModel().
                                            getParentActivity(activity);
                            // A root has no parent, so its sibling list is just itself. Otherwise
                            // the filtered child list of the parent, fetched before any removal,
                            // supplies the indexes for the removal event.
                            List siblings = parent == null ?
                                    Collections.singletonList(activity) :
                                    getFilteredChildActivities(parent);
                            removeFilteredActivities(parent,
                                    siblings,
                                    Collections.singletonList(activity));
                        }
                    }
                }
            } else {
                // Events that are not property changes are relayed only for visible activities; a
                // hidden activity produces no event here.
                if (isFilteredActivity(activity)) {
                    fireActivityEvent(event);
                }
            }
        }
    }

    /**
     * Mirrors insertions and removals of the underlying activity hierarchy into the visible set
     * and refuses hierarchy moves.
     */
    private class FilteredActivityHierarchyEventHandler
            implements ActivityHierarchyListener, Serializable {
        /**
         * Each listed child is tested separately against the filter. Each match is included with
         * its hidden ancestors and fires its own insertion event.
         */
        public void activitiesInserted(ActivitiesInsertedEvent rootEvent) {
            for (IlvActivity activity : rootEvent.getChildren()) {
                if (activityFilter.evaluate(activity)) {
                    // When encountering a match, include all its ancestors too.
                    includeActivity(activity);
                }
            }
        }

        /**
         * Rebuilds the filtered sibling list as it stood before the removal, so the removal event
         * carries the indexes that listeners of this model knew.
         */
        public void activitiesRemoved(ActivitiesRemovedEvent rootEvent) {
            IlvActivity parent = rootEvent.getActivity();
            List removedOnes = rootEvent.getChildren();
            assert removedOnes.size() > 0;

            List children;
            // A null parent means the root itself was removed. It is then the single removed node
            // and is counted only if it was visible.
            if (parent == null) {
                assert removedOnes.size() == 1;
                IlvActivity root = (IlvActivity) removedOnes.get(0);
                if (isFilteredActivity(root)) {
                    children = Collections.singletonList(root);
                } else {
                    children = new ArrayList(0);
                }
            } else {
                // The removed children are already gone from the model, so computeChildActivities
                // puts them back at their old indices before keeping the visible ones. For
                // example, model children [A,C] with B removed at index 1, where A and B are
                // visible, give [A,B].
                children = computeChildActivities(parent,
                        filteredActivities,
                        removedOnes,
                        rootEvent.getChildIndices());
            }
            removeFilteredActivities(parent, children, removedOnes);
        }

        /**
         * Moves in the underlying activity hierarchy are refused with an exception rather than
         * mirrored.
         */
        public void activityMoved(ActivityMovedEvent event) {
            IlvActivity activity = event.getActivity();
            throw new UnsupportedOperationException("Move of activity \"" + activity.getName() + "\" " +
                                                            "in the hierarchy " +
                                                            "is not supported by the filter model");

        }
    }

    /**
     * Resource counterpart of the activity event handler: it relays events for visible resources
     * and re-evaluates visibility after a property change.
     */
    private class FilteredResourceEventHandler
            implements ResourceListener, Serializable {
        public void resourceChanged(ResourceEvent event) {
            IlvResource resource = event.getResource();
            if (event instanceof ResourcePropertyEvent) {
                boolean aboutToChangeEvent = ((ResourcePropertyEvent) event).isAboutToChangeEvent();
                // About-to-change events are relayed based on the current visibility, because the
                // new value is not yet known.
                if (aboutToChangeEvent) {
                    if (isFilteredResource(resource)) {
                        fireResourceEvent(event);
                    }
                } else {
                    // First, refresh filter evaluation result.
                    boolean hadChildren = isFilteredResource(resource);
                    // A visible child keeps the resource visible even when the filter rejects it.
                    // hadChildren and hasChildren hold visibility before and after the change.
                    boolean hasChildren =
                            (getChildResourceCount(resource) > 0) ||
                                    resourceFilter.evaluate(resource);
                    // A resource that stays visible only has its event relayed. A resource that
                    // becomes visible is included with its hidden ancestors by includeResource.
                    if (hasChildren) {
                        if (hadChildren) {
                            fireResourceEvent(event);
                        } else {
                            // Need to include each node from the resource upwards.
                            includeResource(resource);
                        }
                    } else {
                        // A resource that loses visibility is removed from its filtered parent,
                        // and ancestors left with no visible child and no filter match are pruned
                        // by removeFilteredResources.
                        if (hadChildren) {
                            // Need to remove the resource and all ascendants with no
                            // child.
                            // Most of the work is done in removeFilteredResources.
                            IlvResource parent = getFilteredModel().getParentResource(resource);
                            // A root is its own single-element sibling list; otherwise the cached
                            // filtered children of the parent give the index of the removed
                            // resource.
                            List siblings = parent == null ?
                                    Collections.singletonList(resource) :
                                    getFilteredChildResources(parent);
                            removeFilteredResources(parent,
                                    siblings,
                                    Collections.singletonList(resource));
                        }
                    }
                }
            } else {
                // Other resource events reach listeners only for resources visible in this model.
                if (isFilteredResource(resource)) {
                    fireResourceEvent(event);
                }
            }
        }
    }

    /**
     * Mirrors insertions and removals of the underlying resource hierarchy into the visible
     * resource set and refuses moves.
     */
    private class FilteredResourceHierarchyEventHandler
            implements ResourceHierarchyListener, Serializable {
        /**
         * Each inserted resource that the filter accepts is included on its own, together with any
         * hidden ancestors, firing one insertion event per match.
         */
        public void resourcesInserted(ResourcesInsertedEvent rootEvent) {
            for (IlvResource resource : rootEvent.getChildren()) {
                if (resourceFilter.evaluate(resource)) {
                    // When encountering a match, include all its ancestors too.
                    includeResource(resource);
                }
            }
        }

        /**
         * Restores the pre-removal filtered sibling list so the removal event reports the indexes
         * listeners of this model saw.
         */
        public void resourcesRemoved(ResourcesRemovedEvent rootEvent) {
            IlvResource parent = rootEvent.getResource();
            List removedOnes = rootEvent.getChildren();
            assert removedOnes.size() > 0;

            List children;
            // A null parent means the root resource itself was removed; it is reported only if it
            // was visible.
            if (parent == null) {
                assert removedOnes.size() == 1;
                IlvResource root = (IlvResource) removedOnes.get(0);
                if (isFilteredResource(root)) {
                    children = Collections.singletonList(root);
                } else {
                    children = new ArrayList(0);
                }
            } else {
                // Removed resources are put back at their recorded indices among the model
                // children before filtering, which keeps the reported indexes consistent with the
                // old view.
                children = computeChildResources(parent,
                        filteredResources,
                        removedOnes,
                        rootEvent.getChildIndices());
            }
            removeFilteredResources(parent, children, removedOnes);
        }

        /**
         * Moves in the underlying resource hierarchy are refused with an exception.
         */
        public void resourceMoved(ResourceMovedEvent event) {
            IlvResource resource = event.getResource();
            throw new UnsupportedOperationException("Move of resource \"" + resource.getName() + "\" " +
                                                            "in the hierarchy " +
                                                            "is not supported by the filter model");

        }
    }

    /**
     * Keeps filteredConstraints in step with constraint events of the underlying model.
     */
    private class FilteredConstraintEventHandler
            implements ConstraintListener, Serializable {
        public void constraintChanged(ConstraintEvent activityEvent) {
            IlvConstraint constraint = activityEvent.getConstraint();
            // An inserted constraint is added and fired only when both of its activities are
            // visible.
            if (activityEvent instanceof ConstraintInsertedEvent) {
                if (isConstraintVisible(constraint)) {
                    addConstraint(constraint);
                }
            } else if (activityEvent instanceof ConstraintRemovedEvent) {
                // Only constraints held by this model are removed, and the flag telling whether
                // the removal comes from an activity removal is passed on.
                if (contains(constraint)) {
                    ConstraintRemovedEvent eventRem =
                            (ConstraintRemovedEvent) activityEvent;
                    removeConstraint(constraint, eventRem.isRemovingActivity());
                }
            } else {
                // Other constraint changes are relayed only for constraints this model holds.
                if (contains(constraint)) {
                    fireConstraintEvent(activityEvent);
                }
            }
        }
    }

    /**
     * Keeps filteredReservations in step with reservation events of the underlying model.
     */
    private class FilteredReservationEventHandler
            implements ReservationListener, Serializable {
        public void reservationChanged(ReservationEvent activityEvent) {
            IlvReservation reservation = activityEvent.getReservation();
            // An inserted reservation is added only when both its activity and its resource are
            // visible.
            if (activityEvent instanceof ReservationInsertedEvent) {
                if (isReservationVisible(reservation)) {
                    addReservation(reservation);
                }
            } else if (activityEvent instanceof ReservationRemovedEvent) {
                if (contains(reservation)) {
                    ReservationRemovedEvent eventRem =
                            (ReservationRemovedEvent) activityEvent;
                    // 0: simple removal, 1: activity removal, 2: resource removal.
                    int removalKind = 0;
                    // Activity removal is checked first, so it takes precedence when both flags
                    // are set; for example, both flags true give 1.
                    if (eventRem.isRemovingActivity()) {
                        removalKind = 1;
                    } else if (eventRem.isRemovingResource()) {
                        removalKind = 2;
                    }
                    removeReservation(reservation, removalKind);
                }
            } else {
                // Other reservation changes are relayed only for reservations held here.
                if (contains(reservation)) {
                    fireReservationEvent(activityEvent);
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------
    private static final IlvConstraint EMPTY_CONSTRAINTS[] = new
            IlvConstraint[0];
    /**
     * Zero-length typed arrays passed to toArray so the iterator snapshots come back with the
     * right element type.
     */
    private static final IlvReservation EMPTY_RESERVATIONS[] = new
            IlvReservation[0];
    // An activity (resource) is part of this model if and only if it is
    // accepted by the activity (resource) filter or has a child in this model.
    // A constraint is part of this model if and only if both of its ends are
    // part of the model.
    // A reservation is part of this model if and only if its activity and
    // resource are part of the model.
    private boolean activityFlag = false;
    /**
     * Current activity filter, or TrueFilter when null was set; it is not null once the
     * constructor has run.
     */
    private IlvFilter<IlvActivity>  activityFilter;
    /**
     * Re-runs visibility for activities whenever the current activity filter reports a change; it
     * is registered only on the filter that is currently set.
     */
    private FilterListener       activityFilterListener = new FilterListener() {
        public void filterChanged(FilterEvent event) {
            refreshActivityFilter();
        }
    };
    // The activities visible in this model.
    private Set<IlvActivity> filteredActivities = new HashSet();
    // Root of the filtered activity hierarchy, or null.
    private IlvActivity rootActivity = null;
    // Cache of the children of each activity, computed on a needed basis.
    private Map<IlvActivity, List<IlvActivity>>
            activityChildCache;

    // Idem for resources.
    private boolean resourceFlag = false;
    /**
     * Current resource filter, or TrueFilter when null was set.
     */
    private IlvFilter<IlvResource>  resourceFilter;
    /**
     * Re-runs visibility for resources whenever the current resource filter reports a change.
     */
    private FilterListener       resourceFilterListener = new FilterListener() {
        public void filterChanged(FilterEvent event) {
            refreshResourceFilter();
        }
    };
    /**
     * Visible resources. The field is reassigned to a new set on a model change and by a refresh
     * that empties or rebuilds the view, rather than being cleared in place.
     */
    private Set<IlvResource> filteredResources = new HashSet();
    /**
     * Root of the filtered resource hierarchy, or null when no resource is visible.
     */
    private IlvResource rootResource = null;
    /**
     * Lazily filled map from a resource to its visible children in model order. Null means empty,
     * and the map is dropped after changes to filteredResources.
     */
    private Map<IlvResource, List<IlvResource>>
            resourceChildCache;
    //-------------------------------------------------------------------

    private HashSet<IlvConstraint> filteredConstraints = new HashSet();
    /**
     * Membership test used by IlvSelectiveIterator to drop underlying constraints not in
     * filteredConstraints; it reads the field on each call, so it follows reassignments of the
     * set.
     */
    private IlvUnaryPredicate<IlvConstraint> constraintPredicate = new IlvUnaryPredicate<IlvConstraint>() {
        public boolean evaluate(IlvConstraint constraint) {
            return filteredConstraints.contains(constraint);
        }
    };
    /**
     * Reservations whose activity and resource are both visible.
     */
    private HashSet<IlvReservation> filteredReservations = new HashSet();
    /**
     * Membership test used to restrict the underlying reservation iterators to the reservations
     * held here.
     */
    private IlvUnaryPredicate<IlvReservation> reservationPredicate = new IlvUnaryPredicate<IlvReservation>() {
        public boolean evaluate(IlvReservation arg) {
            return filteredReservations.contains(arg);
        }
    };

    // ----------------------------------------------------------------------
    // Construction
    // ----------------------------------------------------------------------
    public IlvBasicFilterGanttModel() {
        // With no model nothing is computed; setFilteredModel must be called before the view has
        // content.
        this(null);
    }

    public IlvBasicFilterGanttModel(IlvGanttModel model) {
        // Null filters become TrueFilter, so every node of the model is visible.
        this(model, null, null);
    }

    /**
     * The filters are set before the model, and the refresh inside each setter does nothing while
     * getFilteredModel returns null; setFilteredModel then computes every set once against the
     * filters already in place.
     */
    public IlvBasicFilterGanttModel(IlvGanttModel model,
                                    IlvFilter<IlvActivity> activityFilter,
                                    IlvFilter<IlvResource> resourceFilter) {
        setActivityFilter(activityFilter);
        setResourceFilter(resourceFilter);
        setFilteredModel(model);
    }

    // ----------------------------------------------------------------------
    // IlvFilterGanttModel interface
    // ----------------------------------------------------------------------
    public void setFilteredModel(IlvGanttModel model) {
        // Remove (and fire) the current constraints and reservations first.
        clearConstraintsAndReservations();
        // rootActivity is cleared and the cache dropped before the removal event fires, so a
        // listener that queries this model during the event finds no activity root.
        IlvActivity oldRootActivity = rootActivity;
        rootActivity = null;
        clearActivityChildCache();
        if (oldRootActivity != null) {
            // Fire the old root removal.
            fireActivityRemoved(null,
                    oldRootActivity,
                    0);
        }
        // Idem for resources.
        IlvResource oldRootResource = rootResource;
        rootResource = null;
        clearResourceChildCache();
        if (oldRootResource != null) {
            // Fire the old root removal.
            fireResourceRemoved(null,
                    oldRootResource,
                    0);
        }
        // Switches the underlying model in the superclass. All visible sets below are then
        // recomputed against the new model.
        super.setFilteredModel(model);

        // Compute fields that involve model calls.
        filteredActivities = computeFilteredActivities();
        // The root of the underlying model stays the root here only if it is visible. Because
        // visible nodes keep their ancestors visible, a hidden root means no activity is visible,
        // as the assertion states.
        rootActivity = super.getRootActivity();
        // Consistency: make sure root activity is in the filtered set.
        if (rootActivity != null) {
            if (!isFilteredActivity(rootActivity)) {
                assert filteredActivities.isEmpty();
                rootActivity = null;
            }
        }
        // Idem for resources.
        filteredResources = computeFilteredResources();
        // Same rule for resources: a hidden model root means no resource is visible, so
        // rootResource becomes null.
        rootResource = super.getRootResource();
        // Consistency: make sure root resource is in the filtered set.
        if (rootResource != null) {
            if (!isFilteredResource(rootResource)) {
                assert filteredResources.isEmpty();
                rootResource = null;
            }
        }

        // Constraints and reservations are computed after both node sets, because their visibility
        // is tested against those sets.
        filteredConstraints = computeFilteredConstraints();
        // Consistency: make sure there is no constraint when no activity.
        assert !filteredActivities.isEmpty() || filteredConstraints.isEmpty();

        filteredReservations = computeFilteredReservations();
        // Consistency: make sure there is no reservation when no activity/resource.
        assert !filteredActivities.isEmpty() || filteredReservations.isEmpty();
        assert !filteredResources.isEmpty() || filteredReservations.isEmpty();

        // Fire the new root insertions.
        if (rootActivity != null) {
            // A single insertion of the root stands for the whole visible tree; no per-child or
            // link insertion events are fired here.
            fireActivityInserted(null, rootActivity);
        }
        if (rootResource != null) {
            fireResourceInserted(null, rootResource);
        }
    }

    /**
     * Gathers the constraints at either end of the activity and its reservations that this model
     * currently holds. It adds nothing when the underlying model no longer contains the activity.
     */
    private void collectActivityLinks(IlvActivity activity,
                                      Set<IlvConstraint> constraints,
                                      Set<IlvReservation> reservations) {
        IlvGanttModel filteredModel = getFilteredModel();
        if (!filteredModel.contains(activity)) return ;
        for (Iterator i = filteredModel.constraintIteratorFromActivity(activity);
             i.hasNext(); ) {
            IlvConstraint constraint = (IlvConstraint) i.next();
            // contains(IlvConstraint) tests filteredConstraints, so only links shown in this view
            // are collected.
            if (contains(constraint)) {
                constraints.add(constraint);
            }
        }
        for (Iterator i = filteredModel.constraintIteratorToActivity(activity);
             i.hasNext(); ) {
            IlvConstraint constraint = (IlvConstraint) i.next();
            if (contains(constraint)) {
                constraints.add(constraint);
            }
        }
        for (Iterator i = filteredModel.reservationIterator(activity);
             i.hasNext(); ) {
            IlvReservation reservation = (IlvReservation) i.next();
            if (contains(reservation)) {
                reservations.add(reservation);
            }
        }
    }

    /**
     * Collects the visible links of the activity into sets first, then removes each one and fires
     * its removal, flagged as caused by activity removal (true for constraints, 1 for
     * reservations).
     */
    private void removeActivityLinks(IlvActivity activity) {
        Set<IlvConstraint> ctrsToRemove = new HashSet();
        Set<IlvReservation> rsvsToRemove = new HashSet();
        collectActivityLinks(activity, ctrsToRemove, rsvsToRemove);
        for (IlvConstraint toRemove : ctrsToRemove) {
            removeConstraint(toRemove, true);
        }
        for (IlvReservation toRemove : rsvsToRemove) {
            // Activity removal.
            removeReservation(toRemove,
                    1);
        }
    }

    /**
     * Fires removal for every held constraint and reservation and resets both sets; reservations
     * are tagged with code 1, activity removal.
     */
    private void clearConstraintsAndReservations() {
        clearConstraints();
        // Activity removal.
        clearReservations(1);
    }

    /**
     * Returns <code>true</code> if this filtered model contains the
     * <code>node</code> specified by its argument.
     *
     * @param node A node of the filtered-over model.
     */
    public boolean contains(IlvHierarchyNode node) {
        // Activities are looked up in filteredActivities; every other node is cast to IlvResource
        // and looked up in filteredResources.
        return node instanceof IlvActivity ?
               isFilteredActivity((IlvActivity) node) :
               isFilteredResource((IlvResource) node);
    }

    /**
     * Returns the activity filter that controls if an activity should be
     * made visible in this model or not.
     * Note that when an activity is not visible by the activity filter it
     * can still be displayed in the model if it has
     * at least one visible child activity in this filter model. For more
     * information see {@link #setResourceFilter(ilog.views.util.filter.IlvFilter) this}
     * method. This method returns <code>null</code> when no activity filter
     * is set.
     *
     * @see #setActivityFilter(ilog.views.util.filter.IlvFilter)
     * @see #getResourceFilter()
     * @see #setResourceFilter(ilog.views.util.filter.IlvFilter)
     */
    public IlvFilter<IlvActivity> getActivityFilter() {
        // TrueFilter is internal, so it is reported as no filter.
        return activityFilter instanceof TrueFilter ? null : activityFilter;
    }

    /**
     * Sets the activity filter that controls if an activity should be made
     * visible in this model or not.
     * <p>
     * Note that when an activity is not visible by the activity filter it can
     * still be displayed in the model if it has
     * at least one visible child activity in this filter model.
     * <p>
     * For more information about filter model, see {@link #setResourceFilter(ilog.views.util.filter.IlvFilter) this}
     * method.
     * @param filter A not <code>null</code> activity filter, or a
     *   <code>null</code> value to remove the filtering on activities.
     * @see #getActivityFilter()
     * @see #getResourceFilter()
     * @see #setResourceFilter(ilog.views.util.filter.IlvFilter)
     * @see IlvFilter
     */
    public void setActivityFilter(IlvFilter<IlvActivity> filter) {
        // Detaches the listener from the previous filter first, so later changes to that filter no
        // longer trigger refreshes.
        if (activityFilter != null) {
            activityFilter.removeFilterListener(activityFilterListener);
        }
        // Replacing null by TrueFilter lets every evaluate call skip a null check.
        activityFilter = filter == null ? (IlvFilter) new TrueFilter() : filter;
        activityFilter.addFilterListener(activityFilterListener);
        // Brings visibility in line with the new filter at once; it returns early while no model
        // is set.
        refreshActivityFilter();
    }

    /**
     * Brings the visible activity set in line with the current filter in one post-order pass over
     * the underlying model. Changes below a node wait in toBeRemoved and toBeInserted until the
     * first node that is visible and already was visible is reached, and that node fires one
     * grouped event per kind. oldFAs is a working copy that shows visibility as decided so far in
     * the pass, so each parent sees the children that were just decided.
     */
    private void refreshActivityFilter() {
        IlvGanttModel m = getFilteredModel();
        if (m == null) {
            return;
        }
        // Adjusting and batching are set around every event fired in the pass, and the finally
        // block resets them even when a listener throws.
        setAdjusting(true);
        setBatching(true);
        try {
            IlvActivity rootActivity = m.getRootActivity();
            // Working copy updated as nodes are decided; filteredActivities itself changes only
            // when the grouped events are fired.
            Set<IlvActivity> oldFAs = new HashSet(filteredActivities);
            Set<IlvActivity> toBeInserted = new HashSet();
            Set<IlvActivity> toBeRemoved = new HashSet();
            // Iterate in post-order.
            for (Iterator i = IlvGanttModelUtil.activityPostorderIterator(m);
                 i.hasNext(); ) {
                IlvActivity activity = (IlvActivity) i.next();
                boolean wasVisible = isFilteredActivity(activity);
                // Visible now?
                boolean isVisible =
                        activityFilter.evaluate(activity) ||
                                computeChildActivities(activity, oldFAs).size() > 0;
                // Post-order means the children have already been decided, so a child that became
                // visible in this pass counts through oldFAs. For example, a newly accepted leaf B
                // is added to oldFAs, and its parent A then sees a visible child.
                if (!isVisible) {
                    if (wasVisible) {
                        // Losing the root empties the view: links are cleared, the set is reset
                        // and one root removal is fired. The root is the last node of a post-order
                        // pass, so no other node follows.
                        if (activity == rootActivity) {
                            clearConstraintsAndReservations();
                            this.rootActivity = null;
                            filteredActivities = new HashSet();
                            clearActivityChildCache();
                            fireActivityRemoved(null, activity, 0);
                        } else {
                            // A hidden non-root node loses its links now, while its removal event
                            // waits until an ancestor that was already visible is reached.
                            removeActivityLinks(activity);
                            toBeRemoved.add(activity);
                            oldFAs.remove(activity);
                        }
                    }
                    // oldFAs doesn't contain activity here.
                    continue;
                }
                // activity is visible.
                if (wasVisible) {
                    // Fire removal and insertion events for the pending
                    // descendants of activity.
                    if (!toBeRemoved.isEmpty()) {
                        // Gathers every pending removal inside this node's subtree. Only direct
                        // visible children are named in the event, because deeper removed nodes
                        // lie under removed children and go away with them.
                        Set<IlvActivity> removedFiltered =
                                new HashSet(toBeRemoved.size());
                        for (IlvActivity r : toBeRemoved) {
                            if (IlvGanttModelUtil.isDescendant(m,
                                    activity,
                                    r)) {
                                removedFiltered.add(r);
                            }
                        }
                        if (!removedFiltered.isEmpty()) {
                            List removedChildren =
                                    new ArrayList(removedFiltered.size());
                            List removedIndexes =
                                    new ArrayList(removedFiltered.size());
                            // Indexes are positions in the filtered child list before the removal,
                            // the order listeners knew. For example, visible children [X,Y,Z] with
                            // Y and Z hidden give indexes 1 and 2.
                            List children = getFilteredChildActivities(activity);
                            for (int j = 0; j < children.size(); j++) {
                                IlvActivity child = (IlvActivity) children.get(j);
                                if (removedFiltered.contains(child)) {
                                    // Ordered by index
                                    removedChildren.add(child);
                                    removedIndexes.add(j);
                                }
                            }
                            assert !removedChildren.isEmpty();
                            toBeRemoved.removeAll(removedFiltered);
                            // The removed nodes leave the live set only now, just before their
                            // event, so the index lookup above still sees them.
                            filteredActivities.removeAll(removedFiltered);
                            // Changed!
                            clearActivityChildCache();
                            fireActivitiesRemoved(activity,
                                    removedChildren,
                                    removedIndexes);
                        }
                    }
                    if (!toBeInserted.isEmpty()) {
                        // Newly visible descendants under this node are added together. Only those
                        // whose model parent is this node are named in the event, and deeper ones
                        // arrive inside their subtrees.
                        Set<IlvActivity> insertedFiltered =
                                new HashSet(toBeInserted.size());
                        List<IlvActivity> insertedChildren =
                                new ArrayList(toBeInserted.size());
                        for (IlvActivity c : toBeInserted) {
                            if (IlvGanttModelUtil.isDescendant(m,
                                    activity,
                                    c)) {
                                insertedFiltered.add(c);
                                if (m.getParentActivity(c) == activity) {
                                    insertedChildren.add(c);
                                }
                            }
                        }
                        if (!insertedFiltered.isEmpty()) {
                            assert !insertedChildren.isEmpty();
                            toBeInserted.removeAll(insertedFiltered);
                            filteredActivities.addAll(insertedFiltered);
                            // Changed! Don't forget!
                            clearActivityChildCache();
                            // Links are collected after the set update, so a constraint or
                            // reservation between two newly visible nodes is found.
                            Set<IlvConstraint> ctrsToInsert = new HashSet();
                            Set<IlvReservation> rsvsToInsert = new HashSet();
                            for (IlvActivity c : insertedFiltered) {
                                // Don't fire constraint insertion events from here.
                                collectVisibleConstraints(c, ctrsToInsert);
                                collectActivityReservations(c, rsvsToInsert);
                            }

                            // The hierarchy event is fired first and then the link insertions, so
                            // both ends of each link are already present for listeners.
                            fireActivitiesInserted(activity, insertedChildren);
                            addConstraints(ctrsToInsert);
                            addReservations(rsvsToInsert);
                        }
                    }
                } else {
                    // activity not visible yet.
                    if (activity == rootActivity) {
                        // The root was hidden, so the view was empty. It now becomes visible, so
                        // all sets are recomputed from scratch and a single root insertion stands
                        // for everything, including pending entries of toBeInserted; no link
                        // insertion events are fired.
                        this.rootActivity = rootActivity;
                        filteredActivities = computeFilteredActivities();
                        filteredConstraints = computeFilteredConstraints();
                        filteredReservations = computeFilteredReservations();
                        // Changed! Don't forget!
                        clearActivityChildCache();
                        fireActivityInserted(null, rootActivity);
                    } else {
                        // Inserted when a visible ancestor is reached.
                        toBeInserted.add(activity);
                        // Marked visible in the working copy so that its parent counts it as a
                        // visible child when the parent is evaluated.
                        oldFAs.add(activity);
                    }
                }
            }
        } finally {
            // Flags are reset in the reverse of the order in which they were set.
            setBatching(false);
            setAdjusting(false);
        }
    }

    /**
     * True only for a non-null activity that super.contains reports as present and that the filter
     * accepts. A match keeps a node visible by itself, without needing a visible child.
     */
    private boolean matchesActivityFilter(IlvActivity activity) {
        if (activity == null) {
            return false;
        }
        if (!super.contains(activity)) {
            return false;
        }
        return activityFilter.evaluate(activity);
    }

    // Works like a post-order exploration.
    private Set<IlvActivity> computeFilteredActivities() {
        Set<IlvActivity> result = new HashSet();
        IlvGanttModel m = getFilteredModel();
        if (m != null) {
            // Children come before parents in post-order, so a parent is added when the filter
            // accepts it or when any of its children is already in result. For example, root R
            // with a rejected child A and an accepted grandchild B gives B, then A, then R.
            for (Iterator i = IlvGanttModelUtil.activityPostorderIterator(m);
                 i.hasNext(); ) {
                IlvActivity activity = (IlvActivity) i.next();
                if (matchesActivityFilter(activity)) {
                    result.add(activity);
                    continue;
                }
                boolean hasChildren = false;
                // Stops at the first visible child found.
                for (Iterator j = m.childActivityIterator(activity);
                     !hasChildren && j.hasNext(); ) {
                    hasChildren |= result.contains(j.next());
                }
                if (hasChildren) {
                    result.add(activity);
                }
            }
        }
        return result;
    }

    // Computes the filtered children of parent. When given, the inserted
    // activities are first put back at their indices among the model children.
    private List<IlvActivity> computeChildActivities(IlvActivity parent,
                                                     Collection<IlvActivity> filtered,
                                                     List<IlvActivity> inserted,
                                                     int[] insertedIndices) {
        // With inserted null, the method returns the children of the model that are in filtered,
        // in model order. With inserted given, all model children are kept first, so that
        // insertedIndices, which refer to the full child list, can be applied before filtering.
        IlvGanttModel m = getFilteredModel();
        assert parent != null && m.contains(parent);

        int nbChildren = m.getChildActivityCount(parent) +
                (inserted != null ? inserted.size() : 0);
        List<IlvActivity> children = new ArrayList(nbChildren);
        for (Iterator i = m.childActivityIterator(parent); i.hasNext(); ) {
            IlvActivity child = (IlvActivity) i.next();
            // When restoring, every model child is kept so that the indices stay aligned with the
            // full list.
            if (inserted != null || filtered.contains(child)) {
                children.add(child);
            }
        }
        if (inserted == null) {
            return children;
        }
        assert inserted.size() == insertedIndices.length;
        // Indices are applied in order, so each one is relative to the list after the earlier
        // insertions. For example, children [A,D] with B at 1 and C at 2 yield [A,B,C,D].
        for (int j = 0; j < insertedIndices.length; j++) {
            IlvActivity added = inserted.get(j);
            assert !(children.contains(added));
            children.add(insertedIndices[j], added);
        }
        // Remove non filtered activities.
        List<IlvActivity> result = new ArrayList(nbChildren);
        // nbChildren equals the length of the rebuilt list: the model children plus the restored
        // ones.
        for (int i = 0; i < nbChildren; i++) {
            IlvActivity child = children.get(i);
            if (filtered.contains(child)) {
                result.add(child);
            }
        }
        return result;
    }

    private List<IlvActivity> computeChildActivities(IlvActivity activity,
                                                     Collection<IlvActivity> filteredActivities) {
        // Filtered children taken from the current children of the model, with nothing restored.
        return computeChildActivities(activity, filteredActivities, null, null);
    }

    /**
     * Memoized per parent. The map is created on first use and dropped by clearActivityChildCache
     * after changes to filteredActivities. Callers receive the cached list object itself.
     */
    private List<IlvActivity> getFilteredChildActivities(IlvActivity activity) {
        if (activityChildCache == null) {
            activityChildCache = new HashMap();
        }
        List<IlvActivity> result = activityChildCache.get(activity);
        if (result == null) {
            result = computeChildActivities(activity, filteredActivities);
            activityChildCache.put(activity, result);
        }
        return result;
    }

    private void clearActivityChildCache() {
        // Dropping the map rather than clearing it lets the next lookup recreate it empty.
        activityChildCache = null;
    }

    // Propagates activity inclusion from leaf (activity) to the root.
    private void includeActivity(IlvActivity activity) {
        IlvGanttModel m = getFilteredModel();
        assert m.contains(activity);
        Set<IlvConstraint> ctrsToInsert = new HashSet();
        Set<IlvReservation> rsvsToInsert = new HashSet();
        // The activity and each hidden ancestor are added while climbing. The climb stops at the
        // first visible ancestor or at the model root. For example, with only root R visible,
        // including C under B under R adds C and then B, and fires one insertion of B under R.
        filteredActivities.add(activity);
        // Each node's links are collected right after it joins the set, so a constraint between
        // two nodes added in the same climb is found when the second one is added.
        collectVisibleConstraints(activity, ctrsToInsert);
        collectActivityReservations(activity, rsvsToInsert);
        IlvActivity parent = m.getParentActivity(activity);
        while (parent != null && !isFilteredActivity(parent)) {
            filteredActivities.add(parent);
            collectVisibleConstraints(parent, ctrsToInsert);
            collectActivityReservations(parent, rsvsToInsert);
            activity = parent;
            parent = m.getParentActivity(activity);
        }
        // Climbing past the top means no ancestor was visible, so the topmost node just added
        // becomes the root.
        if (parent == null) {
            rootActivity = activity;
        }
        // Changed!
        clearActivityChildCache();
        // One event at the topmost newly visible node covers the whole added chain; its parent is
        // the visible ancestor, or null for a root.
        fireActivityInserted(parent, activity);
        // Links are fired after the hierarchy.
        addConstraints(ctrsToInsert);
        addReservations(rsvsToInsert);
    }

    // We are given the filtered siblings list.
    private void removeFilteredActivities(IlvActivity parent,
                                          List<IlvActivity> children,
                                          List<IlvActivity> removed) {
        // children is the filtered sibling list before removal, and removed holds the nodes
        // removed from the model. Nothing is done when the parent had no visible children.
        if (children.isEmpty()) {
            return;
        }
        assert filteredActivities.containsAll(children);

        IlvGanttModel m = getFilteredModel();
        // Copied because removed nodes that were not visible are dropped from this list below.
        removed = new ArrayList(removed);
        // Set when a removed activity is no longer in the filtered-over model.
        boolean removedChildrenCheck = false;

        // First, remove children.
        for (Iterator i = removed.iterator(); i.hasNext(); ) {
            IlvActivity activity = (IlvActivity) i.next();
            // Only removed nodes that were visible are processed and reported; hidden ones are
            // dropped from the list.
            if (contains(activity)) {
                // Set when a removed node is gone from the underlying model, which means its
                // visible descendants are gone too.
                removedChildrenCheck = removedChildrenCheck ||
                        !(m != null && m.contains(activity));
                removeActivityLinks(activity);
                filteredActivities.remove(activity);
            } else {
                i.remove();
            }
        }
        // A full scan drops every visible activity that the model no longer contains, with its
        // links, for example descendants of the removed nodes. No hierarchy events are fired for
        // these, since they disappear with their removed ancestor.
        if (removedChildrenCheck) {
            // Drop the filtered activities that are no longer in the model.
            for (Iterator i = filteredActivities.iterator(); i.hasNext(); ) {
                IlvActivity filteredA = (IlvActivity) i.next();
                if (m == null || !m.contains(filteredA)) {
                    removeActivityLinks(filteredA);
                    i.remove();
                }
            }
        }

        // The filtered siblings that remain.
        Set<IlvActivity> parentRemoved = new HashSet(children);
        // Holds the visible siblings that were not removed; when it is not empty, the parent keeps
        // a visible child.
        parentRemoved.removeAll(removed);

        // No climb is needed when the removed nodes were roots, when the parent passes the filter
        // by itself, or when it still has other visible children. In those cases one grouped
        // removal event is fired.
        boolean stop =
                (parent == null) || matchesActivityFilter(parent) ||
                        !parentRemoved.isEmpty();
        if (stop) {
            // Changed!
            clearActivityChildCache();
            if (parent == null) {
                rootActivity = null;
            }
            int removedChildrenSize = removed.size();
            if (removedChildrenSize > 0) {
                int[] removedIndexes = new int[removedChildrenSize];
                for (int i = 0; i < removedChildrenSize; i++) {
                    // Indexes are positions in the old filtered sibling list; for example,
                    // siblings [A,B,C] with B removed give index 1.
                    removedIndexes[i] = children.indexOf(removed.get(i));
                }
                fireActivitiesRemoved(parent, removed, removedIndexes);
            }
            return;
        }

        // Remove the ascendants left without children.
        IlvActivity child = null;
        // The parent has lost its last visible child and does not match, so it is hidden, and its
        // own parent is checked the same way. The climb stops at a root, at a matching ancestor or
        // at an ancestor with other visible children, and child ends as the topmost hidden node.
        while (!stop) {
            child = parent;
            parent = m.getParentActivity(child);
            if (parent != null) {
                // The list is fetched before child leaves filteredActivities, so it still contains
                // child and gives the index that listeners knew.
                children = getFilteredChildActivities(parent);
            } else {
                children = Collections.singletonList(child);
            }
            assert children.contains(child);
            // Changed!
            removeActivityLinks(child);
            filteredActivities.remove(child);

            // A size other than 1 means the parent has another visible child besides child.
            stop = (parent == null) || matchesActivityFilter(parent) ||
                    (children.size() != 1);
        }

        if (parent == null) {
            rootActivity = null;
        }
        clearActivityChildCache();
        // One removal event for the topmost hidden node covers the whole pruned chain and the
        // removed nodes below it.
        fireActivityRemoved(parent, child, children.indexOf(child));
    }

    /**
     * Membership in filteredActivities is the one test of activity visibility used throughout.
     */
    private boolean isFilteredActivity(IlvActivity activity) {
        return filteredActivities.contains(activity);
    }

    // Returns the element exactly at depth 0 in the filtered hierarchy.
    public IlvActivity getRootActivity() {
        // Null when no activity is visible, even if the underlying model has a root.
        return rootActivity;
    }

    /**
     * Uses getParentActivity inherited from the superclass; -1 marks a node without a parent, and
     * otherwise the result is its position among the parent's visible children.
     */
    public int getParentActivityIndex(IlvActivity activity) {
        IlvActivity parent = getParentActivity(activity);
        if (parent == null) {
            return -1;
        }
        return getChildActivityIndex(parent, activity);
    }

    /**
     * Counts visible children only, from the cached filtered list.
     */
    public int getChildActivityCount(IlvActivity activity) {
        return getFilteredChildActivities(activity).size();
    }

    /**
     * index counts visible children only; an index out of range throws from the list.
     */
    public IlvActivity getChildActivity(IlvActivity activity, int index) {
        return getFilteredChildActivities(activity).get(index);
    }

    // Slow routine.
    public int getChildActivityIndex(IlvActivity parent, IlvActivity child) {
        // Linear search in the filtered list; returns -1 when child is not a visible child of
        // parent.
        return getFilteredChildActivities(parent).indexOf(child);
    }

    /**
     * Maps a filtered index to a model index. The new child goes just before the visible child now
     * at that index, or at the end when the index is past the visible children. For example, model
     * children [A,h,B] with h hidden and index 1 insert before B at model index 2. The hierarchy
     * listener then shows the child only if the filter accepts it.
     */
    public void addActivity(IlvActivity child,
                            IlvActivity parent,
                            int index) {
        IlvGanttModelUtil.checkValidNonNullActivity(child);
        IlvGanttModelUtil.checkValidMemberActivity(parent, this);

        IlvGanttModel m = getFilteredModel();
        assert m != null;
        List<IlvActivity> children = getFilteredChildActivities(parent);
        if (index >= children.size()) {
            m.addActivity(child, parent, Integer.MAX_VALUE);
        } else {
            m.addActivity(child, parent,
                    // insert before the filtered child currently at index.
                    m.getChildActivityIndex(parent, children.get(index)));
        }
    }

    /**
     * Removal is delegated to the underlying model; the hierarchy listener then updates this view
     * and fires the events.
     */
    public void removeActivity(IlvActivity activity) {
        IlvGanttModelUtil.checkValidMemberActivity(activity, this);

        IlvGanttModel model = getFilteredModel();
        assert model != null;
        model.removeActivity(activity);
    }

    public void removeActivity(IlvActivity parent,
                               int index) {
        IlvGanttModelUtil.checkValidMemberActivity(parent, this);

        // index counts visible children of parent.
        removeActivity(getChildActivity(parent, index));
    }

    /**
     * The arguments are checked first; the move is then refused with an exception.
     */
    public void moveActivity(IlvActivity activity,
                             IlvActivity newParent,
                             int index) {
        IlvGanttModelUtil.checkValidNonRootMemberActivity(activity, this);
        IlvGanttModelUtil.checkValidMemberActivity(newParent, this);

        throw new UnsupportedOperationException("Move of activity \"" + activity.getName() + "\" " +
                                                        "in the hierarchy " +
                                                        "is not supported by the filter model");
    }

    /**
     * Supplies the listener that keeps activity visibility current for activity change events.
     */
    protected ActivityListener createActivityEventHandler() {
        return new FilteredActivityEventHandler();
    }

    /**
     * Supplies the listener that mirrors activity insertions and removals.
     */
    protected ActivityHierarchyListener createActivityHierarchyEventHandler() {
        return new FilteredActivityHierarchyEventHandler();
    }

    // Second, resources!
    public IlvFilter<IlvResource> getResourceFilter() {
        // TrueFilter is internal, so it is reported as no filter.
        return resourceFilter instanceof TrueFilter ? null : resourceFilter;
    }

    /**
     * Detaches from the old filter, installs TrueFilter for null and refreshes visibility against
     * the new filter.
     */
    public void setResourceFilter(IlvFilter<IlvResource> filter) {
        if (resourceFilter != null) {
            resourceFilter.removeFilterListener(resourceFilterListener);
        }
        resourceFilter = filter == null ? (IlvFilter) new TrueFilter() : filter;
        resourceFilter.addFilterListener(resourceFilterListener);
        refreshResourceFilter();
    }

    /**
     * Same post-order pass as refreshActivityFilter, applied to resources. Only reservations
     * depend on resources, so constraints are left untouched.
     */
    private void refreshResourceFilter() {
        IlvGanttModel m = getFilteredModel();
        if (m == null) {
            return;
        }
        setAdjusting(true);
        setBatching(true);
        try {
            IlvResource rootResource = m.getRootResource();
            Set<IlvResource> oldFRs = new HashSet(filteredResources);
            Set<IlvResource> toBeInserted = new HashSet();
            Set<IlvResource> toBeRemoved = new HashSet();

            // Iterate in post-order.
            for (Iterator i = IlvGanttModelUtil.resourcePostorderIterator(m);
                 i.hasNext(); ) {
                IlvResource resource = (IlvResource) i.next();

                boolean wasVisible = isFilteredResource(resource);
                // Visible now?
                boolean isVisible =
                        resourceFilter.evaluate(resource) ||
                                computeChildResources(resource, oldFRs).size() > 0;
                if (!isVisible) {
                    if (wasVisible) {
                        // Losing the resource root empties the resource view; every reservation is
                        // removed with code 2, resource removal, and one root removal is fired.
                        if (resource == rootResource) {
                            // Resource removal.
                            clearReservations(2);
                            this.rootResource = null;
                            filteredResources = new HashSet();
                            clearResourceChildCache();
                            fireResourceRemoved(null, resource, 0);
                        } else {
                            // A hidden non-root resource loses its reservations now, while its
                            // removal event waits for an ancestor that was already visible.
                            removeResourceReservations(resource);
                            toBeRemoved.add(resource);
                            oldFRs.remove(resource);
                        }
                    }
                    // oldFRs doesn't contain resource here.
                    continue;
                }
                // resource is visible.
                if (wasVisible) {
                    // Fire removal and insertion events for the pending
                    // descendants of resource.
                    if (!toBeRemoved.isEmpty()) {
                        // Pending removals in this subtree are grouped; only direct visible
                        // children are named in the event, with indexes from the list before
                        // removal.
                        Set<IlvResource> removedFiltered =
                                new HashSet(toBeRemoved.size());
                        for (IlvResource r : toBeRemoved) {
                            if (IlvGanttModelUtil.isDescendant(m,
                                    resource,
                                    r)) {
                                removedFiltered.add(r);
                            }
                        }
                        if (!removedFiltered.isEmpty()) {
                            List removedChildren =
                                    new ArrayList(removedFiltered.size());
                            List removedIndexes =
                                    new ArrayList(removedFiltered.size());
                            List children = getFilteredChildResources(resource);
                            for (int j = 0; j < children.size(); j++) {
                                IlvResource child = (IlvResource) children.get(j);
                                if (removedFiltered.contains(child)) {
                                    // Ordered by index
                                    removedChildren.add(child);
                                    removedIndexes.add(j);
                                }
                            }
                            assert !removedChildren.isEmpty();
                            toBeRemoved.removeAll(removedFiltered);
                            filteredResources.removeAll(removedFiltered);
                            // Changed!
                            clearResourceChildCache();
                            fireResourcesRemoved(resource,
                                    removedChildren,
                                    removedIndexes);
                        }
                    }
                    if (!toBeInserted.isEmpty()) {
                        Set<IlvResource> insertedFiltered =
                                new HashSet(toBeInserted.size());
                        List<IlvResource> insertedChildren =
                                new ArrayList(toBeInserted.size());
                        for (IlvResource c : toBeInserted) {
                            if (IlvGanttModelUtil.isDescendant(m,
                                    resource,
                                    c)) {
                                insertedFiltered.add(c);
                                if (m.getParentResource(c) == resource) {
                                    insertedChildren.add(c);
                                }
                            }
                        }
                        if (!insertedFiltered.isEmpty()) {
                            assert (!insertedChildren.isEmpty());
                            toBeInserted.removeAll(insertedFiltered);
                            filteredResources.addAll(insertedFiltered);
                            // Changed! Don't forget!
                            clearResourceChildCache();
                            // Reservations are collected after the set update and kept only when
                            // their activity is visible.
                            Set<IlvReservation> rsvsToInsert = new HashSet();
                            for (IlvResource c : insertedFiltered) {
                                // Don't fire reservation insertion events from here.
                                collectResourceReservations(c, rsvsToInsert);
                            }

                            fireResourcesInserted(resource, insertedChildren);
                            addReservations(rsvsToInsert);
                        }
                    }
                } else {
                    // resource not visible yet.
                    if (resource == rootResource) {
                        // The root becomes visible after an empty view, so resources and
                        // reservations are recomputed and one root insertion covers all pending
                        // insertions.
                        this.rootResource = rootResource;
                        filteredResources = computeFilteredResources();
                        filteredReservations = computeFilteredReservations();
                        // Changed! Don't forget!
                        clearResourceChildCache();
                        fireResourceInserted(null, rootResource);
                    } else {
                        // Inserted when a visible ancestor is reached.
                        toBeInserted.add(resource);
                        // Marked visible in the working copy so its parent counts it as a visible
                        // child.
                        oldFRs.add(resource);
                    }
                }
            }
        } finally {
            setBatching(false);
            setAdjusting(false);
        }
    }

    /**
     * True only for a non-null resource that super.contains reports as present and that the filter
     * accepts.
     */
    private boolean matchesResourceFilter(IlvResource resource) {
        if (resource == null) {
            return false;
        }
        if (!super.contains(resource)) {
            return false;
        }
        return resourceFilter.evaluate(resource);
    }

    // Works like a post-order exploration.
    private Set<IlvResource> computeFilteredResources() {
        Set<IlvResource> result = new HashSet();
        IlvGanttModel m = getFilteredModel();
        if (m != null) {
            // Post-order puts children before parents, so a parent joins result when it matches or
            // when any of its children already did.
            for (Iterator i = IlvGanttModelUtil.resourcePostorderIterator(m);
                 i.hasNext(); ) {
                IlvResource resource = (IlvResource) i.next();
                if (matchesResourceFilter(resource)) {
                    result.add(resource);
                    continue;
                }
                boolean hasChildren = false;
                for (Iterator j = m.childResourceIterator(resource);
                     !hasChildren && j.hasNext(); ) {
                    hasChildren |= result.contains(j.next());
                }
                if (hasChildren) {
                    result.add(resource);
                }
            }
        }
        return result;
    }

    // Computes the filtered children of parent. When given, the inserted
    // resources are first put back at their indices among the model children.
    private List<IlvResource> computeChildResources(IlvResource parent,
                                                    Collection<IlvResource> filtered,
                                                    List<IlvResource> inserted,
                                                    int[] insertedIndices) {
        // With inserted null, the method returns the visible model children in model order.
        // Otherwise the removed resources are first restored at their indices in the full child
        // list, then the list is filtered.
        IlvGanttModel m = getFilteredModel();
        assert parent != null && m.contains(parent);

        int nbChildren = m.getChildResourceCount(parent) +
                (inserted != null ? inserted.size() : 0);
        List<IlvResource> children = new ArrayList(nbChildren);
        for (Iterator i = m.childResourceIterator(parent); i.hasNext(); ) {
            IlvResource child = (IlvResource) i.next();
            if (inserted != null || filtered.contains(child)) {
                children.add(child);
            }
        }
        if (inserted == null) {
            return children;
        }
        assert inserted.size() == insertedIndices.length;
        for (int j = 0; j < insertedIndices.length; j++) {
            IlvResource added = inserted.get(j);
            assert !(children.contains(added));
            // Indices are applied one after another, each relative to the list as already
            // extended.
            children.add(insertedIndices[j], added);
        }

        // Remove non filtered resources.
        List<IlvResource> result = new ArrayList(nbChildren);
        for (int i = 0; i < nbChildren; i++) {
            IlvResource child = children.get(i);
            if (filtered.contains(child)) {
                result.add(child);
            }
        }
        return result;
    }

    private List<IlvResource> computeChildResources(IlvResource resource,
                                                    Collection<IlvResource> filteredResources) {
        return computeChildResources(resource, filteredResources, null, null);
    }

    /**
     * Memoized per parent and dropped by clearResourceChildCache after changes to
     * filteredResources; callers receive the cached list itself.
     */
    private List<IlvResource> getFilteredChildResources(IlvResource resource) {
        if (resourceChildCache == null) {
            resourceChildCache = new HashMap();
        }
        List<IlvResource> result = resourceChildCache.get(resource);
        if (result == null) {
            result = computeChildResources(resource, filteredResources);
            resourceChildCache.put(resource, result);
        }
        return result;
    }

    /**
     * Dropping the map lets the next lookup rebuild it.
     */
    private void clearResourceChildCache() {
        resourceChildCache = null;
    }

    // Propagates resource inclusion from leaf (resource) to the root.
    private void includeResource(IlvResource resource) {
        IlvGanttModel m = getFilteredModel();
        assert m.contains(resource);
        Set<IlvReservation> rsvsToInsert = new HashSet();
        // The resource and each hidden ancestor are added while climbing, collecting reservations
        // whose activity is visible. The climb stops at the first visible ancestor or at the model
        // root.
        filteredResources.add(resource);
        collectResourceReservations(resource, rsvsToInsert);
        IlvResource parent = m.getParentResource(resource);
        while (parent != null && !isFilteredResource(parent)) {
            filteredResources.add(parent);
            collectResourceReservations(parent, rsvsToInsert);
            resource = parent;
            parent = m.getParentResource(resource);
        }
        // No visible ancestor was found, so the topmost node added becomes the root resource.
        if (parent == null) {
            rootResource = resource;
        }
        // Changed!
        clearResourceChildCache();
        // One insertion event at the topmost newly visible resource; its reservations follow.
        fireResourceInserted(parent, resource);
        // Reservations are fired after the hierarchy.
        addReservations(rsvsToInsert);
    }

    // We are given the filtered siblings list.
    private void removeFilteredResources(IlvResource parent,
                                         List<IlvResource> children,
                                         List<IlvResource> removed) {
        // children is the filtered sibling list before removal, and removed holds the nodes
        // removed from the model.
        if (children.isEmpty()) {
            return;
        }
        assert filteredResources.containsAll(children);

        IlvGanttModel m = getFilteredModel();
        // Copied because removed resources that were not visible are dropped from this list.
        removed = new ArrayList(removed);
        // Set when a removed resource is no longer in the filtered-over model.
        boolean removedChildrenCheck = false;

        // First, remove children.
        for (Iterator i = removed.iterator(); i.hasNext(); ) {
            IlvResource resource = (IlvResource) i.next();
            if (contains(resource)) {
                // Set when a removed resource is gone from the model, which triggers a scan for
                // visible descendants that went with it.
                removedChildrenCheck = removedChildrenCheck ||
                        !(m != null && m.contains(resource));
                removeResourceReservations(resource);
                filteredResources.remove(resource);
            } else {
                i.remove();
            }
        }
        // Drops every visible resource the model no longer contains, with its reservations,
        // without hierarchy events.
        if (removedChildrenCheck) {
            // Drop the filtered resources that are no longer in the model.
            for (Iterator i = filteredResources.iterator(); i.hasNext(); ) {
                IlvResource filteredR = (IlvResource) i.next();
                if (m == null || !m.contains(filteredR)) {
                    removeResourceReservations(filteredR);
                    i.remove();
                }
            }
        }

        // The filtered siblings that remain.
        Set<IlvResource> parentRemoved = new HashSet(children);
        // Visible siblings that were not removed; when it is not empty, the parent stays visible.
        parentRemoved.removeAll(removed);

        // No pruning is needed for a root, for a matching parent or for a parent that keeps
        // another visible child; one grouped removal event is fired.
        boolean stop =
                (parent == null) || matchesResourceFilter(parent) ||
                        !parentRemoved.isEmpty();
        if (stop) {
            // Changed!
            clearResourceChildCache();
            if (parent == null) {
                rootResource = null;
            }
            int removedChildrenSize = removed.size();
            if (removedChildrenSize > 0) {
                int[] removedIndexes = new int[removedChildrenSize];
                for (int i = 0; i < removedChildrenSize; i++) {
                    // Positions in the old filtered sibling list; for example, siblings [A,B,C]
                    // with C removed give index 2.
                    removedIndexes[i] = children.indexOf(removed.get(i));
                }
                fireResourcesRemoved(parent, removed, removedIndexes);
            }
            return;
        }

        // Remove the ascendants left without children.
        IlvResource child = null;
        // Hides each ancestor left without a visible child and without a filter match, stopping at
        // a root, at a match or at an ancestor with other visible children.
        while (!stop) {
            child = parent;
            parent = m.getParentResource(child);
            if (parent != null) {
                // Fetched before child leaves filteredResources, so child is still in the list and
                // its index is the one listeners knew.
                children = getFilteredChildResources(parent);
            } else {
                children = Collections.singletonList(child);
            }
            assert children.contains(child);
            // Changed!
            removeResourceReservations(child);
            filteredResources.remove(child);

            stop = (parent == null) || matchesResourceFilter(parent) ||
                    (children.size() != 1);
        }
        if (parent == null) {
            rootResource = null;
        }
        clearResourceChildCache();
        // One removal event for the topmost hidden resource covers the pruned chain.
        fireResourceRemoved(parent, child, children.indexOf(child));
    }

    /**
     * Membership in filteredResources is the one test of resource visibility.
     */
    private boolean isFilteredResource(IlvResource resource) {
        return filteredResources.contains(resource);
    }

    // Returns the element exactly at depth 0 in the filtered hierarchy.
    public IlvResource getRootResource() {
        // Null when no resource is visible.
        return rootResource;
    }

    /**
     * Uses the inherited getParentResource; -1 marks a node without a parent.
     */
    public int getParentResourceIndex(IlvResource resource) {
        IlvResource parent = getParentResource(resource);
        if (parent == null) {
            return -1;
        }
        return getChildResourceIndex(parent, resource);
    }

    /**
     * Counts visible children only.
     */
    public int getChildResourceCount(IlvResource resource) {
        return getFilteredChildResources(resource).size();
    }

    /**
     * index counts visible children only.
     */
    public IlvResource getChildResource(IlvResource resource, int index) {
        return (IlvResource) getFilteredChildResources(resource).get(index);
    }

    // Slow routine.
    public int getChildResourceIndex(IlvResource parent, IlvResource child) {
        // Linear search; -1 when child is not a visible child of parent.
        return getFilteredChildResources(parent).indexOf(child);
    }

    /**
     * The new resource goes just before the visible child now at index in the model, or at the
     * end; the hierarchy listener then decides whether it is shown.
     */
    public void addResource(IlvResource child,
                            IlvResource parent,
                            int index) {
        IlvGanttModelUtil.checkValidNonNullResource(child);
        IlvGanttModelUtil.checkValidMemberResource(parent, this);

        IlvGanttModel m = getFilteredModel();
        assert m != null;
        List<IlvResource> children = getFilteredChildResources(parent);
        if (index >= children.size()) {
            m.addResource(child, parent, Integer.MAX_VALUE);
        } else {
            m.addResource(child, parent,
                    // insert before the filtered child currently at index.
                    m.getChildResourceIndex(parent, children.get(index)));
        }
    }

    /**
     * Delegated to the underlying model; the listener updates the view.
     */
    public void removeResource(IlvResource resource) {
        IlvGanttModelUtil.checkValidMemberResource(resource, this);

        IlvGanttModel model = getFilteredModel();
        assert model != null;
        model.removeResource(resource);
    }

    public void removeResource(IlvResource parent,
                               int index) {
        IlvGanttModelUtil.checkValidMemberResource(parent, this);

        // index counts visible children of parent.
        removeResource(getChildResource(parent, index));
    }

    public void moveResource(IlvResource resource,
                             IlvResource newParent,
                             int index) {
        // Refuses every move with an exception, without checking the arguments first.
        throw new UnsupportedOperationException("Move of resource \"" + resource.getName() + "\" " +
                                                        "in the hierarchy " +
                                                        "is not supported by the filter model");

    }

    /**
     * Supplies the listener that keeps resource visibility current.
     */
    protected ResourceListener createResourceEventHandler() {
        return new FilteredResourceEventHandler();
    }

    /**
     * Supplies the listener that mirrors resource insertions and removals.
     */
    protected ResourceHierarchyListener createResourceHierarchyEventHandler() {
        return new FilteredResourceHierarchyEventHandler();
    }

    // Third, constraints and reservations.
    //-------------------------------------------------------------------

    private boolean isConstraintVisible(IlvConstraint constraint) {
        // Visible only when both end activities are visible.
        return filteredActivities.contains(constraint.getFromActivity()) &&
                filteredActivities.contains(constraint.getToActivity());
    }

    /**
     * Full scan of the model constraints; empty when no model is set.
     */
    private HashSet<IlvConstraint> computeFilteredConstraints() {
        HashSet<IlvConstraint> result = new HashSet();
        IlvGanttModel m = getFilteredModel();
        if (m != null) {
            for (Iterator i = m.constraintIterator(); i.hasNext(); ) {
                IlvConstraint c = (IlvConstraint) i.next();
                if (isConstraintVisible(c)) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    /**
     * Collects the constraints at the activity whose other end is visible. The activity's own
     * membership is not checked, so it can be called for a node that is being added.
     */
    private void collectVisibleConstraints(IlvActivity activity,
                                           Set<IlvConstraint> constraints) {
        IlvGanttModel m = getFilteredModel();
        assert m.contains(activity);

        for (Iterator i = m.constraintIteratorFromActivity(activity);
             i.hasNext(); ) {
            IlvConstraint constraint = (IlvConstraint) i.next();
            if (filteredActivities.contains(constraint.getToActivity())) {
                constraints.add(constraint);
            }
        }
        for (Iterator i = m.constraintIteratorToActivity(activity);
             i.hasNext(); ) {
            IlvConstraint constraint = (IlvConstraint) i.next();
            if (filteredActivities.contains(constraint.getFromActivity())) {
                constraints.add(constraint);
            }
        }
    }

    /**
     * The set is updated before the event so listeners see the constraint as contained.
     */
    private void addConstraint(IlvConstraint constraint) {
        filteredConstraints.add(constraint);
        fireConstraintInserted(constraint);
    }

    private void addConstraints(Set<IlvConstraint> constraints) {
        for (IlvConstraint constraint : constraints) {
            addConstraint(constraint);
        }
    }

    /**
     * Events are fired while iterating the old set, which is then replaced; each one is flagged as
     * activity removal.
     */
    private void clearConstraints() {
        for (IlvConstraint constraint : filteredConstraints) {
            fireConstraintRemoved(constraint, true);
        }
        filteredConstraints = new HashSet();
    }

    /**
     * The set is updated before the event, and the flag is passed on to listeners.
     */
    private void removeConstraint(IlvConstraint constraint,
                                  boolean removingActivity) {
        filteredConstraints.remove(constraint);
        fireConstraintRemoved(constraint, removingActivity);
    }

    /**
     * Only constraints held in filteredConstraints count.
     */
    public boolean contains(IlvConstraint constraint) {
        return filteredConstraints.contains(constraint);
    }

    /**
     * Iterates an array copy of the set made at call time.
     */
    public Iterator<IlvConstraint> constraintIterator() {
        return new IlvArrayIterator(
                filteredConstraints.toArray(EMPTY_CONSTRAINTS));
    }

    /**
     * A hidden activity gets an empty iterator; otherwise the underlying iterator is restricted by
     * constraintPredicate.
     */
    public Iterator<IlvConstraint> constraintIteratorFromActivity(IlvActivity activity) {
        if (!contains(activity)) {
            return IlvCollections.emptyIterator();
        }
        return new IlvSelectiveIterator(super.constraintIteratorFromActivity(activity),
                                        constraintPredicate);
    }

    /**
     * Overrides the method in IlvGanttModel. Only the constraints
     * contained by this filter model are returned by this iterator.
     */
    public Iterator<IlvConstraint> constraintIteratorToActivity(IlvActivity activity) {
        if (!contains(activity)) {
            return IlvCollections.emptyIterator();
        }
        // The underlying constraints are kept only when they are in filteredConstraints.
        return new IlvSelectiveIterator(super.constraintIteratorToActivity(activity),
                                        constraintPredicate);
    }

    /**
     * Supplies the listener that keeps filteredConstraints current.
     */
    protected ConstraintListener createConstraintEventHandler() {
        return new FilteredConstraintEventHandler();
    }

    /**
     * Visible only when both its activity and its resource are visible.
     */
    private boolean isReservationVisible(IlvReservation reservation) {
        return filteredActivities.contains(
                reservation.getActivity()) &&
                filteredResources.contains(reservation.getResource());
    }

    /**
     * Full scan of the model reservations; empty when no model is set.
     */
    private HashSet<IlvReservation> computeFilteredReservations() {
        HashSet<IlvReservation> result = new HashSet();
        IlvGanttModel m = getFilteredModel();
        if (m != null) {
            for (Iterator i = m.reservationIterator(); i.hasNext(); ) {
                IlvReservation r = (IlvReservation) i.next();
                if (isReservationVisible(r)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /**
     * Collects the reservations of the activity whose resource is visible; it is used while the
     * activity is being added.
     */
    private void collectActivityReservations(IlvActivity activity,
                                              Set<IlvReservation> reservations) {
        IlvGanttModel m = getFilteredModel();
        assert m.contains(activity);

        for (Iterator i = m.reservationIterator(activity); i.hasNext(); ) {
            IlvReservation r = (IlvReservation) i.next();
            if (filteredResources.contains(r.getResource())) {
                reservations.add(r);
            }
        }
    }

    /**
     * Collects the reservations of the resource whose activity is visible.
     */
    private void collectResourceReservations(IlvResource resource,
                                              Set<IlvReservation> reservations) {
        IlvGanttModel m = getFilteredModel();
        assert m.contains(resource);

        for (Iterator i = m.reservationIterator(resource); i.hasNext(); ) {
            IlvReservation r = (IlvReservation) i.next();
            if (filteredActivities.contains(r.getActivity())) {
                reservations.add(r);
            }
        }
    }
    /**
     * Unlike collectResourceReservations, this keeps the reservations already held by this model
     * and does nothing when the underlying model lacks the resource, so it can run during
     * removals.
     */
    private void collectVisibleResourceReservations(IlvResource resource,
                                            Set<IlvReservation> reservations) {
        IlvGanttModel m = getFilteredModel();
        if (! m.contains(resource)) return;
        Iterator i = m.reservationIterator(resource);
        while (i.hasNext()) {
            IlvReservation r = (IlvReservation) (i.next());
            if (contains(r)) reservations.add(r);
          }
    }
    /**
     * The set is updated before the event so listeners see the reservation as contained.
     */
    private void addReservation(IlvReservation reservation) {
        filteredReservations.add(reservation);
        fireReservationInserted(reservation);
    }

    private void addReservations(Set<IlvReservation> reservations) {
        for (IlvReservation reservation : reservations) {
            addReservation(reservation);
        }
    }

    /**
     * removalType uses the same codes as the handler: 0 for simple removal, 1 for activity
     * removal, 2 for resource removal.
     */
    private void clearReservations(int removalType) {
        for (IlvReservation reservation : filteredReservations) {
            fireReservationRemoved(reservation, removalType);
        }
        filteredReservations = new HashSet();
    }

    /**
     * The set is updated before the event, and removalType is passed on to listeners.
     */
    private void removeReservation(IlvReservation reservation,
                                   int removalType) {
        filteredReservations.remove(reservation);
        fireReservationRemoved(reservation, removalType);
    }

    /**
     * Removes each visible reservation of the resource, coded 2 for resource removal.
     */
    private void removeResourceReservations(IlvResource resource) {
        HashSet<IlvReservation> rsvsToRemove = new HashSet();
        collectVisibleResourceReservations(resource, rsvsToRemove);
        for (IlvReservation toRemove : rsvsToRemove) {
            // Resource removal.
            removeReservation(toRemove, 2);
        }
    }

    /**
     * Only reservations held in filteredReservations count.
     */
    public boolean contains(IlvReservation reservation) {
        return filteredReservations.contains(reservation);
    }

    /**
     * Iterates an array copy of the set made at call time.
     */
    public Iterator<IlvReservation> reservationIterator() {
        return new IlvArrayIterator(
                filteredReservations.toArray(EMPTY_RESERVATIONS));
    }

    /**
     * A hidden activity gets an empty iterator; otherwise the underlying reservations are
     * restricted by reservationPredicate.
     */
    public Iterator<IlvReservation> reservationIterator(IlvActivity activity) {
        if (!contains(activity)) {
            return IlvCollections.emptyIterator();
        }
        return new IlvSelectiveIterator(super.reservationIterator(activity),
                                        reservationPredicate);
    }

    /**
     * <p>
     * Returns an iterator of reservations of the filter model for a resource.
     * <strong>All reservations returned by the returned iterator
     * are contained by this filter model.</strong>
     * It follows that the returned iterator may not contain some reservations of the base model.
     * </p>
     *
     * @param resource The resource under test.
     * @return A new iterator on the reservations of this model that reference
     * <code>resource</code>.
     */
    public Iterator<IlvReservation> reservationIterator(IlvResource resource) {
        // A hidden resource has no reservations in this view, so the underlying lookup is skipped.
        if (!contains(resource)) {
            return IlvCollections.emptyIterator();
        }
        return new IlvSelectiveIterator(super.reservationIterator(resource),
                                        reservationPredicate);
    }

    /**
     * <p>
     * Returns an iterator of reservations of the filter model for a resource
     * with respect to a time interval.
     * <strong>All reservations returned by the returned iterator
     * are contained by this filter model.</strong>
     * It follows that the returned iterator may not contain some reservations of the base model.
     * </p>
     *
     * @param resource The resource under test.
     * @param interval The time interval used in the search.
     * @return A new iterator on the reservations of this model that reference
     * <code>resource</code>.
     */
    public Iterator<IlvReservation> reservationIterator(IlvResource resource,
                                                        IlvTimeInterval interval) {
        if (!contains(resource)) {
            return IlvCollections.emptyIterator();
        }

        // Filters the interval search of the superclass down to the reservations held here.
        return new IlvSelectiveIterator(
                super.reservationIterator(resource, interval),
                reservationPredicate);
    }

    /**
     * Supplies the listener that keeps filteredReservations current.
     */
    protected ReservationListener createReservationEventHandler() {
        return new FilteredReservationEventHandler();
    }

    // Last, consistency.
    void checkConsistency() {
        // Throws IllegalStateException at the first mismatch found. With no model, every set must
        // be empty; with a model, every visible activity, resource and constraint must be
        // contained by it.
        IlvGanttModel m = getFilteredModel();
        if (m == null) {
            if (filteredActivities.size() != 0) {
                throw new IllegalStateException("No filtered model, but contains " +
                                                        "activities");
            }
            if (filteredResources.size() != 0) {
                throw new IllegalStateException("No filtered model, but contains " +
                                                        "resources");
            }
            if (filteredConstraints.size() != 0) {
                throw new IllegalStateException("No filtered model, but contains " +
                                                        "constraints");
            }
            if (filteredReservations.size() != 0) {
                throw new IllegalStateException("No filtered model, but contains " +
                                                        "reservations");
            }
        } else {
            for (IlvActivity activity : filteredActivities) {
                if (!m.contains(activity)) {
                    throw new IllegalStateException(activity + " not contained by " +
                                                            "filtered model");
                }
            }
            for (IlvResource resource : filteredResources) {
                if (!m.contains(resource)) {
                    throw new IllegalStateException(resource + " not contained by " +
                                                            "filtered model");
                }
            }
            for (IlvConstraint constraint : filteredConstraints) {
                if (!m.contains(constraint)) {
                    throw new IllegalStateException(constraint + " not contained by " +
                                                            "filtered model");
                }
            }
        }
    }
}
