// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.awt;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilder;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardPanelImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * AWT page of a wizard panel: a content pane the panel fills. The component that last had the
 * focus gets it back when the page is entered again.
 */
public class DefaultAWTWizardPanelImpl extends Panel implements WizardPanelImpl, WizardBuilder, FocusListener
{
	private WizardPanel m_panel;
	private Panel m_contentPane;
	private Component m_lastFocused;

	public void setPanel(WizardPanel a_panel)
	{
		m_panel = a_panel;
	}

	public WizardPanel getPanel()
	{
		return m_panel;
	}

	public Container getContentPane()
	{
		return m_contentPane;
	}

	public void initialize(WizardBeanEvent a_event)
	{
		setLayout(new BorderLayout());
		add(m_contentPane = new Panel(), BorderLayout.CENTER);
	}

	public void entering(WizardBeanEvent a_event)
	{
		if (m_lastFocused != null && m_lastFocused.isShowing())
			m_lastFocused.requestFocus();
	}

	/**
	 * Called when a property of the panel bean has changed.
	 */
	public void propertyChanged(String a_name)
	{
		validate();
	}

	public void build(WizardBuilderSupport a_support)
	{
	}

	public String resolveString(String a_text)
	{
		return m_panel.resolveString(a_text);
	}

	public void logEvent(Object a_source, String a_level, Object a_content)
	{
		m_panel.logEvent(a_source, a_level, a_content);
	}

	protected void registerFocusListener(FocusListener a_listener, Container a_container)
	{
		for (int i = 0; i < a_container.getComponentCount(); i++)
		{
			Component comp = a_container.getComponent(i);
			comp.addFocusListener(a_listener);
			if (comp instanceof Container)
				registerFocusListener(a_listener, (Container) comp);
		}
	}

	protected void unregisterFocusListener(FocusListener a_listener, Container a_container)
	{
		for (int i = 0; i < a_container.getComponentCount(); i++)
		{
			Component comp = a_container.getComponent(i);
			comp.removeFocusListener(a_listener);
			if (comp instanceof Container)
				unregisterFocusListener(a_listener, (Container) comp);
		}
	}

	public void focusGained(FocusEvent a_event)
	{
		m_lastFocused = a_event.getComponent();
	}

	public void focusLost(FocusEvent a_event)
	{
	}
}
