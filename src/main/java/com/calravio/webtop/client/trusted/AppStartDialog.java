/*
 * Shows a non-closable internal frame that tells the user an application is starting, or shows a
 * caller-given title and message. Each public constructor first calls the private one, which
 * creates the content panel, then builds a message panel and hands it to setMessagePanel, then
 * sets the title.
 */
package com.calravio.webtop.client.trusted;

import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A simple dialog that informs the user of the application being started,
 * or shows a given title and message.
 */
public class AppStartDialog extends InternalFrame{

	/**
	 * Created by the private constructor, so it exists before any public constructor calls
	 * setMessagePanel.
	 */
	private JPanel content;
	
	public AppStartDialog(Framework framework, String fileName) {
		this(framework);

		JPanel panel = new JPanel();
		panel.setLayout(new FixedBoxLayout(panel, 3));
		panel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		JLabel label = new JLabel(getFramework().getResource("WT_APPSTART.starting"));
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		panel.add(label);
		// Shows only the command's first word: " app.exe -x " trims to "app.exe -x" and cuts at
		// the space to give "app.exe".
		label = new JLabel(getFileName(fileName));
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		panel.add(label);
		label = new JLabel(getFramework().getResource("WT_APPSTART.waiting"));
		label.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		panel.add(label);
		setMessagePanel(panel);
		
		this.setTitle(getFramework().getResource("WT_APPSTART.startingapp"));
	}
	
	public AppStartDialog(Framework framework, String title, String message) {
		this(framework);
		JPanel panel = new JPanel();
		panel.setLayout(new FixedBoxLayout(panel, 3));
		panel.add(new JLabel(message));
		setMessagePanel(panel);
		setTitle(title);
	}	

	private AppStartDialog(Framework framework) {
		super(framework);

		setClosable(false);
		content = new JPanel();
		content.setLayout(new FixedBoxLayout(content, 2));
		setContent(content);
	}	

	private void setMessagePanel(JPanel panel) {
		// Clearing first keeps exactly one message panel in the content; validate then lays it out
		// again.
		content.removeAll();
		content.add(panel);		
		validate();
	}

	/** Returns the command up to the first space. */
	private String getFileName(String name) {
		name = name.trim();
		int i = name.indexOf(" ");
		// A command with no space is returned whole, already trimmed.
		if (i == -1) return name;
		else return name.substring(0, i);
	}
}
