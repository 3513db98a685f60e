/*
 * Parses a small plan-chart session into an XMLElement and builds a GanttPanel from it with a null
 * second argument. The session holds a project with two child activities, one resource reservation
 * and an end-start constraint between the children. The test passes only when construction fails
 * with ExceptionInInitializerError caused by a SecurityException whose message names the gantt
 * library.
 */
package com.branerix.gantt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.webtop.client.xml.XMLElement;

import org.junit.Test;

/**
 * The plan chart: a GanttPanel built from the plan-chart session XML. The gantt library's
 * deployment licence is refused (no licence is available), so building the panel stops there.
 */
public class GanttPanelTest
{
	private static final String PLAN_CHART = "<SESSION ID=\"s1\" TITLE=\"Plan\">"
			+ "<SCHEDULE TYPE=\"ALL\" EXPAND_ALL_ROWS=\"true\">"
			+ "<ACTIVITIES DATEFORMAT=\"yyyy-MM-dd HH:mm\">"
			+ "<ACTIVITY ID=\"P\" NAME=\"Project\" START=\"2026-01-05 08:00\" END=\"2026-01-09 17:00\">"
			+ "<ACTIVITY ID=\"A\" NAME=\"Design\" START=\"2026-01-05 08:00\" END=\"2026-01-06 17:00\" PERC_COMPLETED=\"50\"/>"
			+ "<ACTIVITY ID=\"B\" NAME=\"Build\" START=\"2026-01-07 08:00\" END=\"2026-01-09 17:00\"/>"
			+ "</ACTIVITY></ACTIVITIES>"
			+ "<RESOURCES><RESOURCE ID=\"R\" NAME=\"Team\" QUANTITY=\"2\"/></RESOURCES>"
			+ "<RESERVATIONS><RESERVATION ACTIVITY=\"A\" RESOURCE=\"R\"/></RESERVATIONS>"
			+ "<CONSTRAINTS><CONSTRAINT FROM=\"A\" TO=\"B\" TYPE=\"end-start\"/></CONSTRAINTS>"
			+ "</SCHEDULE></SESSION>";

	@Test
	public void planChartStopsAtTheRefusedDeploymentLicence() throws Exception
	{
		final XMLElement session = new XMLElement();
		session.parseString(PLAN_CHART);
		try {
			// An ExceptionInInitializerError means the refusal comes from a static initializer
			// that runs while the panel is built.
			new GanttPanel(session, null);
			fail("the plan chart was built without a deployment licence");
		} catch (ExceptionInInitializerError e) {
			// The cause's text is the failure message, so an unexpected cause shows up in the
			// report.
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SecurityException);
			assertTrue(e.getCause().getMessage().contains("JViews-Gantt"));
		}
	}
}
