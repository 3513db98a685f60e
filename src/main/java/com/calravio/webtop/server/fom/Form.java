/*
 * Root of a form model: it groups control sections by type and holds one data sources object,
 * common controls, user variables, satellites and a header. Sections live in a map keyed by their
 * type, while the first one added is remembered separately as the default. toXML writes the
 * sections and then the data sources, and getFormStructure wraps that under a Structure root
 * document.
 */
package com.calravio.webtop.server.fom;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

public class Form {

	// attributes
	public static int debugId = 0;
	private String m_header;
	private CommonControls m_commonControls;
	private final Map<String, Controls> m_controls = new HashMap<String, Controls>();
	private Controls m_firstControlSection = null;
	private DataSources m_dataSources;
	private Map<String, String> m_userVars;
	private Collection<String[]> m_satellites;
	private String m_id;

	// constructors
	public Form() {
		this.debugId = 0;
		
	}

	public Form(String a_id) {
		this();
		m_id = a_id;
	}
	
	//Associations
	public void setCommonControls(CommonControls a_commonControls) {
		m_commonControls = a_commonControls;
	}

	public CommonControls getCommonControls() {
		if (m_commonControls == null) {
			m_commonControls = new CommonControls();
		}
		return m_commonControls;
	}

	/**
	 * The first section ever added becomes the default; a later section with an existing type
	 * replaces that map entry but not the default.
	 */
	public void addControls(Controls a_controls) {
		if(m_firstControlSection == null) {
			m_firstControlSection = a_controls;
		}
		m_controls.put(a_controls.getType(), a_controls);
	}

	public Collection<Controls> getControls() {
		return m_controls.values();
	}

	/**
	 * Needs at least one earlier addControls call, since the default section starts as null.
	 */
	public String getDefaultControlsType() {
		return m_firstControlSection.getType();
	}

	public boolean hasControlsOfType(String a_type) {
		return m_controls.containsKey(a_type);
	}
	
	/**
	 * An unknown type is not an error: a placeholder section built with *unavailable* is created
	 * and registered, so it also appears in getControls and becomes the default if it is the
	 * first.
	 */
	public Controls getControlsOfType(String a_type) {
		Controls ctrls = m_controls.get(a_type);
		if (ctrls == null) {
			ctrls = new Controls(a_type, "*unavailable*");
			addControls(ctrls);
		}
		return ctrls;
	}
	
	public Set<String> getControlsTypes() {
		return m_controls.keySet();
	}

	public void setDataSources(DataSources a_dataSources) {
		m_dataSources = a_dataSources;
	}
	
	public DataSources getDataSources() {
		return m_dataSources;
	}

	/**
	 * Names get a u_ prefix, so x is stored as u_x; the map is created on first use, so
	 * getUserVars returns null before any add.
	 */
	public void addUserVar(String a_name, String a_value) {
		if(m_userVars == null) {
			m_userVars = new HashMap<String, String>();
		}
		m_userVars.put("u_" + a_name, a_value);
	}

	public Map<String, String> getUserVars() {
		return m_userVars;
	}
	
	/**
	 * Sections come out in HashMap order, not insertion order, and setDataSources must have been
	 * called first.
	 */
	public final Element toXML() {
		Element element = new Element(Util.getShortClassname(getClass()));
		for (Controls controls : getControls()) {
			element.addContent(controls.toXML());
		}
		element.addContent(m_dataSources.toXML());
		return element;
	}

	public Document getFormStructure() {
		Element rootElement = (new Element("Structure")).addContent(toXML());
		return new Document(rootElement);
	}
	
	public Collection<String[]> getSatellites() {
		return m_satellites;
	}
	
	public void setSatellites(Collection<String[]> satellites) {
		this.m_satellites = satellites;
	}

	public String getHeader() {
		return m_header;
	}
	public void setHeader(String a_header) {
		this.m_header = a_header;
	}

	public final String getId() {
		return m_id;
	}
}
