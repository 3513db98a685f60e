/*
 * Removes sessions from the form cache. The form has hostname, BSE directory and session code
 * fields, a delete button and an HTML explanation. On a button press, sendRequest checks the
 * fields first: a BSE without a hostname gets an error dialog, and all-blank fields need
 * confirmation. Only then does doSend pass the three fields to the dispose service, with the
 * button's action command as webtop.method. The response is ignored, so the user gets no
 * confirmation that the delete succeeded.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.AbstractFormWidget;
import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.dialogs.ModalDialog;
import com.calravio.webtop.client.widgets.JTextComponentCreator;
import com.calravio.webtop.client.widgets.XEdit;
import com.calravio.webtop.client.widgets.XGroup;
import com.calravio.webtop.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ---------------------------------------------------------------
 * 
 * This form removes sessions from the form cache. When a BSE/hostname is
 * entered, all forms for that BSE/hostname are removed from the session cache.
 * The session code acts as a filter; leaving it blank removes every session
 * for that BSE/hostname.
 * 
 * ---------------------------------------------------------------
 */
public class DeleteCacheForm extends AbstractFormWidget implements
		ActionListener {
	/**
	 * m_strings, m_sizes and m_tfs are parallel: index 0 is the hostname, 1 the BSE directory and
	 * 2 the session code, which is the order doSend relies on.
	 */
	private String[] m_strings = new String[] { "Hostname", "BSE directory",
			"Session Code" };

	private int[] m_sizes = new int[] { 30, 30, 10 };

	private JTextField[] m_tfs = new JTextField[m_strings.length];

	private JButton m_install;

	// -------------------------------- methods ---------------------------------

	public DeleteCacheForm(AbstractBackend a_backend, String a_formCode) {
		super(a_backend, a_formCode);

		// One row per field plus a final row for the delete button.
		XGroup group = new XGroup(getFramework(), m_strings.length + 1, 2,
				true, false, "Delete Cache");

		for (int i = 0; i < m_strings.length; i++) {
			JLabel label = new JLabel(m_strings[i]);
			group.addItem(label, i, 0, 1, 1);

			m_tfs[i] = JTextComponentCreator.createTextField();
			m_tfs[i].setFocusable(true);
			m_tfs[i].setColumns(m_sizes[i]);
			// The length limit applies only to sizes of 3 or less; with 30, 30 and 10, none of the
			// current fields is limited.
			if (m_sizes[i] <= 3)
				m_tfs[i].setDocument(new XEdit.JTextFieldLimit(m_sizes[i]));
			group.addItem(m_tfs[i], i, 1, 1, 1);
		}

		// No action command is set, so Swing uses the button text, and "delete" becomes the
		// webtop.method value in doSend.
		m_install = new JButton("delete");
		m_install.setFocusable(true);
		m_install.addActionListener(this);
		group.addItem(m_install, m_strings.length, 1, 1, 1);

		// html
		JEditorPane pane = new JEditorPane();
		pane.setPreferredSize(new Dimension(250, 200));
		pane.setContentType("text/html");
		pane.setEditable(false);

		String html = "<html>" + CacheFormUtil.getStyle() + "<body>";
		html += "<p>The field Session Code acts as a filter. When a full sessioncode is entered only that particular session will be deleted."
				+ " When a partial sessioncode is entered, all sessions starting with that partial sessioncode will be deleted from the form cache.</p>";
		html += "<p>Leaving the field"
				+ " Session Code blank will delete all sessions in the form cache for the hostname/BSE combination that you specified.</p>";
		html += "<p>Leaving all fields blank will delete all sessions in the form cache for every hostname/BSE combination currently present in the form cache.</p>";
		html += "</body></html>";
		pane.setText(html);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(group, BorderLayout.NORTH);
		panel.add(pane, BorderLayout.SOUTH);

		add(panel, BorderLayout.CENTER);

	}

	@Override
	public String[] getHelpId() {
		return new String[] {
				"webtop/administration/onlinehelp_admin_console/delete_forms",
				VersionInfo.getVersion() };
	}

	public String getTitleForHeader() {
		return "Delete Session(s)";
	}

	public String getTitleForTab() {
		return getTitleForHeader();
	}

	private void sendRequest(final String action) {

		// A BSE directory needs a hostname. A hostname alone, or a session code alone, passes this
		// check.
		if (m_tfs[0].getText().equals("")
				&& !m_tfs[1].getText().equals("")) {
			ModalDialog
					.showError(
							getFramework(),
							"You cannot enter a BSE directory without entering a Hostname as well.");
			return;
		} else {
			// determine if every field is empty
			boolean disposeAll = true;
			// Any non-empty field clears disposeAll. For example, a session code alone means a
			// filtered delete instead of the whole-cache question.
			for (int i = 0; i < m_tfs.length; i++) {
				String text = m_tfs[i].getText();
				if (text != null && !text.equals("")) {
					disposeAll = false;
				}
			}

			// warn if everything is empty
			if (disposeAll) {
				// In this branch doSend runs only through the runnable given to showQuestion, so
				// declining leaves the cache as it is.
				ModalDialog.showQuestion(getFramework(),
						"Do you want to clear the entire form cache?",
						"Warning", new Runnable() {
							@Override
							public void run() {
								doSend(action);
							}
						});
			} else {
				doSend(action);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		sendRequest(e.getActionCommand());
	}

	private void doSend(String a_action) {
		Request req = new Request(getFramework(), "FormCacheDisposeServlet",
				"erp");
		req.setArg("webtop.method", a_action);
		// The field texts are sent as typed, so a blank session code goes as an empty string,
		// which the help text describes as deleting all sessions for that hostname and BSE.
		req.setArg("hostname", m_tfs[0].getText());
		req.setArg("bse", m_tfs[1].getText());
		req.setArg("sessioncode", m_tfs[2].getText());

		// send the dispose request asynchronously; the response is ignored
		CommLib.InvokeLater r = new CommLib.InvokeLater() {
			@Override
			public void run() {
			}

		};
		req.send(r);

	}

	@Override
	public void initialize() {
		super.initialize();
	}
}
