/*
 * Checks the work list that the workflow data servlet returns, sending requests through the local
 * webtop dispatcher instead of over HTTP. A class-level setup picks a configuration folder and
 * puts a user name into the dispatcher's session. The tests then log in and page through the list.
 * The tests run in name order and share that session, so the log-in in the second test sets up the
 * paging requests that follow it.
 */
package com.calravio.workflow.servlet;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import Acme.Crypto.SE;

import com.calravio.webtop.servlet.LocalRequests;
import com.calravio.webtop.servlet.LocalWebtopDispatcher;

/**
 * The work list of the user, read through WorkflowDataServlet from the workflow server stand-in
 * (its data: wfserver.xml beside com.calravio.workflow.wfcontroller.WFController).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorkflowDataServletTest
{
	/**
	 * Deleted after the last test; it supplies the configuration path only when none was given
	 * from outside.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void configure() throws Exception
	{
		// A path already set as a system property is kept, so a run can point the servlet at real
		// configuration.
		if (System.getProperty("WT_CONFIGPATH") == null)
			System.setProperty("WT_CONFIGPATH", tmp.getRoot().getPath() + java.io.File.separator);
		// the ERP login leaves the user name in the client's session
		Method session = LocalWebtopDispatcher.class.getDeclaredMethod("getSession");
		// getSession is not public, so it is reached by reflection. It is invoked with a null
		// target, so it must be static.
		session.setAccessible(true);
		((HttpSession)session.invoke(null)).setAttribute("erp.username", "jdoe");
	}

	private static String post(String a_query) throws Exception
	{
		return LocalRequests.get("local/servlet/com.calravio.workflow.servlet.WorkflowDataServlet?" + a_query);
	}

	private static String login(String a_password) throws Exception
	{
		// The value gets its '&', '=' and '?' swapped for private-use characters, so it cannot end
		// or split a parameter of the query string.
		String password = SE.getInstance().es(a_password).replace('&', '\uE001').replace('=', '\uE002').replace('?', '\uE003');
		return post("method=workflow.login&wf.server=wfserver&wf.password=" + password);
	}

	@Test
	public void a_wrongPasswordIsRefused() throws Exception
	{
		String reply = login("wrong");
		assertTrue(reply, reply.contains("login.failed.user"));
	}

	/**
	 * Runs after a_ because of the name order, and logs in anew with the right password.
	 */
	@Test
	public void b_workListHasTheUsersReadyItemsPageByPage() throws Exception
	{
		String reply = login("wfpass");
		assertTrue(reply, reply.contains("login.succeeded"));
		// the server logged on to, which the client's About shows
		assertTrue(reply, reply.contains("wfserver"));

		// Asks for pages of one record, so the first page holds 101 alone.
		reply = post("method=number.of.records:1");
		assertTrue(reply, reply.contains("ID=\"101\""));
		assertFalse(reply, reply.contains("ID=\"102\""));

		// Depends on the page state that the previous request left in the shared session.
		reply = post("method=next.page");
		assertTrue(reply, reply.contains("ID=\"102\""));
		assertTrue(reply, reply.contains("INITIATOR=\"manager\""));
		// 103 is another user's
		assertFalse(reply, reply.contains("ID=\"103\""));
	}
}
