/*
 * Builds a fresh default Gantt model before each test: root P with children b (Beta, day 1), a
 * (Alpha, day 3) and c (Gamma, day 2), added in that order. A SortGanttModel then wraps the model,
 * with or without a comparator. order() reads the wrapper's child order as a string of ids, and
 * record() logs the wrapper's hierarchy events into m_moves. Each test then changes the underlying
 * model, an activity or resource, or the comparator, and checks both the view order and the exact
 * events fired.
 */
package com.branerix.gantt;

import static org.junit.Assert.assertEquals;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceMovedEvent;
import ilog.views.gantt.event.ResourcesInsertedEvent;
import ilog.views.gantt.event.ResourcesRemovedEvent;
import ilog.views.gantt.model.IlvDefaultGanttModel;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The sorting of the plan chart rows (GanttPanel.sort): SortGanttModel shows the children of each
 * row in comparator order and reports every change of that order as a move.
 */
public class SortGanttModelTest
{
	private IlvDefaultGanttModel m_model;
	private IlvGeneralActivity m_root, m_b, m_a, m_c;
	/**
	 * Holds entries "id old>new" for moves and "removed id@index" for removals; JUnit makes a new
	 * instance per test, so it starts empty each time.
	 */
	private final List<String> m_moves = new ArrayList<String>();

	/**
	 * Makes a one-day activity starting a_startDay days after the epoch; day 3 runs from 259200000
	 * to 345600000 ms.
	 */
	private static IlvGeneralActivity activity(String a_id, String a_name, int a_startDay)
	{
		return new IlvGeneralActivity(a_id, a_name, new Date(a_startDay * 86400000L),
				new Date((a_startDay + 1) * 86400000L));
	}

	/**
	 * The insertion order b, a, c gives the unsorted view "bac". Names give the order "abc" and
	 * start days 1, 3, 2 give "bca", so each sort order differs from the insertion order.
	 */
	@Before
	public void setUp()
	{
		m_model = new IlvDefaultGanttModel();
		m_root = activity("P", "Project", 0);
		m_model.setRootActivity(m_root);
		m_b = activity("b", "Beta", 1);
		m_a = activity("a", "Alpha", 3);
		m_c = activity("c", "Gamma", 2);
		m_model.addActivity(m_b, m_root);
		m_model.addActivity(m_a, m_root);
		m_model.addActivity(m_c, m_root);
	}

