/*
 * Searches a navigation tree in the background and reports each matching leaf to a JavaScript
 * callback. The constructor parses the query into lowercase patterns, reads the provider's root
 * nodes inside a privileged block, and starts a thread that walks the tree depth-first. Branch
 * children are loaded through a notify callback, and the walking thread blocks until it fires.
 * When the walk ends or stop() cuts it short, onSuccess is called with null and then the
 * completion runs.
 */
package com.branerix.client.navigation;

import com.calravio.webtop.client.ICallbackNotifyExecutor;
import com.calravio.webtop.client.NavigationService;
import com.calravio.webtop.client.TreeNode;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import netscape.javascript.JSObject;

public final class Search {
    private JSObject m_callback;
    private String[] m_patterns;
    private boolean m_stop = false;
    
    private TreeNode[] getChildren(final TreeNode node) {
        // A latch of one lets the walking thread wait until the provider signals that the node's
        // children are loaded.
        final CountDownLatch lock = new CountDownLatch(1);
        node.createFromNodeProvider(new ICallbackNotifyExecutor() {
            @Override
            public void executeCallback() {
                lock.countDown();
            }});
        
        for(;;) {
            try {
                lock.await();
                break;
            } catch (InterruptedException e) {
                // An interrupt is swallowed and the wait is retried, so the method returns only
                // after the callback has fired.
                continue;
            }
        }
        return node.getChildren();
    }
    
    private void search(TreeNode[] nodes) {
        for( TreeNode node : nodes ) {
            // The flag is checked before each node at every depth, so after stop() each level of
            // recursion skips its remaining siblings.
            if( m_stop )
                break;
            
            if( node.isLeaf() ) {
                // With no patterns, for example a blank query, every leaf matches.
                boolean match = true;
                for(String pattern : m_patterns) {
                    if( !node.getLabel().toLowerCase().contains(pattern) && !node.getSearchId().toLowerCase().contains(pattern)) {
                        match = false;
                        break;
                    }
                }
                if( match ) {
                    m_callback.call("onSuccess", m_callback.getMember("object"), node);
                }
            } else {
                search(getChildren(node));
            }
        }
    }
    
    public void stop() {
        m_stop = true;
    }
    
    // Splits the query on spaces; text in double quotes is kept as one pattern
    static String[] ParseQuery(String query) {
        List<String> list = new ArrayList<String>();
        
        query = query.trim();
        for( int i = 0, j; i < query.length(); i = j+1 ) {
            // For foo "bar baz" qux this yields foo, bar baz and qux; the empty piece after the
            // closing quote is dropped by the check below.
            j = query.charAt(i) == '"' ? query.indexOf('"', ++i) : query.indexOf(' ', i);
            if( j == -1 )
                j = query.length();
            if( j > i )
                list.add(query.substring(i, j).toLowerCase());
        }
        return list.toArray(new String[list.size()]);
    }
    
    public Search(final NavigationService navigationService, final String provider, final String query, final JSObject callback, final Runnable completion) {
        m_callback = callback;
        m_patterns = ParseQuery(query);
        
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                final TreeNode[] nodes = navigationService.getRootNodes(provider);
                
                new Thread() {
                    @Override
                    public void run() {
                        search(nodes);
                        // A null node tells the callback that the search has finished.
                        m_callback.call("onSuccess", m_callback.getMember("object"), null);
                        completion.run();
                    }
                }.start();

                return null;
            }});
    }
}
