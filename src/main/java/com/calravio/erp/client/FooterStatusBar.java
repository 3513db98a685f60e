/*
 * Builds a one-row footer of status labels, laid out left to right with FixedBoxLayout and a fixed
 * height. The order is: the optional status4 component, m_status5 between separators, m_status0,
 * then horizontal glue, then m_status1, 2, 3, 6 and 7, each after a separator. Every slot except
 * m_status0 and m_status4 is added only when its width argument is positive. The updateStatus
 * methods replace label text, and updateStatus6 can also widen its slot. A nested border draws an
 * etched line along the top edge only.
 */
package com.calravio.erp.client;

import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EtchedBorder;

public class FooterStatusBar extends JPanel
{
	/**
	 * All labels are created whether or not they are added, so updating a slot whose width was not
	 * positive changes text that is never shown.
	 */
	private JLabel m_status0;
	private JLabel m_status1;
	private JLabel m_status2;
	private JLabel m_status3;
	/**
	 * Stays null when the constructor gets no status4, so getStatus4 and getComponent then return
	 * null.
	 */
	private JComponent m_status4;
	private JLabel m_status5;
	private JLabel m_status6;
	private JLabel m_status7;
	
	/**
	 * Final, so both branches of the statusWidth6 check must assign it.
	 */
	private final int m_initialStatus6Width;
	/**
	 * Read by m_status6's overridden getPreferredSize; starts at 0 and is only ever raised, never
	 * lowered.
	 */
	private int m_currentStatus6Width = 0;


	public FooterStatusBar(int statusWidth1, int statusWidth2, int statusWidth3)
	{
		// A width of 0 for statusWidth0 skips the m_status5 slot.
		this(0, statusWidth1, statusWidth2, statusWidth3);
	}

	public FooterStatusBar(int statusWidth0, int statusWidth1, int statusWidth2, int statusWidth3)
	{
		this(null, statusWidth0, statusWidth1, statusWidth2, statusWidth3, 0, 0);
	}

