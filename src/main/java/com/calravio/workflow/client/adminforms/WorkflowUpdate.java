/*
 * Builds a two-step admin form. The first step has server and port fields and a Download button;
 * the second is a read-only HTML pane listing manual steps for deploying the downloaded jar. On
 * initialization the form fetches stored workflow parameters to prefill the server and sets the
 * port to 8080. Download sends the server and port to the AdminServlet "workflow" handler with
 * method update.workflow. A non-null response opens a modal info dialog pointing the user to step
 * 2.
 */
package com.calravio.workflow.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.ButtonContainer;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class WorkflowUpdate extends AbstractFormWidget implements ActionListener {
	private JTextField m_server;
	private JTextField m_port;
	private JTextField m_location;
	private XGroup m_group2;

	public WorkflowUpdate(AbstractBackend a_backend, String a_formCode) {
		super(a_backend, a_formCode);

		ButtonContainer bc = new ButtonContainer(getFramework());
		setButtonContainer(bc);

		XWidgetFactory xWidgetFactory = getWF();

		// Create the main XContainer
		XContainer xContainer = xWidgetFactory.createXContainer("-1");

		// Create the high level groups and add them to the container
		XGroup groupAll = xWidgetFactory.createXGroup(3, 1, false, true, 0, null, null, false);

		// Labels sit in row 0 with their fields in row 1 below them, and the Download button is
		// placed later in row 2, column 0.
		XGroup group1 = xWidgetFactory.createXGroup(3, 2, true, true, 0, "Step 1: Download iFlow.jar(.update) file",
				null, false);
		JLabel serverLabel = new JLabel("Server");
		group1.addItem(serverLabel, 0, 0, 1, 3);
		m_server = JTextComponentCreator.createTextField();
		// setColumns sets the preferred width in character columns: 20 for a host name and 5 for a
		// port number.
		m_server.setColumns(20);
		group1.addItem(m_server, 1, 0, 1, 1);
		JLabel portLabel = new JLabel("Port");
		group1.addItem(portLabel, 0, 1, 1, 3);
		m_port = JTextComponentCreator.createTextField();
		m_port.setColumns(5);
		group1.addItem(m_port, 1, 1, 1, 1);

		// use xWidget factory
		m_group2 = xWidgetFactory.createXGroup(1, 0, true, true, 0, "Step 2: Deploy new iFlow.jar file", null, false);

		JEditorPane pane = new JEditorPane();
		pane.setPreferredSize(new Dimension(250, 250));
		// The content type must be set before setText so the markup below is rendered rather than
		// shown as literal text.
		pane.setContentType("text/html");
		pane.setEditable(false);
		String html = "<html><body style='font-size:12pt'>";
		html += "To deploy the downloaded iFlow.jar.update you need to:";
		html += "<ol><li>Stop the application server"
				+ "<li>Rename the iFlow.jar in <b>[webtop-webapp]/WEB-INF/lib</b> to iFlow.jar.OLD"
				+ "<li>Rename the iFlow.jar.UPDATE to iFlow.jar" + "<li>Start the application server again" + "</ol>";
		html += "</body></html>";
		pane.setText(html);
		m_group2.addItem(pane, 0, 0, 1, 1);
		JButton downloadFile = new JButton("Download");
		// actionPerformed matches this command string, so the two must stay identical.
		downloadFile.setActionCommand("download");
		downloadFile.addActionListener(this);
		// add new button
		group1.addItem(downloadFile, 2, 0, 1, 1);

		groupAll.addItem(group1, 0, 0, 1, 1);
		groupAll.addItem(m_group2, 2, 0, 1, 1);

		xContainer.addWidget(groupAll);

		add(groupAll, BorderLayout.CENTER);
	}

	public void initializeInResponseHandleThread() {
		getDefaults();
	}

	public String getTitleForHeader() {
		return "Update workflow integration component";
	}

	public String getTitleForTab() {
		return getTitleForHeader();
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String base = getFramework().getCommLib().getWebtopBaseUrl() + "servlet/";
		// Only the "download" command sends a request; any other command does nothing.
		if ("download".equals(actionEvent.getActionCommand())) {
			Request req = new Request(getFramework(), "AdminServlet", "workflow");
			req.setArg("webtop.method", "update.workflow");
			req.setArg("wf.update.server", m_server.getText());
			req.setArg("wf.update.port", m_port.getText());

			CommLib.InvokeLater r = new CommLib.InvokeLater() {
				public void run() {
					// A null response shows no dialog, so the user gets no confirmation.
					if (m_response != null) {
						// The qualified this makes the anonymous callback call the form's ready
						// method explicitly.
						WorkflowUpdate.this.ready();
					}
				}
			};

			req.send(r);
		}
	}

	public void ready() {
		ModalDialog.showInfo(getFramework(), "Download is complete. You can proceed with step 2.", "Ready");
	}

	private void getDefaults() {
		Request req = new Request(getFramework(), "AdminServlet", "workflow");
		req.setArg("webtop.method", "get.workflow.parameters");

		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			public void run() {
				if (m_response == null) {
					return;
				}

				// The server is prefilled from the same wf.server value the configuration form
				// loads.
				m_server.setText(m_response.getArg("wf.server"));
				// The port is always set to 8080 here and is not read from the response.
				m_port.setText("8080");
			}
		};

		req.send(r);
	}
}
