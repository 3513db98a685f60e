/*
 * Wraps one inner component in a white BorderLayout panel and keeps a framework reference and an
 * optional extra component for later use. The private title bar class puts a bold, centred title
 * label in its middle and the extra component beside it: on the west in bidi mode, on the east
 * otherwise. Its height is pinned to the shared title height.
 */
package com.calravio.webtop.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * White panel that holds an inner component in its centre and keeps an
 * optional extra component for its title bar.
 *
 */
public class ContainerWithTitleBar extends JPanel
{
	/**
	 * Height in pixels used as both the minimum and the maximum height of the title bar.
	 */
	private static int s_titleheight = 21;
	private Framework m_framework;
	private JComponent m_extraComponent;

	public ContainerWithTitleBar(Framework a_framework, String title, JComponent a_extraComponent)
	{
		m_framework = a_framework;
		m_extraComponent = a_extraComponent;
		setBackground(Color.white);
		setLayout(new BorderLayout());
	}

	public Framework getFramework()
	{
		return m_framework;
	}

	public void setInnerComponent(JComponent a_component)
	{
		add(a_component, BorderLayout.CENTER);
	}

	public boolean isMinimized() { return false; }
	public JComponent getExtraComponent() { return m_extraComponent; }

	private class ContainerTitleBar extends JPanel
	{
		private ContainerTitleBar(String title)
		{
			setLayout(new BorderLayout());
			ContainerTitle label = new ContainerTitle(title);
			add(label, BorderLayout.CENTER);
			if (m_extraComponent != null)
			{
				// The side follows reading direction, so the extra component sits at the trailing
				// edge of the title.
				add(m_extraComponent, m_framework.isInBidiMode() ? BorderLayout.WEST : BorderLayout.EAST);
			}
		}

		@Override
		public Dimension getMaximumSize()
		{
			// The width tracks the parent's current width, so the bar can stretch across its
			// container but never grows taller than the title height; a parent must be present
			// when layout asks for this size.
			return new Dimension(getParent().getWidth(), s_titleheight);
		}

		@Override
		public Dimension getMinimumSize()
		{
			return new Dimension(1, s_titleheight);
		}
	}

	private class ContainerTitle extends JLabel
	{
		public ContainerTitle(String title)
		{
			super(title);
			setFont(getFont().deriveFont(Font.BOLD));
			setHorizontalAlignment(CENTER);
		}
	}


}
