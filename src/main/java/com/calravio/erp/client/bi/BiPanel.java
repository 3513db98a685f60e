/*
 * Holds one DsFramework per Backend, started when the panel is created and reused through
 * getInstance, along with the form most recently set. Setting a form also passes its framework on,
 * and DS messages taken from a session go to the framework's reader.
 */
package com.calravio.erp.client.bi;

import com.calravio.erp.client.Backend;
import com.calravio.erp.client.BiForm;
import com.calravio.erp.client.Session;

public class BiPanel {
	private DsFramework m_dsFramework = new DsFramework();
	private BiForm m_form;
	
	private BiPanel() {
		m_dsFramework.start();
	}
	public static BiPanel getInstance(Backend instanceCache){
		if (instanceCache.getBiPanel() == null){
			instanceCache.setBiPanel(new BiPanel());
		}
		return instanceCache.getBiPanel();
	}
	public DsFramework getDsFramework() {
		return m_dsFramework;
	}
	/**
	 * Returns the form only once: the field is cleared, so a second call gives null until
	 * setCurrentForm runs again.
	 */
	public BiForm getCurrentForm() {
		BiForm value = m_form;
		m_form = null;
		return value;
	}
	public void setCurrentForm(BiForm form) {
		m_form = form;
		m_dsFramework.setFramework(m_form.getFramework());
	}
	public void handleDsMessages(Session session) {
		handleDsMessages(session.getDsMessages());
	}
	private void handleDsMessages(String msg) {
		getDsFramework().getDsReader().handle(msg);
	}
	
}
