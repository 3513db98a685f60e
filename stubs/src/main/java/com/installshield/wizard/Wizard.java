// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard;

import com.installshield.wizard.console.DefaultConsoleWizardPanelImpl;
import com.installshield.wizard.service.WizardServices;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Holds the beans by id, the services and the user interface, and walks a panel through its
 * steps. Log events go to the log stream.
 */
public class Wizard
{
	private String m_title;
	private WizardServices m_services;
	private WizardUI m_ui;
	private Hashtable m_beans = new Hashtable();
	private PrintStream m_log;

	public Wizard(String a_title, PrintStream a_log)
	{
		m_title = a_title;
		m_log = a_log;
		m_services = new WizardServices(this);
	}

	public String getTitle()
	{
		return m_title;
	}

	public WizardServices getServices()
	{
		return m_services;
	}

	public WizardUI getUI()
	{
		return m_ui;
	}

	public void setUI(WizardUI a_ui)
	{
		m_ui = a_ui;
	}

	public WizardBean addBean(String a_beanId, WizardBean a_bean)
	{
		a_bean.setWizard(this, a_beanId);
		m_beans.put(a_beanId, a_bean);
		return a_bean;
	}

	public WizardBean getBean(String a_beanId)
	{
		return (WizardBean) m_beans.get(a_beanId);
	}

	public void logEvent(Object a_source, String a_level, Object a_content)
	{
		m_log.println("[" + a_level + "] " + a_source.getClass().getName() + ": " + a_content);
		if (a_content instanceof Throwable)
			((Throwable) a_content).printStackTrace(m_log);
		m_log.flush();
	}

	/**
	 * Shows a panel (through its console page, if it has one) unless it asks to be skipped; false
	 * when it did not let the user go on.
	 */
	public boolean runPanel(WizardPanel a_panel)
	{
		WizardBeanEvent event = new WizardBeanEvent(m_ui);
		if (!a_panel.queryEnter(event))
			return true;
		a_panel.entered(event);
		if (a_panel.getWizardPanelImpl() instanceof DefaultConsoleWizardPanelImpl
			&& !((DefaultConsoleWizardPanelImpl) a_panel.getWizardPanelImpl()).interact(event))
			return false;
		if (!a_panel.queryExit(event))
			return false;
		a_panel.exited(event);
		return true;
	}
}
