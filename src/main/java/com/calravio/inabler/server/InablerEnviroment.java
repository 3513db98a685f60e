/*
 * Holds the descriptive settings of one inabler application (ID, host, system, version, protocol,
 * port and platform), set by the constructor and changed through setters. As an Application it
 * supplies only a controller, an ID and a language code, and its other interface methods return
 * null. getController shares one SoController through the ControllerManager singleton, creating
 * and registering it on first use.
 */
package com.calravio.inabler.server;

import com.infinium.base.Application;
import com.infinium.base.Context;
import com.infinium.base.Controller;
import com.infinium.base.ControllerManager;
import com.infinium.base.Manager;
import com.infinium.base.ProcessingException;
import com.infinium.base.Resource;
import com.infinium.base.User;
import com.infinium.beans.Login;
import com.infinium.so.SoController;
import com.calravio.webtop.server.util.WebtopUtils;

import org.xml.sax.XMLReader;

public class InablerEnviroment implements Application{
	
	private String m_host;
	private String m_system;
	private String m_version;
	private String m_protocol;
	private String m_port;
	private String m_platform;
	private String m_id;
	/**
	 * Not set by the constructor, so getLanguageCode returns null until setLanguageCode is called.
	 */
	private String m_languageCode;

	/**
	 * Constructor for InablerEnviroment.
	 */
	public InablerEnviroment(String id, String host, String system, String version, String protocol, String port, String platform) {
		super();
		// Arguments are stored in the order id, host, system, version, protocol, port, platform,
		// matching how InablerBackend passes them.
		this.m_id = id;
		this.m_host = host;
		this.m_system = system;
		this.m_version = version;
		this.m_protocol = protocol;
		this.m_port = port;
		this.m_platform = platform;

	}

	public String getHost() {
		return m_host;
	}

	/**
	 * @see com.infinium.base.Application#getContext()
	 */
	public Context getContext() {
		return null;
	}

	/**
	 * @see com.infinium.base.Application#getController()
	 */
	public Controller getController() throws ProcessingException {
		Manager cm = ControllerManager.getInstance();
		// Looks up the controller under the same name that is given to the SoController
		// constructed below.
		Resource controller = (Controller)cm.get("SoController",false);
		if(controller==null) {
			controller = new SoController("SoController");
			// Registers the new controller with the manager so later calls can find it instead of
			// creating another one.
			cm.add(controller);
		}
		return (Controller)controller;
	}

	/**
	 * @see com.infinium.base.Application#getId()
	 */
	public String getId() {
		return m_id;
	}

	/**
	 * @see com.infinium.base.Application#getPath()
	 */
	public String getPath() {
		return null;
	}

	/**
	 * @see com.infinium.base.Application#getUser(boolean)
	 */
	public User getUser(boolean isLogin) throws ProcessingException {
		return null;
	}

	/**
	 * @see com.infinium.base.Application#getXMLReader(XMLReader, Context)
	 */
	public XMLReader getXMLReader(XMLReader src, Context context)
		throws ProcessingException {
		return null;
	}

	/**
	 * @see com.infinium.base.Application#loginUser(Login)
	 */
	public User loginUser(Login login) throws ProcessingException {
		return null;
	}

	/**
	 * @see com.infinium.base.Application#loginUser(String, String, String)
	 */
	public User loginUser(String userId, String password, String languageCode) throws ProcessingException {
		return null;
	}

	/**
	 * @see com.infinium.base.Application#getLanguageCode()
	 */
	public String getLanguageCode() {
		return m_languageCode;
	}

	public void setHost(String string) {
		m_host = string;
	}

	public String getPlatform() {
		return m_platform;
	}

	public void setPlatform(String string) {
		m_platform = string;
	}

	public String getPort() {
		return m_port;
	}

	public void setPort(String string) {
		m_port = string;
	}

	public String getProtocol() {
		return m_protocol;
	}

	public void setProtocol(String string) {
		m_protocol = string;
	}

	public String getSystem() {
		return m_system;
	}

	public void setSystem(String string) {
		m_system = string;
	}

	/**
	 * Returns the version.
	 * @return String
	 */
	 public String getVersion() {
		 return this.m_version;
	 }

	 /**
	  * Sets the version.
	  * @param version The version to set
	  */
	 public void setVersion(String version) {
		 this.m_version = version;
	 }

	 /**
	  * Sets the id.
	  * @param id The id to set
	  */
	 public void setId(String id) {
		 this.m_id = id;
	 }

	public Object getContextPath() {
		// Built on every call from the Webtop config path; it matches the admin configDir set in
		// InablerAuthenticator.
		return WebtopUtils.getWebtopConfigPath() + "inabler";

	}

	 public String getContentType() {
		 return null;
	 }

	public void setLanguageCode(String languageCode) {
		this.m_languageCode = languageCode;
	}
}
