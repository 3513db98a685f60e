// The host's part of the navigation applet example: a plain stand-in for the web page and the
// browser that runs applets (the page's script objects, the applet's parameters), which these
// machines lack.
package com.branerix.client.navigation;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.BackendConnection;
import com.calravio.webtop.client.init.BrowserSingleton;
import com.calravio.webtop.client.init.WebUI;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import netscape.javascript.JSObject;

/**
 * Does what a page with the navigation applet does: it starts a WebUI against the server URL,
 * waits for the user's log-on and profile, creates the applet with the page's window object and
 * query, registers the running WebUI on the page's window and back end connection as the page's
 * own client would, then asks the applet for the root nodes of each provider and their children,
 * and for the root nodes of a provider the server does not serve.
 * <p>
 * usage: ExampleRun url [query]
 */
public class ExampleRun
{
	private static final String WINDOW_ID = "window-1";
	private static final String PARENT_ID = "parent-1";
	private static final String UNSERVED_PROVIDER = "workflow";

	/** One of the page's script objects: its window, a function of it, or a callback object. */
	private static class Page extends JSObject
	{
		private String m_name;
		private Page m_initialized;
		private CountDownLatch m_called = new CountDownLatch(1);
		private String m_method;
		private Object[] m_args;

		Page(String a_name)
		{
			m_name = a_name;
		}

		/**
		 * Unlike a browser's JSObject, which runs the named script function and returns its
		 * result, this only records the method and arguments, releases await() and returns null.
		 */
		public Object call(String a_method, Object... a_args)
		{
			m_method = a_method;
			m_args = a_args;
			if (a_method.equals("call"))
				System.out.println("page: " + m_name + " called");
			m_called.countDown();
			return null;
		}

		public Object eval(String a_script)
		{
			if (a_script.equals("infor.erpln.getwindowid()"))
				return WINDOW_ID;
			if (a_script.startsWith("infor.erpln.getparentid("))
				return PARENT_ID;
			return null;
		}

		public Object getMember(String a_name)
		{
			if (a_name.equals("object"))
				return m_name;
			if (a_name.equals("onWebUIInitialized"))
				return m_initialized;
			return a_name.startsWith("onWebUI") ? new Page(a_name) : null;
		}

		/**
		 * Members are not stored, unlike in a browser, so a value the applet sets is never read
		 * back by getMember.
		 */
		public void setMember(String a_name, Object a_value) {}
		public void removeMember(String a_name) {}
		public Object getSlot(int a_index) { return null; }
		public void setSlot(int a_index, Object a_value) {}

		/** The arguments of the call this object receives, once it came. */
		Object[] await() throws InterruptedException
		{
			if (!m_called.await(60, TimeUnit.SECONDS))
				throw new IllegalStateException(m_name + " was not called");
			return m_args;
		}
	}

	public static void main(String[] a_args) throws Exception
	{
		if (a_args.length < 1)
		{
			System.err.println("usage: ExampleRun url [query]");
			System.exit(2);
		}
		final String query = a_args.length > 1 ? a_args[1] : "LogicalId=erpln";
		String logicalId = null;
		for (String pair : query.split("&"))
			if (pair.startsWith("LogicalId="))
				logicalId = pair.substring("LogicalId=".length());

		// the page's client; a page gives its applets one parent id
		WebUI webui = new WebUI()
		{
			public String getParentId()
			{
				return PARENT_ID;
			}
		};
		webui.showAsApp(new String[] { a_args[0] });
		System.out.println("Log on and open a profile in the client window.");
		Framework framework;
		while ((framework = webui.getFramework()) == null || !framework.isInitialized())
			Thread.sleep(500);

		Page window = new Page("window");
		window.m_initialized = new Page("onWebUIInitialized");
		NavigationApplet applet = new NavigationApplet();
		applet.m_window = window;
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String a_name) { return "query".equals(a_name) ? query : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int a_width, int a_height) {}
		});
		BackendConnection connection = BrowserSingleton.getInstance().getBrowserWindow(WINDOW_ID).getBackendConnection(logicalId);
		connection.registerApplet(webui);
		connection.setConnected(webui, true);
		applet.init();
		applet.start();
		window.m_initialized.await();

		for (String provider : applet.getNavigationProviders())
		{
			System.out.println(provider + ":");
			for (TreeNode node : rootNodes(applet, provider))
			{
				System.out.println("  " + node.getLabel() + " (" + node.getNodeId() + ")");
				if (node.isLeaf())
					continue;
				Page callback = new Page(node.getNodeId());
				applet.getChildNodes(node, callback);
				for (TreeNode child : (TreeNode[]) callback.await()[1])
					System.out.println("    " + child.getLabel() + " (" + child.getNodeId() + ")");
			}
		}
		Page callback = new Page(UNSERVED_PROVIDER);
		applet.getRootNodes(UNSERVED_PROVIDER, callback);
		Object[] failure = callback.await();
		System.out.println(UNSERVED_PROVIDER + ": " + callback.m_method + " " + failure[1]);

		applet.stop();
		System.exit(0);
	}

	/** The provider's root nodes; the client builds its trees in the background, so asked again until they are there. */
	private static TreeNode[] rootNodes(NavigationApplet a_applet, String a_provider) throws InterruptedException
	{
		TreeNode[] nodes = new TreeNode[0];
		for (int i = 0; i < 20 && nodes.length == 0; i++)
		{
			if (i > 0)
				Thread.sleep(250);
			Page callback = new Page(a_provider);
			a_applet.getRootNodes(a_provider, callback);
			nodes = (TreeNode[]) callback.await()[1];
		}
		return nodes;
	}
}
