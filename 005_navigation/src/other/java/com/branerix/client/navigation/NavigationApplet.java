/*
 * Connects a browser page to a navigation service through JavaScript. init reads the query
 * parameter, gets window and parent ids from page script and registers with that window's backend
 * connection. onConnected then binds the service and tells the page. Page script calls the public
 * methods to list providers, fetch tree nodes, search or start applications. Results return
 * through callback objects whose onSuccess or onFailure method gets the object's "object" member
 * first. Connection events go to page functions looked up by name. m_navigationService is null
 * until onConnected and again after onDisconnected.
 */
package com.branerix.client.navigation;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.ICallbackNotifyExecutor;
import com.calravio.webtop.client.MainMenuBar;
import com.calravio.webtop.client.NavigationService;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.communication.Tracer;
import com.calravio.webtop.client.init.BackendConnection;
import com.calravio.webtop.client.init.BrowserSingleton;
import com.calravio.webtop.client.init.BrowserWindow;
import com.calravio.webtop.client.init.INavigationApplet;
import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class NavigationApplet extends JApplet implements INavigationApplet {
	private static final String LOGICAL_ID = "LogicalId"; //$NON-NLS-1$
	private static final String ON_SUCCESS = "onSuccess"; //$NON-NLS-1$
	private static final String ON_FAILURE = "onFailure"; //$NON-NLS-1$
	/**
	 * Page window holding the applet; every script evaluation and named callback goes through it,
	 * so it must be set before multiAppletStartup runs.
	 */
	JSObject m_window;
	/**
	 * Filled once by initUrlParameters: keys are kept raw, values are URL-decoded, and a repeated
	 * key keeps its last value.
	 */
	Map <String,String> m_urlParameters = new HashMap<String,String>();
	private BackendConnection   m_connection = null;
	private String              m_connId ="";
	/**
	 * Stays empty unless page script returns a String parent id; canConnect and the service
	 * lookups use it.
	 */
	private String 				m_parentId ="";
	private NavigationService 	m_navigationService;
	/**
	 * True only while getRootNodes or getChildNodes is inside its privileged block; returnNodes
	 * reads it.
	 */
	private boolean 			m_inGetNodes = false;
	/**
	 * At most one search at a time; cleared by stopSearching or by that search's completion
	 * Runnable.
	 */
	private Search              m_search;
	
	/**
	* NavigationApplet initialization phase. 
	*/	
	public void init(){
		m_window = JSObject.getWindow(this);
		initUrlParameters();
		// Must follow the two lines above, because startup evaluates script and reads the
		// LogicalId entry, which is null if the query lacks it.
		multiAppletStartup((String)m_urlParameters.get(LOGICAL_ID));
		Tracer.getInstance().trace("NavigationApplet: init(), ConnectionID: "+m_connId);
	}
	
	/**
	* NavigationApplet start method. 
	*/	
	public void start(){
		Tracer.getInstance().trace("NavigationApplet: start()");
        // A service that connected before start() sends no new notification, so onConnected is
        // replayed here.
        if (m_connection != null && m_connection.isNavigationServiceConnected(m_parentId)) {
            // Simulate the connection, in case the service was
            // already connected before this applet started
            onConnected();
        }		
	}
	
	/**
	* NavigationApplet stop method. 
	*/	
	public void stop(){
        if (m_connection != null)
            m_connection.deRegisterNavigationApplet(this);
		Tracer.getInstance().trace("NavigationApplet: stop()");
	}
	
	/**
	 * Handle the "service connected" notification
	 */
	public void onConnected() {
		Tracer.getInstance().trace("NavigationApplet: onConnected()");
		try {
			// Any exception here, including from a null connection, is only printed, and the page
			// then gets no onWebUIInitialized.
			m_navigationService = m_connection.getNavigationService(m_parentId);
			m_navigationService.setNavigationApplet(this);
			m_navigationService.getNavigationProviders();
			doCallback("onWebUIInitialized",m_connId);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Handle the "service disconnected" notification
	 */
	public void onDisconnected() {
		Tracer.getInstance().trace("NavigationApplet: onDisconnected()");
		try {
			doCallback("onWebUIStopped");
			// Once unbound, getRootNodes reports failure, getNavigationProviders returns an empty
			// array and canConnect can accept a service again.
			m_navigationService.setNavigationApplet(null);
			m_navigationService = null;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void onRefreshProviders(final String [] providers){
		Tracer.getInstance().trace("NavigationApplet: onRefreshProviders()");
		try{
			// The cast passes the array as one argument instead of spreading it into the varargs.
			doCallback("onRefreshProviders",(Object)providers);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void onShowNavigationPath(final String provider, final TreeNode node){
		Tracer.getInstance().trace("NavigationApplet: onShowNavigationPath(provider='"+provider+"' path='"+node.getNavigationPath()+"' )");
		try{
			doCallback("onShowNavigationPath",(Object)provider, (Object)node);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
    public boolean canConnect(final String parentId) {
		// True only when no service is bound yet and the offered parent id equals this applet's.
		return (m_navigationService == null && 
				parentId.equals(m_parentId));
    }	

	private void doCallback(String name, Object... args)
	{
		Object callback = m_window.getMember(name);
		// If the page defines no such function the call is silently skipped.
		if (callback instanceof JSObject)
		{
			// Slot 0 stays null and becomes the this value of Function.prototype.call, so
			// doCallback("onWebUIInitialized", id) calls the function with [null, id].
			Object[] arguments = new Object[args.length + 1];
			System.arraycopy(args, 0, arguments, 1, args.length);
			((JSObject)callback).call("call", arguments);
		}
	}
	
	private void initUrlParameters(){
		String query = this.getParameter("query");
		try{
			if(query != null){
				// Example: "a=1&b&c=x%20y" gives a="1", b="" and c="x y".
				String [] params= query.split("&");
				for(String param : params){
					// Limit 2 keeps later '=' signs in the value, so "k=a=b" stores "a=b".
					String [] nameval = param.split("=", 2);
					m_urlParameters.put(nameval[0], nameval.length > 1 ? URLDecoder.decode(nameval[1],"UTF-8") : "");

				}
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

	}
	
	private void multiAppletStartup(String logicalId){
		//Following two calls are used to retrieve a windowId and a parentId for each applet
		Object windowId, parentId;
		// The shared lock covers getting a new parent id, resolving the ids and registering.
		BrowserSingleton.getInstance().getLock();
		String newParentId = BrowserSingleton.getInstance().getNewParentId();
		try {
			 windowId = executeJavaScript("infor.erpln.getwindowid()");
			 parentId = executeJavaScript("infor.erpln.getparentid('" + newParentId + "')");
			 System.out.println("Navigation Applet: "+logicalId+" windowId:" + windowId + " parentId:" + parentId);
			if (parentId instanceof String){
				m_parentId = (String) parentId;
			}

			// If the window id does not come back as a String, m_connection stays null, and
			// start() and stop() then skip the connection.
			if(windowId instanceof String){
				BrowserWindow browserWindow = BrowserSingleton.getInstance().getBrowserWindow((String)windowId);
				// Connection for this logical id within the browser window; stop() deregisters
				// from it again.
				m_connection = browserWindow.getBackendConnection(logicalId);
				m_connId = m_connection.getConnectionId();
				m_connection.registerNavigationApplet(this);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Released in finally so a failing script call cannot leave the lock held.
			BrowserSingleton.getInstance().releaseLock();
		}	
	}
	
	private Object executeJavaScript(String functionCall) throws Exception{
		return m_window.eval(functionCall);
	}

	public String[] getNavigationProviders() {
		if (m_navigationService != null)
		{
			return m_navigationService.getNavigationProviders();
		}
		// Before connection, or after disconnection, the page gets an empty list instead of null.
		return new String[0];
	}
    
	public void searchTree(final String provider, final String text, final JSObject callback) {
		// While a search runs, a new request is ignored rather than queued.
		if (m_search == null)
		{
			// The one-slot array lets the completion Runnable refer to its own Search, so a
			// finishing old search cannot clear a newer one started after stopSearching.
			final Search[] self = new Search[1];
			m_search = self[0] = new Search(m_navigationService, provider, text, callback, new Runnable()
			{
				public void run()
				{
					if (m_search == self[0])
					{
						m_search = null;
					}
				}
			});
		}
    }

	public void stopSearching()
	{
		if (m_search != null)
		{
			// The search thread stops at its next flag check, but the slot is freed at once so a
			// new search can start.
			m_search.stop();
			m_search = null;
		}
	}
	
	public void getRootNodes(final String provider, final JSObject callback) {
		Tracer.getInstance().trace("NavigationApplet:getRootNodes("+provider+")");
		m_inGetNodes = true;
		// Runs the service calls with the applet's own permissions rather than those of the
		// calling page script.
		AccessController.doPrivileged( new PrivilegedAction<Object>() {
			public Object run() {
				if (m_navigationService != null){
		    		TreeNode[] nodes = m_navigationService.getRootNodes(provider, false);
		    		returnNodes(nodes, callback);
				}else {
		    		// Failure is reported straight away, whatever the flag says.
		    		returnFailure("getRootNodes() failed", callback);
				}
		        return null;
		      }
		    });	
		m_inGetNodes = false;
	}

	public void getChildNodes(final TreeNode node, final JSObject callback) {
		Tracer.getInstance().trace("NavigationApplet:getChildNodes(node=)"+node.getNodeId());
		m_inGetNodes = true;
		AccessController.doPrivileged( new PrivilegedAction<Object>() {
			public Object run() {
				// The provider may call back during this call or later; returnNodes chooses how to
				// deliver based on the flag at that moment.
				node.createFromNodeProvider(new ICallbackNotifyExecutor() {
					public void executeCallback() {
						TreeNode[] nodes = node.getChildren();
						returnNodes(nodes, callback);
					}
		    	});
				
		        return null;
		      }
		    });	
		m_inGetNodes = false;
	}
	
	private void returnNodes(
		TreeNode[] nodes,
		final JSObject callback)
	{
		/*
		 * When called synchronously from getRootNodes() or getChildNodes(),
		 * the callback is deferred to the EDT; otherwise it is invoked
		 * directly.
		 */
		
		Tracer.getInstance().trace("NavigationApplet:returnNodes()");
		// JavaScript always receives an array, even when there are no nodes.
		if (nodes == null) { nodes = new TreeNode[0]; }
		final Object[] args = new Object[2];
		// The callback's "object" member comes first, then the nodes, so onSuccess(object, nodes)
		// is called on the callback.
		args[0] = callback.getMember("object");
		args[1] = nodes;
		Runnable r = new Runnable()
		{
			public void run()
			{
				
				try { callback.call(ON_SUCCESS, args); }
				catch (JSException e) { e.printStackTrace(); }
			}
		};
		if (m_inGetNodes)
		{
			SwingUtilities.invokeLater(r);
		}
		else
		{
			r.run();
		}
	}
	
	private void returnFailure(
		String message, final JSObject callback)
	{
		Object[] args = new Object[2];
		// Same argument order as success: onFailure(object, message).
		args[0] = callback.getMember("object");
		args[1] = message;
		try { 
			Tracer.getInstance().trace("NavigationApplet:returnFailure(message=)"+message);
			callback.call(ON_FAILURE, args); 
		}
		catch (JSException e) { e.printStackTrace(); }
	}
	
	private AbstractBackend getBackend(String id)
	{
		Framework framework = m_navigationService.getFramework();
		AbstractBackend backend = framework.getBackend(id);
		// Hidden backends count as absent, so callers do nothing for them.
		return (backend != null && !backend.isHidden()) ? backend : null;
	}
	
	public void startApplication(String code)
	{
		// Does nothing when the "erp" backend is missing or hidden.
		AbstractBackend backend = getBackend("erp");
		if (backend != null)
		{
			Framework framework = m_navigationService.getFramework();
			framework.startApplication(backend.getId(), code, null);
		}
	}
	
	public void changeCompany()
	{
		AbstractBackend backend = getBackend("erp");
		if (backend != null)
		{
			Framework framework = m_navigationService.getFramework();
			// Changing company starts the session code the backend supplies for it.
			framework.startApplication(backend.getId(), backend.getChangeCompanySessionCode(), null);
		}
	}
	
	public boolean supportsChangeCompany()
	{
		AbstractBackend backend = getBackend("erp");
		return (backend != null) && backend.supportsChangeCompany();
	}
	
	public JCheckBoxMenuItem[] getOptionsMenu(String backend_id)
	{
		JMenuItem[] items = null;
		
		// Without a visible "dem" backend, items stays null and the method returns null.
		AbstractBackend backend = getBackend("dem");
		
		//NOTE: Only when DEM is enabled: prefer the header panel's options menu,
		//otherwise fall back to the main menu bar's options menu.
		
		if (backend != null)
		{
			CommonUIHeaderPanel header = m_navigationService.getHeaderPanel();
			if (header != null)
			{
				items = header.getBackendOptionsMenu(backend_id);
			}
			
			if (items == null)
			{
				// Fallback builds a new MainMenuBar and copies its options menu entries.
				MainMenuBar mainMenu = new MainMenuBar(m_navigationService.getFramework());
				JMenu optionsMenu = mainMenu.getOptionsMenu(backend_id);
				items = new JMenuItem[optionsMenu.getItemCount()];
				for (int i = 0; i < items.length; i++)
				{
					items[i] = optionsMenu.getItem(i);
				}
			}
		}
		
		if (items != null)
		{
			//Keep only the check box items
			
			ArrayList<JCheckBoxMenuItem> checkitems = new ArrayList<JCheckBoxMenuItem>();
			for (int i = 0; i < items.length; i++)
			{
				JMenuItem item = items[i];
				if (item instanceof JCheckBoxMenuItem)
				{
					checkitems.add((JCheckBoxMenuItem)item);
				}
			}
			
			// May be an empty array when the menu has no check box items.
			return checkitems.toArray(new JCheckBoxMenuItem[checkitems.size()]);
		}
		
		return null;
	}
	
	public static void addActionListener(AbstractButton target, final JSObject listener)
	{
		// Listens for button state changes through a ChangeListener, so it runs on every change
		// event the button fires.
		target.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent event)
			{
				// Calls the page function with its "object" member as this and no further
				// arguments.
				listener.call("call", listener.getMember("object"));
			}
		});
	}
}
