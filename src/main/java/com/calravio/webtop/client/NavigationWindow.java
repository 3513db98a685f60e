/*
 * Builds the docked navigation panes. initialize creates one BackendNodeProvider, with its own
 * Tree, for each visible backend that has navigation nodes, except "eboks", which gets a separate
 * NavigationWindowEBoks. show then puts each tree, and the eboks window, into a workbook frame and
 * registers it under its backend id. initialize must run before show, and path navigation, focus
 * and title changes only find frames that show has registered. A navigation path is applied either
 * by the eboks window or by the Tree found inside the frame's content pane.
 */
package com.calravio.webtop.client;

import com.jidesoft.docking.DockableFrame;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.trusted.SystemUtil;
import com.calravio.webtop.client.utils.SwingUtil;
import com.calravio.webtop.client.widgets.ScrollPane;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class NavigationWindow implements FrameworkReferent
{

    /**
     * Maps each registered frame to its backend; filled by registerFrame.
     */
    private Hashtable                             m_backendByFrame = new Hashtable(5);
    /**
     * Maps a backend id to its frame; registering the same id again replaces the earlier frame.
     */
    private Hashtable<String,DockableFrame>       m_frameById = new Hashtable<String,DockableFrame>(5);

    private NavigationWindowEBoks                 m_navigationWindowEBoks;
    /**
     * Holds the BackendNodeProvider instances in the order the framework lists its backends.
     */
    private Vector                                m_nodeProviders  = new Vector();
    private final Framework                       m_framework;

    public NavigationWindow (Framework a_fw)
    {
        m_framework = a_fw;
    }

    public void initialize ()
    {
        for (AbstractBackend backend : m_framework.getAvailableBackends())
        {
            // exclude backends that do not have their own navigation pane
            if (backend.isHidden() || !backend.hasNavigationNodes())
                continue;

            // exclude eBOKS which has a dual role: as a help browser and as a navigation window
            if ("eboks".equals (backend.getId()))
                continue;

            // Building the provider also builds its tree and waits for the event dispatch thread
            // to do so.
            BackendNodeProvider backendNodeProvider = new BackendNodeProvider(backend);
            m_nodeProviders.addElement(backendNodeProvider);
            // The backend keeps a reference to this window.
            backend.setNavigationWindow(this);
        }

        // The eboks window is created in any case; show later asks the framework for the "eboks"
        // backend to set its title and icon.
        m_navigationWindowEBoks = new NavigationWindowEBoks (m_framework);
    }

    public void show ()
    {
        Enumeration enumerate = m_nodeProviders.elements();

        while (enumerate.hasMoreElements())
        {
            BackendNodeProvider provider = (BackendNodeProvider) enumerate.nextElement();
            provider.show();
        }

        AbstractBackend eboksBackend = m_framework.getBackend ("eboks");
        // The eboks frame holds the NavigationWindowEBoks component itself rather than a tree.
        Workbook.Frame frame = m_framework.getWorkbook().createFrame(null, "eboks", eboksBackend.getApplicationName(), eboksBackend.getApplicationName(), true, m_navigationWindowEBoks, false, eboksBackend.getFrameType(), false );
        frame.setPreferredSize (new Dimension (250, 300));

        frame.showForm (false);

        frame.setFrameIcon (eboksBackend.getSmallApplicationIcon (null, "icon"));
        registerFrame (frame, eboksBackend, "eboks");

    }

    private void registerFrame (DockableFrame a_frame, AbstractBackend a_backend, String a_backendId)
    {
        m_backendByFrame.put (a_frame, a_backend);
        m_frameById.put (a_backendId, a_frame);
    }

    /**
     * The one-element array acts as an out parameter for the recursive search; the result is null
     * when no Tree is found under the content pane.
     */
    private Tree getTree (DockableFrame a_frame)
    {
        Container container = a_frame.getContentPane();
        final Tree[] tree = {null};

        findTree (container, tree);

        return tree[0];
    }

    private void findTree (Container a_container, Tree[] a_tree)
    {
        // Once a tree has been stored, further recursive calls return at once.
        if (a_tree[0] != null)
            return;

        for (int i = 0; i < a_container.getComponentCount(); ++i)
        {
            Component c = a_container.getComponent (i);
            if (c instanceof Tree)
            {
                a_tree[0] = (Tree) c;
                return;
            }
            else if (c instanceof Container)
                findTree ((Container) c, a_tree);
        }
    }

    /**
     * Called on the event dispatch thread, the lookup runs on a new thread and this method returns
     * null at once, so callers there must rely on the listener. On any other thread it runs inline
     * and returns the located node.
     */
    public TreeNode showNavigationPath (final String a_backendId, final String a_navPath, final boolean a_checkExistenceOnly, final NavigationPathCallback a_listener)
    {
        		
 		// The array lets the runnable hand its result back to this method.
 		final TreeNode[] node = new TreeNode[1]; 
        Runnable r = new Runnable ()
        {
        	public void run()
        	{
              node[0] = showNavigationPathImpl(a_backendId, a_navPath, a_checkExistenceOnly, a_listener );	
        	}
        	
        };
        if(SwingUtilities.isEventDispatchThread())
        {
        	Thread t = new Thread(r);
        	t.start();	
        	return null;
        }
        r.run();
        return node[0];        	        	        
    }

    private TreeNode showNavigationPathImpl (String a_backendId, String a_navPath, boolean a_checkExistenceOnly, NavigationPathCallback a_listener)
    {
        TreeNode locatedNode = null;
        DockableFrame frame = null;

        // The frame is null for an id that show did not register, and the method then returns
        // null.
        frame = m_frameById.get (a_backendId);

        if (frame != null)
        {
            if (a_backendId.equals ("eboks"))
                locatedNode = m_navigationWindowEBoks.showNavigationPath (a_navPath, a_checkExistenceOnly, a_listener);
            else
            {
            	locatedNode = getTree (frame).applyNavigationPath (a_navPath, a_checkExistenceOnly, a_listener);
            }
            // Only a real navigation, not an existence check, brings an auto-hidden frame into
            // view. It also needs a non-null path and a located node that is not a leaf.
            if ( frame.isAutohide() && a_navPath != null && !a_checkExistenceOnly && locatedNode != null && !locatedNode.isLeaf() )
            {
            	final  DockableFrame theFrame = frame;

            	Runnable r = new Runnable ()
            	{
            		public void run()
            		{
            			theFrame.getDockingManager().showFrame (theFrame.getKey());
            		}
            	};

            	// This may run on a background thread, so showing the frame is queued on the event
            	// dispatch thread.
            	SwingUtilities.invokeLater( r );
            }
        }

        return locatedNode;
    }

    public TreeNode showNavigationPath (String a_backendId, String a_navPath)
    {
        return showNavigationPath (a_backendId, a_navPath, false, null);
    }

    /**
     * The tree of the first backend navigation pane, or null while there is none.
     */
    public Tree getTree ()
    {
        // Returns the tree of the first provider in m_nodeProviders.
        return m_nodeProviders.isEmpty() ? null : ((BackendNodeProvider) m_nodeProviders.firstElement()).getTree();
    }

    public void configureHelpContent()
    {
        m_navigationWindowEBoks.configure();
    }

	public void setNavigationFrameTitle(String frameId, String title)
	{	 
		// An unknown frame id leaves every title unchanged.
		DockableFrame frame = m_frameById.get(frameId);
		if (frame!=null)
			frame.setTitle(title);
	}

	/**
	 * Wraps a backend's node provider. Root nodes, child nodes and XML load and save are delegated
	 * to it, while this class owns the Tree, its pane frame and its popup menu.
	 */
	public class BackendNodeProvider implements INodeProvider
    {
        private AbstractBackend m_backend;
        private INodeProvider   m_nodeProvider;
        private Tree            m_tree;

        public BackendNodeProvider(AbstractBackend a_backend)
        {
            m_backend = a_backend;
            m_nodeProvider = m_backend.getNodeProvider();
            // The Tree is constructed on the event dispatch thread and the constructor waits for
            // it. Backends extending AbstractBackendSavingState supply their parsed navigation key
            // as the tree id; others pass null.
            Runnable r = new Runnable()
            {
                public void run()
                {
                    if( m_backend instanceof AbstractBackendSavingState )
                    {
                        AbstractBackendSavingState savingBackend = (AbstractBackendSavingState)m_backend;
                        // The tree gets this wrapper, not the backend's provider, as its node
                        // source; the calls then come back through the delegating methods below.
                        m_tree = new Tree (m_framework, savingBackend.getParsedNavigationKey(true), BackendNodeProvider.this, m_backend.getId(), false);
                    }
                    else
                    {
                        m_tree = new Tree (m_framework, null, BackendNodeProvider.this, m_backend.getId(), false);
                    }
                }
            };
            SwingUtil.invokeOnEventDispatchThreadAndWait(m_framework,r);
            // The model is created on the calling thread, after the wait above has made sure the
            // tree exists.
            m_tree.createModel(m_backend.getId(), false);
            // The backend's provider is given the tree so it can reach it.
            m_nodeProvider.setTree (m_tree);
            
            m_tree.addMouseListener(new MouseAdapter()
            {
               public void mouseReleased(MouseEvent e)
               {
                   // A new popup is built on each trigger, so menu items always reflect the
                   // backend's current menu.
                   if (SystemUtil.isPopupTrigger (e))
                   {
                       JPopupMenu popup = createPopupMenu();
                       popup.show(e.getComponent(), e.getX(), e.getY());
                   }
               }
            });
            String menuDescription = m_nodeProvider.getMenuDescription();
            if (menuDescription == null || "".equals(menuDescription))
            {
                menuDescription = m_backend.getApplicationName();
            }
            if(m_framework.getWebtop().inGuiTestMode())
          	{
            	// For backend "erp" this name is "erp_navigation_pane".
            	m_tree.setName(m_backend.getId() + "_navigation_pane");
          	}
        }

        public void show()
        {
            // The tree is wrapped in a scroll pane and docked in a new workbook frame registered
            // under the backend id.
            ScrollPane pane = new ScrollPane (m_tree);
            Workbook.Frame frame = m_framework.getWorkbook().createFrame(null, m_backend.getId(), m_backend.getApplicationName(), m_backend.getApplicationName(), true, pane, false, m_backend.getFrameType(), false );

            frame.setPreferredSize (new Dimension (250, 300));

            frame.setFrameIcon (m_backend.getSmallApplicationIcon (null, "icon"));
            frame.showForm (false);

            registerFrame (frame, m_backend, m_backend.getId());
        }

        public TreeNode[] getRootNodes (Tree a_tree)
        {
            return m_nodeProvider.getRootNodes (a_tree);
        }
        
        public TreeNode[] getChildNodes (TreeNode a_parentNode, Tree a_tree)
        {
            return m_nodeProvider.getChildNodes (a_parentNode, a_tree);
        }

        public Tree getTree()
        {
            return m_tree;
        }

        public void setTree (Tree a_tree)
        {
            m_tree = a_tree;
        }

        public TreeNode createTreeNode(String a_backendNodeId, String a_label, String a_description, boolean a_isLeaf,
                                       String a_icon, String a_action, String a_actionBackend, String a_type, String a_argument)
        {
            return null;
        }
        
        public TreeNode createTreeNode(Tree a_tree, String a_backendNodeId,
                                String a_label, String a_description,
                                boolean a_isLeaf,
                                String a_icon,
                                String a_action,
                                String a_actionBackend,
                                String a_type,
                                String a_argument)
        {
            return null;
        }

        public String getMenuDescription ()
        {
            return null;
        }
        
        /**
         * Adds Collapse All and Refresh items, labelled from framework resources. Refresh reloads
         * the tree and restores its state.
         */
        public void getObjectMenuItems(JPopupMenu a_menu)
        {
            Framework frameWork = m_framework;
            JMenuItem popupItem;
            //----Collapse All
            popupItem = new JMenuItem();
            AbstractAction action = new AbstractAction(frameWork.getResource("WT_NPPOP_COLLAPSEALL.text"),null)
            {                    
                public void actionPerformed (ActionEvent e)
                {
                    collapseTree();                    
                }
            };
            popupItem.setAction(action);
            a_menu.add(popupItem);
            if(m_framework.getWebtop().inGuiTestMode())
          	{
            	popupItem.setName("nav_popup_menu_collapse.all");
          	}
            //----Refresh
            final JMenuItem refresh = new JMenuItem();
            
            AbstractAction refreshaction = new AbstractAction(frameWork.getResource("WT_NPPOP_REFRESHTREE.text"),null)
            {                    
                public void actionPerformed (ActionEvent e)
                {
                    m_tree.reloadAndRestoreState();
                }
            };
            refresh.setAction(refreshaction);
            a_menu.add(refresh);
            if(m_framework.getWebtop().inGuiTestMode())
           	{
             refresh.setName("nav_popup_menu_refresh");
           	}
            
        }


        public void getClassMenuItems (JPopupMenu a_menu)
        {
            m_backend.getNavigationWindowMenu(a_menu);
        }

        /**
         * The generic items come first, then the backend's own items. Orientation is applied after
         * all items are added, so it reaches every one.
         */
        private JPopupMenu createPopupMenu()
        {
            JPopupMenu popupMenu = new JPopupMenu();

            getObjectMenuItems(popupMenu);
            getClassMenuItems(popupMenu);
            popupMenu.applyComponentOrientation (m_framework.getComponentOrientation());
            if(Webtop.inGuiTestMode())
          	{
             popupMenu.setName("nav_popup_menu");
          	}
            return popupMenu;
        }

        public void onHideNavigationPane()
        {
        }
        
        public void collapseTree()
        {
            getTree().collapseTree();
        }

        public AbstractBackend getBackend()
        {
            return m_backend;
        }

        public TreeNode loadFromXml (TreeNode root, Tree tree, XMLElement childElement, XMLElement a_rootElement)
        {
            return m_nodeProvider.loadFromXml (root, tree, childElement, a_rootElement);
        }

        public void writeToXmlFile (TreeNode treeNode, Writer a_fileWriter) throws IOException
        {
            m_nodeProvider.writeToXmlFile (treeNode, a_fileWriter);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Framework getFramework()
    {
        return m_framework;
    }

	/**
	 * With no selection, the first row is selected before focus is requested, so the tree always
	 * has a row selected when it takes focus. An unknown id does nothing.
	 */
	public void setFocus(String id)
	{
		DockableFrame frame = m_frameById.get(id);
		if (frame!=null)
		{
			Tree tree = getTree(frame);	
			if (tree.getSelectedTreeNode() != null)
			{
				tree.requestFocusInWindow();	
			}
			else
			{
				tree.setSelectionRow(0);
				tree.requestFocusInWindow();	
			}
		}
	}
}
