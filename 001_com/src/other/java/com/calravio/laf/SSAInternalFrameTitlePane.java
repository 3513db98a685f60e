package com.calravio.laf;

import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.UIManager;

/**
 * SSAInternalFrameTitlePane provides painting for the title bar. An empty
 * border is set on the title buttons.
 */
public class SSAInternalFrameTitlePane extends WebUIInternalFrameTitlePane
{

	/** Used to prevent recursion in property change listener. */
	private boolean m_fromHere = false;
	
	
	/**
	 * Instantiates a new SSA internal frame title pane.
	 *
	 * @param a_frame the frame
	 */
	public SSAInternalFrameTitlePane (JInternalFrame a_frame)
	{
		super(a_frame);
		this.m_frame = a_frame;
		// setTitle inside this listener fires it again. m_fromHere is set before and cleared
		// after, so the nested call does nothing.
		this.m_frame.addPropertyChangeListener("title", new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent e)
			{
				if (m_frame != null
				&& UIManager.getLookAndFeel() instanceof InforLookAndFeel
				&& !m_fromHere)
				{
					m_fromHere = true;
					// A null title is left as it is.
					if (m_frame.getTitle() != null)
					{
						m_frame.setTitle(m_frame.getTitle().toUpperCase());
					}
					m_fromHere = false;
				}
			}
		});
	}

	@Override
	protected void paintTitleBackground(Graphics g)
	{
		// Under InforLookAndFeel the bar is painted by the docking frame painter, so both kinds of
		// frame match.
		if (UIManager.getLookAndFeel() instanceof InforLookAndFeel)
		{
			DockableFrameUI.paintTitleBackground(g, null, m_frame, false, "", false);
		}
		else
		{
			super.paintTitleBackground(g);
		}
	}

	/**
	 * Return preferred size.
	 * @return Dimension
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The size is fixed at 300 by 21, whatever the title or font.
		return new Dimension(300, 21);
	}

	/**
	 * Gives the title buttons an empty border and makes them transparent.
	 */
	@Override
	protected void createButtons() {
		// The buttons exist only after super.createButtons, so this call must come first.
		super.createButtons();
		iconButton.setBorder(handyEmptyBorder);
		iconButton.setOpaque(false);
		maxButton.setBorder(handyEmptyBorder);
		maxButton.setOpaque(false);
		closeButton.setBorder(handyEmptyBorder);
		closeButton.setOpaque(false);
	}
}
