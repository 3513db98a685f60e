/*
 * Builds the header's navigation menu bar and moves trailing top-level menus into a ">>" chevron
 * menu when they do not fit. The constructor adds the current-apps menu, and fetchAllNodes then
 * asks the navigation service for root nodes off the event thread. Back on the event thread, it
 * creates one TopLevelMenu per root, the options menu and the chevron menu. Every menu added
 * through addMenuToMenuBar is kept in m_topLevelMenusArray in bar order, and MenuBarLayout reads
 * that list on each layout pass to decide which menus stay on the bar. refreshMenuNodes clears
 * both lists and repeats the fetch, and showNavigationPath opens the menus along a tree node's
 * path, one event-thread turn per level.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.laf.CommonUISeparatorUI;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.MainMenuBar;
import com.calravio.webtop.client.NavigationService;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.init.HourGlass;
import com.calravio.webtop.client.init.Webtop;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This is the header panel for common UI applications.
 */
public class CommonUIHeaderPanel extends JPanel implements FrameworkReferent
{
    private MainMenuBar m_mainMenu;
    private JMenuBar m_menuBar;
    private final Framework m_framework;
    /**
     * Option items moved out of each backend's own options menu, keyed by backend id ("erp" or
     * "dem"); an entry is stored only when both that menu and the backend exist.
     */
    private Map<String,JMenuItem[]> m_backendOptions = new HashMap<String,JMenuItem[]>();
    /**
     * The ">>" menu; it is null until the first fetch finishes, and it is added to the bar
     * directly, so it never appears in m_topLevelMenusArray.
     */
    private TopLevelMenu m_chevronMenu;
    /**
     * Every menu added through addMenuToMenuBar, in the order added: the current-apps menu, one
     * menu per root node, then the options menu.
     */
    private Vector<JMenu> m_topLevelMenusArray = new Vector<JMenu>();
    /**
     * The top-level menus currently moved into the chevron menu, kept in their original order so
     * they can be put back.
     */
    private Vector<JMenu> m_chevronMenusArray = new Vector<JMenu>();
    private TopLevelMenu m_currentAppsMenu;
    private TopLevelMenu m_optionsMenu;
    
    /**
     * Set by refreshMenuNodes to force one chevron pass even when the width and menu count look
     * unchanged; handleChevron clears it.
     */
    private boolean m_isRefreshMenu = false;
    private NavigationService m_navigationService = null;

    //dimensions
    private int m_currentWindowWidth = 0;
    /**
     * Sum of the full preferred widths of m_topLevelMenusArray, recomputed only when the number of
     * menus changes.
     */
    private int m_totalTopLevelMenuWidth = 0;
    /**
     * Menu count seen at the last chevron pass; resetting it to 0 forces the total width to be
     * recomputed on the next layout.
     */
    private int m_topLevelMenuSize = 0;
    /**
     * Pixels subtracted from every non-session menu's preferred width when testing whether that
     * menu still fits.
     */
    private static final int ARROW_WIDTH = 8;

    /**
     * This implements a custom layout manager so that we can apply chevron-ing logic while
     * we perform layout operations.  We allow the underlying FlowLayout to figure out the sizes
     * of all the components, then we apply chevron-ing logic to pick the menus we need to keep.
     */
    private class MenuBarLayout extends FlowLayout
    {
        private MenuBarLayout()
        {
            // Right-aligned in bidi mode, left-aligned otherwise, with no horizontal or vertical
            // gaps between menus.
            super(m_framework.isInBidiMode() ? FlowLayout.RIGHT : FlowLayout.LEFT,0,0);
        }

        /**
         * Because the preferred size is also reported as the minimum, a parent that honours
         * minimum sizes reserves the full row width.
         */
        public Dimension minimumLayoutSize(Container target)
        {
            //the preferred size is reported as the minimum size
            return super.preferredLayoutSize(target);
        }

