/*
 * Builds an admin form for viewing and editing workflow integration settings: the server version,
 * the workflow server, whether saving the password is allowed, and how refresh behaves. The
 * constructor lays out three titled groups and a Submit button in one column pinned to the top of
 * the form. When the framework calls initializeInResponseHandleThread, a request to the
 * AdminServlet "workflow" handler fetches the stored values, and a callback copies them into the
 * widgets. Pressing Submit sends the current widget values back to the same handler with a save
 * method. Checkbox states travel as the strings "on" and "off".
 */
package com.calravio.workflow.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * GUI-form implementations must extend AbstractFormWidget. 
 */
public class WorkflowConfiguration extends AbstractFormWidget implements ActionListener {
	private JTextField m_server;
	private JCheckBox m_saveAllowed;
	private JCheckBox m_refresh;
	private JCheckBox m_auto;
	private JTextField m_interval;
	private JComboBox m_version;
	private JButton m_submit;

	public WorkflowConfiguration(AbstractBackend a_backend, String a_formCode) {
		super(a_backend, a_formCode);
		// The outer grid has 4 rows and 1 column: one row for each titled group and one for the
		// Submit button, filled as rows 0 to 3 below.
		XGroup groupall = new XGroup(getFramework(), 4, 1, true, false, null);

		// Version
		XGroup group0 = new XGroup(getFramework(), 2, 2, true, false, "Fujitsu Interstage BPM");

		JLabel l0 = new JLabel("Version");
		// The version list is fixed here. When a loaded version is not in this list,
		// setSelectedItem on an uneditable JComboBox leaves the current selection as it is.
		m_version = new JComboBox(new String[] { "6.2", "7.4", "11.0" });

		group0.addItem(l0, 0, 0, 1, 1);
		group0.addItem(m_version, 0, 1, 1, 1);

		JTextArea help = JTextComponentCreator.createTextArea();
		help.setWrapStyleWord(true);
		help.setLineWrap(true);
		StringBuffer sb = new StringBuffer();
		sb.append("For version 6.2 and 7.4 copy the iFlow.jar from the workflow server to WEB-INF/lib/iFlow.jar ");
		sb.append("and restart the web server.\n");
		sb.append("For version 11.0 a copy of iFlow.jar is not needed.");
		help.setText(sb.toString());

		// The help text spans both columns of row 1, under the label and the combo box.
		group0.addItem(help, 1, 0, 1, 2);

		// Authentication
		XGroup group1 = new XGroup(getFramework(), 2, 2, true, false, "Login configuration");

		JLabel l1 = new JLabel("Workflow server");
		group1.addItem(l1, 0, 0, 1, 1);
		m_server = JTextComponentCreator.createTextField();
		m_server.setPreferredSize(new Dimension(100, 20));
		group1.addItem(m_server, 0, 1, 1, 1);
		m_saveAllowed = new JCheckBox("Allowed to save password");
		group1.addItem(m_saveAllowed, 1, 0, 1, 1);

		// Refresh
		XGroup group2 = new XGroup(getFramework(), 3, 1, true, false, "Refresh configuration");
		m_refresh = new JCheckBox("Activate refresh mechanism");
		group2.addItem(m_refresh, 0, 0, 1, 1);
		m_auto = new JCheckBox("Automatically refresh worklist");
		group2.addItem(m_auto, 1, 0, 1, 1);
		JLabel l3 = new JLabel("Specify the refresh interval (60..n seconds).");
		group2.addItem(l3, 2, 0, 1, 1);
		m_interval = JTextComponentCreator.createTextField();
		m_interval.setPreferredSize(new Dimension(100, 20));
		group2.addItem(m_interval, 2, 1, 1, 1);

		m_submit = new JButton("Submit");
		// The form listens for its own button. actionPerformed saves without checking the event
		// source, so this is the only control that should register it.
		m_submit.addActionListener(this);

		groupall.addItem(group0, 0, 0, 1, 1);
		groupall.addItem(group1, 1, 0, 1, 1);
		groupall.addItem(group2, 2, 0, 1, 1);
		groupall.addItem(m_submit, 3, 0, 1, 1);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Placing the groups at NORTH keeps them at their preferred height at the top instead of
		// stretching them to fill the panel.
		panel.add(groupall, BorderLayout.NORTH);

		add(panel, BorderLayout.CENTER);
	}

	public String[] getHelpId() {
		// The second string in the array will be the version no
		return new String[] { "webtop/administration/onlinehelp_admin_console/workflow_configuration",
				VersionInfo.getVersion() };
	}

	public void initializeInResponseHandleThread() {
		getSettings();
	}

	public String getTitleForHeader() {
		return "Workflow Configuration";
	}

	public String getTitleForTab() {
		return getTitleForHeader();
	}

	private void getSettings() {
		// Loading and saving address the same servlet and handler and differ only in the
		// webtop.method argument.
		Request req = new Request(getFramework(), "AdminServlet", "workflow");
		req.setArg("webtop.method", "get.workflow.parameters");

		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			public void run() {
				// With no response, the widgets keep their constructed state: empty text fields,
				// the first version selected, and all boxes unchecked.
				if (m_response == null) {
					return;
				}

				m_version.setSelectedItem(m_response.getArg("wf.version"));
				m_server.setText(m_response.getArg("wf.server"));
				// Only the exact string "on" checks a box. A missing argument gives null, and
				// "on".equals(null) is false, so the box stays unchecked.
				m_saveAllowed.setSelected("on".equals(m_response.getArg("wf.save.allow.password")));
				m_refresh.setSelected("on".equals(m_response.getArg("wf.auto.refresh")));
				m_auto.setSelected("on".equals(m_response.getArg("wf.auto.refresh.worklist")));
				m_interval.setText(m_response.getArg("wf.refresh.interval"));
			}
		};

		req.send(r);
	}

	private void saveSettings() {
		Request req = new Request(getFramework(), "AdminServlet", "workflow");
		req.setArg("webtop.method", "save.workflow.parameters");

		// The empty-string concatenation turns the selected Object into text, for example "7.4".
		req.setArg("wf.version", "" + m_version.getSelectedItem());
		req.setArg("wf.server", m_server.getText());
		req.setArg("wf.auto.refresh", m_refresh.isSelected() ? "on" : "off");
		req.setArg("wf.auto.refresh.worklist", m_auto.isSelected() ? "on" : "off");
		// The interval is sent as the raw text in the field, without parsing.
		req.setArg("wf.refresh.interval", m_interval.getText());
		req.setArg("wf.allow.save.password", m_saveAllowed.isSelected() ? "on" : "off");

		// The callback does nothing, so the widgets are not reloaded from the server after a save.
		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			public void run() {
			}
		};

		req.send(r);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		saveSettings();
	}
}
