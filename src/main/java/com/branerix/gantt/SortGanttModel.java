/*
 * Wraps a Gantt model as a filter that shows each parent's child activities and child resources in
 * an order set by a configurable comparator, without changing the underlying model. Sorted child
 * lists are kept per parent in two caches, one for activities and one for resources. A cache is
 * built in preorder only when both a comparator and a filtered model are present; otherwise it is
 * null and children keep the model's order. The nested handlers listen to the underlying model,
 * re-sort only the parents a change touches, and translate model indices into sorted indices
 * before firing insert, remove and move events. Replacing a comparator fires move events that step
 * each parent's old order into the new one.
 */
package com.branerix.gantt;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ActivityPropertyEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourceNameEvent;
import ilog.views.gantt.event.ResourcePropertyEvent;
import ilog.views.gantt.event.ResourceQuantityEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.model.filter.IlvFilterGanttModel;
import ilog.views.gantt.model.general.ActivityUserPropertyEvent;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralResource;
import ilog.views.gantt.model.general.ResourceUserPropertyEvent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class SortGanttModel extends IlvFilterGanttModel {
	/**
	 * Orders resources by name, quantity or a named user property, depending on the mode last
	 * selected. The model keeps the instance it is given and consults it both for sorting and for
	 * deciding whether an incoming event can change the order.
	 */
	public static class ResourceComparator implements Comparator {
		/**
		 * Locale-sensitive comparison, for the default locale, used for names and property values.
		 */
		private Collator collator = Collator.getInstance();

		/**
		 * Selects which branch of compare runs; it starts in name mode until a setter changes it.
		 */
		private short m_contentType = CONTENT_NAME;

		private String m_property = "";

		public static final short CONTENT_NAME = 1;

		public static final short CONTENT_QUANTITY = 2;

		public static final short CONTENT_PROPERTY = 3;

		public void setCompareNames() {
			m_contentType = CONTENT_NAME;
		}

		public void setCompareQuantity() {
			m_contentType = CONTENT_QUANTITY;
		}

		/**
		 * Switches to property mode with the key looked up on each resource. Calling this on a
		 * comparator already installed does not re-sort anything by itself, since only
		 * setResourceComparator rebuilds the cache.
		 */
		public void setCompareProperties(String property) {
			m_contentType = CONTENT_PROPERTY;
			m_property = property;
		}

		public int compare(Object o1, Object o2) {
			IlvResource r1 = (IlvResource) o1;
			IlvResource r2 = (IlvResource) o2;

			String property1 = "";
			String property2 = "";

			if (m_contentType == CONTENT_NAME) {
				return collator.compare(r1.getName(), r2.getName());
			} else if (m_contentType == CONTENT_QUANTITY) {
				float f1 = r1.getQuantity();
				float f2 = r2.getQuantity();
				// Example: quantities 2.0 and 5.0 give -1, so the first resource sorts earlier.
				if (f1 == f2)
					return 0;
				else if (f1 < f2)
					return -1;
				else
					// (f1 > f2)
					return 1; 
			} else if (m_contentType == CONTENT_PROPERTY && r1 instanceof IlvGeneralResource && r2 instanceof IlvGeneralResource) {
				// The property value is cast to String; a missing value (null) is compared as the
				// empty string, so a resource with no value and one whose value is "" compare
				// equal.
				property1 = (String) ((IlvGeneralResource) r1).getProperty(m_property);
				property2 = (String) ((IlvGeneralResource) r2).getProperty(m_property);
				if (property1 == null) {
					property1 = "";
				}
				if (property2 == null) {
					property2 = "";
				}
				return collator.compare(property1, property2);
			}
			return 0;
		}

		/**
		 * @param evt
		 * @return true if the change announced by the property event changes
		 *         the sort order, otherwise false
		 */
		public boolean changesSortOrder(ResourcePropertyEvent evt) {
			// Each mode reacts only to the event type for the attribute it sorts on; for example,
			// in name mode a quantity change returns false and the handler skips the re-sort.
			if (m_contentType == CONTENT_NAME) {
				return evt instanceof ResourceNameEvent;
			}
			if (m_contentType == CONTENT_PROPERTY) {
				return evt instanceof ResourceUserPropertyEvent;
			}
			if (m_contentType == CONTENT_QUANTITY) {
				return evt instanceof ResourceQuantityEvent;
			}
			return false;
		}
	}

	/**
	 * Activity counterpart of ResourceComparator, with start time and end time modes in place of
	 * quantity; times are compared with their own compareTo.
	 */
	public static class ActivityComparator implements Comparator {
		private Collator collator = Collator.getInstance();

		private short m_contentType = CONTENT_NAME;

		private String m_property = "";

		public static final short CONTENT_NAME = 1;

		public static final short CONTENT_STARTTIME = 2;

		public static final short CONTENT_ENDTIME = 3;

		public static final short CONTENT_PROPERTY = 4;

		public void setCompareNames() {
			m_contentType = CONTENT_NAME;
		}

		public void setCompareStartTimes() {
			m_contentType = CONTENT_STARTTIME;
		}

		public void setCompareEndTimes() {
			m_contentType = CONTENT_ENDTIME;
		}

		public void setCompareProperties(String property) {
			m_contentType = CONTENT_PROPERTY;
			m_property = property;
		}

		public int compare(Object o1, Object o2) {
			IlvActivity a1 = (IlvActivity) o1;
			IlvActivity a2 = (IlvActivity) o2;

			String property1 = "";
			String property2 = "";

			if (m_contentType == CONTENT_NAME) {
				return collator.compare(a1.getName(), a2.getName());
			} else if (m_contentType == CONTENT_STARTTIME) {
				return a1.getStartTime().compareTo(a2.getStartTime());
			} else if (m_contentType == CONTENT_ENDTIME) {
				return a1.getEndTime().compareTo(a2.getEndTime());
			} else if (m_contentType == CONTENT_PROPERTY && a1 instanceof IlvGeneralActivity && a2 instanceof IlvGeneralActivity) {
				property1 = (String) ((IlvGeneralActivity) a1).getProperty(m_property);
				property2 = (String) ((IlvGeneralActivity) a2).getProperty(m_property);
				if (property1 == null) {
					property1 = "";
				}
				if (property2 == null) {
					property2 = "";
				}
				return collator.compare(property1, property2);
			}
			return 0;
		}

		/**
		 * @param evt
		 * @return true if the change announced by the property event changes
		 *         the sort order, otherwise false
		 */
		public boolean changesSortOrder(ActivityPropertyEvent evt) {
			if (m_contentType == CONTENT_NAME) {
				return evt instanceof ActivityNameEvent;
			}
			if (m_contentType == CONTENT_PROPERTY) {
				return evt instanceof ActivityUserPropertyEvent;
			}
			// In time modes an event counts only if it is a time interval event whose relevant
			// bound actually differs. For example, if the end moves later while the start stays
			// put, this returns false in start time mode and true in end time mode.
			if (m_contentType == CONTENT_STARTTIME) {
				if (!(evt instanceof ActivityTimeIntervalEvent)) {
					return false;
				}
				ActivityTimeIntervalEvent e = (ActivityTimeIntervalEvent) evt;
				return e.getOldTimeInterval().getStart().compareTo(e.getNewTimeInterval().getStart()) != 0;
			}
			if (m_contentType == CONTENT_ENDTIME) {
				if (!(evt instanceof ActivityTimeIntervalEvent)) {
					return false;
				}
				ActivityTimeIntervalEvent e = (ActivityTimeIntervalEvent) evt;
				return e.getOldTimeInterval().getEnd().compareTo(e.getNewTimeInterval().getEnd()) != 0;
			}
			return false;
		}
	}

	/**
	 * The event handler for the filtered model.
	 */
	protected class ActivityHandler extends ActivityEventHandler {
		/**
		 * Holds each activity's sorted index between its about-to-change event and its change
		 * event; weak keys keep an entry whose second event never arrives from keeping the
		 * activity reachable.
		 */
		private WeakHashMap indexMap = new WeakHashMap();

		protected ActivityHandler() {
		}

		/**
		 * Handles a property change in two phases: before the change it records the activity's
		 * position in its parent's sorted list, and after it re-sorts the parent and fires a move
		 * if the position differs. Example: sorted children A, B, C and A is renamed D; index 0 is
		 * recorded, the re-sort gives B, C, D, and a move from 0 to 2 is fired.
		 */
		public void activityChanged(ActivityEvent evt) {
			if (evt instanceof ActivityPropertyEvent) {
				ActivityPropertyEvent apevt = (ActivityPropertyEvent) evt;

				ActivityComparator compare = getActivityComparator();
				if (compare != null && compare.changesSortOrder(apevt)) {
					IlvActivity activity = apevt.getActivity();
					IlvActivity parent = getParentActivity(activity);
					if (apevt.isAboutToChangeEvent()) {
						// Top level activities have no parent list to index into, so any stale
						// entry is dropped and nothing is recorded.
						if (parent == null) {
							indexMap.remove(activity);
						} else {
							int index = getChildActivityIndex(parent, activity);
							indexMap.put(activity, new Integer(index));
						}
					} else {
						if (parent != null) {
							// must not be null otherwise we can't get the index
							Integer index = (Integer) indexMap.get(activity);
							// If the before-phase recorded nothing for this activity, no move is
							// fired.
							if (index != null) {
								// recalc sort order and check if the index has been changed
								updateSortedChildren(parent);
								int newIndex = getChildActivityIndex(parent, activity);
								if (newIndex != index.intValue()) {
									// index has been changed
									fireActivityMoved(activity, parent, index, parent, newIndex);
								}
								// The entry is cleared once used, so the next change starts fresh.
								indexMap.remove(activity);
							}
						}
					}
				}
			}
			// Every activity event, whether it affects sorting or not, is then passed to the
			// inherited handling.
			super.activityChanged(evt);
		}
	}

	/**
	 * The event handler for the filtered model.
	 */
	protected class ResourceHandler extends ResourceEventHandler {
		/**
		 * Holds each resource's sorted index between its two change events, as in ActivityHandler.
		 */
		private WeakHashMap indexMap = new WeakHashMap();

		protected ResourceHandler() {
		}

		/**
		 * Uses the same two-phase tracking as ActivityHandler.activityChanged, applied to a
		 * resource's position in its parent's sorted child list.
		 */
		public void resourceChanged(ResourceEvent evt) {
			if (evt instanceof ResourcePropertyEvent) {
				ResourcePropertyEvent apevt = (ResourcePropertyEvent) evt;

				ResourceComparator compare = getResourceComparator();
				if (compare != null && compare.changesSortOrder(apevt)) {
					IlvResource resource = apevt.getResource();
					IlvResource parent = getParentResource(resource);
					if (apevt.isAboutToChangeEvent()) {
						if (parent == null) {
							indexMap.remove(resource);
						} else {
							int index = getChildResourceIndex(parent, resource);
							indexMap.put(resource, new Integer(index));
						}
					} else {
						if (parent != null) {
							// must not be null otherwise we can't get the index
							Integer index = (Integer) indexMap.get(resource);
							if (index != null) {
								// recalculate sort oder and check if the index has been changed
								updateSortedChildren(parent);
								int newIndex = getChildResourceIndex(parent, resource);
								if (newIndex != index.intValue()) {
									// index has been changed
									fireResourceMoved(resource, parent, index, parent, newIndex);
								}
								indexMap.remove(resource);
							}
						}
					}
				}
			}
			super.resourceChanged(evt);
		}
	}

	/**
	 * The event handler for the filtered model.
	 */
	protected class ActivityHierarchyHandler extends ActivityHierarchyEventHandler {
		protected ActivityHierarchyHandler() {
		}

		/**
		 * The parent's list is re-sorted so the new children take their sorted places, and each
		 * inserted child's subtree gets cache entries before listeners are told; the fired event
		 * carries the children but no indices.
		 */
		public void activitiesInserted(ActivitiesInsertedEvent evt) {
			IlvActivity parent = evt.getActivity();
			if (parent != null) {
				updateSortedChildren(parent);
			}
			List list = evt.getChildren();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				updateSortedSubtree((IlvActivity) iter.next());
			}
			fireActivitiesInserted(evt.getActivity(), list);
		}

		public void activitiesRemoved(ActivitiesRemovedEvent evt) {
			IlvActivity parent = evt.getActivity();
			if (parent == null || activityChildrenCache == null) {
				// top level activities removed, so the complete mapping is invalid.
				// just create a new one.
				initSortedActivities();
				fireActivitiesRemoved(evt.getActivity(), evt.getChildren(), evt.getChildIndices());
			} else {
				// Indices must be read from the sorted list before the re-sort, while the removed
				// children are still in it. Example: with sorted A, B, C, removing C (model index
				// 0) gives sorted index 2 in the fired event.
				List children = getSortedChildren(parent);
				List removedChildren = evt.getChildren();
				int[] indices = new int[removedChildren.size()];
				for (int i = 0; i < indices.length; i++) {
					indices[i] = children.indexOf((IlvActivity) removedChildren.get(i));
				}

				updateSortedChildren(parent);
				// make sure no parent/child relationship is left
				cleanupSortedActivities();

				fireActivitiesRemoved(parent, removedChildren, indices);
			}
		}

		/**
		 * Without a sort cache the event is passed on as it comes; with one, a move within the
		 * same parent does nothing here.
		 */
		public void activityMoved(ActivityMovedEvent evt) {
			if (activityChildrenCache == null) {
				super.activityMoved(evt);
				return;
			}
			IlvActivity parent = evt.getOldParent();
			IlvActivity newParent = evt.getNewParent();
			if (parent == newParent) {
				return;
			}

			// only sort parent and newParent
			IlvActivity activity = evt.getActivity();
			// The old index is read before parent is re-sorted, while the activity is still listed
			// there; the new index is read after newParent is re-sorted.
			int index = getChildActivityIndex(parent, activity);
			updateSortedChildren(parent);
			updateSortedChildren(newParent);
			int newIndex = getChildActivityIndex(newParent, activity);
			fireActivityMoved(activity, parent, index, newParent, newIndex);
		}
	}

	/**
	 * Resource counterpart of ActivityHierarchyHandler. Without a sort cache the events are passed
	 * on as they come.
	 */
	protected class ResourceHierarchyHandler extends ResourceHierarchyEventHandler {
		protected ResourceHierarchyHandler() {
		}

		/**
		 * Re-sorts the parent, caches each inserted subtree, then fires the insert, as for
		 * activities.
		 */
		public void resourcesInserted(ResourcesInsertedEvent evt) {
			IlvResource parent = evt.getResource();
			if (parent != null) {
				updateSortedChildren(parent);
			}
			List list = evt.getChildren();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				updateSortedSubtree((IlvResource) iter.next());
			}
			fireResourcesInserted(evt.getResource(), list);
		}

		public void resourcesRemoved(ResourcesRemovedEvent evt) {
			IlvResource parent = evt.getResource();
			if (parent == null || resourceChildrenCache == null) {
				// A top level removal or a missing cache rebuilds the whole cache and forwards the
				// model's own indices unchanged.
				initSortedResources();
				fireResourcesRemoved(evt.getResource(), evt.getChildren(), evt.getChildIndices());
			} else {
				// Sorted indices are read before the re-sort, as in the activity case.
				List children = getSortedChildren(parent);
				List removedChildren = evt.getChildren();
				int[] indices = new int[removedChildren.size()];
				for (int i = 0; i < indices.length; i++) {
					indices[i] = children.indexOf((IlvResource) removedChildren.get(i));
				}

				updateSortedChildren(parent);
				cleanupSortedResources();

				fireResourcesRemoved(parent, removedChildren, indices);
			}
		}

		public void resourceMoved(ResourceMovedEvent evt) {
			if (resourceChildrenCache == null) {
				super.resourceMoved(evt);
				return;
			}
			IlvResource parent = evt.getOldParent();
			IlvResource newParent = evt.getNewParent();
			// A move within one parent fires nothing and leaves the cached list as it is.
			if (parent == newParent) {
				return;
			}

			IlvResource resource = evt.getResource();
			int index = getChildResourceIndex(parent, resource);
			updateSortedChildren(parent);
			updateSortedChildren(newParent);
			int newIndex = getChildResourceIndex(newParent, resource);
			fireResourceMoved(resource, parent, index, newParent, newIndex);
		}
	}

	/**
	 * Stays false while a constructor runs, so a comparator set from a constructor builds the
	 * cache without firing move events; each constructor sets it to true last.
	 */
	private boolean init = false;

	/**
	 * Null whenever there is no activity comparator or no filtered model; lookups then fall back
	 * to the model's own child order.
	 */
	private HashMap activityChildrenCache; // (IlvActivity->List children)

	private HashMap resourceChildrenCache; // (IlvResource->List children)

	private ActivityComparator activityComparator;

	private ResourceComparator resourceComparator;

	/**
	 * Starts with no underlying model, so sorting takes effect only after a comparator and
	 * setFilteredModel are supplied.
	 */
	public SortGanttModel() {
		super(null);
		init = true;
	}

	public SortGanttModel(ActivityComparator comparator) {
		this(null, comparator);
	}

	public SortGanttModel(ResourceComparator comparator) {
		this(null, comparator);
	}

	/**
	 * Wraps model with no comparators, so children keep the model's order until a comparator is
	 * set.
	 */
	public SortGanttModel(IlvGanttModel model) {
		super(model);
		init = true;
	}

	/**
	 * The comparator is set before init becomes true, so the initial sort fires no move events.
	 */
	public SortGanttModel(IlvGanttModel model, ActivityComparator comparator) {
		super(model);
		setActivityComparator(comparator);
		init = true;
	}

	public SortGanttModel(IlvGanttModel model, ResourceComparator comparator) {
		super(model);
		setResourceComparator(comparator);
		init = true;
	}

	/**
	 * Sets the filtered model and rebuilds the sorted caches.
	 * 
	 * @param model
	 *            which has to be filtered
	 */
	public void setFilteredModel(IlvGanttModel model) {
		// Both caches are rebuilt because the old ones index the previous model's objects.
		super.setFilteredModel(model);
		initSortedActivities();
		initSortedResources();
	}

	/**
	 * Replaces the whole cache, giving a sorted child list to each activity the preorder iterator
	 * yields.
	 */
	private void initSortedActivities() {
		IlvGanttModel filteredModel = getFilteredModel();
		if (filteredModel == null || activityComparator == null) {
			activityChildrenCache = null;
		} else {
			activityChildrenCache = new HashMap();
			for (Iterator iter = IlvGanttModelUtil.activityPreorderIterator(filteredModel); iter.hasNext();) {
				IlvActivity activity = (IlvActivity) iter.next();
				updateSortedChildren(activity);
			}
		}
	}

	/**
	 * create a sorted cache for this model
	 */
	private void initSortedResources() {
		IlvGanttModel filteredModel = getFilteredModel();

		if (filteredModel == null || resourceComparator == null) {
			resourceChildrenCache = null;
		} else {
			resourceChildrenCache = new HashMap();
			for (Iterator iter = IlvGanttModelUtil.resourcePreorderIterator(filteredModel); iter.hasNext();) {
				IlvResource resource = ((IlvResource) iter.next());
				updateSortedChildren(resource);
			}
		}
	}

	/**
	 * Reads the children in model order, sorts them and replaces the cached list for this parent;
	 * a parent with no children gets an empty list. Does nothing when sorting is off.
	 */
	private void updateSortedChildren(IlvActivity activity) {
		if (activityChildrenCache == null) {
			return;
		}

		IlvGanttModel filteredModel = getFilteredModel();
		int count = filteredModel.getChildActivityCount(activity);
		ArrayList children = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			children.add(filteredModel.getChildActivity(activity, i));
		}
		Collections.sort(children, activityComparator);
		activityChildrenCache.put(activity, children);
	}

	/**
	 * Refreshes the cached list of every activity in the preorder walk from activity; used when a
	 * whole subtree is inserted.
	 */
	private void updateSortedSubtree(IlvActivity activity) {
		if (activityChildrenCache == null) {
			return;
		}
		for (Iterator iter = getFilteredModel().activityPreorderIterator(activity); iter.hasNext();) {
			updateSortedChildren((IlvActivity) iter.next());
		}
	}

	/**
	 * Resource version of the subtree refresh, using the utility preorder walk from resource.
	 */
	private void updateSortedSubtree(IlvResource resource) {
		if (resourceChildrenCache == null) {
			return;
		}
		for (Iterator iter = IlvGanttModelUtil.preorderIterator(getFilteredModel(), resource); iter.hasNext();) {
			updateSortedChildren((IlvResource) iter.next());
		}
	}

	/**
	 * Same as the activity version: model order, sorted, then stored for this parent.
	 */
	private void updateSortedChildren(IlvResource resource) {
		if (resourceChildrenCache == null) {
			return;
		}

		IlvGanttModel filteredModel = getFilteredModel();
		int count = filteredModel.getChildResourceCount(resource);
		ArrayList children = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			children.add(filteredModel.getChildResource(resource, i));
		}
		Collections.sort(children, resourceComparator);
		resourceChildrenCache.put(resource, children);
	}

	/**
	 * Drops entries for activities no longer in the filtered model; removal goes through the
	 * iterator so the key set can change during the walk.
	 */
	private void cleanupSortedActivities() {
		if (activityChildrenCache == null) {
			return;
		}

		// remove all cache entries where there is no parent/child relationship in the
		// underlying model
		IlvGanttModel filteredModel = getFilteredModel();
		for (Iterator iter = activityChildrenCache.keySet().iterator(); iter.hasNext();) {
			IlvActivity activity = (IlvActivity) iter.next();
			if (!filteredModel.contains(activity))
				iter.remove();
		}
	}

	/**
	 * Resource counterpart of cleanupSortedActivities.
	 */
	private void cleanupSortedResources() {
		if (resourceChildrenCache == null) {
			return;
		}

		IlvGanttModel filteredModel = getFilteredModel();
		for (Iterator iter = resourceChildrenCache.keySet().iterator(); iter.hasNext();) {
			IlvResource resource = (IlvResource) iter.next();
			if (!filteredModel.contains(resource))
				iter.remove();
		}
	}

	/**
	 * Drops the cached sorted list for activity; does nothing without a cache.
	 */
	private void removeSortedChildren(IlvActivity activity) {
		if (activityChildrenCache == null) {
			return;
		}

		activityChildrenCache.remove(activity);
	}

	/**
	 * Returns the cached sorted list when a cache is given, which is null for a parent with no
	 * entry; with no cache it builds a fresh list in the model's order. setActivityComparator
	 * passes the new cache explicitly while the field temporarily holds the old one.
	 */
	private List getSortedChildren(HashMap cache, IlvActivity activity) {
		if (cache != null) {
			return (List) cache.get(activity);
		}

		IlvGanttModel filteredModel = getFilteredModel();
		int count = filteredModel.getChildActivityCount(activity);
		ArrayList children = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			children.add(filteredModel.getChildActivity(activity, i));
		}
		return children;
	}

	private List getSortedChildren(HashMap cache, IlvResource resource) {
		if (cache != null) {
			return (List) cache.get(resource);
		}

		IlvGanttModel filteredModel = getFilteredModel();
		int count = filteredModel.getChildResourceCount(resource);
		ArrayList children = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			children.add(filteredModel.getChildResource(resource, i));
		}
		return children;
	}

	/**
	 * Gets the sorted children of the specified activity from the cache
	 * 
	 * @param activity
	 *            the parent
	 * @return the sorted children
	 */
	private List getSortedChildren(IlvActivity activity) {
		return getSortedChildren(activityChildrenCache, activity);
	}

	private List getSortedChildren(IlvResource resource) {
		return getSortedChildren(resourceChildrenCache, resource);
	}

	public ActivityComparator getActivityComparator() {
		return activityComparator;
	}

	public ResourceComparator getResourceComparator() {
		return resourceComparator;
	}

	/**
	 * Replaces the comparator and fires move events that step listeners from the old child order
	 * to the new one.
	 */
	public void setActivityComparator(ActivityComparator activityComparator) {

		// save the activity cache, may be null
		HashMap oldChildren = activityChildrenCache;

		IlvGanttModel filteredModel = getFilteredModel();
		// With no current cache the old order is the model order, captured here per parent because
		// getSortedChildren falls back to it while the field is null.
		if (init && filteredModel != null && oldChildren == null) {
			oldChildren = new HashMap();
			for (Iterator iter = IlvGanttModelUtil.activityPreorderIterator(filteredModel); iter.hasNext();) {
				IlvActivity activity = (IlvActivity) iter.next();
				oldChildren.put(activity, getSortedChildren(activity));
			}
		}

		this.activityComparator = activityComparator;
		initSortedActivities();

		// fire events
		if (init && oldChildren != null) {
			// During the events the field holds the old lists, and each list is edited move by
			// move, so a listener that queries this model sees an order matching the events fired
			// so far; the new cache is restored afterwards.
			HashMap oldChildren2 = activityChildrenCache;
			activityChildrenCache = oldChildren;
			for (Iterator iter = oldChildren.keySet().iterator(); iter.hasNext();) {
				IlvActivity parent = (IlvActivity) iter.next();
				List oldList = (List) oldChildren.get(parent);
				List newList = getSortedChildren(oldChildren2, parent);

				// move all children who got a new index
				for (int i = 0; i < newList.size(); i++) {
					IlvActivity activity = (IlvActivity) newList.get(i);
					int oldIndex = oldList.indexOf(activity);
					if (i != oldIndex) {
						oldList.remove(oldIndex);
						oldList.add(i, activity);
						fireActivityMoved(activity, parent, oldIndex, parent, i);
					}
				}
			}
			activityChildrenCache = oldChildren2;
		}
	}

	/**
	 * Resource counterpart of setActivityComparator, with the same snapshot, swap and step-by-step
	 * move events.
	 */
	public void setResourceComparator(ResourceComparator resourceComparator) {

		// save the resource cache, may be null
		HashMap oldChildren = resourceChildrenCache;

		IlvGanttModel filteredModel = getFilteredModel();
		if (init && filteredModel != null && oldChildren == null) {
			oldChildren = new HashMap();
			for (Iterator iter = IlvGanttModelUtil.resourcePreorderIterator(filteredModel); iter.hasNext();) {
				IlvResource resource = (IlvResource) iter.next();
				oldChildren.put(resource, getSortedChildren(resource));
			}
		}

		this.resourceComparator = resourceComparator;
		initSortedResources();

		// fire events
		if (init && oldChildren != null) {
			HashMap oldChildren2 = resourceChildrenCache;
			resourceChildrenCache = oldChildren;
			for (Iterator iter = oldChildren.keySet().iterator(); iter.hasNext();) {
				IlvResource parent = (IlvResource) iter.next();
				List oldList = (List) oldChildren.get(parent);
				List newList = getSortedChildren(oldChildren2, parent);

				// move all children who got a new index
				for (int i = 0; i < newList.size(); i++) {
					IlvResource resource = (IlvResource) newList.get(i);
					int oldIndex = oldList.indexOf(resource);
					if (i != oldIndex) {
						oldList.remove(oldIndex);
						oldList.add(i, resource);
						fireResourceMoved(resource, parent, oldIndex, parent, i);
					}
				}
			}
			resourceChildrenCache = oldChildren2;
		}
	}

	/**
	 * @return Returns the index of this activity in the parent sorted child
	 *         preorder. Activities without a parent have index -1.
	 */
	public int getParentActivityIndex(IlvActivity activity) {
		// The parent comes from the filtered model, and the index from this model's sorted list
		// for that parent.
		IlvActivity a = getFilteredModel().getParentActivity(activity);
		if (a == null) {
			return -1;
		}
		return getSortedChildren(a).indexOf(activity);
	}

	/**
	 * @param activity
	 *            the parent activity
	 * @param childIndex
	 *            the child index
	 * @return the child activity at the child index position.
	 */
	public IlvActivity getChildActivity(IlvActivity activity, int childIndex) {
		// Positions refer to the sorted list, so callers see the comparator's order rather than
		// the model's.
		return (IlvActivity) getSortedChildren(activity).get(childIndex);
	}

	/**
	 * @param activity
	 *            the parent activity
	 * @param child the child activity
	 * @return the child index of the child activity.
	 */
	public int getChildActivityIndex(IlvActivity activity, IlvActivity child) {
		return getSortedChildren(activity).indexOf(child);
	}

	/**
	 * @return Returns the index of this resource in the parent sorted child
	 *         preorder. Resources without a parent have index -1.
	 */
	public int getParentResourceIndex(IlvResource resource) {
		// Resource counterpart of getParentActivityIndex, returning -1 for a resource with no
		// parent.
		IlvResource a = getFilteredModel().getParentResource(resource);
		if (a == null) {
			return -1;
		}
		return getSortedChildren(a).indexOf(resource);
	}

	/**
	 * @param resource the parent resource
	 * @param childIndex the child index
	 * @return the child resource at the child index position.
	 */
	public IlvResource getChildResource(IlvResource resource, int childIndex) {
		return (IlvResource) getSortedChildren(resource).get(childIndex);
	}

	/**
	 * @param parent the parent resource
	 * @param child the child resource
	 * @return the child index of the child resource.
	 */
	public int getChildResourceIndex(IlvResource parent, IlvResource child) {
		return getSortedChildren(parent).indexOf(child);
	}

	/**
	 * The four factories return the sorting handlers defined above, whose re-sorting and index
	 * translation replace or wrap the inherited event handling.
	 */
	protected ActivityListener createActivityEventHandler() {
		return new ActivityHandler();
	}

	protected ResourceListener createResourceEventHandler() {
		return new ResourceHandler();
	}

	protected ActivityHierarchyListener createActivityHierarchyEventHandler() {
		return new ActivityHierarchyHandler();
	}

	protected ResourceHierarchyListener createResourceHierarchyEventHandler() {
		return new ResourceHierarchyHandler();
	}
}