	public FooterStatusBar(JComponent status4,
							int statusWidth0, int statusWidth1, int statusWidth2,
							int statusWidth3, int statusWidth6, int statusWidth7)
	{
		setLayout(new FixedBoxLayout(this, BoxLayout.LINE_AXIS));
		setBorder(new StatusBarBorder());

		// Used as both the maximum and the preferred size of every separator, 5 pixels wide and
		// one character tall.
		Dimension separatorDimension = new Dimension(5, Framework.CHAR_HEIGHT);

		m_status0 = new JLabel();
		m_status1 = new JLabel();
		m_status2 = new JLabel();
		m_status3 = new JLabel();
		m_status5 = new JLabel();
		m_status6 = new JLabel()
		{
			public Dimension getPreferredSize()
			{
				return new Dimension(m_currentStatus6Width, Framework.CHAR_HEIGHT);
			}
		};
		m_status7 = new JLabel();

		setAlignmentY(Component.BOTTOM_ALIGNMENT);

		if (status4 != null)
		{
			m_status4 = status4;
			m_status4.setPreferredSize(new Dimension(16, Framework.CHAR_HEIGHT));
			m_status4.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status4.setName("footer_status4");
			add(m_status4);
		}
						   
		// statusWidth0 sizes m_status5, not m_status0, which gets no preferred size and keeps its
		// label's natural size.
		if (statusWidth0 > 0)
		{
			JSeparator sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);

			m_status5.setPreferredSize(new Dimension(statusWidth0, Framework.CHAR_HEIGHT));
			m_status5.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status5.setName("footer_status5");
			add(m_status5);

			sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);
		}

		add(m_status0);
		m_status0.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		m_status0.setName("footer_status0");

		// Glue takes the spare width, pushing every slot added after it to the right edge.
		add(Box.createHorizontalGlue());

		if (statusWidth1 > 0)
		{
			JSeparator sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);

			m_status1.setPreferredSize(new Dimension(statusWidth1, Framework.CHAR_HEIGHT));
			m_status1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status1.setName("footer_status1");
			add(m_status1);
		}

		if (statusWidth2 > 0)
		{
			JSeparator sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);

			m_status2.setPreferredSize(new Dimension(statusWidth2, Framework.CHAR_HEIGHT));
			m_status2.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status2.setName("footer_status2");
			add(m_status2);
		}

		if (statusWidth3 > 0)
		{
			JSeparator sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);

			m_status3.setPreferredSize(new Dimension(statusWidth3, Framework.CHAR_HEIGHT));
			m_status3.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status3.setName("footer_status3");
			add(m_status3);
		}

		if (statusWidth6 > 0)
		{
			JSeparator sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);

			// Example: with statusWidth6 = 100, the slot starts 100 pixels wide.
			m_initialStatus6Width = statusWidth6;
			m_currentStatus6Width = m_initialStatus6Width;
			m_status6.setPreferredSize(new Dimension(m_initialStatus6Width, Framework.CHAR_HEIGHT));
			m_status6.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status6.setName("footer_status6");
			add(m_status6);
		}
		else
		{
			m_initialStatus6Width = 0;
		}

		if (statusWidth7 > 0)
		{
			JSeparator sep = new JSeparator(JSeparator.VERTICAL);
			sep.setMaximumSize(separatorDimension);
			sep.setPreferredSize(separatorDimension);
			sep.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			add(sep);

			m_status7.setPreferredSize(new Dimension(statusWidth7, Framework.CHAR_HEIGHT));
			m_status7.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			m_status7.setName("footer_status7");
			add(m_status7);
		}
	}


	/**
	 * The extra 3 pixels equal the border's top inset of 2 plus its bottom inset of 1; the width
	 * comes from the layout.
	 */
	public Dimension getPreferredSize()
	{
		// Add 3 to height to account for border height
		return new Dimension(super.getPreferredSize().width, Framework.CHAR_HEIGHT + 3);
	}

	public void updateStatus(String status)
	{
		// Null leaves the current text in place, so pass an empty string to clear a slot.
		if (status == null)
		{
			return;
		}

		m_status0.setText(status);
	}

	public void updateStatus1(String status)
	{
		if (status == null)
		{
			return;
		}

		m_status1.setText(status);
	}

	public void updateStatus2(String status)
	{
		if (status == null)
		{
			return;
		}

		m_status2.setText(status);
	}

	public void updateStatus3(String status)
	{
		if (status == null)
		{
			return;
		}

		m_status3.setText(status);
	}

	public void updateStatus5(String status)
	{
		if (status == null)
		{
			return;
		}

		m_status5.setText(status);
	}

	public void updateStatus6(String status)
	{
		if (status == null)
		{
			return;
		}

		// Example: if PIXELS_PER_CHAR truncates to 7, a 20-character text needs 140 pixels, which
		// is more than an initial 100, so the slot grows to 140; a later shorter text does not
		// shrink it.
		int stringLength = status.length() * (int)Framework.PIXELS_PER_CHAR;
		if (stringLength > m_initialStatus6Width)
		{
			m_currentStatus6Width = stringLength;
		}
			
		// The width is stored before setText, so the relayout that a text change causes sees the
		// new width.
		m_status6.setText(status);
	}

	public void updateStatus7(String status)
	{
		if (status == null)
		{
			return;
		}

		m_status7.setText(status);
	}

	protected JLabel getStatus0()
	{
		return m_status0;
	}

	protected JLabel getStatus1()
	{
		return m_status1;
	}

	protected JLabel getStatus2()
	{
		return m_status2;
	}

	protected JLabel getStatus3()
	{
		return m_status3;
	}

	protected JComponent getStatus4()
	{
		return m_status4;
	}

	protected JLabel getStatus5()
	{
		return m_status5;
	}

	protected JLabel getStatus6()
	{
		return m_status6;
	}

	protected JLabel getStatus7()
	{
		return m_status7;
	}

	/**
	 * Returns the status4 component, or null if none was given.
	 */
	public JComponent getComponent()
	{
		return this.getStatus4();
	}

	/**
	 * Paints a shadow line and a highlight line under it across the top, and no other edges; the
	 * top inset of 2 leaves room for both lines.
	 */
	private class StatusBarBorder extends EtchedBorder
	{
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			// Moves to the border's origin; the reverse translate afterward leaves the Graphics as
			// it was for later painting.
			g.translate(x, y);
			g.setColor(getShadowColor(c));
			g.drawLine(0, 0, width, 0);
			g.setColor(getHighlightColor(c));
			g.drawLine(1, 1, width, 1);
			g.translate(-x, -y);
		}

		public Insets getBorderInsets(Component c)
		{
			return new Insets(2, 1, 1, 1);
		}

		/**
		 * Fills and returns the caller's Insets; its values must match the overload above.
		 */
		public Insets getBorderInsets(Component c, Insets borderInsets)
		{
			borderInsets.bottom = 1;
			borderInsets.right = 1;
			borderInsets.left = 1;
			borderInsets.top = 2;
			return borderInsets;
		}
	}
}
