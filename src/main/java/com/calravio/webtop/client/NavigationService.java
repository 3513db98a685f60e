/*
 * Builds and holds the navigation trees for the "erp" and "dem" backends, caches the children of
 * each tree's root, and reloads a tree on request. After a reload it notifies the header panel and
 * the navigation applet. The trees are built on the comm library's response thread after the
 * constructor returns, so getTree and getRootNodes return null until that task has run, or for a
 * backend that is absent or hidden. Tree creation, refresh start and root-node reads lock on this
 * instance.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.init.INavigationApplet;
import com.calravio.webtop.client.toplevelmenu.CommonUIHeaderPanel;

import java.util.Vector;

/**
 * Provides common navigation engine logic needed to manage all navigation models.
 */
public class NavigationService
{
    private Tree                  m_demTree;
    private Tree                  m_erpTree;

    private TreeNode[]            m_rootErpNodes   = null;

    private TreeNode[]            m_rootDemNodes   = null;

    private CommonUIHeaderPanel   m_headerPanel;



    private final Framework       m_framework;

    /**
     * navigation applets responsible for rendering the navigation window and navigation menu buttons.
     */
    private INavigationApplet m_navigationApplet = null;



    public NavigationService (Framework a_framework)
    {
        m_framework = a_framework;

        Runnable r = new Runnable ()
        {
            public void run ()
            {
                createTrees();
            }

        };
        // Tree creation is queued here rather than run in the constructor, so both tree fields and
        // both root arrays stay null until the response thread reaches this task.
        m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
    }

    private synchronized void createTrees ()
    {

        // The erp tree is built only when that backend exists and is not hidden.
        if (m_framework.getBackend ("erp") != null && !m_framework.getBackend ("erp").isHidden())
        {
            INodeProvider nodeProvider = m_framework.getBackend("erp").getNodeProvider();
            // The cast assumes the erp backend extends AbstractBackendSavingState; any other type
            // fails here with a ClassCastException.
            AbstractBackendSavingState savingBackend = (AbstractBackendSavingState) m_framework.getBackend ("erp");
            // The tree id is the backend's parsed navigation key.
            String treeId = savingBackend.getParsedNavigationKey(true);
            m_erpTree = new Tree (m_framework, treeId, nodeProvider, "erp");
            // Caches the root's children so getRootNodes can return them without touching the
            // tree.
            TreeNode[] rootNodes = m_erpTree.getRootNode().getChildren();
            m_rootErpNodes = rootNodes;
        }

        if (m_framework.getBackend ("dem") != null && !m_framework.getBackend ("dem").isHidden())
        {
            INodeProvider nodeProvider = m_framework.getBackend("dem").getNodeProvider();
            // The dem tree gets a fixed id and applies navigation paths by the id attribute of its
            // nodes.
            m_demTree = new Tree (m_framework, "fakeDemTree", nodeProvider);
            m_demTree.useIdAttributeInNodeIdWhenApplyingNavigationPath();
            TreeNode[] rootNodes = m_demTree.getRootNode().getChildren();
            m_rootDemNodes = rootNodes;
        }
    }

    public String[] getNavigationProviders ()
    {
        // Checks "erp" then "dem", so the result keeps that order. It holds only visible backends
        // and is an empty array when neither is available.
        Vector<String> providers = new Vector<String>();

        for (String str : new String[] { "erp", "dem" })
        {
            AbstractBackend backend = m_framework.getBackend (str);
            if (backend != null && !backend.isHidden())
            {
                providers.add (str);
            }
        }
        return providers.toArray (new String[0]);
    }

    /**
     * Starts a reload of the provider's tree; the lock is held only while the reload is started.
     * The cached roots and the caller's callback are updated only from the tree's completion
     * callback. An id other than "erp" or "dem" throws IllegalArgumentException from getTree.
     */
    public synchronized void refreshTree (final String provider, final ICallbackNotifyExecutor callbackExecutor)
    {
        ICallbackNotifyExecutor treeLoaded = new ICallbackNotifyExecutor ()
        {
            public void executeCallback ()
            {
                // Reads the reloaded tree's root children and stores them in the cache that
                // matches the provider. The caller's callback runs after that.
                TreeNode[] rootNodes = getTree (provider).getRootNode().getChildren();
                if (provider.equals("erp"))
                    m_rootErpNodes = rootNodes;
                else if (provider.equals("dem"))
                    m_rootDemNodes = rootNodes;

                if (callbackExecutor != null)
                    callbackExecutor.executeCallback();
            }
        };

        getTree (provider).reload (treeLoaded);

    }

    public synchronized TreeNode[] getRootNodes (String a_backendId)
    {
        // Only "erp" and "dem" are accepted; any other id, including null, throws.
        if ("erp".equals (a_backendId))
        {
            return m_rootErpNodes;
        }
        else if ("dem".equals (a_backendId))
        {
            return m_rootDemNodes;
        }
        else
        {
            throw new IllegalArgumentException ("Cannot get root nodes for " + a_backendId);
        }
    }

    public Tree getTree (String a_backendId)
    {

        // Not synchronized, so it can return null while createTrees is still running.
        if ("erp".equals (a_backendId))
        {
            return m_erpTree;
        }
        else if ("dem".equals (a_backendId))
        {
            return m_demTree;
        }
        else
        {
            throw new IllegalArgumentException ("Cannot get tree for " + a_backendId);
        }
    }


    /**
     * for use by navigation applets -- Navigation service provides data and refresh only.  it does not do rendering.
     */
    public Framework getFramework()
    {
        return m_framework;
    }


    public void setNavigationApplet (INavigationApplet applet)
    {
        m_navigationApplet = applet;
    }

    public void setHeaderPanel (CommonUIHeaderPanel headerPanel)
    {
        m_headerPanel = headerPanel;
    }

    public CommonUIHeaderPanel getHeaderPanel ()
    {
        return m_headerPanel;
    }

    public void refreshProvider (final String provider)
    {
        // After the reload, the header panel refreshes its menu nodes first. Then the applet is
        // told about this one provider, as a one-element array.
        refreshTree (provider, new ICallbackNotifyExecutor ()
        {
            public void executeCallback ()
            {
                if (m_headerPanel != null)
                    m_headerPanel.refreshMenuNodes();

                if (m_navigationApplet != null)
                {
                    m_navigationApplet.onRefreshProviders (new String[] {provider});
                }
            }
        });
    }

    /**
     * this is the API to be used by navigation applets in order to tell the navigation service to show the navigation path (demand navigation or "show in tree").
     */
    public void showNavigationPath(TreeNode a_node)
    {
        // The applet takes precedence and is always told the "dem" backend. The header panel is
        // used only when no applet is set, and with neither set the call does nothing.
        if (m_navigationApplet != null)
        {
            m_navigationApplet.onShowNavigationPath("dem", a_node);
        }
        else if (m_headerPanel != null)
        {
            m_headerPanel.showNavigationPath(a_node);
        }
    }
}