	/**
	 * Concatenates the ids of a_parent's children in the wrapper's index order, so "bac" means b
	 * at 0, a at 1 and c at 2.
	 */
	private String order(SortGanttModel a_sorted, IlvActivity a_parent)
	{
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < a_sorted.getChildActivityCount(a_parent); ++i) {
			b.append(a_sorted.getChildActivity(a_parent, i).getID());
		}
		return b.toString();
	}

	/**
	 * Insertions are ignored. A removal logs only its first child and index, which is enough
	 * because each test removes one activity at a time.
	 */
	private void record(SortGanttModel a_sorted)
	{
		a_sorted.addActivityHierarchyListener(new ActivityHierarchyListener() {
			public void activitiesInserted(ActivitiesInsertedEvent a_event)
			{
			}

			public void activitiesRemoved(ActivitiesRemovedEvent a_event)
			{
				m_moves.add("removed " + a_event.getChildren().get(0).getID() + "@" + a_event.getChildIndices()[0]);
			}

			public void activityMoved(ActivityMovedEvent a_event)
			{
				m_moves.add(a_event.getActivity().getID() + " " + a_event.getOldIndex() + ">" + a_event.getNewIndex());
			}
		});
	}

	@Test
	public void sortsChildrenByNameAndReportsTheNewOrderAsMoves()
	{
		final SortGanttModel sorted = new SortGanttModel(m_model);
		record(sorted);
		// Without a comparator the view keeps the model's insertion order.
		assertEquals("bac", order(sorted, m_root));

		final SortGanttModel.ActivityComparator byName = new SortGanttModel.ActivityComparator();
		byName.setCompareNames();
		sorted.setActivityComparator(byName);

		assertEquals("abc", order(sorted, m_root));
		// Going from bac to abc is reported as a single move of a from 1 to 0, which also shifts b
		// to index 1.
		assertEquals("[a 1>0]", m_moves.toString());
		// In the view b is at index 1, while in the model it is still at index 0.
		assertEquals(1, sorted.getChildActivityIndex(m_root, m_b));
	}

	@Test
	public void resortsWhenTheSortedValueChanges()
	{
		final SortGanttModel.ActivityComparator byStart = new SortGanttModel.ActivityComparator();
		byStart.setCompareStartTimes();
		final SortGanttModel sorted = new SortGanttModel(m_model, byStart);
		record(sorted);
		// Start days b 1, c 2, a 3 give "bca".
		assertEquals("bca", order(sorted, m_root));

		// b moves after a: its start goes from day 1 to day 5
		m_b.setTimeInterval(new Date(5 * 86400000L), new Date(6 * 86400000L));
		assertEquals("cab", order(sorted, m_root));
		// With b starting on day 5 the order is c 2, a 3, b 5, reported as one move of b from 0 to
		// 2.
		assertEquals("[b 0>2]", m_moves.toString());

		// a name change does not touch an order by start time
		m_moves.clear();
		m_c.setName("Zeta");
		assertEquals("[]", m_moves.toString());
	}

	@Test
	public void reportsRemovalsAtTheirSortedIndex()
	{
		final SortGanttModel.ActivityComparator byName = new SortGanttModel.ActivityComparator();
		byName.setCompareNames();
		final SortGanttModel sorted = new SortGanttModel(m_model, byName);
		record(sorted);

		m_model.removeActivity(m_c);
		// Sorted by name the children are a, b, c, so c is removed at index 2.
		assertEquals("[removed c@2]", m_moves.toString());
		assertEquals("ab", order(sorted, m_root));
	}

	@Test
	public void reportsRemovalsAtTheirIndexWhenUnsorted()
	{
		final SortGanttModel sorted = new SortGanttModel(m_model);
		record(sorted);

		m_model.removeActivity(m_a);
		// Unsorted, a is removed at its model index 1.
		assertEquals("[removed a@1]", m_moves.toString());
		assertEquals("bc", order(sorted, m_root));
	}

	@Test
	public void reportsMovesAtTheirIndicesWhenUnsorted()
	{
		final SortGanttModel sorted = new SortGanttModel(m_model);
		record(sorted);

		m_model.moveActivity(m_a, m_c, 0);
		m_model.moveActivity(m_c, m_root, 0);
		// Moving a under c is reported as a move from index 1 under the root to index 0 under c. c
		// then moves from index 1 to 0 among the root's remaining children b and c, which leaves
		// "cb" under the root.
		assertEquals("[a 1>0, c 1>0]", m_moves.toString());
		assertEquals("cb", order(sorted, m_root));
	}

	@Test
	public void sortsResourcesByQuantityAndProperty()
	{
		final IlvGeneralResource all = new IlvGeneralResource("all", "All");
		m_model.setRootResource(all);
		final IlvGeneralResource big = new IlvGeneralResource("big", "Crane", 5f);
		final IlvGeneralResource small = new IlvGeneralResource("small", "Drill", 1f);
		big.setProperty("SITE", "north");
		small.setProperty("SITE", "east");
		m_model.addResource(big, all);
		m_model.addResource(small, all);

		final SortGanttModel.ResourceComparator byQuantity = new SortGanttModel.ResourceComparator();
		byQuantity.setCompareQuantity();
		final SortGanttModel sorted = new SortGanttModel(m_model, byQuantity);
		final List<String> moves = new ArrayList<String>();
		sorted.addResourceHierarchyListener(new ResourceHierarchyListener() {
			public void resourcesInserted(ResourcesInsertedEvent a_event)
			{
			}

			public void resourcesRemoved(ResourcesRemovedEvent a_event)
			{
			}

			public void resourceMoved(ResourceMovedEvent a_event)
			{
				moves.add(a_event.getResource().getID() + " " + a_event.getOldIndex() + ">" + a_event.getNewIndex());
			}
		});
		// Sorted by quantity, small (1) comes before big (5).
		assertEquals(small, sorted.getChildResource(all, 0));

		// the quantity of the small one grows past the big one
		small.setQuantity(9f);
		assertEquals(big, sorted.getChildResource(all, 0));
		// Raising small to 9 puts it after big (5) and is reported as small moving from 0 to 1.
		assertEquals("[small 0>1]", moves.toString());

		// by the user property SITE: east before north
		final SortGanttModel.ResourceComparator bySite = new SortGanttModel.ResourceComparator();
		bySite.setCompareProperties("SITE");
		sorted.setResourceComparator(bySite);
		final IlvResource first = sorted.getChildResource(all, 0);
		// By the SITE property, "east" sorts before "north", so small comes first again even
		// though its quantity is now the larger one.
		assertEquals("small", first.getID());
	}

	@Test
	public void keepsResourcesSortedWhenOneIsAddedOrRemoved()
	{
		final IlvGeneralResource all = new IlvGeneralResource("all", "All");
		m_model.setRootResource(all);
		final IlvGeneralResource drill = new IlvGeneralResource("drill", "Drill", 1f);
		final IlvGeneralResource crane = new IlvGeneralResource("crane", "Crane", 1f);
		m_model.addResource(drill, all);
		m_model.addResource(crane, all);

		final SortGanttModel.ResourceComparator byName = new SortGanttModel.ResourceComparator();
		byName.setCompareNames();
		final SortGanttModel sorted = new SortGanttModel(m_model, byName);

		final IlvGeneralResource axe = new IlvGeneralResource("axe", "Axe", 1f);
		m_model.addResource(axe, all);
		assertEquals(3, sorted.getChildResourceCount(all));
		// Axe is added last but sorts first by name, ahead of Crane and Drill, which were added in
		// the order Drill, Crane.
		assertEquals(axe, sorted.getChildResource(all, 0));
		assertEquals(crane, sorted.getChildResource(all, 1));
		assertEquals(drill, sorted.getChildResource(all, 2));

		m_model.removeResource(crane);
		assertEquals(2, sorted.getChildResourceCount(all));
		// Removing Crane closes the gap, so Drill moves up to index 1.
		assertEquals(drill, sorted.getChildResource(all, 1));
	}
}
