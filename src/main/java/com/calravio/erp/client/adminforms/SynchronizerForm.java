/*
 * Provides an admin form for starting and stopping a remote synchronizer and editing its
 * environment, company and login settings. Each button press or startup status query becomes an
 * action event that sendEvent merges into one argument table. sendRequest then queues that table
 * on the communication library's response thread as a "synchronizerRequest" call to AdminServlet.
 * Each response goes back through handleResponse, which refills the fields and sets which of Start
 * and Stop is enabled.
 */
package com.calravio.erp.client.adminforms;

import com.calravio.admin.client.forms.AdminForm;
import com.calravio.webtop.client.AbstractBackend;
import com.calravio.webtop.client.communication.Request;
import com.calravio.webtop.client.communication.Response;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SynchronizerForm extends AdminForm implements ActionListener {
	private JButton btnStart;
	private JButton btnStop;
	private JComboBox environmentList;
	JTextField txtCompany = null;	
	JTextField txtUser = null;
	JPasswordField txtPassword = null;
	private JTextArea lblStatus;

	public SynchronizerForm(AbstractBackend backend, String id) {
		super(backend, id);

		JPanel panelButtons = new JPanel();
		panelButtons.setPreferredSize(new Dimension(200, 100));
		panelButtons.setLayout(new GridLayout(2, 0));
		
		JPanel rowbtns = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JPanel rowstatus = new JPanel(new FlowLayout(FlowLayout.LEADING));

		btnStart = new JButton("Start");
		btnStop = new JButton("Stop");

		lblStatus = new JTextArea("");
		lblStatus.setEditable(false);

		btnStart.addActionListener(this);
		btnStop.addActionListener(this);

		rowbtns.add(btnStart);
		rowbtns.add(btnStop);
		rowstatus.add(lblStatus);

		panelButtons.add(rowbtns);
		panelButtons.add(rowstatus);
		
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		mainPanel.add(panelButtons);
		mainPanel.add(createConfigurationPanel());

		add(mainPanel);

		// Asks the server for its current state, so the fields and buttons show real values once
		// the first response arrives.
		getStartupData();
	}

	private JPanel createConfigurationPanel() {
		JPanel panel = new JPanel(new GridLayout(0, 2));

		JLabel environmentLabel = new JLabel("Environment:");
		environmentList = new JComboBox();
		
		JLabel companyLabel = new JLabel("Company:");
		txtCompany = new JTextField();

		JLabel userLabel = new JLabel("User:");
		txtUser = new JTextField();

		JLabel passwordLabel = new JLabel("Password:");
		txtPassword = new JPasswordField();
		
		panel.add(environmentLabel);
		panel.add(environmentList);

		panel.add(companyLabel);
		panel.add(txtCompany);
		
		panel.add(userLabel);
		panel.add(txtUser);

		panel.add(passwordLabel);
		panel.add(txtPassword);

		return panel;
	}

	private void getStartupData() {
		sendEvent("getStatus");
	}

	public String getTitleForHeader() {
		return getTitle();
	}

	public String getTitle() {
		return "Synchronizer Control";
	}

	/**
	 * Start is enabled only while not running and Stop only while running; a "start_failing"
	 * status code, in any letter case, adds a second line telling the user a startup attempt
	 * failed.
	 */
	private void setStatus(boolean running, String statusCode) {
		String text = "";
		if (running) {
			text = "Synchronizer is running";
			btnStart.setEnabled(!running);
		} else {
			text = "Synchronizer is not running";
		}

		if ("start_failing".equalsIgnoreCase(statusCode)) {
			text += "\nFailure during startup. See server log for details.";
		}

		setStatusLabel(text);
		btnStart.setEnabled(!running);
		btnStop.setEnabled(running);
	}

	private void setStatusLabel(String text) {
		lblStatus.getParent().doLayout();
		lblStatus.setText(text);
		lblStatus.repaint();
	}

	/**
	 * Any argument may be absent. The environment list is rebuilt only when "environments" is
	 * present, while the three text fields are always overwritten.
	 */
	protected void handleResponse(Response response) {
		String running = response.getArg("running");
		String statusCode = response.getArg("status");
		String environments = response.getArg("environments");
		String environment = response.getArg("environment");
		String company = response.getArg("company");
		String username = response.getArg("username");
		String password = response.getArg("password");
		
		if(environments != null) {
			populateEnvironmentList(environments, environment);
		}
		txtCompany.setText(company);
		txtUser.setText(username);
		txtPassword.setText(password);

		try {
			// Boolean.valueOf yields true only for "true" ignoring case, so a missing or other
			// "running" value shows the stopped state.
			setStatus(Boolean.valueOf(running).booleanValue(), statusCode);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(btnStart)) {
			handleStart();
		} else if (event.getSource().equals(btnStop)) {
			handleStop();
		}
	}

	private void handleStop() {
		// Shows the running state at once, so Start stays disabled until the server's response
		// sets the real state. The code passed does not match "start_failing", so no failure line
		// appears.
		setStatus(true, "Terminating synchronizer");
		sendEvent("stop");
	}

	private void handleStart() {
		Hashtable args = new Hashtable();
		
		// Hashtable rejects null values, so a null selection here throws NullPointerException
		// before any request is sent.
		args.put("environment", (String) environmentList.getSelectedItem());
		args.put("company", txtCompany.getText());
		args.put("username", txtUser.getText());
		// The password is sent as a plain String built from the field's char array.
		args.put("password", String.valueOf(txtPassword.getPassword()));
		
		sendEvent("start", args);
	}

	private void sendEvent(String name) {
		sendEvent(name, null);
	}

	/**
	 * "action" is put first, so a key named "action" in params would replace the event name.
	 */
	private void sendEvent(String name, Hashtable params) {
		Hashtable args = new Hashtable(); 		
		args.put("action", name);
		
		if(params != null) {
			Enumeration e = params.keys();
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				args.put(key, params.get(key));
			}
		}
		sendRequest(args);
	}

	/**
	 * Runs on the communication library's response thread, not the caller's thread. Every entry
	 * becomes a string request argument beside the fixed "method" value, and the reply is handed
	 * straight to handleResponse.
	 */
	private void sendRequest(final Hashtable args) {
		Runnable sendIt = new Runnable() {
			public void run() {
				Request request = new Request(getFramework(), "AdminServlet", "erp");
				request.setArg("method", "synchronizerRequest");

				Set keys = args.keySet();
				Iterator itr = keys.iterator();

				while (itr.hasNext()) {
					String key = (String) itr.next();
					request.setArg(key, (String) args.get(key));
				}

				Response response = request.send();
				handleResponse(response);
			}
		};
		getBackend().getFramework().getCommLib().getResponseHandleThread().addRunnable(sendIt);
	}

	/**
	 * Splits on commas, so "dev,prod" with default "prod" adds two items and selects "prod". Items
	 * are appended to whatever the list already holds.
	 */
	private void populateEnvironmentList(String environments, String defaultEnv) {
		String[] env = environments.split(",");
		for(int i = 0; i < env.length; i++) {
			this.environmentList.addItem(env[i]);
		}
		this.environmentList.setSelectedItem(defaultEnv);
	}
}
