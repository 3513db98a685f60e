/*
 * Holds the user's web UI session settings and turns them into a settings XML tree.
 * getSettingsNode nests application "erp" with two categories: "settings", holding the
 * menubrowser's "show" flag, and "demsettings", holding the dataset's user, company, cm.company,
 * version, model and optimization.phase properties. Each property value is stored as CDATA
 * content.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.xml.XMLElement;

public class NewWebUIInfo {
	private String user;
	private String company;
    private String cmCompany;
	private String version;
	private String model;
    private String optimizationPhase;
	private String language;
	/**
	 * Defaults to true, so the menubrowser "show" property is written as "true" unless
	 * setShowErpMenu(false) is called.
	 */
	private boolean showErpMenu = true;
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getOptimizationPhase() {
		return optimizationPhase;
	}
	public void setOptimizationPhase(String optimizationPhase) {
		this.optimizationPhase = optimizationPhase;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

	public void setShowErpMenu(boolean show) {
		showErpMenu = show;
	}

	public boolean isShowErpMenu() {
		return showErpMenu;
	}

	/**
	 * Builds a fresh tree on each call from the current field values, shaped as settings >
	 * application > category > component > property, with each level named by its name attribute.
	 */
	public XMLElement getSettingsNode() {
		XMLElement root = new XMLElement();
		root.setName("settings");
		XMLElement erpApp = addApplicationNode(root, "erp");
		XMLElement setCat = addCategoryNode(erpApp, "settings");
		XMLElement menuComp = addComponentNode(setCat, "menubrowser");
		String showCompVal = isShowErpMenu() ? "true" : "false";
		addPropertyNode(menuComp, "show", showCompVal);

		XMLElement demSetCat = addCategoryNode(erpApp, "demsettings");
		XMLElement dataSetComp = addComponentNode(demSetCat, "dataset");
		addPropertyNode(dataSetComp, "user", getUser());
		addPropertyNode(dataSetComp, "company", getCompany());
  	    addPropertyNode(dataSetComp, "cm.company", getCmCompany());
		addPropertyNode(dataSetComp, "version", getVersion());
		addPropertyNode(dataSetComp, "model", getModel());
		addPropertyNode(dataSetComp, "optimization.phase", getOptimizationPhase());
		return root;
	}
	
	/**
	 * Each add helper creates a named element with a name attribute, attaches it to the given
	 * parent and returns it so the next level can be nested under it.
	 */
	private XMLElement addApplicationNode(XMLElement settingsNode, String name) {
		XMLElement appNode = new XMLElement();
		appNode.setName("application");
		appNode.setAttribute("name", name);
		settingsNode.addChild(appNode);
		return appNode;
	}
	
	private XMLElement addCategoryNode(XMLElement appNode, String name) {
		XMLElement catNode = new XMLElement();
		catNode.setName("category");
		catNode.setAttribute("name", name);		
		appNode.addChild(catNode);		
		return catNode;
	}

	private XMLElement addComponentNode(XMLElement catNode, String name) {
		XMLElement compNode = new XMLElement();
		compNode.setName("component");
		compNode.setAttribute("name", name);		
		catNode.addChild(compNode);
		return compNode;
	}	
	
	/**
	 * The value becomes the element's CDATA content rather than an attribute, so the property name
	 * and its value are read from different places.
	 */
	private XMLElement addPropertyNode(XMLElement compNode, String name, String value) {
		XMLElement propNode = new XMLElement();
		propNode.setName("property");
		propNode.setAttribute("name", name);
		propNode.setContentCDATA(value);		
		compNode.addChild(propNode);
		return propNode;
	}
    public String getCmCompany() {
        return this.cmCompany;
    }

    public void setCmCompany(String cmCompany) {
        this.cmCompany = cmCompany;
    }

}
