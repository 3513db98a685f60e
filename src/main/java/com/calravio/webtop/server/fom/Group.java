/*
 * Layout group of controls or nested groups in a form, extending BaseGroup with display flags, an
 * id that marks it as a physical group, a parent id and a checkbox field. isLayouted and isArea
 * both derive from the layout type, so exactly one of them holds. toXML adds this group's
 * attributes and each child's XML, in list order, to the base element.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.fom.type.LayoutType;
import com.calravio.webtop.server.util.Position;

import java.util.List;

import org.jdom.Element;

public class Group extends BaseGroup implements IPhysicalGroup {
	private boolean m_showBox = false;
	private String m_checkboxField;
	private boolean m_showAsTabs = false;
	private String m_id;
	private boolean m_dashboardGroup;
	private boolean m_gridcontent;
	private boolean m_gridlabel;
	private String m_parentId;
	

	public Group() {
	}
	public Group(Position a_position) {
		setPosition(a_position);
	}
	
	public void accept(IControlOrGroupVisitor a_formVisitor) {
		a_formVisitor.visitGroup(this);
	}
	
	public boolean isContainer() {
		return true;
	}
	
	public boolean isLayouted() {
		return !isArea();
	}
	
	public boolean isArea() {
		return getLayoutType() == LayoutType.AREA;
	}
	
	public void setShowAsTabs(boolean a_bool) {
		m_showAsTabs = a_bool;
	}
	public boolean getShowAsTabs() {
		return m_showAsTabs;
	}
	
	public void setShowBox(boolean a_bool) {
		m_showBox = a_bool;
	}
	public boolean isBoxed() {
		return m_showBox;
	}
	
	public void setId(String a_id) {
		m_id = a_id;
	}
	public String getId() {
		return m_id;
	}
	/**
	 * Only groups with an id count as physical; the same id is written as the id attribute when
	 * present.
	 */
	public boolean isPhysicalGroup() {
		return m_id != null;
	}
	public void setCheckboxField(String a_sourceId) {
		m_checkboxField = a_sourceId;	
	}
	public String getCheckboxField() {
		return m_checkboxField;	
	}
	public boolean isDashboardGroup() {
		return m_dashboardGroup;
	}
	public void setDashboardGroup(boolean a_dashboardGroup) {
		m_dashboardGroup = a_dashboardGroup;
	}
	public void setParentId(String a_parentId) {
		m_parentId = a_parentId;
	}
	public String getParentId() {
		return m_parentId;
	}
	
	public String toString() {
		return Util.getShortClassname(getClass()) + ":" + getId();
	}
	
	Element toXML() {
		Element element = super.toXML();
		// id, parent_id and checkbox are written only when set; the other attributes are always
		// written, with cpr and size taken from the base class's children-per-row and child count.
		if(getId() != null) {
			element.setAttribute("id", getId());
		}
		if ( getParentId() != null )
			element.setAttribute("parent_id", getParentId());
		if ( getCheckboxField() != null )
			element.setAttribute("checkbox", getCheckboxField());
		element.setAttribute("cpr", Integer.toString(getChildrenPerRow()));
		element.setAttribute("size", Integer.toString(getChildCount()));
		element.setAttribute("boxed", Boolean.toString(isBoxed()));
		element.setAttribute("show_as_tabs", Boolean.toString(getShowAsTabs()));
		element.setAttribute("dashboard", Boolean.toString(isDashboardGroup()));
		element.setAttribute("is_grid_label", Boolean.toString(isGridlabel()));
		element.setAttribute("is_grid_content", Boolean.toString(isGridcontent()));
		List<ControlOrGroup> controlOrGroups = getControlOrGroups();
        for(ControlOrGroup controlOrGroup : controlOrGroups) {
			element.addContent(controlOrGroup.toXML());
		}
		// The alignment name is lower-cased, so a constant printing as Top is written as top.
		element.setAttribute("group_align", getGroupAlignment().toString().toLowerCase());
				
		return element;
	}
    public boolean isGridcontent() {
        return m_gridcontent;
    }
    public void setGridcontent(boolean gridcontent) {
        this.m_gridcontent = gridcontent;
    }
    public boolean isGridlabel() {
        return m_gridlabel;
    }
    public void setGridlabel(boolean gridlabel) {
        this.m_gridlabel = gridlabel;
    }
    
    /**
     * A group with zero or one child, or one that is boxed, counts as stretched; an unboxed group
     * with three children does not.
     */
    public boolean isStretched()
    {
    	if(getChildCount() <= 1 || isBoxed())
    		return true;
    	return false;
    }
    
    /**
     * A checkbox field makes the group non-empty even with no children; otherwise emptiness comes
     * from the base class.
     */
    public boolean isEmpty()
    {
    	if(getCheckboxField() == null) {
			return super.isEmpty();
		} else {
		 		return false;
		} 
		
    }
    
}
