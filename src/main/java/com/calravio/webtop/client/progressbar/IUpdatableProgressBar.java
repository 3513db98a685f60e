package com.calravio.webtop.client.progressbar;

import com.calravio.webtop.client.utils.ArrayableVector;

/**
 * Shared by both panel types so ProgressBarDialog can forward updates without knowing which one it
 * holds.
 */
public interface IUpdatableProgressBar 
{
	/**
	 * @param percentageCompleted
	 */
	public void updateProgressBar(int percentageCompleted, ArrayableVector<String> messages);
	
	/**
	 * Updates just the percentage
	 * @param percentageCompleted
	 */
	public void updatePercentage(int percentageCompleted);
}
