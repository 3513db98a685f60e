/*
 * Contract for objects holding an ordered list of controls and groups: adding, removing and
 * replacing children, counting them and testing emptiness, reporting areas and groups, and keeping
 * a container orientation and group alignment.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.ContainerOrientation;
import com.calravio.webtop.server.fom.type.GroupAlignment;

import java.util.Collection;
import java.util.List;

public interface IControlOrGroupContainer {
	void add(ControlOrGroup a_controlOrGroup);
	void remove(ControlOrGroup a_controlOrGroup);
	void replace(ControlOrGroup a_oldControlOrGroup, ControlOrGroup a_newControlOrGroup);
	List<ControlOrGroup> getControlOrGroups();
	int getChildCount();
	boolean isEmpty();
	boolean isArea();
	List<Group> getAreas();
	boolean hasGroup();
	Collection<BaseGroup> getGroups();
	void setOrientation(ContainerOrientation a_orientation);
	ContainerOrientation getOrientation();
	GroupAlignment getGroupAlignment();
	void setGroupAlignment(GroupAlignment a_groupAlignment);
}
