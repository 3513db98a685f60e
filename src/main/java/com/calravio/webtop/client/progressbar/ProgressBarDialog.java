/*
 * Shows a progress panel in a non-closable internal frame, picking CommonUIProgressBar or
 * ProgressBar from the webtop's common-UI flag, then forwards both update calls to it through
 * IUpdatableProgressBar.
 */
package com.calravio.webtop.client.progressbar;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.dialogs.InternalFrame;
import com.calravio.webtop.client.init.Webtop;
import com.calravio.webtop.client.utils.ArrayableVector;

import javax.swing.JPanel;

public class ProgressBarDialog extends InternalFrame
{
	/**
	 * Typed as JPanel for setContent; the casts below hold because the constructor only assigns
	 * classes implementing IUpdatableProgressBar.
	 */
	private JPanel m_progressBar;
	private boolean inCommonUI;

	/**
	 * Constructor
	 * 
	 * @param a_fw
	 */
	public ProgressBarDialog(Framework a_fw, boolean a_showBar, ArrayableVector<String> messages)
	{
		super(a_fw);
		setClosable(false);
		inCommonUI = a_fw.getWebtop().inCommonUI();
		if(inCommonUI)
			m_progressBar = new CommonUIProgressBar(a_fw, a_showBar, messages);
		else
			m_progressBar = new ProgressBar(a_fw, a_showBar, messages);
		
		if (Webtop.inGuiTestMode())
		{
			setName("dialog_progress");
		}

		setContent(m_progressBar);
	}

	public void updateProgressBar(int percentageCompleted, ArrayableVector<String> messages)
	{
		((IUpdatableProgressBar)m_progressBar).updateProgressBar(percentageCompleted, messages);
	}
	
	/**
	 * Both panels ignore values outside 0 to 100, or when built without a bar.
	 */
	public void updatePercentage(int percentageCompleted)
	{
		((IUpdatableProgressBar)m_progressBar).updatePercentage(percentageCompleted);
	}
}
