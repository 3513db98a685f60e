/*
 * Admin form for editing two client Java settings: the heap size, picked from a fixed combo list,
 * and a free-text JRE download URL. Opening the form sends a "getdata" request, and its callback
 * copies the server's values into both fields. The submit button then sends the current values
 * back with action "submit". Both requests go to "WebtopAdminServlet" with method
 * "client.java.configuration".
 */
package com.calravio.admin.client.forms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.widgets.XContainer;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.client.widgets.XWidgetFactory;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

/**
 * Client Java configuration: heap size and client JRE download URL
 */
public class HeapSizeForm extends AbstractFormWidget implements ActionListener{

	private static final long serialVersionUID = 1L;

	private static final String CLIENT_JAVA_CONFIGURATION = "Client Java Configuration";

	/**
	 * Serves as the combo's model and as the list that loaded values are matched against, so a
	 * value the server sends must appear here exactly to be selected.
	 */
	private final String[] heapSizes = {"default", "128", "256", "512", "1024", "2048"};

	private final JComboBox m_heapSizeCombo = new JComboBox(heapSizes);
	private XEdit jreDownloadUrl;

	/**
	 * Constructor showing the UI
	 * 
	 * @param backend the backend
	 * @param id the form id
	 */
	public HeapSizeForm(AbstractBackend backend, String id) {
		super(backend, id);

		// Index 0, "default", stays selected until the server answers, and also when the server's
		// value matches no entry.
		m_heapSizeCombo.setSelectedIndex(0);
		m_heapSizeCombo.setFocusable(true);

		/*
		 * Layout UI
		 */
		XWidgetFactory f = new XWidgetFactory(this);
		XContainer grid0 = f.createXContainer("-1");
		XGroup group2 = f.createXGroup(1, 1, false, true, 0, null, null, false);
		group2.setBorder(new EmptyBorder(5, 5, 5, 5));
		JButton submit = new JButton("submit");
		submit.setFocusable(true);
		submit.setActionCommand("submit");
		submit.addActionListener(this);

		XGroup heapSize = new XGroup(getFramework(), 3, 2, true, true, "Settings");
		heapSize.addItem(new JLabel("Heap Size (MB):"), 0, 0, 1, 1);
		heapSize.addItem(m_heapSizeCombo, 0, 1, 1, 1);
		heapSize.addItem(new JLabel("Client JRE Download URL:"), 1, 0, 1, 1);
		jreDownloadUrl = f.createXEdit(40, 200, 1);
		heapSize.addItem(jreDownloadUrl, 1, 1, 1, 1);
		heapSize.addItem(submit, 2, 0, 1, 1);
		group2.addItem(heapSize, 0, 0, 1, 1);

		grid0.addWidget(group2);
		add(group2, BorderLayout.NORTH);
	}

	@Override
	public String[] getHelpId() {
		return new String[] { "webtop/administration/onlinehelp_admin_console/client_java", VersionInfo.getVersion() };
	}

	/**
	 * Loads the current configuration from the server
	 */
	@Override
	public void open() {
		super.open();

		/*
		 * load values from the server
		 */
		Request request = new Request(getFramework(), "WebtopAdminServlet", "webtop");
		request.setArg("webtop.method", "client.java.configuration");
		request.setArg("action", "getdata");
		request.send(new CommLib.InvokeLater() {
			public void run() {
				// With no response, both fields keep their current contents.
				if (m_response == null)
					return;

				String value = m_response.getArg("heap.size");

				// compare value with items in combobox
				for (String heapSize : heapSizes) {
					// Calling equals on the list entry copes with a missing "heap.size" argument:
					// a null value matches nothing and the selection is left unchanged.
					if (heapSize.equals(value)) {
						m_heapSizeCombo.setSelectedItem(heapSize);
						break;
					}
				}

				jreDownloadUrl.datasourceValueChanged(m_response.getArg("jre.download.url"));
			}
		});
	}

	@Override
	public String getTitleForHeader() {
		return CLIENT_JAVA_CONFIGURATION;
	}

	@Override
	public String getTitleForTab() {
		return CLIENT_JAVA_CONFIGURATION;
	}

	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();
		if ("submit".equals(cmd)) {
			Request request = new Request(getFramework(), "WebtopAdminServlet", "webtop");
			request.setArg("webtop.method", "client.java.configuration");
			// cmd is always "submit" here, the same string set as the button's action command in
			// the constructor.
			request.setArg("action", cmd);

			// The selected entry is sent as shown, so "default" goes to the server as that literal
			// text, not as a number.
			request.setArg("heap.size", (String) m_heapSizeCombo.getSelectedItem());
			request.setArg("jre.download.url", jreDownloadUrl.getText());
			// A null callback means the server's reply to the submit is not acted on in this form.
			request.send(null);
		}
	}
}
