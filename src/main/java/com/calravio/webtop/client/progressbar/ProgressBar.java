package com.calravio.webtop.client.progressbar;

import com.calravio.webtop.client.FixedBoxLayout;
import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.utils.ArrayableVector;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBar extends JPanel implements IUpdatableProgressBar
{
	private JProgressBar m_bar = new JProgressBar(0, 100);
	private JPanel m_progressPanel;
	private JLabel m_progressLabel;
	private boolean m_showBar = false;
	private ArrayableVector<String> m_messages = null;
	private ArrayableVector<JLabel> m_messageLabels = new ArrayableVector<JLabel>();

	// The framework
	private Framework m_framework;

	/**
	 * Constructor
	 * 
	 * @param a_fw
	 */
	public ProgressBar(Framework a_fw, boolean a_showBar, ArrayableVector<String> messages)
	{
		m_framework = a_fw;
		m_showBar = a_showBar;
		m_messages = messages;
		// Throws if messages is null.
		setLayout(new FixedBoxLayout(this, BoxLayout.PAGE_AXIS));

		// create a JLabel for each string entry in messages
		for(int i=0; i<m_messages.getSize(); i++)
		{
			String message = m_messages.getElementAt(i);
			JLabel label = new JLabel(message);
			label.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_messageLabels.setElementAt(label, i);
			add(label);
		}
		
		// 10 pixel gap between labels and progress bar
		add(Box.createVerticalStrut(10));
		// Without the bar, m_progressPanel stays null and updatePercentage does nothing.
		if (m_showBar)
		{
			// set up the progress bar panel
			m_progressPanel = new JPanel();
			m_progressPanel.setLayout(new FixedBoxLayout(m_progressPanel, BoxLayout.PAGE_AXIS));

			// set up the progress bar
			m_bar.setPreferredSize(new Dimension(300, 30));
			m_bar.
			setAlignmentX(Component.LEFT_ALIGNMENT);
			m_progressPanel.add(m_bar);
			m_progressPanel.add(setProgressLabel(0));
			add(m_progressPanel);
		}
	}

	/**
	 * Builds the label once and reuses it, so updates only change its text.
	 */
	private JLabel setProgressLabel(int percentage)
	{
		if (m_progressLabel == null)
		{
			m_progressLabel = new JLabel();
		}
		m_progressLabel.setText(m_framework.getResource(
				"DLG_PROGRESS.prog", new String[] { String.valueOf(percentage)}));
		return m_progressLabel;
	}

	/**
	 * Existing labels get new text. Extra messages get new labels inserted above the strut.
	 * Surplus old labels stay as they are.
	 */
	public void updateProgressBar(int percentageCompleted, ArrayableVector<String> messages)
	{
		m_messages = messages;
		for(int i=0; i<m_messages.getSize(); i++)
		{
			String message = m_messages.getElementAt(i);
			// retrieve the label by looking up the appropriate index in message labels
			JLabel label = m_messageLabels.getElementAt(i);
			// if the label is null, create a new one
			if(label == null)
			{
				label = new JLabel(message);
				label.setAlignmentX(Component.LEFT_ALIGNMENT);
				m_messageLabels.setElementAt(label, i);
				add(label, i);
				// Layout is redone only once, after the last new label.
				if(i == m_messages.getSize()-1)
					validate();
			}
			// otherwise just update the text of the label
			else
			{
				label.setText(message);
			}
		}
			
		if (m_showBar)
		{
			updatePercentage(percentageCompleted);
		}
	}
	
	public void updatePercentage(int percentageCompleted)
	{
		if (m_showBar)
		{
			// Out-of-range values are ignored.
			if (0 <= percentageCompleted && percentageCompleted <= 100)
			{
				m_bar.setValue(percentageCompleted);
				setProgressLabel(percentageCompleted);
				m_progressPanel.repaint();
			}
		}		
	}
}
