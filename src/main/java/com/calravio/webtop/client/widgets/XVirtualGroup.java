package com.calravio.webtop.client.widgets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A group that exists only in memory, not visually, holding a list of member objects. Showing or hiding the virtual
 * group shows or hides all of its members.
 */
public class XVirtualGroup implements IHideable
{

   /** Logical group Id */
   private int m_groupId;
   /** Visibility state of the virtual group */
   private boolean m_visible = true;
   /** direct parent group, if any */
   private XVirtualGroup m_parentGroup = null;
   /** XGroup object ( if exists ) representing the virtual group */
   private XGroup m_xgroupWidget = null;

   /** A map of all members ( including other contained groups ) */
   private Map<IHideable, IHideable> m_members;

   public XVirtualGroup(int a_groupId)
   {
      m_groupId = a_groupId;
      // A key maps to itself, so adding the same member twice keeps a single entry; members are
      // held by their equals/hashCode.
      m_members = new HashMap<IHideable, IHideable>(50);
   }

   public int getGroupId()
   {
      return m_groupId;
   }

   /**
    * Adds a member to list of members contained by this group
    * 
    * @param a_hideableObject
    */
   public void addMember(IHideable a_hideableObject)
   {
      m_members.put(a_hideableObject, a_hideableObject);
      // sets the member's parent group as itself if not already set
      if (!equals(a_hideableObject.getVirtualGroup()))
      {
         a_hideableObject.setVirtualGroup(this);
      }
   }

   public boolean hasMember(IHideable a_hideableObject)
   {
      return m_members.containsKey(a_hideableObject);
   }

   /**
    * Gets all members of this group
    * 
    * @return a view of the members
    */
   public Collection<IHideable> getMembers()
   {
      // The returned collection is a live view of the map, so later additions show up in it.
      return m_members.values();
   }

   /**
    * Sets the XGroup widget representing this virtual group
    * 
    * @param a_groupWidget
    */
   public void setXGroup(XGroup a_groupWidget)
   {
      m_xgroupWidget = a_groupWidget;
   }

   /**
    * @return the XGroup represented by this virtual group, or the first XGroup member if none was set. maybe null
    */
   public XGroup getXGroup()
   {
      if (m_xgroupWidget == null)
      {
         // HashMap order is unspecified, so with several XGroup members, which one is cached here
         // is arbitrary. The choice is kept for later calls.
         for (IHideable member : m_members.keySet())
         {
            // take the first occurence
            if (member instanceof XGroup)
            {
               m_xgroupWidget = (XGroup)member;
               break;
            }
         }

      }
      return m_xgroupWidget;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.webtop.client.widgets.IHideable#setVisible(boolean)
    */
   public void setVisible(boolean a_visible)
   {
      // The flag and every member are set together. A member placed in a hidden group afterwards
      // is not hidden until the next call.
      m_visible = a_visible;
      // adjusts all members to be visible or invisible accordingly
      for (IHideable member : m_members.values())
      {
         member.setVisible(a_visible);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.webtop.client.widgets.IHideable#isVisible()
    */
   public boolean isVisible()
   {
      // Visibility also depends on all ancestor groups. A cycle of parent groups would recurse
      // without end.
      if (!m_visible)
      {
         // -------------------------------------------
         // this itself is invisible, no need to check further
         return false;
      }
      else
      {
         // ------------------------------------------
         // must check for its parent if group is visible
         if (m_parentGroup != null && !m_parentGroup.isVisible())
         {
            // is visible, but parent group is not, so also non-visible
            return false;
         }
         else
         {
            // -------------------------------------------
            // visible, with virtual group parent missing or its visible
            return true;
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.webtop.client.widgets.IHideable#setVirtualGroup(com.calravio.webtop.client.widgets.XVirtualGroup)
    */
   public void setVirtualGroup(XVirtualGroup a_group)
   {
      m_parentGroup = a_group;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.calravio.webtop.client.widgets.IHideable#getVirtualGroup()
    */
   public XVirtualGroup getVirtualGroup()
   {
      return m_parentGroup;
   }

   public String getTabNumber()
   {
      // Tab "1" is the default when there is neither an XGroup nor a parent group. The group's own
      // XGroup takes precedence over the parent chain.
      String tabnumber = "1";
      if (getXGroup() != null)
      {// this virtual group represents a XGroup
         // use its tab info
         tabnumber = getXGroup().getTabNumber();
      }
      else
      {
         if (getVirtualGroup() != null)
         {
            // this virtual group's immediate parent is a virtual group
            // use its tab info
            tabnumber = getVirtualGroup().getTabNumber();
         }
      }
      return tabnumber;
   }
}
