/*
 * Builds the admin form for the client's Java settings, which has a heap-size drop-down, a JRE
 * download URL field and a submit button. open() asks WebtopAdminServlet for the stored values
 * with action "getdata" and fills both widgets in the reply callback. actionPerformed() sends the
 * current selection and URL back under the same "webtop.method" with action "submit". The combo
 * box and edit field are the shared state that both paths read or write.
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
 * Displays form to choose the Heap Size of the client
 */

public class HeapSizeForm extends AbstractFormWidget implements ActionListener
{

	private static final long serialVersionUID = 1L;
	private static final String CLIENT_JAVA_CONFIGURATION = "Client Java Configuration";
	/**
	 * These strings are both the combo items and the only values open() will accept from the
	 * server; "default" sits at index 0.
	 */
	private final String[] heapSizes = new String[]{"default", "128", "256", "512", "1024", "2048"};
	private final JComboBox m_heapSizeCombo = new JComboBox(heapSizes);
	private XEdit jreDownloadUrl;

	public HeapSizeForm(AbstractBackend a_backend, String a_formCode)
	{
		super(a_backend, a_formCode);

		// Index 0 selects "default", which stays shown until a reply selects a listed size.
		m_heapSizeCombo.setSelectedIndex(0);
		m_heapSizeCombo.setFocusable(true);

		XWidgetFactory wf = new XWidgetFactory(this);

		// create the container for embedding in the form; note that the
		// container is empty for now
		XContainer xContainer = wf.createXContainer("-1");

		// create body group
		XGroup xGroup = wf.createXGroup(
				1, // number of rows
				1, // number of columns
				false,
				true,
				0,
				null,
				null,
				false);

		xGroup.setBorder(new EmptyBorder(5, 5, 5, 5));

		JButton submitButton = new JButton("submit");
		submitButton.setFocusable(true);
		submitButton.setActionCommand("submit");
		submitButton.addActionListener(this);

		// Three rows by two columns: heap size in row 0, URL in row 1, and the submit button in
		// row 2, column 0.
		XGroup group = new XGroup(getFramework(), 3, 2, true, true, "Settings");
		group.addItem(new JLabel("Heap Size (MB):"), 0, 0, 1, 1);
		group.addItem(m_heapSizeCombo, 0, 1, 1, 1);

		group.addItem(new JLabel("Client JRE Download URL:"), 1, 0, 1, 1);

		jreDownloadUrl = wf.createXEdit(40, 200, 1);
		group.addItem(jreDownloadUrl, 1, 1, 1, 1);

		group.addItem(submitButton, 2, 0, 1, 1);

		xGroup.addItem(group, 0, 0, 1, 1);

		xContainer.addWidget(xGroup);
		add(xGroup, BorderLayout.NORTH);
	}

	public String[] getHelpId()
	{
		return new String[]
		{ "webtop/administration/onlinehelp_admin_console/client_java",
				VersionInfo.getVersion() };

	}

	public void open()
	{
		super.open();
		Request req = new Request(getFramework(), "WebtopAdminServlet",
				"webtop");
		req
				.setArg("webtop.method",
						"client.java.configuration");
		req.setArg("action", "getdata");
		CommLib.InvokeLater r = new CommLib.InvokeLater()
		{
			public void run()
			{
				// With no response, both widgets keep their current values.
				if (m_response == null)
					return;

				String heapSize = m_response.getArg("heap.size");
				// Only an exact match to a listed size changes the combo. For example, a stored
				// "768" matches nothing, so the previous selection stays.
				for (String sizeItem : heapSizes)
				{
					if (sizeItem.equals(heapSize))
					{
						m_heapSizeCombo.setSelectedItem(sizeItem);
						break;
					}
				}

				// The URL is set through the edit field's datasource hook whether or not a heap
				// size matched.
				jreDownloadUrl.datasourceValueChanged(m_response
						.getArg("jre.download.url"));

			}
		};
		req.send(r);

	}

	public String getTitleForHeader()
	{
		return CLIENT_JAVA_CONFIGURATION;
	}

	public String getTitleForTab()
	{
		return CLIENT_JAVA_CONFIGURATION;
	}



	public void actionPerformed(ActionEvent actionEvent)
	{
		String action = actionEvent.getActionCommand();

		if ("submit".equals(action))
		{
			Request req = new Request(getFramework(), "WebtopAdminServlet",
					"webtop");
			req
					.setArg("webtop.method",
							"client.java.configuration");
			// The action is always "submit" here, because of the check above.
			req.setArg("action", action);
			req.setArg("heap.size", (String) m_heapSizeCombo.getSelectedItem());
			req.setArg("jre.download.url", jreDownloadUrl.getText());
			// With a null callback the reply is not read, so the form does not reload after
			// saving.
			req.send(null);
		}

	}
}
