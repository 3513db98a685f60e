/*
 * Runs a text search over one provider's navigation tree on a background thread and streams
 * matches to a JavaScript callback. The constructor parses the query into lower-case patterns,
 * fetches root nodes on the caller's thread, then starts a thread that walks the tree depth first,
 * loading each branch's children. Each matching leaf goes to onSuccess as it is found. A final
 * onSuccess with a null node marks the end, and then the completion Runnable runs. stop sets a
 * flag that ends the walk early; the end marker and completion still follow.
 */
package com.branerix.client.navigation;

import com.calravio.webtop.client.ICallbackNotifyExecutor;
import com.calravio.webtop.client.NavigationService;
import com.calravio.webtop.client.TreeNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import netscape.javascript.JSObject;

final public class Search
{
	private JSObject   m_callback;
	private String[]   m_patterns;
	private boolean    m_stop = false;
	
	private TreeNode[] getChildren(TreeNode node)
	{
		/*
		 * Block the search thread until the node's children
		 * have been created.
		 */
		
		final CountDownLatch lock = new CountDownLatch(1);
		node.createFromNodeProvider
		(new ICallbackNotifyExecutor()
		{
			public void executeCallback()
			{
				lock.countDown();
			}
		});
		// Interrupts are ignored, so this returns only after the provider has signalled that the
		// children exist.
		while (true)
		{
			try
			{
				lock.await();
				break;
			}
			catch (InterruptedException e)
			{
				//Keep waiting
			}
		}
		return node.getChildren();
	}
	
	private void search(TreeNode[] nodes)
	{
		for (TreeNode node: nodes)
		{
			// Checked before each node at every depth, so a stop ends all levels of the walk.
			if (m_stop) { break; }
			if (node.isLeaf())
			{
				boolean match = true;
				// A leaf matches when every pattern is in its label or its search id; each pattern
				// may hit either field, and with no patterns every leaf matches.
				for (String pattern: m_patterns)
				{
					if (   !node.getLabel()   .toLowerCase().contains(pattern)
						&& !node.getSearchId().toLowerCase().contains(pattern))
					{
						match = false;
						break;
					}
				}
				if (match)
				{
					m_callback.call("onSuccess", m_callback.getMember("object"), node);
				}
			}
			else
			{
				TreeNode[] children = getChildren(node);
				search(children);
			}
		}
	}
	
	public void stop()
	{
		m_stop = true;
	}
	
	static String[] ParseQuery(String input)
	{
		ArrayList<String> patterns = new ArrayList<String>();
		String text = input.trim();
		// Example: `foo "bar baz" qux` yields foo, bar baz and qux; the space after the closing
		// quote gives end == start and is skipped, and an unclosed quote runs to the end.
		for (int start=0, end; start<text.length(); start=end+1)
		{
			if (text.charAt(start) == '"')
			{
				start++;
				end = text.indexOf('"', start);
			}
			else
			{
				end = text.indexOf(' ', start);
			}
			
			if (end == -1)
			{
				end = text.length();
			}
			
			if (end > start)
			{
				patterns.add(text.substring(start, end).toLowerCase());
			}
		}
		return patterns.toArray(new String[patterns.size()]);
	}
	
	public Search(final NavigationService navigationService,
	              final String provider,
	              final String text,
	              final JSObject callback,
	              final Runnable completion)
	{
		m_callback = callback;
		m_patterns = ParseQuery(text);
		
		AccessController.doPrivileged( new PrivilegedAction<Object>()
		{
			public Object run()
			{
				// Fetched synchronously on the caller's thread; only the walk runs on the new
				// thread.
				final TreeNode[] nodes = navigationService.getRootNodes(provider, false);
				
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						Search.this.search(nodes);
						m_callback.call("onSuccess", m_callback.getMember("object"), (Object)null);
						completion.run();
					}
				};
				
				t.start();
				return null;
			}
		});
	}
}
