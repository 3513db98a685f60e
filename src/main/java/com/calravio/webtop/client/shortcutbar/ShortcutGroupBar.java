/*
 * A group bar whose groups each hold a ShortcutBar. It keeps the small-icon preference, saves and
 * restores groups and shortcuts in the user context under the category "shortcuts" plus the pane
 * id, and accepts shortcut drops at the end of the active bar. The load method feeds every saved
 * group element into the first group's bar. The save method clears the category and then rewrites
 * the pane settings, the group texts and each bar's items. Drag-over highlights a bar's filler
 * while a shortcut is dragged, and a drop turns the dragged text into a new item.
 */
package com.calravio.webtop.client.shortcutbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.RowLayout;
import com.calravio.webtop.client.communication.UserContext;
import com.calravio.webtop.client.groupbar.GroupBar;
import com.calravio.webtop.client.xml.XMLElement;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This is the GroupBar used for shortcuts
 *
 */
public class ShortcutGroupBar extends GroupBar implements DropTargetListener
{
    private String m_homePagePaneId;

    private boolean m_smallIcons = false;
    
    private String m_homePageId;

    public ShortcutGroupBar(Framework a_fw)
    {
        super(a_fw);
        // Starts empty until load sets it; save and load append it to the category name.
        m_homePagePaneId = ""; //$NON-NLS-1$
        // add a drop Target
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    /**
     * @return Returns the homePagePaneId.
     */
    public String getHomePagePaneId()
    {
        return m_homePagePaneId;
    }
    
    /**
     * @return Returns the homePageId.
     */
    public String getHomePageId()
    {
        return m_homePageId;
    }

    /**
     * @param a_smallIcons
     *            The smallIcons to set.
     */
    public void setSmallIcons(boolean a_smallIcons)
    {
        // Small icons turn auto horizontal layout off, here and on each group's bar through
        // updateAllShortcutItems.
        m_smallIcons = a_smallIcons;
         ((RowLayout) getLayout()).setAutoHorizontalLayout(!a_smallIcons);
        updateAllShortcutItems();
    }

    /**
     * @return Returns the smallIcons.
     */
    public boolean hasSmallIcons()
    {
        return m_smallIcons;
    }

    protected JComponent getNewContent()
    {
        // New group content is a bar created with only the framework, so it has neither a group
        // bar nor a provider.
        return new ShortcutBar(getFramework());
    }

    /**
     * @param a_shortcut
     */
    public void addShortcut(ShortcutItem a_shortcut)
    {
        // When no group is active, the shortcut is not added anywhere.
        if (getContentActiveGroup() != null)
        {
            ((ShortcutBar) getContentActiveGroup()).addShortcut(a_shortcut);
        }
    }

    public Group addGroup(String a_name, JComponent a_content, boolean a_scrollableContent)
    {
        Group group = super.addGroup(a_name, a_content, a_scrollableContent);

        if (a_content instanceof ShortcutBar)
        {
            // The group itself also gets the bar's popup listener, so the bar's menu opens from
            // there too.
            group.addMouseListener(new ShortcutBar.MyMouseListener((ShortcutBar) a_content));
        }

        return group;
    }

    /**
    * Saves info for each group bar (including shortcuts)
    * 
    */
    public void save()
    {
        UserContext userContext = UserContext.getInstance(getFramework().getCommLib());
        String category = "shortcuts"; //$NON-NLS-1$
        // A pane id of "2" gives the category "shortcuts2"; the whole category is deleted first so
        // that removed groups and items are not left behind.
        if (m_homePagePaneId != null)
        {
            category = category + m_homePagePaneId;
        }

        userContext.deleteWUCFragment("webtop", category, null, null);
        userContext.setWUCValue("webtop", category, "shortcutpane", "activegroup", "" + getActiveGroupNumber()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The icon flag is stored as "true" or "false", the form that load compares against.
        userContext.setWUCValue("webtop", category, "shortcutpane", "icon", "" + m_smallIcons); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        Enumeration groups = getGroupElements();
        while (groups.hasMoreElements())
        {
            Group group = (Group) groups.nextElement();
            ShortcutBar shortcutBar = (ShortcutBar) group.getContent();

            if (group.getText() != null)
            {
                // The "shortcutgroup" prefix plus the bar key is the name that load looks for and
                // strips again.
                userContext.setWUCValue("webtop", category, "shortcutgroup" + shortcutBar.getKey(), "groupdata", group.getText()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            shortcutBar.save(m_homePagePaneId);
        }
    }

    /**
    * Loads the saved info for each group bar (including shortcuts)
    * 
    */
    public void load(String a_homePageId, String a_homePagePaneId)
    {
        m_homePageId = a_homePageId;
        m_homePagePaneId = a_homePagePaneId;

        // Needs at least one group, because nextElement is called unchecked. Every saved group
        // element is then loaded into this one bar.
        ShortcutBar bar = (ShortcutBar) ((Group) getGroupElements().nextElement()).getContent();

        UserContext userContext = UserContext.getInstance(getFramework().getCommLib());

        XMLElement groupsElement = userContext.getWUCElement("webtop", "shortcuts" + a_homePagePaneId); //$NON-NLS-1$ //$NON-NLS-2$

        if (groupsElement != null)
        {
            Enumeration groups = groupsElement.enumerateChildren();
            while (groups.hasMoreElements())
            {
                XMLElement groupElem = (XMLElement) groups.nextElement();
                String groupName = groupElem.getStringAttribute("NAME");

                if ("shortcutpane".equals(groupName)) //$NON-NLS-1$
                {
                    // set preferences
                    Enumeration properties = groupElem.enumerateChildren();

                    while (properties.hasMoreElements())
                    {
                        XMLElement prop = (XMLElement) properties.nextElement();

                        // Of the pane settings, only the icon flag is read back here.
                        if (prop.getAttribute("NAME").equals("icon")) //$NON-NLS-1$ //$NON-NLS-2$
                        {
                            setSmallIcons("true".equals(prop.getContent())); //$NON-NLS-1$
                        }
                    }
                }
                else
                {
                    // set shortcut
                    if (groupName.startsWith("shortcutgroup")) //$NON-NLS-1$
                    {
                        // Stripping the 13 characters of "shortcutgroup" turns
                        // "shortcutgroup12345" into the bar key "12345", so a later save writes
                        // the same name again.
                        bar.load(groupName.substring(13, groupName.length()), groupElem);
                    }
                }
            }
        }

    }

    protected void getMenuItems(Group a_group, JPopupMenu a_menu)
    {
        // Groups offer only their default menu entries here.
        a_group.getDefaultMenuItems(a_menu);
    }

    public void updateAllShortcutItems()
    {
        Enumeration e = getGroupElements();
        while (e.hasMoreElements())
        {
            ShortcutBar scB = (ShortcutBar) ((Group) e.nextElement()).getContent();
            
            ((RowLayout) scB.getLayout()).setAutoHorizontalLayout(!m_smallIcons);
            scB.updateShortcutItems();
            scB.refreshUI();
        }
    }

    public void drop(DropTargetDropEvent e)
    {
        try
        {
            // Acts only while a shortcut drag is in progress and a group is active. If that bar's
            // last item is the one being dragged, the drop is neither accepted nor rejected.
            if (ShortcutItem.s_draggedItem != null && getContentActiveGroup() != null)
            {
                ShortcutBar bar = ((ShortcutBar) getContentActiveGroup());
                
                if(!bar.isLastItemDragged())
                {
	                DataFlavor stringFlavor = DataFlavor.stringFlavor;
	                Transferable tr = e.getTransferable();
	                if (e.isDataFlavorSupported(stringFlavor))
	                {
	                    String text = (String) tr.getTransferData(stringFlavor);
	                    e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
	
	                    // create the ShortcutItem from the description and add it to the end of the ShortcutBar
	                    ShortcutItem item = ShortcutItem.createShortcutItemFromShortDescription(getFramework(), text);
	                    if (item != null)
	                        item.keepDraggedSettings();
	                    addShortcut(item);
	
	                    e.dropComplete(true);
	                }
	                else
	                {
	                    e.rejectDrop();
	                }
                }
            }
        }
        catch (IOException ioe)
        {
        	// On a read failure the trace is printed and dropComplete is never called.
        	ioe.printStackTrace();
        }
        catch (UnsupportedFlavorException ufe)
        {
        	ufe.printStackTrace();
        }
    }

    public void dragEnter(DropTargetDragEvent e)
    {

    }

    public void dragExit(DropTargetEvent e)
    {
    	// clear the DropBorder
    	ShortcutItem.DropBorder.assign(null);
    }

    public void dragOver(DropTargetDragEvent e)
    {
        Point p = e.getLocation();
        // Only a filler under the pointer is highlighted. An item with a provider that is dragged
        // from a different bar gets its drag rejected and the highlight cleared, so such items can
        // only be dropped at the end of their own bar.
        Component c = SwingUtilities.getDeepestComponentAt(this, p.x, p.y);

        if (c instanceof ShortcutBar.ShortcutBarFiller)
        {
        	// if the last ShortcutItem is dragged around don't highlight position
            ShortcutBar.ShortcutBarFiller filler = (ShortcutBar.ShortcutBarFiller) c;
			if(!filler.getShortcutBar().isLastItemDragged() && ShortcutItem.s_draggedItem != null)
			{
				filler.drawDropBorder();
	            if(ShortcutItem.s_draggedItem.m_shortcutProvider != null)
	            {
	                if(ShortcutItem.s_draggedItem.getParent() != filler.getParent())
	                {
	                    e.rejectDrag();
	                    // clear the DropBorder
	                    ShortcutItem.DropBorder.assign(null);
	                }
	            }
			}
        }
    }

    public void dropActionChanged(DropTargetDragEvent e)
    {

    }
}
