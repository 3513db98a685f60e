package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Group;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Used to manage collections of DHTML Groups and thier members.
 * 
 * Usefull methods will include getting all the groups and getting the members of any given group.
 */
public class DHTMLGroupAndMemberCollection  {
	
	// map that stores group and thier members.
	private Map m_groupAndMembers;
	
	/**
	 * Colletion of groups and their members
	 */
	public DHTMLGroupAndMemberCollection() {
		m_groupAndMembers = new HashMap();
	}
	
	/**
	 * Adds a group to the collection.
	 * @param group Group
	 */
	final void addGroup(Group group) throws ClassCastException {
		// Groups that are not physical are silently ignored, so a later get of their members finds
		// nothing.
		if ( group.isPhysicalGroup() && !hasGroup(group) )
			m_groupAndMembers.put(group, new Vector());
	}
	
	/**
	 * Gets the members Of a given group, or <code>null</code> if the given group is not in the collection
	 * @param group Group whose members should be returned
	 * @return Collection
	 */
	final Collection getMembersOfGroup( Group group ) {
		if (hasGroup(group)) 
			return (Vector)m_groupAndMembers.get(group);
		else
			return null;
	}
	
	
	/**
	 * Is the given group in the collection.
	 * @param group the group to check for existence in the collection
	 * @return boolean
	 */
	final boolean hasGroup( Group group ) {
		// A null group is reported as absent rather than passed to the map.
		return ( group != null && m_groupAndMembers.containsKey(group) );
	}
	
	/**
	 * Is the group with the given id in the collection.
	 * @param id the name of the group 
	 * @return boolean
	 */
	final boolean hasGroup( String id ) {
		// Linear scan over all groups, comparing ids rather than Group identity.
		Iterator iter = m_groupAndMembers.keySet().iterator();
		
		while( iter.hasNext() ) {
			if ( ( (Group)iter.next() ).getId().equals(id) )
				return true;
		}
		return false;
	}
	
	/**
	 * Add a control or group as a member of the specified group.
	 * @param member ControlOrGroup to be added as a member of the 'group' group.
	 * @param group Group to be added to the collection is not already present.
	 */
	final void addMember( ControlOrGroup member, Group group ) throws ClassCastException {
		if ( !hasGroup(group) )
			addGroup(group);
		
		// Null when addGroup ignored a non-physical group; such a group takes no members.
		Vector v = (Vector) m_groupAndMembers.get( group );
		if ( v == null )
			return;
		
		//
		// we have to be carfull when a group is added n times, we only want to add it as a member once.
		//
		boolean canAdd = true;
		// A group is never added as a member of itself, nor twice under the same id even when the
		// instances differ.
		if( member instanceof Group ) {
			canAdd = !((Group)member).getId().equals( group.getId() );
			
			// The loop stops as soon as a member group with the same id is found.
			for( Enumeration members = v.elements(); members.hasMoreElements() && canAdd; ) {
				ControlOrGroup cg = (ControlOrGroup)members.nextElement();
				if ( cg instanceof Group ) {
					canAdd = !((Group)cg).getId().equals( ((Group)member).getId() );
				}
			}			
		}
		
		// Controls are kept unique by equals; groups pass both the id check and this one.
		if ( !v.contains( member ) && canAdd ) {
			v.addElement( member );
		}
	}
	
	/**
	 * Returns the child group ids of a given group as vector.
	 * @param grp
	 * @return java.util.Vector
	 */
	final Vector getChildGroupIds( Group grp ) {
		Vector result = new Vector();
		// Null for a group not in the collection, and calling iterator() on it then throws before
		// the null check below.
		Collection members = getMembersOfGroup(grp);
		
		Iterator iter = members.iterator();
		while( iter != null && iter.hasNext() ) {
			Object child = iter.next();
			if ( child instanceof Group ) {
				result.addElement( ((Group)child).getId() );
			}			
		}
		
		return result;
	}
	
	/**
	 * Returns the child group ids of a list of groups that have the same base id.
	 * 
	 */
	final Set getChildGroupIds(String id) {
		// TreeSet sorts the ids and drops duplicates across all groups sharing the id.
		Set result = new TreeSet();
		
		//
		// Get the list of groups whose id matches the passed in one.
		//
		Iterator grpnames = getGroupsWithId(id).iterator();
		while( grpnames.hasNext() ) {
			Group grp = (Group)grpnames.next();
			result.addAll( getChildGroupIds( grp ) );
		}
		
		return result;
	}
	
	/**
	 * Get a list of group whose names math the passed in string.
	 * @param name
	 * @return java.util.List
	 */
	final List getGroupsWithId(String name) {
		List result = new ArrayList();
		
		Iterator groups = m_groupAndMembers.keySet().iterator();
		
		while( groups.hasNext() ) {
			Group grp = (Group)groups.next();
			// Comparing from the name side means a group with a null id never matches; a null name
			// throws.
			if ( name.equals(grp.getId()) )
				result.add( grp );
		}	
		
		return result;
	}
	
	/**
	 * Returns the set of groups in the collection, or <code>null</code> if it is empty.
	 * @return java.util.Set
	 */
	final Set getAllGroups() {
		// An empty collection yields null rather than an empty set; callers must check hasGroups()
		// first.
		if ( m_groupAndMembers.size() > 0 )
			return m_groupAndMembers.keySet();
		else 
			return null;
	}
	
	/**
	 * Does the set contain any groups.
	 * @return boolean
	 */
	final boolean hasGroups() {
		return getAllGroups() != null;					
	}
}
