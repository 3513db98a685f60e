/*
 * Bridges a browser page and a Webtop navigation service: the applet's JavaScript window is its
 * only channel to page scripts. On init it parses the "query" parameter, then, under the shared
 * browser lock, looks up the window and parent ids through page scripts and registers with that
 * window's backend connection. Once connected it attaches itself to the navigation service for its
 * parent id and raises page callbacks such as onWebUIInitialized, onRefreshProviders and
 * onShowNavigationPath. Page scripts call back in for tree nodes, searches, program starts and
 * option menus, and node results come back through a JavaScript callback object's onSuccess or
 * onFailure. Most methods below assume onConnected has set m_navigationService.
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
import com.calravio.webtop.client.init.INavigationApplet;
import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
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
    private static final String LOGICAL_ID = "LogicalId";
    private static final String ON_SUCCESS = "onSuccess";
    private static final String ON_FAILURE = "onFailure";

    JSObject m_window;
    Map<String, String> m_urlParameters = new HashMap<String, String>();

    private BackendConnection m_connection = null;
    private String m_connId = "";
    private String m_parentId = "";
    private NavigationService m_navigationService;
    /**
     * True only while getRootNodes or getChildNodes is running its synchronous part; returnNodes
     * reads it to pick between deferred and immediate delivery.
     */
    private boolean m_inGetNodes = false;
    
    /**
     * At most one search at a time; searchTree ignores new requests while this is set.
     */
    private Search m_search;

    @Override
    public void init() {
        // JSObject.getWindow(Applet) is supplied by the browser's Java plug-in, not by JDK 17
        try {
            m_window = (JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }

        // Must run before multiAppletStartup, which reads the LogicalId entry from the parsed map.
        initUrlParameters();

        multiAppletStartup( m_urlParameters.get(LOGICAL_ID) );
        
        Tracer.getInstance().trace("NavigationApplet: init(), ConnectionID: " + m_connId);
    }

    @Override
    public void start() {
        Tracer.getInstance().trace("NavigationApplet: start()");
        // Connects at once only if the backend already reports a navigation service for this
        // parent id; otherwise nothing happens here.
        if (m_connection != null && m_connection.isNavigationServiceConnected(m_parentId) ) {
            onConnected();
        }
    }

    @Override
    public void stop() {
        // Deregisters before detaching, and detaches only when a service was attached, so
        // onWebUIStopped fires only after a successful connect.
        if (m_connection != null)
            m_connection.deRegisterNavigationApplet(this);
        if (m_navigationService!=null)
            onDisconnected();
        Tracer.getInstance().trace("NavigationApplet: stop()");
    }
    
    public void onConnected() {
        Tracer.getInstance().trace("NavigationApplet: onConnected()");
        try
        {
            m_navigationService = m_connection.getNavigationService(m_parentId);

            // The applet is attached before providers are queried; if any step throws, the trace
            // is printed and onWebUIInitialized is not raised.
            m_navigationService.setNavigationApplet(this);
            
            m_navigationService.getNavigationProviders();
            
            doCallback("onWebUIInitialized", m_connId);
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onDisconnected() {
        Tracer.getInstance().trace("NavigationApplet: onDisconnected()");
        try
        {
            doCallback("onWebUIStopped");
            
            // Runs after the page callback, so a throw from doCallback leaves the service attached
            // and m_navigationService set.
            m_navigationService.setNavigationApplet(null);
            m_navigationService = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void onRefreshProviders(String[] providers) {
        Tracer.getInstance().trace("NavigationApplet: onRefreshProviders()");
        try
        {
            // Wrapped in Object[] so the providers array reaches JavaScript as one argument
            // instead of being spread into the varargs.
            doCallback("onRefreshProviders", new Object[] { providers });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onShowNavigationPath(String provider, TreeNode node) {
        Tracer.getInstance().trace("NavigationApplet: onShowNavigationPath(provider='" + provider + "' path='" + node.getNavigationPath() +"' )");
        try
        {
            doCallback("onShowNavigationPath", provider, node);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public boolean canConnect(String parentId) {
        // True only while no service is attached and the ids match, so a second connect for the
        // same parent is refused.
        return m_navigationService == null && parentId.equals(m_parentId);   
    }
    
    private void doCallback(String name, Object...args) {
        // A page function that does not exist, or a member that is not a JSObject, is skipped
        // without error. For example, doCallback("onShowNavigationPath", p, n) calls the
        // function's call with the arguments null, p, n.
        Object member = m_window.getMember(name);
        if( member instanceof JSObject ) {
            // The first slot stays null: it is the 'this' value for the JavaScript Function.call
            Object[] callArgs = new Object[args.length + 1];
            System.arraycopy(args, 0, callArgs, 1, args.length);
            ((JSObject) member).call("call", callArgs);
        }
    }
    
    private void initUrlParameters() {
        String parameter = getParameter("query");
        try {
            if (parameter != null) {
                // Keys are kept as given and only values are decoded as UTF-8. For example,
                // "LogicalId=a%20b&x" gives LogicalId to "a b" and x to the empty string; a
                // repeated key keeps its last value.
                String[] pairs = parameter.split("&");
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=", 2);
                    m_urlParameters.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void multiAppletStartup(String logicalId) {
        // The lock is taken before the try and released in finally, so the new parent id and the
        // registration come from one held lock even when a script or lookup throws.
        BrowserSingleton.getInstance().getLock();
        String newParentId = BrowserSingleton.getInstance().getNewParentId();
        try
        {
            Object windowId = executeJavaScript("infor.erpln.getwindowid()");
            Object parentId = executeJavaScript("infor.erpln.getparentid('" + newParentId + "')");
    
            System.out.println("Navigation Applet: " +logicalId+" windowId:" + windowId + " parentId:"+parentId);
            // A non-string script result leaves m_parentId empty, and canConnect then matches only
            // an empty parent id.
            if (parentId instanceof String) 
                m_parentId = (String)parentId;
    
            // Without a string window id no connection is made, so start and stop have nothing to
            // act on.
            if (windowId instanceof String) {
                m_connection = BrowserSingleton.getInstance().getBrowserWindow((String)windowId).getBackendConnection(logicalId);
                m_connId = m_connection.getConnectionId();
    
                m_connection.registerNavigationApplet(this);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            BrowserSingleton.getInstance().releaseLock();
        }    
    }
    
    private Object executeJavaScript(String script) throws Exception {
        return m_window.eval(script);
    }

    public String[] getNavigationProviders() {
        if (m_navigationService != null) {
            return m_navigationService.getNavigationProviders();
        }
        
        // An empty array, not null, when not connected.
        return new String[0];
    }
    
    public void searchTree(final String provider, final String query, final JSObject callback) {
        // The completion Runnable clears m_search only if it still holds that same Search, so a
        // finished old search cannot clear one started later.
        if( m_search == null ) {
            final Search[] self = new Search[1];
            m_search = self[0] = new Search(m_navigationService, provider, query, callback, new Runnable() {
                @Override
                public void run() {
                    if( m_search == self[0] )
                        m_search = null;
                }});
        }
    }
    
    public void stopSearching() {
        if( m_search != null ) {
            m_search.stop();
            m_search = null;
        }
    }
    
    public void getRootNodes(final String provider, final JSObject callback) {
        Tracer.getInstance().trace("NavigationApplet:getRootNodes(" + provider + ")" );
        
        // The flag brackets the privileged call, so returnNodes invoked inside it defers its
        // callback to the Swing event thread.
        m_inGetNodes = true;
        
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                if( m_navigationService != null ) {
                    try {
                        TreeNode[] rootNodes = m_navigationService.getRootNodes(provider);
                        returnNodes(rootNodes, callback);
                    } catch (IllegalArgumentException e) {
                        // The exception message goes straight to the page's onFailure; a missing
                        // service gives a fixed message.
                        returnFailure(e.getMessage(), callback);
                    }
                } else {
                    returnFailure("getRootNodes() failed", callback);
                }
                return null;
            }});
        
        m_inGetNodes = false;
    }
    
    public void getChildNodes(final TreeNode node, final JSObject callback) {
        
        Tracer.getInstance().trace("NavigationApplet:getChildNodes(node=)" + node.getNodeId() );
        
        m_inGetNodes = true;
        
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                // The children are read only when the provider signals completion; if that happens
                // after this method returns, the flag is already false and the result is delivered
                // at once.
                node.createFromNodeProvider(new ICallbackNotifyExecutor() {
                    
                    @Override
                    public void executeCallback() {
                        TreeNode[] children = node.getChildren();
                        returnNodes(children, callback);
                    }
                });
                return null;
            }});
        
        m_inGetNodes = false;
    }
    
    private void returnNodes(TreeNode[] nodes, final JSObject callback) {
        
        Tracer.getInstance().trace("NavigationApplet:returnNodes()" );
        
        // Null becomes an empty array, so onSuccess always receives an array.
        if( nodes == null )
            nodes = new TreeNode[0];

        final Object[] args = new Object[2];
        // The callback's "object" member is passed first and the nodes second.
        args[0] = callback.getMember("object");
        args[1] = nodes;
        
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    callback.call(ON_SUCCESS, args);
                } catch( JSException e) {
                    e.printStackTrace();
                }
            }};

        // Inside getRootNodes or getChildNodes the call is queued with invokeLater; at any other
        // time it runs on the current thread.
        if( m_inGetNodes )
            SwingUtilities.invokeLater(runnable);
        else
            runnable.run();
    }
    
    private void returnFailure(String message, final JSObject callback) {
        // Failures are always delivered on the calling thread, unlike returnNodes.
        Object[] args = new Object[2];
        args[0] = callback.getMember("object");
        args[1] = message;
        
        try {
            Tracer.getInstance().trace("NavigationApplet:returnFailure(message=)" + message );
            callback.call(ON_FAILURE, args);
        } catch( JSException e) {
            e.printStackTrace();
        }
    }
    
    private AbstractBackend getBackend(String backendName) {
        AbstractBackend backend = m_navigationService.getFramework().getBackend(backendName);
        // Hidden backends count as absent, so every method that uses this quietly does nothing or
        // reports false for them.
        return backend != null && !backend.isHidden() ? backend : null;
    }
    
    public void startApplication(String programName, boolean floating) {
        AbstractBackend backend = getBackend("erp"); 
        if( backend != null ) {
            Framework framework = m_navigationService.getFramework();
            Hashtable hashtable = new Hashtable();
            // The floating flag is passed as the string "true" or "false" under the key
            // "floating".
            if( floating ) {
                hashtable.put("floating", "true");
            } else {
                hashtable.put("floating", "false");
            }
            
            framework.startApplication(backend.getId(), programName, hashtable);
        }
    }
    
    public void changeCompany() {
        AbstractBackend backend = getBackend("erp"); 
        if( backend != null ) {
            Framework framework = m_navigationService.getFramework();
            // A null option table is passed here, while startApplication always passes one.
            framework.startApplication(backend.getId(), backend.getChangeCompanySessionCode(), null);
        }
    }
    
    public boolean supportsChangeCompany() {
        AbstractBackend backend = getBackend("erp"); 
        return backend != null ? backend.supportsChangeCompany() : false;
    }
    
    public boolean supportsRunProgram() {
        AbstractBackend backend = getBackend("erp"); 
        return backend != null ? backend.hasRunProgram() : false;
    }

    public boolean isWebPartApplet() {
        return m_navigationService.getFramework().getWebtop().isWebPartApplet();
    }
    
    public JCheckBoxMenuItem[] getOptionsMenu(String menuName) {
        JMenuItem[] items = null;
        
        // Options come only from the "dem" backend; without it the result is null.
        AbstractBackend backend = getBackend("dem"); 
        if( backend != null ) {
            CommonUIHeaderPanel headerPanel = m_navigationService.getHeaderPanel();
            if( headerPanel!=null ) {
                items = headerPanel.getBackendOptionsMenu(menuName);
            }
            
            // When the header panel has no items, a new menu bar is built only to read its options
            // menu.
            if( items == null ) {
                JMenu optionsMenu = new MainMenuBar(m_navigationService.getFramework()).getOptionsMenu(menuName);
                items = new JMenuItem[optionsMenu.getItemCount()];
                for( int i = 0; i < items.length; i++ )
                    items[i] = optionsMenu.getItem(i);
            }
        }

        if( items != null ) {
            List<JCheckBoxMenuItem> list = new ArrayList<JCheckBoxMenuItem>();
            for( int i = 0; i < items.length; i++) {
                JMenuItem item = items[i];
                // The instanceof test drops plain items and null entries, so the result may be an
                // empty array but never holds nulls.
                if( item instanceof JCheckBoxMenuItem )
                    list.add((JCheckBoxMenuItem)item);
            }
            
            return list.toArray(new JCheckBoxMenuItem[list.size()]);
        } else {
            return null;
        }
    }
    
    public static void addActionListener(AbstractButton button, final JSObject listener) {
        // A ChangeListener, not an ActionListener: it fires on every change-event from the
        // button's model, not only on a click.
        button.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // Calls the JavaScript function with its "object" member as the this value and no
                // other arguments.
                listener.call("call", listener.getMember("object"));
            }});
    }
}
