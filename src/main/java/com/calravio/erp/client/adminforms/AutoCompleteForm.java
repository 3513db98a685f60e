/*
 * Shows an admin form for three auto complete settings (enabled flag, maximum entries and default
 * interval in milliseconds) and exchanges them with the "AutoCompleteServlet" request target.
 * Initialization sends "getparams" without waiting, and handleResponse copies the autocomplete,
 * maxentries and interval1 arguments into the widgets. The Ok and Cancel commands are created
 * through the inner data source. Their ids reach sendRequest through actionPerformed or onCommand,
 * and the form then closes. Only "saveparams" attaches the current field values.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminDataSource;
import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.Command;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AutoCompleteForm extends AdminForm implements ActionListener
{

	private AdminDataSource m_dataSource;
	private JCheckBox m_autoComplete;
	private JTextField m_maxEntries;
	private JTextField m_timer;
	private Command m_ok;
	private Command m_cancel;
	
	public AutoCompleteForm(AbstractBackend backend, String name)
	{
		super(backend, name);
	
		// The data source creates the Ok and Cancel commands, and this form receives their
		// actions.
		m_dataSource = new AutoCompleteDataSource();
		m_dataSource.setDataSourceActionListener(this);
		
		XWidgetFactory wf = getWF();
		XContainer container = wf.createXContainer("-1");

		XGroup group = wf.createXGroup(3, 3, true, true, 0, getTitleForHeader(), null, false);
		// Labels sit in column 0 and inputs in column 1, one setting per row from 0 to 2.
		group.addItem(new JLabel("AutoComplete Enabled"), 0, 0, 1, 1);
		m_autoComplete = new JCheckBox();
		m_autoComplete.setFocusable(true);
		group.addItem(m_autoComplete, 0, 1, 1, 1);
		group.addItem(new JLabel("Maximum no of Entries"), 1, 0, 1, 1);
		m_maxEntries = JTextComponentCreator.createTextField();
		m_maxEntries.setColumns(5);
		m_maxEntries.setFocusable(true);
		m_maxEntries.setToolTipText("Maximum number of entries that will be shown in the auto complete list");
		group.addItem(m_maxEntries, 1, 1, 1, 1);
		group.addItem(new JLabel("Default interval time in ms"), 2, 0, 1, 1);
		m_timer = JTextComponentCreator.createTextField();
		m_timer.setColumns(5);
		m_timer.setFocusable(true);
		m_timer.setToolTipText("If an edit field gets the focus, auto complete requests will be send at regular intervals. This is the default interval in milliseconds that will be used");
		group.addItem(m_timer, 2, 1, 1, 1);
		container.addWidget(group);
		this.add(group, BorderLayout.CENTER);
		
		setButtonContainer(new ButtonContainer(getFramework()));
		// The command ids double as the request method names that sendRequest sends.
		m_ok = m_dataSource.createCommand("saveparams", new String[] { "Ok" });
		m_cancel = m_dataSource.createCommand("cancel", new String[] { "Cancel" });
		m_ok.enable();
		m_cancel.enable();
		
		getButtonContainer().showTabCommandButton(m_ok, false, false, "");
		getButtonContainer().showTabCommandButton(m_cancel, false, false, "");
		// Refresh runs after both buttons are shown so the container lays out the pair together.
		getButtonContainer().refresh();
		
		m_dataSource.setDataSourceActionListener(this);
	}
	
	public String[] getHelpId()
	{
		return new String[] { "webtop/administration/onlinehelp_admin_console/auto_complete", VersionInfo.getVersion() };
	}

	protected void initializeInResponseHandleThread()
	{
		// Requests the stored values without waiting, so the fields stay blank until the response
		// arrives.
		sendRequest("getparams", false);
	}
	
  protected void handleResponse(Response response)
  {
    // A null response leaves all three fields as they were.
    if (response == null)
      return;

    String autocomplete = response.getArg("autocomplete");
    // Any value other than exactly "true", including null, leaves the box unchecked.
    m_autoComplete.setSelected("true".equals(autocomplete));
    m_maxEntries.setText(response.getArg("maxentries"));
    m_timer.setText(response.getArg("interval1"));
  }

	public String getTitleForHeader()
	{
		return "Auto Complete Parameters";
	}

	public void actionPerformed(ActionEvent e)
	{
		// The action command becomes the request method, and the request is waited on before the
		// form closes.
		String command = e.getActionCommand();
		sendRequest(command, true);
		close();
	}
	
  public void onCommand(String commandId, Integer mode, Component component)
  {
    sendRequest(commandId, true);
    close();
  }

  private void sendRequest(String method, boolean waitForResponse)
  {
    Request request = new Request(getFramework(), "AutoCompleteServlet", "erp");

    request.setArg("method", method);
    // Only a save carries field values, and the two numbers are sent as typed, with no numeric
    // check here.
    if("saveparams".equals(method))
    {
    	request.setArg("autocomplete", (m_autoComplete.isSelected() ? "true" : "false"));
    	request.setArg("maxentries", m_maxEntries.getText());
    	request.setArg("interval1", m_timer.getText());
    }

    sendRequest(request, waitForResponse);
	}
	
	protected class AutoCompleteDataSource extends AdminDataSource
	{
		/**
		 * Nothing is loaded here because the fields are filled from the getparams response
		 * instead.
		 */
		public void populate()
		{
		}
	}
}
