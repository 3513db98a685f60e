/*
 * Polls the dialog every 100 ms until it reports closable, passing any buffered response text to
 * the dialog's HTML pane.
 */
package com.calravio.admin.client.forms;

class ResponsePollThread extends Thread
{
	private final ProgressDialog dialog;

	ResponsePollThread(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	public void run()
	{
		while(!dialog.isClosable())
		{
			String output = null;
			synchronized (dialog)
			{
				if (dialog.m_response.length() > 0)
				{
					output = dialog.m_response.toString();
					// Swap in an empty buffer so each chunk is handed to the pane once.
					dialog.m_response = new StringBuffer();
				}
			}

			if(output != null)
				dialog.m_htmlPane.add(output);
			try
			{
				sleep(100);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