        /**
         * Rebuilds the bar only when the menu count, the bar width or the refresh flag changed
         * since the last pass. If the full total exceeds the bar width, the bar is emptied and
         * refilled in list order: a menu stays only while the running total plus the chevron's
         * width fits, and the others go into the chevron, which is appended last.
         */
        private void handleChevron(Container target)
        {
            
            boolean isChanged = false;
            int countTopLevelMenus = m_topLevelMenusArray.size();
            // A changed count means menus were added or cleared, so the cached total width is
            // stale.
            if (countTopLevelMenus != m_topLevelMenuSize)
            {
                setTopLevelMenuWidth();
                m_topLevelMenuSize = countTopLevelMenus;
                isChanged = true;         
            }    
            // Because of the else-if, the refresh flag is consumed only on a pass where the width
            // is unchanged; after a width change it stays set until a later pass.
            if (m_currentWindowWidth != target.getWidth())
            {
                m_currentWindowWidth = target.getWidth();
                isChanged = true;
            } else if (m_isRefreshMenu) 
            {   m_isRefreshMenu = false;
                isChanged = true;   
    }    
            
           if (isChanged){
               if (m_totalTopLevelMenuWidth > m_currentWindowWidth)
               {
                   // Everything is removed and re-added so that the bar's order matches
                   // m_topLevelMenusArray again, with the overflowing menus taken out.
                   m_chevronMenu.removeAll();
                   m_menuBar.removeAll();
                   m_chevronMenusArray.removeAllElements();
                  
                   int totalUsedMenuWidth = 0;
                   m_chevronMenu.setVisible(true);
                              
                   // Room for the chevron's own width is reserved in every fit test below.
                   int chevronWidth = m_chevronMenu.getPreferredSize().width;
                   for (int i=0;i<countTopLevelMenus;i++)
                   {
                       JMenu topLevelMenu = m_topLevelMenusArray.elementAt(i);
                       // The session (current-apps) menu keeps its full width; every other menu is
                       // measured ARROW_WIDTH narrower.
                       int topLevelMenuWidth = topLevelMenu.getPreferredSize().width - (((TopLevelMenu)topLevelMenu).getDescription().equals("session")?0:ARROW_WIDTH);
                       
                       // Example with a 400-pixel bar, a 30-pixel chevron and preferred widths 100
                       // (session), 158 and 188: the total 446 exceeds 400; 100+30 and 100+150+30
                       // fit, but 250+180+30 is 460, so the third menu goes into the chevron.
                       int calculatedWidth = totalUsedMenuWidth+topLevelMenuWidth+chevronWidth;
                       
                       if (calculatedWidth > m_currentWindowWidth) 
                       {
                           // Overflowing menus are tagged "chevronMenu", made non-opaque and
                           // remembered, so they can be restored when space returns.
                           if (topLevelMenu instanceof TopLevelMenu && topLevelMenu != null && topLevelMenu != m_chevronMenu)
                           {
                               ((TopLevelMenu)topLevelMenu).setDescription("chevronMenu");
                               topLevelMenu.setOpaque(false);
                               m_chevronMenu.add(topLevelMenu);
                               m_chevronMenusArray.add(topLevelMenu);
                           }
                       }
                       else 
                       {
                           //we set the properties back to normal size
                           setTopLevelMenuDescription(topLevelMenu);                
                           m_menuBar.add(topLevelMenu);
                       }
                       // The running total also grows for menus sent to the chevron, so the space
                       // they would have taken is never given to later menus.
                       totalUsedMenuWidth += topLevelMenuWidth;
                   }
                   // Re-adding the chevron after the kept menus places it at the end of the bar.
                   m_menuBar.add(m_chevronMenu);
               }
               else if (m_chevronMenusArray.size() > 0)
               {
              // we set the chevron menu back to top level menu
                   for (int i=0; i<m_chevronMenusArray.size();i++)
                   {
                       JMenu topLevelMenu = m_chevronMenusArray.elementAt(i);
                       setTopLevelMenuDescription(topLevelMenu);
                       // The overflow menus are appended after the kept menus and the chevron,
                       // which is hidden below, in their original order; their descriptions are
                       // reset first.
                       m_menuBar.add(topLevelMenu);
                       
                   }
               m_chevronMenu.setVisible(false);
               m_chevronMenusArray.removeAllElements();
           }
           // If this triggers another layout pass, that pass finds the count and width unchanged
           // and skips the rebuild; only a still-pending refresh flag can cause one more rebuild.
           target.validate();
           }
         
          
                   }
       

     

