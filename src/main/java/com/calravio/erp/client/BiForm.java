/*
 * Form that hosts one window component, centered in the form's main area. The constructor wires a
 * new data source into the session handler and registers the form with the backend's shared panel,
 * which then handles the session's messages. The window is attached later, and only once, through
 * setDsMWindow; close and help requests are passed on to it.
 */
package com.calravio.erp.client;

import com.calravio.erp.client.bi.BiPanel;
import com.calravio.erp.client.bi.DsMwindow;
import com.calravio.webtop.client.CenteredPane;
import com.calravio.webtop.client.StaticDropShadowBorder;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;

public class BiForm extends ERPForm
{
	private DsMwindow m_window;
	
	public BiForm(Backend backend, String objectId, Session session)
	{
		super(backend, session.getCode(), session);
		setActionType("session");
		setTabIconActiveTab("erp/client/icons/erp.png");
		
	  // Create a datasource
		DataSource dataSource = createDataSource();
		
		// tell the session handler it has a datasource
		getFourGLSessionHandler().setDataSource(dataSource);
		
		// Register this form with the BI panel
		BiPanel.getInstance((Backend)getBackend()).setCurrentForm(this);
		// Runs after setCurrentForm, so this form is already current when the panel processes the
		// session's messages.
		BiPanel.getInstance((Backend)getBackend()).handleDsMessages(session);
	}

	@Override
	public void initialize()
	{
		super.initialize();
		// We don't want customize button etc. so we set the flags here
		setEnableCustomize(false);
		setShowCustomizedIcon(false);
	}

	public void setDsMWindow(DsMwindow session)
	{
		if (m_window != null)
		{
			// A second call throws instead of adding a second centered pane.
			throw new RuntimeException("setDsMWindow can only be called once.");
		}
		m_window = session;
		m_window.getComponent().setBorder(new StaticDropShadowBorder());
		CenteredPane centeredPane = new CenteredPane(getFramework());
		centeredPane.setCenteredComponent(m_window.getComponent(), JSplitPane.HORIZONTAL_SPLIT);
		add(centeredPane,BorderLayout.CENTER);
	}

	@Override
	public void onBeforeClose()
	{
		// Needs setDsMWindow to have run first, since m_window is only assigned there.
		m_window.windowClosing();
	}
	
	public void onHelp()
	{
		m_window.onHelp();
	}
}
