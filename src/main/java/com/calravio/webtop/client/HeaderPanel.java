/*
 * Builds a single 25-pixel header row laid out left to right with FixedBoxLayout. The row holds
 * the main menu bar, flexible glue, a welcome label, an optional exit link, the hourglass
 * indicator and a logo, separated by fixed gaps. Its minimum, preferred and maximum sizes all
 * equal the parent's current width by that height.
 */
package com.calravio.webtop.client;

import com.calravio.webtop.client.init.HourGlass;
import com.calravio.webtop.client.utils.ResourceFactory;
import com.calravio.webtop.client.widgets.ToolbarButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel
{
	private static final int s_height = 25;

	private MainMenuBar m_mainMenu;
	private JLabel m_welcomeLabel;

	public HeaderPanel(Framework a_framework, HourGlass a_hourGlass)
	{
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.white));

		setLayout(new FixedBoxLayout(this, BoxLayout.X_AXIS));

		setAlignmentX(a_framework.isInBidiMode() ? RIGHT_ALIGNMENT : LEFT_ALIGNMENT);

		m_mainMenu = new MainMenuBar(a_framework);
		m_mainMenu.setAlignmentY(Component.CENTER_ALIGNMENT);
		add(m_mainMenu);

		// The glue absorbs spare width, pushing everything after the menu bar to the far end of
		// the row.
		add(Box.createHorizontalGlue());

		m_welcomeLabel = new JLabel();
		m_welcomeLabel.setForeground(m_mainMenu.getForeground());
		m_welcomeLabel.setComponentOrientation(getComponentOrientation());

		add(m_welcomeLabel);

		// The separator and exit link are skipped in web-help-only mode. The link runs the logOff
		// command, with its text taken from the WT_EXIT.text resource.
		if (!a_framework.getWebtop().webHelpOnly())
		{
			JLabel sep = new JLabel(" | ");
			sep.setForeground(m_mainMenu.getForeground());
			add(sep);

			Command c = new Command(a_framework, "logOff");
			c.setText(a_framework.getResource("WT_EXIT.text"));
			
			ToolbarButton label = new ToolbarButton(c, ToolbarButton.TEXT_ONLY);
			
			label.setFocusable(false);
			add(label);
			label.setForeground(m_mainMenu.getForeground());
		}

		add(Box.createRigidArea(new Dimension(10, 0)));
		add(a_hourGlass);
		a_hourGlass.setBackground(getBackground());

		add(Box.createRigidArea(new Dimension(5, 0)));

		JLabel inforLogo = new JLabel();
		inforLogo.setIcon(ResourceFactory.makeIcon("webtop/client/icons/header/infor.jpg"));
		add(inforLogo);

		add(Box.createRigidArea(new Dimension(5, 0)));

		// Right-to-left orientation is applied only after all children are added, so it reaches
		// each of them and reverses the row in bidi mode.
		if (a_framework.isInBidiMode() == true)
		{
			applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			m_mainMenu.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}
	}

	public MainMenuBar getMainMenuBar()
	{
		return m_mainMenu;
	}
	
	/**
	 * Returns the maximum size of this component.
	 * @see java.awt.Component#getMaximumSize()
	 */
	public Dimension getMaximumSize()
	{
		// Needs a parent at call time; the width follows the parent's, so the header spans it.
		return new Dimension(getParent().getWidth(), s_height);
	}

	/**
	 * Returns the minimum size of this component.
	 * @see java.awt.Component#getMinimumSize()
	 */
	public Dimension getMinimumSize()
	{
		return new Dimension(getParent().getWidth(), s_height);
	}

	/**
	 * Returns the preferred size of this component.
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(getParent().getWidth(), s_height);
	}

	public void setWelcomeText(String welcomeMessage)
	{
		m_welcomeLabel.setText(welcomeMessage);
	}
} // HeaderPanel
