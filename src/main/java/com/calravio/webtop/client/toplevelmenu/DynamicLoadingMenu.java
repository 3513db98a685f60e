/*
 * A menu for one tree node whose children are built the first time it is selected, tracked by
 * menuDataLoadedStatus moving from NO_DATA_LOADED through LOADING to LOADED. Selecting a leaf adds
 * at most one action item for the node itself. Selecting a branch starts the node provider with
 * this menu as the callback, and executeCallback then builds a DynamicLoadingMenu for each branch
 * child and a NavigationMenuItem for each leaf child before opening the menu. loadChildren builds
 * the same children synchronously when the header panel walks a navigation path.
 */
package com.calravio.webtop.client.toplevelmenu;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.FrameworkReferent;
import com.calravio.webtop.client.ICallbackNotifyExecutor;
import com.calravio.webtop.client.MenuDataLoadedType;
import com.calravio.webtop.client.TreeNode;
import com.calravio.webtop.client.utils.TopLevelMenuUtil;

import java.awt.Cursor;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class DynamicLoadingMenu extends JMenu implements ICallbackNotifyExecutor,NavigationElement,FrameworkReferent
{
    private final Framework m_framework;
    private final TreeNode treeNode;
    private MenuDataLoadedType menuDataLoadedStatus;

    /**
     * Set from outside before a selection; showMenu reopens the menu with a click when it is true
     * and then clears it.
     */
    private boolean isMouseClick = false;
    public DynamicLoadingMenu(Framework a_framework, String stringAttribute)
    {
        this(a_framework,stringAttribute,null);
    }

    public DynamicLoadingMenu(Framework a_framework, String stringAttribute, TreeNode treeNode)
    {
        super(stringAttribute);
        applyComponentOrientation(a_framework.getComponentOrientation());
        m_framework = a_framework;
        this.treeNode = treeNode;

        menuDataLoadedStatus = MenuDataLoadedType.NO_DATA_LOADED;
    }

    public boolean createdBy(TreeNode a_node)
    {
        // Menus built without a node never match; others match by node id, not by identity.
        if (treeNode == null) return false;

        return a_node.getNodeId().equals(treeNode.getNodeId());
    }

    /**
     * Until the node is loaded, a true selection is not passed to JMenu, so the popup does not
     * open, and while LOADING a repeated selection is ignored; deselection always goes straight to
     * JMenu.
     */
    public void setSelected(boolean b)
    {
        
        if (b && treeNode != null)
        {
            switch (menuDataLoadedStatus)
            {
                case NO_DATA_LOADED:
                    // A leaf with an action gets one item under this menu for the node itself, and
                    // one without an action stays empty; either way the state becomes LOADED
                    // without opening the popup on this selection.
                    if (treeNode.isLeaf())
                    {
                        if (treeNode.hasAction())
                        {
                            createJMenuItem(this,treeNode);
                        }
                        menuDataLoadedStatus = MenuDataLoadedType.LOADED;
                        break;
                    }
                    else
                    {
                        // fetch the child nodes via the NodeProvider
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        menuDataLoadedStatus = MenuDataLoadedType.LOADING;
                        // This menu is the callback, and executeCallback runs once the children
                        // are ready.
                        treeNode.createFromNodeProvider(this);
                    }
                    break;

                case LOADED:
                    super.setSelected(b);
                    break;

                default:
                    break;
            }
        }
        else
        {
            super.setSelected(b);
        }
    }

    private void showMenu()
    {

        // isTopLevelMenu is true for a menu placed directly on a bar. For those, and after mouse
        // clicks, the selection path is cleared and a click is queued, which opens the popup now
        // that it has children; other submenus are simply selected.
        if (isTopLevelMenu() || isMouseClick())
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();

            Runnable r = new Runnable() {
                public void run() {
                    doClick();
                }
            };
            SwingUtilities.invokeLater(r);
        }
        else
        {
            super.setSelected(true);
            
        }
        setIsMouseClick(false);
    }

    /*
     * Called once the child nodes have been loaded by the node provider.
     */
    public void executeCallback()
    {
        // Only the first callback builds children; once the state is LOADED, later callbacks fall
        // to the default case and do nothing.
        switch (menuDataLoadedStatus)
        {

            case NO_DATA_LOADED:
            case LOADING:
                menuDataLoadedStatus = MenuDataLoadedType.LOADED;
                createSubMenus();
                setCursor(null);
                // now that we have the data, showit
                showMenu();

            default:
               break;
        }
        
    }

    private void createSubMenus()
    {
        // A MenuScroller is attached whenever children are built, and the state checks keep that
        // to once per menu.
        new MenuScroller(this);
        int childCount = treeNode.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            TreeNode child = (TreeNode) treeNode.getChildAt(i);
            if (!child.isLeaf())
            {
                createJMenu(this,child);
            }
            else
            {
                createJMenuItem(this,child);
            }
        }
    }

    public void loadChildren()
    {
        // Reads whatever children the node already holds instead of asking the node provider; a
        // menu that is already loading or loaded is left as it is.
        if (menuDataLoadedStatus == MenuDataLoadedType.NO_DATA_LOADED)
        {
            createSubMenus();
            menuDataLoadedStatus = MenuDataLoadedType.LOADED;
        }
    }

    private void createJMenu(JMenu a_parentMenu, TreeNode a_childNode)
    {
        String label = null;

        // Child labels are built from the node's type and label, whereas top-level menus use the
        // raw label.
        label = TopLevelMenuUtil.constructLabel(m_framework,a_childNode.getType(),a_childNode.getLabel());

        DynamicLoadingMenu menu = new DynamicLoadingMenu(m_framework,label,a_childNode);
        menu.setOpaque(false);
        a_parentMenu.add(menu);
    }

    private void createJMenuItem(JMenu a_parentMenu, TreeNode a_childNode)
    {
        String label = null;

        label = TopLevelMenuUtil.constructLabel(m_framework,a_childNode.getType(),a_childNode.getLabel());

        JMenuItem item = new NavigationMenuItem(label);
        item.applyComponentOrientation(m_framework.getComponentOrientation());
        item.setOpaque(false);
        // Choosing the item runs a TopLevelAction for its node.
        item.addActionListener(new TopLevelAction(a_childNode));
        a_parentMenu.add(item);
    }

    public final Framework getFramework() {
        return m_framework;
    }
    
    public void setIsMouseClick(boolean b)
    {
        isMouseClick = b;
    }
    
    public boolean isMouseClick()
    {
        return isMouseClick;
    }
}