       /**
        * Computes the total preferred width of the top level menus
        */
       private void setTopLevelMenuWidth()
       {
           int totalTopLevelMenuWidth = 0;
           for (int i=0; i< m_topLevelMenusArray.size(); i++)
           {
               JMenu topLevelMenuItem = m_topLevelMenusArray.elementAt(i);
               // Full preferred widths are summed here, without the ARROW_WIDTH deduction and
               // without the chevron's width used in the per-menu fit test.
               totalTopLevelMenuWidth += topLevelMenuItem.getPreferredSize().width;
           }
           m_totalTopLevelMenuWidth = totalTopLevelMenuWidth;
       }
       
       /**
        * Sets the description of the top level menu
        */    
     private void setTopLevelMenuDescription(JMenu topLevelMenu)
     {
         // Clears the description of menus returning from the chevron; the session menu and the
         // chevron itself keep theirs.
         if (topLevelMenu instanceof TopLevelMenu && !((TopLevelMenu)topLevelMenu).getDescription().equals("session")
                 && !(topLevelMenu instanceof ChevronTopLevelMenu))
         {
             ((TopLevelMenu)topLevelMenu).setDescription("");
         }
     
     }
        /**
         * FlowLayout positions the current children first; handleChevron may then rearrange them
         * and revalidate.
         */
        public void layoutContainer(Container target) {
            super.layoutContainer(target);
       
            if (m_chevronMenu != null) { 
              // the chevron menu does not exist before the first menus are fetched
                handleChevron(target);
            }
            
        }

       
        }

    /**
     * The current-apps menu is added before fetchAllNodes, so it is first in m_topLevelMenusArray
     * and first to keep its place on the bar.
     */
    public CommonUIHeaderPanel(Framework a_framework, HourGlass a_hourGlass, NavigationService a_navigationService)
    {
        super(new BorderLayout());
        m_framework = a_framework;
        m_navigationService = a_navigationService;
        applyComponentOrientation(m_framework.getComponentOrientation());
        m_mainMenu = new MainMenuBar(a_framework);

        m_menuBar = new ApplicationNavigationMenuBar();
        m_menuBar.applyComponentOrientation(m_framework.getComponentOrientation());
        m_menuBar.setLayout(new MenuBarLayout());
        add(m_menuBar,BorderLayout.CENTER);

        addCurrentAppsMenu();

        fetchAllNodes();
    }

