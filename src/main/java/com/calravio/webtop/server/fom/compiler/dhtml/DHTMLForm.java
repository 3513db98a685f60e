/*
 * Holds a compiled form: title, representation, header, a root group of widgets, and lists of data
 * sources and command handlers. It also holds user variables, a group structure, physical groups
 * per group id and satellites, each with a package-private or public setter. Widget queries walk
 * the root group afresh on each call. addCommandHandler appends a handler only when
 * isCommandHandler finds no duplicate.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.server.fom.LineFeed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * This class represents a form in object model. It has a title, a header and 
 * a root Group 
 */
public class DHTMLForm extends DHTMLPage {

	private String m_header;
	private String m_title;
	private String m_representation;
	/**
	 * Starts as an empty group so widget queries work before setRootGroup is called.
	 */
	private DHTMLGroup m_rootGroup = new DHTMLGroup();
	
	private List<DHTMLDataSource> m_dataSources = new ArrayList<DHTMLDataSource>();
	
	private List<IDHTMLCommandHandler> m_commandHandlers = new ArrayList<IDHTMLCommandHandler>();
	
	private Map<String, String> m_userVars;
	
	private Map<String, List<String>> m_groupMap;

	private Collection<String[]> m_satellites;

	private Map m_groupsById;

	public DHTMLForm() {
	}


	public DHTMLForm(String a_title, String a_representation) {
		setTitle(a_title);
		setRepresentation(a_representation);
	}

	
	public void setRootGroup(DHTMLGroup a_rootGroup) {
		m_rootGroup = a_rootGroup;
	}


	public DHTMLGroup getRootGroup() {
		return m_rootGroup;
	}

	
	public void setTitle(String a_title) {
		m_title = LineFeed.convert(a_title);
	}

	
	public String getTitle() {
		return m_title;
	}

	
	public void setRepresentation(String a_representation) {
		m_representation = a_representation;
	}


	public String getRepresentation() {
		return m_representation;
	}


	/**
	 * Returns all widget types.
	 */
	public List<Class<DHTMLWidget>> getAllWidgetTypes() {
		// Builds a new set from the current tree on each call, so the result reflects later
		// changes to the groups.
		DHTMLWidgetSet widgetSet = new DHTMLWidgetSet();
		m_rootGroup.addAllWidgetsTo(widgetSet);
		return widgetSet.getTypes();
	}

	
	/**
	 * Returns all widgets.
	 */
	public List<DHTMLWidget> getAllWidgets() {
		DHTMLWidgetSet widgetSet = new DHTMLWidgetSet();
		m_rootGroup.addAllWidgetsTo(widgetSet);
		return widgetSet.getWidgets();
	}
	
	
	public void addDataSource(DHTMLDataSource a_dataSource) {
		m_dataSources.add(a_dataSource);
	}
	
	
	/**
	 * Returns the form's own list, so any changes the caller makes to it show up in the form.
	 */
	public List<DHTMLDataSource> getDataSources() {
		return m_dataSources;
	}


	public void addCommandHandler(IDHTMLCommandHandler a_handler) {
		if(!isCommandHandler(a_handler)) {
			m_commandHandlers.add(a_handler);
		}
	}
	
	
	/**
	 * Handlers with another action ID never count as duplicates. With the same action ID, a
	 * handler counts as a duplicate if either side lacks non-empty labels or both first labels are
	 * equal. For different first labels, the new handler's alternative number becomes the match's
	 * number plus one and the scan continues. Example: existing "save" handlers labelled A (number
	 * 0) and B (number 1); a new "save" labelled C ends with number 2 and is added.
	 */
	private boolean isCommandHandler(IDHTMLCommandHandler a_handler) {
		Iterator  iter = getCommandHandlers().iterator();		
		
		while (iter.hasNext()) {
			IDHTMLCommandHandler handler = (IDHTMLCommandHandler) iter.next();
			if (a_handler.getActionID().equals(handler.getActionID()) ) {
				if (a_handler.getLabels() != null && 
						handler.getLabels() != null &&
								(a_handler.getLabels().length > 0 && handler.getLabels().length > 0)) {
					if (a_handler.getLabels()[0].equals(handler.getLabels()[0]) ) {
						return true;								
					}
					/* set AlternativeNumber to have unique Name for menu item
					 */
					a_handler.setAlternativeNumber(handler.getAlternativeNumber() + 1);
		      } else {
					return true;
				}
			}				
		}
		return false;
	}
	
	
	public List<IDHTMLCommandHandler> getCommandHandlers() {
		return m_commandHandlers;
	}
	
	final void setUserVars(Map<String, String> a_uservars) {
		m_userVars = a_uservars;
	}
	
	final Map<String, String> getUserVars() {
		return m_userVars;
	}
	

	/**
	 * returns the group Structure	
	 */
	public final Map<String, List<String>>getGroupStructure() {
		return m_groupMap;	
	}
	
	
	/**
	 * returns if there is a  group Structure	
	 */
	public final boolean hasGroupStructure() {
	
		// Null and empty maps both count as having no structure.
		if(m_groupMap == null || m_groupMap.isEmpty()) {
			return false;
		}
		return true;	
	}
	

/**
 * sets group Structure	
 * @param a_groupMap		 
 */	
	public final void setGroupStructure(Map<String, List<String>> a_groupMap) {
		m_groupMap = a_groupMap;
	}
	
	
	final Collection<String[]> getSatellites() {
		return m_satellites;
	}
	
	/**
	 * @return the physical groups of each group id of the group structure
	 */
	final Map getGroupMap() {
		return m_groupsById;
	}

	final void setGroupMap(Map a_groupsById) {
		m_groupsById = a_groupsById;
	}

	final void setSatellites(Collection<String[]> satellites) {
		m_satellites = satellites;
	}
	
	/**
	 * False for both a null and an empty collection.
	 */
	final boolean hasSatellites() {
		return m_satellites != null && m_satellites.size() > 0;
	}


	final String getHeader() {
		return m_header;
	}


	final void setHeader(String a_header) {
		m_header = a_header;
	}
	
}