    /**
     * Clears the bar and both lists, resets the cached count and sets the refresh flag so the next
     * layout runs a chevron pass, then re-adds the current-apps menu and refetches. It uses the
     * chevron menu, so the first fetch must already have created it.
     */
    public void refreshMenuNodes()
    {
        // rebuild the menus on the event dispatch thread
        Runnable r = new Runnable() {
            public void run() {
                m_menuBar.removeAll();
                m_chevronMenu.removeAll();
                m_isRefreshMenu = true;
                m_topLevelMenusArray.removeAllElements();
                m_chevronMenusArray.removeAllElements();
                m_topLevelMenuSize = 0;
                // add the current apps menu back
                addMenuToMenuBar(m_currentAppsMenu);

                fetchAllNodes();
            }
        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Opens one level of a path built by showNavigationPath. The index is decremented first, so a
     * call with 2 for the path [leaf, parent, top] looks for the parent's menu inside currentMenu.
     * Only a DynamicLoadingMenu whose node id matches counts as a match; its submenus are built at
     * once, and its click plus the next level are queued on the event thread. A node shown as a
     * plain menu item never matches, so the walk stops at its parent.
     */
    private void showNextInNavigationPath(final Vector<TreeNode> nodes, int index, JMenu currentMenu)
    {
        // stop after the last node of the path has been opened
        if (--index < 0) return;

        TreeNode node = nodes.elementAt(index);
        final int i = index;

        // find the matching menu item (if any)
        boolean foundIt = false;
        for (int j = 0; j < currentMenu.getMenuComponentCount(); j++)
        {
            Component c = currentMenu.getMenuComponent(j);
            if (c instanceof DynamicLoadingMenu)
            {
                if (((DynamicLoadingMenu)c).createdBy(node))
                {
                    currentMenu = (DynamicLoadingMenu)c;
                    foundIt = true;
                    ((DynamicLoadingMenu)c).loadChildren();
                    break;
                }
            }
        }

        if (currentMenu != null && foundIt)
        {
            final JMenu m = currentMenu;
            Runnable r = new Runnable() {
                public void run() {
                    m.doClick();
                    showNextInNavigationPath(nodes,i,m);
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Collects the node and its ancestors up to the root's child, so the last element is the
     * top-level node. Its menu is found by comparing the menu text with the node label, which
     * matches because createTopLevelMenu uses getLabel unchanged. If no menu matches, nothing is
     * opened.
     */
    public void showNavigationPath(TreeNode a_node)
    {
        // build a list of nodes that represent the full path from root
        // of node tree to the content node.
        Vector<TreeNode> nodes = new Vector<TreeNode>();
        TreeNode root = a_node;

        nodes.addElement(root);     // add node to the end
        while (!root.isRootsChild())
        {
            root = root.getParentNode();
            nodes.addElement(root);
        }
        // now root is pointing to one of the root's children...

        // we need to find the matching top level menu to root.
        // this is our starting menu.
        JMenu menu = null;
        for (int i = 0; i < m_topLevelMenusArray.size(); i++)
        {
            menu = m_topLevelMenusArray.get(i);
            if (menu.getText().equals(root.getLabel()))
            {
                break;
            }
            else
            {
                menu = null;
            }
        }

        if (menu != null)
        {
            // The top-level menu opens now; deeper levels open in later event-thread turns.
            menu.doClick();
            final JMenu m = menu;

            Runnable r = new Runnable() {
                public void run() {
                    showNextInNavigationPath(nodes,nodes.size() - 1,m);
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }

    public MainMenuBar getMainMenuBar()
    {
        return m_mainMenu;
    }
    
    private void fetchAllNodes()
    {
        // get a hold of the data at this point
        Runnable r = new Runnable() {
            public void run()
            {
                // Root nodes come from the "dem" backend when it exists and is not hidden;
                // otherwise they come from "erp".
                boolean usingDemMenu = m_framework.getBackend("dem") != null && m_framework.getBackend("dem").isHidden() == false;
                final TreeNode[] treeNodeMenus = m_navigationService.getRootNodes(usingDemMenu ? "dem" : "erp");


                // Menu building is posted back to the event thread. On the first fetch the options
                // and chevron menus are created; on a refresh the existing ones are re-added after
                // the new root menus.
                Runnable swing = new Runnable() {
                    public void run()
                    {
                        createMenu(treeNodeMenus);
                        if(m_optionsMenu==null)
                        {
                            addOptionsMenu();
                        }
                        else
                        {
                            addMenuToMenuBar(m_optionsMenu);
                        }
                        if(m_chevronMenu==null)
                        {
                            addChevronMenu();
                        }
                        else
                        {	
                            m_menuBar.add(m_chevronMenu);
                        }
                        m_menuBar.updateUI();
                    }
                };

                SwingUtilities.invokeLater(swing);
            }
        };

        // The fetch is kept off the event thread: from the event thread it is queued on the comm
        // library's response thread, and from any other thread it runs on the caller's thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            // if we are already on the EDT, use the response handle thread to execute
            // the runnable.
            m_framework.getCommLib().getResponseHandleThread().addRunnable(r);
        }
        else
        {
           r.run(); // just execute it here now...
        }
    }

    /**
     * Every top-level menu except the chevron goes through here, which is what puts it under
     * chevron management.
     */
    private void addMenuToMenuBar(JMenu a_menu)
    {
        m_topLevelMenusArray.add(a_menu);
        m_menuBar.add(a_menu);
        if(Webtop.inGuiTestMode())
        {
            a_menu.setName(getTestId(a_menu));
        }
        
    }
    /**
     * Example: the current-apps menu text " V " gives "framework_menubar__V_".
     */
    private String getTestId(JMenu a_menu) 
    {
    	return "framework_menubar_"+a_menu.getText().replace(' ', '_');
    }

    /**
     * Gives the navigation bar a distinct class; it adds no behaviour.
     */
    public class ApplicationNavigationMenuBar extends JMenuBar
    {
    }

    /**
     * setTopLevelMenuDescription checks this type to leave the chevron's description untouched.
     */
    public class ChevronTopLevelMenu extends TopLevelMenu
    {
        public ChevronTopLevelMenu(String stringAttribute) 
        {
            super(m_framework,stringAttribute);
        }
    }

    /**
     * A null array adds nothing, leaving only the menus already on the bar.
     */
    private void createMenu(TreeNode[] a_treeNodeMenus)
    {
        if (a_treeNodeMenus != null)
        {
            for (int i = 0; i < a_treeNodeMenus.length; i++)
            {
                // each root node becomes a top level menu under the menu bar
                createTopLevelMenu(a_treeNodeMenus[i]);
            }
        }
    }

    private void createTopLevelMenu(TreeNode a_nodeChild)
    {
        String label = a_nodeChild.getLabel();

        TopLevelMenu menu = new TopLevelMenu(m_framework, label, a_nodeChild);
        menu.setOpaque(true);
        addMenuToMenuBar(menu);
    }

    /**
     * Moves, rather than copies, the backend's option items into the options menu. Adding an item
     * to another menu removes it from its old parent, which is why the loop always reads index 0
     * and ends when the source menu is empty. Null entries are removed and leave a null slot in
     * the stored array. Returns false, changing nothing, when either the menu or the backend is
     * missing.
     */
    private boolean addBackendOptionsMenu(String backend_id)
    {
        JMenu menu = getMainMenuBar().getOptionsMenu(backend_id);
        AbstractBackend backend = m_framework.getBackend(backend_id);

        if (menu != null && backend != null)
        {
            // copy the menu
            JMenuItem[] items = new JMenuItem[menu.getItemCount()];
            int i = 0;
            while (menu.getItemCount() > 0)
            {
                JMenuItem item = menu.getItem(0);
                if (item != null)
                {
                    item.setOpaque(false);
                    m_optionsMenu.add(item);
                    items[i] = item;
                    addTestId(menu,item);
                }
                else
                {
                    menu.remove(0);
                }
                i++;
            }
            m_backendOptions.put(backend_id,items);
            return true;
        }
        return false;
    }

    public JMenuItem[] getBackendOptionsMenu(String backend_id)
    {
        return m_backendOptions.get(backend_id);
    }

    /**
     * Builds the options menu in a fixed order: run program, separator, erp options, restart,
     * separator, dem options plus their own separator if present, default WUC if available, then
     * about. It is created once, and refreshes reuse it.
     */
    private void addOptionsMenu()
    {
        String optionsString = m_framework.getResource("WT_OPTIONS.text");
        m_optionsMenu = new TopLevelMenu(m_framework,optionsString);

        new MenuScroller(m_optionsMenu);

        JMenuItem runMenuItem = getMainMenuBar().getRunProgramMenuItem();
        runMenuItem.setOpaque(false);
        addTestId(m_optionsMenu,runMenuItem);
        m_optionsMenu.add(runMenuItem);

        m_optionsMenu.add(new CommonUISeparatorUI());
        m_optionsMenu.setOpaque(false);

        addBackendOptionsMenu("erp");

        JMenuItem restartMenuItem = getMainMenuBar().createMenuItemRestartBShell();
        restartMenuItem.setOpaque(false);
        addTestId(m_optionsMenu,restartMenuItem);
        m_optionsMenu.add(restartMenuItem);

        m_optionsMenu.add(new CommonUISeparatorUI());
        if(addBackendOptionsMenu("dem"))
        {
        	m_optionsMenu.add(new CommonUISeparatorUI());
        }
        
        JMenuItem useDefaultWUC = getMainMenuBar().getUseDefaultWUCMenu();
        if (useDefaultWUC != null)
        {
            useDefaultWUC.setOpaque(false);
            addTestId(m_optionsMenu,useDefaultWUC);
            m_optionsMenu.add(useDefaultWUC);
        }

        JMenuItem aboutMenuItem = getMainMenuBar().getHelpAboutMenuItem();
        aboutMenuItem.setOpaque(false);
        addTestId(m_optionsMenu,aboutMenuItem);
        m_optionsMenu.add(aboutMenuItem);
        
        // apply the options menu orientation to all of its elements
        for(int i=0;i< m_optionsMenu.getComponentCount();i++){
        	m_optionsMenu.getComponent(i).setComponentOrientation(m_optionsMenu.getComponentOrientation());
        }
        // Added after every root menu, so it sits at the end of the list of menus that the chevron
        // logic measures.
        addMenuToMenuBar(m_optionsMenu);
        
    }
    /**
     * Names the menu item with a test id when running in GUI test mode.
     **/
    
    public void addTestId(JMenu a_parentMenu,JMenuItem a_menuItem)
    {

        // Example: an item "Run Program" under a menu labelled "Options" is named
        // "framework_menubar_Options_Run_Program".
        if(Webtop.inGuiTestMode())
        {
            a_menuItem.setName(getTestId(a_parentMenu) +"_"+(a_menuItem.getText().replace(' ', '_')));
            
        }
    
    }
    /**
     * Created hidden; handleChevron shows it only while some menus overflow. It is added straight
     * to the bar rather than through addMenuToMenuBar, so it is never measured or moved as a
     * top-level menu.
     */
    private void addChevronMenu()
    {
        
        m_chevronMenu = new ChevronTopLevelMenu(">>"); 
        m_chevronMenu.setDescription("chevron");
        m_chevronMenu.setVisible(false);
        new MenuScroller(m_chevronMenu);

        m_menuBar.add(m_chevronMenu);
        if(Webtop.inGuiTestMode())
        {
            // Named here because, unlike other menus, it does not get a name from
            // addMenuToMenuBar.
            m_chevronMenu.setName("framework_menubar_Chevron");
        }       
        
    }

    private void addCurrentAppsMenu()
    {
        m_currentAppsMenu = new CurrentAppsMenu(m_framework);
        new MenuScroller(m_currentAppsMenu);
        // The "session" description exempts this menu from the ARROW_WIDTH deduction and from
        // description resets.
        m_currentAppsMenu.setDescription("session");
        m_framework.getStackPanel().setCurrentAppsMenu(m_currentAppsMenu);
        m_currentAppsMenu.applyComponentOrientation(m_framework.getComponentOrientation());
        addMenuToMenuBar(m_currentAppsMenu);
    }

    public Framework getFramework() {
        return m_framework;
    }
    
}
